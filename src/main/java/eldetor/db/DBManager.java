/*
 * Owns the app's single xUtils handle for photocomb.db: create builds one DBManager lazily under a
 * lock, the constructor opens the database and creates the four entity tables if absent, and the
 * upgrade listener patches older schemas column by column. Other methods wrap common xUtils calls,
 * printing any DbException and returning a fallback such as false, -1 or an empty string instead
 * of throwing. updateDBStructure relies on isTableColExist to read each table's stored CREATE
 * statement, so a column is added only when it is not already there.
 */
package eldetor.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.cm.photocomb.utils.LogUtils;

import eldetor.model.XFace;
import eldetor.model.XFaceTmp;
import eldetor.model.XPerson;
import eldetor.model.XPhoto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DBManager {
    private Context context;
    /**
     * The listener runs the structure update only when the stored and configured versions differ.
     */
    private DbManager.DaoConfig daoConfig =   new DbManager.DaoConfig()
            .setDbName("photocomb.db")
            .setDbVersion(7)
            .setAllowTransaction(true)  //允许事务处理
            .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbManager vdb, int oldVersion, int newVersion) {
                    // isTableColExist queries through the db field, so the handle passed to the
                    // listener is stored there before the structure update runs.
                    db = vdb;
                    if (oldVersion != newVersion) {
                        updateDBStructure(db);

                    }
                }

            });




    private DbManager db;
    public static DBManager dbManager;


    private DBManager(Context context) {
        try {
            db = x.getDb(daoConfig);
            // Tables missing from an existing file are created with their current columns; tables
            // that already exist keep their old columns until updateDBStructure adds the new ones.
            db.getTable(XPhoto.class).createTableIfNotExists();
            db.getTable(XFace.class).createTableIfNotExists();
            db.getTable(XPerson.class).createTableIfNotExists();
            db.getTable(XFaceTmp.class).createTableIfNotExists();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public DbManager getDb() {
        return db;
    }

    public void setDb(DbManager db) {
        this.db = db;
    }

    //标识同步方法,保证只创建一个DbManager的实例,记得要保证这个实例的唯一性
    public static synchronized DBManager create(Context ctx) {  //ctx 实际上可以不要，没用到
        // The synchronized modifier keeps two threads from both building an instance; every later
        // call returns the first one whatever Context it receives.
        if (dbManager == null) {
            dbManager = new DBManager(ctx);
        }

        return dbManager;
    }


    public void execSQL(String sql) {
        try{
            db.execNonQuery(sql);
        }catch (DbException e){
            e.printStackTrace();
        }
    }

    public Cursor rawQuery(String sql) {
        Cursor cursor = null;
        try{
            cursor = db.execQuery(sql);
        }catch (DbException e){
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * Each step adds a column only when isTableColExist does not find it, so running it again adds
     * nothing. All steps share one try, so an exception in one is logged and the remaining steps
     * are skipped. Mixed-case table names work because isTableColExist lowercases them.
     */
    public void updateDBStructure(DbManager db) {
        //检查column

        LogUtils.i("updateDBStructure", "1");

        if (db != null) {
            try {

                if (isTableColExist("t_Face", "ctime") == false) {
                    // addColumn takes the column definition from the XFace annotations, unlike the
                    // raw ALTER statements further down, which set explicit defaults.
                    db.addColumn(XFace.class, "ctime");
                }
                if (isTableColExist("t_Face", "mtime") == false) {
                    db.addColumn(XFace.class, "mtime");
                }


                if (isTableColExist("t_person", "ctime") == false) {
                    db.addColumn(XPerson.class, "ctime");
                }
                if (isTableColExist("t_Person", "mtime") == false) {
                    db.addColumn(XPerson.class, "mtime");
                }


                if (isTableColExist("t_Photo", "ctime") == false) {
                    db.addColumn(XPhoto.class,  "ctime");
                }
                if (isTableColExist("t_Photo", "mtime") == false) {
                    db.addColumn(XPhoto.class,  "mtime");
                }
                if (isTableColExist("t_Person", "is_named") == false) {
                    // Existing rows get 0 from the default; the UPDATE then sets 1 for each person
                    // with id above 1 whose name is non-empty and does not begin with the prefix
                    // in the LIKE pattern.
                    db.execNonQuery("ALTER TABLE t_person ADD COLUMN is_named int default 0");

                    String sql = "UPDATE t_person SET is_named = 1 WHERE person_id > 1 AND person_name != '' AND person_name NOT LIKE '人物%' ";

                    db.execNonQuery(sql);

                }

                if (isTableColExist("t_face", "is_face_show") == false) {
                    // Default 1 gives existing faces the same value a new XFace starts with.
                    db.execNonQuery("ALTER TABLE t_face ADD COLUMN is_face_show int default 1");
                }

                if (isTableColExist("t_face", "is_fake_face") == false) {
                    db.execNonQuery("ALTER TABLE t_face ADD COLUMN is_fake_face int default 0");
                }

                if (isTableColExist("t_person", "is_fake_person") == false) {
                    db.execNonQuery("ALTER TABLE t_person ADD COLUMN is_fake_person int default 0");
                }


                if (isTableColExist("t_face_tmp", "match_face_id") == false) {
                    db.execNonQuery("ALTER TABLE t_face_tmp ADD COLUMN match_face_id int default 0");
                }

                if (isTableColExist("t_face_tmp", "is_fake_face") == false) {
                    db.execNonQuery("ALTER TABLE t_face_tmp ADD COLUMN is_fake_face int default 0");
                }

                if (isTableColExist("t_face_tmp", "is_fake_person") == false) {
                    db.execNonQuery("ALTER TABLE t_face_tmp ADD COLUMN is_fake_person int default 0");
                }

                if (isTableColExist("t_face_tmp", "is_cover_face") == false) {

                    LogUtils.i("updateDBStructure", "add is_cover_face");

                    db.execNonQuery("ALTER TABLE t_face_tmp ADD COLUMN is_cover_face int default 0");
                }


                if (isTableColExist("t_face_tmp", "person_id") == false) {
                    db.execNonQuery("ALTER TABLE t_face_tmp ADD COLUMN person_id int default 0");
                }




            }catch (Exception e){

                LogUtils.i("updateDBStructure", "e= "+e.toString());
            }



        }
    }

    public synchronized void close() {
        try {
            if (db != null) {
                db.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    public <T> boolean save(T t) {
        try {
            // saveOrUpdate matches on the entity's isId column, so saving an XFace whose face_id
            // already exists rewrites that row; false is returned only on DbException.
            db.saveOrUpdate(t);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean update(Object entity, String... updateColumnNames) {
        try {
            db.update(entity, updateColumnNames);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    public <T> void saveAll(List<T> list) {
        // A failing item is logged and skipped; the other items are still saved.
        for (T t : list) {
            try {
                db.saveOrUpdate(t);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

    }

    public <T> List<T> queryAll(Class<T> tClass) {
        List<T> list = new ArrayList<T>();
        try {
            // The initial empty list is returned only when findAll throws; otherwise the caller
            // gets whatever findAll returns.
            list = db.findAll(tClass);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Counts the rows the query yields, not a value inside them: SELECT COUNT(*) gives 1, while
     * SELECT face_id FROM t_face gives the number of faces. -1 means the query threw DbException.
     */
    public long queryCount(String sql) {
        long count = -1;


        try {
            Cursor c = db.execQuery(sql);
            try {
                count = c.getCount();
            } finally {
                c.close();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }



        return count;

    }

    public <T> void delete(T t) {
        try {
            db.delete(t);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //获取vSql查询中的第一个数字
    public int getFirstInt(String vSql) {
        String tRet = getFirstString(vSql);
        return TextUtils.isEmpty(tRet) ? 0 : Integer.parseInt(tRet);
    }


    //获取vSql查询中的第一个字符串
    public String getFirstString(String vSql) {
        // Returns empty text for a null query, a null cursor, no rows or a DbException; a NULL
        // first cell makes getString return null, which getFirstInt and isTableColExist treat as
        // empty through TextUtils.isEmpty.
        String retString = "";
        Cursor c = null;
        if (vSql == null) {
            return retString;
        }
        try {
            c = db.execQuery(vSql);
            if (c == null) {
                return "";
            }
            if (c.moveToFirst()) {
                retString = c.getString(0);
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            if (c != null && c.isClosed() == false) {
                c.close();
            }
        }

        return retString;
    }


    /**
     * Decides by searching the table's CREATE statement from sqlite_master after lowercasing
     * table, column and statement. A column counts as present when it appears in double quotes or
     * between spaces: for column name, the text "person_name" has no quoted "name", so only a real
     * name column matches. Empty arguments or an unknown table give false.
     */
    public Boolean isTableColExist(String vTable, String vCol) {
        Boolean tExist = false;

        LogUtils.i("isTableColExist", "vTable="+vTable+", vCol="+vCol);

        if (TextUtils.isEmpty(vTable) || TextUtils.isEmpty(vCol)) {

            LogUtils.i("isTableColExist", "TextUtils.isEmpty(vTable) || TextUtils.isEmpty(vCol)");

            return false;
        }

        vTable = vTable.toLowerCase().trim();
        vCol = vCol.toLowerCase().trim();

        String sql = "select sql from sqlite_master where name = '" + vTable +"'";

        LogUtils.i("isTableColExist", sql);

        String tTableSql = this.getFirstString(sql);

        LogUtils.i("isTableColExist", "tTableSql="+tTableSql);

        if (TextUtils.isEmpty(tTableSql)) {

            LogUtils.i("isTableColExist", "TextUtils.isEmpty(tTableSql)");

            tExist = false;
        } else {
            tTableSql = tTableSql.toLowerCase();

            LogUtils.i("isTableColExist", "tTableSql="+tTableSql);

            String tCol1 = "\""+vCol+"\"";
            String tCol2 = " "+vCol+" ";
            if (tTableSql.contains(tCol1) || tTableSql.contains(tCol2)) {
                tExist = true;
            }

            LogUtils.i("isTableColExist", "tExist="+tExist);
        }

        return tExist;
    }

}
