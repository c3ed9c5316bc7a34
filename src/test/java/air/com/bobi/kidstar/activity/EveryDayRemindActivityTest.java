/*
 * Robolectric tests for the daily reminder. The repeating alarm is set from the reminder screen or
 * on first launch; firing it posts the notification, and a boot broadcast schedules it again.
 * setUp moves the default time zone to GMT-12 and tearDown restores it. The helpers work on the
 * shadowed AlarmManager: pick sets a time, reboot cancels every alarm and sends BOOT_COMPLETED,
 * and onlyAlarmAt checks the single alarm's type, interval and GMT+8 due time.
 */
package air.com.bobi.kidstar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.bobi.kidstar.TestState;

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
import java.util.TimeZone;

import org.junit.After;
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

/** The daily reminder: set on the reminder screen, posted by AlarmReceiver, set again after a reboot. */
@RunWith(RobolectricTestRunner.class)
public class EveryDayRemindActivityTest {
	/**
	 * These service handles are fetched anew for each test instance from the application
	 * Robolectric creates.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	private final ShadowAlarmManager alarms = shadowOf(am);
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		TestState.reset();
		// a device far from GMT+8: its date differs from GMT+8's for 20 hours of each day
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-12"));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void remindsEachDayAtThePickedTime() {
		SettingActivityNew settings = Robolectric.buildActivity(SettingActivityNew.class).setup().get();
		settings.findViewById(R.id.rl_everyday_call).performClick();
		// The reminder screen is built from the intent the settings row started.
		EveryDayRemindActivity remind = Robolectric.buildActivity(EveryDayRemindActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		CheckBox on = (CheckBox) remind.findViewById(R.id.cb_remind);
		// Checking the box turns the reminder on; picking 7:05 then leaves exactly one alarm due
		// at 07:05.
		on.performClick();
		pick(remind, 7, 5);
		assertEquals("07:05", ((TextView) remind.findViewById(R.id.tv_time)).getText().toString());
		ScheduledAlarm alarm = onlyAlarmAt(7, 5);

		// Firing the alarm posts notification 1 with the reminder text; its content intent opens
		// MainActivity.
		alarms.fireAlarm(alarm);
		ShadowLooper.idleMainLooper();
		Notification posted = shadowOf(nm).getNotification(1);
		assertEquals("叮，叮，该给孩子加星星咯", shadowOf(posted).getContentText());
		assertEquals(MainActivity.class.getName(),
				shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

		// With the box unchecked, notifications are cleared first, so any new one would be
		// counted. Firing the next scheduled alarm then must post none.
		on.performClick();
		nm.cancelAll();
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();
		assertEquals(0, shadowOf(nm).size());

		// Turned back on, the reminder survives a reboot with its 07:05 time.
		on.performClick();
		reboot();
		onlyAlarmAt(7, 5);
	}

	/** The first launch's reminder, at the screen's 20:00, posts, survives a reboot, and a picked time replaces it. */
	@Test
	public void firstLaunchReminderPostsAndIsReplacedByAPickedTime() {
		// Launching MainActivity alone schedules the 20:00 reminder.
		Robolectric.buildActivity(MainActivity.class).setup();
		alarms.fireAlarm(onlyAlarmAt(20, 0));
		ShadowLooper.idleMainLooper();
		assertEquals(1, shadowOf(nm).size());

		reboot();
		onlyAlarmAt(20, 0);
		EveryDayRemindActivity remind = Robolectric.buildActivity(EveryDayRemindActivity.class).setup().get();
		// The reminder screen then shows that reminder as on at 20:00.
		assertTrue(((CheckBox) remind.findViewById(R.id.cb_remind)).isChecked());
		assertEquals("20:00", ((TextView) remind.findViewById(R.id.tv_time)).getText().toString());
		pick(remind, 9, 30);
		onlyAlarmAt(9, 30);
	}

	private static void pick(EveryDayRemindActivity remind, int hour, int minute) {
		remind.findViewById(R.id.rl_time).performClick();
		// The time dialog is the latest dialog; the new time is set on it and confirmed with its
		// positive button.
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Alarms are lost at boot; the system then sends BOOT_COMPLETED to the receiver. */
	private void reboot() {
		// Every scheduled alarm is cancelled to mimic the alarms lost at boot.
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			am.cancel(alarm.operation);
		}
		// Setting the package limits the broadcast to this app's receivers; idling lets the
		// receiver run.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		ShadowLooper.idleMainLooper();
	}

	/** The one alarm: daily, next due at hour:minute (GMT+8, as the app reckons). */
	private ScheduledAlarm onlyAlarmAt(int hour, int minute) {
		// Exactly one alarm may be scheduled.
		assertEquals(1, alarms.getScheduledAlarms().size());
		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// wait is the time until the alarm is due on the elapsed-realtime clock.
		long wait = alarm.triggerAtTime - SystemClock.elapsedRealtime();
		// The alarm must be an elapsed-realtime wakeup that repeats every DAY and is due within
		// the next day.
		assertTrue(alarm.type == AlarmManager.ELAPSED_REALTIME_WAKEUP && alarm.interval == EveryDayRemindActivity.DAY
				&& wait > 0 && wait <= EveryDayRemindActivity.DAY);
		Calendar due = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		// The wait is added to wall-clock time and read in GMT+8. The extra 30 s lets a due time
		// just under a minute count as that minute: 07:04:59.9 plus 30 s is 07:05:29.9, which
		// gives 7*60+5 = 425.
		due.setTimeInMillis(System.currentTimeMillis() + wait + 30000);
		assertEquals(hour * 60 + minute, due.get(Calendar.HOUR_OF_DAY) * 60 + due.get(Calendar.MINUTE));
		return alarm;
	}
}
