/*
 * Abstract base over SQLiteOpenHelper that only forwards its arguments; subclasses supply onCreate
 * and onUpgrade, which the platform calls to build or upgrade the database.
 */
package com.zaldevel.commhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库帮助类（数据库的创建和升级由子类实现）
 */
public abstract class SQLiteLocalHelper extends SQLiteOpenHelper {

    public SQLiteLocalHelper(Context context, String name,
                             SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
