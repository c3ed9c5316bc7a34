package air.com.bobi.kidstar;

import static org.junit.Assert.assertTrue;

import air.com.bobi.kidstar.bean.BehaviorBean;
import air.com.bobi.kidstar.db.DbManager;

import android.os.AsyncTask;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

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

	/** Runs the main looper until the condition holds (20 s at most); background tasks and threads work meanwhile. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	/** Waits for the AsyncTasks started so far: they run one at a time, so an empty one queued after them ends last. */
	public static void drainAsyncTasks() throws Exception {
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... none) {
				return null;
			}
		}.execute().get();
	}

	/** A custom behaviour in use, as BehaviourEdActivity stores one. */
	public static BehaviorBean customBehaviour(String childId, String name) {
		BehaviorBean bean = new BehaviorBean();
		bean.childId = childId;
		bean.behName = name;
		bean.behurl = "user_defined.png";
		bean.type = 1;
		bean.cupname = "你真棒";
		bean.isUse = 1;
		return bean;
	}

	private static void clear(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}
}
