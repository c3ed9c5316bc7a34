package air.com.bobi.kidstar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.bobi.kidstar.TestState;
import air.com.bobi.kidstar.tools.AlarmReceiver;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bobi.kidstar.R;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

/** The daily reminder: set on the reminder screen, posted by AlarmReceiver, set again after a reboot. */
@RunWith(RobolectricTestRunner.class)
public class EveryDayRemindActivityTest {
	private Application app;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		TestState.reset();
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void remindsEachDayAtThePickedTime() {
		SettingActivityNew settings = Robolectric.buildActivity(SettingActivityNew.class).setup().get();
		settings.findViewById(R.id.rl_everyday_call).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		EveryDayRemindActivity remind = Robolectric.buildActivity(EveryDayRemindActivity.class, next).setup().get();
		CheckBox on = (CheckBox) remind.findViewById(R.id.cb_remind);
		on.performClick();
		pick(remind, 7, 5);
		assertEquals("07:05", ((TextView) remind.findViewById(R.id.tv_time)).getText().toString());
		ScheduledAlarm alarm = onlyAlarmAt(7, 5);

		alarms.fireAlarm(alarm);
		ShadowLooper.idleMainLooper();
		Notification posted = notifications.getNotification(1);
		assertEquals("叮，叮，该给孩子加星星咯", shadowOf(posted).getContentText());
		assertEquals(MainActivity.class.getName(),
				shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

		on.performClick();
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();
		assertEquals(0, notifications.size());

		on.performClick();
		reboot();
		onlyAlarmAt(7, 5);
	}

	/** The first launch turns the reminder on at the screen's 20:00; that alarm posts, survives a reboot, and a picked time replaces it. */
	@Test
	public void firstLaunchReminderPostsAndIsReplacedByAPickedTime() {
		Robolectric.buildActivity(MainActivity.class).setup();
		alarms.fireAlarm(onlyAlarmAt(20, 0));
		ShadowLooper.idleMainLooper();
		assertEquals(1, notifications.size());

		reboot();
		onlyAlarmAt(20, 0);
		EveryDayRemindActivity remind = Robolectric.buildActivity(EveryDayRemindActivity.class).setup().get();
		assertTrue(((CheckBox) remind.findViewById(R.id.cb_remind)).isChecked());
		assertEquals("20:00", ((TextView) remind.findViewById(R.id.tv_time)).getText().toString());
		pick(remind, 9, 30);
		onlyAlarmAt(9, 30);
	}

	private static void pick(EveryDayRemindActivity remind, int hour, int minute) {
		remind.findViewById(R.id.rl_time).performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Alarms are lost at boot; the system then sends BOOT_COMPLETED to the receiver. */
	private void reboot() {
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
		}
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		ShadowLooper.idleMainLooper();
	}

	/** The one scheduled alarm: daily, next due at hour:minute (GMT+8, as the app reckons) within a day. */
	private ScheduledAlarm onlyAlarmAt(int hour, int minute) {
		List<ScheduledAlarm> all = alarms.getScheduledAlarms();
		assertEquals(1, all.size());
		ScheduledAlarm alarm = all.get(0);
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		assertEquals(EveryDayRemindActivity.DAY, alarm.interval);
		long wait = alarm.triggerAtTime - SystemClock.elapsedRealtime();
		assertTrue(wait > 0 && wait <= EveryDayRemindActivity.DAY);
		Calendar due = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		due.setTimeInMillis(System.currentTimeMillis() + wait + 30000);
		assertEquals(hour * 60 + minute, due.get(Calendar.HOUR_OF_DAY) * 60 + due.get(Calendar.MINUTE));
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		return alarm;
	}
}
