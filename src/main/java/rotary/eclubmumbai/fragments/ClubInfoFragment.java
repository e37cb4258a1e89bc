/*
 * Fetches a list of named PDF documents from CLUB_INFO_API, caches them in TABLE_CLUB_INFO_DATA
 * and shows them in a list; tapping a row opens that PDF. A fetch starts when the view is created:
 * on "success" the table is replaced and the list rebuilt from it, and on any failure the list is
 * built from rows already stored. A click resolves the row's file in three steps: a stored
 * fileLocation is opened directly, a PDF already at the expected path is recorded and opened, and
 * otherwise it is downloaded, recorded and then opened. The stored path is what lets later clicks
 * skip the download.
 */
package rotary.eclubmumbai.fragments;

import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rotary.eclubmumbai.AppController;
import rotary.eclubmumbai.R;
import rotary.eclubmumbai.adapters.ClubInfoAdapter;
import rotary.eclubmumbai.constants.Constants;
import rotary.eclubmumbai.db.DatabaseHelper;
import rotary.eclubmumbai.utils.ConnectionDetector;
import rotary.eclubmumbai.utils.DatabaseGetter;
import rotary.eclubmumbai.utils.OnDatabaseLoadedListener;
import rotary.eclubmumbai.utils.UiUtil;

public class ClubInfoFragment extends ListFragment implements Constants {

    /**
     * Adapter over the cursor made in loadValues; kept in a field so onDestroyView can release
     * that cursor.
     */
    ClubInfoAdapter clubInfoAdapter;
    private Context context;

    /**
     * Created anew in each onViewCreated; every PDF download from downloadNow is queued on it.
     */
    private ThinDownloadManager downloadManager;

    public static ClubInfoFragment newInstance() {
        return new ClubInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_club_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getActivity();

        downloadManager = new ThinDownloadManager();

        checkUpdate();
    }

    @Override
    public void onDestroyView() {
        // Detaching the cursor here keeps it from outliving the list view; the null check covers a
        // view destroyed before loadValues ever ran.
        if (clubInfoAdapter != null) {
            clubInfoAdapter.changeCursor(null);
        }
        super.onDestroyView();
    }

    /**
     * With no connection only a toast is shown, and the list is not filled from stored rows on
     * this path.
     */
    private void checkUpdate() {
        if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {
            sendRequest();
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_internet),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void sendRequest() {
        // Shown before the request is queued; every branch of both listeners below cancels it.
        UiUtil.showProgressDialog(context, getString(R.string.loading));
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                CLUB_INFO_API,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The message is compared ignoring case, so "SUCCESS" also counts; any
                            // other message falls back to the rows already stored.
                            if (response.getString("ReturnMessage").equalsIgnoreCase("success")) {
                                saveInDatabase(response.getJSONArray(
                                        "ReturnData"));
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
                VolleyLog.d("TAG", "Error: " + error.getMessage());
                // Network and server errors show the cached table instead of an empty list.
                UiUtil.cancelProgressDialog();
                loadValues();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The same fixed auth header is sent with every request from this fragment.
                headers.put("X-AUTH-TOKEN", "dXMeft9clVL1tIHtf6gpdzH=");
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq,
                "json_bulletin_req");
    }

    /**
     * An empty array shows a toast and returns before anything is deleted, so the stored rows
     * survive; loadValues is not called on that path. Otherwise the listener clears the table and
     * inserts one row per element.
     */
    private void saveInDatabase(final JSONArray response) {
        if (response.length() < 1) {
            Toast.makeText(context, "No data.", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        DatabaseGetter databaseGetter = new DatabaseGetter();
        databaseGetter.setOnDatabaseLoadedListener(context,
                new OnDatabaseLoadedListener() {

                    @Override
                    public void onDatabaseLoaded(SQLiteDatabase database) {
                        // Clearing first makes the table mirror the response; without it each
                        // refresh would add duplicates. Rows inserted afterwards have no
                        // fileLocation, so earlier recorded paths are lost.
                        database.delete("TABLE_CLUB_INFO_DATA", null, null);
                        // Reused across elements; both keys are overwritten on each pass. The JSON
                        // key "File" is stored in the column "Fle".
                        ContentValues contentValues = new ContentValues();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject object = response.getJSONObject(i);
                                contentValues.put("Name", object.getString("Name"));
                                contentValues.put("Fle", object.getString("File"));

                                database.insert("TABLE_CLUB_INFO_DATA", null,
                                        contentValues);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The list is rebuilt only after all inserts, from inside the listener, so
                        // it reflects the new rows.
                        loadValues();
                    }
                });
        // This call is what leads to the listener above receiving the database.
        databaseGetter.getDatabase();
    }

    /**
     * Queries every row sorted by Name descending, e.g. "Bylaws" before "Annual Report", and sets
     * a new adapter. Any failure, such as no list view being available, is printed and the list is
     * left as it was.
     */
    private void loadValues() {
        try {
            SQLiteDatabase db = DatabaseHelper.getDatabase(context)
                    .getWritableDatabase();
            Cursor cursor = db.rawQuery(String.format(
                    "SELECT * FROM %s ORDER BY %s DESC",
                    "TABLE_CLUB_INFO_DATA",
                    "Name"), null);
            clubInfoAdapter = new ClubInfoAdapter(getActivity(), cursor);
            getListView().setAdapter(clubInfoAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, final long id) {
        // The id passed in is used as the row's _id to look up its Name, Fle and fileLocation.
        super.onListItemClick(l, v, position, id);

        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getDatabase(context).getReadableDatabase().rawQuery(String.format("SELECT * FROM %s WHERE _id = %s", "TABLE_CLUB_INFO_DATA", String.valueOf(id)), null);
            cursor.moveToFirst();
            // fileLocation stays null until insertPathInDatabase has recorded a path for this row.
            String fileLoc = cursor.getString(cursor.getColumnIndex("fileLocation"));
            if (fileLoc == null) {
                String destinationFilePath = pdfDestinationPath(cursor.getString(cursor.getColumnIndex("Name")));
                // The file can already exist even when the column is null, for example after
                // saveInDatabase reinserted the rows; recording it avoids a new download.
                if (fileExists(destinationFilePath)) {
                    insertPathInDatabase(destinationFilePath, id);
                    openFile(destinationFilePath);
                } else {
                    downloadNow(cursor.getString(cursor.getColumnIndex("Fle")), cursor.getString(cursor.getColumnIndex("Name")), id);
                }
            } else {
                openFile(fileLoc);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Builds external storage + ROTARY_PATH + name + ".pdf", then requires the canonical form of
     * that path to stay inside the base directory. A name such as "../other" resolves outside it
     * and throws IllegalArgumentException, as does an IOException while resolving.
     */
    private String pdfDestinationPath(String name) {
        String basePath = Environment.getExternalStorageDirectory().toString() + ROTARY_PATH;
        String destinationFilePath = basePath + name + ".pdf";
        try {
            String base = new File(basePath).getCanonicalPath();
            // getCanonicalPath drops the trailing separator, so one is added back to make the
            // prefix test end on a directory boundary. With base /a/docs/, a path like
            // /a/docsX/f.pdf is then rejected.
            if (basePath.endsWith(java.io.File.separator) && !base.endsWith(java.io.File.separator)) {
                base += java.io.File.separator;
            }
            if (!new File(destinationFilePath).getCanonicalPath().startsWith(base)) {
                throw new IllegalArgumentException("Invalid file name: " + name);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Invalid file name: " + name, e);
        }
        return destinationFilePath;
    }

    /**
     * Writes the path onto the row matched by _id so the next click opens the file without a
     * download.
     */
    private void insertPathInDatabase(String path, long id) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("fileLocation", path);
        DatabaseHelper.getDatabase(context).getWritableDatabase().update("TABLE_CLUB_INFO_DATA", contentValues, "_id =" + id, null);
    }

    private void openFile(String destinationFilePath) {
        File pdfFile = new File(destinationFilePath);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority is package name + ".provider" and must match a FileProvider declared for
        // the app. getUriForFile throws if the file lies outside that provider's configured paths.
        Uri pdfUri = FileProvider.getUriForFile(
                context,
                context
                        .getApplicationContext()
                        .getPackageName() + ".provider", pdfFile);
        intent.setDataAndType(pdfUri, "application/pdf");
        // The read-grant flag lets the chosen PDF app open the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        context.startActivity(Intent.createChooser(intent, "Choose Pdf Application"));
    }

    private void downloadNow(final String url, final String name, final long idDb) {
        // The path is worked out before the dialog exists, so an invalid name throws before any
        // dialog appears; the exception reaches onListItemClick's catch.
        final String destinationFilePath = pdfDestinationPath(name);
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setCancelable(true);
        pDialog.setMessage("Downloading...");
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setIndeterminate(false);
        pDialog.setProgress(0);
        pDialog.show();

        Uri download_uri = Uri.parse(url);
        Uri destination_uri = Uri.parse(destinationFilePath);
        DownloadRequest downloadRequest = new DownloadRequest(download_uri)
                .setRetryPolicy(new DefaultRetryPolicy())
                .setDestinationURI(destination_uri)
                .setPriority(DownloadRequest.Priority.HIGH)
                .setDownloadListener(new DownloadStatusListener() {
                    @Override
                    public void onDownloadComplete(int id) {
                        toast("Download Successful");
                        insertPathInDatabase(destinationFilePath, idDb);
                        pDialog.dismiss();
                        openFile(destinationFilePath);
                    }

                    @Override
                    public void onDownloadFailed(int id, int errorCode,
                                                 String errorMessage) {
                        // On failure no path is recorded, so the next click on the row tries the
                        // download again.
                        System.out.println(errorMessage);

                        pDialog.dismiss();
                        toast("Download Failed");
                    }

                    @Override
                    public void onProgress(int id, long totalBytes,
                                           long downloadedBytes, int progress) {
                        // setMax(100) treats the reported progress as a percentage.
                        pDialog.setMax(100);
                        pDialog.setProgress(progress);
                    }
                });

        // Only queues the request; the listener callbacks run when the download progresses or
        // ends.
        downloadManager.add(downloadRequest);
    }

    private void toast(String message) {
        // Guards against the toast throwing, for example when a callback arrives after the
        // fragment has lost its activity.
        try {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
