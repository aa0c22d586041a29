/*
 * Keeps a queue of outgoing requests in the BootAppCache table so they can be sent later and
 * retried. The three insert methods add a row with RunCount 0, tagged XmlData, Image or File, and
 * can broadcast android.intent.action.bootAppCache to signal new work. get hands out the oldest
 * unsent row, or else a row whose earlier attempt was marked more than a minute ago; update marks
 * a row as attempted, and delete removes it once done. getCount reports how many rows remain,
 * attempted or not.
 */
package com.zaldevel.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseDBUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BootAppCacheDBUtil extends BaseDBUtil {
    public static final String TABLE_NAME = "BootAppCache";
    private static BootAppCacheDBUtil service;

    public BootAppCacheDBUtil(Context context) {
        super(context);
    }

    public static BootAppCacheDBUtil getInstance(Context context) {
        if (service == null) {
            service = new BootAppCacheDBUtil(context);
        }
        return service;
    }

    /**
     * 获得一条消息
     */
    public Map<String, Object> get() {
        Map<String, Object> map = null;
        SQLiteDatabase db = this.getWritableDatabase();
        // First choice: rows never attempted (RunCount 0), oldest CreateDate first, one row at
        // most.
        String bootAppCacheSql = "select * from " + TABLE_NAME + " where RunCount = 0  ORDER BY CreateDate limit 0,1";
        Cursor cursor = db.rawQuery(bootAppCacheSql, null);
        if (cursor.moveToFirst()) {
            map = new HashMap<>();
            map.put("SysID", cursor.getString(cursor.getColumnIndex("SysID")));
            map.put("RequestXml", cursor.getString(cursor.getColumnIndex("RequestXml")));
            map.put("RequestUrl", cursor.getString(cursor.getColumnIndex("RequestUrl")));
            map.put("FileUrl", cursor.getString(cursor.getColumnIndex("FileUrl")));
            map.put("OssFileUrl", cursor.getString(cursor.getColumnIndex("OssFileUrl")));
            // IsDelFile is read as an integer, so the map holds an Integer under that key and
            // Strings for the other columns; callers must cast accordingly.
            map.put("IsDelFile", cursor.getInt(cursor.getColumnIndex("IsDelFile")));
            map.put("RelateType", cursor.getString(cursor.getColumnIndex("RelateType")));
        } else {
            // The first cursor is closed here because the variable is about to point at a second
            // query; the final close below then handles whichever cursor is current.
            cursor.close();
            db = this.getWritableDatabase();
            // Retry window: with the clock at 1,000,000 ms the cutoff is 940,000, so a RunCount 1
            // row whose LastDate is 930,000 qualifies, while one stamped 950,000 still waits.
            long lastDate = System.currentTimeMillis() - 60000; //1分钟
            bootAppCacheSql = "select * from " + TABLE_NAME + " where RunCount = 1 and LastDate < " + lastDate + "  ORDER BY CreateDate limit 0,1";
            cursor = db.rawQuery(bootAppCacheSql, null);
            if (cursor.moveToFirst()) {
                map = new HashMap<>();
                map.put("SysID", cursor.getString(cursor.getColumnIndex("SysID")));
                map.put("RequestXml", cursor.getString(cursor.getColumnIndex("RequestXml")));
                map.put("RequestUrl", cursor.getString(cursor.getColumnIndex("RequestUrl")));
                map.put("FileUrl", cursor.getString(cursor.getColumnIndex("FileUrl")));
                map.put("OssFileUrl", cursor.getString(cursor.getColumnIndex("OssFileUrl")));
                map.put("IsDelFile", cursor.getInt(cursor.getColumnIndex("IsDelFile")));
                map.put("RelateType", cursor.getString(cursor.getColumnIndex("RelateType")));
            }
        }
        cursor.close();
        // Null means nothing is due: there are no unsent rows and no attempted row older than a
        // minute.
        return map;
    }

    /**
     * 获得未完成请求量
     */
    public int getCount() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Counts every row, whether RunCount is 0 or 1, since rows stay in the table until delete
        // removes them.
        Cursor cursor = db.rawQuery("select count(SysID) as sumNum from " + TABLE_NAME, null);
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * 删除已完成请求
     */
    public void delete(String SysID) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Called once a request has finished; removing the row is what takes it out of both
        // queries in get.
        db.delete(TABLE_NAME, " SysID = ?", new String[]{SysID});
    }

    /**
     * 更新未完成请求次数
     */
    public void update(String SysID) {
        try {
            ContentValues values = new ContentValues();
            // RunCount is set to 1 rather than incremented, and LastDate restarts the one-minute
            // wait, so the row is hidden from get until a minute has passed. Exceptions are
            // ignored.
            values.put("RunCount", 1);
            values.put("LastDate", new Date().getTime());
            SQLiteDatabase db = this.getWritableDatabase();
            db.update(TABLE_NAME, values, " SysID = ?", new String[]{SysID});
        } catch (Exception ignored) {
        }
    }

    /**
     * 添加Xml类型
     */
    public int insertXmlData(String RequestXml, String RequestUrl, String FileUrl,
                             String OssFileUrl, boolean isNew) {
        int sysID = 0;
        try {
            ContentValues values = new ContentValues();
            // RunCount 0 makes the row visible to the first query in get at once, and CreateDate
            // sets its place in the queue.
            values.put("RunCount", 0);
            values.put("LastDate", new Date().getTime());
            values.put("RequestXml", RequestXml);
            values.put("RequestUrl", RequestUrl);
            values.put("FileUrl", FileUrl);
            values.put("OssFileUrl", OssFileUrl);
            // IsDelFile and RelateID are stored as 0 by all three insert methods; only RelateType
            // differs between them.
            values.put("IsDelFile", "0");
            values.put("RelateID", "0");
            values.put("RelateType", "XmlData");
            values.put("CreateDate", new Date().getTime());
            SQLiteDatabase db = this.getWritableDatabase();
            db.insert(TABLE_NAME, null, values);
            Cursor cursor;
            // last_insert_rowid() reports the rowid of the latest insert on this connection;
            // selecting it from the table returns that same value once per row, and only the first
            // is read.
            cursor = db.rawQuery("select last_insert_rowid() from " + TABLE_NAME, null);
            int rowID = 0;
            if (cursor.moveToFirst()) {
                rowID = cursor.getInt(0);
            }
            cursor.close();
            // When isNew is true, the bootAppCache broadcast tells receivers there is new work.
            // Any exception skips it and leaves 0 as the result.
            if (isNew)
                BaseApplication.getInstance().sendBroadcast(new Intent("android.intent.action.bootAppCache"));
            sysID = rowID;
        } catch (Exception ignored) {
        }
        return sysID;
    }

    /**
     * 新增Image类型
     */
    public int insertImage(String RequestXml, String RequestUrl, String FileUrl,
                           String OssFileUrl, boolean isNew) {
        int sysID = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("RunCount", 0);
            values.put("LastDate", new Date().getTime());
            values.put("RequestXml", RequestXml);
            values.put("RequestUrl", RequestUrl);
            values.put("FileUrl", FileUrl);
            values.put("OssFileUrl", OssFileUrl);
            values.put("IsDelFile", "0");
            values.put("RelateID", "0");
            // Same steps as insertXmlData, only tagged Image.
            values.put("RelateType", "Image");
            values.put("CreateDate", new Date().getTime());
            SQLiteDatabase db = this.getWritableDatabase();
            db.insert(TABLE_NAME, null, values);

            Cursor cursor;
            cursor = db.rawQuery("select last_insert_rowid() from " + TABLE_NAME, null);
            int rowID = 0;
            if (cursor.moveToFirst()) {
                rowID = cursor.getInt(0);
            }
            cursor.close();
            if (isNew)
                BaseApplication.getInstance().sendBroadcast(new Intent("android.intent.action.bootAppCache"));
            sysID = rowID;
        } catch (Exception ignored) {
        }
        return sysID;
    }

    /**
     * 新增File类型
     */
    public int insertFile(String RequestXml, String RequestUrl, String FileUrl,
                          String OssFileUrl, boolean isNew) {
        int sysID = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("RunCount", 0);
            values.put("LastDate", new Date().getTime());
            values.put("RequestXml", RequestXml);
            values.put("RequestUrl", RequestUrl);
            values.put("FileUrl", FileUrl);
            values.put("OssFileUrl", OssFileUrl);
            values.put("IsDelFile", "0");
            values.put("RelateID", "0");
            // Same steps as insertXmlData, only tagged File.
            values.put("RelateType", "File");
            values.put("CreateDate", new Date().getTime());
            SQLiteDatabase db = this.getWritableDatabase();
            db.insert(TABLE_NAME, null, values);
            Cursor cursor;
            cursor = db.rawQuery("select last_insert_rowid() from " + TABLE_NAME, null);
            int rowID = 0;
            if (cursor.moveToFirst()) {
                rowID = cursor.getInt(0);
            }
            cursor.close();
            if (isNew)
                BaseApplication.getInstance().sendBroadcast(new Intent("android.intent.action.bootAppCache"));
            sysID = rowID;
        } catch (Exception ignored) {
        }
        return sysID;
    }
}
