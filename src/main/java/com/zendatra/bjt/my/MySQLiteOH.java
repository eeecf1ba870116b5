/*
 * Opens the shop SQLite database and creates both tables the first time it is opened. On a version
 * upgrade it wipes them by dropping and recreating them. getInstance shares one helper, and
 * SQLiteOpenHelper calls onCreate and onUpgrade when the database is opened.
 */
package com.zendatra.bjt.my;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteOH extends SQLiteOpenHelper {

    private static MySQLiteOH zInstance;
    /**
     * Only the one-argument constructor sets this; the four-argument constructor leaves it
     * unchanged.
     */
    private static Context mContext = null;

    public MySQLiteOH(Context context){
        super(context, MySQLConstant.SQLITE_DATABASE_NAME, null, MySQLConstant.SQLITE_DATABASE_VERSION);
        mContext = context;

    }
    public MySQLiteOH(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
        super(context, name, factory, version);
    }

    /**
     * Creates the shared instance on first call from the application context, so the helper does
     * not hold on to the caller's Activity.
     */
    public static MySQLiteOH getInstance(Context context){
        if(zInstance == null)  {
            zInstance = new MySQLiteOH(context.getApplicationContext());
        }
        return zInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(MySQLConstant.SQLITE_TABLE_CREATE_HISTORY);
        db.execSQL(MySQLConstant.SQLITE_TABLE_CREATE_LIST);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(MySQLConstant.SQLITE_TABLE_DROP_HISTORY);
        db.execSQL(MySQLConstant.SQLITE_TABLE_DROP_LIST);
        //重新建表就是重置内容
        db.execSQL(MySQLConstant.SQLITE_TABLE_CREATE_HISTORY);
        db.execSQL(MySQLConstant.SQLITE_TABLE_CREATE_LIST);
    }




}
