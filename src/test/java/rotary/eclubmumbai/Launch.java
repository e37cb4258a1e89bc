package rotary.eclubmumbai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.squareup.picasso.PicassoProvider;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.ClubBackend;
import rotary.eclubmumbai.activities.MainActivity;
import rotary.eclubmumbai.activities.MemberActivity;
import rotary.eclubmumbai.db.DatabaseHelper;

/**
 * Starts the app under Robolectric, its host here, as Android does when its icon is tapped, and prints what the
 * screen shows. mvn -q test -Dtest=Launch [-Dsection=NAME] [-Dtap=ROW] [-Declub.base.url=URL]
 * Without eclub.base.url it starts the stand-in backend (stubs/) in-process with its shipped data.
 * The tests start the app through the same helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /**
     * Created only on the first newProcess in this JVM. That call sets eclub.base.url, so later
     * calls find it set and keep this backend. It stays null when a URL is given.
     */
    static ClubBackend backend;

    @Test
    public void launch() throws Exception {
        MainActivity activity = start();
        System.out.println(screen(activity));
        String section = System.getProperty("section");
        if (section != null) {
            choose(activity, section);
            System.out.println(screen(activity));
        }
        String tap = System.getProperty("tap");
        if (tap != null) {
            // A tap value that is not a number throws NumberFormatException.
            Intent opened = tap(activity, Integer.parseInt(tap));
            if (opened != null && opened.getComponent() != null
                    && opened.getComponent().getClassName().equals(MemberActivity.class.getName())) {
                System.out.println(screen(Robolectric.buildActivity(MemberActivity.class, opened).setup().get()));
            } else {
                if (opened != null && Intent.ACTION_CHOOSER.equals(opened.getAction())) {
                    opened = opened.getParcelableExtra(Intent.EXTRA_INTENT);
                }
                System.out.println("Opened: " + (opened == null ? "nothing" : opened.toUri(0)));
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
    }

    /** What Android does when the icon is tapped: it creates the providers, starts the launcher activity and
     * the user allows the permissions that the app asks for. */
    public static MainActivity start() throws Exception {
        newProcess();
        Robolectric.setupContentProvider(PicassoProvider.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The permission screen is taken off the started-activity queue, so later reads of that
        // queue see only what a tap opens.
        shadowOf(activity).getNextStartedActivity(); // the permission dialog, answered below
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // Every entry of the new array is 0, which is PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        awaitList(activity);
        return activity;
    }

    /** What a new process of the app starts with: its backend, and no database helper, nor FileProvider roots of
     * an earlier run's storage, left in the static fields that outlive a Robolectric test. */
    public static void newProcess() throws IOException, ReflectiveOperationException {
        if (System.getProperty("eclub.base.url") == null) {
            backend = new ClubBackend(0);
            System.setProperty("eclub.base.url", backend.apiUrl());
        }
        // Static fields survive between Robolectric tests. Clearing the helper makes the next one
        // open this test's database, and clearing sCache drops FileProvider roots built for an
        // earlier test's storage path.
        Field database = DatabaseHelper.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Chooses a section from the launcher's options menu, as a user would, and waits for its list. */
    public static void choose(MainActivity activity, String section) throws InterruptedException {
        leaveFor(activity, section);
        awaitList(activity);
    }

    /** Chooses a section from the menu at once, leaving the shown one before any answer it waits for arrives. */
    public static void leaveFor(MainActivity activity, String section) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(section)) {
                activity.onOptionsItemSelected(menu.getItem(i));
                // Runs the fragment switch now, so the new section's list exists before anything
                // waits for it.
                activity.getFragmentManager().executePendingTransactions();
                return;
            }
        }
        throw new IllegalArgumentException("No section " + section);
    }

    /** Taps a row of the shown list and returns the screen it opens, once it opens or a toast shows. */
    public static Intent tap(Activity activity, int row) throws InterruptedException {
        shadowOf((ListView) activity.findViewById(android.R.id.list)).performItemClick(row);
        Intent[] opened = new Intent[1];
        // Returns null when a toast shows first, or when 10 s pass. An earlier, unreset toast ends
        // the wait at once.
        idleUntil(() -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null
                || ShadowToast.getLatestToast() != null);
        return opened[0];
    }

    /** Waits until the shown list has rows or a toast tells why not. */
    public static void awaitList(Activity activity) throws InterruptedException {
        // A toast left from an earlier step also ends this wait at once.
        idleUntil(() -> rows(activity).size() > 0 || ShadowToast.getLatestToast() != null);
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // This is a wall-clock wait. Each 20 ms sleep lets network and download threads progress
        // between idles of the main looper.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** The rows of the shown list, each as its texts joined by " | ". */
    public static List<String> rows(Activity activity) {
        List<String> rows = new ArrayList<>();
        View list = activity.findViewById(android.R.id.list);
        if (list != null) {
            texts(list, rows);
        }
        return rows;
    }

    /** What the screen shows: its title, its texts and list rows, an open dialog and the last toast. */
    public static String screen(Activity activity) {
        List<String> lines = new ArrayList<>();
        lines.add("== " + activity.getTitle() + " ==");
        texts(activity.getWindow().getDecorView(), lines);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs showing over this activity are reported.
            if (dialog.isShowing() && ((ContextWrapper) dialog.getContext()).getBaseContext() == activity) {
                List<String> dialogTexts = new ArrayList<>();
                texts(dialog.getWindow().getDecorView(), dialogTexts);
                lines.add("Dialog: " + dialog.getClass().getSimpleName() + " " + dialogTexts);
            }
        }
        if (ShadowToast.getLatestToast() != null) {
            lines.add("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        return String.join("\n", lines);
    }

    private static void texts(View view, List<String> out) {
        // A hidden view is skipped together with its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                List<String> row = new ArrayList<>();
                // Each row is built fresh with getView(i, null, ...), so it needs no on-screen
                // view.
                texts(adapter.getView(i, null, (ViewGroup) view), row);
                // Each row is indented two spaces with its texts joined by " | ", e.g. "  See you
                // on Thursday | QUEUED".
                out.add("  " + String.join(" | ", row));
            }
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
