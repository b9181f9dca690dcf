/*
 * Holds the SDK's shared compile-time constants: server hosts, analytics event names, preference
 * keys, request codes, numeric mode and status codes, colours and fixed user-facing text. It has
 * no methods or state of its own; other classes read these values directly. All but one field are
 * static final primitives or Strings initialised from constant expressions, so Java copies their
 * values into every class that reads them, and such classes must be recompiled after any value
 * changes here.
 */
package com.lanvanix.sdk.internal;

public class Constants {



    //Constants for Lanvanix
    public static final String SERVER_ADDRESS = "c.chatserver.example";
    /**
     * Built by string concatenation, so it remains a compile-time constant; a host change on the
     * line above flows through here, but only into callers that are recompiled.
     */
    public static final String HTTP_SERVER_ADDRESS = "https://" + SERVER_ADDRESS;
    //FOR DEV USE
    public static final String DEV_SERVER_ADDRESS = "chat-staging.chatserver.example";
    /**
     * Same scheme as the production pair: scheme prefix plus bare host, e.g. the staging host
     * becomes its https form.
     */
    public static final String DEV_HTTP_SERVER_ADDRESS = "https://" + DEV_SERVER_ADDRESS;
    /**
     * As a constant boolean, a branch guarded by this flag can be dropped at compile time, so
     * switching between the production and staging hosts takes a rebuild, not a runtime setting.
     */
    public static final boolean DEV_MODE = false;


    public static final String SOCIAL_POST_FACEBOOK_NAME = "Facebook";
    /**
     * Each social network pairs a display name with a distinct two-letter tag (fb, tw, gp), so the
     * three networks never share a tag.
     */
    public static final String SOCIAL_POST_FACEBOOK_MESSAGE_ID_MIDFIX = "fb";
    public static final String SOCIAL_POST_TWITTER_NAME = "Twitter";
    public static final String SOCIAL_POST_TWITTER_MESSAGE_ID_MIDFIX = "tw";
    public static final String SOCIAL_POST_GOOGLE_NAME = "Google+";
    public static final String SOCIAL_POST_GOOGLE_MESSAGE_ID_MIDFIX = "gp";

    /**
     * Analytics event names are plain strings, mostly grouped as a base event plus "success" and
     * "failure" variants; changing one renames the event wherever it is reported.
     */
    public static final String ANALYTIC_EVENT_FBCONNECT = "fbconnect";
    public static final String ANALYTIC_EVENT_FBCONNECT_SUCCESS = "fbconnect success";
    public static final String ANALYTIC_EVENT_FBCONNECT_FAILURE = "fbconnect failure";
    public static final String ANALYTIC_EVENT_GCONNECT = "gconnect";
    public static final String ANALYTIC_EVENT_GCONNECT_SUCCESS = "gconnect success";
    public static final String ANALYTIC_EVENT_GCONNECT_FAILURE = "gconnect failure";
    public static final String ANALYTIC_EVENT_MOBILE_VERIFY_SUCCESS = "mobile verify success";
    public static final String ANALYTIC_EVENT_MOBILE_VERIFY_FAILURE = "mobile verify failure";
    public static final String ANALYTIC_EVENT_MOBILE_VERIFY = "mobile verify";
    public static final String ANALYTIC_EVENT_REGISTER = "register";
    public static final String ANALYTIC_EVENT_REGISTER_SUCESS = "register success";
    public static final String ANALYTIC_EVENT_REGISTER_FAILURE = "register failure";
    public static final String ANALYTIC_EVENT_LOGIN = "login";
    public static final String ANALYTIC_EVENT_LOGIN_SUCCESS = "login success";
    public static final String ANALYTIC_EVENT_LOGIN_FAILURE = "login failure";

    /**
     * The "UI-" prefix keeps screen and button events apart from the outcome events above, which
     * carry no prefix.
     */
    public static final String ANALYTIC_EVENT_UI_LOGIN = "UI-login";
    public static final String ANALYTIC_EVENT_UI_REGISTRATION = "UI-registration";
    public static final String ANALYTIC_EVENT_UI_FORGOTPASSWORD = "UI-forgotpassword";
    public static final String ANALYTIC_EVENT_UI_FBCONNECT = "UI-fbconnect";
    public static final String ANALYTIC_EVENT_UI_GOOGLECONNECT = "UI-googleconnect";
    public static final String ANALYTIC_EVENT_UI_SIGNIN_SCREEN = "UI-signin-screen";

    public static final String ANALYTIC_EVENT_USERAGENT_FETCH_FAILURE = "userAgentFailure";
    public static final String ANALYTIC_EVENT_TRAIL = "trail";


    public static final String ATTACHMENT_CONTENT_TYPE = "image/png";
    public static final String FOLDER_MEDIA = "Media";
    public static final String FOLDER_THUMBNAILS = "Thumbs";
    public static final String FOLDER_IMAGES = "Lanvanix Images";
    /**
     * Marks attachment names that are not yet uploaded; a test for it should use startsWith with
     * exactly this three-character value.
     */
    public static final String ATTACHMENT_NOT_UPLOADED_PREFIX = "NU_";
    /**
     * Request codes are all distinct (300 to 305, and 333), so a result handler that switches on
     * them can tell the camera, gallery, ringtone and posting flows apart.
     */
    public static final int ACTIVITY_REQUEST_GALLERY_IMAGE = 301;
    public static final int ACTIVITY_REQUEST_GALLERY_SELECT_IMAGE = 300;
    public static final int ACTIVITY_REQUEST_CAMERA_CAPTURE = 333;
    public static final int ACTIVITY_REQUEST_NOTIFICATION_RINGTONES = 302;
    public static final int ACTIVITY_REQUEST_GOOGLE_PLUS = 303;
    public static final int ACTIVITY_REQUEST_GOOGLE_PLUS_POSTING = 304;
    public static final int ACTIVITY_REQUEST_TWITTER_TWEET = 305;
    /**
     * Intent action strings; a receiver only matches if its filter uses the same text, so edits
     * here must be matched wherever these actions are registered.
     */
    public static final String INTENT_ACTION_RESTART_SERVICE = "com.android.lanvanix.model.service_restart";
    public static final String INTENT_ACTION_LOGIN_TIMEOUT = "com.android.lanvanix.model.logintimeout";


    /**
     * Names the preferences store; the PREFS_KEY_ values below are the keys inside it, and
     * renaming one makes values saved under the old key unreadable.
     */
    public static final String PREFS_PLUS_TXT_FILE = "LanvaNix";
    public static final String PREFS_KEY_SESSION_ID = "session";
    public static final String PREFS_KEY_AUTH_ID = "authId";
    public static final String PREFS_KEY_AUTH_TOKEN = "authToken";
    public static final String PREFS_KEY_SOCIAL_AUTH_TOKEN = "socialAuthToken";
    public static final String PREFS_KEY_TEGO_ID = "tego";
    public static final String PREFS_KEY_USERNAME = "username";
    public static final String PREFS_KEY_PASSWORD = "pwd";

    public static final String PREFS_KEY_DELETE_AFTER = "deleteAfter";

    public static final String PREFS_KEY_CONTACT_SYNC_DONE = "isContactSyncDone";
    public static final String PREFS_KEY_CONTACT_SUGGESTION_SYNC_DONE = "isContactSuggSyncDone";
    public static final String PREFS_KEY_MESSAGE_SYNC_DONE = "isMsgSyncDone";
    public static final String PREFS_KEY_ROSTER_CONTACT_SYNC = "rosterSync";
    public static final String PREFS_KEY_FIRST_INSTALL = "firstInstall";
    public static final String PREFS_KEY_INVITE_SHOWN = "isInviteShown";

    public static final String PREFS_KEY_XMPP_PASSWORD = "xmppPwd";
    public static final String PREFS_KEY_FIRST_NAME = "firstName";
    public static final String PREFS_KEY_LAST_NAME = "lastName";
    public static final String PREFS_KEY_PHONE_NO = "phNo";
    public static final String PREFS_KEY_NATIVE_CONTACTS_STORED = "isNativeContactStored";
    public static final String PREFS_KEY_SETUP_SCREEN_SHOWN = "isSetupScreenShown";
    public static final String PREFS_KEY_MOBILE_NO_VERIFY = "mobileNoVerify";
    public static final String PREFS_KEY_PHONE_VERIFICATION_CODE = "phoneVerCode";
    public static final String PREFS_KEY_PREV_TEGO_ID = "prevTEGO";
    public static final String PREFS_KEY_MANUAL_OVERRIDE_TO_INBOX = "overrideToInbox";
    public static final String PREFS_KEY_CAN_FORWARD = "canForward";
    public static final String PREFS_KEY_CAN_DOWNLOAD="canDownload";
    public static final String PREFS_KEY_SMS_ENABLE = "smsEnable";
    public static final String PREFS_KEY_SMS_NOTIFY = "smsNotify";
    public static final String PREFS_KEY_SMS_USE_ONLY_LANVANIX = "smsUseOnlyLanvanix";
    public static final String PREFS_KEY_SOUND_NOTIFY = "soundsNotify";
    public static final String PREFS_KEY_SOUND_NOTIFY_RINGTONE_URI = "soundsNotify";
    public static final String PREFS_KEY_BG_SELECTED = "bgSelected";
    public static final String PREFS_KEY_LANG_SELECTED = "langSelected";
    public static final String PREFS_KEY_COUPON_CODE = "couponCode";




    /**
     * Field identifiers run from 1 to 7 without gaps, one per account form field.
     */
    public static final int FIELD_SERVER_ADDRESS = 1;
    public static final int FIELD_USERNAME = 2;
    public static final int FIELD_PASSWORD = 3;
    public static final int FIELD_FIRST_NAME = 4;
    public static final int FIELD_LAST_NAME = 5;
    public static final int FIELD_PHONE = 6;
    public static final int FIELD_EMAIL = 7;





    /**
     * Two consecutive codes, 7000 for a group chat request already sent and 7001 for one still
     * pending.
     */
    public static final int REQUEST_FOR_GROUPCHAT_SENT = 7000;
    public static final int REQUEST_FOR_GROUPCHAT_PENDING = 7001;



    public static final String SMS_STRING_FOR_NEW_NUMBER = "Tap here to send SMS";
    /**
     * 307200 is 300 × 1024, the upload size limit for an image.
     */
    public static final int IMAGE_UPLOAD_MAX_SIZE = 307200;
    /**
     * Sync batch limits step down from 100 to 10 to 1.
     */
    public static final int SYNC_MAX_PRIMARY_LIMIT = 100;
    public static final int SYNC_MAX_SECONDARY_LIMIT = 10;
    public static final int SYNC_MAX_TERTIARY_LIMIT = 1;

    /**
     * Sync states are 0 to do, 1 done and 2 in progress, so the numeric order does not follow the
     * order of the work.
     */
    public static final int SYNC_STATUS_TODO = 0;
    public static final int SYNC_STATUS_DONE = 1;
    public static final int SYNC_STATUS_PROG = 2;

    /**
     * Retry limit and timeout for login; if the timeout is read as milliseconds, six attempts of
     * 10000 span one minute.
     */
    public static final int LOGIN_RETRY_COUNT = 6;
    public static final int LOGIN_RETRY_TIMEOUT = 10000;
    public static final String DEVICE_TYPE = "Android";
    public static final String TAG = "LANVANIX";
    public static final String SMS_SIGNATURE_MSG = "\nUsing a.shortlink.example";
    /**
     * An ARGB int whose top byte is ff, so the colour is fully opaque.
     */
    public static final int CHAT_BG_COLOUR = 0xffe0ffff;
    /**
     * Fixed welcome text, sent together with the sender name and id defined on the next two lines.
     */
    public static final String WELCOME_MSG = "Hi there - My name is Alex and I am the founder of Lanvanix. Welcome to a great new way to text in your language. You can now text in Hindi, Tamil, Marathi, Malayalam, Kannada, Punjabi, Gujarati and other languages. Let me know what you think about it!";
    public static final String WELCOME_LANVANIX_NAME = "Alex Morgan";
    public static final String WELCOME_LANVANIX_ID = "x276l1";

    /**
     * The only field here that is not final, so it is not inlined into callers and can be switched
     * while the app runs.
     */
    public static boolean DEBUG_LOGGING = false;

    /**
     * Notification modes 1 to 4; each value stands for one whole combination, not a bit flag.
     */
    public static final int SOUND_ONLY = 1;
    public static final int VIBRATE_ONLY = 2;
    public static final int SOUND_AND_VIBRATE_ONLY = 3;
    public static final int SILENCE_ONLY = 4;

    /**
     * SMS notification targets 1 to 3.
     */
    public static final int SMS_NOTIFY_DEFAULT_APP_ONLY = 1;
    public static final int SMS_NOTIFY_LANVANIX_ONLY = 2;
    public static final int SMS_NOTIFY_DEFAULT_APP_AND_LANVANIX = 3;

    /**
     * These codes start at 4, where the three SMS notify codes stop, so none of the seven values
     * from here and the block above coincide.
     */
    public static final int USING_PTXTIM = 4;
    public static final int SEND_USING_LANVANIX = 5;
    public static final int USING_LANVANIX = 6;
    public static final int USER_DEFINED = 7;

    /**
     * -1 has all 32 bits set, equal to 0xffffffff, which as an ARGB colour is opaque with every
     * channel at full; read messages get the grey ARGB value above it.
     */
    public static final int BACKGROUND_MESSAGE_READ = 0xffeee9e9;
    public static final int BACKGROUND_MESSAGE_UNREAD = -1;

    public static final String INMOBI_AD_TRACKER_APP_ID_LANVANIX = "YOUR_INMOBI_APP_ID";
    public static final String INMOBI_AD_TRACKER_APP_ID_LANVANIX_INDIA = "YOUR_INMOBI_APP_ID_INDIA";

    public static final String HELP_CONTACT_MORE_URL = "http://www.textapp.example/faqs/";


    /**
     * The URL ends with the parameter name and its equals sign, so the caller must append the
     * access token directly to this string.
     */
    public static final String GOOGLE_OAUTH_USER_INFO_URL = "https://www.googleapis.com/oauth2/v1/userinfo?alt=json&access_token=";

    public static final String SDK_VERSION = "0.2.0";
    public static final String DEFAULT_STATUS_MSG = "I Love Lanvanix!";

    public static final String COUPON_CONFIG_FILE_NAME = "couponconfig.obj";
    /**
     * Ends with a slash so the file names on the next two lines can be appended directly to form
     * full download URLs.
     */
    public static final String COUPON_BASE_URL="https://dl.dropboxusercontent.com/s/COUPON_FOLDER_ID/";
    public static final String COUPON_CONFIG_BG="bg.png";
    public static final String COUPON_CONFIG_TITLE_ICON="icon.png";

    public static final String GROUP_CREATED="Group created";

    /**
     * Chat item types: 10 sent and 11 received for one-to-one chat, 12 to 24 for group chat
     * actions, 25 and 26 for SMS.
     */
    public static final int CHAT_RECEIVED_MESSAGE = 11;
    public static final int CHAT_SEND_MESSAGE = 10;
    //For group chat messages
    public static final int CHAT_GROUP_CREATE = 12;
    public static final int CHAT_GROUP_SEND_INVITE = 13;
    public static final int CHAT_GROUP_RECEIVED_INVITE = 14;
    public static final int CHAT_GROUP_INVITE_ACCEPTED = 15;
    public static final int CHAT_GROUP_INVITE_REJECTED = 16;
    public static final int CHAT_GROUP_JOIN = 17;
    public static final int CHAT_GROUP_LEAVE = 18;
    public static final int CHAT_GROUP_SEND_MESSAGE = 19;
    public static final int CHAT_GROUP_RECEIVED_MESSAGE = 20;
    public static final int CHAT_GROUP_DESTROY = 21;
    public static final int CHAT_GROUP_USER_JOINED = 22;
    public static final int CHAT_GROUP_USER_LEFT = 23;
    public static final int CHAT_GROUP_REMOTE_ROOM_CREATED = 24;
    public static final int CHAT_SMS_SEND_MESSAGE=25;
    public static final int CHAT_SMS_RECEIVED_MESSAGE=26;

    /**
     * Status codes: 100 marks an operation in progress, while 800 and 801 tell a handler to ignore
     * or process an item.
     */
    public static final int STATUS_OPERATION_PROG = 100;
    public static final int STATUS_IGNORE = 800;
    public static final int STATUS_PROCESS = 801;







    /**
     * Default duration stored for the delete-after setting.
     */
    public static final int DELETE_AFTER_DURATION = 300;


    /**
     * Invite codes 1032 to 1036; Events declares the same names with other values, so a call site
     * gets the value of whichever class it names.
     */
    public static final int EVT_INVITE_PTCONTACT_ENABLE = 1032;
    public static final int EVT_INVITE_PTCONTACT_PROCEED = 1033;
    public static final int EVT_INVITE_PTCONTACT_CANCEL = 1034;
    public static final int EVT_INVITE_PTCONTACT_SUCCESS = 1035;
    public static final int EVT_INVITE_PTCONTACT_FAILED = 1036;

    /**
     * Email conversation statuses 1101 to 1104: in progress, success, local failure and remote
     * failure.
     */
    public static final int STATUS_EMAIL_CONV_PROG = 1101;
    public static final int STATUS_EMAIL_CONV_SUCCESS = 1102;
    public static final int STATUS_EMAIL_CONV_FAILURE = 1103;
    public static final int STATUS_EMAIL_CONV_REMOTE_FAILURE = 1104;

}
