/*
 * Lets the user switch a daily reminder on or off and pick its time, keeping the choices in
 * SharedPreferences and scheduling a repeating broadcast to AlarmReceiver. initLayout restores the
 * stored switch state and time text. The switch only enables or disables the time row. Picking a
 * time in the TimePickerDialog stores the hour, the minute, the "HH:MM" text and the milliseconds
 * since midnight. It then calls setAlarm, which works out the next occurrence of that time and
 * registers an alarm repeating every DAY.
 */
package air.com.bobi.kidstar.activity;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;
import air.com.bobi.kidstar.controller.utils.ToastUtil;
import air.com.bobi.kidstar.tools.AlarmReceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bobi.kidstar.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 功能：每日提醒设置
 */
public class EveryDayRemindActivity extends BaseActivity{

    /**1天的时间毫秒数*/
    public static final long DAY = 24 * 60 * 60 * 1000;

    /**记录是否打开每日提醒CheckBox的SharedPreferences键*/
    public static final String EVERYDAY_REMIND_OPEN = "EveryDayRemind_Open";
    /**记录EveryDayRemindTime的SharedPreferences键*/
    public static final String EVERYDAY_REMIND_TIME = "EveryDayRemind_RemindTime";
    /**记录EveryDayRemindHour的SharedPreferences键*/
    public static final String EVERYDAY_REMIND_HOUR = "EveryDayRemind_Hour";
    /**
     * Key for the chosen minute, stored next to EVERYDAY_REMIND_HOUR whenever a time is picked.
     */
    public static final String EVERYDAY_REMIND_MINUTE = "EveryDayRemind_Minute";

    /**记录每天定时提醒的时间毫秒数*/
    public static final String EVERYDAY_REMIND_MILLISECOND_TIME = "EveryDayRemind_MillisecondTime";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.every_day_remind);
        // Registers with the application's activity list; onDestroy removes it again.
        MyAppliction.getInstance().addActivity(this);

        //初始化布局
        initLayout();
    }

    /**
     * 功能：初始化标题栏
     */
    @Override
    public void initTitleLayout() {
        super.initTitleLayout();

        TextView title=(TextView)findViewById(R.id.tv_top_title);
        TextView save=(TextView)findViewById(R.id.tv_title_save);
        ImageView setting=(ImageView)findViewById(R.id.iv_setting);
        setting.setVisibility(View.GONE);
        save.setVisibility(View.GONE);
        title.setText(getString(R.string.title_everydayremind));
    }


    @Override
    public void initLayout() {
        super.initLayout();
        //初始化标题栏布局
        initTitleLayout();

        final CheckBox cb_remind=(CheckBox)findViewById(R.id.cb_remind);
        //取出存储的每日提醒打开状态(默认为false)
        boolean isOpen=SharedPreferencesUtil.getBoolean(EVERYDAY_REMIND_OPEN);
        //设置CheckBox的按钮状态
        cb_remind.setChecked(isOpen);

        //获取存储的时间提醒时间
        TextView tv_time=(TextView)findViewById(R.id.tv_time);
        // Falls back to "20:00" before any time has been picked; the picker later splits this text
        // on ':' to get its initial hour and minute.
        String time=SharedPreferencesUtil.getString(EVERYDAY_REMIND_TIME, "20:00");
        tv_time.setText(time);

        //根据CheckBox开关按钮决定提醒时间按钮是否可使用
        findViewById(R.id.rl_time).setEnabled(SharedPreferencesUtil.getBoolean(EVERYDAY_REMIND_OPEN));


        //开关按钮监听器
        cb_remind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the preference and the time row's enabled state change here; the switch
                // itself neither sets nor cancels an alarm.
                SharedPreferencesUtil.putBoolean(EVERYDAY_REMIND_OPEN, isChecked);
                if(isChecked){//打开提醒开关
                    findViewById(R.id.rl_time).setEnabled(true);
                }else{//关闭提醒开关
                    findViewById(R.id.rl_time).setEnabled(false);
                }

            }
        });

        // 提醒时间设置
        findViewById(R.id.rl_time).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens in 24-hour mode (last argument true), preset from the hour and minute
                // parsed out of the current tv_time text, e.g. "20:00" gives 20 and 0.
                new TimePickerDialog(EveryDayRemindActivity.this, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        int mHour = hourOfDay;
                        int mMinute = minute;
                        /** 保存选择的时和分 **/
                        SharedPreferencesUtil.putInt(EVERYDAY_REMIND_HOUR, mHour);
                        SharedPreferencesUtil.putInt(EVERYDAY_REMIND_MINUTE, mMinute);

                        /*** 显示时间调整为HH:MM格式 ***/
                        String newTime="";
                        // Pads single-digit parts with a leading zero, e.g. hour 7 and minute 5
                        // become "07:05"; the four branches cover every hour/minute combination.
                        if(hourOfDay<10 && minute<10){
                            newTime="0"+hourOfDay+":"+"0"+minute;
                        }else if(hourOfDay<10){
                            newTime="0"+hourOfDay+":"+minute;
                        }else if(minute<10){
                            newTime=hourOfDay+":"+"0"+minute;
                        }else if(hourOfDay>=10 && minute>=10){
                            newTime=hourOfDay+":"+minute;
                        }
                        ((TextView)findViewById(R.id.tv_time)).setText(newTime);
                        SharedPreferencesUtil.putString(EVERYDAY_REMIND_TIME, newTime);
                        // Milliseconds since midnight, computed in int: the largest value, 23:59,
                        // is 86,340,000, well inside int range.
                        SharedPreferencesUtil.putLong(EVERYDAY_REMIND_MILLISECOND_TIME, hourOfDay*60*60*1000 + minute*60*1000);

                        // 新的提醒时间设置
                        setAlarm(mHour,mMinute);
                    }
                }, Integer.parseInt(((TextView) findViewById(R.id.tv_time)).getText().toString().split(":")[0]),
                        Integer.parseInt(((TextView) findViewById(R.id.tv_time)).getText().toString().split(":")[1]), true).show();
            }
        });

    }

    /**
     * 功能：释放内存
     */
    @Override
    public void recycleMemoryCache() {
        super.recycleMemoryCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 功能：标题栏左侧的点击方法(返回键功能)
     */
    @Override
    public void onTitleLeft(View v) {
        // Finishes first, then applies the slide-back animation used for leaving this screen.
        finish();
        overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
    }

    /**
     * 功能：设置闹钟方法
     */
    private void setAlarm(int mHour, int mMinute) {
    	 //new一个intent对象，参数1是上下文，参数2是广播接收器的class
    	Intent intent = new Intent(this, AlarmReceiver.class); 
    	
    	// 创建一个PendingIntent对象作为通知，通知将意图作为AlarmReceiver广播机制；
        // PendingIntent.getBroadcast()方法是得到一个PendingIntent广播
    	PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
    	
    	/** 得到系统当前时间 **/
    	long firstTime = SystemClock.elapsedRealtime();// 开机到现在的毫秒数（包括手机睡眠时间）
        // The chosen time is compared with wall-clock now, while firstTime above is on the
        // boot-based clock that the alarm is actually scheduled on.
        long systemTime = System.currentTimeMillis();//得到的是1970/1/1到现在的毫秒时间

        Calendar calendar = Calendar.getInstance();
        // The zone is set before the instant, so the date, hour and minute below are read as GMT+8
        // clock time whatever the device zone is.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        //获取系统的日期
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Keeps today's GMT+8 date and replaces only the clock fields, so selectTime is today at
        // the chosen time with seconds and milliseconds zeroed.
        calendar.set(Calendar.MINUTE, mMinute);// 控制分
        calendar.set(Calendar.HOUR_OF_DAY, mHour);//控制时间
        calendar.set(Calendar.SECOND, 0);       // 秒， 控制妙
        calendar.set(Calendar.MILLISECOND, 0); // 毫秒 控制毫妙

        long selectTime=calendar.getTimeInMillis();

        //如果选择时间早于当前时间，定时时间推迟一天
        if(systemTime>selectTime){
            // A time already past rolls to the same time tomorrow: at 21:30, picking 20:00 gives
            // 20:00 tomorrow, 22.5 hours (81,000,000 ms) ahead.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            selectTime=calendar.getTimeInMillis();
        }

        // 计算现在时间到设定时间的时间差
        long time = selectTime-systemTime;
        // Adds the same delay to the boot-based clock, so the alarm fires when wall-clock time
        // reaches selectTime.
        firstTime += time;

        // 选择的时间仍早于当前时间时，直接使用选择的时间
        if(selectTime < systemTime) {
            firstTime = selectTime ;
        }

    	// 进行闹铃注册
       AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
       // ELAPSED_REALTIME_WAKEUP counts from boot, which is why firstTime is elapsedRealtime plus
       // the delay. The PendingIntent is built from the same intent and request code each time, so
       // AlarmManager replaces any earlier alarm rather than adding a second one.
       am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, DAY, sender);

        ToastUtil.showMsg(getString(R.string.everydayremind_setting_success));
       
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate, so the application list doesn't keep a finished
        // activity.
        MyAppliction.getInstance().removeActivity(this);
        System.gc();
    }
}
