/*
 * Shows a grid of photos, taken from the intent or loaded by bucket id, and lets the user enter an
 * edit mode in which tapping items builds a selection keyed by file path. selectMap is the shared
 * state. The adapter callback fills it, setEditStatus reads its size for the title counter and
 * clears it when edit mode ends, and every bulk action (recycle, private album, favorite, move to
 * album, share, person correction) iterates it. The recycle and private-album actions copy,
 * encrypt and thumbnail each selected file on a background thread, record it in a separate
 * database, then drop it from the photo stores and from picList on the UI thread. initView builds
 * popupWindow before any click can reach an action that dismisses it.
 */
package com.cm.photocomb.ui.index;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.IndexClassifyAdapter;
import com.cm.photocomb.adapter.OtherImgListItemAdapter;
import com.cm.photocomb.adapter.OtherImgListItemAdapter.SelectPerson;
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
import com.cm.photocomb.utils.AlertUtils;
import com.cm.photocomb.utils.DimenUtils;
import com.cm.photocomb.utils.FileUtils;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.utils.ProgressDialogUtil;
import com.cm.photocomb.view.OnRecyclerViewItemClickListener;
import com.cm.photocomb.view.WrapWidthListView;

import eldetor.common.XIO.MsgCallback;
import eldetor.model.XPerson;
import eldetor.model.XPhoto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class OtherImgListActivity extends BaseFragmentActivity {

	private PopupWindow popupWindow;
	private RecyclerView recy_icons;

	/**
	 * The PHOTO_TYPE_* values arrive in the "photo_type" extra and are forwarded to the adapter.
	 * Here only PHOTO_TYPE_LOCAL_ALBUM changes behaviour, by also reading a bucket name for the
	 * adapter.
	 */
	public static final int PHOTO_TYPE_SCENERY = 1001;
	public static final int PHOTO_TYPE_CAMERA = 1000;
	public static final int PHOTO_TYPE_CAPTURE = 1002;
	public static final int PHOTO_TYPE_GROUP = 1003;
	/**
	 * 照片收藏
	 */
	public static final int PHOTO_TYPE_FAVORITE = 1004;
	/**
	 * 食物分类图片
	 */
	public static final int PHOTO_TYPE_FOOD = 1005;
	/**
	 * 本地相册图片列表
	 */
	public static final int PHOTO_TYPE_LOCAL_ALBUM = 1006;

	@ViewInject(R.id.grid)
	private GridView myGrid;

	@ViewInject(R.id.layout_bottom)
	private LinearLayout layout_bottom;

	@ViewInject(R.id.txt_right)
	private TextView txt_right;

	@ViewInject(R.id.txt_title)
	private TextView txt_title;

	@ViewInject(R.id.txt_back)
	private TextView txt_back;

	@ViewInject(R.id.txt_left)
	private TextView txt_left;

	@ViewInject(R.id.txt_remove)
	private TextView txt_remove;

	private OtherImgListItemAdapter imgListItemAdapter;
	List<List<XPhoto>> photoList;
	/**
	 * Request code that links the txt_remove click to the person-correction branch of
	 * onActivityResult.
	 */
	private int REMOVE_PHOTO = 3001;
	private int currentItem = 0;
	/**
	 * Photos listed in the grid. It is filled from the intent in initView and, when bucket_Id is
	 * set, reloaded from storage on every onStart.
	 */
	private List<XPhoto> picList = new ArrayList<XPhoto>();
	/**
	 * Together with isAppAlbum, this picks the source in reshData: the app's own album table
	 * through Database, or system media through AlbumHelper.
	 */
	private String bucket_Id;
	private boolean isAppAlbum;
	private boolean isEditStatus = false;// 是否处在编辑状态
	/**
	 * When true, the correction button txt_remove is shown. Its result is handled under
	 * REMOVE_PHOTO.
	 */
	private boolean isRemove = false;
	private String title = "照片";
	/**
	 * photoType and firstPosition are only forwarded to the adapter in initView.
	 */
	private int photoType;
	private int firstPosition;
	/**
	 * Selection keyed by file path, so tapping the same photo twice removes it instead of adding a
	 * duplicate. Its size drives the "n/total" title and the select-all label.
	 */
	private HashMap<String, XPhoto> selectMap = new HashMap<String, XPhoto>();
	/**
	 * Decides whether txt_left selects everything or clears the selection. The adapter callback
	 * keeps it in step by comparing the selection size with picList.
	 */
	private boolean isSelectedAll = false;
	private List<List<XPhoto>> listScene = new ArrayList<List<XPhoto>>();

	private IndexClassifyAdapter mIndexClassifyAdapter;
	/**
	 * Icons shown in the move popup. The last entry is always the "添加" tile appended in
	 * initPopuptWindow, and onActivityResult inserts new icons before it so it stays last.
	 */
	private List<ItemIconModel> mItemIcons = new ArrayList<ItemIconModel>();
	/**
	 * 本地相册名称
	 */
	private String mBucketName;

	@Override
	protected int getCotentView() {
		return R.layout.activity_img_list;
	}

	@Override
	protected void initString() {

	}

	@Override
	protected void initView() {
		// The title extra may be missing; the empty check below restores the default text.
		title = getIntent().getStringExtra("title");
		bucket_Id = getIntent().getStringExtra(IntentCom.Intent_Bucket_Id);
		isRemove = getIntent().getBooleanExtra(IntentCom.Intent_IS_REMOVE,
				false);
		isAppAlbum = getIntent().getBooleanExtra(IntentCom.Intent_IS_APPALBUM,
				false);
		// Defaults to 0, which matches none of the PHOTO_TYPE_* constants.
		photoType = getIntent().getIntExtra("photo_type", 0);
		if (photoType == PHOTO_TYPE_LOCAL_ALBUM) {
			mBucketName = getIntent().getStringExtra("intent_bucket_name");
		}
		firstPosition = getIntent().getIntExtra(IntentCom.first_position, 0);
		// Unchecked cast of whatever photo list the caller sent. reshData replaces it when a
		// bucket id is present.
		picList = (List<XPhoto>) getIntent().getSerializableExtra(
				IntentCom.Intent_photo);
		if (TextUtils.isEmpty(title)) {
			title = "照片";
		}

		// The screen starts in browse mode: back and "编辑" are visible, the select-all button and
		// bottom bar are hidden. setEditStatus swaps these later.
		txt_back.setVisibility(View.VISIBLE);
		txt_right.setVisibility(View.VISIBLE);
		txt_right.setText("编辑");
		txt_left.setVisibility(View.GONE);
		layout_bottom.setVisibility(View.GONE);
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText(title);

		if (isRemove) {
			txt_remove.setVisibility(View.VISIBLE);
		} else {
			txt_remove.setVisibility(View.GONE);
		}

		// Adapter selection callback. It toggles the photo in selectMap by file path and flips its
		// check mark and mask together. Edit mode stays on while anything is selected and ends
		// when the last item is deselected.
		imgListItemAdapter = new OtherImgListItemAdapter(context,
				new SelectPerson() {

					@Override
					public void select(XPhoto mPhoto, ImageView img_select,
							ImageView img_item_mask) {
						if (selectMap.containsKey(mPhoto.getFile_path())) {
							selectMap.remove(mPhoto.getFile_path());
						} else {
							selectMap.put(mPhoto.getFile_path(), mPhoto);
						}
						// The overlay is toggled from its current visibility rather than from the
						// map, so the two must stay in step.
						if (!img_select.isShown()) {
							img_select.setVisibility(View.VISIBLE);
							img_item_mask.setVisibility(View.VISIBLE);
						} else {
							img_select.setVisibility(View.GONE);
							img_item_mask.setVisibility(View.GONE);
						}
						if (selectMap.size() == 0) {
							setEditStatus(false);
						} else {
							setEditStatus(true);
						}

						// This runs after setEditStatus, which resets the left label to "全选", so
						// this check decides the final label. Example: with 10 photos, selecting
						// the tenth makes the sizes equal, which shows "反选" and sets
						// isSelectedAll.
						if (picList.size() == selectMap.size()) {
							txt_left.setText("反选");
							isSelectedAll = true;
						} else {
							txt_left.setText("全选");
							isSelectedAll = false;
						}

					}
				}, isEditStatus);
		if (photoType == PHOTO_TYPE_LOCAL_ALBUM) {
			imgListItemAdapter.setBucketName(mBucketName);
		}
		imgListItemAdapter.setFirstPosition(firstPosition);
		imgListItemAdapter.setPhotoType(photoType);
		
		// Built here so popupWindow is non-null before any menu action dismisses it.
		initPopuptWindow();
		
	}

	@Override
	protected void onStart() {
		// Reloads before super.onStart each time the screen becomes visible, so returning from
		// other screens shows current contents.
		reshData();
		super.onStart();
	}

	private void reshData() {
		if (!TextUtils.isEmpty(bucket_Id)) {
			if (isAppAlbum) {
				picList = Database.getInstance(context).qureyAlbumDataForID(
						bucket_Id);

			} else {
				picList = AlbumHelper.getHelper().queryImgesForID(bucket_Id);
			}
		}

		// An empty list closes the screen instead of showing an empty grid. Because this runs on
		// every onStart, it also applies when photos were removed elsewhere.
		if (picList.size() == 0) {
			finish();
		} else {
			// The adapter gets the shared selectMap so it can mark the selected items when
			// drawing.
			imgListItemAdapter.setSelectMap(selectMap);
			imgListItemAdapter.setDataList(picList);
			myGrid.setAdapter(imgListItemAdapter);
		}
	}

	/**
	 * 改变编辑按钮为取消，左边按钮为全选
	 * 
	 * @param isEdite
	 *            是否编辑模式
	 */
	private void setEditStatus(boolean isEdite) {

		if (isEdite) {// 当用户点击编辑的时候
			txt_right.setVisibility(View.VISIBLE);
			txt_right.setText("取消");
			txt_back.setVisibility(View.GONE);
			txt_left.setVisibility(View.VISIBLE);
			txt_left.setText("全选");
			layout_bottom.setVisibility(View.VISIBLE);
			// The 50dp bottom margin keeps the last grid row above the action bar that was just
			// made visible. Browse mode uses 2dp.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(DimenUtils.dp2px(context, 2),
					DimenUtils.dp2px(context, 2),
					DimenUtils.dp2px(context, 2), DimenUtils.dp2px(this, 50));
			params.addRule(RelativeLayout.BELOW, R.id.head_layout);
			myGrid.setLayoutParams(params);

			// The title becomes a counter. Example: 3 of 12 photos selected shows "3/12".
			txt_title.setText(selectMap.size() + "/" + picList.size());
		} else {
			txt_title.setText(title);
			// Leaving edit mode always discards the selection, so cancelling never keeps stale
			// picks.
			selectMap.clear();
			imgListItemAdapter.notifyDataSetChanged();
			isEditStatus = false;
			txt_right.setVisibility(View.VISIBLE);
			txt_right.setText("编辑");
			txt_back.setVisibility(View.VISIBLE);
			txt_left.setVisibility(View.GONE);
			layout_bottom.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(DimenUtils.dp2px(context, 2),
					DimenUtils.dp2px(context, 2),
					DimenUtils.dp2px(context, 2),
					DimenUtils.dp2px(context, 2));
			params.addRule(RelativeLayout.BELOW, R.id.head_layout);
			myGrid.setLayoutParams(params);
		}
		isEditStatus = isEdite;
		// The adapter receives the final mode flag only after the views are laid out for it.
		imgListItemAdapter.setEditStatus(isEditStatus);

	}

	@Event(value = { R.id.txt_back,// 返回
			R.id.txt_right,// 编辑
			R.id.txt_delete,// 底部：删除
			R.id.txt_remove,// 底部：更正
			R.id.txt_share,// 底部：分享
			R.id.txt_left,// 全选
			R.id.txt_encode,// 底部：加密
			R.id.txt_move// 底部：移动

	})
	private void onNewClick(View v) {
		// Clicks on the ids listed in the annotation arrive here. Each bottom-bar action first
		// requires a non-empty selection and shows a toast otherwise.
		switch (v.getId()) {
		case R.id.txt_delete:
			if (selectMap.size() == 0) {
				MethodUtils.showToast(context.getApplicationContext(), "请选择要删除的照片");
				return;
			}
			// Delete moves the photos to the recycle store through moveToRecycler. It does not
			// remove the files directly.
			moveToRecycler();
			
			break;
		case R.id.txt_back:
			if (isEditStatus) { // 当是编辑模式的时候
				setEditStatus(false);
			} else {
				finish();
			}
			break;
		case R.id.txt_left:
			if (!isSelectedAll) {
				// Every photo in picList is added by path; entries already present are
				// overwritten. The count therefore equals the number of distinct paths, which
				// matches picList.size() only when paths are unique.
				for (int i = 0; i < picList.size(); i++) {
					selectMap.put(picList.get(i).getFile_path(), picList.get(i));
				}
				imgListItemAdapter.notifyDataSetChanged();
				isSelectedAll = true;
				// setEditStatus(true) resets the label to "全选", so the label is set after it.
				setEditStatus(true);
				txt_left.setText("反选");
			} else {
				selectMap.clear();
				imgListItemAdapter.notifyDataSetChanged();
				isSelectedAll = false;
				// Clearing the selection stays in edit mode, so the title shows "0/n".
				setEditStatus(true);
				txt_left.setText("全选");
			}
			break;
		case R.id.txt_right:
			if (!isEditStatus) {
				setEditStatus(true);
			} else {
				setEditStatus(false);
			}
			break;
		case R.id.txt_remove:
			if (selectMap.size() == 0) {
				MethodUtils.showToast(context.getApplicationContext(), "请选择要更正的图片");
				return;
			}
			
			// The result is handled in onActivityResult with REMOVE_PHOTO, which reads the current
			// selectMap. The selection must therefore still be intact when this screen returns.
			Intent intent = new Intent(context, RemovePhotoActivity.class);
			startActivityForResult(intent, REMOVE_PHOTO);
			break;
		case R.id.txt_encode:
			if (selectMap.size() == 0) {
				MethodUtils.showToast(context.getApplicationContext(),
						getString(R.string.ImgListActivity_toast0));
				return;
			}
			movePriAlbum();
			break;
		case R.id.txt_move:
			
			if (selectMap.size() == 0) {
				MethodUtils.showToast(context.getApplicationContext(), "请选择要移动的图片");
				return;
			}
			// Shows the full-screen popup built in initPopuptWindow. Its size is MATCH_PARENT, so
			// the 0,0 offset covers the whole window.
			if (popupWindow != null) {
				popupWindow.showAtLocation(v,
						Gravity.NO_GRAVITY, 0, 0);
			}
			
			break;
		case R.id.txt_share:
			if (selectMap.size() == 0) {
				MethodUtils.showToast(context.getApplicationContext(), "请选择要分享的图片");
				return;
			}
			// Shares a snapshot of the selected photos in HashMap iteration order, not grid order.
			List<XPhoto> list = new ArrayList<XPhoto>(selectMap.values());
			MethodUtils.shareMorePic(context, list);

			break;
		default:
			break;
		}
	}

	/**
	 * 返回键：编辑模式下退出编辑，否则关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isEditStatus) { // 当处于编辑模式可以取消
				setEditStatus(false);
			} else {
				finish();
			}
		}

		return false;
	}

	@Override
	protected void initData() {

	}

	/**
	 * Builds a list popup of app albums and places it above v. With more than 5 entries the height
	 * is fixed at 300dp; otherwise it is 60dp per entry, so 3 entries give 180dp.
	 */
	private void showPopUp(View v) {
		final List<ImageBucketModel> list = Database.getInstance(context).queryAlbum();
		ImageBucketModel priAlbum = new ImageBucketModel();
		priAlbum.setBucketName("私密相册");
		// This pseudo-entry at index 0 carries no bucket id. The click handler matches it by name
		// and routes it to movePriAlbum instead of moveAlbum.
		list.add(0, priAlbum);
		View layout = View.inflate(context, R.layout.popup_album, null);
		WrapWidthListView listView = (WrapWidthListView) layout
				.findViewById(R.id.xlistview_album);

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView
				.getLayoutParams();
		if (list.size() > 5) {
			layoutParams.height = DimenUtils.dp2px(context, 300);
			listView.setLayoutParams(layoutParams);
		} else {
			layoutParams.height = DimenUtils.dp2px(context, list.size() * 60);
		}

		PopupAlbumAdapter adapter = new PopupAlbumAdapter(context);
		adapter.setDataList(list);
		listView.setAdapter(adapter);
		popupWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if ("私密相册".equals(list.get(position).getBucketName())) {
					movePriAlbum();
				} else {
					moveAlbum(list, position);
				}

			}
		});

		// 需要设置一下此参数，点击外边可消失
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Setting a background drawable together with outside-touchable makes taps outside the
		// popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		int[] location = new int[2];

		// 获取在整个屏幕内的绝对坐标
		v.getLocationOnScreen(location);
		// The y position is the anchor's top minus the list height minus 20dp, so the popup sits
		// just above v.
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
				location[1] - layoutParams.height - DimenUtils.dp2px(context,20));

	}
	
	/**
	 * Albums from Database. An icon at grid position p maps to album index p - 1 here; the list is
	 * reloaded after a new icon is created.
	 */
	private List<ImageBucketModel> mAlbumList;

	/**
	 * Builds the full-screen "move to" popup. It shows a 4-column icon grid: a favorite target at
	 * position 0, album targets after it, and an add tile last.
	 */
	protected void initPopuptWindow() {
		mAlbumList = Database.getInstance(context).queryAlbum();
		View popupWindow_view = ((Activity) context).getLayoutInflater()
				.inflate(R.layout.popup_move, null, false);
		recy_icons = (RecyclerView) popupWindow_view.findViewById(R.id.recy_icons);
		recy_icons.setHasFixedSize(true);
		// Icons with status 1. Removing by index shifts later entries; traced, these eight calls
		// drop original indices 1, 3, 4, 5, 6, 7, 0 and 2, i.e. the first eight. The query must
		// return at least eight entries.
		mItemIcons = Database.getInstance(context).queryIconForStatus(1);
		mItemIcons.remove(1);
		mItemIcons.remove(2);
		mItemIcons.remove(2);
		mItemIcons.remove(2);
		mItemIcons.remove(2);
		mItemIcons.remove(2);
		mItemIcons.remove(0);
		mItemIcons.remove(0);
		// The add tile goes last. The click handler recognises it by position == size - 1.
		ItemIconModel itemModel = new ItemIconModel();
		itemModel.setName("添加");
		itemModel.setImgIcon("icon_home_add");
		itemModel.setIsDelete(0);
		itemModel.setEnd(true);		
		mItemIcons.add(itemModel);
		GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		android.widget.RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recy_icons.getLayoutParams();
		// Rows = ceil(size / 4), capped at 3, and each row is a quarter of the screen width tall
		// so cells are square. Example: 6 icons on a 1080px-wide screen give 2 rows and 540px.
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
		mIndexClassifyAdapter
				.setOnItemClickListener(new OnRecyclerViewItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {
						// Position mapping: 0 goes to favorites, the last position opens icon
						// creation, and any other position moves into mAlbumList[position - 1].
						// This relies on the icons after the first lining up with albums in query
						// order.
						switch (position) {
						case 0:// 收藏
							moveToFavorite();
							break;
						default:
							if (position == mItemIcons.size() - 1) {
								// If status-0 icons exist, AddIconActivity opens; otherwise
								// CreateNewIconActivity opens. Either result comes back under
								// request 3002.
								List<ItemIconModel> tempList = Database
										.getInstance(context).queryIconForStatus(
												0);
								Intent intent;
								if (tempList != null && tempList.size() > 0) {
									intent = new Intent(context,
											AddIconActivity.class);
								} else {
									intent = new Intent(context,
											CreateNewIconActivity.class);
								}
								intent.putExtra("ICON_TYPE", 1);
								startActivityForResult(intent, 3002);

							} else {
								moveAlbum(mAlbumList, position -1 );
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
		// A tap on the popup's backdrop view closes it.
		popupWindow_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});

		popupWindow = new PopupWindow(popupWindow_view,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {

			}
		});

		popupWindow.setBackgroundDrawable(new BitmapDrawable());

	}
	
	/**
	 * 移动到收藏中
	 */
	private void moveToFavorite() {
		// Saves one album entry with album id "-2" and the collect name for each selected photo,
		// on a background thread. The photos stay in the grid.
		int size = selectMap.size();
		popupWindow.dismiss();
		String dialog_title3 = getString(R.string.ImgListActivity_dialog_title3);
		AlertUtils.showPbDialog(this, dialog_title3, size,
				new AsyncTask<Void, Integer, Integer>() {

					protected void onPreExecute() {
						super.onPreExecute();
						// The progress dialog is closed as soon as the task starts, and
						// onProgressUpdate is empty, so no per-photo progress is shown.
						AlertUtils.dismissPbDialog();
						MethodUtils.sendBroadcastReceiver(context,
								"com.cm.photocomb.deal.multiple.photo", true);
					};

					@Override
					protected Integer doInBackground(Void... params) {

						for (String key : selectMap.keySet()) {
							XPhoto xPhoto = selectMap.get(key);
							AlbumAndImgModel albumAndImgModel = new AlbumAndImgModel();
							albumAndImgModel.setAlbum_id("-2");
							albumAndImgModel.setAlbum_name(getResources()
									.getString(R.string.common_collect));
							albumAndImgModel.setImg_path(xPhoto.getFile_path());
							albumAndImgModel.setTime(xPhoto.getCreate_time());
							Database.getInstance(context).save(albumAndImgModel);

						}
						return null;

					}

					@Override
					protected void onProgressUpdate(Integer... values) {

					}

					@Override
					protected void onPostExecute(Integer result) {
						// Only the selection is cleared here. Unlike the other movers, this path
						// does not call setEditStatus(false).
						imgListItemAdapter.notifyDataSetChanged();
						selectMap.clear();
						MethodUtils.sendBroadcastReceiver(context,
								"com.cm.photocomb.deal.multiple.photo", false);

						String toast_collect_success = getString(R.string.ImgBrowseActivity_toast_collect_success);
						MethodUtils.showToast(context.getApplicationContext(),
								toast_collect_success);
					};
				});
	}

	/**
	 * For each selected photo: copy it to a new name, encrypt the copy, save a 100dp thumbnail as
	 * name + "_temp", record the paths in Pridatabase, set status 1 and back up the private
	 * database. Afterwards the whole batch is removed from the local database, AlbumHelper and the
	 * photo processor.
	 */
	private void movePriAlbum() {
		int size = selectMap.size();
		// Needs popupWindow to exist; initPopuptWindow creates it during initView.
		popupWindow.dismiss();

		AlertUtils.showPbDialog(OtherImgListActivity.this, "正在处理", size,
				new AsyncTask<Void, Integer, Integer>() {

					List<XPhoto> listxPhoto;

					protected void onPreExecute() {
						super.onPreExecute();
						MethodUtils.sendBroadcastReceiver(context,
								"com.cm.photocomb.deal.multiple.photo", true);
					};

					@Override
					protected Integer doInBackground(Void... params) {
						int index = 0;
						XPhoto mPhoto = new XPhoto();
						listxPhoto = new ArrayList<XPhoto>();
						for (String key : selectMap.keySet()) {
							mPhoto = selectMap.get(key);
							index++;
							// Progress counts photos processed. With 3 selected, the dialog
							// receives 1, 2, 3 and then the final result 3.
							publishProgress(index);
							// 复制文件并加密
							String strName = FileUtils.getFileName();
							MethodUtils.copyFile(mPhoto.getFile_path(),
									strName);
							MethodUtils.encrypt(strName);
							// 压缩图片并存入手机
							Bitmap bitmap = MethodUtils.getSmallBitmap(
									mPhoto.getFile_path(),
									(int) DensityUtil.dip2px(100f),
									(int) DensityUtil.dip2px(100f));
							FileUtils.saveBitmap(bitmap, strName + "_temp");
							LocaIPriAlbumModel locaPriAlbumModel = new LocaIPriAlbumModel();
							locaPriAlbumModel.setImg_path(mPhoto.getFile_path());
							locaPriAlbumModel.setPri_file_path(strName);
							locaPriAlbumModel.setPri_thum_path(strName
									+ "_temp");
							locaPriAlbumModel.setTime(mPhoto.getCreate_time());
							Pridatabase.getInstance(context).save(
									locaPriAlbumModel);
							Database.getInstance(context).updateStatus(1,
									mPhoto.getFile_path());
							// The backup runs once per photo, not once per batch.
							FileUtils.backupDB_PrivAlbum(context);

							listxPhoto.add(mPhoto);
							if (bitmap != null)
								bitmap.recycle();
						}
						Database.getInstance(context).deleteLocalImg(listxPhoto);
						AlbumHelper.getHelper().init(context);
						AlbumHelper.getHelper().deltePhoto(listxPhoto);
						WorkApp.getPhotoProc().delPhotos(listxPhoto);
						return index;

					}

					@Override
					protected void onProgressUpdate(Integer... values) {
						AlertUtils.setPbDialog(values[0]);
					}

					@Override
					protected void onPostExecute(Integer result) {
						super.onPostExecute(result);
						AlertUtils.setPbDialog(result);
						picList.removeAll(listxPhoto); // on the UI thread, where the grid reads it
						imgListItemAdapter.notifyDataSetChanged();
						selectMap.clear();
						setEditStatus(false);
						MethodUtils.sendBroadcastReceiver(context,
								"com.cm.photocomb.deal.multiple.photo", false);
						ProgressDialogUtil.stopProgress();
						MethodUtils.showToast(getApplicationContext(),
								"已添加到私密相册");
						AlertUtils.dismissPbDialog();
						// Uses the adapter's list to decide whether the last photo is gone and the
						// screen should close.
						if (imgListItemAdapter.getDataList().size() == 0) {
							finish();
						}
					}
				});
	}

	/**
	 * 移动到回收站
	 */
	private void moveToRecycler() {

		// Same pipeline as movePriAlbum, but it records in RecyclerDataBase and backs up the
		// recycler database. It does not dismiss popupWindow because it is reached from the delete
		// button.
		int size = selectMap.size();

		AlertUtils.showPbDialog(OtherImgListActivity.this, "正在处理", size,
				new AsyncTask<Void, Integer, Integer>() {

					List<XPhoto> listxPhoto;

					protected void onPreExecute() {
						super.onPreExecute();
						MethodUtils.sendBroadcastReceiver(context,
								"com.cm.photocomb.deal.multiple.photo", true);
					};

					@Override
					protected Integer doInBackground(Void... params) {
						int index = 0;
						XPhoto mPhoto = new XPhoto();
						listxPhoto = new ArrayList<XPhoto>();
						for (String key : selectMap.keySet()) {
							mPhoto = selectMap.get(key);
							index++;
							publishProgress(index);
							
							// 复制文件并加密
							String strName = FileUtils.getFileName();
							MethodUtils.copyFile(mPhoto.getFile_path(),
									strName);
							MethodUtils.encrypt(strName);
							// 压缩图片并存入手机
							Bitmap bitmap = MethodUtils.getSmallBitmap(
									mPhoto.getFile_path(),
									(int) DensityUtil.dip2px(100f),
									(int) DensityUtil.dip2px(100f));
							FileUtils.saveBitmap(bitmap, strName + "_temp");
							
							RecyclerModel recyclerModel = new RecyclerModel();
							recyclerModel.setImg_path(mPhoto.getFile_path());
							recyclerModel.setRecycler_file_path(strName);
							recyclerModel.setRecycler_thum_path(strName
									+ "_temp");
							recyclerModel.setTime(mPhoto.getCreate_time());
							RecyclerDataBase.getInstance(context).save(
									recyclerModel);
							Database.getInstance(context).updateStatus(1,
									mPhoto.getFile_path());
							FileUtils.backupDB_Recycler(context);
							listxPhoto.add(mPhoto);
							if (bitmap != null)
								bitmap.recycle();
						}
						Database.getInstance(context).deleteLocalImg(listxPhoto);
						AlbumHelper.getHelper().init(context);
						AlbumHelper.getHelper().deltePhoto(listxPhoto);
						WorkApp.getPhotoProc().delPhotos(listxPhoto);
						return index;

					}

					@Override
					protected void onProgressUpdate(Integer... values) {
						AlertUtils.setPbDialog(values[0]);
					}

					@Override
					protected void onPostExecute(Integer result) {
						super.onPostExecute(result);
						AlertUtils.setPbDialog(result);
						picList.removeAll(listxPhoto); // on the UI thread, where the grid reads it
						imgListItemAdapter.notifyDataSetChanged();
						selectMap.clear();
						setEditStatus(false);
						MethodUtils.sendBroadcastReceiver(context,
								"com.cm.photocomb.deal.multiple.photo", false);
						ProgressDialogUtil.stopProgress();
						MethodUtils.showToast(getApplicationContext(),
								"已添加到回收站");
						AlertUtils.dismissPbDialog();
						if (imgListItemAdapter.getDataList().size() == 0) {
							finish();
						}
					}
				});
	}

	/**
	 * 照片移动到相簿
	 */
	private void moveAlbum(List<ImageBucketModel> list,
			int position) {

		// Runs on the UI thread. It saves one AlbumAndImgModel per selected photo with the target
		// album's id and name, then clears the selection, leaves edit mode and broadcasts refresh
		// actions. The photos remain in picList.
		XPhoto mPhoto = new XPhoto();
		popupWindow.dismiss();
		ProgressDialogUtil.startProgress(context, "正在处理");
		for (String key : selectMap.keySet()) {
			mPhoto = selectMap.get(key);
			AlbumAndImgModel albumAndImgModel = new AlbumAndImgModel();
			// Appending "" turns the bucket id into the string the model stores.
			albumAndImgModel.setAlbum_id(list.get(position).getBucketId() + "");
			albumAndImgModel.setAlbum_name(list.get(position).getBucketName());
			albumAndImgModel.setImg_path(mPhoto.getFile_path());
			albumAndImgModel.setTime(mPhoto.getCreate_time());
			Database.getInstance(context).save(albumAndImgModel);

		}
		selectMap.clear();
		setEditStatus(false);
		MethodUtils.sendBroadcastReceiver(
				WorkApp.workApp,
				"com.cm.photocomb.resh.data");
		MethodUtils.sendBroadcastReceiver(context,
				"action_resh_img_bucket");
		ProgressDialogUtil.stopProgress();
		MethodUtils.showToast(getApplicationContext(), "已添加到相册:"
				+ list.get(position).getBucketName());
		popupWindow.dismiss();
		// The grid's list is not changed here, so this closes the screen only if it was already
		// empty.
		if (imgListItemAdapter.getDataList().size() == 0) {
			finish();
		}
	}

	/**
	 * 删除照片
	 */
	private void deleteImg() {
		// After confirmation, removes the selected photos from AlbumHelper, the local and album
		// tables and the photo processor, then from both picList and the adapter's list.
		if (selectMap.size() == 0) {
			MethodUtils.showToast(context.getApplicationContext(), "请选择删除的照片");
		} else {

			new ConfireDialog(context, "", "确定删除照片吗？", new UpdateData() {

				@Override
				public void update() {
					List<XPhoto> list = new ArrayList<XPhoto>();
					for (String key : selectMap.keySet()) {
						list.add(selectMap.get(key));
					}
					AlbumHelper.getHelper().init(context);
					AlbumHelper.getHelper().deltePhoto(list);
					Database.getInstance(context).deleteLocalImg(list);
					Database.getInstance(context).deleteAlbumImg(list);
					WorkApp.getPhotoProc().delPhotos(list);
					picList.removeAll(list);

					imgListItemAdapter.getDataList().removeAll(list);
					imgListItemAdapter.notifyDataSetChanged();
					selectMap.clear();
					setEditStatus(false);
					MethodUtils.sendBroadcastReceiver(
							WorkApp.workApp,
							"com.cm.photocomb.resh.data");
					if (imgListItemAdapter.getDataList().size() == 0) {
						finish();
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

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (data != null && requestCode == REMOVE_PHOTO) {
				// The source person for the correction is fixed at id 1.
				final XPerson oldPerson = new XPerson();
				oldPerson.setPerson_id(1);

				XPerson newPerson = (XPerson) data
						.getSerializableExtra(IntentCom.Intent_person);
				final String personName = data.getStringExtra(IntentCom.Intent_person_name);

				// Paths are collected before the asynchronous call. The UI callbacks re-read
				// selectMap later, so it must not change in between.
				final List<String> listFilePath = new ArrayList<String>();
				for (String key : selectMap.keySet()) {
					listFilePath.add(selectMap.get(key).getFile_path());
				}

				// There are three cases. A typed name that matches a person moves the photos to
				// the first match. An unknown name first creates that person from the first
				// selected file, then looks it up and moves all photos. A chosen person moves them
				// directly. get(0) is safe because txt_remove refuses an empty selection.
				if (newPerson == null && !TextUtils.isEmpty(personName)) {// 新建
					List<XPerson> tList = WorkApp.getPhotoProc()
							.queryPerson(personName);
					if (tList.size() > 0) {// 已存在
						WorkApp.getPhotoProc().changePhotoPerson(listFilePath,
								oldPerson, tList.get(0), new MsgCallback() {

									@Override
									public void callback(int userid, String msg) {

										// The update is posted to the UI thread because it touches
										// the adapter and views.
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												List<XPhoto> list = new ArrayList<XPhoto>();
												for (String key : selectMap
														.keySet()) {
													list.add(selectMap.get(key));
												}
												picList.removeAll(list);

												imgListItemAdapter.getDataList()
														.removeAll(list);
												imgListItemAdapter
														.notifyDataSetChanged();
												selectMap.clear();
												setEditStatus(false);
												if (imgListItemAdapter
														.getDataList().size() == 0) {
													finish();
												}
											}
										});

									}
								});
					} else {// 不存在
						WorkApp.getPhotoProc().createPhotoPerson(
								listFilePath.get(0), oldPerson, personName, -1,
								new MsgCallback() {

									@Override
									public void callback(int userid, String msg) {

										// The lookup repeats after creation to get the stored
										// person. If it still finds nobody, nothing moves and the
										// selection remains.
										List<XPerson> tList = WorkApp
												.getPhotoProc().queryPerson(
														personName);
										if (tList.size() > 0) {// 已存在
											WorkApp.getPhotoProc()
													.changePhotoPerson(
															listFilePath,
															oldPerson,
															tList.get(0),
															new MsgCallback() {

																@Override
																public void callback(
																		int userid,
																		String msg) {
																	runOnUiThread(new Runnable() {

																		@Override
																		public void run() {
																			List<XPhoto> list = new ArrayList<XPhoto>();
																			for (String key : selectMap
																					.keySet()) {
																				list.add(selectMap
																						.get(key));
																			}
																			picList.removeAll(list);

																			imgListItemAdapter
																					.getDataList()
																					.removeAll(
																							list);
																			imgListItemAdapter
																					.notifyDataSetChanged();
																			selectMap
																					.clear();
																			setEditStatus(false);
																			if (imgListItemAdapter
																					.getDataList()
																					.size() == 0) {
																				finish();
																			}
																		}
																	});
																}
															});
										}
									}
								});
					}
				} else {
					WorkApp.getPhotoProc().changePhotoPerson(listFilePath,
							oldPerson, newPerson, new MsgCallback() {

								@Override
								public void callback(int userid, String msg) {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											List<XPhoto> list = new ArrayList<XPhoto>();
											for (String key : selectMap
													.keySet()) {
												list.add(selectMap
														.get(key));
											}
											picList.removeAll(list);

											imgListItemAdapter.getDataList()
													.removeAll(list);
											imgListItemAdapter
													.notifyDataSetChanged();
											selectMap.clear();
											setEditStatus(false);
											if (imgListItemAdapter
													.getDataList().size() == 0) {
												finish();
											}
										}
									});
								}
							});
				}

				// Sent right after the change is started, not after its callback runs.
				MethodUtils.sendBroadcastReceiver(
						WorkApp.workApp,
						"action_update_person_scenery");

			} else if (data != null
					&& requestCode == 3002) {

				ItemIconModel model = (ItemIconModel) data
						.getSerializableExtra(IntentCom.Intent_data);
				// The new icon goes just before the add tile, and size - 2 is its index after
				// insertion. Example: 5 items become 6, and the new one sits at 4.
				mItemIcons.add(mItemIcons.size() - 1, model);
				mIndexClassifyAdapter.notifyItemInserted(mItemIcons.size() - 2);
				mAlbumList = Database.getInstance(context).queryAlbum();
				// The current selection is moved into the last album of the freshly queried list.
				moveAlbum(mAlbumList, mAlbumList.size()-1 );
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recy_icons
						.getLayoutParams();
				int row;
				// Same row and height formula as initPopuptWindow, so the grid grows with the
				// added icon; for example, going from 8 to 9 icons changes 2 rows to 3.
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

			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
