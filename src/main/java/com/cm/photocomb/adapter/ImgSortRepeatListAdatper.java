/*
 * Shows groups of similar photos as list rows, each with a date, a grid of thumbnails and delete
 * and ignore buttons. Per-row state is kept in maps keyed by row position: isFirst marks rows
 * whose default selection is prepared, and deleteList holds each row's chosen photos;
 * selectPhotoList collects ticked photos across rows. Grid taps arrive through the SelectPhoto
 * callback given to SortPictureAdapter, which updates these collections and calls
 * reshData.resh(false). Delete runs an AsyncTask that records each photo in the recycler database
 * before removing it, ignore marks photos in Database after a confirm dialog, and both then shrink
 * the group and call reshData.resh(true).
 */
package com.cm.photocomb.adapter;

import android.annotation.SuppressLint;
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

/**
 * 相似照片列表适配器
 */
public class ImgSortRepeatListAdatper extends BaseAdapter implements SectionIndexer{
	private LayoutInflater inflater = null;
	
	private List<List<XPhoto>> lists = new ArrayList<List<XPhoto>>();
	
	/**
	 * Row position to true once getView has prepared that row's default selection; cleared
	 * whenever positions shift so rows are prepared again.
	 */
	private Map<Integer, Boolean> isFirst = new HashMap<Integer, Boolean>();
	
	/**
	 * Row position to the photos chosen for removal in that group; a key is removed when its list
	 * empties on untick, so code checks both containsKey and null.
	 */
	private Map<Integer, 	List<XPhoto>> deleteList = new HashMap<Integer, 	List<XPhoto>>();
	
	/**
	 * Flat list of photos ticked by the user across all rows; getView pre-fills a row's deleteList
	 * entry only while this list is non-empty.
	 */
	private List<XPhoto> selectPhotoList = new ArrayList<XPhoto>();
	
	private Context context;
	
	private SortPictureAdapter pictureAdapter;
	
	private PictureClassifyActivity.ReshRepeatData reshData;
	
	public Map<Integer, Boolean> getIsFirst() {
		return isFirst;
	}
	
	public void setIsFirst(Map<Integer, Boolean> isFirst) {
		this.isFirst = isFirst;
	}
	
	//获取待删除照片列表
	public Map<Integer, List<XPhoto>> getDeleteList() {
		return deleteList;
	}
	public void setDeleteList(Map<Integer, List<XPhoto>> deleteList) {
		this.deleteList = deleteList;
	}
	//获取列表数据
	public List<List<XPhoto>> getLists() {
		return lists;
	}
	
	/**
	 * Appends to the current groups rather than replacing them, and sections are not rebuilt, so
	 * indexing still reflects the constructor's groups.
	 */
	public void setLists(List<List<XPhoto>> lists) {
		this.lists.addAll(lists);
		notifyDataSetChanged();
	}
	
	public List<XPhoto> getSelectPhotoList() {
		return selectPhotoList;
	}

	public void setSelectPhotoList(List<XPhoto> selectPhotoList) {
		this.selectPhotoList = selectPhotoList;
	}

	/**
	 * 更新并清空原数据
	 * @param lists
	 */
	public void setListsClear(List<List<XPhoto>> lists) {
		// Selection state is reset with the data because its keys are row positions and would
		// point at the wrong groups after a replace.
		this.lists.clear();
		this.lists.addAll(lists);
		isFirst.clear();
		deleteList.clear();
		selectPhotoList.clear();
		notifyDataSetChanged();
	}
	
	public ImgSortRepeatListAdatper(List<List<XPhoto>> lists, Context context,PictureClassifyActivity.ReshRepeatData reshData){
		inflater = LayoutInflater.from(context);
		this.context = context;
		// The caller's list is kept by reference, so removals made by ignore and delete also
		// change it.
		this.lists = lists;	
		this.reshData = reshData;
		// 初始化索引数组
		initSection(this.lists);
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.album_list_item, null);
			holder.gv = (NoScrollerGridView) convertView.findViewById(R.id.grid);
			holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
			holder.txt_delete = (TextView) convertView.findViewById(R.id.txt_delete);
			holder.txt_ingore = (TextView)convertView.findViewById(R.id.txt_ingore);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txt_ingore.setVisibility(View.VISIBLE);
		
		final List<XPhoto> dataList = lists.get(position);
		List<XPhoto> listSelect = new ArrayList<XPhoto>();
		
		//点击进去初始化 默认选中除第一张以外的其他照片
		if(!isFirst.containsKey(position) || !isFirst.get(position)){
			listSelect.addAll(dataList);
			listSelect.remove(0);
			if((deleteList.size() == 0 || !deleteList.containsKey(position)) && selectPhotoList.size() > 0) {
				deleteList.put(position, listSelect);
			}
			isFirst.put(position, true);
		}

		if(dataList.size() > 0)
			holder.txt_time.setText(MethodUtils.formatTime(dataList.get(0).getCreate_time()));
		// A new grid adapter is built on every bind and given this row's current deleteList entry,
		// which may be null.
		pictureAdapter = new SortPictureAdapter(dataList, deleteList.get(position), context, new ImgSortListAdatper.SelectPhoto() {
			@Override
			public void select(XPhoto xPhoto,ImageView layout_select,ImageView img_item_mask) {
				
				// A tap toggles the photo: if already chosen it is unticked, dropped from
				// deleteList (removing the key when the list empties) and from selectPhotoList;
				// otherwise it is ticked and added to both, creating the row's list if needed.
				if(	deleteList.get(position) != null && 
				     deleteList.get(position).contains(xPhoto)){
					layout_select.setImageResource(R.drawable.icon_global_checkbox_off);
					img_item_mask.setVisibility(View.GONE);
					deleteList.get(position).remove(xPhoto);
					
					if(deleteList.get(position).size() == 0){
						deleteList.remove(position);
					}
					selectPhotoList.remove(xPhoto);
				}else{
					selectPhotoList.add(xPhoto);
					layout_select.setImageResource(R.drawable.icon_global_checkbox_checked);
					img_item_mask.setVisibility(View.VISIBLE);
					if(deleteList.get(position) != null) {
						if(!deleteList.get(position).contains(xPhoto)) {
							deleteList.get(position).add(xPhoto);
						}
					}else{
						List<XPhoto> list = new ArrayList<XPhoto>();
						list.add(xPhoto);
						deleteList.put(position, list);
					}
				}
				reshData.resh(false);	
			}
		});
		
		holder.txt_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both buttons need at least one chosen photo in this row, otherwise only a toast
				// is shown.
				if(!deleteList.containsKey(position) || deleteList.get(position).size() == 0) {
					MethodUtils.showToast(context.getApplicationContext(), context.getString(R.string.ImgSortListAdatper_toast1));
					return;
				}else {
					moveToRecycler(position);
				}
			}
		});
		holder.txt_ingore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!deleteList.containsKey(position) || deleteList.get(position).size() == 0) {
					MethodUtils.showToast(context.getApplicationContext(), context.getString(R.string.ImgSortListAdatper_toast2));
					return;
				}else {
					String content=context.getString(R.string.ImgSortListAdatper_dialog_ignore_content);
					// The ignore work runs only in update(), after the user confirms; the other
					// two dialog hooks do nothing.
					ConfireDialog cdialog=new ConfireDialog(context, "", content, new UpdateData() {
						
						@Override
						public void update() {
							Database database=new Database(context);
							database.setIngore(deleteList.get(position));
							// If the group empties, the row is removed and both maps cleared,
							// since later rows shift up: removing row 2 makes old row 3 the new
							// row 2, and its old keys would be wrong. Otherwise only this row's
							// list is emptied, keeping its key and isFirst flag so the row is not
							// preselected again.
							lists.get(position).removeAll(deleteList.get(position));
							if (lists.get(position).size() == 0) {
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
					});
					cdialog.show();
					
				}
			}
		});
		//数据绑定
		holder.gv.setAdapter(pictureAdapter);
		return convertView;
	}

	/**
	 * 移动照片到回收站
	 */
	private void moveToRecycler(final int position) {
		// Sets the progress dialog's maximum to the number of chosen photos in the row.
		final int count=deleteList.get(position).size();
		AlertUtils.showPbDialog(context,
				context.getString(R.string.ImgBrowseActivity_dialog_title2),
				count, new AsyncTask<Void, Integer, Integer>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						// The broadcast is sent with true here and with false in onPostExecute,
						// bracketing the batch.
						MethodUtils.sendBroadcastReceiver(context, "com.cm.photocomb.deal.multiple.photo", true);
					}
					@Override
					protected Integer doInBackground(Void... params) {
						int i = 0;
						final List<XPhoto> listxPhoto = new ArrayList<XPhoto>();
						// For each photo: report 1-based progress, copy the file to a new name and
						// pass that copy to MethodUtils.encrypt, save a 100dp thumbnail as name
						// plus "_temp", store a RecyclerModel pointing at both, set status 1 in
						// Database and back up the recycler database.
						for (XPhoto xPhoto : deleteList.get(position)) {
							i++;
							publishProgress(i);
							String strName = FileUtils.getFileName();
							MethodUtils.copyFile(xPhoto.getFile_path(),strName);
							MethodUtils.encrypt(strName);

							final Bitmap bitmap = MethodUtils.getSmallBitmap(
											xPhoto.getFile_path(),
											DensityUtil.dip2px(100),
											DensityUtil.dip2px(100));

							FileUtils.saveBitmap(bitmap, strName + "_temp");
							
							RecyclerModel model = new RecyclerModel();
							model.setImg_path(xPhoto.getFile_path());
							model.setRecycler_file_path(strName);
							model.setRecycler_thum_path(
									strName + "_temp");
							model.setTime(xPhoto.getCreate_time());
							RecyclerDataBase.getInstance(context).save(model);
							Database.getInstance(context).updateStatus(1,
									xPhoto.getFile_path());
							FileUtils.backupDB_Recycler(context);
							listxPhoto.add(xPhoto);
							// Recycled only after saveBitmap has used it; a null bitmap is
							// skipped.
							if (bitmap != null) {
								bitmap.recycle();
							}
						}
						// The whole batch is then removed from the local image table, the album
						// helper and the photo processor with one call each.
						Database.getInstance(context)
								.deleteLocalImg(listxPhoto);
						
						AlbumHelper.getHelper().init(context);
						AlbumHelper.getHelper().deltePhoto(listxPhoto);
						
						WorkApp.getPhotoProc().delPhotos(listxPhoto);
						
						// Equals the number of photos processed, used to fill the progress bar in
						// onPostExecute.
						return i;
					}

					@Override
					protected void onProgressUpdate(Integer... values) {
						AlertUtils.setPbDialog(values[0]);
					}

					@Override
					protected void onPostExecute(Integer result) {
						super.onPostExecute(result);
						// Same removal rule as ignore: an emptied group removes the row and clears
						// both maps because positions shift. Done here on the UI thread, where the
						// list view reads them.
						lists.get(position).removeAll(deleteList.get(position));
						if(lists.get(position).size() == 0) {
							lists.remove(position);
							isFirst.clear();
							deleteList.clear();
						}else {
							deleteList.get(position).clear();
						}
						AlertUtils.setPbDialog(result);
						MethodUtils.sendBroadcastReceiver(context, "com.cm.photocomb.deal.multiple.photo", false);
						ProgressDialogUtil.stopProgress();
						String content=context.getString(R.string.ImgBrowseActivity_toast5);
						MethodUtils.showToast(context.getApplicationContext(), content);
						AlertUtils.dismissPbDialog();
						reshData.resh(true);
					}
		});
	}	
	/**
	 * Caches the row's child views in the convertView tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView txt_time;
		TextView txt_delete;  //删除
		TextView txt_ingore; //不参与
		NoScrollerGridView gv;
	}

	/**
	 * One label per group, built from the time of the group's first photo.
	 */
	private String[] sections;// 存放各组的时间索引

	/**
	 * Reads get(0) of each group, so every group must be non-empty.
	 */
	private void initSection(List<List<XPhoto>> list) {
		sections = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			sections[i] = MethodUtils.formatCurrentTime2(list.get(i).get(0).getCreate_time())+"";
		}
	}

	public void setSections(String[] sections) {
		this.sections = sections;
	}

	public Object[] getSections() {
		return sections;
	}

	/**
	 * Sections map one to one onto rows, so both conversions return the index unchanged: section 3
	 * is row 3.
	 */
	public int getPositionForSection(int sectionIndex) {
		return sectionIndex;
	}

	public int getSectionForPosition(int position) {
		return position;
	}
}
