/*
 * Keeps quiz questions in a "questions" table with the question text, four options and answer_nr.
 * Ins adds one row from a map, and getQuestions returns every row. The database name and version
 * come from Strings, and any version change drops and rebuilds the table, losing the stored
 * questions.
 */
package org.daldania.login.quiz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

import org.daldania.login.str.Strings;

/**
 * The quiz questions downloaded by the programme sync, in their own database.
 */
public class QuizDbHelper extends SQLiteOpenHelper {

	public QuizDbHelper(Context context) {
		super(context, Strings.db, null, Strings.version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE questions(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "question TEXT,"
				+ "option1 TEXT," + "option2 TEXT," + "option3 TEXT," + "option4 TEXT," + "answer_nr INTEGER" + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS questions");
		onCreate(db);
	}

	/**
	 * A key missing from the map stores null. answer_nr arrives as a string and goes into the
	 * INTEGER column through SQLite type affinity. The database is closed after each insert.
	 */
	public void Ins(HashMap<String, String> q) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("question", q.get("question"));
		values.put("option1", q.get("option1"));
		values.put("option2", q.get("option2"));
		values.put("option3", q.get("option3"));
		values.put("option4", q.get("option4"));
		values.put("answer_nr", q.get("answer_nr"));

		database.insert("questions", null, values);
		database.close();
	}

	/**
	 * The caller owns the cursor and must close it. There is no ORDER BY, so row order is whatever
	 * SQLite returns. The database stays open because the cursor reads from it.
	 */
	public Cursor getQuestions() {
		String query = "SELECT  * FROM questions";
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery(query, null);

		return cursor;
	}
}
