/*
 * Records per-user warning markers in the AppWarn table, each row keyed by WarnType plus the
 * current user's SysID taken from BaseAppConfig. insertNew, deleteNew and updateNew add, remove or
 * confirm a marker and then broadcast the action android.intent.action.AwLookme to notify
 * receivers; updateNew inserts only when no marker exists yet. getAppReadStateNew answers whether
 * the current user has a marker, returning false when no user ID is set.
 */
package com.zaldevel.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseDBUtil;
import com.zaldevel.commutils.CommFunClass;

public class AppWarnDBUtil extends BaseDBUtil {
    public static final String TABLE_NAME = "AppWarn";
    private static AppWarnDBUtil service;
    /**
     * Fetched once in the constructor, but getSysID is read on each call, so the user ID used is
     * whatever this config holds at call time.
     */
    private BaseAppConfig appCon;

    public AppWarnDBUtil(Context context) {
        super(context);
        appCon = BaseApplication.getInstance().GetBaseAppConfig();
    }

    public static AppWarnDBUtil getInstance(Context context) {
        if (service == null) {
            service = new AppWarnDBUtil(context);
        }
        return service;
    }

    /**
     * 判断标注状态数据是否存在
     *
     * @return 存在true
     */
    public boolean isexistNew(String WarnType) {
        boolean result = false;
        // Same count query as getAppReadStateNew, but without the check for an empty user ID.
        String resSql = "select ifnull(count(SysID),0) as countNum from " + TABLE_NAME + " where WarnType = ? and CreateID = ?";
        Cursor cursor = getReadableDatabase().rawQuery(resSql, new String[]{String.valueOf(WarnType), String.valueOf(appCon.getSysID())});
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
     * 插入标注状态数据
     */
    public boolean insertNew(String WarnType) {
        try {
            ContentValues values = new ContentValues();
            values.put("WarnType", WarnType);
            values.put("CreateID", appCon.getSysID());
            SQLiteDatabase db = this.getWritableDatabase();
            db.insert(TABLE_NAME, null, values);
            db.close();
            // The broadcast comes after the insert so receivers see the new row; an exception
            // skips the broadcast and returns false.
            Intent intent = new Intent("android.intent.action.AwLookme");
            BaseApplication.getInstance().sendBroadcast(intent);
            return true;
        } catch (Exception ex) {
            CommFunClass.ShowErrorInfo(ex.getMessage());
            return false;
        }
    }

    /**
     * 更新标注状态数据
     *
     * @return 更新成功 true
     */
    public boolean updateNew(String WarnType) {
        // An existing marker is not rewritten; the call only rebroadcasts and returns true.
        // Otherwise insertNew adds the row and sends the same broadcast, so each path that does
        // not throw broadcasts once.
        if (isexistNew(WarnType)) {
            Intent intent = new Intent("android.intent.action.AwLookme");
            BaseApplication.getInstance().sendBroadcast(intent);
            return true;
        } else {
            return insertNew(WarnType);
        }
    }

    /**
     * 删除标注状态数据
     */
    public void deleteNew(String WarnType) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes only the current user's marker for this WarnType; the broadcast is sent even
        // when no row matched.
        db.delete(TABLE_NAME, " WarnType = ? and CreateID = ? ", new String[]{WarnType, appCon.getSysID()});
        db.close();
        Intent intent = new Intent("android.intent.action.AwLookme");
        BaseApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * 获取当前用户标注状态数据是否存在
     *
     * @return 存在true
     */

    public boolean getAppReadStateNew(String WarnType) {
        // With no user ID set, no query runs and the answer is false.
        if (!CommFunClass.IsEmpty(appCon.getSysID())) {
            String resSql = "select ifnull(count(SysID),0) as countNum from " + TABLE_NAME + " where WarnType = ? and CreateID = ?";
            Cursor cursor = getReadableDatabase().rawQuery(resSql, new String[]{String.valueOf(WarnType), String.valueOf(appCon.getSysID())});
            if (cursor.moveToFirst()) {
                int countNum = cursor.getInt(cursor.getColumnIndex("countNum"));
                cursor.close();
                if (countNum > 0) {
                    return true;
                }
            } else {
                cursor.close();
            }
        }
        return false;
    }

}
