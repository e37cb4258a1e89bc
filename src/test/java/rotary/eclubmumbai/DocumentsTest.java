/*
 * Robolectric tests of the PDF documents offered in the Bulletin and Club Info sections. Tapping a
 * row must download its file into the Rotary folder on external storage, record where the file
 * lies, and offer it to viewers through a chooser; a second tap must open the stored copy. Other
 * tests point the app at their own data through the eclub.data property to cover a failed download
 * and names that try to leave the folder.
 */
package rotary.eclubmumbai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import rotary.eclubmumbai.activities.MainActivity;
import rotary.eclubmumbai.constants.Constants;
import rotary.eclubmumbai.db.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    @After
    public void shippedData() {
        // Removing eclub.data sends later tests back to the shipped data.
        System.clearProperty("eclub.data");
    }

    @Test
    public void tappingABulletinDownloadsItsPdfAndOffersItToAViewer() throws Exception {
        assertDownloadsAndOpens("Bulletin", "TABLE_BULLETIN_DATA", "November Bulletin");
    }

    @Test
    public void tappingAClubInfoFileDownloadsItsPdfAndOffersItToAViewer() throws Exception {
        assertDownloadsAndOpens("Club Info", "TABLE_CLUB_INFO_DATA", "By-laws");
    }

    private static void assertDownloadsAndOpens(String section, String table, String name) throws Exception {
        MainActivity activity = Launch.start();
        Launch.choose(activity, section);
        // Row 1 is the tapped document; tap returns once the chooser starts or a toast shows.
        Intent chooser = Launch.tap(activity, 1);
        assertEquals("Download Successful", ShadowToast.getTextOfLatestToast());
        File pdf = new File(Environment.getExternalStorageDirectory() + Constants.ROTARY_PATH, name + ".pdf");
        // A real PDF starts with the %PDF signature, so an error page saved in its place fails
        // here.
        assertTrue(new String(Files.readAllBytes(pdf.toPath())).startsWith("%PDF"));
        assertOffersPdf(chooser, pdf);
        // The file's path is stored in the section's table under the document's name, so later
        // taps can find it.
        try (Cursor row = DatabaseHelper.getDatabase(activity).getReadableDatabase()
                .rawQuery("SELECT fileLocation FROM " + table + " WHERE Name = ?", new String[]{name})) {
            assertTrue(row.moveToFirst());
            assertEquals(pdf.getPath(), row.getString(0));
        }

        // Clearing toasts first lets the null check prove the second tap showed none, not even a
        // download message.
        ShadowToast.reset();
        assertOffersPdf(Launch.tap(activity, 1), pdf);
        assertNull("the stored file opens without a download", ShadowToast.getLatestToast());
    }

    @Test
    public void aPdfDownloadedAfterTheUserLeftItsScreenIsStillOffered() throws Exception {
        MainActivity activity = Launch.start();
        for (String section : new String[]{"Bulletin", "Club Info"}) {
            Launch.choose(activity, section);
            // The row is clicked without waiting, and leaveFor switches to Roster before the
            // download can finish.
            shadowOf((ListView) activity.findViewById(android.R.id.list)).performItemClick(0);
            Launch.leaveFor(activity, "Roster");
            Intent[] chooser = new Intent[1];
            // The chooser must still start from the activity after its list screen is gone.
            assertTrue(Launch.idleUntil(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null));
            assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        }
    }

    private static void assertOffersPdf(Intent chooser, File pdf) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // Spaces in the file name are escaped, e.g. November Bulletin.pdf becomes
        // November%20Bulletin.pdf at the end of the URI.
        assertEquals("content://rotary.eclubmumbai.provider/external/Rotary/Eclub%20Mumbai/" + pdf.getName()
                .replace(" ", "%20"), view.getData().toString());
    }

    @Test
    public void aFailedDownloadAndANameOutsideTheRotaryFolder() throws Exception {
        Path data = Files.createTempDirectory("documents");
        Files.writeString(data.resolve("bulletins.json"), "[{\"Date\": \"01-10-2026\", \"Name\": \"Lost\", \"Fle\": \"lost.pdf\"},"
                + " {\"Date\": \"01-09-2026\", \"Name\": \"../../escape\", \"Fle\": \"escape.pdf\"}]");
        Files.writeString(data.resolve("clubinfo.json"), "[{\"Name\": \"../../escape\", \"File\": \"escape.pdf\"}]");
        System.setProperty("eclub.data", data.toString());
        // The Rotary folder sits two levels below external storage, as the URI in assertOffersPdf
        // shows, so a name of ../../escape would land as escape.pdf at the storage root.
        File escape = new File(Environment.getExternalStorageDirectory(), "escape.pdf");

        MainActivity activity = Launch.start();
        Launch.choose(activity, "Bulletin");
        assertNull(Launch.tap(activity, 1));
        assertEquals("Download Failed", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory() + Constants.ROTARY_PATH, "Lost.pdf").exists());

        ShadowToast.reset();
        assertNull(Launch.tap(activity, 0));
        assertEquals("Download Failed", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        Launch.choose(activity, "Club Info");
        // The club info entry with the escaping name is still listed; only tapping it must fail
        // without writing a file.
        assertEquals(1, Launch.rows(activity).size());
        assertNull(Launch.tap(activity, 0));
        assertFalse(escape.exists());
    }
}
