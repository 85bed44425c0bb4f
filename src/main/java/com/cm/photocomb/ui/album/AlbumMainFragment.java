/*
 * Drives the album tab: a title popup picks a section by string code, and getAlbumData switches
 * between a ListView of grouped photos and a two-column grid of photo buckets. The currentItem
 * code, the shared listPhoto and listOther lists and the isReshUi flag link the popup, the title
 * bar buttons and the broadcast receiver to that one refresh path. In the bucket grid, an edit
 * mode lets the user select buckets and either move their photos to the private album or to the
 * recycler. Each of these runs as a background task with a progress dialog and ends by reloading
 * the grid. A receiver registered in initView reloads the visible section when other screens
 * broadcast changes, and restores the list position saved by the scroll listener.
 */
package com.cm.photocomb.ui.album;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.AlbumAdapter;
import com.cm.photocomb.adapter.ClassifyOtherAdapter;
import com.cm.photocomb.adapter.ImgOtherListAdatper;
import com.cm.photocomb.adapter.IndexClassifyAdapter;
import com.cm.photocomb.base.BaseFragment;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.UpdateData;
import com.cm.photocomb.database.AlbumHelper;
import com.cm.photocomb.database.Database;
import com.cm.photocomb.database.Pridatabase;
import com.cm.photocomb.database.RecyclerDataBase;
import com.cm.photocomb.dialog.ConfireDialog;
import com.cm.photocomb.dialog.CreateAlbumDialog;
import com.cm.photocomb.model.ImageBucketModel;
import com.cm.photocomb.model.ItemIconModel;
import com.cm.photocomb.model.LocaIPriAlbumModel;
import com.cm.photocomb.model.LocalAlbumModel;
import com.cm.photocomb.model.RecyclerModel;
import com.cm.photocomb.ui.HomeActivity;
import com.cm.photocomb.ui.menu.EditUsrInfoActivity.UpdateUser;
import com.cm.photocomb.utils.AlertUtils;
import com.cm.photocomb.utils.FileUtils;
import com.cm.photocomb.utils.LogUtils;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.view.MultiStateView;
import com.cm.photocomb.view.OnRecyclerViewItemClickListener;

import eldetor.model.XPhoto;
import eldetor.utils.XUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Views are injected through the xUtils ViewInject annotations and title-bar clicks arrive through
 * the Event-annotated onNewClick; the fragment also listens to its own photo ListView's scroll
 * state.
 */
public class AlbumMainFragment extends BaseFragment implements OnScrollListener{
	private String TAG = AlbumMainFragment.class.getSimpleName();
	@ViewInject(R.id.recycView)
	private RecyclerView recycView;
	//非系统相册适配器
	private ClassifyOtherAdapter  classifyOtherAdapter;
	//系统相册
	private ImgOtherListAdatper pictureListAdatper;
	//相册 适配器
	private AlbumAdapter albumAdapter;
	private DisplayMetrics dm;
	private List<LocalAlbumModel> listAlbum=new ArrayList<LocalAlbumModel>();
	/**
	 * Photos grouped in sublists, as returned by the Database queries; the title count is the sum
	 * of all sublist sizes.
	 */
	private List<List<XPhoto>> listPhoto = new ArrayList<List<XPhoto>>();
	/**
	 * Code of the section on screen: "-1" all photos, "-4" AlbumHelper buckets, "-5" the app's own
	 * albums; it starts at "-1" because initView loads the all-photos list.
	 */
	private String currentItem="-1";
	/**
	 * Re-entry guard for getAlbumData: true only while a load runs, so a nested call during that
	 * load is logged and skipped.
	 */
	private boolean isReshUi;
	private MessageReceiver messageReceiver;
	/**
	 * Tracks whether txt_left last selected every bucket, so the same button toggles between
	 * select all and clear.
	 */
	private boolean isSelectedAll=false;
	/**
	 * Buckets in the grid, from AlbumHelper for "-4" or from Database.queryAlbum for "-5";
	 * select-all copies this whole list into the adapter's selection.
	 */
	private List<ImageBucketModel> listOther=new ArrayList<ImageBucketModel>();
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	@ViewInject(R.id.img_left)
	private ImageView img_left;
	@ViewInject(R.id.txt_right)
	private TextView txt_right;
	@ViewInject(R.id.txt_left)
	private TextView txt_left;
	@ViewInject(R.id.xlistview_img)
	private ListView xlistview;
	@ViewInject(R.id.stateview)
    private MultiStateView multiStateView;
	private PopupWindow popupWindow;
	@ViewInject(R.id.layout_bottom)
	private LinearLayout layout_bottom;
	/**
	 * True while the grid is in selection mode; setEditStatus sets it last, after the adapter's
	 * edit flag and the bar visibility.
	 */
	private boolean isEditeStatus=false;
	@ViewInject(R.id.txt_delete)
	private TextView txt_delete;
	@ViewInject(R.id.txt_encode)
	private TextView txt_encode;
	private RecyclerView recy_icons;
	private List<ItemIconModel> mItemIcons=new ArrayList<ItemIconModel>();
	/**
	 * Popup item highlighted when the popup is built; it is not assigned in this class, so it
	 * stays 0, the position of "-1", matching the initial currentItem.
	 */
	private int currentPosition;
	@ViewInject(R.id.img_title)
	private ImageView img_title;
	private String title_camera_str;
	private String select_all_str;
	private String not_select_all_str;
	private String txt_delete_str;
	private String txt_encode_str;
	private String btn_no_update_str;
	/**
	 * Last first-visible row of the photo list, saved on every scroll state change and used by the
	 * receiver to scroll back after a reload.
	 */
	private int firstVisiblePosition;
	/**
	 * Maps popup positions to section codes: position 0 is "-1", 1 is "-3", 2 is "-4".
	 */
	private String[] items = new String[] {"-1", "-3", "-4"};
	private IndexClassifyAdapter mIndexClassifyAdapter;
	private String unit_zhang;
	public boolean isEditeStatus(){
		return isEditeStatus;
	}
	@Override
	protected int getCotentView() {
		return R.layout.fragment_album;
	}

	@Override
	protected void initString() {
	}

	@Override
	protected void initView() {
		txt_title.setVisibility(View.VISIBLE);
		img_title.setVisibility(View.VISIBLE);
		// Strings are read once here because setEditStatus and the title updates reuse them on
		// every section change.
		title_camera_str=getActivity().getString(R.string.AlbumMainFragment_title);
		not_select_all_str=getActivity().getString(R.string.not_select_all);
		select_all_str=getActivity().getString(R.string.select_all);
		btn_no_update_str=getActivity().getString(R.string.btn_no_update);
		txt_delete_str=getActivity().getString(R.string.txt_delete);
		txt_encode_str=getActivity().getString(R.string.txt_encode);
		txt_title.setText(title_camera_str);
        img_left.setImageResource(R.drawable.icon_navbar_add);
		String txtRightStr = getActivity().getString(R.string.AlbumMainFragment_txt_right);
		txt_right.setText(txtRightStr);
        //注册一个广播
  		messageReceiver=new MessageReceiver();
        // The receiver stays registered until onDestroy; its handler reloads the current section
        // for some of these actions.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cm.photocomb.resh.data");
        filter.addAction("com.cm.photocomb.resh.data.collect");
        filter.addAction("com.cm.photocomb.resh.data.after.reset");
        filter.addAction("action.resh.data.move.to.recycler");
        filter.addAction("action.resh.data.system.album.change");
        context.registerReceiver(messageReceiver, filter);
        // Display metrics are filled before the photo list adapter is built, since that adapter
        // receives dm.
        dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		recycView.setHasFixedSize(true); // 作用类似于ListView的hasFixed
		GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
		layoutManager.setOrientation(GridLayoutManager.VERTICAL);
		recycView.setLayoutManager(layoutManager);
		// The loading page shows first, but the query below runs synchronously, so EMPTY or
		// CONTENT replaces it before initView returns.
		multiStateView.setViewState(MultiStateView.ViewState.LOADING);
		initPopuptWindow();
		listPhoto=Database.getInstance(context).qureyAllPic();
		unit_zhang=getActivity().getString(R.string.unit_zhang);
		// The title is the section name with the photo count in parentheses; two groups of 3 and 5
		// photos give "(8" plus unit_zhang plus ")".
		txt_title.setText(title_camera_str+"("+getImgCountFromPhoto(listPhoto)+unit_zhang+")");
		pictureListAdatper=new ImgOtherListAdatper(listPhoto, context, dm, 1000);
		albumAdapter=new AlbumAdapter(context);
		albumAdapter.setDataList(listAlbum);
		xlistview.setAdapter(pictureListAdatper);
		xlistview.setOnScrollListener(this);
		xlistview.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
			}
			
		});
		// An empty query result switches the state view to its empty page; otherwise the content
		// list is shown.
		if(listPhoto.size()==0){
			multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
			}else{
				multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
				multiStateView.setClickable(false); 
			}
	}
	/**
	 * Opening turns the title arrow from 0 to 180 degrees; closing goes from 180 to 360 rather
	 * than back to 0, so each open and close pair ends at a full turn, which looks the same as the
	 * start.
	 */
	private void initTitle(boolean isShow) {
		if(isShow){
			doRotationAnimation(0, 180);
		}else{
			doRotationAnimation(180, 360);
		}
	}
	/**
	 * 200 ms linear animation of the rotation property; skipped when img_title is null.
	 */
	private void doRotationAnimation(float from,float to){
		if(img_title!=null){
			 ObjectAnimator rotation = ObjectAnimator.ofFloat(img_title, "rotation", from,to);
		     rotation.setDuration(200);
		     rotation.setInterpolator( new LinearInterpolator());
		     rotation.start();
		}
	}
	/**
	 * "-1", "-2" and "-3" use the ListView and hide the side buttons; any other code shows the
	 * bucket grid with the add icon and the edit button.
	 */
	private void reshStatus(String status){
		if("-1".equals(status) || "-2".equals(status) || "-3".equals(status)){
			xlistview.setVisibility(View.VISIBLE);
			recycView.setVisibility(View.GONE);
			txt_left.setVisibility(View.GONE);
			txt_right.setVisibility(View.GONE);
			img_left.setVisibility(View.GONE);
		}else{
			xlistview.setVisibility(View.GONE);
			recycView.setVisibility(View.VISIBLE);
			txt_left.setVisibility(View.GONE);
			txt_right.setVisibility(View.VISIBLE);
			img_left.setVisibility(View.VISIBLE);
		}
	}
	private void addAlbum(){
		showCreateDialog();
	}
	/**
	 * Precondition: classifyOtherAdapter must exist, which only happens after a "-4" or "-5" load.
	 * Entering edit mode clears the selection, shows the bottom bar, swaps the right button text,
	 * offers select-all on the left and hides HomeActivity's menu; leaving reverses these.
	 */
	public void setEditStatus(boolean isEdite){
		if(classifyOtherAdapter.getListSelect()!=null)
			classifyOtherAdapter.getListSelect().clear();
		if(isEdite){
			classifyOtherAdapter.setEdite(true);
			layout_bottom.setVisibility(View.VISIBLE);
			txt_right.setText(btn_no_update_str);
			img_left.setVisibility(View.GONE);
			isSelectedAll=false;
			txt_left.setVisibility(View.VISIBLE);
			txt_left.setText(select_all_str);
			HomeActivity.instance.showMenu(false);
		}else{
			classifyOtherAdapter.setEdite(false);
			layout_bottom.setVisibility(View.GONE);
			txt_right.setText(R.string.AlbumMainFragment_txt_right);
			// The add-album icon returns only when currentItem is "-5"; for "-4" this overrides
			// reshStatus, which had just made it visible.
			img_left.setVisibility(currentItem.equals("-5")?View.VISIBLE:View.GONE);
			txt_left.setVisibility(View.GONE);
			HomeActivity.instance.showMenu(true);
		}
		classifyOtherAdapter.notifyDataSetChanged();
		// onNewClick reads this flag to decide which way the right button toggles.
		isEditeStatus=isEdite;
	}
	/**
	 * The dialog hands back the entered name; a new album marked non-system is saved, then the
	 * screen switches to the "-5" section so the album appears.
	 */
	private void showCreateDialog(){
		 new CreateAlbumDialog(getActivity(), "",new UpdateUser() {
    		@Override
    		public void update(String userName) {
    			
    			LocalAlbumModel locaAlbum=new LocalAlbumModel();
    			locaAlbum.setName(userName);
    			locaAlbum.setIsSystemAblum(false);
    			Database.getInstance(context).save(locaAlbum);
    			currentItem="-5";
    			getAlbumData("-5");
    		}
    	}).show();
	}
	/**
	 * Builds the full-screen section picker. Names and icons come from two parallel string arrays,
	 * so icons needs at least as many entries as names.
	 */
	protected void initPopuptWindow() {
		View popupWindow_view=((Activity) context).getLayoutInflater().inflate(R.layout.popup_index_classify, null,false);
		recy_icons=(RecyclerView)popupWindow_view.findViewById(R.id.recy_icons);
		recy_icons.setHasFixedSize(true); // 作用类似于ListView的hasFixed
		String[] names = getResources().getStringArray(R.array.item_album_name);
		String[] icons = getResources().getStringArray(R.array.item_album_icon);
		for (int i = 0, size = names.length; i < size; i++) {
			ItemIconModel itemModel = new ItemIconModel();
			itemModel.setName(names[i]);
			itemModel.setImgIcon(icons[i]);
			mItemIcons.add(itemModel);
		}
		GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
		layoutManager.setOrientation(GridLayoutManager.VERTICAL);
		LinearLayout.LayoutParams LP = (android.widget.LinearLayout.LayoutParams)recy_icons.getLayoutParams();
		// Grid height is ceil(count / 4) rows capped at 3, each row a quarter of the screen width
		// tall; 6 icons on a 1080-wide screen give 2 rows of 270, so 540 pixels.
		int row=0;
		if(mItemIcons.size()%4==0){
			row=mItemIcons.size()/4;
		}else{
			row=mItemIcons.size()/4 +1;
		}
		if(row>3) row=3;
		// The cast truncates the per-row height before it is multiplied by row.
		int height=(int) (WorkApp.mScreenWidth/4.0f)*row;
		LP.height=height;
		recy_icons.setLayoutParams(LP);
		recy_icons.setLayoutManager(layoutManager);
		mIndexClassifyAdapter=new IndexClassifyAdapter(context, mItemIcons);
		mIndexClassifyAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {

			@Override
			public void onItemClick(View view, int postion) {
				// Position 1 is "-3", which only opens the gesture password screen, so currentItem
				// and the highlighted item stay unchanged for it.
				if(postion!=1){
					currentItem=items[postion];
					//改变状态
					getAlbumData(items[postion]);
					int oldPosition=mIndexClassifyAdapter.getCurrentPosition();
					mIndexClassifyAdapter.setCurrentPosition(postion);
					// Both the new and the previous highlighted item are redrawn so that only one
					// shows as current.
					mIndexClassifyAdapter.notifyItemChanged(postion);
					mIndexClassifyAdapter.notifyItemChanged(oldPosition);
				}else {
					getAlbumData(items[postion]);
				}
				// The popup closes after any pick; its dismiss listener then turns the arrow back.
				if(popupWindow!=null&&popupWindow.isShowing()){
					popupWindow.dismiss();
				}
			}
		});
		mIndexClassifyAdapter.setCurrentPosition(currentPosition);
		recy_icons.setAdapter(mIndexClassifyAdapter);
		// Tapping the full-screen backdrop outside the icon grid closes the popup.
		popupWindow_view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		// Full-screen and focusable, so while shown it takes touches and the back key ahead of the
		// fragment.
		popupWindow = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
	    // Every way of closing the popup, whether an outside touch, a backdrop tap or an item
	    // pick, runs this listener, which keeps the arrow in step with the popup.
	    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				initTitle(false);
			}
		});
		// A background drawable is set so that the outside-touch setting takes effect on platform
		// versions that ignore it without one.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	
	@Override
	protected void initData() {
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	/**
	 * Single handler for the title bar and bottom edit bar buttons, bound by the xUtils Event
	 * annotation.
	 */
	@Event(value={R.id.txt_delete,R.id.txt_left,R.id.img_left,R.id.txt_title,R.id.txt_right,R.id.txt_encode})
	private void onNewClick(View v){
		switch (v.getId()) {
		case R.id.txt_delete:
			// The bottom delete button moves the selected buckets' photos into the recycler rather
			// than erasing them outright.
			moveImgBucketsToRecy();
			break;
		case R.id.txt_left:
			// Both branches clear the selection first, so select-all never leaves duplicate
			// entries in it.
			if(isSelectedAll){
				classifyOtherAdapter.getListSelect().clear();
				classifyOtherAdapter.notifyDataSetChanged();
				isSelectedAll=false;
				txt_left.setText(select_all_str);
			}else{
				classifyOtherAdapter.getListSelect().clear();
				classifyOtherAdapter.getListSelect().addAll(listOther);
				classifyOtherAdapter.notifyDataSetChanged();
				isSelectedAll=true;
				txt_left.setText(not_select_all_str);
			}
			break;
		case R.id.img_left:
			addAlbum();
			break;
		case R.id.txt_title:
			if(popupWindow!=null){
				// Drops the popup below the title and starts the arrow rotation; dismissal turns
				// it back.
				popupWindow.showAsDropDown(v);
				initTitle(true);
			}
			break;
		case R.id.txt_right:
			// Toggles edit mode, which needs a bucket adapter; see setEditStatus.
			if(isEditeStatus){
				setEditStatus(false);
			}else{
				setEditStatus(true);
			}
			break;
		case R.id.txt_encode:
			encodeImgBuckets();
			break;
		default:
			break;
		}
	}
	@Override
	public void onDestroy() {
		// Unregisters the receiver added in initView so broadcasts stop reaching this fragment
		// once it is destroyed.
		if(messageReceiver!=null)
		getActivity().unregisterReceiver(messageReceiver);
		super.onDestroy();
	}
	
	/**
	 * Loads and shows the section for a code. The flag makes the method non-reentrant: a call made
	 * while another runs is logged and dropped, not queued. Each data branch ends by choosing
	 * between the empty and content pages of the state view.
	 */
	private void getAlbumData(String status){
		if(isReshUi){
			LogUtils.d(TAG, "getAlbumData is running");
		}else{
			isReshUi=true;
			LogUtils.d(TAG, "getAlbumData start");
			// "-3" skips the layout switch because it opens the gesture activity instead of
			// showing data here.
			if(!"-3".equals(status)) reshStatus(status);
			if("-1".equals(status)){
				listPhoto=Database.getInstance(context).qureyAllPic();
				txt_title.setText(title_camera_str+"("+getImgCountFromPhoto(listPhoto)+unit_zhang+")");
				pictureListAdatper.setListsClear(listPhoto);
				// The adapter is set again after its lists are replaced, which puts the ListView
				// back at the top; the receiver restores the position afterwards with
				// setSelection.
				xlistview.setAdapter(pictureListAdatper);
				if(listPhoto.size()==0){
					multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
					}else{
						multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
						multiStateView.setClickable(false); 
					}
			}else if("-3".equals(status)){
				// With no stored gesture password GesturePwdActivity gets type 0, with one it gets
				// type 1.
				if(TextUtils.isEmpty(WorkApp.getShare().getString("pri_album_gesture_pw"))){
					ToActivity(GesturePwdActivity.class, 0);
				}else{
					ToActivity(GesturePwdActivity.class, 1);
				}
			}else if("-4".equals(status)){
				// AlbumHelper is initialised with the context before it is queried.
				AlbumHelper.getHelper().init(context);
				listOther=AlbumHelper.getHelper().getImagesBucketList(false);
				String title_other= getActivity().getString(R.string.AlbumMainFragment_title_other);
				txt_title.setText(title_other+"("+getImgCountFromAlbum(listOther)+unit_zhang+")");
				// A new adapter is made on each load, so any earlier selection is gone;
				// setEditStatus(false) then resets the edit bar to match.
				classifyOtherAdapter=new ClassifyOtherAdapter(listOther, context);
				recycView.setAdapter(classifyOtherAdapter);
				setEditStatus(false);
				if(listOther.size()==0){
					multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
					}else{
						multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
						multiStateView.setClickable(false); 
				}
			}else if("-2".equals(status)){
				// The "-2" section uses the same grouped-photo list and adapter as "-1", with its
				// own title and empty message.
				listPhoto=Database.getInstance(context).qureyAlbumData(status);
				txt_title.setText("我的收藏"+"("+getImgCountFromPhoto(listPhoto)+unit_zhang+")");
				pictureListAdatper.setListsClear(listPhoto);
				xlistview.setAdapter(pictureListAdatper);
				if(listPhoto.size()==0){
					multiStateView.setEmptyViewContent("亲，赶紧去收藏图片吧");
					multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
					}else{
						multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
						multiStateView.setClickable(false); 
				}
			}else if("-5".equals(status)){
				AlbumHelper.getHelper().init(context);
				// App-created albums come from the app database rather than AlbumHelper, and only
				// this adapter has name editing enabled.
				listOther=Database.getInstance(context).queryAlbum();
				txt_title.setText("我的相册"+"("+getImgCountFromAlbum(listOther)+unit_zhang+")");
				classifyOtherAdapter=new ClassifyOtherAdapter(listOther, context);
				classifyOtherAdapter.setEnableEditName(true);
				recycView.setAdapter(classifyOtherAdapter);
				setEditStatus(false);
				if(listOther.size()==0){
					multiStateView.setEmptyViewContent("您还没有相册，点击开始创建吧");
					multiStateView.setEmptyViewImg(R.drawable.icon_album_default_big);
					multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
				}else{
					multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
					multiStateView.setClickable(false); 
				}
			}
			// Cleared only after the branch finishes, so the next call can run.
			isReshUi=false;
			LogUtils.d(TAG, "getAlbumData end");
		}
	}	
    /**
     * Sums the sizes of all photo groups; an empty list gives 0.
     */
    private int getImgCountFromPhoto(List<List<XPhoto>> listPhoto){
    	int numc=0;
    	for (int i = 0; i < listPhoto.size(); i++) {
    		numc=numc+listPhoto.get(i).size();
		}
    	return numc;
    }
    /**
     * Sums the image lists of every bucket; buckets holding 4 and 10 images give 14.
     */
    private int getImgCountFromAlbum(List<ImageBucketModel> listPhoto){
    	int numc=0;
    	for (int i = 0; i < listPhoto.size(); i++) {
    		numc=numc+listPhoto.get(i).getImageList().size();
		}
    	return numc;
    }
	
	/**
	 * Starts an activity with an int extra stored under the key "type".
	 */
	private void ToActivity(Class<?> toClass,int type) {
		Intent intent = new Intent(context, toClass);
		intent.putExtra("type", type);
		startActivity(intent);
	}
	private void deleteImgBuckets(){
		final List<ImageBucketModel> listSelect = classifyOtherAdapter.getListSelect();
		if(listSelect.size()==0){
			String toast1 = getActivity().getString(R.string.AlbumMainFragment_toast1);
			MethodUtils.showToast(context.getApplicationContext(),toast1);
		}else{
			String content = getActivity().getString(R.string.AlbumMainFragment_dialog_delete_content);
			new ConfireDialog(context, "", content, new UpdateData() {
					@Override
					public void update() {
					final List<XPhoto> deleteList=new ArrayList<XPhoto>();
					for (ImageBucketModel imgBucketModel : listSelect) {
						LogUtils.d("imgBucketModel.isAppAlbum()="+imgBucketModel.isAppAlbum());
						if(imgBucketModel.isAppAlbum()){
							deleteList.addAll(Database.getInstance(context).qureyAlbumDataForID(imgBucketModel.getBucketId()));	
							Database.getInstance(context).deleteLocalAlbumModel(new String(imgBucketModel.getBucketId()));
						}else{
							deleteList.addAll(AlbumHelper.getHelper().queryImgesForID(imgBucketModel.getBucketId()));
						}
					}
					AlbumHelper.getHelper().init(context);
					AlbumHelper.getHelper().deltePhoto(deleteList);
					Database.getInstance(context).deleteLocalImg(deleteList);
					Database.getInstance(context).deleteAlbumImg(deleteList);
					WorkApp.getPhotoProc().delPhotos(deleteList);
					listOther.removeAll(listSelect);
					classifyOtherAdapter.getDataList().removeAll(deleteList);
					classifyOtherAdapter.notifyDataSetChanged();
					listSelect.clear();
					setEditStatus(false);
					MethodUtils.sendBroadcastReceiver(WorkApp.workApp, "com.cm.photocomb.resh.data");
					classifyOtherAdapter.getDataList().size();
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
	/**
	 * Moves the photos of every selected bucket into the private album and removes them from the
	 * normal library; with nothing selected it only shows a toast.
	 */
	private void encodeImgBuckets(){
		final List<ImageBucketModel> listSelect = classifyOtherAdapter.getListSelect();
		if(listSelect.size()==0){
			String toast2 = getActivity().getString(R.string.AlbumMainFragment_toast2);
			MethodUtils.showToast(context.getApplicationContext(),toast2);
		}else{
			// Photos are collected on the main thread before the task starts: app albums are read
			// from the app database by bucket id, other buckets from AlbumHelper. The list size
			// becomes the progress dialog's maximum.
			final List<XPhoto> deleteList=new ArrayList<XPhoto>();
			for (ImageBucketModel imgBucketModel : listSelect) {
				if(imgBucketModel.isAppAlbum()){
					deleteList.addAll(Database.getInstance(context).qureyAlbumDataForID(imgBucketModel.getBucketId()));
				}else{
					deleteList.addAll(AlbumHelper.getHelper().queryImgesForID(imgBucketModel.getBucketId()));
				}
			}
			String title_alert = getActivity().getString(R.string.AlbumMainFragment_title_alert);
			AlertUtils.showPbDialog(context, title_alert, deleteList.size(),new AsyncTask<Void, Integer, Integer>() {
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// Sending true marks the start of a multi-photo operation; onPostExecute sends
					// false when it ends.
					MethodUtils.sendBroadcastReceiver(context, "com.cm.photocomb.deal.multiple.photo", true);
				}
				@Override
				protected Integer doInBackground(Void... params) {
					int i=0;
					for (XPhoto xPhoto : deleteList) {
						// Each photo is copied to a freshly generated file name, the copy is
						// passed to MethodUtils.encrypt, and a 100 dp thumbnail is saved under the
						// same name plus "_temp".
						String strName = FileUtils.getFileName();
						MethodUtils.copyFile(xPhoto.getFile_path(), strName);
						MethodUtils.encrypt(strName);
						Bitmap bitmap = XUtils.getThumbImg(xPhoto.getFile_path(),DensityUtil.dip2px(100),DensityUtil.dip2px(100));
						FileUtils.saveBitmap(bitmap, strName+"_temp");
						LocaIPriAlbumModel model=new LocaIPriAlbumModel();
						model.setImg_path(xPhoto.getFile_path());
						model.setPri_file_path(strName);
						model.setPri_thum_path(strName+"_temp");
						model.setTime(xPhoto.getCreate_time());
						// The photo's status in the app database is set to 1 and a private-album
						// record with both paths and the original time is saved.
						Database.getInstance(context).updateStatus(1, xPhoto.getFile_path());
						Pridatabase.getInstance(context).save(model);
						i++;
						// Progress is the count of finished photos, for example 3 after the third
						// of 10.
						publishProgress(i);
					}
					// The private-album database is backed up before the originals are removed
					// from the app database, from the device via AlbumHelper and from the photo
					// processor.
					FileUtils.backupDB_PrivAlbum(context);
					Database.getInstance(context).deleteLocalImg(deleteList);
					AlbumHelper.getHelper().init(context);
					AlbumHelper.getHelper().deltePhoto(deleteList);
					WorkApp.getPhotoProc().delPhotos(deleteList);
					return i;
				}
				@Override
				protected void onProgressUpdate(Integer... values) {
					AlertUtils.setPbDialog(values[0]);
				}
				@Override
				protected void onPostExecute(Integer result) {
					super.onPostExecute(result);
					// Sets the dialog to the final count, reloads the "-4" grid, tells other
					// screens to refresh and ends the multi-photo state before closing the dialog.
					AlertUtils.setPbDialog(result);
					getAlbumData("-4");
					String toast3 = getActivity().getString(R.string.AlbumMainFragment_toast3);
					MethodUtils.showToast(context.getApplicationContext(),toast3);
					MethodUtils.sendBroadcastReceiver(WorkApp.workApp, "com.cm.photocomb.resh.data");
					MethodUtils.sendBroadcastReceiver(context, "com.cm.photocomb.deal.multiple.photo", false);
					AlertUtils.dismissPbDialog();
				}
			});
			
		}
	}

	/**
	 * Same pipeline as encodeImgBuckets, but the records go to the recycler database and its
	 * backup; only the dialog title and the toast text differ.
	 */
	private void moveImgBucketsToRecy(){
		final List<ImageBucketModel> listSelect = classifyOtherAdapter.getListSelect();
		if(listSelect.size()==0){
			String toast1 = getActivity().getString(R.string.AlbumMainFragment_toast1);
			MethodUtils.showToast(context.getApplicationContext(),toast1);
		}else{
			// Built on the main thread from the selection, as in encodeImgBuckets; the background
			// task only reads it.
			final List<XPhoto> deleteList=new ArrayList<XPhoto>();
			for (ImageBucketModel imgBucketModel : listSelect) {
				if(imgBucketModel.isAppAlbum()){
					deleteList.addAll(Database.getInstance(context).qureyAlbumDataForID(imgBucketModel.getBucketId()));
				}else{
					deleteList.addAll(AlbumHelper.getHelper().queryImgesForID(imgBucketModel.getBucketId()));
				}
			}
			String title_alert = getActivity().getString(R.string.ImgBrowseActivity_dialog_title2);
			AlertUtils.showPbDialog(context, title_alert, deleteList.size(),new AsyncTask<Void, Integer, Integer>() {
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					MethodUtils.sendBroadcastReceiver(context, "com.cm.photocomb.deal.multiple.photo", true);
				}
				@Override
				protected Integer doInBackground(Void... params) {
					int i=0;
					for (XPhoto xPhoto : deleteList) {
						String strName = FileUtils.getFileName();
						MethodUtils.copyFile(xPhoto.getFile_path(), strName);
						MethodUtils.encrypt(strName);
						Bitmap bitmap = XUtils.getThumbImg(xPhoto.getFile_path(),DensityUtil.dip2px(100),DensityUtil.dip2px(100));
						FileUtils.saveBitmap(bitmap, strName+"_temp");
						// Recycler record keeps the original path, the copied file, its "_temp"
						// thumbnail and the original time.
						RecyclerModel model=new RecyclerModel();
						model.setImg_path(xPhoto.getFile_path());
						model.setRecycler_file_path(strName);
						model.setRecycler_thum_path(strName+"_temp");
						model.setTime(xPhoto.getCreate_time());
						Database.getInstance(context).updateStatus(1, xPhoto.getFile_path());
						RecyclerDataBase.getInstance(context).save(model);
						i++;
						publishProgress(i);
					}
					// The recycler database is backed up before the originals are deleted from the
					// app database, the device and the photo processor.
					FileUtils.backupDB_Recycler(context);
					Database.getInstance(context).deleteLocalImg(deleteList);
					AlbumHelper.getHelper().init(context);
					AlbumHelper.getHelper().deltePhoto(deleteList);
					WorkApp.getPhotoProc().delPhotos(deleteList);
					return i;
				}
				@Override
				protected void onProgressUpdate(Integer... values) {
					AlertUtils.setPbDialog(values[0]);
				}
				@Override
				protected void onPostExecute(Integer result) {
					super.onPostExecute(result);
					AlertUtils.setPbDialog(result);
					// The grid is reloaded as "-4" after the move, so the moved buckets disappear
					// from view.
					getAlbumData("-4");
					String toast3 = getActivity().getString(R.string.ImgBrowseActivity_toast5);
					MethodUtils.showToast(context.getApplicationContext(),toast3);
					MethodUtils.sendBroadcastReceiver(WorkApp.workApp, "com.cm.photocomb.resh.data");
					MethodUtils.sendBroadcastReceiver(context, "com.cm.photocomb.deal.multiple.photo", false);
					AlertUtils.dismissPbDialog();
				}
			});
			
		}
	}
	/**
	 * Every scroll state records the first visible row, so the saved value is current whenever a
	 * reload follows a scroll.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			firstVisiblePosition=xlistview.getFirstVisiblePosition();
			LogUtils.d(TAG, firstVisiblePosition+"IDLE");
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 手指拖动
			firstVisiblePosition=xlistview.getFirstVisiblePosition();
			LogUtils.d(TAG, firstVisiblePosition+"TOUCH_SCROLL");
			break;
		case OnScrollListener.SCROLL_STATE_FLING: // 滚动
			firstVisiblePosition=xlistview.getFirstVisiblePosition();
			LogUtils.d(TAG, firstVisiblePosition+"FLING");
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	/**
     * 消息广播器（广播管理消息）
     *
     */
    class MessageReceiver extends BroadcastReceiver {
    	
        /**
         * Reloads only when the matching section is on screen. A collect action just redraws the
         * photo list; after.reset and album change reload "-1" and scroll back to the saved row;
         * album change also reloads "-4" without restoring scroll; the recycler action is only
         * logged.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Any exception during a reload is logged here, so it does not escape onReceive.
        	try{
        	String action = intent.getAction();	
        	if (action.equals("com.cm.photocomb.resh.data.collect")) {
        		pictureListAdatper.notifyDataSetChanged();
			}else if(action.equals("com.cm.photocomb.resh.data.after.reset")){
				if("-1".equals(currentItem)){
				getAlbumData(currentItem);
				// setSelection runs after getAlbumData has reset the adapter, which would
				// otherwise leave the list at the top.
				xlistview.setSelection(firstVisiblePosition);
				}
				LogUtils.d(TAG, firstVisiblePosition+"-ACTION_RESH_DATA_AFATER_RESET");
			}else if(action.equals("action.resh.data.move.to.recycler")){
				LogUtils.d(TAG, firstVisiblePosition+"-ACTION_RESH_DATA_MOVE_TO_RECYCLER");
			}else if(action.equals("action.resh.data.system.album.change")){
				LogUtils.d(TAG, firstVisiblePosition+"-ACTION_RESH_DATA_STSTEM_ALBUM_CHANGE");
				if("-1".equals(currentItem)){
					getAlbumData(currentItem);
					xlistview.setSelection(firstVisiblePosition);
				}else if("-4".equals(currentItem)){
					getAlbumData(currentItem);
				}
			}
        	}catch(Exception e){
        		LogUtils.e(e.toString());
        	}
        }
    }

}
