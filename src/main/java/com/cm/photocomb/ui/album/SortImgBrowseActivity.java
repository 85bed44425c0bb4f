/*
 * Shows a swipeable, full-screen pager over a photo list passed in the launching intent, starting
 * at a given index, with an "n/total" title. Page changes keep CurrentItem in step, and the
 * delete, collect and move actions all read it to pick the photo they act on. Deleting a photo, or
 * moving it into the private album, removes it from picList, rebuilds the adapter through reUpdate
 * and then selects a page again; the activity finishes once the list is empty. After the collect
 * toggle, a delete or a private move, a refresh broadcast is sent so other screens reload.
 */
package com.cm.photocomb.ui.album;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.NormalViewPagerAdapter;
import com.cm.photocomb.adapter.PopupAlbumAdapter;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.dao.UpdateData;
import com.cm.photocomb.database.AlbumHelper;
import com.cm.photocomb.database.Database;
import com.cm.photocomb.database.Pridatabase;
import com.cm.photocomb.dialog.ConfireDialog;
import com.cm.photocomb.model.AlbumAndImgModel;
import com.cm.photocomb.model.ImageBucketModel;
import com.cm.photocomb.model.LocaIPriAlbumModel;
import com.cm.photocomb.utils.FileUtils;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.view.ViewPagerSlide;
import com.cm.photocomb.view.WrapWidthListView;

import eldetor.model.XPhoto;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片浏览
 */
public class SortImgBrowseActivity extends BaseFragmentActivity {

	@ViewInject(R.id.viewpager_picture)
	private ViewPagerSlide viewpager_picture;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	@ViewInject(R.id.txt_back)
	private TextView txt_back;
	@ViewInject(R.id.head_layout)
	private RelativeLayout head_layout;
	@ViewInject(R.id.layout_bottom)
	private LinearLayout layout_bottom;
	@ViewInject(R.id.txt_collect)
	private TextView txt_collect;

	private NormalViewPagerAdapter normalViewPagerAdapter;

	private PopupWindow popupWindow;

	/**
	 * Index into picList of the page on screen. It is updated by onPageSelected and by the delete
	 * path.
	 */
	private int CurrentItem = 0;
	/**
	 * Start index from the intent. The title rebuilt by reUpdate is also based on it.
	 */
	private int position = 0;
	private String title = "照片";
	/**
	 * Cached by setColletStatus. It stays false until the first collect click refreshes it, and it
	 * decides whether that click saves or deletes.
	 */
	private boolean isCollect;

	private List<XPhoto> picList = new ArrayList<XPhoto>();

	@Override
	protected int getCotentView() {
		return R.layout.activity_img_browse;
	}

	@Override
	protected void initView() {
		txt_back.setVisibility(View.VISIBLE);
		txt_title.setVisibility(View.VISIBLE);
		layout_bottom.setVisibility(View.GONE);
		head_layout.setVisibility(View.GONE);
		title = getIntent().getStringExtra("title");
		// The photo list extra is required, because its size is read just below.
		picList = (List<XPhoto>) getIntent().getSerializableExtra(
				IntentCom.Intent_photo);
		position = getIntent().getIntExtra(IntentCom.Intent_picShowPos, 0);
		if (TextUtils.isEmpty(title)) {
			title = "照片";
		}
		txt_title.setText((position + 1) + "/" + picList.size());
		// The adapter has to exist before the pager can select a page, so reUpdate runs before
		// setCurrentItem.
		reUpdate();
		CurrentItem =  position;
		viewpager_picture.setCurrentItem(position);
	}

	@Override
	protected void initString() {
	}

	/**
	 * Reads the collect state of the current photo from the database, using the same "-2" album id
	 * the collect click writes, and sets the toolbar icon to match.
	 */
	private void setColletStatus() {
		isCollect = Database.getInstance(context).queryIsCollect("-2",
				picList.get(CurrentItem).getFile_path());
		if (isCollect) {
			txt_collect.setCompoundDrawablesWithIntrinsicBounds(
					null,
					context.getResources().getDrawable(
							R.drawable.icon_toolbar_collect_selected), null,
					null);
		} else {
			txt_collect.setCompoundDrawablesWithIntrinsicBounds(
					null,
					context.getResources().getDrawable(
							R.drawable.icon_toolbar_collect_normal), null, null);
		}
		MethodUtils.sendBroadcastReceiver(WorkApp.workApp,
				"com.cm.photocomb.resh.data");
	}

	/**
	 * Rebuilds the pager from scratch so that removals from picList show up. A new adapter resets
	 * the selection, so callers pick the page again afterwards.
	 */
	private void reUpdate() {
		viewpager_picture.removeAllViews();
		viewpager_picture.removeAllViewsInLayout();
		txt_title.setText((position + 1) + "/" + picList.size());
		normalViewPagerAdapter = new NormalViewPagerAdapter(picList,
				new PhotoViewAttacher.OnPhotoTapListener() {
					@Override
					public void onPhotoTap(View view, float x, float y) {
						// layout_bottom is set GONE in initView and is never made visible in this
						// class, so a tap normally closes the screen.
						if (layout_bottom.isShown()) {
							head_layout.setVisibility(View.GONE);
						} else {
							finish();
						}
					}
				});
		viewpager_picture.setAdapter(normalViewPagerAdapter);
		viewpager_picture.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				CurrentItem = position;
				txt_title.setText((position + 1) + "/" + picList.size());
				WorkApp.getPhotoProc().incPhotoBrowseTimes(picList.get(position));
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

	}

	@Event(value = {
			R.id.txt_delete, R.id.txt_back, R.id.txt_move, R.id.txt_collect}, 
			type = View.OnClickListener.class)
	private void onNewClick(View view) {
		switch (view.getId()) {
		case R.id.txt_delete:
			deleteImg();
			break;
		case R.id.txt_back:
			finish();
			break;
		case R.id.txt_move:
			showPopUp(view);
			break;
		case R.id.txt_collect:
			// Not collected: save a record under album "-2" with the collect name. Collected:
			// delete a record that carries only the image path.
			if(!isCollect){
				AlbumAndImgModel albumAndImgModel = new AlbumAndImgModel();
				XPhoto xPhoto = picList.get(CurrentItem);
				albumAndImgModel.setAlbum_id("-2");
				albumAndImgModel.setAlbum_name(
						getResources().getString(R.string.common_collect));
				albumAndImgModel.setImg_path(xPhoto.getFile_path());
				albumAndImgModel.setTime(xPhoto.getCreate_time());
				Database.getInstance(context).save(albumAndImgModel);
			}else{
				AlbumAndImgModel albumAndImgModel = new AlbumAndImgModel();
				XPhoto xPhoto = picList.get(CurrentItem);
				albumAndImgModel.setImg_path(xPhoto.getFile_path());
				Database.getInstance(context).delete(albumAndImgModel);
			}
			// Re-reads the state from the database rather than just flipping the flag, so the icon
			// matches what was stored.
			setColletStatus();
			break;
		default:
			break;
		}
	}

	private void showPopUp(View view) {
		final List<ImageBucketModel> list = Database.getInstance(context)
				.queryAlbum();
		// The blank entry at index 0 makes row 0 the private-album choice handled below. Real
		// albums therefore start at row 1.
		list.add(0, new ImageBucketModel());
		View contentView = View.inflate(context, R.layout.popup_album, null);
		WrapWidthListView albumListview = (WrapWidthListView) contentView
				.findViewById(R.id.xlistview_album);
		PopupAlbumAdapter listViewAdapter = new PopupAlbumAdapter(context);
		listViewAdapter.setDataList(list);
		albumListview.setAdapter(listViewAdapter);
		popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		albumListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				XPhoto xPhoto = picList.get(CurrentItem);
				// Other rows only add a record linking the photo to the chosen bucket. The photo
				// stays in the list.
				if (position != 0) {
					AlbumAndImgModel albumAndImgModel = new AlbumAndImgModel();
					albumAndImgModel.setAlbum_id(list.get(position)
							.getBucketId() + "");
					albumAndImgModel.setAlbum_name(list.get(position)
							.getBucketName());
					albumAndImgModel.setImg_path(xPhoto.getFile_path());
					albumAndImgModel.setTime(xPhoto.getCreate_time());
					Database.getInstance(context).save(albumAndImgModel);
					MethodUtils.showToast(context.getApplicationContext(),
							"已添加到相册:" + list.get(position).getBucketName());
					popupWindow.dismiss();
					return;
				}
				// Private move: copy the photo to a new file, encrypt the copy, and save a
				// thumbnail of about 100dp square next to it with a "_temp" suffix. At density
				// 2.0, dip2px(100) gives 200 px. The photo is then recorded in the private
				// database and marked with status 1 before its local copies are deleted.
				String sourceFile = FileUtils.getFileName();
				MethodUtils.copyFile(xPhoto.getFile_path(), sourceFile);
				MethodUtils.encrypt(sourceFile);
				Bitmap bitmap = MethodUtils.getSmallBitmap(
						xPhoto.getFile_path(), DensityUtil.dip2px(100),
						DensityUtil.dip2px(100));
				FileUtils.saveBitmap(bitmap, sourceFile + "_temp");
				LocaIPriAlbumModel localMediaModel = new LocaIPriAlbumModel();
				localMediaModel.setImg_path(xPhoto.getFile_path());
				localMediaModel.setPri_file_path(sourceFile);
				localMediaModel.setPri_thum_path(sourceFile + "_temp");
				localMediaModel.setTime(xPhoto.getCreate_time());
				Pridatabase.getInstance(context).save(localMediaModel);
				Database.getInstance(context).updateStatus(1,
						xPhoto.getFile_path());
				FileUtils.backupDB_PrivAlbum(context);
				// 删除
				List<XPhoto> list = new ArrayList<XPhoto>();
				list.add(xPhoto);
				Database.getInstance(context).deleteLocalImg(list);
				AlbumHelper.getHelper().init(context);
				AlbumHelper.getHelper().deltePhoto(list);
				WorkApp.getPhotoProc().delPhotos(list);
				// After the removal, the same index now points at the following photo. If the last
				// photo was moved, the index is one past the end, and ViewPager clamps it to the
				// final page.
				picList.remove(CurrentItem);
				reUpdate();
				if (CurrentItem >= 0) {
					viewpager_picture.setCurrentItem(CurrentItem);
				}
				MethodUtils.sendBroadcastReceiver(WorkApp.workApp,
						"com.cm.photocomb.resh.data");
				// finish() does not return early, so the toast and the popup dismiss below still
				// run.
				if (picList.size() == 0) {
					finish();
				}
				MethodUtils.showToast(context.getApplicationContext(),
						"已添加到私密相册");
				popupWindow.dismiss();
			}
		});
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Opens the popup above the anchor, offset by the bottom bar height once per row. For
		// example, an anchor at y=1800 with a 120 px bar and 4 rows gives y=1320.
		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0],
				location[1] - layout_bottom.getHeight() * list.size());
	}

	/**
	 * Asks for confirmation first. The deletion itself happens in update(), which removes the
	 * photo from the helper, both database tables and the photo processor.
	 */
	private void deleteImg() {
		new ConfireDialog(context, "", "确定删除照片吗？", new UpdateData() {
			@Override
			public void update() {
				List<XPhoto> list = new ArrayList<XPhoto>();
				list.add(picList.get(CurrentItem));
				AlbumHelper.getHelper().init(context);
				AlbumHelper.getHelper().deltePhoto(list);
				Database.getInstance(context).deleteLocalImg(list);
				Database.getInstance(context).deleteAlbumImg(list);
				WorkApp.getPhotoProc().delPhotos(list);
				picList.remove(CurrentItem);
				// Steps back one page so the view lands on the previous photo. Deleting index 3 of
				// 5 leaves CurrentItem at 2, while deleting index 0 keeps 0 and shows the new
				// first photo.
				if(CurrentItem > 0){
					CurrentItem = CurrentItem-1;
				}else{
					CurrentItem = 0;
				}
				// The rebuild below still runs after finish() when the list is empty.
				if (picList.size() == 0) {
					finish();
				}
				if (CurrentItem >= 0) {
					reUpdate();
					viewpager_picture.setCurrentItem(CurrentItem);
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

}
