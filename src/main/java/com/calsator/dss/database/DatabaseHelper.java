package com.calsator.dss.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calsator.dss.utils.LogUtil;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "DatabaseHelper";
    private static final String DATABASE_NAME = "dss.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper sInstance;

    private final Context mContext;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // one helper per application object (a test host makes a new one per test)
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new DatabaseHelper(appContext);
        }
        return sInstance;
    }

    /**
     * The inherited getDao types the id as "?", so a caller couldn't pass the channel id to
     * queryForId; this one, over the same DAO cache, types it as the String it is.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Dao<ChannelBean, String> getDao(Class clazz) throws SQLException {
        return super.getDao(clazz);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, ChannelBean.class);
        } catch (SQLException e) {
            LogUtil.e(TAG, "create table failed: " + e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, ChannelBean.class, true);
            TableUtils.createTable(connectionSource, ChannelBean.class);
        } catch (SQLException e) {
            LogUtil.e(TAG, "upgrade table failed: " + e);
        }
    }
}
