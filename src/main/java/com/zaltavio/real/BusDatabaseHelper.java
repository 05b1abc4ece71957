/*
 * Keeps a prebuilt bus-line SQLite database, shipped in the app assets, at a fixed file path and
 * opens it through SQLiteOpenHelper. checkDatabase probes the file with a read-only open. If the
 * file is missing, or the row count or launch tag calls for a refresh, it deletes the file,
 * creates an empty database there and streams the asset over it. Tables come only from that copy.
 * onUpgrade adds one small table when moving up from version 1.
 */
package com.zaltavio.real;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BusDatabaseHelper extends SQLiteOpenHelper {
	private static String DB_PATH = "/data/data/com.zaltavio.real/databases/";
	private static String DB_NAME = "gongjiao_bj.db";
	private static String ASSET_DB_NAME = "gongjiao_bj.db";
	private String CREATE_IS_SHOW_SQL = "create table if not exists is_show(show text);";
	private String INSERT_IS_SHOW_SQL = "insert into is_show(show) values('false')";
	private String COUNT_BUSLINES_SQL = "select count(*) from buslines";
	private final Context appContext;
	private SQLiteDatabase database = null;
	int launchTag = SdkApplication.appLaunchTag;

	public BusDatabaseHelper(Context context) {
		// The absolute path is passed as the name, so the helper opens the same file that the copy
		// writes, at schema version 3.
		this(context, DB_PATH + DB_NAME);
	}

	public BusDatabaseHelper(Context context, String name) {
		this(context, name, 3);
	}

	public BusDatabaseHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}

	public BusDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// The factory argument is ignored and null is passed instead, so the default cursor
		// factory is used.
		super(context, name, null, version);
		this.appContext = context;

	}

	/**
	 * Existence means SQLite could open the file read-only. A failed open only logs and yields
	 * false, and a successful handle is closed at once.
	 */
	private boolean databaseExists() {
		String path = DB_PATH + DB_NAME;
		SQLiteDatabase checkdatabase = null;
		try {
			checkdatabase = SQLiteDatabase.openDatabase(path, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			Log.i("erroino:", "数据库不存在得复制");
		}
		if (checkdatabase != null) {
			checkdatabase.close();
		}

		return checkdatabase != null;
	}

	/**
	 * Copies the asset byte for byte in 1 KB chunks over the target file. An IOException from
	 * opening, reading or writing propagates to the caller.
	 */
	private void copyFromAssets() throws IOException {
		InputStream myInput = appContext.getAssets().open(ASSET_DB_NAME);
		String outFileName = DB_PATH + DB_NAME;
		OutputStream myOutput = new FileOutputStream(outFileName);

		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	/**
	 * If the file opens, a buslines row count below 2286, or a launch tag above 2, replaces it with
	 * the asset copy; the helper's own handle is closed first, so it reopens the new file.
	 * Otherwise the directory is created and any leftover file removed before copying.
	 */
	public void checkDatabase() throws IOException {

		if (databaseExists()) {
			// Going through the helper may run onUpgrade first if the file's stored version is
			// below 3, and the count is the number of rows the cursor holds.
			Cursor c = getReadableDatabase().rawQuery("select * from buslines", null);
			int count = c.getCount();
			c.moveToFirst();
			String line_number = c.getString(c.getColumnIndex("line_number"));
			c.close();
			close();
			File file = new File(DB_PATH + DB_NAME);

			// For example, 2285 rows triggers a fresh copy, while 2286 or more keeps the existing
			// file unless the launch tag is above 2.
			if (count < 2286 || launchTag > 2) {

				Log.e("yyyyyyyyyyyyyyyyy", line_number + "haha"
						+ count + "小于2286需要升级一下数据库");
				file.delete();
				// Creates an empty database file at the path, which the asset copy then
				// overwrites.
				SQLiteDatabase.openOrCreateDatabase(file, null).close();
				this.copyFromAssets();
			} else {
				Log.e("hhhhhhhhhhhhhh", line_number + "hahaha"
						+ count + "大于2286 不需要升级一下数据库");
			}
		} else {
			// Here an IOException is rethrown as an Error, whereas in the branch above it
			// propagates to the caller.
			try {
				File outFileUrl = new File(DB_PATH);

				if (!outFileUrl.exists()) {
					outFileUrl.mkdirs();// 建立完数据库目录后再复制数据库
				}

				File outFile = new File(DB_PATH + DB_NAME);
				if (outFile.exists()) {// 如果存在数据库，删除后重新建立一个新的空数据库
					outFile.delete();
				}
				SQLiteDatabase.openOrCreateDatabase(outFile, null).close();
				this.copyFromAssets();

			} catch (IOException e) {
				throw new Error("数据库创建失败" + e.toString() + "问题所在");
			}

		}

	}

	@Override
	public synchronized void close() {
		if (database != null) {
			database.close();
		}
		// super.close() releases the handle opened by getReadableDatabase.
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("DEMO", "oldVersion=" + oldVersion + ",newVersion=" + newVersion);
		// 从版本1升级时，创建is_show表
		if (oldVersion == 1) {
			db.execSQL(CREATE_IS_SHOW_SQL);
			db.execSQL(INSERT_IS_SHOW_SQL);
			Log.i("Log", "从1.0升级到2.0，升级成功！");
		}

	}
}
