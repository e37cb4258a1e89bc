/*
 * Reads a JSON array of event entries from the EXTRA_DATA extra and puts each one into the same
 * local calendar account the member service uses, as a single non-repeating two-hour event with a
 * reminder, creating the calendar when it is missing. handleAction resolves the calendar id,
 * attemptAddingEvents filters the entries, and addEvent chooses between update, adopt and insert.
 * Each entry's Id is mapped to its calendar event row in TABLE_EVENT_CALENDAR_DATA, so later runs
 * move or retitle the same event instead of duplicating it. Without READ_CALENDAR nothing is done,
 * and without WRITE_CALENDAR no new events are inserted.
 */
package rotary.eclubmumbai.services;

import android.Manifest;
import android.app.IntentService;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rotary.eclubmumbai.db.DatabaseHelper;

public class EventCalendarIntentService extends IntentService {

    public EventCalendarIntentService() {
        super("EventCalendarIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // EXTRA_DATA must be JSON array text. A parse failure is logged and ends the run with
            // no calendar changes.
            String data = intent.getExtras().getString("EXTRA_DATA");
            try {
                JSONArray events = new JSONArray(data);
                handleAction(events);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * -2 stops the run for lack of READ_CALENDAR, -1 triggers creation of the calendar followed by
     * a fresh lookup, and any other value is used as the target calendar.
     */
    private void handleAction(JSONArray events) {
        long calID = getCalendarId();
        if (calID == -2L)
            return;

        if (calID != -1L) {
            attemptAddingEvents(calID, events);
        } else if (createCalendar()) {
            attemptAddingEvents(getCalendarId(), events);
        }
    }

    /**
     * Entries missing either Date or Time are skipped, since both are needed for the start.
     * Details becomes the title and Venue the description, and either one may be empty. A
     * non-object element is logged and the loop continues.
     */
    private void attemptAddingEvents(long calID, JSONArray events) {
        for (int i = 0; i < events.length(); i++) {
            try {
                JSONObject event = events.getJSONObject(i);
                String date = event.optString("Date");
                String time = event.optString("Time");
                String title = event.optString("Details");
                String place = event.optString("Venue");
                String eventId = event.optString("Id");

                if (!TextUtils.isEmpty(date) && !TextUtils.isEmpty(time)) {
                    addEvent(calID, date, time, title, place, eventId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks for a mapped event by Id first, then an existing event with the same title and start,
     * and only then inserts a new one. Repeated runs with the same entry therefore touch a single
     * calendar event. Any exception, such as a date or time that does not fit the pattern, is
     * logged and skips only this entry.
     */
    private void addEvent(long calID, String date, String time, String title, String place, String id) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
        try {

            Calendar calR = Calendar.getInstance();
            calR.setTimeZone(TimeZone.getDefault());
            // Date and Time are joined with one space to fit dd-MM-yyyy HH:mm, so a Time of 18:30
            // becomes the tail "18:30". The result is parsed in the default time zone and no
            // offset is added, so the start is exactly the given local time.
            Date datetime = sdf.parse(String.format("%s %s", date, time));

            calR.setTime(datetime);

            long startTime = calR.getTimeInMillis();

            Cursor c = DatabaseHelper.getDatabase(getApplicationContext()).getReadableDatabase()
                .rawQuery(String.format("SELECT * FROM %s WHERE %s = ?", "TABLE_EVENT_CALENDAR_DATA", "Id"), new String[]{id});

            if (c != null && c.moveToFirst()) {
                String eventId = c.getString(c.getColumnIndex("EventId"));
                c.close();
                updateEvent(eventId, title, startTime);
                return;
            }
            if (c != null) {
                c.close();
            }

            // The raw Details text is the title in this search, so two entries with identical
            // details and start time end up mapped to one shared calendar event.
            String eventId = isEventExists(title, startTime);
            if (eventId != null) {
                ContentValues values = new ContentValues();
                values.put("Id", id);
                values.put("EventId", eventId);
                DatabaseHelper.getDatabase(getApplicationContext()).getWritableDatabase()
                    .insert("TABLE_EVENT_CALENDAR_DATA", null, values);

                updateEvent(eventId, title, startTime);
                return;
            }

            ContentValues valuesR = new ContentValues();
            valuesR.put(CalendarContract.Events.DTSTART, startTime);
            // A non-recurring event needs an explicit DTEND, set here to 7,200,000 ms (two hours)
            // after the start.
            valuesR.put(CalendarContract.Events.DTEND, startTime + 7200000L);
            valuesR.put(CalendarContract.Events.TITLE, title);
            valuesR.put(CalendarContract.Events.DESCRIPTION, place);
            valuesR.put(CalendarContract.Events.CALENDAR_ID, calID);
            valuesR.put(CalendarContract.Events.EVENT_TIMEZONE, calR.getTimeZone().getID());
            valuesR.put(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_PRIVATE);
            valuesR.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);

            // Without WRITE_CALENDAR, nothing is inserted or mapped, and a later run retries this
            // entry from the search step.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Uri uri = getContentResolver().insert(CalendarContract.Events.CONTENT_URI, valuesR);
            if (uri != null) {
                long eId = Long.valueOf(uri.getLastPathSegment());
                addReminder(eId);

                ContentValues values = new ContentValues();
                values.put("Id", id);
                values.put("EventId", String.valueOf(eId));
                DatabaseHelper.getDatabase(getApplicationContext()).getWritableDatabase()
                    .insert("TABLE_EVENT_CALENDAR_DATA", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the mapped event and resets its title and two-hour end. The description is not
     * touched, so a changed Venue does not reach an event that already exists. A count below one
     * drops the stale row from TABLE_EVENT_CALENDAR_DATA, leaving re-creation to the next run.
     */
    private void updateEvent(String eventId, String title, long startTime) {
        ContentValues valuesR = new ContentValues();
        valuesR.put(CalendarContract.Events.DTSTART, startTime);
        valuesR.put(CalendarContract.Events.DTEND, startTime + 7200000L);
        valuesR.put(CalendarContract.Events.TITLE, title);

        Uri updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.valueOf(eventId));
        int count = getContentResolver().update(updateUri, valuesR, null, null);
        if (count < 1) {
            DatabaseHelper.getDatabase(getApplicationContext()).getWritableDatabase()
                .delete("TABLE_EVENT_CALENDAR_DATA", String.format("%s = '%s'", "EventId", eventId), null);
        }
    }

    private void addReminder(long eventId) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID, eventId);
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        // The alert fires 17 × 60 = 1,020 minutes (17 hours) before the start, so an event at
        // 18:30 is announced at 01:30 the same day.
        values.put(CalendarContract.Reminders.MINUTES, 17 * 60);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, values);
    }

    /**
     * Returns the id text of the first event in any calendar with exactly this title and start in
     * epoch milliseconds. It returns null when none matches or when READ_CALENDAR is missing.
     */
    private String isEventExists(String title, long startTime) {
        final String[] INSTANCE_PROJECTION = new String[]{
            CalendarContract.Events._ID,      // 0
            CalendarContract.Events.TITLE     // 1
        };

        String selection = CalendarContract.Events.TITLE + " = ? and " + CalendarContract.Events.DTSTART + " = ? ";
        String[] args = new String[]{title, Long.toString(startTime)};

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Cursor cursor = getContentResolver().query(CalendarContract.Events.CONTENT_URI, INSTANCE_PROJECTION, selection, args, null);
        if (cursor != null && cursor.moveToFirst()) {
            String id = cursor.getString(cursor.getColumnIndex(CalendarContract.Events._ID));
            cursor.close();
            return id;
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * Creates the app's local calendar through the sync-adapter URI, using the same account pair
     * that getCalendarId searches for. Returns true only when the insert returned a URI.
     */
    private boolean createCalendar() {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, "Eclub Mumbai");
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.NAME, "Eclub Mumbai");
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Eclub Mumbai");
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFFFEBD11);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, "calendar.owner@mail.example");
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);

        Uri.Builder builder = CalendarContract.Calendars.CONTENT_URI.buildUpon();
        builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "Eclub Mumbai");
        builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        builder.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true");

        Uri uri = getContentResolver().insert(builder.build(), values);
        return uri != null;
    }

    /**
     * Returns the first calendar id for the fixed account name and local type, -1 when no such
     * calendar exists, or -2 when READ_CALENDAR is not granted.
     */
    private long getCalendarId() {
        String[] EVENT_PROJECTION = new String[]{
            CalendarContract.Calendars._ID,
        };

        String selection = CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + " = ? ";
        String[] args = new String[]{"Eclub Mumbai", CalendarContract.ACCOUNT_TYPE_LOCAL};

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            Cursor cursor = getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, EVENT_PROJECTION, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                long calID = cursor.getLong(0);
                cursor.close();
                return calID;
            }
            if (cursor != null) {
                cursor.close();
            }
            return -1L;
        }
        return -2L;
    }
}
