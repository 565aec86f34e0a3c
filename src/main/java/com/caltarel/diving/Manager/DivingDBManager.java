/*
 * Opens a private region database. If its version is still 0, it creates the region table and
 * fills it from a comma-separated raw resource, all in one transaction. openDatabase must be
 * called before getDatabase, which otherwise returns null.
 */
package com.caltarel.diving.Manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.caltarel.diving.R;
import com.caltarel.diving.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 地区库：region 表（code, name_zh, parent_code, level），首次打开时从 res/raw/region.txt 导入
 */
public class DivingDBManager {

	private static final String TAG = "DivingDBManager";
	private static final String DB_NAME = "region.db";
	private Context context;
	private SQLiteDatabase database;

	public DivingDBManager(Context context) {
		this.context = context;
	}

	public void openDatabase() {
		database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		// A version of 0 means the import has never finished. A successful import sets it to 1, so
		// later opens skip this block.
		if (database.getVersion() == 0) {
			database.beginTransaction();
			try {
				database.execSQL("create table region (code integer primary key, name_zh text, parent_code integer, level integer)");
				// 每行：code,parent_code,level,name_zh
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						context.getResources().openRawResource(R.raw.region), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					String[] fields = line.trim().split(",");
					// Only lines that split into exactly four fields are inserted. Blank or
					// malformed lines are skipped.
					if (fields.length == 4) {
						database.execSQL("insert into region (code, parent_code, level, name_zh) values (?, ?, ?, ?)", fields);
					}
				}
				reader.close();
				database.setVersion(1);
				database.setTransactionSuccessful();
			} catch (IOException e) {
				LogUtil.e(TAG, e.getMessage());
			} finally {
				database.endTransaction();
			}
		}
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void closeDatabase() {
		if (database != null) {
			database.close();
		}
	}
}
