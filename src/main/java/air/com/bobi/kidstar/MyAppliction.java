/*
 * Holds app-wide state behind a lazily built singleton: open activities, cached user and child
 * beans, and a lock flag. Activities join in addActivity, leave in removeActivity and are finished
 * together by closeActivity. onCreate, setLockFalse and startTimer clear the lock, and a delayed
 * runnable or a CountDownTimer restores it after 100 seconds from the "isJiazhang" preference.
 */
package air.com.bobi.kidstar;

import air.com.bobi.kidstar.bean.ChildBean;
import air.com.bobi.kidstar.bean.UserBean;
import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;
import air.com.bobi.kidstar.db.DbManager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;

import com.bobi.kidstar.R;

import java.util.LinkedList;
import java.util.List;

/**
 *全局的application
 */
public class MyAppliction extends Application
{
	private static MyAppliction appliction = null;
	private static LinkedList<Activity> activitys;
	private UserBean userBean;
	private ChildBean childBean;
	private static Context context;
	/**
	 * True means locked. startTimer and setLockFalse clear it, and each sets it back after 100000
	 * ms (100 s), only while the "isJiazhang" preference is true.
	 */
	public boolean isLock = true;
	private MediaPlayer mp;
	public static Context bootAlarmContext = null;
	private Handler setLockToTrueHandler = new Handler();
	/**
	 * Posted by setLockFalse; it copies the preference into isLock, so with the preference false
	 * the lock stays off.
	 */
	private Runnable setLockToTrueRunnable = new Runnable() {
		
		@Override
		public void run() {
			isLock = SharedPreferencesUtil.getBoolean("isJiazhang", false);
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else so that getMyApplictionContext, which play uses, is ready.
		context = getApplicationContext();
		getInstance();
		// Clears the lock on the singleton and schedules its 100 s relock.
		getInstance().setLockFalse();
	}
	
	/** 获取唯一实例
	 * @return  MyAppliction
	 */
	public static MyAppliction getInstance()
	{
		// The activity list is created only on this first call, so the list methods depend on
		// getInstance having run.
		if (null == appliction)
		{
			appliction = new MyAppliction();
			activitys = new LinkedList<Activity>();
			//init SharedePerence
			appliction.isLock = SharedPreferencesUtil.getBoolean("isJiazhang", false);
		}

		return appliction;
	}
	
	public static Context getMyApplictionContext(){
		return context;
	}
	public void addActivity(Activity activity) {
		activitys.add(activity);
	}
	
	public void removeActivity(Activity activity) {
		if (null != activity) {
			if (activitys.contains(activity)) {
				activitys.remove(activity);
			}
		}
	}
	
	/**
	 * Entries are not removed here; the activities remove themselves in onDestroy through
	 * removeActivity.
	 */
	public void closeActivity() {
		for (Activity activity : activitys) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
	
	public ChildBean getChildBean() {
		// The child is cached once found. With no children it stays null and the lookup reruns on
		// the next call. Example: ids [a, b] with saved "childId" b give b; a saved z, which is
		// not among them, falls back to a.
		if(childBean==null){
			List<String> childIds = DbManager.getInstance().queryChildIdByuserId2(DbManager.getInstance().getUser().userid);
			if(childIds!=null && childIds.size()>0){
				String keepChildId = SharedPreferencesUtil.getString("childId", childIds.get(0));
				Log.e("getChildBean", "=====getChildBean "+keepChildId);
				if(childIds.contains(keepChildId)){
					childBean = DbManager.getInstance().queryChildById(keepChildId);
				}else{
					childBean = DbManager.getInstance().queryChildById(childIds.get(0));
				}
			}
		}
		return childBean;
	}

	public void setChildBean(ChildBean childBean) {
		this.childBean = childBean;
	}

	public UserBean getUserBean() {
		// A null result from the database is not cached, so the lookup is retried on the next
		// call.
		if(userBean==null){
			DbManager db = DbManager.getInstance();
			userBean = db.getUser();
		}
		return userBean;
	}
	
	public void setUserBean(UserBean userBean) {
		this.userBean = userBean;
	}
	
	public MyAppliction() {
		
	}
	
	public void startTimer(){
		
		//将 setLockToTrueRunnable清除掉 避免时间乱掉
		setLockToTrueHandler.removeCallbacks(setLockToTrueRunnable);
		isLock=false;
		// Either way a fresh 100 s countdown with 1 s ticks starts; a running countdown is
		// cancelled first.
		if(timeCount!=null)
		{
			timeCount.cancel();
			timeCount=new TimeCount(100000L, 1000L);
			timeCount.start();
		}else{
			timeCount=new TimeCount(100000L, 1000L);
			timeCount.start();
		}
	}
	
	public void setLockFalse(){
		// Does nothing when already unlocked, so repeated calls do not stack delayed relocks or
		// push the relock back.
		if(isLock){
			isLock = false;
			setLockToTrueHandler.postDelayed(setLockToTrueRunnable, 100000L);
		}
	}
	private final int MIAO=100;
	private TimeCount timeCount=null;
	 private class TimeCount extends CountDownTimer {
	        public TimeCount(long millisInFuture, long countDownInterval) {
	            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
	        }
	        @Override
	        public void onFinish() {//计时完毕时触发
	        	 // The timer only ever relocks; with the preference false, isLock stays false.
	        	 if(SharedPreferencesUtil.getBoolean("isJiazhang", false)){
	            	 isLock = true;	
	             }
	        }
	        @Override
	        public void onTick(long millisUntilFinished){
	            }
	    }
	/**
	 * Creates a new player on each call; the completion listener releases that player and clears mp
	 * only if no newer player has replaced it.
	 */
	public void play(){
		mp=MediaPlayer.create(getMyApplictionContext(), R.raw.cup);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				 player.release();
			     if (mp == player) {
				     mp = null;
			     }
			}
		});
        mp.start();
	}
}
