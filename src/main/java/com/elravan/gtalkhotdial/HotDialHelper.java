/*
 * Encrypts values and request parameters, sends hot-dial requests through a BackgroundCheckTask,
 * turns each JSON status into success or an error dialog, and resolves numbers against the cached
 * hot-number list and the device contacts. All network work goes through the one NetHelper kept on
 * the AudApplication object. Each encrypt method and each request replaces that NetHelper's
 * cipher, so whichever ran last decides the cipher used next. A request runs onPrepare, then
 * canProceed, then onResult, and only a status of 1 reaches the caller's Callback.
 */
package com.elravan.gtalkhotdial;

import android.Manifest.permission;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.valtetro.commonlib.AesCipher;
import com.valtetro.commonlib.AudApplication;
import com.valtetro.commonlib.BackgroundCheckTask;
import com.valtetro.commonlib.BaseActivity;
import com.valtetro.commonlib.NetHelper;
import com.valtetro.commonlib.FormResult;
import com.valtetro.commonlib.ValidationCallback;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class HotDialHelper {

   /**
    * Created lazily by getInstance and then shared; it keeps the Context that was passed in first.
    */
   private static HotDialHelper instance = null;

    private final Context             appContext;

    /**
     * Permission groups for callers to request before reading contacts, placing calls or going
     * online; nothing in this class checks them.
     */
    public static String[] contactsPermissions = { permission.READ_CONTACTS };
    public static String[] callPermissions = { permission.CALL_PHONE, permission.READ_PHONE_STATE };
    public static String[] internetPermissions = { permission.INTERNET };


    /** Private Constructor */
    private HotDialHelper(Context context) {
        this.appContext = context;
    }

    /**
     * Only the first call's context is stored; contexts passed in later are ignored once the
     * instance exists.
     */
    public static HotDialHelper getInstance(Context context) {
        if (instance == null) {
            instance = new HotDialHelper(context);
        }
        return instance;
    }

    /**
     * Encrypts the value with the default key and returns it as hex.
     *
     * @param context
     * @param value
     * @return the encrypted value, or an empty string on failure
     */
    public static String encryptValue(Context context, String value) {
        AudApplication app = (AudApplication) context.getApplicationContext();
        // Creates the application-wide NetHelper on first use so that a cipher can be attached to
        // it.
        if (app.netHelper == null) {
            app.netHelper = new NetHelper(app.getApplicationContext());
        }
        AesCipher cipher = new AesCipher("YOUR_AES_KEY_16B", "YOUR_AES_IV_16CH");
        // Replaces the shared cipher, so later work through app.netHelper encrypts with this
        // default key until something swaps the cipher again.
        app.netHelper.cipher = cipher;
        try {
            value = AesCipher.bytesToHex(app.netHelper.cipher.encrypt(value));
        } catch (Exception e) {
            e.printStackTrace();
            value = "";
        }
        return value;
    }

    /**
     * Encrypts the value with the given key, padded to 16 characters, and returns it as hex.
     *
     * @param context
     * @param key
     * @param value
     * @return the encrypted value, or an empty string on failure
     */
    public static String encryptWithKey(Context context, String key, String value) {
        AudApplication app = (AudApplication) context.getApplicationContext();
        if (app.netHelper == null) {
            app.netHelper = new NetHelper(app.getApplicationContext());
        }
        // Stretches a short key with its own reverse so the cipher receives 16 characters; see
        // padKey.
        key = padKey(key);
        AesCipher cipher = new AesCipher(key, "YOUR_AES_IV_16CH");
        // Leaves this key-derived cipher on the shared NetHelper until the next requestHotDial
        // resets it to the default in onPrepare.
        app.netHelper.cipher = cipher;
        try {
            value = AesCipher.bytesToHex(app.netHelper.cipher.encrypt(value));
        } catch (Exception e) {
            e.printStackTrace();
            value = "";
        }
        return value;
    }

    /**
     * Serialises the whole map into one JSON object, encrypts it with nh.cipher and returns it
     * hex-encoded as the single parameter data, so nh.cipher must already be set. On any failure
     * data is an empty string, not the plain JSON.
     */
    public static HashMap<String, String> encryptParams(NetHelper nh, HashMap<String, String> params) {
        JSONObject jsonObject = new JSONObject(params);
        HashMap<String, String> jparams = new HashMap<String, String>();
        try {
            jparams.put("data", AesCipher.bytesToHex(nh.cipher.encrypt(jsonObject.toString())));
        } catch (Exception e) {
            jparams.put("data", "");
            e.printStackTrace();
        }
        return jparams;
    }

    /**
     * Adds the stored user name and password from the shared preferences, or empty strings when
     * nothing is stored, plus an empty version and the OS name.
     */
    public static void addLoginParams(NetHelper nh, FormResult requestParams) {
        requestParams.values.put("phone", NetHelper.prefs.getString("userName", ""));
        requestParams.values.put("pass", NetHelper.prefs.getString("userPass", ""));
        requestParams.values.put("ver", "");
        requestParams.values.put("os", "Android");
    }

    /**
     * Treats a response as successful only when its status field is 1, compared ignoring case. On
     * failure it shows the server's msg or builds a message: no network when offline, a login
     * failure when data carries a true login flag, and a generic error otherwise. It then hides
     * the progress dialog, which it leaves alone on success.
     */
    private boolean handleStatus(final BaseActivity activity, final NetHelper nh, final String response) {
        String status = nh.getJsonValue(response, "status");
        boolean isSuccess = false;
        if (!TextUtils.isEmpty(status) && status.equalsIgnoreCase("1")) {
            isSuccess = true;
        }

        if (!isSuccess) {
            String message = nh.getJsonValue(response, "msg");
            String data = nh.getJsonValue(response, "data");
            if (TextUtils.isEmpty(message)) {
                if (!nh.isNetworkAvailable()) {
                    message = activity.getString(R.string.no_network_details);
                }
                else if (nh.getJsonBoolean(data, "login")) {
                    message = "Login Failed";
                }
                else {
                    message = "Error occurred";
                }
            }
            activity.showDialog(message, false);
            activity.hideProgressDialog();
        }
        return isSuccess;
    }

    /**
     * Example: key abcdefghij has 10 characters, so 6 more are needed; its reverse jihgfedcba
     * supplies jihgfe, giving abcdefghijjihgfe. A key of 16 or more characters gives a count of
     * zero or less, which is clamped to 0, so that key is returned unchanged.
     */
    private static String padKey(String key) {
        int length = 16 - key.length();
        String sReverse = new StringBuffer(key).reverse().toString();
        // A key under 8 or over 16 characters gives no 16-character IV, so the encryption fails.
        return key + sReverse.substring(0, Math.max(0, Math.min(length, sReverse.length())));
    }

    /**
     * Returns the params encrypted when requested, otherwise unchanged.
     *
     * @param nh
     * @param params
     * @param encrypt
     * @return
     */
    private static HashMap<String, String> encryptIfNeeded(NetHelper nh, HashMap<String, String> params, boolean encrypt) {
        // Returns the map untouched when encrypt is false, so one call site serves both modes.
        return encrypt ? encryptParams(nh, params) : params;
    }

    public interface Callback {
        void onResponse(String response);
    }

    /**
     * Looks the number up through the contacts phone lookup and loads the photo of a matching
     * contact. It falls back to the bundled account_info drawable when there is no match, no photo
     * URI, or a load error leaves nothing.
     */
    public Bitmap getContactPhoto(String number) {
        Bitmap bitmapPhoto = null;

        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = appContext.getContentResolver().query(uri, null, null, null, null);
        // Every matching row is read, so when several contacts share the number the last one with
        // a loadable photo wins.
        while (cursor.moveToNext()) {
            String photoUri = cursor.getString(cursor.getColumnIndex(PhoneLookup.PHOTO_URI));
            if (photoUri != null) {
                try {
                    bitmapPhoto = MediaStore.Images.Media.getBitmap(appContext.getContentResolver(), Uri.parse(photoUri));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        cursor.close();

        if(bitmapPhoto == null) {
            bitmapPhoto = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.account_info);
        }
        return bitmapPhoto;
    }

    /**
     * Get name of the caller number
     *
     * @param currentNumber
     * @param nh
     */
    public String getHotNumberName(String currentNumber, NetHelper nh) {
        // Resolves a name in three steps: the hot-number list, then the speed-number list, both
        // read under data in the cached hotnumber JSON, then the device contacts. Matching is
        // exact string equality on destinationNumber, so the same number written differently does
        // not match.
        String hotNumbers = NetHelper.prefs.getString("hotnumber", "");

        String jsonHotDialString = nh.getJsonValue(hotNumbers, "data");
        String hotNumberStr = nh.getJsonValue(jsonHotDialString, "hotNumbers");
        ArrayList<HashMap<String, Object>> hotnumberList = nh.parseJsonList(hotNumberStr, "hotNumber");
        for (int count = 0; count < hotnumberList.size(); count++) {
            String number = (String) hotnumberList.get(count).get("destinationNumber");
            if (!TextUtils.isEmpty(number) && number.equals(currentNumber)) {
                String name = (String) hotnumberList.get(count).get("name");
                // An entry that matches but has no name does not end the search; later entries and
                // the next source are still tried.
                if (!TextUtils.isEmpty(name)) {
                    return name;
                }
            }
        }

        String speedNumbersStr = nh.getJsonValue(jsonHotDialString, "speedNumbers");
        ArrayList<HashMap<String, Object>> speeddialList = nh.parseJsonList(speedNumbersStr, "speedNumber");
        for (int count = 0; count < speeddialList.size(); count++) {
            String number = (String) speeddialList.get(count).get("destinationNumber");
            if (!TextUtils.isEmpty(number) && number.equals(currentNumber)) {
                String name = (String) speeddialList.get(count).get("name");
                if (!TextUtils.isEmpty(name)) {
                    return name;
                }
            }
        }
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(currentNumber));
        Cursor contact = appContext.getContentResolver().query(uri, new String[] {
                PhoneLookup.DISPLAY_NAME
        }, null, null, null);
        // When there is no cursor the method returns null, not the Unknown label.
        if (contact == null) {
            return null;
        }
        String name = null;
        if (contact.moveToFirst()) {
            name = contact.getString(contact.getColumnIndex(PhoneLookup.DISPLAY_NAME));
        }

        if (contact != null && !contact.isClosed()) {
            contact.close();
        }
        // A number absent from the contacts, or a contact with an empty name, is shown as Unknown.
        if (TextUtils.isEmpty(name)) {
            name = "Unknown";
        }
        return name;
    }

    /**
     * Get number for current number.
     *
     * @param currentNumber
     * @param nh
     */
    public String getDialNumber(String currentNumber, NetHelper nh) {
        // Only the hot-number list is searched here; speed numbers are never mapped to a dial
        // number.
        String hotNumbers = NetHelper.prefs.getString("hotnumber", "");

        String jsonHotDialString = nh.getJsonValue(hotNumbers, "data");
        String hotNumberStr = nh.getJsonValue(jsonHotDialString, "hotNumbers");
        ArrayList<HashMap<String, Object>> hotnumberList = nh.parseJsonList(hotNumberStr, "hotNumber");
        for (int count = 0; count < hotnumberList.size(); count++) {
            String number = (String) hotnumberList.get(count).get("destinationNumber");
            if (!TextUtils.isEmpty(number) && number.equals(currentNumber)) {
                String dialNumber = (String) hotnumberList.get(count).get("dialNumber");
                if (!TextUtils.isEmpty(dialNumber)) {
                    return dialNumber;
                }
            }
        }
        // Returns an empty string, never null, when no hot number matches or the match has no
        // dialNumber.
        return "";
    }

    /**
     * Both branches add os and ver to the caller's params map, so the map passed in is changed.
     */
    public void requestHotDial(final String url, final boolean encrypt, final HashMap<String, String> params, final Callback callback, final BaseActivity activity) {
        new BackgroundCheckTask(new ValidationCallback() {
            String response;
            NetHelper netHelper;

            @Override
            public void onPrepare() {
                AudApplication app = (AudApplication) appContext.getApplicationContext();
                if (app.netHelper == null) {
                    app.netHelper = new NetHelper(app.getApplicationContext());
                }
                // Resets the shared cipher to the default key on every request, which undoes any
                // key left by encryptWithKey.
                AesCipher cipher = new AesCipher("YOUR_AES_KEY_16B", "YOUR_AES_IV_16CH");
                app.netHelper.cipher = cipher;

                netHelper = app.netHelper;
                netHelper.setUserAgent("gTalk HotDial/2.20 (Android)");
            }

            @Override
            public boolean canProceed() {
                // In plain mode the params become one JSON object, URL-encoded into a data query
                // parameter; with null or empty params the bare URL is fetched.
                if (!encrypt) {
                    String updatedUrl = url;

                    if (params != null && params.size() > 0) {
                        params.put("os", "Android");
                        params.put("ver", "");
                        JSONObject jsonObject = new JSONObject(params);
                        try {
                            netHelper.logDebug("updatedUrl ==> "+jsonObject.toString(), "GtalkPbxHelper");
                            // If the UTF-8 encoding throws, the query is dropped and the bare URL
                            // is fetched.
                            updatedUrl += "?data=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    netHelper.logDebug("doUrlRequest ==> "+updatedUrl, "GtalkPbxHelper");
                    response = netHelper.fetchUrl(updatedUrl, false);
                    netHelper.logDebug("doUrlResponse ==> "+response, "GtalkPbxHelper");
                } else {
                    // Encrypted mode sends the hex-encoded ciphertext of the JSON as the single
                    // data parameter, and params must not be null here.
                    params.put("os", "Android");
                    params.put("ver", "17");

                    HashMap<String, String> reqParams = encryptIfNeeded(netHelper, params, encrypt);
                    response = netHelper.fetchUrl(url, true, reqParams);
                }
                // onResult does not read this flag; the outcome is carried in the response field.
                return false;
            }

            @Override
            public void onResult(boolean result) {
                try {
                    // The callback runs only on status 1, because on failure handleStatus has
                    // already shown a dialog.
                    if (handleStatus(activity, netHelper, response)) {
                        if (callback != null) {
                            callback.onResponse(response);
                        } else {
                            // A missing callback on a successful response is caught just below and
                            // only printed, so that response is dropped.
                            throw new Exception("listener can't be empty");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
