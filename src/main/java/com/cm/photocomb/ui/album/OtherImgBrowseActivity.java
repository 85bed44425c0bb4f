/*
 * Shows photos full screen in a swipeable pager, one photo at a time, and acts on the photo on
 * screen. The launching Intent gives a photo type, a group/index position and an initial list. A
 * background task loads the grouped photos for that type, flattens them into picList and turns the
 * group/index pair into a flat page index. reUpdate rebuilds the pager from picList and keeps
 * currentItem, the title and the favourite marker in step as pages change. Moving the photo to the
 * private album or the recycler runs in an AsyncTask, then removes it from picList, clamps
 * currentItem, and either rebuilds the pager or finishes when nothing is left.
 */
package com.cm.photocomb.ui.album;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.IndexClassifyAdapter;
import com.cm.photocomb.adapter.NormalViewPagerAdapter;
import com.cm.photocomb.adapter.PopupAlbumAdapter;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.dao.UpdateData;
import com.cm.photocomb.database.AlbumHelper;
import com.cm.photocomb.database.Database;
import com.cm.photocomb.database.Pridatabase;
import com.cm.photocomb.database.RecyclerDataBase;
import com.cm.photocomb.dialog.ConfireDialog;
import com.cm.photocomb.model.AlbumAndImgModel;
import com.cm.photocomb.model.ImageBucketModel;
import com.cm.photocomb.model.ItemIconModel;
import com.cm.photocomb.model.LocaIPriAlbumModel;
import com.cm.photocomb.model.RecyclerModel;
import com.cm.photocomb.ui.index.AddIconActivity;
import com.cm.photocomb.ui.index.CreateNewIconActivity;
import com.cm.photocomb.ui.index.RemovePhotoActivity;
import com.cm.photocomb.utils.AlertUtils;
import com.cm.photocomb.utils.DimenUtils;
import com.cm.photocomb.utils.FileUtils;
import com.cm.photocomb.utils.LogUtils;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.view.OnRecyclerViewItemClickListener;
import com.cm.photocomb.view.ViewPagerSlide;
import com.cm.photocomb.view.WrapWidthListView;

import eldetor.common.XIO;
import eldetor.model.XPerson;
import eldetor.model.XPhoto;
import eldetor.utils.XUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import uk.co.senab.photoview.PhotoViewAttacher;

public class OtherImgBrowseActivity extends BaseFragmentActivity {

    /**
     * Used only as the log tag for the debug lines in onActivityResult.
     */
    private static final String TAG = OtherImgBrowseActivity.class
            .getSimpleName();

    /**
     * 风景照片放大查看
     */
    public static final int PHOTO_TYPE_SCENERY = 1001;

    /**
     * 相机照片放大查看
     */
    public static final int PHOTO_TYPE_CAMERA = 1000;

    /**
     * 截屏照片放大查看
     */
    public static final int PHOTO_TYPE_CAPTURE = 1002;

    /**
     * 群组照片放大查看
     */
    public static final int PHOTO_TYPE_GROUP = 1003;

    /**
     * 收藏照片放大查看
     */
    public static final int PHOTO_TYPE_FAVORITE = 1004;

    /**
     * 美食照片放大查看
     */
    public static final int PHOTO_TYPE_FOOD = 1005;

    /**
     * 本地相册照片放大查看
     */
    public static final int PHOTO_TYPE_LOCAL_ALBUM = 1006;

    @ViewInject(R.id.txt_back)
    private TextView txt_back;

    @ViewInject(R.id.head_layout)
    private RelativeLayout head_layout;

    @ViewInject(R.id.img_collect)
    private ImageView img_collect;

    /**
     * Cached result of the last favourite lookup for the page on screen, written only by
     * setColletStatus. The popup's first cell decides between saving and deleting from this flag,
     * so it must be refreshed after every page change and every toggle.
     */
    private boolean isCollect;

    @ViewInject(R.id.layout_bottom)
    private LinearLayout layout_bottom;

    @ViewInject(R.id.viewpager_picture)
    private ViewPagerSlide viewpager_picture;

    @ViewInject(R.id.txt_title)
    private TextView txt_title;// 照片标题，即拍摄时间

    @ViewInject(R.id.img_right2)
    private ImageView img_right2;

    @ViewInject(R.id.txt_remove)
    private TextView txt_remove;

    /**
     * Built in initData with person id 1 and passed as the source person to RemovePhotoActivity
     * and to changePhotoPerson/createPhotoPerson.
     */
    private XPerson xPerson;

    /**
     * Request code matched in onActivityResult; the category screens use the literal 3002 instead.
     */
    private int REQUEST_REMOVE_PHOTO = 3001;

    /**
     * Flat index into picList of the page on screen. Every action reads picList.get(currentItem),
     * so while picList has items it must stay within 0..size-1. It is set from the Intent,
     * recomputed by getCurrentItem after loading, updated on page selection and clamped after
     * removals.
     */
    private int currentItem = 0;

    /**
     * Intent flag; the load task's onPostExecute shows txt_remove only when it is true.
     */
    private boolean isRemove = false;

    private String title = "";

    private String str_toast_collect_success;
    private String str_toast3;
    private String str_toast4;
    private String str_toast5;
    private String str_dialog_title1;
    private String str_dialog_title2;
    private String str_dialog_title3;
    private String priAlbumName;

    /**
     * Flat list backing the pager. It starts as the Intent's list and is replaced on the
     * background thread only when the type's loader yields a non-null group list.
     */
    private List<XPhoto> picList = new ArrayList<>();

    private NormalViewPagerAdapter normalViewPagerAdapter;

    /**
     * Picks the data source in initPhotoList. A missing extra gives 0, which hits the default
     * branch: photoList stays null, so the Intent's list and index are used as they are.
     */
    private int photoType;

    /**
     * Read only for PHOTO_TYPE_LOCAL_ALBUM and compared by equals with bucket names from
     * queryAlbum.
     */
    private String mBucketName;
    /**
     * Albums indexed by the move grid: a grid position p other than the first and last cell maps
     * to index p - 1 here.
     */
    private List<ImageBucketModel> mAlbumList;

    /**
     * Holds whichever popup was built last. movePriAlbum and moveAlbum dismiss it without a null
     * check, so it has to exist before they run; initView builds it at start.
     */
    private PopupWindow popupWindow;
    private RecyclerView recy_icons;
    /**
     * Cells of the move grid. The last entry is always the appended add cell, and new categories
     * from onActivityResult are inserted just before it.
     */
    private List<ItemIconModel> mItemIcons = new ArrayList<>();
    private IndexClassifyAdapter mIndexClassifyAdapter;

    /**
     * Index of the photo's group in the grouped list; getCurrentItem sums the sizes of all groups
     * before it.
     */
    private int firstPosition;

    /**
     * Index of the photo inside its group, added after the preceding groups are summed.
     */
    private int secondPostion;

    /**
     * Grouped photos written by the load task; it stays null when the type has no loader or no
     * bucket name matches.
     */
    List<List<XPhoto>> photoList;

    @Override
    protected int getCotentView() {
        return R.layout.activity_img_browse;
    }

    /**
     * Reads every extra before initPhotoList starts, because the background task reads
     * mBucketName, firstPosition and secondPostion.
     */
    @Override
    protected void initView() {
        txt_back.setVisibility(View.VISIBLE);
        txt_title.setVisibility(View.VISIBLE);

        head_layout.setVisibility(View.GONE);
        img_right2.setVisibility(View.VISIBLE);
        img_right2.setImageResource(R.drawable.icon_navbar_info);

        /* 从intent里面获取值 */
        photoType = getIntent().getIntExtra("photo_type", 0);
        if (photoType == OtherImgBrowseActivity.PHOTO_TYPE_LOCAL_ALBUM) {
            mBucketName = getIntent().getStringExtra("intent_bucket_name");
        }
        // Both positions default to 0, so a missing pair opens the first photo of the first group.
        firstPosition = getIntent().getIntExtra(IntentCom.first_position, 0);
        secondPostion = getIntent().getIntExtra(IntentCom.second_position, 0);
        title = getIntent().getStringExtra("title");//title可能会为null

        picList = (List<XPhoto>) getIntent().getSerializableExtra(
                IntentCom.Intent_photo);

        isRemove = getIntent().getBooleanExtra(IntentCom.Intent_IS_REMOVE,
                false);
        currentItem = getIntent().getIntExtra(IntentCom.Intent_picShowPos, 0);

        if (TextUtils.isEmpty(title)) {
            title = "";
        }

        // initPhotoList only starts a task, so initPopuptWindow runs while picList and currentItem
        // may still hold the Intent's values; the popup reads them at click time, not at build
        // time.
        initPhotoList(photoType);
        initPopuptWindow();
    }

    /**
     * Caches localised strings for toasts and dialogs. priAlbumName also serves as the marker that
     * showPopUp and its click handler use to recognise the private-album row.
     */
    @Override
    protected void initString() {
        str_toast_collect_success = getString(R.string.ImgBrowseActivity_toast_collect_success);
        str_toast3 = getString(R.string.ImgBrowseActivity_toast3);
        str_toast4 = getString(R.string.ImgBrowseActivity_toast4);
        str_dialog_title1 = getString(R.string.ImgBrowseActivity_dialog_title1);
        str_dialog_title2 = getString(R.string.ImgBrowseActivity_dialog_title2);

        str_dialog_title3 = getString(R.string.ImgListActivity_dialog_title1);
        str_toast5 = getString(R.string.ImgBrowseActivity_toast5);
        priAlbumName = getString(R.string.popup_album_right_txt_pri);
    }

    /**
     * Looks the current photo's path up under album id "-2", the id this class also uses when
     * saving a favourite and when loading PHOTO_TYPE_FAVORITE. The result sets isCollect and the
     * img_collect marker. It needs a non-empty picList and a valid currentItem.
     */
    private void setColletStatus() {
        isCollect = Database.getInstance(context).queryIsCollect(
                "-2", picList.get(currentItem)
                        .getFile_path());

        if (isCollect) {
            img_collect.setVisibility(View.VISIBLE);
        } else {
            img_collect.setVisibility(View.GONE);
        }
    }
    
    /**
     * Rebuilds the pager from scratch because picList is changed in place after removals. It
     * clears the pager's children, installs a new adapter over picList and attaches the page
     * listener. A create time of 0 shows an empty title instead of a formatted date. Any exception
     * is logged and swallowed, so a failed rebuild leaves the old views as they were.
     */
    private void reUpdate() {
        try {
            viewpager_picture.removeAllViews();
            viewpager_picture.removeAllViewsInLayout();
            txt_title.setText(picList.get(currentItem).getCreate_time() == 0 ? ""
                    : "" + MethodUtils.formatTime(picList.get(currentItem).getCreate_time()));
            normalViewPagerAdapter = new NormalViewPagerAdapter(picList,
                    new PhotoViewAttacher.OnPhotoTapListener() {
                        @Override
                        public void onPhotoTap(View view, float x, float y) {
                            // Head and bottom bars are toggled together, keyed on the bottom bar
                            // alone, so they are always both shown or both hidden.
                            if (layout_bottom.isShown()) {
                                head_layout.setVisibility(View.GONE);
                                layout_bottom.setVisibility(View.GONE);
                            } else {
                                head_layout.setVisibility(View.VISIBLE);
                                layout_bottom.setVisibility(View.VISIBLE);
                            }
                        }
                    });
            viewpager_picture.setAdapter(normalViewPagerAdapter);

            // On each selection, currentItem is updated first because setColletStatus and the
            // title both read it.
            viewpager_picture.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    currentItem = position;

                    setColletStatus();

                    txt_title.setText(picList.get(currentItem).getCreate_time() == 0 ? ""
                            : "" + MethodUtils.formatTime(picList.get(currentItem).getCreate_time()));

                    // Adds one browse count for each page the pager reports as selected.
                    WorkApp.getPhotoProc().incPhotoBrowseTimes(picList.get(position)).booleanValue();
                    
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            });
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * The fixed person id 1 is the person this screen treats as the photo's current owner in the
     * remove and reassign flows.
     */
    @Override
    protected void initData() {
        xPerson = new XPerson();
        xPerson.setPerson_id(1);
    }

    /**
     * Handles taps on every listed view. img_right and txt_share both share the current photo's
     * file path, and txt_encode skips the popup and goes straight to movePriAlbum. txt_move shows
     * the prebuilt full-screen popup at 0,0.
     */
    @SuppressLint("NewApi")
    @Event(value = {R.id.txt_remove, //
            R.id.txt_delete, //
            R.id.txt_move, //
            R.id.img_right2, //
            R.id.txt_share, //
            R.id.txt_encode, //
            R.id.txt_back, //
            R.id.img_right //
    })
    private void onNewClick(View v) {

        switch (v.getId()) {
            case R.id.txt_delete:
                moveToRecycler();
                break;
            case R.id.txt_back:
                finish();
                break;
            case R.id.img_right:
                MethodUtils.shareSinglePic(context,
                        picList.get(currentItem).getFile_path());
                break;
            case R.id.img_right2:
                Intent intent2 = new Intent(this, PhotoInfoActivity.class);
                intent2.putExtra(IntentCom.INTENT_PHOTO_URL,
                        picList.get(currentItem).getFile_path());
                startActivity(intent2);
                break;
            case R.id.txt_remove:
                Intent intent = new Intent(context, RemovePhotoActivity.class);
                intent.putExtra(IntentCom.Intent_person, xPerson);
                intent.putExtra(IntentCom.Intent_photo,
                        picList.get(currentItem).getFile_path());

                startActivityForResult(intent, REQUEST_REMOVE_PHOTO);
                break;
            case R.id.txt_encode:
                XPhoto xPhoto = picList.get(currentItem);
                movePriAlbum(xPhoto);
                break;
            case R.id.txt_move:
                if (popupWindow != null) {
                    popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
                }
                break;
            case R.id.txt_share:

                MethodUtils.shareSinglePic(context,
                        picList.get(currentItem).getFile_path());
                break;
        }
    }

    /**
     * Builds a list popup of albums with a synthetic private-album row at index 0, then shows it
     * just above the anchor view. It replaces the popupWindow field, so later dismiss calls act on
     * this popup.
     */
    private void showPopUp(View v) {
        final List<ImageBucketModel> list = Database.getInstance(context).queryAlbum();

        ImageBucketModel imageBucketModel = new ImageBucketModel();
        imageBucketModel.setBucketName(priAlbumName);
        // Inserting at 0 keeps the list positions aligned with list indices, so moveAlbum can take
        // the click position directly.
        list.add(0, imageBucketModel);

        //加载popup的布局文件
        View layout = View.inflate(context, R.layout.popup_album, null);
        WrapWidthListView listVeiw = (WrapWidthListView)
                layout.findViewById(R.id.xlistview_album);

        //根据popup展示的行数，设置popup的高度
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) listVeiw.getLayoutParams();
        // More than five rows caps the list at 300dp; otherwise each row gets 60dp, for example 3
        // rows give 180dp.
        if (list.size() > 5) {
            params.height = DimenUtils.dp2px(context, 300);
            listVeiw.setLayoutParams(params);
        } else {
            params.height = DimenUtils.dp2px(context, list.size() * 60);
        }

        //适配popup模型数据
        PopupAlbumAdapter albumAdapter = new PopupAlbumAdapter(context);
        albumAdapter.setDataList(list);
        listVeiw.setAdapter(albumAdapter);

        //创建popupWindow
        popupWindow = new PopupWindow(layout,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        listVeiw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    XPhoto xPhoto = picList.get(currentItem);
                    ImageBucketModel bucketModel = list.get(position);
                    // The private row is matched by name, so a real album named the same as
                    // priAlbumName would also go to movePriAlbum.
                    if (priAlbumName.equals(bucketModel.getBucketName())) {
                        //移动到加密相册
                        movePriAlbum(xPhoto);
                    } else {
                        //移动到指定相册
                        moveAlbum(list, position, xPhoto);
                    }
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                }
            }
        });
        //点击窗口外销毁窗口
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        v.getLocationOnScreen(location);

        // The popup's top is placed its list height plus 20dp above the anchor's screen position.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - params.height - DimenUtils.dp2px(context, 20));
    }

    //==========================移动========================================
    @SuppressLint("InflateParams")
    protected void initPopuptWindow() {

        mAlbumList = Database.getInstance(context).queryAlbum();

        //加载popup的布局文件
        View popupWindow_view = ((Activity) context).getLayoutInflater()
                .inflate(R.layout.popup_move, null, false);

        recy_icons = (RecyclerView) popupWindow_view.findViewById(R.id.recy_icons);
        recy_icons.setHasFixedSize(true);

        mItemIcons = Database.getInstance(context).queryIconForStatus(1);
        //移除不在此弹窗中显示的分类
        mItemIcons.remove(1);
        mItemIcons.remove(2);
        mItemIcons.remove(2);
        mItemIcons.remove(2);
        mItemIcons.remove(2);
        mItemIcons.remove(2);
        mItemIcons.remove(0);
        mItemIcons.remove(0);
        // The add cell goes last because the click handler treats the last position as add.
        ItemIconModel itemModel = new ItemIconModel();
        itemModel.setName("添加");
        itemModel.setImgIcon("icon_home_add");
        itemModel.setIsDelete(0);
        itemModel.setEnd(true);
        mItemIcons.add(itemModel);

        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);

        //动态设置一页最多显示3行分类
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recy_icons.getLayoutParams();
        // This is ceiling division: 5 cells give 5 / 4 + 1 = 2 rows, and 8 cells give exactly 2.
        int row;
        if (mItemIcons.size() % 4 == 0) {
            row = mItemIcons.size() / 4;
        } else {
            row = mItemIcons.size() / 4 + 1;
        }
        if (row > 3) {
            row = 3;
        }
        int height = (int) (WorkApp.mScreenWidth / 4f) * row;
        lp.height = height;
        recy_icons.setLayoutParams(lp);
        recy_icons.setLayoutManager(layoutManager);

        mIndexClassifyAdapter = new IndexClassifyAdapter(context, mItemIcons);
        mIndexClassifyAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                XPhoto xPhoto = picList.get(currentItem);
                switch (position) {
                    case 0:
                        // Saving writes a record with album id "-2" for the path. The other branch
                        // deletes by path alone. Either way, a broadcast follows and
                        // setColletStatus refreshes isCollect, so the next tap does the opposite.
                        if (!isCollect) {
                            AlbumAndImgModel albumAndImgModel = new AlbumAndImgModel();
                            albumAndImgModel.setAlbum_id("-2");
                            albumAndImgModel.setAlbum_name(getResources().getString(R.string.common_collect));
                            albumAndImgModel.setImg_path(xPhoto.getFile_path());
                            albumAndImgModel.setTime(xPhoto.getCreate_time());
                            Database.getInstance(context).save(albumAndImgModel);

                            String toast_collect_success = getString(R.string.ImgBrowseActivity_toast_collect_success);
                            MethodUtils.showToast(context.getApplicationContext(), toast_collect_success);
                        } else {
                            AlbumAndImgModel albumAndImgModel = new AlbumAndImgModel();
                            albumAndImgModel.setImg_path(xPhoto.getFile_path());
                            Database.getInstance(context).delete(albumAndImgModel);

                            String toast_no_collect_success = getString(R.string.ImgBrowseActivity_toast_no_collect_success);
                            MethodUtils.showToast(context.getApplicationContext(), toast_no_collect_success);
                        }
                        MethodUtils.sendBroadcastReceiver(context, "com.cm.photocomb.resh.data.collect");
                        setColletStatus();
                        break;
                    default:
                        // The add cell opens AddIconActivity when any status-0 category exists and
                        // CreateNewIconActivity otherwise. Both use request 3002, which
                        // onActivityResult answers by adding the new cell and filing the photo.
                        if (position == mItemIcons.size() - 1) {
                            List<ItemIconModel> tempList = Database.getInstance(context)
                                    .queryIconForStatus(0);
                            if (tempList != null && tempList.size() > 0) {
                                Intent intent = new Intent(context, AddIconActivity.class);
                                intent.putExtra("ICON_TYPE", 1);
                                startActivityForResult(intent, 3002);
                            } else {
                                Intent intent1 = new Intent(context, CreateNewIconActivity.class);
                                intent1.putExtra("ICON_TYPE", 1);
                                startActivityForResult(intent1, 3002);
                            }
                        } else {
                            // Position 0 is the favourite cell, so the other cells are shifted
                            // down by one. With cells [c0, c1, c2, add], tapping c2 files the
                            // photo into mAlbumList[1].
                            moveAlbum(mAlbumList, position - 1, xPhoto);
                        }
                        break;
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        mIndexClassifyAdapter.setCurrentPosition(-1);
        recy_icons.setAdapter(mIndexClassifyAdapter);

        // The popup fills the screen, so a tap on its root outside the grid dismisses it.
        popupWindow_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        //创建popupWindow
        popupWindow = new PopupWindow(popupWindow_view,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        //点击窗口外销毁窗口
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

    }

    /**
     * Moves one photo into the private album on a background task, with a progress dialog out of
     * 100. The photo is copied to a new file name, which is then encrypted, and a thumbnail of
     * about 100dp is saved as that name plus "_temp". The paths and time are recorded in
     * Pridatabase, then the photo is removed from the local image table, AlbumHelper and the photo
     * processor. Progress is reported at 0, 30, 60 and 100.
     */
    private void movePriAlbum(final XPhoto xPhoto) {
        AlertUtils.showPbDialog(this,
                str_dialog_title3, 100,
                new AsyncTask<Void, Integer, Integer>() {

                    @Override
                    protected void onPreExecute() {
                        popupWindow.dismiss();
                    }

                    @Override
                    protected Integer doInBackground(Void... params) {
                        // This dismiss in onPreExecute assumes popupWindow is non-null, which the
                        // initView call to initPopuptWindow provides.
                        publishProgress(0);

                        // The name is fetched once and reused as the base for both the encrypted
                        // file and its thumbnail, and the database record stores both.
                        String strName = FileUtils.getFileName();

                        //移动加密区:photo 到文件目录，改名
                        MethodUtils.copyFile(xPhoto.getFile_path(), strName);
                        publishProgress(30);

                        //移动加密区:对文件加密
                        MethodUtils.encrypt(strName);
                        publishProgress(60);

                        //移动加密区:备份缩略图
                        Bitmap bitmap = XUtils.getThumbImg(xPhoto.getFile_path(),
                                DensityUtil.dip2px(100f), DensityUtil.dip2px(100f));

                        // The thumbnail is read from the original path, not the encrypted copy,
                        // which the previous step has already encrypted.
                        FileUtils.saveBitmap(bitmap, strName + "_temp");
                        publishProgress(100);

                        //写入加密数据库
                        LocaIPriAlbumModel localAlbumEntity = new LocaIPriAlbumModel();
                        localAlbumEntity.setImg_path(xPhoto.getFile_path());//原路径
                        localAlbumEntity.setPri_file_path(strName);//加密相册图片路径
                        localAlbumEntity.setPri_thum_path(strName + "_temp");//加密库图片缩略图路径
                        localAlbumEntity.setTime(xPhoto.getCreate_time());

                        // Backup runs right after the save, so the backed-up private-album data
                        // already includes this record.
                        Pridatabase.getInstance(context).save(localAlbumEntity);
                        FileUtils.backupDB_PrivAlbum(context);

                        //全局数据库修改
                        List<XPhoto> list = new ArrayList<XPhoto>();
                        list.add(xPhoto);

                        // Only the photo's records are removed here. updateStatus(1, path) then
                        // marks the path in the global database.
                        Database.getInstance(context).deleteLocalImg(list);
                        Database.getInstance(context).updateStatus(1, xPhoto.getFile_path());

                        //photo数据库修改
                        AlbumHelper.getHelper().init(context);
                        AlbumHelper.getHelper().deltePhoto(list);

                        //统一photo 修改
                        WorkApp.getPhotoProc().delPhotos(list);

                        return 100;
                    }

                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        AlertUtils.setPbDialog(values[0]);
                        super.onProgressUpdate(values);
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        // After removal, the index is clamped to the new last item. If the list is
                        // now empty, it becomes -1, and the screen then finishes instead of
                        // showing a page. The pager's list only changes here, on the main thread.
                        picList.remove(currentItem);
                        if (currentItem >= picList.size()) {
                            currentItem = picList.size() - 1;// 当删除的是末尾图片时需要重新赋值
                        } else if (currentItem < 0) {
                            currentItem = 0;
                        }
                        AlertUtils.setPbDialog(result);
                        MethodUtils.showToast(
                                OtherImgBrowseActivity.this
                                        .getApplicationContext(), str_toast3);

                        AlertUtils.dismissPbDialog();
                        // Sent before finish, so the refresh broadcast goes out even when the last
                        // photo was the one moved.
                        MethodUtils.sendBroadcastReceiver(WorkApp.workApp,
                                "com.cm.photocomb.resh.data");
                        if (picList.size() == 0) {
                            OtherImgBrowseActivity.this.finish();
                        } else {
                            reUpdate();
                            if (currentItem >= 0) {
                                viewpager_picture.setCurrentItem(currentItem);
                            }
                            super.onPostExecute(result);
                        }
                    }
                });
    }

    /**
     * Files the photo into an album by saving an AlbumAndImgModel. Nothing is removed from
     * picList, so the pager stays as it is. The bucket id is stored as a string, so id 42 becomes
     * "42". The caller must pass a valid index, and popupWindow must exist because it is dismissed
     * here.
     */
    private void moveAlbum(final List<ImageBucketModel> list, int position,
                           XPhoto xPhoto) {
        //更新数据库，为列表添加数据
        AlbumAndImgModel albumAndImgModel = new AlbumAndImgModel();
        albumAndImgModel.setAlbum_id(list.get(position).getBucketId() + "");
        albumAndImgModel.setAlbum_name(list.get(position).getBucketName());
        albumAndImgModel.setImg_path(xPhoto.getFile_path());
        albumAndImgModel.setTime(xPhoto.getCreate_time());
        Database.getInstance(context).save(albumAndImgModel);

        MethodUtils.showToast(context.getApplicationContext(),
                str_toast4 + list.get(position).getBucketName());

        popupWindow.dismiss();
        MethodUtils.sendBroadcastReceiver(context,
                "action_resh_img_bucket");
    }

    /**
     * 删除当前照片
     */
    private void deleteImg() {
        // Unlike the move paths, the index steps back after deleting. Deleting index 3 shows index
        // 2, while deleting index 0 keeps 0 and shows what was index 1.
        new ConfireDialog(context, "", this.str_dialog_title1, new UpdateData() {

            @Override
            public void update() {
                List<XPhoto> list = new ArrayList<XPhoto>();
                list.add(picList.get(currentItem));

                AlbumHelper.getHelper().init(context);
                AlbumHelper.getHelper().deltePhoto(list);

                Database.getInstance(context).deleteLocalImg(list);
                Database.getInstance(context).deleteAlbumImg(list);

                WorkApp.getPhotoProc().delPhotos(list);

                // picList is changed only after every store has dropped the photo, so the page
                // index stays valid until then.
                picList.remove(currentItem);

                if (currentItem > 0) {
                    currentItem--;
                } else {
                    currentItem = 0;
                }
                if (picList.size() == 0) {
                    OtherImgBrowseActivity.this.finish();
                }
                if (currentItem >= 0) {
                    reUpdate();
                    viewpager_picture.setCurrentItem(currentItem);
                }
                MethodUtils.sendBroadcastReceiver(WorkApp.workApp,
                        "com.cm.photocomb.resh.data");

            }

            @Override
            public void confire() {

            }

            @Override
            public void cancel() {

            }
        }).show();

    }

    /**
     * Like movePriAlbum but into the recycler. The thumbnail comes from
     * MethodUtils.getSmallBitmap, and the record goes to RecyclerDataBase, followed by the
     * recycler backup. updateStatus runs before the local and album records are deleted. Progress
     * is reported at 0, 10, 60, 80 and 100.
     */
    public void moveToRecycler() {
        AlertUtils.showPbDialog(this,
                this.str_dialog_title2, 100, new AsyncTask<Void, Integer, Integer>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected Integer doInBackground(Void... params) {
                        // The photo is read on the background thread at task start, so it is
                        // whichever page was current when the task began.
                        XPhoto XPhoto = picList.get(currentItem);

                        publishProgress(0);

                        String strName = FileUtils.getFileName();

                        publishProgress(10);
                        // 移动加密区:photo 到文件目录，改名
                        MethodUtils.copyFile(XPhoto.getFile_path(),
                                strName);

                        publishProgress(60);
                        // 移动加密区:对文件加密
                        MethodUtils.encrypt(strName);
                        publishProgress(80);

                        // 移动加密区:备份缩略图
                        Bitmap bitmap = MethodUtils.getSmallBitmap(XPhoto
                                .getFile_path(), DensityUtil.dip2px(100f), DensityUtil
                                .dip2px(100f));

                        FileUtils.saveBitmap(bitmap, strName
                                + "_temp");

                        publishProgress(100);

                        // 写入回收站数据库
                        RecyclerModel recyclerModel = new RecyclerModel();
                        recyclerModel.setImg_path(XPhoto.getFile_path());// 原路径
                        recyclerModel.setRecycler_file_path(strName);// 加密图片路径
                        recyclerModel.setRecycler_thum_path(strName
                                + "_temp");// 加密图片缩略图路径
                        recyclerModel.setTime(XPhoto.getCreate_time());

                        RecyclerDataBase.getInstance(context).save(recyclerModel);
                        FileUtils.backupDB_Recycler(context);

                        // 全局数据库修改
                        List<XPhoto> list = new ArrayList<XPhoto>();
                        list.add(XPhoto);

                        Database.getInstance(context).updateStatus(1, XPhoto.getFile_path());

                        Database.getInstance(context).deleteLocalImg(list);
                        Database.getInstance(context).deleteAlbumImg(list);

                        // photo数据库修改
                        AlbumHelper.getHelper().init(context);
                        AlbumHelper.getHelper().deltePhoto(list);

                        WorkApp.getPhotoProc().delPhotos(list);

                        return 100;
                    }

                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        AlertUtils.setPbDialog(values[0]);
                    }

                    @SuppressLint("NewApi")
                    @Override
                    protected void onPostExecute(Integer result) {
                        super.onPostExecute(result);
                        picList.remove(currentItem);
                        // After removal the index is clamped. With 5 photos, removing index 4
                        // leaves 4, and since 4 ≥ 4 the index becomes 3. Removing index 2 keeps 2,
                        // which now shows the photo that followed.
                        if (currentItem >= picList.size()) {
                            currentItem = picList.size() - 1;// 当删除的是末尾图片时需要重新赋值
                        } else if (currentItem < 0) {
                            currentItem = 0;
                        }

                        AlertUtils.setPbDialog(result);
                        MethodUtils.showToast(
                                OtherImgBrowseActivity.this
                                        .getApplicationContext(), str_toast5);

                        AlertUtils.dismissPbDialog();
                        // 刷新相册界面
                        MethodUtils.sendBroadcastReceiver(WorkApp.workApp,
                                "com.cm.photocomb.resh.data");

                        if (picList.size() == 0) {
                            OtherImgBrowseActivity.this.finish();
                        } else {
                            reUpdate();
                            if (currentItem >= 0) {
                                viewpager_picture.setCurrentItem(currentItem);
                            }
                        }
                    }
                });
    }

    /**
     * 初始化所有照片数据
     *
     * @param photoType
     */
    private void initPhotoList(final int photoType) {

        // Runs the type's loader off the main thread, then flattens the groups and computes the
        // flat index there as well. onPostExecute, on the main thread, shows or hides the remove
        // button, then sets the title, rebuilds the pager, selects the page and refreshes the
        // favourite marker.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                switch (photoType) {
                    case OtherImgBrowseActivity.PHOTO_TYPE_CAMERA:
                        photoList = Database.getInstance(context)
                                .qureyAllPic();
                        break;
                    case OtherImgBrowseActivity.PHOTO_TYPE_SCENERY:
                        // 风景照片放大查看
                        photoList = WorkApp.getPhotoProc().getOtherPhotoGroupByDay(0);
                        break;
                    case OtherImgBrowseActivity.PHOTO_TYPE_CAPTURE:
                        // AlbumHelper is initialised with the context before querying, as every
                        // use in this class does.
                        AlbumHelper.getHelper().init(context);
                        photoList = AlbumHelper.getHelper().getScreenPicture();
                        break;
                    case OtherImgBrowseActivity.PHOTO_TYPE_GROUP:
                        photoList = WorkApp.getPhotoProc().getGroupPhotoGroupByDay(0);

                        break;
                    case OtherImgBrowseActivity.PHOTO_TYPE_FAVORITE:
                        photoList = Database.getInstance(context)
                                .qureyAlbumData("-2");
                        break;
                    // 美食
                    case OtherImgBrowseActivity.PHOTO_TYPE_FOOD:
                        photoList = WorkApp.getPhotoProc().getFoodPhotoGroupByDay();
                        break;
                    case OtherImgBrowseActivity.PHOTO_TYPE_LOCAL_ALBUM:
                        // Scans all albums for the bucket name. If several match, the last match
                        // wins. Grouping changes the order, so the flat index refers to the
                        // grouped order, not the album's.
                        if (mBucketName != null) {
                            List<ImageBucketModel> dataList = Database.getInstance(context)
                                    .queryAlbum();
                            for (int i = 0; i < dataList.size(); i++) {
                                if (mBucketName.equals(dataList.get(i).getBucketName())) {
                                    ImageBucketModel model = dataList.get(i);
                                    List<XPhoto> list = model.getImageList();
                                    photoList = getGroupByDate(list);
                                }
                            }
                            break;
                        }
                        // A null bucket name returns early and skips flattening, so the Intent's
                        // list and index are used as they are.
                        return null;
                    default:
                        break;
                }

                // A null result, for example when getGroupByDate fails, also keeps the Intent's
                // list and index.
                if (photoList != null) {

                    picList = getAllPhoto(photoList);

                    currentItem = getCurrentItem(photoList);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                if (isRemove) {
                    txt_remove.setVisibility(View.VISIBLE);
                } else {
                    txt_remove.setVisibility(View.GONE);
                }
                txt_title.setText(picList.get(currentItem).getCreate_time() == 0 ? ""
                        : "" + MethodUtils.formatTime(picList.get(currentItem).getCreate_time()));
                reUpdate();
                viewpager_picture.setCurrentItem(currentItem);

                setColletStatus();

            }

        }.execute();

    }

    /**
     * 获取当前item 下标
     *
     * @param photoList
     * @return
     */
    private int getCurrentItem(List<List<XPhoto>> photoList) {

        // Adds up the sizes of the groups before firstPosition, then adds secondPostion. With
        // group sizes [3, 5, 2], firstPosition 2 and secondPostion 1, the result is 3 + 5 + 1 = 9.
        // firstPosition must not exceed the number of groups, or get throws.
        int currnt_item = 0;

        for (int i = 0; i < this.firstPosition; i++) {
            int count = photoList.get(i).size();
            currnt_item = currnt_item + count;
        }
        currnt_item = currnt_item + secondPostion;

        return currnt_item;
    }

    /**
     * 按照日期分组的照片信息集合
     *
     * @return
     */
    public List<List<XPhoto>> getGroupByDate(List<XPhoto> list) {

        // Groups photos by the string formatTime returns for their create time, the same formatter
        // the title uses. LinkedHashMap keeps groups in the order each key first appears, and
        // photos keep their input order within a group. Keys A, B, A give [[p1, p3], [p2]]. Any
        // exception is logged and null is returned.
        try {
            List<List<XPhoto>> result = new ArrayList<List<XPhoto>>();

            LinkedHashMap<String, List<XPhoto>> map = new LinkedHashMap<>();

            for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
                XPhoto photo = (XPhoto) iterator.next();
                long date = photo.getCreate_time();
                String day = MethodUtils.formatTime(date);

                if (map.containsKey(day)) {
                    List<XPhoto> photoList = map.get(day);
                    photoList.add(photo);
                } else {
                    List<XPhoto> photoList = new ArrayList<XPhoto>();
                    photoList.add(photo);
                    map.put(day, photoList);
                }
            }

            result.addAll(map.values());

            return result;

        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return null;

    }

    /**
     * Joins the groups in order, which matches the arithmetic in getCurrentItem, so the flat index
     * lands on the intended photo.
     */
    private List<XPhoto> getAllPhoto(List<List<XPhoto>> listLists) {

        List<XPhoto> photo = new ArrayList<XPhoto>();

        for (int i = 0; i < listLists.size(); i++) {
            List<XPhoto> list = listLists.get(i);
            photo.addAll(list);
        }

        return photo;
    }


    /**
     * Both branches act only when the result is RESULT_OK and data is non-null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            XPerson xNewPerson = null;
            String personName = null;
            if (data != null && requestCode == REQUEST_REMOVE_PHOTO) {
                xNewPerson = (XPerson) data.getSerializableExtra(IntentCom.Intent_person);
                personName = data.getStringExtra(IntentCom.Intent_person_name);
                LogUtils.d(TAG, "onActivityResult");
                // When a person object comes back, or no name does, the photo is moved from
                // xPerson to xNewPerson, which may be null when only the name is empty. Otherwise
                // the name is looked up: the first match is used, and with no match a new person
                // is created with -1. All callbacks ignore their results.
                if (xNewPerson != null || TextUtils.isEmpty(personName)) {
                    /* 将当前图片去除或移动到旧的 Person 去 */
                    WorkApp.getPhotoProc().changePhotoPerson(picList.get(currentItem).getFile_path(),
                            xPerson, xNewPerson, new XIO.MsgCallback() {
                                @Override
                                public void callback(int retCode, String msg) {

                                }
                            });
                }

                else {

                    /* 先查数据库是否有名字相同的 person, 没有再创建 */
                    List<XPerson> tList = WorkApp.getPhotoProc().queryPerson(personName);

                    if (tList.size() > 0) {
                        WorkApp.getPhotoProc().changePhotoPerson(picList
                                .get(currentItem).getFile_path(), xPerson, tList.get(0),
                                new XIO.MsgCallback() {
                                    @Override
                                    public void callback(int retCode, String msg) {

                                    }
                                });
                    }

                    else {
                        WorkApp.getPhotoProc().createPhotoPerson(picList.get(currentItem)
                                .getFile_path(), xPerson, personName, -1, new XIO.MsgCallback() {

                            @Override
                            public void callback(int retCode, String msg) {

                            }
                        });
                    }
                }
                LogUtils.d(TAG, "onActivityResult finish");
                // finish only schedules the close, so the broadcast below is still sent.
                finish();
                MethodUtils.sendBroadcastReceiver(WorkApp.workApp,
                        "action_update_person_scenery");
            } else if (data != null && requestCode == 3002) {
                ItemIconModel model = (ItemIconModel) data.getSerializableExtra(IntentCom.Intent_data);
                // Inserts the new category before the add cell. With [a, b, add], size 3, it goes
                // to index 2, giving [a, b, new, add], so size - 2 is the index just filled.
                mItemIcons.add(mItemIcons.size() - 1, model);
                mIndexClassifyAdapter.notifyItemInserted(mItemIcons.size() - 2);

                mAlbumList = Database.getInstance(context).queryAlbum();

                XPhoto xPhoto = picList.get(currentItem);
                // The photo is filed into the last album queryAlbum returns after the requery.
                moveAlbum(mAlbumList, mAlbumList.size() - 1, xPhoto);

                // Same height formula as initPopuptWindow, redone because the added cell can add a
                // row: 8 cells become 9, which is 3 rows.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recy_icons.getLayoutParams();
                int row;
                if (mItemIcons.size() % 4 == 0) {
                    row = mItemIcons.size() / 4;
                }else {
                    row = mItemIcons.size() / 4 +1;
                }
                if (row > 3) {
                    row = 3;
                }
                int height = (int) (WorkApp.mScreenWidth / 4f) * row;
                lp.height = height;
                recy_icons.setLayoutParams(lp);

            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
