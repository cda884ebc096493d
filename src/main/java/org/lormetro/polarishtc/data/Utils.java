/*
 * Static helpers built around one private preferences file, plus a few platform lookups. Most
 * setters open the file through getSharedPreferences, write one or two keys and commit
 * synchronously, so a getter called right afterwards sees the value; setFCMKey alone uses apply.
 * Getters fall back to a default when a key is absent: false for flags, an empty string for tokens
 * and the registration id, and a string resource for the error message. The other helpers query
 * the content resolver for a user id or a file path, check connectivity, name a camera photo file
 * and turn a yyyy-MM-dd date into display text.
 */
package org.lormetro.polarishtc.data;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.text.WordUtils;
import org.lormetro.polarishtc.R;

/**
 * Lint warns on SharedPreferences.commit because it blocks the caller until the write reaches
 * disk; this suppression covers the commit calls in this class.
 */
@SuppressLint("ApplySharedPref")
public class Utils {

    /**
     * Every preference here lives in this one file, opened in MODE_PRIVATE. Renaming it makes all
     * stored values unreachable, and the getters then return their defaults.
     */
    private static final String PREFS_NAME = "eventto_prefs_polarishealthtech-center";
    /**
     * Changing any key string has the same effect: values stored under the old key are no longer
     * read.
     */
    private static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLogedIn";
    private static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
    private static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
    private static final String PREF_KEY_REQUEST_TOKEN_TOKEN = "request_token";
    private static final String PREF_KEY_REQUEST_TOKEN_SECRET = "request_token_secret";
    private static final String KEY_ERROR_EVENT = "error_event";
    private static final String KEY_USER_READ_PRIVACY_POLICY = "user_read_privacy_policy";
    private static final String KEY_LAST_EVENT_ID = "last_event_id";
    private static final String KEY_LAST_EVENT_NAME = "last_event_name";
    private static final String KEY_OTHERS_LOADING = "others_loading";
    private static final String KEY_ANSWERED_FORM = "answered_form";
    private static final String FCM_REGISTRATION_ID = "registration_id";

    /**
     * Returns the id_user value of the first user row whose fk_event_id matches the event. The id
     * is bound as a selection argument, not spliced into the selection text. A null cursor or an
     * empty result gives 0, so 0 doubles as the "no user" result.
     */
    public static long getUserID(Context mContext, String mEventId) {

        String[] COLS = {"user._id", "id_user"};
        ContentResolver mContentResolver = mContext.getContentResolver();

        Cursor users = mContentResolver.query(
                EventtoContract.User.CONTENT_URI,
                COLS,
                "fk_event_id = ?",
                new String[]{String.valueOf(mEventId)}, null);

        if (users != null) {
            boolean eventExist = users.moveToFirst();
            if (eventExist) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the provider's result
                // has no id_user column.
                int userIdIndex = users.getColumnIndexOrThrow("id_user");
                long userId = users.getLong(userIdIndex);
                users.close();
                return userId;
            } else {
                users.close();
            }
        }

        return 0;
    }

    /**
     * Numeric overload that produces the same selection argument, e.g. 42 becomes "42".
     */
    public static long getUserID(Context mContext, long mEventId) {
        return Utils.getUserID(mContext, String.valueOf(mEventId));
    }

    /**
     * Both keys go into one editor and one commit, so the last event's id and name are written
     * together.
     */
    public static void setLastEventData(Context context, String eventId, String eventName) {
        SharedPreferences preferences = Utils.getSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_LAST_EVENT_ID, eventId);
        editor.putString(KEY_LAST_EVENT_NAME, eventName);
        editor.commit();
    }

    /**
     * Opens the file by name instead of through getSharedPreferences, so it must keep the same
     * PREFS_NAME and mode for isOthersLoading to read what is written here.
     */
    public static void setOthersLoading(Context context, boolean isRunning) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE
        );

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_OTHERS_LOADING, isRunning);
        editor.commit();
    }

    /**
     * Set if the current user answered or rejected the optional form
     *
     * @param context      context to have access to the shared preferences
     * @param answeredForm the boolean that indicates if the current user answered the form
     */
    public static void setAnsweredForm(Context context, boolean answeredForm) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_ANSWERED_FORM, answeredForm);
        editor.commit();
    }

    /**
     * Knows if the current user already answered the optional form or rejected it
     *
     * @param context context to have access to the shared preferences
     * @return boolean that indicates if the user already responded the optional form
     */
    public static boolean hasAnsweredForm(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        // Defaults to false, so a fresh install counts as not yet answered.
        return sharedPreferences.getBoolean(KEY_ANSWERED_FORM, false);
    }

    public static boolean isOthersLoading(Context mContext) {
        SharedPreferences sharedPreferences = getSharedPreferences(mContext);
        return sharedPreferences.getBoolean(KEY_OTHERS_LOADING, false);
    }

    /**
     * Stores the error message related to the registered event code
     *
     * @param mContext      the application context
     * @param statusMessage String error message to be set
     */
    public static void setErrorMessage(Context mContext, String statusMessage) {
        SharedPreferences preferences = getSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_ERROR_EVENT, statusMessage);
        editor.commit();
    }

    public static String getErrorMessage(Context mContext) {
        SharedPreferences preferences = getSharedPreferences(mContext);
        // An absent key yields the no_code_event_registered string, so after removeErrorMessage
        // this returns that text and never null.
        return preferences.getString(KEY_ERROR_EVENT, mContext.getResources().getString(R.string.no_code_event_registered));
    }

    public static void removeErrorMessage(Context mContext) {
        SharedPreferences preferences = getSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(KEY_ERROR_EVENT);
        editor.commit();
    }

    public static boolean isTwitterLoggedInAlready(Context mContext) {
        return getSharedPreferences(mContext).getBoolean(PREF_KEY_TWITTER_LOGIN, false);
    }

    /**
     * Stores the OAuth request token pair. getRequestTokenToken and getRequestTokenSecret read it
     * back and return an empty string if this was never called.
     */
    public static void setTwitterRequestKeys(Context mContext,
                                             String requestToken,
                                             String requestTokenSecret) {

        SharedPreferences mSharedPreferences = getSharedPreferences(mContext);
        SharedPreferences.Editor e = mSharedPreferences.edit();
        e.putString(PREF_KEY_REQUEST_TOKEN_TOKEN, requestToken);
        e.putString(PREF_KEY_REQUEST_TOKEN_SECRET, requestTokenSecret);
        e.commit(); // save changes

    }

    public static String getRequestTokenToken(Context mContext) {
        return getSharedPreferences(mContext).getString(PREF_KEY_REQUEST_TOKEN_TOKEN, "");
    }

    public static String getRequestTokenSecret(Context mContext) {
        return getSharedPreferences(mContext).getString(PREF_KEY_REQUEST_TOKEN_SECRET, "");
    }

    /**
     * The access token pair and the login flag go into the same commit, so
     * isTwitterLoggedInAlready turns true only together with stored tokens.
     */
    public static void setTwitterAccessKeys(Context mContext,
                                            String accessToken,
                                            String accessTokenSecret) {

        SharedPreferences mSharedPreferences = getSharedPreferences(mContext);
        SharedPreferences.Editor e = mSharedPreferences.edit();
        e.putString(PREF_KEY_OAUTH_TOKEN, accessToken);
        e.putString(PREF_KEY_OAUTH_SECRET, accessTokenSecret);
        e.putBoolean(PREF_KEY_TWITTER_LOGIN, true);
        e.commit();

    }

    public static String getTwitterAccessToken(Context mContext) {
        return getSharedPreferences(mContext).getString(PREF_KEY_OAUTH_TOKEN, "");
    }

    public static String getTwitterAccessTokenSecret(Context mContext) {
        return getSharedPreferences(mContext).getString(PREF_KEY_OAUTH_SECRET, "");
    }

    /**
     * With no active network, getActiveNetworkInfo returns null and the result is false. A network
     * that exists but is not connected also gives false.
     */
    public static boolean isOnline(Context mContext) {
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        return netInfo != null && netInfo.isConnected();
    }

    public static void setUserReadPrivacyPolicy(Context mContext, boolean readPolicy) {

        SharedPreferences preferences = getSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_USER_READ_PRIVACY_POLICY, readPolicy);
        editor.commit();
    }

    /**
     * Uses a literal key, so this getter and setImagesDownloaded must keep the same
     * "images_downloaded" string.
     */
    public static boolean getImagesDownloaded(Context mContext) {
        return getSharedPreferences(mContext).getBoolean("images_downloaded", false);
    }

    public static void setImagesDownloaded(Context mContext, boolean imagesDownloaded) {

        SharedPreferences preferences = getSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("images_downloaded", imagesDownloaded);
        editor.commit();
    }

    /**
     * Returns the MediaStore DATA column, a filesystem path, from the first row of the query. It
     * returns null when the provider gives no cursor or no rows. The finally block closes the
     * cursor on every path, including the early return and any exception.
     */
    private static String getDataColumn(
            Context context,
            Uri uri,
            String selection,
            String[] selectionArgs
    ) {

        Cursor cursor = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor == null || !cursor.moveToFirst())
                return null;
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.getString(column_index);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Names a file in a subfolder of the public Pictures directory after the current time in
     * milliseconds, e.g. IMG_1500000000000.jpg. mkdirs returns false both on failure and when the
     * folder already exists, so the exists check logs only a real failure. The File is only named,
     * not created, and is returned even if the folder is missing.
     */
    public static File getCameraPhotoFile() {
        File path = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "polarishealthtech-center");
        if (!path.mkdirs()) {
            if (!path.exists()) {
                Log.e("ExternalStorage", "Directory not created");
            }
        }
        return new File(path, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Get a file path from a Uri. This will get the the path for Storage Access
     * Framework Documents, as well as the _data field for the MediaStore and
     * other file-based ContentProviders.
     *
     * @param context The context.
     * @param mUri    The Uri to query.
     */
    public static String getPath(final Context context, final Uri mUri) {

        // DocumentsContract is only used from API 19 up; older versions go straight to the scheme
        // checks.
        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

        // DocumentProvider
        if (isKitKat && DocumentsContract.isDocumentUri(context, mUri)) {
            // ExternalStorageProvider
            if (isExternalStorageDocument(mUri)) {
                // External storage document ids have the form volume:relativePath, e.g.
                // primary:DCIM/a.jpg maps to the external storage directory plus /DCIM/a.jpg.
                // Other volumes get no path and reach the final null.
                final String docId = DocumentsContract.getDocumentId(mUri);
                final String[] split = docId.split(":");
                final String type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            }
            // MediaProvider
            else if (isMediaDocument(mUri)) {
                // Media document ids look like type:rowId, e.g. image:37. The type picks the
                // MediaStore table and the row id is matched against _id.
                final String docId = DocumentsContract.getDocumentId(mUri);
                final String[] split = docId.split(":");
                final String type = split[0];

                Uri contentUri = null;
                // The "image", "video" and "audio" types map to their MediaStore content URI.
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                // The _id column name is shared by the image, video and audio tables, so one
                // selection serves all three.
                final String selection = MediaStore.Images.Media._ID + "=?";
                final String[] selectionArgs = new String[]{
                        split[1]
                };

                return getDataColumn(context, contentUri, selection, selectionArgs);
            }
        }
        // MediaStore (and general)
        else if ("content".equalsIgnoreCase(mUri.getScheme())) {
            return getDataColumn(context, mUri, null, null);
        }
        // File
        else if ("file".equalsIgnoreCase(mUri.getScheme())) {
            return mUri.getPath();
        }

        // Reached for other schemes, for non-primary storage volumes and for document URIs from
        // any other provider.
        return null;
    }

    /**
     * @param mUri The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    private static boolean isExternalStorageDocument(Uri mUri) {
        return "com.android.externalstorage.documents".equals(mUri.getAuthority());
    }

    /**
     * @param mUri The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    private static boolean isMediaDocument(Uri mUri) {
        return "com.android.providers.media.documents".equals(mUri.getAuthority());
    }

    /**
     * A null id is stored as an empty string, which getFCMKey treats as missing. apply writes to
     * disk in the background, but the in-memory value is visible at once.
     */
    public static void setFCMKey(Context context, String gcmKey) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(FCM_REGISTRATION_ID, gcmKey == null ? "" : gcmKey);
        editor.apply();
    }

    /**
     * Logs an error and returns an empty string when the id is missing or empty, so callers never
     * receive null.
     */
    public static String getFCMKey(Context context) {
        String fcmKey = getSharedPreferences(context).getString(FCM_REGISTRATION_ID, "");
        if (TextUtils.isEmpty(fcmKey)) {
            Log.e("UTILS", "No FCM key");
            return "";
        }
        return fcmKey;
    }

    private static final String C_ST = "st";
    private static final String C_ND = "nd";
    private static final String C_RD = "rd";
    private static final String C_TH = "th";

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Parses a yyyy-MM-dd string in the default locale. For Spanish it outputs two-digit day, full
     * month name and year, e.g. day 05 of March gives "05 marzo" followed by the year. Every other
     * language gets "Month DaySuffix, Year", capitalised word by word. If parsing fails, the stack
     * trace is printed and the input is returned unchanged.
     */
    public static String getDateFormatted(String headerDate) {
        String Lang = Locale.getDefault().getLanguage();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        if (Lang.equals("es")) {
            SimpleDateFormat formatHeader = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
            try {
                Date date = formatter.parse(headerDate);
                headerDate = formatHeader.format(date);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Date date = formatter.parse(headerDate);

                SimpleDateFormat outputDateFormatMonth = new SimpleDateFormat("MMMM", Locale.getDefault());
                SimpleDateFormat outputDateFormatDay = new SimpleDateFormat("d", Locale.getDefault());
                SimpleDateFormat outputDateFormatYear = new SimpleDateFormat("yyyy", Locale.getDefault());

                String YEAR = outputDateFormatYear.format(date);
                String MONTH = outputDateFormatMonth.format(date);
                String DAY = outputDateFormatDay.format(date);

                // Pattern d has no leading zero, so the day parses cleanly to a value from 1 to
                // 31.
                int dayOfMonth = Integer.parseInt(DAY);
                String Suffix = getDayOfMonthSuffix(dayOfMonth);

                // For example, "March" and "2" become "March 2nd".
                MONTH = MONTH + " " + DAY + Suffix;

                headerDate = MONTH + ", " + YEAR;
                // Upper-cases the first letter of each space-separated word, which matters for
                // locales whose month names come out lower-case.
                headerDate = WordUtils.capitalize(headerDate);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return headerDate;
    }

    /**
     * Only 1, 21 and 31 take st; 2 and 22 take nd; 3 and 23 take rd. Every other day, including
     * 11, 12 and 13, takes th.
     */
    private static String getDayOfMonthSuffix(int Day) {
        String s;
        switch (Day) {
            case 1:
            case 21:
            case 31: {
                s = Utils.C_ST;
                break;
            }

            case 2:
            case 22: {
                s = Utils.C_ND;
                break;
            }

            case 3:
            case 23: {
                s = Utils.C_RD;
                break;
            }

            default: {
                s = Utils.C_TH;
            }
        }

        return s;
    }
}
