/*
 * Stores and reads Examine rows keyed by ExamID through a shared instance. update checks isExist
 * and either rewrites the three text columns of every row with that ExamID or falls back to
 * insert. get fills an XmlExamine from the first matching row, or returns one with every field
 * null when nothing matches or the query throws. delete empties the whole table. Each write closes
 * the database, and the next call reopens it through getWritableDatabase.
 */
package data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldevel.baseclass.BaseDBUtil;

import data.entity.XmlExamine;

public class ExamineDBUtil extends DBUtil {

	private static ExamineDBUtil service;
	public static final String TABLE_NAME = "Examine";

	/**
	 * Creates one shared instance on the first call; a Context passed on later calls is ignored.
	 */
	public static ExamineDBUtil getInstance(Context mContext) {
		if (null == service) {
			service = new ExamineDBUtil(mContext);
		}
		return service;
	}

	public ExamineDBUtil(Context context) {
		super(context);
	}

	public boolean isExist(String ExamID) {
		// Any count above zero gives true, so two rows with the same ExamID count as existing just
		// as one does.
		String sql = "select ifnull(count(SysID),0) as countNum from Examine where  ExamID = ?";
		Cursor rs = this.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(ExamID) });
		if (rs.moveToFirst()) {
			int result = rs.getInt(rs.getColumnIndex("countNum"));
			rs.close();
			return result > 0 ? true : false;
		}
		rs.close();
		return false;
	}

	public void delete() {
		try {
			getWritableDatabase().execSQL("delete from Examine");
			getWritableDatabase().close();
		} catch (Exception e) {
		}
	}

	public boolean insert(XmlExamine table) { // 插入一行数据
		try {
			ContentValues values = new ContentValues();
			// ExamID is written only on insert; update matches rows on it and leaves it unchanged.
			values.put("ExamID", table.ExamID);
			values.put("TestWord", table.TestWord);
			values.put("TestPhrase", table.TestPhrase);
			values.put("TestContext", table.TestContext); 
			SQLiteDatabase db = getWritableDatabase();
			db.insert(TABLE_NAME, null, values); 
			db.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	public boolean update(XmlExamine table) { // 更新一行数据
		if (isExist(table.ExamID)) {
			ContentValues values = new ContentValues();
			values.put("TestWord", table.TestWord);
			values.put("TestPhrase", table.TestPhrase);
			values.put("TestContext", table.TestContext); 
			SQLiteDatabase db = getWritableDatabase();
			db.update(TABLE_NAME, values, "ExamID = ?", new String[] { String.valueOf(table.ExamID) });
			db.close();
			return true;
		} else {
			return insert(table);
		}
	}

	public XmlExamine get(String ExamID) {
		XmlExamine table = new XmlExamine();
		try {
			Cursor cur = getWritableDatabase().rawQuery("select * from Examine where ExamID = ? ", new String[] { ExamID });
			if (cur.moveToFirst()) {
				table.SysID = cur.getString(cur.getColumnIndex("SysID"));
				table.ExamID = cur.getString(cur.getColumnIndex("ExamID"));
				table.TestWord = cur.getString(cur.getColumnIndex("TestWord"));
				table.TestPhrase = cur.getString(cur.getColumnIndex("TestPhrase"));
				table.TestContext = cur.getString(cur.getColumnIndex("TestContext"));
			}
			cur.close();
		} catch (Exception e) {
		}
		return table;
	}

}
