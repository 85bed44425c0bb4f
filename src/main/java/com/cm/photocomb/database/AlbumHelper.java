/*
 * Reads the device's MediaStore and contacts provider through one shared ContentResolver and turns
 * the rows into app models. A singleton instance must get init before use. It keeps thumbnail
 * paths and image buckets in its own maps, while the scans of the /DCIM/-style folders fill the
 * application-wide listToDeal and listRepeat lists and write LocaImgModel rows to the local
 * Database. insertLcal does a full first import, getNewCapture adds only photos taken after the
 * stored take_picture_time, and dealUpdateImg reconciles the database with the library, removing
 * entries for vanished non-private photos. Other methods group screenshots by their formatted
 * time, list photo buckets outside those folders, create missing thumbnails, and read or write
 * contact photos.
 */
package com.cm.photocomb.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.util.Log;

import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.model.ContactModel;
import com.cm.photocomb.model.ImageBucketModel;
import com.cm.photocomb.model.LocaImgModel;
import com.cm.photocomb.utils.CircleBitmap;
import com.cm.photocomb.utils.FileUtils;
import com.cm.photocomb.utils.LetterParser;
import com.cm.photocomb.utils.LogUtils;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.utils.PinyinComparator;

import eldetor.model.XPhoto;
import eldetor.utils.XUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AlbumHelper
{
	
	/**
	 * Single shared instance, created on the first getHelper call; every caller shares its caches,
	 * context and resolver.
	 */
	private static AlbumHelper instance; 
	final String TAG = getClass().getSimpleName();
	Context context;
	
	ContentResolver cr;
	/**
	 * Maps a MediaStore image id, as a string, to its thumbnail file path; insertLcal and
	 * dealUpdateImg empty it at their start.
	 */
	HashMap<String, String> thumbnailList = new HashMap<String, String>();
	/**
	 * Audio album rows from getAlbum, each a map of column name to string value; entries are only
	 * ever appended.
	 */
	List<HashMap<String, String>> albumList = new ArrayList<HashMap<String, String>>();
	/**
	 * Bucket id to bucket model, emptied and rebuilt by getImagesBucketList.
	 */
	HashMap<String, ImageBucketModel> bucketList = new HashMap<String, ImageBucketModel>();
	/**
	 * Used by insertLcal and getNewCapture; dealUpdateImg groups with its own 1800000 ms gap
	 * instead.
	 */
	private int PHOTO_DIFF_TIME = 120000;//2分钟内拍的，自动为一组
	boolean hasBuildImagesBucketList = false;

	private  AlbumHelper()
	{

	}

	public static AlbumHelper getHelper()
	{
		// The constructor is private, so this is the only way to get the helper; init must follow
		// before any query, because cr stays null until then.
		if (instance == null)
		{
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context)
	{
		// Only the first context is kept and later calls do nothing, until getContact sets context
		// back to null; cr is replaced only together with context.
		if (this.context == null)
		{
			this.context = context;
			cr = context.getContentResolver();
		}
	}

	/**
	 * Fills thumbnailList from a thumbnails cursor and closes that cursor itself, so callers must
	 * not reuse it; any failure is only logged.
	 */
	private void getThumbnailColumnData(Cursor cur)
	{
		
		try
		{
			if (cur != null)
			{
				// Each row stores image id to thumbnail path; a later row with the same image id
				// overwrites the earlier entry.
				if (cur.getCount() > 0 && cur.moveToFirst())
				{
					int _idColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails._ID);
					int image_idColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
					int dataColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.DATA);

					do
					{
						cur.getInt(_idColumn);
						int image_id = cur.getInt(image_idColumn);
						String image_path = cur.getString(dataColumn);
						thumbnailList.put("" + image_id, image_path);
					} while (cur.moveToNext());
				}
			}
		}

		catch (Exception e)
		{
			LogUtils.e(e.toString());
		} finally
		{
			if (cur != null)
			{
				cur.close();
			}
		}
	}
		
	/**
	 * Reads every audio album into albumList; albumList is never cleared in this class, so a
	 * repeated call appends the same albums again.
	 */
	void getAlbum()
	{
		String[] proj = { MediaStore.Audio.Media._ID ,
		MediaStore.Audio.Albums.ALBUM ,
		MediaStore.Audio.Albums.ALBUM_ART,
		MediaStore.Audio.Albums.ALBUM_KEY,
		MediaStore.Audio.Albums.ARTIST,
		MediaStore.Audio.Albums.NUMBER_OF_SONGS};

		Cursor cur =  cr.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,proj, null,null,null);
		// getAlbumColumnData only reads, so the closing is done here and the cursor is released
		// even if reading throws.
		try
		{
			getAlbumColumnData(cur);
		} finally
		{
			if (cur != null)
			{
				cur.close();
			}
		}

	}
	private void getAlbumColumnData(Cursor cur)
	{
	
		// An empty result leaves albumList unchanged; the numeric columns are turned into strings
		// by concatenation before going into the map.
		if(cur.moveToFirst())
		{
			int _idColumn =  cur.getColumnIndex(MediaStore.Audio.Media._ID);
			int albumColumn =cur.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
			int albumArtColumn = cur.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
			int albumKeyColumn = cur.getColumnIndex(MediaStore.Audio.Albums.ALBUM_KEY);
			int artistColumn = cur.getColumnIndex(MediaStore.Audio.Albums.ARTIST);
			int numOfSongsColumn = cur.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS);


			do {
				int _id = cur.getInt(_idColumn);
				String album = cur.getString(albumColumn);
				String albumArt = cur.getString(albumArtColumn);
				String albumKey = cur.getString(albumKeyColumn);
				String artist = cur.getString(artistColumn);
				int numOfSongs = cur.getInt(numOfSongsColumn);

				Log.i(TAG,_id +" album:"+album+" albumArt:"+albumArt+"albumKey: "+albumKey+
						" artist: "+artist+" numOfSongs: "+numOfSongs+"---");

				HashMap<String, String> hash = new HashMap<String, String>();
				hash.put("_id", _id+"");
				hash.put("album", album);
				hash.put("albumArt", albumArt);
				hash.put("albumKey", albumKey);
				hash.put("artist", artist);
				hash.put("numOfSongs", numOfSongs+"");

				albumList.add(hash);
			}while(cur.moveToNext());

		}
	}
	
	
	/**
	 * This method only finds photos outside the DCIM and camera albums
	 * */
	void buildImagesBucketList()
	{
		//  构造相册索引
		String columns[] = new String[] { Media._ID, Media.BUCKET_ID,
				Media.PICASA_ID, Media.DATA, Media.DISPLAY_NAME, Media.TITLE,
				Media.SIZE, Media.BUCKET_DISPLAY_NAME };
		
		// Make the query.
		
		Cursor cur = cr.query(Media.EXTERNAL_CONTENT_URI,
				columns, "_data not like ? and _data not like ? and _data not like ?", new String[]{"%/DCIM/%", "%/相机/%", "%/相册/%"},
				Media.DATE_MODIFIED + " desc");

		// The query left out paths matching /DCIM/ and the two other folder patterns, newest
		// modified first, so each bucket's imageList fills newest-first.
		if (cur.moveToFirst())
		{
			int photoIDIndex;
			int photoPathIndex;
			int bucketDisplayNameIndex;
			int bucketIdIndex;
			
			photoIDIndex = cur.getColumnIndexOrThrow(Media._ID);
			photoPathIndex = cur.getColumnIndexOrThrow(Media.DATA);
			bucketDisplayNameIndex = cur.getColumnIndexOrThrow(Media.BUCKET_DISPLAY_NAME);
			bucketIdIndex = cur.getColumnIndexOrThrow(Media.BUCKET_ID);

			do
			{
				// nlen is the length of the file name between the last '/' and the last '.', with
				// spaces removed: "/a/IMG 1.jpg" gives 4 ("IMG1") and "/a/ .jpg" gives 0. A path
				// with no '.' after its last '/' makes substring throw, which leaves nlen at 0.
				int nlen=0;
				try {
					nlen = cur.getString(photoPathIndex).substring(cur.getString(photoPathIndex).lastIndexOf("/")+1,cur.getString(photoPathIndex).lastIndexOf(".")).replaceAll(" ", "").length();
				} catch (Exception e) {
					LogUtils.e(e.toString());
				}
				
				// Rows whose name part is empty or unreadable are skipped; inside a do-while,
				// continue still reaches moveToNext.
				if (nlen <= 0)
						continue;
				
				String _id = cur.getString(photoIDIndex);
				String path = cur.getString(photoPathIndex);

				String bucketName = cur.getString(bucketDisplayNameIndex);
				String bucketId = cur.getString(bucketIdIndex);

				// The first row of a bucket creates its model with an empty list; count then grows
				// by one for each kept row of that bucket.
				ImageBucketModel bucket = bucketList.get(bucketId);
				if (bucket == null)
				{
					bucket = new ImageBucketModel();
					bucketList.put(bucketId, bucket);
					bucket.imageList = new ArrayList<XPhoto>();
					bucket.setBucketId(bucketId);
					bucket.bucketName = bucketName;
				}
				bucket.count++;

				XPhoto xPhoto = new XPhoto();
				xPhoto.setPhoto_id(Integer.valueOf(_id));
				xPhoto.setFile_path(path);
				// The thumbnail comes from thumbnailList and is null when no entry was recorded
				// for this id.
				xPhoto.setThumb_path(thumbnailList.get(_id));
				bucket.imageList.add(xPhoto);
				LogUtils.i(TAG,"PhotoUpAlbumHelper类中 的——》path="+thumbnailList.get(_id));
			}
			while (cur.moveToNext());
		}
		
		if(cur != null){
			cur.close();
		}
		// Set after every build and never reset in this class.
		hasBuildImagesBucketList = true;
	}
	
	/**
	 * 查询指定图库的图片发送图片列表给图片显示界面
	 * */
	public List<XPhoto> queryImgesForID(String bucke_id){
		
		// Collects the images of one bucket, newest modified first, skipping files whose name part
		// is empty, with the same test as buildImagesBucketList.
		List<XPhoto> listPhoto = new ArrayList<XPhoto>();
		
		//  构造相册索引
		String columns[] = new String[] { Media._ID, Media.BUCKET_ID,Media.DATA};
		Cursor cur = cr.query(Media.EXTERNAL_CONTENT_URI,
				columns, "bucket_id = ? ", new String[]{bucke_id},
				Media.DATE_MODIFIED + " desc");

		if (cur.moveToFirst())
		{
			int photoIDIndex;
			int photoPathIndex;
			
			photoIDIndex = cur.getColumnIndexOrThrow(Media._ID);
			photoPathIndex = cur.getColumnIndexOrThrow(Media.DATA);

			do
			{
				int nlen=0;
				try {
					nlen = cur.getString(photoPathIndex).substring(cur.getString(photoPathIndex).lastIndexOf("/")+1,cur.getString(photoPathIndex).lastIndexOf(".")).replaceAll(" ", "").length();
				} catch (Exception e) {
					LogUtils.e(e.toString());
				}
				
				if (nlen > 0){
					String _id = cur.getString(photoIDIndex);
					String path = cur.getString(photoPathIndex);
					
					XPhoto xPhoto = new XPhoto();
					xPhoto.setPhoto_id(Integer.valueOf(_id));
					xPhoto.setFile_path(path);
					// The new XPhoto has no thumbnail set yet, so the check runs on that unset
					// value; when FileUtils reports it missing, the full image path is used as the
					// thumbnail.
					if (!FileUtils.fileIsExists(xPhoto.getThumb_path()))
					xPhoto.setThumb_path(path);
					listPhoto.add(xPhoto);
				}
				
			}
			while (cur.moveToNext());
		}
		
		if(cur != null){
			cur.close();
		}
		return listPhoto;
	}

	/**
	 * 获取图片分类列表
	 * **/
	public List<ImageBucketModel> getImagesBucketList(boolean refresh)
	{
		// The map is emptied before rebuilding so that counts and image lists from earlier calls
		// are not added to again.
		bucketList.clear();
		buildImagesBucketList();
		List<ImageBucketModel> tmpList = new ArrayList<ImageBucketModel>();
		Iterator<Map.Entry<String, ImageBucketModel>> itr = bucketList.entrySet().iterator();
		while (itr.hasNext())
		{
			Map.Entry<String, ImageBucketModel> entry = itr.next();
			ImageBucketModel bucket = entry.getValue();
			// Rows arrived newest-modified first, so reversing puts each bucket's images
			// oldest-first; the returned list follows HashMap iteration and has no defined order.
			Collections.reverse(bucket.imageList);
			tmpList.add(bucket);
		}
		return tmpList;
	}

	/**
	 * 得到原图
	 */
	String getOriginalImagePath(String image_id)
	{
		String path = null;
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.DATA };
		// The id is concatenated into the selection, so it must be a plain numeric id string, and
		// a matching row is expected.
		Cursor cursor = cr.query(Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media._ID + "=" + image_id, null, null);
		if (cursor != null)
		{
			try
			{
				cursor.moveToFirst();
				path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			} finally
			{
				cursor.close();
			}
		}
		return path;
	}
	
	/**
	 * 查找系统照片库，初次插入到本地数据库库
	 * */
	public void insertLcal(){
		
		Cursor cur = null;
		try {
			// Full import: the thumbnail cache and both shared lists are emptied first, so the
			// lists describe only this scan.
			thumbnailList.clear();
			WorkApp.workApp.listRepeat.clear();
			WorkApp.workApp.listToDeal.clear();
			String columns[] = new String[] { Media._ID, Media.DATA,
					Media.DISPLAY_NAME, Media.SIZE,Media.DATE_ADDED, Media.DATE_TAKEN};
			
			// Make the query.
			
			cur = cr.query(Media.EXTERNAL_CONTENT_URI,
					columns, "_data like ? or _data like ? or _data like ?", new String[]{"%/DCIM/%", "%/相机/%", "%/相册/%"},
					Media.DATE_TAKEN + " desc");
			
			// Rows come newest taken first, and the grouping below relies on that order.
			if ((cur !=null)&&(cur.moveToFirst()))
			{
				int photoIDIndex;
				int photoPathIndex;
				int photoNameIndex;
				int photoDateIndex;
				int photoDateTakenIndex;

				
				photoIDIndex = cur.getColumnIndexOrThrow(Media._ID);
				photoPathIndex = cur.getColumnIndexOrThrow(Media.DATA);
				photoNameIndex = cur.getColumnIndexOrThrow(Media.DISPLAY_NAME);
				photoDateIndex = cur.getColumnIndexOrThrow(Media.DATE_ADDED);
				photoDateTakenIndex = cur.getColumnIndexOrThrow(Media.DATE_TAKEN);
				
				long tempTime = -1;
				List<LocaImgModel>list = new ArrayList<LocaImgModel>();
				
				do
				{
					LocaImgModel localImgModel = new LocaImgModel();
					String _id = cur.getString(photoIDIndex);
					String path = cur.getString(photoPathIndex);
					
					// Screenshots stored under DCIM are left out; continue in a do-while still
					// advances the cursor.
					if (path.contains("DCIM/Screenshots/")) continue;
							
					String name = cur.getString(photoNameIndex);
					long date = cur.getLong(photoDateIndex);
					long taken = cur.getLong(photoDateTakenIndex);
					
					// Values below 9999999999 are treated as seconds and scaled to milliseconds,
					// so 1500000000 becomes 1500000000000, while a value already in milliseconds
					// is kept.
					if(date<9999999999l)date = date*1000;
					if(taken<9999999999l)taken = taken*1000;
					localImgModel.setSystem_id(_id);
					localImgModel.setId(photoIDIndex);
					localImgModel.setImg_path(path);
					localImgModel.setImg_name(name);
					localImgModel.setTime(taken);
					list.add(localImgModel);
					
					XPhoto xPhoto = new XPhoto();
					xPhoto.setFile_path(path);
					xPhoto.setCreate_time(taken);
					xPhoto.setFile_name(name);
					xPhoto.setCapture_time(taken);
					WorkApp.workApp.listToDeal.add(xPhoto);
					
					// Rows run newest first, so tempTime - taken is the gap back to the previous
					// kept photo. With taken times 1000000, 950000 and 800000, the first opens a
					// group, the gap of 50000 is within 120000 so the second joins, and the gap of
					// 150000 opens a new group.
					if(WorkApp.workApp.listRepeat.size()==0){
						List<XPhoto> listTemp = new ArrayList<XPhoto>();
						listTemp.add(xPhoto);
						tempTime = taken;
						WorkApp.workApp.listRepeat.add(listTemp);
					}else{
						
						if(tempTime - taken > PHOTO_DIFF_TIME){
							List<XPhoto> listTemp = new ArrayList<XPhoto>();
							listTemp.add(xPhoto);
							tempTime = taken;
							WorkApp.workApp.listRepeat.add(listTemp);
						}else{
							int size = WorkApp.workApp.listRepeat.size();
							WorkApp.workApp.listRepeat.get(size-1).add(xPhoto);
							// tempTime moves on with every photo, so a group can span more than
							// PHOTO_DIFF_TIME overall as long as each step between neighbours is
							// short.
							tempTime = taken;
						}
					}
				}
				while (cur.moveToNext());
				
				if(list!=null&&list.size()>0){
					// list.get(0) is the newest photo, so take_picture_time holds its millisecond
					// time, which getNewCapture later uses as its lower bound.
					WorkApp.getShare().put("take_picture_time", list.get(0).getTime());
					Database.getInstance(WorkApp.workApp).saveAll(list);
				}
			}

		} catch (Exception e) {
			// A failure is only printed; photos added to the shared lists before it stay there,
			// but nothing is saved to the database unless the loop finished.
			e.printStackTrace();
		}finally{
			if(cur != null){
				cur.close();
			}
		}
		
	}
	
	
	/**
	 * 查找系统照片库，写入本地数据库
	 * */
	public void getNewCapture(){

		Cursor cur = null;
		try {
			// Only photos whose datetaken is greater than the stored time are read, under the same
			// folder patterns as insertLcal.
			long newTime = WorkApp.getShare().getLong("take_picture_time");
			String columns[] = new String[] { Media._ID, Media.DATA,
					Media.DISPLAY_NAME, Media.SIZE,Media.DATE_ADDED, Media.DATE_TAKEN};

			cur = cr.query(Media.EXTERNAL_CONTENT_URI,
					columns, "datetaken > ? and (_data like ? or _data like ? or _data like ? )", new String[]{String.valueOf(newTime), "%/DCIM/%", "%/相机/%", "%/相册/%"},
					Media.DATE_TAKEN + " desc");

			if ((cur !=null)&&(cur.moveToFirst()))
			{
				int photoIDIndex;
				int photoPathIndex;
				int photoNameIndex;
				int photoDateIndex;
				int photoDateTakenIndex;

				photoIDIndex = cur.getColumnIndexOrThrow(Media._ID);
				photoPathIndex = cur.getColumnIndexOrThrow(Media.DATA);
				photoNameIndex = cur.getColumnIndexOrThrow(Media.DISPLAY_NAME);
				photoDateIndex = cur.getColumnIndexOrThrow(Media.DATE_ADDED);
				photoDateTakenIndex = cur.getColumnIndexOrThrow(Media.DATE_TAKEN);
				long tempTime = -1;
				List<LocaImgModel>list = new ArrayList<LocaImgModel>();
				
				do
				{
					LocaImgModel localImgModel = new LocaImgModel();
					String _id = cur.getString(photoIDIndex);
					String path = cur.getString(photoPathIndex);
					
					if (path.contains("DCIM/Screenshots/")) continue;
					
					String name = cur.getString(photoNameIndex);
					long date = cur.getLong(photoDateIndex);
					long taken = cur.getLong(photoDateTakenIndex);
					
					if(date<9999999999l)date = date*1000;
					if(taken<9999999999l)taken = taken*1000;
					
					localImgModel.setSystem_id(_id);
					localImgModel.setId(photoIDIndex);
					localImgModel.setImg_path(path);
					localImgModel.setImg_name(name);
					localImgModel.setTime(taken);
					list.add(localImgModel);
					
					XPhoto xPhoto = new XPhoto();
					xPhoto.setFile_path(path);
					xPhoto.setCreate_time(taken);
					xPhoto.setFile_name(name);
					xPhoto.setCapture_time(taken);
					// The thumbnail comes from thumbnailList and is null when no entry exists for
					// this id.
					xPhoto.setThumb_path(thumbnailList.get(_id));
					WorkApp.workApp.listToDeal.add(xPhoto);
					
					// listRepeat is not cleared here, so new groups are appended after whatever
					// the shared list already holds. The first new photo always opens a group of
					// its own: there is no earlier new photo to compare its time with.
					if(WorkApp.workApp.listRepeat.size()==0 || tempTime == -1){
						List<XPhoto> listTemp = new ArrayList<XPhoto>();
						listTemp.add(xPhoto);
						tempTime = taken;
						WorkApp.workApp.listRepeat.add(listTemp);
					}else{
						
						if(tempTime - taken > PHOTO_DIFF_TIME){
							List<XPhoto> listTemp = new ArrayList<XPhoto>();
							listTemp.add(xPhoto);
							tempTime = taken;
							WorkApp.workApp.listRepeat.add(listTemp);
						}else{
							int size = WorkApp.workApp.listRepeat.size();
							WorkApp.workApp.listRepeat.get(size-1).add(xPhoto);
							tempTime = taken;
						}
					}
				}
				while (cur.moveToNext());
				
				// take_picture_time moves on to the newest new photo, so the next call starts
				// after it; when nothing new matched, the stored time is kept.
				if(list!=null&&list.size()>0){
					WorkApp.getShare().put("take_picture_time", list.get(0).getTime());
					Database.getInstance(WorkApp.workApp).saveAll(list);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cur != null){
				cur.close();
			}
		}

	}
	
	/**
	 * 查询截屏照片并按日期分组
	 * **/
	public List<List<XPhoto>> getScreenPicture(){

		Cursor cur = null;
		// Holds the formatted time string of the group being filled.
		String tempTime = "";
		List<List<XPhoto>>listPhoto = new ArrayList<List<XPhoto>>();
		try {
			String columns[] = new String[] { Media._ID, Media.BUCKET_ID,
					Media.DATA, Media.DISPLAY_NAME,Media.DATE_ADDED, Media.DATE_TAKEN,Media.BUCKET_DISPLAY_NAME};

			cur = cr.query(Media.EXTERNAL_CONTENT_URI,
					columns, "_data like ? or _data like ?", new String[]{"%/Screenshots/%","%/截屏/%"},
					Media.DATE_TAKEN + " desc");
			
			if ((cur !=null)&&(cur.moveToFirst()))
			{
				int photoIDIndex;
				int photoPathIndex;
				int photoNameIndex;
				int photoDateIndex;
				int photoDateTakenIndex;


				photoIDIndex = cur.getColumnIndexOrThrow(Media._ID);
				photoPathIndex = cur.getColumnIndexOrThrow(Media.DATA);
				photoNameIndex = cur.getColumnIndexOrThrow(Media.DISPLAY_NAME);
				photoDateIndex = cur.getColumnIndexOrThrow(Media.DATE_ADDED);
				photoDateTakenIndex = cur.getColumnIndexOrThrow(Media.DATE_TAKEN);
				
				do
				{
					String _id = cur.getString(photoIDIndex);
					String path = cur.getString(photoPathIndex);
					String name = cur.getString(photoNameIndex);
					long date = cur.getLong(photoDateIndex);
					long taken = cur.getLong(photoDateTakenIndex);
					
					if(date<9999999999l)date = date*1000;
					if(taken<9999999999l)taken = taken*1000;
					XPhoto xPhoto = new XPhoto();
					xPhoto.setFile_path(path);
					xPhoto.setCreate_time(taken);
					xPhoto.setFile_name(name);
					xPhoto.setCapture_time(taken);
					// Photos are grouped by equal strings from MethodUtils.formatTime; rows are
					// sorted newest taken first, so photos with the same formatted value arrive
					// together and end up in one group.
					String strTime = MethodUtils.formatTime(xPhoto.getCreate_time());
					MethodUtils.WriteLog("strTime:"+strTime);
					// The thumbnail is set only when its file exists on disk; otherwise the thumb
					// path stays unset.
					if(FileUtils.isFileExist(thumbnailList.get(_id)))
						xPhoto.setThumb_path(thumbnailList.get(_id));
					
					if(listPhoto.size()==0){
						List<XPhoto> listTemp = new ArrayList<XPhoto>();
						listTemp.add(xPhoto);
						tempTime = strTime;
						
						listPhoto.add(listTemp);
					}else{
						
						if(!strTime.equals(tempTime)){
							List<XPhoto> listTemp = new ArrayList<XPhoto>();
							listTemp.add(xPhoto);
							tempTime = strTime;
							listPhoto.add(listTemp);
						}else{
							int size = listPhoto.size();
							listPhoto.get(size-1).add(xPhoto);
							tempTime = strTime;
						}
					}
				}
				while (cur.moveToNext());
			}

		} catch (Exception e) {
			// On failure the groups built so far are still returned.
			LogUtils.e(e.toString());
		}finally{
			if(cur != null){
				cur.close();
			}
			
		}
		
		return listPhoto;
		
	}
	
	/***
	 * 获得截屏照片总数
	 * ***/
	public int getScreenPictureCount(){

		Cursor cur = null;
		List<List<XPhoto>>listPhoto = new ArrayList<List<XPhoto>>();
		try {
			String columns[] = new String[] { Media._ID };

			cur = cr.query(Media.EXTERNAL_CONTENT_URI,
					columns, "_data like ? or _data like ?", new String[]{"%/Screenshots/%","%/截屏/%"},
					Media.DATE_ADDED + " desc");

			// The count is read while the cursor is still open, and finally closes it after the
			// return value is computed; a null or empty cursor gives 0.
			if ((cur !=null)&&(cur.moveToFirst()))
			{
				return cur.getCount();
			}

		} catch (Exception e) {
			LogUtils.e(e.toString());
		}finally{
			if(cur != null){
				cur.close();
			}
			
		}
		
		return 0;
		
	}
	
	/**
	 * 获取数据库照片路径列表，和系统照片库列表做比较，删除数据库不存在的照片
	 * 并且过滤掉需要处理的XPhoto列表
	 * */
	public void dealUpdateImg(){

		
		Cursor cur = null;
		try {
			// Reconciliation: the caches and shared lists are emptied, then deleteList starts with
			// every image the database knows, keyed by path as the lookups below use it, and loses
			// each path still found in the system library.
			thumbnailList.clear();
			WorkApp.workApp.listRepeat.clear();
			WorkApp.workApp.listToDeal.clear();
			HashMap<String,LocaImgModel> deleteList = Database.getInstance(WorkApp.workApp).queryImgSystemID();
			String columns[] = new String[] { Media._ID, Media.DATA,
					Media.DISPLAY_NAME, Media.SIZE,Media.DATE_ADDED, Media.DATE_TAKEN};
			
			// Make the query.
			
			cur = cr.query(Media.EXTERNAL_CONTENT_URI,
					columns, "_data like ? or _data like ? or _data like ?", new String[]{"%/DCIM/%", "%/相机/%", "%/相册/%"},
					Media.DATE_TAKEN + " desc");

			// When the library query returns no rows, this whole block is skipped, so no database
			// entries are removed.
			if ((cur !=null)&&(cur.moveToFirst()))
			{
				int photoIDIndex;
				int photoPathIndex;
				int photoNameIndex;
				int photoDateIndex;
				int photoDateTakenIndex;
				
				photoIDIndex = cur.getColumnIndexOrThrow(Media._ID);
				photoPathIndex = cur.getColumnIndexOrThrow(Media.DATA);
				photoNameIndex = cur.getColumnIndexOrThrow(Media.DISPLAY_NAME);
				photoDateIndex = cur.getColumnIndexOrThrow(Media.DATE_ADDED);
				photoDateTakenIndex = cur.getColumnIndexOrThrow(Media.DATE_TAKEN);
				long tempTime = -1;
				List<LocaImgModel>list = new ArrayList<LocaImgModel>();
				
				do
				{
					String _id = cur.getString(photoIDIndex);
					String path = cur.getString(photoPathIndex);
					
					if (path.contains("DCIM/Screenshots/")) continue;
					
					String name = cur.getString(photoNameIndex);
					long date = cur.getLong(photoDateIndex);
					long taken = cur.getLong(photoDateTakenIndex);
					
					if(date<9999999999l)date = date*1000;
					if(taken<9999999999l)taken = taken*1000;
					
					XPhoto xPhoto = new XPhoto();
					xPhoto.setFile_path(path);
					xPhoto.setFile_name(name);
					xPhoto.setCreate_time(taken);
					xPhoto.setCapture_time(taken);
					
					// A cached path from thumbpathMap is used first; for photos already in the
					// database, the stored thumbnail then replaces it.
					if(WorkApp.workApp.thumbpathMap.containsKey(xPhoto.getFile_path())){
						xPhoto.setThumb_path(WorkApp.workApp.thumbpathMap.get(xPhoto.getFile_path()));
					}
					
					if(deleteList.containsKey(path)){ // 照片未删除
						xPhoto.setThumb_path(deleteList.get(path).getThum_path());
						// A known photo goes back to listToDeal when either its classify flag or
						// its identify flag is still 0.
						if(deleteList.get(path).getIs_classify_deal()==0||deleteList.get(path).getIs_identify_deal()==0){
							WorkApp.workApp.listToDeal.add(xPhoto);
						}
						
						// A known photo joins the repeat groups only when its repeat flag is 0;
						// photos already processed for repeats are left out of grouping.
						if(deleteList.get(path).getIs_repeat_deal()==0){
							
							if(WorkApp.workApp.listRepeat.size()==0){
								List<XPhoto> listTemp = new ArrayList<XPhoto>();
								listTemp.add(xPhoto);
								tempTime = taken;
								WorkApp.workApp.listRepeat.add(listTemp);
							}else{
								
								// This scan groups with a gap of 1800000 ms, which is 30 minutes,
								// instead of PHOTO_DIFF_TIME. tempTime is shared by both branches,
								// so known and new photos chain into the same groups.
								if(tempTime - taken > 1800000L){
									List<XPhoto> listTemp = new ArrayList<XPhoto>();
									listTemp.add(xPhoto);
									tempTime = taken;
									WorkApp.workApp.listRepeat.add(listTemp);
								}else{
									int size = WorkApp.workApp.listRepeat.size();
									WorkApp.workApp.listRepeat.get(size-1).add(xPhoto);
									tempTime = taken;
								}
							}
						}
						// Removing the path marks it as still present; whatever is left in
						// deleteList at the end has vanished from the library.
						deleteList.remove(path);
					}else{
						// A path the database lacks is a new photo: it is queued for saving, and
						// it is always processed and grouped.
						LocaImgModel localImgModel = new LocaImgModel();
						
						localImgModel.setSystem_id(_id);
						localImgModel.setId(photoIDIndex);
						localImgModel.setImg_path(path);
						localImgModel.setImg_name(name);
						localImgModel.setTime(taken);
						list.add(localImgModel);
						
						
						WorkApp.workApp.listToDeal.add(xPhoto);
						
						if(WorkApp.workApp.listRepeat.size()==0){
							List<XPhoto> listTemp = new ArrayList<XPhoto>();
							listTemp.add(xPhoto);
							tempTime = taken;
							WorkApp.workApp.listRepeat.add(listTemp);
						}else{
							
							if(tempTime - taken > 1800000L){
								List<XPhoto> listTemp = new ArrayList<XPhoto>();
								listTemp.add(xPhoto);
								tempTime = taken;
								WorkApp.workApp.listRepeat.add(listTemp);
							}else{
								int size = WorkApp.workApp.listRepeat.size();
								WorkApp.workApp.listRepeat.get(size-1).add(xPhoto);
								tempTime = taken;
							}
						}
					}
				}
				while (cur.moveToNext());
				
				
				if(list.size()>0){
					// take_picture_time becomes the newest new photo's time; when no new photo was
					// found it is left as it was.
					WorkApp.getShare().put("take_picture_time", list.get(0).getTime());
					Database.getInstance(WorkApp.workApp).saveAll(list);
				}
				
				
				List<String>delete = null;
				if(deleteList.size()>0){
					// 处理已经在系统照片库删除的照片 看是否有私密照片，有则保留，否则删除
					delete = new ArrayList<String>();
					// delete can end up empty when every leftover is private, and it is still
					// passed to both removals.
					for(LocaImgModel localImg:deleteList.values()){
						if(localImg.getIs_pri_album()==0){
							delete.add(localImg.getImg_path());
						}
					}
					
					Database.getInstance(WorkApp.workApp).deleteLocalImgForPath(delete);
					WorkApp.getPhotoProc().delPhotoPaths(delete);
				}
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cur != null){
				cur.close();
			}
		}
		
		
	}
	
	
	
	// 删除指定媒体库的照片
	public void deltePhoto(List<XPhoto>listPhoto){
		
		// Each photo's MediaStore row is deleted by exact file path, and its cached thumbnail path
		// is dropped from thumbpathMap.
		for (XPhoto xPhoto :listPhoto){
			cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "= ?", new String[]{xPhoto.getFile_path()});
			WorkApp.workApp.thumbpathMap.remove(xPhoto.getFile_path());
		}
	}
	
	
	/**
	 * Reads a raw contact's photo row from the contacts data table, where column data15 holds the
	 * image bytes, decodes them and returns a circular bitmap made by CircleBitmap; it returns
	 * null when there is no photo row, no bytes, or any exception.
	 */
	public static Bitmap getPhotoBitmap(Context context,int raw_contact_id) {  
		String rawContact_id=String.valueOf(raw_contact_id);
        ContentResolver cr = context.getContentResolver();  
        Cursor photoCousor = null;
        try { 	  
           Uri uri = Uri.parse("content://com.android.contacts/data");	              
           photoCousor = cr.query(uri, null, "raw_contact_id=? and mimetype='vnd.android.cursor.item/photo'",new String[] {rawContact_id}, null);  
           if(photoCousor!=null){
        	   if(photoCousor.moveToFirst()) {  
                   int photoColumnIndex = photoCousor.getColumnIndex("data15");  
                   byte[] photoBytes = photoCousor.getBlob(photoColumnIndex);  
                   if (photoBytes != null) { 
                	   Bitmap bitmap = BitmapFactory.decodeByteArray(photoBytes, 0,  
                               photoBytes.length);   
                	   return CircleBitmap.getcircleBitmap(bitmap);
                   }
               }
           }
        } catch (Exception e) {  
           e.printStackTrace();
        }finally {  
            if (photoCousor != null) {
            	photoCousor.close();  
            }  
        }
        return null;
    }
	
	/**
	 * 得到手机通讯录联系人信息
	 * **/
	public  List<ContactModel> getContact() {
		
		ArrayList<ContactModel> listMembers = new ArrayList<ContactModel>();
		// Holds the raw contact ids already added; the phone table has one row per number, so only
		// the first number seen for each raw contact is kept.
		List<Integer> ids = new ArrayList<Integer>(); 
		Cursor cursor = null;
		try {
			
			// 获得通讯录信息 ，URI是ContactsContract.CommonDataKinds.Phone这个类的静态成员CONTENT_URI
			Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			cursor = context.getContentResolver().query(uri, new String[] {
					Phone.DISPLAY_NAME, "sort_key", Phone.NUMBER,
					Phone.RAW_CONTACT_ID }, null, null, "sort_key");
			if (cursor.moveToFirst()) {
				do {
					ContactModel contact = new ContactModel();
					String name = cursor.getString(0);
					// The name becomes an uppercase pinyin initial or "#", and getSortKey then
					// checks that single character again, so both steps yield the same letter.
					String sortKey = getSortLetter(name);
					int contact_id = cursor.getInt(cursor
							.getColumnIndex(Phone.RAW_CONTACT_ID));
					String phoneNumber = cursor.getString(2);
					contact.setMobile(phoneNumber);
					contact.setRaw_id(contact_id);
					contact.setUserName(name);
					contact.setSortLetters(getSortKey(sortKey));
					// The head image is looked up for every phone row, including rows that are
					// dropped below as duplicates.
					contact.setHeadImg(getPhotoBitmap(context,contact.getRaw_id()));
					if (!ids.contains(contact_id)) {
						ids.add(contact_id);// 存入ids中，方便下一次查询比较
						listMembers.add(contact);// 存入List中，一个ContactInfo对象存储一个联系人信息
					}
					
				} while (cursor.moveToNext());
				
				// Sorting happens only when at least one row was read.
				PinyinComparator pinyinComparator = new PinyinComparator();
				
				//根据a-z进行排序
				Collections.sort(listMembers, pinyinComparator);
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e(e.toString());
		}finally{
			if(cursor != null){
				cursor.close();
			}
			// context is set to null after every call, so init must run again before getContact or
			// updateContactPhoto; cr is left as it is.
			context=null;
		}
		return listMembers;

	}
	/**
	 * Only the first character of the name, with spaces removed, is converted: a name whose pinyin
	 * starts with 'z' gives "Z", while an empty name, empty pinyin or a non-letter initial gives
	 * "#". A null name throws at replace, and getContact's catch then returns the contacts
	 * gathered so far, unsorted.
	 */
	private  String getSortLetter(String name) {
		String letter = "#";
		String sortString = null;
		name = name.replace(" ", "");

		if (!TextUtils.isEmpty(name)) {
			
			// 汉字转换成拼音
			String pinyinString = LetterParser.getSpell(name.substring(0, 1),
					true);
			if (!TextUtils.isEmpty(pinyinString)) {
				sortString = pinyinString.substring(0, 1).toUpperCase(
						Locale.CHINESE);
				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					letter = sortString.toUpperCase(Locale.CHINESE);
				}
			}
		} 
		return letter;
	}

	/**
	 * Its input from getSortLetter is always one character, so substring(0, 1) does not fail here;
	 * anything outside A to Z maps to "#".
	 */
	private static String getSortKey(String sortKeyString) {
		String key = sortKeyString.substring(0, 1).toUpperCase();
		if (key.matches("[A-Z]")) {
			return key.toUpperCase();
		} else {
			return "#";
		}
	}
	
	
	/**
	 * 保存没有缩略图的xPhoto的缩略图路径
	 * */
	public void saveThumPath(Context context) {
		try {
			// Walks the shared listToDeal, so it belongs after one of the scans that fill it; only
			// photos without a thumbnail path are handled.
			int size = WorkApp.workApp.listToDeal.size();
			for (int i = 0; i < size; i++) {
				XPhoto xPhoto = WorkApp.workApp.listToDeal.get(i);
				if (TextUtils.isEmpty(xPhoto.getThumb_path())) {
					// A 160 by 160 thumbnail is made from the full image and saved under a name
					// built from the photo id and the current time in milliseconds.
					Bitmap bitmap = XUtils.getThumbImg(xPhoto.getFile_path(), 160, 160);
					String tThumbName = xPhoto.getPhoto_id() + "_" + System.currentTimeMillis();
					String tThumbPath = MethodUtils.savePhotoThumb(context,
							bitmap, tThumbName);
					xPhoto.setThumb_path(tThumbPath);
					
					// The map and the database are updated only for paths that are not mapped yet,
					// so an earlier recorded thumbnail is kept there, though this XPhoto still
					// gets the new path.
					if(!WorkApp.workApp.thumbpathMap.containsKey(xPhoto.getFile_path())){
						WorkApp.workApp.thumbpathMap.put(xPhoto.getFile_path()+"",tThumbPath);
						Database.getInstance(context).updateThumpath(xPhoto.getFile_path()+"", tThumbPath);
					}
					
					// The bitmap is recycled only after it has been written, since nothing reads
					// it afterwards.
					if (bitmap != null) {
						bitmap.recycle();
					}
				}
			}
		} catch (Exception ex) {
			// One failure ends the loop, so the photos after it keep no thumbnail.
			LogUtils.e(ex.toString());
		}
	}
	
	
	
	/**
	 * 直接将二进制文件头像更新到联系人
	 */
	public boolean updateContactPhoto(final byte[] picData, final int rawId) {
	    // Requires the context from init, which getContact clears.
	    ContentResolver c = context.getContentResolver();

	    ContentValues values = new ContentValues();
	    int photoRow = -1;
	    // Finds the raw contact's existing photo data row; photoRow stays -1 when there is none.
	    String where = "raw_contact_id = " + rawId + " AND " + "mimetype" + "=='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";
	    Cursor cursor = c.query(ContactsContract.Data.CONTENT_URI,null,where,null,null);
	    int idIdx = cursor.getColumnIndexOrThrow(ContactsContract.Data._ID);
	    if(cursor.moveToFirst()) {
	        photoRow = cursor.getInt(idIdx);
	    }
	    cursor.close();
	    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
	    values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, picData);
	    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
	    try {
	        // An existing row is updated in place; otherwise a new photo row is inserted with the
	        // raw contact id and the photo mimetype.
	        if (photoRow >= 0) {
	            c.update(ContactsContract.Data.CONTENT_URI, values, ContactsContract.Data._ID + " = " + photoRow, null);
	        } else {
	            c.insert(ContactsContract.Data.CONTENT_URI, values);
	        }
	        // Returns false only when the update or insert throws; the query above is outside the
	        // try, so its failures reach the caller.
	        return true;
	    } catch (Exception e) {
	    	LogUtils.e(e.toString());
	    }
	    return false;
	}
	
}
