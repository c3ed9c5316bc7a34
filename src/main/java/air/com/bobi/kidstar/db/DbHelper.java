/*
 * Creates and seeds the app's local SQLite database through Android's SQLiteOpenHelper, which
 * calls onCreate the first time the file is opened and onUpgrade when the stored version is lower
 * than the one passed to the constructor. The public string constants name the tables and columns,
 * and the DDL strings in onCreate are built from them, so queries built from the same constants
 * match the schema. onCreate first creates seven tables, then fills a behavior dictionary and
 * inserts one default parent, child, parent-child link and behavior row. onUpgrade simply reruns
 * onCreate.
 */
package air.com.bobi.kidstar.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
	/**
	 * File name under the app's databases directory; changing it opens a new empty database rather
	 * than renaming the existing one.
	 */
	private static final String DATABASE_NAME = "addstars.db";
	/**
	 * SQLiteOpenHelper compares this number with the version stored in the database file; raising
	 * it makes the helper call onUpgrade on the next open instead of leaving the schema as it is.
	 */
	private static final int DATABASE_VERSION = 1;
	Context context;

	public DbHelper(Context context) {
		// A null CursorFactory makes queries return the framework's default cursors; the file
		// itself is only opened or created on the first getReadableDatabase or getWritableDatabase
		// call, not here.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	// 表
	public static final String TB_APP_USER = "appuser";
	public static final String TB_REWARD = "reward";
	public static final String TB_BEHAVIOR = "behavior";
	public static final String TB_CHILDREN = "children";// 宝宝信息表  sql
	public static final String TB_RELATION = "relation";
	public static final String TB_ADDSTAR = "addstar";
	public static final String TB_CONVERT="convert"; 
	public static final String TB_BEHAVIOR_DICTIONARY = "behaviorDictionary";
	public static final String TB_LOG = "log";
	
	
	// 登陆用户
	public static final String USER_ID="userid";
	public static final String USER_NAME = "username";
	public static final String SEX = "sex";
	public static final String HEAD = "head";
	public static final String TYPE = "type";
	
	
	// 宝宝信息表
	public static final String CHILD_ID = "child_id";
	public static final String BIRTHDAY = "birthday";// 生日
	public static final String BOBI1 = "bobi1";
	public static final String BOBI2 = "bobi2";
	public static final String BOBI3 = "bobi3";
	public static final String CHILD_NICKNAME = "childNickname";
	// 孩子的头像
	public static final String CHILD_ICON = "child_icon";
	// 奖励兑换表
	public static final String CID = "cId";
	public static final String STAR_NUM = "starnum";
	public static final String CUP_NAME = "cupName";
	public static final String REWARD_CONTENT = "rewardContent";
	public static final String STAR_TYPE="starType";
	public static final String BEH_NAME = "behName";
	public static final String BEH_ICON = "beh_icon";
	
	public static final String INTERFACE_NAME = "InterfaceName";
	public static final String PARAMS = "params";
	public static final String STATUS = "status";
	
	public static final String IS_CURRENTCHILD = "isCurrentChild";
	
	
	// 行为表
	public static final String IS_USE = "isUse";
	public static final String ISSUPERREWARD="issuperreward";
	public static final String USE_SUPER_REWARD = "useSuperReward";
	public static final String REMARKS_CONTENT = "remarksContent";
	public static final String SUPER_REWARD = "superReward";
	public static final String BEH_ID = "behId";
	// 用于加星1
	public static final String IS_LOCK = "islock";
	public static final String NICK_NAME="nickname";
	// 父表主键
	public static final String PID = "pid";
	public static final String QRCODE = "qrcode";
	public static final String CONSUME_CONTENT = "consume_Content";
	// 时间
	public static final String TIME = "time";
	/**
	 * Most tables give this column a default of 1 and SYNCFLAG a default of 0, so rows inserted
	 * without them start with those values; the dictionary table has neither column.
	 */
	public static final String IS_VALID="isValid";
	public static final String SYNCFLAG="syncflag";
	/**
	 * Primary key column of every table created below; declared INTEGER PRIMARY KEY, it aliases
	 * SQLite's rowid, so inserts that omit it, as all seed inserts here do, get the next free
	 * integer.
	 */
	public static final String ID = "id";
	
	public static final String SYNCVERSION="syncversion";
	
	
	
	
	/**
	 * SQLiteOpenHelper runs this inside a transaction, so if any statement throws, every table and
	 * seed row from this call is rolled back and the database version is not recorded.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// SQLite ignores the lengths in types such as VARCHAR(50) and INT(2) and uses them only
		// for type affinity, so longer values are stored whole; TIME defaults to the device's
		// local time as 'YYYY-MM-DD HH:MM:SS' text.
		String user_sql = " CREATE TABLE IF NOT EXISTS " + TB_APP_USER
				+ " (" + ID + " INTEGER  PRIMARY KEY  NOT NULL  "
				+ " , " + USER_ID + " VARCHAR(50) " + " , " + NICK_NAME  + " VARCHAR(50) " 
				 + " , " + HEAD + " VARCHAR(50) " + " , " + SEX + " INT(2) " + " , " + TYPE + " INT(2) "
				+ " , " + TIME + " TIMESTAMP  DEFAULT (datetime('now', 'localtime')) "
				+ " , " + IS_VALID+" INT(2) DEFAULT 1 " + " ," + SYNCFLAG + " INT(2) DEFAULT 0 "
				+ " )";

		// Rows are tied to a child only by the CHILD_ID value; no table here declares a foreign
		// key, so the database neither checks such links nor cascades deletes.
		String reward_sql = " CREATE TABLE IF NOT EXISTS "  + TB_REWARD + " (" + ID
				+ " INTEGER  PRIMARY KEY   NOT NULL  " + " , " +CHILD_ID+" VARCHAR(50) " + " , " + BEH_NAME  + " BIGINT(20) " + " , "
				+ REWARD_CONTENT + " varchar(500) " + " , "
				+ ISSUPERREWARD + " BIGINT(20) "
				+ " , " + CUP_NAME + " varchar(200) " + " , " + CID+ " bigint(20) "  
				+ " , " + STAR_NUM+" int(10) " + " , " +TIME+" timestamp DEFAULT (datetime('now', 'localtime')) "
				+" , " + IS_VALID+" INT(2) DEFAULT 1 " + " ," + SYNCFLAG + " INT(2) DEFAULT 0 "+")";

		// Per-child behavior definitions; the default row inserted at the end of onCreate repeats
		// the first dictionary entry's name, icon and cup name in its own columns instead of
		// referring to the dictionary id.
		String behavior_sql = " CREATE TABLE IF NOT EXISTS "  + TB_BEHAVIOR + " (" + ID
				+ " INTEGER  PRIMARY KEY   NOT NULL  ," +CHILD_ID+" VARCHAR(50) "+", "
				+ BEH_NAME  + " varchar(20) "  + " , " + TYPE  + " int(2) "
				+ " ," + REMARKS_CONTENT + " varchar(500) " + " , "
				+ SUPER_REWARD + " varchar(500) " + " , " + USE_SUPER_REWARD + " int(2) " + " , "
				+ STAR_NUM + " int(10) " + " , " + CUP_NAME + " varchar(200) "	+ " , "
				+ IS_USE + " int(2) " + " , " + TIME + " timestamp DEFAULT (datetime('now', 'localtime')) " + " , "
				+ BEH_ICON + " varchar(500) " 
				+ " , " + IS_VALID+" INT(2) DEFAULT 1 " 
				+ " ," + SYNCFLAG + " INT(2) DEFAULT 0 " 
				+ " )";
		
		// Unlike the other tables, TIME here is plain varchar with no default, so an insert that
		// leaves it out stores NULL; IS_LOCK defaults to 0.
		String addstar_sql = " CREATE TABLE IF NOT EXISTS " + TB_ADDSTAR + " ( "
				+ ID  + " INTEGER  PRIMARY KEY   NOT NULL  ," +CHILD_ID+" varchar(50) "+", "
				+ BEH_NAME  + " varchar(20) "  + " , " + STAR_TYPE  + " int(2) "
				+ " , " + IS_LOCK + " int(2)  " + " DEFAULT 0" +", " +
				TIME + " " + " varchar(50)  " 
				+ " , " + IS_VALID+" INT(2) DEFAULT 1 "
				+ " ," + SYNCFLAG + " INT(2) DEFAULT 0 " 
				+ " )";
		
		// BIRTHDAY is stored as text with no format check; this table alone adds SYNCVERSION,
		// defaulting to 0 alongside the usual IS_VALID and SYNCFLAG defaults.
		String children_sql = " CREATE TABLE IF NOT EXISTS " + TB_CHILDREN + " ("
				+ ID  + " INTEGER  PRIMARY KEY   NOT NULL  ," +CHILD_ID+" varchar(50) "+", "
				+ CHILD_NICKNAME+" varchar(50) "+" , "+ SEX+" int(2) "+ " , " 
				+ BIRTHDAY+" varchar(20) "+" , "+ BOBI1+" varchar(50) "+" , "
				+ BOBI2+" varchar(50) "+" , "+ BOBI3+" varchar(50) "+" , "
				+ TIME+" timestamp DEFAULT (datetime('now', 'localtime')) " 
				+ " , " + CHILD_ICON + " varchar(200) "
				+ " ," +IS_VALID+" int(2) DEFAULT 1 "
				+ " ," + SYNCFLAG+" INT(2) " + " DEFAULT 0 " 
				+ " ," + SYNCVERSION+" int(5) " + " DEFAULT 0 " 
				+ " )";
		
		// Join table between a parent's user id in PID and a child's CHILD_ID; it has no TIME
		// column and no uniqueness rule on the pair, so the same link can be stored more than
		// once.
		String relation_sql = " CREATE TABLE IF NOT EXISTS " + TB_RELATION + " ("
				+ ID  + " INTEGER  PRIMARY KEY   NOT NULL  ," +CHILD_ID+" varchar(50) "+", "
				+ PID+" varchar(50) "+" , "
				+ IS_VALID+" INT(2) DEFAULT 1 "
				+ " ,"+ SYNCFLAG + " INT(2) DEFAULT 0 "
				+ " )";
		
		// Catalogue of behavior templates, not tied to any child and without IS_VALID or SYNCFLAG
		// columns.
		String behaviorDictionary_sql = " CREATE TABLE IF NOT EXISTS " + TB_BEHAVIOR_DICTIONARY + " ( "
				+ ID  + " INTEGER  PRIMARY KEY   NOT NULL  "
				+ " , " + BEH_NAME  + " varchar(20) "  
				+ " ," + BEH_ICON + " varchar(500) " 
				+ " , " + CUP_NAME  + " varchar(200) "  
				+ " ) ";
		
		// Twenty seed rows follow, each giving a name, an icon file name and a cup name; run in
		// order on a fresh table they receive ids 1 through 20.
		String insert_behaviorDictionary_sql_1=" INSERT INTO " + TB_BEHAVIOR_DICTIONARY + " ("
				+ BEH_NAME + " , " + BEH_ICON + " , " + CUP_NAME
				+ " ) VALUES (" + "'不挑食'" + "," + "'no_piddle.png'" + "," + "'不挑食'"
				+ ")";
		
		String insert_behaviorDictionary_sql_2=" INSERT INTO " + TB_BEHAVIOR_DICTIONARY + " ("
				+ BEH_NAME + " , " + BEH_ICON + " , " + CUP_NAME
				+ " ) VALUES (" + "'做作业'" + "," + "'do_homework.png'" + "," + "'自己做作业'"
				+ ")";
		
		String insert_behaviorDictionary_sql_3=" INSERT INTO " + TB_BEHAVIOR_DICTIONARY + " ("
				+ BEH_NAME + " , " + BEH_ICON + " , " + CUP_NAME
				+ " ) VALUES (" + "'做家务'" + "," + "'do_housework.png'" + "," + "'爱做家务'"
				+ ")";
		
		String insert_behaviorDictionary_sql_4=" INSERT INTO " + TB_BEHAVIOR_DICTIONARY + " ("
				+ BEH_NAME + " , " + BEH_ICON + " , " + CUP_NAME
				+ " ) VALUES (" + "'准时上学'" + "," + "'go_to_school_ontime.png'" + "," + "'准时上学'"
				+ ")";
		
		String insert_behaviorDictionary_sql_5=" INSERT INTO " + TB_BEHAVIOR_DICTIONARY + " ("
				+ BEH_NAME + " , " + BEH_ICON + " , " + CUP_NAME
				+ " ) VALUES (" + "'刷牙'" + "," + "'brush_teeth.png'" + "," + "'自己刷牙'"
				+ ")";

		String insert_behaviorDictionary_sql_6=" INSERT INTO " + TB_BEHAVIOR_DICTIONARY + " ("
				+ BEH_NAME + " , " + BEH_ICON + " , " + CUP_NAME
				+ " ) VALUES (" + "'吃饭'" + "," + "'eat.png'" + "," + "'自己吃饭'"
				+ ")";
		
		String insert_behaviorDictionary_sql_7=" INSERT INTO " + TB_BEHAVIOR_DICTIONARY + " ("
				+ BEH_NAME + " , " + BEH_ICON + " , " + CUP_NAME
				+ " ) VALUES (" + "'好脾气'" + "," + "'good_temper.png'" + "," + "'好脾气'"
				+ ")";
		
		String insert_behaviorDictionary_sql_8=" INSERT INTO " + TB_BEHAVIOR_DICTIONARY + " ("
				+ BEH_NAME + " , " + BEH_ICON + " , " + CUP_NAME
				+ " ) VALUES (" + "'拉粑粑'" + "," + "'shit.png'" + "," + "'自己拉粑粑'"
				+ ")";
		
		String insert_behaviorDictionary_sql_9=" INSERT INTO " + TB_BEHAVIOR_DICTIONARY + " ("
				+ BEH_NAME + " , " + BEH_ICON + " , " + CUP_NAME
				+ " ) VALUES (" + "'洗头'" + "," + "'wash_hair.png'" + "," + "'自己洗头'"
				+ ")";
		
		String insert_behaviorDictionary_sql_10=" INSERT INTO " + TB_BEHAVIOR_DICTIONARY + " ("
				+ BEH_NAME + " , " + BEH_ICON + " , " + CUP_NAME
				+ " ) VALUES (" + "'洗手'" + "," + "'wash_hands.png'" + "," + "'勤洗手'"
				+ ")";
		
		String insert_behaviorDictionary_sql_11=" INSERT INTO " + TB_BEHAVIOR_DICTIONARY + " ("
				+ BEH_NAME + " , " + BEH_ICON + " , " + CUP_NAME
				+ " ) VALUES (" + "'洗澡'" + "," + "'bath.png'" + "," + "'自己洗澡'"
				+ ")";
		
		String insert_behaviorDictionary_sql_12=" INSERT INTO " + TB_BEHAVIOR_DICTIONARY + " ("
				+ BEH_NAME + " , " + BEH_ICON + " , " + CUP_NAME
				+ " ) VALUES (" + "'洗脸'" + "," + "'wash_the_face.png'" + "," + "'自己洗脸'"
				+ ")";
		
		String insert_behaviorDictionary_sql_13=" INSERT INTO " + TB_BEHAVIOR_DICTIONARY + " ("
				+ BEH_NAME + " , " + BEH_ICON + " , " + CUP_NAME
				+ " ) VALUES (" + "'洗衣'" + "," + "'wash_clothes.png'" + "," + "'我也会洗'"
				+ ")";
		
		String insert_behaviorDictionary_sql_14=" INSERT INTO " + TB_BEHAVIOR_DICTIONARY + " ("
				+ BEH_NAME + " , " + BEH_ICON + " , " + CUP_NAME
				+ " ) VALUES (" + "'爱粮食'" + "," + "'cherish_food.png'" + "," + "'珍惜粮食'"
				+ ")";
		
		String insert_behaviorDictionary_sql_15=" INSERT INTO " + TB_BEHAVIOR_DICTIONARY + " ("
				+ BEH_NAME + " , " + BEH_ICON + " , " + CUP_NAME
				+ " ) VALUES (" + "'自定义'" + "," + "'user_defined.png'" + "," + "'你真棒'"
				+ ")";
		
		String insert_behaviorDictionary_sql_16=" INSERT INTO " + TB_BEHAVIOR_DICTIONARY + " ("
				+ BEH_NAME + " , " + BEH_ICON + " , " + CUP_NAME
				+ " ) VALUES (" + "'穿衣'" + "," + "'dress.png'" + "," + "'自己穿衣'"
				+ ")";
		
		String insert_behaviorDictionary_sql_17=" INSERT INTO " + TB_BEHAVIOR_DICTIONARY + " ("
				+ BEH_NAME + " , " + BEH_ICON + " , " + CUP_NAME
				+ " ) VALUES (" + "'讲礼貌'" + "," + "'polite.png'" + "," + "'有礼貌'"
				+ ")";
		
		
		
		
		String insert_behaviorDictionary_sql_18=" INSERT INTO " + TB_BEHAVIOR_DICTIONARY + " ("
				+ BEH_NAME + " , " + BEH_ICON + " , " + CUP_NAME
				+ " ) VALUES (" + "'起床'" + "," + "'getup.png'" + "," + "'准时起床'"
				+ ")";
		
		String insert_behaviorDictionary_sql_19=" INSERT INTO " + TB_BEHAVIOR_DICTIONARY + " ("
				+ BEH_NAME + " , " + BEH_ICON + " , " + CUP_NAME
				+ " ) VALUES (" + "'运动'" + "," + "'sport.png'" + "," + "'热爱运动'"
				+ ")";
		
		String insert_behaviorDictionary_sql_20=" INSERT INTO " + TB_BEHAVIOR_DICTIONARY + " ("
				+ BEH_NAME + " , " + BEH_ICON + " , " + CUP_NAME
				+ " ) VALUES (" + "'阅读'" + "," + "'read.png'" + "," + "'喜欢阅读'"
				+ ")";
		
		
		// Default child: the eight listed columns get eight values, with BOBI1 to BOBI3 and
		// CHILD_ICON set to empty strings rather than NULL; ID, TIME, IS_VALID (1), SYNCFLAG (0)
		// and SYNCVERSION (0) come from the table definition.
		String insertChild="INSERT INTO " + TB_CHILDREN +" ( "+CHILD_NICKNAME+" , "+CHILD_ID+" , "+SEX+" , "+BIRTHDAY+" , "+BOBI1+" , "+BOBI2+" , "+BOBI3+" , "+CHILD_ICON+" ) "
				+"VALUES ("+"'Baby'" +","+"'00000000'"+","+"'1'"+","+"'2010-5-6'" +"," +"''"+" "+","+"'" +"'"+","+"'"+"'"+","+"'"+"'"+" )";
		
		
		
		// Default parent; HEAD and TYPE are left NULL and TIME takes the local-time default.
		String insertUser="INSERT INTO " + TB_APP_USER +" ( " +USER_ID+","+NICK_NAME+" , "+SEX+"  ) "+
		"VALUES ( " +"'000000' "+","+"'默认家长' "+","+"'1'"+")  ";
		
		// Links the default parent to the default child by repeating the exact user id and child
		// id literals from the two inserts above, so changing either literal means changing it
		// here and in insertBehavior as well.
		String relation="INSERT INTO " + TB_RELATION +" ( "+PID+","+CHILD_ID+"  ) "+
				"VALUES ( " +"'000000'"+","+"'00000000' )  ";

		
		// Twelve columns and twelve values in matching order; TIME is given explicitly, overriding
		// the default, TYPE, USE_SUPER_REWARD and SYNCFLAG are 0, and STAR_NUM and IS_USE are 1.
		String insertBehavior="INSERT INTO " + TB_BEHAVIOR +" ( " + CHILD_ID+","+
		BEH_NAME+","+TYPE+","+REMARKS_CONTENT+","+SUPER_REWARD+","+USE_SUPER_REWARD+","+
		STAR_NUM+","+CUP_NAME+","+IS_USE+","+TIME+","+BEH_ICON+","+SYNCFLAG+" ) "+
		"VALUES ( "+"'00000000'"+","+"'不挑食'"+","+"'0'"+","+"''"+","+"''"+","+"'0'"+","+"'1'"+","+"'不挑食'"+","+"'1'"+","+"'2015-08-26 10:25:25' ,"+
		"'no_piddle.png',"+"'0'"+" ) ";
		
		// Every table is created before any INSERT runs, since each INSERT needs its table to
		// exist; the order among the CREATE statements does not matter because no table references
		// another.
		db.execSQL(user_sql);
		//执行添加relation表
		db.execSQL(relation_sql);
		
		db.execSQL(reward_sql);
		//执行添加兑换单sql
		
		db.execSQL(behavior_sql);
		//执行添加行为sql
		
		db.execSQL(addstar_sql);
		//执行添加加星1sql
		
		db.execSQL(children_sql);
		//执行添加孩子信息sql
		
		db.execSQL(behaviorDictionary_sql);
		db.execSQL(insert_behaviorDictionary_sql_1);
		db.execSQL(insert_behaviorDictionary_sql_2);
		db.execSQL(insert_behaviorDictionary_sql_3);
		db.execSQL(insert_behaviorDictionary_sql_4);
		db.execSQL(insert_behaviorDictionary_sql_5);
		db.execSQL(insert_behaviorDictionary_sql_6);
		db.execSQL(insert_behaviorDictionary_sql_7);
		db.execSQL(insert_behaviorDictionary_sql_8);
		db.execSQL(insert_behaviorDictionary_sql_9);
		db.execSQL(insert_behaviorDictionary_sql_10);
		db.execSQL(insert_behaviorDictionary_sql_11);
		db.execSQL(insert_behaviorDictionary_sql_12);
		db.execSQL(insert_behaviorDictionary_sql_13);
		db.execSQL(insert_behaviorDictionary_sql_14);
		db.execSQL(insert_behaviorDictionary_sql_15);
		db.execSQL(insert_behaviorDictionary_sql_16);
		db.execSQL(insert_behaviorDictionary_sql_17);
		db.execSQL(insert_behaviorDictionary_sql_18);
		db.execSQL(insert_behaviorDictionary_sql_19);
		db.execSQL(insert_behaviorDictionary_sql_20);
		// Seed rows for the default parent, child, their link and one behavior come last, after
		// the dictionary; at the database level they do not depend on each other.
		db.execSQL(insertChild);
		db.execSQL(insertUser);
		db.execSQL(relation);
		db.execSQL(insertBehavior);
		
	}

	/**
	 * Ignores oldVersion and newVersion, so every upgrade takes the same path whatever versions
	 * are involved.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every CREATE uses IF NOT EXISTS, so on an existing database the tables keep their old
		// columns and a column added to a DDL string above reaches only fresh installs; the INSERT
		// statements have no such guard and run again, adding another dictionary set and another
		// set of default rows.
		onCreate(db);
	}
}
