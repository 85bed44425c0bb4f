/*
 * Opens and versions the app's SQLite database through one shared helper. getInstance builds a
 * DBHelper on first call, and SQLiteOpenHelper then calls onCreate for a new database file or
 * onUpgrade when the stored version is below DATABASE_VERSION. onCreate defines the photo, person,
 * face, similarity, intimacy and relation-name tables. onUpgrade asks ifTableColExist before each
 * ALTER, so every added column is added only if it is absent, and rerunning the upgrade from an
 * older version raises no duplicate-column error.
 */
package eldetor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
	
	//singleton instance
	private static DBHelper instance = null; 
	
	//database version
	private static final int DATABASE_VERSION = 43;
	
	//database file name
	private static final String DATABASE_NAME = "photocomb.db";
	
	//lazily created singleton
	public static DBHelper getInstance(Context vContext){   
        // The first caller's context is kept and later arguments are ignored, e.g. calling with
        // context A and then B returns the helper built from A.
        if (instance == null) {   
        	instance = new DBHelper(vContext);   
        }   
        return instance;   
	}
	
	public DBHelper(Context context){
		// A null factory selects the default cursor; the version passed here is compared with the
		// one stored in the file to choose between onCreate and onUpgrade.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	//creates all tables
        @Override
	public void onCreate(SQLiteDatabase db) {
        // The fragment begins with a comma, so it must be appended after at least one other
        // column, as it is just before the closing parenthesis below.
        String grid_mean_color_sql = ", mean_color_r INTEGER, mean_color_g INTEGER, mean_color_b INTEGER"
                + ", grid_color_9 VARCHAR ";
        // Under SQLite affinity rules VARCHAR maps to TEXT, and "long" matches no keyword so it
        // gets NUMERIC; file_path is UNIQUE, so a second row with the same path violates the
        // constraint.
        String tSql = "CREATE TABLE IF NOT EXISTS t_photo(photo_id INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", file_name VARCHAR "
                    + ", file_path VARCHAR UNIQUE"
                    + ", thumb_path VARCHAR "
                    + ", browse_cnt INTEGER default 0"
                    + ", is_front_camera INTEGER default 0"
                    + ", orientation INTEGER"
                    + ", bad_show INTEGER default 1 "
                    + ", person_ids VARCHAR default ''"
                    + ", has_close_face INTEGER default 0"
                    + ", face_area_ratio INTEGER default 0"
                    + ", capture_time long  default 0"
                    + ", create_time long  default 0"
                    + ", modify_time long  default 0 "
                        
                    + ", feature_ok INTEGER default 0"
                    + ", bad_value REAL default 0 "
                    + ", is_del INTEGER default 0"
                    + ", width INTEGER, height INTEGER, mean_grad REAL, max_grad REAL "
                    + ", f_offline_detect_done INTEGER default 0"
                    + ", cume_offline_detect_done INTEGER default 0"
                    + ", cume_online_detect_done INTEGER default 0"
                    + ", facepp_detect_done INTEGER default 0 "
                    + ", facepp_recog_done INTEGER default 0"
                    + ", face_num INTEGER default 0"
                    + ", has_face INTEGER default 0 "        
                    + grid_mean_color_sql
                         + ")";
		db.execSQL(tSql);
		
		tSql = "CREATE TABLE IF NOT EXISTS t_person ("
                   + "person_id INTEGER PRIMARY KEY AUTOINCREMENT"
                   + ", person_name VARCHAR "
                   + ", is_me INTEGER default 0 "
                   + ", age Real default 0"
                   + ", l_person_id VARCHAR default ''"
                   + ", is_relation_calibrated INTEGER default 0 "
                   + ", browse_cnt INTEGER default 0"
                   + ", is_show  INTEGER default 1 "
                   + ", sex INTEGER default 0"
                   + ", face_score INTEGER default 0"
                   + ", intimacy INTEGER default 0 "
                   + ", face_num INTEGER default 0"
                   + ", cover_face_id INTEGER default 0 "
                   + ", photo_ids VARCHAR default ''"
                   + ", self_photo_ids VARCHAR default '' " //cume照片中可关联用户
                   + ", relation_w1 INTEGER default 0"
                   + ", relation_w2 INTEGER default 0 "
                   + ", avatar_path VARCHAR default ''"
                   + ", self_avatar_path VARCHAR default ''  "
                   + ")";
        db.execSQL(tSql);
	    
        
        // A face row inserted without person_id gets 1, not 0 or NULL.
        tSql = "CREATE TABLE IF NOT EXISTS t_face (face_id INTEGER PRIMARY KEY AUTOINCREMENT"
                   + ", photo_id INTEGER "
                   + ", photo_path VARCHAR default ''"
                   + ", face_thumb_path VARCHAR default ''"
                   + ", is_front_camera INTEGER default 0"
                   + ", age REAL default 0 "
                   + ", person_id INTEGER default 1"
                   + ", sex INTEGER default 0"
                   + ", recog_need_compare INTEGER default 0"
                   + ", lid VARCHAR default ''"
                   + ", fid VARCHAR default ''"
                   + ", xgid VARCHAR default ''"
                   + ", xauthid VARCHAR default '' "
                   + ", face_left REAL, face_top REAL, face_right REAL, face_bottom REAL "
                   + ", f_online_detect_done INTEGER default 0"
                   + ", frecoged INTEGER default 0 "
                   + ", l_online_detect_done INTEGER default 0"
                   + ", lrecoged INTEGER default 0"
                   + ", lxd_recoged INTEGER default 0, lxd_tpl BLOB"
                   + ", face_score INTEGER default 0"
                   + ", l_attr_ok INTEGER default 0 "
                   + ", fkeypoints VARCHAR, xkeypoints VARCHAR, ckeypoints VARCHAR, lkeypoints VARCHAR)";
        db.execSQL(tSql);
		
		 // There is no key or uniqueness here, so the pairs (1,2) and (2,1) and repeated pairs are
		 // all stored as separate rows.
		 tSql = "CREATE TABLE IF NOT EXISTS t_person_similarity(person_id1 INTEGER default 0"
		 		+ ", person_id2 INTEGER default 0"
                   + ", similarity double default 0) ";
        db.execSQL(tSql);
		
         
        // The tab before person2_relation is plain whitespace to SQLite, so the column is named
        // person2_relation.
        tSql = "CREATE TABLE IF NOT EXISTS t_intimacy(person_id1 INTEGER default 0"
                   + ", person_id2 INTEGER default 0"
                   + ", score INTEGER default 0"
                   + ", \tperson2_relation INTEGER default 0)";
        db.execSQL(tSql);
        
        tSql = "CREATE TABLE IF NOT EXISTS t_relation_name(relation_id INTEGER PRIMARY KEY AUTOINCREMENT"
                   + ", relation_name VARCHAR default '')";
        db.execSQL(tSql);
	}
	
	//adds columns and tables missing from older schema versions
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each step is guarded independently, so a database that already has some of these
            // columns gets only the missing ones.
            if (!ifTableColExist(db, "t_face", "recog_need_compare")) {
                db.execSQL("ALTER TABLE t_face ADD COLUMN recog_need_compare INTEGER default 0");
            }
            
            if (!ifTableColExist(db, "t_face", "lxd_tpl")) {
                db.execSQL("ALTER TABLE t_face ADD COLUMN lxd_tpl BLOB");
            }
            if (!ifTableColExist(db, "t_face", "lxd_recoged")) {
                db.execSQL("ALTER TABLE t_face ADD COLUMN lxd_recoged INTEGER default 0");
            }
            // SQLite reports the default for existing rows after ADD COLUMN, so old photos read
            // bad_show as 1, matching newly created tables.
            if (!ifTableColExist(db, "t_photo", "bad_show")) {
                db.execSQL("ALTER TABLE t_photo ADD COLUMN bad_show INTEGER default 1");
            }
            if (!ifTableColExist(db, "t_person", "is_show")) {
                db.execSQL("ALTER TABLE t_person ADD COLUMN is_show INTEGER default 1");
            }
	    
            // This repeats the onCreate statement; IF NOT EXISTS makes it a no-op when the table
            // exists, and the two definitions must be kept identical by hand.
            String tSql = "CREATE TABLE IF NOT EXISTS t_person_similarity(person_id1 INTEGER default 0"
                     + ", person_id2 INTEGER default 0"
                     + ", similarity double default 0) ";
            db.execSQL(tSql);
        }

        /**
     * Checks whether a table's creation SQL mentions the given column.
     * @param db
     * @param vTable table name
     * @param vCol column name
     * @return
     */
    public Boolean ifTableColExist(SQLiteDatabase db, String vTable, String vCol) {
        Log.e("ifTableColExist", "vTable=" + vTable + ", vCol=" + vCol);
        // Stays false if the query throws, because the empty catch swallows the exception, so the
        // caller then attempts the ALTER.
        Boolean tExist = false;
        Cursor cursor = null;
        try {
            // The stored CREATE text is searched with the pattern %column%; LIKE is
            // case-insensitive for ASCII and treats '_' as any single character, so a name
            // appearing anywhere in the statement counts as a match.
            cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?",
                    new String[]{vTable, "%" + vCol + "%"});
            // Any matching sqlite_master row gives true; if the table does not exist no row
            // matches and the result stays false.
            if (null != cursor && cursor.getCount() > 0) {
                tExist = true;
            }
        } catch (Exception e) {
        } finally {
            // Closing in finally releases the cursor on both the success path and the exception
            // path.
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        Log.e("ifTableColExist", "tExist=" + tExist);
        return tExist;
    }

}
