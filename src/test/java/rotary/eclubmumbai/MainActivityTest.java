/*
 * Robolectric tests of the main screen. They check that it opens on the Roster section and that
 * its options menu offers five sections. They check that choosing a section swaps the fragment in
 * android.R.id.content and that the terms dialog appears on the first launch only. They also check
 * that each section's list cursor is closed once another section replaces it.
 */
package rotary.eclubmumbai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Environment;
import android.widget.ListView;

import androidx.cursoradapter.widget.CursorAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import rotary.eclubmumbai.activities.MainActivity;
import rotary.eclubmumbai.constants.Constants;
import rotary.eclubmumbai.fragments.ClubInfoFragment;
import rotary.eclubmumbai.fragments.RosterFragment;
import rotary.eclubmumbai.utils.TnCDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensOnRosterOffersTheFiveSectionsAndShowsTheTermsOnTheFirstRunOnly() throws Exception {
        MainActivity activity = Launch.start();
        assertEquals("Roster", activity.getTitle());
        assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof RosterFragment);
        // The roster folder under external storage must already exist as a directory once the
        // activity has started, not just as a file of that name.
        assertTrue(new File(Environment.getExternalStorageDirectory() + Constants.ROSTER_PATH).isDirectory());

        RoboMenu menu = new RoboMenu(activity);
        // The menu is filled by calling onCreateOptionsMenu directly on a RoboMenu, so the titles
        // below come in the order the activity adds them.
        activity.onCreateOptionsMenu(menu);
        List<String> sections = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            sections.add(menu.getItem(i).getTitle().toString());
        }
        assertEquals(Arrays.asList("Roster", "Bulletin", "Club Info", "Events", "Club Luminaries"), sections);
        Launch.choose(activity, "Club Info");
        assertEquals("Club Info", activity.getTitle());
        assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof ClubInfoFragment);
        assertEquals(2, Launch.rows(activity).size());

        // The dialogs come from every dialog shown so far in the test, so the count covers both
        // launches and not only the latest one.
        List<Dialog> terms = termsDialogs();
        assertEquals(1, terms.size());
        assertTrue(terms.get(0).isShowing());
        terms.get(0).findViewById(R.id.bt_agree).performClick();
        assertFalse(terms.get(0).isShowing());

        // A second launch in the same test must not add a terms dialog, so after agreeing the
        // shown-dialog list still holds a single TnCDialog.
        Launch.start();
        assertEquals("the terms show on the first run only", 1, termsDialogs().size());
    }

    @Test
    public void showsTheClubLuminaries() throws Exception {
        MainActivity activity = Launch.start();
        Launch.choose(activity, "Club Luminaries");
        assertEquals(Arrays.asList("  Paul Harris | Founder of Rotary | Chicago, 1905",
                "  Anita Desai | Charter President | eClub Mumbai, 2012"), Launch.rows(activity));
    }

    @Test
    public void leavingASectionReleasesTheRowsItShowed() throws Exception {
        MainActivity activity = Launch.start();
        for (String next : new String[]{"Bulletin", "Club Info", "Events", "Club Luminaries", "Roster"}) {
            // The cursor is taken before the next section is chosen. The last choice returns to
            // Roster, so the Club Luminaries cursor is checked too.
            Cursor shown = ((CursorAdapter) ((ListView) activity.findViewById(android.R.id.list)).getAdapter()).getCursor();
            Launch.choose(activity, next);
            assertTrue("the rows shown before " + next, shown.isClosed());
        }
    }

    private static List<Dialog> termsDialogs() {
        List<Dialog> terms = new ArrayList<>();
        // ShadowDialog keeps every dialog shown during the test, including ones dismissed since.
        // Only the TnCDialog instances are kept.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof TnCDialog) {
                terms.add(dialog);
            }
        }
        return terms;
    }
}
