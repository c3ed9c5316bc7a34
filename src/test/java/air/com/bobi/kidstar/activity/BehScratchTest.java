package air.com.bobi.kidstar.activity;

import static org.robolectric.Shadows.shadowOf;

import air.com.bobi.kidstar.TestState;
import air.com.bobi.kidstar.db.DbManager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BehScratchTest {
	@Test
	public void shots() throws Exception {
		TestState.reset();
		BehaviourEdActivity a = Robolectric.buildActivity(BehaviourEdActivity.class,
				new Intent().putExtra("action_addedit_behaviour", 0)).setup().get();
		settle();
		shot(a, "/tmp/beh_scratch/tip.png");
		a.findViewById(com.bobi.kidstar.R.id.addbehaviour_iview_close).performClick();
		settle();
		shot(a, "/tmp/beh_scratch/add.png");
		BehaviourEdActivity e = Robolectric.buildActivity(BehaviourEdActivity.class,
				new Intent().putExtra("action_addedit_behaviour", 1).putExtra("behavior", DbManager.getInstance().queryBehaviorByIsUse(1, "00000000").get(0))).setup().get();
		settle();
		e.findViewById(com.bobi.kidstar.R.id.cb_superReward).performClick();
		settle();
		shot(e, "/tmp/beh_scratch/edit.png");
		RewardsSuggestActivity r = Robolectric.buildActivity(RewardsSuggestActivity.class).setup().get();
		for (int i = 0; i < 30; i++) { settle(); Thread.sleep(20); }
		shot(r, "/tmp/beh_scratch/suggest.png");
	}

	private static void settle() throws Exception {
		for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(10); }
	}

	private static void shot(Activity a, String path) throws Exception {
		View screen = a.getWindow().getDecorView();
		int w = screen.getWidth(), h = screen.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
