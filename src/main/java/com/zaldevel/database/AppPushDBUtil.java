/*
 * Stores pushed messages (title, content, URL) in the AppPush table and reads them back in pages.
 * update acts as an upsert keyed on URL: isexist counts the matching rows, and update then either
 * rewrites them or falls through to insert. getLocalDB returns stored messages ordered by
 * ascending SysID, one page at a time.
 */
package com.zaldevel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldevel.baseclass.BaseDBUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.xmlparser.XmlAppPush;

import java.util.ArrayList;
import java.util.List;

public class AppPushDBUtil extends BaseDBUtil {
    public static final String TABLE_NAME = "AppPush";
    /**
     * Cached by getInstance; the Context passed on the first call builds it, and Contexts passed
     * on later calls are ignored.
     */
    private static AppPushDBUtil service;

    public AppPushDBUtil(Context context) {
        super(context);
    }

    public static AppPushDBUtil getInstance(Context context) {
        if (service == null) {
            service = new AppPushDBUtil(context);
        }
        return service;
    }


    /**
     * 判断资源是否存在
     *
     * @return 存在true
     */
    public boolean isexist(String Url) {
        boolean result = false;
        // count always yields exactly one row, so moveToFirst succeeds and the URL match gives 0
        // or more; any value above 0 means the URL is already stored.
        String resSql = "select ifnull(count(SysID),0) as countNum from " + TABLE_NAME + " where URL = ?";
        Cursor cursor = getReadableDatabase().rawQuery(resSql, new String[]{String.valueOf(Url)});
        if (cursor.moveToFirst()) {
            if (cursor.getInt(cursor.getColumnIndex("countNum")) > 0) {
                result = true;
            }
            cursor.close();
        } else {
            cursor.close();
        }
        return result;
    }

    /**
     * 插入内容
     */
    public boolean insert(XmlAppPush xmlDb) {
        // An exception thrown while writing is passed to CommFunClass.ShowErrorInfo and turned
        // into false; otherwise the result is true once insert has been called.
        try {
            ContentValues values = new ContentValues();
            values.put("Title", xmlDb.Title);
            values.put("MContext", xmlDb.MContext);
            values.put("URL", xmlDb.URL);
            SQLiteDatabase db = this.getWritableDatabase();
            db.insert(TABLE_NAME, null, values);
            db.close();
            return true;
        } catch (Exception ex) {
            CommFunClass.ShowErrorInfo(ex.getMessage());
            return false;
        }
    }

    /**
     * 更新资源
     */
    public boolean update(XmlAppPush xmlDb) {
        if (isexist(xmlDb.URL)) {
            ContentValues values = new ContentValues();
            values.put("Title", xmlDb.Title);
            values.put("MContext", xmlDb.MContext);
            SQLiteDatabase db = this.getWritableDatabase();
            // URL is the match key and is left out of values; every row sharing this URL gets the
            // new Title and MContext.
            db.update(TABLE_NAME, values, "URL = ?", new String[]{xmlDb.URL});
            db.close();
            return true;
        } else {
            return insert(xmlDb);
        }
    }

    /**
     * 获得本地查询结果
     *
     * @param page 页数
     * @param rows 每页大小
     */
    public List<XmlAppPush> getLocalDB(int page, int rows) {
        List<XmlAppPush> list = new ArrayList<>();
        // The offset is (page - 1) * rows, so page is 1-based: page 3 with rows 10 builds "limit
        // 20,10", which is rows 21 to 30 in SysID order.
        String resSql = "select * from " + TABLE_NAME + "  order by SysID asc limit " + ((page - 1) * rows) + "," + rows;
        Cursor cursor = getReadableDatabase().rawQuery(resSql, new String[]{});
        // No match leaves the list empty rather than null; each row becomes a new XmlAppPush with
        // Title, MContext and URL copied in.
        if (cursor.moveToFirst()) {
            do {
                XmlAppPush resDb = new XmlAppPush();
                resDb.Title = cursor.getString(cursor.getColumnIndex("Title"));
                resDb.MContext = cursor.getString(cursor.getColumnIndex("MContext"));
                resDb.URL = cursor.getString(cursor.getColumnIndex("URL"));
                list.add(resDb);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

}
