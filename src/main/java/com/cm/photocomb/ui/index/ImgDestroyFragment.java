/*
 * Lists low-quality photos grouped by day and offers a smart-select toggle and a delete-all
 * button. initView loads two views of the same photos from the processor: day groups for the list,
 * and a flat list for the counts and for deletion. The adapter callback reloads the groups after a
 * deletion, or otherwise redraws the toggle with the size of the adapter's delete map. Deleting
 * removes the flat list from the album, the local database and the processor, in that order, then
 * reloads.
 */
package com.cm.photocomb.ui.index;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.ImgSortListAdatper;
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

public class ImgDestroyFragment extends BaseFragment {

    // 低质照片
    private List<List<XPhoto>> tBadPhotoList;
    /**
     * A flat copy of the same photos. The delete-all count and the deletion itself use this list,
     * not the adapter's selection.
     */
    private List<XPhoto> allBadPhotoList;

    private ImgSortListAdatper imgSortListAdatper;

    @ViewInject(R.id.xlistview_img)
    private XListView xlistview_img;
    @ViewInject(R.id.stateview)
    private MultiStateView multiStateView;
    @ViewInject(R.id.txt_delete_all)
    private TextView txt_delete_all;
    @ViewInject(R.id.txt_smart_select)
    private TextView txt_smart_select;

    /**
     * Every call to reshSmart flips this flag, whether the call comes from a click, from the
     * adapter callback or from initView.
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
        tBadPhotoList = WorkApp.getPhotoProc().getBadPhotoGroupByDay();

        allBadPhotoList = WorkApp.getPhotoProc().getBadPhotoList();

        multiStateView.setViewState(MultiStateView.ViewState.LOADING);

        // When isDel is true the callback returns after reloading, so the toggle is not flipped
        // for that call.
        imgSortListAdatper = new ImgSortListAdatper(tBadPhotoList, context, new PictureClassifyActivity.ReshData() {

            @Override
            public void resh(boolean isDel) {
                if (isDel) {
                    repeatGetData();
                    return;
                }
                reshSmart(isSelected, imgSortListAdatper.getDeleteList().size());
            }
        });
        xlistview_img.setPullLoadEnable(false);
        xlistview_img.setPullRefreshEnable(false);
        xlistview_img.setAdapter(imgSortListAdatper);

        if (tBadPhotoList.size() == 0) {
            multiStateView.setEmptyViewContent("哟西，亲的拍照技术杠杠滴");
            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
        } else {
            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
            // The first call passes true. It shows the "select" icon, leaves the flag false, and
            // labels the button with the size of the flat list.
            reshSmart(isSelected, allBadPhotoList.size());
        }

    }

    public void repeatGetData() {
        // This local variable hides the field of the same name, so the field keeps the list loaded
        // in initView.
        List<List<XPhoto>> tBadPhotoList = WorkApp.getPhotoProc().getBadPhotoGroupByDay();
        imgSortListAdatper.setListsClear(tBadPhotoList);
        if (tBadPhotoList.size() == 0) {
            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
        } else {
            txt_delete_all.setText("删除低质照片（" + allBadPhotoList.size() + "）张");
            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        }

    }

    public Map<Integer, List<XPhoto>> getDelete() {
        return imgSortListAdatper.getDeleteList();
    }

    @Override
    protected void initData() {
        super.initData();

    }

    /**
     * Icon and flag are set from isSelect and not read from the field. Passing true shows "select"
     * and sets the field to false; passing false shows "select_no_gray" and sets it to true.
     */
    private void reshSmart(boolean isSelect, int total) {
        if (isSelect) {
            Drawable drawable = getResources().getDrawable(R.drawable.select);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            txt_smart_select.setCompoundDrawables(null, drawable, null, null);
            isSelected = false;

        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.select_no_gray);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            txt_smart_select.setCompoundDrawables(null, drawable, null, null);
            isSelected = true;
        }
        // A total of zero gives a gray label with no count. A total of 5 gives "删除低质照片（5）张" in
        // rgb(0,163,204).
        if (total == 0) {
            txt_delete_all.setText("删除低质照片");
            txt_delete_all.setTextColor(getResources().getColor(R.color.gray));
        } else {
            txt_delete_all.setText("删除低质照片（" + total + "）张");
            txt_delete_all.setTextColor(Color.rgb(0, 163, 204));
        }

    }

    @Event(value = {R.id.txt_smart_select, R.id.txt_delete_all})
    private void onNewClick(View v) {

        switch (v.getId()) {
            // 智能选择
            case R.id.txt_smart_select:
                // The button label is recomputed from the number of entries in the adapter's
                // delete map, not from the flat photo list.
                int size = imgSortListAdatper.getDeleteList().size();
                reshSmart(isSelected, size);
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
        ConfireDialog deleteDialog = new ConfireDialog(context, "确定共删除" + allBadPhotoList.size() + "张低质照片吗？", new UpdateData() {

            @Override
            public void update() {
                // 执行删除相册内数据,数据库内数据
                AlbumHelper.getHelper().init(context);
                AlbumHelper.getHelper().deltePhoto(allBadPhotoList);
                Database.getInstance(context).deleteLocalImg(allBadPhotoList);
                WorkApp.getPhotoProc().delPhotos(allBadPhotoList);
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

        void select();
    }
}
