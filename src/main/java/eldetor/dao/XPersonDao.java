/*
 * Stores and reads person rows in t_person through the database handle inherited from CDB, and
 * links each person to photos through t_face and t_photo. The constructor makes sure a row with
 * person_id 1 exists. That row is a catch-all whose photo list holds photos with faces not shown
 * under any person above 1, and several methods skip or spare it. The read paths getAll and
 * getByPersonId fill each person's photo lists through getPersonPhotoList, which gathers photo ids
 * with GROUP_CONCAT and passes a where clause to PhotoProcDao.xPhotoDao. Maintenance methods
 * recompute face counts, average ages and cover faces from t_face, and most methods catch
 * DbException, log it and return an empty list, null, 0 or false instead of throwing.
 */
package eldetor.dao;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.cm.photocomb.utils.LogUtils;

import eldetor.PhotoProcDao;
import eldetor.db.CDB;
import eldetor.model.XFace;
import eldetor.model.XPerson;
import eldetor.model.XPhoto;
import eldetor.utils.XUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;

/**
 * CDB supplies m_db, m_context and the getFirstInt and getFirstString helpers that the raw SQL
 * queries below rely on.
 */
public class XPersonDao extends CDB {
    public XPersonDao(Context vContext) {

        super(vContext);
        try {
            // Counts rows with person_id 1 instead of loading one. A null model or a count of 0
            // means the catch-all row is missing, so it is saved with an empty name; building the
            // DAO again is harmless because the insert only runs when the row is absent.
            final DbModel dbModel = m_db.getDb().selector(XPerson.class).select("COUNT(1) AS count").where("person_id", "=", 1).findFirst();
            if (dbModel == null || dbModel.getInt("count", 0) < 1) {
                final XPerson xPerson = new XPerson();
                xPerson.setPerson_id(1);
                xPerson.setPerson_name("");
                m_db.getDb().save(xPerson);
            }
        } catch (DbException e) {
            LogUtils.e(e.toString());
            e.printStackTrace();
        }
    }

    /**** get ****/
    public synchronized List<XPerson> getAll(String vWhere) {
        // Empty strings and a row count of 0 mean no where, group, order or limit clause.
        return getAll(vWhere, 0, 0, "", "");
    }

    public synchronized List<XPerson> getAll(String vWhere, String vOrderBy) {
        return getAll(vWhere, 0, 0, "", vOrderBy);
    }

    public synchronized List<XPerson> getAll(String vWhere, int vOffset, int vRows) {
        return getAll(vWhere, vOffset, vRows, "", "");
    }

    public synchronized List<XPerson> getAll(String vWhere, int vOffset, int vRows, String vGroupBy) {
        return getAll(vWhere, vOffset, vRows, vGroupBy, "");
    }

    /**
     * Builds the query step by step and skips each empty clause. A vRows of 0 or below means no
     * limit, while the offset is always applied, and vWhere is used as a raw expression; for
     * example getAll("is_me = 100", 0, 1) selects at most one row.
     */
    public synchronized List<XPerson> getAll(String vWhere, int vOffset, int vRows, String vGroupBy, String vOrderBy) {
        final List<XPerson> retPersons = new ArrayList<XPerson>();
        try {
            final Selector<XPerson> select = m_db.getDb().selector(XPerson.class);
            if (!TextUtils.isEmpty(vWhere)) {
                select.where(WhereBuilder.b().expr(vWhere));
            }
            if (!TextUtils.isEmpty(vGroupBy)) {
                select.groupBy(vGroupBy);
            }
            if (!TextUtils.isEmpty(vOrderBy)) {
                select.orderBy(vOrderBy);
            }
            if (vRows > 0) {
                select.limit(vRows);
            }

            final List<XPerson> listPerson = select.offset(vOffset).findAll();
            // get photo_list
            List<XPhoto> tPhotos;
            // Each person gets two lists: all photos (camera type 0) and front-camera photos (type
            // 1). Only persons whose full list is non-empty are returned, so a matching person
            // with no shown faces is dropped.
            for (XPerson tPerson : listPerson) {
                tPhotos = getPersonPhotoList(tPerson, 0);
                tPerson.setPhoto_list(tPhotos);
                tPerson.setSelf_photo_list(getPersonPhotoList(tPerson, 1));
                if (tPhotos != null && tPhotos.size() > 0) {
                    retPersons.add(tPerson);
                }
            }
            return retPersons;
        } catch (DbException e) {
            LogUtils.e(e.toString());
            e.printStackTrace();
        }
        // Reached only when building or running the query throws, which happens before any person
        // is added, so the list is empty.
        return retPersons;
    }

    //set sex
    public void setSex(XPerson vPerson, int vSex) {
        // An id below 1 means the person was never saved, so nothing changes; otherwise the object
        // is updated in memory first and then only the sex column is written.
        if (vPerson.getPerson_id() >= 1) {
            vPerson.setSex(vSex);
            try {
                m_db.getDb().update(vPerson, "sex");
            } catch (DbException e) {
                LogUtils.e(e.toString());
                e.printStackTrace();
            }
        }
    }

    // refresh face count
    public void refreshFaceNum(int vPersonId) {
        if (vPersonId >= 1) {
            try {
                // Only faces with is_face_show = 1 are counted toward this person's face_num.
                final DbModel mDbModel = m_db.getDb().selector(XFace.class).select("COUNT(1) AS count").where("person_id", "=", vPersonId).and("is_face_show", "=", "1").findFirst();
                if (mDbModel != null) {
                    int tFaceNum = mDbModel.getInt("count", 0);
                    final XPerson xPerson = new XPerson();
                    xPerson.setPerson_id(vPersonId);
                    xPerson.setFace_num(tFaceNum);
                    if (0 == tFaceNum) {
                        xPerson.setIs_show(0);
                    }
                    // A fresh XPerson that carries just the id lets update write face_num to that
                    // row without loading it first.
                    m_db.getDb().update(xPerson, "face_num");
                }
            } catch (DbException e) {
                LogUtils.e(e.toString());
                e.printStackTrace();
            }
        }
    }

    /****** create ********/
    //update person and faces
    public void updatePersonAndFace() {
        // The LEFT JOIN keeps persons with no faces, giving them num 0. face_id and
        // face_thumb_path are bare columns in an aggregate, so SQLite takes them from one row of
        // each group.
        String sql = "SELECT t_person.person_id, t_person.cover_face_id , t_face.face_id, face_thumb_path, count(face_id) AS num  FROM t_person  LEFT JOIN t_face ON t_face.person_id = t_person.person_id  GROUP BY t_person.person_id";
        Cursor c = null;
        int person_id, num, face_id;
        try {
            c = m_db.rawQuery(sql);
            if (c != null && c.getCount() > 0) {
                int person_id_index = c.getColumnIndex("person_id");
                int num_index = c.getColumnIndex("num");
                int face_id_index = c.getColumnIndex("face_id");
                while (c.moveToNext()) {
                    person_id = c.getInt(person_id_index);
                    num = c.getInt(num_index);
                    face_id = c.getInt(face_id_index);
                    // A non-zero count rewrites face_num. A zero count deletes the person and the
                    // row's face_id, but person 1 is never deleted, so the row the constructor
                    // guarantees survives.
                    if (num != 0) {
                        m_db.getDb().update(XPerson.class, WhereBuilder.b("person_id", "=", person_id), new KeyValue("face_num", num));
                    } else {
                        //num为零，删除person和对应的face
                        if (person_id != 1) {
                            m_db.getDb().deleteById(XFace.class, face_id);
                            m_db.getDb().deleteById(XPerson.class, person_id);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception stops the loop, and rows already updated or deleted stay changed. The
            // finally block still closes the cursor.
            LogUtils.e(e.toString());
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    // create a  temp person
    public XPerson createPerson() {
        // The empty name makes the overload use the placeholder from getATmpName.
        return createPerson("");
    }

    // get person id by person name
    public int getPersonId(String vName) {
        // Returns 0 for a null name, no match or an error, and real ids start at 1. When several
        // rows share the name, only the first one found is used.
        int personId = 0;
        if (vName != null) {
            try {
                final DbModel dbModel = m_db.getDb().selector(XPerson.class).select("person_id").where("person_name", "=", vName).findFirst();
                if (dbModel != null) {
                    personId = dbModel.getInt("person_id", 0);
                }
            } catch (DbException e) {
                LogUtils.e(e.toString());
                e.printStackTrace();
            }
        }
        return personId;
    }

    /**
     * Three cases: null gives null, and an already saved person (id above 0) is returned as is
     * without any write. Otherwise the person is saved, with an empty name replaced by the
     * placeholder, and then re-read from the database.
     */
    public synchronized XPerson createPerson(XPerson vPerson) {
        XPerson retPerson = null;

        if (vPerson == null) {
            retPerson = null;
        } else if (vPerson.getPerson_id() > 0) {
            retPerson = vPerson;
        } else {
            if (TextUtils.isEmpty(vPerson.getPerson_name())) {
                vPerson.setPerson_name(getATmpName());
            }

            m_db.save(vPerson);

            // last_insert_rowid gives the row id of the latest insert on this connection. Reading
            // it right after save inside this synchronized method keeps other synchronized calls
            // on the same DAO from inserting in between.
            String sql = " SELECT last_insert_rowid() ";
            final int tNewPersonId = getFirstInt(sql);
            if (tNewPersonId < 1) {
                retPerson = null;
            } else {
                retPerson = getByPersonId(tNewPersonId);
            }
        }

        return retPerson;
    }

    /**
     * create a new person by name
     *
     * @param vName name
     * @return new person
     */
    public synchronized XPerson createPerson(String vName) {
        // Unlike the XPerson overload, this does not check the new id itself. getByPersonId
        // returns null for ids below 1, so a failed read still yields null.
        String name = "";
        if (TextUtils.isEmpty(vName)) {
            name = getATmpName();
        } else {
            name = vName;
        }
        final XPerson xPerson = new XPerson();
        xPerson.setPerson_name(name);
        m_db.save(xPerson);
        String sql = " SELECT last_insert_rowid() AS id ";
        return getByPersonId(getFirstInt(sql));
    }


    //generate temp name
    public String getATmpName() {
        // Returns the same fixed placeholder every time, so all unnamed persons share one name.
        // getPersonId and getByPersonName cannot tell those persons apart.
        return "未命名";
    }

    /***** get **/
    // get person by id
    public XPerson getByPersonId(int vPersonId) {
        // Returns null for an id below 1, a missing row or a DbException. A found person gets both
        // photo lists as in getAll, but here it is returned even when those lists are empty.
        XPerson person = null;
        if (vPersonId < 1) {
            person = null;
        } else {
            try {
                person = m_db.getDb().findById(XPerson.class, vPersonId);
                if (person == null) {
                    person = null;
                } else {
                    final List<XPhoto> tPhotos = getPersonPhotoList(person, 0);
                    person.setPhoto_list(tPhotos);
                    person.setSelf_photo_list(getPersonPhotoList(person, 1));
                }
            } catch (DbException e) {
                LogUtils.e(e.toString());
                e.printStackTrace();
                person = null;
            }
        }
        return person;
    }

    // get person by name
    public List<XPerson> getByPersonName(String vPersonName) {
        // A null name gives an empty list; otherwise the match is on the exact person_name.
        List<XPerson> personList = new ArrayList<>();
        if (vPersonName == null) {
            personList = new ArrayList<>();
        } else {
            try {
                personList = m_db.getDb().selector(XPerson.class).where("person_name", "=", vPersonName).findAll();
            } catch (DbException e) {
                LogUtils.e(e.toString());
                e.printStackTrace();
            }
        }
        return personList;
    }

    // set person l id
    public void setLPersonId(XPerson vPerson, String vLPersonId) {
        // Requires both a saved person and a non-empty id; otherwise nothing changes, neither in
        // memory nor in the database.
        if (vPerson.getPerson_id() >= 1 && !TextUtils.isEmpty(vLPersonId)) {
            vPerson.setL_person_id(vLPersonId);
            try {
                m_db.getDb().update(vPerson, "l_person_id");
            } catch (DbException e) {
                LogUtils.e(e.toString());
                e.printStackTrace();
            }
        }
    }

    // set person age
    public void setAge(XPerson vPerson, double vAge) {
        // Same pattern as setSex: only saved persons are changed, and only the age column is
        // written.
        if (vPerson.getPerson_id() >= 1) {
            vPerson.setAge(vAge);
            try {
                m_db.getDb().update(vPerson, "age");
            } catch (DbException e) {
                LogUtils.e(e.toString());
                e.printStackTrace();
            }
        }
    }

    // if name exist
    public Boolean isNameExist(String vName, int vPersonId) {
        // A null or blank name gives false, and an id below 1 gives true without querying.
        // Otherwise other persons with exactly this name are counted: if only person 5 holds
        // "Ann", a check with id 5 counts 0 and gives false, while a check with id 6 counts 1 and
        // gives true.
        Boolean hasName = true;
        if (vName == null || "".equals(vName.trim())) {
            hasName = false;
        } else if (vPersonId < 1) {
            hasName = true;
        } else {
            // escape quotes so the name stays a single SQL literal
            String sql = "SELECT COUNT(1) FROM t_person "
                    + " WHERE person_name = '" + vName.replace("'", "''") + "' "
                    + " AND person_id != " + vPersonId;
            hasName = getFirstInt(sql) <= 0 ? false : true;
        }
        return hasName;
    }

    //get name by id
    public String getNameById(int vPersonId) {
        // Returns "" for ids below 1 but null when the row is missing or the lookup throws, so
        // callers must handle both.
        String name = "";
        if (vPersonId < 1) {
            name = "";
        } else {
            XPerson xPerson = null;
            try {
                xPerson = m_db.getDb().findById(XPerson.class, vPersonId);
            } catch (DbException e) {
                LogUtils.e(e.toString());
                e.printStackTrace();
            }
            name = xPerson != null ? xPerson.getPerson_name() : null;
        }
        return name;
    }

    // get person total
    public synchronized int getPersonTotal() {
        // Includes the catch-all person 1. For example, with person 1 plus three others this
        // returns 4, while getRecogedPersonTotal returns 3.
        String sql = "SELECT COUNT(1) FROM t_person";
        return getFirstInt(sql);
    }

    // get recoged person total
    public synchronized int getRecogedPersonTotal() {
        String sql = "SELECT COUNT(1) FROM t_person WHERE person_id > 1 ";
        return getFirstInt(sql);
    }

    // get person photo
    public List<XPhoto> getPersonPhotoList(XPerson vPerson, int vCameraType) {
        // vCameraType 1 keeps front-camera photos and 2 keeps the others; any other value, such as
        // 0, applies no camera filter. A null or unsaved person gives an empty list.
        List<XPhoto> tPhotos = new ArrayList<>();
        if (vPerson == null || vPerson.getPerson_id() < 1) {
            //early exit
        } else {
            String tPhotoIdsString = "";
            String sql = "";
            // Person 1, the catch-all, gets every photo that has faces but no shown face assigned
            // to a person above 1. Any other person gets the distinct photos of their own shown
            // faces.
            if (1 >= vPerson.getPerson_id()) {
                // no person for single face(s)
                sql = "SELECT GROUP_CONCAT(photo_id) FROM t_photo "
                        + " WHERE face_num > 0 "
                        + " AND photo_id NOT IN (SELECT DISTINCT photo_id FROM t_face WHERE is_face_show = 1 AND person_id > 1)";
                String tPhotoIdString = getFirstString(sql);
                tPhotoIdsString = tPhotoIdString;
            } else {
                sql = "SELECT GROUP_CONCAT(DISTINCT photo_id) "
                        + " FROM t_face WHERE is_face_show = 1 AND person_id = " + vPerson.getPerson_id();
                tPhotoIdsString = getFirstString(sql);
            }

            // GROUP_CONCAT yields NULL when no rows match, and TextUtils.isEmpty treats null and
            // "" alike as no photos. A result such as "3,7,9" becomes photo_id IN (3,7,9).
            if (TextUtils.isEmpty(tPhotoIdsString)) {
                //early exit
            } else {
                String tWhere = " photo_id IN (" + tPhotoIdsString + ")";

                if (1 == vCameraType) {
                    tWhere += " AND is_front_camera = 1 ";
                } else if (2 == vCameraType) {
                    tWhere += " AND is_front_camera != 1 ";
                }

                // Newest-created photos come first, and ties are ordered by fewer faces first.
                final String tOrderby = "create_time DESC, face_num ASC ";
                tPhotos = PhotoProcDao.xPhotoDao.getAllPhoto(tWhere, tOrderby);
            }
        }
        return tPhotos;
    }

    // inc person's browse times by person
    public Boolean incPersonBrowseTimes(XPerson vPerson) {
        Boolean success;
        if (vPerson == null || vPerson.getPerson_id() < 1) {
            success = false;
        } else {
            // The increment happens in SQL, so the browse count on the in-memory object is not
            // changed. The method returns true whenever the statement is issued and false only for
            // a null or unsaved person.
            String sql = "UPDATE t_person SET browse_cnt = browse_cnt + 1 "
                    + " WHERE person_id = " + vPerson.getPerson_id();
            m_db.execSQL(sql);
            success = true;
        }
        return success;
    }

    // refresh person all age
    public void refreshPersonAgeAll() {
        // All ids are joined into one string and then split back into ints by XUtils.
        // refreshPersonAge skips ids below 2, so person 1 keeps its age.
        String pidString = getFirstString("SELECT group_concat(person_id) FROM t_person ");
        if (pidString == null || pidString.equals("")) {
            //early exit
        } else {
            int[] tPids = XUtils.stringIntValueSplit(pidString);
            if (tPids == null || tPids.length < 1) {
                //early exit
            } else {
                int num = tPids.length;
                int i = 0;
                for (i = 0; i < num; i++) {
                    refreshPersonAge(tPids[i]);
                }
            }
        }
    }

    // refresh person age
    public void refreshPersonAge(int vPersonId) {
        if (vPersonId < 2) {
            //early exit
        } else {
            // Averages over all of the person's faces, shown or not. For example, faces aged 20
            // and 31 give 25.5; with no faces avg returns NULL, the check below skips the update,
            // and the old age stays.
            String sql = "SELECT avg(age) "
                    + " FROM t_face WHERE person_id = " + vPersonId;
            String tAgeStr = getFirstString(sql);

            if (tAgeStr == null || tAgeStr.equals("")) {
                //early exit
            } else {
                sql = "UPDATE t_person SET age = " + tAgeStr
                        + " WHERE person_id = " + vPersonId;
                m_db.execSQL(sql);
            }
        }
    }

    public Boolean isMeOk() {
        // A row with is_me = 100 marks the person treated as "me", and any such row makes this
        // true.
        String sql = "SELECT count(1) FROM t_person WHERE is_me = 100";
        return getFirstInt(sql) > 0 ? true : false;
    }

    public XPerson getMe() {
        // Because this goes through getAll, a marked person with no photos yields null even while
        // isMeOk returns true.
        List<XPerson> pList = getAll("is_me = 100", 0, 1);
        if (pList == null || pList.size() < 1) {
            return null;
        } else {
            return pList.get(0);
        }
    }

    /*** resfresh person cover ***/
    public Boolean refreshCoverFaceOfPersonIds(int[] vPersonIds) {
        // Returns false only for a null or empty array. Ids below 1 are skipped and each result is
        // ignored, so true does not mean every cover was refreshed.
        if (vPersonIds == null || vPersonIds.length < 1) {
            return false;
        }
        int tPersonId;
        for (int i = 0; i < vPersonIds.length; i++) {
            tPersonId = vPersonIds[i];
            if (1 > tPersonId) {
                //early exit
            } else {
                refreshCoverFaceOfPersonId(tPersonId);
            }
        }
        return true;
    }

    // refresh person cover by id
    public Boolean refreshCoverFaceOfPersonId(int vPersonId) {
        Boolean success = true;
        if (vPersonId < 1) {
            //early exit
            success = false;
        } else {
            XPerson tPerson = getByPersonId(vPersonId);
            if (tPerson == null) {
                // early exit
                success = false;
            } else {
                // A new XFaceDao is built on each call from m_context.
                XFaceDao tFaceDao = new XFaceDao(m_context);
                XFace tCoverFace = tFaceDao.getByFaceId(tPerson.getCover_face_id());
                // The current cover is kept when it still exists, belongs to this person and is
                // shown; otherwise the shown face with the latest photo capture_time is chosen.
                // Faces whose photo is missing have a NULL capture time, which sorts last under
                // DESC in SQLite.
                if (tCoverFace != null && tCoverFace.person_id == vPersonId && 1 == tCoverFace.getIs_face_show()) {
                    //Not changed, early exit
                    success = true;
                } else {
                    // refresh
                    String sql = "SELECT f.face_id FROM t_face AS f "
                            + "  LEFT JOIN t_photo AS p ON p.photo_id = f.photo_id"
                            + " WHERE f.is_face_show = 1 AND f.person_id = " + vPersonId
                            + " AND f.face_id > 0 "
                            + " ORDER BY p.capture_time DESC "
                            + " LIMIT 0,1 ";//get latest capture-time avatar as cover
                    int tCoverFaceId = m_db.getFirstInt(sql);
                    // A result below 1 means the person has no shown face, so the method returns
                    // false and leaves the cover unchanged. Otherwise avatar_path and
                    // self_avatar_path are both set to the new face's thumbnail path.
                    if (tCoverFaceId < 1) {
                        success = false;
                    } else {
                        String tAvatarPath = tFaceDao.getByFaceId(tCoverFaceId).face_thumb_path;
                        String tSelfAvatarPath = tAvatarPath;
                        sql = "UPDATE t_person SET cover_face_id = " + tCoverFaceId
                                + ", avatar_path = '" + tAvatarPath
                                + "', self_avatar_path = '" + tSelfAvatarPath
                                + "' WHERE person_id = " + vPersonId;
                        m_db.execSQL(sql);
                        success = true;
                    }
                }
            }
        }
        return success;
    }
}
