/*
 * Reads a JSON array of member records from the EXTRA_DATA extra and writes a yearly birthday
 * event and a yearly anniversary event for each member into a local device calendar, creating that
 * calendar when it is missing. Work runs on the IntentService worker thread: onHandleIntent parses
 * the array, handleAction resolves the calendar id, and attemptAddingEvents routes each member to
 * addDOBEvent and addAnniversaryEvent. Those two keep a member-to-event mapping in two app
 * database tables, so later runs update the same calendar event instead of adding another. When no
 * mapping exists they first search the calendar for an event with the same title and start, and
 * only then insert a new event with a reminder. A missing READ_CALENDAR permission stops the whole
 * run, while a missing WRITE_CALENDAR permission skips only the insertion of new events and
 * reminders.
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

public class CalendarIntentService extends IntentService {

    /**
     * Added to the parsed midnight of each birthday or anniversary: 81,000,000 − 57,600,000 =
     * 23,400,000 ms, which is 6 h 30 min, so these events start 6 h 30 min into the day.
     */
    private long offsetTime = 81000000 - 57600000;

    public CalendarIntentService() {
        super("CalendarIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // EXTRA_DATA must hold the text of a JSON array of member objects. Text that does not
            // parse lands in the catch below, and no calendar work is done.
            String data = intent.getExtras().getString("EXTRA_DATA");
            try {
                JSONArray members = new JSONArray(data);
                handleAction(members);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the id codes from getCalendarId. -2 means READ_CALENDAR is not granted, so nothing can
     * be checked or written. -1 means no calendar exists yet for the app's local account, so one
     * is created and its id is read again. Any other value is the calendar row id that events are
     * written into.
     */
    private void handleAction(JSONArray members) {
        long calID = getCalendarId();
        if (calID == -2L)
            return;

        if (calID != -1L) {
            attemptAddingEvents(calID, members);
        } else if (createCalendar()) {
            attemptAddingEvents(getCalendarId(), members);
        }
    }

    /**
     * Each array element is handled on its own. A non-object element throws from getJSONObject, is
     * logged, and the loop moves on to the next member. optString yields an empty string for
     * absent keys, so a member without DOB or Anniversary simply skips that event.
     */
    private void attemptAddingEvents(long calID, JSONArray members) {
        for (int i = 0; i < members.length(); i++) {
            try {
                JSONObject member = members.getJSONObject(i);
                String dob = member.optString("DOB");
                String anniversary = member.optString("Anniversary");
                String title1 = member.optString("Title1");
                String title2 = member.optString("Title2");
                String name = member.optString("Name");
                String memberId = member.optString("MemberId");

                String fullName = getFullName(title1, title2, name);

                if (!TextUtils.isEmpty(dob))
                    addDOBEvent(calID, dob, fullName, memberId);

                if (!TextUtils.isEmpty(anniversary))
                    addAnniversaryEvent(calID, anniversary, fullName, memberId);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private String getCalendarName(String firm, String title1, String name) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(firm)) {
            builder.append(firm);
            builder.append(" - ");
        }
        builder.append(title1);
        builder.append(name);
        return builder.toString();
    }

    /**
     * Joins title1, the optional title2 and the name with single spaces, then trims the ends. So
     * ("Dr", "", "X") gives "Dr X", ("Dr", "Y", "X") gives "Dr Y X", and ("", "", "X") gives " X",
     * which trimming turns into "X".
     */
    private String getFullName(String title1, String title2, String name) {
        StringBuilder builder = new StringBuilder(title1);

        if (!TextUtils.isEmpty(title2)) {
            builder.append(" ");
            builder.append(title2);
        }
        builder.append(" ");
        builder.append(name);

        return builder.toString().trim();
    }

    /**
     * Creates or refreshes one member's yearly birthday event. The lookup order matters: first the
     * app's own MemberId-to-EventId row, then a calendar event with the same title and start, and
     * only then a fresh insert. This way, repeated runs for the same member reuse one event rather
     * than stacking duplicates. Any exception, such as a DOB that does not parse, is logged and
     * skips only this member's birthday.
     */
    private void addDOBEvent(long calID, String dob, String name, String memberId) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        try {

            Calendar calR = Calendar.getInstance();
            calR.setTimeZone(TimeZone.getDefault());
            // DOB is expected as day and month only (dd-MM). The current year is appended to fit
            // the dd-MM-yyyy pattern, so the first occurrence falls in this year and the yearly
            // RRULE repeats it. The formatter parses in the default time zone, giving local
            // midnight of that day.
            Date date = sdf.parse(dob + "-" + calR.get(Calendar.YEAR));

            calR.setTime(date);

            // For a parsed midnight M, the start is M + 23,400,000 ms. The same value is the
            // search key in isEventExists, so changing offsetTime means events created earlier
            // without a mapping row are no longer found there.
            long startTime = calR.getTimeInMillis() + offsetTime;

            // The title is part of the search key and is also rewritten by updateDOBEvent, so both
            // places must keep the same wording.
            String titleR = String.format("%s's birthday", name);

            // Mapping rows sit in the table named TABLE_CALENDAR_DATA, keyed by MemberId, and only
            // the first matching row is used.
            Cursor c = DatabaseHelper.getDatabase(getApplicationContext()).getReadableDatabase()
                .rawQuery(String.format("SELECT * FROM %s WHERE %s = ?", "TABLE_CALENDAR_DATA", "MemberId"), new String[]{memberId});

            // A stored mapping short-circuits the rest, and the known event is updated in place.
            // The cursor is closed before the early return so it is not leaked.
            if (c != null && c.moveToFirst()) {
                String eventId = c.getString(c.getColumnIndex("EventId"));
                c.close();
                updateDOBEvent(eventId, name, startTime);
                return;
            }
            if (c != null) {
                c.close();
            }

            // With no mapping, look for an event with the same title and start. The search has no
            // calendar filter, so a match in any calendar is adopted: its id is recorded for this
            // member and it is then updated.
            String eventId = isEventExists(titleR, startTime);
            if (eventId != null) {
                ContentValues values = new ContentValues();
                values.put("MemberId", memberId);
                values.put("EventId", eventId);
                DatabaseHelper.getDatabase(getApplicationContext()).getWritableDatabase()
                    .insert("TABLE_CALENDAR_DATA", null, values);

                updateDOBEvent(eventId, name, startTime);
                return;
            }

            // There is no DTEND: the calendar provider requires a DURATION instead for a recurring
            // (yearly RRULE) event, here one hour.
            ContentValues valuesR = new ContentValues();
            valuesR.put(CalendarContract.Events.DTSTART, startTime);
            valuesR.put(CalendarContract.Events.DURATION, "PT1H");
            valuesR.put(CalendarContract.Events.RRULE, "FREQ=YEARLY");
            valuesR.put(CalendarContract.Events.TITLE, titleR);
            valuesR.put(CalendarContract.Events.CALENDAR_ID, calID);
            valuesR.put(CalendarContract.Events.EVENT_TIMEZONE, calR.getTimeZone().getID());
            valuesR.put(CalendarContract.Events.DESCRIPTION, "Birthday");
            valuesR.put(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_PRIVATE);
            valuesR.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);

            // Without WRITE_CALENDAR, neither the event nor the mapping row is written, so a later
            // run starts again from the search step.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Uri uri = getContentResolver().insert(CalendarContract.Events.CONTENT_URI, valuesR);
            if (uri != null) {
                // The last path segment of the returned URI is the new event's row id. It is used
                // both for the reminder and for the mapping row.
                long eId = Long.valueOf(uri.getLastPathSegment());
                addReminder(eId);

                ContentValues values = new ContentValues();
                values.put("MemberId", memberId);
                values.put("EventId", String.valueOf(eId));
                DatabaseHelper.getDatabase(getApplicationContext()).getWritableDatabase()
                    .insert("TABLE_CALENDAR_DATA", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the start, duration, recurrence and title of the mapped event, leaving its
     * calendar, description and other fields as they are. An update count below one means the
     * event row is gone, so the stale mapping is deleted. This run does not recreate the event;
     * the next run for this member goes through the search-or-insert path.
     */
    private void updateDOBEvent(String eventId, String name, long startTime) {
        ContentValues valuesR = new ContentValues();
        valuesR.put(CalendarContract.Events.DTSTART, startTime);
        valuesR.put(CalendarContract.Events.DURATION, "PT1H");
        valuesR.put(CalendarContract.Events.RRULE, "FREQ=YEARLY");
        valuesR.put(CalendarContract.Events.TITLE, String.format("%s's birthday", name));

        Uri updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.valueOf(eventId));
        int count = getContentResolver().update(updateUri, valuesR, null, null);
        if (count < 1) {
            DatabaseHelper.getDatabase(getApplicationContext()).getWritableDatabase()
                .delete("TABLE_CALENDAR_DATA", String.format("%s = '%s'", "EventId", eventId), null);
        }
    }

    /**
     * Same flow as addDOBEvent, but for the anniversary. The dob parameter carries the Anniversary
     * value in dd-MM form, mappings go to TABLE_ANNIVERSARY_DATA, and the title and description
     * use the anniversary wording. Because the mapping tables are separate, one member can own one
     * birthday event and one anniversary event.
     */
    private void addAnniversaryEvent(long calID, String dob, String name, String memberId) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        try {

            Calendar calR = Calendar.getInstance();
            calR.setTimeZone(TimeZone.getDefault());
            Date date = sdf.parse(dob + "-" + calR.get(Calendar.YEAR));

            calR.setTime(date);

            long startTime = calR.getTimeInMillis() + offsetTime;

            String titleR = String.format("%s's anniversary", name);

            Cursor c = DatabaseHelper.getDatabase(getApplicationContext()).getReadableDatabase()
                .rawQuery(String.format("SELECT * FROM %s WHERE %s = ?", "TABLE_ANNIVERSARY_DATA", "MemberId"), new String[]{memberId});

            if (c != null && c.moveToFirst()) {
                String eventId = c.getString(c.getColumnIndex("EventId"));
                c.close();
                updateAnniversaryEvent(eventId, name, startTime);
                return;
            }
            if (c != null) {
                c.close();
            }

            // The anniversary title differs from the birthday title, so a member whose two days
            // coincide still gets two separate events rather than one adopted twice.
            String eventId = isEventExists(titleR, startTime);
            if (eventId != null) {
                ContentValues values = new ContentValues();
                values.put("MemberId", memberId);
                values.put("EventId", eventId);
                DatabaseHelper.getDatabase(getApplicationContext()).getWritableDatabase()
                    .insert("TABLE_ANNIVERSARY_DATA", null, values);

                updateAnniversaryEvent(eventId, name, startTime);
                return;
            }

            ContentValues valuesR = new ContentValues();
            valuesR.put(CalendarContract.Events.DTSTART, startTime);
            valuesR.put(CalendarContract.Events.DURATION, "PT1H");
            valuesR.put(CalendarContract.Events.RRULE, "FREQ=YEARLY");
            valuesR.put(CalendarContract.Events.TITLE, titleR);
            valuesR.put(CalendarContract.Events.CALENDAR_ID, calID);
            valuesR.put(CalendarContract.Events.EVENT_TIMEZONE, calR.getTimeZone().getID());
            valuesR.put(CalendarContract.Events.DESCRIPTION, "Anniversary");
            valuesR.put(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_PRIVATE);
            valuesR.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Uri uri = getContentResolver().insert(CalendarContract.Events.CONTENT_URI, valuesR);
            if (uri != null) {
                long eId = Long.valueOf(uri.getLastPathSegment());
                addReminder(eId);

                ContentValues values = new ContentValues();
                values.put("MemberId", memberId);
                values.put("EventId", String.valueOf(eId));
                DatabaseHelper.getDatabase(getApplicationContext()).getWritableDatabase()
                    .insert("TABLE_ANNIVERSARY_DATA", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of updateDOBEvent for the anniversary event. A failed update removes the row from
     * TABLE_ANNIVERSARY_DATA only, leaving any birthday mapping intact.
     */
    private void updateAnniversaryEvent(String eventId, String name, long startTime) {
        ContentValues valuesR = new ContentValues();
        valuesR.put(CalendarContract.Events.DTSTART, startTime);
        valuesR.put(CalendarContract.Events.DURATION, "PT1H");
        valuesR.put(CalendarContract.Events.RRULE, "FREQ=YEARLY");
        valuesR.put(CalendarContract.Events.TITLE, String.format("%s's anniversary", name));
        Uri updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.valueOf(eventId));
        int count = getContentResolver().update(updateUri, valuesR, null, null);
        if (count < 1) {
            DatabaseHelper.getDatabase(getApplicationContext()).getWritableDatabase()
                .delete("TABLE_ANNIVERSARY_DATA", String.format("%s = '%s'", "EventId", eventId), null);
        }
    }

    /**
     * Adds one alert reminder 30 minutes before the event start, so a 06:30 start fires at 06:00.
     * It is called only right after a new event is inserted, so updated or adopted events keep
     * whatever reminders they already had.
     */
    private void addReminder(long eventId) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID, eventId);
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        values.put(CalendarContract.Reminders.MINUTES, 30);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, values);
    }

    /**
     * Returns the _ID, as text, of the first event anywhere in the provider whose title and
     * DTSTART both equal the given values. It returns null when none matches or when READ_CALENDAR
     * is not granted; in both cases the caller goes on to insert a new event.
     */
    private String isEventExists(String name, long startTime) {
        final String[] INSTANCE_PROJECTION = new String[]{
            CalendarContract.Events._ID,      // 0
            CalendarContract.Events.TITLE     // 1
        };
        String selection = CalendarContract.Events.TITLE + " = ? and " + CalendarContract.Events.DTSTART + " = ? ";
        // DTSTART is compared with the epoch milliseconds, so only an exact millisecond match
        // counts.
        String[] args = new String[]{name, Long.toString(startTime)};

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
     * Inserts a local calendar under the app's fixed account name. The calendar provider treats
     * creating a calendar as a sync-adapter operation, so the URI carries
     * CALLER_IS_SYNCADAPTER=true together with the same account name and type as the values.
     * Returns true when the provider gave back a row URI; the caller then looks the id up again
     * through getCalendarId.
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
     * Finds the calendar by the same account name and local account type that createCalendar
     * writes, and returns the first match's _ID. It returns -1 when READ_CALENDAR is granted but
     * no such calendar exists, and -2 when READ_CALENDAR is not granted; handleAction relies on
     * these two sentinels.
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
