/*
 * Stores comment-robot entries, each a SysID and an MContext text, in the CommentRobot table
 * through a lazily created shared instance. update works as an upsert: it asks isexist whether the
 * SysID is present and then either rewrites the matching rows or calls insert. getLocalDB reads
 * the whole table back into XmlCommentRobot objects.
 */
package com.zaldevel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldevel.baseclass.BaseDBUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.xmlparser.XmlCommentRobot;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: 操作评论机器人</p>
 * <p>Description: 《CommentRobot》表</p>
 */
public class CommentRobotDBUtil extends BaseDBUtil {
    public final static String TABLE_NAME = "CommentRobot";
    /**
     * Built on the first getInstance call, and every later Context is ignored.
     */
    private static CommentRobotDBUtil service;

    public CommentRobotDBUtil(Context context) {
        super(context);
    }

    public static CommentRobotDBUtil getInstance(Context context) {
        if (service == null) {
            service = new CommentRobotDBUtil(context);
        }

        return service;
    }

    //判断是否存在

    public boolean isexist(String SysID)
    {
        boolean check=false;

        // 空 ID 不会匹配任何记录
        if (SysID == null) {
            return check;
        }

        // An aggregate count returns exactly one row even when nothing matches, so countNum is 0
        // on a miss.
        String sql="select ifnull(count(SysID),0) as countNum from CommentRobot where SysID = ?";
        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{SysID});
        if (cursor.moveToFirst()) {
            int result= cursor.getInt(cursor.getColumnIndex("countNum"));
            cursor.close();

            // Any positive count counts as present, including duplicate SysIDs.
            if(result<=0)
            {
               check=false;
            }else
            {
                check=true;
            }
        } else {
            cursor.close();
        }

        return check;
    }

    //添加评论表记录
    public boolean insert(XmlCommentRobot obj) {
        try {
            ContentValues values = new ContentValues();
            values.put("SysID", obj.SysID);
            values.put("MContext", obj.MContext);
            SQLiteDatabase db = getWritableDatabase();
            // Returns true unless an exception is thrown. In that case its message goes to
            // ShowErrorInfo and the result is false.
            db.insert(TABLE_NAME, null, values);
            db.close();

            return true;
        } catch (Exception e) {
            CommFunClass.ShowErrorInfo(e.getMessage());
            return false;
        }
    }

    //修改
    public boolean update(XmlCommentRobot obj) {

        if (isexist(obj.SysID)) {
            ContentValues values = new ContentValues();
            values.put("SysID", obj.SysID);
            values.put("MContext", obj.MContext);
            SQLiteDatabase db = getWritableDatabase();
            // Rewrites every row with this SysID. SysID is set to its own value, so only MContext
            // really changes.
            db.update(TABLE_NAME, values, "SysID = ?", new String[]{obj.SysID});
            db.close();
            return true;
        } else {
            // An unknown SysID becomes a new row, so update can be called without checking isexist
            // first.
            return this.insert(obj);
        }
    }

    public List<XmlCommentRobot> getLocalDB() {
        List<XmlCommentRobot> list = new ArrayList<XmlCommentRobot>();
        String sql = "select * from CommentRobot";
        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{});

        // moveToFirst guards the do-while so an empty table yields an empty list, and otherwise
        // every row is read once.
        if (cursor.moveToFirst()) {
            do {
                XmlCommentRobot obj = new XmlCommentRobot();
                obj.SysID = cursor.getString(cursor.getColumnIndex("SysID"));
                obj.MContext = cursor.getString(cursor.getColumnIndex("MContext"));
                list.add(obj);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

}
