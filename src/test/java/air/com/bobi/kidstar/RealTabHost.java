package air.com.bobi.kidstar;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Robolectric's own TabHost shadow fakes the tabs; this empty one, set in robolectric.properties, runs the real TabHost. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** Likewise for the real TabSpec. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
