/*
 * Owns the app's SQLite database: it creates eleven tables the first time the database file is
 * opened, rebuilds them from scratch when the schema version rises, and offers two chat queries
 * for the content provider. Callers usually get the shared instance through getDatabase and then
 * ask it for a readable or writable SQLiteDatabase. The database name and version come from the
 * implemented Constants interface. Because onUpgrade drops every table before recreating it,
 * raising the version discards every cached roster, bulletin, event, gallery and chat row.
 */
package rotary.eclubmumbai.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import rotary.eclubmumbai.constants.Constants;

public class DatabaseHelper extends SQLiteOpenHelper implements Constants {

    /**
     * Shared instance created lazily by getDatabase; it keeps whatever Context was passed on the
     * first call.
     */
    private static DatabaseHelper instance;
    /**
     * Public, so code can still build its own helper beside the shared one, as KonnectProvider
     * does.
     */
    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so that two threads making the first call cannot create two helpers; later
     * calls ignore their context argument and return the existing instance.
     */
    public static synchronized DatabaseHelper getDatabase(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Runs only when no database file exists yet. Every table has an AUTOINCREMENT _id, so ids of
     * deleted rows are never handed out again. In TABLE_BULLETIN_DATA, fileLocation is not filled
     * from the server; BulletinFragment sets it once a PDF is found or downloaded. In TABLE_CHAT,
     * message_id is UNIQUE and its default value counts too, so at most one row may leave it
     * unset.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create Roster Data Table
        db.execSQL("CREATE TABLE TABLE_ROSTER_DATA ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "Title1 TEXT, "
                + "Title2 TEXT, "
                + "Name TEXT, "
                + "Classification TEXT, "
                + "OfficeAdrs1 TEXT, "
                + "OfficeAdrs2 TEXT, "
                + "OfficeAdrs3 TEXT, "
                + "Position TEXT, "
                + "PostHeld TEXT, "
                + "Ophone TEXT, "
                + "Phone TEXT, "
                + "Mobile TEXT, "
                + "MobileNumber TEXT, "
                + "MembershipId TEXT, "
                + "CountryCode TEXT, "
                + "EmailId TEXT, "
                + "Spouse TEXT, "
                + "SpouseDob TEXT, "
                + "Child1Name TEXT, "
                + "Child1Dob TEXT, "
                + "Child2Name TEXT, "
                + "Child2Dob TEXT, "
                + "Child3Name TEXT, "
                + "Child3Dob TEXT, "
                + "Child4Name TEXT, "
                + "Child4Dob TEXT, "
                + "Child5Name TEXT, "
                + "Child5Dob TEXT, "
                + "BloodGroup TEXT, "
                + "ResAdrs1 TEXT, "
                + "ResAdrs2 TEXT, "
                + "ResAdrs3 TEXT, "
                + "DOB TEXT, "
                + "Since TEXT, "
                + "Imgg TEXT, "
                + "Anniversary TEXT, "
                + "Distance TEXT, "
                + "ClubName TEXT, "
                + "ParentClubName TEXT"
                + ");");

        // Create Bulletin Data Table
        db.execSQL("CREATE TABLE TABLE_BULLETIN_DATA ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "Date TEXT, "
                + "Name TEXT, "
                + "Fle TEXT, "
                + "fileLocation TEXT"
                + ");");
        // Create Club Info Data Table
        db.execSQL("CREATE TABLE TABLE_CLUB_INFO_DATA ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "Date TEXT, "
                + "Name TEXT, "
                + "Fle TEXT, "
                + "fileLocation TEXT"
                + ");");

        // Create Calendar Data Table
        db.execSQL("CREATE TABLE TABLE_CALENDAR_DATA ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "MemberId TEXT, "
                + "EventId TEXT"
                + ");");

        // Create Anniversary Data Table
        db.execSQL("CREATE TABLE TABLE_ANNIVERSARY_DATA ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "MemberId TEXT, "
                + "EventId TEXT"
                + ");");

        // Create Event Data Table
        db.execSQL("CREATE TABLE TABLE_EVENT_DATA ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "Id INTEGER, "
                + "Date TEXT, "
                + "Venue TEXT, "
                + "Details TEXT, "
                + "Time TEXT, "
                + "TotalAttending INTEGER, "
                + "isAttending INTEGER, "
                + "Guests INTEGER"
                + ");");

        // Create Calendar Events Data Table
        db.execSQL("CREATE TABLE TABLE_EVENT_CALENDAR_DATA ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "Id TEXT, "
                + "EventId TEXT"
                + ");");

        // Create Luminaries Data Table
        db.execSQL("CREATE TABLE TABLE_LUMINARIES_DATA ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "Line1 TEXT, "
                + "Line2 TEXT, "
                + "Line3 TEXT, "
                + "Image TEXT"
                + ");");

        // Create Gallery Data Table
        db.execSQL("CREATE TABLE TABLE_GALLERY_DATA ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "Id TEXT, "
                + "Name TEXT"
                + ");");

        // Create Gallery Image Data Table
        db.execSQL("CREATE TABLE TABLE_GALLERY_IMAGE_DATA ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "Title TEXT, "
                + "Picture TEXT, "
                + "Album TEXT"
                + ");");

        // Create Chat Table
        db.execSQL("CREATE TABLE TABLE_CHAT ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "fromCountryCode TEXT, "
                + "fromPhoneNumber TEXT, "
                + "toCountryCode TEXT, "
                + "toPhoneNumber TEXT, "
                + "Message TEXT, "
                + "message_id TEXT UNIQUE DEFAULT '', "
                + "DateTimeStamp TEXT, "
                + "SenderName TEXT, "
                + "STATUS TEXT"
                + ");");
    }

    /**
     * Runs when DB_VERSION is higher than the version stored in the file. It does no migration, so
     * all local data is lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tables are dropped before onCreate runs because its CREATE TABLE statements have no IF
        // NOT EXISTS and would fail on a table that still exists.
        db.execSQL("DROP TABLE IF EXISTS TABLE_ROSTER_DATA");
        db.execSQL("DROP TABLE IF EXISTS TABLE_BULLETIN_DATA");
        db.execSQL("DROP TABLE IF EXISTS TABLE_EVENT_DATA");
        db.execSQL("DROP TABLE IF EXISTS TABLE_LUMINARIES_DATA");
        db.execSQL("DROP TABLE IF EXISTS TABLE_GALLERY_DATA");
        db.execSQL("DROP TABLE IF EXISTS TABLE_GALLERY_IMAGE_DATA");
        db.execSQL("DROP TABLE IF EXISTS TABLE_CHAT");
        db.execSQL("DROP TABLE IF EXISTS TABLE_CLUB_INFO_DATA");
        db.execSQL("DROP TABLE IF EXISTS TABLE_CALENDAR_DATA");
        db.execSQL("DROP TABLE IF EXISTS TABLE_ANNIVERSARY_DATA");
        db.execSQL("DROP TABLE IF EXISTS TABLE_EVENT_CALENDAR_DATA");
        onCreate(db);
    }

    // Get chat using Content Provider
    public Cursor getChat(String selection, String[] selectionArgs, String sortOrder, Context context) {
        // Goes through the shared instance rather than this helper, so it reads the same database
        // whichever helper object it is called on.
        SQLiteDatabase db = DatabaseHelper.getDatabase(context).getWritableDatabase();
        // A null column list returns every column; selection, selectionArgs and sortOrder are
        // passed through from the provider unchanged.
        return db.query("TABLE_CHAT", null, selection, selectionArgs, null, null, sortOrder);
    }

    // Get chat list using Content Provider
    public Cursor getChatList(Context context) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context).getWritableDatabase();
        // Groups by SenderName, so the list has one row per distinct sender, and the groups are
        // ordered by DateTimeStamp, newest first.
        return db.query("TABLE_CHAT", null, null, null, "SenderName", null, "DateTimeStamp DESC", null);
    }
}
