/*
 * Shows a swipeable full-screen pager over a list of private-album photos passed in by Intent,
 * with a "n/total" title and header and footer bars that a tap toggles. From the footer the user
 * can restore the current photo to its original path or move it into the recycler. Both actions,
 * and the dialog-driven delete, remove the photo at CurrentItem from picList, step the index back,
 * and call reUpdate to rebuild the adapter. They then broadcast a refresh action so other screens
 * reload private images. The activity finishes once picList is empty.
 */
package com.cm.photocomb.ui.album;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.NormalViewPagerAdapter;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.dao.UpdateData;
import com.cm.photocomb.database.AlbumHelper;
import com.cm.photocomb.database.Database;
import com.cm.photocomb.database.Pridatabase;
import com.cm.photocomb.database.RecyclerDataBase;
import com.cm.photocomb.dialog.ConfireDialog;
import com.cm.photocomb.model.LocaImgModel;
import com.cm.photocomb.model.RecyclerModel;
import com.cm.photocomb.utils.FileUtils;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.utils.ProgressDialogUtil;
import com.cm.photocomb.view.ViewPagerSlide;

import eldetor.model.XPerson;
import eldetor.model.XPhoto;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PriImgBrowseActivity extends BaseFragmentActivity {
    @ViewInject(R.id.head_layout)
    private RelativeLayout head_layout;
    @ViewInject(R.id.layout_bottom)
    private LinearLayout layout_bottom;
    @ViewInject(R.id.txt_back)
    private TextView txt_back;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    private PopupWindow popupWindow;
    @ViewInject(R.id.viewpager_picture)
    private ViewPagerSlide viewpager_picture; // 幻灯片
    private NormalViewPagerAdapter normalViewPagerAdapter;
    /**
     * Zero-based index of the photo on screen, shown as index plus one: index 2 of 5 photos reads
     * "3/5". The page listener updates it, and every removal path decrements it.
     */
    private int CurrentItem = 0; // 当前图片的索引号
    private boolean isRemove = false;
    private int REMOVE_PHOTO = 3001;
    private String str_decode;
    private String dialog_title1;
    private boolean isCollect;
    private String title = "";
    private XPerson xPerson;
    /**
     * The same list backs the adapter, so any removal from it must be followed by reUpdate.
     */
    private List<XPhoto> picList = new ArrayList<XPhoto>();

    @Override
    protected int getCotentView() {
        return R.layout.activity_pri_img_browse;
    }

    @Override
    protected void initView() {
        txt_back.setVisibility(View.VISIBLE);
        txt_title.setVisibility(View.VISIBLE);
        head_layout.setVisibility(View.GONE);
        title = getIntent().getStringExtra("title");
        // Unchecked cast: the caller must put a Serializable List<XPhoto> under Intent_photo,
        // since the next lines call picList.size() directly.
        picList = (List<XPhoto>) getIntent().getSerializableExtra(IntentCom.Intent_photo);
        isRemove = getIntent().getBooleanExtra(IntentCom.Intent_IS_REMOVE, false);
        CurrentItem = getIntent().getIntExtra(IntentCom.Intent_picShowPos, 0);
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        txt_title.setText((CurrentItem + 1) + "/" + picList.size());
        // The adapter must exist before setCurrentItem can select the starting page.
        reUpdate();
        viewpager_picture.setCurrentItem(CurrentItem);
    }

    @Override
    protected void initString() {
        str_decode = getString(R.string.decode_img);
        dialog_title1 = getString(R.string.ImgBrowseActivity_dialog_title1);
    }
    /**
     * Rebuilds the pager from scratch instead of notifying the old adapter: it clears the pager's
     * views, wraps the current picList in a new adapter, and re-attaches the page listener.
     */
    private void reUpdate() {
        viewpager_picture.removeAllViews();
        viewpager_picture.removeAllViewsInLayout();
        txt_title.setText((CurrentItem + 1) + "/" + picList.size());
        normalViewPagerAdapter = new NormalViewPagerAdapter(picList, new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View arg0, float arg1, float arg2) {
                // Uses the footer's visibility as the single toggle state and flips both bars
                // together; initView starts with the header hidden.
                if (layout_bottom.isShown()) {
                    head_layout.setVisibility(View.GONE);
                    layout_bottom.setVisibility(View.GONE);
                } else {
                    head_layout.setVisibility(View.VISIBLE);
                    layout_bottom.setVisibility(View.VISIBLE);
                }
            }
        }, true);
        viewpager_picture.setAdapter(normalViewPagerAdapter);
        viewpager_picture.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps CurrentItem in step with swiping so the restore and delete actions act on
                // the visible photo.
                CurrentItem = position;
                txt_title.setText((position + 1) + "/" + picList.size());
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    protected void initData() {
        xPerson = new XPerson();
        xPerson.setPerson_id(1);
    }

    /**
     * xUtils binds this handler to the three footer and header views by id.
     */
    @Event(value = {R.id.txt_delete, R.id.txt_back, R.id.txt_recover})
    private void onNewClick(View view) {
        switch (view.getId()) {
        case R.id.txt_back:
            finish();
            break;
        case R.id.txt_recover: // 恢复
            decodeImg();
            break;
        case R.id.txt_delete: // 删除
            moveToRecycler();
            break;
        }
    }

    /**
     * Restores the current photo on the UI thread, under a progress dialog.
     */
    private void decodeImg() {
        ProgressDialogUtil.startProgress(context, str_decode);
        List<LocaImgModel> list = new ArrayList<LocaImgModel>();
        XPhoto xPhoto = picList.get(CurrentItem);
        // file_name holds the private copy's path and file_path the original location. The private
        // file goes through MethodUtils.encrypt before being copied back to file_path.
        MethodUtils.encrypt(xPhoto.getFile_name());
        MethodUtils.copyFile(xPhoto.getFile_name(), xPhoto.getFile_path());

        // After the copy, the private file, its thumbnail and the private-database record are
        // removed, so the photo remains only at its original path.
        FileUtils.deleteFile(xPhoto.getFile_name());
        FileUtils.deleteFile(xPhoto.getThumb_path());
        Pridatabase.getInstance(context).delete(xPhoto);
        // file_name is then reset to the bare name taken from file_path, which is used when
        // building the LocaImgModel below.
        xPhoto.setFile_name(MethodUtils.getFileName(xPhoto.getFile_path()));

        // Marks the original path with status 0 in the main database, then asks the media scanner
        // to index the restored file.
        Database.getInstance(context).updateStatus(0, xPhoto.getFile_path());
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(xPhoto.getFile_path()));
        intent.setData(uri);
        sendBroadcast(intent);

        LocaImgModel localImgModel = new LocaImgModel();
        localImgModel.setImg_path(xPhoto.getFile_path());
        localImgModel.setImg_name(xPhoto.getFile_name());
        localImgModel.setTime(xPhoto.getCreate_time());
        list.add(localImgModel);
        // With 5 photos, removing index 3 leaves 4 and moves to index 2, the previous photo.
        // Removing index 0 stays at 0, which now shows the former second photo.
        picList.remove(CurrentItem);
        if (CurrentItem > 0) {
            CurrentItem--;
        } else {
            CurrentItem = 0;
        }
        // An empty list has nothing to page through, so the activity closes.
        if (picList.size() == 0) {
            finish();
        }
        if (CurrentItem >= 0) {
            reUpdate();
            viewpager_picture.setCurrentItem(CurrentItem);
            ProgressDialogUtil.stopProgress();
        } else {
            ProgressDialogUtil.stopProgress();
        }
        // Other screens listening for this action reload their private-image data.
        MethodUtils.sendBroadcastReceiver(WorkApp.workApp, "com.cm.photocomb.resh.data.collect.pri.img");
    }

    /**
     * Database writes and backups run in doInBackground. The list change and pager rebuild run in
     * onPostExecute on the UI thread.
     */
    private void moveToRecycler() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // The photo is read here but removed from picList only in onPostExecute, so
                // CurrentItem must not change while the task runs.
                XPhoto xPhoto = picList.get(CurrentItem);
                RecyclerModel model = new RecyclerModel();
                // The recycler record keeps the original path as img_path plus the private file
                // and thumbnail paths. No files are deleted here, only the private-database row.
                model.setImg_path(xPhoto.getFile_path());
                model.setRecycler_file_path(xPhoto.getFile_name());
                model.setRecycler_thum_path(xPhoto.getThumb_path());
                model.setTime(xPhoto.getCreate_time());
                RecyclerDataBase.getInstance(context).save(model);
                Pridatabase.getInstance(context).delete(xPhoto);
                // Backs up both the recycler and private-album databases after they change.
                FileUtils.backupDB_Recycler(context);
                FileUtils.backupDB_PrivAlbum(context);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Same index step as in decodeImg: move back one page unless already at the first.
                picList.remove(CurrentItem);
                if (CurrentItem > 0) {
                    CurrentItem--;
                } else {
                    CurrentItem = 0;
                }
                String toast1 = context.getString(R.string.ImgBrowseActivity_toast5);
                MethodUtils.showToast(getApplicationContext(), toast1);

                MethodUtils.sendBroadcastReceiver(WorkApp.workApp, "com.cm.photocomb.resh.data.collect.pri.img");
                if (picList.size() == 0) {
                    finish();
                }
                if (CurrentItem >= 0) {
                    reUpdate();
                    viewpager_picture.setCurrentItem(CurrentItem);
                }
            }
        }.execute();

    }

    /**
     * Shows a ConfireDialog titled dialog_title1 and does the deletion inside its update()
     * callback.
     */
    private void deleteImg() {
        new ConfireDialog(context, "", dialog_title1, new UpdateData() {

            @Override
            public void update() {
                List<XPhoto> list = new ArrayList<XPhoto>();
                // Wrapped in a one-element list because AlbumHelper, Database and the photo
                // processor all take lists.
                list.add(picList.get(CurrentItem));
                FileUtils.deleteFile(picList.get(CurrentItem).getFile_name());
                FileUtils.deleteFile(picList.get(CurrentItem).getThumb_path());
                // The helper is initialised with this context before deltePhoto is called on it.
                AlbumHelper.getHelper().init(context);
                AlbumHelper.getHelper().deltePhoto(list);
                /* 删除本地图片列表db */
                Database.getInstance(context).deleteLocalImg(list);
                Database.getInstance(context).deleteAlbumImg(list);

                WorkApp.getPhotoProc().delPhotos(list);

                // Same index step as the other removal paths, followed by the empty-list finish
                // and the pager rebuild.
                picList.remove(CurrentItem);
                if (CurrentItem > 0) {
                    CurrentItem--;
                } else {
                    CurrentItem = 0;
                }
                if (picList.size() == 0) {
                    finish();
                }
                if (CurrentItem >= 0) {
                    reUpdate();
                    viewpager_picture.setCurrentItem(CurrentItem);
                }
                MethodUtils.sendBroadcastReceiver(WorkApp.workApp, "com.cm.photocomb.resh.data.collect.pri.img");
            }

            // Only update() acts; confire() and cancel() leave the list and files unchanged.
            @Override
            public void confire() {
            }

            @Override
            public void cancel() {
            }
        }).show();
    }
}
