package com.dji.gimbal.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric keeps its own list of tabs in place of TabHost's, so the tab bar stays empty and
 * every tab's page shows at once. This shadow implements nothing, so the real TabHost runs, as
 * on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** Robolectric's TabSpec keeps the indicator to itself as well: the real one runs here. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
