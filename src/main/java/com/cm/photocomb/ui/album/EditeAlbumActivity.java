/*
 * Shows the user's albums in a list that can be edited, using the album rows returned by
 * Database.queryAlbum. The base activity gets the layout from getCotentView; initView shows the
 * back button and title, and initData loads the rows and binds them to the ListView through
 * EditeAlbumAdapter. When the query returns no rows, a tip layout is shown instead. The nested
 * UpdateUser interface declares update callbacks for an album bucket or an item icon.
 */
package com.cm.photocomb.ui.album;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.EditeAlbumAdapter;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.database.Database;
import com.cm.photocomb.model.ImageBucketModel;
import com.cm.photocomb.model.ItemIconModel;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class EditeAlbumActivity extends BaseFragmentActivity {

    @ViewInject(R.id.txt_back)
    private TextView txt_back;

    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    @ViewInject(R.id.xlistview_img)
    private ListView xlistview_img;

    @ViewInject(R.id.layout_tip)
    private RelativeLayout layout_tip;

    /**
     * Starts as an empty list and is replaced in initData by the list that queryAlbum returns,
     * which is then handed to the adapter.
     */
    private List<ImageBucketModel> listData = new ArrayList<>();
    private EditeAlbumAdapter editeAlbumAdapter;

    @Override
    protected int getCotentView() {
        return R.layout.activity_album_edite;
    }

    @Override
    protected void initView() {
        txt_back.setVisibility(View.VISIBLE);
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText("编辑相册");

    }

    @Override
    protected void initString() {

    }

    @Override
    protected void initData() {
        editeAlbumAdapter = new EditeAlbumAdapter(context);
        listData = Database.getInstance(context).queryAlbum();
        editeAlbumAdapter.setDataList(listData);
        xlistview_img.setAdapter(editeAlbumAdapter);
        // This is the only place that makes layout_tip visible, so a non-empty result keeps the
        // visibility set in the layout.
        if (listData.size() == 0) {
            layout_tip.setVisibility(View.VISIBLE);
        }
    }

    @Event(R.id.txt_back)
    private void onNewClick(View view) {
        switch (view.getId()) {
            case R.id.txt_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Callback contract for changes to a single ImageBucketModel or ItemIconModel. Nothing in this
     * class implements or calls it.
     */
    public interface UpdateUser {
        void update(ImageBucketModel ib);

        void updateItemIcon(ItemIconModel ii);
    }
}
