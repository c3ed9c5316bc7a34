package air.com.bobi.kidstar;

import air.com.bobi.kidstar.db.DbManager;

import java.lang.reflect.Field;

/**
 * Robolectric gives each test a new Application and data directory, but the app's singletons
 * are statics that outlive a test: tests call reset() first so that they start as a new install.
 */
public final class TestState {

	private TestState() {
	}

	public static void reset() throws Exception {
		clear(DbManager.class, "instance");
		clear(MyAppliction.class, "appliction");
	}

	private static void clear(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}
}
