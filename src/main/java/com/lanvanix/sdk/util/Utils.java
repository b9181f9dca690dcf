package com.lanvanix.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;

import com.lanvanix.sdk.internal.Constants;
import com.lanvanix.sdk.internal.PTContact;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class Utils {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern PHONE = Pattern.compile("\\d{10}");
    private static String sDeviceUserAgent;

    public static String getDeviceUserAgent() {
        return sDeviceUserAgent;
    }

    public static void setDeviceUserAgent(String userAgent) {
        sDeviceUserAgent = userAgent;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The push token; empty while no push service has stored one under "deviceToken". */
    public static String getDeviceToken(Context context) {
        return (String) getSetting(context, "deviceToken", "");
    }

    /** The stored password, or a new random one (10 characters) when none is stored. */
    public static String getPwd(Context context) {
        String pwd = (String) getSetting(context, Constants.PREFS_KEY_PASSWORD, "");
        return pwd.length() > 0 ? pwd : UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    /** The directory for attachments, ending with a separator. */
    public static String getImageStorageDir(Context context) {
        File dir = new File(context.getFilesDir(), "images");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /** The response body as text, unpacked when the server sent it gzip-encoded. */
    public static Reader getInputStreamFromHTTP(HttpResponse response) throws IOException {
        InputStream in = response.getEntity().getContent();
        Header encoding = response.getFirstHeader("Content-Encoding");
        if (encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
            in = new GZIPInputStream(in);
        }
        return new InputStreamReader(in, "UTF-8");
    }

    /** A message id: user, kind and time, "<id>-<kind>-<millis>" (PTMessage.isSMS and the receipts read it). */
    public static String getNextMessageID(String lanvanixId, String prefix) {
        return lanvanixId + "-" + prefix + "-" + System.currentTimeMillis();
    }

    /** Milliseconds since the epoch (UTC). */
    public static long getUTCTimeInGMT() {
        return System.currentTimeMillis();
    }

    /** Reads a Boolean or String setting; the default's type picks which. */
    public static Object getSetting(Context context, String key, Object defaultValue) {
        SharedPreferences prefs = prefs(context);
        if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        }
        return prefs.getString(key, (String) defaultValue);
    }

    public static void saveSetting(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static boolean validateEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static boolean validatePhoneWithoutCountryCode(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    /** Sets the contact's native id from the address book entry of its first phone number. */
    public static void setNativeIdFromAddressBook(Context context, PTContact contact) {
        if (contact.getPhoneNumbers().size() > 0) {
            setNativeIdForSMSContact(context, contact.getPhoneNumbers().get(0), contact);
        }
    }

    /** Sets the contact's native id from the address book entry of the given phone number. */
    public static void setNativeIdForSMSContact(Context context, String phone, PTContact contact) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[] {ContactsContract.PhoneLookup._ID}, null, null, null);
        } catch (SecurityException e) {
            return; // no READ_CONTACTS permission
        }
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                contact.setNativeID(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(Constants.PREFS_PLUS_TXT_FILE, Context.MODE_PRIVATE);
    }
}
