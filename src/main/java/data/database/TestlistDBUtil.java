/*
 * Stores and reads Testlist rows identified by the pair TestID and TestType, not by SysID alone.
 * update looks the pair up with isExist and either rewrites Title, Context and ToUrl on every
 * matching row or inserts a new row, reporting success when the returned id is positive. getid
 * loads the first row for a pair and leaves every field null when nothing matches. delete removes
 * a single row by its SysID.
 */
package data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldevel.baseclass.BaseDBUtil;
import com.zaldevel.commutils.CommFunClass;

import data.entity.XmlTestList;

public class TestlistDBUtil extends DBUtil {

	private static TestlistDBUtil service;
	private static final String TABLE_NAME = "Testlist";

	/**
	 * Creates one shared instance on the first call; later Context arguments are ignored.
	 */
	public static TestlistDBUtil getInstance(Context mContext) {
		if (null == service) {
			service = new TestlistDBUtil(mContext);
		}
		return service;
	}

	public TestlistDBUtil(Context context) {
		super(context);
	}

	public boolean isExist(String TestID, String TestType) {
		String sql = "select ifnull(count(SysID),0) as countNum from Testlist where  TestID = ? and TestType = ?";
		Cursor rs = this.getReadableDatabase().rawQuery(sql,
				new String[] { String.valueOf(TestID), String.valueOf(TestType) });
		if (rs.moveToFirst()) {
			int result = rs.getInt(rs.getColumnIndex("countNum"));
			rs.close();
			return result > 0 ? true : false;
		}
		rs.close();
		return false;
	}

	/**
	 * Returns the new row's SysID read back after the insert, or 0 when an exception is thrown,
	 * after showing its message through CommFunClass.ShowErrorInfo.
	 */
	public int insert(XmlTestList table) { // 插入一行数据
		int sysid = 0;
		try {
			ContentValues values = new ContentValues();
			values.put("TestID", table.TestID);
			values.put("Title", table.Title);
			values.put("Context", table.Context);
			values.put("ToUrl", table.ToUrl);
			values.put("TestType", table.TestType);
			SQLiteDatabase db = getWritableDatabase();
			db.insert(TABLE_NAME, null, values);
			// last_insert_rowid() belongs to the connection, so it is read on the same db object
			// before that object is closed.
			Cursor cur = db.rawQuery("select last_insert_rowid() from Testlist", null);
			int rowid = 0;
			if (cur.moveToFirst()) {
				rowid = cur.getInt(0);
			}
			db.close();
			sysid = rowid;
		} catch (Exception e) {
			CommFunClass.ShowErrorInfo(e.getMessage());
			return sysid;
		}
		return sysid;
	}

	public boolean update(XmlTestList table) { // 更新一行数据
		if (isExist(table.TestID, table.TestType)) {
			ContentValues values = new ContentValues();
			values.put("Title", table.Title);
			values.put("Context", table.Context);
			values.put("ToUrl", table.ToUrl);
			SQLiteDatabase db = getWritableDatabase();
			// TestType and TestID are the match keys here, so neither is among the updated values.
			db.update(TABLE_NAME, values, "TestID=? and TestType=?", new String[] { table.TestID, table.TestType });
			db.close();
			return true;
		} else {
			return insert(table) > 0;
		}
	}

	public void delete(String SysId) {
		try {
			getWritableDatabase().execSQL("delete from Testlist where SysID = ?", new Object[] { SysId });
			getWritableDatabase().close();
		} catch (Exception e) {
		}
	}

	public XmlTestList getid(String TestID, String TestType) {
		XmlTestList table = new XmlTestList();
		try {
			Cursor cur = getWritableDatabase().rawQuery("select * from Testlist where TestID = ? and TestType = ? ", new String[] { TestID,TestType });
			if (cur.moveToFirst()) {
				table.SysID = cur.getString(cur.getColumnIndex("SysID"));
				table.TestID = cur.getString(cur.getColumnIndex("TestID"));
				table.Title = cur.getString(cur.getColumnIndex("Title"));
				table.Context = cur.getString(cur.getColumnIndex("Context"));
				table.ToUrl = cur.getString(cur.getColumnIndex("ToUrl"));
				table.TestType = cur.getString(cur.getColumnIndex("TestType"));				
			}
			cur.close();
		} catch (Exception e) {
		}
		return table;
	}
}
