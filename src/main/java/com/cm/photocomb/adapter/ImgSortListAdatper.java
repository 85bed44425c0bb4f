/*
 * Shows photos as one list row per group, each row a time header over a grid, and tracks which
 * photos the user has selected for deletion. Selection lives in deleteList, keyed by row position,
 * and in the flat selectPhotoList. The grid's SelectPhoto callback updates both and reports back
 * through reshData. The delete button moves a row's selected photos to the recycler on a
 * background task. The ignore button hides them through the photo processor. Both then drop those
 * photos from the group and remove the group if it is empty.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.UpdateData;
import com.cm.photocomb.database.AlbumHelper;
import com.cm.photocomb.database.Database;
import com.cm.photocomb.database.RecyclerDataBase;
import com.cm.photocomb.dialog.ConfireDialog;
import com.cm.photocomb.model.RecyclerModel;
import com.cm.photocomb.ui.index.PictureClassifyActivity;
import com.cm.photocomb.utils.AlertUtils;
import com.cm.photocomb.utils.FileUtils;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.utils.ProgressDialogUtil;
import com.cm.photocomb.view.NoScrollerGridView;

import eldetor.model.XPhoto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.DensityUtil;

public class ImgSortListAdatper extends BaseAdapter implements SectionIndexer {
	
	private LayoutInflater inflater = null;
	/**
	 * One inner list per row; getView and initSection read element 0 for the time, so every group
	 * must be non-empty.
	 */
	private List<List<XPhoto>> lists = new ArrayList<List<XPhoto>>();
	/**
	 * Marks positions whose default selection has already been worked out, so that step runs once
	 * per position until the map is cleared.
	 */
	private Map<Integer, Boolean> isFirst = new HashMap<Integer, Boolean>();
	/**
	 * Selected photos per row position; a row whose selection becomes empty through deselection
	 * loses its key.
	 */
	private Map<Integer, List<XPhoto>> deleteList = new HashMap<Integer, List<XPhoto>>();
	/**
	 * Selections across all rows; whether it is empty decides if a newly shown row starts fully
	 * selected.
	 */
	private List<XPhoto> selectPhotoList = new ArrayList<XPhoto>();
	private Context context;
	private PictureClassifyActivity.ReshData reshData;
	
	public ImgSortListAdatper(List<List<XPhoto>> lists, Context context, PictureClassifyActivity.ReshData reshData) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.lists = lists;
		this.reshData = reshData;
		// Sections are built only here; setLists and setListsClear leave them unchanged, and only
		// setSections replaces them.
		initSection(this.lists);
	}
	
	public Map<Integer, Boolean> getIsFirst() {
		return isFirst;
	}

	public void setIsFirst(Map<Integer, Boolean> isFirst) {
		this.isFirst = isFirst;
	}
	
	public Map<Integer, List<XPhoto>> getDeleteList() {
		return deleteList;
	}

	public void setDeleteList(Map<Integer, List<XPhoto>> deleteList) {
		this.deleteList = deleteList;
	}

	public List<List<XPhoto>> getLists() {
		return lists;
	}

	public void setLists(List<List<XPhoto>> lists) {
		// Appends, so existing rows keep their positions and their keys in isFirst and deleteList
		// stay valid.
		this.lists.addAll(lists);
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces every row and resets all selection state, because the old position keys would point
	 * at the wrong groups.
	 */
	public void setListsClear(List<List<XPhoto>> lists) {
		this.lists.clear();
		this.lists.addAll(lists);
		isFirst.clear();
		deleteList.clear();
		selectPhotoList.clear();
		notifyDataSetChanged();
	}
	
	public List<XPhoto> getSelectPhotoList() {
		return selectPhotoList;
	}

	public void setSelectPhotoList(List<XPhoto> selectPhotoList) {
		this.selectPhotoList = selectPhotoList;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private SortPictureAdapter pictureAdapter;
	private String sections[]; //每组按时间生成的索引
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.album_list_item, null);
			holder.gv = (NoScrollerGridView) convertView.findViewById(R.id.grid);
			holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
			holder.txt_delete = (TextView)convertView.findViewById(R.id.txt_delete);
			holder.txt_ingore = (TextView) convertView.findViewById(R.id.txt_ingore);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.txt_ingore.setVisibility(View.VISIBLE);
		
		final List<XPhoto> dataList;
		dataList = lists.get(position);
		
		List<XPhoto> selectList = new ArrayList<XPhoto>();
		
		// Runs the first time a position is bound. If anything is already selected anywhere and
		// this row has no entry, the whole group is preselected. Example: one photo is selected
		// elsewhere and row 3 with 5 photos appears, so deleteList gets 3 mapped to a copy of all
		// 5. The copy keeps later removals from deleteList out of lists. The 5 are not added to
		// selectPhotoList.
		if(!isFirst.containsKey(position) || !isFirst.get(position)) {
			selectList.addAll(dataList);
			if(deleteList.size() == 0 || !deleteList.containsKey(position)) {
				if(selectPhotoList.size() > 0) {
					deleteList.put(position,selectList);
				}
			}
			isFirst.put(position, true);
		}
		
		// The header uses the first photo's creation time.
		holder.txt_time.setText(MethodUtils.formatTime(dataList.get(0).getCreate_time()));
		// The row's selection list may be null here; the callback below toggles a photo and keeps
		// both selection structures in step.
		pictureAdapter = new SortPictureAdapter(dataList,deleteList.get(position), context,
				new SelectPhoto() {
					@Override
					public void select(XPhoto xPhoto,ImageView layout_select,ImageView img_item_mask) {
						// A photo already selected in this row is deselected, and the row key is
						// dropped once its list is empty; otherwise it is selected and added,
						// creating the row list if needed.
						if(deleteList.get(position) != null && deleteList.get(position).contains(xPhoto)){
							layout_select.setImageResource(R.drawable.icon_global_checkbox_off);
							img_item_mask.setVisibility(View.GONE);
							deleteList.get(position).remove(xPhoto);
							if(deleteList.get(position).size() == 0) {
								deleteList.remove(position);
							}
							selectPhotoList.remove(xPhoto);
						}else {
							layout_select.setImageResource(R.drawable.icon_global_checkbox_checked);
							img_item_mask.setVisibility(View.VISIBLE);
							selectPhotoList.add(xPhoto);
							if(deleteList.get(position) != null) {
								if(!deleteList.get(position).contains(xPhoto)) {
									deleteList.get(position).add(xPhoto);
								}
							}else {
								List<XPhoto> list = new ArrayList<XPhoto>();
								list.add(xPhoto);
								deleteList.put(position, list);
							}
						}
						// Selection changes pass false, while finished delete and ignore actions
						// pass true.
						reshData.resh(false);
					}
				});
		
		holder.txt_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deleting needs at least one selected photo in this row; otherwise a toast is
				// shown.
				if(deleteList.containsKey(position) && deleteList.get(position).size() != 0) {
					moveToRecycler(position);
				}else {
					MethodUtils.showToast(context.getApplicationContext(), context.getString(R.string.ImgSortListAdatper_toast1));
				}
			}
		});
		
		holder.txt_ingore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(deleteList.containsKey(position) && deleteList.get(position).size() != 0) {
					String content = context.getString(R.string.ImgSortListAdatper_dialog_ignore_content);
					new ConfireDialog(context, "", content, new UpdateData() {
						
						@Override
						public void update() {
							// After confirmation the selected photos are passed to setBadPhotoShow
							// with false, then removed from the group.
							WorkApp.getPhotoProc().setBadPhotoShow(deleteList.get(position), false);

							lists.get(position).removeAll(deleteList
									.get(position));
							
							// Removing a row shifts every later row's position, so both
							// position-keyed maps are cleared rather than patched.
							if(lists.get(position).size() == 0) {
								lists.remove(position);
								isFirst.clear();
								deleteList.clear();
							}else {
								deleteList.get(position).clear();
							}
							reshData.resh(true);
						}
						
						@Override
						public void confire() {
							
						}
						
						@Override
						public void cancel() {
							
						}
					}).show();
				}else {
					MethodUtils.showToast(context.getApplicationContext(), context.getString(R.string.ImgSortListAdatper_toast2));
				}
			}
		});
		
		// The grid adapter is attached after the row's listeners are set.
		holder.gv.setAdapter(pictureAdapter);
		return convertView;
	}
	
	public static class ViewHolder {
		NoScrollerGridView gv;
		TextView txt_time,txt_delete,txt_ingore;
	}

	/**
	 * Callback given to the grid adapter with the tapped photo and the two image views whose
	 * checkbox and mask reflect its state.
	 */
	public interface SelectPhoto {
		public void select(XPhoto xPhoto,ImageView layout_select,ImageView img_item_mask);
	}
	
	/**
	 * The progress dialog's maximum is the row's selection count.
	 */
	private void moveToRecycler(final int position) {
		int max = deleteList.get(position).size();
		
		AlertUtils.showPbDialog(context,
				context.getResources().getString(
						R.string.ImgBrowseActivity_dialog_title2), max,
				new AsyncTask<Void, Integer, Integer>() {
					
					protected void onPreExecute() {
						super.onPreExecute();
						// The broadcast flag is true while the batch runs and false after it ends.
						MethodUtils.sendBroadcastReceiver(context,
								"com.cm.photocomb.deal.multiple.photo", true);
					};
					
					@Override
					protected Integer doInBackground(Void... params) {
						int progress = 0;
						List<XPhoto> listxPhoto = new ArrayList<XPhoto>();

						// For each photo: copy the file to a new recycler path and encrypt the
						// copy. Save a 100dp thumbnail beside it with the "_temp" suffix. Record
						// both paths and the time in the recycler database, set status 1 for the
						// original path, and back up the recycler database. Progress is published
						// before each photo is handled.
						for (XPhoto xPhoto : deleteList.get(position)) {
							
							progress++;
							publishProgress(progress);

							String path = FileUtils.getFileName();
							MethodUtils.copyFile(xPhoto.getFile_path(), path);
							MethodUtils.encrypt(path);
							Bitmap bitmap = MethodUtils.getSmallBitmap(xPhoto.getFile_path(), DensityUtil.dip2px(100), DensityUtil.dip2px(100));
							FileUtils.saveBitmap(bitmap, path + "_temp");
							RecyclerModel model = new RecyclerModel();
							model.setImg_path(xPhoto.getFile_path());
							model.setRecycler_file_path(path);
							model.setRecycler_thum_path(path + "_temp");
							model.setTime(xPhoto.getCreate_time());
							RecyclerDataBase.getInstance(context).save(model);
							Database.getInstance(context).updateStatus(1,
									xPhoto.getFile_path());
							FileUtils.backupDB_Recycler(context);
							listxPhoto.add(xPhoto);
							
							// The thumbnail may be null; recycling frees its pixels once it is
							// saved.
							if(bitmap != null) {
								bitmap.recycle();
							}
						}
						// Removal from the local database, the album helper and the photo
						// processor happens once for the whole batch. The helper is initialised
						// first.
						Database.getInstance(context)
								.deleteLocalImg(listxPhoto);
						AlbumHelper.getHelper().init(context);
						AlbumHelper.getHelper().deltePhoto(listxPhoto);
						WorkApp.getPhotoProc().delPhotos(listxPhoto);
						// The count returned equals the number of photos processed, which matches
						// the dialog's maximum.
						return progress;
					}

					@Override
					protected void onProgressUpdate(Integer... values) {
						AlertUtils.setPbDialog(values[0]);
					}

					@Override
					protected void onPostExecute(Integer result) {
						super.onPostExecute(result);
						// On the UI thread, where getView reads the lists and maps, just before
						// reshData.resh(true) refreshes the list.
						lists.get(position).removeAll(deleteList
								.get(position));
						
						// An emptied group is removed and the position-keyed maps are cleared, as
						// in the ignore path.
						if(lists.get(position).size() == 0) {
							lists.remove(position);
							isFirst.clear();
							deleteList.clear();
						}else {
							deleteList.get(position).clear();
						}
						// The dialog is set to the final count before it is dismissed.
						AlertUtils.setPbDialog(result);
						MethodUtils.sendBroadcastReceiver(context,
								"com.cm.photocomb.deal.multiple.photo", false);
						ProgressDialogUtil.stopProgress();
						String content = context.getString(R.string.ImgBrowseActivity_toast5);
						MethodUtils.showToast(context.getApplicationContext(),content);
						
						AlertUtils.dismissPbDialog();
						reshData.resh(true);
					};
				});
	}
	
	/**
	 * One label per group, from its first photo's time, so section i is row i.
	 */
	private void initSection(List<List<XPhoto>> list) {
		sections = new String[list.size()];  //构造索引
		for(int i=0; i<list.size();i++){
			sections[i] = MethodUtils.formatCurrentTime2(list.get(i).get(0)
					.getCreate_time()) + "";
		}
	}
	
	public void setSections(String sections[]) {
		this.sections = sections;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public int getPositionForSection(int section) {
		return section;
	}

	@Override
	public int getSectionForPosition(int position) {
		return position;
	}

}
