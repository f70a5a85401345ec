/*
 * Runs the login screen. It reads saved settings, shows the app version, and offers a server login
 * and a cloud login. The server login posts the credentials through Common.postEvents and parses
 * the JSON reply into an auth token, a role and a SiteFloor list kept in GlobalSave. It then picks
 * the next screen, writes the session values into the login_values SQLite table and starts
 * SocketService. Results go into static fields on Common and RelateData rather than being
 * returned, and SocketService is stopped each time this screen is created or restarted.
 */
package mwg.protowellness;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import data.CommonFunction;
import data.GlobalSave;
import data.MyBedDBHelper;
import data.MyDBHelper;
import data.PostJson;
import data.RelateData;
import data.SiteFloor;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.SocketService;

public class MainActivity extends FragmentActivity implements CompoundButton.OnCheckedChangeListener{
	/**
	 * Static handle to the live instance, set in onCreate; the click handlers pass it as the
	 * Context for Common calls and toasts.
	 */
	public static MainActivity mainActivity;
	public TextView txtview_version;
	public EditText id_txt;
	public EditText password_txt;
	public EditText ip_txt;
	
	public RadioButton radiobutton_simple;
	public RadioButton radiobutton_normal;
	
	private Button btn_exportlog;
	
	/**
	 * Diagonal screen size in inches, computed by getScreenWidthAndHeight and kept only in this
	 * field.
	 */
	private double _ScreenSize;
	private int _ScreenWidth;
	private int _Screenheight;
	
	/**
	 * Length of the bell sound in milliseconds, filled in by showSound from
	 * MediaPlayer.getDuration.
	 */
	private int i_SoundLength =0;
	private AudioManager audio;
	private MediaPlayer mMediaPlayer;
	
	private Thread SoundThread = null;
	
    /**
     * Preferences file "setting", opened in onCreate; being static, it is shared by every instance
     * of the class.
     */
    public static SharedPreferences settings;
    
    /**
     * Helper for the login_values table. It is null until openDB runs and must not be used after
     * closeDB, so addSQL, updateSQL, deleteSQL and getSQLDataExistForTitle only work between those
     * two calls.
     */
    private MyDBHelper DH = null;
    /**
     * Helper for the bed_values table, created by openBedDB; showBedSQL needs it set first.
     */
    private MyBedDBHelper BedDH = null;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);		
		// The policy only logs disk and network access on this thread (penaltyLog), so the
		// synchronous login request made in the click handler below is reported in logcat but not
		// blocked.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		setContentView(R.layout.main_activity);
		
		btn_exportlog = (Button) findViewById(R.id.btn_exportlog);
		btn_exportlog.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Writes the current logcat to a file through CommonFunction under the name
				// "temp", then confirms with a toast.
				CommonFunction.saveLogcatToFile(getApplicationContext(),"temp");
				Toast.makeText(getApplicationContext(), "Export logcat to file!",Toast.LENGTH_LONG).show();
			}});
		
		String fcmToken = FirebaseInstanceId.getInstance().getToken();
	    String fcmId = FirebaseInstanceId.getInstance().getId();
	    Log.i("FCM", "FCMtoken : " + fcmToken);
	    Log.i("FCM", "FCMid : " + fcmId);
	    
	    // The FCM token can be null or empty before registration completes; in that case any token
	    // already held in RelateData is kept rather than overwritten.
	    if(fcmToken!=null && !fcmToken.equals("")){
		    RelateData._notification_registration_token = fcmToken;
	    }
	    
	    // Called before the views are bound; on newer devices it may put the system settings
	    // screen on top of this one.
	    openPermission();
		txtview_version = (TextView) findViewById (R.id.txtview_version);
        PackageManager manager = this.getPackageManager();
        String versionName = "";
        try{
        	PackageInfo info = manager.getPackageInfo(
                    this.getPackageName(), 0);
        	versionName = info.versionName;
        }catch(PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        }
        // The label shows the package versionName, which stays empty if the package lookup fails,
        // followed by the upload_date string resource.
        txtview_version.setText("Ver. " + versionName + "    " + getResources().getText(R.string.upload_date));
        
    
		id_txt = (EditText) findViewById (R.id.id_txt);
		password_txt = (EditText) findViewById (R.id.password_txt);
	    
		ip_txt = (EditText) findViewById (R.id.ip_txt);

		radiobutton_simple = (RadioButton) findViewById(R.id.radio_simple);
		radiobutton_normal = (RadioButton) findViewById(R.id.radio_normal);

		// Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
		settings = getSharedPreferences("setting", 0);
		Common.readData(this);
		Common.checkNetwork(this);

		Common.hideTopBar(this);
		
		((GlobalSave)getApplicationContext())._ActionSheet_list.clear();
		
		Button login_btn = (Button) findViewById (R.id.login_btn);
		Button cloud_login_btn = (Button) findViewById (R.id.cloud_login_btn);
		RelativeLayout relativelayout_main = (RelativeLayout) findViewById (R.id.relativelayout_main);
	    LinearLayout linearlayout_login = (LinearLayout) findViewById (R.id.linearlayout_login);
	    // Raises the login form above its siblings in the RelativeLayout so it is drawn on top and
	    // receives touches.
	    relativelayout_main.bringChildToFront(linearlayout_login);
	    
	    getScreenWidthAndHeight();
	    
	    // Published only after the views are bound, so code that reaches the activity through
	    // these references finds the fields set.
	    mainActivity = this;
	    ((GlobalSave)getApplicationContext())._MainActivty = this;
		
		if(ip_txt.getText().equals("")){
			ip_txt.setText(Common.domainName);
		}
		login_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A flag of 0 marks a server login; the cloud handler sets 1.
				RelateData._cloudflag = 0;
				((GlobalSave)getApplicationContext())._BedsOnMap.clear();
				
				Intent intent = new Intent();
				// The socket server address comes from the trimmed field text passed through
				// getRealLoginIP.
				RelateData._GetSocketServerIP = CommonFunction.getRealLoginIP(ip_txt.getText().toString().trim());
					
			        String url = "http://" + CommonFunction.getRealLoginIP(ip_txt.getText().toString());
			        
					String email = id_txt.getText().toString();
					String password = password_txt.getText().toString();
					// The version code saved with the login is "0" for simple and "1" for normal,
					// the same codes onRadioButtonClicked uses. Nothing is saved unless exactly
					// one button is checked.
					if (radiobutton_simple.isChecked() && !radiobutton_normal.isChecked()) {
						Common.saveData(mainActivity, ip_txt.getText().toString(), email, password, "0"); 
					} 
					else if(!radiobutton_simple.isChecked() && radiobutton_normal.isChecked()){
						Common.saveData(mainActivity, ip_txt.getText().toString(), email, password, "1"); 
					}
					// An invalid URL skips the request entirely and only shows the connection
					// toast.
					if(URLUtil.isValidUrl(url)){
						Common.domainName = url;
						Common.email = email;
						Common.password = password;
						// postEvents gets only the activity and the path "sessions", so the three
						// Common fields must be assigned before it is called.
						String responseStr = Common.postEvents(mainActivity, "sessions");
						Log.i("responseStr (post資料到後端)", "responseStr received");
						
						try {
							// A reply that is not JSON, or that lacks auth_token, floors_pe or
							// role, throws JSONException. The catch then shows "Login failed!" and
							// nothing is launched, stored or started.
							JSONObject json = new JSONObject(responseStr);
							
							Common.token = json.getString("auth_token");
							String json_floors_pe = json.getString("floors_pe");
							int i_role = json.getInt("role");
							Log.i("responseStr (post資料到後端)", "json_floors_pe = "+json_floors_pe);
							
							// An empty array arrives as the literal text "[]". It skips parsing
							// and leaves whatever SiteFloor list GlobalSave already held.
							if(!json_floors_pe.equals("[]")){
								List<SiteFloor> SiteFloor = new ArrayList<SiteFloor>();
								JSONArray array = new JSONArray(json_floors_pe);
								for(int i = 0 ; i < array.length(); i++){
									JSONObject jsonObject = array.getJSONObject(i);
									int i_site_id = 0;
									String str_site_name = "";
									String s_floor_id = "";
									int i_zone_id = 0;
									String str_zone_name = "";
									// getString turns a JSON null into the text "null", so null
									// fields keep their defaults. For example,
									// {"site_id":null,"site_name":"A"} gives site id 0 and name
									// "A".
									if(!jsonObject.getString("site_id").equals("null")){
										i_site_id = Integer.parseInt(jsonObject.getString("site_id"));
									}
									if(!jsonObject.getString("site_name").equals("null")){
										str_site_name = jsonObject.getString("site_name");
									}
									if(!jsonObject.getString("floor_id").equals("null")){
										s_floor_id = jsonObject.getString("floor_id");
									}
									if(!jsonObject.getString("zone_id").equals("null")){
										i_zone_id = Integer.parseInt(jsonObject.getString("zone_id"));
									}
									if(!jsonObject.getString("zone_name").equals("null")){
										str_zone_name = jsonObject.getString("zone_name");
									}
									Log.i("responseStr (post資料到後端)", "i_site_id = "+i_site_id+" ; str_site_name = "+str_site_name
											+" ; s_floor_id = "+s_floor_id+" ;  i_zone_id = "+i_zone_id+" ; str_zone_name = "+str_zone_name);
									// The constructor arguments are in the order site id, site
									// name, floor id, zone id, zone name.
									SiteFloor.add(new SiteFloor(i_site_id,str_site_name,s_floor_id,i_zone_id,str_zone_name));
								}
								((GlobalSave)getApplicationContext())._SiteFloor = SiteFloor;
							}
							
							Log.i("MainActivity", "i_role = "+i_role);
							// A typed ID starting with "admin", or a role of 0, leads to the web
							// view with Common.manager set. Any other account opens a native
							// screen. For example, "nurse1" with role 2 goes native, while
							// "admin01" with role 2 goes to the web view.
							if(!id_txt.getText().toString().startsWith("admin") && i_role!=0){
			            		RelateData._auth_token = Common.token;
			                	RelateData._email = Common.email;
			                	RelateData._password = Common.password;
		                    	Common.menuSelectedIndex=0;
		                    	
		                    	CommonFunction.writeToLocalLog("w", Common.email + " Log in");
		                    	
		                    	// The intent gets a target class only when exactly one of the two
		                    	// radio buttons is checked.
		                    	if (radiobutton_simple.isChecked() && !radiobutton_normal.isChecked()) {
		                    		intent.setClass(getApplicationContext(), SimpleActivity.class);
		                    	}
		                    	else if(!radiobutton_simple.isChecked() && radiobutton_normal.isChecked()){
		                    		intent.setClass(getApplicationContext(), MapActivity.class);
		                    	}
			                }
			                else{
			                	Common.manager = true;
		                    	Common.menuSelectedIndex=0;
	
		                		// The email and token travel in the query string. The log lines
		                		// below print only the domain.
		                		WebViewActivity.webURL = Common.domainName + "/?email=" + Common.email + "&auth_token=" + Common.token;
				                RelateData._webURL = Common.domainName + "/?email=" + Common.email + "&auth_token=" + Common.token;
		                    	RelateData._auth_token = Common.token;
			                	RelateData._email = Common.email;
			                	RelateData._password = Common.password;
		                    	Log.i("WebViewActivity.webURL","WebViewActivity.webURL = "+Common.domainName + "/");
		                    	Log.i("RelateData._webURL","RelateData._webURL = "+Common.domainName + "/");
		                    	
		                    	CommonFunction.writeToLocalLog("w", Common.email + " Log in");
		                    	
			                	intent.setClass(getApplicationContext(), WebViewActivity.class);
							}
							
							RelateData._notification_account = Common.email;
							
							Log.d("post_notification_token", "RelateData._notification_account = "+RelateData._notification_account
									+" ; RelateData._notification_registration_token = "+RelateData._notification_registration_token);
							
							// Registers the stored FCM token for this account; the token is
							// whatever RelateData holds, which may be null if FCM gave none.
							PostJson.doPOSTJSON_notification_token(RelateData._notification_account,RelateData._notification_registration_token);
							// Builds mwg_logcat/map_bitmap on external storage. mkdirs also
							// creates any missing parent folder, and its result is not checked.
							File file = new File(Environment.getExternalStorageDirectory() + File.separator
				            		+"mwg_logcat"+ File.separator+ "map_bitmap");
				            //Environment.getExternalStorageDirectory() get phone storage
				            if (!file.exists()){
				            	file.mkdirs();
				            }
				            
				            Date now = new Date();
			
				            // The pattern puts underscores between the time fields instead of
				            // colons.
				            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
				            
				            
				            GlobalSave globalSave_now = ((GlobalSave)getApplicationContext());
				            globalSave_now._Now_Date_String = formatter.format(now);
				            Log.i("MainActivity", "globalSave_now._Now_Date_String = "+globalSave_now._Now_Date_String);
				           
				            GlobalSave globalSave_webview = ((GlobalSave)getApplicationContext());
				            globalSave_webview._login_auth_webview_url = Common.domainName + "/?email=" + Common.email + "&auth_token=" + Common.token;
				            
				            //bed_api url setting
				            RelateData._bed_api_url = Common.domainName + "/associated_beds_android?email=" + Common.email + "&auth_token=" + Common.token;
				            Log.w("MainActivity", "GlobalSave.login_auth_webview_url = "+Common.domainName + "/");
				            Log.w("MainActivity", "RelateData._bed_api_url = "+Common.domainName + "/associated_beds_android");
				            
				            // The next screen is requested before the database writes and the
				            // service start. The rest of this handler still runs to the end on
				            // this thread.
				            startActivity(intent);
				            
				            Log.i("MainActivity", "Start SocketService");
							Intent intent_service = new Intent(MainActivity.this, SocketService.class);
							
		                    // ANDROID_ID is stored with the other session values in the ANDROID_ID
		                    // row below.
		                    String android_id = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID); 
		                    
		                    
		                    // Must come before any of the SQL helpers, which use DH.
		                    openDB();

							// Each title is upserted: the existence check decides between insert
							// and update, so repeated logins keep one row per title. The first
							// login inserts SERVER_IP, and later logins overwrite its content.
							if(!getSQLDataExistForTitle("SERVER_IP")){
									addSQL("SERVER_IP",RelateData._GetSocketServerIP);
							}else{
									updateSQL("SERVER_IP",RelateData._GetSocketServerIP);
							}
							
							
							if(!getSQLDataExistForTitle("CLIENT_UUID")){
								// RelateData._UUID is not assigned in this class; whatever value
								// it holds at this point is stored.
								addSQL("CLIENT_UUID",RelateData._UUID);
						    }else{
						    		updateSQL("CLIENT_UUID",RelateData._UUID);
						    }
							
							
							if(!getSQLDataExistForTitle("BED_API")){
								addSQL("BED_API",RelateData._bed_api_url);
							}else{
									updateSQL("BED_API",RelateData._bed_api_url);
							}
							
							
							if(!getSQLDataExistForTitle("CLIENT_EMAIL")){
								addSQL("CLIENT_EMAIL",RelateData._email);
						    }else{
						    		updateSQL("CLIENT_EMAIL",RelateData._email);
						    }
							
							
							if(!getSQLDataExistForTitle("CLIENT_PASSWORD")){
								addSQL("CLIENT_PASSWORD",RelateData._password);
							}else{
									updateSQL("CLIENT_PASSWORD",RelateData._password);
							}
							
							
							if(!getSQLDataExistForTitle("LOGIN_TIME")){
								addSQL("LOGIN_TIME",globalSave_now._Now_Date_String);
							}else{
									updateSQL("LOGIN_TIME",globalSave_now._Now_Date_String);
							}
							
							
							if(!getSQLDataExistForTitle("ANDROID_ID")){
								addSQL("ANDROID_ID",android_id);
						    }else{
						    		updateSQL("ANDROID_ID",android_id);
						    }
							
							// Closes the helper opened above once all seven values are written.
							closeDB();
				            
							// The service is started last, after the session rows are in the
							// table.
							startService(intent_service);
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mainActivity, "Login failed!",Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(mainActivity, "Network error: Connection refused!",Toast.LENGTH_LONG).show();
					}
				// Runs after every click, including the invalid-URL path.
				Log.i("MainActivity", "RelateData._GetSocketServerIP = "+RelateData._GetSocketServerIP);
			}
		});
		
		
	    cloud_login_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A cloud login sends no request. It only saves the settings, stores the email in
				// RelateData and opens CloudNavigationDrawerActivity, without a token, database
				// writes or SocketService.
				RelateData._cloudflag = 1;
				Intent intent = new Intent();
				RelateData._GetSocketServerIP = CommonFunction.getRealLoginIP(ip_txt.getText().toString().trim());
				String url = "http://" + CommonFunction.getRealLoginIP(ip_txt.getText().toString());
				String email = id_txt.getText().toString();
				String password = password_txt.getText().toString();
				if (radiobutton_simple.isChecked() && !radiobutton_normal.isChecked()) {
					Common.saveData(mainActivity, ip_txt.getText().toString(), email, password, "0"); 
				} 
				else if(!radiobutton_simple.isChecked() && radiobutton_normal.isChecked()){
					Common.saveData(mainActivity, ip_txt.getText().toString(), email, password, "1"); 
				}
				RelateData._email = email;
				Log.i("MainActivity", "RelateData._GetSocketServerIP = "+RelateData._GetSocketServerIP);
				intent.setClass(getApplicationContext(), CloudNavigationDrawerActivity.class);
				startActivity(intent);
			}

	    });
	    CommonFunction.writeToLocalLog("w", "In Login Page");
	    Common.setGCM(this);
	    
	    // Stopping a service that is not running does not fail. Anything thrown is caught and
	    // ignored, so the login screen always finishes creating.
	    try {
			Intent intent = new Intent(MainActivity.this, SocketService.class);
			stopService(intent);
			Log.i("MainActivity", "onCreate() : stopService(intent)");
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Sets Common.version to the same "0" or "1" codes used with saveData. An event where the
	 * button ends up unchecked leaves the version unchanged.
	 */
	public void onRadioButtonClicked(View view) {
	    // Is the button now checked?
	    boolean checked = ((RadioButton) view).isChecked();

	    switch(view.getId()) {
	        case R.id.radio_simple:
	            if (checked)
	                Common.version = "0";
	                // The break belongs to the case, not to the if, so it runs whether or not the
	                // button is checked.
	                break;
	        case R.id.radio_normal:
	            if (checked)
	                Common.version = "1";
	                break;
	    }
	}

	
	
	/**
	 * A new helper is created on every call; the database file itself opens when
	 * getWritableDatabase or getReadableDatabase is first called on it.
	 */
	private void openDB() {
		DH = new MyDBHelper(this);
	}
	private void closeDB() {
		DH.close();
	}
	
	private void openBedDB() {
		BedDH = new MyBedDBHelper(this);
	}
	private void closeBedDB() {
		BedDH.close();
	}
	
	/**
	 * Inserts a new row without checking for an existing one, so callers check
	 * getSQLDataExistForTitle first to avoid duplicate titles. Both arguments must be non-null
	 * because toString is called on them.
	 */
	private void addSQL(String title,String content){
		
		SQLiteDatabase db =  DH.getWritableDatabase();
		
	    // set data
	    ContentValues newValues = new ContentValues();
	    newValues.put("_title", title.toString());
	    newValues.put("_content", content.toString());

	    
	    // insert new data
	    db.insert("login_values", null, newValues);
	}

	/**
	 * Changes only _content, in every row whose _title matches. If no row matches, nothing
	 * changes.
	 */
	private void updateSQL(String title,String content){
		SQLiteDatabase db = DH.getWritableDatabase();
		
	    ContentValues updateValues = new ContentValues();
	    updateValues.put("_content", content);

	    
	    // update data
	    String where = "_title=?";
	    db.update("login_values", updateValues, where, new String[]{title});
	}
	
	/**
	 * Removes every row whose _title matches.
	 */
	private void deleteSQL(String title){
		SQLiteDatabase db = DH.getWritableDatabase();
		
	    // delete data
	
	    String where = "_title=?";
	    
	    db.delete("login_values", where, new String[]{title});
	}
	
	/**
	 * Returns true when at least one row has the title. The cursor is closed before returning.
	 */
	private boolean getSQLDataExistForTitle(String title){
		//Get data for title
		boolean existflag = false;
		String query = "SELECT * FROM login_values WHERE _title = ?";
	    SQLiteDatabase db = DH.getReadableDatabase();
	    Cursor cursor = db.rawQuery(query, new String[]{title});
	    
	    int i_count=cursor.getCount();
	    
	    if (i_count>0) {
	    	existflag = true;
	    	}
	    cursor.close();
	    return existflag;
	}
	
	/**
	 * Dumps every bed_values row to the warning log as "id: bedid, resident,", one row per line;
	 * BedDH must already be open.
	 */
	private void showBedSQL(){	
		SQLiteDatabase db = BedDH.getReadableDatabase();
		// 遊標物件
		Cursor cursor = db.query("bed_values",
		         new String[]{"_id","_bedid","_resident"}, null,null,
		         null, null, null);
		
		StringBuilder result = new StringBuilder("RESULT: \n");
		while(cursor.moveToNext()) {
		int id = cursor.getInt(0);
		String bedid = cursor.getString(1);
		String resident = cursor.getString(2);
		result.append(id).append(": ");
		result.append(bedid).append(", ");
		result.append(resident).append(", ");
		result.append("\n");
		}
		Log.w("showBedSQL()", result.toString());
		 
	}
		 
	 
	 /**
	  * Stores the pixel size and density in RelateData for other screens and computes the diagonal
	  * in inches.
	  */
	 private  void getScreenWidthAndHeight(){
			  
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			_ScreenWidth = dm.widthPixels;//螢幕寬 pixls
			_Screenheight = dm.heightPixels;//螢幕高 pixls
			RelateData._ThisDeviceScreenWidth = _ScreenWidth;
			RelateData._ThisDeviceScreenHeight = _Screenheight;
			Log.i("getScreenWidthAndHeight()", "RelateData._ThisDeviceScreenWidth = "+RelateData._ThisDeviceScreenWidth+" ; RelateData._ThisDeviceScreenHeight = "+RelateData._ThisDeviceScreenHeight);
			RelateData._ThisDeviceScreenDensity = dm.density;
			Log.i("getScreenWidthAndHeight()", "RelateData._ThisDeviceScreenDensity = "+RelateData._ThisDeviceScreenDensity);
			// The pixel diagonal divided by 160 × density gives inches. For example, 1080×1920 at
			// density 3.0 gives sqrt(1166400+3686400) ≈ 2202.9 px, divided by 480 ≈ 4.59 inches.
			_ScreenSize = (java.lang.Math.sqrt((java.lang.Math.pow(_ScreenWidth, 2))+
					(java.lang.Math.pow(_Screenheight,2))))/(160*dm.density);
			 
	 }
    
    @Override
	public void onResume() {
		super.onResume();
		// The saved settings are reloaded on resume only on API 18 and lower; onCreate reads them
		// on every version.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Common.readData(this);
		}
		Common.checkNetwork(this);
	}
    
    @Override
	public void onRestart() {
        super.onRestart();
        try {
			// When the user comes back to this screen, the action sheet list is cleared and the
			// socket service stopped, as in onCreate. Any exception is ignored.
			CommonFunction.writeToLocalLog("w", "In Login Page");
			((GlobalSave)getApplicationContext())._ActionSheet_list.clear();
			Intent intent = new Intent(MainActivity.this, SocketService.class);
			stopService(intent);
			Log.i("MainActivity", "onRestart() : stopService(intent)");
		} catch (Exception e) {
	
		}
		
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// The back key ends the whole process, so the super call below only ever handles other
    	// keys.
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		Log.i("MainActivity", "Back !");
    		CommonFunction.writeToLocalLog("w", "Quit App");
    	    android.os.Process.killProcess(android.os.Process.myPid());
    	    System.exit(0);
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    private void showCustomAlertDialog() {

        // This dialog is tied to the activity, uses the default window type and can be dismissed
        // by the user.
        final Dialog dialog = new Dialog(MainActivity.this);  

        Window window = dialog.getWindow();  

        WindowManager.LayoutParams lp = window.getAttributes();  
        lp.x = 0;  
        lp.y = 0;  

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        View layout = inflater.inflate(R.layout.custom_alert_dialog, null);  

        ImageView imgview_icon = (ImageView) layout.findViewById(R.id.imgview_icon);
        TextView txtview_alert = (TextView) layout.findViewById(R.id.txtview_alert);
        Button btn_exit = (Button) layout.findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(new View.OnClickListener(){
        	
        	@Override
            public void onClick(View arg0) {
        		dialog.cancel();
        		
            }});
        // Replaces the default window background so only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        
        // requestWindowFeature must come before setContentView, or Android throws when the feature
        // is requested.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);  
        // Applies lp, with its x and y offsets set to zero, to the dialog window.
        dialog.onWindowAttributesChanged(lp);

        // The size is in raw pixels, not dp, so it looks different on screens of different
        // density.
        window.setLayout(600, 420); 
        
        dialog.setCancelable(true);
        dialog.show(); 
}
    private void showCustomAlertDialog(String alert_message,final int data_bed_count,int int_json_size) {

        // Built on the application context with the system alert window type, so it can appear
        // without an activity; on newer devices this relies on the overlay permission that
        // openPermission asks for.
        final Dialog dialog = new Dialog(getApplicationContext());  

        Window window = dialog.getWindow();  

        WindowManager.LayoutParams lp = window.getAttributes();  
        lp.x = 0;  
        lp.y = 0;  

        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        View layout = inflater.inflate(R.layout.custom_alert_dialog, null);  

        TextView txtview_alert = (TextView) layout.findViewById(R.id.txtview_alert);
        ImageView imgview_icon = (ImageView) layout.findViewById(R.id.imgview_icon);
        // The message argument fills the text, and the icon is set to the red pause drawable.
        txtview_alert.setText(alert_message);
        imgview_icon.setImageResource(R.drawable.pause_red);
        Button btn_exit = (Button) layout.findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(new View.OnClickListener(){
        	
        	@Override
            public void onClick(View arg0) {
        		dialog.cancel();
           }});
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);  
        dialog.onWindowAttributesChanged(lp);

        window.setLayout(600,540); 
        
        // Not cancelable, so back and outside touches leave it open; only btn_exit closes it.
        dialog.setCancelable(false);
        dialog.show(); 
}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
	}
	private void showSound(){
		
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// MediaPlayer.create returns a player loaded with the push_bell_b sound.
		mMediaPlayer = MediaPlayer.create(this, R.raw.push_bell_b);
			
		//設置聲音的型態為串流
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setLooping(false);
		//取得聲音長度
		i_SoundLength = mMediaPlayer.getDuration();
		Log.i("i_SoundLength", "i_SoundLength = "+i_SoundLength);
		try {
			mMediaPlayer.prepare();
		} catch (IllegalStateException e) {
		} catch (IOException e) {
		}
		Log.i("mMediaPlayer", "mMedialayer start !");
		//播出聲音
		mMediaPlayer.start();
		
		
		// The player releases itself when playback ends, after which mMediaPlayer still points at
		// the released instance.
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			   @Override
			   public void onCompletion(MediaPlayer mp) {
			      mp.release();
			   }
			  });
	}
	/**
	 * On Android 6.0 and later, if the app cannot draw overlays, it shows a toast and opens the
	 * system overlay-permission screen. The user comes back to this activity from there.
	 */
	private void openPermission(){
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
		    if (!Settings.canDrawOverlays(this)) {   
		    	Toast.makeText(getApplicationContext(), "請確認開啟浮動視窗權限(否->是)",Toast.LENGTH_LONG).show();
		    	Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
		    	startActivity(intent);
		}
		    
	}
	}
}
