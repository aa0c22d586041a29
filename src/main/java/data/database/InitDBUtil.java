/*
 * Reports whether the BootAppCache table holds any rows, through a lazily created shared instance.
 * initDB returns true for a count of one or more and false for zero or when the cursor has no row.
 */
package data.database;

import android.content.Context;
import android.database.Cursor;

public class InitDBUtil extends DBUtil {

	private static InitDBUtil service;

	public static InitDBUtil getInstance(Context mContext) {
		if (null == service) {
			service = new InitDBUtil(mContext);
		}
		return service;
	}

	public InitDBUtil(Context context) {
		super(context);
	}

	public boolean initDB() {
		String sql = "select ifnull(count(SysID),0) as countNum from BootAppCache ";
		Cursor rs = this.getReadableDatabase().rawQuery(sql, null);
		if (rs.moveToFirst()) {
			int result = rs.getInt(rs.getColumnIndex("countNum"));
			rs.close();
			return result > 0 ? true : false;
		}
		rs.close();
		return false;
	}

}
