/*
 * Shows one photo category (people, selfies, scenery, screenshots, low quality, similar, group
 * photos, videos, favourites, food or a single local album) as a list, and lets the user switch
 * category from a drop-down grid opened by tapping the title. setData increments loadToken, swaps
 * in a fresh list view and queues a load on a single background thread. That load fills the
 * category's list field and photoNum, then posts a message tagged with the token to handler, which
 * builds the matching adapter and picks the empty or content state on the UI thread. Messages
 * carrying an older token are dropped, so only the most recently requested category is bound. The
 * low-quality and similar categories add a bottom bar with a select-all toggle and a one-tap
 * delete that copies the selected photos into the recycler store before removing them from the
 * photo databases, while a broadcast receiver reloads the category or patches visible rows when
 * other screens change data.
 */
package com.cm.photocomb.ui.index;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.ImgOtherListAdatper;
import com.cm.photocomb.adapter.ImgSortListAdatper;
import com.cm.photocomb.adapter.ImgSortRepeatListAdatper;
import com.cm.photocomb.adapter.IndexClassifyAdapter;
import com.cm.photocomb.adapter.PictureClassifyListAdatper;
import com.cm.photocomb.adapter.VideoListAdapter;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.bean.VideoBean;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.dao.UpdateData;
import com.cm.photocomb.database.AlbumHelper;
import com.cm.photocomb.database.Database;
import com.cm.photocomb.database.RecyclerDataBase;
import com.cm.photocomb.database.VideoHelper;
import com.cm.photocomb.http.HttpBaseInter;
import com.cm.photocomb.http.HttpBus;
import com.cm.photocomb.http.HttpConfig;
import com.cm.photocomb.http.HttpJsonData;
import com.cm.photocomb.http.StateException;
import com.cm.photocomb.model.ImageBucketModel;
import com.cm.photocomb.model.ItemIconModel;
import com.cm.photocomb.model.RecyclerModel;
import com.cm.photocomb.model.SystemAppModel;
import com.cm.photocomb.ui.HomeActivity;
import com.cm.photocomb.utils.AlertUtils;
import com.cm.photocomb.utils.DimenUtils;
import com.cm.photocomb.utils.FileUtils;
import com.cm.photocomb.utils.LogUtils;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.utils.ProgressDialogUtil;
import com.cm.photocomb.view.ExtendedListView;
import com.cm.photocomb.view.MultiStateView;
import com.cm.photocomb.view.OnRecyclerViewItemClickListener;
import com.google.gson.Gson;

import eldetor.model.XPerson;
import eldetor.model.XPhoto;
import eldetor.model.XPhotoReport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 图片分类
 */
public class PictureClassifyActivity extends BaseFragmentActivity {
    private String TAG = PictureClassifyActivity.class.getSimpleName();

    @ViewInject(R.id.img_right)
    private ImageView img_right;
    @ViewInject(R.id.img_right2)
    private ImageView img_right2;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.img_title)
    private ImageView img_title;
    @ViewInject(R.id.txt_back)
    private TextView txt_back;
    @ViewInject(R.id.stateview)
    private MultiStateView multiStateView;
    @ViewInject(R.id.xlistview_img)
    private ExtendedListView xlistview;
    @ViewInject(R.id.frame)
    private FrameLayout frame;

    /**
     * Grid of category icons shown inside the drop-down; built once in initPopuptWindow.
     */
    private RecyclerView recy_icons;//分类
    private IndexClassifyAdapter mIndexClassifyAdapter;
    private ObjectAnimator mRotation;
    /**
     * Icons read from the database with status 1; the popup click handler turns an icon's index
     * into a category id, so their order decides which category each cell opens.
     */
    private List<ItemIconModel> mItemIcons = new ArrayList<>();
    private PopupWindow popupWindow;

    /**
     * personList backs both the people and selfie views, and listScene is shared by scenery,
     * screenshots and food, so each holds whichever of those categories loaded last.
     */
    private List<XPerson> personList = new ArrayList<>();
    private List<List<XPhoto>> listPhoto = new ArrayList<>();
    private List<List<XPhoto>> listScene = new ArrayList<>();

    private List<List<VideoBean>> videoList = new ArrayList<>();
    /**
     * Stays null until a low-quality load runs; the branches that read it are reached only when
     * type is PICTURE_BAD.
     */
    private List<List<XPhoto>> tBadPhotoList;
    /**
     * Groups of similar photos; the first photo of each group is treated as the one to keep, so
     * counts and preselection skip it.
     */
    private List<List<XPhoto>> repeatList = new ArrayList<>();
    private List<List<XPhoto>> groupList = new ArrayList<>();

    private PictureClassifyListAdatper friendChangeAdapter;
    private ImgSortListAdatper imgSortListAdatper;
    private VideoListAdapter videoListAdapter;
    private ImgSortRepeatListAdatper imgSortRepeatListAdatper;
    private ImgOtherListAdatper imgOtherListAdatper;
    private DisplayMetrics dm;
    /**
     * Photos currently chosen for deletion; initStatus and changeSelectNum fill it and hand it to
     * the sort adapters, and deleteSelete replaces it with the active adapter's list just before
     * deleting.
     */
    private List<XPhoto> selectList = new ArrayList<>();
    /**
     * Mirrors the select-all checkbox: true means every deletable photo is selected, and the
     * smart-select click toggles between select all and select none based on it.
     */
    private boolean isAll = true;
    /**
     * Count shown in the title; written on the load thread before its message is posted.
     */
    private int photoNum;
    /**
     * Generation number of the latest setData call; a background load and the message it posts
     * carry the value current when it started, and both give up once it no longer matches.
     * volatile so the load thread sees increments made on the UI thread.
     */
    private volatile int loadToken;
    /**
     * A single worker runs loads one after another in request order instead of letting them race.
     */
    private final ExecutorService loadExecutor = Executors.newSingleThreadExecutor();
    @ViewInject(R.id.txt_delete_all)
    private TextView txt_delete_all;//一键删除
    @ViewInject(R.id.txt_smart_select)
    private TextView txt_smart_select;//智能选择
    @ViewInject(R.id.layout_bottom)
    private RelativeLayout layout_bottom;

    /**
     * Category ids; they also serve as handler message codes and as the "type" intent extra, and
     * popup grid position p maps to id p + 1.
     */
    public static final int PICTURE_PORTRAIT = 0x01;//人物
    public static final int PICTURE_SELFPIC = 0x02;//自拍
    public static final int PICTURE_SCENERY = 0x03;//景物
    public static final int PICTURE_CAPTURE = 0x04;//截屏
    public static final int PICTURE_BAD = 0x05;//低质
    public static final int PICTURE_REPEAT = 0x06;//相似
    public static final int PICTURE_GROUP = 0x07;//合影
    public static final int VIDEO = 0x08;//视频
    public static final int PICTURE_FAVORITE = 0x09;//最爱
    public static final int PICTURE_FOOD = 0x0A;//美食
    public static final int LOCAL_ALBUM = 0x0B;//本地相册

    /**
     * Mode values passed to ImgOtherListAdatper to say which category it is displaying.
     */
    public static final int PHOTO_TYPE_SCENERY = 0x3E9;//景物
    public static final int PHOTO_TYPE_CAPTURE = 0x3EA;//截屏
    public static final int PHOTO_TYPE_GROUP = 0x3EB;//合影
    public static final int PHOTO_TYPE_FAVORITE = 0x3EC;//最爱
    public static final int PHOTO_TYPE_FOOD = 0x3ED;//美食
    public static final int PHOTO_TYPE_LOCAL_ALBUM = 0x3EE;//本地相册
    /**
     * Size of the selected local album, used in its title in place of photoNum.
     */
    private int num;
    /**
     * Local album photos grouped by day, filled by the LOCAL_ALBUM load.
     */
    private List<List<XPhoto>> imgLists;
    private XPhotoReport xPhotoReport;
    /**
     * Category shown now; PICTURE_PORTRAIT when the intent carries no type extra.
     */
    private int type = 1;
    /**
     * Grid cell highlighted when the popup is first built, taken from the intent.
     */
    private int currentPosition;
    private MessageReceiver messageReceiver;
    private String mBucketName;
    private static final int STATE_NONE = 0;
    private static final int STATE_VISIBLE = (Build.VERSION.SDK_INT > 18) ? 1 : 2;
    private static final int STATE_DRAGGING = (Build.VERSION.SDK_INT > 18) ? 2 : 3;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread. Each message's what is a category id and arg1 the loadToken of the load that
     * produced it; the shared fields it reads were filled by that load.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A newer setData call has started since this load, so its data must not overwrite the
            // screen of the category now requested.
            if (msg.arg1 != loadToken) {
                return;
            }
            // Any exception while binding is logged and swallowed, leaving the view in whatever
            // state it had.
            try {
                switch (msg.what) {
                    case PICTURE_PORTRAIT://人物
                        // Categories without deletion hide the bottom bar.
                        initStatus(false);
                        txt_title.setText("人物(" + photoNum + "张)");
                        // Mode 0 with person list 0 gives the people view; the update callback
                        // reloads the same list and pushes it into the existing adapter without
                        // rebuilding it.
                        friendChangeAdapter = new PictureClassifyListAdatper(personList, context, 0, new UpdateData() {
                            @Override
                            public void confire() {
                            }

                            @Override
                            public void cancel() {
                            }

                            @Override
                            public void update() {
                                personList.clear();
                                // The field is reassigned to a new list, so the adapter needs
                                // setListsClear to see it.
                                personList = WorkApp.getPhotoProc().getPersonList(0, true, 1);
                                friendChangeAdapter.setListsClear(personList);
                            }
                        });
                        xlistview.setAdapter(friendChangeAdapter);

                        if (personList.size() == 0) {
                            // Each category has its own empty-state text; the same size check
                            // chooses EMPTY or CONTENT in every branch.
                            multiStateView.setEmptyViewContent(getResources().getString(R.string.PictureClassifyActivity_empty_content_portrait));
                            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                        } else {
                            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        }
                        img_title.setVisibility(View.VISIBLE);
                        txt_title.setVisibility(View.VISIBLE);
                        img_right.setVisibility(View.VISIBLE);
                        img_right.setImageResource(R.drawable.icon_navbar_portrait_wall);

                        break;
                    case PICTURE_SELFPIC://自拍
                        initStatus(false);
                        txt_title.setText("自拍(" + photoNum + "张)");
                        // Mode 1 with person list 1 gives the selfie view; otherwise this branch
                        // matches the people branch.
                        friendChangeAdapter = new PictureClassifyListAdatper(personList, context, 1, new UpdateData() {
                            @Override
                            public void confire() {
                            }

                            @Override
                            public void cancel() {
                            }

                            @Override
                            public void update() {
                                personList.clear();
                                personList = WorkApp.getPhotoProc().getPersonList(1, true, 1);
                                friendChangeAdapter.setListsClear(personList);
                            }
                        });
                        xlistview.setAdapter(friendChangeAdapter);
                        if (personList.size() == 0) {
                            multiStateView.setEmptyViewContent(getResources().getString(R.string.PictureClassifyActivity_empty_content_selfpic));
                            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                        } else {
                            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        }
                        img_title.setVisibility(View.VISIBLE);
                        txt_title.setVisibility(View.VISIBLE);
                        img_right.setVisibility(View.VISIBLE);
                        img_right.setImageResource(R.drawable.icon_navbar_portrait_wall);

                        break;
                    case PICTURE_SCENERY://景物
                        initStatus(false);
                        txt_title.setText("景物(" + photoNum + "张)");
                        img_right.setVisibility(View.GONE);
                        // Scenery, screenshots and food all read listScene; the boolean and the
                        // PHOTO_TYPE value tell the adapter which category it is showing.
                        imgOtherListAdatper = new ImgOtherListAdatper(listScene, context, dm, true, PHOTO_TYPE_SCENERY);
                        xlistview.setAdapter(imgOtherListAdatper);


                        if (listScene.size() == 0) {
                            multiStateView.setEmptyViewContent(getResources().getString(R.string.PictureClassifyActivity_empty_content_scenery));
                            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                        } else {
                            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        }

                        img_title.setVisibility(View.VISIBLE);
                        txt_title.setVisibility(View.VISIBLE);

                        break;
                    case PICTURE_CAPTURE://截屏
                        initStatus(false);
                        txt_title.setText("截屏(" + photoNum + "张)");
                        img_right.setVisibility(View.GONE);
                        imgOtherListAdatper = new ImgOtherListAdatper(listScene, context, dm, false, PHOTO_TYPE_CAPTURE);
                        xlistview.setAdapter(imgOtherListAdatper);

                        if (listScene.size() == 0) {
                            multiStateView.setEmptyViewContent(getResources().getString(R.string.PictureClassifyActivity_empty_content_capture));
                            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                        } else {
                            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        }
                        img_title.setVisibility(View.VISIBLE);
                        txt_title.setVisibility(View.VISIBLE);
                        break;
                    case PICTURE_BAD://低质
                        txt_title.setText("低质(" + photoNum + "张)");
                        img_right.setVisibility(View.GONE);
                        // With isDel true the list is reloaded, the bar re-preselected when photos
                        // remain, and the home screen's first fragment asked to refresh its
                        // counts; with false only the selection count is recomputed.
                        imgSortListAdatper = new ImgSortListAdatper(tBadPhotoList, context, new ReshData() {
                            @Override
                            public void resh(boolean isDel) {
                                if (isDel) {
                                    repeatGetData();
                                    if (tBadPhotoList.size() > 0) {
                                        initStatus(true);
                                    }
                                    // The first fragment of HomeActivity is cast to
                                    // IndexMainFragment so its counts reflect the deletion.
                                    IndexMainFragment index = (IndexMainFragment) HomeActivity.instance.getFragmentList().get(0);
                                    index.reshConut();
                                } else {
                                    changeSelectNum(false);
                                }

                            }
                        });
                        // The adapter is assigned above so initStatus can pass it the full
                        // preselection; the size check below then decides whether the bar stays
                        // visible.
                        if (tBadPhotoList.size() > 0) {
                            initStatus(true);
                        }
                        xlistview.setAdapter(imgSortListAdatper);

                        if (tBadPhotoList.size() == 0) {
                            multiStateView.setEmptyViewContent(getResources().getString(R.string.PictureClassifyActivity_empty_content_bad));
                            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                            layout_bottom.setVisibility(View.GONE);
                        } else {
                            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                            layout_bottom.setVisibility(View.VISIBLE);
                        }

                        img_title.setVisibility(View.VISIBLE);
                        txt_title.setVisibility(View.VISIBLE);
                        break;

                    case PICTURE_REPEAT://相似
                        txt_title.setText("相似(" + photoNum + "张)");
                        img_right.setVisibility(View.GONE);
                        // Same flow as the low-quality branch, but the callback reloads from the
                        // similar-groups query.
                        imgSortRepeatListAdatper = new ImgSortRepeatListAdatper(repeatList, context, new ReshRepeatData() {

                            @Override
                            public void resh(boolean isDel) {
                                if (isDel) {
                                    repeatGetRepeatData();
                                    if (repeatList.size() > 0) {
                                        initStatus(true);
                                    }
                                    // Same home-count refresh as after a low-quality deletion.
                                    IndexMainFragment index = (IndexMainFragment) HomeActivity.instance.getFragmentList().get(0);
                                    index.reshConut();
                                } else {
                                    changeSelectNum(false);
                                }
                            }
                        });
                        if (repeatList.size() > 0) {
                            initStatus(true);
                        }
                        xlistview.setAdapter(imgSortRepeatListAdatper);

                        if (repeatList.size() == 0) {
                            multiStateView.setEmptyViewContent(getResources().getString(R.string.PictureClassifyActivity_empty_content_repeat));
                            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                            layout_bottom.setVisibility(View.GONE);
                        } else {
                            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                            layout_bottom.setVisibility(View.VISIBLE);
                        }

                        img_title.setVisibility(View.VISIBLE);
                        txt_title.setVisibility(View.VISIBLE);

                        break;
                    case PICTURE_GROUP://合影
                        initStatus(false);
                        txt_title.setText("合影(" + photoNum + "张)");
                        imgOtherListAdatper = new ImgOtherListAdatper(groupList, context, dm, true, PHOTO_TYPE_GROUP);
                        xlistview.setAdapter(imgOtherListAdatper);


                        if (groupList.size() == 0) {
                            multiStateView.setEmptyViewContent(getResources().getString(R.string.PictureClassifyActivity_empty_content_grouop));
                            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                        } else {
                            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        }
                        img_title.setVisibility(View.VISIBLE);
                        txt_title.setVisibility(View.VISIBLE);
                        img_right.setVisibility(View.VISIBLE);
                        img_right.setImageResource(R.drawable.icon_navbar_portrait_wall);

                        break;
                    case VIDEO://视频
                        // The empty state is chosen before the adapter is set; videos are counted
                        // with a different unit word in the title.
                        if (videoList.size() == 0) {
                            multiStateView.setEmptyViewContent(getResources().getString(R.string.PictureClassifyActivity_empty_content_video));
                            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                        } else {
                            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        }
                        txt_title.setText("视频(" + photoNum + "个)");
                        img_right.setVisibility(View.GONE);
                        videoListAdapter = new VideoListAdapter(videoList, context, dm, false);
                        xlistview.setAdapter(videoListAdapter);

                        initStatus(false);
                        img_title.setVisibility(View.VISIBLE);
                        txt_title.setVisibility(View.VISIBLE);
                        break;
                    case PICTURE_FAVORITE://最爱
                        initStatus(false);
                        txt_title.setText("最爱(" + photoNum + "张)");
                        // Favourites read listPhoto, loaded from the album query with key "-2".
                        imgOtherListAdatper = new ImgOtherListAdatper(listPhoto, context, dm, false, PHOTO_TYPE_FAVORITE);
                        xlistview.setAdapter(imgOtherListAdatper);

                        if (listPhoto.size() == 0) {
                            multiStateView.setEmptyViewContent(getResources().getString(R.string.PictureClassifyActivity_empty_content_collect));
                            LogUtils.d(TAG, getResources().getString(R.string.PictureClassifyActivity_empty_content_collect));
                            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                        } else {
                            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        }
                        img_title.setVisibility(View.VISIBLE);
                        txt_title.setVisibility(View.VISIBLE);

                        break;
                    case PICTURE_FOOD://美食
                        initStatus(false);
                        txt_title.setText("美食(" + photoNum + "张)");
                        img_right.setVisibility(View.GONE);
                        imgOtherListAdatper = new ImgOtherListAdatper(listScene, context, dm, true, PHOTO_TYPE_FOOD);
                        xlistview.setAdapter(imgOtherListAdatper);


                        if (listScene.size() == 0) {
                            multiStateView.setEmptyViewContent(getResources().getString(R.string.PictureClassifyActivity_empty_content_food));
                            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                        } else {
                            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        }
                        img_title.setVisibility(View.VISIBLE);
                        txt_title.setVisibility(View.VISIBLE);

                        break;

                    case LOCAL_ALBUM:
                        initStatus(false);
                        // Local albums show the bucket name and num, the album's own size, rather
                        // than photoNum.
                        txt_title.setText(mBucketName + "(" + num + "张)");

                        imgOtherListAdatper = new ImgOtherListAdatper(imgLists, context, dm, false, PHOTO_TYPE_LOCAL_ALBUM);
                        imgOtherListAdatper.setBucketName(mBucketName);
                        xlistview.setAdapter(imgOtherListAdatper);

                        if (imgLists.size() == 0) {
                            multiStateView.setEmptyViewContent(getResources().getString(R.string.PictureClassifyActivity_empty_content_local_album));
                            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                        } else {
                            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        }
                        img_title.setVisibility(View.VISIBLE);
                        txt_title.setVisibility(View.VISIBLE);

                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }

        }

    };

    @Override
    protected int getCotentView() {
        return R.layout.activity_picture_classify;
    }

    @Override
    protected void initString() {
    }

    @Override
    protected void initView() {
        txt_back.setVisibility(View.VISIBLE);
        dm = new DisplayMetrics();
        // Screen metrics are handed to the grid adapters that handler builds later.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The spinner stays until the first handler message for this load arrives.
        multiStateView.setViewState(MultiStateView.ViewState.LOADING);
        type = getIntent().getIntExtra("type", 1);
        // Read before initPopuptWindow, which highlights this position in the grid.
        currentPosition = getIntent().getIntExtra(IntentCom.Intent_Position, 0);
        initPopuptWindow();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initData() {
        // The receiver is registered before the first load, so refresh broadcasts sent while
        // loading trigger a reload.
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cm.photocomb.resh.data");
        filter.addAction("com.cm.photocomb.resh.head.data");
        filter.addAction("action.resh.data.contact.related");
        filter.addAction("com.cm.photocomb.resh.head.data.correct.person");
        filter.addAction("com.cm.photocomb.resh.data.collect");
        filter.addAction("action_update_person_scenery");
        context.registerReceiver(messageReceiver, filter);
        // The bucket name must be set before setData, because the load thread matches stored
        // albums against it.
        if (type == LOCAL_ALBUM) {
            mBucketName = getIntent().getStringExtra("intent_bucket_name");
        }
        setData(type);
    }

    /**
     * R.id.img_right appears twice in this list. img_right2 has no case in the
     * switch, so clicking it does nothing.
     */
    @Event(value = {R.id.txt_back, R.id.txt_title, R.id.img_right, R.id.img_right, R.id.img_right2, R.id.txt_delete_all, R.id.txt_smart_select, R.id.layout_bottom, R.id.pop_layout2})
    private void onNewClick(View v) {
        // Tapping the title opens the category grid and turns the arrow; the popup's dismiss
        // listener turns it back.
        switch (v.getId()) {
            case R.id.txt_back:
                finish();
                break;
            case R.id.txt_title:
                if (popupWindow != null) {
                    popupWindow.showAsDropDown(v);
                    initTitle(true);
                }
                break;
            case R.id.img_right://人物墙/合影墙
                startActivity(new Intent(context, SearchPersonActivity.class));
                break;
            case R.id.pop_layout2:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.txt_delete_all:
            // Both the text and the bar around it delete the current selection.
            case R.id.layout_bottom://一键删除
                deleteSelete();

                break;
            case R.id.txt_smart_select://智能选择
                // When not everything is selected, select all; otherwise clear the adapter's
                // selection and recompute, which lands in the nothing-selected branch of
                // changeSelectNum because the adapter's selection size is then 0.
                if (!isAll) {
                    isAll = true;
                    changeSelectNum(isAll);
                } else {
                    isAll = false;
                    if (type == PICTURE_BAD) {
                        imgSortListAdatper.getSelectPhotoList().clear();
                    } else if (type == PICTURE_REPEAT) {
                        imgSortRepeatListAdatper.getSelectPhotoList().clear();
                    }
                    changeSelectNum(isAll);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Takes the selection from the active sort adapter; in other categories selectList keeps its
     * earlier contents.
     */
    private void deleteSelete() {
        if (type == PICTURE_BAD) {
            selectList = imgSortListAdatper.getSelectPhotoList();
        } else if (type == PICTURE_REPEAT) {
            selectList = imgSortRepeatListAdatper.getSelectPhotoList();
        }

        // A null or empty selection only shows a toast and deletes nothing.
        if (selectList == null || selectList.size() == 0) {
            MethodUtils.showToast(context.getApplicationContext(), "请选择要删除的照片");
        } else {
            moveToRecycler();
        }
    }

    /**
     * Runs the deletion on an AsyncTask inside a progress dialog of size steps. For each photo it
     * copies the file to a new name from FileUtils.getFileName, encrypts the copy, saves a 100 dp
     * thumbnail under that name plus "_temp", records a RecyclerModel linking original path, copy
     * and thumbnail, marks the photo with status 1 and backs up the recycler database.
     */
    private void moveToRecycler() {
        final int size = selectList.size();
        AlertUtils.showPbDialog(this, getString(R.string.ImgBrowseActivity_dialog_title2), size, new AsyncTask<Void, Integer, Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Broadcasts true before and false after the batch so other screens know a
                // multi-photo operation is under way.
                MethodUtils.sendBroadcastReceiver(context, "com.cm.photocomb.deal.multiple.photo", true);
            }

            @Override
            protected Integer doInBackground(Void... params) {
                List<XPhoto> listxPhoto = new ArrayList<>();
                int progress = 0;
                for (XPhoto xPhoto : selectList) {
                    // progress runs 1 to size; after the third photo the dialog shows 3, and the
                    // final value is returned as the result.
                    progress++;
                    publishProgress(progress);

                    String strName = FileUtils.getFileName();
                    MethodUtils.copyFile(xPhoto.getFile_path(), strName);
                    MethodUtils.encrypt(strName);
                    Bitmap bitmap = MethodUtils.getSmallBitmap(xPhoto.getFile_path(), DensityUtil.dip2px(100), DensityUtil.dip2px(100));
                    FileUtils.saveBitmap(bitmap, strName + "_temp");

                    RecyclerModel model = new RecyclerModel();
                    model.setImg_path(xPhoto.getFile_path());
                    model.setRecycler_file_path(strName);
                    model.setRecycler_thum_path(strName + "_temp");
                    model.setTime(xPhoto.getCreate_time());

                    // The recycler record and status change are written before the photo is
                    // removed from the other stores below, so a copy exists for every removed
                    // photo.
                    RecyclerDataBase.getInstance(context).save(model);
                    Database.getInstance(context).updateStatus(1, xPhoto.getFile_path());
                    FileUtils.backupDB_Recycler(context);
                    listxPhoto.add(xPhoto);
                    // The check lets getSmallBitmap yield null without failing the loop.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
                // Removal from the local database, the album helper and the photo processor
                // happens once for the whole batch, after every copy is made.
                Database.getInstance(context).deleteLocalImg(listxPhoto);

                AlbumHelper.getHelper().init(context);
                AlbumHelper.getHelper().deltePhoto(listxPhoto);

                WorkApp.getPhotoProc().delPhotos(listxPhoto);//同步删除数据

                return progress;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                AlertUtils.setPbDialog(values[0]);
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);


                // Only the low-quality and similar views offer deletion, so only they reload and
                // re-preselect.
                if (type == PICTURE_BAD) {
                    repeatGetData();
                    initStatus(true);
                } else if (type == PICTURE_REPEAT) {
                    repeatGetRepeatData();
                    initStatus(true);
                }
                // Sets the dialog to the final count before it is dismissed below.
                AlertUtils.setPbDialog(result);
                MethodUtils.sendBroadcastReceiver(context, "com.cm.photocomb.deal.multiple.photo", false);
                ProgressDialogUtil.stopProgress();
                String content = getString(R.string.ImgBrowseActivity_toast5);
                MethodUtils.showToast(context.getApplicationContext(), content);
                AlertUtils.dismissPbDialog();
            }
        });
    }

    /**
     * Removes selectList from the album helper, the local database and the photo processor without
     * making recycler copies.
     */
    private void deletePhoto() {

        AlbumHelper.getHelper().init(context);
        AlbumHelper.getHelper().deltePhoto(selectList);
        Database.getInstance(context).deleteLocalImg(selectList);

        WorkApp.getPhotoProc().delPhotos(selectList);//同步删除数据
    }

    /**
     * Recomputes the bottom bar and checkbox. With isAllSelect true it selects every deletable
     * photo: all photos of each low-quality day, or all but the first of each similar group. With
     * false it compares the adapter's selection size with the deletable total to show all, some or
     * none selected.
     */
    private void changeSelectNum(boolean isAllSelect) {
        // This num shadows the album-count field; here it is the number of deletable photos.
        int num = 0, selectNum = 0;
        if (isAllSelect) {
            isAll = true;
            if (type == PICTURE_BAD) {
                imgSortListAdatper.getSelectPhotoList().clear();
                for (List<XPhoto> list : tBadPhotoList) {
                    num += list.size();
                    selectList.addAll(list);
                }
                if (imgSortListAdatper != null) {
                    imgSortListAdatper.setSelectPhotoList(selectList);
                }

            } else if (type == PICTURE_REPEAT) {
                imgSortRepeatListAdatper.getSelectPhotoList().clear();
                for (List<XPhoto> list : repeatList) {
                    // Each similar group keeps its first photo: groups of sizes 3 and 2 give num =
                    // 2 + 1 = 3.
                    num += list.size() - 1;
                    XPhoto xPhoto = list.get(0);
                    // The whole group is added, then its first photo removed again by equality, so
                    // the kept photo is left out of the selection.
                    selectList.addAll(list);
                    selectList.remove(xPhoto);
                }
                if (imgSortRepeatListAdatper != null) {
                    imgSortRepeatListAdatper.setSelectPhotoList(selectList);
                }
            }

            // Clearing the adapter's bookkeeping lists and notifying redraws every row with the
            // new selection.
            if (type == PICTURE_BAD) {
                imgSortListAdatper.getIsFirst().clear();
                imgSortListAdatper.getDeleteList().clear();
                imgSortListAdatper.notifyDataSetChanged();
            } else if (type == PICTURE_REPEAT) {
                imgSortRepeatListAdatper.getIsFirst().clear();
                imgSortRepeatListAdatper.getDeleteList().clear();
                imgSortRepeatListAdatper.notifyDataSetChanged();
            }

            // With everything selected, the button shows the total and turns active.
            txt_delete_all.setText("一键删除(" + num + "张)");
            txt_delete_all.setTextColor(getResources().getColor(R.color.white));
            layout_bottom.setBackgroundResource(R.drawable.btn_all_delete_selector);

            //全选
            Drawable img_select = getResources().getDrawable(R.drawable.icon_toolbar_checkbox_checked);
            img_select.setBounds(0, 0, img_select.getMinimumWidth(), img_select.getMinimumHeight());
            txt_smart_select.setCompoundDrawables(img_select, null, null, null);
        } else {
            if (type == PICTURE_BAD) {
                for (List<XPhoto> list : tBadPhotoList) {
                    num += list.size();
                }
                // In this branch the selection count comes from the adapter, which tracks the
                // user's taps.
                selectNum = imgSortListAdatper.getSelectPhotoList().size();
            } else if (type == PICTURE_REPEAT) {
                for (List<XPhoto> list : repeatList) {
                    num += (list.size() - 1);
                }
                selectNum = imgSortRepeatListAdatper.getSelectPhotoList().size();
            }


            // A selection size equal to the deletable total means all are selected: with similar
            // groups of 3 and 2, choosing 3 photos checks the box and sets isAll.
            if (selectNum > 0 && selectNum == num) {
                isAll = true;
                txt_delete_all.setText("一键删除(" + selectNum + "张)");
                layout_bottom.setBackgroundResource(R.drawable.btn_all_delete_selector);
                txt_delete_all.setTextColor(getResources().getColor(R.color.white));
                Drawable img_select = getResources().getDrawable(R.drawable.icon_toolbar_checkbox_checked);
                img_select.setBounds(0, 0, img_select.getMinimumWidth(), img_select.getMinimumHeight());
                txt_smart_select.setCompoundDrawables(img_select, null, null, null);
            } else if (selectNum > 0 && selectNum != num) {
                isAll = false;
                txt_delete_all.setText("一键删除(" + selectNum + "张)");
                layout_bottom.setBackgroundResource(R.drawable.btn_all_delete_selector);
                txt_delete_all.setTextColor(getResources().getColor(R.color.white));
                Drawable img_select = getResources().getDrawable(R.drawable.icon_toolbar_checkbox_normal);
                img_select.setBounds(0, 0, img_select.getMinimumWidth(), img_select.getMinimumHeight());
                txt_smart_select.setCompoundDrawables(img_select, null, null, null);
            } else {
                // Nothing selected: the button reverts to plain text on the inactive colour and
                // the adapter's delete list is cleared.
                isAll = false;
                txt_delete_all.setText("一键删除");
                layout_bottom.setBackgroundResource(R.color.third_btn_stroke);
                Drawable img_select = getResources().getDrawable(R.drawable.icon_toolbar_checkbox_normal);
                img_select.setBounds(0, 0, img_select.getMinimumWidth(), img_select.getMinimumHeight());
                txt_smart_select.setCompoundDrawables(img_select, null, null, null);
                if (type == PICTURE_BAD) {
                    imgSortListAdatper.getDeleteList().clear();
                    imgSortListAdatper.notifyDataSetChanged();
                } else if (type == PICTURE_REPEAT) {
                    imgSortRepeatListAdatper.getDeleteList().clear();
                    imgSortRepeatListAdatper.notifyDataSetChanged();
                }
            }


        }

    }

    /**
     * Starts loading a category. The parameter shadows the field, and handler and initStatus read
     * the field; every caller here passes the current field value.
     */
    private void setData(final int type) {
        try {
            // Incrementing first invalidates any load still queued or running, together with any
            // message it has posted.
            final int token = ++loadToken;
            // A fresh list view replaces the old one, dropping the previous adapter and scroll
            // position before the new category arrives.
            swapListView();
            multiStateView.setViewState(MultiStateView.ViewState.LOADING);
            loadExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    // A later setData call queued behind this one makes this run obsolete, so its
                    // queries are skipped.
                    if (token != loadToken) {
                        return;
                    }
                    // The report supplies the counts used for people and selfies.
                    xPhotoReport = WorkApp.getPhotoProc().getPhotoReport();
                    switch (type) {
                        case PICTURE_PORTRAIT://人物
                            personList.clear();
                            personList = WorkApp.getPhotoProc().getPersonList(0, true, 1);//获取人物列表
                            photoNum = (int) xPhotoReport.getPersonPhotoNum();
                            // Each post is delayed 200 ms and tagged with token in arg1 so handler
                            // can discard it if a newer load has started.
                            handler.sendMessageDelayed(handler.obtainMessage(PICTURE_PORTRAIT, token, 0), 200);
                            break;
                        case PICTURE_SELFPIC://自拍
                            personList.clear();
                            personList = WorkApp.getPhotoProc().getPersonList(1, true, 1);//获取人物列表
                            photoNum = (int) xPhotoReport.getSelfPhotoNum();
                            handler.sendMessageDelayed(handler.obtainMessage(PICTURE_SELFPIC, token, 0), 200);
                            break;
                        case PICTURE_SCENERY://景物
                            List<List<XPhoto>> scenePhotoGroupByDay = WorkApp.getPhotoProc()
                                    .getOtherPhotoGroupByDay(0);
                            // On a null result listScene keeps its earlier contents.
                            if (scenePhotoGroupByDay != null) {
                                listScene = scenePhotoGroupByDay;
                            }
                            photoNum = getRepeatOrOtherPicCount(listScene, false);
                            handler.sendMessageDelayed(handler.obtainMessage(PICTURE_SCENERY, token, 0), 200);
                            break;
                        case PICTURE_CAPTURE://截屏
                            AlbumHelper.getHelper().init(context);
                            listScene = AlbumHelper.getHelper().getScreenPicture();

                            // When no screenshots are found and the update_album_info flag is set,
                            // the bucket list is converted to SystemAppModel entries of type 1 and
                            // uploaded; a successful upload clears the flag.
                            if (listScene.size() == 0 && WorkApp.getShare().getBoolean("update_album_info")) {
                                List<ImageBucketModel> listTemp = AlbumHelper.getHelper().getImagesBucketList(false);
                                List<SystemAppModel> list = new ArrayList<>();
                                for (ImageBucketModel model : listTemp) {
                                    SystemAppModel albumModel = new SystemAppModel();
                                    albumModel.setAlbumeName(model.getBucketName());
                                    albumModel.setAlbumeNum(model.getCount());
                                    albumModel.setType(1);
                                    list.add(albumModel);
                                }
                                updateAlbumInfo(list);
                            }
                            photoNum = getRepeatOrOtherPicCount(listScene, false);
                            handler.sendMessageDelayed(handler.obtainMessage(PICTURE_CAPTURE, token, 0), 200);
                            break;
                        case PICTURE_BAD://低质
                            tBadPhotoList = WorkApp.getPhotoProc().getBadPhotoGroupByDay();
                            photoNum = getRepeatOrOtherPicCount(tBadPhotoList, false);
                            handler.sendMessageDelayed(handler.obtainMessage(PICTURE_BAD, token, 0), 200);
                            break;
                        case PICTURE_REPEAT://相似
                            repeatList = Database.getInstance(context).qureyGroupPic();

                            // true: the count skips the kept photo of each group.
                            photoNum = getRepeatOrOtherPicCount(repeatList, true);
                            handler.sendMessageDelayed(handler.obtainMessage(PICTURE_REPEAT, token, 0), 200);
                            break;
                        case PICTURE_GROUP://合影
                            List<List<XPhoto>> groupPhotoGroupByDay = WorkApp.getPhotoProc()
                                    .getGroupPhotoGroupByDay(0);
                            if (groupPhotoGroupByDay != null) {
                                groupList = groupPhotoGroupByDay;
                            }
                            photoNum = getRepeatOrOtherPicCount(groupList, false);
                            handler.sendMessageDelayed(handler.obtainMessage(PICTURE_GROUP, token, 0), 200);
                            break;
                        case VIDEO://视频
                            // A failure while reading videos is logged and no message is posted.
                            try {
                                VideoHelper.getInstance().init(context);
                                videoList = VideoHelper.getInstance().getVideoGroupList();
                                photoNum = getVideoCount(videoList);
                                handler.sendMessageDelayed(handler.obtainMessage(VIDEO, token, 0), 200);
                            } catch (Exception e) {
                                LogUtils.e(e.toString());
                            }
                            break;
                        case PICTURE_FAVORITE://最爱
                            listPhoto = Database.getInstance(context).qureyAlbumData("-2");
                            photoNum = getImgCountFromPhoto(listPhoto);
                            handler.sendMessageDelayed(handler.obtainMessage(PICTURE_FAVORITE, token, 0), 200);
                            break;
                        case PICTURE_FOOD://美食
                            List<List<XPhoto>> foodPhotoGroupByDay = WorkApp.getPhotoProc().getFoodPhotoGroupByDay();
                            // On null, listScene and photoNum keep their earlier values.
                            if (foodPhotoGroupByDay != null) {
                                listScene = foodPhotoGroupByDay;
                                photoNum = getRepeatOrOtherPicCount(listScene, false);
                            }
                            handler.sendMessageDelayed(handler.obtainMessage(PICTURE_FOOD, token, 0), 200);
                            break;

                        case LOCAL_ALBUM:
                            List<ImageBucketModel> listLocal = Database.getInstance(context).queryAlbum();
                            // Scans the stored albums for the one whose bucket name equals
                            // mBucketName; only a match groups its photos and posts a message.
                            for (int j = 0; j < listLocal.size(); j++) {
                                if (mBucketName.equals(listLocal.get(j).getBucketName())) {
                                    ImageBucketModel xAblum = listLocal.get(j);
                                    List<XPhoto> imgList = xAblum.getImageList();
                                    num = imgList.size();
                                    //根据日期分组
                                    imgLists = getGroupByDate(imgList);
                                    handler.sendMessageDelayed(handler.obtainMessage(LOCAL_ALBUM, token, 0), 200);
                                }
                            }

                            break;
                        default:
                            break;
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }

    }

    /**
     * Prepares the deletion bar for the low-quality or similar view. With isShow true it
     * preselects every deletable photo, by the same rule as changeSelectNum's select-all, passes
     * that list to the adapter and shows the count, or hides the bar when nothing is deletable.
     * With false it only hides the bar.
     */
    private void initStatus(boolean isShow) {
        if (isShow) {
            isAll = true;
            layout_bottom.setVisibility(View.VISIBLE);
            // Cleared before refilling so repeated calls do not add photos twice.
            if (selectList != null && selectList.size() > 0) {
                selectList.clear();
            }
            int num = 0;
            if (type == PICTURE_BAD) {
                for (List<XPhoto> list : tBadPhotoList) {
                    num += list.size();
                    selectList.addAll(list);
                }
                if (imgSortListAdatper != null) {
                    imgSortListAdatper.setSelectPhotoList(selectList);
                }

            } else if (type == PICTURE_REPEAT) {
                for (List<XPhoto> list : repeatList) {
                    // Example: similar groups of sizes 4 and 2 give num = 3 + 1 = 4 and leave each
                    // group's first photo unselected.
                    num += list.size() - 1;
                    XPhoto xPhoto = list.get(0);
                    selectList.addAll(list);
                    selectList.remove(xPhoto);
                }
                if (imgSortRepeatListAdatper != null) {
                    imgSortRepeatListAdatper.setSelectPhotoList(selectList);
                }
            }
            // A zero total, such as similar groups of one photo each, hides the bar even when
            // groups exist.
            if (num > 0) {
                txt_delete_all.setText("一键删除(" + num + "张)");
                layout_bottom.setBackgroundResource(R.drawable.btn_all_delete_selector);
                txt_delete_all.setTextColor(getResources().getColor(R.color.white));

                Drawable img_select = getResources().getDrawable(R.drawable.icon_toolbar_checkbox_checked);
                img_select.setBounds(0, 0, img_select.getMinimumWidth(), img_select.getMinimumHeight());
                txt_smart_select.setCompoundDrawables(img_select, null, null, null);
            } else {
                layout_bottom.setVisibility(View.GONE);
                txt_delete_all.setText("一键删除");
                layout_bottom.setBackgroundResource(R.color.third_btn_stroke);

                Drawable img_select = getResources().getDrawable(R.drawable.icon_toolbar_checkbox_normal);
                img_select.setBounds(0, 0, img_select.getMinimumWidth(), img_select.getMinimumHeight());
                txt_smart_select.setCompoundDrawables(img_select, null, null, null);
            }

        } else {
            layout_bottom.setVisibility(View.GONE);
        }
    }


    /**
     * 更新系统相册信息
     */
    private static void updateAlbumInfo(List<SystemAppModel> list) {
        // Builds the request from the base JSON of HttpJsonData plus a "data" field holding the
        // Gson array of albums; a JSONException is only printed and the request is still sent.
        JSONObject json = HttpJsonData.getJsonBase();
        Gson gson = new Gson();
        try {
            json.put("data", gson.toJson(list));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpBus().startHttp(HttpConfig.URL_SYSTEM_APP, json, new HttpBaseInter() {
            @Override
            public void onHttpBaseSuccess(int state, String error, String data) throws JSONException {
                // Clearing the shared flag stops the screenshot branch from uploading again while
                // it stays false.
                WorkApp.getShare().put("update_album_info", false);
            }

            @Override
            public void onHttpBaseFinished(int state, String error, String data) {
            }

            @Override
            public void onFailure(StateException e, String data) {
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Pairs with the registration in initData.
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
        }
        // shutdown lets an already submitted load finish but accepts no new ones; any message that
        // load posts still passes the token check in handler.
        loadExecutor.shutdown();
        super.onDestroy();
    }

    //分类
    protected void initPopuptWindow() {
        // Builds the category drop-down once: a four-column grid of enabled icons sized to at most
        // three rows, a click handler that maps an icon's position to a category and reloads, and
        // a full-screen focusable popup whose dismissal turns the title arrow back.
        View popupWindow_view = ((Activity) context).getLayoutInflater().inflate(R.layout.popup_index_classify, null, false);
        recy_icons = (RecyclerView) popupWindow_view.findViewById(R.id.recy_icons);
        recy_icons.setHasFixedSize(true);
        mItemIcons = Database.getInstance(context).queryIconForStatus(1);

        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recy_icons.getLayoutParams();
        int row;
        // row is the ceiling of icons / 4, capped at 3 so further rows scroll: 10 icons give 3
        // rows, and 14 would give 4, cut to 3.
        if (mItemIcons.size() % 4 == 0) {
            row = mItemIcons.size() / 4;
        } else {
            row = (mItemIcons.size() / 4) + 1;
        }
        if (row > 3) {
            row = 3;
        }
        // Each row is a square cell a quarter of the screen wide: with a 1080 px width that is 270
        // px, so 3 rows make the grid 810 px tall.
        int height = (int) (WorkApp.mScreenWidth / 4f) * row;
        lp.height = height;
        recy_icons.setLayoutParams(lp);
        recy_icons.setLayoutManager(layoutManager);
        mIndexClassifyAdapter = new IndexClassifyAdapter(context, mItemIcons);
        mIndexClassifyAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // Position p maps to category id p + 1, so position 0 is PICTURE_PORTRAIT and
                // position 8 PICTURE_FAVORITE; any position above 8 becomes a local album named by
                // its icon.
                type = position + 1;
                if (position > 8) {
                    mBucketName = mItemIcons.get(position).getName();
                    type = LOCAL_ALBUM;
                }
                setData(type);

                // Both the newly chosen and the previously chosen cells are redrawn so only one
                // appears highlighted.
                int oldPosition = mIndexClassifyAdapter.getCurrentPosition();
                mIndexClassifyAdapter.setCurrentPosition(position);
                mIndexClassifyAdapter.notifyItemChanged(position);
                mIndexClassifyAdapter.notifyItemChanged(oldPosition);

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        // The initial highlight comes from the position passed in the intent.
        mIndexClassifyAdapter.setCurrentPosition(currentPosition);
        recy_icons.setAdapter(mIndexClassifyAdapter);

        // Tapping the popup's background, outside the grid cells, closes it.
        popupWindow_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        // Full-screen and focusable so it covers the list and takes the taps while open.
        popupWindow = new PopupWindow(popupWindow_view, LinearLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                initTitle(false);
            }
        });
        // Setting a background drawable is what lets outside touches dismiss a PopupWindow on
        // older Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    private void initTitle(boolean isShow) {
        // Opening turns the arrow from 0 to 180 degrees and closing from 180 to 360, so it ends
        // where it started.
        if (isShow) {
            doRotationAnimation(0, 180);
        } else {
            doRotationAnimation(180, 360);
        }
    }

    private void doRotationAnimation(float from, float to) {
        if (img_title != null) {
            // A new 200 ms linear animator is made on each call.
            mRotation = ObjectAnimator.ofFloat(img_title, "rotation", from, to);
            mRotation.setDuration(200);
            mRotation.setInterpolator(new LinearInterpolator());
            mRotation.start();
            LogUtils.d(TAG, "rotation ...");
        }
    }

    /**
     * Implemented in handler for the low-quality adapter: true triggers a reload, false a recount
     * of the selection.
     */
    public interface ReshData {
        void resh(boolean isDel);
    }

    /**
     * Reloads low-quality photos into the existing adapter and updates the title and empty state;
     * called on the UI thread from the adapter callback and from the deletion task's
     * onPostExecute.
     */
    public void repeatGetData() {
        tBadPhotoList = WorkApp.getPhotoProc().getBadPhotoGroupByDay();
        imgSortListAdatper.setListsClear(tBadPhotoList);
        txt_title.setText("低质(" + getRepeatOrOtherPicCount(tBadPhotoList, false) + "张)");

        if (tBadPhotoList.size() == 0) {
            multiStateView.setEmptyViewContent("哟西，亲的拍照技术杠杠滴");
            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
            layout_bottom.setVisibility(View.GONE);
        } else {
            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
            layout_bottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same contract as ReshData, for the similar-photos adapter.
     */
    public interface ReshRepeatData {
        void resh(boolean isDel);
    }

    /**
     * Reloads similar groups into the existing adapter; unlike the low-quality reload it leaves
     * the bottom bar's visibility to initStatus.
     */
    public void repeatGetRepeatData() {
        repeatList = Database.getInstance(context).qureyGroupPic();
        imgSortRepeatListAdatper.setListsClear(repeatList);
        txt_title.setText("相似(" + getRepeatOrOtherPicCount(repeatList, true) + "张)");

        if (repeatList.size() == 0) {
            multiStateView.setEmptyViewContent("哟西，亲的拍照技术杠杠滴");
            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
        } else {
            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        }
    }

    /**
     * Sums photos over groups. With isRepeat true each group counts size - 1 because one photo per
     * group is kept, so sizes 3, 2 and 1 give 2 + 1 + 0 = 3; with false the same groups give 6.
     */
    public int getRepeatOrOtherPicCount(List<List<XPhoto>> list, boolean isRepeat) {
        int count = 0;
        if (isRepeat) {
            for (int i = 0; i < list.size(); i++) {
                count += list.get(i).size() - 1;
            }
            return count;
        } else {
            for (int i = 0; i < list.size(); i++) {
                count += list.get(i).size();
            }
            return count;
        }
    }

    public int getVideoCount(List<List<VideoBean>> list) {
        int count = 0;
        // A null list counts as zero videos.
        if (list == null) {
            return 0;
        } else {
            for (int i = 0; i < list.size(); i++) {
                count += list.get(i).size();
            }
        }
        return count;
    }

    private int getImgCountFromPhoto(List<List<XPhoto>> listPhoto) {
        int count = 0;
        // A null or empty list counts as zero.
        if (listPhoto != null && listPhoto.size() > 0) {
            for (int i = 0; i < listPhoto.size(); i++) {
                count += listPhoto.get(i).size();
            }
            return count;
        } else {
            return count;
        }
    }

    /*
    * 根据天来划分
    * */
    public List<List<XPhoto>> getGroupByDate(List<XPhoto> list) {
        // LinkedHashMap keeps day keys in first-seen order, so groups follow the input order and
        // each keeps its photos' relative order: photos from days A, B, A give [[A1, A2], [B1]].
        // Any exception is logged and null returned.
        try {
            List<List<XPhoto>> photoLists = new ArrayList<>();
            LinkedHashMap<String, List<XPhoto>> map = new LinkedHashMap<String, List<XPhoto>>();
            for (XPhoto photo : list) {
                long create_time = photo.getCreate_time();
                // Photos whose formatted time strings are equal fall into the same group.
                String formatTime = MethodUtils.formatTime(create_time);

                if (map.containsKey(formatTime)) {
                    List<XPhoto> tempList = map.get(formatTime);
                    tempList.add(photo);
                } else {
                    List<XPhoto> tempList = new ArrayList<XPhoto>();
                    tempList.add(photo);
                    map.put(formatTime, tempList);
                }
            }
            photoLists.addAll(map.values());
            return photoLists;
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return null;
    }

    /**
     * Handles the six actions registered in initData. A general refresh or a person-scenery update
     * reloads the current category, contact and avatar changes patch one person in place, a
     * corrected person reloads after one second, and a favourite change only redraws the current
     * adapter.
     */
    class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equals("com.cm.photocomb.resh.data")) {//刷新数据
                    setData(type);
                } else if (action.equals("action.resh.data.contact.related")) {
                    // 刷新关联用户
                    int position = intent.getIntExtra(IntentCom.Intent_Position, -1);
                    String personName = intent.getStringExtra(IntentCom.Intent_person_name);
                    // The -1 default means an intent without a position changes nothing.
                    if (position >= 0) {
                        int visiblePosition = xlistview.getFirstVisiblePosition();
                        // The child index is the position minus the first visible row: for person
                        // 12 with row 10 on top, the view is child 2. getChildAt gives null for
                        // off-screen rows, and then only the model is updated.
                        View view = xlistview.getChildAt(position - visiblePosition);
                        personList.get(position).setPerson_name(personName);
                        if (view != null) {
                            TextView txt_person_name = (TextView) view.findViewById(R.id.txt_person_name);
                            ImageView img_related_contact = (ImageView) view.findViewById(R.id.img_related_contact);
                            TextView txt_related_contact = (TextView) view.findViewById(R.id.txt_related_contact);

                            txt_person_name.setText(personName);
                            img_related_contact.setImageResource(R.drawable.icon_album_relate_activated);
                            txt_related_contact.setText("已关联");
                        }
                    }
                } else if (action.equals("com.cm.photocomb.resh.head.data")) {
                    // 刷新头像
                    int position = intent.getIntExtra(IntentCom.Intent_Position, -1);
                    String path = intent.getStringExtra(IntentCom.Intent_data);
                    if (position >= 0) {
                        int visiblePosition = xlistview.getFirstVisiblePosition();
                        View view = xlistview.getChildAt(position - visiblePosition);
                        // The model is updated even when the row is off-screen; only a visible row
                        // gets its image reloaded directly.
                        personList.get(position).setAvatar_path(path);
                        if (view != null) {
                            ImageView imgHead = (ImageView) view.findViewById(R.id.img_head);
                            WorkApp.finalBitmap.displayCircle(imgHead, path);
                        }
                    }

                } else if (action.equals("com.cm.photocomb.resh.head.data.correct.person")) {
                    //矫正人物
                    multiStateView.setViewState(MultiStateView.ViewState.LOADING);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setData(type);
                        }
                    }, 1000);
                } else if (action.equals("com.cm.photocomb.resh.data.collect")) {
                    // Only the adapter of the category on screen is redrawn; video has nothing to
                    // refresh here.
                    switch (type) {
                        case PICTURE_PORTRAIT:
                        case PICTURE_SELFPIC:
                            if (friendChangeAdapter != null) {
                                friendChangeAdapter.notifyDataSetChanged();
                            }
                            break;
                        case PICTURE_SCENERY:
                        case PICTURE_CAPTURE:
                        case PICTURE_GROUP:
                        case PICTURE_FAVORITE:
                        case PICTURE_FOOD:
                        case LOCAL_ALBUM:
                            if (imgOtherListAdatper != null) {
                                imgOtherListAdatper.notifyDataSetChanged();
                            }
                            break;
                        case PICTURE_BAD:
                            if (imgSortListAdatper != null) {
                                imgSortListAdatper.notifyDataSetChanged();
                            }
                            break;
                        case PICTURE_REPEAT:
                            if (imgSortRepeatListAdatper != null) {
                                imgSortRepeatListAdatper.notifyDataSetChanged();
                            }
                            break;
                        case VIDEO:
                            break;
                        default:
                            break;
                    }
                } else if (action.equals("action_update_person_scenery")) {
                    LogUtils.d(TAG, "action_update_person_scenery");
                    setData(type);
                }
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }

        }

    }

    /**
     * Replaces the list view with a freshly configured ExtendedListView, reusing the old layout
     * params when a view existed. xlistview is reassigned, so handler and the receiver's row
     * lookups use the new view.
     */
    private void swapListView() {
        ViewGroup.LayoutParams listViewParams;
        if (xlistview != null) {
            listViewParams = xlistview.getLayoutParams();
        } else {
            listViewParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        frame.removeView(xlistview);
        xlistview = new ExtendedListView(this);
        xlistview.setScrollbarFadingEnabled(true);
        xlistview.setHeaderDividersEnabled(true);
        xlistview.setScrollingCacheEnabled(false);
        xlistview.setDividerHeight(DimenUtils.dp2px(context,10));
        xlistview.setCacheColorHint(R.color.transparent);
        xlistview.setFastScrollAlwaysVisible(false);
        xlistview.setFastScrollEnabled(true);
        xlistview.setSelector(R.color.transparent);
        xlistview.setBackgroundResource(R.color.bg_color);
        xlistview.setLayoutParams(listViewParams);
        // Index 0 puts the list first in drawing order, beneath the frame's other children.
        frame.addView(xlistview, 0);
    }
}
