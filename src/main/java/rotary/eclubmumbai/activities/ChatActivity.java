/*
 * Shows the conversation with one other member and sends new messages to that member. onCreate
 * reads the member from the intent and the user's own number from default preferences, then lists
 * the matching chat rows through KonnectProvider. Sending writes the message to TABLE_CHAT as
 * QUEUED and refreshes the list. It then posts the message to SEND_CHAT_API through the app's
 * shared Volley queue, and a success answer marks the row SENT and refreshes again.
 */
package rotary.eclubmumbai.activities;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import rotary.eclubmumbai.AppController;
import rotary.eclubmumbai.R;
import rotary.eclubmumbai.constants.Constants;
import rotary.eclubmumbai.db.DatabaseHelper;
import rotary.eclubmumbai.db.KonnectProvider;

/**
 * The conversation with one member: the messages stored in TABLE_CHAT, and a field to send another.
 */
public class ChatActivity extends AppCompatActivity implements Constants {

    /**
     * name, countryCode and phoneNumber describe the other member, taken from the intent extras;
     * the my* pair is the user's own number, read from preferences and empty if unset.
     */
    private String name, countryCode, phoneNumber, myCountryCode, myPhoneNumber;
    private SimpleCursorAdapter chatAdapter;
    private EditText etMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        name = getIntent().getStringExtra(EXTRA_NAME);
        countryCode = getIntent().getStringExtra(EXTRA_COUNTRY_CODE);
        phoneNumber = getIntent().getStringExtra(EXTRA_PHONE_NUMBER);
        setTitle(name);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        myCountryCode = sharedPreferences.getString(PREFS_COUNTRY_CODE, "");
        myPhoneNumber = sharedPreferences.getString(PREFS_PHONE_NUMBER, "");

        // Flag 0 leaves the adapter without a content observer, so the list changes only when
        // onChatChanged hands it a new cursor.
        chatAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, getChat(),
                new String[]{MESSAGE, STATUS}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        ((ListView) findViewById(R.id.lv_chat)).setAdapter(chatAdapter);

        etMessage = findViewById(R.id.et_message);
        findViewById(R.id.bt_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage(etMessage.getText().toString().trim());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // changeCursor(null) closes the shown cursor and leaves the adapter with none.
        chatAdapter.changeCursor(null);
        super.onDestroy();
    }

    private Cursor getChat() {
        // Matches messages in both directions with the other member, ordered by timestamp and then
        // by row id when two rows share a timestamp.
        return getContentResolver().query(KonnectProvider.CHAT_URI, null,
                "(toCountryCode = ? AND toPhoneNumber = ?) OR (fromCountryCode = ? AND fromPhoneNumber = ?)",
                new String[]{countryCode, phoneNumber, countryCode, phoneNumber}, TIMESTAMP + ", _id");
    }

    private void onChatChanged() {
        // The row was written straight to the database, not through the provider, so the
        // provider's observers are told here.
        getContentResolver().notifyChange(KonnectProvider.CHAT_URI, null);
        // A server answer can arrive after onDestroy; skipping the reload then keeps a closed
        // screen from opening a new cursor.
        if (!isDestroyed()) {
            chatAdapter.changeCursor(getChat());
        }
    }

    private void sendMessage(String message) {
        // The caller trims the text, so a message of only spaces is dropped with nothing stored or
        // sent.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        etMessage.setText("");
        // A random id stored in GCM_ID lets the server answer update exactly this row later.
        final String messageId = UUID.randomUUID().toString();
        ContentValues values = new ContentValues();
        values.put(CHAT_FROM_COUNTRY_CODE, myCountryCode);
        values.put(CHAT_FROM_PHONE_NUMBER, myPhoneNumber);
        values.put(CHAT_TO_COUNTRY_CODE, countryCode);
        values.put(CHAT_TO_PHONE_NUMBER, phoneNumber);
        values.put(MESSAGE, message);
        values.put(GCM_ID, messageId);
        // Fixed-width, zero-padded fields make text order match time order, which the sort in
        // getChat relies on.
        values.put(TIMESTAMP, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
        values.put(SENDER_NAME, name);
        // The row starts as QUEUED and stays so unless the server answers success.
        values.put(STATUS, QUEUED);
        DatabaseHelper.getDatabase(this).getWritableDatabase().insert(TABLE_CHAT, null, values);
        onChatChanged();

        JSONObject body = new JSONObject();
        try {
            // Addresses are the country code and number joined, e.g. 91 and 9820000002 give
            // 919820000002.
            body.put(CHAT_FROM, myCountryCode + myPhoneNumber);
            body.put(CHAT_TO, countryCode + phoneNumber);
            body.put(MESSAGE, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, SEND_CHAT_API, body,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Any other ReturnMessage, compared case-insensitively, leaves the row
                        // QUEUED.
                        if (response.optString(ReturnMessage).equalsIgnoreCase("success")) {
                            ContentValues sent = new ContentValues();
                            sent.put(STATUS, SENT);
                            DatabaseHelper.getDatabase(ChatActivity.this).getWritableDatabase()
                                    .update(TABLE_CHAT, sent, GCM_ID + " = ?", new String[]{messageId});
                            onChatChanged();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only logged; the row keeps its QUEUED status.
                VolleyLog.d("TAG", "Error: " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put(X_AUTH_TOKEN, "dXMeft9clVL1tIHtf6gpdzH=");
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonObjReq, TAG_SEND_MESSAGE);
    }
}
