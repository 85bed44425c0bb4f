/*
 * Runs a home screen that shows category tiles with photo counts in a paged grid, and runs an
 * animated photo scan over shared work lists held in WorkApp.workApp. A scan starts from the main
 * button or a downward fling. startAnimationBeforeScan plays the entry animations, and the end of
 * one of them calls startScan. That call classifies listToDeal, then analyses listRepeat for
 * similar photos, and both phases report through handler messages 1 to 3. dealEnd or pauseEnd then
 * resets the flags, redraws counts through reshConut and plays startAnimationAfterScan. Tile pages
 * are parallel per-page lists over the shared mItemIcons list, which broadcasts and a media
 * observer keep current.
 */
package com.cm.photocomb.ui.index;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.AutoScrollHelper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.DownPersonAdapter;
import com.cm.photocomb.adapter.GuideViewPagerAdapter;
import com.cm.photocomb.adapter.ItemGridItemAdapter;
import com.cm.photocomb.adapter.UpPhotoStraggerAdapter;
import com.cm.photocomb.base.BaseFragment;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.database.AlbumHelper;
import com.cm.photocomb.database.Database;
import com.cm.photocomb.database.VideoHelper;
import com.cm.photocomb.model.ImageBucketModel;
import com.cm.photocomb.model.ItemIconModel;
import com.cm.photocomb.ui.HomeActivity;
import com.cm.photocomb.ui.MainActivity;
import com.cm.photocomb.utils.DimenUtils;
import com.cm.photocomb.utils.LogUtils;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.utils.RecyclerViewAutoScrollHelper;
import com.cm.photocomb.view.ViewPagerSlide;

import eldetor.common.XIO;
import eldetor.model.XFace;
import eldetor.model.XPhoto;
import eldetor.model.XPhotoReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener so that setViewOnClickListener can send clicks from the main button,
 * the pause button, the header icon and the right header button to one onClick switch.
 */
public class IndexMainFragment extends BaseFragment implements View.OnClickListener{
    private static final int REQUEST_ADD_ICON = 1000;
    private static final String TAG = "IndexMainFragment";
	private RelativeLayout mHeadLayout;
	private TextView mTxtBack;
	private ImageView mImgTitleHead;
	private View mViewTagLeft;
	private ImageView mImgLeft;
	private TextView mTxtTitle;
	private FrameLayout mLayoutImgRight;
	private ImageButton mImgRight;
	private View mImgTagR;
	private ImageButton mImgRight2;
	private TextView mTxtRight;
	
	private RelativeLayout mLayoutUp;
	private ImageView mImgMainBg;
	private RecyclerView mUpRecyclerview;
	private ImageView mImgMask;
	private TextView mTxtMulti;
	private TextView mTxtMultiNum;
	private TextView mTxtMultiEnd;
	private LinearLayout mLayoutMultiTxt;
	private RelativeLayout mPbContainer;
	private ProgressBar mPb;
	private TextView mTxtPb;
	private RelativeLayout mLayoutBtn;
	private ImageView mImgMainBtn;
	private ImageView mImgMainBtnOutlight;
	private ImageView mImgPause;
	private LinearLayout mLayoutTxt;
	private TextView mTxtNumUntreated;
	private TextView mTxtUntreated;
	 
	private RelativeLayout mLayoutDown;
	private RelativeLayout mLayoutGrid;
	private RecyclerView mDownRecyclerview;
	private TextView mTxtHomeNoPic;
	private ImageView mImgRadian;
	private ImageView mImgArrow1;
	private ImageView mImgArrow2;
	private ImageView mImgArrow3;
	private LinearLayout mLayoutArrowDown;
	/**
	 * Registered in initView for nine broadcast actions and unregistered in onDestroy; its
	 * onReceive changes tiles, pages and counts according to the action.
	 */
	private MessageReceiver messageReceiver;
	private LinearLayoutManager mDownLayoutManger;
	/**
	 * Faces shown in the lower grid while a scan runs; addPerson appends to it, and the closing
	 * animation clears it again.
	 */
	private List<XFace> mDownPersonDatas = new ArrayList<XFace>();
	private DownPersonAdapter mDownPersonAdapter;
	private LinearLayoutManager mUpLayoutManger;
	/**
	 * Photos fed to the horizontal strip during a scan; replaced from the database on each start,
	 * doubled whenever the strip reaches its end, and cleared by the closing animation.
	 */
	private List<XPhoto> mStraggerDatas = new ArrayList<XPhoto>();
	private UpPhotoStraggerAdapter mUpAdapter;
	
	
	private ViewPagerSlide vp;
	private GuideViewPagerAdapter pagerAdapter;
	private LinearLayout dots;
	/**
	 * Every tile in display order, ending with the end tile that initPagerData appends; page p
	 * shows indices pagerNum*p up to pagerNum*(p+1), or up to the list size on the last page.
	 */
	private List<ItemIconModel> mItemIcons=new ArrayList<ItemIconModel>();
	private List<List<ItemIconModel>> pagerItem=new ArrayList<List<ItemIconModel>>();
	
	private ObjectAnimator mRotationImgBtn;
	private ObjectAnimator mScaleImgRadian;
	private long mStartTime;
	private long mEndTime;
	/**
	 * True during the similar-photo phase; pauseEnd reads it to choose whether the remaining count
	 * comes from listRepeat or listToDeal.
	 */
	private boolean isRepeat = false;
	/**
	 * Progress counter shared by both scan phases: the callbacks in dealClassifyImg and dealRepeat
	 * increment it, and handler cases 1 and 3 and pauseEnd read it.
	 */
	private int currentNum = 0;
	private int selfpicture_num = 0;
	/**
	 * True while a scan phase runs; refreshIndexUI does nothing further while it is set.
	 */
	private boolean isDeal = false;
	private boolean isFind = false;
	/**
	 * Guards against a second scan starting from a click or a fling; cleared on the empty-list
	 * path and at the very end of the closing animation.
	 */
	private boolean isStartAnimation = false;
	/**
	 * Face ids already added to the lower grid during the current scan, so addPerson skips
	 * repeats; dealEnd clears it.
	 */
	private Map<Integer,String> personMap=new HashMap<Integer,String>();
	private LayoutTransition mTransitioner;
	/**
	 * Last value of the is_deal_multi_photo extra received; while it is true, AlbumContent does
	 * not trigger a refresh.
	 */
	private boolean isDealMultiPhoto;
	/**
	 * Set when refreshIndexUI starts and cleared at the end of reshConut, so only one refresh is
	 * pending until the counts have been redrawn.
	 */
	private boolean isReshUi;

	private XPhotoReport xPhotoReport;
	private CharSequence mPhotoNum;
	private AlbumContent mAlbumContent;
	
	private HashMap<String, ImageBucketModel> bucketMap;
	
	/**
	 * views, imageViews and gridAdapterList are indexed by page, so adding or removing a page must
	 * change all three together, as addIcon and the delete action do.
	 */
	private ArrayList<View> views=new ArrayList<View>();
	private ArrayList<View> imageViews = new ArrayList<View>();
	private List<ItemGridItemAdapter> gridAdapterList = new ArrayList<ItemGridItemAdapter>();
	/**
	 * Grid of page 0; updateView with page 0 writes counts straight into its visible children.
	 */
	private GridView firstGridView;
	public HashMap<String, ImageBucketModel> getBucketMap() {
		return bucketMap;
	}


	public List<ItemGridItemAdapter> getGridAdapterList() {
		return gridAdapterList;
	}


	/**
	 * Page count, the ceiling of mItemIcons.size() over pagerNum; recomputed in reshPagerData, in
	 * addIcon and on delete.
	 */
	private int pagerToale = 0;
	/**
	 * Tiles per page; updateView's page-1 branch and the rename handler also assume 8 per page.
	 */
	private int pagerNum = 8; 
	protected int currentIndex;
	private AutoScrollHelper mAutoScrollHelper;
    private int progress = 0;
	private View imageView;
	private GestureDetector mGestureDetector;
    /**
     * Created without a Looper argument, so it binds to the thread that builds the fragment, and
     * handleMessage runs there; the scan callbacks report to it by message code.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) 
        {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Case 1 reports classification progress; the size check avoids a division by
                    // zero once dealEnd has emptied the list.
                    if (WorkApp.workApp.listToDeal.size()!=0) {
                        // classification fills the first 90% of the progress bar
                        progress = (int)(currentNum*100 / WorkApp.workApp.listToDeal.size()*0.9);

                        mTxtMulti.setText("\u6b63\u5f00\u8db3\u706b\u529b\u6574\u7406\u7b2c");
                        mTxtMultiNum.setText(currentNum+"/"+(WorkApp.workApp.listToDeal.size()));
                        mTxtMultiEnd.setText("\u5f20\u7167\u7247");
                        mPb.setProgress(progress);
                        mTxtPb.setText(progress+"%");
                    }
                    break;
                // Case 2 comes from the self-photo callback when classification is over. Pending
                // case 1 messages are dropped so that a late one cannot rewrite the bar after this
                // point. The scan then moves to the similar-photo phase, or ends at 100%.
                case 2:
                    if(handler.hasMessages(1)){
                        handler.removeMessages(1);
                    }
                    if (WorkApp.workApp.listRepeat.size()>0) {
                        dealRepeat();
                    }else{
                        progress = 100;
                        mPb.setProgress(progress);
                        mTxtPb.setText(progress+"%");
                        dealEnd();
                    }

                    break;
                case 3:
                    // Case 3 reports similar-photo progress; it does nothing if dealEnd has
                    // already emptied listRepeat.
                    if (WorkApp.workApp.listRepeat.size()!=0) {
                        if (currentNum > 0) {
                            // similar-photo analysis fills the remaining 10%
                            progress = currentNum*100/(WorkApp.workApp.listRepeat.size()) / 10 + 90;
                            mTxtMulti.setText("\u6b63\u5728\u5206\u6790\u76f8\u4f3c\u7167\u7247\u7b2c");
                            mTxtMultiNum.setText(currentNum+"");
                            mTxtMultiEnd.setText("\u7ec4");
                            mPb.setProgress(progress);
                            mTxtPb.setText(progress+"%");
                            }
                        // When the last group arrives, the bar is forced to 100. This also meets
                        // the next condition, so the scan ends on this message.
                        if (currentNum==WorkApp.workApp.listRepeat.size()) {
                            progress = 100;
                            mPb.setProgress(progress);
                            mTxtPb.setText(progress+"%");
                        }
                        if (progress==100 && currentNum==WorkApp.workApp.listRepeat.size()) {
                            dealEnd();
                        }
                    }
                    break;
                    
                // Case 5 ends the scan directly, case 6 comes from refreshIndexUI to redraw
                // counts, and case 7 comes from the pause button to finish a paused scan.
                case 5:
                    dealEnd();
                    break;
                case 6:
                    reshConut();
                    break;
                    
                case 7:
                    pauseEnd();
                    break;
            }
        }
    };
	/**
	 * Forwards raw touch events from MainActivity to the gesture detector only while HomeActivity
	 * reports position 0 and the left drawer is not visible. As a result, flings on other tabs or
	 * over an open drawer never start a scan.
	 */
	private MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener(){
        @Override  
        public void onTouchEvent(MotionEvent event) { 
            // Assumes the fragment in content_frame is a HomeActivity; the cast throws if it is
            // not.
            HomeActivity home = (HomeActivity) getActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if(home.getCurPos()==0&&!MainActivity.mDrawerLayout.isDrawerVisible(Gravity.START)){
                switch(event.getAction() ){ 
                case MotionEvent.ACTION_DOWN: 
                    mGestureDetector.onTouchEvent(event);
                    break; 
                case MotionEvent.ACTION_UP: 
                    mGestureDetector.onTouchEvent(event);
                    break; 
                case MotionEvent.ACTION_MOVE: 
                    mGestureDetector.onTouchEvent(event);
                    break; 
                case MotionEvent.ACTION_CANCEL: 
                    mGestureDetector.onTouchEvent(event);
                    break; 
                } 
            }
        } 
	};
	
    /**
     * Only onFling acts. The other overrides return true or do nothing, and returning true from
     * onDown lets the detector go on to report flings.
     */
    private class LearnGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public void onShowPress(MotionEvent e) {
        }
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
        
        @Override
        public void onLongPress(MotionEvent e) {
        }
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            return true;
        }
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            // a downward fling starting in the upper half of the screen starts the scan
            if(e1.getRawY() < WorkApp.mScreenHeight/2){
                float diffX = e2.getX() - e1.getX();
                float diffY = e2.getY() - e1.getY();     
                if (diffY>DimenUtils.dp2px(context, 100)) {
                    // Same guard as the main button in onClick, so a fling during a running scan
                    // is ignored.
                    if(!isStartAnimation){
                        isStartAnimation = true;
                        startAnimationBeforeScan();
                    }
                }
            }
            return true;
        }
    }



    public boolean isDeal() {
		return isDeal;
	}


	public void setDeal(boolean isDeal) {
		this.isDeal = isDeal;
	}
	
	@Override
	protected int getCotentView() {
		return R.layout.fragment_index;
	}
	
	@Override
	protected void initString() {
		
	}

	/**
	 * Registers the touch listener and builds the gesture detector, then looks up the views before
	 * anything uses them. calcScreenSize stores the screen height that onFling later reads.
	 */
	@Override
	protected void initView() {
	    ((MainActivity) getActivity()).registerMyTouchListener(mTouchListener);
        mGestureDetector =  new GestureDetector( context , new LearnGestureListener() );
		assignViews();
		initHeadView();
		setViewOnClickListener();
		calcScreenSize();
		VideoHelper.getInstance().init(context);
		initAnimation();
		
        // The actions listed here are handled by MessageReceiver.onReceive; the receiver is
        // registered on the fragment's context.
        messageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cm.photocomb.resh.data.collect");
		filter.addAction("com.cm.photocomb.deal.multiple.photo");
		filter.addAction("action_add_icon");
		filter.addAction("action_resh_img_bucket");
		filter.addAction("action_refresh_person");
		filter.addAction("action_create_new_icon");
		filter.addAction("action_delete_icon");
		filter.addAction("action_iteniconmodel_rename");
		filter.addAction("action_update_person_scenery");
		context.registerReceiver(messageReceiver, filter);
	}


	/**
	 * The three arrows loop forever with offset alpha ranges (0 to 0.5, 0.5 to 1, 1 to 0) and the
	 * same vertical movement from -5 to 5, so at any moment each arrow has a different brightness.
	 */
	private void initAnimation() {
		setAlphaAnimation(mImgArrow1, 0f, 0.5f);
		setTransAnimation(mImgArrow1, -5f, 5f);
		
		setAlphaAnimation(mImgArrow2, 0.5f, 1f);
		setTransAnimation(mImgArrow2, -5f, 5f);
		
		setAlphaAnimation(mImgArrow3, 1f, 0f);
		setTransAnimation(mImgArrow3, -5f, 5f);
	}


	/**
	 * Order matters here. initPagerData fills mItemIcons, initGridAdapterV prepares the lower
	 * grid, and reshPagerData(0) builds every page and firstGridView. Only after that can
	 * reshConut write counts into them.
	 */
	@Override
	protected void initData() {
		initPagerData();
		initGridAdapterV(mDownRecyclerview,3);	
		reshPagerData(0);
		reshConut();
		// The arrow hint is shown only when either work list has something to scan.
		if(WorkApp.workApp.listToDeal.size()<=0&&WorkApp.workApp.listRepeat.size()<=0){
			mLayoutArrowDown.setVisibility(View.GONE);
		}else{
			setArrowAnimation();
		}
		initObserver();
	}

	/**
	 * A single AlbumContent instance is registered for both image and video media, so any change
	 * in either calls its onChange.
	 */
	private void initObserver() {
		mAlbumContent = new AlbumContent(new Handler());
		VideoContent videoContent=new VideoContent(new Handler());
		context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mAlbumContent);
		context.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, mAlbumContent);
	}


	/**
	 * Redraws every count. The page-0 calls only change the visible tile text. updateView(1, 0,
	 * ...) and updateView(1) also store counts in the models and database. This needs at least two
	 * pages, which initPagerData guarantees because it indexes ten tiles. The untreated label then
	 * follows a priority: new photos, then similar photos, then none.
	 */
	public void reshConut() {
		AlbumHelper.getHelper().init(context);
			int screenCount = AlbumHelper.getHelper().getScreenPictureCount();
			int videoCount=VideoHelper.getInstance().getVideoCount();
			xPhotoReport = WorkApp.getPhotoProc().getPhotoReport();
			updateView(0, 0, xPhotoReport.getPersonPhotoNum()+"\u5f20");
			updateView(0, 1, xPhotoReport.getSelfPhotoNum()+"\u5f20");
			updateView(0, 2, xPhotoReport.getOtherPhotoNum()+"\u5f20");
			updateView(0, 3, screenCount+"\u5f20");
			updateView(0, 4, xPhotoReport.getBadPhotoNum()+"\u5f20");
			updateView(0, 5,  Database.getInstance(context).qureyGroupCount()+"\u5f20");
			updateView(0, 6, xPhotoReport.getGroupPhotoNum()+"\u5f20");
			updateView(0, 7, videoCount+"\u4e2a");
			updateView(1, 0,  Database.getInstance(context).getMyFavoriteCount()+"\u5f20");
			updateView(1);
		// listToDeal takes priority, so while both lists hold photos the label shows only the
		// new-photo count.
		if (WorkApp.workApp.listToDeal.size()>0) {
			mTxtNumUntreated.setVisibility(View.VISIBLE);
			mTxtUntreated.setText("\u5f20\u65b0\u589e\u7167\u7247");
			int numUntreated=WorkApp.workApp.listToDeal.size();
			mTxtNumUntreated.setText(numUntreated+"");
			mImgMainBtn.setImageResource(R.drawable.btn_home_main);
			setMainBtnOutlightVisibility(true);
		}else if (WorkApp.workApp.listRepeat.size()>0) {
			mTxtNumUntreated.setVisibility(View.VISIBLE);
			mTxtUntreated.setText("\u5f20\u76f8\u4f3c\u7167\u7247");
			int numUntreated=WorkApp.workApp.listRepeat.size();
			mTxtNumUntreated.setText(numUntreated+"");
			mImgMainBtn.setImageResource(R.drawable.btn_home_main);
			setMainBtnOutlightVisibility(true);
		}else{
			mTxtNumUntreated.setText("0");
			mTxtNumUntreated.setVisibility(View.GONE);
			mTxtUntreated.setText(getResources().getString(R.string.IndexMainFragment_all_photo_classified));
			mImgMainBtn.setImageResource(R.drawable.btn_home_main);
			setMainBtnOutlightVisibility(false);
		}
		// Clearing the flag here reopens refreshIndexUI, whether reshConut ran from message 6,
		// dealEnd or pauseEnd.
		isReshUi = false;
	}
	/**
	 * Fills in the counts of tiles from fromIndex up to, but not including, the last tile (the end
	 * tile), by looking each tile name up in the bucket map from MethodUtils. A name with no
	 * bucket gets -1 plus the suffix. Each result is also saved through updateIconNum. With 10 or
	 * fewer tiles nothing happens.
	 */
	private void setLocalAlbumPhotoNum(int fromIndex) {
	    LogUtils.d(TAG, mItemIcons.size()+"");
	    if (mItemIcons.size()>10) {
	        bucketMap = MethodUtils.getBucketMap(context);
	        for (int i = fromIndex; i < mItemIcons.size()-1; i++) {
	            ItemIconModel itemIconModel = mItemIcons.get(i);
	            String name = itemIconModel.getName();
	            ImageBucketModel imageBucketModel = bucketMap.get(name);
	            if (imageBucketModel==null) {
	                itemIconModel.setNum("-1\u5f20");
                }else{
                    itemIconModel.setNum(imageBucketModel.getCount()+"\u5f20");
                }
	            Database.getInstance(context).updateIconNum(itemIconModel.getId(), itemIconModel.getNum());
            } 
        }
    }


    /**
     * Releases the receiver and observer set up in initView and initObserver. The null checks
     * cover a destroy that happens before either was created.
     */
    @Override
    public void onDestroy() {
        if(null!=messageReceiver)
        getActivity().unregisterReceiver(messageReceiver);
        if(null!=mAlbumContent)
        context.getContentResolver().unregisterContentObserver(mAlbumContent);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles the left drawer held statically by MainActivity.
            case R.id.img_title_head:
                if(MainActivity.mDrawerLayout.isDrawerVisible(Gravity.START)){
                    MainActivity.mDrawerLayout.closeDrawer(Gravity.START);
                }else{
                    MainActivity.mDrawerLayout.openDrawer(Gravity.START);
                }
                break;
            case R.id.img_right:
                startActivity(new Intent(context, SearchPersonActivity.class));
                break;
            // Starts a scan only if none is animating. startAnimationBeforeScan itself clears the
            // flag again when both lists are empty.
            case R.id.img_main_btn:
                if (!isStartAnimation){
                    isStartAnimation = true;
                    startAnimationBeforeScan();
                }
                break;
            case R.id.img_pause:	                
                // Pausing works only during a scan animation: it tells the processor to leave
                // classification, then sends message 7 so that pauseEnd runs on the handler's
                // thread.
                if (isStartAnimation) {
                    WorkApp.getPhotoProc().exitClassifyPhoto();
                    handler.sendEmptyMessage(7);                    
                }
                break;
            default:
                break;
        }
    }


    /**
     * Stores the display size in WorkApp statics; onFling compares against the height.
     */
    private void calcScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;
        int mScreenHeight = dm.heightPixels;
        WorkApp.mScreenWidth = mScreenWidth;
        WorkApp.mScreenHeight = mScreenHeight;
    }

    /**
     * Only makes the arrow layout visible; the arrow animators from initAnimation never stop, so
     * they keep moving.
     */
    private void setArrowAnimation(){
        mLayoutArrowDown.setVisibility(View.VISIBLE);
    }

    /**
     * Sets up the face grid with columns columns. The decoration gives 2dp outer margins and 1dp
     * inner gaps. With 3 columns, position 0 gets top 2, left 2, right 1, and position 5 gets top
     * 1, left 1, right 2. The bottom test compares the row of the position with the attached child
     * count divided by columns.
     */
    private void initGridAdapterV(RecyclerView recyclerview, final int columns) {
        mDownLayoutManger = new GridLayoutManager(context, columns);
        recyclerview.setLayoutManager(mDownLayoutManger);
        mDownPersonDatas.clear();
        mDownPersonAdapter = new DownPersonAdapter(context,mDownPersonDatas);
        recyclerview.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view,
                    RecyclerView parent, RecyclerView.State state) {
                int space = DimenUtils.dp2px(context, 1);
                if (parent.getChildPosition(view) >= columns) {
                    outRect.top = space;     
                } else {
                    outRect.top = DimenUtils.dp2px(context, 2);
                }

                if ((parent.getChildPosition(view) % columns) == 0) {
                    outRect.left = DimenUtils.dp2px(context, 2);
                } else {
                    outRect.left = space;
                }
                if ((parent.getChildPosition(view) % columns) == (columns-1)) {
                    outRect.right = DimenUtils.dp2px(context, 2);
                } else {
                    outRect.right = space;
                }
                if((parent.getChildPosition(view) / columns) == (parent.getChildCount() / columns)){
                    outRect.bottom = DimenUtils.dp2px(context, 2);
                } else {
                    outRect.bottom = space;
                }
                
            }
        });
        recyclerview.setAdapter(mDownPersonAdapter);
    }

    /**
     * Two rows laid out horizontally, which matches the two-element array that onScrolled passes
     * to findLastCompletelyVisibleItemPositions.
     */
    private void initStaggeredGridAdapterH(RecyclerView recyclerView) {
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        mUpAdapter = new UpPhotoStraggerAdapter(context, mStraggerDatas);
        recyclerView.setAdapter(mUpAdapter);
    }

    /**
     * Sets up the header. Visibility of the right button depends on a preference flag and the
     * pause state, through setPortraitWallVisibility.
     */
    private void initHeadView() {
        mTxtTitle.setVisibility(View.VISIBLE);
        mTxtTitle.setText("Facein");
        mImgTitleHead.setVisibility(View.VISIBLE);
        mImgTitleHead.setImageResource(R.drawable.icon_navbar_hamburger);
        mImgRight.setImageResource(R.drawable.icon_navbar_portrait_wall);
        setPortraitWallVisibility();

    }

    private void setViewOnClickListener() {
        mImgMainBtn.setOnClickListener(this);
        mImgPause.setOnClickListener(this);
        mImgTitleHead.setOnClickListener(this);
        mImgRight.setOnClickListener(this);

    }

    /**
     * Builds a MOVE event at the strip's right edge, halfway down. AutoScrollHelper scrolls while
     * a pointer sits near an edge, so this keeps the strip scrolling with no real touch. The
     * CANCEL event in recyclerViewAutoScrollStop makes it stop.
     */
    private void recyclerViewAutoScroll(AutoScrollHelper autoScrollHelper) {
        MotionEvent eventDowm = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_MOVE, mUpRecyclerview.getMeasuredWidth(), mUpRecyclerview.getMeasuredHeight()/2, 0); 
        autoScrollHelper.onTouch(mUpRecyclerview, eventDowm);
    }

    private void recyclerViewAutoScrollStop(AutoScrollHelper autoScrollHelper) {
        MotionEvent eventDowm = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_CANCEL, mUpRecyclerview.getMeasuredWidth(), mUpRecyclerview.getMeasuredHeight()/2, 0); 
        autoScrollHelper.onTouch(mUpRecyclerview, eventDowm);
    }


    /**
     * With nothing to process, it shows a toast and clears isStartAnimation so a later attempt can
     * run. Otherwise it loads every stored picture into the strip and starts both entry animations
     * at once.
     */
    private void startAnimationBeforeScan() {
        if (WorkApp.workApp.listToDeal.size()==0&&WorkApp.workApp.listRepeat.size()==0) {
            MethodUtils.showToast(context.getApplicationContext(), "\u6682\u65f6\u6ca1\u6709\u7167\u7247\u53ef\u4ee5\u5904\u7406");
            isStartAnimation=false;
        }else{
            mStraggerDatas = Database.getInstance(context).qureyAllPicForImg();
            initStaggeredGridAdapterH(mUpRecyclerview);
            mUpRecyclerview.setVisibility(View.VISIBLE);
            initDownAnimation();
            initUpAnmation();
        }
    }
    
    /**
     * Moves the button block and shrinks it to 0.6 scale over 700ms, while the strip slides in
     * over 1s. The end of trans1X starts the actual scan, so the scan begins only after the button
     * has finished moving.
     */
    private void initUpAnmation() {
        AnimatorSet set = new AnimatorSet();
        int[] leftlocationbtn = new int[2] ;
        mImgMainBtn.getLocationOnScreen(leftlocationbtn);

        ObjectAnimator trans1X = ObjectAnimator.ofFloat(mLayoutBtn, "translationX",0,leftlocationbtn[0]+30);
        trans1X.setDuration(700);
        ObjectAnimator trans1Y = ObjectAnimator.ofFloat(mLayoutBtn, "translationY",0,leftlocationbtn[0]-50);
        trans1Y.setDuration(700);
        trans1Y.start();
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(mLayoutBtn, "scaleX",1,0.6f);
        scaleXAnim.setDuration(700);
        scaleXAnim.start();
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(mLayoutBtn, "scaleY",1,0.6f);
        scaleYAnim.setDuration(700);
        scaleYAnim.start();

        mImgMask.setVisibility(View.VISIBLE);
        // The strip starts above its resting place, offset by the measured width of the background
        // image, and slides down to zero.
        ObjectAnimator alphaUpRecyclerView = ObjectAnimator.ofFloat(mUpRecyclerview, "translationY",-mImgMainBg.getMeasuredWidth(),0);
        alphaUpRecyclerView.setDuration(1000);
        alphaUpRecyclerView.start();


        trans1X.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) { 
                startScanforEndAnimation();
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        set.playTogether(trans1X,trans1Y,scaleXAnim,scaleYAnim,alphaUpRecyclerView);
        set.start();
    }


    /**
     * Switches the layout into scan mode, starts the scan, fades in the progress container and
     * spins the main button. It then starts auto-scrolling the strip at a relative velocity of
     * 0.01 on both axes.
     */
    private void startScanforEndAnimation() {
        setViewVisibleAndGone();
        startScan();

        mPbContainer.setVisibility(View.VISIBLE);
        ObjectAnimator alphaPb = ObjectAnimator.ofFloat(mPbContainer, "alpha",0f,1f);
        alphaPb.setDuration(200);
        alphaPb.start();

        // A repeat count of -1 equals INFINITE, so the spin lasts until dealEnd or pauseEnd calls
        // end on this field.
        mRotationImgBtn = ObjectAnimator.ofFloat(mImgMainBtn, "rotation",0,360);
        mRotationImgBtn.setDuration(2000);
        mRotationImgBtn.setInterpolator(new LinearInterpolator());
        mRotationImgBtn.setRepeatCount(-1);
        mRotationImgBtn.setRepeatMode(ObjectAnimator.RESTART);
        mRotationImgBtn.start();

        mAutoScrollHelper = new RecyclerViewAutoScrollHelper(mUpRecyclerview);

        mUpRecyclerview.setOnTouchListener(mAutoScrollHelper);

        mAutoScrollHelper.setEnabled(true);
        mAutoScrollHelper.setRelativeVelocity(0.01f, 0.01f);
        recyclerViewAutoScroll(mAutoScrollHelper);

        mUpRecyclerview.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                // One position per span; if either row's last fully visible item is the final one,
                // the list is extended.
                int[] lastVisibleItem = manager.findLastCompletelyVisibleItemPositions(new int[2]);
                int totalItemCount = manager.getItemCount();

                // append the list to itself so the auto scroll keeps going
                if (lastVisibleItem[0] == (totalItemCount - 1) || (lastVisibleItem[1] == (totalItemCount - 1))) {
                    // With 20 photos, reaching position 19 doubles the list to 40. The adapter is
                    // refreshed and a new synthetic MOVE keeps the auto-scroll going.
                    mStraggerDatas.addAll(mStraggerDatas);
                    mUpRecyclerview.getAdapter().notifyDataSetChanged();
                    recyclerViewAutoScroll(mAutoScrollHelper);
                }
            }

        });
    }
    
    /**
     * Brings the face grid in from the top-right over 100ms. The lower layout dips 200 and comes
     * back once (one repeat in REVERSE mode). The radian image slides down and collapses with its
     * pivot at the bottom-left, and the tile grid fades out. mScaleImgRadian is kept so
     * startAnimationAfterScan can play it backward.
     */
    private void initDownAnimation() {
        ObjectAnimator trans2X = ObjectAnimator.ofFloat(mDownRecyclerview, "translationX",mDownRecyclerview.getMeasuredWidth()-100,0);
        trans2X.setDuration(100);
        trans2X.start();
        ObjectAnimator trans2Y = ObjectAnimator.ofFloat(mDownRecyclerview, "translationY",-mLayoutUp.getMeasuredHeight()-mLayoutDown.getMeasuredHeight(),0);
        trans2Y.setDuration(100);
        trans2Y.start();
        ObjectAnimator scaleXAnim2 = ObjectAnimator.ofFloat(mDownRecyclerview, "scaleX",0,1);
        scaleXAnim2.setDuration(100);
        scaleXAnim2.start();
        ObjectAnimator scaleYAnim2 = ObjectAnimator.ofFloat(mDownRecyclerview, "scaleY",0,1);
        scaleYAnim2.setDuration(100);
        scaleYAnim2.start();
        ObjectAnimator alphaUpRecyclerView = ObjectAnimator.ofFloat(mDownRecyclerview, "alpha", 0,1);
        alphaUpRecyclerView.setDuration(700);
        alphaUpRecyclerView.start();
        ObjectAnimator transDownLayout = ObjectAnimator.ofFloat(mLayoutDown, "translationY", 0,200);
        transDownLayout.setDuration(700);
        transDownLayout.setRepeatCount(1);
        transDownLayout.setRepeatMode(ObjectAnimator.REVERSE);
        transDownLayout.start();
        ObjectAnimator transImgRadian = ObjectAnimator.ofFloat(mImgRadian, "translationY", 0,mImgRadian.getMeasuredHeight()+200);
        transImgRadian.setDuration(700);
        transImgRadian.start();
        mImgRadian.setPivotX(0);
        mImgRadian.setPivotY(mImgRadian.getMeasuredHeight());
        mScaleImgRadian = ObjectAnimator.ofFloat(mImgRadian, "scaleY", 1,0);
        mScaleImgRadian.setDuration(700);
        mScaleImgRadian.start();
        ObjectAnimator alphaGridLayout = ObjectAnimator.ofFloat(mLayoutGrid, "alpha", 1,0);
        alphaGridLayout.setDuration(700);
        alphaGridLayout.start();
    }
    
    /**
     * Records the start time and picks the phase: classification when listToDeal has entries,
     * otherwise the similar-photo phase, otherwise an immediate end. The similar-photo phase also
     * follows classification through handler case 2.
     */
    private void startScan() {
        mStartTime = System.currentTimeMillis();
        mTxtHomeNoPic.setVisibility(View.VISIBLE);
        mLayoutMultiTxt.setVisibility(View.VISIBLE);
        if (WorkApp.workApp.listToDeal.size()>0){
            mPb.setMax(100);
            dealClassifyImg();
        }else if(WorkApp.workApp.listRepeat.size()>0){
            dealRepeat();
        }else if(WorkApp.workApp.listRepeat.size()==0&&WorkApp.workApp.listToDeal.size()==0){
            isDeal=false;
            dealEnd();
        }
    }

    /**
     * Closing sequence in three chained steps. First the progress fade runs for 700ms. When it
     * ends, the radian is restored, the button comes back and the strip slides up. When the
     * button's trans1X ends, the face grid collapses and the tile grid fades back in. When that
     * slide ends, the scan data is cleared and the flags are reset.
     */
    private void startAnimationAfterScan() {
        mEndTime = System.currentTimeMillis();
        long elapsedSeconds = ((mEndTime - mStartTime)/1000);
        mTxtHomeNoPic.setVisibility(View.GONE);
        mImgPause.setVisibility(View.GONE);

        ObjectAnimator alphaPb = ObjectAnimator.ofFloat(mPbContainer, "alpha",1f,0f);
        alphaPb.setDuration(700);
        alphaPb.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                mPbContainer.setVisibility(View.GONE);

                mImgRadian.setVisibility(View.VISIBLE);
                ObjectAnimator transImgRadian1 = ObjectAnimator.ofFloat(mImgRadian, "translationY", mImgRadian.getMeasuredHeight()+200,0);
                transImgRadian1.setDuration(1);
                transImgRadian1.start();
                // Plays the collapse from initDownAnimation backward, so that animation must have
                // run earlier in this scan.
                mScaleImgRadian.reverse();
                
                AnimatorSet animSet = new AnimatorSet();
                // The button block returns from fixed offsets (480, 230) and 0.8 scale to its
                // resting place over 700ms.
                ObjectAnimator trans1X = ObjectAnimator.ofFloat(mLayoutBtn, "translationX",480,0);
                trans1X.setDuration(700);
                ObjectAnimator trans1Y = ObjectAnimator.ofFloat(mLayoutBtn, "translationY",230,0);
                trans1Y.setDuration(700);
                ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(mLayoutBtn, "scaleX",0.8f,1);
                scaleXAnim.setDuration(700);
                ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(mLayoutBtn, "scaleY",0.8f,1);
                scaleYAnim.setDuration(700);
                animSet.playTogether(trans1X,trans1Y,scaleXAnim,scaleYAnim);
                animSet.start();
                mUpRecyclerview.setVisibility(View.VISIBLE);
                ObjectAnimator alphaUpRecyclerView = ObjectAnimator.ofFloat(mUpRecyclerview, "translationY",0,-mImgMainBg.getMeasuredHeight());
                alphaUpRecyclerView.setDuration(700);
                alphaUpRecyclerView.start();
                mImgMask.setVisibility(View.GONE);
                ObjectAnimator alphaUpRecyclerView1 = ObjectAnimator.ofFloat(mUpRecyclerview, "alpha", 1,0);
                alphaUpRecyclerView1.setDuration(700);

                trans1X.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        
                        mImgMainBtn.setImageResource(R.drawable.btn_home_main);
                        mLayoutTxt.setVisibility(View.VISIBLE);
                        ObjectAnimator trans2X = ObjectAnimator.ofFloat(mDownRecyclerview, "translationX",0,mDownRecyclerview.getMeasuredWidth()-100);
                        trans2X.setDuration(700);
                        trans2X.start();
                        ObjectAnimator trans2Y = ObjectAnimator.ofFloat(mDownRecyclerview, "translationY",0,-mLayoutUp.getMeasuredHeight()-mLayoutDown.getMeasuredHeight());
                        trans2Y.setDuration(700);
                        trans2Y.start();
                        ObjectAnimator scaleXAnim2 = ObjectAnimator.ofFloat(mDownRecyclerview, "scaleX",1,0);
                        scaleXAnim2.setDuration(700);
                        scaleXAnim2.start();
                        ObjectAnimator scaleYAnim2 = ObjectAnimator.ofFloat(mDownRecyclerview, "scaleY",1,0);
                        scaleYAnim2.setDuration(700);
                        scaleYAnim2.start();
                        ObjectAnimator alphaUpRecyclerView = ObjectAnimator.ofFloat(mDownRecyclerview, "alpha", 1,0);
                        alphaUpRecyclerView.setDuration(700);
                        alphaUpRecyclerView.start();
                        ObjectAnimator alphaGridLayout = ObjectAnimator.ofFloat(mLayoutGrid, "alpha", 0,1);
                        alphaGridLayout.setDuration(700);
                        alphaGridLayout.start();
                        mLayoutGrid.setVisibility(View.VISIBLE);
                        ObjectAnimator transLayoutGrid = ObjectAnimator.ofFloat(mLayoutGrid, "translationY", 100,0);
                        transLayoutGrid.setDuration(700);
                        transLayoutGrid.start();

                        transLayoutGrid.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator arg0) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator arg0) {
                            }

                            @Override
                            public void onAnimationEnd(Animator arg0) {
                                // Any exception is logged, and the remaining steps of this block
                                // are skipped, including the reset of isStartAnimation that allows
                                // the next scan.
                                try {
                                    if (mDownPersonDatas != null) {
                                        mDownPersonDatas.clear();
                                        mDownRecyclerview.getAdapter().notifyDataSetChanged();
                                    }
                                    mDownRecyclerview.setVisibility(View.GONE);

                                    // The arrow hint comes back only when work remains, as it can
                                    // after a pause.
                                    if(WorkApp.workApp.listToDeal.size() <= 0 && WorkApp.workApp.listRepeat.size() <= 0){
                                        mLayoutArrowDown.setVisibility(View.GONE);
                                    }else{
                                        setArrowAnimation();
                                    }
                                    isStartAnimation = false;
                                    
                                    // The pause flag is still set at this point for a paused scan;
                                    // it is read here and in the instruction check before being
                                    // cleared at the end.
                                    if(!WorkApp.getPhotoProc().ismClassifyPaused()){
                                        mImgMainBtn.setImageResource(R.drawable.btn_home_main);
                                    }
                                    // Sends a synthetic CANCEL to stop the auto-scroll, then
                                    // disables the helper so it ignores later touches on the
                                    // strip.
                                    recyclerViewAutoScrollStop(mAutoScrollHelper);
                                    mAutoScrollHelper.setEnabled(false);

                                    if (mStraggerDatas != null) {
                                        mStraggerDatas.clear();

                                        if (mUpAdapter != null) {
                                            mUpAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    mUpRecyclerview.setVisibility(View.GONE);
                                    // The instruction overlay appears only after a scan that was
                                    // not paused, and only if HomeActivity has a live instance.
                                    if (HomeActivity.instance!=null&&!WorkApp.getPhotoProc().ismClassifyPaused()) {
                                        HomeActivity.instance.setInstructionVisible(R.drawable.instruction_home_2_android);
                                    }
                                    // Cleared last so the checks above still saw the pause state.
                                    WorkApp.getPhotoProc().setmClassifyPaused(false);
                                } catch (Exception e) {
                                    LogUtils.e( e.toString());
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator arg0) {
                            }
                        });
                    }
                    @Override
                    public void onAnimationCancel(Animator arg0) {
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        alphaPb.start();

    }



    /**
     * Puts the layout into scan mode: base button image, no glow or arrows, pause button and
     * progress bar visible, count text and tile grid hidden.
     */
    private void setViewVisibleAndGone() {
        mImgMainBtn.setImageResource(R.drawable.btn_home_primary_base);
        setMainBtnOutlightVisibility(false);

        mImgPause.setVisibility(View.VISIBLE);
        mPb.setVisibility(View.VISIBLE);

        mLayoutArrowDown.setVisibility(View.GONE);

        mLayoutTxt.setVisibility(View.GONE);
        mLayoutGrid.setVisibility(View.GONE);
    }


	/**
	 * Looks up every view from mView; it must run before any other method reads these fields,
	 * which initView ensures.
	 */
	private void assignViews() {
		mHeadLayout = (RelativeLayout) mView.findViewById(R.id.head_layout);
		mTxtBack = (TextView) mView.findViewById(R.id.txt_back);
		mImgTitleHead = (ImageView) mView.findViewById(R.id.img_title_head);
		mViewTagLeft = (View) mView.findViewById(R.id.view_tag_left);
		mImgLeft = (ImageView) mView.findViewById(R.id.img_left);
		mTxtTitle = (TextView) mView.findViewById(R.id.txt_title);
		mLayoutImgRight = (FrameLayout) mView.findViewById(R.id.layout_img_right);
		mImgRight = (ImageButton) mView.findViewById(R.id.img_right);
		mImgTagR = (View) mView.findViewById(R.id.img_tag_r);
		mImgRight2 = (ImageButton) mView.findViewById(R.id.img_right2);
		mTxtRight = (TextView) mView.findViewById(R.id.txt_right);

		mLayoutUp = (RelativeLayout) mView.findViewById(R.id.layout_up);
		mImgMainBg = (ImageView) mView.findViewById(R.id.img_main_bg);
		mUpRecyclerview = (RecyclerView) mView.findViewById(R.id.up_recyclerview);
		mImgMask = (ImageView) mView.findViewById(R.id.img_mask);
		mTxtMulti = (TextView) mView.findViewById(R.id.txt_multi);
		mTxtMultiNum = (TextView) mView.findViewById(R.id.txt_multi_num);
		mTxtMultiEnd = (TextView) mView.findViewById(R.id.txt_multi_end);
		mLayoutMultiTxt = (LinearLayout) mView.findViewById(R.id.layout_txt_multi);
		mPbContainer = (RelativeLayout) mView.findViewById(R.id.pb_container);
		mPb = (ProgressBar) mView.findViewById(R.id.pb);
		mTxtPb = (TextView) mView.findViewById(R.id.txt_pb);
		mLayoutBtn = (RelativeLayout) mView.findViewById(R.id.layout_btn);
		mImgMainBtn = (ImageView) mView.findViewById(R.id.img_main_btn);
		mImgMainBtnOutlight = (ImageView) mView.findViewById(R.id.img_main_btn_outlight);
		mImgPause = (ImageView) mView.findViewById(R.id.img_pause);
		mLayoutTxt = (LinearLayout) mView.findViewById(R.id.layout_txt);
		mTxtNumUntreated = (TextView) mView.findViewById(R.id.txt_num_untreated);
		mTxtUntreated = (TextView) mView.findViewById(R.id.txt_untreated);
		
		mLayoutDown = (RelativeLayout) mView.findViewById(R.id.layout_down);
		mLayoutGrid = (RelativeLayout) mView.findViewById(R.id.layout_grid);	
		mDownRecyclerview = (RecyclerView) mView.findViewById(R.id.down_recyclerview);
		mTxtHomeNoPic = (TextView) mView.findViewById(R.id.txt_home_no_pic);
		mImgRadian = (ImageView) mView.findViewById(R.id.img_radian);
		mImgArrow1 = (ImageView) mView.findViewById(R.id.img_arrow1);
		mImgArrow2 = (ImageView) mView.findViewById(R.id.img_arrow2);
		mImgArrow3 = (ImageView) mView.findViewById(R.id.img_arrow3);
		mLayoutArrowDown = (LinearLayout) mView.findViewById(R.id.layout_arrow);

		vp = (ViewPagerSlide) mView.findViewById(R.id.vp);
		dots = (LinearLayout) mView.findViewById(R.id.dots);
	}
	
	/**
	 * Builds mItemIcons. On the first run, with no stored tiles, it seeds tiles from two parallel
	 * resource arrays: the first pagerNum+1 = 9 are shown with status 1, and the rest are saved
	 * hidden with isDelete 1, status 0 and a zero count. Later runs load the status-1 tiles from
	 * the database. The icon array must be at least as long as the name array.
	 */
	private void initPagerData() {
	    long count;
	    count = Database.getInstance(context).getItemIconCount();
		AlbumHelper.getHelper().init(context);
		int screenCount = AlbumHelper.getHelper().getScreenPictureCount();
		int videoCount=VideoHelper.getInstance().getVideoCount();
		xPhotoReport = WorkApp.getPhotoProc().getPhotoReport();
		
		if (count == 0) {
            String[] name=getResources().getStringArray(R.array.item_name);
            String[] icon=getResources().getStringArray(R.array.item_icon);
            int size=name.length;
            for (int i = 0; i < size; i++) {
                ItemIconModel itemModel=new ItemIconModel();
                itemModel.setName(name[i]);
                itemModel.setImgIcon(icon[i]);
                if (i < pagerNum+1) {
                    mItemIcons.add(itemModel);
                    itemModel.setStatus(1);
                }else{
                    itemModel.setIsDelete(1);
                    itemModel.setStatus(0);
                    itemModel.setNum("0\u5f20");
                }
                Database.getInstance(context).save(itemModel);
            }
        }
        else
        {
            mItemIcons = Database.getInstance(context).queryIconForStatus(1);
        }
		// The end tile goes last. isEnd makes clicks open AddIconActivity, and isDelete 0 makes
		// long presses ignore it.
		ItemIconModel itemModel=new ItemIconModel();
		itemModel.setName("\u6dfb\u52a0");
		itemModel.setImgIcon("icon_home_add");
		itemModel.setIsDelete(0);
		itemModel.setEnd(true);
		mItemIcons.add(itemModel);
		int size = mItemIcons.size();
		// Indexes the first ten tiles unconditionally, so mItemIcons must hold at least ten
		// entries, end tile included. Each gets setToActivity(i+1). Indices 0 to 8 get counts from
		// the photo report, the album helper, the database and VideoHelper; index 9 gets no count
		// here.
		for (int i = 0; i < 10; i++) {
			mItemIcons.get(i).setToActivity(i+1);
			switch (i) {
			case 0:
				mItemIcons.get(i).setNum(xPhotoReport.getPersonPhotoNum()+"\u5f20");
				break;
			case 1:
				mItemIcons.get(i).setNum(xPhotoReport.getSelfPhotoNum()+"\u5f20");
				break;
			case 2:
				mItemIcons.get(i).setNum(xPhotoReport.getOtherPhotoNum()+"\u5f20");
				break;
			case 3:
				mItemIcons.get(i).setNum(screenCount+"\u5f20");
				break;
			case 4:
				mItemIcons.get(i).setNum(xPhotoReport.getBadPhotoNum()+"\u5f20");
				break;
			case 5:
				mItemIcons.get(i).setNum(""+ Database.getInstance(context).qureyGroupCount()+"\u5f20");
				break;
			case 6:
				mItemIcons.get(i).setNum(xPhotoReport.getGroupPhotoNum()+"\u5f20");
				break;
			case 7:
				mItemIcons.get(i).setNum(videoCount+"\u4e2a");
				break;
			case 8:
				mItemIcons.get(i).setNum( Database.getInstance(context).getMyFavoriteCount()+"\u5f20");
				break;

			default:
				break;
			}
		}	
	}


	/**
	 * Inflates one grid per page from fromPage to the last page. With fromPage 0 it builds every
	 * page, every dot and the pager adapter. With any other value it assumes exactly one page was
	 * added, so it appends one dot and only notifies the existing adapter.
	 */
	private void reshPagerData(int fromPage) {
	    long s,e,d;
	    s = System.currentTimeMillis();
		int size = mItemIcons.size();	
		// 10 tiles give 10/8 = 1 with remainder 2, so 2 pages; 16 tiles divide exactly into 2
		// pages.
		if (size%pagerNum==0) {
			pagerToale = size/pagerNum;
		}else{
			pagerToale = size/pagerNum+1;
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = fromPage; i < pagerToale; i++) {		    		    
			View mIconView =  inflater.inflate(R.layout.layout_grid,null);
			// On page 0, the tile at position p opens PictureClassifyActivity with type p+1. This
			// page has no long-click listener, so its tiles never enter edit mode from a press
			// here.
			if (i==0) {	    
				firstGridView = (GridView)mIconView.findViewById(R.id.grid);
                final ItemGridItemAdapter adapter = new ItemGridItemAdapter(context);                                                
				gridAdapterList.add(adapter);
				firstGridView.setAdapter(adapter);
				firstGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						if (!adapter.isEditStatus()) {
							toPicClassify(position+1,position);
						}
					}
				});
				// With i equal to 0 this is subList(0, 8), the first eight tiles, which is a view
				// backed by mItemIcons.
				adapter.setDataList(mItemIcons.subList(pagerNum*i, pagerNum));
				views.add(firstGridView);
			}else{
			    final  GridView gridView = (GridView)mIconView.findViewById(R.id.grid);
			    final ItemGridItemAdapter adapter = new ItemGridItemAdapter(context);
			    gridAdapterList.add(adapter);
				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long id) {
						// On other pages, taps are ignored in edit mode. The end tile opens
						// AddIconActivity with ICON_TYPE 0. A tile whose name equals the fixed
						// literal opens type 9 at position+8. Any other tile opens its bucket by
						// name at absolute position pagerNum*page + position, so page 2, position
						// 3 gives 19.
						if (!adapter.isEditStatus()) {
							ItemIconModel model = (ItemIconModel)gridView.getAdapter().getItem(position);
							if (model.isEnd()) {
								Intent intent= new Intent(context,AddIconActivity.class);
								intent.putExtra("ICON_TYPE", 0);
								startActivity(intent);
							}else{
								if ("\u6700\u7231".equals(model.getName())) {
									toPicClassify(9,(position+8));
								}else{
									int currentPage = vp.getCurrentItem();
									int currentPosition=pagerNum*(currentPage)+position;
									toPicClassify(model.getName()+"",currentPosition);
								}
							}
						}
					}

				});
				// A long press on a deletable tile puts every page's adapter into edit status. The
				// end tile, or a tile with isDelete 0, consumes the press without changing
				// anything.
				gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				    
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
							int pos, long arg3) {
					    ItemIconModel model = (ItemIconModel)gridView.getAdapter().getItem(pos);
                        if (model.isEnd() || model.getIsDelete() == 0)
							return true;
						for (int i = 0; i < gridAdapterList.size(); i++) {
							gridAdapterList.get(i).setEditStatus(true);
							gridAdapterList.get(i).notifyDataSetChanged();
						}
						return true;
					}
				});
				List<ItemIconModel> tempList =new ArrayList<ItemIconModel>();
				// The last page ends at the list size; earlier pages take a full pagerNum slice.
				if ((i) == (pagerToale-1)) {
					   tempList = mItemIcons.subList(pagerNum*i, size);
				}else{
					 tempList = mItemIcons.subList(pagerNum*i, pagerNum*(i+1));
				}
				adapter.setDataList(tempList);
				views.add(gridView);
			}
		}
		// Only one dot is added for an incremental build, matching addIcon, which calls this only
		// when one page has been added.
		if (fromPage!=0) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    MethodUtils.formatDipToPx(context, 8), MethodUtils.formatDipToPx(
                            context, 8));
                layoutParams.setMargins(30, 0, 0, 0);
			imageView = new View(context);
			imageView.setLayoutParams(layoutParams);
			imageViews.add(imageView);
			imageView.setBackgroundResource(R.drawable.boot_dot_unselected);
			dots.addView(imageViews.get(imageViews.size()-1));
		}else{
			// Full build: one 8dp dot per page, 30px apart, with the first dot selected to match
			// the pager's start at page 0.
			for (int i = 0; i < views.size(); i++) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        MethodUtils.formatDipToPx(context, 8),
                        MethodUtils.formatDipToPx(context, 8));

				if (i > 0) {
					layoutParams.setMargins(30, 0, 0, 0);
				}
				imageView = new View(context);
				imageView.setLayoutParams(layoutParams);
				imageViews.add(imageView);
				if (i == 0) {
					imageViews.get(i).setBackgroundResource(
							R.drawable.boot_dot_selected);
				} else {
					imageViews.get(i).setBackgroundResource(
							R.drawable.boot_dot_unselected);
				}
				dots.addView(imageViews.get(i));
			}
		}

		if (fromPage!=0) {
			pagerAdapter.notifyDataSetChanged();
		}else{
			pagerAdapter = new GuideViewPagerAdapter(views);
			vp.setAdapter(pagerAdapter);
			// The offscreen limit equals the page count, so every page view stays attached, and
			// updateView can find child views even on pages that are not shown.
			vp.setOffscreenPageLimit(views.size());
			vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				// Records the page and highlights only its dot; imageViews must have one entry per
				// view, or this indexing fails.
				public void onPageSelected(int position) {
					currentIndex = position;
					for (int i = 0; i < views.size(); i++) {
						if (position == i) {
							imageViews.get(i).setBackgroundResource(
									R.drawable.boot_dot_selected);
						} else {
							imageViews.get(i).setBackgroundResource(
									R.drawable.boot_dot_unselected);
						}
					}
				}

				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				public void onPageScrollStateChanged(int arg0) {

				}
			});
		}
		e = System.currentTimeMillis();
		d = e - s;
		LogUtils.d(TAG, d+"-diff");
	}

	/**
	 * For page 0, the tile index becomes a child index by subtracting the first visible position;
	 * a negative result or a missing child skips the update, and only the text changes. For page
	 * 1, it takes the child at itemIndex, updates the model at page*8 + itemIndex (item 0 gives
	 * location 8) and stores the count in the database. Other pages are ignored.
	 */
	private void updateView(int page, int itemIndex, String num){

		switch (page) {
		case 0:
			int visiblePosition = firstGridView.getFirstVisiblePosition();  
			if (itemIndex - visiblePosition >= 0) 
			{  
				View view = firstGridView.getChildAt(itemIndex - visiblePosition);  
				if(view!=null){
					TextView textNum = (TextView)view.findViewById(R.id.txt_num);
					textNum.setText(num);
				}
			}  			
			break;

		case 1:
			GridView gridView = (GridView)views.get(page);
			ItemGridItemAdapter adapter = gridAdapterList.get(page);
			View view= gridView.getChildAt(itemIndex);
			if (view!=null) {
				TextView textNum = (TextView)view.findViewById(R.id.txt_num);
				textNum.setText(num);
				int location = (page*8)+itemIndex;
				ItemIconModel itemIconModel = mItemIcons.get(location);
				if (location==8) {
					itemIconModel.setNum(num+"");
				}else{
					String name = itemIconModel.getName();
					itemIconModel.setNum(num);
				}
				Database.getInstance(context).updateIconNum(itemIconModel.getId(), itemIconModel.getNum());
			}
			break;

		default:
			break;
		}
	}
	
    /**
     * Page 0 does nothing. Page 1 refreshes counts from index 9, leaving index 8, whose count
     * comes from the favorites query. Other pages start at their first tile. setLocalAlbumPhotoNum
     * always continues to the end of the list, so later pages are refreshed too.
     */
    private void updateView(int page) {

        switch (page) {
            case 0:
                break;
            default:
                if (page==1) {
                    GridView view = (GridView)views.get(page);
                    ItemGridItemAdapter itemGridItemAdapter = gridAdapterList.get(page);
                    setLocalAlbumPhotoNum(9);
                    itemGridItemAdapter.notifyDataSetChanged();
                }else{
                    GridView view = (GridView)views.get(page);
                    ItemGridItemAdapter itemGridItemAdapter2 = gridAdapterList.get(page);
                    setLocalAlbumPhotoNum(pagerNum*page);

                    itemGridItemAdapter2.notifyDataSetChanged();
                }
                break;
        }
    }
	/**
	 * Starts classification after resetting currentNum, progress and listPerson. For each photo
	 * the callback marks it in the database, counts it, keeps person photos in listPerson and
	 * passes their faces to addPerson through runOnUiThread. It then posts progress unless paused.
	 * The self-photo callback marks the end of the phase with message 2.
	 */
	private void dealClassifyImg() {
		isDeal = true;
		currentNum = 0;
		progress=0;
		WorkApp.workApp.listPerson.clear();
		XIO.PhotoCallback tPhotoCallback = new XIO.PhotoCallback() {
			@Override
			public void callback(XPhoto xPhoto, final List<XFace> faceList) {
				Database.getInstance(context).updateIsClassify(xPhoto.getFile_path());
				Database.getInstance(context).updateIsIdentify(xPhoto.getFile_path());
				currentNum++;
				if (xPhoto.getIs_person()) {
					WorkApp.workApp.listPerson.add(xPhoto);
					if(null!=faceList&&faceList.size()>0){
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								addPerson(faceList);
							}
						});
					}
				}else{
					Database.getInstance(context).updateIsIdentify(xPhoto.getFile_path());
				}
				if (!WorkApp.getPhotoProc().ismClassifyPaused()) {
                    handler.sendEmptyMessage(1);
                }

			}
		};
		XIO.SelfPhotoCallback tSelfPhotoCallback = new XIO.SelfPhotoCallback() {
			@Override
			public void callback(int num) { 
				selfpicture_num = num;
				handler.sendEmptyMessage(2);
			}
		};
		XIO.MsgCallback tMsgCallback = new XIO.MsgCallback() {
			@Override
			public void callback(int code, String message) {
				if(code == -1){
					WorkApp.getPhotoProc().ismClassifyPaused();
				}
			}
		};
		// Passes listToDeal itself; dealEnd is what empties it after the scan.
		WorkApp.getPhotoProc().classifyPhotoList(WorkApp.workApp.listToDeal
				, tPhotoCallback, tSelfPhotoCallback, tMsgCallback);
	}

	/**
	 * Similar-photo phase. listToDeal is cleared, so later count checks such as pauseEnd's and
	 * reshConut's look at listRepeat. Each callback stores its groups under a new repeat id
	 * labelled with currentNum, then marks entry currentNum-1 of listRepeat in the database.
	 */
	private void dealRepeat() {
		currentNum = 0;
		isDeal = true;
		WorkApp.workApp.listToDeal.clear();
		isRepeat = true;
		WorkApp.getPhotoProc().getDupPhotoList(WorkApp.workApp.listRepeat, new XIO.DupPhotoCallback() {
			@Override
			public void callback(List<List<XPhoto>> dupPhotoLists) {				
				// Callbacks that arrive after currentNum reaches the list size are ignored, so
				// currentNum never passes it; handler case 3 uses that equality to finish the
				// scan.
				if (currentNum==WorkApp.workApp.listRepeat.size()) {
					return;
				}else{
				    currentNum++;
				    MethodUtils.WriteLog("currentNum3"+currentNum);
					if (currentNum < 1) {
						currentNum = 1;
					}
					for (List<XPhoto> repeatList : dupPhotoLists) {
						long id = Database.getInstance(context).insertRepeat(currentNum+"");
						Database.getInstance(context).updateRepeatID(repeatList, id);
					}
					if(currentNum-1>=0&&WorkApp.workApp.listRepeat.size() > 0){
						Database.getInstance(context).updateRepeat(WorkApp.workApp.listRepeat.get(currentNum-1));
					}
					if (!WorkApp.getPhotoProc().ismClassifyPaused()) {
                        handler.sendEmptyMessage(3);
                    }
				}

			}
		});
	}

	/**
	 * Runs on the UI thread through runOnUiThread. Faces are added once per face id, using
	 * personMap. While paused the data still grows, but no insertion notice is sent for the new
	 * rows.
	 */
	private void addPerson(List<XFace> list){
		mTxtHomeNoPic.setVisibility(View.GONE);
		if (!WorkApp.getPhotoProc().ismClassifyPaused()) {
            mDownRecyclerview.setVisibility(View.VISIBLE);
        }
		for (int i = 0; i < list.size(); i++) {
			if (!personMap.containsKey(list.get(i).getFace_id())) {
				mDownPersonDatas.add(list.get(i));
				personMap.put(list.get(i).getFace_id(), list.get(i).getPerson_name());
				if (!WorkApp.getPhotoProc().ismClassifyPaused()) {
                    mDownPersonAdapter.notifyItemInserted(mDownPersonDatas.size()-1);
                }
			}
		}
		// Scrolls to the newest face once there are at least two.
		if (mDownPersonDatas.size()>1) {
			mDownRecyclerview.smoothScrollToPosition(mDownPersonDatas.size()-1);
		}
	}


	/**
	 * Completes a scan. It clears the shared lists, listPerson and personMap, clears the pause
	 * flag and stops the spin. Because the lists are empty before reshConut runs, the untreated
	 * label falls into its nothing-left branch and the glow turns off. Finally it shows the right
	 * button and plays the closing animation.
	 */
	private void dealEnd() {
		mLayoutMultiTxt.setVisibility(View.GONE);
		WorkApp.workApp.listRepeat.clear();
		WorkApp.workApp.listToDeal.clear();
		WorkApp.workApp.listPerson.clear();
		personMap.clear();
		mTxtMulti.setText("");
		mTxtMultiNum.setText("");
		mTxtMultiEnd.setText("");
		WorkApp.getPhotoProc().setmClassifyPaused(false);
		if (mRotationImgBtn!=null) {
			mRotationImgBtn.end();
		}
		isDeal = false;
		isRepeat = false;
		reshConut();
		mImgRight.setVisibility(View.VISIBLE);
		startAnimationAfterScan(); 
	}
	
	/**
	 * Finishes a paused scan. The work lists are kept so the remaining count can be shown; that
	 * count overwrites the label reshConut just set. With listToDeal at 50 and currentNum at 20,
	 * the label shows 30.
	 */
	private void pauseEnd() {
	    mLayoutMultiTxt.setVisibility(View.GONE);
        mTxtMulti.setText("");
        mTxtMultiNum.setText("");
        mTxtMultiEnd.setText("");
        if (mRotationImgBtn!=null) {
            mRotationImgBtn.end();
        }
        isDeal = false;
        reshConut();
        int numUntreated=0;
        int result=0;
        if(isRepeat){
            numUntreated = WorkApp.workApp.listRepeat.size();
            result = numUntreated-currentNum;
            LogUtils.d(TAG, result+"--result");
            // A result of zero or less means every group was processed, so isRepeat is cleared and
            // the label stays as reshConut set it.
            if (result<=0) {
                isRepeat=false;
            }else{
                mTxtNumUntreated.setVisibility(View.VISIBLE);
                mTxtNumUntreated.setText(result+"");
                mTxtUntreated.setText("\u5f20\u76f8\u4f3c\u7167\u7247\u672a\u5904\u7406");
            }
        }else{
            numUntreated = WorkApp.workApp.listToDeal.size();
            result = numUntreated-currentNum;
            mTxtNumUntreated.setText(result+"");
            mTxtUntreated.setText("\u5f20\u7167\u7247\u672a\u5904\u7406");
        }
        startAnimationAfterScan(); 
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Refreshes after an album change. isReshUi blocks re-entry until reshConut clears it, which
	 * happens through message 6 here or through dealEnd or pauseEnd during a scan. While isDeal is
	 * true nothing more runs here, so the flag stays set until the scan finishes. Thumbnail paths
	 * are saved on a separate thread; the album helper's update runs on the calling thread before
	 * listToDeal is checked.
	 */
	public void refreshIndexUI() {
		if (!isReshUi) {
			isReshUi = true;
			LogUtils.d(TAG, "refreshIndexUI ");
			if (!isDeal) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						AlbumHelper.getHelper().saveThumPath(context);
					}
				}).start();
				AlbumHelper.getHelper().init(context);
				AlbumHelper.getHelper().dealUpdateImg();
				if (WorkApp.workApp.listToDeal.size() > 0) {
					setArrowAnimation();
					MethodUtils.WriteLog("setArrowAnimation");
					MethodUtils.sendBroadcastReceiver(WorkApp.workApp, "com.cm.photocomb.resh.data");
				} else {
					mLayoutArrowDown.setVisibility(View.GONE);
				}
				this.handler.sendEmptyMessage(6);
			}			
		}
	}

	/**
	 * Opens the classification screen with a numeric type and a tile position.
	 */
	private void toPicClassify(int type,int position) {
		Intent intent = new Intent(context,PictureClassifyActivity.class);
		intent.putExtra("type", type);
		intent.putExtra(IntentCom.Intent_Position,position);
		startActivity(intent);
	}
	
	/**
	 * Bucket tiles always use type 11, plus the bucket name.
	 */
	private void toPicClassify(String bucketName,int position) {
		Intent intent = new Intent(context,PictureClassifyActivity.class);
		intent.putExtra("type", 11);
		intent.putExtra("intent_bucket_name", bucketName);
		intent.putExtra(IntentCom.Intent_Position,position);
		startActivity(intent);
	}


	/**
	 * The right button shows only when the isFirstClassifyPhoto preference is false and
	 * classification is not paused.
	 */
	public void setPortraitWallVisibility() {
		Boolean isLaunch = WorkApp.getShare().getBoolean("isFirstClassifyPhoto");
		if (!isLaunch&&!WorkApp.getPhotoProc().ismClassifyPaused()) {
			mImgRight.setVisibility(View.VISIBLE);
		}else{
			mImgRight.setVisibility(View.GONE);
		}
	}

    /**
     * Returns false before assignViews has run, since mImgRight is still null then.
     */
    public boolean indexImgRightIsShow() {
        boolean shown = false;
        if (mImgRight!=null){
            int visibility = mImgRight.getVisibility();
            if(visibility==View.VISIBLE){
                shown = true;
            }
        }
        return shown;
    }

	/**
	 * Each call with true starts a new infinite 600ms fade on the glow. Passing false hides both
	 * the glow and the arrow layout.
	 */
	public void setMainBtnOutlightVisibility(boolean visible) {
		if (visible) {
			mImgMainBtnOutlight.setVisibility(View.VISIBLE);
			ObjectAnimator alphaMainBtnOutlight = ObjectAnimator.ofFloat(
					mImgMainBtnOutlight, "alpha", 0,1f).setDuration(600);
			alphaMainBtnOutlight.setRepeatCount(ObjectAnimator.INFINITE);
			alphaMainBtnOutlight.setRepeatMode(ObjectAnimator.REVERSE);
			alphaMainBtnOutlight.start();
		}else {
			mImgMainBtnOutlight.setVisibility(View.GONE);
			mLayoutArrowDown.setVisibility(View.GONE);
		}

	}

	/**
	 * Infinite 1s fade loop from from to to, restarting each cycle.
	 */
	public void setAlphaAnimation(View view,float from,float to) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha",from,to);
		animator.setDuration(1000);
		animator.setRepeatCount(ObjectAnimator.INFINITE);
		animator.setRepeatMode(ObjectAnimator.RESTART);
		animator.start();
	}
	
	/**
	 * Infinite 1s vertical loop, restarting each cycle.
	 */
	public void setTransAnimation(View view,float from,float to) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY",from,to);
		animator.setDuration(1000);
		animator.setRepeatCount(ObjectAnimator.INFINITE);
		animator.setRepeatMode(ObjectAnimator.RESTART);
		animator.start();
	}
	
	/**
	 * Inserts the tile before the end tile and repaginates. A remainder of 1 means the end tile
	 * has spilled onto a new page. With 16 tiles, adding one gives 17 and 3 pages: page 2 is
	 * built, and page 1 is refilled with indices 8 to 15. Otherwise only the last page is refilled
	 * up to the list size.
	 */
	private void addIcon(ItemIconModel itemModel) {
		// insert before the trailing "add" item
		mItemIcons.add(mItemIcons.size()-1,itemModel);
		int size = mItemIcons.size();
		int mod = size%pagerNum;
		
		if (mod==0) {
			pagerToale = size/pagerNum;	
		}else{
			pagerToale = (size/pagerNum)+1;
		}
		int last = pagerToale-1;
		if (mod==1) {
			reshPagerData(last);
			
			int lastBefore = pagerToale-2;
			ItemGridItemAdapter itemGridItemAdapter = gridAdapterList.get(lastBefore);
			List<ItemIconModel> list = itemGridItemAdapter.getList();
			list.clear();
			List<ItemIconModel> subList = mItemIcons.subList(pagerNum*(lastBefore),pagerNum*(last));
			list.addAll(subList);
			
			updateView(lastBefore);
			updateView(last);
		}else{
			ItemGridItemAdapter itemGridItemAdapter = gridAdapterList.get(last);
			List<ItemIconModel> list = itemGridItemAdapter.getList();
			list.clear();
			List<ItemIconModel> subList = mItemIcons.subList(pagerNum*(last),size);
			list.addAll(subList);
			updateView(last);
		}	
		
	}
	
	/**
	 * Refills pages 1 onward from mItemIcons after a delete and keeps them in edit status; page 0
	 * is left unchanged. size must be the current tile count.
	 */
	private void refreshPageAfterDelete(int size){
	    for (int i = 1; i < pagerToale; i++) {
	        final List<ItemIconModel> tempList;
	        if ((i) == (pagerToale-1)) {
	            tempList = mItemIcons.subList(pagerNum*i, size);
	        }else{
	            tempList = mItemIcons.subList(pagerNum*i, pagerNum*(i+1));
	        }
	        ItemGridItemAdapter itemGridItemAdapter = gridAdapterList.get(i);
	    
	        List<ItemIconModel> list = itemGridItemAdapter.getList();
	        list.clear();
	        list.addAll(tempList);
	        itemGridItemAdapter.setEditStatus(true);
	        itemGridItemAdapter.notifyDataSetChanged();
	    }
	}
	
	/**
	 * Takes pages 1 onward out of edit status and ends and discards each adapter's running
	 * animators before a delete repaginates.
	 */
	private void cleanDeleteAnim(){
	    for (int i = 1; i < gridAdapterList.size(); i++) {
	        gridAdapterList.get(i).setEditStatus(false);
	        List<ObjectAnimator> animList = gridAdapterList.get(i).getAnimList();
	        if(animList != null && animList.size()>0){
	            for( int j=0; j< animList.size();j++){
	                animList.get(j).end();
	                LogUtils.d(TAG, j+" clear");
	            }
	            animList.clear();
	        }
	    }
	}
	
	/**
	 * Handles the broadcast actions registered in initView. Any exception is logged, and the rest
	 * of that action is skipped.
	 */
	class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
            final String action = intent.getAction();
            // The favorites count goes to page 1, item 0, which is tile index 8.
            if (action.equals("com.cm.photocomb.resh.data.collect")) {
                updateView(1, 0,  Database.getInstance(context).getMyFavoriteCount()+"\u5f20");

            } else if (action.equals("com.cm.photocomb.deal.multiple.photo")) {
                // Only a false flag triggers a refresh and the relay broadcast; a true value also
                // makes AlbumContent stop refreshing until a false value arrives.
                isDealMultiPhoto = intent.getBooleanExtra("is_deal_multi_photo", false);
                if (!isDealMultiPhoto) {
                    LogUtils.d(TAG, "index-IS_DEAL_MULTI_PHOTO");
                    refreshIndexUI();
                    MethodUtils.sendBroadcastReceiver(context, "action.resh.data.system.album.change");
                }
            }else if (action.equals("action_add_icon")) {
                ItemIconModel model = (ItemIconModel) intent.getSerializableExtra(IntentCom.Intent_data);
                addIcon(model);                
            } else if(action.equals("action_resh_img_bucket")){
                // Refreshes album counts for each page from 1 up to pagerToale.
                for (int i = 1; i < pagerToale; i++) {
                    updateView(i);
                }
            }else if(action.equals("action_refresh_person")){
                // Redraws the page-0 person and self counts from a fresh report.
                xPhotoReport = WorkApp.getPhotoProc().getPhotoReport();
                updateView(0, 0,  xPhotoReport.getPersonPhotoNum()+"\u5f20");
                updateView(0, 1,  xPhotoReport.getSelfPhotoNum()+"\u5f20");
            }else if(action.equals("action_create_new_icon")){
                ItemIconModel itemModel = (ItemIconModel) intent.getSerializableExtra(IntentCom.Intent_create_new_icon);
                addIcon(itemModel);
            }else if(action.equals("action_delete_icon")){
                // Finds the tile whose toString equals the string extra and removes the first
                // match. If none matches, the size is unchanged and the pages are still refilled.
                cleanDeleteAnim();
                String itemModelHashCode = intent.getStringExtra(IntentCom.Intent_data);
                for (int i = 0; i < mItemIcons.size(); i++) {
                    if (itemModelHashCode.equals(mItemIcons.get(i).toString())) {
                        mItemIcons.remove( mItemIcons.get(i) );
                        break;
                    }
                }
                int size = mItemIcons.size();
                int tempPageSize = 0;
                if (size%pagerNum==0) {
                    tempPageSize = size/pagerNum;	                    
                }else{
                    tempPageSize = (size/pagerNum)+1;
                }
                // With 17 tiles, a delete leaves 16, so 2 pages against 3. The last page's
                // adapter, dot and view are dropped together, pagerToale becomes 2, and the
                // remaining pages are refilled.
                if (tempPageSize<pagerToale) {
                    gridAdapterList.remove(gridAdapterList.size()-1);
                    dots.removeView(imageViews.get(imageViews.size()-1));
                    imageViews.remove(imageViews.size()-1);
                    views.remove(views.size()-1);
                    pagerAdapter.notifyDataSetChanged();
                    pagerToale = tempPageSize;
                    refreshPageAfterDelete(size);
                    return;
                }else if(tempPageSize==pagerToale){
                    refreshPageAfterDelete(size);
                }
            }else if(action.equals("action_iteniconmodel_rename")){
                String[] names = intent.getStringArrayExtra("Intent_itemicon_rename");
                String oldName = names[0];
                String newName = names[1];
                if(oldName!=null&&newName!=null&&!TextUtils.isEmpty(oldName)&&!TextUtils.isEmpty(newName)){
                    // The search starts at index 8, the second page. For a match at index 13, page
                    // = 1 and index = 5, and that adapter entry is renamed too.
                    for (int i = 8; i < mItemIcons.size(); i++) {
                        if(oldName.equals(mItemIcons.get(i).getName())){
                            mItemIcons.get(i).setName(newName);
                            int page = i / pagerNum;
                            int index = i % pagerNum;
                            gridAdapterList.get(page).getList().get(index).setName(newName);
                            gridAdapterList.get(page).notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }else if(action.equals("action_update_person_scenery")){
                // Redraws the first three page-0 counts from a fresh report.
                LogUtils.d(TAG, "action_update_person_scenery");
                xPhotoReport = WorkApp.getPhotoProc().getPhotoReport();
                updateView(0, 0,  xPhotoReport.getPersonPhotoNum()+"\u5f20");
                updateView(0, 1,  xPhotoReport.getSelfPhotoNum()+"\u5f20");
                updateView(0, 2,  xPhotoReport.getOtherPhotoNum()+"\u5f20");
            }
            }catch(Exception e){
                LogUtils.e( e.toString());
            }
        }
	 }
		
	/**
	 * On any image or video change, unless a multi-photo flag is set or a refresh is already
	 * pending, it posts refreshIndexUI and relays an album-change broadcast. onChange runs on the
	 * looper of the Handler given in initObserver, and the inner Handler posts to that same
	 * looper.
	 */
	class AlbumContent extends ContentObserver {
        public AlbumContent(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			MethodUtils.WriteLog("onChange");
			if (!isDealMultiPhoto && !isReshUi) {
				LogUtils.d(TAG, "AlbumContent onChange");
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						refreshIndexUI();
						isFind = false;
						MethodUtils.sendBroadcastReceiver(context,
								"action.resh.data.system.album.change");
					}
				});
			}

		}

	}
	
    /**
     * Same refresh as AlbumContent, but without the multi-photo and pending checks and without the
     * relay broadcast.
     */
    class VideoContent extends ContentObserver {
        public VideoContent(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    refreshIndexUI();
                    isFind = false;
                }
            });
            
        }

    }

}
