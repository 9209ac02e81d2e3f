package cn.melleza.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code, as on a device: Robolectric's default shadow keeps tab specs in a
 * list and never adds the tab indicator views that BuddyList styles.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** Lets TabSpec keep its indicator and content, which the default shadow drops. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
