/*
 * Binds an in-memory list of ItemIconModel album icons into grid cells, caching each cell's child
 * views in a Holder tag. An edit mode, switched by setEditStatus, scales in delete buttons and
 * starts a looping wobble on each cell that is not an end entry, collecting those animators in
 * animList. Tapping a delete button looks the album up by name and asks for confirmation before
 * clearing its stored record and icon state and broadcasting the removal. Two further routines
 * remove a whole album's photos, one directly and one by copying them into an encrypted recycler
 * store on a background task.
 */
package com.cm.photocomb.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.dao.UpdateData;
import com.cm.photocomb.database.AlbumHelper;
import com.cm.photocomb.database.Database;
import com.cm.photocomb.database.RecyclerDataBase;
import com.cm.photocomb.dialog.ConfireDialog;
import com.cm.photocomb.model.ImageBucketModel;
import com.cm.photocomb.model.ItemIconModel;
import com.cm.photocomb.model.RecyclerModel;
import com.cm.photocomb.utils.AlertUtils;
import com.cm.photocomb.utils.FileUtils;
import com.cm.photocomb.utils.LogUtils;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.utils.ProgressDialogUtil;

import eldetor.model.XPhoto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.util.DensityUtil;

public class ItemGridItemAdapter extends BaseAdapter{

	private final static String TAG = ItemGridItemAdapter.class.getSimpleName();
	private Context context;
	private List<ItemIconModel> list;
	private String unit_zhang;
	/**
	 * Read by getView on each bind; setting it does not notify the adapter, so cells change only
	 * when they are next rebound.
	 */
	private boolean isEditStatus = false;
	/**
	 * getView adds one new animator here for every bind in edit mode, so the list grows with each
	 * rebind, and this class never cancels or removes them.
	 */
	private List<ObjectAnimator> animList = new ArrayList<ObjectAnimator>();
	
	public ItemGridItemAdapter(Context context) {
		this.context = context;
		list = new ArrayList<ItemIconModel>();
		unit_zhang = context.getResources().getString(R.string.unit_zhang);
	}

	public List<ItemIconModel> getList() {
		return list;
	}

	public void setList(List<ItemIconModel> list) {
		this.list = list;
	}
	
	/**
	 * Copies data in place without calling notifyDataSetChanged, so the caller must refresh.
	 * Passing the list returned by getList clears it before the copy and leaves it empty.
	 */
	public void setDataList(List<ItemIconModel> data) {
		list.clear();
		list.addAll(data);
	}
	
	/**
	 * Inserts the new entries before the current last entry, which stays last: with 3 entries the
	 * data goes in at index 2. An empty list gives index -1, which throws
	 * IndexOutOfBoundsException.
	 */
	public void addDataList(List<ItemIconModel> data) {
		list.addAll(getCount()-1, data);
		notifyDataSetChanged();
	}
	
	public boolean isEditStatus() {
		return isEditStatus;
	}

	public void setEditStatus(boolean isEditStatus) {
		this.isEditStatus = isEditStatus;
	}

	public List<ObjectAnimator> getAnimList() {
		return animList;
	}

	public void setAnimList(List<ObjectAnimator> animList) {
		this.animList = animList;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unused")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LogUtils.d(TAG, position+" position --"+list.get(position).getName());
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_grid_item, null);
			holder = new Holder();
			holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txt_num = (TextView) convertView.findViewById(R.id.txt_num);
			holder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
			holder.img_delete = (ImageView) convertView.findViewById(R.id.img_delete);
			holder.layout_delete = (FrameLayout) convertView.findViewById(R.id.layout_delete);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		final ItemIconModel data = list.get(position);
		holder.txt_name.setText(data.getName());
		// When isDelete is 2, the icon string goes to the app-wide image loader; any other value
		// resolves it to a bundled drawable id through MethodUtils.getDrawId.
		if (data.getIsDelete()==2) {
			WorkApp.finalBitmap.displayForCreateIcon(holder.img_icon, data.getImgIcon());
		} else {
			holder.img_icon.setImageResource(MethodUtils.getDrawId(data.getImgIcon()));
		}
		// With no stored count, the last position shows nothing and every other position shows "0"
		// followed by unit_zhang.
		if (!TextUtils.isEmpty(data.getNum())) {
			holder.txt_num.setText(data.getNum());
		} else {
			holder.txt_num.setText(position == getCount()-1?"":"0"+unit_zhang);
		}
		
		//编辑状态先显示删除按钮动画 延迟抖动动画
		if (isEditStatus) {
			// Any nonzero isDelete shows the delete control; 0 hides the button and collapses its
			// layout.
			if (data.getIsDelete()!=0) {
				holder.img_delete.setVisibility(View.VISIBLE);
				holder.layout_delete.setVisibility(View.VISIBLE);
				doScaleAnimation(holder.img_delete);
			} else {
				holder.img_delete.setVisibility(View.INVISIBLE);
				holder.layout_delete.setVisibility(View.GONE);
			}
			
			// The 200 ms delay equals the scale-in duration in doScaleAnimation, so the wobble
			// starts only once the delete button has fully grown.
			if (!data.isEnd()) {
				final ObjectAnimator rotationAnima = doRotationAnimation(convertView);
				animList.add(rotationAnima);
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						rotationAnima.start();
						LogUtils.d(TAG, position+" position mRotationAnima start");
					}
				}, 200);
			}
		} else {
			// A recycled view may still carry a tilt left over from a wobble, so its rotation is
			// reset to 0.
			holder.img_delete.setVisibility(View.INVISIBLE);
			holder.layout_delete.setVisibility(View.GONE);
			convertView.setRotation(0);
		}
		
		// A new listener is set on every bind, so a recycled cell acts on its current entry. The
		// album found by name may be null, which deleteBucketFromTable allows.
		holder.layout_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String bucketName = data.getName();
				HashMap<String, ImageBucketModel> bucketMap = MethodUtils.getBucketMap(context);
				ImageBucketModel imageBucketModel = bucketMap.get(bucketName);
				deleteBucketFromTable(imageBucketModel,data);
			}
		});
		return convertView;
	}
	
	@SuppressWarnings("unused")
	private void deleteBucket(final ImageBucketModel imgBucketModel,final ItemIconModel data) {
		ConfireDialog dialog = new ConfireDialog(context, "", "\u5220\u9664\u88ab\u9009\u4e2d\u7684\u76f8\u518c\u548c\u76f8\u518c\u4e2d\u7684\u56fe\u7247", new UpdateData() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void update() {
				List<XPhoto> deleteList = new ArrayList<XPhoto>();
				deleteList.addAll(Database.getInstance(context).qureyAlbumDataForID(imgBucketModel.getBucketId()));
				Database.getInstance(context).deleteLocalAlbumModel(new String(imgBucketModel.getBucketId()));
				
				AlbumHelper.getHelper().init(context);
				AlbumHelper.getHelper().deltePhoto(deleteList);
				Database.getInstance(context).deleteLocalImg(deleteList);
				Database.getInstance(context).deleteAlbumImg(deleteList);
				WorkApp.getPhotoProc().delPhotos(deleteList);
				
				list.remove(data);
				Database.getInstance(context).updateIconStatus(data.getId(),0);
				notifyDataSetChanged();
				setEditStatus(false);
			}

			@Override
			public void confire() {
			}
			
			@Override
			public void cancel() {
			}
		});
		dialog.show();
	}
	
	private void doScaleAnimation(final ImageView img_title) {
		if (img_title != null) {
			ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(img_title,  "scaleX",  0f, 1f);
			scaleXAnim.setDuration(200);
			scaleXAnim.start();
			ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(img_title,  "scaleY",  0f, 1f);
			scaleYAnim.setDuration(200);
			scaleYAnim.start();
		}
	}
	
	/**
	 * Builds, without starting, an endless linear rotation between -2 and 2 degrees that reverses
	 * every 100 ms; returns null for a null view.
	 */
	private ObjectAnimator doRotationAnimation(View img_title){
		ObjectAnimator animator = null;
		if (img_title != null) {
			animator = ObjectAnimator.ofFloat(img_title, "rotation", -2, 2);
			animator.setDuration(100);
			animator.setInterpolator(new LinearInterpolator());
			animator.setRepeatCount(ObjectAnimator.INFINITE);
			animator.setRepeatMode(ObjectAnimator.REVERSE); 
		}
		return animator;
	}
	
	/**
	 * On confirmation, removes the album record if one was found, then resets the icon's status to
	 * 0 and its count to zero with the unit. It broadcasts action_delete_icon carrying the entry's
	 * string form; the list itself is not changed here.
	 */
	private void deleteBucketFromTable(final ImageBucketModel imgBucketModel,final ItemIconModel data) {
		ConfireDialog dialog = new ConfireDialog(context, "", "\u786e\u5b9a\u5220\u9664\u88ab\u9009\u4e2d\u7684\u76f8\u518c\u5417?", new UpdateData() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void update() {
				if (imgBucketModel!=null) {
					Database.getInstance(context).deleteLocalAlbumModel(new String(imgBucketModel.getBucketId()));
				}
				Database.getInstance(context).updateIconStatus(data.getId(),0);
				Database.getInstance(context).updateIconNum(data.getId(),"0"+unit_zhang);
				
				Intent intent = new Intent("action_delete_icon");
				intent.putExtra(IntentCom.Intent_data, data.toString());
				context.sendBroadcast(intent);
			}

			@Override
			public void confire() {
			}
			
			@Override
			public void cancel() {
			}
		});
		dialog.show();
	}

	@SuppressWarnings("unchecked")
	private void moveToRecycler(final ImageBucketModel imgBucketModel,final ItemIconModel data) {
		final List<XPhoto> deleteList = new ArrayList<XPhoto>();
		deleteList.addAll(Database.getInstance(context).qureyAlbumDataForID(imgBucketModel.getBucketId()));
		Database.getInstance(context).deleteLocalAlbumModel(new String(imgBucketModel.getBucketId()));
		final int size = deleteList.size();
		
		AlertUtils.showPbDialog(context, 
				context.getString(R.string.ImgBrowseActivity_dialog_title2), size, new AsyncTask<Void, Integer, Integer>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// This broadcast of true, paired with false in onPostExecute, brackets the whole
				// batch for listeners of that action.
				MethodUtils.sendBroadcastReceiver(context, "com.cm.photocomb.deal.multiple.photo", true);
			}
			
			@Override
			protected Integer doInBackground(Void... params) {
				int progress=0;
				List<XPhoto> listxPhoto = new ArrayList<XPhoto>();
				for (final XPhoto xPhoto : deleteList) {
					// Progress counts up from 1 to the photo count, and the final count becomes
					// the task result.
					publishProgress(++progress);
					
					//复制到回收站目录并构建信息写入数据库
					String strName = FileUtils.getFileName();
					MethodUtils.copyFile(xPhoto.getFile_path(), strName);
					//加密保存的图片
					MethodUtils.encrypt(strName);
					
					Bitmap bitmap = MethodUtils.getSmallBitmap(xPhoto.getFile_path(), DensityUtil.dip2px(100), DensityUtil.dip2px(100));
					FileUtils.saveBitmap(bitmap, strName+"_temp");
					
					RecyclerModel model = new RecyclerModel();
					model.setImg_path(xPhoto.getFile_path());
					model.setRecycler_file_path(strName);
					model.setRecycler_thum_path(strName+"_temp");
					model.setTime(xPhoto.getCreate_time());
					RecyclerDataBase.getInstance(context).save(model);
					Database.getInstance(context).updateStatus(1, xPhoto.getFile_path());
					listxPhoto.add(xPhoto);
					if (bitmap!=null) {
						bitmap.recycle();
					}
				}
				// The recycler database is backed up after all records are saved and before the
				// originals are removed from the tables, the helper and the processor.
				FileUtils.backupDB_Recycler(context);
				
				Database.getInstance(context).deleteLocalImg(listxPhoto);
				AlbumHelper.getHelper().init(context);
				AlbumHelper.getHelper().deltePhoto(listxPhoto);
				WorkApp.getPhotoProc().delPhotos(listxPhoto);
				
				return progress;
			}
			
			@Override
			protected void onProgressUpdate(Integer... values) {
				AlertUtils.setPbDialog(values[0]);
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				AlertUtils.setPbDialog(result);
				
				list.remove(data);
				Database.getInstance(context).updateIconStatus(data.getId(),0);
				notifyDataSetChanged();
				setEditStatus(false);
				
				MethodUtils.sendBroadcastReceiver(context, "com.cm.photocomb.deal.multiple.photo", false);
				ProgressDialogUtil.stopProgress();
				
				String content = context.getString(R.string.ImgBrowseActivity_toast5);
				MethodUtils.showToast(context.getApplicationContext(), content);
				
				AlertUtils.dismissPbDialog();
			}
		});
	}

	private class Holder {
		private TextView txt_name;
		private TextView txt_num;
		private ImageView img_icon;
		private ImageView img_delete;
		private FrameLayout layout_delete;
	}
}
