/*
 * Shows events for the member identified by the phone number and country code saved in
 * preferences. It fetches them from GET_MEMBER_RSVP, caches them in TABLE_EVENT_DATA and lists
 * them. On a "success" reply the table is replaced, the same array is handed to
 * EventCalendarIntentService as a JSON string, and the list is reloaded. On errors or other
 * replies the list is built from rows already stored.
 */
package rotary.eclubmumbai.fragments;

import android.app.ListFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rotary.eclubmumbai.AppController;
import rotary.eclubmumbai.R;
import rotary.eclubmumbai.adapters.EventAdapter;
import rotary.eclubmumbai.constants.Constants;
import rotary.eclubmumbai.db.DatabaseHelper;
import rotary.eclubmumbai.services.EventCalendarIntentService;
import rotary.eclubmumbai.utils.ConnectionDetector;
import rotary.eclubmumbai.utils.UiUtil;

public class EventFragment extends ListFragment implements Constants {

    /**
     * Static, so it is shared by all instances; it is set again in each onViewCreated.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * Read from preferences in onViewCreated; "" when nothing has been saved.
     */
    String phoneNumber;
    String countryCode;
    EventAdapter eventAdapter;
    private Context context;

    public static EventFragment newInstance() {
        return new EventFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bulletin, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getActivity();
        // Must run before sendRequest, because the URL is built from these two values.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        phoneNumber = sharedPreferences.getString("PREFS_PHONE_NUMBER", "");
        countryCode = sharedPreferences.getString("PREFS_COUNTRY_CODE", "");
        checkUpdate();
    }

    @Override
    public void onDestroyView() {
        if (eventAdapter != null) {
            eventAdapter.changeCursor(null);
        }
        super.onDestroyView();
    }

    public void checkUpdate() {
        if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {
            sendRequest();
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_internet),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void sendRequest() {

        // With phone "12345" and code "91" this yields GET_MEMBER_RSVP + "12345&countryCode=91";
        // empty preferences give an empty phone and code.
        final String url = GET_MEMBER_RSVP + phoneNumber + "&countryCode=" + countryCode;
        try {
            UiUtil.showProgressDialog(context, getString(R.string.loading));

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                if (response.getString("ReturnMessage").equalsIgnoreCase("success")) {

                                    // The table is written first, then the service gets the same
                                    // array and the list is reloaded. saveInDatabase does not
                                    // reload the list itself, so the loadValues call here is
                                    // needed.
                                    saveInDatabase(response.getJSONArray("ReturnData"));
                                    startEventCalendarService(response.getJSONArray("ReturnData"));
                                    loadValues();

                                } else {
                                    loadValues();
                                }

                                UiUtil.cancelProgressDialog();
                            } catch (JSONException e) {
                                // A missing ReturnMessage or ReturnData lands here and shows the
                                // stored rows.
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
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("X-AUTH-TOKEN", "dXMeft9clVL1tIHtf6gpdzH=");

                    return headers;
                }
            };

            // Times out after 5000 ms with 0 retries, so failures reach the error listener after
            // one attempt.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq,
                    "json_event_req");
        } catch (Exception e) {
            // Covers failures while building or queuing the request; no list load happens on this
            // path.
            e.printStackTrace();
        }
    }

    private void startEventCalendarService(JSONArray dat) {

        // The array is passed as its JSON text under "EXTRA_DATA", so the service has to parse it
        // back.
        if (dat != null) {
            Intent intent = new Intent(context, EventCalendarIntentService.class);
            intent.putExtra("EXTRA_DATA", dat.toString());
            context.startService(intent);
        }
    }

    private void saveInDatabase(JSONArray dat) {
        // An empty array leaves the table as it is; the caller's loadValues then shows the old
        // rows.
        if (dat.length() < 1) {
            Toast.makeText(context, "No data.", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        DatabaseHelper.getDatabase(context).getWritableDatabase().delete("TABLE_EVENT_DATA", null, null);
        // Reused across elements; every key is set on each pass, so no value from a previous
        // element survives.
        ContentValues cv = new ContentValues();
        for (int i = 0; i < dat.length(); i++) {
            try {
                JSONObject object = dat.getJSONObject(i);
                // optInt yields 0 for a missing or non-numeric field, so such events are stored
                // with 0 rather than skipped.
                cv.put("Id", object.optInt("Id"));
                cv.put("Date", object.optString("Date"));
                cv.put("Time", object.optString("Time"));
                cv.put("Details", object.optString("Details"));
                cv.put("Venue", object.optString("Venue"));
                cv.put("TotalAttending", object.optInt("TotalAttending"));
                // Stored as 1 or 0 because SQLite has no boolean type; a missing flag counts as
                // not attending.
                if (object.optBoolean("isAttending")) {
                    cv.put("isAttending", 1);
                } else {
                    cv.put("isAttending", 0);
                }

                cv.put("Guests", object.optInt("Guests"));

                DatabaseHelper.getDatabase(context).getWritableDatabase().insert("TABLE_EVENT_DATA",
                        null,
                        cv);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Queries every row without ordering and sets a new adapter. Errors, such as no list view
     * being available, are printed and ignored.
     */
    private void loadValues() {
        try {
            SQLiteDatabase dB = DatabaseHelper.getDatabase(context)
                    .getReadableDatabase();
            Cursor cursor = dB.rawQuery(String.format(
                    "SELECT * FROM %s", "TABLE_EVENT_DATA"), null);
            eventAdapter = new EventAdapter(getActivity(),cursor,getActivity());
            getListView().setAdapter(eventAdapter);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }




}
