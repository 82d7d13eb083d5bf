package com.example.helloworld.myapplication;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * The library's books and categories, shipped prebuilt in assets and copied to the app's database
 * path on first use.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "library.db";
    private final Context myContext;
    private SQLiteDatabase myDataBase;

    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, 1);
        this.myContext = context;
    }

    // Copies the bundled database out of assets unless it is already there
    public void createDataBase() throws IOException {
        File dbFile = myContext.getDatabasePath(DB_NAME);
        if (dbFile.exists()) return;
        dbFile.getParentFile().mkdirs();
        try (InputStream input = myContext.getAssets().open(DB_NAME)) {
            Files.copy(input, dbFile.toPath());
        }
    }

    public void openDataBase() throws SQLException {
        myDataBase = SQLiteDatabase.openDatabase(myContext.getDatabasePath(DB_NAME).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public synchronized void close() {
        if (myDataBase != null) myDataBase.close();
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
