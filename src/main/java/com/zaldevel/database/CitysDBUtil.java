/*
 * Reads and writes the Citys table through the SQLite database that BaseDBUtil supplies, and keeps
 * one shared instance per process. Rows carry a Level: Level 1 rows act as parents, and Level 2
 * rows point to them through Parentid. Most lookups copy a row into a HashMap keyed by upper-case
 * column names; getCityIdToInfo instead uses the table's own casing and string coordinates.
 * getByCityName and getByCityID never return null, because they fall back to a fixed record with
 * ID "100000" and the names 未知城市/未知. insert copies one parsed XmlGetCity into a new row.
 */
package com.zaldevel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldevel.baseclass.BaseDBUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.xmlparser.XmlGetCity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Title: 操作城市</p>
 * <p>Description: 《Citys》表</p>
 */
public class CitysDBUtil extends BaseDBUtil {

    /**
     * Table name passed to SQLiteDatabase.insert. The SQL strings in this class spell out "Citys"
     * on their own.
     */
    public static final String TABLE_NAME = "Citys";

    /**
     * Created lazily by getInstance and then reused, so only the Context from the first call
     * builds the instance.
     */
    private static CitysDBUtil service;

    public CitysDBUtil(Context context) {
        super(context);
    }

    public static CitysDBUtil getInstance(Context context) {
        if (service == null) {
            service = new CitysDBUtil(context);
        }

        return service;
    }

    //是否有数据
    public boolean isExists()
    {
        final String sql = "select Id from Citys";
        // moveToFirst succeeds once any row exists, so an empty table gives false.
        return getWritableDatabase().rawQuery(sql, new String[]{}).moveToFirst();
    }

    public Map<String, Object> getCityByName(String name){
        Map<String, Object> map = new HashMap<String, Object>();
        // The same name is bound to both placeholders, so either the full or the short name
        // matches. Only the first matching row is copied.
        final String sql = "select * from Citys where Areaname = ? or Shortname = ? ";
        Cursor cursor = getWritableDatabase().rawQuery(sql, new String[]{name,  name});

        // On a miss the map stays empty rather than null, so callers must test isEmpty() instead
        // of null.
        if (cursor.moveToFirst()) {
            map.put("ID", cursor.getInt(cursor.getColumnIndex("Id")));
            map.put("AREANAME", cursor.getString(cursor.getColumnIndex("Areaname")));
            map.put("PARENTID", cursor.getInt(cursor.getColumnIndex("Parentid")));
            map.put("SHORTNAME", cursor.getString(cursor.getColumnIndex("Shortname")));
            map.put("LNG", cursor.getDouble(cursor.getColumnIndex("Lng")));
            map.put("LAT", cursor.getDouble(cursor.getColumnIndex("Lat")));
            map.put("LEVEL", cursor.getInt(cursor.getColumnIndex("Level")));
            map.put("SORT", cursor.getInt(cursor.getColumnIndex("Sort")));
            map.put("FIRST", cursor.getString(cursor.getColumnIndex("First")));
            map.put("PYM", cursor.getString(cursor.getColumnIndex("Pym")));
        }

        cursor.close();

        return map;
    }

    //通过城市名获取城市ID
    public Integer getIdByName(String name) {
        // Stays null when no row matches, so callers get null rather than 0.
        Integer cityId = null;
        final String sql = "select Id from Citys where Areaname = ? or Shortname = ? ";
        Cursor cursor = getWritableDatabase().rawQuery(sql, new String[]{name, name});

        if (cursor.moveToFirst()) {
            cityId = cursor.getInt(cursor.getColumnIndex("Id"));
        }

        cursor.close();

        return cityId;
    }

    //通过城市ID获取城市简称
    public String getCityName(String id) {
        // Stays "" on a miss or after a swallowed exception, which is different from the 未知
        // returned for the sentinel id.
        String cityname="";
        try {
            // An empty id or "100000" returns 未知 without querying. "100000" is also the ID the
            // fallback records in getByCityName and getByCityID carry.
            if (CommFunClass.IsEmpty(id)||id.equals("100000"))
            {
                cityname="未知";
            }
            else {

                final String sql = "select Shortname from Citys where Id=? ";
                Cursor cursor = getWritableDatabase().rawQuery(sql, new String[]{id});

                if (cursor.moveToFirst()) {
                    cityname = cursor.getString(cursor.getColumnIndex("Shortname"));
                }

                cursor.close();
            }
        }catch (Exception e)
        {

        }

        return cityname;
    }

    //获取父级列表
    public List<Map<String, Object>> getParent() {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>(); ;
        // Only Level 1 rows are read, sorted by First and then by Sort among rows with the same
        // First.
        final String sql  ="select * from Citys where Level = 1  order by First,Sort";
        Cursor c = getWritableDatabase().rawQuery(sql, new String[]{});

        // A fresh cursor starts before the first row, so moveToNext visits every row. No rows
        // gives an empty list.
        while (c.moveToNext()) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("ID", c.getInt(c.getColumnIndex("Id")));
            map.put("AREANAME", c.getString(c.getColumnIndex("Areaname")));
            map.put("PARENTID", c.getInt(c.getColumnIndex("Parentid")));
            map.put("SHORTNAME", c.getString(c.getColumnIndex("Shortname")));
            map.put("LNG", c.getDouble(c.getColumnIndex("Lng")));
            map.put("LAT", c.getDouble(c.getColumnIndex("Lat")));
            map.put("LEVEL", c.getInt(c.getColumnIndex("Level")));
            map.put("SORT", c.getInt(c.getColumnIndex("Sort")));
            map.put("FIRST", c.getString(c.getColumnIndex("First")));
            map.put("PYM", c.getString(c.getColumnIndex("Pym")));

            data.add(map);
        }

        c.close();

        return data;
    }

    //通过父级查询子级
    public List<Map<String, Object>> getByParent(String pid) {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>(); ;
        // Returns only Level 2 rows whose Parentid equals pid, in the same First-then-Sort order
        // as getParent.
        final String sql  ="select * from Citys where Level = 2 and Parentid = ?  order by First,Sort";
        Cursor c = getWritableDatabase().rawQuery(sql, new String[]{pid});

        while (c.moveToNext()) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("ID", c.getInt(c.getColumnIndex("Id")));
            map.put("AREANAME", c.getString(c.getColumnIndex("Areaname")));
            map.put("PARENTID", c.getInt(c.getColumnIndex("Parentid")));
            map.put("SHORTNAME", c.getString(c.getColumnIndex("Shortname")));
            map.put("LNG", c.getDouble(c.getColumnIndex("Lng")));
            map.put("LAT", c.getDouble(c.getColumnIndex("Lat")));
            map.put("LEVEL", c.getInt(c.getColumnIndex("Level")));
            map.put("SORT", c.getInt(c.getColumnIndex("Sort")));
            map.put("FIRST", c.getString(c.getColumnIndex("First")));
            map.put("PYM", c.getString(c.getColumnIndex("Pym")));

            data.add(map);
        }

        c.close();

        return data;
    }

    //通过城市名获取信息
    public  Map<String, Object> getByCityName(String cityname) {
        // Null here means no row was found, which the second try block replaces with the fallback
        // record.
        Map<String, Object> map =null;
        try {
            // An empty name, or the fallback's own AREANAME, skips the query. Passing the fallback
            // name back in therefore returns the same fallback record.
            if(CommFunClass.IsEmpty(cityname)|| cityname.equals("未知城市")) {
                map=new HashMap<>();
            }
            else {
                // SQLite column names are case-insensitive, so AREANAME here matches the Areaname
                // column.
                final String sql = "select * from Citys where AREANAME=? ";
                Cursor c = getWritableDatabase().rawQuery(sql, new String[]{cityname});

                if (c.moveToFirst()) {
                    map = new HashMap<String, Object>();
                    // ID is read as a String here, while get, getParent and getList store it as an
                    // Integer. Callers mixing the two must not compare the values directly.
                    map.put("ID", c.getString(c.getColumnIndex("Id")));
                    map.put("AREANAME", c.getString(c.getColumnIndex("Areaname")));
                    map.put("SHORTNAME", c.getString(c.getColumnIndex("Shortname")));
                    map.put("LNG", c.getDouble(c.getColumnIndex("Lng")));
                    map.put("LAT", c.getDouble(c.getColumnIndex("Lat")));
                }
                c.close();
            }
        }catch (Exception e){}
        try {
            // A miss or a failed query leaves map null; it gets the fallback as well.
            if (map == null || map.isEmpty())
            {
                // For example, getByCityName("") or a name with no row ends here and yields ID
                // "100000", AREANAME 未知城市, SHORTNAME 未知 and 0.0 for both coordinates.
                map=new HashMap<>();
                map.put("ID","100000");
                map.put("AREANAME","未知城市");
                map.put("SHORTNAME","未知");
                map.put("LNG",(double)0);
                map.put("LAT",(double)0);
            }
        }catch (Exception e){}
        return map;
    }

    //通过城市ID获取信息
    public  Map<String, Object> getByCityID(String cityid) {
        Map<String, Object> map =null;
        try {
            // "0" is handled like an empty id, so it also ends in the fallback record below.
            if(CommFunClass.IsEmpty( cityid)|| cityid.equals("0")) {
                map=new HashMap<>();
            }
            else {
                final String sql = "select * from Citys where Id=? ";
                Cursor c = getWritableDatabase().rawQuery(sql, new String[]{cityid});

                if (c.moveToFirst()) {
                    map = new HashMap<String, Object>();
                    map.put("ID", c.getString(c.getColumnIndex("Id")));
                    map.put("AREANAME", c.getString(c.getColumnIndex("Areaname")));
                    map.put("SHORTNAME", c.getString(c.getColumnIndex("Shortname")));
                    map.put("LNG", c.getDouble(c.getColumnIndex("Lng")));
                    map.put("LAT", c.getDouble(c.getColumnIndex("Lat")));
                }
                c.close();
            }
        }catch (Exception e){}
        try {
            // Same fallback record as getByCityName, so a miss on either lookup yields identical
            // maps.
            if (map == null || map.isEmpty())
            {
                map=new HashMap<>();
                map.put("ID","100000");
                map.put("AREANAME","未知城市");
                map.put("SHORTNAME","未知");
                map.put("LNG",(double)0);
                map.put("LAT",(double)0);
            }
        }catch (Exception e){}
        return map;
    }

    //通过城市ID获取信息
    public  Map<String, Object> getCityIdToInfo(String cityid) {
        Map<String, Object> map =null;
        try {
            // Uses the same guard as getByCityID but has no fallback. It returns null for an empty
            // id, "0", a miss or a swallowed exception.
            boolean isempty = CommFunClass.IsEmpty(cityid) || cityid.equals("0");

            if(!isempty) {
                final String sql = "select * from Citys where Id=? ";
                Cursor c = getWritableDatabase().rawQuery(sql, new String[]{cityid});
                if (c.moveToFirst()) {
                    map = new HashMap<String, Object>();
                    // Keys keep the table's casing, and Lng/Lat are read as Strings. Code written
                    // for the upper-case maps will not find these keys.
                    map.put("Id", c.getString(c.getColumnIndex("Id")));
                    map.put("Areaname", c.getString(c.getColumnIndex("Areaname")));
                    map.put("Shortname", c.getString(c.getColumnIndex("Shortname")));
                    map.put("Lng", c.getString(c.getColumnIndex("Lng")));
                    map.put("Lat", c.getString(c.getColumnIndex("Lat")));
                }
                c.close();
            }
        }catch (Exception e)
        {}

        return map;
    }

    //通过主键获取对象
    public Map<String, Object> get(String id) {
        // Null on a miss. There is no try block, so database errors reach the caller, unlike
        // getByCityID.
        Map<String, Object> map = null;

        final String sql = "select * from Citys where Id = ?";
        Cursor c = getWritableDatabase().rawQuery(sql, new String[]{id});
        if (c.moveToFirst()) {
            map = new HashMap<String, Object>();
            map.put("ID", c.getInt(c.getColumnIndex("Id")));
            map.put("AREANAME", c.getString(c.getColumnIndex("Areaname")));
            map.put("PARENTID", c.getInt(c.getColumnIndex("Parentid")));
            map.put("SHORTNAME", c.getString(c.getColumnIndex("Shortname")));
            map.put("LNG", c.getDouble(c.getColumnIndex("Lng")));
            map.put("LAT", c.getDouble(c.getColumnIndex("Lat")));
            map.put("LEVEL", c.getInt(c.getColumnIndex("Level")));
            map.put("SORT", c.getInt(c.getColumnIndex("Sort")));
            map.put("FIRST", c.getString(c.getColumnIndex("First")));
            map.put("PYM", c.getString(c.getColumnIndex("Pym")));
        }

        c.close();

        return map;
    }

    /**
     * 获取列表
     * @param keyword 查询关键字
     */
    public List<Map<String, Object>> getList(String keyword) {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>(); ;
        // Level > 1 leaves out the top-level parent rows. The keyword may match pinyin, short name
        // or full name.
        final String sql  ="select * from Citys where Level > 1 and " +
                "(Pym like ? or Shortname like ? or Areaname like ?) " +
                "order by First,Sort";
        // The keyword is wrapped in % for a substring match. For example, "an" matches any Pym
        // containing "an", and an empty keyword gives "%%", which matches every row whose column
        // is not null.
        Cursor c = getWritableDatabase().rawQuery(sql, new String[]{"%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%"});
        while (c.moveToNext()) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("ID", c.getInt(c.getColumnIndex("Id")));
            map.put("AREANAME", c.getString(c.getColumnIndex("Areaname")));
            map.put("PARENTID", c.getInt(c.getColumnIndex("Parentid")));
            map.put("SHORTNAME", c.getString(c.getColumnIndex("Shortname")));
            map.put("LNG", c.getDouble(c.getColumnIndex("Lng")));
            map.put("LAT", c.getDouble(c.getColumnIndex("Lat")));
            map.put("LEVEL", c.getInt(c.getColumnIndex("Level")));
            map.put("SORT", c.getInt(c.getColumnIndex("Sort")));
            map.put("FIRST", c.getString(c.getColumnIndex("First")));
            map.put("PYM", c.getString(c.getColumnIndex("Pym")));

            data.add(map);
        }

        c.close();

        return data;
    }

    //新增信息
    public int insert(XmlGetCity obj)
    {
        // Stays 0 when any step throws, because the exception is swallowed.
        int result = 0;

        try {
            ContentValues values = new ContentValues();

            values.put("Id", obj.Id);
            values.put("Areaname", obj.Areaname);
            values.put("Parentid", obj.Parentid);
            values.put("Shortname", obj.Shortname);
            values.put("Lng", obj.Lng);
            values.put("Lat", obj.Lat);
            values.put("Level", obj.Level);
            values.put("Sort", obj.Sort);
            values.put("First", obj.First);
            values.put("Pym", obj.Pym);

            SQLiteDatabase db = getWritableDatabase();
            db.insert(TABLE_NAME, null, values);

            // last_insert_rowid() gives the same value on every row of this query, so reading the
            // first row is enough.
            Cursor c = db.rawQuery("select last_insert_rowid() from " + TABLE_NAME, null);
            int rowId = c.moveToFirst() ? c.getInt(0) : 0;

            // The database is closed after the row id has been read, because the query above needs
            // the same connection.
            db.close();
            result = rowId;
        } catch (Exception e) {
        }

        return result;
    }

}
