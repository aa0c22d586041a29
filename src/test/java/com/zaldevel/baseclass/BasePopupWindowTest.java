/*
 * Robolectric tests of two popup pickers: a one-level menu that marks the current value, and a
 * two-level region picker whose child list follows the chosen group. The listeners append to
 * chosen, so each assertion checks the whole sequence of reports. row() builds an item view
 * straight from a list's adapter, so backgrounds and clicks are checked without laying out the
 * list.
 */
package com.zaldevel.baseclass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaldevel.putong.AppHarness;
import com.zaldevel.utils.R;
import com.zaldevel.xmlparser.XmlKeyList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The popup menus: a one-level list and the two-level region choice. */
@RunWith(RobolectricTestRunner.class)
public class BasePopupWindowTest {
    { AppHarness.server(); }
    /**
     * A new activity is made for each test method, because JUnit creates a new instance per test.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> chosen = new ArrayList<>();

    private static View row(View content, int list, int position) {
        ListView lv = content.findViewById(list);
        ListAdapter adapter = lv.getAdapter();
        // A null convert view makes the adapter inflate a fresh row. performClick on such a
        // detached row reaches only a listener set on the row view itself.
        return adapter.getView(position, null, lv);
    }

    @Test
    public void menuMarksTheValueAndReportsTheChosenItem() {
        BasePopupWindowMenu menu = BasePopupWindowMenu.getInstance(activity, new String[]{"男", "女"}, new String[]{"1", "2"}, "2",
                (id, name) -> chosen.add(id + name));
        View anchor = activity.getWindow().getDecorView();
        menu.showPopupMenu(anchor);
        assertTrue(menu.isShowing());
        View content = menu.getContentView();
        // The item whose id equals the current value "2" gets the check background, and the other
        // keeps the selector.
        assertEquals(R.drawable.choose_item_check, shadowOf(row(content, R.id.listView, 1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.popup_choose_item_selector, shadowOf(row(content, R.id.listView, 0).getBackground()).getCreatedFromResId());
        row(content, R.id.listView, 0).performClick();
        assertEquals(Arrays.asList("1男"), chosen);
        // Choosing item 0 reports id "1" with 男 and dismisses the menu.
        assertFalse(menu.isShowing());

        // the screen asks again with other items: it gets them and its new listener
        BasePopupWindowMenu other = BasePopupWindowMenu.getInstance(activity, new String[]{"初级", "高级"}, new String[]{"1", "2"}, "1",
                (id, name) -> chosen.add("next" + id + name));
        // getInstance is called again with new items and a new listener, and this click must reach
        // the new listener, not the first one.
        other.showPopupMenu(anchor);
        row(other.getContentView(), R.id.listView, 1).performClick();
        assertEquals(Arrays.asList("1男", "next2高级"), chosen);
    }

    private static XmlKeyList key(String code, String name) {
        XmlKeyList k = new XmlKeyList();
        k.KeyCode = code;
        k.KeyName = name;
        return k;
    }

    @Test
    public void regionShowsTheGroupsChildrenAndReportsTheChoice() {
        ArrayList<String> groups = new ArrayList<>(Arrays.asList("北京", "广东"));
        // Children are indexed by group position: 北京 has one district and 广东 two.
        List<List<XmlKeyList>> children = Arrays.asList(Arrays.asList(key("110101", "东城区")),
                Arrays.asList(key("440100", "广州"), key("440300", "深圳")));
        BasePopupWindowRegion region = BasePopupWindowRegion.getInstance(activity, groups, children,
                (group, id, name) -> chosen.add(group + id + name));
        region.showPopupMenu(activity.getWindow().getDecorView());
        View content = region.getContentView();
        ListView sub = content.findViewById(R.id.sublistView);
        // At first the child list shows the first group's single entry.
        assertEquals(1, sub.getAdapter().getCount());
        row(content, R.id.listView, 1).performClick();
        assertEquals(2, sub.getAdapter().getCount());
        // The listener gets group index 1 followed by the child's code and name.
        row(content, R.id.sublistView, 1).performClick();
        assertEquals(Arrays.asList("1440300深圳"), chosen);
        assertFalse(region.isShowing());

        // shown again, the screen selects 北京 with a district not in the list
        region.showPopupMenu(activity.getWindow().getDecorView());
        ((BasePopupWindowRegionView) content).updateShowText("北京", "西城区");
        // Choosing 北京 with a district not in the list still switches the child list back to that
        // group's one entry.
        assertEquals(1, sub.getCount());
        // the screen is opened anew, the old picker never dismissed: the new one reports to the new screen
        Activity reopened = Robolectric.buildActivity(Activity.class).setup().get();
        BasePopupWindowRegion again = BasePopupWindowRegion.getInstance(reopened, groups, children,
                (group, id, name) -> chosen.add("new" + id));
        // A picker built for the reopened activity reports to the listener passed with it.
        row(again.getContentView(), R.id.sublistView, 0).performClick();
        // The old content view, never dismissed, still reports to its first listener, giving group
        // 0 with 110101 and 东城区.
        row(content, R.id.sublistView, 0).performClick();
        assertEquals(Arrays.asList("1440300深圳", "new110101", "0110101东城区"), chosen);
    }
}
