/*
 * Keeps exception records (time, name, content) in a local SQLite table and exposes them through a
 * content provider URI whose path is ExcInfo. The helper and open database are static. onCreate
 * creates them once, and both the provider methods and the static save/write entry points share
 * them. writeExcInDB returns -1 before onCreate has run. Only query and delete touch the table;
 * insert, update and getType return null or 0. Each write trims the oldest rows toward a fixed cap
 * before adding a timestamped row.
 */
package fm.toyoyo.speaker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import cn.soltetro.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SolteTroProvider extends ContentProvider{

	private static final String AUTHSTR = "fm.toyoyo.speaker.SolteTroProvider";
	private static final int    EXCINFO = 1;
	/**
	 * Row cap checked before each write; the table can reach one more than this after the insert.
	 */
	private static final int	PDB_EXC_MAXLINE = 500;
	private static final String PDB_NAME = "Provider_DB";
	private static final String PDB_EXC_TABLE = "Exc_Table";
	private static final String PDB_EXC_KEY_ID = "_id";
	private static final String PDB_EXC_KEY_TIME = "time";
	private static final String PDB_EXC_KEY_NAME = "name";
	private static final String PDB_EXC_KEY_CONTENT = "content";
	private static final String PDB_EXC_CREATE_TABLE = "CREATE TABLE "+ PDB_EXC_TABLE + " ("
													+ PDB_EXC_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
													+ PDB_EXC_KEY_TIME + " TEXT," 
													+ PDB_EXC_KEY_NAME + " TEXT," 
													+ PDB_EXC_KEY_CONTENT + " TEXT)";

	private UriMatcher uriMatcher;
	/**
	 * Static so that every provider instance and the static writers share a single open database.
	 */
	private static ProviderDatabaseHelper dbHelper = null;
	private static SQLiteDatabase pDb = null;
	
	@Override
	public boolean onCreate() {
		if(dbHelper == null)
			dbHelper = new ProviderDatabaseHelper(getContext(), PDB_NAME, null, 2);
		if(pDb == null)
			pDb = dbHelper.getWritableDatabase();
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHSTR, "ExcInfo", EXCINFO);
		return true;
	}

	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		// An unknown URI, or a database not yet opened, deletes nothing and returns 0.
		if(uriMatcher.match(uri) == EXCINFO && pDb != null){
			count = pDb.delete(PDB_EXC_TABLE, selection, selectionArgs);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor cr = null;
		LogUtils.DebugLog("query " + uri.toString() + " pDb: " + pDb);
		if(uriMatcher.match(uri) == EXCINFO && pDb != null){
			// Returns null instead of a cursor for an unknown URI or an unopened database.
			cr = pDb.query(PDB_EXC_TABLE, projection, selection, selectionArgs, null, null, sortOrder);
		}
		return cr;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
	
	public synchronized static String getCurrentTime() {
		Date data = new Date();
		// Builds a new formatter on each call, giving zero-padded 24-hour timestamps.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = sdf.format(data);
		return time;
	}

	public synchronized static int writeExcInDB(ContentValues exc) {
		LogUtils.DebugLog("writeExcInDB in ");
		if(pDb == null)
			return -1;
		int rowCount = 0;
		Cursor cursor = null;
		
    	// Reads every row without an ORDER BY, so trimming removes rows in the cursor's natural
    	// order.
    	cursor = pDb.query(PDB_EXC_TABLE, null,null, null, null, null, null);
    	LogUtils.DebugLog("cursor.getCount() " + cursor.getCount());
    	rowCount = cursor.getCount();
    	// For 503 rows, the loop deletes the first 3 rows to reach 500, and the insert then makes
    	// 501.
    	if(rowCount > PDB_EXC_MAXLINE){
    		cursor.moveToFirst();
    		while(rowCount > PDB_EXC_MAXLINE) {
				String id = cursor.getString(cursor.getColumnIndex(PDB_EXC_KEY_ID));
	    		pDb.delete(PDB_EXC_TABLE, PDB_EXC_KEY_ID + "=?", new String[] {id});
	    		cursor.moveToNext();
				rowCount--;
			}	
    	}
		// Closes the cursor before inserting.
		cursor.close();
		
    	exc.put(PDB_EXC_KEY_TIME, getCurrentTime());
    	
    	long ret = pDb.insert(PDB_EXC_TABLE, null, exc);
    	LogUtils.DebugLog("writeExcInDB pDb.insert " + ret);
        // Returns 0 whether or not the insert succeeded; the row id in ret is only logged.
        return 0;
	}

	public synchronized static int saveExcInfo(String errinfo,String content) {
		ContentValues value = new ContentValues();
		value.put(PDB_EXC_KEY_NAME, errinfo);
		value.put(PDB_EXC_KEY_CONTENT, content);
	    // Ignores the -1 that writeExcInDB gives when the database is not open, and always reports
	    // 0.
	    writeExcInDB(value);
		return 0;
	}
	
	public static int clearExcInfo() {
		// Deletes every row and returns how many were removed.
		return pDb.delete(PDB_EXC_TABLE, null, null);
	}
	
	private class ProviderDatabaseHelper extends SQLiteOpenHelper 
	{
		public ProviderDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
	 
		@Override
		public void onCreate(SQLiteDatabase db) {
			execSql(db, PDB_EXC_CREATE_TABLE);
		}
	 
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			// Only the 1-to-2 upgrade path creates the table; other version pairs leave the schema
			// unchanged.
			if(oldVersion == 1 && newVersion == 2) {
			    execSql(db, PDB_EXC_CREATE_TABLE);
			}
		}
	}
	
	/**
	 * Counts sqlite_master entries of type table with the trimmed name. A null name or any
	 * exception gives false.
	 */
	public static boolean tableExist(SQLiteDatabase db, String tableName){
		boolean result = false;
		if(tableName == null){
			return false;
		}
		
		try
		{
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
			Cursor cursor = db.rawQuery(sql, new String[]{tableName.trim()});
			if(cursor != null)
			{
				if(cursor.moveToNext())
				{
					int count = cursor.getInt(0);
					if(count > 0)
						result = true;	
				}				
				cursor.close();
			}
			
		}catch (Exception e)
		{
		}
			
		return result;
	}
	
	/**
	 * Logs SQLException and carries on, so callers never see a failed statement.
	 */
	public static void execSql(SQLiteDatabase db, String sql) {
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			LogUtils.PST(e);
		}
	}
}
