/*
 * Stores detected face boxes for photos in the t_face table and links each face to a person
 * through local or online recognition. saveFace is the main entry: it inserts a row whose box
 * corners are fractions of the photo's size, crops and writes a thumbnail under the app's
 * face_thumb directory, then runs FSDK recognition on that thumbnail. That recognition writes a
 * template file under face_tpl, records the face's sex, and either matches a stored person by
 * comparing templates or creates a new one. Separate paths compare faces online through CLKFace
 * calls or the shared fppHttpRequests client, each with its own similarity thresholds. Person rows
 * are reached through PhotoProcDao.xPersonDao, which must be ready before any assignment or
 * recognition runs.
 */
package eldetor.dao;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.TextUtils;

import com.cm.photocomb.utils.LogUtils;
import com.facepp.error.FaceppParseException;
import com.facepp.http.HttpRequests;
import com.facepp.http.PostParameters;
import com.luxand.FSDK;

import eldetor.PhotoProcDao;
import eldetor.common.XIO;
import eldetor.common.XSize;
import eldetor.db.CDB;
import eldetor.http.CLKFace;
import eldetor.model.XFace;
import eldetor.model.XFaceTmp;
import eldetor.model.XPerson;
import eldetor.utils.XUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * Keeps no per-face state between calls. Every method reads or writes rows through m_db and files
 * under m_context's files directory, so the same XFace object may be changed in memory by one
 * method and persisted by another.
 */
public class XFaceDao extends CDB {
    public Boolean f_online_detect_done = false;
    public Boolean l_online_detect_done = false;
    public Boolean fRecoged = false;
    public Boolean lRecoged = false;

    public Boolean l_attr_ok = false;

    /**
     * Subdirectory of the app's private files directory where saveFaceBitmap writes crops named
     * face_id, a dash, the current milliseconds, then .jpg.
     */
    public static final String FACE_THUMB_DIR = "face_thumb";
    /**
     * Subdirectory where lxdRecogFun writes each face's template as face_id plus .tpl, and where
     * lxdRecogTplPersonId reads those files back for matching.
     */
    public static final String FACE_TPL_DIR = "face_tpl";


    public static XIO.ScanCallback mScanCallback=null;

    /**
     * Static and shared by every instance. fppSimilarity calls it without a null check, so it must
     * be assigned before any comparison through it runs.
     */
    public static HttpRequests fppHttpRequests = null;


    public XFaceDao(Context vContext) {
        super(vContext);
    }

    /**
     * Returns null both when no row has this id and when the lookup throws; the exception is only
     * logged.
     */
    public XFace getByFaceId(int vFaceId) {
        XFace xFace = null;

        try {
            xFace = m_db.getDb().findById(XFace.class, vFaceId);
        } catch (DbException e) {
            LogUtils.e(e.toString());
            e.printStackTrace();
        }
        return xFace;
    }

    /**
     * Assigns the face to a person only when both ids are at least 1, and returns false otherwise.
     * On success it also marks the face as recognized and refreshes that person's face count.
     */
    public Boolean editPersonId(XFace vFace, int vPersonId) {
        Boolean ok = false;
        if ((vFace != null) && (vFace.face_id >= 1)) {
            if (vPersonId >= 1) {
                vFace.setPerson_id(vPersonId);
                vFace.setlRecoged(true);

                // Only these two columns are written, so other unsaved changes on vFace stay in
                // memory.
                updateXFaceById(vFace,"person_id", "lrecoged");

                // Runs after the update so that the recount sees this face under its new person.
                PhotoProcDao.xPersonDao.refreshFaceNum(vPersonId);
                ok = true;
            }
        }

        return ok;
    }

    public void setFaceThumbPath(XFace vFace, String vPath) {
        if (vFace == null) {
            return;
        }

        // A face without a row id, or an empty path, leaves both the object and the table
        // unchanged.
        if ((vFace.face_id >= 1) && (!TextUtils.isEmpty(vPath))) {
            vFace.setFace_thumb_path(vPath);
            updateXFaceById(vFace,"face_thumb_path");
        }
    }

    /**
     * Passes the column names straight to m_db.update. Callers list only the columns they changed,
     * so one method's edits do not overwrite another's.
     */
    public void updateXFaceById(XFace xFace, String... CoumName) {
        m_db.update(xFace, CoumName);
    }

    /**
     * Sets the flag to 1 for saved faces only. It is called after every local recognition attempt,
     * whether or not a person was found.
     */
    public void setLxdRecoged(XFace vFace) {
        if (vFace == null) {
            return;
        }

        if (vFace.face_id >= 1) {
            vFace.setLxd_recoged(1);
            updateXFaceById(vFace, "lxd_recoged");
        }
    }

    /**
     * Unpacks the RectF corners in left, top, right, bottom order and leaves the rest to the
     * coordinate overload.
     */
    public int addFace(int photo_id, Boolean v_is_front_camera, String fid, RectF rectF, String vResult) {
        return addFace(photo_id, v_is_front_camera, fid, rectF.left, rectF.top, rectF.right, rectF.bottom, vResult);
    }

    /**
     * Inserts a new t_face row and returns its id. Corners are stored as given apart from
     * ordering, and the row is filled with the photo's file path looked up by photo_id. An empty
     * path is stored if the photo row is missing.
     */
    public int addFace(int photo_id, Boolean v_is_front_camera, String fid,
                       double left, double top, double right, double bottom, String vResult) {
        double tv;

        // Normalizes the corners so left is not greater than right. For example, left 0.7 and
        // right 0.3 are stored as 0.3 and 0.7; the same applies to top and bottom below.
        if (right < left) {
            tv = right;
            right = left;
            left = tv;
        }

        if (bottom < top) {
            tv = top;
            top = bottom;
            bottom = tv;
        }

        // Only one string is read from this query, and file_path is its first column.
        String sql = "SELECT file_path,is_front_camera FROM t_photo WHERE photo_id = " + photo_id;
        String t_photo_path = "";

        t_photo_path = getFirstString(sql);

        XFace xFace = new XFace();
        xFace.setPhoto_id(photo_id);
        xFace.setPhoto_path(t_photo_path);
        xFace.setFid(fid);
        xFace.setFace_left(left);
        xFace.setFace_top(top);
        xFace.setFace_right(right);
        xFace.setFace_bottom(bottom);
        xFace.setIs_front_camera(v_is_front_camera);

        m_db.save(xFace);

        // The new id comes from SQLite's last_insert_rowid() right after the save. It is correct
        // only if no other insert runs on the same connection between the two calls.
        return getFirstInt(" select last_insert_rowid() as id ");
    }

    /**
     * Crops the face box out of an already decoded bitmap and scales it toward about 180 pixels
     * per side. The box corners are treated as fractions of the bitmap's width and height. It
     * returns null for a null or recycled bitmap, or a null face.
     */
    public Bitmap cutFaceBitmap(Bitmap vBmp, XFace vFace) {
        if ((vBmp == null) || vBmp.isRecycled()) {
            return null;
        }

        if (vFace == null) {
            return null;
        }

        double tv;
        // Swaps directly on vFace's fields, so the caller's face object is normalized as a side
        // effect.
        if (vFace.face_right < vFace.face_left) {
            tv = vFace.face_left;
            vFace.face_left = vFace.face_right;
            vFace.face_right = tv;
        }

        if (vFace.face_bottom < vFace.face_top) {
            tv = vFace.face_top;
            vFace.face_top = vFace.face_bottom;
            vFace.face_bottom = tv;
        }

        double face_width = Math.abs(vFace.face_right - vFace.face_left);
        double face_height = Math.abs(vFace.face_bottom - vFace.face_top);

        int tTargetFaceWidth = 180;
        int tTargetFaceHeight = 180;

        // Reference size used for the scale: the mean of width and height, capped at 1000. A
        // 2000x1000 bitmap gives (2000+1000)/2 = 1500, which is capped to 1000.
        int tTmpSize = (vBmp.getWidth() + vBmp.getHeight())/2;

        tTmpSize = Math.min(1000,tTmpSize);

        Bitmap tFaceBmp;
        Matrix matrix = new Matrix();

        // Scale that would bring the face side to 180 pixels at the reference size, averaged over
        // both axes. With face width 0.2 and height 0.3 at size 1000: 180/200 = 0.9 and 180/300 =
        // 0.6, so the ratio is 0.75.
        double ratioWidth = tTargetFaceWidth/(tTmpSize*face_width);
        double ratioHeight = tTargetFaceHeight/(tTmpSize*face_height);

        float ratio = (float) (ratioWidth + ratioHeight)/2;

        matrix.postScale(ratio,ratio);

        int w = vBmp.getWidth();
        int h = vBmp.getHeight();

        // The crop uses the real bitmap size, not the reference size. For 2000x1000 with width 0.2
        // and height 0.3, the crop is 400x300 pixels, which the 0.75 scale turns into 300x225.
        int x1 = (int) (vFace.face_left * w);
        int y1 = (int) (vFace.face_top * h);

        int w1 = (int) Math.abs(w * face_width);
        int h1 = (int) Math.abs(h * face_height);

        // createBitmap crops the region and applies the scale in one step, with filtering enabled.
        tFaceBmp = Bitmap.createBitmap(vBmp, x1, y1, w1, h1, matrix, true);

        return tFaceBmp;
    }

    /**
     * Builds and stores a thumbnail for a saved face. It decodes the photo at a reduced size,
     * crops the box, scales it toward about 260 pixels, writes a JPEG-named file and records its
     * path on the face. Returns false when the face has no id, no photo path can be found, the
     * size cannot be read, or decoding fails.
     */
    public Boolean saveFaceBitmap(XFace vFace) {
        if (vFace == null) {
            return false;
        }

        if (vFace.face_id < 1) {
            return false;
        }

        String tPhotoPath = vFace.photo_path;

        // When the face lacks a photo path, it is looked up by photo_id and saved back to the row,
        // so later calls skip this query.
        if ((tPhotoPath == null) || (tPhotoPath.trim().length() < 1)) {
            if (vFace.photo_id < 1) {
                return false;
            }

            tPhotoPath = getFirstString("SELECT file_path FROM t_photo WHERE photo_id = " + vFace.photo_id);

            if (TextUtils.isEmpty(tPhotoPath)) {
                return false;
            }

            vFace.setPhoto_path(tPhotoPath);
            m_db.update(vFace, "photo_path");
        }

        // Only the size's validity is checked here; its dimensions are not used further.
        XSize tOriginSize = XUtils.getPhotoSize(tPhotoPath);
        if ((tOriginSize == null) || (tOriginSize.width < 1)) {
            return false;
        }

        double tv;
        // As in cutFaceBitmap, the swap changes vFace's fields in place.
        if (vFace.face_right < vFace.face_left) {
            tv = vFace.face_left;
            vFace.face_left = vFace.face_right;
            vFace.face_right = tv;
        }

        if (vFace.face_bottom < vFace.face_top) {
            tv = vFace.face_top;
            vFace.face_top = vFace.face_bottom;
            vFace.face_bottom = tv;
        }

        double face_width = Math.abs(vFace.face_right - vFace.face_left);
        double face_height = Math.abs(vFace.face_bottom - vFace.face_top);

        int tTargetFaceWidth = 260;
        int tTargetFaceHeight = 260;

        // Decode size chosen so the face would span about 260 pixels, averaged over both axes and
        // capped at 600. With width 0.2 and height 0.25: 260/0.2 = 1300 and 260/0.25 = 1040,
        // averaging to 1170, which is capped to 600.
        int tTmpBigWidth = (int) (tTargetFaceWidth/face_width);
        int tTmpBigHeight = (int) (tTargetFaceHeight/face_height);

        int tTmpSize = (tTmpBigWidth + tTmpBigHeight)/2;
        tTmpSize = Math.min(600,tTmpSize);

        LogUtils.i("saveFaceBitmap","3");

        // Both the requested width and height are tTmpSize. The bitmap's actual size is read back
        // below rather than assumed.
        Bitmap bigbmp = XUtils.getThumbImg(tPhotoPath,tTmpSize,tTmpSize);

        if (bigbmp == null) {
            return false;
        }

        if (bigbmp.isRecycled()) {
            return false;
        }

        if ((bigbmp.getWidth() < 1) || (bigbmp.getHeight() < 1)) {
            return false;
        }

        Bitmap tFaceBmp;
        Matrix matrix = new Matrix();

        // With the example above: 260/(600*0.2) ≈ 2.17 and 260/(600*0.25) ≈ 1.73, so the crop is
        // enlarged by about 1.95.
        double ratioWidth = tTargetFaceWidth/(tTmpSize*face_width);
        double ratioHeight = tTargetFaceHeight/(tTmpSize*face_height);

        float ratio = (float) (ratioWidth + ratioHeight)/2;

        matrix.postScale(ratio,ratio);


        LogUtils.i("saveFaceBitmap","4");

        int w = bigbmp.getWidth();
        int h = bigbmp.getHeight();

        // Box fractions are mapped onto the decoded bitmap's actual dimensions to get the pixel
        // crop.
        int x1 = (int) (vFace.face_left * w);
        int y1 = (int) (vFace.face_top * h);

        int w1 = (int) Math.abs(w * face_width);
        int h1 = (int) Math.abs(h * face_height);

        tFaceBmp = Bitmap.createBitmap(bigbmp, x1, y1, w1, h1, matrix, true);

        String t_thumb_dir = m_context.getFilesDir().getAbsolutePath()+"/"+FACE_THUMB_DIR;
        // Adding the current milliseconds gives each regeneration a new file name. This is why
        // getFaceBitmap re-reads the path after calling this method.
        String tPath = t_thumb_dir +"/" + vFace.face_id + "-" + System.currentTimeMillis()+".jpg";


        LogUtils.i("saveFaceBitmap", "5, face thumb path=" + tPath);

        Boolean bSaveOk =  XUtils.saveBitmap(tFaceBmp,tPath);
        if (bSaveOk) {
            LogUtils.i("saveFaceBitmap", "6, face thumb path=" + tPath);
            // The path is recorded only when writing succeeded; otherwise the face keeps its
            // previous path.
            setFaceThumbPath(vFace,tPath);
        }
        LogUtils.i("saveFaceBitmap", "7, face thumb path=" + tPath);

        File file = new File(tPath);

        LogUtils.i("saveFaceBitmap", "8, face bitmap exist="+file.exists());


        // Both bitmaps are recycled here and never returned. The method returns true once cropping
        // has run, whether or not the file was written.
        if ( ! bigbmp.isRecycled()) {
            bigbmp.recycle();
        }

        if (! tFaceBmp.isRecycled()) {
            tFaceBmp.recycle();
        }

        return true;
    }

    /**
     * Loads the face thumbnail; regenerates it from the photo when the file is missing.
     */
    public Bitmap getFaceBitmap(XFace vFace, int vWidth, int vHeight) {
        Bitmap bmp = null;

        LogUtils.i("getFaceBitmap", "1");

        if (vFace == null) {
            return null;
        }

        if (vFace.face_id < 1) {
            return null;
        }

        String tPath = vFace.getFace_thumb_path();

        LogUtils.i("getFaceBitmap", "1 getFace_thumb_path=" + tPath);


        // Falls back to the stored row when the in-memory object has no path. With no path
        // anywhere, the method returns null and does not try to regenerate the thumbnail.
        if (TextUtils.isEmpty(tPath)) {
            tPath = getByFaceId(vFace.face_id).face_thumb_path;
        }

        if (TextUtils.isEmpty(tPath)) {
            LogUtils.i("getFaceBitmap", "2, tPath null");
        } else {
            LogUtils.i("getFaceBitmap", "2," + tPath);

            File f = new File(tPath);
            if (!f.exists()) {
                // Regeneration needs a photo path or photo_id on vFace. If it fails, the old
                // missing path is kept and decoding it below yields whatever getThumbImg returns
                // for a missing file.
                saveFaceBitmap(vFace);

                // the regenerated thumbnail is written under a new file name
                if (!TextUtils.isEmpty(vFace.getFace_thumb_path())) {
                    tPath = vFace.getFace_thumb_path();
                }
            }

            LogUtils.i("getFaceBitmap", "3");
            // Decodes at the caller's target size, for example 200x200 when called from
            // lxdRecogAndSave.
            bmp = XUtils.getThumbImg(tPath, vWidth, vHeight);
        }

        return bmp;
    }

    public void del(XFace vFace) {
        // Needs a non-null face; only its face_id is used.
        delById(vFace.face_id);
    }

    /**
     * Deletes one face row, and also its person when no other face still points to that person.
     * Database errors are logged and swallowed, so a failure partway can leave the face deleted
     * but the person kept.
     */
    public void delById(int vFaceId){
        try{

            String s = "SELECT person_id FROM t_face WHERE face_id = " + vFaceId;


            // Read before deleting so the face's person_id is still available for the follow-up
            // count.
            XFace xFace = m_db.getDb().findById(XFace.class, vFaceId);
            if (xFace != null) {
                m_db.getDb().deleteById(XFace.class,vFaceId);

                int tPersonId = xFace.getPerson_id();


                if (tPersonId > 0) {
                    String sql = "SELECT COUNT(1) FROM t_face WHERE person_id = " + tPersonId;

                    // remove the person once its last face is gone
                    if (getFirstInt(sql) < 1) {
                        m_db.getDb().deleteById(XPerson.class, tPersonId);
                    }
                }
            }
        }catch(DbException e){
            LogUtils.e(e.toString());
            e.printStackTrace();
        }
    }

    /**
     * vWhere is raw SQL passed into the where expression. An empty or null condition deletes
     * nothing instead of clearing the table.
     */
    public void delByCondition(String vWhere){
        if (!TextUtils.isEmpty(vWhere)) {
            try{
                m_db.getDb().delete(XFace.class, WhereBuilder.b().expr(vWhere));
            }catch(DbException e){
                LogUtils.e(e.toString());
                e.printStackTrace();
            }
        }
    }

    public List<XFace> getAll(String vWhere)
    {
        // Convenience overloads that forward to the five-argument getAll. Offset 0 with rows 0
        // means no limit.
        return getAll(vWhere,0,0,"","");
    }

    public List<XFace> getAll(String vWhere, String vGroupBy)
    {
        // The second argument is forwarded into the order-by position of the full getAll, with an
        // empty group-by.
        return getAll(vWhere,0,0,"",vGroupBy);
    }

    public List<XFace> getAll(String vWhere, int vOffset, int vRows)
    {
        return getAll(vWhere,vOffset,vRows,"","");
    }

    public List<XFace> getAll(String vWhere, int vOffset, int vRows, String vGroupBy)
    {
        // Forwards vGroupBy as the group-by clause with no ordering.
        return getAll(vWhere,vOffset,vRows,vGroupBy,"");
    }

    /**
     * Finds the stored person whose saved face templates best match vTpl. It returns that person's
     * id when the best similarity exceeds 0.5, and 0 otherwise. Candidates are first visible
     * persons with id above 1 and the face's sex. If none exist, it falls back to up to ten
     * persons of any kind.
     */
    public int lxdRecogTplPersonId(FSDK.FSDK_FaceTemplate vTpl, XFace vFace) {
        LogUtils.i("lxdRecogTplPersonId", "1");

        if ((vTpl == null) || vFace == null) {
            return 0;
        }

        String t_tpl_dir = m_context.getFilesDir().getAbsolutePath()+"/"+FACE_TPL_DIR;
        File file = new File(t_tpl_dir);

        // Without the template directory there are no stored templates to compare. The directory
        // is created for later writes and no match is reported.
        if (!file.exists()) {
            file.mkdirs();
            return 0;
        }

        int tSex = vFace.sex;
        String tWhere = " person_id > 1 AND is_show = 1 AND sex = " + tSex;

        String tOrderby;
        // For sex 1 the list is sorted with ascending sex first; otherwise descending. Within the
        // same sex, persons with more faces come first.
        if (tSex == 1) {
            tOrderby = " sex ASC, face_num DESC ";
        } else {
            tOrderby = " sex DESC, face_num DESC ";
        }

        List<XPerson> pList = PhotoProcDao.xPersonDao.getAll(tWhere,tOrderby);

        if (pList.size() < 1) {
            tWhere = "";

            pList = PhotoProcDao.xPersonDao.getAll(tWhere,0,10,"",tOrderby);
        }

        if (pList.size() < 1) {
            return 0;
        }

        int tPersonNum = pList.size();

        // One template holder is reused for every file. Its bytes are swapped in before each match
        // and cleared afterward.
        FSDK.FSDK_FaceTemplate tpFile = new FSDK.FSDK_FaceTemplate();

        int resultId = 0;
        double tMaxSim = 0;

        for (int i1=0;i1<tPersonNum;i1++) {
            int tPersonId = pList.get(i1).getPerson_id();

            tWhere = " person_id = " + tPersonId;

            // Collects the person's face ids into one comma-joined string, which
            // stringIntValueSplit turns into an int array. A person with no faces yields nothing
            // and is skipped.
            String sqlString = "SELECT GROUP_CONCAT(face_id) FROM t_face WHERE " + tWhere + " ORDER BY RANDOM() LIMIT 10 ";
            String face_id_str = getFirstString(sqlString);

            int[] tFaceIds = XUtils.stringIntValueSplit(face_id_str);

            if ((tFaceIds == null) || (tFaceIds.length < 1)) {
                continue;
            }

            int tFaceNum = tFaceIds.length;
            for (int j=0;j<tFaceNum;j++) {
                int tFaceId = tFaceIds[j];

                String tTplPath = t_tpl_dir + "/" + tFaceId + ".tpl";

                // Reads the template file with the length 13324 passed to the loader. Missing
                // files give null and that face is skipped.
                byte[] tFileTplByte = XUtils.loadByteFromFile(tTplPath, 13324);

                if (tFileTplByte != null) {
                    tpFile.template = tFileTplByte;

                    float[] tsim = new float[1];

                    // FSDK writes the similarity into the one-element array.
                    FSDK.MatchFaces(vTpl, tpFile, tsim);

                    tpFile.template = null;

                    // The best score is tracked across all persons. A later person replaces the
                    // current result only with a strictly higher score.
                    if (tsim[0] > tMaxSim) {
                        tMaxSim = tsim[0];
                        resultId = tPersonId;
                    }

                    // A score above 0.8 stops checking more faces of this person, but the outer
                    // loop still goes on to the remaining persons.
                    if (tsim[0] > 0.8) {
                        break;
                    }
                }
            }

        }

        // For example, scores of 0.4 and 0.62 return the person with 0.62; if every score is at
        // most 0.5, the result is 0.
        if (tMaxSim > 0.5) {
            return resultId;
        } else {
            return 0;
        }
    }

    public List<String> getAllFacePath() {
        return getAllFacePath(0);
    }

    /**
     * Lists thumbnail paths of all faces, newest face_id first. Camera type 1 keeps front-camera
     * faces, 2 keeps the rest, and any other value keeps all. Null paths from rows without a
     * thumbnail are included as null entries.
     */
    public List<String> getAllFacePath(int vCameraType){
        List<String> retList = new ArrayList<String>();

        String tWhere = "";

        if (1 == vCameraType) {
            tWhere += " AND is_front_camera = 1 ";
        } else if (2 == vCameraType) {
            tWhere += " AND is_front_camera != 1 ";
        }

        // WHERE 1=1 lets the optional camera filter be appended as an AND clause.
        String tSql = "SELECT face_thumb_path FROM t_face WHERE 1=1 " + tWhere + " ORDER BY face_id DESC ";

        Cursor c = null;
        try {
            c = m_db.rawQuery(tSql);
            if ((c != null) && (c.getCount() > 0)) {
                while (c.moveToNext()) {
                    retList.add(c.getString(0));
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        } finally {
            // The cursor is closed in finally, so a failure while reading still releases it. Any
            // rows read before the failure stay in the returned list.
            if ((c != null) && (!c.isClosed())) {
                c.close();
            }
        }

        return retList;
    }

    /**
     * Full query over faces. It always adds is_face_show = 1 to the caller's raw SQL condition; a
     * null condition leaves only that filter. Rows 0 means no limit, and the offset is applied in
     * every case. On a database error the empty list created at the start is returned.
     */
    public List<XFace> getAll(String vWhere, int vOffset, int vRows, String vGroupby, String vOrderby)
    {
        List<XFace> retFaces = new ArrayList<>();
        try{
            Selector<XFace> selector = m_db.getDb().selector(XFace.class);

            String tWhere = " is_face_show = 1";
            if (vWhere != null) {
                tWhere = vWhere + " AND" + tWhere;
            }

            WhereBuilder  whereBuilder = WhereBuilder.b().expr(tWhere);
            selector.where(whereBuilder);

            if (!TextUtils.isEmpty(vGroupby)) {
                selector.groupBy(vGroupby);
            }

            if (!TextUtils.isEmpty(vOrderby)) {
                selector.orderBy(vOrderby);
            }

            if (vRows > 0) {
                selector.limit(vRows);
            }

            retFaces = selector.offset(vOffset).findAll();

            if ((retFaces != null) && (retFaces.size()>0)) {
                // Copies each assigned face's person name into the transient person_name field,
                // which costs one extra lookup per assigned face.
                for (XFace face : retFaces) {
                    if (face.person_id > 0) {
                        face.person_name = PhotoProcDao.xPersonDao.getNameById(face.person_id);
                    }
                }
            }
        }catch(DbException e){
            LogUtils.e(e.toString());
            e.printStackTrace();
        }

        return  retFaces;
    }

    /**
     * Asks the remote compare call for a similarity between two faces by their fid values. Return
     * codes: 0 when either fid is blank, -1 when the response has no similarity field, and -2 when
     * the request fails with a parse exception. Other values come straight from the service.
     */
    public double fppSimilarity(XFace face2, XFace face1) {
        if ((face1.fid == null) || (face1.fid.trim().length() < 1)) {
            return 0;
        }

        if ((face2.fid == null) || (face2.fid.trim().length() < 1)) {
            return 0;
        }


        PostParameters params = new PostParameters();
        params.setFaceId1(face1.fid);
        params.setFaceId2(face2.fid);
        JSONObject object = null;
        try {
            object = fppHttpRequests.recognitionCompare(params);
            double similarity = -1;
            try {
                similarity = object.getDouble("similarity");
                XUtils.WriteLog("fppSimilarity","similarity= "+similarity);
            }catch (JSONException e){

            }

            return similarity;
        } catch (FaceppParseException e) {
            LogUtils.e(e.toString());
            e.printStackTrace();
            return -2;
        }

    }


    /**
     * Creates and saves a face covering the middle 60% of the photo in both directions (0.2 to
     * 0.8) for a photo with a valid id. It then refreshes the photo's face count. Returns null for
     * ids below 1.
     */
    public XFace createFakeFaceByPhotoId(int vPhotoId) {
        if (vPhotoId < 1) {
            return null;
        }

        XFace vFace = new XFace();
        vFace.setPhoto_id(vPhotoId);

        vFace.setFace_left(0.2);
        vFace.setFace_right(0.8);
        vFace.setFace_top(0.2);
        vFace.setFace_bottom(0.8);

        saveFace(vFace);

        PhotoProcDao.xPhotoDao.refreshFaceNum(vPhotoId);

        return vFace;
    }

    /**
     * Saves only faces without an id; an already saved face is left unchanged. The method is
     * synchronized, so concurrent saves through one instance do not interleave their insert and id
     * lookup.
     */
    synchronized public void saveFace(XFace vFace) {
        LogUtils.i("saveFace", "1, path=" + vFace.photo_path);

        XFace tFace;

        if (vFace.face_id < 1) {
            // Box corners are rounded to three decimals before insert. For example, 0.12345
            // becomes round(123.45) = 123, which is 0.123.
            double face_left = Math.round(vFace.face_left * 1000)/ 1000.0;
            double face_top = Math.round(vFace.face_top * 1000) / 1000.0;
            double face_right = Math.round(vFace.face_right * 1000) / 1000.0;
            double face_bottom = Math.round(vFace.face_bottom * 1000) / 1000.0;

            int newid = addFace(vFace.photo_id, vFace.is_front_camera,
                    vFace.fid, face_left,
                    face_top, face_right, face_bottom,
                    "");

            vFace.face_id = newid;

            tFace = vFace;

            // The order is required: the thumbnail needs the new face_id, and local recognition
            // loads that thumbnail file from disk.
            saveFaceBitmap(tFace);

            lxdRecogAndSave(tFace);
        }
    }


    /**
     * Compares the face's fid against up to three visible faces of each of ten candidate persons.
     * Returns the person with the highest similarity, or null when nothing reaches 45.
     * Non-positive error codes from fppSimilarity fall below the threshold and are ignored.
     */
    public XPerson fppRecogFun(XFace vFace) {
        XPerson person = null;

        if ((vFace == null) || vFace.fid.equals("")) {
            return person;
        }

        int tSex = vFace.sex;
        double tAge = vFace.age;
        // Candidates closest in sex come first, then closest in age. For sex 1 and age 30, a
        // person with sex 1 and age 32 sorts before one with sex 1 and age 40.
        String tOrderby = " abs(sex-" + tSex + ") ASC, abs(age - " + tAge + ") ASC ";

        List<XPerson> person_list = PhotoProcDao.xPersonDao.getAll("",0,10,"",tOrderby);

        if (person_list.size() < 1) {
            return person;
        }

        XPerson tPersonX;
        XFace faceX;
        List<XFace> person_faces;


        double sim = 0;
        double max_sim = 0;

        int best_person_id = 0;

        for (int j = 0; j < person_list.size(); j++) {
            tPersonX = person_list.get(j);

            person_faces = getAll("person_id=" + tPersonX.getPerson_id(), 0, 3);

            if (person_faces.size() < 1) {
                continue;
            }

            for (int k = 0; k < person_faces.size(); k++) {
                faceX = person_faces.get(k);

                if ((faceX.fid == null) || (faceX.fid.trim().length() < 1)) {
                    continue;
                }

                sim = fppSimilarity(faceX,vFace);

                if (sim < 45) {
                    continue;
                }

                if (sim > max_sim) {
                    best_person_id = tPersonX.getPerson_id();
                    max_sim = sim;
                }
            }
        }

        try {
            if (best_person_id < 1) {
                person = null;
            } else {
                person = m_db.getDb().findById(XPerson.class, best_person_id);
            }
        } catch (DbException e) {
            LogUtils.e(e.toString());
            e.printStackTrace();
        }

        return person;
    }


    public XPerson lxdRecogAndSave(XFace vFace) {
        XPerson person = null;

        LogUtils.i("lxdRecogAndSave", "1");

        if (vFace != null) {
            // Recognition only runs when a thumbnail can be loaded. Without one, the face is not
            // marked as recognized and null is returned.
            Bitmap tbmp = getFaceBitmap(vFace, 200, 200);

            if (tbmp == null) {
                LogUtils.i("lxdRecogAndSave", "getFaceBitmap null");
            } else {
                LogUtils.i("lxdRecogAndSave", "2");

                // Passing true lets recognition create a new person when nothing matches, so every
                // face that gets a template ends up assigned.
                person = lxdRecogFun(tbmp, vFace, true);

                if (!tbmp.isRecycled()) {
                    tbmp.recycle();
                }

                LogUtils.i("lxdRecogAndSave", "3");
                setLxdRecoged(vFace);
            }
        }


        return person;

    }

    /**
     * Tries local template matching first, without creating a person. Only when that finds nothing
     * and the device has a network connection does it fall back to the online path, which may
     * create a person.
     */
    public XPerson autoFitRecogBitmap(Bitmap vBmp, XFace vFace) {
        if (vBmp == null) {
            return null;
        }

        XPerson tPerson = lxdRecogFun(vBmp, vFace, false);

        if (tPerson != null) {
            return tPerson;
        }

        if (XUtils.isNetworkConnected(m_context)) {
            tPerson = lkfRecogFun(vBmp, vFace);

            if (tPerson != null) {
                return tPerson;
            }
        }

        return null;
    }

    /**
     * Fills vTpl with an FSDK template for the single most prominent face in the bitmap. Returns 0
     * on success. Negative codes mean: -1 null bitmap, -2 recycled, -3 image load failed, -4 no
     * face, -5 other detection error, -6 feature detection failed, -7 template extraction failed.
     */
    public int getFaceTemplate(Bitmap vFaceBmp, FSDK.FSDK_FaceTemplate vTpl) {
        if (vFaceBmp == null) {
            return -1;
        }

        if (vFaceBmp.isRecycled()) {
            return -2;
        }

        FSDK.TFacePosition faceCoords = new FSDK.TFacePosition();
        int result;
        faceCoords.w = 0;


        FSDK.HImage picture=new FSDK.HImage();
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The bitmap is re-encoded as JPEG at quality 100 because FSDK loads the image from a JPEG
        // buffer.
        vFaceBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        result = FSDK.LoadImageFromJpegBuffer(picture, baos.toByteArray(), baos.size());

        if (result != 0) {
            return -3;
        }

        // The try starts after a successful load, so FreeImage in finally runs for every path that
        // loaded an image, including the early error returns.
        try {
            result = FSDK.DetectFace(picture, faceCoords);
            if (result == FSDK.FSDKE_FACE_NOT_FOUND) {
                return -4;
            } else if (result != FSDK.FSDKE_OK) {
                return -5;
            }


            FSDK.FSDK_Features m_features = new FSDK.FSDK_Features();
            result = FSDK.DetectFacialFeaturesInRegion(picture, faceCoords, m_features);

            if (result != FSDK.FSDKE_OK) {
                return -6;
            }

            result = FSDK.GetFaceTemplateInRegion(picture, faceCoords, vTpl);

            if (result == FSDK.FSDKE_OK) {
                return 0;

            } else {
                return -7;
            }
        } finally {
            FSDK.FreeImage(picture);
        }

    }

    /**
     * Runs FSDK on the face's stored thumbnail file. It extracts a template and saves it to disk,
     * sets the face's sex, then links the face to the best matching person. With vCreatePerson
     * true and no match, it creates a new person. Returns null whenever loading, detection or
     * feature extraction fails. vFace must be non-null.
     */
    public XPerson lxdRecogFun(Bitmap vFaceBmp, XFace vFace, Boolean vCreatePerson) {
        if (vFaceBmp == null) {
            return null;
        }

        if (vFaceBmp.isRecycled()) {
            return null;
        }

        FSDK.FSDK_FaceTemplate tFaceTpl = new FSDK.FSDK_FaceTemplate();
        FSDK.TFacePosition faceCoords = new FSDK.TFacePosition();
        int result;
        faceCoords.w = 0;


        FSDK.HImage picture=new FSDK.HImage();
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        vFaceBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);


        // The image comes from the face's thumbnail path. The bitmap argument is only checked for
        // null or recycled above.
        result = FSDK.LoadImageFromFile(picture, vFace.getFace_thumb_path());

        if (result != FSDK.FSDKE_OK) {
            return null;
        }

        try {
            try {

                result = FSDK.DetectFace(picture, faceCoords);
                if (result == FSDK.FSDKE_FACE_NOT_FOUND) {
                    XUtils.WriteLog("lxdRecogFun", "FSDKE_FACE_NOT_FOUND");

                    return null;

                } else {
                    if (result != FSDK.FSDKE_OK) {
                        return null;
                    }
                }
            } catch (Exception e) {
                LogUtils.e(e.toString());
                return null;
            }

            FSDK.FSDK_Features m_features = new FSDK.FSDK_Features();
            result = FSDK.DetectFacialFeaturesInRegion(picture, faceCoords, m_features);

            if (result != FSDK.FSDKE_OK) {
                return null;
            }

            result = FSDK.GetFaceTemplateInRegion(picture, faceCoords, tFaceTpl);

            XPerson tPerson = null;

            if (result == FSDK.FSDKE_OK) {
                String t_tpl_dir = m_context.getFilesDir().getAbsolutePath()+"/"+FACE_TPL_DIR;
                File file = new File(t_tpl_dir);
                if (!file.exists()) {
                    file.mkdirs();
                }

                // The template is saved before matching, so later calls to lxdRecogTplPersonId can
                // match against this face once it belongs to a person.
                String tFilePath = t_tpl_dir + "/" + vFace.face_id + ".tpl";
                XUtils.saveByteToFile(tFaceTpl.template, tFilePath);

                String[] tGenderAttr = new String[40];
                FSDK.DetectFacialAttributeUsingFeatures(picture, m_features, "Gender", tGenderAttr, 40);

                String tGenderString = "";

                // The attribute text is built by joining array entries until the first empty one.
                for (int i1=0;i1<tGenderAttr.length;i1++) {
                    if (!TextUtils.isEmpty(tGenderAttr[i1])) {
                        tGenderString += tGenderAttr[i1];
                    } else {
                        break;
                    }
                }

                float[] tMaleConf = new float[1];
                FSDK.GetValueConfidence(tGenderString,"Male",tMaleConf);

                int tSex = 0;
                // Male confidence above 0.5 gives sex 1, otherwise 2. For example, 0.7 gives 1,
                // while exactly 0.5 gives 2.
                if (tMaleConf[0] > 0.5) {
                    tSex = 1;
                } else {
                    tSex = 2;
                }

                editSex(vFace,tSex);

                vFace.setSex(tSex);

                int tRecogPersonId = lxdRecogTplPersonId(tFaceTpl, vFace);

                if (tRecogPersonId > 0) {
                    tPerson = PhotoProcDao.xPersonDao.getByPersonId(tRecogPersonId);
                }

                // A missing match, or a match with id below 2, counts as unrecognized. A new
                // person is created only when the caller allows it.
                if (((tPerson == null) || (tPerson.getPerson_id() < 2)) && vCreatePerson) {
                    String tPersonName = PhotoProcDao.xPersonDao.getATmpName();
                    int tIsShow = 1;

                    // A temp face at about the same spot in the same photo supplies the name and
                    // visibility, overriding the generated temporary name.
                    XFaceTmp tFaceTmp = getSavedOrHidedTmpFace(vFace);

                    if (tFaceTmp != null) {
                        tPersonName = tFaceTmp.getPerson_name();
                        tIsShow = tFaceTmp.getIs_show();
                    }

                    int isNamed = 0;
                    // The person counts as named only when the name is non-empty and differs from
                    // the fixed placeholder literal.
                    if (!TextUtils.isEmpty(tPersonName)) {
                        if (!"\u672a\u547d\u540d".equals(tPersonName)) {
                            isNamed = 1;
                        }
                    }

                    XPerson tPerson0 = new XPerson();
                    tPerson0.setPerson_name(tPersonName);
                    tPerson0.setSex(tSex);
                    tPerson0.setIs_named(isNamed);
                    tPerson0.setIs_show(tIsShow);

                    if (vFace != null) {
                        tPerson0.setCover_face_id(vFace.face_id);

                        if (vFace.face_thumb_path != null) {
                            tPerson0.setAvatar_path(vFace.face_thumb_path);
                        }

                        if (vFace.face_thumb_path != null) {
                            tPerson0.setSelf_avatar_path(vFace.face_thumb_path);
                        }
                    }

                    tPerson = PhotoProcDao.xPersonDao.createPerson(tPerson0);
                }

                if (tPerson != null ) {
                    // Runs for both matched and newly created persons, which also refreshes that
                    // person's face count.
                    editPersonId(vFace, tPerson.getPerson_id());
                }

                setLxdRecoged(vFace);
            }


            return tPerson;
        } finally {
            FSDK.FreeImage(picture);
        }
    }

    public XFaceTmp getMatchedTmpFace(XFace vFace) {
        return getSavedOrHidedTmpFace(vFace);
    }

    /**
     * Finds a temp face in the same photo whose box roughly matches this face's position and size.
     */
    public XFaceTmp getSavedOrHidedTmpFace(XFace vFace) {
        if (vFace == null) {
            return null;
        }

        // Temp faces are kept only if their center is within 30% of this face's width and height,
        // and their size is within 50% of it. The first row returned is used. Width and height are
        // floored at 0.001 so a degenerate box still gets a non-zero tolerance.
        double tWidth = Math.abs(vFace.face_right - vFace.face_left);
        double tHeight = Math.abs(vFace.face_bottom - vFace.face_top);

        tWidth = Math.max(tWidth, 0.001);
        tHeight = Math.max(tHeight, 0.001);

        double tCenterX = (vFace.face_left + vFace.face_right)/2;
        double tCenterY = (vFace.face_top + vFace.face_bottom)/2;
        double x_ratio = 0.3;
        double y_ratio = 0.3;
        double w_ratio = 0.5;
        double h_ratio = 0.5;

        // Single quotes in the path are doubled for SQL. String.valueOf turns a null path into the
        // text null. Example: a box from 0.2 to 0.4 across and 0.3 to 0.6 down has center (0.3,
        // 0.45). A match needs its center within 0.06 and 0.09 of that, width between 0.1 and 0.3,
        // and height between 0.15 and 0.45.
        String tWhere = " photo_path = '" + String.valueOf(vFace.getPhoto_path()).replace("'", "''") + "' " +
                " AND abs(abs(face_left + face_right)/2 - " + tCenterX + ") <  " + (tWidth * x_ratio) +
                " AND abs(abs(face_top + face_bottom)/2 - " + tCenterY + ") <  " + (tHeight * y_ratio) +
                " AND abs(abs(face_left - face_right) - " + tWidth + ") <  " + (tWidth * w_ratio) +
                " AND abs(abs(face_top - face_bottom) - " + tHeight + ") <  " + (tHeight * h_ratio);

        XFaceTmpDao tFaceTmpDao = new XFaceTmpDao(m_context);
        List<XFaceTmp> tFaceTmps = tFaceTmpDao.getAll(tWhere, 0, 0, "", "");

        if (tFaceTmps.size() > 0) {
            return tFaceTmps.get(0);
        } else {
            return null;
        }
    }

    /**
     * Online recognition through CLKFace. It reuses the face's stored lid or uploads the bitmap
     * and takes the first detected face. It then stores age, sex and keypoints, and compares
     * against up to ten persons that already have a remote person id. Returns the matched person,
     * or a newly created one, or null on any failed step.
     */
    public XPerson lkfRecogFun(Bitmap vFaceBmp, XFace vFace) {
        if (vFaceBmp == null) {
            return null;
        }

        if (vFaceBmp.isRecycled()) {
            return null;
        }

        String face_uuid = "";

        if ((vFace != null) && !TextUtils.isEmpty(vFace.getLid())) {
            face_uuid = vFace.getLid();
        } else {
            String image_uuid = CLKFace.upload_image(vFaceBmp);

            if ((image_uuid == null) || "".equals(image_uuid)) {
                return null;
            }


            JSONArray tFaceArray = CLKFace.detect_face(image_uuid);

            if ((tFaceArray == null) || (tFaceArray.length() < 1)) {
                return null;
            }

            try {
                // Only the first detected face is used. A JSON error here leaves face_uuid empty,
                // and the check below returns null.
                JSONObject tFaceObject = (JSONObject)tFaceArray.get(0);
                if (tFaceObject == null) {
                    return null;
                }

                face_uuid = tFaceObject.getString("face_uuid");

                if ((face_uuid == null) || ("".equals(face_uuid.trim())))
                    return null;
            } catch (JSONException e) {
                LogUtils.e(e.toString());
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
        }

        if (TextUtils.isEmpty(face_uuid)) {
            return null;
        }

        // The lid is stored only when the face had none, so a previously stored id is never
        // replaced.
        if ((vFace != null) && ((vFace.lid == null) || ("".equals(vFace.lid)))) {
            setLid(vFace, face_uuid);
        }

        try {
            JSONObject attrObject = CLKFace.get_attr(face_uuid);

            if (attrObject == null) {
                return null;
            }

            attrObject = attrObject.getJSONObject("attributes");

            double tAge = Double.valueOf(attrObject.getString("age"));

            String tSexString = attrObject.getJSONObject("male").getString("result");
            int tSex  = 0;

            // A result of "1" gives sex 1, any other non-empty result gives 2, and an empty result
            // leaves 0.
            if (!tSexString.equals("")) {
                if (tSexString.equals("1")) {
                    tSex = 1;
                } else {
                    tSex = 2;
                }
            }


            String lkeypoints = CLKFace.face_align(face_uuid, 106);

            if (vFace != null) {
                setAge(vFace,tAge);

                editSex(vFace, tSex);

                setLKeypoints(vFace,lkeypoints);
            }

            // Candidates must be within 15 years of the detected age and already have a remote
            // person id. They are sorted by closeness in sex, then age.
            String tWhere = " (abs(age - " + tAge + ") < 15 AND l_person_id != '' )";

            String tOrderby = " abs(sex-" + tSex + ") ASC, abs(age - " + tAge + ") ASC ";

            List<XPerson> pList = PhotoProcDao.xPersonDao.getAll(tWhere,0,10,"",tOrderby);

            double similarity = 0;
            double max_similarity = 0;

            int bestPersonId = 0;

            if ((pList != null) && (pList.size() > 0)) {
                int pnum = pList.size();
                for (int i = 0; i < pnum; i++) {
                    XPerson person = pList.get(i);

                    similarity = CLKFace.compare_person(face_uuid, person.getL_person_id());

                    // A score above 90 is taken at once and ends the search. Otherwise the best
                    // score above 50 is kept.
                    if (similarity > 90) {
                        max_similarity = similarity;
                        bestPersonId = person.getPerson_id();
                        break;
                    }

                    if ((similarity > max_similarity) && (similarity > 50)) {
                        max_similarity = similarity;
                        bestPersonId = person.getPerson_id();
                    }
                }
            }

            // Only a best score above 80 is accepted. For example, scores of 60 and 85 match the
            // 85 person, while a best of 70 leads to creating a new person.
            if ((max_similarity > 80) && (bestPersonId > 0)) {
                if (vFace != null) {
                    editPersonId(vFace, bestPersonId);
                }

                return PhotoProcDao.xPersonDao.getByPersonId(bestPersonId);
            }

            final String tPersonName = PhotoProcDao.xPersonDao.getATmpName();

            String tl_person_id = CLKFace.create_person(tPersonName);

            XUtils.WriteLog("lkfRecogFun", "12, create_person, "+tl_person_id);

            // A new local person is created only after the remote person exists. If remote
            // creation returns nothing, the method falls through and returns null.
            if ((tl_person_id != null) && !tl_person_id.equals("")) {
                XUtils.WriteLog("lkfRecogFun", "person_add_face");

                CLKFace.person_add_face(tl_person_id, face_uuid);

                XPerson tPerson = new XPerson();

                tPerson.setAge(tAge);

                XUtils.WriteLog("lkfRecogFun", "tSex="+tSex);

                tPerson.setSex(tSex);
                tPerson.setPerson_name(tPersonName);
                tPerson.setL_person_id(tl_person_id);

                if (vFace != null) {
                    tPerson.setAvatar_path(vFace.face_thumb_path);
                    tPerson.setSelf_avatar_path(vFace.face_thumb_path);
                }

                XPerson person = PhotoProcDao.xPersonDao.createPerson(tPerson);

                if ((person != null) && (vFace != null) && vFace.face_id > 0) {
                    editPersonId(vFace,person.getPerson_id());
                }

                return person;
            }
        } catch (JSONException e) {
            LogUtils.e(e.toString());
        }


        return null;
    }


    /**
     * Compares the face against up to two visible faces with a lid from every stored person, using
     * fppSimilarity. Only scores of 60 or more are kept. The vLid argument is not read.
     */
    public XPerson lkfRecog(XFace vFace, String vLid) {
        if ((vFace.lid == null) || (vFace.lid.trim().length() < 1)) {
            return null;
        }

        List<XPerson> person_list = new ArrayList<XPerson>();

        try {
            person_list = m_db.getDb().findAll(XPerson.class);
        } catch (DbException e) {
            LogUtils.e(e.toString());
            e.printStackTrace();
        }

        if ((person_list == null) || (person_list.size() < 1)) {
            return null;
        }

        XPerson tPersonX;
        XFace faceX;
        List<XFace> person_faces;



        double sim = 0;
        double max_sim = 0;

        int best_person_id = 0;

        for (int j = 0; j < person_list.size(); j++) {
            tPersonX = person_list.get(j);

            person_faces = getAll("person_id=" + tPersonX.getPerson_id(), 0, 2);

            if (person_faces.size() < 1) {
                continue;
            }

            for (int k = 0; k < person_faces.size(); k++) {
                faceX = person_faces.get(k);

                if ((faceX.lid == null) || (faceX.lid.trim().length() < 1)) {
                    continue;
                }

                sim = fppSimilarity(faceX,vFace);

                if (sim < 60) {
                    continue;
                }

                if (sim > max_sim) {
                    best_person_id = tPersonX.getPerson_id();
                    max_sim = sim;
                }
            }
        }

        try {
            // best_person_id stays 0 when no face passes the threshold, and that id is what gets
            // looked up.
            return m_db.getDb().findById(XPerson.class, best_person_id);
        } catch (DbException e) {
            LogUtils.e(e.toString());
            e.printStackTrace();
       }

        return null;
    }


    /**
     * A null or blank fid is stored as "0". The online-detection flag is set in either case, so
     * the face is marked as processed even when nothing was detected.
     */
    public void setFid(XFace vFace, String vFid) {
        if ((vFace == null) || (vFace.face_id < 1)) {
            return;
        }
        if (vFid == null) {
            vFid = "0";

        }
        if (vFid.trim().length() < 1 ){
            vFid = "0";
        }
        vFace.setF_online_detect_done(true);
        vFace.setFid(vFid);

        updateXFaceById(vFace,"f_online_detect_done", "fid");
    }

    /**
     * Null or blank ids are ignored, so an existing lid is kept and the flag is not set.
     */
    public void setLid(XFace vFace, String vLid) {
        if ((vFace.face_id < 1) || (vLid == null) || (vLid.trim().length() < 1)) {
            return;
        }

        vFace.setL_online_detect_done(true);
        vFace.setLid(vLid);

        updateXFaceById(vFace,"l_online_detect_done", "lid");
    }

    public void editSex(XFace vFace, int vSex) {
        // Skips unsaved faces. Unlike setAge, it has no null check, so vFace must be non-null.
        if (vFace.face_id < 1) {
            return;
        }

        vFace.setSex(vSex);
        updateXFaceById(vFace,"sex");
    }

    public void setAge(XFace vFace, double vAge) {
        if ((vFace == null) || (vFace.face_id < 1)) {
            return;
        }

        vFace.setAge(vAge);
        updateXFaceById(vFace,"age");
    }

    /**
     * Expects JSON with width, height and a landmarks array of [x, y] pairs. Each point is
     * converted to a fraction of the image size with three decimals. Only the converted landmarks
     * array is stored. A JSON error or zero size leaves the face unchanged.
     */
    public void setLKeypoints(XFace vFace, String vKeypoints){
        if (vFace.face_id < 1) {
            return;
        }

        try {
            JSONObject obj = new JSONObject(vKeypoints);

            int width = obj.getInt("width");
            int height = obj.getInt("height");

            // Returning here avoids dividing by a zero dimension.
            if ((width == 0)||(height == 0)) {
                return;
            }

            JSONArray arr = obj.getJSONArray("landmarks");
            JSONArray dotArray;

            int pntnum = arr.length();

            double x,y;

            // normalize landmark coordinates to the image size
            for (int i=0;i<pntnum;i++) {
                dotArray = (JSONArray)arr.get(i);

                x = dotArray.getDouble(0);
                y = dotArray.getDouble(1);

                // For example, width 400 and x 123 give 0.3075; round(307.5) = 308, so the stored
                // value is 0.308.
                x = x / width;
                y = y / height;

                x = Math.round(x*1000) / 1000.0;
                y = Math.round(y*1000) / 1000.0;

                dotArray.put(0,x);
                dotArray.put(1,y);
            }

            String newLandmarks =  arr.toString();

            vFace.setLkeypoints(newLandmarks);
            updateXFaceById(vFace, "lkeypoints");


        } catch (JSONException e) {
            LogUtils.e(e.toString());
        }
    }
}
