/*
 * Robolectric tests of the Roster section. They cover its rows, the name search and the calendar
 * sync started with the roster. They also cover the member details screen and its cached photo,
 * and how the section behaves with no network, a failing server and an empty answer. The last test
 * points the server at other data through the eclub.data system property.
 */
package rotary.eclubmumbai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import rotary.eclubmumbai.activities.MainActivity;
import rotary.eclubmumbai.activities.MemberActivity;
import rotary.eclubmumbai.constants.Constants;
import rotary.eclubmumbai.services.CalendarIntentService;

@RunWith(RobolectricTestRunner.class)
public class RosterTest {

    @After
    public void shippedData() {
        // ClubBackend.dataDir falls back to stubs/data when eclub.data is unset, so clearing it
        // here gives every later test the shipped data again.
        System.clearProperty("eclub.data");
    }

    @Test
    public void listsTheMembersSearchesByNameAndSyncsTheCalendar() throws Exception {
        MainActivity activity = Launch.start();
        // Three members are listed, and the first row being Anita Desai checks the list order as
        // well as its size.
        assertEquals(3, Launch.rows(activity).size());
        assertEquals("  Anita Desai | President | +91 98200 00001", Launch.rows(activity).get(0));

        ((EditText) activity.findViewById(R.id.et_search)).setText("khan");
        // The filtered count is polled with idleUntil rather than read right after setText, and
        // the assertion fails if it never drops to one.
        assertTrue(Launch.idleUntil(() -> Launch.rows(activity).size() == 1));
        assertTrue(Launch.rows(activity).get(0).contains("Sara Khan"));

        // getNextStartedService takes the earliest started service, so CalendarIntentService must
        // be the first one the launch started. Its EXTRA_DATA holds all three members as a JSON
        // array.
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CalendarIntentService.class.getName(), sync.getComponent().getClassName());
        assertEquals(3, new JSONArray(sync.getStringExtra(Constants.EXTRA_DATA)).length());
    }

    @Test
    public void tappingAMemberShowsTheDetailsAndTheCachedPhoto() throws Exception {
        MainActivity activity = Launch.start();
        File photo = new File(Environment.getExternalStorageDirectory() + Constants.ROSTER_PATH, "member-rahul.png");
        // The photo file is polled for because the test expects it to be written while the rows
        // load, not at once.
        assertTrue("RosterAdapter caches the photo", Launch.idleUntil(photo::exists));

        // The intent from tapping the second row (index 1) is used to build MemberActivity
        // directly, as the app would start it.
        Intent details = Launch.tap(activity, 1);
        ActivityController<MemberActivity> screen = Robolectric.buildActivity(MemberActivity.class, details).setup();
        MemberActivity member = screen.get();
        assertEquals("Rahul Mehta", ((TextView) member.findViewById(R.id.tvName)).getText().toString());
        assertEquals("rahul@club.example", ((TextView) member.findViewById(R.id.tvEmail)).getText().toString());
        // Rahul Mehta has no spouse, so both the spouse value and its header are hidden while the
        // email header stays visible.
        assertEquals(View.GONE, member.findViewById(R.id.tvSpouse).getVisibility());
        assertEquals(View.GONE, member.findViewById(R.id.hSpouse).getVisibility());
        assertEquals(View.VISIBLE, member.findViewById(R.id.hEmailId).getVisibility());
        ImageView ivMember = member.findViewById(R.id.ivMember);
        assertTrue(Launch.idleUntil(() -> ivMember.getDrawable() != null));

        // A photo that lands after the details opened is shown when RosterAdapter's broadcast arrives
        ivMember.setImageDrawable(null);
        // The drawable is cleared and the file deleted, so only a fresh caching of the photo and
        // its broadcast can fill the image again. Reading the rows is what triggers that here.
        photo.delete();
        Launch.rows(activity);
        assertTrue(Launch.idleUntil(() -> photo.exists() && ivMember.getDrawable() != null));

        // Once the details are closed, a photo that lands later is no longer loaded into them
        screen.pause().stop().destroy();
        ivMember.setImageDrawable(null);
        // The broadcast is sent by hand with the photo's path, so this check does not depend on
        // the adapter fetching anything.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Constants.ACTION_IMAGE_LOADED)
                .putExtra(Constants.EXTRA_IMAGE_PATH, photo.getPath()));
        // Idling the main looper delivers the broadcast before the check. A receiver still
        // registered after destroy would have set a drawable.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ivMember.getDrawable());
    }

    @Test
    public void offlineServerErrorAndEmptyAnswers() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the roster shows no rows and a toast instead.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(0, Launch.rows(Launch.start()).size());
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());

        // The saved network info is restored and the toast log reset, so the next launch loads
        // three rows and the later null-toast check starts clean.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        ShadowToast.reset();
        assertEquals(3, Launch.rows(Launch.start()).size());

        // The server fails (its data is missing): the rows stored by the last load are shown
        System.setProperty("eclub.data", Files.createTempDirectory("failing").toString());
        MainActivity activity = Launch.start();
        assertNull(ShadowToast.getLatestToast());
        assertEquals(3, Launch.rows(activity).size());

        Path empty = Files.createTempDirectory("empty");
        // An empty array is a successful answer with no members, and it yields the "No data."
        // toast.
        Files.writeString(empty.resolve("members.json"), "[]");
        System.setProperty("eclub.data", empty.toString());
        activity = Launch.start();
        assertEquals("No data.", ShadowToast.getTextOfLatestToast());

        // The empty answer arrives after the user has left the Roster
        ShadowToast.reset();
        Launch.leaveFor(activity, "Roster");
        Launch.leaveFor(activity, "Bulletin");
        // The Roster is left for Bulletin before the answer arrives, yet the toast is still
        // expected, so it is polled for rather than checked at once.
        assertTrue(Launch.idleUntil(() -> "No data.".equals(ShadowToast.getTextOfLatestToast())));
    }
}
