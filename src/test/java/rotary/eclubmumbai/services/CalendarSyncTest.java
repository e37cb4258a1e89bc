package rotary.eclubmumbai.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.CalendarContract;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import rotary.eclubmumbai.Launch;
import rotary.eclubmumbai.activities.MainActivity;
import rotary.eclubmumbai.constants.Constants;
import rotary.eclubmumbai.db.DatabaseHelper;

/* The device calendar is not there: Robolectric's ContentResolver records what the services write to it. */
@RunWith(RobolectricTestRunner.class)
public class CalendarSyncTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowContentResolver calendar = shadowOf(app.getContentResolver());

    @Before
    public void newProcess() throws Exception {
        Launch.newProcess();
    }

    @Test
    public void theEventsOfTheMemberAreListedAndSyncedOnceIntoTheCalendar() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Constants.PREFS_PHONE_NUMBER, "9820000001")
                .putString(Constants.PREFS_COUNTRY_CODE, "91").commit();
        MainActivity activity = Launch.start();
        Launch.choose(activity, "Events");
        assertEquals("  17-12-2026 | 19:30 | Online | Fellowship evening | 2 attending, including you",
                Launch.rows(activity).get(0));
        assertEquals("  09-01-2027 | 10:00 | Juhu Beach | Beach clean-up | 1 attending", Launch.rows(activity).get(1));

        Intent sync = startedService(EventCalendarIntentService.class);
        EventCalendarIntentService service = Robolectric.buildService(EventCalendarIntentService.class, sync).create().get();
        service.onHandleIntent(sync);
        assertEquals("Eclub Mumbai", inserted(CalendarContract.Calendars.CONTENT_URI, CalendarContract.Calendars.NAME).get(0));
        assertEquals(List.of("Fellowship evening", "Beach clean-up"),
                inserted(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE));
        assertEquals(2, inserted(CalendarContract.Reminders.CONTENT_URI, CalendarContract.Reminders.MINUTES).size());
        assertEquals(2, count("TABLE_EVENT_CALENDAR_DATA"));

        // Known events are updated, not added again
        service.onHandleIntent(sync);
        assertEquals(2, inserted(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE).size());
        assertEquals(2, calendar.getUpdateStatements().size());
        assertEquals(2, count("TABLE_EVENT_CALENDAR_DATA"));
    }

    @Test
    public void theRosterSyncsBirthdaysAndAnniversariesOnce() throws Exception {
        Launch.start();
        Intent sync = startedService(CalendarIntentService.class);
        CalendarIntentService service = Robolectric.buildService(CalendarIntentService.class, sync).create().get();
        service.onHandleIntent(sync);
        assertEquals(List.of("Rtn. PP Anita Desai's birthday", "Rtn. PP Anita Desai's anniversary",
                "Rtn. Rahul Mehta's birthday"), inserted(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE));
        assertEquals(3, inserted(CalendarContract.Reminders.CONTENT_URI, CalendarContract.Reminders.MINUTES).size());
        assertEquals(2, count("TABLE_CALENDAR_DATA"));
        assertEquals(1, count("TABLE_ANNIVERSARY_DATA"));

        service.onHandleIntent(sync);
        assertEquals(3, inserted(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE).size());
        assertEquals(2, count("TABLE_CALENDAR_DATA"));
    }

    @Test
    public void leavingTheRosterAndEventsBeforeTheirAnswersStillSyncsTheCalendar() throws Exception {
        MainActivity activity = Launch.start();
        shadowOf(app).clearStartedServices();
        Launch.leaveFor(activity, "Roster");
        Launch.leaveFor(activity, "Events");
        Launch.leaveFor(activity, "Bulletin");
        assertTrue(Launch.idleUntil(() -> shadowOf(app).getAllStartedServices().size() == 2));
        assertEquals(Set.of(CalendarIntentService.class.getName(), EventCalendarIntentService.class.getName()),
                shadowOf(app).getAllStartedServices().stream().map(intent -> intent.getComponent().getClassName())
                        .collect(Collectors.toSet()));
    }

    @Test
    public void withoutTheCalendarPermissionNothingIsWritten() {
        Intent sync = new Intent(app, EventCalendarIntentService.class).putExtra(Constants.EXTRA_DATA,
                "[{\"Id\": 7, \"Date\": \"17-12-2026\", \"Time\": \"19:30\", \"Details\": \"Fellowship evening\"}]");
        Robolectric.buildService(EventCalendarIntentService.class, sync).create().get().onHandleIntent(sync);
        assertTrue(calendar.getInsertStatements().isEmpty());
        assertEquals(0, count("TABLE_EVENT_CALENDAR_DATA"));
    }

    private Intent startedService(Class<?> service) {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        throw new AssertionError(service.getSimpleName() + " was not started");
    }

    private List<String> inserted(android.net.Uri table, String column) {
        List<String> values = new ArrayList<>();
        for (ShadowContentResolver.InsertStatement insert : calendar.getInsertStatements()) {
            if (insert.getUri().getPath().equals(table.getPath())) {
                values.add(insert.getContentValues().getAsString(column));
            }
        }
        return values;
    }

    private int count(String table) {
        return (int) android.database.DatabaseUtils.queryNumEntries(DatabaseHelper.getDatabase(app).getReadableDatabase(), table);
    }
}
