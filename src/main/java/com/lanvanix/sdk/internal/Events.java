/*
 * Defines the integer event codes passed around the SDK for sign-in, messaging, attachments, group
 * chat, invites, status, preferences, email export, user lookup, contact info and general UI
 * actions. Codes are grouped by feature in blocks of a thousand, each code being a base plus a
 * small offset, so a value's thousands digit shows its feature: for example 3007 falls in the
 * attachment block starting at 3000. Every field is a static final int and no two fields share a
 * value, so codes can be used as switch cases together. The class holds no state and no methods.
 */
package com.lanvanix.sdk.internal;

public class Events {


    /**
     * Sign-in and account events run from 1001 to 1030; the base itself is private.
     */
    private static final int EVT_BASE_SIGN_EVENT = 1000;
    public static final int EVT_SIGNUP = EVT_BASE_SIGN_EVENT + 1;
    public static final int EVT_FACEBOOK_CONNECT = EVT_BASE_SIGN_EVENT + 2;
    public static final int EVT_FB_SIGNUP = EVT_BASE_SIGN_EVENT + 3;
    public static final int EVT_SIGNUP_SUCCESS_NEED_MOBILE_VERIFY = EVT_BASE_SIGN_EVENT + 4;
    public static final int EVT_FB_SIGNUP_FAILURE = EVT_BASE_SIGN_EVENT + 5;
    public static final int EVT_SIGNIN = EVT_BASE_SIGN_EVENT + 6;
    /**
     * Offset 12 gives 1012, and its position in the list is out of numeric order; the values
     * remain unique.
     */
    public static final int EVT_SIGNIN_FAILURE = EVT_BASE_SIGN_EVENT + 12;
    public static final int EVT_COMPOSE_MSG = EVT_BASE_SIGN_EVENT + 7;
    public static final int EVT_CONTACT_SELECTED = EVT_BASE_SIGN_EVENT + 8;
    public static final int EVT_SIGNUP_SUCCESS = EVT_BASE_SIGN_EVENT + 9;
    public static final int EVT_SIGNUP_FAILURE = EVT_BASE_SIGN_EVENT + 10;
    public static final int EVT_SIGNIN_SUCCESS = EVT_BASE_SIGN_EVENT + 11;

    /**
     * Forgot-password flow, offsets 13 to 16, that is 1013 to 1016.
     */
    public static final int EVT_FORGOT_PASSWORD = EVT_BASE_SIGN_EVENT + 13;
    public static final int EVT_GET_NEW_PASSWORD = EVT_BASE_SIGN_EVENT + 14;
    public static final int EVT_GET_NEW_PASSWORD_SUCCESS = EVT_BASE_SIGN_EVENT + 15;
    public static final int EVT_GET_NEW_PASSWORD_FAILURE = EVT_BASE_SIGN_EVENT + 16;


    /**
     * Mobile verification codes 1017 to 1019 follow the same request, success, failure pattern
     * used throughout this class.
     */
    public static final int EVT_VERIFY_MOBILE_NO = EVT_BASE_SIGN_EVENT + 17;
    public static final int EVT_VERIFY_MOBILE_NO_SUCCESS = EVT_BASE_SIGN_EVENT + 18;
    public static final int EVT_VERIFY_MOBILE_NO_FAILURE = EVT_BASE_SIGN_EVENT + 19;

    public static final int EVT_UPDATE_ACCOUNT_INFO = EVT_BASE_SIGN_EVENT + 20;
    public static final int EVT_UPDATE_ACCOUNT_INFO_SUCCESS = EVT_BASE_SIGN_EVENT + 21;
    public static final int EVT_UPDATE_ACCOUNT_INFO_FAILURE = EVT_BASE_SIGN_EVENT + 22;
    public static final int EVT_SIGNOUT = EVT_BASE_SIGN_EVENT + 23;
    public static final int EVT_SIGNOUT_SUCCESS = EVT_BASE_SIGN_EVENT + 24;
    public static final int EVT_SIGNOUT_FAILURE = EVT_BASE_SIGN_EVENT + 25;
    public static final int EVT_SIGNOUT_REMOTE_FAILURE = EVT_BASE_SIGN_EVENT + 26;
    /**
     * The Google sign-in codes 1027 and 1029, with failure at 1030, mirror the earlier social
     * network codes at 1002, 1003 and 1005.
     */
    public static final int EVT_GOOGLE_CONNECT = EVT_BASE_SIGN_EVENT + 27;
    public static final int EVT_SIGNIN_SCREEN = EVT_BASE_SIGN_EVENT + 28;
    public static final int EVT_GOOGLE_SIGNUP = EVT_BASE_SIGN_EVENT + 29;
    public static final int EVT_GOOGLE_SIGNUP_FAILURE = EVT_BASE_SIGN_EVENT + 30;

    //XMPP EVENTS
    private static final int EVT_BASE_XMPP_CONSTANT = 4000;
    /**
     * Written as literals, not as base plus offset; they still sit at 4001 to 4020, just above the
     * private base of 4000.
     */
    public static final int EVT_XMPP_INIT_SUCCESS = 4001;
    public static final int EVT_XMPP_INIT_FAIL = 4002;
    public static final int EVT_XMPP_GC_ENABLE = 4003;
    public static final int EVT_XMPP_GC_CREATE = 4004;
    public static final int EVT_XMPP_GC_INVITE = 4005;
    public static final int EVT_XMPP_GC_VIEW_CONTACTS = 4006;
    public static final int EVT_XMPP_GC_LEAVE = 4007;
    public static final int EVT_XMPP_GC_DESTROY = 4008;
    public static final int EVT_XMPP_GC_ADD_CONTACTS = 4009;
    public static final int EVT_XMPP_GC_CONVERSATION = 4010;
    public static final int EVT_XMPP_GC_CREATE_SUCCESS = 4011;
    public static final int EVT_XMPP_GC_CREATE_FAILURE = 4012;
    public static final int EVT_XMPP_GC_CONTACT_JOINED = 4013;
    public static final int EVT_XMPP_GC_CONTACT_LEFT = 4014;
    public static final int EVT_XMPP_GC_SEND_MESSAGE = 4015;
    public static final int EVT_XMPP_GC_RECEIVED_MESSAGE = 4016;
    public static final int EVT_XMPP_GC_INFO_ENABLED = 4017;
    public static final int EVT_XMPP_GC_INFO_VIEW_CONTACTS = 4018;
    public static final int EVT_XMPP_GC_INFO_UPDATECHAT = 4019;
    public static final int EVT_XMPP_GC_REMOTE_ROOM_CREATED = 4020;


    /**
     * Message events run from 2001 to 2009; offset 5 is declared last, as the forward code.
     */
    private static final int EVT_BASE_MSG_CONSTANT = 2000;
    public static final int EVT_SEND_MESSAGE = EVT_BASE_MSG_CONSTANT + 1;
    public static final int EVT_PLUS_SEND_MESSAGE = EVT_BASE_MSG_CONSTANT + 2;
    public static final int EVT_RECEIVED_MESSAGE = EVT_BASE_MSG_CONSTANT + 3;
    public static final int EVT_BACK_PRESSED = EVT_BASE_MSG_CONSTANT + 4;
    public static final int EVT_UPDATE_MESSAGE_STATUS = EVT_BASE_MSG_CONSTANT + 6;
    public static final int EVT_MESSAGE_SELECTED = EVT_BASE_MSG_CONSTANT + 7;
    public static final int EVT_DELETE_MESSAGE_SUCCESS = EVT_BASE_MSG_CONSTANT + 8;
    public static final int EVT_DELETE_ALL_MESSAGES = EVT_BASE_MSG_CONSTANT + 9;
    /**
     * Offset 5 gives 2005, between the back-pressed code at 2004 and the status update code at
     * 2006.
     */
    public static final int EVT_FORWARD_MESSAGE = EVT_BASE_MSG_CONSTANT + 5;



    //Base Attachment
    private static final int EVT_BASE_ATTACHMENT = 3000;
    /**
     * Attachment events run from 3001 to 3011, in request, in-progress, failure and success stages
     * for both upload and download.
     */
    public static final int EVT_ATTACHMENT_UPLOAD = EVT_BASE_ATTACHMENT + 1;
    public static final int EVT_ATTACHMENT_GALLERY_INCLUDE = EVT_BASE_ATTACHMENT + 2;
    public static final int EVT_ATTACHMENT_CAMERA_INCLUDE = EVT_BASE_ATTACHMENT + 3;
    public static final int EVT_ATTACHMENT_CAMERA_CAPTURE_DONE = EVT_BASE_ATTACHMENT + 4;
    public static final int EVT_ATTACHMENT_GALLERY_SELECT_DONE = EVT_BASE_ATTACHMENT + 5;
    public static final int EVT_ATTACHMENT_UPLOAD_IN_PROGRESS = EVT_BASE_ATTACHMENT + 6;
    public static final int EVT_ATTACHMENT_UPLOAD_FAILURE = EVT_BASE_ATTACHMENT + 7;
    public static final int EVT_ATTACHMENT_UPLOAD_SUCCESS = EVT_BASE_ATTACHMENT + 8;
    public static final int EVT_ATTACHMENT_DOWNLOAD_IN_PROGRESS = EVT_BASE_ATTACHMENT + 9;
    public static final int EVT_ATTACHMENT_DOWNLOAD_FAILURE = EVT_BASE_ATTACHMENT + 10;
    public static final int EVT_ATTACHMENT_DOWNLOAD_SUCCESS = EVT_BASE_ATTACHMENT + 11;


    //GENERAL for UI INTERACTION
    public static final int EVT_REFRESH_UI = 10001;
    public static final int EVT_ON_RESUME = 10002;
    public static final int EVT_CONTACT_UPDATED = 10003;
    public static final int EVT_NETWORK_ERROR = 10004;
    public static final int EVT_CONNECTION_TERMINATED = 10005;
    public static final int EVT_CANCEL = 10006;
    public static final int EVT_FACEBOOK_RESULT = 10007;
    public static final int EVT_SYNC_STATUS_PROG = 10008;
    public static final int EVT_SYNC_STATUS_DONE = 10009;
    public static final int EVT_SETUP_FLOW_START = 10010;
    public static final int EVT_SETUP_FLOW_COMPLETED = 10011;
    public static final int EVT_MOBILE_PIN_SUBMIT = 10012;
    public static final int EVT_REQUEST_SERVER_SMS_CODE = 10013;
    public static final int EVT_REQUEST_SERVER_SMS_CODE_SUCCESS = 10014;
    public static final int EVT_REQUEST_SERVER_SMS_CODE_FAILURE = 10015;
    public static final int EVT_REQUEST_MANUAL_OVERRIDE_TO_INBOX = 10016;
    public static final int EVT_GOOGLE_RESULT = 10017;
    public static final int EVT_SHOW_ALERT = 10018;
    public static final int EVT_GOOGLE_RESULT_POSTING = 10019;
    public static final int EVT_TWITTER_POSTING = 10020;
    public static final int EVT_INVITE_FRIENDS = 10021;

    /**
     * Bases from here on are public, so callers can compare against them; user detail lookups take
     * 9001 to 9004.
     */
    public static final int EVT_BASE_GET_USER_CONSTANT = 9000;
    public static final int EVT_GET_USER_DETAILS = EVT_BASE_GET_USER_CONSTANT + 1;
    public static final int EVT_GET_USER_DETAILS_SUCCESS = EVT_BASE_GET_USER_CONSTANT + 2;
    public static final int EVT_GET_USER_DETAILS_FAILURE = EVT_BASE_GET_USER_CONSTANT + 3;
    public static final int EVT_GET_USER_DETAILS_REMOTE_FAILURE = EVT_BASE_GET_USER_CONSTANT + 4;


    /**
     * Email conversation events take 8001 to 8004; Constants has its own separate status codes at
     * 1101 to 1104 for the same stages.
     */
    public static final int EVT_BASE_EMAIL_CONSTANT = 8000;
    public static final int EVT_EMAIL_CONV = EVT_BASE_EMAIL_CONSTANT + 1;
    public static final int EVT_EMAIL_CONV_SUCCESS = EVT_BASE_EMAIL_CONSTANT + 2;
    public static final int EVT_EMAIL_CONV_FAILURE = EVT_BASE_EMAIL_CONSTANT + 3;
    public static final int EVT_EMAIL_CONV_REMOTE_FAILURE = EVT_BASE_EMAIL_CONSTANT + 4;

    /**
     * Preference screen events take 7001 to 7016, one per settings list item.
     */
    public static final int EVT_BASE_PREFS_CONSTANT = 7000;
    public static final int EVT_PREFS_ENABLE = EVT_BASE_PREFS_CONSTANT + 1;
    public static final int EVT_PREFS_LIST_SELECTED_HELP = EVT_BASE_PREFS_CONSTANT + 2;
    public static final int EVT_PREFS_LIST_SELECTED_TELL_A_FRIEND = EVT_BASE_PREFS_CONSTANT + 3;
    public static final int EVT_PREFS_LIST_SELECTED_PROFILE = EVT_BASE_PREFS_CONSTANT + 4;
    public static final int EVT_PREFS_LIST_SELECTED_CHAT_SETTINGS = EVT_BASE_PREFS_CONSTANT + 5;
    public static final int EVT_PREFS_LIST_SELECTED_BLOCK_USERS = EVT_BASE_PREFS_CONSTANT + 6;
    public static final int EVT_PREFS_LIST_SELECTED_LOGOUT = EVT_BASE_PREFS_CONSTANT + 7;
    public static final int EVT_PREFS_LIST_SELECTED_UPGRADE = EVT_BASE_PREFS_CONSTANT + 8;
    public static final int EVT_PREFS_UNBLOCK_SELECTED_USERS = EVT_BASE_PREFS_CONSTANT + 9;
    public static final int EVT_PREFS_LIST_NATIVE_SMS_SETTINGS = EVT_BASE_PREFS_CONSTANT + 10;
    public static final int EVT_PREFS_LIST_PLUS_TXT_SETTINGS = EVT_BASE_PREFS_CONSTANT + 11;
    public static final int EVT_PREFS_LIST_SELECTED_CHANGE_PASSWORD = EVT_BASE_PREFS_CONSTANT + 12;
    public static final int EVT_PREFS_LIST_LANGUAGE_SETTINGS = EVT_BASE_PREFS_CONSTANT + 13;
    public static final int EVT_PREFS_LIST_SELECTED_SOUNDSETTINGS = EVT_BASE_PREFS_CONSTANT + 14;
    public static final int EVT_PREFS_LIST_SELECTED_EDITPROFILE = EVT_BASE_PREFS_CONSTANT + 15;
    public static final int EVT_PREFS_LIST_BG_SETTINGS = EVT_BASE_PREFS_CONSTANT + 16;

    /**
     * Status message events take 6001 to 6005.
     */
    public static final int EVT_BASE_STATUS_CONSTANT = 6000;
    public static final int EVT_STATUS_ENABLE = EVT_BASE_STATUS_CONSTANT + 1;
    public static final int EVT_STATUS_LIST_SELECTED = EVT_BASE_STATUS_CONSTANT + 2;
    public static final int EVT_STATUS_CUSTOM_SELECTED = EVT_BASE_STATUS_CONSTANT + 3;
    public static final int EVT_STATUS_SETIT_OK = EVT_BASE_STATUS_CONSTANT + 4;
    public static final int EVT_STATUS_SETIT_CANCEL = EVT_BASE_STATUS_CONSTANT + 5;

    public static final int EVT_BASE_INVITE_CONSTANT = 5000;
    /**
     * Invite codes 5001 to 5005; Constants declares the same names as 1032 to 1036, so the value
     * depends on which class prefix a caller writes.
     */
    public static final int EVT_INVITE_PTCONTACT_ENABLE = EVT_BASE_INVITE_CONSTANT + 1;
    public static final int EVT_INVITE_PTCONTACT_PROCEED = EVT_BASE_INVITE_CONSTANT + 2;
    public static final int EVT_INVITE_PTCONTACT_CANCEL = EVT_BASE_INVITE_CONSTANT + 3;
    public static final int EVT_INVITE_PTCONTACT_SUCCESS = EVT_BASE_INVITE_CONSTANT + 4;
    public static final int EVT_INVITE_PTCONTACT_FAILED = EVT_BASE_INVITE_CONSTANT + 5;

    //EVT for misc constants
    public static final int EVT_BASE_MISC_CONSTANT = 10000;

    //EVT for contact info screen constants
    public static final int EVT_BASE_CONTACT_INFO_CONSTANT = 11000;
    /**
     * Contact info screen events take 11001 to 11003, in the highest block in this class.
     */
    public static final int EVT_CONTACT_INFO_DETAILS = EVT_BASE_CONTACT_INFO_CONSTANT + 1;
    public static final int EVT_CONTACT_INFO_BLOCK = EVT_BASE_CONTACT_INFO_CONSTANT + 2;
    public static final int EVT_CONTACT_INFO_EMAIL_CONV = EVT_BASE_CONTACT_INFO_CONSTANT + 3;

}
