/*
 * Runs read-only SQL against the app database and returns rows as a JSON array of string-valued
 * objects, or the first column of the first row as text or an int. Both fields are static, so once
 * any CDB has been built with a Context, every CDB, including ones made with the no-argument
 * constructor, queries through that same shared DBManager. Each method closes its cursor before
 * returning; errors are printed and give empty results.
 */
package eldetor.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;

public class CDB
{
    /**
     * Shared by all instances; stays null until a CDB(Context) call has run.
     */
    public static DBManager m_db;
    public static Context m_context;

    public CDB() {
    }

    public CDB(Context vContext) {
        m_context = vContext;
        m_db = DBManager.create(vContext);
    }

    /**
     * Builds SELECT cols FROM table WHERE clause and appends LIMIT only when vRowCount is
     * positive, so vOffset 20 with vRowCount 10 returns at most rows 21 to 30. A blank table name
     * or a null or blank column list gives an empty array.
     */
    public JSONArray query(String vTableName, String vColNames, String vWhere, int vOffset, int vRowCount)
    {
        JSONArray retArray = new JSONArray();

        if (vTableName == null || vTableName.trim().length() < 1) {
            return retArray;
        }

        //cols
        String   strCols = "*";
        String[] colStrings = null;
        if (vColNames != null && vColNames.trim().length() >= 1) {
            strCols   = vColNames;
            colStrings = strCols.split(",");
            if (colStrings.length > 0) {
                for (int i=0; i<colStrings.length; i++) {
                    colStrings[i] = colStrings[i].trim();
                }
            }
        }
        if (colStrings == null || colStrings.length < 1) {
            return retArray;
        }

        //where
        if (vWhere == null || vWhere.trim().length() < 1) {
            // A missing filter becomes an always-true condition so the WHERE keyword still forms
            // valid SQL.
            vWhere = " 1=1 ";
        }

        //limit vOffset, vRowCount
        String tSql = "SELECT "+ strCols +" FROM "+ vTableName +" WHERE   "+ vWhere ;
        if (vRowCount > 0) {
            tSql += " LIMIT "+ vOffset +", "+ vRowCount;
        }


        Cursor c = null;
        try {
            c = m_db.getDb().execQuery(tSql);
            if (c == null) {
                return retArray;
            }

            if (c.getCount() < 1) {
                c.close();
                return retArray;
            }


            // Keys come from the cursor's own column names, so expressions or aliases in vColNames
            // appear as SQLite names them.
            colStrings = c.getColumnNames();


            while(c.moveToNext()){
                JSONObject row = new JSONObject();
                for (int i=0; i < colStrings.length; i++) {
                    String colName = colStrings[i];
                    // Every value is read as text, so a numeric column arrives in the JSON as a
                    // string.
                    String value = c.getString(c.getColumnIndex(colName));
                    row.put(colName, value);
                }
                retArray.put(row);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            if (c != null && c.isClosed() == false) {
                c.close();
            }
        }

        return retArray;

    }


    //获取vSql查询中的第一个数字
    public int getFirstInt(String vSql) {
        String tRet = getFirstString(vSql);
        return TextUtils.isEmpty(tRet) ? 0 : Integer.parseInt(tRet);
    }


    //获取vSql查询中的第一个字符串
    public String getFirstString(String vSql) {
        String retString = "";
        Cursor c = null;
        if (vSql == null) {
            return retString;
        }
        try {
            c = m_db.getDb().execQuery(vSql);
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
}
