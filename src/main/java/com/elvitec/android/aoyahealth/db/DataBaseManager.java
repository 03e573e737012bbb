/*
 * Keeps one shared SQLite handle and maps app objects to and from rows of the account, message,
 * splash image, step, fitband and pillow sleep/snore tables. Writes copy item fields into
 * ContentValues, and reads walk a cursor back into item objects or lists. Step data works as a
 * lookup followed by an update or insert: getCurrentTodaySteps returns -1 when no row exists for
 * that user and day. close() closes the handle and clears the singleton, so the next getInstance()
 * builds a new manager with a freshly opened database.
 */
package com.elvitec.android.aoyahealth.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.pillow.model.SleepRecord;
import com.elvitec.android.aoyahealth.pillow.model.SleepRecordDetail;
import com.elvitec.android.aoyahealth.utils.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DataBaseManager {
	private final static String TAG = DataBaseManager.class.getSimpleName();
	/**
	 * Shared instance, created lazily by getInstance() and set back to null by close().
	 */
	private static DataBaseManager dbMgr = null;
	/**
	 * Opened once in the constructor and used for both reads and writes. On Android,
	 * getReadableDatabase() normally returns the same writable database as getWritableDatabase()
	 * and only falls back to read-only when the database cannot be opened for writing.
	 */
	private SQLiteDatabase sqliteDatabase;
	private KYDbOpenHelper dbHelper;

	/**
	 * Synchronized so concurrent first calls cannot build two managers. After close() a new
	 * instance is made, and a new handle is opened with it.
	 */
	public synchronized static DataBaseManager getInstance() {
		if (dbMgr == null) {
			LogUtils.log("new DataBaseManager");
			dbMgr = new DataBaseManager();
		}
		return dbMgr;
	}

	private DataBaseManager() {
		dbHelper = KYDbOpenHelper.getInstance(KYunHealthApplication.getInstance().getApplicationContext());
		sqliteDatabase = dbHelper.getReadableDatabase();
	}

	/**
	 * The isOpen check avoids closing an already closed handle. Callers that still hold the old
	 * reference keep a closed database, and only DelAccountDataItem reopens it.
	 */
	public void close() {
		if (sqliteDatabase.isOpen()) {
			sqliteDatabase.close();
		}

		if (dbMgr != null) {
			dbMgr = null;
		}
	}

	public boolean isClosed() {
		return !sqliteDatabase.isOpen();
	}

	public void DelTableAllData(String table) {
		try {
			// A null where clause deletes every row, and the returned count is the number of rows
			// removed. Any failure is logged and swallowed.
			int id = sqliteDatabase.delete(table, null, null);
			LogUtils.log(TAG, "del table data " + id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when exactly one ACCOUNT_TABLE row has this user_id. If the query throws
	 * SQLException, for example because the table does not exist, the table is created and false
	 * is returned.
	 */
	public boolean isColumn(String id) {
		String sql = "SELECT * FROM ACCOUNT_TABLE WHERE user_id = ?";
		try {
			Cursor cursor = sqliteDatabase.rawQuery(sql, new String[] { String.valueOf(id) });
			boolean result = (cursor.getCount() ==  1);
			cursor.close();
			return result;
		} catch (SQLException e) {
			e.printStackTrace();
			// GetAccountListData reads columns by position and expects this order, from 0 user_id
			// through 5 is_vip.
			sqliteDatabase.execSQL("CREATE TABLE IF NOT EXISTS ACCOUNT_TABLE(user_id varchar PRIMARY KEY, user_name varchar,nick_name varchar,token varchar,head_img varchar, is_vip varchar )");
			LogUtils.log("Database", "ACCOUNT_TABLE onCreate");
			return false;
		}
	}
	/**
	 * 更新用户数据
	 * @param item 用户数据
	 * @return 	Sets the value of number of rows returned.
	 */
	public int UpdateAccountDataItem(AccountTableItem item) {
		ContentValues values = new ContentValues();
		values.put("user_id", item.getUserId());
		values.put("user_name", item.getUserName());
		values.put("nick_name", item.getNickName());
		values.put("token", item.getToken());
		values.put("head_img", item.getHeadImg());
		values.put("is_vip", item.getIsVip());
		// Rows are matched by user_id and all six columns are overwritten. A result of 0 means no
		// row had this id, so no row was changed.
		int row = sqliteDatabase.update("ACCOUNT_TABLE", values, "user_id = ?",
				new String[] { String.valueOf(item.getUserId()) });
		LogUtils.log(TAG, "update account id = " + row);
		return row;
	}
	/**
	 * 查找用户头像
	 * @param user_name 用户名
	 * @return 	用户名相符的头像
	 */
	public String getAccountHeadImg(String user_name) {
		// Returns "" when no row matches or the query fails. If several rows share the user name,
		// the first one the cursor returns wins.
		String head_img = "";
		try {
			Cursor cursor = sqliteDatabase.rawQuery("SELECT * FROM ACCOUNT_TABLE WHERE user_name = ?", new String[] { user_name });
			if (cursor.moveToFirst()) {
				head_img = cursor.getString(cursor.getColumnIndex("head_img"));
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return head_img;
	}
	/**
	 * 更新用户昵称
	 * @param item 用户数据
	 * @return 	Sets the value of number of rows returned.
	 */
	public int UpdateAccountNickName(AccountTableItem item) {
		ContentValues values = new ContentValues();
		// user_id is written back with the same value it is matched on, so only nick_name actually
		// changes.
		values.put("user_id", item.getUserId());
		values.put("nick_name", item.getNickName());
		int row = sqliteDatabase.update("ACCOUNT_TABLE", values, "user_id = ?",
				new String[] { String.valueOf(item.getUserId()) });
		LogUtils.log(TAG, "update account id = " + row);
		return row;
	}
	/**
	 * 更新用户昵称头像
	 * @param item 用户数据
	 * @return 	Sets the value of number of rows returned.
	 */
	public int UpdateAccountNickNameAndHead(AccountTableItem item) {
		// Besides nick_name and head_img, this also writes is_vip. user_name and token are left
		// unchanged.
		ContentValues values = new ContentValues();
		values.put("user_id", item.getUserId());
		values.put("nick_name", item.getNickName());
		values.put("head_img", item.getHeadImg());
		values.put("is_vip", item.getIsVip());
		int row = sqliteDatabase.update("ACCOUNT_TABLE", values, "user_id = ?",
				new String[] { String.valueOf(item.getUserId()) });
		LogUtils.log(TAG, "update account id = " + row);
		return row;
	}
	
	/**
	 * 插入一条用户数据到数据库
	 * @param item 要插入的用户数据
	 * @return 返回的是新插入的里的id
	 */
	public Long InsertAccountDataItem(AccountTableItem item) {
		ContentValues values = new ContentValues();
		values.put("user_id", item.getUserId());
		values.put("user_name", item.getUserName());
		values.put("nick_name", item.getNickName());
		values.put("token", item.getToken());
		values.put("head_img", item.getHeadImg());
		values.put("is_vip", item.getIsVip());
		// user_id is passed as the null column hack. Per SQLiteDatabase.insert, the result is -1
		// when the insert fails, such as a duplicate user_id primary key.
		Long id = sqliteDatabase.insert("ACCOUNT_TABLE", "user_id", values);
		LogUtils.log(TAG, "insert code id = " + id);
		return id;
	}

	/**
	 * 插入一条消息记录
	 * @param item NotiMessageTableItem 要插入的数据
	 * @return 新增数据的id
	 */
	public Long InsertNotiMessageDataItem(NotiMessageTableItem item) {
		ContentValues values = new ContentValues();
		values.put("userId", item.getUserId());
		values.put("date", item.getDate());
		values.put("module", item.getModule());
		values.put("content", item.getContent());
		// The boolean is stored as 1 or 0, and getNotiMessageListData reads it back as unread ==
		// 1.
		values.put("unread", item.isUnread() ? 1 : 0);
		values.put("url", item.getUrl());
		values.put("postionDate", item.getPostionDate());
		values.put("groupId", item.getGroupId());
		Long id = sqliteDatabase.insert("NOTIMESSAGE_TABLE", null, values);
		LogUtils.log(TAG, "insert code id = " + id);
		return id;
	}

	/**
	 * 根据用户id获取消息记录
	 *
	 * @param userId 用户id
	 * @return List<NotiMessageTableItem>  某用户所有消息记录
	 */
	public List<NotiMessageTableItem> getNotiMessageListData(String userId) {
		// Newest messages come first because rows are ordered by _id descending.
		Cursor cursor = sqliteDatabase.rawQuery("SELECT * FROM NOTIMESSAGE_TABLE WHERE userId = ? order by _id desc", new String[] { userId });
		List<NotiMessageTableItem> list = new ArrayList<>();
		cursor.moveToFirst();
		// On an empty cursor, isAfterLast() is already true, so the result is an empty list. The
		// loop also stops at the first row whose first column is null.
		while (!cursor.isAfterLast() && (cursor.getString(0) != null)) {
			NotiMessageTableItem item = new NotiMessageTableItem();
			item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			item.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			item.setDate(cursor.getLong(cursor.getColumnIndex("date")));
			item.setModule(cursor.getString(cursor.getColumnIndex("module")));
			item.setUnread(cursor.getInt(cursor.getColumnIndex("unread")) == 1);
			item.setContent(cursor.getString(cursor.getColumnIndex("content")));
			item.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
			item.setPostionDate(cursor.getString(cursor.getColumnIndex("postionDate")));
			item.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
			list.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}
	/**
	 * 设置消息是否已读
	 * @param item 要更新的数据
	 * @return 	Sets the value of number of rows returned.
	 */
	public int UpdateNotiMessageIsUnread(NotiMessageTableItem item) {
		ContentValues values = new ContentValues();
		values.put("unread", item.isUnread() ? 1 : 0);
		// The where clause is built by string concatenation with no bound arguments, and matches
		// both the userId and the row's _id.
		int row = sqliteDatabase.update("NOTIMESSAGE_TABLE", values, "userId = " + item.getUserId()
				+ " and _id = " + item.getId(), null);
		LogUtils.log(TAG, "update account id = " + row);
		return row;
	}

	/**
	 *  获取未读的消息数量
	 * @param userId 用户id
	 * @return  未读数量
	 */
	public int getUnreadNotiMessageCount(String userId){
		// Fetches the database from the helper instead of using the field, and returns 0 if that
		// database is not open.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int count=0;
		if (db.isOpen()) {
			// COUNT(*) always produces exactly one row, so moveToFirst succeeds whenever the query
			// runs.
			Cursor cursor = db.rawQuery("select COUNT(*) from NOTIMESSAGE_TABLE where userId = ? and unread = 1", new String[]{userId});
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		return count;
	}

	/**
	 * 该账号是否已登录过
	 * @param id 用户名
	 * @param token
	 */
	public boolean isAccountExitsByToken(String id,String token) {
		try {
			// Matches on user_name, not user_id, together with the token. The result is true only
			// for exactly one matching row, and false on any exception.
			String sql = "SELECT * FROM ACCOUNT_TABLE where user_name = ? and token = ?";
			Cursor cursor = sqliteDatabase.rawQuery(sql, new String[]{id,token});
			boolean result = (cursor.getCount() ==  1);
			cursor.close();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 获得启动页
	 * @return String 返回数据库中启动页名称
	 */
	public String getTodaySplashItem(){
		// Among the splash items whose start-to-end range includes today (both ends inclusive),
		// picks the one with the latest start date. Example: A runs day 1 to 10 and B runs day 5
		// to 8; on day 6 both qualify and B wins because it starts later. Returns "" if none
		// qualify.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

		List<SplashImageTableItem> list = GetSplashListData();
		String finalDate = "";
		String imageName = "";
		for (SplashImageTableItem item:list
			 ) {
			try {
				// Formatting and then re-parsing truncates "now" to midnight, so the comparisons
				// ignore the time of day and today's start or end dates still qualify.
				Date now = sdf.parse(sdf.format(new Date()));
				if (!sdf.parse(item.getStartDate()).after(now) && !sdf.parse(item.getEndDate()).before(now)){
					if (TextUtils.isEmpty(finalDate)){
						finalDate = item.getStartDate();
						imageName = item.getImageName();
					}else {
						// The >= means that when two items have equal start dates, the later one
						// in the list replaces the earlier one.
						if (sdf.parse(item.getStartDate()).compareTo(sdf.parse(finalDate)) >= 0){
							finalDate = item.getStartDate();
							imageName = item.getImageName();
						}
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return imageName;
	}

	/**
	 * 获取所有启动页
	 * @return List<SplashImageTableItem> 所有启动页数据
	 */
	public List<SplashImageTableItem> GetSplashListData() {
		Cursor cursor = sqliteDatabase.rawQuery("SELECT * FROM SPLASH_IMAGE_TABLE ", null);
		List<SplashImageTableItem> list = new ArrayList<>();
		cursor.moveToFirst();
		// Uses the same loop pattern as the message list: an empty table gives an empty list, and
		// a row with a null first column ends the loop.
		while (!cursor.isAfterLast() && (cursor.getString(0) != null)) {
			SplashImageTableItem item = new SplashImageTableItem();
			item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			item.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			item.setStartDate(cursor.getString(cursor.getColumnIndex("startDate")));
			item.setEndDate(cursor.getString(cursor.getColumnIndex("endDate")));
			item.setImageName(cursor.getString(cursor.getColumnIndex("imageName")));
			list.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * 保存启动页
	 * @param item SplashImageTableItem
	 * @return  long 数据的id
	 */
	public long InsertSplashImageDataItem(SplashImageTableItem item) {
		ContentValues values = new ContentValues();
		values.put("url", item.getUrl());
		values.put("startDate", item.getStartDate());
		values.put("endDate", item.getEndDate());
		values.put("imageName", item.getImageName());
		// Returns -1 on failure. The boxed Long is unboxed into the long return value.
		Long id = sqliteDatabase.insert("SPLASH_IMAGE_TABLE", null, values);
		LogUtils.log(TAG, "insert splash id = " + id);
		return id;
	}

	/**
	 * 该启动页是否存在
	 * @param imageName String 启动页名
	 * @return boolean true-存在  false-不存在
	 */
	public boolean isSplashImageItemExists(String imageName) {
		try {
			String sql = "SELECT * FROM SPLASH_IMAGE_TABLE WHERE imageName = ?";
			Cursor cursor = sqliteDatabase.rawQuery(sql, new String[]{imageName});
			// Exists only when exactly one row has this name, so two rows with the same imageName
			// also give false.
			boolean result = (cursor.getCount() ==  1);
			cursor.close();
			return result;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 当日步数
	 * @param userId 用户id
	 * @param updateDate 数据添加日期
	 * @return int 当日步数，无记录时为-1
	 */
	public int getCurrentTodaySteps(String userId, String updateDate) {
		// Three outcomes: the stored step count, -1 when no row exists for this user and date, or
		// 0 if the query throws SQLException.
		int step = 0;
		try {
			Cursor cursor = sqliteDatabase.rawQuery(
					"SELECT * FROM STEP_TABLE WHERE userId = ? and update_date = ?",
					new String[] { userId, updateDate });
			if (cursor.moveToFirst()) {
				step = cursor.getInt(cursor.getColumnIndex("step"));
			}else {
				step = -1;
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return step;
	}

	/**
	 * 更新当日步数
	 * @param item 要更新的数据
	 * @return 	Sets the value of number of rows returned.
	 */
	public int updateTodaySteps(StepTableItem item) {
		ContentValues values = new ContentValues();
		values.put("userId", item.getUserId());
		values.put("step", item.getStep());
		values.put("update_date", item.getUpdateDate());
		// Matches on both userId and update_date, so each user has at most one row per day. A
		// result of 0 means no row existed and InsertStepDataItem is needed.
		int row = sqliteDatabase.update("STEP_TABLE", values, "userId = ? and update_date = ?",
				new String[]{item.getUserId(),item.getUpdateDate()});
		LogUtils.log(TAG, "update STEP_TABLE account id = " + row + " step=" + item.getStep());
		return row;
	}

	/**
	 * 保存当日步数
	 * @param item StepTableItem 要保存的数据
	 * @return long 新保存数据的id
	 */
	public Long InsertStepDataItem(StepTableItem item) {
		ContentValues values = new ContentValues();
		values.put("userId", item.getUserId());
		values.put("step", item.getStep());
		values.put("update_date", item.getUpdateDate());
		Long id = sqliteDatabase.insert("STEP_TABLE", null, values);
		LogUtils.log(TAG, "insert STEP_TABLE code id = " + id + " step=" + item.getStep());
		return id;
	}

	/**
	 * 根据用户ID,删除一条用户数据
	 *
	 * @param id 用户的ID
	 * @return 返回del 的行数
	 */
	public int DelAccountDataItem(String id) {
		int row;
		try {
			// The only method that reopens the handle when it has been closed, for example after
			// close(). Returns -1 if the delete throws SQLException.
			if (!sqliteDatabase.isOpen()) {
				sqliteDatabase = dbHelper.getReadableDatabase();
			}
			row = sqliteDatabase.delete("ACCOUNT_TABLE", "user_id = ?", new String[] { id });
			LogUtils.log(TAG, "del account id = " + row);
		} catch (SQLException e) {
			e.printStackTrace();
			row = -1;
		}
		return row;
	}
	/////////////////////TABLE_ACCOUNT/////////////////////////////
	/**
	 * 获取所有账号数据
	 * @return List<AccountTableItem>
	 */
	public List<AccountTableItem> GetAccountListData() {
		// Columns are read by position, 0 user_id through 5 is_vip, so this depends on the table's
		// column order rather than on column names.
		Cursor cursor = sqliteDatabase.rawQuery("SELECT * FROM ACCOUNT_TABLE ", null);
		List<AccountTableItem> list = new ArrayList<AccountTableItem>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast() && (cursor.getString(0) != null)) {
			AccountTableItem item = new AccountTableItem();
			item.setUserId(cursor.getString(0));
			item.setUserName(cursor.getString(1));
			item.setNickName(cursor.getString(2));
			item.setToken(cursor.getString(3));
			item.setHeadImg(cursor.getString(4));
			item.setIsVip(cursor.getString(5));
			list.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}
	////////手环数据/////////////
	/**
	 * 保存手环的步行，睡眠，脉搏数据
	 * @param item 	FitbandTableItem
	 * @return 	long 新数据id
	 */
	public long InsertFitbandTableItem(FitbandTableItem item) {
		ContentValues values = new ContentValues();
		values.put("sport", item.getSport());
		values.put("sleep", item.getSleep());
		values.put("pulse", item.getPulse());
		long id = sqliteDatabase.insert("FITBAND_TABLE", null, values);
		LogUtils.log(TAG, "insert FITBAND_TABLE code id = " + id);
		return id;
	}

	/**
	 *  获取所有的手环步行，睡眠，脉搏数据
	 * @return List<FitbandTableItem>
	 */
	public List<FitbandTableItem> GetFitbandListData() {
		Cursor cursor = sqliteDatabase.rawQuery("SELECT * FROM FITBAND_TABLE ", null);
		List<FitbandTableItem> list = new ArrayList<>();
		cursor.moveToFirst();
		// If any read throws, the rows read so far are kept, and one placeholder item with id 0
		// and "0" for sport, sleep and pulse is appended.
		try {
			while (!cursor.isAfterLast() && (cursor.getString(0) != null)) {
				FitbandTableItem item = new FitbandTableItem();
				item.setId(cursor.getInt(0));
				item.setSport(cursor.getString(1));
				item.setSleep(cursor.getString(2));
				item.setPulse(cursor.getString(3));
				list.add(item);
				cursor.moveToNext();
			}
		} catch (Exception e){
			e.printStackTrace();
			FitbandTableItem item = new FitbandTableItem();
			item.setId(0);
			item.setSport("0");
			item.setSleep("0");
			item.setPulse("0");
			list.add(item);
		}
		cursor.close();
		return list;
	}

	/**
	 * 保存枕头的某一次的睡眠记录信息
	 *
	 * @param info 一次睡眠记录信息
	 * @return 睡眠记录在数据库中的id
	 */
	public String addPillowSleep(SleepRecord info) {
		ContentValues values = new ContentValues();
		values.put("PRODUCT_UUID", info.getName());
		values.put("START_SLEEP_TIME", info.getStartTime());
		values.put("END_SLEEP_TIME", info.getEndTime());
		values.put("DATE", info.getRemark());
		// The new row id is returned as a string, which is "-1" when the insert fails.
		return "" + sqliteDatabase.insert("PILLOW_SLEEP_TABLE", null, values);
	}

	/**
	 * 获取某一天的枕头睡眠记录信息
	 * @param date 要获取的那一天
	 * @return List<SleepRecord> 当天枕头的所有睡眠记录
	 */
	public List<SleepRecord> selectPillowSleep(String date) {
		List<SleepRecord> sleepRecordList = new ArrayList<>();
		Cursor cursor = sqliteDatabase.rawQuery(
				"SELECT * FROM PILLOW_SLEEP_TABLE WHERE DATE = ?", new String[]{date});
		// A fresh cursor starts before the first row, so moveToNext() visits every row and the
		// loop does nothing when there are no matches.
		while (cursor.moveToNext()) {
			SleepRecord info = new SleepRecord();
			info.setCode(cursor.getInt(cursor.getColumnIndex("ID")));
			info.setRemark(cursor.getString(cursor.getColumnIndex("DATE")));
			info.setStartTime(cursor.getLong(cursor.getColumnIndex("START_SLEEP_TIME")));
			info.setEndTime(cursor.getLong(cursor.getColumnIndex("END_SLEEP_TIME")));
			info.setName(cursor.getString(cursor.getColumnIndex("PRODUCT_UUID")));
			sleepRecordList.add(info);
		}
		// Reads the whole table only to log each row as "column: value" lines. It does not affect
		// the returned list.
		Cursor cursor2 = sqliteDatabase.rawQuery(
				"SELECT * FROM PILLOW_SLEEP_TABLE", null);
		LogUtils.log(TAG, Arrays.toString(cursor2.getColumnNames()));
		if (cursor2.moveToFirst()) {
			do {
				String str = "";
				for (String cn : cursor2.getColumnNames()) {
					str += cn + ": " + cursor2.getString(cursor2.getColumnIndex(cn)) + "\n";
				}
				LogUtils.log(TAG, str);
			} while (cursor2.moveToNext());
		}
		cursor.close();
		cursor2.close();
		return sleepRecordList;
	}



	/**
	 * 保存枕头连续的打鼾信息
	 *
	 * @param info 枕头连续的打鼾信息
	 * @return 打鼾信息在数据库中的id
	 */
	public String addPillowSnore(SleepRecordDetail info) {
		ContentValues values = new ContentValues();
		values.put("PRODUCT_UUID", info.getName());
		values.put("START_SNORE_TIME", info.getStartTime());
		values.put("END_SNORE_TIME", info.getEndTime());
		values.put("DEVICE_WORK_TIME", info.getDuration());
		values.put("DATE", info.getRemark());
		return "" + sqliteDatabase.insert("PILLOW_SNORE_TABLE", null, values);
	}

	/**
	 * get某一天的用枕头检测的打鼾信息
	 * @param date 某一天的日期
	 * @return 	List<SleepRecordDetail> 返回某一天的打鼾信息
	 */
	public List<SleepRecordDetail> selectPillowSnore(String date) {
		List<SleepRecordDetail> sleepRecordDetailList = new ArrayList<>();
		Cursor cursor = sqliteDatabase.rawQuery(
				"SELECT * FROM PILLOW_SNORE_TABLE WHERE DATE = ?", new String[]{date});
		while (cursor.moveToNext()) {
			SleepRecordDetail data = new SleepRecordDetail();
			data.setCode(cursor.getInt(cursor.getColumnIndex("ID")));
			data.setName(cursor.getString(cursor.getColumnIndex("PRODUCT_UUID")));
			data.setEndTime(cursor.getLong(cursor.getColumnIndex("END_SNORE_TIME")));
			data.setStartTime(cursor.getLong(cursor.getColumnIndex("START_SNORE_TIME")));
			data.setDuration(cursor.getLong(cursor.getColumnIndex("DEVICE_WORK_TIME")));
			data.setRemark(cursor.getString(cursor.getColumnIndex("DATE")));
			sleepRecordDetailList.add(data);
		}


		// Same full-table log dump as in selectPillowSleep, independent of the date filter used
		// above.
		Cursor cursor2 = sqliteDatabase.rawQuery(
				"SELECT * FROM PILLOW_SNORE_TABLE", null);
		LogUtils.log(TAG, Arrays.toString(cursor2.getColumnNames()));
		if (cursor2.moveToFirst()) {
			do {
				String str = "";
				for (String cn : cursor2.getColumnNames()) {
					str += cn + ": " + cursor2.getString(cursor2.getColumnIndex(cn)) + "\n";
				}
				LogUtils.log(TAG, str);
			} while (cursor2.moveToNext());
		}
		cursor2.close();
		cursor.close();
		return sleepRecordDetailList;
	}

	/**
	 * get某一天枕头的打鼾记录次数
	 * @param data 某一天的日期
	 * @return int 当天打鼾的记录次数
	 */
	public int getPillowSnoreCount(String data) {
		Cursor cursor = sqliteDatabase.rawQuery(
				"SELECT count(*) FROM PILLOW_SNORE_TABLE WHERE DATE = ?", new String[]{data});
		// count(*) always returns one row, so moveToFirst succeeds, and getInt(0) yields 0 when no
		// record matches the date.
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}
}
