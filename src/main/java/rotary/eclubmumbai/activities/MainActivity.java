/*
 * Runs the app's main screen. On creation it asks for storage and calendar permissions, shows the
 * terms dialog once per install and opens the roster. The options menu lists the section tags in
 * SECTIONS order, and picking one swaps the matching fragment into the content view and sets the
 * title. A granted storage permission creates the roster folder on external storage.
 */
package rotary.eclubmumbai.activities;

import android.Manifest;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.io.File;

import rotary.eclubmumbai.constants.Constants;
import rotary.eclubmumbai.fragments.BulletinFragment;
import rotary.eclubmumbai.fragments.ClubInfoFragment;
import rotary.eclubmumbai.fragments.ClubLuminariesFragment;
import rotary.eclubmumbai.fragments.EventFragment;
import rotary.eclubmumbai.fragments.RosterFragment;
import rotary.eclubmumbai.utils.TnCDialog;

/**
 * The launcher: shows one section at a time, chosen from the options menu, and the terms on the first run.
 */
public class MainActivity extends BaseActivity implements Constants {

    /**
     * Order matters: each entry's index is its menu item id, and onOptionsItemSelected turns the
     * id back into the tag through this array, so id 2 gives the club info section.
     */
    private static final String[] SECTIONS = {TAG_ROSTER_FRAGMENT, TAG_BULLETIN_FRAGMENT, TAG_CLUB_INFO_FRAGMENT,
            TAG_EVENT_FRAGMENT, TAG_CLUB_LUMINARIES_FRAGMENT};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, PERMISSIONS_REQUEST_STORAGE);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key reads as true, so a fresh install shows the dialog; the flag is cleared at
        // once, so later launches skip it.
        if (sharedPreferences.getBoolean(PREFS_FIRST_APP_RUN, true)) {
            new TnCDialog(this).show();
            sharedPreferences.edit().putBoolean(PREFS_FIRST_APP_RUN, false).apply();
        }
        // Only on a fresh start: after recreation the fragment manager restores the section that
        // was shown, and replacing it here would reset it to the roster.
        if (savedInstanceState == null) {
            showSection(TAG_ROSTER_FRAGMENT);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE in the request's
        // order; the calendar results play no part here.
        if (requestCode == PERMISSIONS_REQUEST_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // RosterAdapter caches the members' photos here and MemberActivity reads them back
            new File(Environment.getExternalStorageDirectory().toString() + ROSTER_PATH).mkdirs();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < SECTIONS.length; i++) {
            menu.add(Menu.NONE, i, i, SECTIONS[i]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        showSection(SECTIONS[item.getItemId()]);
        return true;
    }

    /**
     * Any unknown tag falls back to the roster. Replacing without a back stack means Back leaves
     * the activity rather than returning to the previous section.
     */
    private void showSection(String tag) {
        Fragment fragment;
        if (TAG_BULLETIN_FRAGMENT.equals(tag)) {
            fragment = BulletinFragment.newInstance();
        } else if (TAG_CLUB_INFO_FRAGMENT.equals(tag)) {
            fragment = ClubInfoFragment.newInstance();
        } else if (TAG_EVENT_FRAGMENT.equals(tag)) {
            fragment = EventFragment.newInstance();
        } else if (TAG_CLUB_LUMINARIES_FRAGMENT.equals(tag)) {
            fragment = ClubLuminariesFragment.newInstance();
        } else {
            fragment = RosterFragment.newInstance();
        }
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment, tag).commit();
        setTitle(tag);
    }
}
