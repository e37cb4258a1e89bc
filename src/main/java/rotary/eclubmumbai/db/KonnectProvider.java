/*
 * Exposes the chat table through a read-only ContentProvider, so observers can register on two
 * content URIs. One URI returns the chat messages matching a selection, the other returns one row
 * per sender. Cursors carry their request URI as a notification URI, and insert only signals a
 * change on that URI, which makes the registered cursors report that their data changed.
 */
package rotary.eclubmumbai.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class KonnectProvider extends ContentProvider {

    public static final String PROVIDER_NAME = "rotary.eclubmumbai.db.KonnectProvider";
    /**
     * Matches the "chat" path registered in the UriMatcher below; CHAT_LIST_URI likewise matches
     * "chatList".
     */
    public static final Uri CHAT_URI = Uri.parse("content://" + PROVIDER_NAME + "/chat");
    public static final Uri CHAT_LIST_URI = Uri.parse("content://" + PROVIDER_NAME + "/chatList");

    /**
     * Set in onCreate. The query helpers it calls reach the database through the shared
     * DatabaseHelper instance anyway.
     */
    DatabaseHelper db;

    private static final int NearbyMembers = 1;
    private static final int Chat = 2;
    private static final int ChatList = 3;

    private static final UriMatcher uriMatcher;
    static {
        // An unregistered URI makes match return NO_MATCH, so query falls through to its null
        // result.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(PROVIDER_NAME, "chat", Chat);
        uriMatcher.addURI(PROVIDER_NAME, "chatList", ChatList);
    }

    @Override
    public boolean onCreate() {
        db = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * The projection argument is ignored, and every result has all columns. The ChatList branch
     * also ignores selection, selectionArgs and sortOrder.
     */
    @Override
    public Cursor query(Uri uri, String[] strings, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        if (uriMatcher.match(uri) == Chat){
            c = db.getChat(selection, selectionArgs, sortOrder, getContext());
            // Ties the cursor to the requested URI so that notifyChange on that URI, as insert
            // sends, reaches the cursor's observers.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        else if (uriMatcher.match(uri) == ChatList) {
            c = db.getChatList(getContext());
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return c;
    }

    /**
     * Stores nothing: contentValues is not used and the returned URI is null. It only notifies
     * observers of uri.
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        getContext().getContentResolver().notifyChange(uri, null);
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }
}
