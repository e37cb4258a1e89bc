/*
 * Robolectric tests of the two calendar services. CalendarIntentService, started when the roster
 * loads, writes members' birthdays and anniversaries, and EventCalendarIntentService, started when
 * the events load, writes club events, each with a reminder. Each test takes the intent a screen
 * started and calls the service's onHandleIntent itself. It then reads the inserts recorded by
 * ShadowContentResolver and counts rows in the app's own tables. Those tables remember written
 * events, so a second run updates rather than inserts. One test installs DeviceCalendar, an
 * in-memory SQLite provider, to check that a user's own events are left alone and that every query
 * cursor is closed.
 */
package rotary.eclubmumbai.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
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

/* The device calendar is not there: Robolectric's ContentResolver records what the services write to it, or one test
 * gives them a DeviceCalendar store. */
@RunWith(RobolectricTestRunner.class)
public class CalendarSyncTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This shadow records every insert and update the services send through the application's
     * resolver. It serves as the calendar in every test except the one that registers
     * DeviceCalendar.
     */
    private final ShadowContentResolver calendar = shadowOf(app.getContentResolver());

    @Before
    public void newProcess() throws Exception {
        Launch.newProcess();
    }

    @Test
    public void theEventsOfTheMemberAreListedAndSyncedOnceIntoTheCalendar() throws Exception {
        // The backend marks an event as attended when this phone and country code match one of its
        // attendees. That gives "including you" on the 17-12-2026 event (2 attending) but not on
        // 09-01-2027 (1 attending).
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Constants.PREFS_PHONE_NUMBER, "9820000001")
                .putString(Constants.PREFS_COUNTRY_CODE, "91").commit();
        MainActivity activity = Launch.start();
        Launch.choose(activity, "Events");
        assertEquals("  17-12-2026 | 19:30 | Online | Fellowship evening | 2 attending, including you",
                Launch.rows(activity).get(0));
        assertEquals("  09-01-2027 | 10:00 | Juhu Beach | Beach clean-up | 1 attending", Launch.rows(activity).get(1));

        Intent sync = startedService(EventCalendarIntentService.class);
        // The service is only created, and onHandleIntent is called directly, so the work runs on
        // the test thread and can be run twice on one instance.
        EventCalendarIntentService service = Robolectric.buildService(EventCalendarIntentService.class, sync).create().get();
        service.onHandleIntent(sync);
        // One calendar named Eclub Mumbai is inserted with the default time zone. The single
        // time-zone entry shows the calendar was inserted once in this run.
        assertEquals("Eclub Mumbai", inserted(CalendarContract.Calendars.CONTENT_URI, CalendarContract.Calendars.NAME).get(0));
        assertEquals(List.of(TimeZone.getDefault().getID()),
                inserted(CalendarContract.Calendars.CONTENT_URI, CalendarContract.Calendars.CALENDAR_TIME_ZONE));
        assertEquals(List.of("Fellowship evening", "Beach clean-up"),
                inserted(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE));
        assertEquals(2, inserted(CalendarContract.Reminders.CONTENT_URI, CalendarContract.Reminders.MINUTES).size());
        // Each synced event gets a row in TABLE_EVENT_CALENDAR_DATA, which gives two rows for the
        // two events.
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
        // startedService skips any other services started by the launch until it reaches
        // CalendarIntentService.
        Intent sync = startedService(CalendarIntentService.class);
        CalendarIntentService service = Robolectric.buildService(CalendarIntentService.class, sync).create().get();
        service.onHandleIntent(sync);
        // Anita Desai gets a birthday and an anniversary and Rahul Mehta only a birthday: three
        // events and three reminders. The birthdays go to TABLE_CALENDAR_DATA (2 rows) and the
        // anniversary to TABLE_ANNIVERSARY_DATA (1 row).
        assertEquals(List.of("Rtn. PP Anita Desai's birthday", "Rtn. PP Anita Desai's anniversary",
                "Rtn. Rahul Mehta's birthday"), inserted(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE));
        assertEquals(3, inserted(CalendarContract.Reminders.CONTENT_URI, CalendarContract.Reminders.MINUTES).size());
        assertEquals(List.of(TimeZone.getDefault().getID()),
                inserted(CalendarContract.Calendars.CONTENT_URI, CalendarContract.Calendars.CALENDAR_TIME_ZONE));
        assertEquals(2, count("TABLE_CALENDAR_DATA"));
        assertEquals(1, count("TABLE_ANNIVERSARY_DATA"));

        // A rerun inserts no event again, so the total stays at three and the birthday table at
        // two.
        service.onHandleIntent(sync);
        assertEquals(3, inserted(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE).size());
        assertEquals(2, count("TABLE_CALENDAR_DATA"));
    }

    @Test
    public void leavingTheRosterAndEventsBeforeTheirAnswersStillSyncsTheCalendar() throws Exception {
        MainActivity activity = Launch.start();
        // Services started by the first launch are cleared, so only those started after leaving
        // the sections are counted.
        shadowOf(app).clearStartedServices();
        Launch.leaveFor(activity, "Roster");
        Launch.leaveFor(activity, "Events");
        Launch.leaveFor(activity, "Bulletin");
        // The Roster and Events answers arrive after those sections are left, yet both services
        // must still start. The count is polled until it is exactly two, and duplicates or extra
        // services would fail the check.
        assertTrue(Launch.idleUntil(() -> shadowOf(app).getAllStartedServices().size() == 2));
        assertEquals(Set.of(CalendarIntentService.class.getName(), EventCalendarIntentService.class.getName()),
                shadowOf(app).getAllStartedServices().stream().map(intent -> intent.getComponent().getClassName())
                        .collect(Collectors.toSet()));
    }

    @Test
    public void onADeviceCalendarTheSyncsLeaveOtherEventsAloneAndCloseTheirQueries() throws Exception {
        // With DeviceCalendar registered under CalendarContract.AUTHORITY, the services' resolver
        // calls reach its SQLite tables, so their queries return real rows.
        DeviceCalendar device = Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        ContentValues users = new ContentValues();
        // The user's event sits in calendar 99 under the same title the birthday sync will write,
        // with dtstart 0. The sync must not take it over and move its start.
        users.put(CalendarContract.Events.CALENDAR_ID, 99);
        users.put(CalendarContract.Events.TITLE, "Rtn. Rahul Mehta's birthday");
        users.put(CalendarContract.Events.DTSTART, 0L);
        device.insert(CalendarContract.Events.CONTENT_URI, users);
        Launch.start();
        Intent sync = startedService(CalendarIntentService.class);
        Robolectric.buildService(CalendarIntentService.class, sync).create().get().onHandleIntent(sync);
        // The event sync is given one event directly instead of going through the Events screen.
        sync = new Intent(app, EventCalendarIntentService.class).putExtra(Constants.EXTRA_DATA,
                "[{\"Id\": 7, \"Date\": \"17-12-2026\", \"Time\": \"19:30\", \"Details\": \"Fellowship evening\"}]");
        Robolectric.buildService(EventCalendarIntentService.class, sync).create().get().onHandleIntent(sync);

        // Sorted by _id, the first row is the user's event. There are five in all: the user's own,
        // three from the roster and one club event.
        try (Cursor events = device.query(CalendarContract.Events.CONTENT_URI, null, null, null, "_id")) {
            assertTrue(events.moveToFirst());
            assertEquals("the user's own event is not taken over", 0L, events.getLong(events.getColumnIndex("dtstart")));
            assertEquals(5, events.getCount());
        }
        // This covers every cursor DeviceCalendar handed out. The one this test opened counts too,
        // and try-with-resources has closed it.
        assertTrue(device.queries.stream().allMatch(Cursor::isClosed));
    }

    /* A device's calendar store, as far as the services use it: each table in SQLite, rows by _id. */
    public static class DeviceCalendar extends ContentProvider {

        /**
         * Each cursor returned by query is kept here so the test can check afterwards that it was
         * closed. The field is package-private so the test can read it.
         */
        final List<Cursor> queries = new ArrayList<>();
        private SQLiteDatabase tables;

        @Override
        public boolean onCreate() {
            // SQLiteDatabase.create(null) gives an in-memory database, so each provider instance
            // starts with empty tables.
            tables = SQLiteDatabase.create(null);
            // Only _id has a declared type. SQLite stores the other columns with whatever type the
            // services insert.
            tables.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name, account_type, name, "
                    + "calendar_displayName, calendar_color, calendar_access_level, ownerAccount, calendar_timezone, sync_events)");
            tables.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id, title, dtstart, dtend, duration, "
                    + "rrule, eventTimezone, description, accessLevel, availability)");
            tables.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id, method, minutes)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The URI's first path segment names the table, so Events.CONTENT_URI reads the events
            // table. Selection, arguments and order pass through, with no grouping.
            Cursor cursor = tables.query(uri.getPathSegments().get(0), projection, selection, args, null, null, order);
            queries.add(cursor);
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The id returned by SQLiteDatabase.insert is appended to the given URI, so the caller
            // receives the new row's id in the URI.
            return ContentUris.withAppendedId(uri, tables.insert(uri.getPathSegments().get(0), null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // An update applies only to the row whose _id is the URI's last segment. The given
            // selection and arguments are ignored.
            return tables.update(uri.getPathSegments().get(0), values, "_id = ?", new String[]{uri.getLastPathSegment()});
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes change nothing and report zero rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Test
    public void withoutTheCalendarPermissionNothingIsWritten() {
        // This test grants no calendar permission before running the service, so even with an
        // event to sync nothing may be inserted or remembered.
        Intent sync = new Intent(app, EventCalendarIntentService.class).putExtra(Constants.EXTRA_DATA,
                "[{\"Id\": 7, \"Date\": \"17-12-2026\", \"Time\": \"19:30\", \"Details\": \"Fellowship evening\"}]");
        Robolectric.buildService(EventCalendarIntentService.class, sync).create().get().onHandleIntent(sync);
        assertTrue(calendar.getInsertStatements().isEmpty());
        assertEquals(0, count("TABLE_EVENT_CALENDAR_DATA"));
    }

    private Intent startedService(Class<?> service) {
        // Each call to getNextStartedService removes one intent, so services skipped here can't be
        // found by a later call. An AssertionError is thrown once the queue runs out.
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
            // Inserts are matched by URI path, so an appended id or query string does not affect
            // the match. getAsString gives null for a column the insert lacked.
            if (insert.getUri().getPath().equals(table.getPath())) {
                values.add(insert.getContentValues().getAsString(column));
            }
        }
        return values;
    }

    private int count(String table) {
        // Counts the rows of one of the app's own tables, read through DatabaseHelper's readable
        // database.
        return (int) android.database.DatabaseUtils.queryNumEntries(DatabaseHelper.getDatabase(app).getReadableDatabase(), table);
    }
}
