/*
 * Shows photos held in the recycler database and lets the user restore them to their original
 * paths or delete them for good. Each onResume reloads the list on a background task. The
 * adapter's selection list holds which photos are chosen; onSelectPhoto and the select-all button
 * keep isSelectedAll and the button label in step with it. Restoring runs on an AsyncTask behind a
 * progress dialog, bracketed by a broadcast that marks the multi-photo job as started and
 * finished, and ends by clearing the selection and reloading. Deleting asks for confirmation, then
 * removes the selected photos from the album helper, the local database, disk and the photo
 * processor.
 */
package com.cm.photocomb.ui.more;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.PhotoRecyclerAdapter;
import com.cm.photocomb.adapter.PhotoRecyclerAdapter.OnSelectPhotoListener;
import com.cm.photocomb.base.BaseFragment;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.UpdateData;
import com.cm.photocomb.database.AlbumHelper;
import com.cm.photocomb.database.Database;
import com.cm.photocomb.database.RecyclerDataBase;
import com.cm.photocomb.dialog.ConfireDialog;
import com.cm.photocomb.model.LocaImgModel;
import com.cm.photocomb.utils.AlertUtils;
import com.cm.photocomb.utils.FileUtils;
import com.cm.photocomb.utils.LogUtils;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.view.MultiStateView;
import com.cm.photocomb.view.MultiStateView.ViewState;

import eldetor.model.XPhoto;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class PhotoRecyclerFragment extends BaseFragment implements
		OnSelectPhotoListener {

	protected static final String TAG = PhotoRecyclerFragment.class
			.getSimpleName();
	@ViewInject(R.id.grid)
	private GridView grid;

	@ViewInject(R.id.stateview)
	private MultiStateView multiStateView;

	@ViewInject(R.id.txt_select_all)
	private TextView txt_select_all;

	@ViewInject(R.id.layout_bottom)
	private LinearLayout layout_bottom;

	private PhotoRecyclerAdapter recyclerAdapter;
	/**
	 * Photos shown in the grid; replaced by the query result in reshData and shrunk as photos are
	 * restored.
	 */
	private List<XPhoto> listPicture = new ArrayList<XPhoto>();
	private boolean isSelectedAll = false;

	@Override
	protected int getCotentView() {
		return R.layout.activity_recycler_photo;
	}

	@Override
	protected void initString() {
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
		recyclerAdapter = new PhotoRecyclerAdapter(context);
		// Registering the fragment as listener routes every tile tap to onSelectPhoto.
		recyclerAdapter.setOnSelectPhotoListener(this);
		grid.setAdapter(recyclerAdapter);
	}

	@Override
	public void onResume() {
		// Reloading on every resume picks up photos moved to the recycler while the fragment was
		// away.
		reshData();
		super.onResume();
	}

	private void reshData() {
		// Emptied at once, then replaced when the background query returns.
		listPicture.clear();

		new AsyncTask<Void, Void, Void>() {
			protected void onPreExecute() {
				multiStateView.setViewState(ViewState.LOADING);
			};

			@Override
			protected Void doInBackground(Void... params) {
				listPicture = RecyclerDataBase.getInstance(context)
						.qureyAllPicforPri();
				return null;
			}

			protected void onPostExecute(Void result) {
				// An empty result shows the empty state and also hides the bottom action bar.
				if (listPicture.size() == 0) {
					multiStateView.setViewState(ViewState.EMPTY);
					layout_bottom.setVisibility(View.GONE);
				} else {
					multiStateView.setViewState(ViewState.CONTENT);
					layout_bottom.setVisibility(View.VISIBLE);
				}

				recyclerAdapter.addData(listPicture);
			};
		}.execute();
	}

	@Event(value = { 2131427428, 2131427360, 2131427505, 2131427506 })
	private void onNewClick(View v) {
		switch (v.getId()) {
		case R.id.txt_select_all: {
			if (isSelectedAll) {
				clearSelection();
			} else {
				// Clearing before addAll keeps the selection free of duplicates: with 5 photos
				// listed and 2 already picked, the selection ends with exactly those 5.
				recyclerAdapter.getListSelect().clear();
				recyclerAdapter.getListSelect().addAll(listPicture);
				recyclerAdapter.notifyDataSetChanged();

				isSelectedAll = true;
				txt_select_all.setText("反选");
				Drawable img = getResources().getDrawable(
						R.drawable.icon_toolbar_checkbox_checked);
				img.setBounds(0, 0, img.getMinimumWidth(),
						img.getMinimumHeight());
				txt_select_all.setCompoundDrawables(null, img, null, null);
			}
			break;
		}

		case R.id.txt_delete:
			delete();
			break;

		case R.id.txt_recover:
			recover();
			break;

		default:
			break;
		}
	}

	private void recover() {
		// The count sizes the progress dialog; the loop below reports one step per photo, so the
		// bar ends at this number.
		final int size = recyclerAdapter.getListSelect().size();
		if (size == 0) {
			MethodUtils.showToast(context.getApplicationContext(), "请选择恢复的照片");
		} else {
			AlertUtils.showPbDialog(context, "正在恢复", size,
					new AsyncTask<Void, Integer, Integer>() {
						@Override
						protected void onPreExecute() {
							super.onPreExecute();

							// The true flag marks the start of the batch; onPostExecute sends the
							// same action with false when the batch is done.
							MethodUtils.sendBroadcastReceiver(context,
									"com.cm.photocomb.deal.multiple.photo", true);
						}

						@Override
						protected Integer doInBackground(Void... params) {
							int progress = 0;
							List<LocaImgModel> lists = new ArrayList<LocaImgModel>();
							for (XPhoto xPhoto : recyclerAdapter
									.getListSelect()) {
								// For each photo, MethodUtils.encrypt is called on the stored
								// file, the file is copied back to its original path, and then the
								// stored file and its thumbnail are deleted.
								MethodUtils.encrypt(xPhoto.getFile_name());
								MethodUtils.copyFile(xPhoto.getFile_name(),
										xPhoto.getFile_path());
								// 删除临时文件
								FileUtils.deleteFile(xPhoto.getFile_name());
								FileUtils.deleteFile(xPhoto.getThumb_path());
								// 更新图片状态
								RecyclerDataBase.getInstance(context).delete(
										xPhoto);
								// After the recycler record is removed, the file name is reset
								// from the original path so the model describes the restored file.
								xPhoto.setFile_name(MethodUtils.getFileName(xPhoto.getFile_path()));
								// 更新本地照片
								Database.getInstance(context).updateStatus(0,
										xPhoto.getFile_path());
								// 更新相册
								Intent intent = new Intent(
										Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
								// Asks the media scanner to index the restored file so it appears
								// in the gallery again.
								Uri uri = Uri.fromFile(new File(xPhoto
										.getFile_path()));
								intent.setData(uri);
								context.sendBroadcast(intent);

								LocaImgModel localImgModel = new LocaImgModel();
								localImgModel.setImg_path(xPhoto.getFile_path());
								localImgModel.setImg_name(xPhoto.getFile_name());
								localImgModel.setTime(xPhoto.getCreate_time());
								lists.add(localImgModel);

								listPicture.remove(xPhoto);
								
								// progress counts restored photos, so with 3 selected the dialog
								// receives 1, 2 and then 3.
								progress++;
								publishProgress(progress);
								LogUtils.d(TAG, progress + "-progress");
							}
							// The pause delays onPostExecute, keeping the completed bar on screen
							// for a moment before it is dismissed.
							SystemClock.sleep(300);
							return progress;
						}

						@Override
						protected void onProgressUpdate(Integer... values) {
							AlertUtils.setPbDialog(values[0]);
							LogUtils.d(TAG, values[0] + "-resh");
						}

						@Override
						protected void onPostExecute(Integer result) {
							super.onPostExecute(result);
							MethodUtils.sendBroadcastReceiver(context,
									"com.cm.photocomb.deal.multiple.photo", false);
							// Sets the final count before dismissing, so the bar ends full.
							AlertUtils.setPbDialog(result);
							AlertUtils.dismissPbDialog();
							MethodUtils.showToast(context.getApplicationContext(),
									"恢复成功");
							// The selection is cleared before the reload so no selected entry
							// refers to a photo that has left the list.
							clearSelection();
							reshData();
						}
					});
		}
	}

	/**
	 * Empties the selection and shows the select-all button unchecked.
	 */
	private void clearSelection() {
		recyclerAdapter.getListSelect().clear();
		recyclerAdapter.notifyDataSetChanged();

		isSelectedAll = false;
		txt_select_all.setText("全选");
		Drawable img = getResources().getDrawable(
				R.drawable.icon_toolbar_checkbox_normal);
		img.setBounds(0, 0, img.getMinimumWidth(),
				img.getMinimumHeight());
		txt_select_all.setCompoundDrawables(null, img, null, null);
	}

	private void delete() {
		if (recyclerAdapter.getListSelect().size() == 0) {
			MethodUtils.showToast(context.getApplicationContext(), "请选择删除的照片");
		} else {
			new ConfireDialog(context, "", "确定彻底删除照片吗？", new UpdateData() {

				@Override
				public void update() {
					// The helper is initialised with the context before deltePhoto is called on
					// it.
					AlbumHelper.getHelper().init(context);
					AlbumHelper.getHelper().deltePhoto(
							recyclerAdapter.getListSelect());

					Database.getInstance(context).deleteLocalImg(
							recyclerAdapter.getListSelect());

					for (XPhoto xPhoto : recyclerAdapter.getListSelect()) {
						FileUtils.deleteFile(xPhoto.getFile_name());
						FileUtils.deleteFile(xPhoto.getThumb_path());
					}

					// Every store reads the same selection list, so it is cleared only after the
					// last of them has used it.
					WorkApp.getPhotoProc().delPhotos(
							recyclerAdapter.getListSelect());
					recyclerAdapter.getListSelect().clear();

					reshData();
					MethodUtils.showToast(context.getApplicationContext(),
							"删除成功");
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

	@Override
	public void onSelectPhoto(XPhoto xPhoto, ImageView layout_select,
			ImageView img_item_mask) {
		// Toggles the tapped photo: a selected one loses its check and mask and leaves the list,
		// an unselected one gains them and joins it.
		if (recyclerAdapter.getListSelect() != null
				&& recyclerAdapter.getListSelect().contains(xPhoto)) {
			layout_select.setImageResource(R.drawable.icon_global_checkbox_off);
			img_item_mask.setVisibility(View.GONE);

			recyclerAdapter.getListSelect().remove(xPhoto);
		} else {
			layout_select
					.setImageResource(R.drawable.icon_global_checkbox_checked);
			img_item_mask.setVisibility(View.VISIBLE);

			recyclerAdapter.getListSelect().add(xPhoto);
		}

		// Compares sizes only: with 4 photos listed and 4 selected, the button turns to its clear
		// mode and isSelectedAll becomes true.
		if (listPicture.size() == recyclerAdapter.getListSelect().size()) {
			txt_select_all.setText("反选");
			Drawable img = getResources().getDrawable(
					R.drawable.icon_toolbar_checkbox_checked);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			txt_select_all.setCompoundDrawables(null, img, null, null);
			isSelectedAll = true;
		} else {
			txt_select_all.setText("全选");
			Drawable img = getResources().getDrawable(
					R.drawable.icon_toolbar_checkbox_normal);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			txt_select_all.setCompoundDrawables(null, img, null, null);
			isSelectedAll = false;
		}
	}
}
