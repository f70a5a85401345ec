/*
 * Static helpers and shared state for the app: network checks, alert dialogs, GCM registration, a
 * JSON POST to the server, and saving or restoring login settings. The static email and password
 * feed the request body built by getDeviceJSONData, which postEvents sends to domainName plus the
 * given path, returning the reply body as a string. readData and saveData both go through
 * MainActivity.settings, so that preferences object must be set before either is called. Several
 * helpers report failures by showing an alert on the passed activity rather than throwing.
 */
package mwg.protowellness;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.google.android.gcm.GCMRegistrar;

import data.RelateData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Common {
	
	/**
	 * Base URL for postEvents; the request path is appended after a slash.
	 */
	public static String domainName = "http://10.0.0.150"; // domain名稱
	/**
	 * Read by getDeviceJSONData and sent in the user part of each non-android request, together
	 * with password.
	 */
	public static String email = "";
	public static String password = "";
	public static String token = "";
	public static String version = "0"; //1是一般版 0是簡單版
	public static LocationManager locationManager;
	public static String provider="";
	public static double[] loc = {0,0};
	public static boolean needRefresh = false;
	public static int menuSelectedIndex = 0;
	public static boolean manager = false;

	public static boolean isNetwork(Context context) { // 檢查是否有網路
		ConnectivityManager mConnectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean mobileNetwork=false,wifiNetwork=false;
		try {
			// getNetworkInfo returns null when the device lacks that network type, hence the null
			// checks; if the service lookup itself yields null, the catch leaves both flags false
			// and the method reports no network.
			mobileNetwork = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
					&& mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting(); //是否有連上手機網路
			wifiNetwork = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
					&& mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting(); //是否有連上WIFI
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		if (mobileNetwork || wifiNetwork)
			return true;
		return false;
	}
	/**
	 * Takes string resource ids, not text; the single button only closes the dialog.
	 */
	public static void alert(Context context, int message, int title) { // 顯示提醒訊息視窗
		AlertDialog.Builder dlg = new AlertDialog.Builder(context);
		dlg.setMessage(message);
		dlg.setTitle(title);
		dlg.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener(){ // 確定按鈕
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dlg.create().show();
	}
	/**
	 * checkDevice and checkManifest run first; registration is requested only when no registration
	 * id is stored yet, and because GCM registers asynchronously, the log right after register may
	 * print an empty id.
	 */
	public static void setGCM(Activity activity){
		GCMRegistrar.checkDevice(activity);
		GCMRegistrar.checkManifest(activity);
		if(GCMRegistrar.isRegistered(activity)){
			Log.d("info", GCMRegistrar.getRegistrationId(activity));
		}
		String register_id = GCMRegistrar.getRegistrationId(activity);
		if (register_id.equals("")) {
			GCMRegistrar.register(activity, "這裡請輸入剛剛申請的API的專案編號(Project Number)");  //這裡請輸入剛剛申請的API的專案編號(Project Number)
			Log.d("info", GCMRegistrar.getRegistrationId(activity));
		}else {
			Log.d("info", "already registered as" + register_id);
		}	
	}


	public static String postEvents(Activity activity,String type) {
		String result = "";
		DefaultHttpClient httpclient = new DefaultHttpClient();
		Log.i("postEvents","type: "+type);
		HttpPost httppost = new HttpPost(domainName + "/" + type);
		HttpResponse response = null;
		// If the entity cannot be built, the request is still executed, just without a body.
		try {
			// the request body holds the password, so it is not logged
			httppost.setEntity(new StringEntity(getDeviceJSONData(activity, type).toString()));
			httppost.setHeader("Content-Type", "application/json");
		} catch (UnsupportedEncodingException e) {
			Log.e("Error",""+e);
			e.printStackTrace();
		}
		
		try {
			response = httpclient.execute(httppost);
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Log.e("ClientProtocol",""+e);
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("IO",""+e);
		}
		if(response!=null){
			try {
				result = EntityUtils.toString(response.getEntity());
				recordData("Response", result);
				
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else {
			alert(activity,R.string.internet_error,R.string.warning);
		}
		// A new client is created on every call, so shutting down its connection manager here
		// releases its connections.
		httpclient.getConnectionManager().shutdown();
		return result;
	}
		
	
	/**
	 * For type "android" the result is an empty object; otherwise it is {"device":{name,
	 * vendor_id, os_vers, model, os, token}, "user":{email, password}}.
	 */
	private static JSONObject getDeviceJSONData(Activity activity,String type) {
		JSONObject jsonRequest = new JSONObject();
		JSONObject jsonObject = new JSONObject();
		JSONObject device_jsonObject = new JSONObject();
		String android_id = "";
		if(type.equals("android")){
			
		} else {
			try {
				device_jsonObject.put("name", android.os.Build.MODEL);
				android_id = Settings.Secure.getString(activity.getContentResolver(),Settings.Secure.ANDROID_ID);
				try {
					// vendor_id is a name-based UUID built from the ANDROID_ID bytes, so it stays
					// the same for a device across calls; the same value is stored in
					// RelateData._UUID.
					device_jsonObject.put("vendor_id", UUID.nameUUIDFromBytes(android_id.getBytes("utf8")));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					RelateData._UUID = UUID.nameUUIDFromBytes(android_id.getBytes("utf8")).toString();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				device_jsonObject.put("os_vers", android.os.Build.VERSION.RELEASE);
				device_jsonObject.put("model", android.os.Build.MODEL);
				device_jsonObject.put("os", "Android OS");
				device_jsonObject.put("token", "");
				jsonObject.put("email", email);
				jsonObject.put("password", password);
				// device and user are attached only after all their fields are set, so a
				// JSONException earlier leaves the request empty.
				jsonRequest.put("device", device_jsonObject);
				jsonRequest.put("user", jsonObject);	
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return jsonRequest;
	}
	private static void recordData(String label,String jsonStr) {
		System.out.println(label + " jsonStr:"+jsonStr);
	}
	/**
	 * Returns nothing, so callers cannot tell whether the no-network alert was shown.
	 */
	public static void checkNetwork(Activity activity){ //這樣就能只要使用這函數就會顯示沒有網路
		if(!isNetwork(activity)){
			alert(activity,R.string.no_network,R.string.warning);
		}
	}
	//隱藏頂端列
	public static void hideTopBar(Activity activity){
		 // Hides the status bar through a system UI flag, then hides the action bar.
		 activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		 activity.getActionBar().hide();
	}
	public static void readData(MainActivity	mainActivity){
		SharedPreferences settings = MainActivity.settings;
   	 	// An empty or missing saved ip means nothing was saved, and the form is left unchanged.
   	 	// The locals shadow Common's static email, password and version, so only the widgets
   	 	// change.
   	 	if(!settings.getString("ip", "").equals("")){
   	 		String ip = settings.getString("ip", "");
   	 		String email = settings.getString("email", "");
   	 		String password = settings.getString("password", "");
   	 		String version = settings.getString("version", "");
   	 		mainActivity.ip_txt.setText(ip);
   	 		mainActivity.id_txt.setText(email);
   	 		mainActivity.password_txt.setText(password);
   	 		// A missing or "0" version selects the simple version and "1" the normal one; any
   	 		// other value leaves both radio buttons unchanged.
   	 		if(version.equals("") || version.equals("0")){
   	 			mainActivity.radiobutton_simple.setChecked(true);
   	 			mainActivity.radiobutton_normal.setChecked(false);
   	 		} else if(version.equals("1")){
   	 			mainActivity.radiobutton_simple.setChecked(false);
   	 			mainActivity.radiobutton_normal.setChecked(true);
   	 		}
   	 	}
	}
	public static void saveData(MainActivity mainActivity,String ip,String email,String password,String version){
		//存起來
		SharedPreferences settings = MainActivity.settings;
		// commit writes synchronously; the four keys match those readData reads back.
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("ip", ip);
		editor.putString("email", email);
		editor.putString("password", password);
		editor.putString("version",version);
		editor.commit();
	}
	
}
