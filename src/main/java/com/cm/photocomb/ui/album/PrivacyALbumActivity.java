/*
 * Shows the photos listed in Pridatabase in a grid and lets the user select several to restore or
 * to move to the recycle bin. reshData reloads the list off the main thread on every onResume and
 * after each batch action. setEdite switches edit mode, which shows or hides the bottom bar. The
 * adapter's getListSelect list is the shared selection: select-all edits it in place, and
 * dealSelect copies it before the background work starts.
 */
package com.cm.photocomb.ui.album;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.PriAlbumAdapter;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.database.Database;
import com.cm.photocomb.database.Pridatabase;
import com.cm.photocomb.database.RecyclerDataBase;
import com.cm.photocomb.model.RecyclerModel;
import com.cm.photocomb.utils.FileUtils;
import com.cm.photocomb.utils.MethodUtils;

import eldetor.model.XPhoto;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 私密相册：网格显示加密的照片，点开进入 PriImgBrowseActivity；编辑模式下可多选恢复或移到回收站
 */
public class PrivacyALbumActivity extends BaseFragmentActivity {

	@ViewInject(R.id.txt_back)
	private TextView txt_back;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	@ViewInject(R.id.txt_right)
	private TextView txt_right;
	@ViewInject(R.id.txt_tip)
	private TextView txt_tip;
	@ViewInject(R.id.grid)
	private GridView grid;
	@ViewInject(R.id.layout_bottom)
	private LinearLayout layout_bottom;
	@ViewInject(R.id.txt_select_all)
	private TextView txt_select_all;

	private PriAlbumAdapter priAlbumAdapter;
	/**
	 * Last loaded list, replaced wholesale by each reload and used as the full set for select-all.
	 */
	private List<XPhoto> listPicture = new ArrayList<XPhoto>();
	private String str_edit, str_cancel, str_select_all, str_not_select_all, str_no_select, str_recovered,
			str_deleted;

	@Override
	protected int getCotentView() {
		return R.layout.activity_pri_album;
	}

	@Override
	protected void initString() {
		str_edit = getString(R.string.sc_edit);
		str_cancel = getString(R.string.sc_cancel);
		str_select_all = getString(R.string.sc_pri_album_select_all);
		str_not_select_all = getString(R.string.sc_pri_album_not_select_all);
		str_no_select = getString(R.string.sc_pri_album_no_select);
		str_recovered = getString(R.string.sc_pri_album_recovered);
		str_deleted = getString(R.string.sc_pri_album_deleted);
	}

	@Override
	protected void initView() {
		priAlbumAdapter = new PriAlbumAdapter(context);
		grid.setAdapter(priAlbumAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 浏览页里恢复或删除后回到这里时重新加载
		reshData();
	}

	/**
	 * Queries on a background thread and applies the result in onPostExecute on the UI thread. An
	 * empty result shows the tip, hides the edit button and forces edit mode off, so the bottom
	 * bar cannot stay up over an empty grid.
	 */
	private void reshData() {
		new AsyncTask<Void, Void, List<XPhoto>>() {

			@Override
			protected List<XPhoto> doInBackground(Void... params) {
				return Pridatabase.getInstance(context).qureyAllPicforPri();
			}

			@Override
			protected void onPostExecute(List<XPhoto> result) {
				listPicture = result;
				// Selections from the previous list are dropped before the new data is set; the
				// label reset below matches this cleared state.
				priAlbumAdapter.getListSelect().clear();
				priAlbumAdapter.AddData(listPicture);
				txt_tip.setVisibility(listPicture.size() == 0 ? View.VISIBLE : View.GONE);
				txt_right.setVisibility(listPicture.size() == 0 ? View.GONE : View.VISIBLE);
				if (listPicture.size() == 0) {
					setEdite(false);
				}
				txt_select_all.setText(str_select_all);
			}
		}.execute();
	}

	/**
	 * Every switch, on or off, clears the selection, so re-entering edit mode starts with nothing
	 * chosen.
	 */
	private void setEdite(boolean isEdite) {
		priAlbumAdapter.setEdite(isEdite);
		priAlbumAdapter.getListSelect().clear();
		priAlbumAdapter.notifyDataSetChanged();
		txt_right.setText(isEdite ? str_cancel : str_edit);
		txt_select_all.setText(str_select_all);
		layout_bottom.setVisibility(isEdite ? View.VISIBLE : View.GONE);
	}

	@Event(value = { R.id.txt_back, R.id.txt_right, R.id.txt_select_all, R.id.txt_recover, R.id.txt_delete })
	private void onNewClick(View view) {
		switch (view.getId()) {
		case R.id.txt_back:
			finish();
			break;
		case R.id.txt_right:
			setEdite(!priAlbumAdapter.isEdite());
			break;
		case R.id.txt_select_all:
			List<XPhoto> listSelect = priAlbumAdapter.getListSelect();
			// Counts only: with 2 of 5 selected, all 5 become selected; with 5 of 5 selected, the
			// selection is cleared.
			boolean selectAll = listSelect.size() < listPicture.size();
			listSelect.clear();
			if (selectAll) {
				listSelect.addAll(listPicture);
			}
			txt_select_all.setText(selectAll ? str_not_select_all : str_select_all);
			priAlbumAdapter.notifyDataSetChanged();
			break;
		case R.id.txt_recover:
			dealSelect(true);
			break;
		case R.id.txt_delete:
			dealSelect(false);
			break;
		}
	}

	/**
	 * 恢复（解密回原路径）或移到回收站，做法与 PriImgBrowseActivity 对单张照片的处理相同
	 */
	private void dealSelect(final boolean isRecover) {
		// Snapshot taken on the UI thread; the background loop works on this copy, not on the
		// adapter's live list.
		final List<XPhoto> list = new ArrayList<XPhoto>(priAlbumAdapter.getListSelect());
		if (list.size() == 0) {
			MethodUtils.showToast(getApplicationContext(), str_no_select);
			return;
		}
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				for (XPhoto xPhoto : list) {
					if (isRecover) {
						// The stored file is passed through MethodUtils.encrypt and then copied to
						// the photo's original path; after that the stored copy and its thumbnail
						// are deleted and the private-album row is removed.
						MethodUtils.encrypt(xPhoto.getFile_name());
						MethodUtils.copyFile(xPhoto.getFile_name(), xPhoto.getFile_path());
						FileUtils.deleteFile(xPhoto.getFile_name());
						FileUtils.deleteFile(xPhoto.getThumb_path());
						Pridatabase.getInstance(context).delete(xPhoto);
						// Status 0 is written for the original path in Database. The media scanner
						// broadcast makes the restored file visible to the gallery again.
						Database.getInstance(context).updateStatus(0, xPhoto.getFile_path());
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						intent.setData(Uri.fromFile(new File(xPhoto.getFile_path())));
						sendBroadcast(intent);
					} else {
						// Moving to the bin leaves the files in place: the recycler row points at
						// the same stored file and thumbnail, and only the private-album row is
						// removed.
						RecyclerModel model = new RecyclerModel();
						model.setImg_path(xPhoto.getFile_path());
						model.setRecycler_file_path(xPhoto.getFile_name());
						model.setRecycler_thum_path(xPhoto.getThumb_path());
						model.setTime(xPhoto.getCreate_time());
						RecyclerDataBase.getInstance(context).save(model);
						Pridatabase.getInstance(context).delete(xPhoto);
					}
				}
				// After a move to the bin, both changed databases are copied to the backup folder
				// once for the whole batch.
				if (!isRecover) {
					FileUtils.backupDB_Recycler(context);
					FileUtils.backupDB_PrivAlbum(context);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				MethodUtils.showToast(getApplicationContext(), isRecover ? str_recovered : str_deleted);
				// Leaves edit mode, then reloads so the grid drops the processed photos.
				setEdite(false);
				reshData();
			}
		}.execute();
	}
}
