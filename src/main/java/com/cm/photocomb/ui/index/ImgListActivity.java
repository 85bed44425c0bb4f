/*
 * Shows the photos of one person in a grid and lets the user select some of them and move, share,
 * encrypt, bin or reassign them. The person comes from the launching Intent and is reloaded by id
 * in reshData on every onResume, which rebinds picList to the grid adapter. Tapping a photo calls
 * the adapter's SelectPerson callback, which toggles its entry in selectMap; that same map object
 * is handed to the adapter, and setEditStatus switches the toolbar and bottom bar between browse
 * and edit mode. Each action reads selectMap, updates the databases and PhotoProc, removes the
 * photos from picList, clears the selection and leaves edit mode, finishing the screen once the
 * adapter's list is empty.
 */
package com.cm.photocomb.ui.index;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.ImgListItemAdapter;
import com.cm.photocomb.adapter.IndexClassifyAdapter;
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

import eldetor.PhotoProcDao;
import eldetor.common.XIO;
import eldetor.model.XPerson;
import eldetor.model.XPhoto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class ImgListActivity extends BaseFragmentActivity {

	private static final String TAG = ImgListActivity.class.getSimpleName();

	/**
	 * Person whose photos are shown; replaced with a fresh copy from xPersonDao in reshData, and a
	 * null value at either point ends the screen.
	 */
	private XPerson xPerson;

	@ViewInject(R.id.img_right3)
	private ImageButton img_right3;

	@ViewInject(R.id.txt_back)
	private TextView txt_back;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	@ViewInject(R.id.txt_right)
	private TextView txt_right;

	/**
	 * Action bar with move, share, delete, remove and encode; visible only in edit mode.
	 */
	@ViewInject(R.id.layout_bottom)
	private LinearLayout layout_bottom;
	/**
	 * Select-all / unselect-all toggle, shown only in edit mode; its label follows isSelectedAll.
	 */
	@ViewInject(R.id.txt_left)
	private TextView txt_left;

	@ViewInject(R.id.grid)
	private GridView myGrid;

	private ImgListItemAdapter imgListItemAdapter;

	private String txt_right_text;

	/**
	 * Request code for RemovePhotoActivity, matched in onActivityResult; the add-icon activities
	 * use the literal 3002 instead.
	 */
	private int REMOVE_PHOTO = 3001;
	/**
	 * Read from the "photo_type" extra (default 0) and only forwarded to the adapter.
	 */
	private int photoType;

	private String unselect_all_txt, select_all_txt, cancel_txt;
	private int currentItem = 0;
	/**
	 * Chooses which of the person's lists reshData shows: PICTURE_SELFPIC gives the self-photo
	 * list, PICTURE_PORTRAIT and any other value the normal photo list.
	 */
	private int vCameraType = 0;

	// 图片显示
	public static final int PICTURE_PORTRAIT = 0;
	public static final int PICTURE_SELFPIC = 1;

	/**
	 * Replaced by the person's list on every reshData; the actions remove moved or deleted photos
	 * from it in place.
	 */
	private List<XPhoto> picList = new ArrayList<XPhoto>();

	/**
	 * Forwarded unchanged to the adapter in initView.
	 */
	private int firstPosition;
	private int secondPostion;
	private boolean isEditStatus = false;
	/**
	 * Selected photos keyed by photo id, so selecting the same id twice keeps one entry; shared by
	 * reference with the adapter through setSelectMap, so clearing it here changes what the grid
	 * marks after notifyDataSetChanged.
	 */
	private HashMap<Integer, XPhoto> selectMap = new HashMap<Integer, XPhoto>();

	/**
	 * True when every photo in picList is selected; decides whether the txt_left tap selects or
	 * clears all.
	 */
	private boolean isSelectedAll = false;

	@Override
	protected int getCotentView() {
		return R.layout.activity_img_list;
	}

	@Override
	protected void initView() {
		vCameraType = getIntent().getIntExtra(IntentCom.Intent_CameraType, PICTURE_PORTRAIT);
		xPerson = (XPerson) getIntent().getSerializableExtra(IntentCom.Intent_person);
		photoType = getIntent().getIntExtra("photo_type", 0);
		firstPosition = getIntent().getIntExtra(IntentCom.first_position, 0);
		// Without a person there is nothing to list, so the activity closes before any view setup
		// or adapter creation.
		if (xPerson == null) {

			finish();
		} else {
			txt_back.setVisibility(View.VISIBLE);
			txt_right.setVisibility(View.VISIBLE);
			txt_right.setText(txt_right_text);
			txt_left.setVisibility(View.GONE);
			layout_bottom.setVisibility(View.GONE);

			txt_title.setVisibility(View.VISIBLE);
			txt_title.setText(xPerson.getPerson_name());

			// The callback below runs for each tapped photo and keeps the map, the item overlay,
			// edit mode and the select-all label in step.
			imgListItemAdapter = new ImgListItemAdapter(context, xPerson, vCameraType, new ImgListItemAdapter.SelectPerson() {

				@Override
				public void select(XPhoto xPhoto, ImageView img_select, ImageView img_item_mask) {
					// Toggle: a second tap on the same photo id removes it again.
					if (selectMap.containsKey(xPhoto.getPhoto_id())) {
						selectMap.remove(xPhoto.getPhoto_id());
					} else {
						selectMap.put(xPhoto.getPhoto_id(), xPhoto);
					}

					// The tick and mask are flipped from the view's current visibility, not read
					// from selectMap.
					if (!img_select.isShown()) {
						img_select.setVisibility(View.VISIBLE);
						img_item_mask.setVisibility(View.VISIBLE);
					} else {
						img_select.setVisibility(View.GONE);
						img_item_mask.setVisibility(View.GONE);
					}

					// Deselecting the last photo leaves edit mode; any selection enters it, which
					// also refreshes the "n/total" title.
					if (selectMap.size() == 0) {
						setEditStatus(false);
					} else {
						setEditStatus(true);
					}

					// Runs after setEditStatus because that call resets txt_left to the select-all
					// label; for example with 5 photos and all 5 selected the label becomes
					// unselect-all and isSelectedAll is true.
					if (picList.size() == selectMap.size()) {
						txt_left.setText(unselect_all_txt);
						isSelectedAll = true;
					} else {
						txt_left.setText(select_all_txt);
						isSelectedAll = false;
					}
				}
			}, isEditStatus);
			imgListItemAdapter.setFirstPosition(firstPosition);
			imgListItemAdapter.setPhotoType(photoType);

			// The person with id 1 is excluded from the browse counter.
			if (xPerson.getPerson_id() != 1) {

				// 更新人物的查看次数
				WorkApp.getPhotoProc().incPersonBrowseTimes(xPerson);
			}
			// The move popup is built once here; later album changes reach it only through the
			// 3002 result.
			initPopuptWindow();
		}
	}

	@Override
	protected void initString() {
		txt_right_text = getString(R.string.AlbumMainFragment_txt_right);
		unselect_all_txt = getString(R.string.not_select_all);
		select_all_txt = getString(R.string.select_all);
		cancel_txt = getString(R.string.btn_no_update);
		bucketNamePri = getString(R.string.PopupAlbumAdapter_priAlbum);
		bucketNameScenery = getString(R.string.PopupAlbumAdapter_scenery);
	}

	@Override
	protected void initData() {

	}

	/**
	 * Reloads the person by id so edits made elsewhere appear, picks the list for vCameraType and
	 * sets a new adapter on the grid, which redraws every cell with the current selectMap.
	 */
	private void reshData() {

		PhotoProcDao mProcDao = WorkApp.getPhotoProc().mProcDao;
		// Reassigns xPerson, so later calls use the reloaded object, not the one from the Intent.
		xPerson = PhotoProcDao.xPersonDao.getByPersonId(xPerson.getPerson_id());

		if (xPerson == null) {
			finish();
			return;
		}
		switch (vCameraType) {
			case PICTURE_PORTRAIT:
				picList = xPerson.getPhoto_list();
				break;
			case PICTURE_SELFPIC:
				picList = xPerson.getSelf_photo_list();
				break;
			default:
				picList = xPerson.getPhoto_list();
				break;
		}

		imgListItemAdapter.setDataList(picList);
		imgListItemAdapter.setSelectMap(selectMap);
		myGrid.setAdapter(imgListItemAdapter);

	}

	private PopupWindow popupWindow;
	private RecyclerView recy_icons;
	private List<ItemIconModel> mItemIcons = new ArrayList<ItemIconModel>();
	private IndexClassifyAdapter mIndexClassifyAdapter;
	private List<ImageBucketModel> mAlbumList;

	@Override
	protected void onResume() {
		// Reloads before super.onResume so the grid is current whenever the screen returns from
		// another activity.
		reshData();
		super.onResume();
	}

	/**
	 * Edit mode shows the bottom bar and gives the grid a 50dp bottom margin so the bar does not
	 * cover the last row; leaving it restores the 2dp margin, the person's name as title and the
	 * browse buttons.
	 */
	private void setEditStatus(boolean isEdite) {
		if (isEdite) {
			txt_right.setVisibility(View.VISIBLE);
			txt_right.setText(cancel_txt);
			txt_back.setVisibility(View.GONE);
			txt_left.setVisibility(View.VISIBLE);
			txt_left.setText(select_all_txt);
			layout_bottom.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(DimenUtils.dp2px(context, 2), DimenUtils.dp2px(context, 2),
					DimenUtils.dp2px(context, 2), DimenUtils.dp2px(this, 50));
			params.addRule(RelativeLayout.BELOW, R.id.head_layout);
			myGrid.setLayoutParams(params);

			// Title shows the selection count, e.g. 3 picked out of 12 shows "3/12"; it is
			// refreshed only when this branch runs.
			txt_title.setText(selectMap.size() + "/" + picList.size());

		} else {
			txt_title.setText(xPerson.getPerson_name());
			// Leaving edit mode discards every selection, so callers must read selectMap before
			// calling with false.
			selectMap.clear();
			imgListItemAdapter.notifyDataSetChanged();
			isEditStatus = false;
			txt_right.setVisibility(View.VISIBLE);
			txt_right.setText(txt_right_text);
			txt_back.setVisibility(View.VISIBLE);
			txt_left.setVisibility(View.GONE);
			layout_bottom.setVisibility(View.GONE);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(DimenUtils.dp2px(context, 2), DimenUtils.dp2px(context, 2),
					DimenUtils.dp2px(context, 2), DimenUtils.dp2px(context, 2));
			params.addRule(RelativeLayout.BELOW, R.id.head_layout);
			myGrid.setLayoutParams(params);

		}
		isEditStatus = isEdite;
		imgListItemAdapter.setEditStatus(isEditStatus);
	}

	/**
	 * xUtils binds the listed view ids to this handler; each action first checks that something is
	 * selected and shows a toast otherwise.
	 */
	@Event({ R.id.txt_move, R.id.txt_share, R.id.txt_delete, R.id.txt_remove, R.id.txt_encode, R.id.txt_left,
			R.id.txt_back, R.id.txt_right, R.id.img_right3 })
	private void onNewClick(View v) {
		switch (v.getId()) {
			case R.id.img_right3:// 移动到日景
				moveToScenery();
				break;
			case R.id.txt_back:
				// Back exits edit mode first and closes the screen only from browse mode.
				if (isEditStatus) {
					setEditStatus(false);
				} else {
					finish();
				}

				break;
			case R.id.txt_right:
				if (isEditStatus) {
					setEditStatus(false);
				} else {
					setEditStatus(true);
				}
				break;
			case R.id.txt_left:
				// With everything selected the tap clears all, otherwise it adds every photo of
				// picList by id; the label is set after setEditStatus(true) because that call
				// resets it.
				if (isSelectedAll) {
					selectMap.clear();
					imgListItemAdapter.notifyDataSetChanged();
					isSelectedAll = false;
					setEditStatus(true);
					txt_left.setText(select_all_txt);
				} else {
					for (int i = 0; i < picList.size(); i++) {
						selectMap.put(picList.get(i).getPhoto_id(), picList.get(i));
					}
					imgListItemAdapter.notifyDataSetChanged();
					isSelectedAll = true;
					setEditStatus(true);
					txt_left.setText(unselect_all_txt);
				}
				break;
			case R.id.txt_encode:// 加密
				if (selectMap.size() == 0) {
					MethodUtils.showToast(context.getApplicationContext(), getString(R.string.ImgListActivity_toast0));
				} else {
					movePriAlbum();
				}
				break;
			case R.id.txt_remove:
				if (selectMap.size() == 0) {
					String toast1 = getString(R.string.ImgListActivity_toast1);
					MethodUtils.showToast(context.getApplicationContext(), toast1);
				} else {
					// RemovePhotoActivity picks the target person; selectMap is kept until its
					// result arrives in onActivityResult.
					Intent intent = new Intent(context, RemovePhotoActivity.class);
					startActivityForResult(intent, REMOVE_PHOTO);
				}
				break;
			case R.id.txt_move:// 移动
				if (selectMap.size() == 0) {
					MethodUtils.showToast(context.getApplicationContext(), getString(R.string.ImgListActivity_toast3));
				} else {
					// The full-screen popup from initPopuptWindow is shown at the origin with the
					// icon grid.
					if (popupWindow != null) {
						popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);

					}
				}
				break;
			case R.id.txt_share:
				if (selectMap.size() == 0) {
					MethodUtils.showToast(context.getApplicationContext(), getString(R.string.ImgListActivity_toast4));
				} else {
					// Copies the map values so the share call gets its own list.
					List<XPhoto> list = new ArrayList<XPhoto>(selectMap.values());
					MethodUtils.shareMorePic(context, list);
				}
				break;
			case R.id.txt_delete:// 删除选中的照片
				if (selectMap.size() == 0) {
					MethodUtils.showToast(context.getApplicationContext(), getString(R.string.ImgListActivity_toast2));
				} else {
					moveToRecycler();
				}
				break;
		}
	}

	/**
	 * Detaches the selected files from every person through changePhotoNoPerson and, on vCode 1,
	 * drops them from picList, clears the selection, announces the change and closes the screen if
	 * no photos remain.
	 */
	private void moveToScenery() {
		if (selectMap.size() == 0) {
			String toast5 = getString(R.string.ImgListActivity_toast5);
			MethodUtils.showToast(context.getApplicationContext(), toast5);
		} else {
			List<XPhoto> list2 = new ArrayList<XPhoto>(selectMap.values());

			List<String> pathList = new ArrayList<String>();
			for (int i = 0; i < list2.size(); i++) {
				pathList.add(list2.get(i).getFile_path());
			}

			WorkApp.getPhotoProc().changePhotoNoPerson(pathList, new XIO.MsgCallback() {

				@Override
				public void callback(int vCode, String vInfo) {
					if (vCode == 1) {
						List<XPhoto> listxPhoto = new ArrayList<XPhoto>();
						for (Integer key : selectMap.keySet()) {
							XPhoto xPhoto = selectMap.get(key);
							listxPhoto.add(xPhoto);
						}
						// Removal uses XPhoto equality against the map values, so it matches
						// photos in picList only as far as XPhoto.equals does.
						picList.removeAll(listxPhoto);
						String toast6 = getString(R.string.ImgListActivity_toast6);
						MethodUtils.showToast(context.getApplicationContext(), toast6);
						imgListItemAdapter.notifyDataSetChanged();
						selectMap.clear();
						setEditStatus(false);
						MethodUtils.sendBroadcastReceiver(WorkApp.workApp, "action_update_person_scenery");
						if (imgListItemAdapter.getDataList().size() == 0) {
							finish();
						}
					} else {
						String toast7 = getString(R.string.ImgListActivity_toast7);
						MethodUtils.showToast(context.getApplicationContext(), toast7);
					}

					// Runs for both outcomes; the popup field always exists after initView, even
					// when this was started from img_right3.
					popupWindow.dismiss();
				}
			});

		}
	};

	/**
	 * Back is handled like the txt_back button; super.onKeyDown is not called and false is
	 * returned for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (isEditStatus) {
				setEditStatus(false);
			} else {
				finish();
			}

		}
		return false;
	}

	/**
	 * Builds an album list with two fixed entries in front (private album at 0, scenery at 1) and
	 * shows it just above v.
	 */
	private void showPopUp(View v) {

		final List<ImageBucketModel> list = Database.getInstance(context).queryAlbum();
		ImageBucketModel priAlbum = new ImageBucketModel();
		priAlbum.setBucketName(bucketNamePri);
		list.add(0, priAlbum);
		ImageBucketModel scenery = new ImageBucketModel();
		scenery.setBucketName(bucketNameScenery);
		list.add(1, scenery);
		View layout = View.inflate(context, R.layout.popup_album, null);
		WrapWidthListView listView = (WrapWidthListView) layout.findViewById(R.id.xlistview_album);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
		// More than five entries cap the list at 300dp; otherwise each gets 60dp, e.g. 4 entries
		// give 240dp.
		if (list.size() > 5) {
			layoutParams.height = DimenUtils.dp2px(context, 300);
			listView.setLayoutParams(layoutParams);
		} else {
			layoutParams.height = DimenUtils.dp2px(context, list.size() * 60);
		}

		PopupAlbumAdapter adapter = new PopupAlbumAdapter(context);
		adapter.setDataList(list);
		listView.setAdapter(adapter);
		popupWindow = new PopupWindow(layout, WrapWidthListView.LayoutParams.WRAP_CONTENT,
				WrapWidthListView.LayoutParams.WRAP_CONTENT);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				ImageBucketModel bucketModel = list.get(position);
				// The two fixed entries are recognised by their display names, so a real album
				// with the same name would be routed the same way.
				if (bucketNamePri.equals(bucketModel.getBucketName())) {
					// 私密相册
					movePriAlbum();
				} else if (bucketNameScenery.equals(bucketModel.getBucketName())) {

					moveToScenery();
				} else {
					moveAlbum(list, position);
				}
			}
		});

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// The y position is v's top minus the list height minus 20dp, so the popup sits above the
		// anchor.
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - layoutParams.height
				- DimenUtils.dp2px(context, 20));

	}

	/**
	 * Builds the move popup: a four-column icon grid taken from the icons with status 1, pruned,
	 * with an add entry appended, placed in a full-screen PopupWindow.
	 */
	protected void initPopuptWindow() {
		mAlbumList = Database.getInstance(context).queryAlbum();
		View popupWindow_view = ((Activity) context).getLayoutInflater().inflate(R.layout.popup_move, null, false);

		recy_icons = (RecyclerView) popupWindow_view.findViewById(R.id.recy_icons);
		recy_icons.setHasFixedSize(true);

		mItemIcons = Database.getInstance(context).queryIconForStatus(1);
		// Each removal shifts later indices: remove(1) drops original 1, five remove(2) drop
		// originals 3 to 7, remove(0) drops original 0, leaving original 2 at position 0 and
		// original 8 onward; the list needs at least eight entries.
		mItemIcons.remove(1);
		mItemIcons.remove(2);
		mItemIcons.remove(2);
		mItemIcons.remove(2);
		mItemIcons.remove(2);
		mItemIcons.remove(2);
		mItemIcons.remove(0);
		
		// The add entry is always last; the click handler and the 3002 result rely on that
		// position.
		ItemIconModel itemModel = new ItemIconModel();
		itemModel.setName("添加");
		itemModel.setImgIcon("icon_home_add");
		itemModel.setIsDelete(0);
		itemModel.setEnd(true);
		mItemIcons.add(itemModel);

		final GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
		layoutManager.setOrientation(GridLayoutManager.VERTICAL);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recy_icons.getLayoutParams();

		int row;
		// Rows are the ceiling of count/4, capped at 3, e.g. 10 icons give 3 rows and 13 icons
		// also give 3, with further rows scrolled.
		if (mItemIcons.size() % 4 == 0) {
			row = mItemIcons.size() / 4;
		} else {
			row = mItemIcons.size() / 4 + 1;
		}
		if (row > 3) {
			row = 3;
		}

		// Each row is a quarter of the screen width, e.g. width 1080 and 3 rows give 270 * 3 = 810
		// pixels.
		int height = (int) (WorkApp.mScreenWidth / 4.0f) * row;
		lp.height = height;
		recy_icons.setLayoutParams(lp);

		recy_icons.setLayoutManager(layoutManager);

		mIndexClassifyAdapter = new IndexClassifyAdapter(context, mItemIcons);
		mIndexClassifyAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				// Positions 0 and 1 are the fixed scenery and favourite icons; later positions map
				// to albums offset by two.
				switch (position) {
				case 0:// 移动至日景
					moveToScenery();
					break;
				case 1:// 移动至收藏
					moveToFavorite();
					break;
				default:
					// The last position is the add entry: existing status-0 icons open
					// AddIconActivity, otherwise CreateNewIconActivity, both answered in
					// onActivityResult under 3002.
					if (position == mItemIcons.size() - 1) {
						//弹出添加框
						List<ItemIconModel> tempList = Database.getInstance(context).queryIconForStatus(0);
						Intent intent;
						if (tempList != null && tempList.size() > 0) {
							intent = new Intent(context, AddIconActivity.class);
						} else {
							intent = new Intent(context, CreateNewIconActivity.class);
						}
						intent.putExtra("ICON_TYPE", 1);
						startActivityForResult(intent, 3002);
					} else {
						// Assumes mAlbumList lists albums in icon order after the first two, e.g.
						// icon position 2 targets mAlbumList[0].
						moveAlbum(mAlbumList, position - 2);
					}
					break;
				}
				// Any choice closes the popup if it is still open.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		mIndexClassifyAdapter.setCurrentPosition(-1);
		recy_icons.setAdapter(mIndexClassifyAdapter);

		// The popup fills the screen, so a tap on its background outside the grid dismisses it.
		popupWindow_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});

		popupWindow = new PopupWindow(popupWindow_view, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.AnimBottom);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

			}
		});
		// A background drawable is set so the outside-touch setting takes effect.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

	}

	/**
	 * Set in initString; showPopUp matches entries against these names.
	 */
	private String bucketNamePri, bucketNameScenery;

	/**
	 * 收藏
	 */
	private void moveToFavorite() {
		// Saves each selected photo into the favourites album in a background task; the photos
		// stay in picList and only the selection is cleared.
		final int size = selectMap.size();
		popupWindow.dismiss();

		String dialog_title3 = getString(R.string.ImgListActivity_dialog_title3);

		AlertUtils.showPbDialog(this, dialog_title3, size, new AsyncTask<Void, Integer, Integer>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				// The progress dialog is dismissed as soon as the task starts, so this action
				// shows no progress.
				AlertUtils.dismissPbDialog();
				// The true/false broadcasts bracket the batch work so listeners can tell when it
				// starts and ends.
				MethodUtils.sendBroadcastReceiver(context, "com.cm.photocomb.deal.multiple.photo", true);

			}

			@Override
			protected Integer doInBackground(Void... params) {
				for (Integer key : selectMap.keySet()) {
					XPhoto xPhoto = selectMap.get(key);
					AlbumAndImgModel albumAndImgModel = new AlbumAndImgModel();
					// Fixed album id "-2" paired with the collect string as the album name.
					albumAndImgModel.setAlbum_id("-2");
					albumAndImgModel.setAlbum_name(getResources().getString(R.string.common_collect));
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
			protected void onPostExecute(Integer i) {
				imgListItemAdapter.notifyDataSetChanged();
				selectMap.clear();

				MethodUtils.sendBroadcastReceiver(context, "com.cm.photocomb.deal.multiple.photo", false);
				String toast_collect_success = getString(R.string.ImgBrowseActivity_toast_collect_success);
				MethodUtils.showToast(context.getApplicationContext(), toast_collect_success);
			}

		});

	}

	/**
	 * 移动到私密相册
	 */
	private void movePriAlbum() {
		// Per selected photo: copies the file to a new name, encrypts the copy, saves a 100dp
		// thumbnail as name + "_temp", records it in Pridatabase and marks the original with
		// status 1; afterwards the batch is deleted from the local DB, AlbumHelper and PhotoProc.
		final int size = selectMap.size();
		// Also runs when started from the encode button, where the popup is not showing.
		popupWindow.dismiss();

		String dialog_title1 = getString(R.string.ImgListActivity_dialog_title1);

		AlertUtils.showPbDialog(this, dialog_title1, size, new AsyncTask<Void, Integer, Integer>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				MethodUtils.sendBroadcastReceiver(context, "com.cm.photocomb.deal.multiple.photo", true);

			}

			@Override
			protected Integer doInBackground(Void... params) {
				int i = 0;
				XPhoto xPhoto = new XPhoto();

				Iterator it = selectMap.keySet().iterator();

				List<XPhoto> listxPhoto = new ArrayList<XPhoto>();
				while (it.hasNext()) {
					Integer key = (Integer) it.next();

					xPhoto = selectMap.get(key);
					i++;
					// Progress is published before each photo's work, so the dialog shows 1 while
					// the first is still processing.
					publishProgress(i);
					String strName = FileUtils.getFileName();
					MethodUtils.copyFile(xPhoto.getFile_path(), strName);
					MethodUtils.encrypt(strName);
					Bitmap bitmap = MethodUtils.getSmallBitmap(xPhoto.getFile_path(), DensityUtil.dip2px(100),
							DensityUtil.dip2px(100));
					FileUtils.saveBitmap(bitmap, strName + "_temp");

					LocaIPriAlbumModel model = new LocaIPriAlbumModel();
					model.setImg_path(xPhoto.getFile_path());
					model.setPri_file_path(strName);
					model.setPri_thum_path(strName + "_temp");
					model.setTime(xPhoto.getCreate_time());
					Pridatabase.getInstance(context).save(model);
					Database.getInstance(context).updateStatus(1, xPhoto.getFile_path());
					// The private-album database is backed up after every photo, not once per
					// batch.
					FileUtils.backupDB_PrivAlbum(context);
					// getSmallBitmap may give null; recycling releases the thumbnail's pixels once
					// it is saved.
					if (bitmap != null) {
						bitmap.recycle();
					}

					listxPhoto.add(xPhoto);
				}

				// The deletions run once for the whole batch after the loop, using the photos
				// collected in listxPhoto.
				Database.getInstance(context).deleteLocalImg(listxPhoto);

				AlbumHelper.getHelper().init(context);
				AlbumHelper.getHelper().deltePhoto(listxPhoto);

				WorkApp.getPhotoProc().delPhotos(listxPhoto);

				// The count returned becomes the final progress value in onPostExecute.
				return i;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				AlertUtils.setPbDialog(values[0]);
			}

			@Override
			protected void onPostExecute(Integer i) {
				super.onPostExecute(i);
				AlertUtils.setPbDialog(i);
				// picList is changed here on the UI thread, where the grid reads it, and the
				// adapter is told at once.
				picList.removeAll(selectMap.values());
				imgListItemAdapter.notifyDataSetChanged();
				selectMap.clear();
				setEditStatus(false);
				MethodUtils.sendBroadcastReceiver(context, "com.cm.photocomb.deal.multiple.photo", false);

				ProgressDialogUtil.stopProgress();

				String toast8 = getString(R.string.ImgListActivity_toast8);
				MethodUtils.showToast(context.getApplicationContext(), toast8);

				AlertUtils.dismissPbDialog();
				// Closes the screen when the adapter has no photos left.
				if (imgListItemAdapter.getDataList().size() == 0) {
					finish();
				}
			}

		});

	}

	/**
	 * Runs on the UI thread: links every selected photo to list[index] with an AlbumAndImgModel
	 * record, clears the selection and sends refresh broadcasts; the photos are not removed from
	 * picList.
	 */
	private void moveAlbum(final List<ImageBucketModel> list, int index) {
		XPhoto xPhoto = new XPhoto();

		popupWindow.dismiss();

		String dialog_title2 = getString(R.string.ImgListActivity_dialog_title2);
		ProgressDialogUtil.startProgress(context, dialog_title2);
		for (Integer key : selectMap.keySet()) {
			xPhoto = selectMap.get(key);

			AlbumAndImgModel albumAndImgModel = new AlbumAndImgModel();
			// The bucket id is stored as a string.
			albumAndImgModel.setAlbum_id("" + list.get(index).getBucketId());
			albumAndImgModel.setAlbum_name(list.get(index).getBucketName());
			albumAndImgModel.setImg_path(xPhoto.getFile_path());
			albumAndImgModel.setTime(xPhoto.getCreate_time());
			Database.getInstance(context).save(albumAndImgModel);
		}

		selectMap.clear();

		setEditStatus(false);
		MethodUtils.sendBroadcastReceiver(WorkApp.workApp, "com.cm.photocomb.resh.data");

		ProgressDialogUtil.stopProgress();
		String string = getString(R.string.ImgBrowseActivity_toast4);
		MethodUtils.showToast(context.getApplicationContext(), string + list.get(index).getBucketName());
		popupWindow.dismiss();

		MethodUtils.sendBroadcastReceiver(context, "action_resh_img_bucket");

		// Since nothing is removed here, this finishes only if the list was already empty.
		if (imgListItemAdapter.getDataList().size() == 0) {
			finish();
		}

	}

	/**
	 * After the confirm dialog's update callback, removes the selected photos from AlbumHelper,
	 * the local and album tables and PhotoProc, then from both picList and the adapter's list.
	 */
	private void deleteImg() {
		String content = getString(R.string.ImgBrowseActivity_dialog_title1);

		new ConfireDialog(context, "", content, new UpdateData() {

			@Override
			public void update() {
				List<XPhoto> list = new ArrayList<XPhoto>();
				for (int key : selectMap.keySet()) {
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
				MethodUtils.sendBroadcastReceiver(WorkApp.workApp, "com.cm.photocomb.resh.data");

				if (picList.size() == 0) {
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (data != null && requestCode == REMOVE_PHOTO) {
				//移动操作
				XPerson xNewPerson = (XPerson) data.getSerializableExtra(IntentCom.Intent_person);
				final String personName = data.getStringExtra(IntentCom.Intent_person_name);

				// Paths are collected now, while selectMap still holds the photos picked before
				// RemovePhotoActivity opened.
				final List<String> listFilePath = new ArrayList<String>();
				for (Integer key : selectMap.keySet()) {
					listFilePath.add(selectMap.get(key).getFile_path());
				}

				// If both the person and the name are missing, the else branch runs with a null
				// target.
				if (xNewPerson == null && !TextUtils.isEmpty(personName)) {
					//创建新人物相册
                    final List<XPerson> tList = WorkApp.getPhotoProc().queryPerson(personName);
                    if(tList.size()>0){
                        //从现有的人物中找到相册 移动即可
                        WorkApp.getPhotoProc().changePhotoPerson(listFilePath, xPerson, tList.get(0), new XIO.MsgCallback() {
                            @Override
                            public void callback(int vCode, String vInfo) {
                                // UI updates are posted with runOnUiThread so they run on the UI
                                // thread whichever thread calls back.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        List<XPhoto> list = new ArrayList<XPhoto>();
                                        for (Integer key : selectMap.keySet()) {
                                            list.add(selectMap.get(key));
                                        }
                                        picList.removeAll(list);
                                        imgListItemAdapter.getDataList().removeAll(list);
                                        imgListItemAdapter.notifyDataSetChanged();
                                        selectMap.clear();
                                        setEditStatus(false);

                                        if (imgListItemAdapter.getDataList().size() == 0) {
                                            finish();
                                        }
                                    }
                                });
                            }
                        });
                    }else{

                        // The new person is created from the first selected path. All selected
                        // paths are then passed on to changePhotoPerson.
                        WorkApp.getPhotoProc().createPhotoPerson(listFilePath.get(0),xPerson, personName, -1, new XIO.MsgCallback() {
                            @Override
                            public void callback(int vCode, String vInfo) {
                                // The new person is found by re-querying the name; if the query is
                                // empty nothing is moved.
                                final List<XPerson> tList = WorkApp.getPhotoProc().queryPerson(personName);
                                if(tList.size()>0){
                                    //从现有的人物中找到相册 移动即可
                                    WorkApp.getPhotoProc().changePhotoPerson(listFilePath,xPerson, tList.get(0), new XIO.MsgCallback() {
                                        @Override
                                        public void callback(int vCode, String vInfo) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    List<XPhoto> list = new ArrayList<XPhoto>();
                                                    for (Integer key : selectMap.keySet()) {
                                                        list.add(selectMap.get(key));
                                                    }
                                                    picList.removeAll(list);
                                                    imgListItemAdapter.getDataList().removeAll(list);
                                                    imgListItemAdapter.notifyDataSetChanged();
                                                    selectMap.clear();
                                                    setEditStatus(false);

                                                    if (imgListItemAdapter.getDataList().size() == 0) {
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

				}else{

					WorkApp.getPhotoProc().changePhotoPerson(listFilePath, xPerson, xNewPerson, new XIO.MsgCallback() {
						@Override
						public void callback(int vCode, String vInfo) {
							runOnUiThread(new Runnable() {
								public void run() {
									List<XPhoto> list = new ArrayList<XPhoto>(selectMap.values());

									picList.removeAll(list);

									imgListItemAdapter.getDataList().removeAll(list);
									imgListItemAdapter.notifyDataSetChanged();
									selectMap.clear();
									setEditStatus(false);

									if (imgListItemAdapter.getDataList().size() == 0) {
										finish();
									}

								};
							});

						}
					});

				}


				// Sent at once, before any of the asynchronous callbacks above have run.
				MethodUtils.sendBroadcastReceiver(WorkApp.workApp, "com.cm.photocomb.resh.data");
			}  else if (data != null && requestCode == 3002) {
				ItemIconModel model = (ItemIconModel) data.getSerializableExtra(IntentCom.Intent_data);
				mItemIcons.add(mItemIcons.size() - 1, model);
				mIndexClassifyAdapter.notifyItemInserted(mItemIcons.size() - 2);
				mAlbumList = Database.getInstance(context).queryAlbum();
				// Takes the last album of the fresh query as the new one and moves the selection
				// there, which also leaves edit mode.
				moveAlbum(mAlbumList, mAlbumList.size() - 1);

				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recy_icons.getLayoutParams();

				// Recomputes the grid height with the same ceiling-capped-at-3 rule as
				// initPopuptWindow.
				int row;
				if (mItemIcons.size() % 4 == 0) {
					row = mItemIcons.size() / 4;
				} else {
					row = mItemIcons.size() / 4 + 1;
				}
				if (row > 3) {
					row = 3;
				}

				int height = (int) (WorkApp.mScreenWidth / 4.0f) * row;
				lp.height = height;
				recy_icons.setLayoutParams(lp);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 移动到回收站
	 */
	private void moveToRecycler() {

		// Same pipeline as movePriAlbum, but the encrypted copy and thumbnail are recorded in
		// RecyclerDataBase and the recycler backup runs after each photo.
		final int size = selectMap.size();
		AlertUtils.showPbDialog(this, getString(R.string.ImgBrowseActivity_dialog_title2), size,
				new AsyncTask<Void, Integer, Integer>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();

						MethodUtils.sendBroadcastReceiver(context, "com.cm.photocomb.deal.multiple.photo", true);

					}

					@Override
					protected Integer doInBackground(Void... params) {
						int i = 0;
						XPhoto xPhoto = new XPhoto();
						Iterator it = selectMap.keySet().iterator();

						List<XPhoto> listxPhoto = new ArrayList<XPhoto>();
						while (it.hasNext()) {
							Integer key = (Integer) it.next();
							xPhoto = selectMap.get(key);
							i++;
							publishProgress(i);
							String strName = FileUtils.getFileName();
							MethodUtils.copyFile(xPhoto.getFile_path(), strName);
							MethodUtils.encrypt(strName);
							Bitmap bitmap = MethodUtils.getSmallBitmap(xPhoto.getFile_path(), DensityUtil.dip2px(100),
									DensityUtil.dip2px(100));
							FileUtils.saveBitmap(bitmap, strName + "_temp");

							RecyclerModel model = new RecyclerModel();
							model.setImg_path(xPhoto.getFile_path());
							model.setRecycler_file_path(strName);
							model.setRecycler_thum_path(strName + "_temp");
							model.setTime(xPhoto.getCreate_time());
							RecyclerDataBase.getInstance(context).save(model);
							Database.getInstance(context).updateStatus(1, xPhoto.getFile_path());
							FileUtils.backupDB_Recycler(context);
							if (bitmap != null) {
								bitmap.recycle();
							}

							listxPhoto.add(xPhoto);
						}
						Database.getInstance(context).deleteLocalImg(listxPhoto);

						AlbumHelper.getHelper().init(context);
						AlbumHelper.getHelper().deltePhoto(listxPhoto);

						WorkApp.getPhotoProc().delPhotos(listxPhoto);

						return i;
					}

					@Override
					protected void onProgressUpdate(Integer... values) {
						AlertUtils.setPbDialog(values[0]);
					}

					@Override
					protected void onPostExecute(Integer i) {
						super.onPostExecute(i);
						picList.removeAll(selectMap.values()); // on the UI thread, where the grid reads it
						imgListItemAdapter.notifyDataSetChanged();

						// Shows the final count before the dialog is closed further down.
						AlertUtils.setPbDialog(i);
						selectMap.clear();
						setEditStatus(false);
						MethodUtils.sendBroadcastReceiver(context, "com.cm.photocomb.deal.multiple.photo", false);

						ProgressDialogUtil.stopProgress();

						String content = getString(R.string.ImgBrowseActivity_toast5);
						MethodUtils.showToast(context.getApplicationContext(), content);

						AlertUtils.dismissPbDialog();
						if (imgListItemAdapter.getDataList().size() == 0) {
							finish();
						}
					}

				});
	}
}
