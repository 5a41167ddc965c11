/*
 * Stores favourite images in one table of an SQLCipher-encrypted SQLite database, one row per
 * large source URL. init creates the shared DatabaseHelper, and every later call depends on it.
 * Each public operation then opens the database with DB_KEY, runs a single query or write, and
 * closes it again. The public methods are synchronized on the instance, so calls from
 * DataManager's worker thread and from other threads run one at a time. fetchAllFavorite reads
 * back the same columns that markFavorite writes, turning each row into an ImageEntity.
 */
package com.dorderia.haotu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.dorderia.haotu.bean.ImageEntity;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DbManager {

    private static final String TAG = DbManager.class.getSimpleName();

    /** DB parameter */
    private static final String DB_NAME = "data.db";
    /**
     * Passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade, which has no body,
     * so the schema stays as it is.
     */
    private static final int DB_VERSION = 1;
    /**
     * Passphrase used on every open of the encrypted file; a different value cannot open a
     * database created with this one.
     */
    private static final String DB_KEY = "YOUR_DB_KEY";

    /** Table name */
    private static final String TABLE_FAVORITE = "favorite";

    /** Column name */
    private static final String COL_ID = "id";
    private static final String COL_SRC_LARGE = "srcLarge";
    private static final String COL_SRC_MEDIAM = "srcMediam";
    private static final String COL_SRC_SMALL = "srcSmall";
    private static final String COL_CAT_ID = "catId";
    private static final String COL_ID_IN_CAT = "idInCat";
    private static final String COL_CAPTION = "caption";
    private static final String COL_WIDTH = "width";
    private static final String COL_HEIGHT = "height";
    private static final String COL_TIMESTAMP = "timestamp";

    private static DbManager sInstance;

    /**
     * Static and created only once, so later init calls with another Context are ignored.
     */
    private static DatabaseHelper helper;

    private DbManager() {
    }

    public void init(Context context) {
        if (helper == null) {
            helper = new DatabaseHelper(context);
        }
    }

    public synchronized static DbManager getInstance() {
        if (sInstance == null) {
            sInstance = new DbManager();
        }
        return sInstance;
    }

    /**
     * moveToFirst is false on an empty table, which skips the loop and returns an empty list.
     */
    public synchronized List<ImageEntity> fetchAllFavorite() {
        List<ImageEntity> images = new ArrayList<ImageEntity>();
        SQLiteDatabase db = getReadableDatabase();
        if (db != null) {
            String sql = "SELECT * FROM " + TABLE_FAVORITE;
            Cursor c = db.rawQuery(sql, null);
            if (c != null && c.moveToFirst()) {
                do {
                    ImageEntity entity = new ImageEntity();
                    entity.setSrcLarge(c.getString(c.getColumnIndex(COL_SRC_LARGE)));
                    entity.setSrcMediam(c.getString(c.getColumnIndex(COL_SRC_MEDIAM)));
                    entity.setSrcSmall(c.getString(c.getColumnIndex(COL_SRC_SMALL)));
                    entity.setCaption(c.getString(c.getColumnIndex(COL_CAPTION)));
                    entity.setId(c.getLong(c.getColumnIndex(COL_ID)));
                    entity.setCatId(c.getInt(c.getColumnIndex(COL_CAT_ID)));
                    entity.setIdInCat(c.getLong(c.getColumnIndex(COL_ID_IN_CAT)));
                    entity.setWidth(c.getInt(c.getColumnIndex(COL_WIDTH)));
                    entity.setHeight(c.getInt(c.getColumnIndex(COL_HEIGHT)));
                    entity.setTimestamp(c.getLong(c.getColumnIndex(COL_TIMESTAMP)));
                    images.add(entity);
                } while (c.moveToNext());
            }
            c.close();
            db.close();
        }
        return images;
    }

    /**
     * insert returns the new row id, or -1 when the row is rejected, for example when srcLarge
     * already exists, since that column is the primary key; the result is only logged.
     */
    public synchronized void markFavorite(ImageEntity entity) {
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            ContentValues cv = new ContentValues();
            cv.put(COL_SRC_LARGE, entity.getSrcLarge());
            cv.put(COL_SRC_MEDIAM, entity.getSrcMediam());
            cv.put(COL_SRC_SMALL, entity.getSrcSmall());
            cv.put(COL_ID, entity.getId());
            cv.put(COL_CAT_ID, entity.getCatId());
            cv.put(COL_ID_IN_CAT, entity.getIdInCat());
            cv.put(COL_CAPTION, entity.getCaption());
            cv.put(COL_WIDTH, entity.getWidth());
            cv.put(COL_HEIGHT, entity.getHeight());
            cv.put(COL_TIMESTAMP, entity.getTimestamp());
            long result = db.insert(TABLE_FAVORITE, null, cv);
            Log.d(TAG, "mark result: " + result);
        }
        db.close();
    }

    public synchronized void unmarkFavorite(String srcLarge) {
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            // The URL is bound to the ? placeholder, so its text is never parsed as SQL.
            db.delete(TABLE_FAVORITE, COL_SRC_LARGE + "=?", new String [] {srcLarge});
        }
        db.close();
    }

    /**
     * srcLarge is the primary key, so the count is 0 or 1, and any match returns true.
     */
    public synchronized boolean isFavorite(String srcLarge) {
        boolean found = false;
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT * FROM " + TABLE_FAVORITE + " WHERE " + COL_SRC_LARGE + " = ?";
        if (db == null) {
            return found;
        }
        Cursor c = db.rawQuery(sql, new String[] {srcLarge});
        if (c != null && c.getCount() > 0) {
            found = true;
        }
        c.close();
        db.close();
        return found;
    }

    /**
     * Every open supplies the key; the callers close the database after each operation.
     */
    private SQLiteDatabase getReadableDatabase() {
        return helper.getReadableDatabase(DB_KEY);
    }

    private SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase(DB_KEY);
    }

    class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
            // Loads SQLCipher's native libraries before any database is opened through this
            // helper.
            SQLiteDatabase.loadLibs(context);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                String createTableStr = "CREATE TABLE IF NOT EXISTS " + TABLE_FAVORITE
                        + " (" + COL_SRC_LARGE + " TEXT PRIMARY KEY, "
                        + COL_SRC_MEDIAM + " TEXT, "
                        + COL_SRC_SMALL + " TEXT, "
                        + COL_ID + " INTEGER, "
                        + COL_CAT_ID + " INTEGER, "
                        + COL_ID_IN_CAT + " INTEGER, "
                        + COL_CAPTION + " TEXT, "
                        + COL_WIDTH + " INTEGER, "
                        + COL_HEIGHT + " INTEGER, "
                        + COL_TIMESTAMP + " INTEGER"
                        + ");";
                Log.d(TAG, createTableStr);
                db.execSQL(createTableStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

    }

}
