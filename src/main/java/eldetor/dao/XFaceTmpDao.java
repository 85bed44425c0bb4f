/*
 * Reads XFaceTmp rows through the xUtils database held by CDB. getAll adds each query clause only
 * when its argument is present, and it returns an empty list instead of throwing when the database
 * reports an error.
 */
package eldetor.dao;

import android.content.Context;
import android.text.TextUtils;

import com.cm.photocomb.utils.LogUtils;

import eldetor.db.CDB;
import eldetor.model.XFaceTmp;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class XFaceTmpDao extends CDB {

    public XFaceTmpDao(Context vContext) {
        super(vContext);
    }

    public List<XFaceTmp> getAll(String vWhere,
                              int vOffset, int vRows, String vGroupby, String vOrderby) {
        List<XFaceTmp> retFaces = new ArrayList<XFaceTmp>();

        try {
            // m_db is inherited from CDB, and the Context passed to the constructor goes to CDB.
            Selector<XFaceTmp> selector = m_db.getDb().selector(XFaceTmp.class);

            if (vWhere != null) {
                WhereBuilder whereBuilder;
                // The where text is used as a raw SQL expression, so callers must give valid SQL.
                whereBuilder = WhereBuilder.b().expr(vWhere);
                selector.where(whereBuilder);
            }
            if (!TextUtils.isEmpty(vGroupby)) {
                selector.groupBy(vGroupby);
            }
            if (!TextUtils.isEmpty(vOrderby)) {
                selector.orderBy(vOrderby);
            }
            // A row count of zero or less means no limit. For example, vRows 0 with vOffset 10
            // adds no limit clause but still sets offset 10.
            if (vRows > 0) {
                selector.limit(vRows);
            }

            retFaces = selector.offset(vOffset).findAll();
        } catch (DbException e1) {
            LogUtils.e(e1.toString());
            e1.printStackTrace();
        }
        return retFaces;
    }
}
