/*
 * Opens the app's writable database on a new thread and hands it to the registered listener on the
 * main thread. setOnDatabaseLoadedListener must run before getDatabase, because the worker thread
 * and the posted callback read the context and listener fields.
 */
package rotary.eclubmumbai.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import rotary.eclubmumbai.db.DatabaseHelper;

/**
 * Opens the app's database away from the main thread and hands it to the listener on the main thread.
 */
public class DatabaseGetter {

    private Context context;
    private OnDatabaseLoadedListener listener;

    public void setOnDatabaseLoadedListener(Context context, OnDatabaseLoadedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void getDatabase() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getWritableDatabase may create or upgrade the database file, which is why it
                // runs off the main thread.
                final SQLiteDatabase database = DatabaseHelper.getDatabase(context).getWritableDatabase();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDatabaseLoaded(database);
                    }
                });
            }
        }).start();
    }
}
