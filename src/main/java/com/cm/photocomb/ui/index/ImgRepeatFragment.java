/*
 * Lists groups of similar photos read from the database and lets the user delete the photos marked
 * in the adapter. initView and repeatGetData both query qureyGroupPic, pass the groups to the
 * adapter, and switch between the empty and content states. The adapter callback reloads only
 * after a deletion. The smart-select button toggles its icon and the delete button's label, colour
 * and clickability. Deleting walks the adapter's delete map and removes each list from the album,
 * the local database and the processor, then reloads.
 */
package com.cm.photocomb.ui.index;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.ImgSortRepeatListAdatper;
import com.cm.photocomb.base.BaseFragment;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.UpdateData;
import com.cm.photocomb.database.AlbumHelper;
import com.cm.photocomb.database.Database;
import com.cm.photocomb.dialog.ConfireDialog;
import com.cm.photocomb.view.MultiStateView;
import com.cm.photocomb.view.XListView;

import eldetor.model.XPhoto;

import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class ImgRepeatFragment extends BaseFragment {

    /**
     * Holds groups, not single photos. The counts built from it are numbers of groups: 3 groups of
     * 4 photos show 3.
     */
    private List<List<XPhoto>> repeatList;// 查重照片
    private List<XPhoto> allRepeatPhotoList;

    @ViewInject(R.id.xlistview_img)
    private XListView xlistview_img;
    @ViewInject(R.id.stateview)
    private MultiStateView multiStateView;
    @ViewInject(R.id.txt_delete_all)
    private TextView txt_delete_all;
    @ViewInject(R.id.txt_smart_select)
    private TextView txt_smart_select;

    private ImgSortRepeatListAdatper imgSortListAdatper;

    /**
     * Starts true, to match the delete label set in initView. Each smart-select click reads it and
     * then inverts it.
     */
    private boolean isSelected = true;// true 表示全选，false表示全不选

    @Override
    protected int getCotentView() {
        return R.layout.activity_img_sort;
    }

    @Override
    protected void initString() {
    }

    @Override
    protected void initView() {
        super.initView();
        repeatList = Database.getInstance(context).qureyGroupPic();

        multiStateView.setViewState(MultiStateView.ViewState.LOADING);

        imgSortListAdatper = new ImgSortRepeatListAdatper(repeatList, context, new PictureClassifyActivity.ReshRepeatData() {

            @Override
            public void resh(boolean isDel) {
                // A callback without a deletion changes nothing here, so selection changes in the
                // adapter do not update the button label.
                if (isDel) {
                    repeatGetData();
                }
            }
        });

        xlistview_img.setPullLoadEnable(false);
        xlistview_img.setPullRefreshEnable(false);
        xlistview_img.setAdapter(imgSortListAdatper);

        // The empty-view text is set only here; repeatGetData switches to the empty state without
        // setting it again.
        if (repeatList.size() == 0) {
            multiStateView.setEmptyViewContent("哟西，亲的拍照技术杠杠滴");
            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
        } else {
            txt_delete_all.setText("删除相似照片（" + repeatList.size() + "）张");
            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        }

    }

    @Override
    protected void initData() {
        super.initData();
    }

    public void repeatGetData() {
        // repeatList is the adapter's own list, so setListsClear refreshes it too.
        List<List<XPhoto>> list = Database.getInstance(context).qureyGroupPic();
        imgSortListAdatper.setListsClear(list);
        // The label is rebuilt from the new query's group count, so after a deletion it shows the
        // groups that remain.
        if (list.size() == 0) {
            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
        } else {
            txt_delete_all.setText("删除相似照片（" + list.size() + "）张");
            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        }

    }

    public Map<Integer, List<XPhoto>> getDelete() {
        return imgSortListAdatper.getDeleteList();
    }

    @Event(value = {R.id.txt_smart_select, R.id.txt_delete_all})
    private void onNewClick(View v) {

        switch (v.getId()) {
            // 智能选择
            case R.id.txt_smart_select:

                // Turning the toggle off greys the delete button and makes it unclickable. Turning
                // it on restores the blue label with the repeatList group count.
                if (isSelected) {
                    Drawable drawable = getResources().getDrawable(R.drawable.select_no_gray);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    txt_smart_select.setCompoundDrawables(null, drawable, null, null);
                    isSelected = false;

                    txt_delete_all.setText("删除低质照片");
                    txt_delete_all.setTextColor(getResources().getColor(R.color.gray));
                    txt_delete_all.setClickable(false);
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.select);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    txt_smart_select.setCompoundDrawables(null, drawable, null, null);
                    isSelected = true;
                    txt_delete_all.setText("删除低质照片（" + repeatList.size() + "）张");
                    txt_delete_all.setTextColor(Color.rgb(0, 163, 204));
                    txt_delete_all.setClickable(true);

                }

                break;

            // 删除
            case R.id.txt_delete_all:
                deleteAll();
                break;

            default:
                break;
        }

    }

    /**
     * 全部删除
     */
    private void deleteAll() {
        // Deletes only the photos marked in the adapter.
        ConfireDialog deleteDialog = new ConfireDialog(context, "确定共删除" + repeatList.size() + "张相似照片吗？", new UpdateData() {

            @Override
            public void update() {
                // 执行删除相册内数据,数据库内数据
                AlbumHelper.getHelper().init(context);
                // Each map value is deleted on its own, from the album, then the database, then
                // the processor. An empty map deletes nothing, but the list is still reloaded.
                for (List<XPhoto> delPhotos : getDelete().values()) {
                    AlbumHelper.getHelper().deltePhoto(delPhotos);
                    Database.getInstance(context).deleteLocalImg(delPhotos);
                    WorkApp.getPhotoProc().delPhotos(delPhotos);
                }

                // 重新刷新界面
                repeatGetData();
            }

            @Override
            public void confire() {

            }

            @Override
            public void cancel() {

            }
        });
        deleteDialog.show();
    }

    // 重新加载数据·
    public interface ReshData {
        public void resh();
    }
}
