/*
 * Creates and upgrades the local SQLite file that holds two tables: box connections, looked up by
 * mac, and scenes, looked up by bindkey plus stereomac. onCreate builds both tables. onUpgrade
 * steps through versions one at a time via migrate. The only handled step is to version 8, which
 * drops and rebuilds the scene table; that discards stored scenes and re-inserts the two seed
 * rows.
 */
package cn.soltetro.stereo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StereoDBHelper extends SQLiteOpenHelper {

    public static final String TabblName_Box = "soltetroBox";
    public static final String TabblName_Sence = "stereoscene";
    public static final String dbName = "stereo.db";
    /**
     * Raising this runs onUpgrade on existing databases, and each new version needs its own case
     * in migrate.
     */
    public final static int db_VERSION = 8;

    public StereoDBHelper(Context context) {
        super(context, dbName, null, db_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + TabblName_Box + "(_id integer primary key autoincrement , name VARCHAR(200),mac VARCHAR(100),automatic INTEGER,ip VARCHAR,port VARCHAR)";
        db.execSQL(sql);
        creatSenceTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Stepping one version at a time means an upgrade from 5 to 8 calls migrate with 6, 7 and
        // 8 in that order.
        while (oldVersion < newVersion) {
            oldVersion++;

            migrate(db, oldVersion);
        }
    }

    /**
     * 根据版本号，调用相应的升级方法
     *
     * @param db
     * @param toVersion
     */
    private void migrate(SQLiteDatabase db, int toVersion) {

        switch (toVersion) {
            case 8:
                dropSenceTable(db);
                creatSenceTable(db);
                break;

            default:
                break;
        }

    }

    public void creatSenceTable(SQLiteDatabase db) {

        try {
            // The column order must match the positional VALUES lists below: 16 columns with _id
            // first, ending with alarmTimeStamp and bindkey.
            String sceneSql = "CREATE TABLE IF NOT EXISTS " + TabblName_Sence + "(_id integer primary key autoincrement,myid VARCHAR(200), " +
                    "name VARCHAR(200), sceneimage VARCHAR(100),date VARCHAR(100),time VARCHAR(100),columnname VARCHAR(100)," +
                    "columnurl VARCHAR(100),columnlogo VARCHAR(100),columnid VARCHAR(100),columnplaymode INTEGER,stereomac VARCHAR(100)," +
                    "isradio INTEGER,jsonName Text,alarmTimeStamp INTEGER,bindkey VARCHAR(100))";
            db.execSQL(sceneSql);

            String columnName = "中国之声";
            String columnUrl = "http://live.stream.example/10.163.209.145/radios/100001/index_100001.m3u8";
            String columnId = "100001";
            String columnLogo = "http://pics.stream.example/api_html/conf/recommendtriple/auto/zhongguozhisheng.jpg";
            String jsonStr = "{ \"cli\": \"live\",\"cid\": \"100001\", \"ctp\": \"radio\",\"cnm\": \"中国之声\"}";
            String sql;
            // Seed scene with an empty stereomac, play mode 0, alarmTimeStamp 0 and bindkey
            // SOURCE-1; StereoDBManager.updataBindKeyToDb later rewrites exactly these two seed
            // keys.
            sql = "INSERT INTO stereoscene VALUES(null,'12345','卧室-清晨问候','##image1##',null,null,'" + columnName + "','" +
                    columnUrl + "','" + columnLogo + "','" + columnId + "',0,'" + "" + "',0,'" + jsonStr + "',0,'SOURCE-1')";

            db.execSQL(sql);

            columnName = "音乐之声";
            columnUrl = "http://s.stream.example/10.163.209.145/radios/100003/index_100003.m3u8";
            columnId = "100003";
            columnLogo = "http://image.stream.example/api_html/web/reclogo/100003.jpg";
            jsonStr = "{\"cli\":\"live\",\"cid\":\"100003\",\"ctp\":\"radio\",\"cnm\":\"音乐之声\"}";
            sql = "INSERT INTO stereoscene VALUES(null,'12545','卧室-睡前暖心','##image2##',null,null,'" + columnName + "','" +
                    columnUrl + "','" + columnLogo + "','" + columnId + "',0,'" + "" + "',0,'" + jsonStr + "',0,'SOURCE-2')";

            db.execSQL(sql);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void dropSenceTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TabblName_Sence);
    }
}
