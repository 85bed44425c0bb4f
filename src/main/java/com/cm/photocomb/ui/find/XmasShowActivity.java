/*
 * Shows a banner pager of hot photo templates above a paged, pull-to-refresh list of photo themes,
 * and opens XmasPhotoTemplatesListActivity for a tapped theme. initData starts with getPagerData,
 * and both its success and failure callbacks then call getData(true), so the theme list loads
 * after the banner request has answered. makeDataForViewPager puts a local placeholder entry at
 * index 0 of the banner list on each successful banner response and on the first failure, and the
 * pager draws that entry from a bundled image while other entries load their ad URL. SwitchPicTask
 * moves the banner forward every two seconds; it pauses while a finger is down and stops in
 * onDestroy.
 */
package com.cm.photocomb.ui.find;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.XmasShowListAdapter;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.http.HttpBaseInter;
import com.cm.photocomb.http.HttpBus;
import com.cm.photocomb.http.HttpConfig;
import com.cm.photocomb.http.HttpJsonData;
import com.cm.photocomb.http.StateException;
import com.cm.photocomb.model.PhotoTemplatesModel;
import com.cm.photocomb.model.PhotoThemesModel;
import com.cm.photocomb.utils.DimenUtils;
import com.cm.photocomb.utils.ScreenUtils;
import com.cm.photocomb.view.MultiStateView;
import com.cm.photocomb.view.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class XmasShowActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
    @ViewInject(R.id.xmas_show_list_listView)
    private XListView mListView;
    private XmasShowListAdapter listAdapter;
    @ViewInject(R.id.stateview)
    private MultiStateView multiStateView;
    @ViewInject(R.id.txt_back)
    private TextView txt_back;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    public static String TAG = ScanFaceAtivity.class.getSimpleName();
    private String updateTag = "";
    /**
     * Theme rows in the same order as the adapter shows them; onItemClick indexes into it
     * directly.
     */
    private List<PhotoThemesModel> themesList = new ArrayList<>();
    @ViewInject(R.id.img_right)
    private ImageView img_right;
    private int total = 0;
    /**
     * Theme id sent with the banner request; no code in this class changes it.
     */
    private String themeId="4028128151b29e130151b2d1e9d40002";
    private int type=1;

    /*TOP画廊pic*/
    private View topPicView;
    private ViewPager mViewPager;
    private LinearLayout mPointContainer;
    private TextView mTopPicTitle;
    private HotPhotoTemplatePagerAdapter pagerAdapter;
    /**
     * Banner entries, replaced as a whole by each successful response; index 0 is the placeholder
     * added by makeDataForViewPager.
     */
    private List<PhotoTemplatesModel> mHotPhotoTemplates = new ArrayList<>();
    private String templateThemeId="";
    /**
     * Lets the failure path insert the placeholder and build the banner; it becomes false once the
     * success path or the first failure has done so.
     */
    private boolean isOne=true;

    @Override
    protected int getCotentView() {
        return R.layout.activity_xmas_show;
    }

    private SwitchPicTask mSwitchPicTask;

    @Override
    protected void initString() {

    }

    @Override
    protected void initView() {
        // Inflated without a parent and attached through addHeaderView, which is why list
        // positions are offset in onItemClick.
        topPicView = View.inflate(context, R.layout.xmas_show_top_pic, null);
        topPicView.setVisibility(View.GONE);
        mViewPager = (ViewPager) topPicView.findViewById(R.id.xmas_show_viewpager);
        mTopPicTitle = (TextView) topPicView.findViewById(R.id.xmas_show_top_pic_title);
        mPointContainer = (LinearLayout) topPicView.findViewById(R.id.xmas_show_top_point_container);
        mListView.addHeaderView(topPicView);
        mListView.setXListViewListener(this, updateTag);
        mListView.setOnItemClickListener(this);
        mViewPager.setOnPageChangeListener(this);
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText("百变大咖秀");
        txt_back.setVisibility(View.VISIBLE);
        multiStateView.setViewState(MultiStateView.ViewState.LOADING);
        listAdapter = new XmasShowListAdapter(context);
        mListView.setAdapter(listAdapter);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(false);
        // Only attached to the pager once banner data or a failure arrives in getPagerData.
        pagerAdapter = new HotPhotoTemplatePagerAdapter();
    }

    @Override
    protected void initData() {
        getPagerData();
    }

    /**
     * When isOne is true, inserts a placeholder template at index 0 that carries the screen's
     * title and otherwise empty fields, so the pager's first page can show the bundled image. It
     * returns false in every case, and the success path assigns that back to isOne.
     */
    private boolean makeDataForViewPager(boolean isOne) {
        if(isOne){
            PhotoTemplatesModel model = new PhotoTemplatesModel(10000, "", "", "百变大咖秀", "", "");
            mHotPhotoTemplates.add(0, model);
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent=new Intent(context,XmasPhotoTemplatesListActivity.class);
        // Positions count the list's leading rows, including the banner header, so position 2 maps
        // to themesList index 0.
        PhotoThemesModel photoThemesModel = themesList.get(position - 2);
        templateThemeId = photoThemesModel.getThemeId();/*获取主题类别id*/
        String themeName = photoThemesModel.getThemeName();/*主题类别名称*/
        intent.putExtra(IntentCom.Intent_PHOTO_TEMPLATE_THEME_ID,templateThemeId);
        intent.putExtra(IntentCom.Intent_PHOTO_THEME_NAME,themeName);
        startActivity(intent);
    }

    @Override
    public void onLoadMore() {

        // Advanced before the request so pageNum names the next page; getData's onFailure steps it
        // back.
        page++;
        getData(false);
    }

    @Override
    public void onRefresh() {
        page = 0;
        getData(true);
        // The banner request's callbacks call getData(true) again once they answer.
        getPagerData();
    }

    private int page = 0;
    private int pageSize = 15;

    /**
     * Fetches one page of themes with type 1. With refresh set, the page replaces the list;
     * otherwise it is appended, and a failure rolls page back.
     */
    private void getData(final boolean refresh) {
        JSONObject json = HttpJsonData.getJsonBase();
        JSONObject data = new JSONObject();
        try {
            data.put("type", 1);
            data.put("pageNum", page);
            data.put("pageSize", pageSize);
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpBus().startHttp(HttpConfig.URL_PHOTO_THEMES, json, new HttpBaseInter() {
            @Override
            public void onHttpBaseSuccess(int result, String resultDesc, String data) throws JSONException {
                mListView.stopLoadMore();
                mListView.stopRefresh();
                if (!TextUtils.isEmpty(data)) {
                    JSONObject json = new JSONObject(data);
                    total = json.optInt("total");
                    Gson gson = new Gson();
                    List<PhotoThemesModel> pageList = gson.fromJson(json.optString("resultList"), new TypeToken<List<PhotoThemesModel>>() {
                    }.getType());
                    if (pageList == null) {
                        pageList = new ArrayList<>();
                    }

                    if (refresh) {
                        themesList = new ArrayList<>(pageList);
                        listAdapter.setDataList(pageList);
                    } else {
                        themesList.addAll(pageList);
                        listAdapter.addData(pageList);
                    }
                    // With total 40 and pageSize 15, page 1 covers 30 items and keeps load-more
                    // on, while page 2 covers 45 and turns it off.
                    if (total <= pageSize * (page + 1)) {
                        mListView.setPullLoadEnable(false);
                    } else {
                        mListView.setPullLoadEnable(true);
                    }
                }

                // When data is empty, total keeps whatever the last response wrote, which may be
                // the banner response's total.
                if (total == 0) {
                    multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                } else {
                    multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                }
            }

            @Override
            public void onHttpBaseFinished(int result, String resultDesc, String data) {
                mListView.stopLoadMore();
                mListView.stopRefresh();
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
            }

            @Override
            public void onFailure(StateException e, String msg) {
                mListView.stopLoadMore();
                mListView.stopRefresh();
                if (!refresh) {
                    page--;
                }
                multiStateView.setViewState(MultiStateView.ViewState.ERROR);

            }
        });
    }

    /**
     * Requests hot templates (type 2), using the same page and pageSize fields as the theme list.
     * Whether the call succeeds or fails, it then reloads the theme list from page 0.
     */
    private void getPagerData() {
        JSONObject json = HttpJsonData.getJsonBase();
        JSONObject data = new JSONObject();
        try {
            data.put("pageNum", page);
            data.put("pageSize", pageSize);
            data.put("themeId", themeId);
            data.put("type", 2);/*模板为1 热门为2*/
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpBus().startHttp(HttpConfig.URL_PHOTO_TEMPLATES, json, new HttpBaseInter() {
            @Override
            public void onHttpBaseSuccess(int result, String resultDesc, String data) throws JSONException {
                //在这里重复请求接口
                getData(true);
                if (!TextUtils.isEmpty(data)) {
                    topPicView.setVisibility(View.VISIBLE);

                    JSONObject json = new JSONObject(data);
                    // The banner response also writes the shared total field, and the theme list's
                    // response writes it again.
                    total = json.optInt("total");
                    Gson gson = new Gson();
                    mHotPhotoTemplates = gson.fromJson(json.optString("resultList"), new TypeToken<List<PhotoTemplatesModel>>() {
                    }.getType());
                    // Reset so the placeholder is prepended to the freshly parsed list; the false
                    // that makeDataForViewPager returns then leaves isOne false.
                    isOne=true;
                    isOne = makeDataForViewPager(isOne);
                    // Setting the adapter again after the list has been replaced makes the pager
                    // rebuild its pages from the new list.
                    mViewPager.setAdapter(pagerAdapter);
                    // The dots are rebuilt from scratch so that their count matches
                    // mHotPhotoTemplates; onPageSelected relies on this when it pairs dot i with
                    // page i.
                    mPointContainer.removeAllViews();

                    for (int i = 0; i < mHotPhotoTemplates.size(); i++) {
                        PhotoTemplatesModel template = mHotPhotoTemplates.get(i);
                        // 做圆点
                        View view = new View(WorkApp.getInstance());
                        // Each dot is 6dp square with a 6dp left gap, and only the first starts
                        // selected, to match the pager's first page.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DimenUtils.dp2px(WorkApp.getInstance(), 6), DimenUtils.dp2px(WorkApp.getInstance(), 6));
                        params.leftMargin = DimenUtils.dp2px(WorkApp.getInstance(), 6);
                        view.setBackgroundResource(i == 0 ? R.drawable.showdot_selected : R.drawable.showdot_unselected);
                        mTopPicTitle.setText(template.getTemplateName());
                        // 添加到LinearLayout中
                        mPointContainer.addView(view, params);
                    }
                }

                // The rotation task is created only once there are at least two pages; after that
                // it is restarted on every later success.
                if (mSwitchPicTask == null && mHotPhotoTemplates.size() > 1) {
                    mSwitchPicTask = new SwitchPicTask();
                }
                if (mSwitchPicTask != null) {
                    mSwitchPicTask.start();
                }

                mViewPager.setOnTouchListener(new View.OnTouchListener() {// 当手指按住图片的时候,停止轮播, 放开的时候,重新启动轮播
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:// 手指按住
                                mViewPager.requestDisallowInterceptTouchEvent(true);
                                if (mSwitchPicTask != null) {
                                    mSwitchPicTask.stop();
                                }
                                break;
                            case MotionEvent.ACTION_UP:// 手指离开
                                v.performClick();
                                if (mSwitchPicTask != null) {
                                    mSwitchPicTask.start();
                                }
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                mViewPager.requestDisallowInterceptTouchEvent(false);
                                break;
                        }

                        // Returning false leaves the event to the pager, so swiping still works
                        // while the rotation is paused.
                        return false;
                    }
                });
            }

            @Override
            public void onHttpBaseFinished(int result, String resultDesc, String data) {
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
            }

            @Override
            public void onFailure(StateException e, String msg) {
                // Its return value is ignored here, so isOne keeps its value and the block below
                // runs only while no earlier success or failure has cleared it.
                makeDataForViewPager(isOne);
                if(isOne) {
                    topPicView.setVisibility(View.VISIBLE);
                    mViewPager.setAdapter(pagerAdapter);
                    mPointContainer.removeAllViews();
                    for (int i = 0; i < mHotPhotoTemplates.size(); i++) {
                        PhotoTemplatesModel template = mHotPhotoTemplates.get(i);
                        View view = new View(WorkApp.getInstance());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DimenUtils.dp2px(WorkApp.getInstance(), 6), DimenUtils.dp2px(WorkApp.getInstance(), 6));
                        params.leftMargin = DimenUtils.dp2px(WorkApp.getInstance(), 6);
                        view.setBackgroundResource(i == 0 ? R.drawable.showdot_selected : R.drawable.showdot_unselected);
                        mTopPicTitle.setText(template.getTemplateName());
                        // 添加到LinearLayout中
                        mPointContainer.addView(view, params);
                    }
                    isOne=false;
                }
                multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                // The theme list is still requested after the banner failure, so the list can fill
                // in even without banner data.
                getData(true);
            }
        });

    }

    @Event(value = {
            R.id.txt_back,
    })
    private void onNewClick(View view) {
        switch (view.getId()) {
            case R.id.txt_back://返回键
                finish();
                break;
        }
    }

    /**
     * Pages come straight from mHotPhotoTemplates. Each page is a new ImageView that is added to
     * the container and returned as its own key, so isViewFromObject compares them by identity.
     */
    private class HotPhotoTemplatePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mHotPhotoTemplates != null ? mHotPhotoTemplates.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoTemplatesModel bean = mHotPhotoTemplates.get(position);
            bean.getTemplateName();
            bean.getTemplateId();

            ImageView iv = new ImageView(WorkApp.getInstance());
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            // Page 0 holds the placeholder, which has no image URL, so the bundled drawable is
            // shown instead.
            if (position == 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.outHeight = DimenUtils.dp2px(WorkApp.getInstance(), 140);
                options.outWidth = ScreenUtils.getScreenWidth(WorkApp.getInstance());
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.show_toppic, options);
                iv.setImageBitmap(bmp);
                iv.setImageResource(R.drawable.show_toppic);
            } else {
                // Other pages load their ad image through the app-wide bitmap loader in WorkApp.
                WorkApp.finalBitmap.displayPicRect(iv, bean.getAdUrl());
            }

            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }


    /**
     * A handler that posts itself: each run moves the pager one page forward and schedules the
     * next run 2000 ms later, until stop removes the pending callback.
     */
    private class SwitchPicTask extends Handler implements Runnable {

        @Override
        public void run() {
            int item = mViewPager.getCurrentItem();
            // Wraps from the last page back to the first: with three pages, item 2 goes to 0 and
            // item 1 goes to 2.
            if (item == mViewPager.getAdapter().getCount() - 1) {
                item = 0;
            } else {
                item++;
            }
            mViewPager.setCurrentItem(item);
            postDelayed(this, 2000);
        }

        // 开始切换
        public void start() {
            stop();// 防止重复启动
            postDelayed(this, 2000); // 每隔2秒
        }

        // 暂停切换
        public void stop() {
            removeCallbacks(this);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int position, float arg, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Dots and pages share indices because both are built from mHotPhotoTemplates in the same
        // order.
        PhotoTemplatesModel bean = mHotPhotoTemplates.get(position);
        mTopPicTitle.setText(bean.getTemplateName());
        int count = mPointContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = mPointContainer.getChildAt(i);
            view.setBackgroundResource(position == i ? R.drawable.showdot_selected : R.drawable.showdot_unselected);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the pending callback so that run does not fire against the pager after the
        // activity is destroyed.
        if (mSwitchPicTask != null) {
            mSwitchPicTask.stop();
        }
        super.onDestroy();
    }

}
