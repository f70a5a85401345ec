/*
 * Hosts a WebView that shows the server pages at RelateData._GetSocketServerIP and keeps the
 * session alive by adding email and auth_token query parameters to server URLs that lack them. A
 * four-button navigation bar swaps the loaded page, and the checked tab is stored in
 * Common.menuSelectedIndex so the next instance restores it. While the activity is started, a
 * worker thread polls every 4 s and restarts SocketService when its process is gone. A broadcast
 * receiver updates the token, closes the activity or parses bed data. Alert and call-bell flows
 * share one MediaPlayer, show dialogs and post the staff response back to the server.
 */
package mwg.protowellness;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RadioButton;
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
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import service.SocketService;

/**
 * Implements RadioGroup.OnCheckedChangeListener so NaviTabs can report the checked tab through
 * onCheckedChanged, which maps button ids 1 to 4 onto indexes 0 to 3.
 */
public class WebViewActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Holds the last line read by getSocket; handler message 1 shows it in a toast, and the alert
     * branch hands it to the JSON parser.
     */
    private String str_getSocket = ".";
    private Thread getSocketThread = null;
    private boolean bool_getSocket = true;
    private Thread detectSocketThread = null;
    /**
     * getSocket reads from this socket's input stream, so it must be connected before that call.
     */
    private Socket mSocket = null;

    public PackageInfo pInfo;
    private KeyguardManager _km;

    private AlertDialog d_alertDialog;
    /**
     * True from the moment an alert dialog is shown until its Exit button is pressed; showSound
     * checks it so the remaining repeats of the three-play loop stay silent after Exit.
     */
    private boolean bool_isShowAlertDialog = false;//抓狀態
    /**
     * Neither of the two previous-status fields below is read or written by any method of this
     * class.
     */
    private int i_previousBedStatusForAlertDialog = 0;//抓狀態
    private int i_previousBedStatusForImage = 0;//抓狀態

    /**
     * Duration of the bell clip in milliseconds, set by showSound; the alert loops sleep this long
     * plus 1000 ms between plays, e.g. a 2000 ms clip gives 3000 ms between starts.
     */
    private int i_SoundLength = 0;
    /**
     * Holds the most recently started sound thread; each thread sets it back to null when its run
     * ends, and the response buttons also clear it.
     */
    private Thread SoundThread = null;
    /**
     * Static replay counter for the call-bell completion listener, so it is shared by every
     * instance of this activity; it is reset to 0 before each call-bell play and after the last
     * replay.
     */
    private static int mediacount;
    /**
     * The single player shared by the alert loop, the call bell and the response buttons; the
     * synchronized methods release it before creating a new one so at most one player holds the
     * clip.
     */
    private MediaPlayer mMediaPlayer;
    private AudioManager audio;


    ProgressDialog dialog;
    public SharedPreferences prefs;
    public Button button_storeMap;

    private BedsAlert BedsAlert_bedsAlert = null;
    private BedsStatus BedsStatus_bedsStatus = null;
    /**
     * Volatile because the polling thread reads these two fields in its loop condition while
     * onStart, onRestart and onStop write them on the UI thread.
     */
    private volatile boolean detectServiceFlag = true;
    private volatile Thread detectServiceThread;

    /**
     * Created by openBedDB and closed by closeBedDB; getBedSQLDataforResident also needs it
     * assigned.
     */
    public MyBedDBHelper DH = null;//SQLite


    /**
     * The three action strings below are the only actions mReceiver compares against; onCreate
     * builds one IntentFilter for each.
     */
    public static final String mBroadcastNewToken = "mwg.protowellness.newtoken";
    public static final String mBroadcastDataAction = "mwg.protowellness.beddata";
    public static final String mBroadcastCloseAction = "mwg.protowellness.action.close";
    private IntentFilter mIntentFilter;
    private IntentFilter mTokenIntentFilter;
    private IntentFilter mCloseIntentFilter;

    WebView webView;
    NavigationTabs NaviTabs;
    WebViewActivity webViewActivity;

    /**
     * Static so the tab click handlers can set it and then load it.
     */
    public static String webURL;
    /**
     * Static radio buttons, so the WebChromeClient can enable or disable them as the page loads.
     */
    public static RadioButton radio1;
    public static RadioButton radio2;
    public static RadioButton radio3;
    public static RadioButton radio4;

    /**
     * _global_url remembers the last URL that onProgressChanged accepted or loaded.
     * _global_override_url does the same for shouldOverrideUrlLoading. Comparing against them
     * keeps repeated progress ticks from reloading the same rewritten URL again and again.
     */
    public static String _global_previous_url = "";
    public static String _global_url = "";
    public static String _global_override_url = "";

    /**
     * Created without a Looper argument while the activity is being constructed on the UI thread,
     * so messages sent from worker threads run here, on the thread that may touch dialogs and
     * views.
     */
    private Handler getSocketHandler = new Handler()
    {
        // Message 1 shows the socket line, message 2 shows a connected toast, and message 3 raises
        // a bed alert from BedsAlert_bedsAlert with a three-play bell; any other value is ignored.
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    Toast.makeText(WebViewActivity.this, "Socket receive :" + str_getSocket, Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(WebViewActivity.this, "Connected!", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    // Dismisses the previous alert and stops its sound first; the catch absorbs
                    // the null d_alertDialog on the first alert and a player that is already
                    // released.
                    try{
                        d_alertDialog.dismiss();
                        mMediaPlayer.stop();
                    }
                    catch(Exception ex){ }

                    _km = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
                    // When the keyguard blocks input, the lock-mode path disables it and acquires
                    // a wake lock that turns the screen on. It then shows a dialog flagged to
                    // appear over the lock screen and breaks before the normal path.
                    if (_km.inKeyguardRestrictedInputMode())
                    {
                        //鎖定畫面時解除鎖定並喚醒螢幕
                        _km.newKeyguardLock("protowellness").disableKeyguard();
                        PowerManager.WakeLock wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                                .newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "protowellness");
                        wakeLock.acquire();
                        // The lock-mode dialog is not stored in d_alertDialog, so the dismiss at
                        // the top of a later alert does not close it.
                        showBedAlertDialog_lockMode(BedsAlert_bedsAlert.alert);
                        bool_isShowAlertDialog = true;
                        // Plays the bell three times. showSound sets i_SoundLength before the
                        // first sleep, so each wait equals the clip length plus 1 s; with a 2000
                        // ms clip the loop runs for about 9 s.
                        SoundThread = new Thread(new Runnable()
                        {
                            public void run()
                            {
                                for (int i = 0; i < 3; i++)
                                {
                                    showSound();
                                    try {
                                        Thread.sleep(i_SoundLength + 1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                SoundThread = null;
                            }
                        });
                        SoundThread.start();
                        // Released right after the sound thread starts, so it only covers waking
                        // the device; the dialog's window flags handle the screen from then on.
                        wakeLock.release();
                        break;
                    }

                    // Normal path when the device is unlocked: same clean-up, then a plain dialog
                    // that is kept in d_alertDialog so the next alert can dismiss it.
                    try{
                        d_alertDialog.dismiss();
                        mMediaPlayer.stop();
                    }
                    catch(Exception ex){ }
                    showBedAlertDialog(BedsAlert_bedsAlert.alert);
                    bool_isShowAlertDialog = true;
                    SoundThread = new Thread(new Runnable()
                    {
                        public void run()
                        {
                            for (int i = 0; i < 3; i++)
                            {
                                showSound();
                                try {
                                    Thread.sleep(i_SoundLength + 1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            SoundThread = null;
                        }
                    });
                    SoundThread.start();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Managers get a different layout; both layouts must provide R.id.WebView, button_1 to
        // button_4 and NaviTabs, because the code below looks them up by those ids.
        if(Common.manager)
            setContentView(R.layout.webview_admin_activity);
        else
            setContentView(R.layout.webview_activity);

        // An intent flagged BROUGHT_TO_FRONT means an existing instance is being reused, so this
        // new one finishes at once. Returning here means onDestroy runs without views or filters,
        // which is why onDestroy checks webView for null.
        int intentFlags = getIntent().getFlags();
        if ((intentFlags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // The filters are built once here, registered in onResume and removed in onPause.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(mBroadcastDataAction);
        mTokenIntentFilter = new IntentFilter();
        mTokenIntentFilter.addAction(mBroadcastNewToken);
        mCloseIntentFilter = new IntentFilter();
        mCloseIntentFilter.addAction(mBroadcastCloseAction);

        Common.hideTopBar(WebViewActivity.this);
        Common.checkNetwork(WebViewActivity.this);
        webViewActivity = this;
        // goWeb must follow setContentView because it finds R.id.WebView and loads
        // RelateData._webURL. Its progress callbacks are delivered on the UI thread only after
        // onCreate returns, so the radio buttons assigned just below are set by then.
        goWeb();


        CommonFunction.writeToLocalLog("w", "In Web Page : email = " + RelateData._email);
        radio1 = (RadioButton) findViewById(R.id.button_1);
        radio2 = (RadioButton) findViewById(R.id.button_2);
        radio3 = (RadioButton) findViewById(R.id.button_3);
        radio4 = (RadioButton) findViewById(R.id.button_4);

        // Restores the checked tab from Common.menuSelectedIndex, which onCheckedChanged updates;
        // a value outside 0 to 3 leaves every button as the layout defines it.
        switch(Common.menuSelectedIndex)
        {
            case 0:
                radio1.setChecked(true);
                radio2.setChecked(false);
                radio3.setChecked(false);
                radio4.setChecked(false);
                break;
            case 1:
                radio1.setChecked(false);
                radio2.setChecked(true);
                radio3.setChecked(false);
                radio4.setChecked(false);
                break;
            case 2:
                radio1.setChecked(false);
                radio2.setChecked(false);
                radio3.setChecked(true);
                radio4.setChecked(false);
                break;
            case 3:
                radio1.setChecked(false);
                radio2.setChecked(false);
                radio3.setChecked(false);
                radio4.setChecked(true);
                break;

        }

        // For managers, the first tab opens a fresh WebViewActivity on the root page; for everyone
        // else it opens MapActivity. Finishing this instance first keeps only one WebViewActivity
        // on the stack.
        radio1.setOnClickListener(new RadioButton.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent;
                if(Common.manager) {
                    webURL = "http://" + RelateData._GetSocketServerIP + "/?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token;
                    // RelateData._webURL is set too, because goWeb in the new instance loads that
                    // value rather than webURL.
                    RelateData._webURL = "http://" + RelateData._GetSocketServerIP + "/?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token;
                    intent = new Intent(WebViewActivity.this.getApplicationContext(), WebViewActivity.class);
                }
                else
                {
                    intent = new Intent(WebViewActivity.this.getApplicationContext(), MapActivity.class);
                }
                finish();//Destroy WebViewActivity
                startActivity(intent);
                WebViewActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            }
        });

        // Tabs 2 to 4 load their page into this same WebView instead of starting an activity; the
        // path depends on Common.manager.
        radio2.setOnClickListener(new RadioButton.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if(Common.manager) {
                    webURL = "http://" + RelateData._GetSocketServerIP + "/users?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token;
                    RelateData._webURL = "http://" + RelateData._GetSocketServerIP + "/users?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token;
                }
                else {
                    webURL = "http://"+ RelateData._GetSocketServerIP + "/?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token;
                    RelateData._webURL = "http://"+ RelateData._GetSocketServerIP + "/?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token;
                }
                webView.loadUrl(webURL);
                WebViewActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            }
        });

        radio3.setOnClickListener(new RadioButton.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if(Common.manager) {
                    webURL = "http://"+ RelateData._GetSocketServerIP + "/pan?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token;
                    RelateData._webURL = "http://"+ RelateData._GetSocketServerIP + "/pan?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token;
                }
                else {
                    webURL = "http://"+ RelateData._GetSocketServerIP + "/residents_state/index?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token;
                    RelateData._webURL = "http://"+ RelateData._GetSocketServerIP + "/residents_state/index?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token;
                }
                webView.loadUrl(webURL);
                WebViewActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        radio4.setOnClickListener(new RadioButton.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if(Common.manager)
                {
                    webURL = "http://"+ RelateData._GetSocketServerIP + "/option_key/index?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token;
                    RelateData._webURL = "http://"+ RelateData._GetSocketServerIP + "/option_key/index?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token;
                }
                else {
                    webURL = "http://"+ RelateData._GetSocketServerIP + "/residents?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token;
                    RelateData._webURL = "http://"+ RelateData._GetSocketServerIP + "/residents?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token;
                }
                webView.loadUrl(webURL);
                WebViewActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        // Tab changes are reported to onCheckedChanged, which stores the index used by the switch
        // above.
        NaviTabs = (NavigationTabs) findViewById(R.id.NaviTabs);
        NaviTabs.setOnCheckedChangeListener(this);

        //硬體加速
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);


        // Opens the bed database, logs every row of bed_values, then closes the helper again.
        openBedDB();
        showBedSQL();
        closeBedDB();

    }

    //SQLite
    private void openBedDB() {
        // Creates the SQLite helper; closeBedDB must run afterwards to close it.
        DH = new MyBedDBHelper(WebViewActivity.this);
    }

    private void closeBedDB() {
        DH.close();
    }

    //SQLite
    private void showBedSQL() {
        // Reads the _id, _bedid and _resident columns of every bed_values row and logs them as one
        // block, one "id: bedid, resident," line per row. An empty table logs only the "RESULT:"
        // header.
        SQLiteDatabase sqLiteDatabase = DH.getReadableDatabase();
        String Bedbasetable_tablename = "bed_values";
        String[] str_Bed_table_catalog = { "_id", "_bedid", "_resident" };
        Cursor c = sqLiteDatabase.query(Bedbasetable_tablename,
                str_Bed_table_catalog, null, null, null, null, null);
        StringBuilder sbuf = new StringBuilder();
        sbuf.append("RESULT: \n");
        while (c.moveToNext()) {
            int id = c.getInt(0);
            String bedid = c.getString(1);
            String resident = c.getString(2);

            sbuf.append(id + ": ");
            sbuf.append(bedid + ", ");
            sbuf.append(resident + ", ");
            sbuf.append( "\n");
        }
        c.close();
        Log.w("showBedSQL()", sbuf.toString());
    }

    //SQLite
    private String getBedSQLDataforResident(int i_bedid) {
        // Returns the _resident of the last row whose _bedid equals i_bedid, or "" when no row
        // matches. The int parameter is concatenated directly into the SQL text. The database is
        // closed before returning.
        String _resident = "";
        String str_selectsql = "SELECT * FROM bed_values WHERE _bedid = " + i_bedid;
        SQLiteDatabase sqLiteDatabase = DH.getReadableDatabase();
        Cursor c = sqLiteDatabase.rawQuery(str_selectsql, null);
        while (c.moveToNext()) {
            int id = c.getInt(0);
            int bedid = c.getInt(1);
            _resident = c.getString(2);
        }
        c.close();
        sqLiteDatabase.close();
        Log.w("getBedSQLDataforResident()", "bedid = " + i_bedid + " ; resident = " + _resident);
        return _resident;
    }



    public void showActionSheet(String address, final int i_bed_id, String resident)
    {
        // Shows a sheet titled with the address and resident, offering three responses. Sheet
        // positions 0, 1 and 2 send response codes 2, 3 and 1 to /call_bell, and each response
        // needs a confirm in a second dialog.
        final ActionSheet mMenu = new ActionSheet(WebViewActivity.this);
        mMenu.setCancelButtonTitle(address + "  按下呼叫鈴  \n" + resident);
        mMenu.addItems("立刻處理/已處理", "稍後處理", "不處理");
        mMenu.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                Log.w("showActionSheet", "i_bed_id = " + i_bed_id);
                // Shifting by one makes the cases 1 to 3 match the three added items.
                switch (itemPosition + 1) {

                    case 1:
                        // The dialog is built on the application context, which has no activity
                        // window token, so permission() must give it an overlay window type before
                        // show().
                        final Dialog hintdialog = new Dialog(WebViewActivity.this.getApplicationContext());
                        Window window = hintdialog.getWindow();
                        WindowManager.LayoutParams wl = window.getAttributes();
                        wl.x = 0;
                        wl.y = 0;
                        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                        View dialoglayout = inflater.inflate(R.layout.custom_connect_exception_dialog, null);
                        TextView txtview_hint = (TextView) dialoglayout.findViewById(R.id.txtview_hint);
                        txtview_hint.setText("確認呼叫鈴處理回應是否繼續?");
                        Button btn_accept = (Button) dialoglayout.findViewById(R.id.btn_accept);
                        Button btn_exit = (Button) dialoglayout.findViewById(R.id.btn_exit);
                        btn_accept.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                Log.i("ActionSheet","click accept button in hint dialog to continue");
                                Toast.makeText(getApplicationContext(), "立刻處理/已處理", Toast.LENGTH_LONG).show();
                                // Posts response code 2 for this bed, then stops and releases the
                                // bell so it does not keep ringing after the answer.
                                doPostJSONEmergencycall(i_bed_id, 2);
                                try{
                                    if(mMediaPlayer != null)
                                    {
                                        mMediaPlayer.stop();
                                        mMediaPlayer.release();
                                        mMediaPlayer = null;
                                    }
                                }
                                catch(Exception ex){ }
                                SoundThread = null;
                                mMenu.dismissMenu();
                                hintdialog.cancel();
                            }
                        });

                        btn_exit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                Log.i("ActionSheet","click exit button in hint dialog to continue");
                                hintdialog.cancel();
                            }
                        });

                        // A colour of 0 is fully transparent, so only the inflated layout is
                        // visible; the window is sized to 640 by 700 pixels below.
                        hintdialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        permission(hintdialog);
                        hintdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        hintdialog.setContentView(dialoglayout);
                        hintdialog.onWindowAttributesChanged(wl);
                        window.setLayout(640, 700);
                        // Not cancelable, so the dialog closes only through its accept or exit
                        // buttons.
                        hintdialog.setCancelable(false);
                        hintdialog.show();
                        break;

                    case 2:
                        final Dialog hintdialog02 = new Dialog(WebViewActivity.this.getApplicationContext());
                        Window window02 = hintdialog02.getWindow();
                        WindowManager.LayoutParams wl02 = window02.getAttributes();
                        wl02.x = 0;
                        wl02.y = 0;
                        LayoutInflater inflater02 = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                        View dialoglayout02 = inflater02.inflate(R.layout.custom_connect_exception_dialog, null);
                        TextView txtview_hint02 = (TextView) dialoglayout02.findViewById(R.id.txtview_hint);
                        txtview_hint02.setText("確認呼叫鈴處理回應是否繼續?");
                        Button btn_accept02 = (Button) dialoglayout02.findViewById(R.id.btn_accept);
                        Button btn_exit02 = (Button) dialoglayout02.findViewById(R.id.btn_exit);

                        btn_accept02.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                Log.i("ActionSheet","click accept button in hint dialog to continue");
                                Toast.makeText(getApplicationContext(), "稍後處理", Toast.LENGTH_LONG).show();
                                // Same flow as the first response, but it posts response code 3.
                                doPostJSONEmergencycall(i_bed_id, 3);
                                try{
                                    if(mMediaPlayer != null)
                                    {
                                        mMediaPlayer.stop();
                                        mMediaPlayer.release();
                                        mMediaPlayer = null;
                                    }
                                }
                                catch(Exception ex){ }
                                SoundThread = null;
                                mMenu.dismissMenu();
                                hintdialog02.cancel();
                            }
                        });

                        btn_exit02.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                Log.i("ActionSheet","click exit button in hint dialog to continue");
                                hintdialog02.cancel();
                            }
                        });

                        hintdialog02.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        permission(hintdialog02);
                        hintdialog02.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        hintdialog02.setContentView(dialoglayout02);
                        hintdialog02.onWindowAttributesChanged(wl02);
                        window02.setLayout(640, 700);
                        hintdialog02.setCancelable(false);
                        hintdialog02.show();
                        break;

                    case 3:
                        final Dialog hintdialog03 = new Dialog(WebViewActivity.this.getApplicationContext());
                        Window window03 = hintdialog03.getWindow();
                        WindowManager.LayoutParams wl03 = window03.getAttributes();
                        wl03.x = 0;
                        wl03.y = 0;
                        LayoutInflater inflater03 = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                        View dialoglayout03 = inflater03.inflate(R.layout.custom_connect_exception_dialog, null);
                        TextView txtview_hint03 = (TextView) dialoglayout03.findViewById(R.id.txtview_hint);
                        txtview_hint03.setText("確認呼叫鈴處理回應是否繼續?");
                        Button btn_accept03 = (Button) dialoglayout03.findViewById(R.id.btn_accept);
                        Button btn_exit03 = (Button) dialoglayout03.findViewById(R.id.btn_exit);

                        btn_accept03.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                Log.i("ActionSheet","click accept button in hint dialog to continue");
                                Toast.makeText(getApplicationContext(), "不處理", Toast.LENGTH_LONG).show();
                                // Same flow again with response code 1.
                                doPostJSONEmergencycall(i_bed_id, 1);
                                try{
                                    if(mMediaPlayer != null)
                                    {
                                        mMediaPlayer.stop();
                                        mMediaPlayer.release();
                                        mMediaPlayer = null;
                                    }
                                }
                                catch(Exception ex){ }
                                SoundThread = null;
                                mMenu.dismissMenu();
                                hintdialog03.cancel();
                            }
                        });

                        btn_exit03.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                Log.i("ActionSheet","click exit button in hint dialog to continue");
                                hintdialog03.cancel();
                            }
                        });

                        hintdialog03.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        permission(hintdialog03);
                        hintdialog03.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        hintdialog03.setContentView(dialoglayout03);
                        hintdialog03.onWindowAttributesChanged(wl03);
                        window03.setLayout(640, 700);
                        hintdialog03.setCancelable(false);
                        hintdialog03.show();
                        break;

                    case 4:
                        Toast.makeText(getApplicationContext(), (itemPosition + 1) + " click", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });

        // Touching outside dismisses the sheet without sending any response.
        mMenu.setCancelableOnTouchMenuOutside(true);
        // Tags the sheet with the bed id it was raised for.
        mMenu.setActionSheetId(i_bed_id);
        mMenu.showMenu();

        //聲音通知部分
        SoundThread = new Thread(new Runnable()
        {
            public void run()
            {
                mediacount = 0;
                showEmergencycallSound();
                SoundThread = null;
            }
        });
        SoundThread.start();
    }

    /**
     * Synchronized on the activity together with showSound and stopAlertSound, so releasing and
     * replacing mMediaPlayer never interleaves between the three.
     */
    private synchronized void showEmergencycallSound()
    {
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (mMediaPlayer != null) mMediaPlayer.release();
        mMediaPlayer = MediaPlayer.create(this, R.raw.push_bell_b);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // MediaPlayer.create already returns a prepared player, so an IllegalStateException
            // from prepare is ignored and start still plays the clip.
            mMediaPlayer.prepare();
        } catch (IllegalStateException e) {
        } catch (IOException e) {
        }
        mMediaPlayer.start();
        // Replays while mediacount is below maxCount. Traced: after the first play 0 < 1, so the
        // count becomes 1 and the clip replays; after the second play 1 < 1 is false, so the count
        // resets to 0 and playback stops.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            int maxCount = 1;

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mediacount < maxCount) {
                    mediacount += 1;
                    mp.seekTo(0);
                    mp.start();
                } else {
                    mediacount = 0;
                }

            }
        });
    }

    // 以下是讀取Socket的方法
    public void getSocket() {
        // Reads one line from mSocket and sorts it by the characters at indexes 2 to 4. For a line
        // starting {"alert the substring is "ale", so it is parsed as an alert and handed to the
        // UI thread. For {"bed it is "bed", which does nothing. readLine blocks, so this must run
        // off the UI thread.
        try
        {
            DataInputStream input = new DataInputStream(new BufferedInputStream(
                    mSocket.getInputStream()));

            Log.i("WebViewActivity.getSocket()", "Connected!");
            Log.i("WebViewActivity.getSocket()", "讀取Socket前");

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    input));

            Log.i("WebViewActivity.getSocket()", "讀取Socket後");
            str_getSocket = reader.readLine();

            Log.i("WebViewActivity.getSocket()", "str_getSocket = " + str_getSocket);

            String str_alert = "";

            try
            {
                // readLine returns null at end of stream. The resulting NullPointerException
                // finishes the activity and leaves str_alert as "", so neither branch below runs.
                str_alert = str_getSocket.substring(2, 5);
            }
            catch(NullPointerException ex)
            {
                Log.i("WebViewActivity.getSocket()", "str_getSocket = null");
                finish();
            }


            if( str_alert.equals("ale") )
            {
                BedsAlert_bedsAlert = CommonFunction.showAlertJSONMap(str_getSocket);
                // Dialogs and sound setup must run on the UI thread, so the parsed alert is passed
                // to handler case 3 instead of being shown here.
                getSocketHandler.sendEmptyMessage(3);
            }
            else if( str_alert.equals("bed") )
            {
            }


        } catch (UnknownHostException e)
        {
            Log.i("WebViewActivity.getSocket()", "UnknownHostException");
            e.printStackTrace();
        } catch (IOException e)
        {
            Log.i("WebViewActivity.getSocket()", "IOException");
            e.printStackTrace();
        }
    }

    // 跳出出來的AlertDialog
    private void showBedAlertDialog_lockMode(String prompt)
    {
        // The three window flags let the dialog appear over the lock screen, turn the screen on
        // and dismiss the keyguard. Exit clears bool_isShowAlertDialog and stops the sound.
        final AlertDialog alertDialog = new AlertDialog.Builder(
                WebViewActivity.this).create();
        alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        alertDialog.setTitle("Warning");
        alertDialog.setMessage(prompt);
        alertDialog.setButton("Exit", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                bool_isShowAlertDialog = false;
                stopAlertSound();
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void showBedAlertDialog(String prompt)
    {
        // Exit clears bool_isShowAlertDialog, so showSound skips the remaining repeats, and it
        // releases the player through stopAlertSound.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                WebViewActivity.this);
        alertDialog.setTitle("Warning");
        alertDialog.setMessage(prompt);
        alertDialog.setPositiveButton("Exit",
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        bool_isShowAlertDialog = false;
                        stopAlertSound();
                    }
                });
        alertDialog.setCancelable(false);
        d_alertDialog = alertDialog.show();
    }

    /**
     * Stops and releases the shared player and clears the field, so the next play creates a fresh
     * one; it does nothing when no player exists.
     */
    private synchronized void stopAlertSound() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private synchronized void showSound() {
        // After Exit the alert's sound loop plays no more.
        if (!bool_isShowAlertDialog) return;

        // Each play builds a new player from the same raw clip after releasing the old one, and
        // records the clip length that the caller's sleep depends on.
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (mMediaPlayer != null) mMediaPlayer.release();
        mMediaPlayer = MediaPlayer.create(this, R.raw.push_bell_b);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setLooping(false);
        i_SoundLength = mMediaPlayer.getDuration();
        Log.i("i_SoundLength", "i_SoundLength = " + i_SoundLength);
        mMediaPlayer.start();
    }

    private void goWeb()
    {
        // Configures the WebView, clears its cache and history, and loads RelateData._webURL. It
        // then installs three handlers: one rewrites URLs as the page loads, one watches sign-in
        // and sign-out pages, and one sends downloads to DownloadManager.
        webView = (WebView) findViewById(R.id.WebView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true); // 啟用JavaScript腳本語言
        webSettings.setLoadWithOverviewMode(true); //設定網頁內容適合螢幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webView.clearCache(true);
        webView.clearHistory();

        Log.i("goWeb()","RelateData._webURL = " + RelateData._webURL);
        webView.loadUrl(RelateData._webURL);

        webView.getSettings().setAppCacheEnabled(true);

        String ua = webView.getSettings().getUserAgentString();
        // Every request from this WebView carries the default user agent with this suffix
        // appended.
        webView.getSettings().setUserAgentString(ua+"//mwg-app");
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                Log.w("(onProgressChanged)","view.getUrl() = " + view.getUrl());
                Log.w("(onProgressChanged)","view.getOriginalUrl() = " + view.getOriginalUrl());
                Log.w("(onProgressChanged)","progress = " + progress);

                if(view.getUrl() == null)
                {
                }
                else if(view.getUrl().contains("/users/sign_in"))
                {
                    Log.w("(onProgressChanged)","view.getUrl().contains('/users/sign_in')");
                    view.stopLoading();
                }
                else if(view.getUrl().contains("/home/write_instruction"))
                {
                }
                else if(!isServerUrl(view.getUrl()))
                {
                }
                else
                {

                    String string_url[] = view.getUrl().split("\\?");

                    if (string_url.length == 1)
                    {

                        String temp_url = "";
                        temp_url = string_url[0].toString() + "?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token;

                        // A rewritten URL is loaded only when it differs from _global_url. The
                        // reloaded page then contains "email", so later ticks take the branch that
                        // only records it, and the reloading stops.
                        if (_global_url.equals(temp_url))
                        {
                        }
                        else
                        {
                            _global_url = temp_url;
                            view.stopLoading();
                            view.loadUrl(_global_url);
                        }

                    } else
                    {


                        String temp_url = view.getUrl().toString();
                        if( temp_url.contains("email"))
                        {
                            if (_global_url.equals(temp_url))
                            {
                            }
                            else
                            {
                                _global_url = temp_url;
                            }
                        }
                        else
                        {

                            temp_url = string_url[0].toString() + "?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token + "&" + string_url[1].toString();

                            if (_global_url.equals(temp_url))
                            {
                            }
                            else
                            {
                                _global_url = temp_url;
                                view.stopLoading();
                                view.loadUrl(_global_url);
                            }
                        }
                    }

                }

                // The tabs stay disabled while a page loads, so a tab switch cannot start before
                // the current load and its URL rewriting finish.
                if (progress == 100)
                {
                    radio1.setEnabled(true);
                    radio2.setEnabled(true);
                    radio3.setEnabled(true);
                    radio4.setEnabled(true);
                } else
                {
                    radio1.setEnabled(false);
                    radio2.setEnabled(false);
                    radio3.setEnabled(false);
                    radio4.setEnabled(false);
                }
            }

            // Copies page console output to logcat and the local log file. Returning true tells
            // the WebView the message was handled.
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.w("WebConsole", cm.message() + " -- From line "
                        + cm.lineNumber() + " of " + cm.sourceId() );
                CommonFunction.writeToLocalLog("w", "(WebConsole) " + cm.message() + " -- From line "
                        + cm.lineNumber() + " of " + cm.sourceId());

                return true;
            }

        });

        webView.setWebViewClient(new WebViewClient() {

            // When navigation reaches the exact sign-in URL, it is replaced by the root page with
            // the current credentials. The sign-out URL is skipped here, so it can finish loading
            // and trigger logout in onPageFinished.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                Log.w("(onPageStarted)","url:"+url);
                if(!url.equals("http://"+RelateData._GetSocketServerIP+"/users/sign_out"))
                {
                    if (url.equals("http://"+RelateData._GetSocketServerIP+"/users/sign_in")) {
                        view.stopLoading();
                        view.clearCache(true);
                        view.loadUrl("http://" + RelateData._GetSocketServerIP + "/?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token);
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.w("(onPageFinished)","url:"+url);
                if(!url.equals("http://"+RelateData._GetSocketServerIP+"/users/sign_in"))
                {
                    if(url.equals("http://"+RelateData._GetSocketServerIP+"/users/sign_out"))
                    {
                        Log.w("(onPageFinished)","go to http://"+RelateData._GetSocketServerIP+"/users/sign_out");
                        view.stopLoading();
                        view.clearCache(true);
                        goLogOut(url);
                    }
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.w("(shouldOverrideUrlLoading)", "url:" + url);
                System.out.println("(shouldOverrideUrlLoading) url:" + url);
                System.out.println("(shouldOverrideUrlLoading)"+"http://"+RelateData._GetSocketServerIP+"/");
                if (!isServerUrl(url)) {
                    return false;
                }
                String override_url = "";

                String string_url[] = url.split("\\?");
                if (string_url.length == 1) {
                    override_url = string_url[0].toString() + "?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token;
                    Log.w("(shouldOverrideUrlLoading)", "(1) override_url = " + override_url);
                    Log.w("(shouldOverrideUrlLoading)", "(1) _global_override_url = " + _global_override_url);

                    Log.w("(shouldOverrideUrlLoading)", "(1) _global_override_url = " + _global_override_url);

                    _global_override_url = override_url;

                    view.stopLoading();
                    view.clearCache(true);
                    view.loadUrl(_global_override_url);
                } else {

                    override_url = url.toString();
                    if (override_url.contains("email")) {
                        Log.w("(shouldOverrideUrlLoading)", "(2) override_url = " + override_url);
                        Log.w("(shouldOverrideUrlLoading)", "(2) _global_override_url = " + _global_override_url);

                        Log.w("(shouldOverrideUrlLoading)", "(2) _global_override_url = " + _global_override_url);

                        _global_override_url = override_url;

                        view.stopLoading();
                        view.clearCache(true);
                        view.loadUrl(_global_override_url);
                    } else {
                        override_url = string_url[0].toString() + "?email=" + RelateData._email + "&auth_token=" + RelateData._auth_token + "&" + string_url[1].toString();

                        Log.w("(shouldOverrideUrlLoading)", "(3) override_url = " + override_url);
                        Log.w("(shouldOverrideUrlLoading)", "(3) _global_override_url = " + _global_override_url);

                        if (!_global_override_url.equals(override_url)) {
                            Log.w("(shouldOverrideUrlLoading)", "(3) _global_override_url = " + _global_override_url);
                            _global_override_url = override_url;
                            view.stopLoading();
                            view.clearCache(true);
                            view.loadUrl(_global_override_url);
                        }
                        else
                        {
                            view.reload();
                        }

                    }

                }

                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                // Logs the error only; the handler's proceed and cancel are not called here.
                Log.e("(onReceivedSslError)","onReceivedSslError...");
                Log.e("(onReceivedSslError)","Error: " + error);
            }



        });

        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
            {
                Log.i("DownloadListener", "url = " + url);

                if (url.equals("http://" + RelateData._GetSocketServerIP + "/user_guide/download_pdf"))
                {

                    // The file is fetched from a fixed path rather than from the clicked URL, and
                    // saved under a fixed name in Downloads.
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://" + RelateData._GetSocketServerIP + "/mwg_user_guide.pdf"));
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);//通知顯示下載已完成
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "mwg_user_guide.pdf");
                    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    dm.enqueue(request);
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");

                    Toast.makeText(getApplicationContext(), "Downloading File", Toast.LENGTH_LONG).show();

                    // The guide is looked for 6.5 s later, without holding up the screen.
                    new Handler().postDelayed(new Runnable() { public void run() {
                    File pdfFile = new File("sdcard/" + Environment.DIRECTORY_DOWNLOADS + "/mwg_user_guide.pdf");
                    Log.i("WebViewActivity", "file.exists() = " + pdfFile.exists());
                    // When the download has not finished within 6.5 s the file is absent, and
                    // nothing is opened.
                    if (pdfFile.exists()) //Checking for the file is exist or not
                    {
                        Log.i("WebViewActivity", "file.exists() is true");
                        Uri path = Uri.fromFile(pdfFile);
                        Intent intent3 = new Intent(Intent.ACTION_VIEW);
                        intent3.setDataAndType(path, "application/pdf");
                        intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        try {
                            // FLAG_ACTIVITY_CLEAR_TOP is set on the viewer intent. The catch turns
                            // a missing PDF viewer into a toast instead of a crash.
                            startActivity(intent3);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(),
                                    "No Application Available to View PDF",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    }}, 6500);
                }
                else if(url.contains("dump_server/dump_select_data_log"))
                {
                    String log_dumpname = url.replace("http://"+RelateData._GetSocketServerIP+"/dump_server/dump_select_data_log?f_ids=", "");
                    Log.i("WebViewActivity" ,"log_dumpname = " + log_dumpname);

                    String mediaURL = "http://" + RelateData._GetSocketServerIP + "/logarchive/" + log_dumpname;

                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mediaURL));
                    request.setMimeType(mimetype);
                    //------------------------COOKIE!------------------------
                    String cookies = CookieManager.getInstance().getCookie(url);
                    // Passes the WebView's cookies for this URL, because DownloadManager fetches
                    // the file outside the WebView and would not send them otherwise.
                    request.addRequestHeader("cookie", cookies);
                    //------------------------COOKIE!------------------------
                    request.addRequestHeader("User-Agent", userAgent);
                    request.setDescription("Downloading file...");
                    // The title and file name are guessed from the clicked URL and content
                    // headers, not from the rewritten archive URL.
                    request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
                    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    dm.enqueue(request);
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");

                    Toast.makeText(getApplicationContext(), "Downloading File", Toast.LENGTH_LONG).show();
                }
                else if(url.contains("dump_server/dump_select_data"))
                {
                    // Same prefix stripping for data dumps, served from /archive/ instead of
                    // /logarchive/.
                    String mediaURL = "http://" + RelateData._GetSocketServerIP + "/archive/" + url.replace("http://"+RelateData._GetSocketServerIP+"/dump_server/dump_select_data?f_ids=", "");
                    Log.i("WebViewActivity" ,"dumpname = " + url.replace("http://"+RelateData._GetSocketServerIP+"/dump_server/dump_select_data?f_ids=", ""));

                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mediaURL));
                    request.setMimeType(mimetype);
                    //------------------------COOKIE!------------------------
                    String cookies = CookieManager.getInstance().getCookie(url);
                    request.addRequestHeader("cookie", cookies);
                    //------------------------COOKIE!------------------------
                    request.addRequestHeader("User-Agent", userAgent);
                    request.setDescription("Downloading file...");
                    request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
                    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    dm.enqueue(request);
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");

                    Toast.makeText(getApplicationContext(), "Downloading File", Toast.LENGTH_LONG).show();
                }
                else
                {
                    // Any other download is fetched from its own URL with the same cookie, user
                    // agent and destination handling.
                    DownloadManager.Request request = new DownloadManager.Request(
                            Uri.parse(url));
                    request.setMimeType(mimetype);
                    //------------------------COOKIE!------------------------
                    String cookies = CookieManager.getInstance().getCookie(url);
                    request.addRequestHeader("cookie", cookies);
                    //------------------------COOKIE!------------------------
                    request.addRequestHeader("User-Agent", userAgent);
                    request.setDescription("Downloading file...");
                    request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
                    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    dm.enqueue(request);
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");

                    Toast.makeText(getApplicationContext(), "Downloading File", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    private static boolean isServerUrl(String url) {
        if (url == null) {
            return false;
        }
        String base = "http://" + RelateData._GetSocketServerIP;
        return url.equals(base) || url.startsWith(base + "/") || url.startsWith(base + "?");
    }

    private void goLogOut(String reurl) {
        // Acts only on the exact sign-out URL. It clears the static token and manager flag, then
        // asks the server to drop the notification token and the session, and finishes the
        // activity.
        if (reurl.equals("http://"+RelateData._GetSocketServerIP+"/users/sign_out"))
        {
            Log.i("goLogOut", "url = " + reurl);
            Common.token = "";
            Common.manager = false;

            PostJson.doPOSTJSON_remove_notification_token(RelateData._notification_account, RelateData._notification_registration_token);
            doPostJSONLogout();

            CommonFunction.writeToLocalLog("w", "Log Out");
            Intent it = new Intent(getApplicationContext(), MainActivity.class);
            finish();

        }
    }

    private void showLogoutDialog()
    {
        // Back-button confirmation. Accept runs the same logout steps as goLogOut and finishes the
        // activity; exit only closes the dialog.
        final Dialog hintdialog = new Dialog(WebViewActivity.this.getApplicationContext());
        Window window = hintdialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = 0;
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialoglayout = inflater.inflate(R.layout.custom_connect_exception_dialog, null);
        TextView txtview_hint = (TextView) dialoglayout.findViewById(R.id.txtview_hint);
        txtview_hint.setText("此操作會導致App進行登出，\n確認是否繼續?");
        Button btn_accept = (Button) dialoglayout.findViewById(R.id.btn_accept);
        Button btn_exit = (Button) dialoglayout.findViewById(R.id.btn_exit);

        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Log.i("goLogOut","click android pad back button");
                Common.token = "";
                Common.manager = false;

                PostJson.doPOSTJSON_remove_notification_token(RelateData._notification_account, RelateData._notification_registration_token);
                doPostJSONLogout();
                CommonFunction.writeToLocalLog("w", "Log Out : click android pad back button");

                Intent it = new Intent(getApplicationContext(), MainActivity.class);
                finish();
                hintdialog.cancel();
            }
        });

        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                hintdialog.cancel();
            }
        });

        hintdialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        permission(hintdialog);
        hintdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hintdialog.setContentView(dialoglayout);
        hintdialog.onWindowAttributesChanged(wl);
        window.setLayout(640, 700);
        hintdialog.setCancelable(false);
        hintdialog.show();
    }

    public static void permission(Dialog hintdialog)
    {
        Log.i("permission","Build.VERSION_CODES.O = " + Build.VERSION_CODES.O);//26
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            Log.i("permission","Build.VERSION.SDK_INT >= Build.VERSION_CODES.O");
            hintdialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        else
        {
            Log.i("permission","Build.VERSION.SDK_INT < Build.VERSION_CODES.O");
            hintdialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
    }

    @Override
    public void onBackPressed()
    {
        Log.i("goLogOut","click android pad back button");
        showLogoutDialog();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both branches map the same ids to the same indexes. The index is read in onCreate, so a
        // new instance shows the same tab as checked.
        if (group == NaviTabs) {
            if (Common.manager) {
                if (checkedId == R.id.button_1) {
                    Common.menuSelectedIndex = 0;
                } else if (checkedId == R.id.button_2) {
                    Common.menuSelectedIndex = 1;
                } else if (checkedId == R.id.button_3) {
                    Common.menuSelectedIndex = 2;
                } else if (checkedId == R.id.button_4) {
                    Common.menuSelectedIndex = 3;
                }
            } else {
                if (checkedId == R.id.button_1) {
                    Common.menuSelectedIndex = 0;
                } else if (checkedId == R.id.button_2) {
                    Common.menuSelectedIndex = 1;
                } else if (checkedId == R.id.button_3) {
                    Common.menuSelectedIndex = 2;
                } else if (checkedId == R.id.button_4) {
                    Common.menuSelectedIndex = 3;
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)    // 創建OptionsMenu
    {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The action-bar home button finishes this activity; any other item is reported as not
            // handled.
            case android.R.id.home:
                finish();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroy()
    {
        //清除網頁快取
        if (webView != null) {
            webView.clearCache(true);
            webView.clearHistory();
        }

        CommonFunction.clearAppCache(this);
        Log.i("WebViewActivity", "onDestroy()");

        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        // Registers the same receiver with three filters; the single unregisterReceiver call in
        // onPause removes all three registrations.
        super.onResume();

        this.registerReceiver(mReceiver, mIntentFilter);
        this.registerReceiver(mReceiver, mTokenIntentFilter);
        this.registerReceiver(mReceiver, mCloseIntentFilter);

        // resumeTimers and pauseTimers act on every WebView in the process, not only this one.
        webView.resumeTimers();//This will resume JS interpreting in webview after onPause().

        Common.checkNetwork(WebViewActivity.this);
    }

    //App切換到背景時，經過.onPause(),.onStop()，這邊在.onPause()時執行webview.pauseTimers()

    @Override
    protected void onPause() {
        // Unregisters the receiver, so broadcasts arriving while the activity is paused are not
        // delivered to it.
        super.onPause();

        this.unregisterReceiver(mReceiver);

        webView.pauseTimers();//This will pause JS interpreting.

        //LogCat
        Log.i("WebViewActivity", "onPause()");
    }

    @Override
    public void onStop()
    {
        //清除網頁快取
        webView.clearCache(true);
        webView.clearHistory();
        CommonFunction.clearAppCache(this);
        Log.i("WebViewActivity", "onStop()");
        super.onStop();

        detectServiceFlag = false;
        detectServiceThread = null;

    }

    @Override
    public void onStart()
    {
        super.onStart();

        detectServiceFlag = true;
        detectServiceThread = new Thread(new Runnable()
        {
            public void run()
            {
                while(detectServiceFlag && detectServiceThread == Thread.currentThread())
                {
                    //以行程名稱判斷SocketService是否執行中
                    if( isProcessWorked("mwg.protowellness:local") )
                    {
                        Log.w("SocketService", "isProcessWorked('mwg.protowellness:local') == true");
                    }
                    else
                    {
                        Log.w("SocketService", "isProcessWorked('mwg.protowellness:local') == false");
                        try{
                            Intent intent = new Intent(WebViewActivity.this, SocketService.class);
                            stopService(intent);
                        }
                        catch(Exception ex){
                        }

                        //start
                        Log.i("WebViewActivity", "Start SocketService");
                        GlobalSave globalSave = (GlobalSave)getApplicationContext();
                        Intent intent = new Intent(WebViewActivity.this, SocketService.class);
                        Bundle bundle = new Bundle();
                        bundle.putCharSequence("SERVER_IP", RelateData._GetSocketServerIP);
                        bundle.putCharSequence("CLIENT_UUID", RelateData._UUID);
                        bundle.putCharSequence("BED_API", RelateData._bed_api_url);
                        bundle.putCharSequence("LOGIN_TIME", globalSave._Now_Date_String);
                        intent.putExtras(bundle);
                        startService(intent);
                    }

                    try {
                        // The 4-second sleep sets both the polling rate and how long a stopped
                        // thread can keep running before it notices.
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        detectServiceThread.start();
    }

    @Override
    public void onRestart()
    {
        super.onRestart();

        CommonFunction.writeToLocalLog("w", "In Web Page");

        detectServiceFlag = true;
        detectServiceThread = new Thread(new Runnable()
        {
            public void run()
            {
                while(detectServiceFlag && detectServiceThread == Thread.currentThread())
                {
                    //以行程名稱判斷SocketService是否執行中
                    if( isProcessWorked("mwg.protowellness:local") )
                    {
                        Log.w("SocketService", "isProcessWorked('mwg.protowellness:local') == true");
                    }
                    else
                    {
                        Log.w("SocketService", "isProcessWorked('mwg.protowellness:local') == false");
                        try{
                            Intent intent = new Intent(WebViewActivity.this, SocketService.class);
                            stopService(intent);
                        }
                        catch(Exception ex){
                        }

                        //start
                        Log.i("WebViewActivity", "Start SocketService");
                        GlobalSave globalSave = (GlobalSave)getApplicationContext();
                        Intent intent = new Intent(WebViewActivity.this, SocketService.class);
                        Bundle bundle = new Bundle();
                        bundle.putCharSequence("SERVER_IP", RelateData._GetSocketServerIP);
                        bundle.putCharSequence("CLIENT_UUID", RelateData._UUID);
                        bundle.putCharSequence("BED_API", RelateData._bed_api_url);
                        bundle.putCharSequence("LOGIN_TIME", globalSave._Now_Date_String);
                        intent.putExtras(bundle);
                        startService(intent);
                    }

                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        detectServiceThread.start();

    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(mBroadcastNewToken))
            {
                String str_token = intent.getStringExtra("NewToken");
                Log.i("BroadcastReceiver", "執行mReceiver");
                Log.i("str_token", "str_token received");
                Common.token = str_token;
                // Later URL rewrites read RelateData._auth_token, so pages loaded after this
                // broadcast carry the new token.
                RelateData._auth_token = str_token;
                Log.i("Common.token", "Common.token updated");
                Log.i("RelateData._auth_token", "RelateData._auth_token updated");

                String str_bedapiurl = intent.getStringExtra("BedApiUrl");

                GlobalSave globalSave = (GlobalSave)getApplicationContext();
                globalSave._login_auth_webview_url = Common.domainName + "/?email="+Common.email+"&auth_token="+Common.token;
                RelateData._bed_api_url = str_bedapiurl;
                Log.i("globalSave._login_auth_webview_url", "globalSave._login_auth_webview_url updated");
                Log.i("RelateData._bed_api_url", "RelateData._bed_api_url = " + RelateData._bed_api_url);
            }
            else if (intent.getAction().equals(mBroadcastCloseAction))
            {
                Log.i("BroadcastReceiver", "執行mReceiver");
                Log.i("BroadcastReceiver", "Close WebViewActivity");
                finish();
            }
            else if (intent.getAction().equals(mBroadcastDataAction))
            {
                try
                {
                    String string_get_message = intent.getStringExtra("BedData");
                    // A missing extra or a null parse result causes the NullPointerException
                    // caught below.
                    BedsStatus_bedsStatus = CommonFunction.showBedJSONMap(string_get_message);
                    Log.i("BroadcastReceiver", "(mBroadcastDataAction) 執行mReceiver");
                    Log.i("BedsStatus_bedsStatus.bed", "BedsStatus_bedsStatus.bed = " + Integer.parseInt(BedsStatus_bedsStatus.bed) );
                    CommonFunction.writeToLocalLog("w", "exec mReceiver: BedsStatus_bedsStatus.bed = " + Integer.parseInt(BedsStatus_bedsStatus.bed) + " ; BedsStatus_bedsStatus.status = " +  Integer.parseInt(BedsStatus_bedsStatus.status) + " ; BedsStatus_bedsStatus.priority = " + Integer.parseInt(BedsStatus_bedsStatus.priority));
                    Integer.parseInt(BedsStatus_bedsStatus.status);

                }
                catch(NullPointerException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    };

    public static void doPostJSONEmergencycall(int bed_id, int app_response_data){

        Map m = new HashMap();
        m.put("app_response_user", RelateData._email);
        m.put("bed_id", bed_id);
        m.put("app_response_data", app_response_data);
        // The Timestamp wraps the current Date, so getTime yields the same epoch milliseconds as
        // the Date itself.
        m.put("app_response_time", new Timestamp(new java.util.Date().getTime()).getTime());
        m.put("vendor_id", RelateData._UUID);

        Gson gson = new GsonBuilder().create();
        String jsonlogout = gson.toJson(m, Map.class);
        Log.i("doPostJSONEmergencycall", "json = " + jsonlogout);
        makeRequestLogout("http://" + RelateData._GetSocketServerIP + "/call_bell", jsonlogout);
    }

    public static void doPostJSONLogout(){

        Map m = new HashMap();
        m.put("email", RelateData._email);
        m.put("password", RelateData._password);
        m.put("vendor_id", RelateData._UUID);

        Gson gson = new GsonBuilder().create();
        String jsonlogout = gson.toJson(m, Map.class);
        Log.i("doPostJSONLogout", "email = " + RelateData._email);
        makeRequestLogout("http://" + RelateData._GetSocketServerIP + "/androiddestory", jsonlogout);
    }

    public static HttpResponse makeRequestLogout(String uri, String json) {

        try
        {
            HttpPost httpPost = new HttpPost(uri);
            httpPost.setEntity(new StringEntity(json));
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(httpPost);
            String response_string = EntityUtils.toString(response.getEntity());

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void doDeleteJSONLogout(){

        Map m = new HashMap();
        m.put("email", RelateData._email);
        m.put("password", RelateData._password);

        Gson gson = new GsonBuilder().create();
        String jsonlogout = gson.toJson(m, Map.class);
        Log.i("doDeleteJSONLogout", "email = " + RelateData._email);
        makeRequest("http://" + RelateData._GetSocketServerIP + "/sessions", jsonlogout);

    }

    public static HttpResponse makeRequest(String uri, String json) {

        try
        {
            StringEntity entity = new StringEntity(json);
            HttpClient httpClient = new DefaultHttpClient();
            HttpDeleteWithBody httpDelete = new HttpDeleteWithBody(uri);
            httpDelete.setHeader("Accept", "application/json");
            httpDelete.setHeader("Content-type", "application/json");
            httpDelete.setEntity(entity);
            Log.i("WebViewActivity", "執行makeRequest , uri = " + uri);
            HttpResponse response = httpClient.execute(httpDelete);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 判断服务是否后台运行
    private boolean isWorked(String className) {
        // Returns true when any of up to 30 running services reported by ActivityManager has
        // exactly this class name.
        ActivityManager myManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager
                .getRunningServices(30);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString()
                    .equals(className)) {
                return true;
            }
        }
        return false;
    }

    // 判断行程是否后台运行
    private boolean isProcessWorked(String processName) {
        // Returns true when a running app process has exactly this name; a service declared with a
        // ":local" process suffix shows up here under the package name plus that suffix.
        ActivityManager myManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<ActivityManager.RunningAppProcessInfo> runningProcess = (ArrayList<ActivityManager.RunningAppProcessInfo>) myManager
                .getRunningAppProcesses();
        for (int i = 0; i < runningProcess.size(); i++) {
            if (runningProcess.get(i).processName.toString()
                    .equals(processName)) {
                return true;
            }
        }
        return false;
    }

}
