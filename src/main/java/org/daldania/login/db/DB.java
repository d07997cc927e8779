/*
 * Keeps an app's local SQLite store: a login record, a profile, a programme, subject, chapter and
 * content catalogue, and answer and score rows for tests. Each catalogue level links to its parent
 * through a plain integer column holding the parent's _id, and the get methods join on it so
 * callers can look children up by the parent's name. Writers open the database, insert or update,
 * and mostly close it, while Cursor getters leave the cursor open for the caller to close.
 */
package org.daldania.login.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

import org.daldania.login.str.Strings;

/**
 * Each public method opens the database itself through getWritableDatabase or getReadableDatabase,
 * so no call order is needed beyond building the helper with a Context.
 */
public class DB extends SQLiteOpenHelper {


	SQLiteDatabase db;
	Strings str;

	public DB(Context context) {
		// A stored database with a lower version is handed to onUpgrade, which wipes it, so
		// raising this number discards all stored data.
		super(context, "daldania.db", null, 7);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Parent links are INTEGER columns with no foreign keys: subject.programe holds a
		// programmes _id, chapters.sname a subject _id, and content.cname a chapters _id.
		db.execSQL("CREATE TABLE profile(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "full_Name VARCHAR ," + "phone VARCHAR ," + "address VARCHAR ," + "programe VARCHAR" + " )");
		db.execSQL("CREATE TABLE programmes(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "programe VARCHAR"
				+ ")");
		db.execSQL("CREATE TABLE subject(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "programe INTEGER,"
				+ "sname VARCHAR " + ");");
		db.execSQL("CREATE TABLE chapters(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "sname INTEGER,"
				+ "cname VARCHAR " + ");");
		db.execSQL("CREATE TABLE content(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "cname INTEGER,"
				+ "cbody TEXT," + "status INTEGER " + ");");
		db.execSQL("CREATE TABLE instruction(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "status TEXT," + "note TEXT"
				+ ")");
		db.execSQL("CREATE TABLE question(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "qid INTEGER,"
				+ "sel VARCHAR," + "status INTEGER,"
				+ "score INTEGER " + ");");
		db.execSQL("CREATE TABLE pquestion(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "qid INTEGER,"
				+ "sel VARCHAR," + "status INTEGER,"
				+ "score INTEGER " + ");");
		db.execSQL("CREATE TABLE tscore(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "status INTEGER,"
				+ "score INTEGER " + ");");
		// login keys on id rather than _id, and phone is UNIQUE, so a second row with the same
		// phone is rejected.
		db.execSQL(
				"CREATE TABLE login(id INTEGER PRIMARY KEY,uid TEXT,name TEXT,phone TEXT UNIQUE,created_at TEXT)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// All tables are dropped before onCreate rebuilds them, whatever oldVersion is, so an
		// upgrade keeps no rows.
		db.execSQL("DROP TABLE IF EXISTS profile");
		db.execSQL("DROP TABLE IF EXISTS programmes");
		db.execSQL("DROP TABLE IF EXISTS subject");
		db.execSQL("DROP TABLE IF EXISTS chapters");
		db.execSQL("DROP TABLE IF EXISTS content");
		db.execSQL("DROP TABLE IF EXISTS instruction");
		db.execSQL("DROP TABLE IF EXISTS question");
		db.execSQL("DROP TABLE IF EXISTS pquestion");
		db.execSQL("DROP TABLE IF EXISTS tscore");
		db.execSQL("DROP TABLE IF EXISTS login");
		onCreate(db);

	}

	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_PHONE = "phone";
	private static final String KEY_UID = "uid";
	private static final String KEY_CREATED_AT = "created_at";
	private static final String TABLE_LOGIN = "login";

	public void addUser(String uid, String name, String phone, String created_at) {
		SQLiteDatabase dbs = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_UID, uid);
		values.put(KEY_NAME, name);
		values.put(KEY_PHONE, phone);
		values.put(KEY_CREATED_AT, created_at);

		// insert returns -1 rather than throwing when a row is rejected, such as a repeated phone,
		// and this method returns nothing either way.
		dbs.insert(TABLE_LOGIN, null, values);
		dbs.close();
	}

	public HashMap<String, String> getUserDetails() {
		HashMap<String, String> user = new HashMap<String, String>();
		String selectQuery = "SELECT  * FROM " + TABLE_LOGIN;

		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery(selectQuery, null);

		// Only the first row is read, by column position: 0 is id, so 1 to 4 are uid, name, phone
		// and created_at. With no rows the map comes back empty.
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			user.put("uid", cursor.getString(1));
			user.put("name", cursor.getString(2));
			user.put("phone", cursor.getString(3));
			user.put("created_at", cursor.getString(4));
		}
		cursor.close();
		database.close();
		return user;
	}

	public int getRowCount() {
		// The count comes from loading every login row and taking the cursor's size, so 0 means no
		// user is stored.
		String countQuery = "SELECT  * FROM " + TABLE_LOGIN;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int rowCount = cursor.getCount();
		db.close();
		cursor.close();
		return rowCount;
	}

	/**
	 * The returned cursor and its database stay open, and the caller must close the cursor.
	 */
	public Cursor getPersonal() {
		String query = "SELECT  * FROM profile";
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery(query, null);

		return cursor;
	}

	public void addProfile(String fullName, String phone, String address) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// The column names come from Strings and must match the profile columns made in onCreate;
		// programe is not set and stays null.
		values.put(Strings.full_Name, fullName);
		values.put(Strings.Phone, phone);
		values.put(Strings.Address, address);

		database.insert(Strings.Profile, null, values);
		database.close();
	}

	public void Programmes(HashMap<String, String> q) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// The _id comes from the caller's map, so the ids that child rows point to are kept; a
		// repeated _id makes insert return -1 and the row is not added.
		values.put("_id", q.get("_id"));
		values.put("programe", q.get("programe"));

		database.insert("programmes", null, values);
		database.close();
	}

	public Cursor getPrograme() {
		String query = "SELECT  * FROM programmes";
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor c = database.rawQuery(query, null);
		return c;

	}

	public void delPrograme(String name) {
		SQLiteDatabase database = this.getWritableDatabase();
		// Deletes every programme whose name differs from the argument, so only rows named exactly
		// name remain; if none match, the table ends up empty.
		database.execSQL("DELETE FROM programmes WHERE programe != ?", new Object[] { String.valueOf(name) });
	}

	/**
	 * Clears the four catalogue tables and leaves profile, login, answer and score tables as they
	 * are.
	 */
	public void delAll() {
		SQLiteDatabase database = this.getWritableDatabase();
		database.execSQL("DELETE FROM programmes");
		database.execSQL("DELETE FROM subject");
		database.execSQL("DELETE FROM chapters");
		database.execSQL("DELETE FROM content");
	}

	public void Subject(HashMap<String, String> q) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("sname", q.get("sname"));
		values.put("programe", q.get("programe"));
		values.put("_id", q.get("_id"));

		database.insert("subject", null, values);
		database.close();
	}

	public Cursor getSubject(String programe) {
		// Looks subjects up by programme name: if programmes holds _id 3 named Science, subjects
		// whose programe column is 3 are returned for "Science".
		String query = "SELECT  A.* FROM subject A INNER JOIN programmes B ON A.programe = B._id WHERE B.programe = ?";
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor c = database.rawQuery(query, new String[] { String.valueOf(programe) });

		return c;

	}

	public void Chapters(HashMap<String, String> q) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("cname", q.get("cname"));
		values.put("sname", q.get("sname"));
		values.put("_id", q.get("_id"));

		database.insert("chapters", null, values);
		database.close();
	}

	public Cursor getChapters(String name) {
		// The subject name finds its _id, and chapters whose sname equals that _id come back in
		// _id order.
		String query = "SELECT  B.* FROM subject A INNER JOIN chapters B ON A._id = B.sname WHERE A.sname = ?"
				+ " ORDER BY B._id ASC";
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(name) });

		return cursor;

	}

	/**
	 * Unlike the other catalogue inserts, no _id is taken, so SQLite assigns one, and status stays
	 * null.
	 */
	public void Content(HashMap<String, String> q) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("cname", q.get("cname"));
		values.put("cbody", q.get("cbody"));

		database.insert("content", null, values);
		database.close();
	}

	public Cursor getContent(String name) {
		// The chapter name selects its _id, and content rows whose cname holds that _id are
		// returned.
		String query = "SELECT  A.* FROM content A INNER JOIN chapters B ON A.cname = B._id WHERE B.cname = ?";
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(name) });

		return cursor;

	}

	/**
	 * Stores a score with a null status, which TestStatus does not pick up because it reads only
	 * status 1 rows; true is returned in every case.
	 */
	public boolean insertHS(int i) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues value = new ContentValues();
		value.put("score", i);
		db.insert("tscore", null, value);
		return true;
	}

	/**
	 * Adds one answer row with qid, the chosen option and a status, and score stays null; each
	 * call adds a row, so a repeated qid gives repeated rows until delOldAns clears them.
	 */
	public boolean insertAll(int qid, String sel, int i) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues value = new ContentValues();
		value.put("qid", qid);
		value.put("sel", sel);
		value.put("status", i);
		db.insert("question", null, value);
		return true;
	}

	/**
	 * Same as insertAll but into pquestion, whose rows updatePStatus later changes by qid.
	 */
	public boolean insertPass(int qid, String sel, int i) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues value = new ContentValues();
		value.put("qid", qid);
		value.put("sel", sel);
		value.put("status", i);
		db.insert("pquestion", null, value);
		return true;
	}

	/**
	 * getAllQ, getAllP and TestStat each return every row of their table, and the caller closes
	 * the cursor.
	 */
	public Cursor getAllQ() {
		String query = "SELECT  * FROM question";
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery(query, null);

		return cursor;
	}

	public Cursor getAllP() {
		String query = "SELECT * FROM pquestion";
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery(query, null);

		return cursor;
	}

	public Cursor TestStat() {
		String query = "SELECT  * FROM tscore";
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery(query, null);

		return cursor;
	}

	public HashMap<String, String> TestStatus() {
		HashMap<String, String> t = new HashMap<String, String>();
		String query = "SELECT  * FROM tscore WHERE status = 1";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(query, null);
		// Reads only the first row with status 1; positions 1 and 2 are status and score, and with
		// no match the map is empty.
		c.moveToFirst();
		if (c.getCount() > 0) {
			t.put("status", c.getString(1));
			t.put("score", c.getString(2));
		}
		c.close();
		db.close();

		return t;
	}

	// update status
	public boolean updatePStatus(int qid, int i) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put("status", i);
		// qid is an int, so joining it into the text gives a numeric condition; every pquestion
		// row with that qid gets the new status, and true is returned even when none matched.
		database.update("pquestion", c, "qid=" + qid, null);
		database.close();
		return true;
	}

	// update status
	public boolean updateAStatus() {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put("status", Strings.NAME_SYNCED_WITH_SERVER);
		// Only the newest score row, the attempt whose answers are uploaded, is marked.
		database.update("tscore", c, "_id = (SELECT MAX(_id) FROM tscore)", null);
		database.close();
		return true;
	}

	/**
	 * Empties both answer tables while tscore keeps its score rows.
	 */
	public void delOldAns() {
		SQLiteDatabase database = this.getWritableDatabase();
		database.execSQL("DELETE FROM question");
		database.execSQL("DELETE FROM pquestion");
	}
}
