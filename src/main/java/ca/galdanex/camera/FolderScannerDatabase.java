package ca.galdanex.camera;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FolderScannerDatabase extends SQLiteOpenHelper {

    private static FolderScannerDatabase instance = null;
    
    /**
     * Nothing in this class takes this lock; callers share it to coordinate access.
     */
    public final Lock lock = new ReentrantLock();

    /**
     * Starts up the database
     */
    public FolderScannerDatabase(Context applicationContext) {
        // Schema version 34. Raising it makes onUpgrade run on the next open.
        super(applicationContext, "FolderScannerDatabase", null, 34);
        // Opening here runs onCreate or onUpgrade at construction rather than on first insert.
        getWritableDatabase();
        // Any direct construction replaces the instance that getInstance returns.
        instance = this;
    }

    public static FolderScannerDatabase getInstance(Context applicationContext) {
        if (instance == null) {
            // Holds the application context so the long-lived helper keeps no Activity alive.
            instance = new FolderScannerDatabase(applicationContext.getApplicationContext());
        }
        return instance;
    }

    /**
     * Stores a new entry in the database of a deleted Photo path.
     */
    public void insertDeletion(String photoPath) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("Path", photoPath);

        db.insert("DeletionTable", null, cv);
        // Closed after every insert; the next getWritableDatabase call reopens it.
        db.close();
    }

    /**
     * Stores a new entry in the database.
     */
    public void insertFolderScan(String folderPath, int photoStatus) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("Path", folderPath);
        cv.put("PhotoStatus", photoStatus);

        db.insert("FolderScannerTable", null, cv);
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //Create table for database. _id will auto increment itself on each insertion     
        db.execSQL("CREATE TABLE IF NOT EXISTS FolderScannerTable" +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT , Path TEXT , PhotoStatus Integer)");
        db.execSQL("CREATE TABLE IF NOT EXISTS DeletionTable" +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT , Path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //Deletes the folder scanner table and recreates the tables
        db.execSQL("DROP TABLE IF EXISTS FolderScannerTable");
        onCreate(db);
    }
}
