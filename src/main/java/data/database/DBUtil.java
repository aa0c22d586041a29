/*
 * Defines the local SQLite schema on top of BaseDBUtil. On first creation it runs the base setup
 * and then creates the Examine and Testlist tables. On any version change it drops both tables and
 * recreates them empty, so rows stored in them are lost. The table helper classes extend this
 * class and share these hooks.
 */
package data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaldevel.baseclass.BaseDBUtil;

public class DBUtil extends BaseDBUtil {

	public DBUtil(Context context) {
		super(context);
	}

	public void onCreate(SQLiteDatabase db) {
		super.onCreate(db);
		createDatabase(db); //其他数据库
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The drop runs first and uses IF EXISTS, so the CREATE TABLE statements that follow,
		// which have no IF NOT EXISTS, meet no existing table.
		dropDatabase(db);
		createDatabase(db);
	}

	private void createDatabase(SQLiteDatabase db) { //创建表
		createTable_Examine(db);
		createTable_TestList(db);
	}

	private void dropDatabase(SQLiteDatabase db) { //删除表
		dropTable_Examine(db);
		dropTable_TestList(db);
	}

	private void createTable_Examine(SQLiteDatabase db) {
		String sql = "CREATE TABLE  Examine (SysID INTEGER PRIMARY KEY"// 主键ID
				+ ",ExamID INTEGER"
				+ ",TestWord TEXT"
				+ ",TestPhrase TEXT"
				+ ",TestContext TEXT)";
		db.execSQL(sql);
	}

	private void dropTable_Examine(SQLiteDatabase db) {
		String sql = "DROP TABLE IF EXISTS  Examine";
		db.execSQL(sql);
	}
	
	private void dropTable_TestList(SQLiteDatabase db) {
		String sql = "DROP TABLE IF EXISTS  Testlist";
		db.execSQL(sql);
	}
	
	private void createTable_TestList(SQLiteDatabase db) {
		String sql = "CREATE TABLE  Testlist (SysID INTEGER PRIMARY KEY"// 主键ID
				+ ",TestID INTEGER"
				+ ",Title TEXT"
				+ ",Context TEXT"
				+ ",ToUrl TEXT"
				+ ",TestType INTEGER)";
		db.execSQL(sql);
	}
	
}
