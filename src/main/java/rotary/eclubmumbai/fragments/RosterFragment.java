/*
 * Fetches the member roster from the remote API when the view is created and the device is online,
 * stores it in the local SQLite table and shows it in the list. A successful response replaces
 * every stored row, hands the same JSON to a calendar service and rebuilds the cursor adapter from
 * the table. Failed or unsuccessful responses fall back to showing whatever rows are already
 * stored. Text typed into the search box filters the list through a LIKE query on Name, and
 * tapping a row opens the member screen for that row's id.
 */
package rotary.eclubmumbai.fragments;

import android.app.ListFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rotary.eclubmumbai.AppController;
import rotary.eclubmumbai.R;
import rotary.eclubmumbai.activities.MemberActivity;
import rotary.eclubmumbai.adapters.RosterAdapter;
import rotary.eclubmumbai.constants.Constants;
import rotary.eclubmumbai.db.DatabaseHelper;
import rotary.eclubmumbai.services.CalendarIntentService;
import rotary.eclubmumbai.utils.ConnectionDetector;
import rotary.eclubmumbai.utils.UiUtil;

public class RosterFragment extends ListFragment implements Constants {


    /**
     * Null until the first loadValues call, which is why the search watcher and onDestroyView
     * check it before use.
     */
    private RosterAdapter rosterAdapter;
    /**
     * Position of the last tapped row, starting at 0; onResume scrolls back to it after returning
     * from the member screen.
     */
    private int scrollPos;
    /**
     * Taken from the activity once the view exists; the request, database and service calls all
     * use it.
     */
    private Context context;

    public static RosterFragment newInstance() {
        return new RosterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_roster, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        EditText etSearch = view.findViewById(R.id.et_search);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing before the first load has no effect; once the adapter exists, the filter
                // runs the FilterQueryProvider, which calls getUpdateCursor.
                if (rosterAdapter != null) {
                    rosterAdapter.getFilter().filter(s.toString());
                    rosterAdapter.notifyDataSetChanged();
                }
            }
        });
        // Runs each time the view is created, so every new view triggers a fresh download when
        // online.
        checkUpdate();
    }

    private void checkUpdate() {
        // Creating ConnectionDetector class instance
        ConnectionDetector cd = new ConnectionDetector(getActivity());

        // Getting Internet Connection status
        Boolean isInternetPresent = cd.isConnectingToInternet();

        // Check for Internet Connection
        if (!isInternetPresent)
            Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        else
            sendRequest();
    }

    @Override
    public void onResume() {
        // scrollPos was set in onListItemClick, so coming back from MemberActivity scrolls to the
        // row that was tapped.
        getListView().smoothScrollToPosition(scrollPos);
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        if (rosterAdapter != null) {
            // CursorAdapter.changeCursor closes the old cursor, so the adapter's cursor is
            // released along with the view.
            rosterAdapter.changeCursor(null);
        }
        super.onDestroyView();
    }

    private void sendRequest() {
        // Each response and error path below cancels this dialog.
        UiUtil.showProgressDialog(context, getString(R.string.loading));
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                ALL_MEMBERS_API, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Compared case-insensitively; any other message falls back to stored rows,
                    // and a missing key raises JSONException, which also falls back.
                    if (response.getString("ReturnMessage")
                            .equalsIgnoreCase("success")) {
                        saveInDatabase(response.getJSONArray("ReturnData"));
                        startCalendarService(response.getJSONArray("ReturnData"));
                        loadValues();
                    } else
                        loadValues();
                    UiUtil.cancelProgressDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    UiUtil.cancelProgressDialog();
                    loadValues();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("TAG", "Error: " + error.getMessage());
                UiUtil.cancelProgressDialog();
                loadValues();
            }
        /*
         * Passing some request headers
         * */
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // Sent as a fixed header on every roster request.
                headers.put("X-AUTH-TOKEN", "dXMeft9clVL1tIHtf6gpdzH=");
                return headers;
            }
        };

        // 5-second timeout with 0 retries: one attempt, after which the error listener runs and
        // loads stored rows.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonReq, "json_roster_req");

    }

    private void startCalendarService(JSONArray data) {
        // The array is passed as one JSON string extra under "EXTRA_DATA".
        if (data != null) {
            Intent msgIntent = new Intent(context, CalendarIntentService.class);
            msgIntent.putExtra("EXTRA_DATA", data.toString());
            context.startService(msgIntent);
        }
    }

    private void saveInDatabase(JSONArray data) {
        // An empty array only shows a toast and leaves the stored table as it was.
        if (data.length() < 1) {
            Toast.makeText(context, "No data.", Toast.LENGTH_SHORT).show();
            return;
        }
        SQLiteDatabase db = DatabaseHelper.getDatabase(context)
                .getWritableDatabase();
        // Clears all rows first so the table matches the latest response; a member absent from it
        // disappears locally.
        db.delete("TABLE_ROSTER_DATA", null, null);
        // One ContentValues is reused, and every key is put on each pass, so no values carry over;
        // optString gives "" for a missing field.
        ContentValues vals = new ContentValues();
        JSONObject json;
        for (int i = 0; i < data.length(); i++) {
            try {
                json = data.getJSONObject(i);

                vals.put("Title1", json.optString("Title1"));
                vals.put("Title2", json.optString("Title2"));
                vals.put("Name", json.optString("Name"));
                vals.put("Classification", json.optString("Classification"));
                vals.put("OfficeAdrs1", json.optString("OfficeAdrs1"));
                vals.put("OfficeAdrs2", json.optString("OfficeAdrs2"));
                vals.put("OfficeAdrs3", json.optString("OfficeAdrs3"));
                vals.put("Position", json.optString("Position"));
                vals.put("PostHeld", json.optString("PostHeld"));
                vals.put("Ophone", json.optString("Ophone"));
                vals.put("Phone", json.optString("Phone"));
                vals.put("Mobile", json.optString("Mobile"));
                vals.put("EmailId", json.optString("EmailId"));
                vals.put("Spouse", json.optString("Spouse"));
                vals.put("ResAdrs1", json.optString("ResAdrs1"));
                vals.put("MobileNumber", json.optString("MobileNumber"));
                vals.put("CountryCode", json.optString("CountryCode"));
                vals.put("ResAdrs2", json.optString("ResAdrs2"));
                vals.put("ResAdrs3", json.optString("ResAdrs3"));
                vals.put("DOB", json.optString("DOB"));
                vals.put("Since", json.optString("Since"));
                vals.put("Imgg", json.optString("Imgg"));
                vals.put("Anniversary", json.optString("Anniversary"));

                vals.put("MembershipId", json.optString("MembershipId"));
                vals.put("SpouseDob", json.optString("SpouseDob"));
                vals.put("Child1Name", json.optString("Child1Name"));
                vals.put("Child1Dob", json.optString("Child1Dob"));
                vals.put("Child2Name", json.optString("Child2Name"));
                vals.put("Child2Dob", json.optString("Child2Dob"));
                vals.put("Child3Name", json.optString("Child3Name"));
                vals.put("Child3Dob", json.optString("Child3Dob"));
                vals.put("Child4Name", json.optString("Child4Name"));
                vals.put("Child4Dob", json.optString("Child4Dob"));
                vals.put("Child5Name", json.optString("Child5Name"));
                vals.put("Child5Dob", json.optString("Child5Dob"));
                vals.put("BloodGroup", json.optString("BloodGroup"));

                DatabaseHelper.getDatabase(context).getWritableDatabase()
                        .insert("TABLE_ROSTER_DATA", null, vals);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        loadValues();
    }

    private void loadValues() {
        try {
            SQLiteDatabase db = DatabaseHelper.getDatabase(context).getReadableDatabase();
            if (rosterAdapter != null) {
                rosterAdapter.changeCursor(null);
            }

            // Only _id and the four columns the list shows are read; CursorAdapter needs the _id
            // column.
            Cursor cursor = db.rawQuery(String.format(
                    "SELECT _id, %s, %s, %s, %s FROM %s",
                    "Name", "Position", "Mobile", "Imgg",
                    "TABLE_ROSTER_DATA"), null);
            rosterAdapter = new RosterAdapter(getActivity(), cursor);
            rosterAdapter
                    .setFilterQueryProvider(new FilterQueryProvider() {

                        @Override
                        public Cursor runQuery(CharSequence constraint) {
                            return getUpdateCursor(constraint.toString());
                        }
                    });
            // Each load installs a new adapter, replacing the previous one.
            getListView().setAdapter(rosterAdapter);
            getListView().setTextFilterEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Cursor getUpdateCursor(String text) {
        Cursor cursor;
        SQLiteDatabase db = DatabaseHelper.getDatabase(context).getReadableDatabase();
        // The search text is bound as an argument, wrapped in LIKE wildcards
        String query = "SELECT _id, %s, %s, %s, %s FROM %s WHERE %s LIKE ?";
        // The search text is the bound argument, so typing "sh" gives "%sh%" and matches any Name
        // containing "sh"; quotes in the text cannot break the SQL.
        cursor = db.rawQuery(
                String.format(query, "Name", "Position",
                        "Mobile", "Imgg", "TABLE_ROSTER_DATA",
                        "Name"), new String[]{"%" + text + "%"});
        // On an empty result moveToFirst returns false, but the cursor is still returned and the
        // list shows no rows.
        cursor.moveToFirst();
        Log.i("Eclub Mumbai",
                "columns obtained after attaching:"
                        + Arrays.toString(cursor.getColumnNames())
        );
        return cursor;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Stored so onResume can scroll back here.
        scrollPos = position;
        // id is the row's _id from the cursor, cast to int and passed as EXTRA_ID.
        startActivity(new Intent(getActivity(), MemberActivity.class)
                .putExtra("EXTRA_ID", (int) id));
    }
}
