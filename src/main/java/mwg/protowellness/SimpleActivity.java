/*
 * Activity screen with only logout and reload buttons that asks the socket server for the beds
 * tied to the logged-in account and keeps SocketService running. A watchdog thread, started in
 * onStart and onRestart and stopped in onStop through a volatile flag plus an identity check,
 * polls every 4 seconds for the mwg.protowellness:local process and restarts the service with
 * login data from RelateData and GlobalSave when it is missing. mReceiver is registered in
 * onResume and unregistered in onPause; it takes bed data, refreshed tokens and close requests.
 * Call-bell alerts show an action sheet, play a bell on a background thread and post the chosen
 * response code. Logout posts to the server and finishes the activity, and the confirmation
 * dialogs are overlay windows built on the application context.
 */
package mwg.protowellness;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import data.BedsAlert;
import data.BedsStatus;
import data.CommonFunction;
import data.GlobalSave;
import data.MyBedDBHelper;
import data.PostJson;
import data.RelateData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import service.SocketService;

/**
 * Implements the radio-group listener only to satisfy the interface; onCheckedChanged below is
 * empty.
 */
public class SimpleActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
//單純圖示
    public Boolean loaded = false;

    /**
     * One filter per broadcast action. onResume registers the same mReceiver with each, and the
     * single unregisterReceiver call in onPause removes all four registrations.
     */
    private IntentFilter mIntentFilter;
    private IntentFilter mApiIntentFilter;
    private IntentFilter mTokenIntentFilter;
    private IntentFilter mCloseIntentFilter;
    /**
     * Bell player, created on the sound thread in showEmergencycallSound and stopped, released and
     * nulled by the accept button of any call-bell confirmation dialog.
     */
    private MediaPlayer mMediaPlayer;
    private KeyguardManager _km;
    private int i_SoundLength = 0;
    /**
     * Static, so it is shared by every instance: counts bell replays within one alert and is reset
     * to 0 before each alert and again after the last replay.
     */
    private static int mediacount = 0;

    private AlertDialog d_alertDialog;
    /**
     * Background thread that plays the bell; the accept handlers only drop this reference and do
     * not interrupt the thread.
     */
    private Thread SoundThread = null;
    private AudioManager audio;

    /**
     * Set to the current instance in onCreate and passed as the activity argument of every
     * GETTaskForSimple request.
     */
    static SimpleActivity simpleActivity;

    public SharedPreferences prefs;//偏好設定

    private static GlobalSave _globalSave;

    public PackageInfo pInfo;

    private BedsAlert BedsAlert_bedsAlert = null;
    /**
     * Last bed status parsed from a bed-data broadcast, overwritten by each new one.
     */
    private BedsStatus BedsStatus_bedsStatus = null;

    /**
     * Current watchdog thread. Each loop pass compares the running thread with this field, so
     * storing a new thread or null here makes any older thread leave its loop at the next check.
     */
    private volatile Thread detectServiceThread;
    /**
     * Loop flag for the watchdog; volatile so a change made on the main thread in onStop is seen
     * by the background thread.
     */
    private volatile boolean detectServiceFlag = true;

    private Button simple_logout_btn;
    private Button simple_reload_map_btn;

    /**
     * Database helper created by openBedDB and closed by closeBedDB; the bed_values reads below go
     * through it.
     */
    public MyBedDBHelper DH = null;

    /**
     * Actions handled by mReceiver: bed data, bed API (ignored on this screen), a refreshed login
     * token with the bed API URL, and a request to close this activity.
     */
    public static final String mBroadcastDataAction = "mwg.protowellness.beddata";//廣播監聽，這裡監聽的是beddata
    public static final String mBroadcastApiAction = "mwg.protowellness.bedapi";
    public static final String mBroadcastNewToken = "mwg.protowellness.newtoken";
    public static final String mBroadcastCloseAction = "mwg.protowellness.action.close";


    /**
     * Order matters here. The layout is set first, then a relaunch brought to front ends at once
     * before any state is touched. The filters are built, and the static instance is set before
     * putBedonSimple uses it. Last, the main thread sleeps one second before hardware acceleration
     * is enabled and the local bed table is dumped to the log.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_simple);//進入SimpleActivity
        // An intent flagged FLAG_ACTIVITY_BROUGHT_TO_FRONT makes this instance finish immediately,
        // skipping every later setup step, including the filters and the static instance.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // Application object cast to GlobalSave; the receiver, the watchdog and the logout code
        // repeat the same cast.
        _globalSave = (GlobalSave) this.getApplicationContext();

        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(mBroadcastDataAction);

        mApiIntentFilter = new IntentFilter();
        mApiIntentFilter.addAction(mBroadcastApiAction);

        mTokenIntentFilter = new IntentFilter();
        mTokenIntentFilter.addAction(mBroadcastNewToken);

        mCloseIntentFilter = new IntentFilter();
        mCloseIntentFilter.addAction(mBroadcastCloseAction);


        Common.hideTopBar(this);//先隱藏最上方列表

        Common.checkNetwork(this);//檢查網路是否存在

        // Must be assigned before putBedonSimple below, which passes this static reference to
        // GETTaskForSimple.
        simpleActivity = this;

        initView();

        CommonFunction.writeToLocalLog("w", "In Simple Page : " + "email = " + RelateData._email);



        putBedonSimple();//向伺服器請求關聯的床位

        // Blocks the main thread for one second. An interrupt is only printed, and setup
        // continues.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // Open, dump, close: the helper lives only for this log dump.
        openBedDB();
        showBedSQL();
        closeBedDB();
    }


    /**
     * Binds the two buttons. Logout goes through the confirmation dialog, and reload repeats the
     * associated-beds request with the same arguments onCreate used.
     */
    private void initView() {
        simple_logout_btn = (Button) findViewById(R.id.simple_logout_btn);
        simple_reload_map_btn = (Button) findViewById(R.id.simple_reload_map_btn);

        simple_logout_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("goLogOut", "(SimpleActivity) click simple logout button");
                CommonFunction.writeToLocalLog("w", "Log Out : click simple logout button");
                showLogoutDialog();
            }
        });
        simple_reload_map_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("reload", "(SimpleActivity) click simple reload button");
                CommonFunction.writeToLocalLog("w", "Reload : click simple reload button");
                putBedonSimple();
            }
        });
    }



    private void openBedDB() {
        DH = new MyBedDBHelper(this);
    }

    private void closeBedDB() {
        DH.close();
    }

    /**
     * Logs each row of bed_values as "id: bedid, resident," lines under a RESULT header. An empty
     * table logs only the header. DH must be open.
     */
    private void showBedSQL() {
        SQLiteDatabase db = DH.getReadableDatabase();
        Cursor cursor = db.query("bed_values", new String[]{"_id", "_bedid", "_resident"},
                null, null, null, null, null);
        StringBuilder sb = new StringBuilder();
        sb.append("RESULT: " + "\n");
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            String bedid = cursor.getString(1);
            String resident = cursor.getString(2);

            sb.append(id + ": ");
            sb.append(bedid + ", ");
            sb.append(resident + ", ");
            sb.append("\n");
        }
        cursor.close();
        Log.w("showBedSQL()", sb.toString());
    }

    /**
     * Returns the _resident column of the matching row, or an empty string when no row has this
     * _bedid. The id is concatenated into the SQL as an int, so no quoting is involved. Positions
     * 0, 1 and 2 follow the table's column order because the query is SELECT *.
     */
    private String getBedSQLDataforResident(int bedid) {
        SQLiteDatabase db = null;
        int id, bed;
        String resident = "";

        String selectQuery = "SELECT * FROM bed_values WHERE _bedid = " + bedid;
        db = DH.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Each matching row overwrites resident, so when _bedid has duplicates the last row
        // returned wins.
        while (cursor.moveToNext()) {
            id = cursor.getInt(0);
            bed = cursor.getInt(1);
            resident = cursor.getString(2);
        }
        cursor.close();
        // Closes the database obtained from the helper once the single lookup is done.
        db.close();
        Log.w("getBedSQLDataforResident()", "bedid = " + bedid + " ; " + "resident = " + resident);

        return resident;
    }

    /**
     * Clears the app cache before the activity is torn down; onStop does the same.
     */
    @Override
    public void onDestroy() {
        CommonFunction.clearAppCache(this);
        Log.i("SimpleActivity", "onDestroy()");
        super.onDestroy();
    }

    /**
     * Dispatches on the action string and runs on the main thread. The token branch updates the
     * shared login state that later server requests and the watchdog's service restarts read. The
     * close branch finishes the activity.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(mBroadcastDataAction)) {
                try {

                    // If showBedJSONMap yields null, reading .bed below throws the
                    // NullPointerException caught at the end of this branch. The parsed values are
                    // only logged.
                    BedsStatus_bedsStatus = CommonFunction.showBedJSONMap(intent.getStringExtra("BedData"));//將JSON字串轉換成BedsStatus
                    Log.i("BroadcastReceiver", "(mBroadcastDataAction) 執行mReceiver");
                    Log.i("BedsStatus_bedsStatus.bed", "BedsStatus_bedsStatus.bed = " + Integer.parseInt(BedsStatus_bedsStatus.bed));
                    CommonFunction.writeToLocalLog("w", "exec mReceiver: BedsStatus_bedsStatus.bed = " + Integer.parseInt(BedsStatus_bedsStatus.bed) + " ; BedsStatus_bedsStatus.status = " + Integer.parseInt(BedsStatus_bedsStatus.status) + " ; BedsStatus_bedsStatus.priority = " + Integer.parseInt(BedsStatus_bedsStatus.priority));


                    Integer.parseInt(BedsStatus_bedsStatus.status);

                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            } else if (intent.getAction().equals(mBroadcastApiAction)) {
                // 此頁面不處理bed API的廣播
            } else if (intent.getAction().equals(mBroadcastNewToken)) {
                String str_token = intent.getStringExtra("NewToken");
                Log.i("BroadcastReceiver", "(mBroadcastNewToken) 執行mReceiver");
                Log.i("str_token", "str_token received");
                // Both copies of the token are replaced, so URLs built from Common and requests
                // built from RelateData use the new value.
                Common.token = str_token;//登入auth_token
                RelateData._auth_token = str_token;//登入auth_token
                Log.i("Common.token", "Common.token updated");
                Log.i("RelateData._auth_token", "RelateData._auth_token updated");

                String str_bedApiUrl = intent.getStringExtra("BedApiUrl");//純網址
                GlobalSave globalSave = (GlobalSave) getApplicationContext();
                // Rebuilt from Common.domainName, Common.email and the new token, with email and
                // token appended as query parameters without encoding.
                globalSave._login_auth_webview_url = Common.domainName + "/?email=" + Common.email + "&auth_token=" + Common.token;//登入後的URl

                // Stored as received. If the extra is absent, this becomes null, and the watchdog
                // passes that value as BED_API the next time it restarts SocketService.
                RelateData._bed_api_url = str_bedApiUrl;//取得bed的API Url
                Log.i("globalSave._login_auth_webview_url", "globalSave._login_auth_webview_url updated");
                Log.i("RelateData._bed_api_url", "RelateData._bed_api_url = " + RelateData._bed_api_url);
            } else if (intent.getAction().equals(mBroadcastCloseAction)) {
                Log.i("BroadcastReceiver", "(mBroadcastCloseAction) 執行mReceiver");
                Log.i("BroadcastReceiver", "Close SimpleActivity");
                finish();//結束當前的Activity
            }
        }
    };//用來接收廣播攔截

    /**
     * Timer task that repeats the associated-beds request, but only while loaded is true. It
     * passes true as the third argument, where putBedonSimple passes false.
     */
    private class MyTask extends TimerTask {

        @Override
        public void run() {
            if (loaded) {
                new GETTaskForSimple(simpleActivity, "http://" + RelateData._GetSocketServerIP + "/associated_beds_android?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token, true).execute();
            }
        }
    }

    /**
     * Removes all four registrations of mReceiver, matching the four registerReceiver calls in
     * onResume, so broadcasts are not handled while the activity is paused.
     */
    @Override
    protected void onPause() {
        unregisterReceiver(mReceiver);
        super.onPause();
        Log.i("SimpleActivity", "onPause()");
    }

    /**
     * Stops the watchdog. Clearing the flag ends the loop, and nulling the field fails the
     * identity check, so the thread exits after its current sleep of up to 4 seconds.
     */
    @Override
    public void onStop() {
        CommonFunction.clearAppCache(this);
        Log.i("SimpleActivity", "onStop()");
        super.onStop();
        detectServiceFlag = false;
        detectServiceThread = null;

    }

    /**
     * Starts the watchdog. Every 4 seconds it looks for a process named mwg.protowellness:local.
     * When that process is absent, it stops SocketService and starts it again with the server IP,
     * UUID, bed API URL and login time.
     */
    @Override
    public void onStart() {
        super.onStart();

        detectServiceFlag = true;
        detectServiceThread = new Thread(new Runnable() {
            public void run() {
                // The identity check means only the thread most recently stored in
                // detectServiceThread keeps looping.
                while (detectServiceFlag && detectServiceThread == Thread.currentThread()) {
                    final boolean flowStart = isProcessWorked("mwg.protowellness:local");

                    if (flowStart == true) {
                        Log.w("SocketService", "isProcessWorked('mwg.protowellness:local') == true");

                    } else {
                        Log.w("SocketService", "isProcessWorked('mwg.protowellness:local') == false");
                        // The service is stopped before it is started again, so each restart
                        // begins from a fresh service. Any exception from stopService is ignored.
                        try {
                            Intent _Socket_serviceIntent = new Intent(SimpleActivity.this, SocketService.class);

                            stopService(_Socket_serviceIntent);
                        } catch (Exception e) {

                        }
                        Log.i("SimpleActivity", "Start SocketService");

                        //啟動service
                        GlobalSave globalSave = (GlobalSave) getApplicationContext();
                        Intent _Socket_serviceIntent = new Intent(SimpleActivity.this, SocketService.class);
                        Bundle mBundle = new Bundle();
                        // These extras are read from RelateData and GlobalSave at each restart, so
                        // a token or bed API update from the receiver reaches the next restart.
                        mBundle.putCharSequence("SERVER_IP", RelateData._GetSocketServerIP);
                        mBundle.putCharSequence("CLIENT_UUID", RelateData._UUID);
                        mBundle.putCharSequence("BED_API", RelateData._bed_api_url);
                        mBundle.putCharSequence("LOGIN_TIME", globalSave._Now_Date_String);
                        _Socket_serviceIntent.putExtras(mBundle);
                        startService(_Socket_serviceIntent);
                    }
                    try {
                        // Thread.sleep is static, so this pauses the running watchdog itself. An
                        // interrupt is printed and the loop goes on.
                        detectServiceThread.sleep(4000);//每4秒檢查一次

                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }


            }
        });
        detectServiceThread.start();
    }

    /**
     * Android calls onStart right after onRestart, and onStart stores a new thread in
     * detectServiceThread. The thread started here then fails the identity check and exits after
     * at most one pass, so a single watchdog keeps running.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        CommonFunction.writeToLocalLog("w", "In Simple Page");
        detectServiceFlag = true;
        detectServiceThread = new Thread(new Runnable() {
            public void run() {
                while (detectServiceFlag && detectServiceThread == Thread.currentThread()) {
                    final boolean flowStart = isProcessWorked("mwg.protowellness:local");

                    if (flowStart == true) {
                        Log.w("SocketService", "isProcessWorked('mwg.protowellness:local') == true");

                    } else {
                        Log.w("SocketService", "isProcessWorked('mwg.protowellness:local') == false");
                        try {
                            Intent _Socket_serviceIntent = new Intent(SimpleActivity.this, SocketService.class);

                            stopService(_Socket_serviceIntent);
                        } catch (Exception e) {

                        }
                        Log.i("SimpleActivity", "Start SocketService");

                        //啟動service
                        GlobalSave globalSave = (GlobalSave) getApplicationContext();
                        Intent _Socket_serviceIntent = new Intent(SimpleActivity.this, SocketService.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putCharSequence("SERVER_IP", RelateData._GetSocketServerIP);
                        mBundle.putCharSequence("CLIENT_UUID", RelateData._UUID);
                        mBundle.putCharSequence("BED_API", RelateData._bed_api_url);
                        mBundle.putCharSequence("LOGIN_TIME", globalSave._Now_Date_String);
                        _Socket_serviceIntent.putExtras(mBundle);
                        startService(_Socket_serviceIntent);
                    }
                    try {
                        detectServiceThread.sleep(4000);//每4秒檢查一次

                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }


            }
        });
        detectServiceThread.start();


    }

    /**
     * Returns true only when some running process name equals packName exactly. The watchdog
     * passes mwg.protowellness:local.
     */
    private boolean isProcessWorked(String packName) {
        ActivityManager mActivityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        ArrayList<ActivityManager.RunningAppProcessInfo> mList = (ArrayList<ActivityManager.RunningAppProcessInfo>) mActivityManager.getRunningAppProcesses();

        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).processName.toString().equals(packName) == true) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requests the beds associated with the account from /associated_beds_android on the socket
     * server host, with email and auth token as query parameters. GETTaskForSimple carries out the
     * request through execute().
     */
    public void putBedonSimple() {
        Log.i("putBedonSimple", "執行putBedonSimple");
        new GETTaskForSimple(simpleActivity, "http://" + RelateData._GetSocketServerIP + "/associated_beds_android?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token, false).execute();

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    /**
     * Registers mReceiver once per filter; onPause must balance this by unregistering. Network
     * presence is checked again on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(mReceiver, mIntentFilter);//接收廣播

        registerReceiver(mReceiver, mApiIntentFilter);//接收廣播

        registerReceiver(mReceiver, mTokenIntentFilter);//接收廣播

        registerReceiver(mReceiver, mCloseIntentFilter);//接收廣播
        final int SDK_INT = Build.VERSION.SDK_INT;

        Common.checkNetwork(this);//檢查網路是否存在

    }

    /**
     * Returns true without adding any items, so the options menu holds nothing.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Returns false for every item, leaving it to default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Back does not leave the screen directly. It opens the logout confirmation instead, and
     * accepting it is what finishes the activity.
     */
    @Override
    public void onBackPressed() {
        Log.i("goLogOut", "click android pad back button");
        showLogoutDialog();
    }

    /**
     * Shows the call-bell menu for one bed and tags it with the bed id, then starts the bell on a
     * background thread. Picking an item opens a confirmation dialog. Accepting posts that bed's
     * response code, stops the bell and dismisses the menu; exit only closes the dialog.
     */
    public void showActionSheet(String name, int BedID, String Info) {
        final int i_bed_id = BedID;
        final ActionSheet menuView = new ActionSheet(this);

        menuView.setCancelButtonTitle(name + "  按下呼叫鈴  " + "\n" + Info);
        menuView.addItems("立刻處理/已處理", "稍後處理", "不處理");
        menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                Log.w("showActionSheet", "i_bed_id = " + i_bed_id);
                // Menu indices start at 0, so the first item maps to case 1. Item 0 '立刻處理/已處理'
                // posts code 2, item 1 '稍後處理' posts 3, and item 2 '不處理' posts 1.
                final int position = itemPosition + 1;

                switch (position) {
                    case 1:
                        // Built on the application context rather than the activity, so
                        // permission() below gives it an overlay window type before show().
                        Dialog hintdialog = new Dialog(getApplicationContext());
                        Window window = hintdialog.getWindow();
                        WindowManager.LayoutParams lp = window.getAttributes();
                        lp.x = 0; // 想要的X坐標
                        lp.y = 0; // 想要的Y坐標
                        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View layout = inflater.inflate(R.layout.custom_connect_exception_dialog, null);

                        TextView txtview_hint = (TextView) layout.findViewById(R.id.txtview_hint);
                        txtview_hint.setText("確認呼叫鈴處理回應是否繼續?");
                        Button btn_accept = (Button) layout.findViewById(R.id.btn_accept);
                        Button btn_exit = (Button) layout.findViewById(R.id.btn_exit);
                        //點擊同意
                        btn_accept.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.i("ActionSheet", "click accept button in hint dialog to continue");
                                Toast.makeText(getApplicationContext(), "立刻處理/已處理", Toast.LENGTH_LONG).show();
                                doPostJSONEmergencycall(i_bed_id, 2);//1:不處理，2:立刻處理，3:稍後處理
                                // The player is released and nulled so the next alert creates a
                                // fresh one. Any exception while stopping is ignored.
                                try {
                                    if (mMediaPlayer != null) {
                                        mMediaPlayer.stop();
                                        mMediaPlayer.release();
                                        mMediaPlayer = null;
                                    }

                                } catch (Exception ex) {
                                }
                                // Only drops the reference; the sound thread keeps running until
                                // showEmergencycallSound returns.
                                SoundThread = null;

                                menuView.dismissMenu();
                                hintdialog.cancel();

                            }
                        });
                        //對話方塊，不執行動作
                        btn_exit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.i("ActionSheet", "click exit button in hint dialog to continue");
                                hintdialog.cancel();
                            }
                        });

                        hintdialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        permission(hintdialog);
                        // requestWindowFeature has to come before setContentView, because Android
                        // rejects feature requests once content has been added.
                        hintdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隱藏标题
                        hintdialog.setContentView(layout);
                        hintdialog.onWindowAttributesChanged(lp);
                        // Fixed 640 by 700 pixel window, whatever the screen size.
                        window.setLayout(640, 700);
                        hintdialog.setCancelable(false);//按下backkey不會動作
                        hintdialog.show();
                        break;
                    case 2:
                        Dialog hintdialog02 = new Dialog(getApplicationContext());
                        Window window02 = hintdialog02.getWindow();
                        WindowManager.LayoutParams lp02 = window02.getAttributes();
                        lp02.x = 0; // 想要的X坐標
                        lp02.y = 0; // 想要的Y坐標
                        LayoutInflater inflater02 = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View layout02 = inflater02.inflate(R.layout.custom_connect_exception_dialog, null);

                        TextView txtview_hint02 = (TextView) layout02.findViewById(R.id.txtview_hint);
                        txtview_hint02.setText("確認呼叫鈴處理回應是否繼續?");
                        Button btn_accept02 = (Button) layout02.findViewById(R.id.btn_accept);
                        Button btn_exit02 = (Button) layout02.findViewById(R.id.btn_exit);
                        //點擊同意
                        btn_accept02.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.i("ActionSheet", "click accept button in hint dialog to continue");
                                Toast.makeText(getApplicationContext(), "稍後處理", Toast.LENGTH_LONG).show();
                                doPostJSONEmergencycall(i_bed_id, 3);//1:不處理，2:立刻處理，3:稍後處理

                                try {
                                    if (mMediaPlayer != null) {
                                        mMediaPlayer.stop();
                                        mMediaPlayer.release();
                                        mMediaPlayer = null;
                                    }

                                } catch (Exception ex) {
                                }
                                SoundThread = null;
                                menuView.dismissMenu();
                                hintdialog02.cancel();

                            }
                        });
                        //對話方塊，不執行動作
                        btn_exit02.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.i("ActionSheet", "click exit button in hint dialog to continue");
                                hintdialog02.cancel();
                            }
                        });

                        hintdialog02.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        permission(hintdialog02);
                        hintdialog02.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隱藏标题
                        hintdialog02.setContentView(layout02);
                        hintdialog02.onWindowAttributesChanged(lp02);
                        window02.setLayout(640, 700);
                        hintdialog02.setCancelable(false);//按下backkey不會動作
                        hintdialog02.show();
                        break;
                    case 3:
                        Dialog hintdialog03 = new Dialog(getApplicationContext());
                        Window window03 = hintdialog03.getWindow();
                        WindowManager.LayoutParams lp03 = window03.getAttributes();
                        lp03.x = 0; // 想要的X坐標
                        lp03.y = 0; // 想要的Y坐標
                        LayoutInflater inflater03 = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View layout03 = inflater03.inflate(R.layout.custom_connect_exception_dialog, null);

                        TextView txtview_hint03 = (TextView) layout03.findViewById(R.id.txtview_hint);
                        txtview_hint03.setText("確認呼叫鈴處理回應是否繼續?");
                        Button btn_accept03 = (Button) layout03.findViewById(R.id.btn_accept);
                        Button btn_exit03 = (Button) layout03.findViewById(R.id.btn_exit);
                        //點擊同意
                        btn_accept03.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.i("ActionSheet", "click accept button in hint dialog to continue");
                                Toast.makeText(getApplicationContext(), "不處理", Toast.LENGTH_LONG).show();
                                doPostJSONEmergencycall(i_bed_id, 1);//1:不處理，2:立刻處理，3:稍後處理

                                try {
                                    if (mMediaPlayer != null) {
                                        mMediaPlayer.stop();
                                        mMediaPlayer.release();
                                        mMediaPlayer = null;
                                    }

                                } catch (Exception ex) {
                                }
                                SoundThread = null;
                                menuView.dismissMenu();
                                hintdialog03.cancel();

                            }
                        });
                        //對話方塊，不執行動作
                        btn_exit03.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.i("ActionSheet", "click exit button in hint dialog to continue");
                                hintdialog03.cancel();
                            }
                        });

                        hintdialog03.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        permission(hintdialog03);
                        hintdialog03.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隱藏标题
                        hintdialog03.setContentView(layout03);
                        hintdialog03.onWindowAttributesChanged(lp03);
                        window03.setLayout(640, 700);
                        hintdialog03.setCancelable(false);//按下backkey不會動作
                        hintdialog03.show();
                        break;
                    // Reached only if the menu reports a fourth item; three items are added above.
                    case 4:
                        Toast.makeText(getApplicationContext(), position + " click", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            }
        });
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.setActionSheetId(i_bed_id);//設定ActionSheet ID
        menuView.showMenu();//跳出呼叫鈴處理回應選單
        //播放呼叫鈴音效
        SoundThread = new Thread(new Runnable() {
            public void run() {


                mediacount = 0;
                showEmergencycallSound();

                SoundThread = null;
            }
        });
        SoundThread.start();
    }

    /**
     * Dismisses and removes ActionSheets in the shared GlobalSave list whose bed_id matches. A
     * NullPointerException while dismissing is logged, and the entry is still removed.
     */
    private void closeActonSheetForEmergencycall(int bed_id) {
        GlobalSave globalSave = (GlobalSave) getApplicationContext();
        for (int a = 0; a < globalSave._ActionSheet_list.size(); a++) {
            if (globalSave._ActionSheet_list.get(a).bed_id == bed_id) {
                try {
                    globalSave._ActionSheet_list.get(a).dismissMenu();
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
                globalSave._ActionSheet_list.remove(a);
            }
        }


    }


    /**
     * Replaces any previous player with a new one for R.raw.push_bell_b on the music stream and
     * starts it. The completion listener replays once. The first completion finds mediacount 0,
     * rewinds, restarts and raises it to 1. The second finds 1 not below maxCount 1 and resets it
     * to 0, so the bell sounds twice.
     */
    private void showEmergencycallSound() {
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE); //get the audio server object
        if (mMediaPlayer != null) mMediaPlayer.release();
        mMediaPlayer = MediaPlayer.create(this, R.raw.push_bell_b);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Exceptions from prepare() are swallowed so start() is still reached.
        try {
            mMediaPlayer.prepare();
        } catch (IllegalStateException e) {
        } catch (IOException e) {
        }
        mMediaPlayer.start();
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            int maxCount = 1;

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
     * Logout confirmation. Accept clears the token and the manager flag, then posts removal of the
     * push notification token and the logout request. It then logs the logout, finishes this
     * activity and closes the dialog. Exit only closes the dialog.
     */
    private void showLogoutDialog() {
        Dialog hintdialog = new Dialog(getApplicationContext());
        Window window = hintdialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0; // 想要的X坐標
        lp.y = 0; // 想要的Y坐標
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_connect_exception_dialog, null);
        TextView txtview_hint = (TextView) layout.findViewById(R.id.txtview_hint);
        txtview_hint.setText("此操作會導致App進行登出，" + "\n" + "確認是否繼續?");
        Button btn_accept = (Button) layout.findViewById(R.id.btn_accept);
        Button btn_exit = (Button) layout.findViewById(R.id.btn_exit);
        //對話方塊，同意登出
        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("goLogOut", "click android pad back button");
                Common.token = "";
                Common.manager = false;

                PostJson.doPOSTJSON_remove_notification_token(RelateData._notification_account, RelateData._notification_registration_token);//移除推播通知的token
                // Runs synchronously before finish(), so the activity ends only after this POST
                // returns or fails.
                doPostJSONLogout();
                CommonFunction.writeToLocalLog("w", "Log Out : click android pad back button" + " / " + "Simple logout button");
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);

                finish();
                hintdialog.cancel();
            }
        });
        //對話方塊，不執行動作
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintdialog.cancel();

            }
        });
        hintdialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        permission(hintdialog);
        hintdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隱藏标题
        hintdialog.setContentView(layout);
        hintdialog.onWindowAttributesChanged(lp);
        window.setLayout(640, 700);
        hintdialog.setCancelable(false);//按下backkey不會動作
        hintdialog.show();
    }

    /**
     * Chooses the window type by API level: TYPE_APPLICATION_OVERLAY on Android 8.0 (API 26) and
     * above, TYPE_SYSTEM_ALERT below. Each dialog in this class calls it before show().
     */
    public static void permission(Dialog dialog) {
        Log.i("permission", "Build.VERSION_CODES.O = " + Build.VERSION_CODES.O);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //8.0以上使用TYPE_APPLICATION_OVERLAY
            Log.i("permission", "Build.VERSION.SDK_INT >= Build.VERSION_CODES.O");
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            Log.i("permission", "Build.VERSION.SDK_INT < Build.VERSION_CODES.O");
            //低版本的使用TYPE_SYSTEM_ALERT
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
    }

    /**
     * Sends the staff response for one bed's call bell to /call_bell as JSON. The JSON is built
     * with Gson from a map of responder email, bed id, response code, time and device UUID. The
     * request runs synchronously on the caller's thread.
     */
    public static void doPostJSONEmergencycall(int bed_id, int app_response_data) {//app_response_data：1不處理，2立刻處理,3稍後處理

        Map<String, Object> post_dict = new HashMap<String, Object>();

        post_dict.put("app_response_user", RelateData._email);//email
        post_dict.put("bed_id", bed_id);
        post_dict.put("app_response_data", app_response_data);//1不處理，2立刻處理,3稍後處理
        // Timestamp.getTime() gives the same value as System.currentTimeMillis(): milliseconds
        // since the epoch, serialized as a number.
        post_dict.put("app_response_time", (new Timestamp(System.currentTimeMillis()).getTime()));//UTC時間
        post_dict.put("vendor_id", RelateData._UUID);//手機UUID
        Gson gson = new GsonBuilder().create();
        // Map.class is given as the type, so Gson writes each value by its runtime type: the int
        // bed id and code and the long time become JSON numbers.
        String json = gson.toJson(post_dict, Map.class);
        Log.i("doPostJSONEmergencycall", "json = " + json);
        makeRequestLogout("http://" + RelateData._GetSocketServerIP + "/call_bell", json);
    }

    /**
     * Posts email, password and device UUID as JSON to /androiddestory on the socket server host,
     * synchronously, through the same helper as the call-bell response.
     */
    public static void doPostJSONLogout() {
        Map<String, Object> post_dict = new HashMap<String, Object>();
        post_dict.put("email", RelateData._email);//email
        post_dict.put("password", RelateData._password);//password
        post_dict.put("vendor_id", RelateData._UUID);//手機UUID
        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(post_dict, Map.class);
        Log.i("doPostJSONLogout", "send logout request");

        makeRequestLogout("http://" + RelateData._GetSocketServerIP + "/androiddestory", json);

    }


    /**
     * POST helper used by both requests above. It sends json with JSON Accept and Content-type
     * headers through a new DefaultHttpClient, then reads the response body into a string and
     * discards it. Any I/O or protocol exception is printed. It returns null in every case, so
     * callers never see the response.
     */
    public static HttpResponse makeRequestLogout(String uri, String json) {
        try {
            HttpPost httpPost = new HttpPost(uri);
            httpPost.setEntity(new StringEntity(json));
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(httpPost);
            HttpEntity resEntity = response.getEntity();
            // Reading the entity into a string consumes the body; the string itself is not kept.
            EntityUtils.toString(resEntity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }



}
