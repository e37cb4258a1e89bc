/*
 * Robolectric tests of chat: sending a message to a member from the roster, ignoring a blank
 * message, and KonnectProvider's answers and change notices for chat rows. Each test starts from
 * Launch.newProcess with the user's own number saved in preferences. The first test also starts
 * the app through Launch.start and reaches ChatActivity from the first member's screen.
 */
package rotary.eclubmumbai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import rotary.eclubmumbai.activities.ChatActivity;
import rotary.eclubmumbai.activities.MainActivity;
import rotary.eclubmumbai.activities.MemberActivity;
import rotary.eclubmumbai.constants.Constants;
import rotary.eclubmumbai.db.DatabaseHelper;
import rotary.eclubmumbai.db.KonnectProvider;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() throws Exception {
        Launch.newProcess();
        // ChatActivity reads these as the sender, so they fix the from address the backend is
        // expected to receive.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Constants.PREFS_PHONE_NUMBER, "9820000002")
                .putString(Constants.PREFS_COUNTRY_CODE, "91").commit();
    }

    @Test
    public void aMessageToAMemberIsStoredSentAndShownInTheConversation() throws Exception {
        MainActivity activity = Launch.start();
        // Row 0 of the launcher's list opens a MemberActivity, and its chat button starts the
        // ChatActivity built next.
        MemberActivity member = Robolectric.buildActivity(MemberActivity.class, Launch.tap(activity, 0)).setup().get();
        member.findViewById(R.id.bt_chat).performClick();
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(member).getNextStartedActivity()).setup();
        ChatActivity chat = screen.get();
        assertEquals("Anita Desai", chat.getTitle());

        // The backend's message count before sending is the index the new message will take.
        int received = Launch.backend.messages().size();
        ((EditText) chat.findViewById(R.id.et_message)).setText("See you on Thursday");
        chat.findViewById(R.id.bt_send).performClick();
        // The QUEUED row shows at once, before any server answer, because sendMessage stores and
        // lists it first.
        assertTrue(Launch.screen(chat).contains("  See you on Thursday | QUEUED"));
        // Only the server's success answer turns the row to SENT; idleUntil runs the main looper
        // for up to 10 s until that happens.
        assertTrue(Launch.idleUntil(() -> Launch.screen(chat).contains("  See you on Thursday | SENT")));

        JsonObject message = Launch.backend.messages().get(received);
        // The from address is country code 91 joined to 9820000002, as set in preferences; the to
        // address is the first member's 91 and 9820000001.
        assertEquals("919820000002", message.get(Constants.CHAT_FROM).getAsString());
        assertEquals("919820000001", message.get(Constants.CHAT_TO).getAsString());
        assertEquals("See you on Thursday", message.get(Constants.MESSAGE).getAsString());

        // Leaving the chat before the server's answer releases the conversation, and the answer opens it no more
        ((EditText) chat.findViewById(R.id.et_message)).setText("Bye");
        chat.findViewById(R.id.bt_send).performClick();
        CursorAdapter conversation = (CursorAdapter) ((ListView) chat.findViewById(R.id.lv_chat)).getAdapter();
        Cursor shown = conversation.getCursor();
        // Destroying the screen while the reply to Bye is pending runs onDestroy, which must close
        // the shown cursor.
        screen.pause().stop().destroy();
        assertTrue(shown.isClosed());
        // Two SENT rows mean the late success answer still updated the database after the screen
        // was gone.
        assertTrue(Launch.idleUntil(() -> android.database.DatabaseUtils.queryNumEntries(DatabaseHelper.getDatabase(app)
                .getReadableDatabase(), Constants.TABLE_CHAT, Constants.STATUS + " = ?", new String[]{Constants.SENT}) == 2));
        // The adapter still has no cursor, since onChatChanged skips reloading once the activity
        // is destroyed.
        assertNull(conversation.getCursor());
    }

    @Test
    public void anEmptyMessageSendsNothing() throws Exception {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new android.content.Intent(app, ChatActivity.class)
                .putExtra(Constants.EXTRA_NAME, "Anita Desai").putExtra(Constants.EXTRA_COUNTRY_CODE, "91")
                .putExtra(Constants.EXTRA_PHONE_NUMBER, "9820000001")).setup().get();
        ((EditText) chat.findViewById(R.id.et_message)).setText("   ");
        // Three spaces trim to an empty message, so nothing is listed or stored.
        chat.findViewById(R.id.bt_send).performClick();
        assertEquals(0, ((ListView) chat.findViewById(R.id.lv_chat)).getAdapter().getCount());
        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(
                DatabaseHelper.getDatabase(app).getReadableDatabase(), Constants.TABLE_CHAT));
    }

    @Test
    public void theChatStoreAnswersAConversationAndTheChatList() {
        SQLiteDatabase database = DatabaseHelper.getDatabase(app).getWritableDatabase();
        // Four rows, two per sender with alternating times; Rahul Mehta's last message is the
        // latest of all.
        String[][] rows = {{"Anita Desai", "a1", "2026-12-01 10:00"}, {"Rahul Mehta", "r1", "2026-12-01 11:00"},
                {"Anita Desai", "a2", "2026-12-01 12:00"}, {"Rahul Mehta", "r2", "2026-12-01 13:00"}};
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put(Constants.SENDER_NAME, row[0]);
            values.put(Constants.MESSAGE, row[1]);
            values.put(Constants.GCM_ID, row[1]);
            values.put(Constants.TIMESTAMP, row[2]);
            database.insert(Constants.TABLE_CHAT, null, values);
        }
        ContentResolver resolver = app.getContentResolver();
        assertEquals(List.of("a2", "a1"), column(resolver.query(KonnectProvider.CHAT_URI, null,
                Constants.SENDER_NAME + " = ?", new String[]{"Anita Desai"}, Constants.TIMESTAMP + " DESC"), Constants.MESSAGE));
        // The chat list is expected to have one row per sender, newest first: Rahul Mehta's 13:00
        // message outranks Anita Desai's 12:00 one.
        assertEquals(List.of("Rahul Mehta", "Anita Desai"),
                column(resolver.query(KonnectProvider.CHAT_LIST_URI, null, null, null, null), Constants.SENDER_NAME));

        boolean[] notified = new boolean[1];
        resolver.registerContentObserver(KonnectProvider.CHAT_URI, false, new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                notified[0] = true;
            }
        });
        // An insert through the resolver, even with empty values, must notify the observers of
        // CHAT_URI.
        resolver.insert(KonnectProvider.CHAT_URI, new ContentValues());
        // The observer's onChange is posted to the main looper's Handler, so it runs only when the
        // looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notified[0]);
    }

    /**
     * Reads one text column from every row and closes the cursor.
     */
    private static List<String> column(Cursor cursor, String column) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndex(column)));
        }
        cursor.close();
        return values;
    }
}
