/*
 * Bundles helpers for an Android app: HTTP requests, AES encryption of strings, JSON field
 * extraction, notifications, logging and small string and number conversions. The constructor
 * reads the preference file, debug tag and debug switch from string resources, then builds the
 * cipher through initKey. fetchUrl sends the request with cookies from the WebView cookie store
 * and saves a returned Set-Cookie header in the shared preferences. Each instance also records the
 * last list parsed from JSON in its parsed field. prefs and prefsEditor are static, so every new
 * instance replaces the preference handles that all other instances use.
 */
package com.valtetro.commonlib;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class NetHelper {

	/**
	 * Reassigned on every fetchUrl call, so one instance should not run concurrent requests.
	 */
	private HttpURLConnection connection;
	public ArrayList<HashMap<String,Object>> parsed;
	public String lastValue = "";
	public AesCipher cipher;
	public Context context;
	private boolean debug = true;

	private String debugTag = "";

	public static SharedPreferences prefs;
	public static SharedPreferences.Editor prefsEditor;

	public String secretKey = "";
	public String trackingId = "";
	public int timeout = 60;
	public int interval = 0;
	public int maxloop = 59;
	public int timeoutMillis = 15000;

	public Store store;

	public static int statusCode107 = 107;
	public static int statusCode110 = 110;
	public static int statusCode111 = 111;
	public static int statusCode112 = 112;
	public static int statusCode = 200;
	public static int statusCode113 = 113;
	public static int statusCode105 = 105;

	public static int notification_ID = 108;

	public String userAgent ="";

	public boolean logEnabled = false;
	public boolean verboseFlag = false;
	
	public String keyName = "appSecret";

	public NetHelper(Context contxt){
		context = contxt;

		// Overwrites the static handles for every existing instance.
		prefs = context.getSharedPreferences(context.getString(R.string.PrefName), Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		debugTag = context.getResources().getString(R.string.debugtag);
		if(context.getResources().getString(R.string.debug).equalsIgnoreCase("1")){
			debug = true;
		}else{
			debug = false;
		}
		store = new Store();
		
		// Uses whatever secretKey holds at construction; callers who set secretKey later must call
		// initKey again to get a usable cipher.
		initKey();

	}

	public Drawable tintDrawable(Resources resources, int image_id, int id) {
		Drawable drawable = resources.getDrawable(image_id);
		drawable.setColorFilter(resources.getColor(id), PorterDuff.Mode.SRC_IN);
		return drawable;
	}

	public String randomDigits(int limit){
		Random r = new Random();
		String code = "";
		for(int i = 0 ; i < limit ;i++){
			code += r.nextInt(10);
		}

		return code;
	}

	/**
	 * Splits a count of seconds into zero-padded parts, e.g. "3725" gives hours 1, remainder 125,
	 * mins 2, secs 5, so "01:02:05", or "02:05" when enable is false. Hours are simply dropped in
	 * the short form, and non-numeric input throws NumberFormatException to the caller.
	 */
	public String formatTime(String in,boolean enable){

		Integer time = new Integer(in);
		int hours = time/(60*60);
		time=time%(60*60);
		int mins = time/60;
		time = time%60;

		String format = (hours<10?"0":"")+hours+":"+(mins<10?"0":"")+mins+":"+(time<10?"0"+time:time);
		if(!enable){
			format = (mins<10?"0":"")+mins+":"+(time<10?"0"+time:time);
		}

		return format;
	}

	/**
	 * Returns the response body with its lines joined and no newlines kept. Returns the literal
	 * "error" after a malformed URL or I/O failure, so callers cannot tell that case apart from a
	 * body that reads "error". params must not be null even for a POST without fields.
	 */
	public String fetchUrl(String surl,boolean post, HashMap<String,String> params){

		URL url;

		InputStream is = null;
		
		X509HostnameVerifier hostnameVerifier = SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER;
		try {
			// For GET the fields go into the query string; for POST they are written as the form
			// body further down.
			if(!post && params.size()>0){
				surl = surl+"?"+encodeParams(params);
			}

			url = new URL(surl);

			if(url.getProtocol().toLowerCase().equals("https")) {
				HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
				httpsConn.setHostnameVerifier(hostnameVerifier);
				connection = httpsConn;
			} else {
				connection = (HttpURLConnection) url.openConnection();
			}

			connection = (HttpURLConnection) url.openConnection();

			// The resource agent is set first, and a non-empty userAgent field then replaces it,
			// because setRequestProperty overwrites an existing header.
			if(!context.getString(R.string.audagent).equalsIgnoreCase("")){
				connection.setRequestProperty("User-Agent", context.getString(R.string.audagent));
			}

			if(!userAgent.equalsIgnoreCase("")){
				connection.setRequestProperty("User-Agent", userAgent);
			}

			connection.setReadTimeout(timeoutMillis);
			connection.setConnectTimeout(timeoutMillis);

			String method = "POST";
			if(!post){
				method = "GET";
			}
			connection.setRequestMethod(method);
			connection.setDoInput(true);
			connection.setDoOutput(post); //for GET must be false

			// Reuses cookies held by the WebView CookieManager, so sessions are shared with any
			// WebView in the app.
			String cookie = CookieManager.getInstance().getCookie(surl);
			if(cookie!=null){
				connection.setRequestProperty("Cookie",cookie);
			}

			if(post){
				// The body must be written before connect and getResponseCode, which send the
				// request.
				OutputStream os = connection.getOutputStream();
				BufferedWriter writer = new BufferedWriter( new OutputStreamWriter(os, "UTF-8"));
				writer.write(encodeParams(params));

				writer.flush();
				writer.close();
				os.close();
			}

			connection.connect();

			int response = connection.getResponseCode();
			int len = connection.getContentLength();

			Log.d("debug","The response is: " + response);

			// Only a 200 response updates the stored cookie; the header may be absent, in which
			// case null is stored under "ck".
			if(response==200){
				connection.getHeaderFields();

				String sval= connection.getHeaderField("Set-Cookie");
				prefsEditor.putString("ck",sval);
				prefsEditor.commit();

			}

			String line;
			StringBuilder builder = new StringBuilder();

			// Codes from 200 to 399 are read from the normal stream and all others from the error
			// stream, so an error page is still returned as the body.
			if(response>=200 && response<400){
				is = connection.getInputStream();

			}else{
				is = connection.getErrorStream();
				if (is == null) throw new IOException("HTTP " + response + " with no body");
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));

			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}


			String tag = builder.toString();

			logMessage("Server Response = "+tag);

			return tag;

		} catch (MalformedURLException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		}finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		logMessage("returning = error");

		return "error";
	}

	public String fetchUrl(String surl, boolean post){
		return fetchUrl(surl,post, new HashMap<String, String>());
	}

	/**
	 * Pairs follow HashMap iteration order, which is unspecified, and a null key or value makes
	 * URLEncoder throw.
	 */
	public String encodeParams(HashMap<String,String> params) throws UnsupportedEncodingException{
		StringBuilder result = new StringBuilder();
		boolean first = true;

		for(Map.Entry<String, String> entry:params.entrySet()){
			if (first)
				first = false;
			else
				result.append("&");
			result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));

		}
		return result.toString();
	}

	/**
	 * secretKey must have at least 24 characters, since characters 8 to 23 form the 16-character
	 * key. Otherwise the exception is swallowed and cipher keeps its previous value, which may be
	 * null.
	 */
	public void initKey(){
		try{
			String key = secretKey.substring(8, 24);
			md5("gtalkpbx!13").substring(8, 24);
			cipher = new AesCipher(key,true);
		}catch(Exception e){}
	}

	public void hideKeyboard(View view){
		InputMethodManager ipm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		ipm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

	}

	public void writeLog(String value){
		// Appends each value as a new line and creates the file on first use.
		File TestFile = new File("sdcard/lite.txt");
		if (!TestFile.exists()){
			try {
				TestFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		BufferedWriter bufferedWriter;
		try {
			bufferedWriter = new BufferedWriter(new FileWriter(TestFile, true));

			bufferedWriter.append(value);
			bufferedWriter.newLine();
			bufferedWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void showNotification(String sTitle, String sMessage, String tickertext, Intent intent, boolean ongoing){
		showNotification(sTitle, sMessage, tickertext, intent, ongoing, notification_ID);
	}

	@SuppressWarnings("deprecation")
	public void showNotification(String sTitle, String sMessage, String tickertext, Intent intent, boolean ongoing, int NOTIF_ID){

		NotificationManagerCompat mNM = NotificationManagerCompat.from(context);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

		Resources res = context.getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(res, getNotificationIcon());

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
		.setCategory("call")
		.setContentTitle(sTitle)
		.setTicker(tickertext)
		.setLargeIcon(bitmap)
		.setColor(Color.parseColor(context.getString(R.color.primary)))
		.setContentText(sMessage)
		.setSmallIcon(getNotificationIcon())
		.setAutoCancel(true)
		.setContentIntent(contentIntent)
		.setDefaults(-1)
		.setPriority(0);



		Notification sNotification = notificationBuilder.build() ;

		// Assigning instead of or-ing replaces any flags the builder set; ongoing then adds
		// FLAG_ONGOING_EVENT so the user cannot swipe the notification away.
		sNotification.flags = Notification.FLAG_AUTO_CANCEL ;
		if (ongoing) sNotification.flags |= Notification.FLAG_ONGOING_EVENT ;

		mNM.notify(NOTIF_ID, sNotification);

		if(ongoing)		logMessage("running notification sent");
	}

	/**
	 * Returns false both when the field is false and when the JSON cannot be parsed or lacks the
	 * field.
	 */
	public boolean getJsonBoolean(String json,String var){
		boolean it = false;
		try {
			JSONObject jObject = new JSONObject(json);
			it = jObject.getBoolean(var);
		} catch(JSONException e){
			e.printStackTrace();
		}

		return it;
	}

	/**
	 * Returns "" if decryption fails or cipher was never built. The bytes are decoded with the
	 * platform default charset.
	 */
	public String decrypt(String val){
		String decrypted ="";
		try {
			decrypted = new String(cipher.decrypt(val));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decrypted;
	}

	/**
	 * Every value is stored as a string via getString, so nested objects and numbers arrive as
	 * text. If an element fails partway, the maps added so far are kept and returned.
	 */
	public ArrayList<HashMap<String,Object>> parseJsonList(String json,String var){
		parsed = new ArrayList<HashMap<String,Object>>();

		try {
			JSONObject obj = new JSONObject(json);
			JSONArray array = obj.getJSONArray(var);
			for(int i=0;i<array.length();i++){
				JSONObject item = array.getJSONObject(i);

				HashMap<String,Object> map = new HashMap<String,Object>();

				Iterator<String> keys = item.keys();
				while(keys.hasNext()){
					String key = String.valueOf(keys.next());
					Object value = item.getString(key);
					map.put(key, value);
				}

				parsed.add(map);
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return parsed;
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork == null) return false;

		return activeNetwork.isConnected();

	}

	public int getNotificationIcon() {

		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1){
			return R.drawable.notification;
		}else{
			return R.drawable.ic_launcher;
		}

	}

	/**
	 * An empty input is returned unchanged. A failure returns "", so a result of "" can mean
	 * either case.
	 */
	public String encrypt(String val){
		String encrypted = val;
		if(!val.equalsIgnoreCase("")){
			try {
				encrypted = AesCipher.bytesToHex(cipher.encrypt(val));
			} catch (Exception e) {
				e.printStackTrace();
				encrypted = "";
			}
		}
		return encrypted;
	}

	/**
	 * Any type is converted with toString; a missing key or bad JSON yields "".
	 */
	public String getJsonValue(String json,String var){
		String it = "";
		try {
			JSONObject jObject = new JSONObject(json);
			it = jObject.get(var).toString();
		} catch(JSONException e){			
			
		}
		return it;
	}

	public void cancelNotifications() {
		NotificationManagerCompat mNM = NotificationManagerCompat.from(context);
		mNM.cancelAll();
	}

	public void setUserAgent(String agent) {
		userAgent = agent;
	}

	/**
	 * Empty messages are skipped, and output depends on the debug resource read in the
	 * constructor.
	 */
	public void logDebug(String msg,String tag){
		try{
			if(debug){
				if(msg.length()!=0)	Log.d(tag,msg);
			}
		}catch(Exception e){

		}
	}

	public String md5(String s) {
		String returnStr = null;
		try { 
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i=0; i<messageDigest.length; i++)
				hexString.append(Integer.toHexString((0xFF & messageDigest[i]) | 0x100).substring(1,3));
			returnStr = hexString.toString();

		} catch (NoSuchAlgorithmException e) {

		}

		// Stays null only if the MD5 algorithm is unavailable.
		return returnStr;
	} 
	
	public void logMessage(String msg){
		try{
			if(debug){

				if(msg.length()!=0){
					Log.d(debugTag,msg);
					// The write_log resource additionally mirrors each message to the log file
					// through writeLog.
					if(context.getString(R.string.write_log).equalsIgnoreCase("1")){
						writeLog(msg);
					}
				}
			}
		}catch(Exception e){
			
		}
	}

	public void showToast(String msg){
		Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Strips every non-digit first, so "-12" becomes 12 and "a1b2" becomes 12. An input with no
	 * digits, or a number above Integer.MAX_VALUE, returns -1.
	 */
	public int parseIntSafe(String value){
		int num = -1;

		try{
			String cleared = stripNonDigits(value);
			Integer in = new Integer(cleared);

			num = Integer.parseInt(cleared);
		}catch(NumberFormatException e){
			Log.d("debug4",e.getMessage());
		}catch(Exception e){

		}
		return num;
	}

	public String stripNonDigits(
			final String input){

		return input.replaceAll("[^0-9]", "").trim();
	}

	/**
	 * E.g. "2#555" becomes "555"; any other string is returned as is.
	 */
	public String removeTwoHashPrefix(String string) {
		String fixed = string;
		if(string.startsWith("2#")){
			fixed = string.substring(2);
		}
		return fixed;
	}

}
