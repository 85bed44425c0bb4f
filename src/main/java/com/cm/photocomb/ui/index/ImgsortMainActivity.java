/*
 * Shows two swipeable tabs, one for low-quality photos and one for similar photos, and deletes the
 * photos selected on whichever tab is showing. Tab changes and finished deletions both post a
 * message to the handler, which tells the matching fragment to reload its data. A delete first
 * checks that the current page has a selection and asks for confirmation. It then removes the
 * photos on a background thread from the album, the local database and the photo processor, and
 * posts the reload.
 */
package com.cm.photocomb.ui.index;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.MyFragmentPagerAdapter;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.UpdateData;
import com.cm.photocomb.database.AlbumHelper;
import com.cm.photocomb.database.Database;
import com.cm.photocomb.dialog.ConfireDialog;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.utils.ProgressDialogUtil;
import com.cm.photocomb.view.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import eldetor.model.XPhoto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 图库管理
 * 
 */
public class ImgsortMainActivity extends BaseFragmentActivity {

    private PagerSlidingTabStrip tabs;
    private ImgDestroyFragment destroyFragment;
    private ImgRepeatFragment repeatFragment;

    /**
     * Tab titles are in the same order as the fragments added to pages, because the adapter
     * receives both lists.
     */
    private final String[] titles = { "低质照片", "相似照片" };
    private List<Fragment> pages = new ArrayList<Fragment>();
    private ViewPager viewpager;
    @ViewInject(R.id.txt_back)
    private TextView txt_back;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.img_right)
    private ImageView img_right;

    /**
     * The handler is created with the activity on the main thread, so repeatGetData runs there
     * even when the message comes from the delete thread; what 1 reloads the low-quality page and
     * what 2 the similar page.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                destroyFragment.repeatGetData();
                break;
            case 2:
                repeatFragment.repeatGetData();
                break;
            default:
                break;
            }
        };
    };
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    protected int getCotentView() {
        return R.layout.activity_sort_img;
    }

    @Override
    protected void initView() {
        super.initView();
        txt_back.setVisibility(View.VISIBLE);
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText("照片整理");
        initPagers();
    }

    /**
     * Each fragment is created only if it is still null, and both are added in a fixed order, so
     * page index 0 is the low-quality list and 1 the similar list; the switch statements elsewhere
     * rely on this order.
     */
    private void initPagers() {
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        if (destroyFragment == null) {
            destroyFragment = new ImgDestroyFragment();
        }
        if (repeatFragment == null) {
            repeatFragment = new ImgRepeatFragment();
        }
        pages.add(destroyFragment);
        pages.add(repeatFragment);
        viewpager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), pages, titles));
        // ViewPager raises a limit below 1 to 1, so with two pages the page not showing stays
        // created.
        viewpager.setOffscreenPageLimit(0);
        viewpager.setCurrentItem(0);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setViewPager(viewpager);
        // Selecting a tab reloads that tab's fragment; for example, swiping to position 1 posts
        // message 2, which calls repeatFragment.repeatGetData.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                MethodUtils.writeLog("position:"+position);
                switch (position) {
                case 0:
                    handler.sendEmptyMessage(1);
                    break;
                case 1:
                    handler.sendEmptyMessage(2);
                    break;
                default:
                    break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    @Event(value = { R.id.txt_back, R.id.img_right })
    private void OnClick(View v) {
        switch (v.getId()) {
        case R.id.txt_back:
            finish();
            break;
        case R.id.img_right:
            deleteAllPicture();
            break;
        }
    }

    /**
     * 在后台线程中删除选中的照片，完成后刷新对应页
     */
    private void dletePhoto(final Map<Integer, List<XPhoto>> deleteList, final int type) {
        // The progress dialog is shown before the thread starts, and the thread closes it after
        // posting the reload message.
        ProgressDialogUtil.startProgress(ImgsortMainActivity.this, "正在删除");
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Each map entry holds one list of photos, and each list is removed from the album
                // helper, the local image table and the photo processor in that order, with the
                // helper initialised again on every pass.
                for (int key : deleteList.keySet()) {
                    AlbumHelper.getHelper().init(context);
                    AlbumHelper.getHelper().deltePhoto(deleteList.get(key));
                    Database.getInstance(context).deleteLocalImg(deleteList.get(key));
                    WorkApp.getPhotoProc().delPhotos(deleteList.get(key));
                }
                // Emptying the map it was given keeps the same selection from being deleted twice;
                // type picks the page to reload, so 0 gives message 1 and 1 gives message 2.
                deleteList.clear();
                switch (type) {
                case 0:
                    handler.sendEmptyMessage(1);
                    break;
                case 1:
                    handler.sendEmptyMessage(2);
                    break;
                default:
                    break;
                }
                ProgressDialogUtil.stopProgress();
            }
        });
        thread.start();
    }

    /**
     * 删除当前页中所有选中的图片
     */
    private void deleteAllPicture() {
        // The page index is read once and captured, so the confirmation callback deletes from the
        // page that was showing when the button was tapped.
        final int current = viewpager.getCurrentItem();
        switch (current) {
        case 0:
            // An empty selection stops here with a toast, and no dialog is shown.
            if (destroyFragment.getDelete().size() == 0) {
                MethodUtils.showToast(context, "请选择要删除的图片");
                return;
            }
            break;
        case 1:
            if (repeatFragment.getDelete().size() == 0) {
                MethodUtils.showToast(context, "请选择要删除的图片");
                return;
            }
            break;
        default:
            break;
        }
        // Only update() acts; for example, with page 1 showing it passes the similar page's
        // selection and type 1 to dletePhoto.
        new ConfireDialog(context, "确定删除所有选中图片吗", new UpdateData() {

            @Override
            public void update() {
                switch (current) {
                case 0:
                    dletePhoto(destroyFragment.getDelete(), 0);
                    break;
                case 1:
                    dletePhoto(repeatFragment.getDelete(), 1);
                    break;
                default:
                    break;
                }
            }

            @Override
            public void confire() {

            }

            @Override
            public void cancel() {

            }
        }).show();

    }

}
