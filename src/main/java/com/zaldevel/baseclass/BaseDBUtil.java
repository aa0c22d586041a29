/*
 * Creates and maintains the local SQLite schema: five tables for boot cache records, Chinese
 * cities, app warnings, pushed recommendations and comment-robot texts. The onCreate callback
 * builds all five through createDatabase. onUpgrade drops all five through dropDatabase and
 * rebuilds them, so any version increase discards stored rows instead of migrating them. The
 * database name and version come from BaseConstants, and getInsertDBID reads back the last
 * inserted row ID.
 */
package com.zaldevel.baseclass;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldevel.commhelper.SQLiteLocalHelper;

/**
 * 数据库基本操作服务类，继承SQLiteLocalHelper
 */
public class BaseDBUtil extends SQLiteLocalHelper {
	
	public BaseDBUtil(Context context) {
		// The name depends on the running package, so each app variant keeps a separate database
		// file.
		super(context, BaseConstants.DATABSE_NAME, null, BaseConstants.DATABSE_VERSION);
	}

	/**
	 * 创建数据库表
	 * @param db
	 */
	private void createDatabase(SQLiteDatabase db) {
		// None of the CREATE statements declares a foreign key, so the tables can be created in
		// any order.
		this.createTable_BootAppCache(db); //缓存更新数据
		this.createTable_Citys(db); //中国城市
		this.createTable_AppWarn(db); //应用警告
		this.createTable_AppPush(db); //应用推荐
		this.createTable_CommentRobot(db); //评论机器人
	}
	
	/**
	 * 删除数据库表
	 * @param db
	 */
	private void dropDatabase(SQLiteDatabase db) {
		// Each drop uses IF EXISTS, so this runs even when an older schema lacked one of the
		// tables.
		this.dropTable_BootAppCache(db); //缓存更新数据
		this.dropTable_Citys(db); //中国城市
		this.dropTable_AppWarn(db); //应用警告
		this.dropTable_AppPush(db); //应用推荐
		this.dropTable_CommentRobot(db); //评论机器人
	}
	
	/**
	 * 中国城市信息
	 * @param db
	 */
	private void createTable_Citys(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE  Citys (");
		sb.append("SysID INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("Id INTEGER,");
		sb.append("Areaname TEXT,");
		sb.append("Parentid INTEGER,");
		sb.append("Shortname TEXT,");
		// The declared type NUMBER gives these columns SQLite NUMERIC affinity; the LONG and
		// NUMBER columns in BootAppCache get the same affinity.
		sb.append("Lng NUMBER,");
		sb.append("Lat NUMBER,");
		sb.append("Level INTEGER,");
		sb.append("Sort INTEGER,");
		sb.append("First TEXT,");
		sb.append("Pym TEXT");
		sb.append(")");
		db.execSQL(sb.toString());
	}
	private void dropTable_Citys(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS  Citys");
	}
	
	/**
	 * 开机启动，缓存下一次需要更新的数据
	 * @param db
	 */
	private void createTable_BootAppCache(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE  BootAppCache (");
		sb.append("SysID INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("RunCount INTEGER,");
		sb.append("LastDate LONG,");
		sb.append("RequestXml TEXT,");
		sb.append("RequestUrl TEXT,");
		sb.append("FileUrl TEXT,");
		sb.append("OssFileUrl TEXT,");
		sb.append("IsDelFile INTEGER,");
		sb.append("RelateID INTEGER,");
		sb.append("RelateType TEXT,");
		sb.append("CreateDate NUMBER");
		sb.append(")");
		db.execSQL(sb.toString());
	}
	private void dropTable_BootAppCache(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS  BootAppCache");
	}
	
	/**
	 * 状态警告表，比如有未读信息，未读消息等
	 * @param db
	 */
	private void createTable_AppWarn(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE  AppWarn (");
		// Without AUTOINCREMENT this key aliases the rowid. An explicit SysID is stored as given;
		// otherwise SQLite assigns one above the current maximum and may reuse the IDs of deleted
		// rows.
		sb.append("SysID INTEGER PRIMARY KEY,");
		sb.append("WarnType INTEGER ,");
		sb.append("CreateID INTEGER");
		sb.append(")");
		db.execSQL(sb.toString());
	}
	private void dropTable_AppWarn(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS  AppWarn");
	}
	
	/**
	 * 推荐表
	 * @param db
	 */
	private void createTable_AppPush(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE  AppPush (");
		sb.append("SysID INTEGER PRIMARY KEY,");
		sb.append("Title TEXT ,");
		sb.append("MContext TEXT ,");
		sb.append("URL TEXT");
		sb.append(")");
		db.execSQL(sb.toString());
	}
	private void dropTable_AppPush(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS  AppPush");
	}
	
	/**
	 * 评论机器人表
	 * @param db
	 */
	private void createTable_CommentRobot(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE  CommentRobot (");
		// Here ID is the key and SysID is an ordinary column that may repeat, unlike the other
		// tables, where SysID is the key.
		sb.append("ID INTEGER PRIMARY KEY,");
		sb.append("SysID INTEGER,");
		sb.append("MContext TEXT");
		sb.append(")");
		db.execSQL(sb.toString());
	}
	private void dropTable_CommentRobot(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS  CommentRobot");
	}
	
    /**
     * 获取表中最后插入的主键ID
     * @param tName
     */
   public int getInsertDBID(SQLiteDatabase db,String tName){
        // last_insert_rowid() belongs to the connection, not to tName. The FROM clause only
        // returns one identical row per row of tName, so an empty table yields no row and the
        // method returns 0. tName is concatenated as given and must be a plain table name.
        Cursor c = db.rawQuery("select last_insert_rowid() from " + tName, null);
        int id = 0;
        try {
            if (c.moveToFirst()) {
                id = c.getInt(0);
            }
        } finally {
            // Closing in finally releases the cursor even if reading the value throws.
            c.close();
        }
        return id;
    }
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		this.createDatabase(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		this.dropDatabase(db);
		this.createDatabase(db);
	}

}
