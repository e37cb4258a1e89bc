/*
 * Shows the club's bulletins as a list of PDFs, backed by a local table that is refreshed from the
 * server each time the view is created. With a connection, a GET request's success replaces every
 * row of TABLE_BULLETIN_DATA and then loads the list; any failure shows whatever rows are cached.
 * A click looks up the row by _id and then opens the file recorded in fileLocation. Without a
 * recorded path, it opens the PDF already stored in the app folder, or downloads it there first.
 * After opening or downloading, the path is written back into fileLocation so later clicks can
 * skip these checks.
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
import rotary.eclubmumbai.adapters.BulletinAdapter;
import rotary.eclubmumbai.constants.Constants;
import rotary.eclubmumbai.db.DatabaseHelper;
import rotary.eclubmumbai.utils.ConnectionDetector;
import rotary.eclubmumbai.utils.DatabaseGetter;
import rotary.eclubmumbai.utils.OnDatabaseLoadedListener;
import rotary.eclubmumbai.utils.UiUtil;

/**
 * Extends the framework android.app.ListFragment, so getActivity and getListView here are the
 * platform versions, not the AndroidX ones.
 */
public class BulletinFragment extends ListFragment implements Constants {

    /**
     * Set in onViewCreated before checkUpdate, since the request path uses it for the progress
     * dialog and the database.
     */
    private Context context;
    BulletinAdapter bulletinAdapter;
    private ThinDownloadManager downloadManager;

    public BulletinFragment() {
    }

    public static BulletinFragment newInstance() {
        return new BulletinFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bulletin, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        downloadManager = new ThinDownloadManager();
        // Runs on every view creation, so returning to this screen downloads the list again when
        // online.
        checkUpdate();
    }

    /**
     * Removes the cursor from the adapter when the view goes away, because loadValues hands each
     * new cursor to the adapter without closing it.
     */
    @Override
    public void onDestroyView() {
        if (bulletinAdapter != null) {
            bulletinAdapter.changeCursor(null);
        }
        super.onDestroyView();
    }

    /**
     * When offline, only a toast is shown and loadValues is not called, so the list stays empty
     * even if rows are cached.
     */
    private void checkUpdate() {
        if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {
            sendRequest();
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    private void sendRequest() {
        // Every response path below cancels this dialog. The JSON-error path cancels it before
        // loading cached values.
        UiUtil.showProgressDialog(context, getString(R.string.loading));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, BULLETIN_API,
                response -> {
                    try {
                        // A ReturnMessage other than "success" (in any letter case) falls back to
                        // the cached rows. A missing ReturnMessage or ReturnData key throws
                        // JSONException and reaches the same fallback.
                        if (response.getString("ReturnMessage").equalsIgnoreCase("success")) {
                            saveInDatabase(response.getJSONArray("ReturnData"));
                        } else {
                            loadValues();
                        }
                        UiUtil.cancelProgressDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        UiUtil.cancelProgressDialog();
                        loadValues();
                    }
                }, error -> {
            VolleyLog.d("TAG", "Error: " + error.getMessage());
            UiUtil.cancelProgressDialog();
            loadValues();
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("X-AUTH-TOKEN", "dXMeft9clVL1tIHtf6gpdzH=");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "json_bulletin_req");
    }

    /**
     * An empty array leaves the table untouched and returns without calling loadValues, so the
     * list is not filled on that path.
     */
    private void saveInDatabase(final JSONArray response) {
        if (response.length() < 1) {
            Toast.makeText(context, "No data.", Toast.LENGTH_SHORT).show();
            return;
        }
        final DatabaseGetter databaseGetter = new DatabaseGetter();
        databaseGetter.setOnDatabaseLoadedListener(context, new OnDatabaseLoadedListener() {
            // The table is emptied first, so fileLocation values are lost. New rows also get new
            // _id values, because AUTOINCREMENT never reuses them. A PDF already on disk is found
            // again by name in onListItemClick.
            @Override
            public void onDatabaseLoaded(SQLiteDatabase database) {
                // Delete all old data
                database.delete("TABLE_BULLETIN_DATA", null, null);
                // ContentValues to insert into database
                ContentValues values = new ContentValues();
                // One ContentValues object is reused; each pass overwrites the same three keys. An
                // object missing any key throws before its insert, so only that item is skipped.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        values.put("Date", jsonObject.getString("Date"));
                        values.put("Name", jsonObject.getString("Name"));
                        values.put("Fle", jsonObject.getString("Fle"));

                        // Inserting Row
                        database.insert("TABLE_BULLETIN_DATA", null, values);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Loads the list only after every insert, so the adapter sees the complete new
                // set.
                loadValues();
            }
        });
        databaseGetter.getDatabase();
    }

    /**
     * The cursor is not closed here; the adapter owns it until onDestroyView or the next call
     * replaces it. Any exception is printed and the current list stays as it was.
     */
    private void loadValues() {
        try {
            SQLiteDatabase database = DatabaseHelper.getDatabase(context).getWritableDatabase();
            Cursor c = database.rawQuery(String.format(
                    "SELECT * FROM %s",
                    "TABLE_BULLETIN_DATA"), null);
            bulletinAdapter = new BulletinAdapter(getActivity(), c);
            getListView().setAdapter(bulletinAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Cursor returnCursor = null;
        try {
            SQLiteDatabase mSQLiteDatabase = DatabaseHelper.getDatabase(context).getReadableDatabase();
            returnCursor = mSQLiteDatabase.rawQuery(String.format(
                    "SELECT * FROM %s WHERE _id = %s",
                    "TABLE_BULLETIN_DATA", String.valueOf(id)), null);
            returnCursor.moveToFirst();
            String filePath = returnCursor.getString(returnCursor.getColumnIndex("fileLocation"));
            // With no recorded path, the file name is built from Name. For example, Name "Weekly"
            // gives the external storage root + ROTARY_PATH + "Weekly.pdf".
            if (filePath == null) {
                String src = Environment.getExternalStorageDirectory().toString() + ROTARY_PATH + returnCursor.getString(returnCursor.getColumnIndex("Name")) + ".pdf";
                // A Name containing ".." or separators could point outside the folder; such paths
                // are refused before any file is read or written.
                if (!isInsideRotaryFolder(src)) {
                    toast("Download Failed");
                    return;
                }
                // A file left from an earlier download, such as one that survived a table refresh,
                // is recorded again and opened without downloading.
                if (fileExists(src)) {
                    insertPathInDatabase(src, id);
                    openFile(src);
                } else {
                    // Fle holds the download link; the row id is passed so the path can be
                    // recorded on success.
                    downloadNow(returnCursor.getString(returnCursor.getColumnIndex("Fle")), returnCursor.getString(returnCursor.getColumnIndex("Name")), id);
                }
            } else {
                openFile(filePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on the early return above too, so the cursor is closed on every path.
            if (returnCursor != null) {
                returnCursor.close();
            }

        }
    }

    private boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before comparing. Appending the
     * separator rejects the base folder itself and siblings that share its prefix. For example, if
     * the base resolves to B, Name "../x" resolves to B's parent plus "x.pdf" and fails. Any
     * IOException also counts as outside.
     */
    private boolean isInsideRotaryFolder(String filePath) {
        try {
            String base = new File(Environment.getExternalStorageDirectory().toString() + ROTARY_PATH).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base + java.io.File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void insertPathInDatabase(String src, long id) {
        ContentValues cv = new ContentValues();
        cv.put("fileLocation", src);
        // Keys the update by the row's _id, so only the clicked bulletin records the path.
        DatabaseHelper.getDatabase(context).getWritableDatabase().update("TABLE_BULLETIN_DATA", cv, "_id =" + id, null);
    }

    private void openFile(String filePath) {
        File file = new File(filePath);
        Intent target = new Intent(Intent.ACTION_VIEW);
        String packageName = context.getApplicationContext().getPackageName();
        // getUriForFile needs a FileProvider registered with the authority "<package>.provider"
        // whose configured paths include this file; otherwise it throws.
        Uri uri = FileProvider.getUriForFile(context, packageName + ".provider", file);
        target.setDataAndType(uri, "application/pdf");
        // The read grant lets the chosen PDF viewer open the content URI without storage access of
        // its own.
        target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent intent = Intent.createChooser(target, "Choose Pdf Application");
        context.startActivity(intent);
    }

    /**
     * Builds the same path as onListItemClick and repeats the folder check, so every caller of
     * downloadNow is checked as well.
     */
    private void downloadNow(String link, String name, long idDb) {
        final String src = Environment.getExternalStorageDirectory().toString() + ROTARY_PATH + name + ".pdf";
        if (!isInsideRotaryFolder(src)) {
            toast("Download Failed");
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Downloading...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgress(0);
        progressDialog.show();

        Uri uri = Uri.parse(link);
        // The destination is a plain file path parsed as a URI, with the same path that is later
        // stored and opened.
        Uri destinationUri = Uri.parse(src);
        DownloadRequest downloadRequest = new DownloadRequest(uri)
                .setRetryPolicy(new DefaultRetryPolicy())
                .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH)
                .setDownloadListener(new DownloadStatusListener() {
                    @Override
                    public void onDownloadComplete(int id) {
                        toast("Download Successful");
                        insertPathInDatabase(src, idDb);
                        progressDialog.dismiss();
                        openFile(src);
                    }

                    @Override
                    public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                        System.out.println(errorMessage);
                        progressDialog.dismiss();
                        toast("Download Failed");
                    }

                    @Override
                    public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
                        // The library reports progress as a percentage, so the bar's maximum is
                        // fixed at 100.
                        progressDialog.setMax(100);
                        progressDialog.setProgress(progress);
                    }
                });
        // Queued on the fragment's ThinDownloadManager; the listener callbacks fire after the
        // queued download starts.
        downloadManager.add(downloadRequest);
    }

    private void toast(String message) {
        // Any exception from building or showing the toast, for example after the fragment has
        // detached, is printed and ignored so the download callbacks can go on.
        try {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
