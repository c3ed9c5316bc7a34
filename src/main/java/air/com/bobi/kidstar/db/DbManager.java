/*
 * Keeps the app's SQLite data for users, children, behaviours, star entries and reward cups behind
 * one shared connection. Each public method that touches the database opens the shared handle
 * through openDatabase, runs its queries or writes, and calls closeDatabase before returning, so
 * the open count goes back to where it was. Several methods call other methods of this class while
 * holding the handle; this works because only the first open and the last close touch the real
 * connection. Rows in the behavior, addstar, reward and children tables are tied together by the
 * child_id string, and relation links a user id (pid) to that user's children. Star totals come
 * from counting addstar rows, and cups are grouped by their cId, where 0 means not yet grouped.
 */
package air.com.bobi.kidstar.db;

import air.com.bobi.kidstar.MyAppliction;
import air.com.bobi.kidstar.bean.AddStarBean;
import air.com.bobi.kidstar.bean.BehaviorBean;
import air.com.bobi.kidstar.bean.BehaviorDictionaryBean;
import air.com.bobi.kidstar.bean.ChildBean;
import air.com.bobi.kidstar.bean.RewardBean;
import air.com.bobi.kidstar.bean.UserBean;
import air.com.bobi.kidstar.controller.utils.SharedPreferencesUtil;
import air.com.bobi.kidstar.controller.utils.StringUtil;
import air.com.bobi.kidstar.dialog.MaxBehaviourDialog;
import air.com.bobi.kidstar.tools.Tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class DbManager {
	private String TAG = "DbManager";
	/**
	 * Built once in getInstance from the application context; it supplies the writable database on
	 * the first open.
	 */
	private static DbHelper dbHelper;
	/**
	 * The one connection shared by every caller. It is set on the first open and closed on the
	 * last close, and methods use it through the value openDatabase returns.
	 */
	private static SQLiteDatabase db;
	private static DbManager instance;
	/**
	 * Number of callers currently holding the connection; it decides when the handle is really
	 * opened and closed.
	 */
	private AtomicInteger mOpenCounter = new AtomicInteger();

	/**
	 * Lazily creates the single manager and its helper together under the class lock, so both
	 * exist before any openDatabase call; later calls return the same object.
	 */
	public static synchronized DbManager getInstance() {
		if (instance == null) {
			instance = new DbManager();
			dbHelper = new DbHelper(MyAppliction.getMyApplictionContext());
		}
		return instance;
	}

	/**
	 * Only the caller that moves the count from 0 to 1 asks the helper for a writable database;
	 * every other caller gets that same handle. Each call must be matched by exactly one
	 * closeDatabase. For example, replaceBehavior opens (count 1), its call to
	 * queryBehaviorByIsUse opens and closes (2, back to 1), and the handle stays open until
	 * replaceBehavior's own close brings the count to 0.
	 */
	public synchronized SQLiteDatabase openDatabase() {
		if (mOpenCounter.incrementAndGet() == 1) {
			// Opening new database
			db = dbHelper.getWritableDatabase();
		}
		return db;
	}

	/* 关闭数据库 */
	public synchronized void closeDatabase() {
		// The connection is closed only when the last holder releases it; earlier closes just
		// lower the count, so an outer caller whose nested call has finished still holds a usable
		// handle.
		if (mOpenCounter.decrementAndGet() == 0) {
			db.close();
		}
	}

	/**
	 * 插入行为
	 * 
	 * @param behaviorBean
	 * @return
	 */
	public boolean insertBehavior(BehaviorBean behaviorBean) {
		boolean flag = false;
		// Nothing is written unless the bean exists and carries a child id; otherwise false is
		// returned without opening the database.
		if (behaviorBean != null && !StringUtil.isEmpty(behaviorBean.childId)) {
			SQLiteDatabase db = openDatabase();
			ContentValues values = new ContentValues();
			values.put("child_id", behaviorBean.childId);
			values.put("behName", behaviorBean.behName);
			values.put("beh_icon", behaviorBean.behurl);
			values.put("type", behaviorBean.type);
			values.put("superReward", behaviorBean.super_reward);// 最终奖励内容
			values.put("useSuperReward", behaviorBean.useSuperReward);// 是否使用最终奖励
			values.put("starnum", behaviorBean.starnum);
			values.put("cupName", behaviorBean.cupname);
			values.put("isUse", behaviorBean.isUse);
			values.put("remarksContent", behaviorBean.remark);
			// syncflag is put in the row only when the bean has one, so otherwise the insert
			// leaves that column to the table definition.
			if (behaviorBean.syncflag != null) {
				values.put("syncflag", behaviorBean.syncflag);
			}
			// A downloaded row keeps its start date; a new one takes the column default "now".
			if (behaviorBean.time != null)
				values.put("time", behaviorBean.time);

			// SQLiteDatabase.insert returns the new row id, or -1 on failure, so only a positive
			// id counts as success.
			long beh = db.insert("behavior", null, values);
			closeDatabase();
			Log.e("ggggggg", behaviorBean.childId + "," + behaviorBean.behName + "," + behaviorBean.behurl + "," + behaviorBean.type + "," + behaviorBean.super_reward + "," + behaviorBean.useSuperReward + "," + behaviorBean.starnum + ","
					+ behaviorBean.cupname + "," + behaviorBean.isUse + "," + behaviorBean.remark);
			if (beh > 0)
				flag = true;
		}
		return flag;
	}

	/**
	 * 根据儿童ID和行为名修改行为
	 * 
	 * @param behaviorBean
	 * @return
	 */
	public boolean updateBehavior(BehaviorBean behaviorBean) {
		boolean flag = false;
		if (behaviorBean != null && !StringUtil.isEmpty(behaviorBean.childId)) {
			SQLiteDatabase db = openDatabase();
			ContentValues values = new ContentValues();
			values.put("child_id", behaviorBean.childId);
			values.put("behName", behaviorBean.behName);
			values.put("type", behaviorBean.type);
			values.put("superReward", behaviorBean.super_reward);// 最终奖励内容
			values.put("useSuperReward", behaviorBean.useSuperReward);// 是否使用最终奖励
			values.put("starnum", behaviorBean.starnum);
			values.put("cupName", behaviorBean.cupname);
			values.put("isUse", behaviorBean.isUse);
			values.put("remarksContent", behaviorBean.remark);
			if (behaviorBean.syncflag != null) {
				values.put("syncflag", behaviorBean.syncflag);
			}
			// Rows are matched on child id plus behaviour name, and child_id and behName are
			// rewritten with those same values. beh_icon and time are not in the values, so an
			// update keeps the stored icon and start date. The result is the number of rows
			// changed, and any number above zero means success.
			long beh = db.update("behavior", values, "child_id=? AND behName=?", new String[] { behaviorBean.childId + "", behaviorBean.behName });
			closeDatabase();
			if (beh > 0)
				flag = true;
		}
		return flag;
	}

	/**
	 * 查询所有行为
	 * 
	 * @return
	 */
	public List<BehaviorBean> queryBehaviorAll() {
		List<BehaviorBean> behaviorBeans = new ArrayList<BehaviorBean>();
		SQLiteDatabase db = openDatabase();
		// Reads every behaviour of every child with no filter. Columns are read back by position,
		// so the indexes below must follow this projection order; beh_icon and remarksContent are
		// not fetched, so those bean fields stay unset.
		Cursor cursor = db.query("behavior", new String[] { "child_id", "behName", "type", "superReward", "useSuperReward", "starnum", "cupName", "isUse", "time" }, null, null, null, null, null);
		while (cursor.moveToNext()) {
			BehaviorBean behaviorBean = new BehaviorBean();
			behaviorBean.childId = cursor.getString(0);
			behaviorBean.behName = cursor.getString(1);
			behaviorBean.type = cursor.getInt(2);
			behaviorBean.super_reward = cursor.getString(3);
			behaviorBean.useSuperReward = cursor.getInt(4);
			behaviorBean.starnum = cursor.getInt(5);
			behaviorBean.cupname = cursor.getString(6);
			behaviorBean.isUse = cursor.getInt(7);
			behaviorBean.time = cursor.getString(8);
			behaviorBeans.add(behaviorBean);
		}
		cursor.close();
		closeDatabase();
		return behaviorBeans;
	}

	public List<BehaviorDictionaryBean> queryBehaviorAllByType(int type, String chid) {
		List<BehaviorDictionaryBean> dic = new ArrayList<BehaviorDictionaryBean>();
		if (!StringUtil.isEmpty(chid)) {
			SQLiteDatabase db = openDatabase();
			// type is bound as text, e.g. type 1 for child "u_1" binds {"1", "u_1"}. The rows come
			// back as dictionary beans that also carry time and isUse; an empty child id returns
			// an empty list without a query.
			Cursor cursor = db.query("behavior", new String[] { "behName", "beh_icon", "cupName", "type", "time", "isUse" }, "type=? AND child_id=?", new String[] { type + "", chid }, null, null, null);
			while (cursor.moveToNext()) {
				BehaviorDictionaryBean dd = new BehaviorDictionaryBean();
				dd.behName = cursor.getString(0);
				dd.behurl = cursor.getString(1);
				dd.cupname = cursor.getString(2);
				dd.type = cursor.getInt(3);
				dd.time = cursor.getString(4);
				dd.isUse = cursor.getInt(5);
				dic.add(dd);
			}
			cursor.close();
			closeDatabase();
		}
		return dic;
	}

	public List<String> queryBehaviorNameByChildid(String childid) {
		List<String> bs = new ArrayList<String>();
		if (!StringUtil.isEmpty(childid)) {
			SQLiteDatabase db = openDatabase();
			// Names of all this child's behaviours, whatever their type or isUse value.
			Cursor cursor = db.query("behavior", new String[] { "behName" }, "child_id=?", new String[] { childid + "" }, null, null, null);
			while (cursor.moveToNext()) {
				bs.add(cursor.getString(0));
			}
			cursor.close();
			closeDatabase();
		}
		return bs;
	}

	public List<String> queryBehaviorNameByChildid2(String childid) {
		List<String> bs = new ArrayList<String>();
		if (!StringUtil.isEmpty(childid)) {
			SQLiteDatabase db = openDatabase();
			// Same as queryBehaviorNameByChildid, but only rows whose type is 1.
			Cursor cursor = db.query("behavior", new String[] { "behName" }, "child_id=? AND type=?", new String[] { childid + "", "1" }, null, null, null);
			while (cursor.moveToNext()) {
				bs.add(cursor.getString(0));
			}
			cursor.close();
			closeDatabase();
		}
		return bs;
	}

	public List<BehaviorBean> queryBehaviorByIsUse(int isUse, String childId) {
		List<BehaviorBean> behaviorBeans = new ArrayList<BehaviorBean>();
		if (!StringUtil.isEmpty(childId)) {
			SQLiteDatabase db = openDatabase();
			String conditions = "child_id = ?";
			String[] conditionValues = null;
			// -1 means no isUse filter: isUse -1 gives "child_id = ?" with {childId}, while isUse
			// 1 gives the AND form with {childId, "1"}. replaceBehavior uses the isUse 1 form to
			// count behaviours in use.
			if (isUse == -1) {
				// 什么都不用传
				conditions = "child_id = ?";
				conditionValues = new String[] { childId };
			} else {
				// 传isUse
				conditions = "child_id = ? AND isUse = ? ";
				conditionValues = new String[] { childId, isUse + "" };
			}
			Log.e(getClass().getSimpleName(), childId == null ? "===>>childId is null" : "childId is not null " + childId);
			// Eleven columns are read by position in the loop below, so adding or reordering a
			// column here means shifting every index after it.
			Cursor cursor = db.query("behavior", new String[] { "child_id", "behName", "beh_icon", "type", "superReward", "useSuperReward", "starnum", "cupName", "isUse", "time", "remarksContent" }, conditions, conditionValues,
					null, null, null);
			while (cursor.moveToNext()) {
				BehaviorBean behaviorBean = new BehaviorBean();
				behaviorBean.childId = cursor.getString(0);
				behaviorBean.behName = cursor.getString(1);
				behaviorBean.behurl = cursor.getString(2);
				behaviorBean.type = cursor.getInt(3);
				behaviorBean.super_reward = cursor.getString(4);
				behaviorBean.useSuperReward = cursor.getInt(5);
				behaviorBean.starnum = cursor.getInt(6);
				behaviorBean.cupname = cursor.getString(7);
				behaviorBean.isUse = cursor.getInt(8);
				behaviorBean.time = cursor.getString(9);
				behaviorBean.remark = cursor.getString(10);
				behaviorBeans.add(behaviorBean);
			}
			cursor.close();
			closeDatabase();
		}
		return behaviorBeans;
	}

	public String queryBehaviorSyncflagByChildid(BehaviorBean behaviorBean) {
		String syncflag = "0";
		if (behaviorBean != null && !StringUtil.isEmpty(behaviorBean.childId)) {
			SQLiteDatabase db = openDatabase();
			// Returns the syncflag of the first row with this child id and name, or "0" when the
			// bean has no child id or no row matches. behName + "" turns a null name into the text
			// "null".
			Cursor cursor = db.query("behavior", new String[] { "syncflag" }, "child_id=? AND behName=?", new String[] { behaviorBean.childId + "", behaviorBean.behName + "" }, null, null, null);
			if (cursor.moveToNext())
				syncflag = cursor.getString(0);
			cursor.close();
			closeDatabase();
		}
		return syncflag;
	}

	public String queryBehaviorStarnumChildid(String childId, String beh_name) {
		String starnum = "0";
		if (StringUtil.isEmpty(childId) || StringUtil.isEmpty(beh_name))
			return starnum;
		SQLiteDatabase db = openDatabase();
		// starnum is read back as a string; "0" comes back when either argument is empty or no row
		// matches.
		Cursor cursor = db.query("behavior", new String[] { "starnum" }, "child_id=? AND behName=?", new String[] { childId + "", beh_name + "" }, null, null, null);
		if (cursor.moveToNext())
			starnum = cursor.getString(0);
		cursor.close();
		closeDatabase();
		return starnum;
	}

	public boolean addStar(String chid, String beh_name, int type, String time) {
		boolean flag = false;
		if (!StringUtil.isEmpty(chid) && !StringUtil.isEmpty(beh_name)) {
			SQLiteDatabase db = openDatabase();
			ContentValues values = new ContentValues();
			values.put("child_id", chid);
			values.put("behName", beh_name);
			values.put("starType", type);
			values.put("time", time);
			// Records one star entry with only child, behaviour, starType and time; islock,
			// isValid and syncflag are not set here, unlike insertAddStar, which copies them from
			// the bean. queryStarSum and queryNoLockStar count starType 0 as an added star and 1
			// as a taken-away star.
			long beh1 = db.insert("addstar", null, values);
			closeDatabase();
			if (beh1 > 0)
				flag = true;
		}
		return flag;
	}

	public boolean insertAddStar(AddStarBean bean) {
		boolean flag = false;
		if (bean != null && !StringUtil.isEmpty(bean.childId)) {
			SQLiteDatabase db = openDatabase();
			ContentValues values = new ContentValues();
			values.put("child_id", bean.childId);
			values.put("behName", bean.behName);
			values.put("starType", bean.starType);
			values.put("islock", bean.islock);
			values.put("time", bean.time);
			values.put("isValid", bean.isValid);
			values.put("syncflag", bean.syncflag);
			long beh1 = db.insert("addstar", null, values);
			closeDatabase();
			if (beh1 > 0)
				flag = true;
		}
		return flag;
	}

	public boolean updateStarType(String child_id, String time, String beh_name, int starType) {
		boolean flag = false;
		if (!StringUtil.isEmpty(child_id) && !StringUtil.isEmpty(beh_name)) {
			// flag starts true and is cleared when no row changes, so the result is true only if
			// at least one addstar row matched.
			flag = true;
			SQLiteDatabase db = openDatabase();
			ContentValues values = new ContentValues();
			values.put("starType", starType);
			// A star entry is identified by child id, time and behaviour name together; changing
			// starType moves it between the add (0) and minus (1) counts.
			long beh1 = db.update("addstar", values, "child_id=? AND time = ? AND behName=?", new String[] { child_id + "", time, beh_name });
			closeDatabase();
			if (beh1 <= 0)
				flag = false;
		}
		return flag;
	}

	public boolean dltStar(String child_id, String time, String beh_name) {
		boolean flag = false;
		if (!StringUtil.isEmpty(child_id)) {
			SQLiteDatabase db = openDatabase();
			// Deletes every star entry matching child, time and name; only the child id is checked
			// for emptiness before the call.
			long beh2 = db.delete("addstar", "child_id=? AND time = ? AND behName=?", new String[] { child_id + "", time, beh_name });
			closeDatabase();
			if (beh2 > 0)
				flag = true;
		}
		return flag;
	}

	public AddStarBean queryAddStar(String chid, String beh_name, String time) {
		AddStarBean bean = null;
		if (!StringUtil.isEmpty(chid) && !StringUtil.isEmpty(beh_name)) {
			SQLiteDatabase db = openDatabase();
			// Only the first matching row is read. null is returned when an id is empty or nothing
			// matches, so callers can tell a missing entry from one with starType 0.
			Cursor cursor = db.query("addstar", new String[] { "child_id", "behName", "starType", "islock", "time" }, "child_id= ? AND behName=? AND time= ? ", new String[] { chid + "", beh_name, time }, null, null, null);
			if (cursor.moveToFirst()) {
				bean = new AddStarBean();
				bean.childId = cursor.getString(0);
				bean.behName = cursor.getString(1);
				bean.starType = cursor.getInt(2);
				bean.islock = cursor.getInt(3);
				bean.time = cursor.getString(4);
				Log.i(TAG, "有数据啊");
			}
			cursor.close();
			closeDatabase();
			if (bean != null)
				Log.i(TAG, bean.toString());
		}
		return bean;
	}

	public Long queryNoLockStar(String beh_name, String chid) {
		Long num = Long.valueOf(0);
		if (!StringUtil.isEmpty(beh_name) && !StringUtil.isEmpty(chid)) {
			SQLiteDatabase db = openDatabase();
			// This query and the next count only unlocked rows (islock 0), split by starType.
			String sql = "select count(*) from  addstar where  behName = ?  AND islock = '0' AND  starType = '0'  AND child_id = ?";
			Cursor addcursor = db.rawQuery(sql, new String[] { beh_name, chid });
			String minussql = "select count(*) from  addstar where  behName = ?  AND islock = '0' AND  starType = '1'  AND child_id  =?";
			Cursor minuscursor = db.rawQuery(minussql, new String[] { beh_name, chid });
			addcursor.moveToFirst();
			minuscursor.moveToFirst();
			// Net unlocked stars are unlocked adds minus unlocked minuses. For example, 7 rows
			// with starType 0 and 2 with starType 1, all unlocked, give 5; the result is negative
			// when minuses outnumber adds.
			num = addcursor.getLong(0) - minuscursor.getLong(0);
			Log.i(TAG, "addcursor:" + addcursor);
			Log.i(TAG, "minuscursor:" + minuscursor);
			Log.i(TAG, "count:" + num);
			addcursor.close();
			minuscursor.close();
			closeDatabase();
		}
		return num;
	}

	/**
	 * 根据名字查总赞和倒赞
	 * 
	 * @param beh_name
	 * @return
	 */
	public Long queryStarSum(String beh_name, String chid) {
		Long num = Long.valueOf(0);
		if (!StringUtil.isEmpty(beh_name) && !StringUtil.isEmpty(chid)) {
			SQLiteDatabase db = openDatabase();
			// Same subtraction as queryNoLockStar but over locked and unlocked rows alike, e.g. 12
			// adds and 3 minuses give 9.
			String addsql = "select count(*) from  addstar where  behName = ?  AND starType = '0'  AND child_id = ? ";
			String minussql = "select count(*) from  addstar where  behName = ?  AND starType = '1'  AND child_id = ? ";
			Cursor addcursor = db.rawQuery(addsql, new String[] { beh_name, chid });
			Cursor minuscursor = db.rawQuery(minussql, new String[] { beh_name, chid });
			Log.i(TAG, "addcursor1:" + addsql);
			Log.i(TAG, "minuscursor1:" + minussql);
			addcursor.moveToFirst();
			minuscursor.moveToFirst();
			num = addcursor.getLong(0) - minuscursor.getLong(0);
			Log.i(TAG, "add:" + addcursor.getLong(0) + " m:" + minuscursor.getLong(0));
			addcursor.close();
			minuscursor.close();
			closeDatabase();
		}
		return num;
	}

	public boolean updateLock(String child_id, String beh_name) {
		if (!StringUtil.isEmpty(child_id) && !StringUtil.isEmpty(beh_name)) {
			SQLiteDatabase db = openDatabase();
			// Unlocked entries are read first, ordered by the text of their time column. They are
			// held in memory so the cursor can be closed before the updates.
			String sql = "select time,starType from addstar where child_id =? and behName =? and islock =0  order by time ";
			Cursor cursor = db.rawQuery(sql, new String[] { child_id, beh_name });
			ArrayList<HashMap<String, String>> times = new ArrayList<HashMap<String, String>>();
			while (cursor != null && cursor.moveToNext()) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("time", cursor.getString(0));
				map.put("type", cursor.getString(1));
				times.add(map);
			}
			if (cursor != null) {
				cursor.close();
			}
			// The handle is released and taken again. db is reassigned from openDatabase because
			// this close may have shut the connection when no other caller held it.
			closeDatabase();
			ContentValues values = new ContentValues();
			values.put("islock", 1);
			db = openDatabase();
			int num = 0;
			for (int j = 0; j < times.size(); j++) {
				// The net count is checked before each row. Example: one minus followed by 12
				// adds; the minus brings the count to -1, the next 11 adds bring it to 10, and the
				// loop stops with the twelfth add still unlocked.
				if (num == 10) {
					break;
				}
				// 按时间顺序锁定，直到锁定的星数净值达到10颗
				db.update("addstar", values, "child_id=? AND behName=? AND islock=? AND time=?", new String[] { child_id, beh_name, "0", times.get(j).get("time") });
				if ("0".equals(times.get(j).get("type"))) {
					num++;
				} else {
					num--;
				}
			}
			times.clear();
			closeDatabase();
			// true is returned whenever both ids are given, even if no row was locked.
			return true;
		}
		return false;
	}

	public List<BehaviorDictionaryBean> queryBehaviorDictionary() {
		SQLiteDatabase db = openDatabase();
		List<BehaviorDictionaryBean> behd = new ArrayList<BehaviorDictionaryBean>();
		Cursor cursor = db.query("behaviorDictionary", new String[] { "behName", "beh_icon", "cupName" }, null, null, null, null, null);
		while (cursor.moveToNext()) {
			BehaviorDictionaryBean bb = new BehaviorDictionaryBean();
			bb.behName = cursor.getString(0);
			bb.behurl = cursor.getString(1);
			bb.cupname = cursor.getString(2);
			// Dictionary entries carry no type column, so every bean is given type 0.
			bb.type = 0;
			behd.add(bb);
		}
		cursor.close();
		closeDatabase();
		return behd;
	}

	/**
	 * 获取系统行为名称
	 * 
	 * @param icon
	 * @return
	 */
	public String getSystemHebaviourName(String icon) {
		String shname = "";
		SQLiteDatabase db = openDatabase();
		// Looks up the name of the dictionary behaviour that uses this icon.
		Cursor c = db.query("behaviorDictionary", new String[] { "behName" }, "beh_icon=?", new String[] { icon }, null, null, null);
		if (c != null && c.moveToNext()) {
			shname = c.getString(0);
		}
		// When no dictionary row has this icon, or the name read back is empty, the fixed label
		// "自定义" is returned instead.
		if ("".equals(shname)) {
			shname = "自定义";
		}
		c.close();
		closeDatabase();
		return shname;
	}

	/**
	 * Updates the behaviour if a row with this child id and name exists; otherwise inserts it. A
	 * new behaviour, or a stored one not in use, is refused when the child already has 10 or more
	 * behaviours with isUse = 1. In
	 * that case the limit dialog is shown, which is why a Context is required, and false is
	 * returned.
	 */
	public boolean replaceBehavior(BehaviorBean behaviorBean, Context context) {
		boolean flag = false;
		if (behaviorBean != null && !StringUtil.isEmpty(behaviorBean.childId) && context != null) {
			SQLiteDatabase db = openDatabase();
			// Counts the stored rows for this child and name. String.valueOf turns a null name
			// into the text "null", so the bind argument is a non-null string.
			Cursor cursor1 = db.rawQuery("select count(*) from  behavior where  child_id=? AND behName=?", new String[] { behaviorBean.childId, String.valueOf(behaviorBean.behName) });
			Log.i(
					TAG,
					"插入starnum:select count(*) from  behavior where  child_id='" + behaviorBean.childId + "' AND behName='"
							+ behaviorBean.behName + "'");
			cursor1.moveToFirst();
			long count = cursor1.getLong(0);
			cursor1.close();
			// A stored row that is not in use is turned on again here, so it takes the same count
			// as a new row: at most ten behaviours are in use at once.
			List<BehaviorBean> used = queryBehaviorByIsUse(1, behaviorBean.childId);
			// inUse becomes true when this name is among the child's behaviours with isUse = 1;
			// the call above opens and closes the handle inside the open held here.
			boolean inUse = false;
			for (BehaviorBean b : used) {
				inUse |= b.behName.equals(behaviorBean.behName);
			}
			// Example: the child has 10 behaviours in use and this name exists but is off. count
			// is 1, inUse is false and size is 10, so the else branch shows the dialog and returns
			// false; with 9 in use, the row is updated instead.
			if (count > 0 && (inUse || used.size() < 10)) {
				flag = updateBehavior(behaviorBean);
				Log.i(TAG, "updateBehavior" + flag);
			} else {
				int usedNum = used.size();
				// The insert path is reached only for a new name; ten or more in use blocks both a
				// new name and turning a stored one back on.
				if (usedNum >= 10) {
					// 不能继续添加 弹出错误提示窗
					new MaxBehaviourDialog(context).show();
					// The handle opened at the top is released before the early return, so the
					// open count goes back down.
					closeDatabase();
					return flag;
				}
				flag = insertBehavior(behaviorBean);
				Log.i(TAG, "insertBehavior" + flag);
			}
			closeDatabase();
		}
		return flag;
	}

	/**
	 * 删除行为
	 * 
	 * @param chid
	 * @param beh_name
	 * @return
	 */
	public boolean dltBehavior(String chid, String beh_name) {
		boolean flag = false;
		if (!StringUtil.isEmpty(chid) && !StringUtil.isEmpty(beh_name)) {
			flag = true;
			SQLiteDatabase db = openDatabase();
			// Removes only the behavior rows; star entries and rewards stored under that name are
			// left in place.
			int beh2 = db.delete("behavior", "child_id=? AND behName=?", new String[] { chid + "", beh_name });
			closeDatabase();
			if (beh2 <= 0) {
				flag = false;
			}
		}
		return flag;
	}

	public boolean updateBehavionrIsUse(String chid, String beh_name) {
		boolean flag = false;
		if (!StringUtil.isEmpty(chid) && !StringUtil.isEmpty(beh_name)) {
			flag = true;
			SQLiteDatabase db = openDatabase();
			ContentValues values = new ContentValues();
			// Turns the behaviour off by setting isUse to 0 instead of deleting it, so it stops
			// counting toward replaceBehavior's limit and can be turned on again there.
			values.put("isUse", 0);
			int beh2 = db.update("behavior", values, "child_id=? AND behName=?", new String[] { chid, beh_name });
			closeDatabase();
			if (beh2 <= 0) {
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * 获取关系宝宝
	 * 
	 * @param pid
	 * @return
	 */
	public List<ChildBean> queryChildByUserId(String pid) {
		List<ChildBean> childBeans = new ArrayList<ChildBean>();
		if (!StringUtil.isEmpty(pid)) {
			SQLiteDatabase db = openDatabase();
			// The WHERE on b.pid keeps only children linked to this user, so the LEFT JOIN acts as
			// an inner join. Columns are looked up by name; b.pid is selected but not copied into
			// the bean.
			String sql = "SELECT a.id , a.childNickname, a.sex, b.pid, a.birthday, a.bobi1, bobi2, a.bobi3, a.time, a.child_icon, a.child_id, a.syncversion FROM children a LEFT  JOIN relation b ON a.child_id = b.child_id where  b.pid = ? ";
			Cursor cursor = db.rawQuery(sql, new String[] { pid });
			while (cursor.moveToNext()) {
				ChildBean childBean = new ChildBean();
				childBean.childNickname = cursor.getString(cursor.getColumnIndex("childNickname"));
				childBean.sex = cursor.getString(cursor.getColumnIndex("sex"));
				childBean.id = cursor.getInt(cursor.getColumnIndex("id"));
				childBean.birthday = cursor.getString(cursor.getColumnIndex("birthday"));
				childBean.bobi1 = cursor.getString(cursor.getColumnIndex("bobi1"));
				childBean.bobi2 = cursor.getString(cursor.getColumnIndex("bobi2"));
				childBean.bobi3 = cursor.getString(cursor.getColumnIndex("bobi3"));
				childBean.time = cursor.getString(cursor.getColumnIndex("time"));
				childBean.child_icon = cursor.getString(cursor.getColumnIndex("child_icon"));
				childBean.childId = cursor.getString(cursor.getColumnIndex("child_id"));
				childBean.syncversion = cursor.getString(cursor.getColumnIndex("syncversion"));
				childBeans.add(childBean);
			}
			cursor.close();

			closeDatabase();
		}
		return childBeans;
	}

	/**
	 * 获取关系宝宝
	 * 
	 * @param pid
	 * @return
	 */
	public SparseArray<ChildBean> queryChildByUserId2(String pid) {
		SparseArray<ChildBean> childBeans = new SparseArray<ChildBean>();
		if (!StringUtil.isEmpty(pid)) {
			SQLiteDatabase db = openDatabase();
			String sql = "SELECT a.id , a.childNickname, a.sex, b.pid, a.birthday, a.bobi1, bobi2, a.bobi3, a.time, a.child_icon, a.child_id, a.syncversion FROM children a LEFT  JOIN relation b ON a.child_id = b.child_id where  b.pid = ? ";
			Cursor cursor = db.rawQuery(sql, new String[] { pid });
			int key = 0;
			while (cursor.moveToNext()) {
				ChildBean childBean = new ChildBean();
				childBean.childNickname = cursor.getString(cursor.getColumnIndex("childNickname"));
				childBean.sex = cursor.getString(cursor.getColumnIndex("sex"));
				childBean.id = cursor.getInt(cursor.getColumnIndex("id"));
				childBean.birthday = cursor.getString(cursor.getColumnIndex("birthday"));
				childBean.bobi1 = cursor.getString(cursor.getColumnIndex("bobi1"));
				childBean.bobi2 = cursor.getString(cursor.getColumnIndex("bobi2"));
				childBean.bobi3 = cursor.getString(cursor.getColumnIndex("bobi3"));
				childBean.time = cursor.getString(cursor.getColumnIndex("time"));
				childBean.child_icon = cursor.getString(cursor.getColumnIndex("child_icon"));
				childBean.childId = cursor.getString(cursor.getColumnIndex("child_id"));
				childBean.syncversion = cursor.getString(cursor.getColumnIndex("syncversion"));
				// Children are stored under keys 0, 1, 2, … in cursor order, so the array can be
				// walked by index like a list.
				childBeans.append(key, childBean);
				key++;
			}
			cursor.close();

			closeDatabase();
		}
		return childBeans;
	}

	/**
	 * 获取关系宝宝
	 * 
	 * @param pid
	 * @param childBeans
	 */
	public void queryChildByUserId(String pid, SparseArray<ChildBean> childBeans) {
		if (!StringUtil.isEmpty(pid)) {
			SQLiteDatabase db = openDatabase();
			String sql = "SELECT a.id , a.childNickname, a.sex, b.pid, a.birthday, a.bobi1, bobi2, a.bobi3, a.time, a.child_icon, a.child_id, a.syncversion FROM children a LEFT  JOIN relation b ON a.child_id = b.child_id where  b.pid = ? ";
			Cursor cursor = db.rawQuery(sql, new String[] { pid });
			int key = 0;
			while (cursor.moveToNext()) {
				ChildBean childBean = new ChildBean();
				childBean.childNickname = cursor.getString(cursor.getColumnIndex("childNickname"));
				childBean.sex = cursor.getString(cursor.getColumnIndex("sex"));
				childBean.id = cursor.getInt(cursor.getColumnIndex("id"));
				childBean.birthday = cursor.getString(cursor.getColumnIndex("birthday"));
				childBean.bobi1 = cursor.getString(cursor.getColumnIndex("bobi1"));
				childBean.bobi2 = cursor.getString(cursor.getColumnIndex("bobi2"));
				childBean.bobi3 = cursor.getString(cursor.getColumnIndex("bobi3"));
				childBean.time = cursor.getString(cursor.getColumnIndex("time"));
				childBean.child_icon = cursor.getString(cursor.getColumnIndex("child_icon"));
				childBean.childId = cursor.getString(cursor.getColumnIndex("child_id"));
				childBean.syncversion = cursor.getString(cursor.getColumnIndex("syncversion"));
				// Entries are appended under keys 0, 1, 2, … of the caller's array. Any entry it
				// already holds under one of those keys is replaced, and entries under higher keys
				// stay.
				childBeans.append(key, childBean);
				key++;
			}
			cursor.close();

			closeDatabase();
		}
	}

	/**
	 * 通过用户的id 查询它的孩子
	 * 
	 * @param pid
	 * @return
	 */
	public List<ChildBean> queryRelationchild(String pid) {
		List<ChildBean> childIdList = new ArrayList<ChildBean>();
		if (!StringUtil.isEmpty(pid)) {
			SQLiteDatabase db = openDatabase();
			Cursor cursor = db.query("relation", new String[] { "child_id" }, "pid=?", new String[] { pid }, null, null, null);
			while (cursor.moveToNext()) {
				ChildBean bean = new ChildBean();
				bean.childId = cursor.getString(0);
				// For each linked child, a second query reads its syncversion. "0" is used when
				// the children row is missing or the column is null, so a relation row whose child
				// has been deleted still appears with syncversion "0".
				Cursor c = db.query("children", new String[] { "syncversion" }, "child_id=?", new String[] { cursor.getString(0) }, null, null, null);
				if (c != null && c.getCount() > 0) {
					c.moveToFirst();
					if (c.getString(0) == null) {
						bean.syncversion = "0";
					} else {
						bean.syncversion = c.getString(0);
					}
				} else {
					bean.syncversion = "0";
				}
				if (c != null)
					c.close();
				childIdList.add(bean);
			}
			cursor.close();
			closeDatabase();
		}
		return childIdList;
	}

	/**
	 * 添加宝宝
	 * 
	 * @param bean
	 * @return
	 */
	public boolean insertChild(ChildBean bean) {
		boolean flag = false;
		if (bean != null && !StringUtil.isEmpty(bean.childId)) {
			SQLiteDatabase db = openDatabase();
			ContentValues values = new ContentValues();
			values.put("childNickname", bean.childNickname);
			values.put("birthday", bean.birthday);
			values.put("bobi1", bean.bobi1);
			values.put("bobi2", bean.bobi2);
			values.put("bobi3", bean.bobi3);
			values.put("time", bean.time);
			values.put("sex", bean.sex);
			values.put("child_icon", bean.child_icon);
			values.put("child_id", bean.childId);
			values.put("isValid", bean.isValid);
			values.put("syncversion", bean.syncversion);
			// A positive row id from insert counts as success; the bean needs a child id, but the
			// other fields are written even if null.
			long i = db.insert("children", null, values);
			closeDatabase();
			if (i > 0)
				flag = true;
		}
		return flag;
	}

	/**
	 * 更新宝宝信息
	 * 
	 * @param bean
	 * @return
	 */
	public boolean updateChild(ChildBean bean) {
		boolean flag = false;
		if (bean != null && !StringUtil.isEmpty(bean.childId)) {
			flag = true;
			SQLiteDatabase db = openDatabase();
			ContentValues values = new ContentValues();
			values.put("childNickname", bean.childNickname);
			values.put("birthday", bean.birthday);
			values.put("bobi1", bean.bobi1);
			values.put("bobi2", bean.bobi2);
			values.put("bobi3", bean.bobi3);
			values.put("child_icon", bean.child_icon);
			values.put("sex", bean.sex);
			// Only the name, birthday, the three bobi values, icon and sex change; time,
			// syncversion and isValid keep their stored values.
			long i = db.update("children", values, "child_id=?", new String[] { bean.childId });
			closeDatabase();
			if (i <= 0)
				flag = false;
		}
		return flag;
	}

	/**
	 * 更新宝宝头像
	 * 
	 * @param bean
	 * @return
	 */
	public boolean updateChildIcon(ChildBean bean) {
		boolean flag = false;
		if (bean != null && !StringUtil.isEmpty(bean.childId)) {
			flag = true;
			SQLiteDatabase db = openDatabase();
			ContentValues values = new ContentValues();
			values.put("child_icon", bean.child_icon);
			long i = db.update("children", values, "child_id=?", new String[] { bean.childId });
			closeDatabase();
			if (i <= 0)
				flag = false;
		}
		return flag;
	}

	public boolean updateSyncversion(String childid, int oldversion) {
		boolean flag = false;
		if (!StringUtil.isEmpty(childid)) {
			SQLiteDatabase db = openDatabase();
			ContentValues values = new ContentValues();
			// The new version is the caller's value plus one, e.g. oldversion 3 writes 4. The
			// stored value is not read, so the caller must pass the current version.
			values.put("syncversion", oldversion + 1);
			int i = db.update("children", values, "child_id=?", new String[] { childid });
			closeDatabase();
			if (i > 0) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 添加关系
	 * 
	 * @param childid
	 * @param pid
	 * @return
	 */
	public boolean insertRelation(String childid, String pid) {
		boolean flag = false;
		if (!StringUtil.isEmpty(childid) && !StringUtil.isEmpty(pid)) {
			SQLiteDatabase db = openDatabase();
			ContentValues values = new ContentValues();
			String sql2 = "select count(*) from relation where pid=? AND child_id=?";
			Cursor cursor1 = db.rawQuery(sql2, new String[] { pid, childid });
			cursor1.moveToFirst();
			// A pair that is already present is not inserted again, and false is returned, the
			// same result as a failed insert.
			if (cursor1.getInt(0) > 0) {
				cursor1.close();
				closeDatabase();
			} else {
				cursor1.close();
				values.put("child_id", childid);
				values.put("pid", pid);
				long ld = db.insert("relation", null, values);
				closeDatabase();
				if (ld > 0)
					flag = true;
			}
		}
		return flag;
	}

	/**
	 * 
	 * 添加用户信息
	 * 
	 * @param bean
	 * @return
	 */
	public boolean insertAppuser(UserBean bean) {
		boolean flag = false;
		if (bean != null && !StringUtil.isEmpty(bean.userid)) {
			SQLiteDatabase db = openDatabase();
			ContentValues values = new ContentValues();
			Log.i(TAG, "bean.userid:" + bean.userid);
			values.put("userid", bean.userid);
			values.put("nickname", bean.nickname);
			values.put("head", bean.head);
			values.put("sex", bean.sex);
			values.put("type", bean.type);
			values.put("time", bean.time);
			values.put("type", bean.type);
			// The user is stored by rewriting the row whose userid is "000000" rather than by
			// inserting, so beh is the number of rows changed. With no such row nothing is
			// written, no children are moved and false comes back.
			long beh = db.update("appuser", values, "userid=?", new String[] { "000000" });
			if (beh > 0) {
				// 将默认用户下的宝宝转到该用户下
				List<String> defaultChildIds = new ArrayList<String>();
				// The ids are collected first so this cursor is closed before the tables it reads
				// from are rewritten.
				Cursor c = db.query("relation", new String[] { "child_id" }, "pid=?", new String[] { "000000" }, null, null, null, null);
				while (c.moveToNext()) {
					defaultChildIds.add(c.getString(0));
				}
				c.close();
				int i = 0;
				for (String oldChildId : defaultChildIds) {
					// getChildId reads this user's relation rows, which the relation update below
					// changes on each pass, so each child gets the next free number. For a user
					// "u" with no children, two moved children become "u_1" and then "u_2".
					String newChildId = getChildId(bean.userid);
					ContentValues values3 = new ContentValues();
					values3.put("child_id", newChildId);
					if (beh > 0) {
						// The child id is rewritten in children, reward, addstar and behavior
						// first; pid is added to the values only afterwards, so it is written only
						// to relation.
						db.update("children", values3, "child_id=?", new String[] { oldChildId });
						db.update("reward", values3, "child_id=?", new String[] { oldChildId });
						db.update("addstar", values3, "child_id=?", new String[] { oldChildId });
						db.update("behavior", values3, "child_id=?", new String[] { oldChildId });
						values3.put("pid", bean.userid);
						db.update("relation", values3, "child_id=?", new String[] { oldChildId });
					}
					// The first moved child's new id is saved under "childId" in shared
					// preferences.
					if (i == 0)
						SharedPreferencesUtil.putString("childId", newChildId);
					i++;
				}
			}
			closeDatabase();
			if (beh > 0)
				flag = true;
		}
		return flag;
	}

	/**
	 * 登录状态下添加用户信息
	 * 
	 * @param bean
	 * @return
	 */
	public boolean insertAppuser2(UserBean bean) {
		boolean flag = false;
		if (bean != null && !StringUtil.isEmpty(bean.userid)) {
			SQLiteDatabase db = openDatabase();
			ContentValues values = new ContentValues();
			Log.i(TAG, "bean.userid:" + bean.userid);
			values.put("userid", bean.userid);
			values.put("nickname", bean.nickname);
			values.put("head", bean.head);
			values.put("sex", bean.sex);
			values.put("type", bean.type);
			values.put("time", bean.time);
			values.put("type", bean.type);
			// A plain insert: unlike insertAppuser, no row is rewritten and no children are moved.
			long beh = db.insert("appuser", null, values);
			closeDatabase();
			if (beh > 0)
				flag = true;
		}
		return flag;
	}

	// 更改用户信息
	public boolean updateAppuser(UserBean bean) {
		boolean flag = false;
		if (bean != null && !StringUtil.isEmpty(bean.userid)) {
			flag = true;
			SQLiteDatabase db = openDatabase();
			ContentValues values = new ContentValues();
			Log.i(TAG, "bean.userid:" + bean.userid);
			values.put("nickname", bean.nickname);
			values.put("head", bean.head);
			values.put("sex", bean.sex);
			// Only nickname, head and sex change; type and time keep their stored values.
			long beh = db.update("appuser", values, "userid=?", new String[] { bean.userid });
			closeDatabase();
			if (beh <= 0)
				flag = false;
		}
		return flag;
	}

	/**
	 * 添加行为获得的杯子
	 * rewardContent 奖励 ,behName , 行为名称 , issuperreward 是否超级奖励,cupName 杯子名，cId 杯子ID，starnum 星数
	 * 
	 * @param bean
	 * @return
	 */
	public boolean insertReward(RewardBean bean) {
		boolean flag = false;
		if (bean != null && !StringUtil.isEmpty(bean.childId)) {
			SQLiteDatabase db = openDatabase();
			ContentValues values = new ContentValues();
			values.put("child_id", bean.childId);
			values.put("behName", bean.beh_name);
			values.put("rewardContent", bean.rewardContent);
			values.put("issuperreward", bean.issuperreward);
			values.put("cupName", bean.cupname);
			values.put("cId", bean.cid);
			// starnum is put in the row only when the bean has one.
			if (bean.starnum != null) {
				values.put("starnum", bean.starnum);
			}
			// A downloaded row keeps its date; a new one takes the column default "now".
			if (bean.time != null)
				values.put("time", bean.time);
			long i = db.insert("reward", null, values);
			closeDatabase();
			if (i > 0)
				flag = true;
		}
		return flag;
	}

	/**
	 * 查询用户信息
	 * 
	 * @return
	 */
	public UserBean getUser() {
		SQLiteDatabase db = openDatabase();
		// Only the first row with isValid "1" is read. When there is none, an empty UserBean is
		// returned rather than null, so callers check its fields.
		Cursor cursor = db.query("appuser", new String[] { "userid", "nickname", "sex", "head", "type", "time", "isValid" }, "isValid=?", new String[] { "1" }, null, null, null);
		UserBean bean = new UserBean();
		if (cursor.moveToFirst()) {
			bean.userid = cursor.getString(cursor.getColumnIndex("userid"));
			bean.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
			bean.sex = cursor.getInt(cursor.getColumnIndex("sex"));
			bean.type = cursor.getInt(cursor.getColumnIndex("type"));
			bean.time = cursor.getString(cursor.getColumnIndex("time"));
			bean.head = cursor.getString(cursor.getColumnIndex("head"));
			bean.is_valid = cursor.getString(cursor.getColumnIndex("isValid"));
		}
		cursor.close();
		closeDatabase();
		return bean;
	}

	/**
	 * 根据用户ID取他拥有孩子的所有ID
	 * 
	 * @param userId
	 * @return
	 */
	public List<String> queryChildIdByuserId(String userId) {
		List<String> list = new ArrayList<String>();
		if (!StringUtil.isEmpty(userId)) {
			SQLiteDatabase db = openDatabase();
			// Ids come straight from relation, including ones that have no children row;
			// queryChildIdByuserId2 returns only ids that also exist in children.
			Cursor c = db.query("relation", new String[] { "child_id" }, "pid=?", new String[] { userId }, null, null, null);
			while (c.moveToNext()) {
				list.add(c.getString(0));
			}
			c.close();
			closeDatabase();
		}
		return list;
	}

	/**
	 * 根据用户ID取他拥有孩子的所有ID
	 * 
	 * @param pid
	 * @return
	 */
	public List<String> queryChildIdByuserId2(String pid) {
		List<String> childIds = new ArrayList<String>();
		if (!StringUtil.isEmpty(pid)) {
			SQLiteDatabase db = openDatabase();
			// The same join as queryChildByUserId, but only child_id is kept from each row.
			String sql = "SELECT a.id , a.childNickname, a.sex, b.pid, a.birthday, a.bobi1, bobi2, a.bobi3, a.time, a.child_icon, a.child_id, a.syncversion FROM children a LEFT  JOIN relation b ON a.child_id = b.child_id where  b.pid = ? ";
			Cursor cursor = db.rawQuery(sql, new String[] { pid });
			while (cursor.moveToNext()) {
				childIds.add(cursor.getString(cursor.getColumnIndex("child_id")));
			}
			cursor.close();
			closeDatabase();
		}
		return childIds;
	}

	/**
	 * 更改宝宝的BOBI值，classid 为 1、2、3 分别对应 bobi1、bobi2、bobi3
	 * 
	 * @param childId
	 * @param userId
	 * @param classid
	 * @param bobi
	 * @return
	 */
	public boolean updateBobi(String childId, String userId, String classid, String bobi) {
		boolean flag = false;
		if (!StringUtil.isEmpty(childId) && !StringUtil.isEmpty(userId) && !StringUtil.isEmpty(classid)) {
			flag = true;
			SQLiteDatabase db = openDatabase();
			ContentValues values = new ContentValues();
			// classid "1", "2" or "3" picks bobi1, bobi2 or bobi3; any other value puts nothing
			// into the values.
			if (classid.equals("1")) {
				values.put("bobi1", bobi);
			} else if (classid.equals("2")) {
				values.put("bobi2", bobi);
			} else if (classid.equals("3")) {
				values.put("bobi3", bobi);
			}
			// The subquery limits the update to a child linked to userId in relation, so a child
			// id that belongs to another user changes nothing and false is returned.
			int beh = db.update("children", values, "child_id =? AND child_id IN (SELECT child_id FROM relation WHERE pid = ?) ", new String[] { childId, userId });
			closeDatabase();
			if (beh <= 0) {
				flag = false;
			}
		}
		return flag;
	}

	public ChildBean queryChildById(String childid) {
		ChildBean bean = null;
		if (!StringUtil.isEmpty(childid)) {
			SQLiteDatabase db = openDatabase();
			// The bean is created before the query, so an unknown id returns an empty ChildBean;
			// null comes back only for an empty id. id and syncversion are not read.
			bean = new ChildBean();
			Cursor cursor = db.query("children", new String[] { "childNickname", "sex", "birthday", "bobi1", "bobi2", "bobi3", "time", "child_icon", "child_id" }, "child_id=?", new String[] { childid }, null, null, null);
			if (cursor.moveToFirst()) {
				bean.childNickname = cursor.getString(cursor.getColumnIndex("childNickname"));
				bean.sex = cursor.getString(cursor.getColumnIndex("sex"));
				bean.birthday = cursor.getString(cursor.getColumnIndex("birthday"));
				bean.bobi1 = cursor.getString(cursor.getColumnIndex("bobi1"));
				bean.bobi2 = cursor.getString(cursor.getColumnIndex("bobi2"));
				bean.bobi3 = cursor.getString(cursor.getColumnIndex("bobi3"));
				bean.time = cursor.getString(cursor.getColumnIndex("time"));
				bean.child_icon = cursor.getString(cursor.getColumnIndex("child_icon"));
				bean.childId = cursor.getString(cursor.getColumnIndex("child_id"));
			}

			cursor.close();
			closeDatabase();
		}
		return bean;
	}

	/**
	 * 查询未分组的杯子
	 * 
	 * @param childid
	 * @param superreward
	 * @return
	 */
	public List<RewardBean> queryReward(String childid, String superreward) {
		List<RewardBean> beans = new ArrayList<RewardBean>();
		if (!StringUtil.isEmpty(childid) && !StringUtil.isEmpty(superreward)) {
			SQLiteDatabase db = openDatabase();
			// cId 0 selects cups not yet put in a group. issuperreward is bound as text, e.g. "0"
			// for normal cups; it is selected but not copied into the bean.
			Cursor cursor = db.query("reward", new String[] { "id", "child_id", "behName", "rewardContent", "cupName", "cId", "starnum", "time", "issuperreward" }, "child_id = ? AND issuperreward = ? AND  cId = 0 ",
					new String[] { childid, superreward }, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				RewardBean b = new RewardBean();
				b.id = cursor.getInt(cursor.getColumnIndex("id"));
				b.beh_name = cursor.getString(cursor.getColumnIndex("behName"));
				b.rewardContent = cursor.getString(cursor.getColumnIndex("rewardContent"));
				b.cupname = cursor.getString(cursor.getColumnIndex("cupName"));
				b.cid = cursor.getString(cursor.getColumnIndex("cId"));
				b.starnum = cursor.getString(cursor.getColumnIndex("starnum"));
				b.time = cursor.getString(cursor.getColumnIndex("time"));
				b.childId = cursor.getString(cursor.getColumnIndex("child_id"));
				beans.add(b);
			}
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		return beans;
	}

	/**
	 * 查询未分组的杯子
	 * 
	 * @param childid
	 * @param superreward
	 * @return
	 */
	public SparseArray<RewardBean> queryReward2(String childid, String superreward) {
		SparseArray<RewardBean> beans = new SparseArray<RewardBean>();
		if (!StringUtil.isEmpty(childid) && !StringUtil.isEmpty(superreward)) {
			SQLiteDatabase db = openDatabase();
			Cursor cursor = db.query("reward", new String[] { "id", "child_id", "behName", "rewardContent", "cupName", "cId", "starnum", "time", "issuperreward" }, "child_id = ? AND issuperreward = ? AND  cId = 0 ",
					new String[] { childid, superreward }, null, null, null);
			int i = 0;
			while (cursor != null && cursor.moveToNext()) {
				RewardBean b = new RewardBean();
				b.id = cursor.getInt(cursor.getColumnIndex("id"));
				b.beh_name = cursor.getString(cursor.getColumnIndex("behName"));
				b.rewardContent = cursor.getString(cursor.getColumnIndex("rewardContent"));
				b.cupname = cursor.getString(cursor.getColumnIndex("cupName"));
				b.cid = cursor.getString(cursor.getColumnIndex("cId"));
				b.starnum = cursor.getString(cursor.getColumnIndex("starnum"));
				b.time = cursor.getString(cursor.getColumnIndex("time"));
				b.childId = cursor.getString(cursor.getColumnIndex("child_id"));
				// Cups are stored under keys 0, 1, 2, … in cursor order.
				beans.append(i, b);
				i++;
			}
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		return beans;
	}

	/**
	 * 查询行为获得过的普通杯子个数
	 * 
	 * @param beh_name
	 * @param child_id
	 * @return
	 */
	public long queryCupByBehname(String beh_name, String child_id) {
		long num = 0;
		if (StringUtil.isEmpty(beh_name) || StringUtil.isEmpty(child_id))
			return num;
		SQLiteDatabase db = openDatabase();
		// Counts one behaviour's normal cups (issuperreward '0'), grouped or not.
		String sql = "select count(*) from  reward where child_id=? AND issuperreward= '0'  AND behName=?";
		Cursor cursor1 = db.rawQuery(sql, new String[] { child_id, beh_name });
		Log.i(TAG, "num:" + sql);
		if (cursor1.moveToFirst()) {
			num = cursor1.getLong(0);
		}
		cursor1.close();
		closeDatabase();
		return num;
	}

	/**
	 * 把杯子分组
	 * 
	 * @param cid
	 * @param id
	 * @param content
	 * @return
	 */
	public boolean updateReward(String cid, String id, String content) {
		boolean flag = false;
		if (!StringUtil.isEmpty(cid) && !StringUtil.isEmpty(id)) {
			flag = true;
			SQLiteDatabase db = openDatabase();
			ContentValues values = new ContentValues();
			// Setting a non-zero cId puts the cup in that group and takes it out of queryReward's
			// cId = 0 set. time is reset from Tools.timestamptostr and the content is replaced.
			// The row is found by its id.
			values.put("cId", cid);
			values.put("time", Tools.timestamptostr());
			values.put("rewardContent", content);
			int i = db.update("reward", values, "id=?", new String[] { id });
			closeDatabase();
			if (i <= 0) {
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * 得到循环查询的所有cid
	 * 
	 * @return
	 */
	public List<Integer> queryCid() {
		SQLiteDatabase db = openDatabase();
		// Every cId of every child, with repeats and zeros: one entry per reward row.
		Cursor cursor = db.query("reward", new String[] { "cId" }, null, null, null, null, null);
		List<Integer> cids = new ArrayList<Integer>();
		while (cursor.moveToNext()) {
			cids.add(cursor.getInt(0));
		}
		cursor.close();
		closeDatabase();
		return cids;
	}

	/**
	 * 通过childId和behname 确认behurl
	 * 
	 * @param childId
	 * @param beh_name
	 * @return
	 */
	public String queryBehUrlByChildId(String childId, String beh_name) {
		// Empty arguments return "", but once the query runs, a missing row returns null, so "not
		// found" comes back in two forms.
		String url = "";
		if (StringUtil.isEmpty(childId) || StringUtil.isEmpty(beh_name))
			return url;
		SQLiteDatabase db = openDatabase();
		url = null;
		Cursor cursor1 = db.query("behavior", new String[] { "beh_icon" }, "child_id = ? AND  behName= ? ", new String[] { childId, beh_name },
				null, null, null);
		if (cursor1.moveToFirst()) {
			url = cursor1.getString(cursor1.getColumnIndex("beh_icon"));
		}
		cursor1.close();
		closeDatabase();
		return url;
	}

	/**
	 * 得到该孩子已分组的所有cid
	 * 
	 * @param childId
	 * @return
	 */
	public List<Integer> queryCidBychildId(String childId) {
		List<Integer> cids = new ArrayList<Integer>();
		if (!StringUtil.isEmpty(childId)) {
			SQLiteDatabase db = openDatabase();
			// Grouping by cId gives each group id once, and cId != 0 leaves out ungrouped cups.
			Cursor cursor = db.query("reward", new String[] { "cId" }, "child_id= ? AND cId !=0 ", new String[] { childId }, "cId", null, null);
			while (cursor.moveToNext()) {
				// add(0, …) puts each id at the front, so the list is in reverse cursor order,
				// e.g. cursor order 1, 2, 3 gives [3, 2, 1].
				cids.add(0, cursor.getInt(0));
			}
			cursor.close();
			closeDatabase();
		}
		return cids;

	}

	/**
	 * 根据CID分组
	 * 
	 * @param childId
	 * @return
	 */
	public List<List<RewardBean>> getRewardBeanGroupList(String childId) {
		List<List<RewardBean>> lists = new ArrayList<List<RewardBean>>();
		if (!StringUtil.isEmpty(childId)) {
			SQLiteDatabase db = openDatabase();
			Cursor cursor = null;
			// queryCidBychildId opens and closes the handle inside this open, which the open count
			// allows.
			List<Integer> cids = queryCidBychildId(childId);
			for (Integer integer : cids) {
				List<RewardBean> beans = new ArrayList<RewardBean>();

				// One cursor variable is reused: the previous group's cursor is closed before the
				// next query, and the last one is closed after the loop.
				if (cursor != null)
					cursor.close();
				cursor = db.query("reward", new String[] { "child_id", "behName", "rewardContent", "issuperreward", "cupName", "cId", "time" }, "child_id=? AND cId=?", new String[] { childId + "", integer + "" }, null, null, null);
				while (cursor != null && cursor.moveToNext()) {
					RewardBean rb = new RewardBean();
					rb.childId = cursor.getString(cursor.getColumnIndex("child_id"));
					rb.beh_name = cursor.getString(cursor.getColumnIndex("behName"));
					rb.rewardContent = cursor.getString(cursor.getColumnIndex("rewardContent"));
					rb.issuperreward = cursor.getString(cursor.getColumnIndex("issuperreward"));
					rb.cupname = cursor.getString(cursor.getColumnIndex("cupName"));
					rb.cid = cursor.getString(cursor.getColumnIndex("cId"));
					rb.time = cursor.getString(cursor.getColumnIndex("time"));
					beans.add(rb);
				}
				// A group's list is added even when empty, so lists has one entry per cid, in the
				// same order as cids.
				lists.add(beans);
			}
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		return lists;
	}

	/**
	 * 根据CID分组
	 * 
	 * @param childId
	 * @return
	 */
	public SparseArray<SparseArray<RewardBean>> getRewardBeanGroupList2(String childId) {
		SparseArray<SparseArray<RewardBean>> lists = new SparseArray<SparseArray<RewardBean>>();
		if (!StringUtil.isEmpty(childId)) {
			SQLiteDatabase db = openDatabase();
			Cursor cursor = null;
			List<Integer> cids = queryCidBychildId(childId);
			int i = 0;
			for (Integer integer : cids) {
				SparseArray<RewardBean> beans = new SparseArray<RewardBean>();
				if (cursor != null)
					cursor.close();
				cursor = db.query("reward", new String[] { "child_id", "behName", "rewardContent", "issuperreward", "cupName", "cId", "time" }, "child_id=? AND cId=?", new String[] { childId + "", integer + "" }, null, null, null);
				int j = 0;
				while (cursor != null && cursor.moveToNext()) {
					RewardBean rb = new RewardBean();
					rb.childId = cursor.getString(cursor.getColumnIndex("child_id"));
					rb.beh_name = cursor.getString(cursor.getColumnIndex("behName"));
					rb.rewardContent = cursor.getString(cursor.getColumnIndex("rewardContent"));
					rb.issuperreward = cursor.getString(cursor.getColumnIndex("issuperreward"));
					rb.cupname = cursor.getString(cursor.getColumnIndex("cupName"));
					rb.cid = cursor.getString(cursor.getColumnIndex("cId"));
					rb.time = cursor.getString(cursor.getColumnIndex("time"));
					beans.append(j, rb);
					j++;
				}
				// Outer keys follow the cid order from queryCidBychildId, and inner keys number
				// the cups within each group from 0.
				lists.append(i, beans);
				i++;
			}
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		return lists;
	}

	/**
	 * 根据behname获得杯子名
	 * 
	 * @param childId
	 * @param behname
	 * @return
	 */
	public String queryCupNameByBehNme(String childId, String behname) {
		String cupName = "";
		if (!StringUtil.isEmpty(childId) && !StringUtil.isEmpty(behname)) {
			SQLiteDatabase db = openDatabase();
			// As in queryBehUrlByChildId, empty arguments give "" while a missing row gives null;
			// the first matching reward's cup name is used.
			cupName = null;
			Cursor cursor = db.query("reward", new String[] { "cupName" }, "behName=? AND child_id=?", new String[] { behname, childId }, null, null, null);
			if (cursor.moveToFirst()) {
				cupName = cursor.getString(0);
			}
			cursor.close();
			closeDatabase();
		}
		return cupName;
	}

	/** 查询 当前孩子未分组的普通杯子个数 **/
	public int queryCupNum(String child_id) {
		int num = 0;
		if (StringUtil.isEmpty(child_id))
			return num;
		SQLiteDatabase db = openDatabase();
		// Ungrouped normal cups only. For example, a child with 5 normal cups, 3 of them grouped,
		// gets 2 here and 5 from queryAllCupNum.
		String sql = "select count(*) from  reward where child_id=? AND issuperreward= '0'  AND cId = 0 ";
		Cursor cursor1 = db.rawQuery(sql, new String[] { child_id });
		Log.i(TAG, "num:" + sql);
		if (cursor1.moveToFirst()) {
			num = cursor1.getInt(0);
		}
		cursor1.close();
		closeDatabase();
		return num;
	}

	public int queryAllCupNum(String child_id) {
		int num = 0;
		if (StringUtil.isEmpty(child_id))
			return num;
		SQLiteDatabase db = openDatabase();
		// All normal cups of the child, grouped or not.
		String sql = "select count(*) from  reward where child_id=? AND issuperreward= '0' ";
		Cursor cursor1 = db.rawQuery(sql, new String[] { child_id });
		Log.i(TAG, "num:" + sql);
		if (cursor1.moveToFirst()) {
			num = cursor1.getInt(0);
		}
		cursor1.close();
		closeDatabase();
		return num;
	}

	public boolean dltchild(String childId) {
		boolean flag = false;
		if (!StringUtil.isEmpty(childId)) {
			SQLiteDatabase db = openDatabase();
			// Only the children row is deleted; relation, behaviours, stars and rewards are
			// cleared by their own methods.
			int i = db.delete("children", "child_id=?", new String[] { childId });
			closeDatabase();
			if (i > 0)
				flag = true;
		}
		return flag;
	}

	/**
	 * 把单个宝宝的数据导出为各表的CSV内容
	 * 
	 * @param childId
	 * @return
	 */
	public Map<String, byte[]> ExportToCSV(String childId) {
		Map<String, byte[]> mbs = new HashMap<String, byte[]>();
		if (!StringUtil.isEmpty(childId)) {
			SQLiteDatabase db = openDatabase();
			// One cursor per table, keyed by the file name its bytes are returned under. A HashMap
			// gives no fixed order, so the tables are written in no set sequence.
			Map<String, Cursor> cursors = new HashMap<String, Cursor>();
			Cursor childrenCursor = db.rawQuery("SELECT * FROM children WHERE  child_id=?", new String[] { childId });
			Cursor behaviorCursor = db.rawQuery("SELECT * FROM behavior WHERE  child_id=?", new String[] { childId });
			Cursor addstarCursor = db.rawQuery("SELECT * FROM addstar WHERE  child_id=?", new String[] { childId });
			Cursor rewardCursor = db.rawQuery("SELECT * FROM reward WHERE  child_id=?", new String[] { childId });
			cursors.put("children.csv", childrenCursor);
			cursors.put("behavior.csv", behaviorCursor);
			cursors.put("addstar.csv", addstarCursor);
			cursors.put("reward.csv", rewardCursor);
			for (Map.Entry<String, Cursor> m : cursors.entrySet()) {
				Cursor c = m.getValue();
				try {
					int rowCount = c.getCount();
					int colCount = c.getColumnCount();

					ByteArrayOutputStream os = new ByteArrayOutputStream();
					// An OutputStreamWriter without a charset uses the platform default encoding.
					OutputStreamWriter outputStreamWriter = new OutputStreamWriter(os);
					BufferedWriter bfw = new BufferedWriter(outputStreamWriter);
					// An empty table still produces an entry, with zero bytes.
					if (rowCount > 0) {
						c.moveToFirst();
						// 写入数据
						for (int i = 0; i < rowCount; i++) {
							c.moveToPosition(i);
							for (int j = 0; j < colCount; j++) {
								// Columns come in the table's own order from SELECT *, with no
								// header row. Values are joined by commas, and each record ends
								// with newLine's separator; a null value is written as the text
								// "null".
								if (j != colCount - 1)
									bfw.write(c.getString(j) + ',');
								else
									bfw.write(String.valueOf(c.getString(j)));
							}
							// 写完一个记录，换行
							bfw.newLine();
						}
					}
					// Flushing before toByteArray pushes the buffered text into the byte stream;
					// without it the array could be short or empty.
					bfw.flush();
					mbs.put(m.getKey(), os.toByteArray());
					outputStreamWriter.close();
					os.close();
					bfw.close();
					Log.v("导出数据", "导出完毕！");
				} catch (IOException e) {
					// On a write error that table is left out of the map, and the finally block
					// closes its cursor in either case.
					e.printStackTrace();
				} finally {
					c.close();
				}
			}
			closeDatabase();
		}
		return mbs;
	}

	/**
	 * 生成该用户下未被占用的新宝宝ID
	 * 
	 * @param userId
	 * @return
	 */
	public String getChildId(String userId) {
		String newchildId = "";
		if (!StringUtil.isEmpty(userId)) {
			List<String> list = queryChildIdByuserId(userId);
			// Tries userId_1, userId_2, … against this user's child ids in relation and returns
			// the first unused one; e.g. with "u_1" and "u_3" present it returns "u_2". An empty
			// user id returns "".
			int num = 1;
			newchildId = userId + "_" + num;
			while (list.contains(newchildId)) {
				num++;
				newchildId = userId + "_" + num;
			}
		}
		return newchildId;
	}

	/**
	 * 删除所有宝宝的行为、宝宝、星星和奖励数据
	 */
	public void dltTable() {
		// Clears these four tables for every child; appuser and relation are kept and are cleared
		// by dltUser and dltRelation.
		SQLiteDatabase db = openDatabase();
		db.execSQL(" DELETE FROM behavior");
		db.execSQL(" DELETE FROM children");
		db.execSQL(" DELETE FROM addstar");
		db.execSQL(" DELETE FROM reward");
		closeDatabase();
	}

	/**
	 * 删除所有用户
	 */
	public void dltUser() {
		SQLiteDatabase db = openDatabase();
		db.execSQL("DELETE FROM appuser");
		closeDatabase();
	}

	/**
	 * 删除所有关系
	 */
	public void dltRelation() {
		SQLiteDatabase db = openDatabase();
		db.execSQL(" DELETE FROM relation");
		closeDatabase();
	}

	/**
	 * 删除
	 * 
	 * @param pid
	 * @param childId
	 */
	public boolean dltRelationByChildId(String pid, String childId) {
		boolean flag = false;
		if (!StringUtil.isEmpty(pid) && !StringUtil.isEmpty(childId)) {
			flag = true;
			SQLiteDatabase db = openDatabase();
			// Removes only the link between this user and child; the child's own data stays.
			int i = db.delete("relation", "pid = ?  AND child_id = ?", new String[] { pid, childId });
			closeDatabase();
			if (i <= 0) {
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * 删除
	 * 
	 * @param childId
	 */
	public void dltBehavior(String childId) {
		if (!StringUtil.isEmpty(childId)) {

			SQLiteDatabase db = openDatabase();
			// Deletes every behaviour of one child; no count is returned, unlike dltBehavior(chid,
			// beh_name).
			db.execSQL(" DELETE FROM behavior where child_id=?", new Object[] { childId });
			closeDatabase();
		}
	}

	/**
	 * 删除
	 * 
	 * @param childId
	 */
	public void dltChildren(String childId) {
		if (!StringUtil.isEmpty(childId)) {

			SQLiteDatabase db = openDatabase();
			// Deletes this child's children row only; no result is returned.
			db.execSQL(" DELETE FROM children where child_id=?", new Object[] { childId });
			closeDatabase();
		}
	}

	/**
	 * 删除
	 * 
	 * @param childId
	 */
	public void dltAddstar(String childId) {
		if (!StringUtil.isEmpty(childId)) {

			SQLiteDatabase db = openDatabase();
			// Deletes all of this child's star entries, locked or not.
			db.execSQL(" DELETE FROM addstar where child_id=?", new Object[] { childId });
			closeDatabase();
		}
	}

	/**
	 * 删除
	 * 
	 * @param childId
	 */
	public void dltReward(String childId) {
		if (!StringUtil.isEmpty(childId)) {

			SQLiteDatabase db = openDatabase();
			// Deletes all of this child's cups, grouped and ungrouped, normal and super.
			db.execSQL(" DELETE FROM reward where child_id=?", new Object[] { childId });
			closeDatabase();
		}
	}
}
