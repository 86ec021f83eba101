/*
 * Wraps one SQLite file with two tables: posts stores each post's Gson JSON by id, and post_stats
 * keeps an open count and a favourite flag per id. All access goes through getDatabase, which
 * lazily makes a single helper tied to the application context and hands out its writable
 * database.
 */
package com.zalverel.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.zalverel.application.BaseApplication;
import com.zalverel.object.Post;

/**
 * The local post store: cached posts (cleared when the reader's access changes) and per-post
 * open counts and favourites, which stay.
 */
public class DatabaseFunctions {
    /**
     * Shared by all callers and guarded by getDatabase's class lock.
     */
    private static DatabaseHelper helper;

    /**
     * synchronized so that two threads can't each create a helper.
     */
    private static synchronized SQLiteDatabase getDatabase(Context context) {
        // One helper per application instance.
        if (helper == null || helper.context != context.getApplicationContext()) {
            // The comparison is by identity, so a different application context swaps in a new
            // helper.
            helper = new DatabaseHelper(context.getApplicationContext());
        }
        return helper.getWritableDatabase();
    }

    public static Post getPost(int postId) {
        Cursor cursor = getDatabase(BaseApplication.getContext()).rawQuery(
                "SELECT json FROM posts WHERE id = ?", new String[]{String.valueOf(postId)});
        try {
            // No row gives null, which LoadPostAsyncTask reports as a failure.
            return cursor.moveToFirst() ? new Gson().fromJson(cursor.getString(0), Post.class) : null;
        } finally {
            // Closed in finally so that a parse error doesn't leak the cursor.
            cursor.close();
        }
    }

    public static void savePost(Post post) {
        ContentValues values = new ContentValues();
        values.put("id", post.getId());
        values.put("json", new Gson().toJson(post));
        // CONFLICT_REPLACE overwrites the row with the same id, so saving again refreshes the
        // cached copy.
        getDatabase(BaseApplication.getContext()).insertWithOnConflict("posts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void clearPostsFromDb(Context context) {
        // A null where clause deletes every row in posts; post_stats is not touched.
        getDatabase(context).delete("posts", null, null);
    }

    public static boolean isPostInFavorites(int postId) {
        // A post with no stats row reads 0 through statOf, so it is not a favourite.
        return statOf("SELECT favorite FROM post_stats WHERE id = ?", postId) == 1;
    }

    public static void addPostOpenCount(Post post) {
        SQLiteDatabase db = getDatabase(BaseApplication.getContext());
        String[] id = new String[]{String.valueOf(post.getId())};
        // INSERT OR IGNORE creates a zero row on first open and leaves an existing row alone, so
        // the update always finds a row. For example, the first open gives a count of 1.
        db.execSQL("INSERT OR IGNORE INTO post_stats (id) VALUES (?)", id);
        db.execSQL("UPDATE post_stats SET open_count = open_count + 1 WHERE id = ?", id);
    }

    public static int getPostOpenCount(int postId) {
        return statOf("SELECT open_count FROM post_stats WHERE id = ?", postId);
    }

    private static int statOf(String query, int postId) {
        Cursor cursor = getDatabase(BaseApplication.getContext()).rawQuery(query, new String[]{String.valueOf(postId)});
        try {
            // A missing row reads as 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        private final Context context;

        DatabaseHelper(Context context) {
            // Version 1; onCreate builds both tables when the file is new.
            super(context, "zalverel.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE posts (id INTEGER PRIMARY KEY, json TEXT NOT NULL)");
            db.execSQL("CREATE TABLE post_stats (id INTEGER PRIMARY KEY, "
                    + "open_count INTEGER NOT NULL DEFAULT 0, favorite INTEGER NOT NULL DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
