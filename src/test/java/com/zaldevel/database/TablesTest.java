/*
 * Exercises three local database helpers against the app singleton, each got through getInstance
 * with the application. Push records merge on their URL and are read back in pages, and
 * comment-robot lines merge on SysID. City rows feed lookups by id, name, parent and pinyin. The
 * location callback then fills currentLocation from those rows, and a city that is not in the
 * table comes back as ID 100000 or short name 未知.
 */
package com.zaldevel.database;

import static org.junit.Assert.*;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.putong.AppHarness;
import com.zaldevel.xmlparser.XmlAppPush;
import com.zaldevel.xmlparser.XmlCommentRobot;
import com.zaldevel.xmlparser.XmlGetCity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/** The tables no screen uses: pushes, comment robot lines, cities and the location filled from them. */
@RunWith(RobolectricTestRunner.class)
public class TablesTest {
    { AppHarness.server(); }
    /**
     * The initializer above runs before this field, so the harness server and app.homepage exist
     * when BaseApplication is reached.
     */
    private final BaseApplication app = BaseApplication.getInstance();

    @Test
    public void appPushUpdatesByUrlAndPages() {
        AppPushDBUtil pushes = AppPushDBUtil.getInstance(app);
        XmlAppPush push = new XmlAppPush();
        push.Title = "新课程";
        push.MContext = "短文朗读";
        push.URL = "zhappurl://putong_studyarticle.com?pid=3";
        // Both updates carry the same URL, so the second rewrites the first row instead of adding
        // one, and the page of 20 holds a single push.
        assertTrue(pushes.update(push));
        push.Title = "新课程上线";
        assertTrue(pushes.update(push));
        List<XmlAppPush> page = pushes.getLocalDB(1, 20);
        assertEquals(1, page.size());
        assertEquals("新课程上线", page.get(0).Title);
        // Page 2 of size 20 starts past the single row, so it is empty.
        assertTrue(pushes.getLocalDB(2, 20).isEmpty());
    }

    @Test
    public void commentRobotUpdatesById() {
        CommentRobotDBUtil robot = CommentRobotDBUtil.getInstance(app);
        XmlCommentRobot line = new XmlCommentRobot();
        line.SysID = "5";
        line.MContext = "读得真好";
        // Checked before any update, so the row found later comes from this test.
        assertFalse(robot.isexist("5"));
        robot.update(line);
        line.MContext = "继续加油";
        // Same SysID with new text: the line is replaced, leaving one row with the later text.
        robot.update(line);
        assertTrue(robot.isexist("5"));
        List<XmlCommentRobot> all = robot.getLocalDB();
        assertEquals(1, all.size());
        assertEquals("继续加油", all.get(0).MContext);
    }

    /**
     * Only id, names, parent, level and pinyin vary; coordinates, sort and first letter are the
     * same for every row.
     */
    private static XmlGetCity city(String id, String name, String parent, String shortName, String level, String pym) {
        XmlGetCity c = new XmlGetCity();
        c.Id = id; c.Areaname = name; c.Parentid = parent; c.Shortname = shortName;
        c.Lng = "113.26"; c.Lat = "23.13"; c.Level = level; c.Sort = "1"; c.First = "G"; c.Pym = pym;
        return c;
    }

    @Test
    public void citiesAndTheLocationFilledFromThem() {
        CitysDBUtil citys = CitysDBUtil.getInstance(app);
        assertFalse(citys.isExists());
        assertTrue(citys.insert(city("440000", "广东省", "0", "广东", "1", "guangdong")) > 0);
        citys.insert(city("440100", "广州市", "440000", "广州", "2", "guangzhou"));
        assertTrue(citys.isExists());
        // Of the two rows only the province, whose Parentid is 0, counts as a parent, and the city
        // is listed under it.
        assertEquals(1, citys.getParent().size());
        assertEquals("广州市", citys.getByParent("440000").get(0).get("AREANAME"));
        // The short name is matched and the id comes back as an Integer.
        assertEquals(Integer.valueOf(440100), citys.getIdByName("广州"));
        assertEquals("广州", citys.getCityName("440100"));
        // Both rows' pinyin begins with guang, yet the list holds one entry.
        assertEquals(1, citys.getList("guang").size());
        // A city missing from the table still yields a map, with ID 100000.
        Map<String, Object> unknown = citys.getByCityName("拉萨市");
        assertEquals("100000", unknown.get("ID"));
        assertEquals("未知", citys.getByCityID("540100").get("SHORTNAME"));

        // The callback looks up the city name, so currentLocation takes 440100 and the short name
        // from the row inserted above. Its fields are read by reflection.
        app.getLocatiionData.onGetBaiduLoc(23.13, 113.26, "广东省", "广州市", "天河区");
        assertEquals("440100", ReflectionHelpers.getField(app.currentLocation, "cityNo"));
        assertEquals("广州", ReflectionHelpers.getField(app.currentLocation, "shortName"));
        // Lhasa has no row, so cityNo falls back to 100000.
        app.getLocatiionData.onGetBaiduLoc(29.65, 91.1, "西藏自治区", "拉萨市", "城关区");
        assertEquals("100000", ReflectionHelpers.getField(app.currentLocation, "cityNo"));
        // Zero coordinates and empty names give short name 未知 and long name 未知城市.
        app.getLocatiionData.onGetBaiduLoc(0, 0, "", "", "");
        assertEquals("未知", ReflectionHelpers.getField(app.currentLocation, "shortName"));
        assertEquals("未知城市", ReflectionHelpers.getField(app.currentLocation, "longName"));
    }
}
