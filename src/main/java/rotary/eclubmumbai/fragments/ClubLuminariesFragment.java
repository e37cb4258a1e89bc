/*
 * Fetches entries from LUMINARIES_API, caches them in TABLE_LUMINARIES_DATA and shows them in a
 * list. The request is sent when the view is created. A "success" reply replaces the table and
 * rebuilds the list, and an error or other reply rebuilds the list from rows already stored. The
 * adapter's cursor is detached before each rebuild and when the view is destroyed.
 */
package rotary.eclubmumbai.fragments;

import android.app.ListFragment;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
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
import rotary.eclubmumbai.adapters.ClubLuminariesAdapter;
import rotary.eclubmumbai.constants.Constants;
import rotary.eclubmumbai.db.DatabaseHelper;
import rotary.eclubmumbai.utils.ConnectionDetector;
import rotary.eclubmumbai.utils.UiUtil;

public class ClubLuminariesFragment extends ListFragment implements Constants {

    private Context context;
    /**
     * Keeps its default of 0 here, so onResume scrolls to the first row.
     */
    private int scrollPos;
    private ClubLuminariesAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_club_luminaries, container, false);
    }

    public static ClubLuminariesFragment newInstance() {
        return new ClubLuminariesFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getActivity();
        checkUpdate();
    }

    private void checkUpdate() {
        if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {
            sendRequest();
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {

        // onResume runs after onViewCreated, so the list view exists when this is called.
        getListView().smoothScrollToPosition(scrollPos);
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Releases the adapter's cursor with the view; the check covers a view destroyed before
        // any load.
        if (adapter != null) {
            adapter.changeCursor(null);
        }
        super.onDestroyView();
    }

    private void sendRequest() {

        // Shown before queuing; every branch of both listeners cancels it.
        UiUtil.showProgressDialog(context, getString(R.string.loading));
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, LUMINARIES_API,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            if (response.getString("ReturnMessage").equalsIgnoreCase("success")) {

                                // For a non-empty array saveInDatabase already calls loadValues,
                                // so the list is rebuilt twice and the second adapter replaces the
                                // first. For an empty array only this call runs, showing the rows
                                // still stored.
                                saveInDatabase(response.getJSONArray("ReturnData"));
                                loadValues();

                            } else {
                                loadValues();
                            }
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
                // Errors fall back to the cached rows.
                VolleyLog.d("TAG", "Error: " + error.getMessage());
                UiUtil.cancelProgressDialog();
                loadValues();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
				headers.put("X-AUTH-TOKEN", "dXMeft9clVL1tIHtf6gpdzH=");

                return headers;
            }
        };

        // Times out after 5000 ms with 0 retries, so a failure reaches the error listener after
        // one attempt.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq,
                "json_luminaries_req");
    }

    /**
     * Runs synchronously. An empty array shows a toast and returns with the table untouched.
     * Otherwise the table is cleared and one row is inserted per element. optString gives "" for a
     * missing key, so only an element that is not an object throws; that element is skipped.
     */
    private void saveInDatabase(JSONArray dat) {
        if (dat.length() < 1) {
            Toast.makeText(context, "No data.", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // Clearing before inserting keeps rows from piling up across refreshes.
        DatabaseHelper.getDatabase(context).getWritableDatabase().delete("TABLE_LUMINARIES_DATA", null, null);
        for (int i = 0; i < dat.length(); i++) {
            try {
                // A new ContentValues is made per element, so no value carries over from the
                // previous one.
                ContentValues cv = new ContentValues();
                JSONObject object = dat.getJSONObject(i);

                cv.put("Line1", object.optString("Line1"));
                cv.put("Line2", object.optString("Line2"));
                cv.put("Line3", object.optString("Line3"));
                cv.put("Image", object.optString("Image"));

                DatabaseHelper.getDatabase(context).getWritableDatabase().insert("TABLE_LUMINARIES_DATA", null, cv);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        loadValues();

    }

    /**
     * Detaches the old adapter's cursor, then shows every row. With no ORDER BY, rows come in
     * whatever order SQLite returns them. Errors are printed and the list is left unchanged.
     */
    private void loadValues() {
        try {

            SQLiteDatabase db = DatabaseHelper.getDatabase(context).getReadableDatabase();
            if (adapter != null) {
                adapter.changeCursor(null);
            }
            Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s", "TABLE_LUMINARIES_DATA"), null);

            adapter = new ClubLuminariesAdapter(getActivity(), cursor);
            getListView().setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
