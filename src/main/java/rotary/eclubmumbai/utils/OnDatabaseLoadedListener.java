/*
 * Callback type whose single method hands an SQLiteDatabase to the implementer.
 */
package rotary.eclubmumbai.utils;

import android.database.sqlite.SQLiteDatabase;

public interface OnDatabaseLoadedListener {
    void onDatabaseLoaded(SQLiteDatabase db);
}
