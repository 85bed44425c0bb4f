/*
 * Serves as the data layer for a photo-organizing app. It keeps photo, face and person rows in
 * SQLite through the inherited m_db, and offers queries, edits and background scans over them.
 * Construction calls Init, which activates the face SDK unless an earlier call already did,
 * creates the three static DAOs that most methods delegate to, and loads a food-detection model
 * copied out of the app assets. Long jobs run on xUtils task threads, plain Threads or a fixed
 * thread pool, and report results through XIO callbacks. A static pause flag is reset when a job
 * starts and checked between photos. Duplicate and similarity searches compare each photo's mean
 * gradient, mean RGB and grid color string.
 */
package eldetor;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cm.photocomb.utils.FileUtils;
import com.cm.photocomb.utils.LogUtils;
import com.luxand.FSDK;

import eldetor.common.XIO;
import eldetor.dao.XFaceDao;
import eldetor.dao.XPersonDao;
import eldetor.dao.XPhotoDao;
import eldetor.db.CDB;
import eldetor.http.CLKFace;
import eldetor.model.XFace;
import eldetor.model.XFaceFeature;
import eldetor.model.XPerson;
import eldetor.model.XPhoto;
import eldetor.model.XPhotoReport;
import eldetor.utils.XUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.peldadex.grayprocessjni.JImgProc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.KeyValue;
import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class PhotoProcDao extends CDB {
    /**
     * The DAOs are static, so they are shared by every PhotoProcDao instance. Each Init call
     * replaces them with DAOs bound to the newest context.
     */
    public static XFaceDao xFaceDao;
    public static XPersonDao xPersonDao;
    public static XPhotoDao xPhotoDao;
    /**
     * Becomes true only after activation returns FSDKE_OK, so a failed activation lets the next
     * Init try again.
     */
    public static Boolean FSDK_INITED = false;
    /**
     * Context used to build the DAOs and, in load, to reach the app-private directory that model
     * files are copied into.
     */
    public Context m_context;
    /**
     * Static detector loaded once in Init. classifyFoodAll builds a fresh detector for each photo
     * and does not use this one.
     */
    public static JImgProc xFoodDetecter = null;

    /**
     * A photo counts as bad only when bad_show = 1 and bad_value is strictly above this value. A
     * photo at exactly 0.8 is left out of the report, the list and the day groups alike.
     */
    private double BAD_PHOTO_THRESHOLD = 0.8;
    public PhotoProcDao(Context vContext) {
        Init(vContext);
    }

    /**
     * Order matters: the face SDK is set up before the DAOs that may call it, and the model path
     * can be resolved only after m_context is stored, because load reads it.
     */
    public void Init(Context vContext){
        m_context = vContext;

        initFSDK();

        xFaceDao = new XFaceDao(m_context);
        xPersonDao = new XPersonDao(m_context);
        xPhotoDao = new XPhotoDao(m_context);

        // The native detector reads its parameters from a file path, so the asset is first copied
        // into private storage and its absolute path is passed on.
        String trainPath = load("food_model.txt");
        LogUtils.i("trainPath", trainPath);
        xFoodDetecter = new JImgProc();
        xFoodDetecter.LoadTrainPara(trainPath);
    }

    /**
     * Builds every count from the current tables. If any query throws, the whole report is dropped
     * and null is returned, so callers never receive a partly filled report.
     */
    public XPhotoReport getPhotoReport() {
        XPhotoReport report = null;
        try {
            report = new XPhotoReport();

            // GROUP_CONCAT yields one comma-joined id string, for example "1,5,7". It is spliced
            // straight into the next IN clause. person_id > 0 includes row 1, the catch-all person
            // that deleteDB recreates and clearDB keeps, while most other counts here use > 1.
            String tPersonShowIds = getFirstString("SELECT GROUP_CONCAT(person_id) FROM t_person WHERE is_show = 1 AND person_id > 0");
            String tFaceShowIds = getFirstString("SELECT GROUP_CONCAT(face_id) FROM t_face WHERE is_face_show = 1 AND person_id IN ("
                                                    + tPersonShowIds + ")");

            // First part of the person-photo count: the number of distinct photo paths that hold a
            // shown face of a shown person.
            String sql = " SELECT COUNT (DISTINCT photo_path ) FROM t_face WHERE face_id IN ( " + tFaceShowIds + ")";
            long tPersonPhotoNum1 = getFirstInt(sql);

            // Second part: photos that have faces but none assigned to a person above 1, and that
            // still have at least one shown face. In practice these are photos whose faces are all
            // unrecognized.
            sql = "SELECT COUNT(1) FROM t_photo WHERE face_num > 0 AND photo_id NOT IN (SELECT DISTINCT photo_id FROM t_face WHERE person_id > 1) "
                    + " AND photo_id IN (SELECT DISTINCT photo_id FROM t_face WHERE is_face_show = 1 )";
            long tPersonPhotoNum2 = getFirstInt(sql);

            long tPersonPhotoNum = tPersonPhotoNum1 + tPersonPhotoNum2;

            // Self photos are photos with a shown face of a recognized, shown person that is
            // flagged as taken with the front camera.
            sql = "SELECT COUNT(1) FROM t_photo WHERE face_num > 0 AND photo_id IN " +
                    "(SELECT DISTINCT photo_id FROM t_face WHERE is_face_show = 1 AND person_id > 1 AND face_id IN (" + tFaceShowIds + ") AND is_front_camera = 1)";
            long tSelfNum = getFirstInt(sql);
            // Other photos have no detected face (face_num below 1) and no detected food.
            long tOtherNum = m_db.getDb().selector(XPhoto.class).where("face_num", "<", 1).and("food_num", "=", 0).count();

            // Only recognized (id above 1) and shown persons are counted. The male and female
            // figures below use the same filter.
            long tPersonNum = m_db.getDb().selector(XPerson.class).where("person_id", ">", 1).and("is_show", "=", 1).count();

            long tMaleNum = m_db.getDb().selector(XPerson.class).where("person_id", ">", 1).and("is_show", "=", 1).and("sex", "=", 1).count();
            // Derived by subtraction, so any sex value other than 1 counts as female. Example: 10
            // shown persons with 4 where sex = 1 gives 6.
            long tFemaleNum = tPersonNum - tMaleNum;

            long tBadPhotoNum = m_db.getDb().selector(XPhoto.class).where("bad_show", "=", 1).and("bad_value", ">", BAD_PHOTO_THRESHOLD).count();

            // Group photos have more than one face and at least one face still shown.
            sql = "SELECT COUNT(1) FROM t_photo WHERE face_num > 1 AND photo_id IN (SELECT DISTINCT photo_id FROM t_face WHERE is_face_show = 1 )";
            long tGroupPhotoNum = getFirstInt(sql);


            // Any photo with food_num above 0 counts here, whatever its face count.
            long mFoodPhotoNum = m_db.getDb().selector(XPhoto.class).where("food_num", ">", 0).count();
            report.setOtherPhotoNum(tOtherNum);
            report.setPersonPhotoNum(tPersonPhotoNum);
            report.setSelfPhotoNum(tSelfNum);
            report.setPersonNum(tPersonNum);
            report.setMaleNum(tMaleNum);
            report.setFemaleNum(tFemaleNum);
            report.setBadPhotoNum(tBadPhotoNum);
            report.setGroupPhotoNum(tGroupPhotoNum);
            report.setmFoodPhotoNum(mFoodPhotoNum);
        } catch (Exception e) {
            e.printStackTrace();

            LogUtils.e(e.toString());

            report = null;
        }
        return report;
    }

    /**
     * vCameraType: 0 means any camera, 1 means the person has a shown front-camera face, 2 means
     * the person has a shown face not marked front, and any other value matches nothing. vShowType
     * 0, 1, 2 and 3 select any, is_show 1, 0 and -1, and other values match nothing.
     * vWithUnrecoged false drops person ids 1 and below.
     */
    public List<XPerson> getPersonList(int vCameraType, Boolean vWithUnrecoged, int vShowType){
        String tWhere = " 1=1";
        if(0 != vCameraType){
            if(1 == vCameraType) {
                tWhere += " AND person_id IN (SELECT DISTINCT person_id FROM t_face WHERE is_face_show = 1 AND is_front_camera = 1)";
            }
            else if(2 == vCameraType){
                tWhere += " AND person_id IN (SELECT DISTINCT person_id FROM t_face WHERE is_face_show = 1 AND is_front_camera != 1)";
            }
            else{
                // Appending 1=0 turns an unknown type into an empty result, so the query stays
                // valid.
                tWhere += " AND 1=0 ";
            }
        }

        if(0 != vShowType ) {
            if (1 == vShowType) {
                tWhere += " AND is_show = 1 ";
            } else if (2 == vShowType) {
                tWhere += " AND is_show = 0 ";
            } else if(3 == vShowType ){
                tWhere += " AND is_show = -1 ";
            }else{
                tWhere += " AND 1=0  ";
            }
        }

        if(!vWithUnrecoged){
            tWhere += " AND person_id > 1";
        }
        // In SQLite, person_id > 1 evaluates to 1 or 0, so sorting it DESC puts recognized persons
        // first. Ties are then broken by named first, more faces first, and name A to Z.
        List<XPerson> tPersonList = xPersonDao.getAll(tWhere, 0, 0, "", "person_id > 1 DESC, is_named DESC, face_num DESC, person_name ASC");
        return tPersonList;
    }

    /**
     * The cover face sorts first because its distance is 0, and the other faces follow by how
     * close their ids are. Example: cover 40 and faces 38, 40, 45 give 40, 38, 45. personId is
     * spliced in as raw SQL, so it must be a numeric string.
     */
    public List<XFace> getFaceForPerson(String personId){
        int tCoverFaceId = getFirstInt("SELECT cover_face_id FROM t_person WHERE person_id = " + personId);
        return xFaceDao.getAll("person_id = " + personId, 0, 0, "", "abs(face_id - " + tCoverFaceId + ") ASC");
    }

    /**
     * Points the owning person's cover and avatar at this face in one update of two columns.
     * Returns false only when the database throws.
     */
    public boolean editHeadImg(XFace xFace){
        boolean ok = true;
        try {
            m_db.getDb().update(XPerson.class,
                    WhereBuilder.b("person_id", "=", xFace.getPerson_id()),
                    new KeyValue("cover_face_id", xFace.getFace_id()),
                    new KeyValue("avatar_path", xFace.getFace_thumb_path()));
        } catch (DbException e) {
            e.printStackTrace();
            ok = false;
        }
        return  ok;
    }

    /**
     * Unlike getOtherPhotoGroupByDay, this list also keeps food photos with no faces. A camera
     * type other than 1 or 2 means no camera filter. Passing true to orderBy sorts newest first.
     * On a DbException the empty list created above is returned.
     */
    public List<XPhoto> getOtherPhotoList(int vCameraType)  {
        List<XPhoto> tPhotos = new ArrayList<XPhoto>();
        String tWhere = " face_num < 1 ";
        if(1 == vCameraType)
            tWhere += " AND is_front_camera = 1 ";
        else if(2 == vCameraType)
            tWhere += " AND is_front_camera != 1 ";

        try {
            tPhotos = m_db.getDb().selector(XPhoto.class)
                    .where(WhereBuilder.b().expr(tWhere))
                    .orderBy("create_time",true)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return tPhotos;
    }

    /**
     * Same no-face filter as getOtherPhotoList, with food photos left out. The sort is newest
     * first, so each day's photos are next to each other when grouped.
     */
    public List<List<XPhoto>> getOtherPhotoGroupByDay(int vCameraType){
        String tWhere = " face_num < 1 and food_num = 0";
        if(1 == vCameraType)
            tWhere += " AND is_front_camera = 1 ";
        else if(2 == vCameraType)
            tWhere += " AND is_front_camera != 1 ";

        List<XPhoto> tPhotos = xPhotoDao.getAllPhoto(tWhere, 0, 0, "", " create_time DESC ");

        // A null from the DAO is passed through as null, while an empty list becomes an empty list
        // of groups.
        return tPhotos == null ? null : photoGroupByDay(tPhotos);
    }

    /**
     * Photos where the food detector found at least one object, newest first, split into day
     * groups.
     */
    public List<List<XPhoto>> getFoodPhotoGroupByDay(){
        String tWhere = " food_num > 0 ";

        List<XPhoto> tPhotos = xPhotoDao.getAllPhoto(tWhere, 0, 0, "", " create_time DESC ");

        return tPhotos == null ? null : photoGroupByDay(tPhotos);
    }

    /**
     * Photos with more than one detected face, optionally filtered by camera, newest first, split
     * into day groups.
     */
    public List<List<XPhoto>> getGroupPhotoGroupByDay(int vCameraType){
        String tWhere = " face_num > 1 ";
        if(1 == vCameraType)
            tWhere += " AND is_front_camera = 1 ";
        else if(2 == vCameraType)
            tWhere += " AND is_front_camera != 1 ";

        List<XPhoto> tPhotos = xPhotoDao.getAllPhoto(tWhere, 0, 0, "", " create_time DESC ");

        return tPhotos == null ? null : photoGroupByDay(tPhotos);
    }

    /**
     * Accepts only 1, 0 and -1, the values that getPersonList's show types 1, 2 and 3 filter on.
     * Only the is_show column is written for each person. A DbException stops the loop, and
     * updates already made stay in place.
     */
    public Boolean setPersonShow(List<XPerson> vPersons, int vIsShow){
        Boolean result = true;
        if (null == vPersons || vPersons.size() < 1
                || (vIsShow != 1 && vIsShow !=0 && vIsShow !=-1 )) {
            result = false;
        } else {
            try {
                int num = vPersons.size();
                for (int i = 0; i < num; i++) {
                    XPerson xPerson = vPersons.get(i);
                    xPerson.setIs_show(vIsShow);
                    m_db.getDb().update(xPerson, "is_show");
                }
            } catch (DbException e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /**
     * Cuts the list wherever the formatted day changes, so it relies on the input being sorted by
     * time. If the same day appears in two places that are not next to each other, it yields two
     * separate groups. Empty or null input gives an empty list.
     */
    public List<List<XPhoto>> photoGroupByDay(List<XPhoto> vPhotos){
        List<List<XPhoto>> tRetList = new ArrayList<List<XPhoto>>();
        if (null == vPhotos || vPhotos.size() < 1) return tRetList;
        int num = vPhotos.size();

        long tCreateTime;
        String tDay;
        String tLastDay = "";
        List<XPhoto> tPhotoList = new ArrayList<XPhoto>();
        XPhoto tPhoto;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 0; i < num; i++) {
            tPhoto = vPhotos.get(i);
            tCreateTime = tPhoto.getCreate_time();
            // Values below 9999999999 are treated as seconds and scaled to milliseconds. Example:
            // 1500000000 becomes 1500000000000, while a value already in milliseconds is kept as
            // is.
            if(tCreateTime < 9999999999L) tCreateTime *= 1000;
            // SimpleDateFormat uses the device's default time zone, so photos near midnight may
            // fall into different days on different devices.
            tDay = sdf.format(new Date(tCreateTime));
            if (!tDay.equals(tLastDay)) {
                tLastDay = tDay;

                // 当前相册添加到总表中
                if (!tLastDay.equals("") && tPhotoList.size() > 0) {
                    tRetList.add(tPhotoList);
                }

                tPhotoList = new ArrayList<XPhoto>();
            }

            tPhotoList.add(tPhoto);
        }
        // The last day's group is added after the loop. The input was checked as non-empty, so
        // this group holds at least one photo.
        tRetList.add(tPhotoList);
        return tRetList;
    }

    /**
     * Runs synchronously on the caller's thread and delivers the list through the callback.
     * Returns false without calling anything if either argument is null.
     */
    public Boolean personPhotoSearch(List<XPerson> vPersonList,
                                     XIO.PhotoListCallback vPhotoListCallback,
                                     int vSearchType)
    {
        Boolean result = true;
        if (vPersonList == null)
        {
            result = false;
        }
        else if (vPhotoListCallback == null){
            result = false;
        }
        else
        {
            List<XPhoto>  tPhotos = personPhotoSearch(vPersonList, vSearchType);
            if (vPhotoListCallback != null) {
                vPhotoListCallback.callback(tPhotos);
                result = true;
            }
        }
        return result;
    }

    /**
     * Each person adds one SELECT, joined by INTERSECT, so only photos that show every listed
     * person remain. Example: persons 5 and 7 give SELECT ... person_id = 5 INTERSECT SELECT ...
     * person_id = 7. Only faces still shown count.
     */
    public List<XPhoto> personPhotoSearch(List<XPerson> vPersonList, int vSearchType){
        List<XPhoto>  tRetList = new ArrayList<XPhoto>();
        if(null == vPersonList) return tRetList;

        int tPersonNum = vPersonList.size();
        if (tPersonNum < 1) return tRetList;

        String sql = "",ids = "";
        for (int i = 0; i < tPersonNum; i++)
        {
            if (i > 0) sql += " INTERSECT ";
            sql += " SELECT photo_id FROM t_face WHERE is_face_show = 1 AND person_id =  "+vPersonList.get(i).getPerson_id();
        }

        sql = "SELECT GROUP_CONCAT(photo_id) FROM ("+sql+") AS tmp";
        ids = getFirstString(sql);

        String tWhere ;
        // If no photo matches, the condition 1 = 0 avoids an empty IN () clause and returns no
        // photos.
        if (TextUtils.isEmpty(ids))
            tWhere = " 1 = 0 ";
        else
        {
            tWhere = "photo_id IN(" + ids + ")";
            // Example for type 2: searching two persons requires face_num = 2, so only photos
            // showing exactly those two people are kept.
            if (2 == vSearchType)  // 只搜索 这些人的合照
                tWhere += " AND face_num = " + tPersonNum;
        }

        List<XPhoto> tPhotos = xPhotoDao.getAllPhoto(tWhere);
        return tPhotos;
    }


    /**
     * Once the "me" person is set, keys "1" to "9" hold the persons for each relation_w1 value,
     * with key "1" limited to one row. Otherwise only key "1" is filled, with up to five
     * candidates whose is_me is above 30, highest score first.
     */
    public HashMap<String, List<XPerson>> getRelationList(){
        HashMap<String, List<XPerson>> tMap = new HashMap<String, List<XPerson>>();
        if (xPersonDao.isMeOk()) {
            LogUtils.i("getRelationList","isMeOk");
            List<XPerson> tMeList = xPersonDao.getAll("relation_w1 = 1", 0, 1);
            tMap.put("1", tMeList);
            LogUtils.i("getRelationList","tMeList.size="+tMeList.size());

            List<XPerson> tHsbdList = xPersonDao.getAll("relation_w1 = 2", 0, 0);
            tMap.put("2", tHsbdList);
            LogUtils.i("getRelationList","tHsbdList.size="+tHsbdList.size());

            List<XPerson> tWfList = xPersonDao.getAll("relation_w1 = 3", 0, 0);
            tMap.put("3", tWfList);
            LogUtils.i("getRelationList","tWfList.size="+tWfList.size());

            List<XPerson> tSonList = xPersonDao.getAll("relation_w1 = 4", 0, 0);
            tMap.put("4", tSonList);
            LogUtils.i("getRelationList","tSonList.size="+tSonList.size());

            List<XPerson> tDtList = xPersonDao.getAll("relation_w1 = 5", 0, 0);
            tMap.put("5", tDtList);
            LogUtils.i("getRelationList","tDtList.size="+tDtList.size());

            List<XPerson> tGmList = xPersonDao.getAll("relation_w1 = 6", 0, 0);
            tMap.put("6", tGmList);
            LogUtils.i("getRelationList","tGmList.size="+tGmList.size());

            List<XPerson> tJyList = xPersonDao.getAll("relation_w1 = 7", 0, 0);
            tMap.put("7", tJyList);
            LogUtils.i("getRelationList","tJyList.size="+tJyList.size());

            List<XPerson> tBaList = xPersonDao.getAll("relation_w1 = 8", 0, 0);
            tMap.put("8", tBaList);
            LogUtils.i("getRelationList","tBaList.size="+tBaList.size());

            List<XPerson> tMaList = xPersonDao.getAll("relation_w1 = 9", 0, 0);
            tMap.put("9", tMaList);
            LogUtils.i("getRelationList","tMaList.size="+tMaList.size());
        }else {
            LogUtils.i("getRelationList","isMe not Ok");

            List<XPerson> tMeList= xPersonDao.getAll("is_me > 30", 0, 5, "", " is_me DESC");
            tMap.put("1", tMeList);
        }
        LogUtils.i("getRelationList","tMap.size="+tMap.size());
        return tMap;
    }

    /**
     * Writes the name and the is_named flag as two single-column updates. If the second update
     * throws, the new name is already stored but the method returns false.
     */
    public Boolean editPersonName(XPerson vPerson, String vName)
    {
        try {
            vPerson.setPerson_name(vName);
            vPerson.setIs_named(1);
            m_db.getDb().update(vPerson, "person_name");
            m_db.getDb().update(vPerson, "is_named");
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns without any callback for an empty path or a null callback. Otherwise, on an xUtils
     * task thread, it uploads the photo through CLKFace, reads the attributes of the first face
     * only, and calls the callback with a list of zero or one feature. A JSON error still delivers
     * the empty list.
     */
    public void scanFaceFeature(final String vPhotoPath,
                                final XIO.FaceFeatureListCallback vCallback) {
        if(null == vPhotoPath || TextUtils.isEmpty(vPhotoPath)
                || null == vCallback ) return ;

        x.task().run(new Runnable() {
            @Override
            public void run() {
                List<XFaceFeature> tFaceFeatures  = new ArrayList<XFaceFeature>();
                XFaceFeature tRetFaceFeature = new XFaceFeature();
                String tScanResult = CLKFace.uploadDetectFaceByPath(vPhotoPath);
                try {
                    JSONObject tJsonObject = new JSONObject(tScanResult);
                    if (null == tJsonObject) {
                        vCallback.callback(tFaceFeatures);
                        return;
                    }

                    JSONArray tFaces = tJsonObject.getJSONArray("faces");

                    if(null != tFaces && tFaces.length() >= 1 ) {
                        JSONObject tFace = (JSONObject) tFaces.get(0);
                        JSONObject tAtrb = tFace.getJSONObject("attributes");

                        double age = tAtrb.getDouble("age");

                        // The service's 0 to 100 scores are divided by 100 to make fractions, so a
                        // gender score of 75 is stored as 0.75. Age stays as it is.
                        double gender =   tAtrb.getDouble("gender") / 100.0;

                        double attractive =   tAtrb.getDouble("attractive") / 100.0;

                        double eyeglass =   tAtrb.getDouble("eyeglass") / 100.0;

                        double sunglass =   tAtrb.getDouble("sunglass") / 100.0;

                        double smile =   tAtrb.getDouble("smile") / 100.0;
                        double tCalm = 0.0, tSad = 0.0, tHappy = 0.0;
                        // The smile fraction picks exactly one mood: above 0.6 is happy, below 0.3
                        // is sad, and anything in between, including exactly 0.3 or 0.6, is calm.
                        // The other moods and mustache are always set to 0.
                        if(smile > 0.6){
                            tHappy = 1.0;
                        }else if(smile < 0.3){
                            tSad = 1.0;
                        }else{
                            tCalm = 1.0;
                        }

                        tRetFaceFeature.setAge(age);
                        tRetFaceFeature.setMale(gender);
                        tRetFaceFeature.setSmiling(smile);
                        tRetFaceFeature.setAttractive(attractive);
                        tRetFaceFeature.setMustache( 0.0 );
                        tRetFaceFeature.setEyeglasses(eyeglass);
                        tRetFaceFeature.setSunglasses(sunglass);
                        tRetFaceFeature.setAngry(0.0 );
                        tRetFaceFeature.setCalm(tCalm);
                        tRetFaceFeature.setConfused(0.0);
                        tRetFaceFeature.setHappy(tHappy );
                        tRetFaceFeature.setDisgust(0.0 );
                        tRetFaceFeature.setSad(tSad);
                        tRetFaceFeature.setSurprised(0.0);

                        tFaceFeatures.add(tRetFaceFeature);
                    }
                } catch (JSONException e) {
                }
                vCallback.callback(tFaceFeatures);
            }
        });
    }

    /**
     * On a new thread it detects faces offline in the bitmap, crops each one and runs recognition.
     * A known person is added as the stored XPerson, and an unknown face becomes an unsaved
     * XPerson with only age, sex and score set. The bitmap is read after this method returns, so
     * the caller must not recycle it before the callback.
     */
    public void scanFace(final Bitmap vBitmap, final XIO.PersonListCallback vCallback){
        if(vBitmap == null || vBitmap.isRecycled() || null == vCallback) return ;

        new Thread(new Runnable() {
            @Override
            public void run() {
                List<XPerson>  tPersons  = new ArrayList<XPerson>();
                List<XFace> tFaces = xPhotoDao.fOfflineFaceDetect(null, vBitmap, false);
                if (null==tFaces || tFaces.size() < 1) {
                    vCallback.callback(tPersons);
                    LogUtils.i("scanFace", "没有人脸");
                } else {
                    int tFaceNum = tFaces.size();
                    LogUtils.i("scanFace", "人脸数："+tFaceNum);
                    for(int i = 0; i < tFaceNum; i++) {
                        XFace tFace = tFaces.get(i);
                        Bitmap tFaceBmp = xFaceDao.cutFaceBitmap(vBitmap, tFace);
                        // A face that cannot be cropped is skipped, so the list can be shorter
                        // than the number of faces found.
                        if (tFaceBmp == null)
                            continue;
                        XPerson tPerson = xFaceDao.lkfRecogFun(tFaceBmp, null);
                        // The cropped face is needed only for recognition, so its native memory is
                        // freed right away.
                        if (!tFaceBmp.isRecycled()) {
                            tFaceBmp.recycle();
                        }
                        if (tPerson != null) {// 识别出人了
                            LogUtils.i("scanFace", "识别出人物：id="+tPerson.getPerson_id()+", name="+tPerson.getPerson_name());
                            tPersons.add(tPerson);
                        }
                        else{
                            LogUtils.i("scanFace", "未识别出人物");
                            XPerson tPersonX = new XPerson();
                            tPersonX.setAge(tFace.getAge());
                            tPersonX.setSex(tFace.getSex());
                            tPersonX.setFace_score(tFace.getFace_score());
                            tPersons.add(tPersonX);
                        }
                    }
                    vCallback.callback(tPersons);
                }
            }
        }).start();
    }


    /**
     * Sets a person's primary relation and marks it calibrated. Value 1 ("me") can belong to one
     * person only. If a different person with id above 1 held it, every person's intimacy, is_me
     * and both relation columns are reset. Values 2, 3, 8 and 9 are also unique, so their previous
     * holders are cleared first.
     */
    public Boolean editRelation1(XPerson vPerson, final int vRelation_w1) {
        try{
            if (null == vPerson || vPerson.getPerson_id() < 1) {
                LogUtils.i("editRelation1", "null == vPerson || vPerson.getPerson_id() < 1");
                return false;
            }

            ContentValues tCv = new ContentValues();
            tCv.put("relation_w1", vRelation_w1);
            tCv.put("is_relation_calibrated", 1);
            // 当vRelation_w1 = 1 的时候，本人只能有一个
            if (1 == vRelation_w1) {
                String sql = "SELECT person_id FROM t_person WHERE relation_w1 = 1";
                int tOldPersonId = getFirstInt(sql);
                LogUtils.i("editRelation1", "tOldPersonId="+tOldPersonId);
                // Only acts when an earlier holder with id above 1 exists and is a different
                // person. Re-assigning "me" to the same person keeps everyone else's relations.
                if(tOldPersonId > 1 && tOldPersonId != vPerson.getPerson_id()) {    // 之前的本人不是这个人物
                    // 清空所有人物的关系
                    sql = "UPDATE t_person SET intimacy = 0, is_me = 0, relation_w1 = 0, relation_w2 = 0 ";
                    m_db.getDb().execNonQuery(sql);
                }
                // is_me is set to 100, which is above the is_me > 30 cut used in getRelationList.
                tCv.put("is_me", 100);
            }
            else if (2 == vRelation_w1 || 3 == vRelation_w1 || 8 == vRelation_w1 || 9 == vRelation_w1)
            {
                // The previous holder is cleared before the target row is written. If the target
                // already held this relation, the next update restores it.
                String sql = "UPDATE t_person SET relation_w1 = 0, relation_w2 = 0 WHERE relation_w1 = "+vRelation_w1;
                m_db.getDb().execNonQuery(sql);
                LogUtils.i("editRelation1", "unique relation change, " + sql);
            }

            String[] testStr = new String[1];
            testStr[0] = ""+ vPerson.getPerson_id();
            // The id is bound as a query argument while ContentValues supplies the columns to
            // change, so the update touches only this one row.
            m_db.getDb().getDatabase().update("t_person", tCv, "person_id = ?", testStr);

            // The value is read back only for logging and does not change the result.
            String sql = "SELECT relation_w1 FROM t_person WHERE person_id = " + vPerson.getPerson_id();

            String relation_w1 = getFirstString(sql);
            LogUtils.i("editRelation1", " relation_w1 =" + relation_w1);
            LogUtils.i("editRelation1", " 2 end");
            return true;
        }catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes relation_w2 and the calibrated flag together. Invalid input gives false, but a
     * DbException during the update is only printed, and the method still returns true.
     */
    public Boolean editRelation2(XPerson vPerson, int vRelation_w2)
    {
        Boolean result = true;
        if (null == vPerson || vPerson.getPerson_id() < 1  ) {
            result = false;
        }
        else
        {
            vPerson.setRelation_w2(vRelation_w2);
            vPerson.setIs_relation_calibrated(1);

            try {
                m_db.getDb().update(vPerson, "relation_w2" ,"is_relation_calibrated");
            } catch (DbException e) {
                e.printStackTrace();
            }
            result = true;
        }

        return result;
    }

    /**
     * Wraps a single path in a list for the list version. A blank path is reported with code 2 and
     * returns false without touching the database.
     */
    public Boolean changePhotoPerson(String vPhotoPath, XPerson vOldPerson, XPerson vNewPerson, XIO.MsgCallback vMsgCallback)
    {
        Boolean result = true;

        if (vPhotoPath == null || vPhotoPath.trim().equals(""))
        {
            if (vMsgCallback != null)
                vMsgCallback.callback(2, "没有照片路径");
            result = false;
        }
        else
        {
            List<String> tList = new ArrayList<String>();
            tList.add(vPhotoPath);

            result = changePhotoPerson(tList, vOldPerson, vNewPerson, vMsgCallback);
        }

        return result;
    }

    /**
     * Moves a face in each photo from the old person to the new one. The checks stop at the first
     * failure, which is reported with code 2, and both persons need ids of 1 or more. A first pass
     * registers every photo and a second pass reassigns faces, so an invalid photo can stop the
     * call before any face is changed.
     */
    public Boolean changePhotoPerson(List<String> vPathList, XPerson vOldPerson, XPerson vNewPerson, XIO.MsgCallback vMsgCallback)
    {
        LogUtils.i("changePhotoPerson", "1,vOldPerson.getPerson_id()="+(vOldPerson == null ? null : vOldPerson.getPerson_id()));
        Boolean result = true;
        try {
            if (null == vPathList || vPathList.size() < 1) {
                result = false;
                if (vMsgCallback != null)
                {
                    vMsgCallback.callback(2, "没有照片列表");
                    LogUtils.e("changePhotoPerson", "没有照片列表");
                }
            }
            else if (null == vOldPerson || vOldPerson.getPerson_id() < 1) {
                result = false;
                if (vMsgCallback != null)
                {
                    vMsgCallback.callback(2, "没有指定旧人");
                    LogUtils.e("changePhotoPerson", "没有指定旧人");
                }
            }
            else if (null == vNewPerson || vNewPerson.getPerson_id() < 1) {
                result = false;
                if (vMsgCallback != null)
                {
                    vMsgCallback.callback(2, "没有指定新人");
                    LogUtils.e("changePhotoPerson", "没有指定新人");
                }
            }
            else
            {
                int num = vPathList.size();

                // 首先保证所有照片都在
                for (int i = 0; i < num; i++)
                {
                    String vPhotoPath = vPathList.get(i);

                    XPhoto xPhoto = new XPhoto();
                    xPhoto.setFile_path(vPhotoPath);
                    // addPhoto returns an id below 1 when the file is missing or is not a photo.
                    // The call is aborted only when a callback exists to report it; without one,
                    // the failure is logged and the loop goes on.
                    int tRet = xPhotoDao.addPhoto(xPhoto);
                    if (tRet < 1)   // 照片不在，或不是照片
                    {
                        if (vMsgCallback != null)
                        {
                            vMsgCallback.callback(2, "照片不存在，或不是照片, PhotoPath="+vPhotoPath);
                            LogUtils.e("changePhotoPerson", "照片不存在，或不是照片, PhotoPath="+vPhotoPath);
                            return false;
                        }
                        else
                            LogUtils.e("changePhotoPerson", "照片不存在，或不是照片");
                    }
                }

                for (int i = 0; i < num; i++)
                {
                    String vPhotoPath = vPathList.get(i);
                    XPhoto tPhoto = xPhotoDao.getByPath(vPhotoPath);
                    int tPhotoId = tPhoto.getPhoto_id();
                    LogUtils.i("changePhotoPerson", "照片tPhotoId ="+tPhotoId);
                    String sql = "";
                    // A recognized old person: their face in this photo, if any, moves to the new
                    // person. Success code 1 is sent for each photo here, and once more after the
                    // loop.
                    if (vOldPerson.getPerson_id() > 1) // 指定人中的人脸
                    {
                        sql = "SELECT face_id FROM t_face WHERE photo_id = "+tPhotoId+" AND person_id = "+vOldPerson.getPerson_id();
                        int tFaceId = getFirstInt(sql);
                        if (tFaceId > 0){
                            // 修改这个人脸的所属人
                            XFace tFace = xFaceDao.getByFaceId(tFaceId);
                            xFaceDao.editPersonId(tFace, vNewPerson.getPerson_id());
                        }
                        if (vMsgCallback != null) vMsgCallback.callback(1, "处理成功");
                    }
                    else // 未识别人物的照片
                    {
                        // Old person 1, the unrecognized bucket: a photo without faces is first
                        // scanned offline. If still nothing is found, a fake face is created so
                        // the photo can be attached to the new person at all.
                        int tFaceId =0;
                        if (tPhoto.getFace_num() < 1) // 无人照片
                        {
                            List<XFace> tFaces = xPhotoDao.fOfflineFaceDetect(tPhoto, true);
                            if (tFaces.size() > 0) {
                                tFaceId = tFaces.get(0).face_id;
                                LogUtils.i("changePhotoPerson", " fOfflineFaceDetect 发现有人：" + tFaceId );
                            } else {
                                LogUtils.i("changePhotoPerson", "没有指定旧人，则添加一个无人的照片到人物=" + sql);
                                XFace tFace = xFaceDao.createFakeFaceByPhotoId(tPhotoId);
                                tFaceId = tFace.face_id;
                            }
                        } else {
                            if (vOldPerson.getPerson_id() > 1)
                                sql = "SELECT face_id FROM t_face WHERE photo_id = " + tPhotoId + " AND person_id = " + vOldPerson.getPerson_id();
                            else
                                sql = "SELECT face_id FROM t_face WHERE photo_id = " + tPhotoId;
                            // For a photo that already has faces, the first face id the query
                            // returns is the one reassigned.
                            tFaceId = getFirstInt(sql);
                        }

                        if(tFaceId > 0){
                            XFace tFace = xFaceDao.getByFaceId(tFaceId);
                            xFaceDao.editPersonId(tFace, vNewPerson.getPerson_id());
                        }
                    }
                }

                if (vMsgCallback != null)
                {
                    vMsgCallback.callback(1, "处理成功");
                }

                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();

            LogUtils.e(e.toString());

            result = false;
        }

        return result;
    }

    /**
     * Merges several persons into vMainPerson. A callback is required, and there must be at least
     * two persons and a main id of 1 or more. Faces are moved to the main person, the old cover
     * faces are flagged for comparison during recognition, the other person rows are deleted, and
     * the merged person can be renamed. Only a DbException is caught.
     */
    public Boolean mergePerson(List<XPerson> vPersonList, XPerson vMainPerson, String vPersonName, XIO.MsgCallback vMsgCallback){
        Boolean result;
        try {
            if (null == vMsgCallback) {    result = false; LogUtils.i("mergePerson", "vMsgCallback为空");}
            else if (null == vPersonList) {
                result = false; LogUtils.i("mergePerson", "vPersonList为空");
                vMsgCallback.callback(2, "人物列表为空");
            }
            else     {
                int num = vPersonList.size();

                if (num < 2) {
                    result = false;
                    vMsgCallback.callback(2, "至少要有2个人物才能合并");
                } else {
                    XPerson xPerson;
                    String tToDelPersonIds = "";
                    int tMainPersonId = vMainPerson.getPerson_id();
                    if (tMainPersonId < 1) {
                        result = false;
                        vMsgCallback.callback(2, "无法确定主人物");
                    }
                    else
                    {
                        // step1 先取所有待合并人物的封面人脸ids和人物ids
                        String tOldCoverFaceIdsString = "";
                        for (int i = 0; i < num; i++)
                        {
                            xPerson = vPersonList.get(i);
                            // The main person is skipped, so only the others are merged away.
                            // Example: persons 5, 7 and 9 with main 7 give "5,9".
                            if (tMainPersonId != xPerson.getPerson_id())
                            {
                                tOldCoverFaceIdsString += xPerson.getCover_face_id()+",";
                                tToDelPersonIds += xPerson.getPerson_id() + ",";
                            }
                        }

                        // This happens when every listed person is the main person. Nothing is
                        // changed.
                        if (tToDelPersonIds.equals("")) {
                            vMsgCallback.callback(2, "没有待合并人物");
                            return false;
                        }

                        // Removes the trailing comma so the list can go into IN(...). The cover
                        // list is trimmed the same way below.
                        tToDelPersonIds = tToDelPersonIds.substring(0, tToDelPersonIds.length()-1);

                        // step2 把所有人脸的PersonId 修改成主人物的
                        String sql = "UPDATE t_face SET person_id = " + tMainPersonId + " WHERE person_id IN(" + tToDelPersonIds + ")";
                        // Faces are moved before the person rows are deleted, so none is left
                        // pointing to a deleted person.
                        m_db.getDb().execNonQuery(sql);

                        if (!TextUtils.isEmpty(tOldCoverFaceIdsString)) {
                            tOldCoverFaceIdsString = tOldCoverFaceIdsString.substring(0, tOldCoverFaceIdsString.length() - 1);
                            sql = "UPDATE t_face SET recog_need_compare = 1 WHERE face_id IN(" + tOldCoverFaceIdsString + ")";
                            m_db.getDb().execNonQuery(sql);
                            LogUtils.i("mergePerson", "合并人物后，识别人物时需要比对的人脸 sql=" + sql);
                        }

                        // step3 删除人物
                        sql = "DELETE FROM t_person WHERE person_id IN("+tToDelPersonIds+")";
                        m_db.getDb().execNonQuery(sql);

                        if (!TextUtils.isEmpty(vPersonName)) {
                            // 给合并后的情况设置一个新名字
                            editPersonName(vMainPerson, vPersonName);
                        }
                        vMsgCallback.callback(1, "合并成功");

                        result = true;
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /*
    * vName表示搜索人物名称
    * */
    public List<XPerson> queryPerson(String vName){
        // Exact name match among shown persons, most faces first. Single quotes are doubled to
        // keep the SQL literal valid. String.valueOf turns a null name into the text "null".
        String tWhere = "person_name = '"+String.valueOf(vName).replace("'", "''")+"' AND is_show = 1 ";
        return xPersonDao.getAll(tWhere, 0, 0, "", " face_num DESC");
    }

    /**
     * Collects the non-null file paths and deletes by path. Returns false for null or empty input
     * without calling the DAO.
     */
    public Boolean delPhotos(List<XPhoto> vPhotos){
        if (vPhotos == null || vPhotos.size() < 1) return false;

        int num = vPhotos.size();
        List<String> tPaths = new ArrayList<String>();
        XPhoto tPhoto;
        String tPath;
        for (int i = 0; i < num; i++)
        {
            tPhoto = vPhotos.get(i);
            tPath = tPhoto.getFile_path();
            if (tPath != null) tPaths.add(tPath);
        }
        return xPhotoDao.delPhotoPaths(tPaths);
    }

    /**
     * Makes sure the photo is registered and detected, then returns the thumbnail paths of all its
     * faces. If detection finds none, a fake face is created first, so a valid photo normally
     * yields at least one path. An empty path or a failed add returns an empty list.
     */
    public List<String> getFacePathsOfPhotoPath(String vPhotoPath, Boolean vCreateFakeFaceIfNoFace){
        LogUtils.i("getFacePathsOfPhotoPath", "1");
        List<String> tList = new ArrayList<String>();

        if (TextUtils.isEmpty(vPhotoPath)) {
            LogUtils.i("getFacePathsOfPhotoPath", "vPhotoPath is null");
        } else {
            XPhoto xPhoto = new XPhoto();
            xPhoto.setFile_path(vPhotoPath);
            int tPhotoId = xPhotoDao.addPhoto(xPhoto); // 到这里，照片就有了

            if (tPhotoId < 1)
            {
                LogUtils.i("getFacePathsOfPhotoPath", "添加照片失败");
            }
            else
            {
                XPhoto tPhoto = xPhotoDao.getByPhotoId(tPhotoId);
                List<XFace> tFaces = xPhotoDao.fOfflineFaceDetect(tPhoto); // 获得人脸
                if (null == tFaces || tFaces.size() < 1){ // 没有找到人脸，则创建一张假脸
                    xFaceDao.createFakeFaceByPhotoId(tPhotoId);
                }

                String sql = "SELECT GROUP_CONCAT(face_thumb_path) FROM t_face WHERE photo_id = "+tPhotoId;
                String tFacePathString = getFirstString(sql);
                LogUtils.i("getFacePathsOfPhotoPath", "tFacePathString="+tFacePathString);
                // The GROUP_CONCAT result is one comma-joined string, split back into separate
                // paths.
                String[] tStrings = XUtils.stringStringValueSplit(tFacePathString);

                if (tStrings != null && tStrings.length >= 1)
                {
                    int num = tStrings.length;
                    for (int i = 0; i < num; i++) {
                        tList.add(tStrings[i]);
                    }
                    LogUtils.i("getFacePathsOfPhotoPath", "end, tList.size()="+tList.size());
                }
            }
        }

        return tList;
    }

    /**
     * Passes the paths straight to the photo DAO, which decides what an empty or null list does.
     */
    public Boolean delPhotoPaths(List<String> vPhotos){
        return xPhotoDao.delPhotoPaths(vPhotos);
    }

    ///////////////////////////////////////////////////////////////
    // for luxand
    ///////////////////////////////////////////////////////////////
    public void initFSDK() {
        if (!FSDK_INITED) {
            int res = FSDK.ActivateLibrary("YOUR_LUXAND_LICENSE_KEY");

            // Initialize and the parameter setup run only after activation succeeds. Otherwise the
            // flag stays false and nothing else is configured.
            if (res == FSDK.FSDKE_OK) {

                FSDK.Initialize(); //Initializing resources needed for FaceSDK functions

                LogUtils.i("PhotoProc"," lxd init ok" );

                String[] LicenseInfo = new String[1];
                FSDK.GetLicenseInfo(LicenseInfo);
                LogUtils.i("PhotoProc"," lxd GetLicenseInfo="   +  LicenseInfo[0] );

                // tuning parameters for face detection:
                // no arbitrary head rotation, internal resize width 200
                FSDK.SetFaceDetectionParameters(false, false, 200);
                FSDK.SetFaceDetectionThreshold(3);// face detection threshold. 1..5 1-most number of false faces, 5-most number of missed faces

                FSDK_INITED = true;

            } else {
                LogUtils.i("PhotoProcDao"," lxd init failed" );
            }
        }
        else
        {
            LogUtils.i("PhotoProcDao"," lxd already init" );
        }
    }

    public Boolean incPersonBrowseTimes(XPerson vPerson)
    {
        return xPersonDao.incPersonBrowseTimes(vPerson);
    }

    public Boolean incPhotoBrowseTimes(XPhoto vPhoto)
    {
        return xPhotoDao.incPhotoBrowseTimes(vPhoto.getFile_path());
    }

    public Boolean incPhotoBrowseTimes(String vPath)
    {
        return xPhotoDao.incPhotoBrowseTimes(vPath);
    }

    /**
     * Checks input and finds the photo synchronously. The returned value reflects only those
     * steps, because the new person is created later on a background thread that reports through
     * the callback. Shortcut: when the photo has one face and its person owns only that face, that
     * person is simply renamed and true is returned.
     */
    public Boolean createPhotoPerson(final String vPhotoPath, final XPerson vOldPerson, final String vNewName, final int vRelation_w1, final XIO.MsgCallback vMsgCallback) {
        Boolean result = true;
        if (vPhotoPath == null || TextUtils.isEmpty(vPhotoPath.trim())) {
            result = false;
        } else if (null == vOldPerson || vOldPerson.getPerson_id() < 1) {
            result = false;
            if (vMsgCallback != null)
                vMsgCallback.callback(2, "没有指定旧人");
        } else {
            XPhoto xPhoto = new XPhoto();
            xPhoto.setFile_path(vPhotoPath);
            int tPhotoId = xPhotoDao.addPhoto(xPhoto); // 到这里，照片就有了

            if (tPhotoId < 1) // 照片不在，或不是照片
            {
                if (vMsgCallback != null)
                    vMsgCallback.callback(2, "照片不存在");
                result = false;
            } else {
                XPhoto tPhoto = xPhotoDao.getByPhotoId(tPhotoId);
                if (null == tPhoto)
                {
                    if (vMsgCallback != null)
                        vMsgCallback.callback(2, "照片不存在");
                    result = false;
                }
                else {
                    // Detection and recognition run only if offline detection has not been done
                    // yet, so faces are never detected twice.
                    if(!tPhoto.getF_offline_detect_done()) {
                        List<XFace> tFaces = xPhotoDao.fOfflineFaceDetect(tPhoto); // 照片有几个人脸
                        if (null != tFaces && tFaces.size() > 0) {
                            int num = tFaces.size();

                            for (int i = 0; i < num; i++) {
                                xFaceDao.lxdRecogAndSave(tFaces.get(i));
                            }
                        }
                    }

                    if(1 == tPhoto.getFace_num()) {
                        int tPersonId = getFirstInt("SELECT person_id FROM t_face WHERE photo_id = " + tPhoto.getPhoto_id());
                        String sql = "SELECT COUNT(1) FROM t_face WHERE person_id =" + tPersonId;
                        // The rename shortcut is taken only when the face's person has exactly one
                        // face. Renaming a person who also appears in other photos would change
                        // those photos as well.
                        if(1 == getFirstInt(sql)){
                            sql = "UPDATE t_person SET is_named = 1, person_name = '" + String.valueOf(vNewName).replace("'", "''") + "' WHERE person_id = " + tPersonId;
                            try {
                                m_db.getDb().execNonQuery(sql);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            if (vMsgCallback != null) {
                                vMsgCallback.callback(1, "创建人物成功");
                            }
                            return true;  //这里直接返回True
                        }
                    }

                    final int tPhotoId_final = tPhotoId;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String tNewName = vNewName;
                            if (tNewName == null || TextUtils.isEmpty(tNewName.trim())) {// 没有指定人名
                                xPersonDao.getATmpName();
                            }

                            // 1，创建新人物
                            final String tWhere = "photo_id = "+tPhotoId_final+" AND person_id = "+vOldPerson.getPerson_id();
                            List<XFace> tFaces = xFaceDao.getAll(tWhere, 0, 1);
                            XFace tFace = null;
                            if(null != tFaces && tFaces.size() >= 1 ){
                                LogUtils.i("createPhotoPerson", "有人脸,选第一个");
                                tFace = tFaces.get(0);
                            }else{ // 如果没有的话，就需要创建一张假脸
                                tFace = xPhotoDao.createFakeFace(vPhotoPath);
                                if(null == tFace){
                                    if (vMsgCallback != null) {
                                        vMsgCallback.callback(2, "获取人脸失败");
                                    }
                                    return;
                                }
                            }

                            XPerson tPerson = new XPerson();
                            tPerson.setAge(tFace.getAge());
                            tPerson.setSex(tFace.getSex());
                            tPerson.setPerson_name(vNewName);
                            tPerson.setIs_named(1);
                            // The relation is stored only when it is above 1, so 0 and 1 are not
                            // applied here.
                            if(vRelation_w1 > 1) {
                                tPerson.setRelation_w1(vRelation_w1);
                            }

                            if(null != tFace){
                                tPerson.setAvatar_path(tFace.face_thumb_path);
                                tPerson.setSelf_avatar_path(tFace.face_thumb_path);
                            }
                            LogUtils.i("createPhotoPerson", "保存新建的人物");
                            XPerson tNewPerson = xPersonDao.createPerson(tPerson);

                            if (null == tNewPerson) {
                                LogUtils.i("createPhotoPerson", "13,null == tNewPerson  ");
                            }else
                                if(null != tFace){
                                    xFaceDao.editPersonId(tFace, tNewPerson.getPerson_id());
                                }

                            // 刷新计数
                            xPhotoDao.refreshFaceNum(tPhotoId_final);

                            // 2，修改人脸的所属人
                            if (null != tNewPerson) {
                                // After the chosen face is moved, this update moves any other
                                // faces of the old person in the same photo too.
                                String sql = "UPDATE t_face SET person_id = " + tNewPerson.getPerson_id() + " WHERE person_id = " + vOldPerson.getPerson_id() + " AND photo_id = " + tPhotoId_final;
                                try {
                                    m_db.getDb().execNonQuery(sql);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (vMsgCallback != null) {
                                vMsgCallback.callback(1, "创建人物成功");
                            }
                        }
                    }).start();
                }
            }
        }
        return result;
    }

    /**
     * Empties the photo and face tables and every person except row 1, the catch-all person that
     * other queries expect.
     */
    public void clearDB(){
        try {
            m_db.getDb().delete(XPerson.class, WhereBuilder.b("person_id", "!=", 1));
            m_db.getDb().delete(XPhoto.class);
            m_db.getDb().delete(XFace.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Snapshots named or hidden faces before dropping the tables, because the drop loses them. It
     * then recreates the three tables empty and re-inserts person 1 with an empty name.
     */
    public void deleteDB() {
        try {
            saveNamedOrHidedFaces();
            m_db.getDb().dropTable(XPhoto.class);
            m_db.getDb().dropTable(XFace.class);
            m_db.getDb().dropTable(XPerson.class);

            m_db.getDb().getTable(XPhoto.class).createTableIfNotExists();
            m_db.getDb().getTable(XFace.class).createTableIfNotExists();
            m_db.getDb().getTable(XPerson.class).createTableIfNotExists();
            XPerson xPerson = new XPerson();
            xPerson.setPerson_id(1);
            xPerson.setPerson_name("");
            m_db.getDb().save(xPerson);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies faces of named persons, and faces that are hidden, into t_face_tmp with their box and
     * person name. Shown entries already in t_face_tmp are deleted first, and faces of hidden
     * persons are marked hidden before the copy so that it includes them. Does nothing when t_face
     * is empty, and a DbException is ignored.
     */
    public void saveNamedOrHidedFaces() {
        try {
            int tFaceNum = getFirstInt("SELECT COUNT(1) FROM t_face ");
            if (tFaceNum >= 1) {
                String sql = "DELETE FROM t_face_tmp WHERE is_show = 1";
                m_db.getDb().execNonQuery(sql);

                sql = "UPDATE t_face SET is_face_show = 0  WHERE person_id IN (SELECT person_id FROM t_person WHERE is_show = 0)";
                m_db.execSQL(sql);


                sql = "INSERT INTO t_face_tmp(photo_path, person_name , face_left, face_right, face_top, face_bottom, is_show)"
                        + "SELECT t_face.photo_path, t_person.person_name,  t_face.face_left, t_face.face_right, t_face.face_top, t_face.face_bottom, t_face.is_face_show " +
                        " FROM t_face" +
                        " LEFT JOIN t_person ON t_person.person_id = t_face.person_id " +
                        " WHERE (t_person.is_named = 1 OR t_face.is_face_show = 0 ) ";
                m_db.getDb().execNonQuery(sql);
            }
        }catch (DbException e){

        }

    }

    /**
     * Static pause flag shared by every instance and every worker. Each scan method resets it to
     * false when it starts, and exitClassifyPhoto sets it to stop loops between photos.
     */
    private static boolean mClassifyPaused = false;
    /**
     * On an xUtils task thread, for each photo it finds the stored row by path, detects faces, and
     * recognizes faces not yet recognized. The callback gets the file path and the persons seen
     * for the first time in this run, or null. A missing row is reported with an empty path.
     */
    public void  classifyPersonAllLxd(final List<XPhoto> vPhotos, final XIO.ScanCallback vScanCallback) {
        x.task().run(new Runnable() {
            @Override
            public void run() {
                mClassifyPaused = false;
                try {
                    int num = vPhotos.size();
                    Map<Integer,XPerson> listPerson = new HashMap<Integer,XPerson>();
                    for (int i = 0; i < num && !mClassifyPaused; i++) {
                        XPhoto xPhoto = vPhotos.get(i);
                        // A photo with an empty path is skipped without a callback, unlike a
                        // missing row.
                        if (null == xPhoto || xPhoto.getFile_path().equals("")) continue;

                        XPhoto tPhoto = xPhotoDao.getByPath(xPhoto.getFile_path());

                        if(null == tPhoto) {
                            vScanCallback.callback("", null);
                            continue;
                        }else if(tPhoto.getPhoto_id() < 1){
                            vScanCallback.callback(tPhoto.getFile_path(), null);
                            continue;
                        }
                        int tPhotoId = tPhoto.getPhoto_id();
                        xPhotoDao.detectFaceAll("photo_id=" + tPhotoId);

                        // 取出这张照片中还没有识别的人脸
                        String tWhere = "photo_id=" + tPhoto.getPhoto_id() + " AND lxd_recoged = 0 ";
                        List<XFace> faces = xFaceDao.getAll(tWhere);
                        int tFaceNum = faces.size();
                        if(tFaceNum >= 1) {
                            List<XPerson> newPerson = new ArrayList<>();
                            for (int j = 0; j < tFaceNum; j++) {
                                XPerson tPerson = xFaceDao.lxdRecogAndSave(faces.get(j));
                                // listPerson lasts for the whole run, so each person is reported
                                // only with the first photo they are found in.
                                if(null != tPerson && !listPerson.containsKey(tPerson.getPerson_id())){
                                    listPerson.put(tPerson.getPerson_id(), tPerson);
                                    newPerson.add(tPerson);
                                }
                            }

                            vScanCallback.callback(tPhoto.getFile_path(), newPerson);
                        }else {
                            vScanCallback.callback(tPhoto.getFile_path(), null);
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e(e.toString());
                    // An exception ends the whole run, and one last callback with an empty path
                    // and null tells the caller it stopped.
                    if(vScanCallback != null)vScanCallback.callback("", null);
                }
            }
        });
    }

    public void exitClassifyPhoto(){
        mClassifyPaused = true;
    }

    public boolean ismClassifyPaused() {
        return mClassifyPaused;
    }

    public void setmClassifyPaused(boolean mClassifyPaused) {
        PhotoProcDao.mClassifyPaused = mClassifyPaused;
    }

    /**
     * Worker that handles one slice of classifyPhotoList. For each photo it registers the row,
     * loads it with its faces, and calls the photo callback. It checks the shared pause flag
     * before each photo.
     */
    class ClassifyPhotoThread implements Runnable {
        private List<XPhoto>  vPhotoList;
        private XIO.PhotoCallback vPhotoCallback;
        private XIO.SelfPhotoCallback vSelfPhotoCallback;
        private final XIO.MsgCallback vMsgCallback;

        public ClassifyPhotoThread(List<XPhoto> vPhotoList, XIO.PhotoCallback vPhotoCallback, XIO.SelfPhotoCallback vSelfPhotoCallback, XIO.MsgCallback vMsgCallback){
            this.vMsgCallback = vMsgCallback;
            this.vPhotoList = vPhotoList;
            this.vPhotoCallback = vPhotoCallback;
            this.vSelfPhotoCallback = vSelfPhotoCallback;
        }

        @Override
        public void run() {
            try {
                int imgnum = vPhotoList.size();
                LogUtils.i("ClassifyPhotoThread", "imgnum="+imgnum);
                for (int i=0; i< imgnum; i++)
                {
                    LogUtils.i("ClassifyPhotoThread", "i="+i);
                    if(mClassifyPaused){
                        LogUtils.i("ClassifyPhotoThread", "mClassifyPaused="+mClassifyPaused);
                        break;
                    }

                    // Stops if the list has shrunk below the current index, instead of throwing.
                    if(null == vPhotoList || vPhotoList.size() < i+1) {
                        LogUtils.i("ClassifyPhotoThread", "(null == vPhotoList || vPhotoList.size() < i+1)");
                        break;
                    }

                    XPhoto tXPhoto = vPhotoList.get(i);
                    String path = tXPhoto.getFile_path();
                    LogUtils.i("ClassifyPhotoThread", "xxxx  path="+path);
                    if(TextUtils.isEmpty(path)){
                        // An empty path is reported with code -3 and skipped, and the rest of the
                        // slice goes on.
                        if(vMsgCallback != null)vMsgCallback.callback(-3, "照片路径为空");
                        continue;
                    }

                    int tPhotoId = xPhotoDao.addPhoto(tXPhoto);

                    LogUtils.i("ClassifyPhotoThread", "addPhoto tPhotoId="+tPhotoId);

                    XPhoto photoOp = xPhotoDao.getByPhotoId(tPhotoId);
                    List<XFace> faceList = xPhotoDao.getFaceByPhotoId(tPhotoId);
                    LogUtils.i("ClassifyPhotoThread","faceList.size="+faceList.size());
                    // A missing callback or a missing photo row is reported with code 3 and
                    // skipped, and the loop goes on.
                    if(null == vPhotoCallback || null == photoOp)
                    {
                        if(null != vMsgCallback) vMsgCallback.callback(3, "获取图片对象失败");
                    }else {
                        vPhotoCallback.callback(photoOp, faceList);   //vSelfPhotoCallback在这里没有用到
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
                LogUtils.i("ClassifyPhotoThread", "e="+e.toString());
                // An exception ends this slice only and is reported with code -4. Other slices
                // keep running.
                if(vMsgCallback != null) vMsgCallback.callback(-4, e.getMessage());
            }
        }
    }

    /**
     * Splits the list into cpuNum slices that follow one another, and runs each on a fixed pool of
     * cpuNum threads. The last slice takes the remainder. Example: 10 photos on 4 cores give
     * groupNum 2 and slices 0-2, 2-4, 4-6 and 6-10. With 3 photos on 4 cores, the first three
     * slices are empty and the last holds all three.
     */
    public void classifyPhotoList(List<XPhoto> vPhotoList, final XIO.PhotoCallback vPhotoCallback, XIO.SelfPhotoCallback vSelfPhotoCallback, XIO.MsgCallback vMsgCallback)
    {
        mClassifyPaused = false;

        int cpuNum = XUtils.getNumberOfCPUCores();

        int imgnum = vPhotoList.size();

        int groupNum = imgnum/cpuNum;

        LogUtils.i("classifyPhotoList", "cpunum="+cpuNum+", photo num="+imgnum+", groupNum="+groupNum);

        final ExecutorService mExecutorService = Executors.newFixedThreadPool(cpuNum);

        LogUtils.i("classifyPhotoList", "mExecutorService");
        for(int i=0; i<cpuNum; i++) {
            List<XPhoto> tempList = new ArrayList<XPhoto>();
            if(i == cpuNum-1) {
                // subList returns views of the caller's list, so the caller must not add or remove
                // items until every worker is done.
                tempList =  vPhotoList.subList(i*groupNum, imgnum);
            }else{
                tempList =  vPhotoList.subList(i*groupNum, (i+1)*groupNum);
            }
            LogUtils.i("classifyPhotoList","使用线程池 i="+tempList+", tempList.size="+tempList.size());

            mExecutorService.execute(new ClassifyPhotoThread(tempList, vPhotoCallback, vSelfPhotoCallback, vMsgCallback));
        }

        // A monitor thread waits for the pool to finish, then reports. Callbacks from the workers
        // may arrive on several threads at the same time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // shutdown accepts no new tasks but lets the queued slices finish. The loop
                    // checks every 200 ms until all have ended.
                    mExecutorService.shutdown();
                    while (!mExecutorService.isTerminated()) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // When paused, only code -1 is sent, and the front-camera refresh and
                    // self-photo count are skipped.
                    if (mClassifyPaused) {
                        vMsgCallback.callback(-1, "暂停");
                        return;
                    }

                    // 为所有人，或者新增的人，刷新是否前摄
                    xPhotoDao.refreshIsFrontCamera();
                    int tSelfPhotoNum = xPhotoDao.getSelfPhotoNum();
                    vSelfPhotoCallback.callback(tSelfPhotoNum);
                }catch (Exception e) {
                    LogUtils.e(e.getMessage());
                }
            }
        }).start();
    }

    /**
     * On a new thread, checks each group of photos for duplicates and calls the callback once per
     * group, in order, with the duplicate sets it found. Returns without a thread for null or
     * empty input or a null callback, and the pause flag stops it between groups.
     */
    public void getDupPhotoList(final List<List<XPhoto>> vPhotoList,final XIO.DupPhotoCallback vDupPhotoCallback)
    {
        if (null == vPhotoList || vPhotoList.size() < 1 || null == vDupPhotoCallback)
            return;
        LogUtils.i("getDupPhotoList", "vPhotoList.size()="+vPhotoList.size());

        mClassifyPaused = false;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int GroupNum = vPhotoList.size();
                    for (int i=0; i< GroupNum && !mClassifyPaused && vPhotoList != null && vPhotoList.size() >= i+1; i++)
                    {
                        List<XPhoto> xList = vPhotoList.get(i);
                        List<List<XPhoto>> xphotoList = new ArrayList<List<XPhoto>>();
                        // A group of fewer than two photos still gets a callback with an empty
                        // list, so the caller can count one callback per group.
                        if (null == xList || xList.size() < 2)  // 少于2张照片，无需比较
                        {
                            vDupPhotoCallback.callback(xphotoList);
                            continue;
                        }

                        String tIdList = xPhotoDao.computePathIdList(xList);    // 取得这组照片的id列表
                        xphotoList = getSameXPhotoList(tIdList);
                        vDupPhotoCallback.callback(xphotoList);
                    }
                }catch (Exception e) {
                    LogUtils.e(e.toString());
                }
            }
        }).start();
    }

    /**
     * With an empty condition, getAllPhotoList returns every photo, newest first.
     */
    public List<XPhoto> getAllPhotoList(){
        return getAllPhotoList("");
    }



    /**
     * Newest first. Returns null on a DbException, unlike getAllPhotoList, which then returns an
     * empty list.
     */
    public List<XPhoto> getBadPhotoList(){
        String tWhere = " bad_show = 1 AND bad_value > " + BAD_PHOTO_THRESHOLD;
        List<XPhoto> list = null;
        try {
            list = m_db.getDb().selector(XPhoto.class).where(WhereBuilder.b().expr(tWhere)).orderBy("create_time", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same bad-photo rule as getBadPhotoList, split into day groups. A failed query gives an empty
     * list of groups.
     */
    public List<List<XPhoto>> getBadPhotoGroupByDay(){
        String tWhere = " bad_show = 1 AND bad_value > " + BAD_PHOTO_THRESHOLD;
        List<XPhoto> tPhotos = getAllPhotoList(tWhere);
        return photoGroupByDay(tPhotos);
    }

    /**
     * The sort is set before the optional WHERE. An empty or null condition selects every row.
     */
    public List<XPhoto> getAllPhotoList(String vWhere){
        List<XPhoto> retList = new ArrayList<XPhoto>();
        try {
            Selector<XPhoto> selector = m_db.getDb().selector(XPhoto.class)
                    .orderBy("create_time",true);
            if(!TextUtils.isEmpty(vWhere)) selector.where(WhereBuilder.b().expr(vWhere));

            retList = selector.findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return retList;
    }

    /**
     * Groups near-duplicate photos among the given ids. Photos are sorted by mean gradient. Each
     * photo not yet placed becomes the start of a group and takes every later unplaced photo that
     * passes all the checks. A photo once placed never starts a group or joins another, so each
     * photo appears in at most one group.
     */
    public List<List<XPhoto>> getSameXPhotoList(String tPhotoIdList)
    {
        LogUtils.i("getSameXPhotoList", "tPhotoIdList="+tPhotoIdList);
        List<List<XPhoto>> retList = new ArrayList<List<XPhoto>>();
        if (tPhotoIdList == null || "".equals(tPhotoIdList.trim())) return retList;

        List<XPhoto> photos = new ArrayList<XPhoto>();

        try {
            String[] values = tPhotoIdList.split(",");
            photos = m_db.getDb().selector(XPhoto.class)
                                 .where("photo_id", "in", values)
                                 .orderBy("mean_grad")
                    .findAll();
            // If the query throws, photos is still the empty list created above, and an empty
            // result is returned.
            if (null == photos || 0 == photos.size() ) return retList;
        } catch (DbException e) {
            e.printStackTrace();
        }

        // Example for these limits: mean colors (100, 100, 100) and (130, 90, 120) differ by 30,
        // 10 and 20, each at most 40, with a total of 60, at most 120, so they pass. A red
        // difference of 45 fails at once.
        final int singleColorErr = 40;
        final int totalColorErr = 120;
        // step 1  标识出有相同照片的照片
        int photoNum = photos.size();
        Boolean isLabelAsSame[] = new Boolean[photoNum];
        for (int i = 0; i < photoNum; i++)
        {
            isLabelAsSame[i] = false; // 假设都是不相同的
        }

        for (int i = 0; i < photoNum; i++) {
            if (isLabelAsSame[i])  // 如果标记过为相同部分了，就不用重复处理了
                continue;

            XPhoto tPhoto = photos.get(i);

            // 把颜色相似和梯度均值相似的图片放到队列中
            List<XPhoto> pList = new ArrayList<XPhoto>();
            String grid_color = tPhoto.getGrid_color_36();
            int[] colorArray1 = XUtils.stringIntValueSplit(grid_color);
            // A photo without a parsable grid string cannot be compared, so it never starts a
            // group. Photos matched before this point are kept out by isLabelAsSame.
            if(colorArray1 == null || colorArray1.length < 1) continue;

            int mean_r_error ,mean_g_error,mean_b_error,mean_color_error;
            double mean_grad_error;
            for(int j = i+1; j < photoNum; j++)
            {
                if (isLabelAsSame[j]) continue;
                XPhoto tPhoto2 = photos.get(j);

                //para　１ 梯度平均值相差较大的
                mean_grad_error = Math.abs(tPhoto2.getMean_grad() - tPhoto.getMean_grad());
                // Cheap checks run first, gradient and then each channel mean, so the grid
                // comparison runs only for likely matches.
                if(mean_grad_error > 4) continue;

                //para　２ 平均颜色相差较大的
                mean_r_error = Math.abs(tPhoto.getMean_color_r() - tPhoto2.getMean_color_r());
                if (mean_r_error > singleColorErr) continue;
                mean_g_error = Math.abs(tPhoto.getMean_color_g() - tPhoto2.getMean_color_g());
                if (mean_g_error > singleColorErr) continue;
                mean_b_error = Math.abs(tPhoto.getMean_color_b() - tPhoto2.getMean_color_b());
                if (mean_b_error > singleColorErr) continue;

                mean_color_error = mean_r_error + mean_g_error + mean_b_error;
                if (mean_color_error > totalColorErr) continue;

                //前期判定完成，进入最终判定

                int[]  colorArray2 = XUtils.stringIntValueSplit(tPhoto2.getGrid_color_36());
                if(colorArray2 == null || colorArray2.length < 1) continue;

                if(!isSameValueArray(colorArray1, colorArray2, singleColorErr)) {
                    LogUtils.i("getSameXPhotoList", "单色不相似");
                    continue;
                }

                // The start photo is added only when its first match is found, so every group has
                // at least two photos and photos with no match form no group.
                if (pList.size() < 1) {
                    pList.add(tPhoto);
                }
                pList.add(tPhoto2);
                isLabelAsSame[j] = true;
            }

            // 把相同部分的文件放到队列中
            if (pList.size() > 1) {
                retList.add(pList);
            }
        }
        return retList;
    }

    /**
     * Compares two value arrays element by element. They match when more than 80% of positions
     * differ by less than the threshold and the mean difference is below 0.8 times the threshold.
     * Null arrays, empty arrays, different lengths or a threshold below 1 give false.
     */
    public Boolean isSameValueArray(int[] vValArr1, int[] vValArr2, int vThreshold)
    {
        Boolean result = true;
        if (vValArr1 == null || vValArr2 == null || vThreshold<1) {
            result = false;
        } else if (vValArr1.length != vValArr2.length || vValArr1.length == 0 || vValArr2.length == 0) {
            result = false;
        } else {
            int tTotalCnt = vValArr1.length;
            int tSameCnt = 0;
            int tVal1, tVal2, abs_err;
            int tSumError = 0;
            for(int i=0; i < vValArr1.length; i++){
                tVal1 = vValArr1[i];
                tVal2 = vValArr2[i];
                abs_err = Math.abs(tVal1 - tVal2);
                tSumError += abs_err;
                if (abs_err < vThreshold) {
                    tSameCnt++;
                }
            }

            // The 0.01 lets exactly 80% pass: with 10 values and 8 close, 8.01/10 = 0.801 > 0.8,
            // while 8/10 would fail. Example with 36 values and threshold 40: at least 29 must be
            // close, and the mean difference must be below 32.
            double tSameRatio = (tSameCnt + 0.01) / (double)tTotalCnt;
            double tMeanError = (double)tSumError / (double)tTotalCnt;

            if (tSameRatio > 0.8 && tMeanError < vThreshold*0.8)
                result = true;
            else
                result = false;
        }
        return result;
    }

    /**
     * Stricter than the duplicate checks: both photos need grid colors, mean gradients within 4,
     * the same face count, each channel mean within 40, a channel total within 110, and a
     * grayscale grid match in isSimilarColorArray. Any failed check gives false.
     */
    public Boolean isSimilarPhoto(XPhoto vPhoto1, XPhoto vPhoto2){
        Boolean result = true;
        LogUtils.i("isSimilarPhoto", "1");
        if (null == vPhoto1  || null == vPhoto2  ) {LogUtils.i("isSimilarPhoto", "null == vPhoto1 || null == vPhoto2");
            result = false;}
        else {
            int[] tColorArray1 = XUtils.stringIntValueSplit(vPhoto1.getGrid_color_36());
            if (tColorArray1 == null || tColorArray1.length < 1 ){
                result = false;}

            else {

                int[] tColorArray2 = XUtils.stringIntValueSplit(vPhoto2.getGrid_color_36());
                if (tColorArray2 == null || tColorArray2.length < 1  )
                    result = false;
                else {
                    double mean_grad_error = Math.abs(vPhoto1.getMean_grad() - vPhoto2.getMean_grad());

                    if(mean_grad_error > 4) {
                        LogUtils.i("isSimilarPhoto", " mean_grad_error不同:" + mean_grad_error );
                        result = false;
                    }
                    else if(vPhoto1.getFace_num() != vPhoto2.getFace_num()) result = false;

                    else {
                        final int singleColorErr = 40;
                        final int totalColorErr = 110;
                        //para　２ 平均颜色相差较大的
                        int mean_r_error = Math.abs(vPhoto1.getMean_color_r() - vPhoto2.getMean_color_r());
                        if (mean_r_error > singleColorErr) result = false;
                        else {
                            int mean_g_error = Math.abs(vPhoto1.getMean_color_g() - vPhoto2.getMean_color_g());

                            if (mean_g_error > singleColorErr) result = false;
                            else {
                                int mean_b_error = Math.abs(vPhoto1.getMean_color_b() - vPhoto2.getMean_color_b());

                                if (mean_b_error > singleColorErr) result = false;
                                else {
                                    int mean_color_error = mean_r_error + mean_g_error + mean_b_error;

                                    if (mean_color_error > totalColorErr) result = false;
                                    else if (!isSimilarColorArray(tColorArray1, tColorArray2, singleColorErr)) {
                                        result = false;
                                    } else {
                                        LogUtils.i("isSimilarPhoto", "isSimilarColorArray true");
                                        result = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Treats each array as a square grid of RGB triples and turns each cell to gray. It counts
     * cells whose gray values differ by less than the threshold and adds up weighted differences,
     * with the center of the grid weighted more. The weight mask is 6×6, so the grid width must be
     * at most 6, and the length should be exactly 3 times width squared.
     */
    public Boolean isSimilarColorArray(int[] vValArr1, int[] vValArr2, int vThreshold)
    {
        LogUtils.i("isSimilarColorArray", "1-----------vThreshold="+vThreshold);
        Boolean result = true;
        if (vValArr1.length < 1 || vValArr2.length < 1 ) {
            result = false;
        } else if (vThreshold < 1) {
            result = false;
        } else if (vValArr1.length != vValArr2.length ) {

            result = false;
        } else {

            int tVal1, tVal2, abs_err;
            int tSumError = 0;
            int tTotalPnt, tTotalCnt;
            int tPntNo, tColorNo;

            tTotalCnt = vValArr1.length;

            // Example: 108 values give 108/3 = 36 cells, so the width is 6, matching the 6×6 mask.
            int tWidth = (int)Math.sqrt(tTotalCnt/3); //用公式 w * w *3 与图片格式保持同步
            int[][][] mat1 = new int[tWidth][tWidth][3];
            int[][][] mat2 = new int[tWidth][tWidth][3];
            int i, m, n;
            for(i = 0; i < tTotalCnt; i++)
            {
                // Value i goes to cell i/3, laid out row by row, with channel i%3 in R, G, B
                // order. Example: i = 20 is cell 6, which is row 1, column 0, channel 2 (blue).
                tPntNo = i / 3;
                m = tPntNo / tWidth;
                n = tPntNo % tWidth;
                tColorNo = i % 3;
                tVal1 = vValArr1[i];
                tVal2 = vValArr2[i];
                mat1[m][n][tColorNo] = tVal1;
                mat2[m][n][tColorNo] = tVal2;
            }

            int R, G, B;
            int tGray;
            int[][] gray1 = new int[tWidth][tWidth];
            int[][] gray2 = new int[tWidth][tWidth];

            for (i = 0; i < tWidth; i++)
            {
                for (int j1 = 0; j1 < tWidth; j1++)
                {
                    R = mat1[i][j1][0];
                    G = mat1[i][j1][1];
                    B = mat1[i][j1][2];
                    // The gray value uses weights 2/8 for red, 5/8 for green and 1/8 for blue, and
                    // the shift by 3 divides by 8. Example: (200, 100, 40) gives (400 + 500 + 40)
                    // >> 3 = 117.
                    tGray = (R * 2 + G * 5 + B * 1) >> 3;
                    gray1[i][j1] = tGray;
                }
            }

            for (i = 0; i < tWidth; i++)
            {
                for (int j1 = 0; j1 < tWidth; j1++)
                {
                    R = mat2[i][j1][0];
                    G = mat2[i][j1][1];
                    B = mat2[i][j1][2];
                    tGray = (R * 2 + G * 5 + B * 1) >> 3;
                    gray2[i][j1] = tGray;
                }
            }

            double[][] tWeightMask2 = new double[][]{
                    { 0.6, 0.7, 0.8, 0.8, 0.7, 0.6 },
                    { 0.7, 0.8, 0.9, 0.9, 0.8, 0.7 },
                    { 0.7, 0.8, 1.0, 1.0, 0.8, 0.7 },
                    { 0.7, 0.8, 1.0, 1.0, 0.8, 0.7 },
                    { 0.7, 0.9, 1.0, 1.0, 0.9, 0.7 },
                    { 0.6, 0.9, 1.0, 1.0, 0.9, 0.6 },
            };

            int x1, y1;
            int tSameCnt = 0;
            double tSameRatio;
            double tMeanError;
            for (x1 = 0; x1 < tWidth; x1++)
            {
                for (y1 = 0; y1 < tWidth; y1++)
                {
                    tVal1 = gray1[x1][y1];
                    tVal2 = gray2[x1][y1];
                    abs_err = Math.abs(tVal1 - tVal2);
                    if (abs_err < vThreshold)
                    {
                        tSameCnt++;
                    }
                    // Each cell's difference is scaled by its mask weight and cut to an int before
                    // it is added. A corner difference of 10 adds 6, and a center difference of 10
                    // adds 10.
                    tSumError += (int)((double)abs_err * tWeightMask2[x1][y1]);
                }
            }

            tTotalPnt = tWidth * tWidth;

            // Unlike isSameValueArray, there is no 0.01 in the ratio and the limits are 0.7. With
            // threshold 40, more than 70% of cells must be within 40 and the weighted mean
            // difference must be below 28.
            tSameRatio = (double)tSameCnt / (double)tTotalPnt;
            tMeanError = (double)tSumError / (double)tTotalPnt;


            if (tSameRatio > 0.7 && tMeanError < vThreshold*0.7) {
                LogUtils.i("isSimilarColorArray", " YES, tSameRatio="+tSameRatio+", tMeanError="+tMeanError);
                result = true;
            } else {
                LogUtils.i("isSimilarColorArray", " not sim array" );
                result = false;
            }
        }
        return result;
    }

    /**
     * Photos are sorted by capture time, and each is compared with the latest member of the
     * current run. Runs of similar photos next to each other become groups, and a photo that does
     * not match ends the run. Because similarity is checked against the latest member, a long run
     * can drift far from its first photo.
     */
    public List<List<XPhoto>>  getSimilarXPhotoList(String vPhotoIdList)
    {
        List<List<XPhoto>> retList = new ArrayList<List<XPhoto>>();
        if (TextUtils.isEmpty(vPhotoIdList)) return retList;

        LogUtils.i("getSimilarXPhotoList", "vPhotoIdList="+vPhotoIdList);
        List<XPhoto> photos = new ArrayList<XPhoto>();
        try {
            String[] values = vPhotoIdList.split(",");
            photos = m_db.getDb().selector(XPhoto.class)
                    .where("photo_id", "in", values)
                    .orderBy("capture_time")
                    .findAll();
            if (null == photos || 0 == photos.size() ) return retList;
        } catch (DbException e) {
            e.printStackTrace();
        }

        LogUtils.i("getSimilarXPhotoList", " photos.size= "+ photos.size());

        XPhoto tLastPhoto, tPhoto;
        int photoNum = photos.size();
        // Fewer than two photos cannot form a group, so the result is empty.
        if(photoNum < 2) return retList;

        tLastPhoto = photos.get(0);
        List<XPhoto> tLastGroup = new ArrayList<XPhoto>();
        for(int i = 1; i < photoNum; i++)
        {
            tPhoto = photos.get(i);
            if(isSimilarPhoto(tLastPhoto, tPhoto)) {
                if(tLastGroup.size() < 1) {
                    tLastGroup.add(tLastPhoto);
                }

                tLastGroup.add(tPhoto);
                tLastPhoto = tPhoto;

            }
            else if(tLastGroup.size() > 1){// 已有相似组，加入结果后开始新的一组
                retList.add(tLastGroup);
                tLastGroup = new ArrayList<XPhoto>();
                tLastPhoto = tPhoto;
            }
            else {
                tLastPhoto = tPhoto;
            }
        }

        // Adds the last run. Any run that was started holds at least two photos.
        if(tLastGroup.size() > 0){
            retList.add(tLastGroup);
        }

        LogUtils.i("getSimilarXPhotoList", "retList.size="+retList.size());
        return retList;
    }

    /**
     * Extracts a face template into vTpl through the face DAO and returns the FSDK result code.
     * Callers check it against FSDKE_OK.
     */
    public int getFaceTemplate(Bitmap vFaceBmp, FSDK.FSDK_FaceTemplate vTpl) {
        return xFaceDao.getFaceTemplate(vFaceBmp,vTpl);
    }

    public Boolean matchFaceTemplate(FSDK.FSDK_FaceTemplate vTmp1, FSDK.FSDK_FaceTemplate vTmp2 ) // vTmp1 和 vTmp2 是否是同一个人
    {
        LogUtils.i("matchFaceTemplate", "1");

        Boolean result ;
        if (null == vTmp1) {
            result = false;
        } else if (null == vTmp2) {
            result = false;
        } else {
            result = false;
            float[] tSim = new float[1];
            int tMatchOk = FSDK.MatchFaces(vTmp1, vTmp2, tSim);

            LogUtils.i("matchFaceTemplate", "MatchOk = " + tMatchOk);

            // An SDK error counts as no match. Otherwise the similarity must be strictly above
            // 0.55; exactly 0.55 is rejected.
            if (tMatchOk != FSDK.FSDKE_OK) {
                result = false;
            } else if (tSim[0] > 0.55) {
                result = true;
            } else  {
                result = false;
            }
        }
        return result;
    }

    /**
     * Builds a template from each bitmap and compares them. If either extraction fails, the result
     * is false before any comparison is made.
     */
    public Boolean matchFaceBitmap(Bitmap vBmp1, Bitmap vBmp2)
    {
        Boolean result = true;

        if (null==vBmp1 || null == vBmp2) {
            result = false;
        } else {
            FSDK.FSDK_FaceTemplate tTpl1 = new FSDK.FSDK_FaceTemplate();
            int tTpl1Result = getFaceTemplate(vBmp1, tTpl1);
            if (tTpl1Result != FSDK.FSDKE_OK)
                result = false;
            else
            {
                FSDK.FSDK_FaceTemplate tTpl2 = new FSDK.FSDK_FaceTemplate();
                int tTpl2Result = getFaceTemplate(vBmp2, tTpl2);
                if (tTpl2Result != FSDK.FSDKE_OK) {
                    result = false;
                } else {
                    result = matchFaceTemplate(tTpl1, tTpl2);
                }
            }
        }

        return result;
    }

    /**
     * Sets bad_show to 1 or 0 for each photo with single-column updates through the inherited
     * m_db. Returns true for any non-empty list, whatever the updates do.
     */
    public Boolean setBadPhotoShow(List<XPhoto> vPhotos, Boolean vShow){
        if (null == vPhotos || vPhotos.size() < 1) return false;
        int num = vPhotos.size();
        XPhoto tPhoto;
        for (int i = 0; i < num; i++)
        {
            tPhoto = vPhotos.get(i);
            tPhoto.setBad_show(vShow ? 1: 0);
            m_db.update(tPhoto, "bad_show");
        }
        return true;
    }

    /**
     * Clears faces for each path. Each path's own result is ignored, and one success callback is
     * sent at the end.
     */
    public Boolean changePhotoNoPerson(List<String> vPhotoPathList, XIO.MsgCallback vMsgCallback)
    {
        LogUtils.i("changePhotoNoPerson", "01");
        if (vPhotoPathList == null || vPhotoPathList.size() < 1) {
            if (vMsgCallback != null) vMsgCallback.callback(2, "没有照片");
            return false;
        }

        LogUtils.i("changePhotoNoPerson", "02");
        for (int i=0; i < vPhotoPathList.size(); i++)
        {
            changePhotoNoPerson(vPhotoPathList.get(i));
        }

        LogUtils.i("changePhotoNoPerson", "03");
        if (vMsgCallback != null) vMsgCallback.callback(1, "更改成功");
        return true;
    }

    /**
     * A single path with callback reporting. An empty path gives code 2, and any other path gives
     * code 1 whatever the underlying result.
     */
    public Boolean changePhotoNoPerson(String vPhotoPath, XIO.MsgCallback vMsgCallback)
    {
        Boolean result = true;
        if (TextUtils.isEmpty(vPhotoPath))
        {
            if (vMsgCallback != null) vMsgCallback.callback(2, "没有照片");
            result = false;
        }
        else
        {
            changePhotoNoPerson(vPhotoPath);
            if (vMsgCallback != null) vMsgCallback.callback(1, "更改成功");
            result = true;
        }
        return result;
    }

    /**
     * Hides every face of the photo without deleting it, then updates the persons affected. Their
     * face counts are refreshed, and the persons of faces that were still shown get their cover
     * faces refreshed. Finally face_num is set to 0, which puts the photo among no-face "other"
     * photos. A photo with no faces is already in that state and returns true.
     */
    public Boolean changePhotoNoPerson(String vPhotoPath)
    {
        LogUtils.i("changePhotoNoPerson", "1, path="+vPhotoPath);

        Boolean result = true;

        if (TextUtils.isEmpty(vPhotoPath))
            result = false;
        else
        {
            XPhoto tPhoto = xPhotoDao.getByPath(vPhotoPath);
            if(null == tPhoto){
                result = false;
            }
            else {
                LogUtils.i("changePhotoNoPerson", "2");
                if (tPhoto.getFace_num() < 1) // 原本就是没人的，不用处理
                {
                    result = true;
                } else {
                    LogUtils.i("changePhotoNoPerson", "3");
                    int tPhotoId = tPhoto.getPhoto_id();

                    String sql;

                    // step 1  找到原本的人  Id
                    sql = "SELECT GROUP_CONCAT(DISTINCT person_id) FROM t_face WHERE photo_id = " + tPhotoId;
                    String tPersonIdsString = getFirstString(sql);
                    LogUtils.i("changePhotoNoPerson", "4, tPersonIdsString=" + tPersonIdsString);
                    if (TextUtils.isEmpty(tPersonIdsString))
                        result = false;
                    else {

                        // step 2  找到影响的 Person 的 头像
                        sql = "SELECT GROUP_CONCAT(DISTINCT f.person_id) FROM t_face AS f  LEFT JOIN t_person AS p ON p.cover_face_id = f.face_id  WHERE f.is_face_show = 1 AND f.photo_id = " + tPhotoId;
                        String tCoverFacePersonIdsString = getFirstString(sql);

                        // step 3  更改 人脸的状态为 不显示。实际上没有删除人脸
                        try {
                            m_db.getDb().update(XFace.class, WhereBuilder.b("photo_id","=",tPhotoId), new KeyValue("is_face_show", 0));
                            LogUtils.i("changePhotoNoPerson", "5");
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        int[] tPersonIds;
                        tPersonIds = XUtils.stringIntValueSplit(tPersonIdsString);
                        if (tPersonIds != null && tPersonIds.length > 0) {
                            for (int i = 0; i < tPersonIds.length; i++) {
                                xPersonDao.refreshFaceNum(tPersonIds[i]);
                            }
                        }

                        tPersonIds = XUtils.stringIntValueSplit(tCoverFacePersonIdsString);
                        if (tPersonIds != null && tPersonIds.length > 0) {
                            xPersonDao.refreshCoverFaceOfPersonIds(tPersonIds);
                        }

                        tPhoto.setFace_num(0);
                        m_db.update(tPhoto, "face_num");

                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * On an xUtils task thread, detects food in each photo at a reduced size. food_num is stored
     * when objects are found, and the food callback is called for every photo either way. The
     * pause flag is checked before each photo and reported with code -1, and an exception ends the
     * run with code -4.
     */
    public void classifyFoodAll(final List<XPhoto> vPhotoList, final XIO.FoodPhotoCallback callBack, final XIO.MsgCallback vMsgCallback) {
        mClassifyPaused = false;
        x.task().run(new Runnable() {
            @Override
            public void run() {
                try {
                    int imgnum = vPhotoList.size();
                    for(int i=0; i < imgnum; i++){
                        if(mClassifyPaused){
                            vMsgCallback.callback(-1, "暂停");
                            return;
                        }

                        XPhoto tXPhoto = vPhotoList.get(i);
                        String path = tXPhoto.getFile_path();
                        if(TextUtils.isEmpty(path)){
                            if(vMsgCallback != null)vMsgCallback.callback(-3, "照片路径为空");
                            continue;
                        }

                        Bitmap bitmap = XUtils.getScaledBitmap(path, 200);
                        // 创建库对象
                        String trainPath = load("food_model.txt");
                        JImgProc detector = new JImgProc();
                        detector.LoadTrainPara(trainPath);

                        float[] rst = detector.Detect(XUtils.getPixelsBGR(bitmap),
                                bitmap.getWidth(),
                                bitmap.getHeight(),
                                (float) -0.8);
                        // The detector returns 5 floats for each object found, so the count is
                        // length / 5. Example: 10 floats mean 2 food objects. When nothing is
                        // found, food_num is not written, so an earlier value stays.
                        if (rst != null && rst.length >= 5) {
                            //检测到n个目标，每个目标包含5个信息
                            int len = rst.length / 5; //检测到的目标数目
                            tXPhoto.setFood_num(len);
                            xPhotoDao.setFoodPhoto(tXPhoto);
                        }
                        callBack.callback(tXPhoto);
                        if(bitmap != null) bitmap.recycle();
                    }
                }catch (Exception e){
                    LogUtils.e(e.toString());
                    e.printStackTrace();
                    vMsgCallback.callback(-4, e.getMessage());
                }
            }
        });
    }

    /**
     * Copies the asset of this name into the app-private "file" directory on every call, replacing
     * the previous copy, and returns its absolute path. It returns null only if reading the path
     * throws.
     */
    public String load(String soName) {
        // 应用私有目录下的app_file目录
        File dir = m_context.getDir("file", Context.MODE_PRIVATE);
        File soFile = new File(dir, soName);
        // 把assets中的同名文件复制到该目录
        FileUtils.assetToFile(m_context, soName, soFile);
        String method = null;
        try {
            method = soFile.getAbsolutePath();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return method;
    }
}
