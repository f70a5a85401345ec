/*
 * Runs the bed-monitoring map screen. It shows one pager page per site floor, with a downloaded
 * floor bitmap and a draggable icon-and-label marker for each bed on that floor. It recolours
 * markers from status and priority values that arrive as broadcasts or socket lines. It raises
 * alert dialogs with a repeating bell, and every four seconds it checks that the socket service
 * process is running. onCreate starts a bed-list request and a map download task; putMap and
 * loadAry_new then fill static lists whose index i describes page i, and ViewPagerAdapter and
 * ViewPagerFragment read those lists. Markers are found later by view id: the icon uses the bed id
 * and the label uses the bed id plus 1000.
 */
package mwg.protowellness;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.image.SmartImageView;

import data.BedsAlert;
import data.BedsApi;
import data.BedsOnMap;
import data.BedsStatus;
import data.CommonFunction;
import data.GlobalSave;
import data.OnZoomPinchListener;
import data.PostJson;
import data.RelateData;
import data.SiteFloor;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import service.SocketService;

public class MapActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener{
	/**
	 * Set to the newest instance in onCreate. The static helpers need it because they have no
	 * instance: createBeds_new uses it as the Context for new views, and putMap, putBedonMap and
	 * MyTask pass it to their tasks.
	 */
	static  MapActivity mapActivity;
	
	/**
	 * Kept static so that the static moveBed can write dragged coordinates back into the
	 * application's _BedsOnMap list.
	 */
	private static GlobalSave _globalSave;

	/**
	 * MyTask issues its periodic bed-list request only while this is true.
	 */
	public Boolean loaded = false;
	private Boolean timerEnable = false;
	/**
	 * Created by TimerStart and cancelled and cleared by TimerStop, with timerEnable tracking
	 * which of the two ran last.
	 */
	Timer timer=null;
	
	public		SmartImageView mapcontainerView;
	public String mapurl;
	public TextView tipTxt;
	/**
	 * Target of createBeds and cleanBeds.
	 */
	ZoomableRelativeLayout mapLayout; // new mapLayout for Test.
	/**
	 * Static and reassigned each time a ViewPagerFragment builds its view, so it points at the
	 * most recently created page. The receiver adds any bed it cannot find to this layout.
	 */
	static ZoomableRelativeLayout mapLayout_new; //new mapLayout for Test.
	
	ScaleGestureDetector scaleGestureDetector;
	 
	/**
	 * Normal-priority icons, indexed directly by status for statuses below 100. The array has 16
	 * entries, so such a status must be 0 to 15. Statuses 13, 14 and 15 reuse the enter, exit and
	 * lying icons of 3, 5 and 7.
	 */
	static int[] bedImages={ R.drawable.question_sign,
			R.drawable.not_in_bed, 
			R.drawable.right_enter,
			R.drawable.right_enter, 
			R.drawable.in_bed, 
			R.drawable.right_exit,
			R.drawable.right_exit, 
			R.drawable.right_lying, 
			R.drawable.right_lying, 
			R.drawable.back_rise, 
			R.drawable.foot_rise,
			R.drawable.back_foot_rise, 
			R.drawable.sit_up, 
			R.drawable.right_enter,
			R.drawable.right_exit, 
			R.drawable.right_lying};
	
	/**
	 * Same order as bedImages. setImageViewResource uses it for priority 2 and above, and both
	 * custom alert dialogs use it for every alert icon below 100.
	 */
	static int[] redBedImages= { R.drawable.question_sign_red,
			R.drawable.not_in_bed_red, 
			R.drawable.right_enter_red,
			R.drawable.right_enter_red, 
			R.drawable.in_bed_red, 
			R.drawable.right_exit_red,
			R.drawable.right_exit_red, 
			R.drawable.right_lying_red, 
			R.drawable.right_lying_red, 
			R.drawable.back_rise_red, 
			R.drawable.foot_rise_red,
			R.drawable.back_foot_rise_red, 
			R.drawable.sit_up_red, 
			R.drawable.right_enter_red,
			R.drawable.right_exit_red, 
			R.drawable.right_lying_red};
	
	/**
	 * Same order as bedImages, used by setImageViewResource when priority is exactly 1.
	 */
	static int[] orangeBedImages={ R.drawable.question_sign_orange,
			R.drawable.not_in_bed_orange, 
			R.drawable.right_enter_orange,
			R.drawable.right_enter_orange, 
			R.drawable.in_bed_orange, 
			R.drawable.right_exit_orange,
			R.drawable.right_exit_orange, 
			R.drawable.right_lying_orange, 
			R.drawable.right_lying_orange, 
			R.drawable.back_rise_orange, 
			R.drawable.foot_rise_orange,
			R.drawable.back_foot_rise_orange, 
			R.drawable.sit_up_orange, 
			R.drawable.right_enter_orange,
			R.drawable.right_exit_orange, 
			R.drawable.right_lying_orange};


	/**
	 * Index i of list_SiteFloor, list_MapBitmap and list_BedsOnMap must describe the same floor
	 * page. The adapter takes its page count from list_MapBitmap and reads list_SiteFloor at each
	 * position. The fragment reads the bitmap and the bed group at the same index.
	 */
	private static List<SiteFloor> list_SiteFloor = new ArrayList<SiteFloor>();
	private static List<Bitmap> list_MapBitmap = new ArrayList<Bitmap>();
	private static List<BedsOnMap> list_BedsOnMap = new ArrayList<BedsOnMap>();

	/**
	 * The four actions mReceiver handles: a single bed update, a bed list from the API, a new
	 * token with its bed-API URL, and a request to close this screen.
	 */
	public static final String mBroadcastDataAction = "mwg.protowellness.beddata";
	public static final String mBroadcastApiAction = "mwg.protowellness.bedapi";
	public static final String mBroadcastNewToken = "mwg.protowellness.newtoken";
	public static final String mBroadcastCloseAction = "mwg.protowellness.action.close";
	
	private IntentFilter mIntentFilter;
	private IntentFilter mApiIntentFilter;
	private IntentFilter mTokenIntentFilter;
	private IntentFilter mCloseIntentFilter;

	private ViewPager mPager;
	private ViewPagerAdapter mAdapter;

	NavigationTabs NaviTabs;

	private MediaPlayer mMediaPlayer;
	
	/**
	 * Holds the last line read by getSocket; handler message 1 shows it in a toast.
	 */
	private String str_getSocket = ".";
	
	private Thread getSocketThread = null;

	private boolean bool_getSocket = true;
	
	private Thread detectSocketThread = null;

	private Socket mSocket = null;

	/**
	 * Gates the bell. showSound returns early while this is false. It becomes true when an alert
	 * dialog is shown and false when that dialog's Exit is pressed.
	 */
	private boolean bool_isShowAlertDialog = false;
	
	/**
	 * These hold the status of whichever bed updateBedStatus handled last, not one value per bed.
	 * updateBedStatus compares against them to skip a repeated redraw or alert.
	 */
	private int i_previousBedStatusForAlertDialog = 0;
	private int i_previousBedStatusForImage = 0;
	
	/**
	 * Playback length in milliseconds, recorded by showSound. The bell loops wait this long plus
	 * one second between plays.
	 */
	private int i_SoundLength = 0;
	private Thread SoundThread = null;

	/**
	 * Written by getSocket or the receiver before a handler message is posted, so handler cases 3
	 * and 4 read the most recent parsed alert or status.
	 */
	private BedsAlert BedsAlert_bedsAlert = null;
	private BedsStatus BedsStatus_bedsStatus = null;
	/**
	 * Both fields are volatile because the watcher thread reads them while lifecycle callbacks on
	 * the main thread write them. A loop keeps running only while the flag is set and the field
	 * still names that thread, so clearing or replacing either field ends the old loop at its next
	 * check.
	 */
	private volatile boolean detectServiceFlag = true;
	private volatile Thread detectServiceThread;

	/**
	 * Created during field initialisation on the main thread, so messages sent from getSocket's
	 * worker thread are handled there. Codes: 1 shows the last socket line, 2 shows "Connected!",
	 * 3 raises the stored alert, and 4 applies the stored bed status.
	 */
	private Handler getSocketHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch(msg.what){

			case 1:

				Toast.makeText(MapActivity.this, "Socket receive :" + str_getSocket, Toast.LENGTH_LONG).show();
				break;

			case 2:

				Toast.makeText(MapActivity.this, "Connected!", Toast.LENGTH_LONG).show();
				break;

			case 3:

				// Closes any earlier alert and its bell before a new one opens. Exceptions are
				// swallowed, which covers d_alertDialog or mMediaPlayer still being null before
				// the first alert.
				try{
					d_alertDialog.dismiss();
					mMediaPlayer.stop();

				}catch(Exception e){

				}

				_km = (KeyguardManager) getApplicationContext()
						.getSystemService(KEYGUARD_SERVICE);
				// When the keyguard is up, the lock-mode dialog is used, because it carries window
				// flags that let it appear over the lock screen and turn the screen on.
				if (_km.inKeyguardRestrictedInputMode()) {

					KeyguardManager.KeyguardLock _kk;
					_kk = _km.newKeyguardLock("protowellness");
					_kk.disableKeyguard();

					PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
					// A full wake lock with ACQUIRE_CAUSES_WAKEUP lights the screen when acquired.
					// It is released right after the bell thread starts.
					final PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "protowellness");
					wakeLock.acquire();

					// The alert's status and priority arrive as strings, and a non-numeric value
					// makes parseInt throw here.
					showCustomAlertDialog_lockMode(BedsAlert_bedsAlert.alert, Integer.parseInt(BedsAlert_bedsAlert.status), Integer.parseInt(BedsAlert_bedsAlert.priority));
					bool_isShowAlertDialog = true;

					// Plays the bell three times, waiting for the clip length plus one second
					// after each play. For a 2000 ms clip, the plays start about 3 s apart. Once
					// Exit clears bool_isShowAlertDialog, the remaining calls to showSound do
					// nothing.
					SoundThread = new Thread(new Runnable() {
						@Override
						public void run() {

							for(int i = 0;i < 3;i++){

								showSound();

								try {

									SoundThread.sleep(i_SoundLength + 1000);

								} catch (InterruptedException e) {

									e.printStackTrace();
								}

							}
							SoundThread = null;
						}
					});
					SoundThread.start();

					wakeLock.release();

				}else{

					showCustomAlertDialog(BedsAlert_bedsAlert.alert, Integer.parseInt(BedsAlert_bedsAlert.status), Integer.parseInt(BedsAlert_bedsAlert.priority));
					bool_isShowAlertDialog = true;

					SoundThread = new Thread(new Runnable() {
						@Override
						public void run() {

							for(int i = 0;i < 3;i++){

								showSound();

								try {

									SoundThread.sleep(i_SoundLength + 1000);

								} catch (InterruptedException e) {

									e.printStackTrace();
								}

							}
							SoundThread = null;
						}
					});
					SoundThread.start();

				}

				break;

			case 4:

				Log.i("BedsStatus_bedsStatus.bed", "BedsStatus_bedsStatus.bed = " + Integer.parseInt(BedsStatus_bedsStatus.bed));

				// Each bed icon's view id is its bed id. If no marker with that id exists yet,
				// findViewById returns null.
				SmartImageView siv = (SmartImageView) findViewById(Integer
						.parseInt(BedsStatus_bedsStatus.bed));

				setImageViewResource(siv, Integer.parseInt(BedsStatus_bedsStatus.status), Integer.parseInt(BedsStatus_bedsStatus.priority));

				break;
			}
			super.handleMessage(msg);
		}

	};
	/**
	 * Registered in onResume under four filters and unregistered in onPause, so broadcasts are
	 * handled only while this screen is in the foreground.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if(intent.getAction().equals(mBroadcastDataAction)){

				try{
					// A missing marker leaves siv or tv null, and the resulting
					// NullPointerException from the setters is caught and logged, so the update is
					// dropped.
					BedsStatus_bedsStatus = CommonFunction.showBedJSONMap(intent.getStringExtra("BedData"));

					Log.i("BroadcastReceiver", "(mBroadcastDataAction) \u57f7\u884cmReceiver");
					Log.i("BedsStatus_bedsStatus.bed", "BedsStatus_bedsStatus.bed = " + Integer.parseInt(BedsStatus_bedsStatus.bed));
					CommonFunction.writeToLocalLog("w","exec mReceiver: BedsStatus_bedsStatus.bed = " + 
							Integer.parseInt(BedsStatus_bedsStatus.bed) + " ; BedsStatus_bedsStatus.status = " + 
							Integer.parseInt(BedsStatus_bedsStatus.status) + " ; BedsStatus_bedsStatus.priority = " +
							Integer.parseInt(BedsStatus_bedsStatus.priority));

					final SmartImageView siv = (SmartImageView) findViewById(Integer.parseInt(BedsStatus_bedsStatus.bed));
					// The label id is the bed id plus 1000, as set in createBeds_new. For example,
					// bed 12 has icon id 12 and label id 1012.
					final TextView tv = (TextView) findViewById(Integer.parseInt(BedsStatus_bedsStatus.bed) + 1000);

					setImageViewResource(siv, Integer.parseInt(BedsStatus_bedsStatus.status), Integer.parseInt(BedsStatus_bedsStatus.priority));
					setTextViewResource(tv, Integer.parseInt(BedsStatus_bedsStatus.priority));

					Integer.parseInt(BedsStatus_bedsStatus.status);

				}catch(NullPointerException e){

					e.printStackTrace();

				}

			}else if(intent.getAction().equals(mBroadcastApiAction)){

				String str_bedapi = intent.getStringExtra("BedApi");

				Log.i("BroadcastReceiver", "(mBroadcastApiAction) \u57f7\u884cmReceiver");
				Log.i("str_bedapi", "str_bedapi = " + str_bedapi);

				List<BedsApi> list_BedsApi = new ArrayList<BedsApi>();

				try {

					// Only a body exactly equal to this doctype string is skipped. Any other text
					// goes to the parser, and a parse failure is caught, leaving the list empty so
					// the loop does nothing.
					if(!str_bedapi.equals("<!DOCTYPE html>")){

						list_BedsApi = CommonFunction.showBedsApiJSON(str_bedapi);
					}

				} catch (Exception e) {

					e.printStackTrace();
				}

				for(int i = 0;i < list_BedsApi.size();i++){

					Log.i("list_BedsApi", "list_BedsApi.get(" + i + ").id = " + list_BedsApi.get(i).id + " ; list_BedsApi.get(" + i + ").status = " +list_BedsApi.get(i).status+ " ; list_BedsApi.get(" + i + ").priority = " + list_BedsApi.get(i).priority);

					try{

						SmartImageView siv = (SmartImageView) findViewById(Integer.parseInt(list_BedsApi.get(i).id));
						TextView tv = (TextView) findViewById(Integer.parseInt(list_BedsApi.get(i).id) + 1000);

						// The API reports a missing status or priority as the literal string
						// "null", and such entries leave the marker unchanged.
						if(!list_BedsApi.get(i).status.equals("null") && !list_BedsApi.get(i).priority.equals("null")){

							setImageViewResource(siv, Integer.parseInt(list_BedsApi.get(i).status), Integer.parseInt(list_BedsApi.get(i).priority));
							setTextViewResource(tv, Integer.parseInt(list_BedsApi.get(i).priority));

						}

					} catch(NullPointerException e){

						e.printStackTrace();
						createBeds_new(Integer.parseInt(list_BedsApi.get(i).id),
								list_BedsApi.get(i).resident, Integer.parseInt(list_BedsApi.get(i).x) * (RelateData._ThisDeviceScreenWidth / 768f),
								Integer.parseInt(list_BedsApi.get(i).y) * (RelateData._ThisDeviceScreenHeight / 1024f),
								Integer.parseInt(list_BedsApi.get(i).status), Integer.parseInt(list_BedsApi.get(i).priority), 
								Integer.parseInt(list_BedsApi.get(i).siteId), Integer.parseInt(list_BedsApi.get(i).zoneId),
								mapLayout_new,
								i,
								i,
								list_BedsApi.size() //beds count on this page
								);

					} 

				}

			}else if(intent.getAction().equals(mBroadcastNewToken)){

				String str_token = intent.getStringExtra("NewToken");

				Log.i("BroadcastReceiver", "(mBroadcastNewToken) \u57f7\u884cmReceiver");
				Log.i("str_token", "str_token received");

				// Both the Common and RelateData copies of the token are replaced, so later URLs
				// built from either carry the new token.
				Common.token = str_token;
				RelateData._auth_token = str_token;

				Log.i("Common.token", "Common.token updated");
				Log.i("RelateData._auth_token", "RelateData._auth_token updated");

				String str_bedapiurl = intent.getStringExtra("BedApiUrl");

				GlobalSave globalSave = (GlobalSave)getApplicationContext();
				// Rebuilds the web view login URL from the domain, email and new token.
				globalSave._login_auth_webview_url = Common.domainName + "/?email=" + Common.email + "&auth_token=" + Common.token;

				// The watcher threads in onStart and onRestart pass this URL as BED_API when they
				// restart SocketService.
				RelateData._bed_api_url = str_bedapiurl;

				Log.i("globalSave._login_auth_webview_url", "globalSave._login_auth_webview_url updated");
				Log.i("RelateData._bed_api_url", "RelateData._bed_api_url = " + RelateData._bed_api_url);

			}else if(intent.getAction().equals(mBroadcastCloseAction)){

				Log.i("BroadcastReceiver", "(mBroadcastCloseAction) \u57f7\u884cmReceiver");
				Log.i("BroadcastReceiver", "Close MapActivity");

				// Lets another component close this screen by broadcast.
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.map_activity_new);

		// When the launch only brought an existing task to the front, this instance finishes at
		// once. The return skips clearing the shared static lists and reassigning mapActivity.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}

		// These lists are static and outlive earlier instances. Without clearing them, new bitmaps
		// would be appended after old ones and page indexes would no longer match list_SiteFloor.
		list_MapBitmap.clear();
		list_BedsOnMap.clear();

		this._globalSave = ((GlobalSave) this.getApplicationContext());

		// The filters are only built here. onResume registers them and onPause unregisters them.
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(mBroadcastDataAction);

		mApiIntentFilter = new IntentFilter();
		mApiIntentFilter.addAction(mBroadcastApiAction);

		mTokenIntentFilter = new IntentFilter();
		mTokenIntentFilter.addAction(mBroadcastNewToken);

		mCloseIntentFilter = new IntentFilter();
		mCloseIntentFilter.addAction(mBroadcastCloseAction);

		Common.hideTopBar(this);
		Common.checkNetwork(this);
		mapActivity = this;
		GlobalSave globalSave = (GlobalSave) getApplicationContext();

		Log.i("MapActivity", "globalSave._SiteFloor.size() = " + globalSave._SiteFloor.size());

		// The same list object as the application's _SiteFloor, not a copy, so the adapter sees
		// any later change to it.
		list_SiteFloor = globalSave._SiteFloor;

		CommonFunction.writeToLocalLog("w","In Map Page : email = " + RelateData._email);

		final RadioButton radioButton1 = (RadioButton) findViewById(R.id.button_1);
		final RadioButton radioButton2 = (RadioButton) findViewById(R.id.button_2);
		final RadioButton radioButton3 = (RadioButton) findViewById(R.id.button_3);
		final RadioButton radioButton4 = (RadioButton) findViewById(R.id.button_4);

		// Restores the tab highlight from Common.menuSelectedIndex, which onCheckedChanged updates
		// on each tab change. Values outside 0 to 3 leave every button unchecked.
		switch(Common.menuSelectedIndex)
		{
		case 0:
			radioButton1.setChecked(true);
			radioButton2.setChecked(false);
			radioButton3.setChecked(false);
			radioButton4.setChecked(false);
			break;
		case 1:
			radioButton1.setChecked(false);
			radioButton2.setChecked(true);
			radioButton3.setChecked(false);
			radioButton4.setChecked(false);
			break;
		case 2:
			radioButton1.setChecked(false);
			radioButton2.setChecked(false);
			radioButton3.setChecked(true);
			radioButton4.setChecked(false);
			break;
		case 3:
			radioButton1.setChecked(false);
			radioButton2.setChecked(false);
			radioButton3.setChecked(false);
			radioButton4.setChecked(true);
			break;
		default:
			break;
		}

		// In the manager branch, the button stores a URL built from the server IP, email and token
		// in both WebViewActivity.webURL and RelateData._webURL, finishes this screen and opens
		// the web view.
		radioButton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if(Common.manager){ //Manager

					WebViewActivity.webURL = "http://" + RelateData._GetSocketServerIP + "/?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token;
					RelateData._webURL = "http://" + RelateData._GetSocketServerIP + "/?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token;
					Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
					finish();
					startActivity(intent);

				}else{ //RN

					Intent intent = new Intent(getApplicationContext(), MapActivity.class);

				}

				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});

		// Paths by role: button 2 opens /users for a manager and / otherwise, button 3 opens /pan
		// or /residents_state/index, and button 4 opens /option_key/index or /residents.
		radioButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if(Common.manager){ //Manager

					WebViewActivity.webURL = "http://" + RelateData._GetSocketServerIP + "/users" + "?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token;
					RelateData._webURL = "http://" + RelateData._GetSocketServerIP + "/users" + "?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token;
					Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
					finish();
					startActivity(intent);

				}else{ //RN

					WebViewActivity.webURL = "http://" + RelateData._GetSocketServerIP + "/" + "?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token;
					RelateData._webURL = "http://" + RelateData._GetSocketServerIP + "/" + "?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token;
					Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
					finish();
					startActivity(intent);

				}

				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});

		radioButton3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if(Common.manager){ //Manager

					WebViewActivity.webURL = "http://" + RelateData._GetSocketServerIP + "/pan" + "?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token;
					RelateData._webURL = "http://" + RelateData._GetSocketServerIP + "/pan" + "?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token;
					Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
					finish();
					startActivity(intent);

				}else{ //RN

					WebViewActivity.webURL = "http://" + RelateData._GetSocketServerIP + "/residents_state/index" + "?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token;
					RelateData._webURL = "http://" + RelateData._GetSocketServerIP + "/residents_state/index" + "?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token;
					Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
					finish();
					startActivity(intent);

				}

				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});

		radioButton4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if(Common.manager){ //Manager

					WebViewActivity.webURL = "http://" + RelateData._GetSocketServerIP + "/option_key/index" + "?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token;
					RelateData._webURL = "http://" + RelateData._GetSocketServerIP + "/option_key/index" + "?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token;
					Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
					finish();
					startActivity(intent);

				}else{ //RN

					WebViewActivity.webURL = "http://" + RelateData._GetSocketServerIP + "/residents" + "?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token;                    
					RelateData._webURL = "http://" + RelateData._GetSocketServerIP + "/residents" + "?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token;
					Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
					finish();
					startActivity(intent);

				}

				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});

		// NaviTabs reports changes to onCheckedChanged, which records the selected index.
		NaviTabs = (NavigationTabs) findViewById(R.id.NaviTabs);
		NaviTabs.setOnCheckedChangeListener(this);



		tipTxt = (TextView) findViewById(R.id.tipTxt);

		// Published on the application object so code outside this activity can reach the tip
		// text.
		globalSave._MapActivity_tiptext = tipTxt;

		// Starts the bed-list request before the map download task is queued below.
		putBedonMap();



		try {

			// Blocks the main thread for one second before the map download lists are built.
			Thread.sleep(1000);

		} catch (InterruptedException e) {

			e.printStackTrace();
		}

		List<String> mapURLList = new ArrayList<String>();
		List<String> mapSiteIdList = new ArrayList<String>();
		List<String> mapFloorIdList = new ArrayList<String>();
		String siteId = null;
		String floorId = null;
		// Builds three parallel lists in _SiteFloor order, so download i belongs to page i. For
		// site 3 and floor 2, the URL is /maps/3/2 with the email and token as query parameters.
		for(int i = 0;i < globalSave._SiteFloor.size();i++){

			siteId = String.valueOf(globalSave._SiteFloor.get(i).site_id);
			floorId = String.valueOf(globalSave._SiteFloor.get(i).floor_id);

			Log.i("MapActivity", getFilesDir().getAbsolutePath() + "/map_" + siteId + "_" + floorId + ".png");

			RelateData._auth_token = Common.token;
			Log.i("MapActivity", "http://" + RelateData._GetSocketServerIP + "/maps/" + siteId + "/" + floorId);
			mapURLList.add("http://" + RelateData._GetSocketServerIP + "/maps/" + siteId + "/" + floorId + "?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token);
			mapSiteIdList.add(siteId);
			mapFloorIdList.add(floorId);
		}

		// The last argument, 0, is the index of the first list entry to process.
		downloadTask downloadTask = new downloadTask(mapActivity, mapURLList, mapSiteIdList, mapFloorIdList, 0);
		downloadTask.execute("");

		// Hardware acceleration and the action-sheet theme are applied after the content view has
		// been set.
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		setTheme(R.style.ActionSheetStyleiOS7);
	}

	/**
	 * Shows a three-item sheet for a bed's call bell and starts the emergency bell at the same
	 * time. Each item opens a confirmation dialog, and accepting it posts a response code to
	 * /call_bell: item 1 sends 2, item 2 sends 3 and item 3 sends 1. Accepting also stops and
	 * releases the bell player.
	 */
	public void showActionSheet( String text, final int i_bed_id, final String str_resident_name ){

		final ActionSheet as = new ActionSheet(this);

		as.setCancelButtonTitle(text + "  \u6309\u4e0b\u547c\u53eb\u9234  \n" + str_resident_name );

		as.addItems("\u7acb\u523b\u8655\u7406/\u5df2\u8655\u7406", "\u7a0d\u5f8c\u8655\u7406", "\u4e0d\u8655\u7406");		

		ActionSheet.MenuItemClickListener clickListener = new ActionSheet.MenuItemClickListener() {

			public void onItemClick(int itemPosition) {

				Log.w("showActionSheet", "i_bed_id = " + i_bed_id);

				// itemPosition counts from 0, and the switch below counts from 1.
				int itemNumber = itemPosition + 1;

				switch(itemNumber){
				case 1:

					// This dialog uses the application context rather than the activity, so its
					// window needs the overlay type that permission() sets before show.
					final Dialog hintdialog01 = new Dialog(MapActivity.this.getApplicationContext());

					Window window01 = hintdialog01.getWindow();
					WindowManager.LayoutParams mParams01 = window01.getAttributes();

					mParams01.x = 0;
					mParams01.y = 0;

					LayoutInflater inflaterhint01 = (LayoutInflater) MapActivity.this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View viewhint01 = inflaterhint01.inflate(R.layout.custom_connect_exception_dialog, null);

					TextView txtview_hint01 = (TextView) viewhint01.findViewById(R.id.txtview_hint);
					txtview_hint01.setText("\u78ba\u8a8d\u547c\u53eb\u9234\u8655\u7406\u56de\u61c9\u662f\u5426\u7e7c\u7e8c?");

					Button btn_accept01 = (Button) viewhint01.findViewById(R.id.btn_accept);

					Button btn_exit01 = (Button) viewhint01.findViewById(R.id.btn_exit);

					btn_accept01.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Log.i("ActionSheet", "click accept button in hint dialog to continue");

							Toast.makeText(getApplicationContext(), "\u7acb\u523b\u8655\u7406/\u5df2\u8655\u7406", Toast.LENGTH_LONG).show();

							// Response code 2 belongs to the first item.
							doPostJSONEmergencycall(i_bed_id, 2);

							try{
								if (mMediaPlayer != null) {

									mMediaPlayer.stop();

									mMediaPlayer.release();
									mMediaPlayer = null;
								}
							}catch(Exception e){


							}

							SoundThread = null;

							as.dismissMenu();
							hintdialog01.cancel();

						}

					});

					btn_exit01.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Log.i("ActionSheet", "click exit button in hint dialog to continue");

							hintdialog01.cancel();
						}

					});

					hintdialog01.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					permission(hintdialog01);

					hintdialog01.requestWindowFeature(Window.FEATURE_NO_TITLE);

					hintdialog01.setContentView(viewhint01);

					hintdialog01.onWindowAttributesChanged(mParams01);

					// Fixed size in pixels, 640 wide by 700 high.
					window01.setLayout(640, 700);

					// Not cancelable, so only the two buttons close it.
					hintdialog01.setCancelable(false);

					hintdialog01.show();

					break;

				case 2:

					final Dialog hintdialog02 = new Dialog(MapActivity.this.getApplicationContext());

					Window window02 = hintdialog02.getWindow();
					WindowManager.LayoutParams mParams02 = window02.getAttributes();

					mParams02.x = 0;
					mParams02.y = 0;

					LayoutInflater inflaterhint02 = (LayoutInflater) MapActivity.this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View viewhint02 = inflaterhint02.inflate(R.layout.custom_connect_exception_dialog 	, null);

					TextView txtview_hint02 = (TextView) viewhint02.findViewById(R.id.txtview_hint);

					txtview_hint02.setText("\u78ba\u8a8d\u547c\u53eb\u9234\u8655\u7406\u56de\u61c9\u662f\u5426\u7e7c\u7e8c?");

					Button btn_accept02 = (Button) viewhint02.findViewById(R.id.btn_accept);

					Button btn_exit02 = (Button) viewhint02.findViewById(R.id.btn_exit);

					btn_accept02.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Log.i("ActionSheet", "click accept button in hint dialog to continue");
							Toast.makeText(getApplicationContext(), "\u7a0d\u5f8c\u8655\u7406", Toast.LENGTH_LONG).show();

							// Response code 3 belongs to the second item.
							doPostJSONEmergencycall(i_bed_id, 3);


							try{
								if (mMediaPlayer != null) {

									mMediaPlayer.stop();

									mMediaPlayer.release();
									mMediaPlayer = null;
								}
							}catch(Exception e){


							}

							SoundThread = null;

							as.dismissMenu();
							hintdialog02.cancel();								

						}

					});

					btn_exit02.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Log.i("ActionSheet", "click exit button in hint dialog to continue");

							hintdialog02.cancel();
						}

					});

					hintdialog02.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					permission(hintdialog02);

					hintdialog02.requestWindowFeature(Window.FEATURE_NO_TITLE);

					hintdialog02.setContentView(viewhint02);

					hintdialog02.onWindowAttributesChanged(mParams02);

					window02.setLayout(640, 700);

					hintdialog02.setCancelable(false);

					hintdialog02.show();

					break;

				case 3:

					final Dialog hintdialog03 = new Dialog(MapActivity.this.getApplicationContext());

					Window window03 = hintdialog03.getWindow();
					WindowManager.LayoutParams mParams03 = window03.getAttributes();

					mParams03.x = 0;
					mParams03.y = 0;

					LayoutInflater inflaterhint03 = (LayoutInflater) MapActivity.this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View viewhint03 = inflaterhint03.inflate(R.layout.custom_connect_exception_dialog 	, null);

					TextView txtview_hint03 = (TextView) viewhint03.findViewById(R.id.txtview_hint);

					txtview_hint03.setText("\u78ba\u8a8d\u547c\u53eb\u9234\u8655\u7406\u56de\u61c9\u662f\u5426\u7e7c\u7e8c?");

					Button btn_accept03 = (Button) viewhint03.findViewById(R.id.btn_accept);

					Button btn_exit03 = (Button) viewhint03.findViewById(R.id.btn_exit);

					btn_accept03.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Log.i("ActionSheet", "click accept button in hint dialog to continue");
							Toast.makeText(getApplicationContext(), "\u4e0d\u8655\u7406", Toast.LENGTH_LONG).show();

							// Response code 1 belongs to the third item.
							doPostJSONEmergencycall(i_bed_id, 1);

							try{
								if (mMediaPlayer != null) {

									mMediaPlayer.stop();

									mMediaPlayer.release();
									mMediaPlayer = null;
								}
							}catch(Exception e){


							}

							SoundThread = null;

							as.dismissMenu();
							hintdialog03.cancel();								

						}

					});

					btn_exit03.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Log.i("ActionSheet", "click exit button in hint dialog to continue");

							hintdialog03.cancel();
						}

					});

					hintdialog03.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					permission(hintdialog03);

					hintdialog03.requestWindowFeature(Window.FEATURE_NO_TITLE);

					hintdialog03.setContentView(viewhint03);

					hintdialog03.onWindowAttributesChanged(mParams03);

					window03.setLayout(640, 700);

					hintdialog03.setCancelable(false);

					hintdialog03.show();

					break;

				case 4:

					Toast.makeText(getApplicationContext(), itemNumber +" click" , Toast.LENGTH_LONG).show();
					break;

				default:

					break;
				}

			}
		};

		as.setItemClickListener(clickListener);
		as.setCancelableOnTouchMenuOutside(true);

		as.setActionSheetId(i_bed_id);

		as.showMenu();

		// The bell plays on a background thread so the sheet appears without waiting for audio
		// setup. mediacount is reset so the completion listener allows exactly one replay.
		SoundThread = new Thread(new Runnable() {
			@Override
			public void run() {

				mediacount = 0;

				showEmergencycallSound();


				SoundThread = null;
			}
		});
		SoundThread.start();
	}

	/**
	 * Counts replays for the completion listener in showEmergencycallSound and returns to 0 after
	 * the last one.
	 */
	private static int mediacount = 0;
	private AudioManager audio;

	/**
	 * Synchronised with showSound and stopAlertSound, so only one of them replaces or releases
	 * mMediaPlayer at a time. The previous player is released before a new one is assigned.
	 * MediaPlayer.create already returns a prepared player, so the exception from prepare() is
	 * caught and ignored.
	 */
	private synchronized void showEmergencycallSound() {

		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		if (mMediaPlayer != null) mMediaPlayer.release();
		mMediaPlayer = MediaPlayer.create(this, R.raw.push_bell_b);
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		try {
			mMediaPlayer.prepare();
		} catch (IllegalStateException e) {
		} catch (IOException e) {
		}

		mMediaPlayer.start();

		// Replays the bell once more after the first playback completes.
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			int maxCount = 1;

			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mediacount < maxCount) {
					mediacount++;
					mp.seekTo(0);
					mp.start();
				} else {
					mediacount = 0;
				}
			}
		});
	}

	/**
	 * Reads one line from mSocket and routes it on characters 2 to 4. A line starting {"ale parses
	 * as an alert and posts message 3, and {"bed parses as a bed status and posts message 4. The
	 * parsed object is stored in a field before the message is posted, so the handler reads this
	 * line's data. Any other line only updates str_getSocket.
	 */
	public void getSocket(){

		try{

			DataInputStream in = new DataInputStream(new BufferedInputStream(mSocket.getInputStream()));

			Log.i("getSocket()", "Connected!");

			Log.i("MapActivity.getSocket()", "\u8b80\u53d6Socket\u524d");
			BufferedReader bfr = new BufferedReader(new InputStreamReader(in));
			Log.i("MapActivity.getSocket()", "\u8b80\u53d6Socket\u5f8c");

			str_getSocket = bfr.readLine();

			Log.i("MapActivity.getSocket()", "str_getSocket = " + str_getSocket);

			String str_subJSON = "";

			try{

				// A null line means the stream ended. The activity then finishes, and str_subJSON
				// stays empty, so neither branch below runs.
				str_subJSON = str_getSocket.substring(2, 5);

			}catch(NullPointerException npe){

				Log.i("MapActivity.getSocket()", "str_getSocket = null");
				finish();
			}

			if(str_subJSON.equals("ale")){

				BedsAlert_bedsAlert = CommonFunction.showAlertJSONMap(str_getSocket);
				getSocketHandler.sendEmptyMessage(3);

			}else if(str_subJSON.equals("bed")){

				BedsStatus_bedsStatus = CommonFunction.showBedJSONMap(str_getSocket);
				getSocketHandler.sendEmptyMessage(4);

			}

		} catch(UnknownHostException e){

			Log.i("MapActivity.getSocket()", "UnknownHostException");
			e.printStackTrace();

		} catch (IOException e) {

			Log.i("MapActivity.getSocket()", "IOException");
			e.printStackTrace();
		}
	}



	/**
	 * The adapter's page count is list_MapBitmap.size(), so pages exist only for bitmaps added
	 * before the pager first asks for its count.
	 */
	public void initMapViewPager(){

		Log.i("initMapViewPager", "\u57f7\u884cinitMapViewPager");

		mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.pager);

		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {

			}

		});
	}

	/**
	 * Offsets between the finger and the dragged marker's margins. They are static and shared by
	 * all markers, which holds only while one marker is dragged at a time.
	 */
	private static int _xDelta;
	private static int _yDelta;

	/**
	 * Decodes a downsized bitmap from the file, saves a copy under mwg_logcat/map_bitmap on
	 * external storage with the same file name, and appends it to list_MapBitmap. The list
	 * position, which the pager uses as the page index, comes from the order of calls, not from
	 * index. If the save fails, the bitmap is still appended.
	 */
	public void putMap(File selectedFile,int index){
		Log.i("putMap", "\u57f7\u884cputMap");
		Log.i("putMap", selectedFile.getAbsolutePath());
		Bitmap bitmap=CommonFunction.getSmallBitmap(selectedFile.getAbsolutePath());
		String pFileName = selectedFile.getName();

		Log.i("putMap", "pFileName = " + pFileName);

		try {
			CommonFunction.saveBitmap(Environment.getExternalStorageDirectory() + "/mwg_logcat/map_bitmap/", bitmap, pFileName);
		} catch (IOException e) {
			e.printStackTrace();
		}

		list_MapBitmap.add(bitmap);
		Log.i("putMap", "list_MapBitmap.size() = " + list_MapBitmap.size());
	}

	/**
	 * Shows the file as the single map image in mapcontainerView instead of adding a pager page.
	 */
	public void putMap(File selectedFile){
		Log.i("putMap", "\u57f7\u884cputMap");
		Log.i("putMap", selectedFile.getAbsolutePath());
		Bitmap bitmap=CommonFunction.getSmallBitmap(selectedFile.getAbsolutePath());
		mapActivity.mapcontainerView.setImageDrawable(new BitmapDrawable(mapActivity.getResources(),bitmap));

	}

	public void putBedonMap(){
		Log.i("putBedonMap", "\u57f7\u884cputBedonMap");
		// Requests the bed list once. The third argument is false here and true in MyTask's
		// repeated call.
		new GETTask(mapActivity, "http://" + RelateData._GetSocketServerIP + "/associated_beds_android" + "?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token, false).execute();

	}

	/**
	 * Runs MyTask at once and then every 300 ms on the Timer's own thread.
	 */
	private void TimerStart() {
		timer = new Timer();
		MyTask task = new MyTask();
		timer.schedule(task, 0, 300);
		timerEnable = true;

	}

	/**
	 * Calling it when no timer exists does nothing.
	 */
	private void TimerStop() {

		if (timer != null) {
			timer.cancel();
			timer = null;
			timerEnable = false;
		}

	}

	/**
	 * Groups beds into one BedsOnMap per site floor, in _SiteFloor order, matching on both site_id
	 * and zone_id. A floor with no beds gets an empty group, and a bed that matches no floor is
	 * left out. Groups are appended to _BedsOnMap without clearing it, so group i matches page i
	 * only if that list was empty before the call. list_BedsOnMap then points to that same list.
	 */
	public void loadAry_new(ArrayList toload){

		List<Beds> list_Beds_load = new ArrayList<Beds>();

		GlobalSave globalSave = (GlobalSave)getApplicationContext();

		for(int i = 0;i < globalSave._SiteFloor.size();i++){

			list_Beds_load = new ArrayList<Beds>();

			for(int n = 0;n < toload.size();n++){

				Beds beds_temp = (Beds)toload.get(n);

				if(beds_temp.site_id==globalSave._SiteFloor.get(i).site_id && beds_temp.zone_id==globalSave._SiteFloor.get(i).zone_id){

					list_Beds_load.add(beds_temp);
				}
			}

			BedsOnMap bedsOnMap_temp = new BedsOnMap(globalSave._SiteFloor.get(i), list_Beds_load);
			globalSave._BedsOnMap.add(bedsOnMap_temp);

		}

		list_BedsOnMap = globalSave._BedsOnMap;
	}

	/**
	 * Places beds on the single-map layout, scaling x by screen width over 768 and y by screen
	 * height over 1004. On a 768 by 1004 screen, the coordinates are unchanged.
	 */
	public void loadAry(ArrayList toload)
	{


		for(int i=0;i<toload.size();i++)
		{
			Beds beds_temp=(Beds)toload.get(i);

			Log.i("beds", "beds.iid = " + beds_temp.iid + " ; beds.resident = " + beds_temp.resident + " ; beds.x = " + beds_temp.x + " ; beds.y = " + beds_temp.y + " ; beds.status = " + beds_temp.status + " ; beds.priority = " + beds_temp.priority + " ; beds.site_id = " + beds_temp.site_id + " ; beds.zone_id = " + beds_temp.zone_id);

			if(beds_temp.x!=null&&beds_temp.y!=null)
			{
				if( beds_temp.status != null)
				{
					// A bed with a status gets its icon chosen from status and priority. A bed
					// without one goes through the overload that passes -1 for both.
					displayBed(beds_temp.iid, beds_temp.resident, beds_temp.x * (RelateData._ThisDeviceScreenWidth / 768f), beds_temp.y * (RelateData._ThisDeviceScreenHeight / 1004f), beds_temp.status, beds_temp.priority, beds_temp.site_id, beds_temp.zone_id);
				}
				else
				{
					displayBed(beds_temp.iid, beds_temp.resident, beds_temp.x * (RelateData._ThisDeviceScreenWidth / 768f), beds_temp.y * (RelateData._ThisDeviceScreenHeight / 1004f), beds_temp.site_id, beds_temp.zone_id);
				}
			}
			else
			{
				tipTxt.setVisibility(View.VISIBLE);
				// Beds without coordinates are placed at the map container's screen position.
				int posX[] = { 0, 0 };
				mapcontainerView.getLocationOnScreen(posX);

				beds_temp.x = Float.valueOf(posX[0]);
				beds_temp.y = Float.valueOf(posX[1]);

				if( beds_temp.status != null)
				{
					displayBed(beds_temp.iid, beds_temp.resident, beds_temp.x * (RelateData._ThisDeviceScreenWidth / 768f), beds_temp.y * (RelateData._ThisDeviceScreenHeight / 1004f), beds_temp.status, beds_temp.priority, beds_temp.site_id, beds_temp.zone_id);
				}
				else
				{
					displayBed(beds_temp.iid, beds_temp.resident, beds_temp.x * (RelateData._ThisDeviceScreenWidth / 768f), beds_temp.y * (RelateData._ThisDeviceScreenHeight / 1004f), beds_temp.site_id, beds_temp.zone_id);
				}
			}
		}
	}

	/**
	 * Applies each bed's status through updateBedStatus, so markers are redrawn and alerts raised
	 * without rebuilding the views.
	 */
	public void loadAryAndChangeImg(ArrayList toload){

		for(int i=0;i<toload.size();i++){
			Beds beds_temp=(Beds)toload.get(i);
			updateBedStatus(beds_temp.iid, beds_temp.status, beds_temp.priority);

		}
	}


	/**
	 * Makes a marker draggable. ACTION_MOVE shifts its margins, keeping the finger's offset from
	 * ACTION_DOWN. ACTION_UP converts the view position back to the 768 by 1024 layout and posts
	 * it, then stores it in both bed lists. For example, on a 1536-pixel-wide screen, getX() of
	 * 400 gives xRate 0.5 and mX 200.
	 */
	public static void moveBed(final LinearLayout v, final int id, final int page_in_list_index, final int bed_on_page_in_list_index) {
		v.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				final int X = (int) event.getRawX();
				final int Y = (int) event.getRawY();
				// Masking removes the pointer index bits, so secondary-finger events match the
				// POINTER cases.
				int _state = event.getAction() & MotionEvent.ACTION_MASK;
				switch (_state) {
				case MotionEvent.ACTION_DOWN:

					RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

					_xDelta = X - lParams.leftMargin;
					_yDelta = Y - lParams.topMargin;
					Log.i("moveBed(ACTION_DOWN)", "Bed.id = " + id + " ; Bed.X = " +  v.getX() + " ; Bed.Y = " + v.getY());
					v.setScaleX(1.0f);
					v.setScaleY(1.0f);
					break;

				case MotionEvent.ACTION_UP:


					Log.i("moveBed(ACTION_UP)", "Bed.id = " + id + " ; Bed.X = " +  v.getX() + " ; Bed.Y = " + v.getY());
					Log.i("moveBed(ACTION_UP)", "RelateData._ThisDeviceScreenWidth = " + RelateData._ThisDeviceScreenWidth + 
							" ; RelateData._ThisDeviceScreenHeight = " + RelateData._ThisDeviceScreenHeight);

					float xRate;
					float yRate;
					float mX;
					float mY;

					xRate = 768f / RelateData._ThisDeviceScreenWidth;
					yRate = 1024f / RelateData._ThisDeviceScreenHeight;

					Log.i("moveBed(ACTION_UP)", "WidthRate = " + xRate + ";HeightRate = " + yRate);

					mX = v.getX() * xRate;
					mY = v.getY() * yRate;

					Log.i("moveBed(ACTION_UP)", "mX = " + (int) mX + ";mY = " + (int) mY);
					doPOSTJSON_new(id, (int)mX, (int)mY);

					v.setScaleX(1.0f);
					v.setScaleY(1.0f);

					Log.i("moveBed(ACTION_UP)", "v.getX() = " + (int) v.getX() + ";v.getY() = " + (int) v.getY() + " ; page_in_list_index = " + page_in_list_index + " ; bed_on_page_in_list_index = " + bed_on_page_in_list_index);

					// The page and bed indexes given when the marker was created must still point
					// at this bed. When loadAry_new has run, both lists are the same object, so
					// the second write stores the same values again.
					list_BedsOnMap.get(page_in_list_index).list_Beds.get(bed_on_page_in_list_index).setx(mX);
					list_BedsOnMap.get(page_in_list_index).list_Beds.get(bed_on_page_in_list_index).sety(mY);

					Log.i("moveBed(ACTION_UP)", "list_BedsOnMap.get(" + page_in_list_index + ").list_Beds.get(" + bed_on_page_in_list_index + ").x = " + list_BedsOnMap.get(page_in_list_index).list_Beds.get(bed_on_page_in_list_index).x);
					Log.i("moveBed(ACTION_UP)", "list_BedsOnMap.get(" + page_in_list_index + ").list_Beds.get(" + bed_on_page_in_list_index + ").y = " + list_BedsOnMap.get(page_in_list_index).list_Beds.get(bed_on_page_in_list_index).y);

					_globalSave._BedsOnMap.get(page_in_list_index).list_Beds.get(bed_on_page_in_list_index).setx(mX);
					_globalSave._BedsOnMap.get(page_in_list_index).list_Beds.get(bed_on_page_in_list_index).sety(mY);

					Log.i("moveBed(ACTION_UP)", "_globalSave._BedsOnMap.get(" + page_in_list_index + ").list_Beds.get(" + bed_on_page_in_list_index + ").x = " + _globalSave._BedsOnMap.get(page_in_list_index).list_Beds.get(bed_on_page_in_list_index).x);
					Log.i("moveBed(ACTION_UP)", "_globalSave._BedsOnMap.get(" + page_in_list_index + ").list_Beds.get(" + bed_on_page_in_list_index + ").y = " + _globalSave._BedsOnMap.get(page_in_list_index).list_Beds.get(bed_on_page_in_list_index).y);

					break;

				case MotionEvent.ACTION_POINTER_DOWN:
					break;

				case MotionEvent.ACTION_POINTER_UP:
					break;

				case MotionEvent.ACTION_MOVE:
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

					layoutParams.leftMargin = X - _xDelta;
					layoutParams.topMargin = Y - _yDelta;
					layoutParams.rightMargin = -250;
					layoutParams.bottomMargin = -250;
					view.setLayoutParams(layoutParams);

					break;
				}
				// Returning true consumes every event in the gesture, so a drag on a marker is not
				// passed on to the page's pinch-zoom listener.
				return true;
			}
		});
	}

	public void displayBed(int bedid, String resident, Float x, Float y, int status, int priority, int siteId, int zoneId) {

		Log.i("MapActivity", "displayBed(int bid, String resident, Float x, Float y, int status, int priority, int site_id, int zone_id)");

		createBeds(bedid, resident, x, y, status, priority, siteId, zoneId);
	}

	/**
	 * Passes -1 as both status and priority. createBeds then shows the no-status warning and keeps
	 * the default question icon.
	 */
	public void displayBed(int bedid, String resident, Float x, Float y, int siteId, int zoneId){

		Log.i("MapActivity", "displayBed(int bid, String resident, Float x, Float y, int site_id, int zone_id)");

		createBeds(bedid, resident, x, y, -1, -1, siteId, zoneId);




	}

	/**
	 * Builds a vertical marker: a resident label with id bedid + 1000 above an icon with id bedid.
	 * It adds the marker to relativeL at x,y, or at 0,0 if either is null, makes it draggable,
	 * then resizes it to its measured size times smallScale. With a screen width of 1200,
	 * smallScale is 0.75, or 0.375 when the page has 15 or more beds.
	 */
	private static void createBeds_new(int bedid, String resident, Float x, Float y, int status, int priority, int siteId, int zoneId, ZoomableRelativeLayout relativeL, int page_in_list_index, int bed_on_page_in_list_index, int beds_count_on_this_page ){

		Log.i("MapActivity", "bid = " + bedid + " ; beds_count_on_this_page = " + beds_count_on_this_page);

		// The divisor 1200 sets the size relative to screen width, and halving it for crowded
		// pages keeps 15 or more markers from covering the map.
		float smallScale = 0;
		if (beds_count_on_this_page >= 15) {

			smallScale = RelateData._ThisDeviceScreenWidth / 1200f / 2f * 0.75f;

		} else {

			smallScale = RelateData._ThisDeviceScreenWidth / 1200f * 0.75f;
		}

		LinearLayout ll = new LinearLayout(mapActivity);

		ll.setOrientation(LinearLayout.HORIZONTAL);
		// One LayoutParams object is shared by the container, icon and label, so each later
		// gravity change applies to all three, and the last value set is CENTER.
		LinearLayout.LayoutParams llay = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llay.gravity = Gravity.CENTER;
		ll.setLayoutParams(llay);
		ll.setOrientation(LinearLayout.VERTICAL);

		SmartImageView iv = new SmartImageView(mapActivity);

		llay.gravity = Gravity.TOP;
		iv.setId(bedid);
		iv.setLayoutParams(llay);
		// The placeholder must be set first, because setImageViewResource does nothing while the
		// view has no drawable.
		iv.setImageResource(R.drawable.under_construction_100);
		// Only a status above 0 chooses an icon. Both 0 and -1 show the no-status warning and keep
		// the placeholder.
		if(status > 0){

			setImageViewResource(iv, status, priority);

		}else{

			Common.alert(mapActivity, R.string.no_bed_status, R.string.warning);
		}
		TextView tx = new TextView(mapActivity);

		tx.setText(resident);
		// Label colours follow setTextViewResource, except that a priority above 2 leaves the
		// default text colour here.
		if (priority == 0) {

			tx.setTextColor(Color.parseColor("#000000"));

		} else if (priority == 1) {

			tx.setTextColor(Color.parseColor("#FFA500"));

		} else if (priority == 2) {

			tx.setTextColor(Color.parseColor("#FF0000"));
		}

		llay.gravity = Gravity.CENTER;
		tx.setId(bedid + 1000);
		tx.setLayoutParams(llay);
		ll.addView(tx);
		ll.addView(iv);
		relativeL.addView(ll, llay);

		Float in_x=0f;
		Float in_y=0f;
		if(x!=null && y!=null)
		{
			in_x=x;
			in_y=y;
		}
		ll.setX(in_x);
		ll.setY(in_y);

		Log.i("createBeds_new", "x = " + in_x + " ; y = " + in_y);

		moveBed(ll, bedid, page_in_list_index, bed_on_page_in_list_index);

		ll.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		Log.i("createBeds_new", "ll.getMeasuredWidth() = " + ll.getMeasuredWidth() + " ; ll.getMeasuredHeight() = " + ll.getMeasuredHeight() );

		ll.setLayoutParams(new RelativeLayout.LayoutParams((int)(ll.getMeasuredWidth() * smallScale), (int)(ll.getMeasuredHeight() * smallScale)));

	}

	/**
	 * An older version of createBeds_new for the single-map mapLayout. It scales by width over
	 * 1200 with no crowding rule, starts from the question icon, gives the label no id or colour,
	 * and does not make the marker draggable.
	 */
	private void createBeds(int bedid, String resident, Float x, Float y, int status, int priority, int siteId, int zoneId){

		float smallScale = RelateData._ThisDeviceScreenWidth / 1200f;

		LinearLayout ll = new LinearLayout(this);

		ll.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams llay = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llay.gravity = Gravity.CENTER;
		ll.setLayoutParams(llay);
		ll.setOrientation(LinearLayout.VERTICAL);

		SmartImageView iv = new SmartImageView(this);
		llay.gravity = Gravity.TOP;
		iv.setId(bedid);
		iv.setLayoutParams(llay);
		iv.setImageResource(R.drawable.question_sign);
		if(status > 0){

			setImageViewResource(iv, status, priority);

		}else{

			Common.alert(mapActivity, R.string.no_bed_status, R.string.warning);
		}
		TextView tx = new TextView(this);

		tx.setText(resident);
		llay.gravity = Gravity.CENTER;
		tx.setLayoutParams(llay);
		ll.addView(tx);
		ll.addView(iv);
		mapLayout.addView(ll, llay);

		ll.setX(x);
		ll.setY(y);

		ll.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		Log.i("createBeds", "ll.getMeasuredWidth() = " + ll.getMeasuredWidth() + " ; ll.getMeasuredHeight() = " + ll.getMeasuredHeight() );

		ll.setLayoutParams(new RelativeLayout.LayoutParams((int)(ll.getMeasuredWidth() * smallScale), (int)(ll.getMeasuredHeight() * smallScale)));

	}

	/**
	 * Statuses of 100 and above are ignored here. The icon is redrawn only when the status differs
	 * from the last one handled. With priority 2 or more, no alert showing and a changed status,
	 * it opens a dialog and plays the bell three times. For example, status 5 with priority 2
	 * arriving twice in a row alerts only once.
	 */
	public void updateBedStatus(int bedid, int bedstatus, int bedpriority) {

		Log.i("updateBedStatus", "bed = " + bedid);

		if(bedstatus >= 100){

			return;
		}

		SmartImageView siv;
		siv = (SmartImageView) findViewById(bedid);

		if(i_previousBedStatusForImage != bedstatus){

			setImageViewResource(siv, bedstatus, bedpriority);

		}

		if(bedpriority >= 2){ //Bed Status is abnormal or alert.

			if(!bool_isShowAlertDialog){ //No AlertDialog is showing or no SoundThread is playing.

				if(i_previousBedStatusForAlertDialog != bedstatus){

					showBedAlertDialog("Please Check.");
					bool_isShowAlertDialog = true;

					SoundThread = new Thread(new Runnable() {
						@Override
						public void run() {

							for(int i = 0;i < 3;i++){

								showSound();

								try {

									SoundThread.sleep(i_SoundLength + 1000);

								} catch (InterruptedException e) {

									e.printStackTrace();
								}

							}
							SoundThread = null;
						}
					});
					SoundThread.start();

				}

			}

		}

		// Both fields are updated even when nothing was redrawn, so the next call compares against
		// this status.
		i_previousBedStatusForAlertDialog = bedstatus;
		i_previousBedStatusForImage = bedstatus;
	}

	/**
	 * Priority 2 or more gives red text, 1 gives orange and 0 gives black. A negative priority
	 * leaves the colour unchanged.
	 */
	private static void setTextViewResource(TextView tv, int priority){

		Log.i("setTextViewResource", "tx.getId() = " + tv.getId()  + " ; priority = " +  priority);

		if(priority >= 2){ //Bed status is warning

			tv.setTextColor(Color.parseColor("#FF0000"));

		}else if(priority == 1){ //Bed status is abnormal

			tv.setTextColor(Color.parseColor("#FFA500"));

		}else if(priority == 0){ //Bed status is normal

			tv.setTextColor(Color.parseColor("#000000"));

		}
	}

	/**
	 * Does nothing when the view has no drawable. Priority chooses the colour set: 2 or more is
	 * red, 1 is orange and anything else is normal. Statuses below 100 index that set's array, so
	 * status 4 with priority 1 becomes in_bed_orange. Higher codes go through a switch, and codes
	 * not listed leave the current icon. Some codes exist only in one set: 211 appears only in the
	 * red set, and 220 and 221 only in the normal set.
	 */
	private static void setImageViewResource(SmartImageView siv, int status, int priority){

		if(siv.getDrawable() != null){

			Log.i("setImageViewResource", "iv.getId() = " + siv.getId());

			if(priority >= 2){ //Bed Status of this Bed is Warning

				if(status < 100){

					siv.setImageResource(redBedImages[status]);

				}else{

					switch(status){

					case 100:

						siv.setImageResource(R.drawable.heart_rate_high_red);
						break;

					case 101:

						siv.setImageResource(R.drawable.heart_rate_danger_red);
						break;

					case 102:

						siv.setImageResource(R.drawable.respiratory_rate_low_red);
						break;

					case 103:

						siv.setImageResource(R.drawable.respiratory_rate_low_red);
						break;

					case 104:

						siv.setImageResource(R.drawable.heart_rate_level2_red);
						break;

					case 105:

						siv.setImageResource(R.drawable.heart_rate_level3_red);
						break;

					case 200:

						siv.setImageResource(R.drawable.battery_warning_red);
						break;

					case 203:

						siv.setImageResource(R.drawable.harnessloose_red);
						break;

					case 204:

						siv.setImageResource(R.drawable.lyingside_red);
						break;

					case 205:

						siv.setImageResource(R.drawable.diaper_change_red);
						break;

					case 206:

						siv.setImageResource(R.drawable.question_sign_red);
						break;

					case 207:

						siv.setImageResource(R.drawable.calibration);
						break;

					case 208:

						siv.setImageResource(R.drawable.online100_red);
						break;

					case 209:

						siv.setImageResource(R.drawable.pause_back_rise);
						break;

					case 211:

						siv.setImageResource(R.drawable.resolve);
						break;

					case 214:

						siv.setImageResource(R.drawable.pause_red);
						break;

					case 216:

						siv.setImageResource(R.drawable.restart_sensor_engine_red);
						break;

					case 217:

						siv.setImageResource(R.drawable.long_stay_red);
						break;

					case 218:

						siv.setImageResource(R.drawable.leaving_overtime_red);
						break;

					case 219:

						siv.setImageResource(R.drawable.wake_up_red);
						break;

					default:

						break;
					}



				}

			}else if(priority == 1){ //Bed Status of this Bed is Alerting

				if(status < 100){

					siv.setImageResource(orangeBedImages[status]);

				}else{

					switch(status){

					case 100:

						siv.setImageResource(R.drawable.heart_rate_high_orange);
						break;

					case 101:

						siv.setImageResource(R.drawable.heart_rate_danger_orange);
						break;

					case 102:

						siv.setImageResource(R.drawable.respiratory_rate_low_orange);
						break;

					case 103:

						siv.setImageResource(R.drawable.respiratory_rate_low_orange);
						break;

					case 104:

						siv.setImageResource(R.drawable.heart_rate_level2_orange);
						break;

					case 105:

						siv.setImageResource(R.drawable.heart_rate_level3_orange);
						break;

					case 200:

						siv.setImageResource(R.drawable.battery_warning_orange);
						break;

					case 203:

						siv.setImageResource(R.drawable.harnessloose_orange);
						break;

					case 204:

						siv.setImageResource(R.drawable.lyingside_orange);
						break;

					case 205:

						siv.setImageResource(R.drawable.diaper_change_orange);
						break;

					case 206:

						siv.setImageResource(R.drawable.question_sign_orange);
						break;

					case 207:

						siv.setImageResource(R.drawable.calibration);
						break;

					case 208:

						siv.setImageResource(R.drawable.online100_orange);
						break;

					case 209:

						siv.setImageResource(R.drawable.pause_back_rise);
						break;

					case 214:

						siv.setImageResource(R.drawable.pause_orange);
						break;

					case 216:

						siv.setImageResource(R.drawable.restart_sensor_engine_orange);
						break;

					case 217:

						siv.setImageResource(R.drawable.long_stay_orange);
						break;

					case 218:

						siv.setImageResource(R.drawable.leaving_overtime_orange);
						break;

					case 219:

						siv.setImageResource(R.drawable.wake_up_orange);
						break;

					default:

						break;
					}

				}

			}else{  //Bed Status is Normal.


				if(status < 100){

					siv.setImageResource(bedImages[status]);

				}else{

					switch(status){

					case 100:

						siv.setImageResource(R.drawable.heart_rate_high);
						break;

					case 101:

						siv.setImageResource(R.drawable.heart_rate_danger);
						break;

					case 102:

						siv.setImageResource(R.drawable.respiratory_rate_low);
						break;

					case 103:

						siv.setImageResource(R.drawable.respiratory_rate_low);
						break;

					case 104:

						siv.setImageResource(R.drawable.heart_rate_level2);
						break;

					case 105:

						siv.setImageResource(R.drawable.heart_rate_level3);
						break;

					case 200:

						siv.setImageResource(R.drawable.battery_warning);
						break;

					case 203:

						siv.setImageResource(R.drawable.harnessloose);
						break;

					case 204:

						siv.setImageResource(R.drawable.lyingside);
						break;

					case 205:

						siv.setImageResource(R.drawable.diaper_change);
						break;

					case 206:

						siv.setImageResource(R.drawable.question_sign);
						break;

					case 207:

						siv.setImageResource(R.drawable.calibration);
						break;

					case 208:

						siv.setImageResource(R.drawable.online100);
						break;

					case 209:

						siv.setImageResource(R.drawable.pause_back_rise);
						break;

					case 214:

						siv.setImageResource(R.drawable.pause);
						break;

					case 216:

						siv.setImageResource(R.drawable.restart_sensor_engine);
						break;

					case 217:

						siv.setImageResource(R.drawable.long_stay);
						break;

					case 218:

						siv.setImageResource(R.drawable.leaving_overtime);
						break;

					case 219:

						siv.setImageResource(R.drawable.wake_up);
						break;

					case 220:

						siv.setImageResource(R.drawable.under_construction_100);
						break;

					case 221:

						siv.setImageResource(R.drawable.change_bed);
						break;

					default:

						break;
					}

				}

			}

		}

	}

	/**
	 * Removes every direct child whose id is -1, meaning no id was set. That matches the
	 * containers made by createBeds, whose icon ids sit on the inner views. The loop runs
	 * backwards so that removing a child does not shift the indexes still to be visited.
	 */
	public void cleanBeds() {
		for (int i = mapLayout.getChildCount() - 1; i >= 0; i--) {
			if (mapLayout.getChildAt(i).getId() == -1) {
				mapLayout.removeViewAt(i);
			}
		}
	}

	/**
	 * The flags let this dialog show over the lock screen, dismiss the keyguard and turn the
	 * screen on. It is not stored in d_alertDialog, so handler message 3 cannot dismiss it.
	 */
	private void showBedAlertDialog_lockMode(String msg){

		AlertDialog alertDialogBuilder = new AlertDialog.Builder(MapActivity.this).create();

		alertDialogBuilder.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		alertDialogBuilder.setTitle("Warning");

		alertDialogBuilder.setMessage(msg);

		alertDialogBuilder.setButton("Exit",new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog,int id)
			{
				bool_isShowAlertDialog = false;

				stopAlertSound();
			}
		});

		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.show();
	}

	/**
	 * Stored in d_alertDialog so that the next alert handled by message 3 can dismiss it first.
	 */
	private void showBedAlertDialog(String msg){

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MapActivity.this);

		alertDialogBuilder.setTitle("Warning");

		alertDialogBuilder.setMessage(msg);

		alertDialogBuilder.setPositiveButton("Exit",new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog,int id)
			{
				bool_isShowAlertDialog = false;

				stopAlertSound();
			}
		});

		alertDialogBuilder.setCancelable(false);
		d_alertDialog = alertDialogBuilder.show();
	}

	/**
	 * Stops and releases the player and clears the field, so a later showSound or
	 * showEmergencycallSound creates a fresh player.
	 */
	private synchronized void stopAlertSound(){
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private synchronized void showSound(){
		// After Exit the alert's sound loop plays no more.
		if(!bool_isShowAlertDialog) return;

		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		if (mMediaPlayer != null) mMediaPlayer.release();
		mMediaPlayer =  MediaPlayer.create(this,R.raw.push_bell_b);

		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setLooping(false);

		// The clip length is read before start so the calling loop can wait for the whole play
		// plus one second.
		i_SoundLength = mMediaPlayer.getDuration();

		Log.i("i_SoundLength", "i_SoundLength = " + i_SoundLength);

		mMediaPlayer.start();

	}

	/**
	 * The last dialog from showBedAlertDialog, which handler message 3 dismisses before raising a
	 * new alert.
	 */
	private AlertDialog d_alertDialog;
	private KeyguardManager _km;

	/**
	 * Records the chosen tab in Common.menuSelectedIndex so onCreate can restore the highlight.
	 * Ids other than the four buttons leave it unchanged.
	 */
	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int arg1) {

		if(radioGroup == NaviTabs) {

			{
				switch (arg1) {
				case R.id.button_1:
					Common.menuSelectedIndex = 0;
					break;
				case R.id.button_2:
					Common.menuSelectedIndex = 1;
					break;
				case R.id.button_3:
					Common.menuSelectedIndex = 2;
					System.out.println("WebViewActivity.webURL:"+WebViewActivity.webURL);
					break;
				case R.id.button_4:
					Common.menuSelectedIndex = 3;
					break;
				}
			}
		}
	}


	@Override
	public void onResume() { 
		super.onResume(); 

		// The same receiver is registered once for each filter, and the single unregisterReceiver
		// call in onPause removes it for all of them.
		registerAppReceiver(mIntentFilter);
		registerAppReceiver(mApiIntentFilter);
		registerAppReceiver(mTokenIntentFilter);
		registerAppReceiver(mCloseIntentFilter);
		int apilevel = android.os.Build.VERSION.SDK_INT;
		Common.checkNetwork(this);

	} 

	/**
	 * From API 33 the flag argument is available. RECEIVER_NOT_EXPORTED limits delivery to
	 * broadcasts from this app.
	 */
	private void registerAppReceiver(IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
	}

	@Override
	protected void onPause() { 

		unregisterReceiver(mReceiver);
		super.onPause(); 

	} 

	/**
	 * Clearing the flag and the thread field ends the watcher loop after its current sleep.
	 */
	@Override
	public void onStop(){
		super.onStop();
		detectServiceFlag = false;
		detectServiceThread = null;
	}
	
	/**
	 * Every 4 seconds, the watcher checks whether a process named mwg.protowellness:local is
	 * running. If not, it stops SocketService and starts it again with the server IP, client UUID,
	 * bed-API URL and login time as extras. onStart runs after onRestart, and its new thread
	 * replaces detectServiceThread, so the thread started in onRestart exits at its next identity
	 * check.
	 */
	@Override
	public void onStart(){
		super.onStart();
		detectServiceFlag = true;
		detectServiceThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The identity check lets a newer watcher take over by being assigned to the
				// field, without interrupting the old one.
				while(detectServiceFlag && detectServiceThread == Thread.currentThread()){
					if(isProcessWorked("mwg.protowellness:local")){
						Log.w("SocketService","isProcessWorked('mwg.protowellness:local') == true");
					}else{
						Log.w("SocketService","isProcessWorked('mwg.protowellness:local') == false");
						try{
							Intent intent = new Intent(MapActivity.this, SocketService.class);
							stopService(intent);
						}catch(Exception e){

						}

						Log.i("MapActivity", "Start SocketService");
						GlobalSave gs = (GlobalSave)getApplicationContext();
						Intent intent = new Intent(MapActivity.this, SocketService.class);
						Bundle bundle = new Bundle();
						bundle.putCharSequence("SERVER_IP", RelateData._GetSocketServerIP);
						bundle.putCharSequence("CLIENT_UUID", RelateData._UUID);
						bundle.putCharSequence("BED_API", RelateData._bed_api_url);
						bundle.putCharSequence("LOGIN_TIME", gs._Now_Date_String);
						intent.putExtras(bundle);
						startService(intent);
					}
					try {
						detectServiceThread.sleep(4000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} 
				}
			}
		});
		detectServiceThread.start();
	}
	@Override
	public void onRestart() {
		super.onRestart(); 
		
		CommonFunction.writeToLocalLog("w","In Map Page");

		detectServiceFlag = true;
		// This loop is the same as onStart's, and it keeps running only until onStart assigns its
		// own thread.
		detectServiceThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while(detectServiceFlag && detectServiceThread == Thread.currentThread()){
					if(isProcessWorked("mwg.protowellness:local")){
						Log.w("SocketService","isProcessWorked('mwg.protowellness:local') == true");
					}else{
						Log.w("SocketService","isProcessWorked('mwg.protowellness:local') == false");
						try{
							Intent intent = new Intent(MapActivity.this, SocketService.class);
							stopService(intent);
						}catch(Exception e){

						}

						Log.i("MapActivity", "Start SocketService");
						GlobalSave gs = (GlobalSave)getApplicationContext();
						Intent intent = new Intent(MapActivity.this, SocketService.class);
						Bundle bundle = new Bundle();
						bundle.putCharSequence("SERVER_IP", RelateData._GetSocketServerIP);
						bundle.putCharSequence("CLIENT_UUID", RelateData._UUID);
						bundle.putCharSequence("BED_API", RelateData._bed_api_url);
						bundle.putCharSequence("LOGIN_TIME", gs._Now_Date_String);
						intent.putExtras(bundle);
						startService(intent);
					}
					try {
						detectServiceThread.sleep(4000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} 
				}
			}
		});
		detectServiceThread.start();
	}

	/**
	 * Posts a flat JSON object whose id, x and y are all strings, for example
	 * {"id":"12","x":"200","y":"150"}. The key order follows the HashMap.
	 */
	public void doPOSTJSON(int bed_id, int x, int y) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", String.valueOf(bed_id));
		map.put("x", String.valueOf(x));
		map.put("y", String.valueOf(y));

		Gson gson = new GsonBuilder().create();
		String json = gson.toJson(map, Map.class);
		Log.i("doPOSTJSON", "json = " + json);
		makeRequest("http://" + RelateData._GetSocketServerIP + "/bed_coordinates.json", json);
	}

	/**
	 * Wraps the id, x and y map under "bed" and adds email and token, giving
	 * {"bed":{"id":"12","x":"200","y":"150"},"email":...,"auth_token":...}. The coordinates are
	 * already in the 768 by 1024 layout.
	 */
	public static void doPOSTJSON_new(int bed_id, int x, int y) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", String.valueOf(bed_id));
		map.put("x", String.valueOf(x));
		map.put("y", String.valueOf(y));

		Map<String, Object> map_new = new HashMap<String, Object>();

		map_new.put("bed", map);
		map_new.put("email", Common.email);
		map_new.put("auth_token", RelateData._auth_token);

		Gson gson = new GsonBuilder().create();
		String json = gson.toJson(map_new, Map.class);
		Log.i("doPOSTJSON_new", "bed = " + gson.toJson(map, Map.class));
		makeRequest("http://" + RelateData._GetSocketServerIP + "/bed_coordinates.json", json);
	}

	/**
	 * Sends a blocking POST on the caller's thread with JSON Accept and Content-type headers and
	 * reads the response body. Encoding, protocol and I/O errors are logged, and the method
	 * returns null whether or not the request succeeded.
	 */
	public static HttpResponse makeRequest(String uri, String json) {
		try {
			HttpPost httpPost = new HttpPost(uri);

			httpPost.setEntity(new StringEntity(json));
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");


			DefaultHttpClient httpClient = new DefaultHttpClient();

			HttpResponse response = httpClient.execute(httpPost);
			String result = EntityUtils.toString(response.getEntity());

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Runs on the Timer thread and starts a fresh GETTask for the bed list on every tick while
	 * loaded is true.
	 */
	private class MyTask extends TimerTask {
		@Override
		public void run() {
			if(loaded){
				new GETTask(mapActivity, "http://" + RelateData._GetSocketServerIP + "/associated_beds_android" + "?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token, true).execute();
			}
		}
	}

	/**
	 * Picks the alert icon from the red set. 200 and 211 are handled before the switch, 0 to 12
	 * index the array directly, 13, 14 and 15 use entries 3, 5 and 7, and the listed codes from
	 * 100 to 209 use their own images. Any other code keeps the layout's default icon. The window
	 * flags let the 600 by 420 dialog show over the lock screen. Exit clears the alert flag, stops
	 * the bell and closes the dialog.
	 */
	private void showCustomAlertDialog_lockMode(String msg, int bedstatus, int bedpriority){

		final Dialog alertdialog = new Dialog(MapActivity.this);

		Window window = alertdialog.getWindow();
		WindowManager.LayoutParams mParams = window.getAttributes();

		mParams.x = 0;
		mParams.y = 0;

		LayoutInflater inflateralert = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewalert = inflateralert.inflate(R.layout.custom_alert_dialog, null);

		final ImageView imgview_icon = (ImageView) viewalert.findViewById(R.id.imgview_icon);

		TextView txtview_alert = (TextView) viewalert.findViewById(R.id.txtview_alert);

		if(bedstatus != 200 && bedstatus != 211){

			switch(bedstatus){

			case 0:

				imgview_icon.setImageResource(redBedImages[bedstatus]);
				break;

			case 1:

				imgview_icon.setImageResource(redBedImages[bedstatus]);
				break;

			case 2: //Enter in

				imgview_icon.setImageResource(redBedImages[bedstatus]);
				break;

			case 3:

				imgview_icon.setImageResource(redBedImages[bedstatus]);
				break;

			case 4:

				imgview_icon.setImageResource(redBedImages[bedstatus]);
				break;

			case 5: //Leave Off

				imgview_icon.setImageResource(redBedImages[bedstatus]);
				break;

			case 6:

				imgview_icon.setImageResource(redBedImages[bedstatus]);
				break;

			case 7:

				imgview_icon.setImageResource(redBedImages[bedstatus]);
				break;

			case 8:

				imgview_icon.setImageResource(redBedImages[bedstatus]);
				break;

			case 9: //back rise

				imgview_icon.setImageResource(redBedImages[bedstatus]);
				break;

			case 10: //foot rise

				imgview_icon.setImageResource(redBedImages[bedstatus]);
				break;

			case 11: //back foot rise

				imgview_icon.setImageResource(redBedImages[bedstatus]);
				break;

			case 12: //sit up

				imgview_icon.setImageResource(redBedImages[bedstatus]);
				break;

			case 13:

				imgview_icon.setImageResource(redBedImages[3]);
				break;

			case 14:

				imgview_icon.setImageResource(redBedImages[5]);
				break;

			case 15:

				imgview_icon.setImageResource(redBedImages[7]);
				break;

			default:

				switch(bedstatus){

				case 100:

					imgview_icon.setImageResource(R.drawable.heart_rate_high_red);
					break;

				case 101:

					imgview_icon.setImageResource(R.drawable.heart_rate_danger_red);
					break;

				case 102:

					imgview_icon.setImageResource(R.drawable.respiratory_rate_low_red);
					break;

				case 103:

					imgview_icon.setImageResource(R.drawable.respiratory_rate_low_red);
					break;

				case 104:

					imgview_icon.setImageResource(R.drawable.heart_rate_level2_red);
					break;

				case 105:

					imgview_icon.setImageResource(R.drawable.heart_rate_level3_red);
					break;

				case 200:

					imgview_icon.setImageResource(R.drawable.battery_warning_red);
					break;

				case 203:

					imgview_icon.setImageResource(R.drawable.harnessloose_red);
					break;

				case 204:

					imgview_icon.setImageResource(R.drawable.lyingside_red);
					break;

				case 205:

					imgview_icon.setImageResource(R.drawable.diaper_change_red);
					break;

				case 206:

					imgview_icon.setImageResource(R.drawable.question_sign_red);
					break;

				case 207:

					imgview_icon.setImageResource(R.drawable.calibration);
					break;

				case 208:

					imgview_icon.setImageResource(R.drawable.online100_red);
					break;

				case 209:

					imgview_icon.setImageResource(R.drawable.pause_back_rise);
					break;

				default:

					break;
				}

				break;

			}

		}else if(bedstatus == 200){

			imgview_icon.setImageResource(R.drawable.battery_warning_red);

		}else if(bedstatus == 211){

			imgview_icon.setImageResource(R.drawable.resolve);
		}

		txtview_alert.setText(msg);

		Button btn_accept01 = (Button) viewalert.findViewById(R.id.btn_exit);

		btn_accept01.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				bool_isShowAlertDialog = false;

				stopAlertSound();

				alertdialog.cancel();
			}

		});

		alertdialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		alertdialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		alertdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		alertdialog.setContentView(viewalert);

		alertdialog.onWindowAttributesChanged(mParams);

		window.setLayout(600, 420);

		alertdialog.setCancelable(true);
		alertdialog.show();
	}

	/**
	 * Works like showCustomAlertDialog_lockMode but without the lock-screen window flags, so it is
	 * used while the device is unlocked.
	 */
	private void showCustomAlertDialog(String msg, int bedstatus, int bedpriority){

		final Dialog alertdialog = new Dialog(MapActivity.this);

		Window window = alertdialog.getWindow();
		WindowManager.LayoutParams mParams = window.getAttributes();

		mParams.x = 0;
		mParams.y = 0;

		LayoutInflater inflateralert = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewalert = inflateralert.inflate(R.layout.custom_alert_dialog, null);

		final ImageView imgview_icon = (ImageView) viewalert.findViewById(R.id.imgview_icon);

		TextView txtview_alert = (TextView) viewalert.findViewById(R.id.txtview_alert);

		if(bedstatus != 200 && bedstatus != 211){

			switch(bedstatus){

			case 0:

				imgview_icon.setImageResource(redBedImages[bedstatus]);
				break;

			case 1:

				imgview_icon.setImageResource(redBedImages[bedstatus]);
				break;

			case 2: //Enter in

				imgview_icon.setImageResource(redBedImages[bedstatus]);
				break;

			case 3:

				imgview_icon.setImageResource(redBedImages[bedstatus]);
				break;

			case 4:

				imgview_icon.setImageResource(redBedImages[bedstatus]);
				break;

			case 5: //Leave Off

				imgview_icon.setImageResource(redBedImages[bedstatus]);
				break;

			case 6:

				imgview_icon.setImageResource(redBedImages[bedstatus]);
				break;

			case 7:

				imgview_icon.setImageResource(redBedImages[bedstatus]);
				break;

			case 8:

				imgview_icon.setImageResource(redBedImages[bedstatus]);
				break;

			case 9: //back rise

				imgview_icon.setImageResource(redBedImages[bedstatus]);
				break;

			case 10: //foot rise

				imgview_icon.setImageResource(redBedImages[bedstatus]);
				break;

			case 11: //back foot rise

				imgview_icon.setImageResource(redBedImages[bedstatus]);
				break;

			case 12: //sit up

				imgview_icon.setImageResource(redBedImages[bedstatus]);
				break;

			case 13:

				imgview_icon.setImageResource(redBedImages[3]);
				break;

			case 14:

				imgview_icon.setImageResource(redBedImages[5]);
				break;

			case 15:

				imgview_icon.setImageResource(redBedImages[7]);
				break;

			default:

				switch(bedstatus){

				case 100: //Heart Rate High

					imgview_icon.setImageResource(R.drawable.heart_rate_high_red);
					break;

				case 101: //Heart Rate Danger

					imgview_icon.setImageResource(R.drawable.heart_rate_danger_red);
					break;

				case 102: //Respiratory Rate Low

					imgview_icon.setImageResource(R.drawable.respiratory_rate_low_red);
					break;

				case 103: //Respiratory Rate Too Low

					imgview_icon.setImageResource(R.drawable.respiratory_rate_low_red);
					break;

				case 104: //Heart Rate Level 02

					imgview_icon.setImageResource(R.drawable.heart_rate_level2_red);
					break;

				case 105: //Heart Rate Level 03

					imgview_icon.setImageResource(R.drawable.heart_rate_level3_red);
					break;

				case 200:

					imgview_icon.setImageResource(R.drawable.battery_warning_red);
					break;

				case 203: //Harness Loose

					imgview_icon.setImageResource(R.drawable.harnessloose_red);
					break;

				case 204: //Lying Side

					imgview_icon.setImageResource(R.drawable.lyingside_red);
					break;

				case 205: //Diaper Change

					imgview_icon.setImageResource(R.drawable.diaper_change_red);
					break;

				case 206: //Need Check

					imgview_icon.setImageResource(R.drawable.question_sign_red);
					break;

				case 207: //Calibration

					imgview_icon.setImageResource(R.drawable.calibration);
					break;

				case 208: //Online in 100%

					imgview_icon.setImageResource(R.drawable.online100_red);
					break;

				case 209: //Pause back rise.

					imgview_icon.setImageResource(R.drawable.pause_back_rise);
					break;

				default:

					break;
				}

				break;

			}

		}else if(bedstatus == 200){

			imgview_icon.setImageResource(R.drawable.battery_warning_red);

		}else if(bedstatus == 211){

			imgview_icon.setImageResource(R.drawable.resolve);
		}

		txtview_alert.setText(msg);

		Button btn_accept01 = (Button) viewalert.findViewById(R.id.btn_exit);

		btn_accept01.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				bool_isShowAlertDialog = false;

				stopAlertSound();

				alertdialog.cancel();
			}

		});

		alertdialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		alertdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		alertdialog.setContentView(viewalert);

		alertdialog.onWindowAttributesChanged(mParams);

		window.setLayout(600, 420);

		alertdialog.setCancelable(true);
		alertdialog.show();
	}

	/**
	 * Scans at most 30 running services and matches the full class name exactly.
	 */
	private boolean isWorked(String className) {
		ActivityManager myManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);    
		ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager.getRunningServices(30); 
		for (int i = 0; i < runningService.size(); i++) {            
			if (runningService.get(i).service.getClassName().toString().equals(className)) {           
				return true;
			}
		} 
		return false;
	}

	/**
	 * Matches the process name exactly, so the name must include its colon suffix, as in
	 * mwg.protowellness:local.
	 */
	private boolean isProcessWorked(String processName) {
		ActivityManager myManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);    
		ArrayList<ActivityManager.RunningAppProcessInfo> runningService = (ArrayList<ActivityManager.RunningAppProcessInfo>) myManager.getRunningAppProcesses();
		for (int i = 0; i < runningService.size(); i++) {            
			if (runningService.get(i).processName.toString().equals(processName)) {           
				return true;
			}
		} 
		return false;
	}

	/**
	 * Confirms logout. Accepting clears the token and manager flag, posts removal of the
	 * notification token, posts the logout request, writes a log line and finishes this screen.
	 * Like the action-sheet dialogs, it uses the application context and so needs permission()
	 * before show.
	 */
	private void showLogoutDialog(){

		final Dialog hintdialog = new Dialog(getApplicationContext());

		Window window = hintdialog.getWindow();
		WindowManager.LayoutParams mParams = window.getAttributes();

		mParams.x = 0;
		mParams.y = 0;

		LayoutInflater inflaterhint = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewhint = inflaterhint.inflate(R.layout.custom_connect_exception_dialog, null);

		TextView txtview_hint = (TextView) viewhint.findViewById(R.id.txtview_hint);
		txtview_hint.setText("\u6b64\u64cd\u4f5c\u6703\u5c0e\u81f4App\u9032\u884c\u767b\u51fa\uff0c\n\u78ba\u8a8d\u662f\u5426\u7e7c\u7e8c?");

		Button btn_accept = (Button) viewhint.findViewById(R.id.btn_accept);

		Button btn_exit = (Button) viewhint.findViewById(R.id.btn_exit);

		btn_accept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.i("goLogOut", "click android pad back button");

				Common.token = "";
				Common.manager = false;

				PostJson.doPOSTJSON_remove_notification_token(RelateData._notification_account, RelateData._notification_registration_token);


				doPostJSONLogout();

				CommonFunction.writeToLocalLog("w","Log Out : click android pad back button");

				Intent menuIntent = new Intent(getApplicationContext(), MainActivity.class);

				finish();
				hintdialog.cancel();

			}

		});

		btn_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				hintdialog.cancel();
			}

		});

		hintdialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		permission(hintdialog);
		hintdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		hintdialog.setContentView(viewhint);
		hintdialog.onWindowAttributesChanged(mParams);
		window.setLayout(640, 700);
		hintdialog.setCancelable(false);
		hintdialog.show();
	}


	/**
	 * An application-context dialog needs an overlay window type. TYPE_APPLICATION_OVERLAY is used
	 * from API 26 and TYPE_SYSTEM_ALERT before that, and both need the overlay permission. The
	 * type must be set before show.
	 */
	public static void permission(Dialog dialog) {
		Log.i("permission", "Build.VERSION_CODES.O = "+Build.VERSION_CODES.O);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Log.i("permission", "Build.VERSION.SDK_INT >= Build.VERSION_CODES.O");
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		} else {
			Log.i("permission", "Build.VERSION.SDK_INT < Build.VERSION_CODES.O");
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
	}



	/**
	 * The Back button opens the logout confirmation instead of simply closing this screen.
	 */
	@Override
	public void onBackPressed() {

		Log.i("goLogOut", "click android pad back button");

		showLogoutDialog();
	}

	/**
	 * Posts the call-bell response with the user's email, the bed id, the response code from
	 * showActionSheet, the current time in epoch milliseconds and the device UUID.
	 */
	public static void doPostJSONEmergencycall(int bed_id, int i_response_data) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app_response_user", RelateData._email);
		map.put("bed_id", bed_id);
		map.put("app_response_data", i_response_data);
		map.put("app_response_time", new Timestamp(System.currentTimeMillis()).getTime());
		map.put("vendor_id", RelateData._UUID);

		Gson gson = new GsonBuilder().create();
		String json = gson.toJson(map, Map.class);
		Log.i("doPostJSONEmergencycall", "json = " + json);
		makeRequestLogout("http://" + RelateData._GetSocketServerIP + "/call_bell", json);
	}

	/**
	 * Posts the email, password and device UUID to the logout endpoint.
	 */
	public static void doPostJSONLogout() {

		Map<String, String> map = new HashMap<String, String>();
		map.put("email", RelateData._email);
		map.put("password", RelateData._password);
		map.put("vendor_id", RelateData._UUID);

		Gson gson = new GsonBuilder().create();
		String json = gson.toJson(map, Map.class);
		Log.i("doPostJSONLogout", "email = " + RelateData._email);
		makeRequestLogout("http://" + RelateData._GetSocketServerIP + "/androiddestory", json);
	}

	/**
	 * Same request handling as makeRequest: a blocking POST whose errors are logged, always
	 * returning null.
	 */
	public static HttpResponse makeRequestLogout(String uri, String json) {
		try {
			HttpPost httpPost = new HttpPost(uri);

			httpPost.setEntity(new StringEntity(json));
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");


			DefaultHttpClient httpClient = new DefaultHttpClient();

			HttpResponse response = httpClient.execute(httpPost);
			String result = EntityUtils.toString(response.getEntity());

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Builds one map page from its index argument. It shows list_MapBitmap at that index, attaches
	 * pinch zoom to the page layout, points mapLayout_new at that layout, and creates a marker for
	 * each bed in list_BedsOnMap at the same index that has both coordinates. Beds missing a
	 * coordinate are not drawn. A bed with no status is drawn with -1 for status and priority.
	 */
	public static class ViewPagerFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){

			Log.i("ViewPagerFragment", "View onCreateView");

			View view = inflater.inflate(R.layout.viewpager_map,null);

			ZoomableRelativeLayout mapLayout_inview = (ZoomableRelativeLayout) view.findViewById(R.id.mapLayout);

			mapLayout_new = mapLayout_inview;

			SmartImageView img = (SmartImageView)view.findViewById(R.id.imageView1);

			final int index = Integer.parseInt(getArguments().getString("index"));
			int siteid = Integer.parseInt(getArguments().getString("siteid"));
			int zoneid = Integer.parseInt(getArguments().getString("zoneid"));

			BitmapDrawable bmapdra = new BitmapDrawable(getActivity().getResources(), list_MapBitmap.get(index));

			img.setImageDrawable(bmapdra);

			Log.i("ViewPagerFragment", "index = " + index);


			// All touches that reach the page layout go to the scale detector, which zooms the
			// layout through OnZoomPinchListener.
			final ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(getActivity(), new OnZoomPinchListener(mapLayout_inview));

			mapLayout_inview.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v,MotionEvent event) {

					scaleGestureDetector.onTouchEvent(event);
					return true;
				}
			});

			Log.i("ViewPagerFragment", "list_BedsOnMap.size() = " + list_BedsOnMap.size());

			Log.i("ViewPagerFragment", "list_BedsOnMap.get(index).list_Beds.size() = " + list_BedsOnMap.get(index).list_Beds.size());

			if(list_BedsOnMap.size()>0)
			{
				//load bed in the map view
				for(int i=0;i<list_BedsOnMap.get(index).list_Beds.size();i++)
				{
					if(list_BedsOnMap.get(index).list_Beds.get(i).x!=null && list_BedsOnMap.get(index).list_Beds.get(i).y!=null)
					{
						if( list_BedsOnMap.get(index).list_Beds.get(i).status != null)
						{

							Log.i("ViewPagerFragment", "list_BedsOnMap.get(" + index + ").list_Beds.get(" + i + ").x = " + list_BedsOnMap.get(index).list_Beds.get(i).x);
							Log.i("ViewPagerFragment", "list_BedsOnMap.get(" + index + ").list_Beds.get(" + i + ").y = " + list_BedsOnMap.get(index).list_Beds.get(i).y);

							// Coordinates are scaled from the 768 by 1024 layout. The page index
							// and the bed's position i are passed so that moveBed can write a
							// later drag back to the same entry.
							createBeds_new(list_BedsOnMap.get(index).list_Beds.get(i).iid, list_BedsOnMap.get(index).list_Beds.get(i).resident, list_BedsOnMap.get(index).list_Beds.get(i).x * (RelateData._ThisDeviceScreenWidth / 768f), list_BedsOnMap.get(index).list_Beds.get(i).y * (RelateData._ThisDeviceScreenHeight / 1024f), list_BedsOnMap.get(index).list_Beds.get(i).status, list_BedsOnMap.get(index).list_Beds.get(i).priority, list_BedsOnMap.get(index).list_Beds.get(i).site_id, list_BedsOnMap.get(index).list_Beds.get(i).zone_id, mapLayout_inview, index, i, list_BedsOnMap.get(index).list_Beds.size());

						}
						else
						{
							Log.i("ViewPagerFragment", "list_BedsOnMap.get(" + index + ").list_Beds.get(" + i + ").x = " + list_BedsOnMap.get(index).list_Beds.get(i).x);
							Log.i("ViewPagerFragment", "list_BedsOnMap.get(" + index + ").list_Beds.get(" + i + ").y = " + list_BedsOnMap.get(index).list_Beds.get(i).y);

							createBeds_new(list_BedsOnMap.get(index).list_Beds.get(i).iid, list_BedsOnMap.get(index).list_Beds.get(i).resident, list_BedsOnMap.get(index).list_Beds.get(i).x * (RelateData._ThisDeviceScreenWidth / 768f), list_BedsOnMap.get(index).list_Beds.get(i).y * (RelateData._ThisDeviceScreenHeight / 1024f), -1, -1, list_BedsOnMap.get(index).list_Beds.get(i).site_id, list_BedsOnMap.get(index).list_Beds.get(i).zone_id, mapLayout_inview, index, i, list_BedsOnMap.get(index).list_Beds.size());
						}
					}
				}
			}

			return view;
		}
	}

	/**
	 * getCount uses the number of bitmaps, while getItem reads list_SiteFloor at the same
	 * position, so list_SiteFloor must have at least as many entries as there are bitmaps.
	 */
	public static class ViewPagerAdapter extends FragmentPagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int position) {
			Log.i("ViewPagerAdapter", "Fragment getItem");
			Fragment fragment = new ViewPagerFragment();
			Bundle args = new Bundle();

			// Arguments are passed as strings, and the fragment parses them back to ints.
			args.putString("index",String.valueOf(position));
			args.putString("siteid",String.valueOf(list_SiteFloor.get(position).site_id));
			args.putString("zoneid",String.valueOf(list_SiteFloor.get(position).zone_id));

			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return list_MapBitmap.size();
		}

	}
}
