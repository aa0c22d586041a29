/*
 * Robolectric test of CityPickAdapter inside a PinnedHeaderListView. Three cities in two letter
 * groups are checked for title rows, row text, pinned header states and header binding, and the
 * adapter is also used as the list's scroll listener.
 */
package com.zaldevel.citypick;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaldevel.putong.AppHarness;
import com.zaldevel.views.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The city list: a title row at each group's start and a pinned header for the group on top. */
@RunWith(RobolectricTestRunner.class)
public class CityPickAdapterTest {
    { AppHarness.server(); }

    @Test
    public void groupsRowsUnderTitlesAndPinsTheHeader() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PinnedHeaderListView list = new PinnedHeaderListView(activity, Robolectric.buildAttributeSet().build());
        // The entities are given in letter order: B, then G and G.
        CityPickAdapter adapter = new CityPickAdapter(activity, Arrays.asList(new CityItemEntity("B", "北京", "北京市"),
                new CityItemEntity("G", "广州", "广东省"), new CityItemEntity("G", "深圳", "广东省")));
        list.setAdapter(adapter);
        list.setOnScrollListener(adapter);
        activity.setContentView(list);

        // Row 0 opens group B and shows its letter and area, while row 2 follows another G row and
        // has its title hidden.
        View first = adapter.getView(0, null, list), third = adapter.getView(2, null, list);
        assertEquals("B", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("北京市", ((TextView) first.findViewById(R.id.areaname)).getText().toString());
        assertEquals(View.GONE, third.findViewById(R.id.title).getVisibility());
        assertEquals("深圳", ((TextView) third.findViewById(R.id.content)).getText().toString());

        // Position 0, the last row of group B, gets 2, and positions 1 and 2, both in group G, get
        // 1.
        assertEquals(2, adapter.getPinnedHeaderState(0));
        assertEquals(1, adapter.getPinnedHeaderState(1));
        assertEquals(1, adapter.getPinnedHeaderState(2));
        View header = LayoutInflater.from(activity).inflate(R.layout.bind_city_item_header, null);
        // Binding the header for position 1 with alpha 255 shows that row's group letter, G.
        adapter.configurePinnedHeader(header, 1, 255);
        assertEquals("G", ((TextView) header.findViewById(R.id.header)).getText().toString());
        // Called directly with the first visible row at 1; the test only requires that this call
        // completes.
        adapter.onScroll(list, 1, 2, 3);
    }
}
