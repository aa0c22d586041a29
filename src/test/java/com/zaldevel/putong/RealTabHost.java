package com.zaldevel.putong;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets TabHost run its own code under Robolectric: the default shadow keeps the tabs in a list and never switches the content views. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    /**
     * Also shadowed empty, so TabSpec runs its own code as well.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
