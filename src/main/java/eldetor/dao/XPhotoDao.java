/*
 * Keeps the photo table and its face rows in step with image files on the device, and derives
 * per-photo features from the pixels. addPhoto normalises timestamps and inserts the row. It then
 * starts a background thread for detectFeature, which sets size, an edge-based bad_value,
 * gradients and a colour grid. On the calling thread it runs fOfflineFaceDetect, which saves
 * detected faces and sets face_num and the detection-done flag. refreshIsFrontCamera builds on the
 * face area ratios kept by refreshFaceAreaRatioAll to flag likely front-camera photos. The
 * detector instance and the database handle are shared by every method, and addPhoto, getPhotoId
 * and the worker thread all lock on this object.
 */
package eldetor.dao;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.cm.photocomb.utils.LogUtils;
import com.faceplusplus.api.FaceDetecter;
import com.facepp.http.HttpRequests;

import eldetor.PhotoProcDao;
import eldetor.db.CDB;
import eldetor.model.XFace;
import eldetor.model.XFaceTmp;
import eldetor.model.XPhoto;
import eldetor.model.XPhotoSize;
import eldetor.utils.XUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;

public class XPhotoDao extends CDB {
	/**
	 * Sub-folder of the app's private files directory where thumbnails are written, e.g.
	 * files/photo_thumb/42.jpg for photo 42.
	 */
	public final static String PHOTO_THUMB_DIR="photo_thumb";
	public HttpRequests faceppOfflineRequest = null;
	public FaceDetecter fOfflineDetecter;
	
	/**
	 * Creates the thumbnail folder up front so later thumbnail saves can write into it. It also
	 * initialises the one detector that every fOfflineFaceDetect call uses.
	 */
	public XPhotoDao(Context vContext) {
		super(vContext);
		String tPhotoThumbDir=m_context.getFilesDir().getAbsolutePath()+"/"+PHOTO_THUMB_DIR;
		File file=new File(tPhotoThumbDir);
		if(!file.exists()){
			file.mkdirs();
		}
		
		fOfflineDetecter = new FaceDetecter();
		fOfflineDetecter.init(m_context, "YOUR_FACEPP_API_KEY");
		
	}
	
	/**
	 * Returns the row id of the photo, either existing or newly inserted, or 0 when the path is
	 * empty. A photo already known by path is not re-inserted; only its missing features are
	 * computed.
	 */
	public synchronized int addPhoto(XPhoto vPhoto){
		int mPhoto_id=0;
		if(TextUtils.isEmpty(vPhoto.getFile_path())){
			return mPhoto_id;
		}
		
		//秒 ---> 毫秒
		if(vPhoto.getCreate_time()<9999999999l){
			vPhoto.setCreate_time(vPhoto.getCreate_time()*1000);
		}
		if(vPhoto.getCapture_time()<9999999999l){
			vPhoto.setCapture_time(vPhoto.getCapture_time()*1000);
		}
		if(vPhoto.getModify_time()<9999999999l){
			vPhoto.setModify_time(vPhoto.getModify_time()*1000);
		}
		
		
		XPhoto mPhoto=getByPath(vPhoto.getFile_path());
		if(mPhoto!=null){
			// Feature_ok is 1 only after savePhotoFeature has run, so this reruns extraction just
			// for rows whose earlier pass did not finish.
			if(1!=mPhoto.getFeature_ok()){
				detectFeature(mPhoto,true);
			}
			mPhoto_id=mPhoto.getPhoto_id();
		}
		else{
			
			m_db.save(vPhoto);
			String tSql=" select last_insert_rowid() as id";
			// last_insert_rowid is read straight after the save, while this synchronized method
			// still holds the lock, so the id belongs to this insert.
			mPhoto_id=getFirstInt(tSql);
			
			// The row is read back so the detection below gets the stored entity with its id. If
			// it cannot be read, mPhoto is null and faces are returned unsaved.
			mPhoto=getByPath(vPhoto.getFile_path());
			
			final XPhoto photoForThread=mPhoto;
			// Feature detection runs off the calling thread. It reads the row again once this
			// synchronized call, with the face detection below, has finished, and saves through
			// savePhotoFeature.
			new Thread(new Runnable() {
				@Override
				public void run() {
					XPhoto tFresh=photoForThread;
					if(photoForThread!=null){
						synchronized (XPhotoDao.this) {
							tFresh=getByPhotoId(photoForThread.getPhoto_id());
						}
					}
					detectFeature(tFresh,true);
				}
			}).start();
			
			
			//face++
			Bitmap tBmp=XUtils.getScaledBitmap(vPhoto.getFile_path(), 300, 300);
			// Detection runs on a bitmap capped near 300x300. The bitmap is recycled at once
			// because only the saved face rows and counts matter here.
			if(tBmp!=null){
				List<XFace> faceList=fOfflineFaceDetect(mPhoto, tBmp,true);
				int num=faceList!=null?faceList.size():0;
				 
				if(tBmp!=null && !tBmp.isRecycled()){
					tBmp.recycle();
					System.gc();
				}
			}
			
			
		}
		
		return mPhoto_id;
	}

	/**
	 * Looks the path up in both file_path and thumb_path, so a thumbnail path resolves to its
	 * photo. Returns 0 when nothing matches or the query fails.
	 */
	public synchronized int getPhotoId(String vPath){
		int mPhoto_id=0;
		if(TextUtils.isEmpty(vPath)){
			return mPhoto_id;
		}
		try {
			DbModel dbModel=m_db.getDb().selector(XPhoto.class).select("photo_id").where("file_path", "=", vPath)
					.or("thumb_path", "=", vPath)
					.findFirst();
			if(dbModel!=null){
				mPhoto_id=dbModel.getInt("photo_id", 0);
			}
		} catch (DbException e) {
			LogUtils.e(e.toString());
			e.printStackTrace();
		}
		return mPhoto_id;
	}
	
	/**
	 * Returns null when the id is unknown or the query throws.
	 */
	public XPhoto getByPhotoId(int vPhotoId){
		XPhoto aPhoto=null;
		try {
			aPhoto=m_db.getDb().findById(XPhoto.class, vPhotoId);
			
		} catch (DbException e) {
			LogUtils.e(e.toString());
			e.printStackTrace();
		}
		return aPhoto;
	}
	
	/**
	 * Returns every face row for the photo, or null if the query throws.
	 */
	public List<XFace> getFaceByPhotoId(int vPhotoId){
		List<XFace> xFaceList=null;
		try {
			xFaceList=m_db.getDb().selector(XFace.class)
			.where("photo_id", "=", vPhotoId)
			.findAll();
		} catch (DbException e) {
			LogUtils.e(e.toString());
			e.printStackTrace();
		}
		return xFaceList;
	}
	
	/**
	 * Matches on file_path only, unlike getPhotoId, so thumbnail paths do not resolve here.
	 */
	public XPhoto getByPath(String vPath){
		
		XPhoto aPhoto=null;
		try {
			aPhoto=(XPhoto) m_db.getDb().selector(XPhoto.class).where("file_path", "=", vPath).findFirst();
			
		} catch (DbException e) {
			LogUtils.e(e.toString());
			e.printStackTrace();
		}
		return aPhoto;
	}
	
	
	public List<XPhoto> getAllPhoto(){
		String vWhere="";
		int vPage=0;
		int vRows=0;
		String vOrderBy="";
		return getAllPhoto(vWhere,vPage,vRows,"",vOrderBy);
	}
	
	public List<XPhoto> getAllPhoto(String vWhere){
		int vPage=0;
		int vRows=0;
		String vOrderBy="";
		return getAllPhoto(vWhere,vPage,vRows,"",vOrderBy);
	}
	
	public List<XPhoto> getAllPhoto(String vWhere, String vGroupBy, String vOrderBy){
		int vPage=0;
		int vRows=0;
		return getAllPhoto(vWhere,vPage,vRows,vGroupBy,vOrderBy);
	}
	
	public List<XPhoto> getAllPhoto(String vWhere,String vOrderBy){
		int vPage=0;
		int vRows=0;
		return getAllPhoto(vWhere,vPage,vRows,"",vOrderBy);
	}
	
	public List<XPhoto> getAllPhoto(String vWhere,int vPage,int vRows,String vGroupBy){
		return getAllPhoto(vWhere, vPage, vRows, vGroupBy, "");
	}

	
	/**
	 * vWhere, vGroupBy and vOrderBy are raw SQL fragments, and each is added only when non-empty.
	 * vPage is passed directly as the row offset, so a caller paging by 20 passes 0, 20, 40. On a
	 * query error the empty list is returned.
	 */
	public List<XPhoto> getAllPhoto(String vWhere,int vPage,int vRows,String vGroupBy,String vOrderBy){
		List<XPhoto> aAllPhotoList = new ArrayList<XPhoto>();
		
		try {
			Selector<XPhoto> selector = m_db.getDb().selector(XPhoto.class);
			
			if(!TextUtils.isEmpty(vWhere)){
				selector.where(WhereBuilder.b().expr(vWhere));
			}
			
			if(!TextUtils.isEmpty(vGroupBy)){
				selector.groupBy(vGroupBy);
			}
			
			if(!TextUtils.isEmpty(vOrderBy)){
				selector.orderBy(vOrderBy);
			}
			
			// A non-positive vRows leaves the result unlimited.
			if(vRows>0){
				selector.limit(vRows);
			}
	
			aAllPhotoList =
				selector.offset(vPage)
				.findAll();
			
		} catch (DbException e) {
			LogUtils.e(e.toString());
			e.printStackTrace();
		}
		return aAllPhotoList;
	}
	
	/**
	 * First collects typical camera sizes whose photos are face-heavy, which also refreshes every
	 * face_area_ratio. It then clears every flag and re-marks photos, so only the matches from
	 * this pass stay flagged.
	 */
	public void refreshIsFrontCamera(){
		LogUtils.i("refreshIsFrontCamera", "1");
		List<XPhotoSize> tSizeList=computeFrontCameraSize();
		if(tSizeList==null){
			return;
		}
		LogUtils.i("refreshIsFrontCamera", "tSizeList.size()="+tSizeList.size());
		
		try {
			//2. 复位成0, 并 update photo.is_front_camera = 1 
			m_db.getDb().update(XPhoto.class, null, new KeyValue("is_front_camera",false));
			m_db.getDb().update(XFace.class, null, new KeyValue("is_front_camera",false));
		} catch (DbException e) {
			LogUtils.e(e.toString());
			e.printStackTrace();
		}
		
		int face_area_ratio=20; //20%
		double tSelfieFaceAreaRatio=(double)face_area_ratio/100.0;
		
		for(int i=0;i<tSizeList.size();i++){
			int tHeight=tSizeList.get(i).height;
			int tWidth=tSizeList.get(i).width;
				LogUtils.i("refreshIsFrontCamera", "i="+i+", w="+tWidth+", h="+tHeight);
				// Sizes under 10 pixels on a side are skipped as too small to identify a camera.
				if(tHeight<10 || tWidth<10){
					continue;
				}
				try {
					// Both orientations match, so a size found as 3000x4000 also flags 4000x3000
					// photos. Only photos with more than 20% face area and at least one face are
					// flagged.
					String tSizeWhere1 = " ( width = " + tWidth + " AND height = " + tHeight + ")";
					String tSizeWhere2 = " ( width = " + tHeight + " AND height = " + tWidth + ")";
					String tSizeWhere=    " ( " + tSizeWhere1 + " OR " + tSizeWhere2 + ")" 
										+ " AND face_area_ratio > " + tSelfieFaceAreaRatio
										;
					
					m_db.getDb().update(XPhoto.class, 
							WhereBuilder.b().expr(tSizeWhere)
								.and("face_num", ">", 0) //有脸, 肯定高度为自拍
							,new KeyValue("is_front_camera",true));
				} catch (DbException e) {
					LogUtils.e(e.toString());
					e.printStackTrace();
				}
		}//for
		
		LogUtils.i("refreshIsFrontCamera", "2");
		
		face_area_ratio=20; //20%
		tSelfieFaceAreaRatio=(double)face_area_ratio/100.0;		
		int tThreshold=20; //是否 头像的阈值
		int tFrontCameraWH=514;//头像默认 宽高
		
		//接近头像默认宽高的照片 标记为 is_front_camera = 1
		String sql = 		" UPDATE t_photo SET is_front_camera = 1 "
					+ " WHERE ABS(width-"+tFrontCameraWH+") + ABS(height-"+tFrontCameraWH +") < "+tThreshold
					+ " AND face_area_ratio > "+tSelfieFaceAreaRatio	;
		m_db.execSQL(sql);
		
		//同步 face表
		String sql2=" UPDATE t_face SET is_front_camera = 1 "
				+" WHERE photo_id IN (SELECT photo_id FROM t_photo WHERE is_front_camera = 1)";
		m_db.execSQL(sql2);
		
		

	}
	
	private class XSize{
		int width;
		int height;
		
	}
	
	/**
	 * 找出 手机拍照的尺寸中 人脸占比较大的尺寸
	 */
	public List<XPhotoSize> computeFrontCameraSize(){
		refreshFaceAreaRatioAll();
		
		String sql=   
		 " SELECT file_path, orientation, width,height,is_front_camera, "
				+ " (0.0+SUM(face_area_ratio)) / SUM(1) AS face_area_ratio, " 
				+ " (0.0+SUM(face_num)) / SUM(1)  AS face_num "
				+ " FROM t_photo"
				+ " WHERE (file_path LIKE '%/DCIM/%' "
				+ " OR file_path LIKE '%/相机/%'"
				+ " OR file_path LIKE '%/相册/%' "
				+ " )  "
				+ " AND width > 200 AND height > 200 "
				+ " AND abs(capture_time - create_time) < 9000 "
				+ " GROUP BY width+height "
				+ " ORDER BY width+height ASC "
				;
		LogUtils.i("computeFrontCameraSize", "sql="+sql);
				  
		List<XPhotoSize> tSizeList= new ArrayList<XPhotoSize>();

		Cursor c = null;

		try {
			c=m_db.rawQuery(sql);
			if(c!=null && c.getCount()>0){			
				int i=0;
				while(c.moveToNext()) {
					i++;
					int idx = 0;
					String tPath=c.getString(idx++) ;
					String tOrientation =c.getString(idx++) ;
					int width = c.getInt(idx++) ;
					int height= c.getInt(idx++) ;
					// The is_front_camera column is read and discarded only to advance idx to the
					// next column in select order.
					c.getString(idx++);
					double face_area_ratio = c.getDouble(idx++) ;
					String face_num = c.getString(idx++) ;
					// Keeps a size only when its photos' mean face area exceeds 25%, e.g. two
					// photos at 0.4 and 0.2 average 0.3 and are kept. The width and height come
					// from one row of the group.
					if(face_area_ratio>0.25){
						XPhotoSize tSize=new XPhotoSize();
						tSize.width=width;
						tSize.height=height;
						tSizeList.add(tSize);
					}
					LogUtils.i("computeFrontCameraSize", "width,height="+width+","+height+", face_num="+face_num+", face_area_ratio="+face_area_ratio);
							
					 
				}		
					
				 
			}
			else{
				LogUtils.i("computeFrontCameraSize", "!(c != null && c.getCount() > 0)");
			}
			
			 

		} catch (Exception e) {
			LogUtils.i("computeFrontCameraSize", e.toString());
			LogUtils.e(e.toString());
		}
		finally
		{
			if(c != null && !c.isClosed()){
				c.close();
			}
		}
		LogUtils.i("computeFrontCameraSize", "tSizeList.size="+tSizeList.size());
		return tSizeList;
	}
	
	/**
	 * Returns true at once for photos already processed. A photo whose file is gone has its row
	 * and faces deleted, and false is returned. When vSave is set and the photo has an id, the
	 * results are stored, which also sets feature_ok.
	 */
	public Boolean detectFeature(XPhoto vPhoto,Boolean vSave){
		if(vPhoto==null){
			return false;
		}
		if(TextUtils.isEmpty(vPhoto.getFile_path())){
			return false;
		}
		
		if(1==vPhoto.getFeature_ok()){
			return true;
		}
		
		File file=new File(vPhoto.getFile_path());
		if(!file.exists()){
			del(vPhoto);
			return false;
		}
		
		
		// Only the reported outWidth and outHeight are used, giving the full image size without
		// using the thumbnail.
		final BitmapFactory.Options wh= XUtils.getWH(vPhoto.getFile_path());
		if(wh==null){
			return false;
		}
		
		vPhoto.setWidth(wh.outWidth);
		vPhoto.setHeight(wh.outHeight);
		
		// The 160-pixel thumbnail only proves the file decodes, and it is recycled at once. A
		// failure here stops extraction before any pixel work.
		Bitmap tPhotoThumbSave = XUtils.getThumbImg(vPhoto.getFile_path(),160,160);
		if(null==tPhotoThumbSave){
			return false;
		}
		if(tPhotoThumbSave!=null){
			tPhotoThumbSave.recycle();
			System.gc();
		}
		
		
		
		//create bmp: tH, tW, tGrayAll ,tGradAll
		
		int tH=0;//缩略图高
		int tW=0;//缩略图宽
		int GRAY_V=30; //梯度阈值
		int BG_V=255;
		int[] mPixels = null;
		
		// All pixel features work on a thumbnail capped near 100x100 to keep the loops small.
		Bitmap tPhotoThumb=XUtils.getThumbImg(vPhoto.getFile_path(),100,100);
		tW=tPhotoThumb.getWidth();
		tH=tPhotoThumb.getHeight();
		mPixels=new int[tW*tH];
		tPhotoThumb.getPixels(mPixels, 0, tW, 0, 0, tW, tH);		
		int tGradAll[][]=new int[tH][tW];
		int tGrayAll[][]=new int[tH][tW];
		
		
		//单像素 转换成 灰度
		for (int y=0; y < tH; y++)
		{
			for (int x=0; x < tW; x++)
			{

				int Alpha = mPixels[y*tW+x] ;
	            int R = (Alpha & 0xff0000) >> 16;
	            int G = (Alpha & 0x00ff00) >> 8;
	            int B = Alpha & 0x0000ff;  
	            // Luma weighting ignores the alpha byte, e.g. pure red 255 gives (int)76.5 = 76.
	            Alpha = (int)( (float)R*0.3d + (float)G*0.59d + (float)B*0.11d );  //灰度值计算公式  
	            tGrayAll[y][x]=Alpha;
			}
		}
		
        
        //灰度图片 转 梯度图像
        double sumv=0.0;
		int tMaxGrad=0; //最大梯度
		int tMeanGrad=0; //平均梯度
		int tGradTmp=0;
		int tSumGrad=0;  //算平均梯度
		
		for (int y=0; y < tH; y++)
			for (int x=0; x < tW; x++)
			{
				tGradTmp=0;
				// Border pixels keep a gradient of 0 because the central differences need both
				// neighbours.
				if(y>1 && x>1 && x<tW-1 && y<tH-1){
					int gradx=(tGrayAll[y][x+1]-tGrayAll[y][x-1]);
					int grady=(tGrayAll[y+1][x]-tGrayAll[y-1][x]);
					
					// The gradient is half the summed absolute differences, e.g. horizontal
					// 180-100=80 and vertical 110-90=20 give 50. That is above GRAY_V of 30, so
					// the pixel becomes 255 in tGradAll.
					tGradTmp=(Math.abs(gradx)+Math.abs(grady))/2;
				}
				
				//累计
				tSumGrad+=tGradTmp;
				
				
				//最大梯度
				tMaxGrad=Math.max(tMaxGrad, tGradTmp);
				
				
				if(tGradTmp>GRAY_V){
					tGradTmp=BG_V;
				}
				else{
					tGradTmp=0;
				}
				
				tGradAll[y][x] = tGradTmp;
			}
		
		
		//算平均梯度
		tMeanGrad=(int) ((double)tSumGrad/(double)(tW*tH));
		
		
		/*
		 * 像素洁净度判断
		 */
		int tw2=tW/2;
		int th2=tH/2;
		double max_dist=tW+tH;
		double cur_dist=0.0;
		double dist_ratio=0.0;
		// A 5-pixel margin is skipped. Each edge pixel then adds about its distance weight, which
		// starts at 1 and falls by 0.6 times the share of max_dist, so far pixels count less.
		for(int y=5;y<tH-5;y++){
			for(int x=5;x<tW-5;x++){
				cur_dist=Math.abs(x-th2)+Math.abs(y-tw2);
				dist_ratio=( 1- 0.60*cur_dist/max_dist); //离中心点越远，权重值越小。
				sumv += ((double)tGradAll[y][x]) * dist_ratio /( BG_V + 0.1d);;
			}
			
		}
		
		int grad_num_valid=tW*tH;
		
		double bad_value=sumv/(double)grad_num_valid;
		bad_value = 1.0d - bad_value;
		// Raising to the 8th power stretches the scale. With edge density 0.1 the value is 0.9^8,
		// about 0.43, and with no edges it is 1.0. Higher values therefore mean fewer, less
		// central edges.
		bad_value = Math.pow(bad_value,8d);
		
		vPhoto.setBad_value(bad_value);
		// A 6x6 grid gives 36 cells and 108 comma-separated numbers.
		vPhoto.setGrid_color_36(computeGridColor(tPhotoThumb,6));
		
		vPhoto.setMax_grad(tMaxGrad);
		vPhoto.setMean_grad(tMeanGrad);
		
		if(vSave && vPhoto.getPhoto_id()>0){
			savePhotoFeature(vPhoto);
		}
		
		if(tPhotoThumb!=null){
			tPhotoThumb.recycle();
			System.gc();
		}
		
		return true;
	}
	
	/**
	 * Same encoding as the sized overload, fixed to a 3x3 grid, i.e. 27 numbers, but without the
	 * null check.
	 */
	public String computeGridColor(Bitmap tPhotoThumb ){
		Bitmap mBitmap = null;
		int mPixels[];  
		int mW = 0;  
        int mH = 0; 
		
		mBitmap = Bitmap.createScaledBitmap(tPhotoThumb, 3, 3, true);
		mW=mBitmap.getWidth();
		mH=mBitmap.getHeight();
		mPixels =new int[mW*mH];
		mBitmap.getPixels(mPixels, 0, mW, 0, 0, mW, mH);
		
		String tGridColor = "";
		
		for(int y=0;y<mH;y++){
			for(int x=0;x<mW;x++){
				int Alpha = mPixels[y*mW+x] ;  
	            int R = (Alpha & 0xff0000) >> 16;
	            int G = (Alpha & 0x00ff00) >> 8;
	            int B = Alpha & 0x0000ff;  
	            
	            
	            tGridColor += R + ",";
	            tGridColor += G + ",";
	            tGridColor += B + ",";
				
			}//x
		}//y
		
		if(tGridColor.length()>0){
			tGridColor=tGridColor.substring(0,tGridColor.length()-1);
		}
		
		if(mBitmap!=null){
			mBitmap.recycle();
		}
		return tGridColor;
	}
	
	/**
	 * Scales the bitmap to vWidth by vWidth and writes each cell's R,G,B in row-major order. For
	 * example, a 2x2 grid yields 12 numbers, and the trailing comma is removed. A null bitmap
	 * gives an empty string.
	 */
	public String computeGridColor(Bitmap tPhotoThumb ,int vWidth){
		if(tPhotoThumb==null){
			return "";
		}
		
		Bitmap mBitmap = null;
		int mPixels[];  
		int mW = 0;  
        int mH = 0; 
		
		mBitmap = Bitmap.createScaledBitmap(tPhotoThumb, vWidth, vWidth, true);
		mW=mBitmap.getWidth();
		mH=mBitmap.getHeight();
		mPixels =new int[mW*mH];
		mBitmap.getPixels(mPixels, 0, mW, 0, 0, mW, mH);
		
		String tGridColor = "";
		
		for(int y=0;y<mH;y++){
			for(int x=0;x<mW;x++){
				int Alpha = mPixels[y*mW+x] ;  
	            int R = (Alpha & 0xff0000) >> 16;
	            int G = (Alpha & 0x00ff00) >> 8;
	            int B = Alpha & 0x0000ff;  
	            
	            
	            tGridColor += R + ",";
	            tGridColor += G + ",";
	            tGridColor += B + ",";
				
			}//x
		}//y
		
		if(tGridColor.length()>0){
			tGridColor=tGridColor.substring(0,tGridColor.length()-1);
		}
		
		if(mBitmap!=null){
			mBitmap.recycle();
		}
		return tGridColor;
	}
	

	/**
	 * Returns false only for ids below 1. Setting feature_ok to 1 before saving is what lets
	 * addPhoto, detectFeature and computePathIdList skip the photo later.
	 */
	public Boolean savePhotoFeature(XPhoto vPhoto){
		if(vPhoto.getPhoto_id()<1){
			return false;
		}
		
		vPhoto.setFeature_ok(1);
		try {
			m_db.getDb().saveOrUpdate(vPhoto);
		} catch (DbException e) {
			LogUtils.e(e.toString());
			e.printStackTrace();
		}
		
		return true;
		
	}
	
	/**
	 * Deletes by id when one is set, else by path. It does nothing when the photo has neither.
	 */
	public void del(XPhoto vPhoto){
		if(vPhoto.getPhoto_id()>0){
			delById(vPhoto.getPhoto_id());
		}
		else if(!TextUtils.isEmpty(vPhoto.getFile_path())){
			delByPath(vPhoto.getFile_path());
		}
	}
	
	/**
	 * Removes the photo row and then every face row that points to it. Returns false if either
	 * delete throws.
	 */
	public Boolean delById(int vPhotoId){
		if(vPhotoId<1){
			return false;
		}
		try {
			m_db.getDb().deleteById(XPhoto.class,vPhotoId);
			m_db.getDb().delete(XFace.class,WhereBuilder.b("photo_id", "=", vPhotoId)); 
		} catch (DbException e) {
			LogUtils.e(e.toString());
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * Like getPhotoId, this resolves either the original path or a thumbnail path before deleting
	 * by id.
	 */
	public Boolean delByPath(String vPhotoPath){
		if(TextUtils.isEmpty(vPhotoPath)){
			return false;
		}
		
		try {
			DbModel dbModel = m_db.getDb().selector(XPhoto.class).select("photo_id").where("file_path", "=", vPhotoPath)
					.or("thumb_path", "=", vPhotoPath)
					.findFirst();
			if(dbModel==null){
				return false;
			}
			int tPhotoId=dbModel.getInt("photo_id", 0);
			if(tPhotoId<1){
				return false;
			}
			else{
				return delById(tPhotoId);
			}
		} catch (DbException e) {
			LogUtils.e(e.toString());
			e.printStackTrace();
			return false;
		}
		
	}
	
	/**
	 * The file is named after the photo id, and an existing file is reused without redecoding. The
	 * return is true once a save is attempted; thumb_path is updated only when saveBitmap reports
	 * success.
	 */
	public Boolean savePhotoThumb(XPhoto vPhoto, int vWidth, int vHeight){
		String tPath=vPhoto.getFile_path();
		if(TextUtils.isEmpty(tPath)){
			return false;
		}
		if(vPhoto.getPhoto_id()<1){
			return false;
		}
		String vThumbName = vPhoto.getPhoto_id()+".jpg";
		String tPhotoThumbDir=m_context.getFilesDir().getAbsolutePath()+ "/" + PHOTO_THUMB_DIR;
		File file=new File(tPhotoThumbDir);
		if(!file.exists()){
			file.mkdirs();
		}
		
		String tThumbPath=file.getAbsoluteFile()+ "/" + vThumbName;
		File file2=new File(tThumbPath);
		if(file2.exists()){
			setThumbPath(vPhoto, tThumbPath);
			return true;
		}
		
		
		Bitmap vBmp = XUtils.getThumbImg(vPhoto.getFile_path(), vWidth,vHeight);
		Boolean bSaveOk = XUtils.saveBitmap(vBmp, tThumbPath);
		if(bSaveOk ){
			setThumbPath(vPhoto, tThumbPath);
		}
		return true;
	}
	
	public Boolean savePhotoThumb(XPhoto vPhoto, Bitmap vBmp, String vThumbName){
		if(null==vThumbName || vThumbName.trim().equals("")){
			return false;
		}
		
		String tPhotoThumbDir=m_context.getFilesDir().getAbsolutePath()+ "/" + PHOTO_THUMB_DIR;
		File file=new File(tPhotoThumbDir);
		if(!file.exists()){
			file.mkdirs();
		}
		
		
		// A name without one of these endings gets .jpg added, e.g. "cover" becomes "cover.jpg"
		// while "a.png" is kept.
		if(!vThumbName.endsWith("jpg")
			&& !vThumbName.endsWith("png")
			&& !vThumbName.endsWith("bmp")
			&& !vThumbName.endsWith("jpeg")
		   ){
			vThumbName += ".jpg";
		}
		String tThumbPath=file.getAbsoluteFile()+ "/" + vThumbName;
		File file2=new File(tThumbPath);
		if(file2.exists()){
			setThumbPath(vPhoto, tThumbPath);
			return true;
		}
		
		
		Boolean bSaveOk = XUtils.saveBitmap(vBmp, tThumbPath);
		if(bSaveOk ){
			setThumbPath(vPhoto, tThumbPath);
			return true;
		}
		return false;
	}
	
	/**
	 * Writes only the thumb_path column of the row behind the entity, leaving other fields in the
	 * database untouched.
	 */
	public void setThumbPath(XPhoto vPhoto,String vPath){
		try {
			vPhoto.setThumb_path(vPath);
			m_db.getDb().update(vPhoto,"thumb_path");
		} catch (DbException e) {
			LogUtils.e(e.toString());
			e.printStackTrace();
		}
	}
	

	public void setFaceAreaRatio(int vPhoto_id, double vFaceAreaRatio ){
		if(vPhoto_id<1){
			return;
		}
		try {
			m_db.getDb().update(XPhoto.class, WhereBuilder.b("photo_id", "=", vPhoto_id)
					, new KeyValue("face_area_ratio",vFaceAreaRatio)
					);
		} catch (DbException e) {
			LogUtils.e(e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the done flag and face count together. is_person is set to 1 when faces exist, but a
	 * zero count leaves any earlier is_person value as it was.
	 */
	public void updatefOfflineDetectDone(int vPhoto_id, int vFaceNum, Boolean vDone ){
		if(vPhoto_id<1){
			return;
		}
		int tDone=vDone?1:0;
		try {
			KeyValue keyValue1 = new KeyValue("f_offline_detect_done",tDone);
			KeyValue keyValue2 = new KeyValue("face_num",vFaceNum);
			if(vFaceNum>0){
				KeyValue keyValue3 = new KeyValue("is_person",1);
				m_db.getDb().update(XPhoto.class, WhereBuilder.b("photo_id", "=", vPhoto_id)
						, keyValue1, keyValue2, keyValue3);//f_offline_detect_done 
						
			}
			else{
				m_db.getDb().update(XPhoto.class, WhereBuilder.b("photo_id", "=", vPhoto_id)
						, keyValue1, keyValue2);//f_offline_detect_done 
			}
		} catch (DbException e) {
			LogUtils.e(e.toString());
			e.printStackTrace();
		}
	}

	public List<XFace> fOfflineFaceDetect(XPhoto vPhoto){
		
		return fOfflineFaceDetect(vPhoto,true);
	}	

	/**
	 * 读取照片缩略图并做离线人脸识别
	 * @param vPhoto
	 * @param bNeedSave
	 * @return
	 */
	public List<XFace> fOfflineFaceDetect(XPhoto vPhoto, Boolean bNeedSave){
		List<XFace> faceList = new ArrayList<XFace>();
		
		if(null==vPhoto){
			return faceList;
		}
		
		Bitmap bmpBitmap = XUtils.getThumbImg(vPhoto.getFile_path(), 800, 800);
		if(bmpBitmap==null){
			return faceList;
		}
		faceList = fOfflineFaceDetect(vPhoto, bmpBitmap,bNeedSave);
		if(null != bmpBitmap && ! bmpBitmap.isRecycled()){
			bmpBitmap.recycle();
		}
		
		return faceList;
	}
	
	//离线版 人脸识别
	public List<XFace> fOfflineFaceDetect(XPhoto vPhoto,Bitmap vImg, Boolean bNeedSave){
		List<XFace> faceList = new ArrayList<XFace>();
		
		if(null==vImg){
			LogUtils.i("fOfflineFaceDetect", "2, null == vImg");
			
			return faceList;
		}
		if(vImg.isRecycled()){
			LogUtils.i("fOfflineFaceDetect", "3, vImg.isRecycled()");
			return faceList;
		}
		
		FaceDetecter.Face[] faceinfo = null;
		faceinfo =  fOfflineDetecter.findFaces(vImg);
		
		if(vPhoto!=null && vPhoto.getPhoto_id()>0 ){
			if(null==faceinfo || faceinfo.length<1 ){ // 0 face
				// The zero-face update happens here because the early return below skips the final
				// update.
				updatefOfflineDetectDone(vPhoto.getPhoto_id(), 0, true);
			}
		}
		
		if (null == faceinfo || faceinfo.length == 0){
			return faceList;
		}
		else{
			for (FaceDetecter.Face localFaceInfo : faceinfo){
				 // Corners are swapped so that left<=right and top<=bottom before width and height
				 // are measured.
				 if(localFaceInfo.left > localFaceInfo.right){
					 float tmp = localFaceInfo.left;
					 localFaceInfo.left = localFaceInfo.right;
					 localFaceInfo.right = tmp;
				 }
				 if(localFaceInfo.top > localFaceInfo.bottom){
					 float tmp = localFaceInfo.top;
					 localFaceInfo.top = localFaceInfo.bottom;
					 localFaceInfo.bottom = tmp;
				 }
		
				 float tWidth = Math.abs(localFaceInfo.left-localFaceInfo.right);
				 float tHeight = Math.abs(localFaceInfo.top-localFaceInfo.bottom);
				 XFace tFace = new XFace();
				 if(vPhoto!=null && vPhoto.getPhoto_id()>0){
					 tFace.photo_id = vPhoto.getPhoto_id();
					 tFace.photo_path = vPhoto.getFile_path();
				 }
				 else{ //虚拟脸
					 tFace.photo_id = 0;
					 tFace.photo_path = "";
				 }
				 if(vPhoto!=null ){
					 tFace.is_front_camera = vPhoto.getIs_front_camera(); 
				 }
				 //扩大人脸区域
				 tFace.face_left = localFaceInfo.left - tWidth * 0.35;
				 tFace.face_right = localFaceInfo.right + tWidth * 0.35;
				 tFace.face_top = localFaceInfo.top - tHeight * 0.70;
				 tFace.face_bottom = localFaceInfo.bottom + tHeight * 0.70;
				 
				 tFace.face_left = tFace.face_left < 0 ? 0 : tFace.face_left;
				 tFace.face_right = tFace.face_right > 1 ? 1 : tFace.face_right;
				 tFace.face_top = tFace.face_top < 0 ? 0 : tFace.face_top;
				 tFace.face_bottom = tFace.face_bottom > 1 ? 1 : tFace.face_bottom;
				 
				 
				 XFaceTmp tFaceTmp = PhotoProcDao.xFaceDao.getMatchedTmpFace(tFace);
				 // A face is dropped only when a matching temporary face exists with is_show set
				 // to 0. Otherwise it is kept, and it is stored only when saving is asked for and
				 // there is a photo id.
				 if(null== tFaceTmp || tFaceTmp.is_show != 0){
					 faceList.add(tFace);
					 if(bNeedSave && tFace.photo_id>0){
						 PhotoProcDao.xFaceDao.saveFace(tFace);
					 }
				 }
	
			}//for
		
		}
		//face_num 
		if(vPhoto!=null && vPhoto.getPhoto_id()>0){
			updatefOfflineDetectDone(vPhoto.getPhoto_id(), faceList.size(), true);
		}
		
		
		
		return faceList;
	}
	
	/**
	 * Registers the path through addPhoto, which returns the existing id for known paths, and
	 * marks it as having one face. It then stores a face spanning the whole image (0 to 1 on both
	 * axes). Returns null when no id is obtained.
	 */
	public XFace createFakeFace(String vPhotoPath){
		
		//手动 创建和插入一条 “手动截图”记录 ，让用户后续识别
		XPhoto xPhto = new XPhoto();
		xPhto.setFile_path(vPhotoPath);
		int tPhotoId= addPhoto(xPhto);
		
		if(tPhotoId<1){
			return null;
		}
		updatefOfflineDetectDone(tPhotoId, 1, true); 
		XFace tFace = new XFace();
		tFace.face_left = 0;
		tFace.face_right = 1;
		tFace.face_top = 0;
		tFace.face_bottom = 1;
		
		tFace.setPhoto_path(vPhotoPath);
		tFace.setPhoto_id(tPhotoId);
		
		PhotoProcDao.xFaceDao.saveFace(tFace);
		
		return tFace;
		
	}
	
	
	
	public void detectFaceAll(){
		detectFaceAll("");
	}
	

	/**
	 * 修复 face_num
	 */
	public void refreshFaceNum(int vPhotoId){
		String sql = " SELECT COUNT(face_id) "
					  +" FROM t_face"  
					  +" LEFT JOIN t_person ON t_person.person_id = t_face.person_id " //关联视图
					  +" WHERE t_face.photo_id = " + vPhotoId;
				 
		int tFaceNum=getFirstInt(sql);
		sql = " UPDATE t_photo"   
				  +" SET face_num = " + tFaceNum  
				  +" WHERE photo_id = " + vPhotoId;  
		

		m_db.execSQL(sql);
		
		
	}

	/**
	 * vWhere is ANDed after the not-yet-detected filter, e.g. "width > 100" gives
	 * "f_offline_detect_done = 0 AND width > 100". Photos whose bitmap cannot be decoded stay
	 * undone, so a later call retries them.
	 */
	public void detectFaceAll(String vWhere){
		String tWhere=" f_offline_detect_done = 0 ";
		if(!TextUtils.isEmpty(vWhere)){
			tWhere+= " AND " +vWhere;
		}
		List<XPhoto> photos = getAllPhoto(tWhere);
		if(null == photos || photos.size()<1){
			return;
		}
		
		int num=photos.size();
		for(int i=0;i<num;i++ ){
			XPhoto tPhoto=photos.get(i);
			Bitmap tBmp = XUtils.getThumbImg(tPhoto.getFile_path(),800,800);
			if(tBmp!=null){
				fOfflineFaceDetect(tPhoto,tBmp,true);
				if(!tBmp.isRecycled()){
					tBmp.recycle();
				}
			}
		}
		
	}
	
	
	/**
	 * Only files that exist and already have a row are included, and features are computed on the
	 * way. Ids are joined with commas, e.g. photos 3 and 7 give "3,7", and an empty or null list
	 * gives "".
	 */
	public String computePathIdList(List<XPhoto> imgList){
		String tIdList = "";
		if(imgList == null || imgList.size()<1){
			return tIdList;
		}
		
		int imgnum=imgList.size();
		if(0==imgnum){
			return tIdList;
		}
		
		for(int i=0;i<imgnum;i ++ ){
			XPhoto xPhoto = imgList.get(i);
			String mFilePath = xPhoto.getFile_path();
			if(XUtils.fileExists(mFilePath)){
				xPhoto=getByPath(xPhoto.getFile_path());
				if(xPhoto!=null )
				{
					if(1!=xPhoto.getFeature_ok()){
						detectFeature(xPhoto,true);
					}
					if(xPhoto.getPhoto_id()>0){
						tIdList += xPhoto.getPhoto_id() + ",";
					} 
				}
			}
			
		}
		if(tIdList.length()>0){
			tIdList = tIdList.substring(0,tIdList.length()-1);
		}
		
		return   tIdList;
	}
	
	/**
	 * update photo.face_area_ratio = SUM(abs(face_right-face_left)*abs(face_bottom-face_top)) of its faces
	 */ 
	public void refreshFaceAreaRatioAll(){
		try {
			List<DbModel> dbModelList = m_db.getDb().selector(XFace.class)
					.select("photo_id","SUM(abs(face_right-face_left)*abs(face_bottom-face_top)) AS face_area_ratio")
					.groupBy("photo_id").findAll();
			for(DbModel dbModel : dbModelList){ 
				String tPhotoId=dbModel.getString("photo_id");
				String tRatio=dbModel.getString("face_area_ratio");
					m_db.getDb().update(XPhoto.class, WhereBuilder.b("photo_id", "=", tPhotoId)
							, new KeyValue("face_area_ratio", tRatio)
							);
			 
			}
			
	
		} catch (DbException e) {
			LogUtils.e(e.toString());
			e.printStackTrace();
		}
		
	}
	
	public Boolean incPhotoBrowseTimes(String vPath){
		
		// Single quotes are doubled so the path stays one SQL string literal, e.g. it's becomes
		// it''s.
		String tPath = vPath == null ? null : vPath.replace("'", "''");
		String sql=" SELECT photo_id FROM t_photo"
				+ " WHERE file_path = '"+tPath+"' OR thumb_path = '"+tPath+"'";
		String tPhotoId = getFirstString(sql);
		
		// An unknown path returns false without updating anything.
		if (null==tPhotoId || tPhotoId.trim().equals("")){
			return false;
		}
		
		sql=" UPDATE t_photo" 
				+ " SET browse_cnt = browse_cnt + 1 "
				+ " WHERE photo_id = "+ tPhotoId;
		
		m_db.execSQL(sql);
		
		return true;
		
	}

	
	/**
	 * Each path is deleted first, then persons and faces are rebuilt once after all deletions.
	 */
	public Boolean delPhotoPaths(List<String> vPaths){
		if(vPaths == null || vPaths.size()<1){
			return false;
		}
		int num=vPaths.size();
		for(int i=0;i<num;i++){
			
			delByPath(vPaths.get(i));
		}
		
		XPersonDao tPersonDao=new XPersonDao(m_context);
		
		//更新主角们
		tPersonDao.updatePersonAndFace();
		
		return true;
	}
	
	/**
	 * Null entries are skipped. Unlike delPhotoPaths, no person rebuild follows.
	 */
	public Boolean delPhotos(List<XPhoto> vPhotos){
		if(vPhotos == null || vPhotos.size()<1){
			return false;
		}
		int num=vPhotos.size();
		for(int i=0;i<num;i++){
			XPhoto tPhoto=vPhotos.get(i);
			if(tPhoto==null){
				continue;
			}
			if(tPhoto.getPhoto_id()>0){
				delById(tPhoto.getPhoto_id());
			}
			else{
				delByPath(tPhoto.getFile_path());
			}
		}
		return true;
	}
	
	/**
	 * Counts photos flagged by refreshIsFrontCamera. The count stays 0 if the query throws.
	 */
	public int getSelfPhotoNum(){
		int count=0;
		try {
			
			DbModel dm = m_db.getDb().selector(XPhoto.class)
					.where("is_front_camera","=",1)
					.select("count(1) as count").findFirst();
			
			count=dm.getInt("count", 0);
			
		} catch (DbException e) {
			LogUtils.e(e.toString());
			e.printStackTrace();
		}
		
		return count;
	}
	
	/**
	 * Matches by file_path, so every row with that path gets the new food_num.
	 */
	public void setFoodPhoto(XPhoto xPhto) {
		try {
			m_db.getDb().update(XPhoto.class, WhereBuilder.b("file_path", "=", xPhto.getFile_path())
					, new KeyValue("food_num", xPhto.getFood_num())
					);
		} catch (DbException e) {
			LogUtils.e(e.toString());
			e.printStackTrace();
		}
	}

}
