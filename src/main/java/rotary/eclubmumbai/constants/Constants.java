/*
 * Holds the app-wide constants shared by the classes that implement this interface, which then use
 * them unqualified. It covers the database name and version, fragment tags, backend endpoint URLs,
 * storage paths, table names, preference keys, intent actions and extras, JSON field keys, HTTP
 * header names and request codes. Every field is implicitly public static final. The URLs and
 * paths are built once, when the interface is initialized, from whatever BASE_URL and TAG hold at
 * that moment.
 */
package rotary.eclubmumbai.constants;

public interface Constants {
    String DB_NAME = "reclubmumbai_db";
    int DB_VERSION = 16;
    int REQUEST_CHECK_SETTINGS = 2;

    String TAG = "Eclub Mumbai";
    String CONTROLLER_NAME = "eclubmumbai";
    /**
     * Read from the system property eclub.base.url when the interface is first initialized,
     * falling back to the default. Setting the property after that has no effect on BASE_URL or on
     * any URL built from it.
     */
    String BASE_URL = System.getProperty("eclub.base.url", "https://backend.example/api/");

    /*Tags for all the fragment*/
    String TAG_ROSTER_FRAGMENT = "Roster";
    String TAG_BULLETIN_FRAGMENT = "Bulletin";
    String TAG_CLUB_INFO_FRAGMENT = "Club Info";
    String TAG_EVENT_FRAGMENT = "Events";
    String TAG_GALLERY_FRAGMENT = "Gallery";
    String TAG_CLUB_LUMINARIES_FRAGMENT = "Club Luminaries";
    String TAG_KONNECT_FRAGMENT = "Konnect";
    String TAG_SEND_MESSAGE = "TAG_SEND_MESSAGE";

    /*APIs for all the fragment that needs the network*/
    String CONTACT_API = String.format("%s%s%s", BASE_URL, CONTROLLER_NAME, "/ValidateNumber?");
    /**
     * Each of these joins base URL, controller name and route. For example, GALLERY_API is
     * BASE_URL followed by eclubmumbai/GetAlbums. Routes ending in ? or = expect the caller to
     * append query text, such as an album id.
     */
    String GALLERY_API = String.format("%s%s%s", BASE_URL, CONTROLLER_NAME, "/GetAlbums");
    String GALLERY_IMAGES_API = String.format("%s%s%s", BASE_URL, CONTROLLER_NAME, "/GetPics?albumId=");
    String ALL_MEMBERS_API = String.format("%s%s%s", BASE_URL, CONTROLLER_NAME, "/GetAllMembersOfClub");
    String LUMINARIES_API = String.format("%s%s%s", BASE_URL, CONTROLLER_NAME, "/GetLuminaries");
    String BULLETIN_API = String.format("%s%s%s", BASE_URL, CONTROLLER_NAME, "/GetBulletin");
    String CLUB_INFO_API = String.format("%s%s%s", BASE_URL, CONTROLLER_NAME, "/GetClubInfoFile");
    String DEVICE_REGISTRY_API = String.format("%s%s%s", BASE_URL, CONTROLLER_NAME, "/RegisterDeviceForGCMClub");
    String GET_EVENTS_RSVP = String.format("%s%s%s", BASE_URL, CONTROLLER_NAME, "/GetEventsRSVP?eventId=");
    String GET_MEMBER_RSVP = String.format("%s%s%s", BASE_URL, CONTROLLER_NAME, "/GetEvents?phoneNumber=");
    String ADD_EVENT_RSVP = String.format("%s%s%s", BASE_URL, CONTROLLER_NAME, "/AddEventRSVP");
    /**
     * These endpoints skip CONTROLLER_NAME and put their own controller segment directly after
     * BASE_URL.
     */
    String SEND_OTP_API = BASE_URL + "Konnect/SendOtp?phoneNumber=";
    String VERIFY_OTP_API = BASE_URL + "Konnect/VerifyOtp?phoneNumber=";
    String SAVE_USER_LOCATION_API = BASE_URL + "UserRegistration/SaveUserLocation";
    String NEARBY_MEMBER_API = BASE_URL + "UserRegistration/GetMembers?";
    /**
     * Not built on BASE_URL, so changing the eclub.base.url property leaves this URL and
     * CLUB_FINDER_API unchanged.
     */
    String EDIT_PROFILE_API = "http://profile.example/profile.aspx";
    String CLUB_FINDER_API = "https://www.rotary.org/en/search/club-finder";
    String SEND_CHAT_API = BASE_URL + "Messaging/SendChatMessageKonnect";
    String GET_PENDING_MESSAGES_API = BASE_URL + "Messaging/GetPendingMessages?";
    String CONFIRM_MESSAGE_API = BASE_URL + "Messaging/ConfirmMessage?gcmId=";
    String SEARCH_KONNECT_API = BASE_URL + "Konnect/GetMembersSearch?phonenumber=";

    /*Path of the various files for all the fragment*/
    String ROTARY_PATH = String.format("/Rotary/%s/", TAG);
    /**
     * Expands to /Rotary/Eclub Mumbai/Roster/ with the space from TAG kept. RosterAdapter appends
     * it to the external storage directory and then appends the image file name.
     */
    String ROSTER_PATH = String.format("/Rotary/%s/Roster/", TAG);
    String GALLERY_PATH = String.format("/Rotary/%s/Gallery/", TAG);

    /*For Roster fragment*/
    String TABLE_ROSTER_DATA = "TABLE_ROSTER_DATA";

    /*For Home fragment*/
    String TABLE_GALLERY_DATA = "TABLE_GALLERY_DATA";

    /*For Gallery fragment*/
    String TABLE_GALLERY_IMAGE_DATA = "TABLE_GALLERY_IMAGE_DATA";

    /*For Club Info fragment*/
    String TABLE_CLUB_INFO_DATA = "TABLE_CLUB_INFO_DATA";

    /*For Luminaries fragment*/
    String TABLE_LUMINARIES_DATA = "TABLE_LUMINARIES_DATA";

    /*For Bulletin fragment*/
    String TABLE_BULLETIN_DATA = "TABLE_BULLETIN_DATA";

    /*For Events Fragment*/
    String TABLE_CALENDAR_DATA = "TABLE_CALENDAR_DATA";
    String TABLE_EVENT_CALENDAR_DATA = "TABLE_EVENT_CALENDAR_DATA";

    /*For MainActivity*/

    String TABLE_EVENT_DATA = "TABLE_EVENT_DATA";
    String TABLE_ANNIVERSARY_DATA = "TABLE_ANNIVERSARY_DATA";
    String TABLE_CHAT = "TABLE_CHAT";

    /**
     * Kilometres-to-miles multiplier. For example, 10 km times 0.621371 gives about 6.21 mi,
     * matching the KILOMETRE and MILES unit labels below.
     */
    float MILES_FACTOR = 0.621371f;

    /*All the key used to save and fetch data from shared preference.*/
    String PREFS_REGISTERED = "PREFS_REGISTERED";
    String PREFS_REGISTERED_IN_APP = "PREFS_REGISTERED_IN_APP";
    String PREFS_SENT_TOKEN_TO_SERVER = "PREFS_SENT_TOKEN_TO_SERVER";
    String PREFS_FIRST_APP_RUN = "PREFS_FIRST_APP_RUN";
    String PREFS_COUNTRY_CODE = "PREFS_COUNTRY_CODE";
    String PREFS_PHONE_NUMBER = "PREFS_PHONE_NUMBER";
    String PREFS_RADIUS = "prefsRadius";

    /*Intent filter and extras key used in the app*/
    String ACTION_IMAGE_LOADED = "ACTION_IMAGE_LOADED";
    String ACTION_GALLERY_IMAGE_LOADED = "ACTION_GALLERY_IMAGE_LOADED";
    /**
     * Extra key carrying the local file path in the ACTION_IMAGE_LOADED broadcast that
     * RosterAdapter sends after caching a photo.
     */
    String EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH";
    String EXTRA_TITLE = "EXTRA_TITLE";
    String EXTRA_DATA = "EXTRA_DATA";
    String EXTRA_PHONE_NUMBER = "EXTRA_PHONE_NUMBER";
    String EXTRA_COUNTRY_CODE = "EXTRA_COUNTRY_CODE";
    String EXTRA_IMAGE_LINK = "EXTRA_IMAGE_LINK";
    String EXTRA_ID = "EXTRA_ID";
    String EXTRA_NAME = "EXTRA_NAME";
    String EXTRA_MEMBER = "EXTRA_MEMBER";
    String KILOMETRE = "km";
    String MILES = "mi";

    /*Various Key Used in JSON*/
    String ClubName = "ClubName";
    String ReturnCode = "ReturnCode";
    String ReturnMessage = "ReturnMessage";
    String MobileNumber = "MobileNumber";
    String Phone = "Phone";
    String Mobile = "Mobile";
    String Ophone = "Ophone";
    String Imgg = "Imgg";
    String EmailId = "EmailId";
    String Position = "Position";
    String Title1 = "Title1";
    String CountryCode = "CountryCode";
    String OfficeAdrs1 = "OfficeAdrs1";
    String OfficeAdrs2 = "OfficeAdrs2";
    String OfficeAdrs3 = "OfficeAdrs3";
    String ResAdrs1 = "ResAdrs1";
    String ResAdrs2 = "ResAdrs2";
    String ResAdrs3 = "ResAdrs3";
    String Details = "Details";
    String Lat = "Lat";
    /**
     * The constant name differs from its value. The JSON key is Long, not Longitude.
     */
    String Longitude = "Long";
    String Line1 = "Line1";
    String Line2 = "Line2";
    String Line3 = "Line3";
    String Name = "Name";
    String Distance = "Distance";
    String PhoneNumber = "PhoneNumber";
    String ReturnData = "ReturnData";
    String Date = "Date";
    String Time = "Time";
    String EventId = "EventId";
    String Venue = "Venue";
    String RETURN_TYPE = "ReturnType";
    String MembershipId = "MembershipId";
    String MemberId = "MemberId";
    String STATUS = "STATUS";
    String TIMESTAMP = "DateTimeStamp";
    String Id = "Id";
    String Image = "Image";
    String Picture = "Picture";
    String SpouseDob = "SpouseDob";
    String DOB = "DOB";
    String MESSAGE = "Message";
    String SENDER_NAME = "SenderName";
    /**
     * Same value as Id above, so both constants name the same key.
     */
    String ID = "Id";
    /**
     * These four strings are status values rather than keys, listed alongside the STATUS key.
     */
    String RECEIVED = "RECEIVED";
    String SENT = "SENT";
    String QUEUED = "QUEUED";
    String CONFIRMED = "CONFIRMED";
    String Children = "Children";
    String Spouse = "Spouse";
    String BloodGroup = "BloodGroup";
    String ParentClubName = "ParentClubName";
    String Since = "Since";
    String Classification = "Classification";
    String Anniversary = "Anniversary";
    String Guests = "Guests";
    String Child1Name = "Child1Name";
    String Child1Dob = "Child1Dob";
    String Child2Name = "Child2Name";
    String Child2Dob = "Child2Dob";
    String Child3Name = "Child3Name";
    String Child3Dob = "Child3Dob";
    String Child4Name = "Child4Name";
    String Child4Dob = "Child4Dob";
    String Child5Name = "Child5Name";
    String Child5Dob = "Child5Dob";
    String Title = "Title";
    String PostHeld = "PostHeld";
    String Title2 = "Title2";
    /**
     * The two names map to different keys: File reads the field Fle and File2 reads the field
     * File.
     */
    String File = "Fle";
    String File2 = "File";

    String Album = "Album";
    String DEVICE_TYPE = "deviceType";
    int REQUEST_CODE_EVENT_RSVP = 1;
    String DEVICE_ID = "deviceId";
    /**
     * The value is message_id, not a name built from GCM_ID.
     */
    String GCM_ID = "message_id";
    String TOKEN_ID = "tokenId";
    String CHAT_FROM = "FromMobileWithCC";
    String CHAT_TO = "ToMobileWithCC";
    String CHAT_FROM_COUNTRY_CODE = "fromCountryCode";
    String CHAT_FROM_PHONE_NUMBER = "fromPhoneNumber";
    String CHAT_TO_COUNTRY_CODE = "toCountryCode";
    String CHAT_TO_PHONE_NUMBER = "toPhoneNumber";
    /**
     * Header name and value pair for JSON request bodies. X_AUTH_TOKEN is the name of the header
     * that carries a token.
     */
    String CONTENT_TYPE = "Content-Type";
    String TYPE_JSON = "application/json";
    String X_AUTH_TOKEN = "X-AUTH-TOKEN";

    String PUSH_TYPE = "PushType";

    String CHAT = "CHAT";

    String LOGIN_TYPE = "loginType";

    String fileLocation = "fileLocation";

    String TotalAttending = "TotalAttending";
    String IsAttending = "isAttending";

    String NOTIFICATION_CHANNEL_ID = "GENERIC_NOTIFICATION_02";
    String NOTIFICATION_CHANNEL_NAME = "ROTARY_NOTIFICATION_CHANNEL";

    /**
     * Permission request codes, which a result callback tells apart by value. The three values
     * here are distinct from one another.
     */
    int PERMISSION_REQUEST_READ_LOCATION = 1;
    int PERMISSIONS_REQUEST_STORAGE = 3;
    int PERMISSIONS_REQUEST_SMS = 4;
}
