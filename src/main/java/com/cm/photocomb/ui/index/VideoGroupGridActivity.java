/*
 * Shows a titled grid of videos that the calling activity passes in. initView reads the title and
 * the serialized video list from the intent extras and shows the back button. initData then gives
 * that list to VideoGroupGridItemAdapter and attaches the adapter to the grid. Tapping back
 * finishes the activity.
 */
package com.cm.photocomb.ui.index;

import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.VideoGroupGridItemAdapter;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.bean.VideoBean;
import com.cm.photocomb.dao.IntentCom;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class VideoGroupGridActivity extends BaseFragmentActivity {
    @ViewInject(R.id.grid)
    private GridView myGrid;
    @ViewInject(R.id.txt_back)
    private TextView txt_back;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    private VideoGroupGridItemAdapter videoGroupGridItemAdapter;
    private String title = "视频";
    private List<VideoBean> videoList = new ArrayList();

    protected void initString() {
    }

    protected int getCotentView() {
        return R.layout.activity_img_list;
    }

    protected void initView() {
        this.title = getIntent().getStringExtra("title");
        // Replaces the field's initial empty list with whatever the Intent_video extra holds.
        this.videoList = (List) getIntent().getSerializableExtra(IntentCom.Intent_video);
        // A missing or empty title extra falls back to the default label, since getStringExtra
        // overwrote the field's initial value.
        if (TextUtils.isEmpty(this.title)) {
            this.title = "视频";
        }
        this.txt_back.setVisibility(0);
        this.txt_title.setVisibility(0);
        this.txt_title.setText(this.title);
    }

    protected void initData() {
        this.videoGroupGridItemAdapter = new VideoGroupGridItemAdapter(this.context);
        this.videoGroupGridItemAdapter.setDataList(this.videoList);
        this.myGrid.setAdapter(this.videoGroupGridItemAdapter);
    }

    /**
     * xUtils binds this method to the one listed view id; only txt_back is handled.
     */
    @Event(2131427416)
    private void onNewClick(View v) {
        switch (v.getId()) {
            case R.id.txt_back:
                finish();
                return;
            default:
                return;
        }
    }
}
