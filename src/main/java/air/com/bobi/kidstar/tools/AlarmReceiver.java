package air.com.bobi.kidstar.tools;

import air.com.bobi.kidstar.activity.EveryDayRemindActivity;
import air.com.bobi.kidstar.activity.MainActivity;
import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import com.bobi.kidstar.R;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Posts the daily reminder notification and, after a reboot, registers the repeating alarm again,
 * since alarms are cleared at boot.
 */
public class AlarmReceiver extends BroadcastReceiver{
	
	public static final String ACTION_ALARMRECEIVER = "action_air.com.bobi.kidstar.tools.AlarmReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("--->zy." + (intent.getAction()==null));
		// A null action (the alarms set here, by MainActivity and by the reminder screen), the
		// activity's simple name and ACTION_ALARMRECEIVER are handled the same.
		if(intent.getAction() == null || intent.getAction().equals(EveryDayRemindActivity.class.getSimpleName()) ||
			intent.getAction().equals(ACTION_ALARMRECEIVER)){
			// The switch is checked each time the alarm fires, so turning it off silences
			// reminders without cancelling the alarm.
			if(!SharedPreferencesUtil.getBoolean("EveryDayRemind_Open"))
				return;
			NotificationManager notificationManager  =  (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE); 
			Intent intentTemp = new Intent(context, MainActivity.class);
			intentTemp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentTemp, 0); 
			Notification notification = new Notification.Builder(context).setContentTitle("加星星").setContentText("叮，叮，该给孩子加星星咯").setContentIntent(pendingIntent).build();
//			使用自定义声音  
			
			notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.cup); 
			notification.icon = R.drawable.ic_logo;   
			//设置系统震动
			notification.defaults = Notification.DEFAULT_VIBRATE;  
			notification.tickerText = "来自加星星的提醒消息";  
			notification.when =  System.currentTimeMillis(); 
			notification.number =1; 
			notification.flags |= Notification.FLAG_AUTO_CANCEL;//点击清除按钮或者点击通知后会自动消除
			// Fixed id 1 means each reminder replaces the previous one instead of stacking.
			notificationManager.notify(1, notification);  
		}
		
		else if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
			if(SharedPreferencesUtil.getBoolean("EveryDayRemind_Open")){
				int mMinute = SharedPreferencesUtil.getInt("EveryDayRemind_Minute");
				int mHour = SharedPreferencesUtil.getInt("EveryDayRemind_Hour", 20); // 20:00 until a time is picked, as the reminder screen shows

				// 设置一个每天重复的闹钟  
				// No action, as the reminder screen's alarm, so a time picked later replaces this one
				Intent intentTemp = new Intent(context, AlarmReceiver.class);
				//注意 每个不同的闹钟 或者其它PendingIntent 都必须将requestCode设置不同，否则会被认为是同样的PendingIntent，从而后面注册的覆盖掉先前的
				PendingIntent sender = PendingIntent.getBroadcast(context, 0, intentTemp, 0); 
				long firstTime = SystemClock.elapsedRealtime(); 
				long systemTime = System.currentTimeMillis(); 

				Calendar calendar = Calendar.getInstance();   

				// Date, hour and minute are read in GMT+8 whatever the device zone is: the zone
				// is set before the current instant, so the fields are computed in that zone.
				calendar.setTimeZone(TimeZone.getTimeZone("GMT+8")); 
				calendar.setTimeInMillis(System.currentTimeMillis());  
				calendar.set(Calendar.MINUTE, mMinute);  
				calendar.set(Calendar.HOUR_OF_DAY, mHour);  
				calendar.set(Calendar.SECOND, 0);  
				calendar.set(Calendar.MILLISECOND, 0);  
				long selectTime = calendar.getTimeInMillis();  

				// 如果当前时间大于设置的时间，那么就从第二天的设置时间开始  
				if(systemTime > selectTime) { 
					calendar.add(Calendar.DAY_OF_MONTH, 1);  
					selectTime = calendar.getTimeInMillis();                      
				}  

				// 计算现在时间到设定时间的时间差  
				long time = selectTime - systemTime;  
				// The alarm uses ELAPSED_REALTIME_WAKEUP, so the wall-clock delay is added to time
				// since boot. Example: at 20:00 with 08:30 chosen, the delay is 12.5 h, or
				// 45,000,000 ms.
				firstTime += time;  

				if(selectTime < systemTime){//设定时间早于当前时间时，直接使用设定时间
					firstTime = selectTime;
				}
				// 进行闹铃注册
				AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime,
						AlarmManager.INTERVAL_DAY, sender); 
			}
		}

	}

}
