/*
 * Keeps a long-lived TCP link to the server and turns the lines it pushes into on-screen alerts,
 * bell sounds and in-app broadcasts. onStartCommand loads server and login settings from the local
 * login_values table, then starts three threads: SocketExecution connects, sends the UUID and
 * feeds received lines into the static list_socket_string; ActionExecution takes one line a
 * second, sorts it by its "ale"/"bed"/"sys" tag and hands the parsed data to getSocketHandler on
 * the main thread; getBedInformationInitiative polls the bed API every 8 seconds and logs in again
 * when the reply looks like a dead session. While any system alert is still open, new ale/bed
 * lines wait in list_socket_string_temp until its dialog is dismissed. The static flags, lists and
 * last-seen JSON strings are the state these threads share, and onDestroy clears the flags to end
 * their loops.
 */
package service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;

import data.BedsAlert;
import data.CommonFunction;
import data.HttpConnection;
import data.MyDBHelper;
import data.RelateData;
import data.SystemAlert;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import mwg.protowellness.ActionSheet;
import mwg.protowellness.AlertMsg;
import mwg.protowellness.Common;
import mwg.protowellness.R;
import mwg.protowellness.SystemAlertMsg;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketService extends Service {

    /**
     * The current connection. doSocket replaces it and onDestroy closes it; SocketExecution opens
     * a new one whenever it is null or closed.
     */
    private Socket mSocket = null;
    /**
     * Holds the last line read from the socket. Starts as "." and becomes null at end of stream.
     */
    private String str_getSocket = ".";

    private static String str_domain_name = "";
    /**
     * These settings are filled by showSQL from the login_values rows. Any row that is missing
     * leaves its field as "".
     */
    private String str_serverIP = "";
    private String str_UUID = "";
    private String str_login_email = "";
    private String str_login_password = "";
    /**
     * Starts as the BED_API row. It is rebuilt with the fresh auth_token each time
     * getBedInformationInitiative logs in again.
     */
    private String str_bed_api_url = "";
    private String str_login_time = "";
    private String str_android_id = "";

    /**
     * SocketThread, getBedInformationInitiativeThread and ActionThread are set in onStartCommand
     * and cleared in onDestroy. ActionExecution keeps running only while ActionThread still points
     * at its own thread.
     */
    public static volatile Thread getBedInformationInitiativeThread, SocketThread, ActionThread, detectAppThread;

    /**
     * Counts bell replays inside showSound's completion listener. Every new SoundThread resets it
     * to 0, and it is static, so overlapping alerts share one count.
     */
    private static int mediacount = 0;
    private static int mediacount_emergencycall = 0;

    /**
     * Last line handled for each message type. ActionExecution drops a line equal to the last one
     * of its type, so a server resend of an identical alert shows nothing new. onStartCommand
     * resets all three to "".
     */
    public static String str_alert_json = "", str_bedstate_json = "", str_system_alert_json = "";
    private MediaPlayer mMediaPlayer, mMediaPlayer_emergencycall;
    private AudioManager audio, audio_emergencycall;
    private int i_SoundLength = 0, i_SoundLength_emergencycall = 0;

    /**
     * Main FIFO queue: the reader appends to it and ActionExecution reads index 0. The
     * synchronized wrapper guards single calls only, so get(0) followed by remove(0) is two
     * separate locked steps.
     */
    public static List<String> list_socket_string = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Holds ale and bed lines that arrive while a system alert is open. A system-alert exit button
     * moves them back to the end of list_socket_string once no system alert remains.
     */
    public static List<String> list_socket_string_temp = Collections.synchronizedList(new ArrayList<String>());
    /**
     * System-alert lines whose dialogs are still open. While this list is non-empty,
     * getSocket_test diverts ale and bed lines to list_socket_string_temp.
     */
    public static List<String> list_socket_string_for_system_alert = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Thread that plays the general alert bell, and the separate thread that plays the call-bell
     * sound. Each sound routine sets its reference back to null when it returns.
     */
    private Thread SoundThread = null, SoundThread_emergencycall = null;
    // 判斷是否正在跳出警報訊息對話框
    private boolean bool_isShowAlertDialog = false;

    /**
     * Set by the two showBedAlertSystemDialog variants to the last AlertDialog they displayed.
     */
    private AlertDialog d_alertDialog = null;
    /**
     * The hint dialog now on screen. Each new hint dialog cancels the previous one first, so at
     * most one hint is visible at a time.
     */
    public static Dialog d_hintdialog = null;

    private KeyguardManager _km = null;

    /**
     * Static so that the static helpers getEmailDataforLogin and getUUIDDataforLogin can query the
     * database. openDB creates it.
     */
    public static MyDBHelper DH = null;

    /**
     * bool_startservice drives SocketExecution and guards doSocket; bool_getSocket drives the
     * per-connection read loop; bool_flag drives the bed-information poller. onStartCommand sets
     * all three to true and onDestroy sets them to false.
     */
    public static boolean bool_flag = true, bool_getSocket = true, bool_startservice = false;

    /**
     * Call-bell menus now on screen. showActionSheet closes the existing menu for a bed before
     * adding a new one, so each bed keeps at most one open menu.
     */
    public static List<ActionSheet> _ActionSheet_list = new ArrayList<>();

    /**
     * Open bed-alert dialogs, keyed by bed id, and open system-alert dialogs, keyed by status
     * code. Exit buttons use these lists to close every dialog of the same bed or status together.
     */
    public static List<AlertMsg> _AlertMsg_list = new ArrayList<>();
    public static List<SystemAlertMsg> _SystemAlertMsg_list = new ArrayList<>();

    /**
     * The worker thread writes these just before it posts a message to getSocketHandler. The main
     * thread reads them when that message is handled.
     */
    private SystemAlert SystemAlert_systemAlert = null;
    private BedsAlert BedsAlert_bedsAlert = null;
    private String BedsStatus_bedsStatus = "";

    /**
     * Created while the service is being constructed on the main thread, so the Runnables posted
     * to it, including detectAppExecution, run on the main thread.
     */
    private Handler handler = new Handler();

    /**
     * Entries 0 to 12 give the same drawables as the status-code switches for codes 0 to 12.
     * Entries 13 to 16 give the drawables those switches use for codes 216 to 219.
     */
    static int redBedImages[] = {
            R.drawable.question_sign_red,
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
            R.drawable.restart_sensor_engine_red,
            R.drawable.long_stay_red,
            R.drawable.leaving_overtime_red,
            R.drawable.wake_up_red
    };


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.w("SocketService", "onStartCommand");
        CommonFunction.writeToLocalLog("w", "SocketService Start");

        // The flags must be true before the threads start, because each thread's loop checks its
        // flag on its first pass and would exit at once if it were false.
        bool_startservice = true;
        bool_flag = true;
        bool_getSocket = true;

        // 每11秒檢查一次app的狀態
        handler.postDelayed(detectAppExecution, 11000L);

        // Settings are read before the domain is built and before the threads start, because those
        // threads read str_serverIP and str_UUID. If reading fails, the fields stay "" and the
        // threads still start.
        try {
            openDB();
            showSQL();
            closeDB();

            str_domain_name = "http://" + str_serverIP;
            Common.domainName = str_domain_name;

            RelateData._UUID = str_UUID;

            Log.i("SocketService",  "str_serverIP = " + str_serverIP +
                    " ; str_UUID = " + str_UUID +
                    " ; str_login_email = " + str_login_email +
                    " ; str_android_id = " + str_android_id +
                    " ; " + str_domain_name);
        }
        catch (Exception e) {
            Log.w("SocketService", "onStartCommand error!");
        }

        // The queues and last-seen strings are static and outlive an earlier run of the service in
        // the same process, so they are reset before any thread starts.
        list_socket_string.clear();
        list_socket_string_temp.clear();
        list_socket_string_for_system_alert.clear();

        str_alert_json = "";
        str_bedstate_json = "";
        str_system_alert_json = "";

        // Each start creates fresh threads for the socket supervisor, the bed poller and the
        // message dispatcher.
        SocketThread = new Thread(SocketExecution);
        SocketThread.start();

        getBedInformationInitiativeThread = new Thread(getBedInformationInitiative);
        getBedInformationInitiativeThread.start();

        ActionThread = new Thread(ActionExecution);
        ActionThread.start();

        // START_NOT_STICKY - service被kill掉時系統不會自動重啟service
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.w("SocketService", "onDestroy()");
        CommonFunction.writeToLocalLog("w", "SocketService Destroy");

        // Clearing the flags ends the loops. SocketExecution stops after its current sleep, the
        // read loop stops after its next line, and the poller stops on its next pass.
        bool_startservice = false;
        bool_flag = false;
        bool_getSocket = false;

        // Closing the socket makes a readLine that is blocked on SocketThread fail, so the read
        // loop returns. If mSocket is already null, the generic Exception handler only logs.
        try {
            Log.w("SocketService", "onDestroy() : (mSocket != null)");
            mSocket.close();
            Log.w("SocketService", "onDestroy() : mSocket.close()");
            CommonFunction.writeToLocalLog("w", "SocketService Destroy : mSocket.close()");
        } catch (IOException e) {
            CommonFunction.writeToLocalLog("w", "SocketService Destroy : IOException");
            e.printStackTrace();
        } catch (Exception e) {
            CommonFunction.writeToLocalLog("w", "SocketService Destroy : Exception");
            e.printStackTrace();
        }

        mSocket = null;

        // Clearing ActionThread is what stops ActionExecution, whose loop checks that reference
        // against its own thread.
        SocketThread = null;
        getBedInformationInitiativeThread = null;
        ActionThread = null;

        // Removes the pending 11-second app-state check so it does not fire after the service is
        // gone.
        handler.removeCallbacks(detectAppExecution);

        super.onDestroy();
    }


    private void openDB() {
        DH = new MyDBHelper(this);
    }

    private void closeDB() {
        DH.close();
    }

    /**
     * Reads every row of the key/value table login_values, where _title names a setting and
     * _content holds its value. Rows with unknown titles are only logged. If a title appears
     * twice, the later row wins because each match overwrites the field.
     */
    private void showSQL() {
        // 讀取login_values的所有資料---SQL語指：select * from table_name
        SQLiteDatabase db_showsql = DH.getReadableDatabase();
        Cursor cursor = db_showsql.query("login_values", new String[] {"_id", "_title", "_content" }, null, null, null, null, null);
        StringBuilder _singleString = new StringBuilder();
        _singleString.append("RESULT: " + "\n");

        while (cursor.moveToNext()) {
            // index ZERO => _id ; 1 => _title ; 2 => _content
            _singleString.append(cursor.getInt(0)).append(": ");
            _singleString.append(cursor.getString(1)).append(", ");
            // 密碼不寫入log
            _singleString.append("CLIENT_PASSWORD".equals(cursor.getString(1)) ? "****" : cursor.getString(2)).append(", ");
            _singleString.append("\n");

            switch (cursor.getString(1)) {
                case "SERVER_IP":
                    str_serverIP = cursor.getString(2);
                    break;
                case "CLIENT_UUID":
                    str_UUID = cursor.getString(2);
                    break;
                case "CLIENT_EMAIL":
                    str_login_email = cursor.getString(2);
                    break;
                case "CLIENT_PASSWORD":
                    str_login_password = cursor.getString(2);
                    break;
                case "BED_API":
                    str_bed_api_url = cursor.getString(2);
                    break;
                case "LOGIN_TIME":
                    str_login_time = cursor.getString(2);
                    break;
                case "ANDROID_ID":
                    str_android_id = cursor.getString(2);
                    break;
            }
        }
        cursor.close();

        // 輸出所有資料
        Log.w("showSQL()", _singleString.toString());
    }

    /**
     * Returns the third column of the last bed_values row whose _bedid matches, or "" when no row
     * matches. The id is an int, so it is concatenated into the SQL without quoting.
     */
    private String getBedSQLDataforResident(int bed_id) {
        String str_sql = "SELECT * FROM " + "bed_values" + " WHERE _bedid = "+bed_id, str_resident = "";

        SQLiteDatabase db = DH.getReadableDatabase();
        Cursor cursor = db.rawQuery(str_sql, null);

        while (cursor.moveToNext()) {
            // index ZERO => _id ; 1 => _bedid ; 2 => _residentname
            cursor.getInt(0);
            cursor.getInt(1);
            str_resident = cursor.getString(2);
        }

        cursor.close();
        db.close();

        Log.w("getBedSQLDataforResident()", "bedid = "+bed_id+" ; resident = "+str_resident);

        return str_resident;
    }

    /**
     * Reads the CLIENT_EMAIL value straight from the database rather than from the instance field,
     * so static callers can use it. Returns "" when the row is missing.
     */
    private static String getEmailDataforLogin() {
        String str_sql = "SELECT * FROM " + "login_values" + " WHERE _title = 'CLIENT_EMAIL'", str_email = "";

        SQLiteDatabase db = DH.getReadableDatabase();
        Cursor cursor = db.rawQuery(str_sql, null);

        while (cursor.moveToNext()) {
            // index ZERO => _id ; 1 => _title ; 2 => _content
            str_email = cursor.getString(2);
        }

        cursor.close();
        db.close();

        Log.w("getEmailDataforLogin()", "email = "+str_email);
        return str_email;
    }

    /**
     * Same lookup as getEmailDataforLogin, but for the CLIENT_UUID row. Returns "" when the row is
     * missing.
     */
    private static String getUUIDDataforLogin() {
        String str_sql = "SELECT * FROM " + "login_values" + " WHERE _title = 'CLIENT_UUID'", str_uuid = "";

        SQLiteDatabase db = DH.getReadableDatabase();
        Cursor cursor = db.rawQuery(str_sql, null);

        while (cursor.moveToNext()) {
            // index ZERO => _id ; 1 => _title ; 2 => _content
            str_uuid = cursor.getString(2);
        }

        cursor.close();
        db.close();

        Log.w("getEmailDataforLogin()", "uuid = "+str_uuid);
        return str_uuid;
    }

    /**
     * Runs one connection session. It closes any old socket, connects to the server IP on
     * RelateData._GetSocketServerPort, sends the UUID, then reads lines until a read fails. It
     * blocks SocketThread for the whole session.
     */
    private void doSocket() {
        try {
            // 服務執行中才建立連線
            if (bool_startservice) {
                // A socket still counted as connected is closed and dropped first, so a new
                // connection never overlaps the old one.
                if (mSocket != null && mSocket.isConnected()) {
                    // 關閉Socket
                    mSocket.close();
                    mSocket = null;
                }

                Log.w("SocketExecution", "new Socket : " + str_serverIP + " ; " + RelateData._GetSocketServerPort);
                CommonFunction.writeToLocalLog("w", "new Socket : " + str_serverIP + " ; " + RelateData._GetSocketServerPort);
                // Socket(伺服器IP, 要連結的PORT)
                mSocket = new Socket(str_serverIP, RelateData._GetSocketServerPort);

                // 開啟Socket心跳包偵測，預設為false
                mSocket.setKeepAlive(true);

                // The UUID is written and flushed, then shutdownOutput half-closes the socket. The
                // server sees end of input after the UUID, and no further writes are possible on
                // this connection, while the input side stays open for reading.
                OutputStreamWriter out = new OutputStreamWriter(mSocket.getOutputStream());
                // 傳送UUID
                Log.i("SocketExecution", "str_UUID = " + str_UUID);
                out.write(str_UUID);
                out.flush();
                mSocket.shutdownOutput();
                Log.i("SocketExecution", "送出UUID");

                Log.i("SocketExecution", "Socket連線中");
                CommonFunction.writeToLocalLog("w", "Create Socket : " + str_serverIP);

                // 若還在連接
                if (mSocket.isConnected() && mSocket.isClosed() == false) {
                    Log.i("SocketExecution", "(mSocket.isConnected() && mSocket.isClosed() == false)");

                    //接收訊息
                    DataInputStream in = new DataInputStream
                            (new BufferedInputStream(mSocket.getInputStream()));
                    // 用來接收從server回傳過來的訊息
                    BufferedReader br = new BufferedReader(new InputStreamReader(in));

                    // Only one BufferedReader is built per connection and reused for every line. A
                    // fresh reader on each read could drop bytes that the previous reader had
                    // already buffered.
                    Log.i("SocketExecution", "bool_getSocket = " + bool_getSocket);

                    // Each pass reads one line through getSocket_test. The loop continues while
                    // that succeeds and returns on the first failure, which includes end of
                    // stream.
                    while (bool_getSocket) {
                        // 讀取一行訊息，失敗時回傳false
                        Log.i("SocketExecution", "run getSocket function!");
                        boolean errorFlag = getSocket_test(br);
                        Log.i("SocketExecution", "errorFlag = " + errorFlag);

                        // Despite its name, errorFlag holds getSocket_test's success result. True
                        // means a line was read, so the loop goes on reading.
                        if (errorFlag || mSocket == null) {
                            Log.i("SocketExecution", "Re while(bool_getSocket)");

                            continue;
                        }
                        else {
                            Log.i("SocketExecution", "(errorFlag == false && mSocket != null)");

                            // Closing here leaves mSocket non-null but closed. SocketExecution's
                            // next check sees isClosed() and calls doSocket again about a second
                            // later.
                            if (mSocket != null) {
                                Log.i("SocketExecution", "(mSocket != null)");

                                mSocket.close();
                                Log.i("SocketExecution", "mSocket.close()");

                                CommonFunction.writeToLocalLog("w", "(1)Close Socket : " + str_serverIP);
                            }

                            // 重新連線 : SocketExecution's loop reconnects once mSocket is closed
                            return;
                        }
                    }
                }
                else {
                    // Reached when the socket is not connected or is already closed after the UUID
                    // was sent. Closing it lets the supervisor loop reconnect on its next pass.
                    Log.i("SocketExecution", "!(mSocket.isConnected() && mSocket.isClosed() == false)");

                    CommonFunction.writeToLocalLog("w", "(2)Close Socket : " + str_serverIP);
                    mSocket.close();
                    // SocketExecution's loop reconnects once mSocket is closed
                }
            }
        } catch (NullPointerException e) {
            // Each failure, including a refused connection or an unknown host, is logged and
            // doSocket returns. If the Socket constructor threw, mSocket keeps its old null or
            // closed value, so SocketExecution retries after its 1-second sleep.
            CommonFunction.writeToLocalLog("e", "Socket : NullPointerException =>" + e);

            e.printStackTrace();
        } catch (ConnectException e) {
            CommonFunction.writeToLocalLog("e", "Socket : ConnectException =>" + e);

            e.printStackTrace();
        } catch (UnknownHostException e) {
            CommonFunction.writeToLocalLog("e", "Socket : UnknownHostException =>" + e);

            e.printStackTrace();
        } catch (IOException e) {
            CommonFunction.writeToLocalLog("e", "Socket : IOException =>" + e);

            e.printStackTrace();
        } catch (Exception e) {
            CommonFunction.writeToLocalLog("e", "Socket : Exception =>" + e);

            e.printStackTrace();
        }
    }

    // 定時取得床位資訊，若session失效則重新登入取得新token
    private Runnable getBedInformationInitiative = new Runnable() {
        // Loops for the service's lifetime. Each pass with bool_flag set fetches bed data from
        // str_bed_api_url and then sleeps 8 seconds.
        @Override
        public void run() {
            boolean b = true;

            while(b) {
                if(bool_flag) {
                    Log.w("getBedInformationInitiative", "getBedInformationInitiative Start !");
                    Log.w("getBedInformationInitiative", "str_domain_name = " + str_domain_name +
                            " ; str_login_email = " + str_login_email);

                    String str_BedInformation = HttpConnection.http_getBedInformation(str_bed_api_url);

                    Log.w("getBedInformationInitiative", "str_BedInformation = " + str_BedInformation);

                    Date date = new Date();
                    SimpleDateFormat f_time = new SimpleDateFormat("yyyy-MM-dd hh_mm_ss");

                    Log.w("SocketService.getSocket()", "(no use)service broadcast to activity (" + f_time.format(date) + ")");

                    // 此session遭到刪除，重新登入
                    if (str_BedInformation.equals("<!DOCTYPE html>") || str_BedInformation.equals("[]") || str_BedInformation.equals("")) {
                        Log.w("getBedInformationInitiative", "str_BedInformation.equals('<!DOCTYPE html>') || str_BedInformation.equals('[]') || str_BedInformation.equals('')");
                        CommonFunction.writeToLocalLog("w", str_login_email + " : This Login session is destroyed");

                        Common.email = str_login_email;
                        Common.password = str_login_password;
                        // postEvents returns "" when the request or body read fails. new
                        // JSONObject("") then throws JSONException, as does a reply without
                        // auth_token, and that sends message 3 to show the reconnect hint.
                        String responseStr = postEvents(str_domain_name, str_login_email, str_login_password, str_android_id, "sessions");

                        boolean bool_responseEmpty = responseStr == null || responseStr.isEmpty();
                        Log.i("getBedInformationInitiative", "responseStr is empty = " + bool_responseEmpty);
                        CommonFunction.writeToLocalLog("w", str_login_email + " : New login responseStr is empty = " + bool_responseEmpty);

                        try {
                            JSONObject jsonObj = new JSONObject(responseStr);

                            String str_token = jsonObj.getString("auth_token");
                            Common.token = str_token;
                            RelateData._auth_token = str_token;

                            str_bed_api_url = str_domain_name + "/associated_beds_android?email=" + str_login_email + "&auth_token=" +  str_token;

                            Log.i("getBedInformationInitiative", "auth_token updated");
                            Log.i("getBedInformationInitiative", "str_bed_api_url updated");

                            // setPackage limits the new-token broadcast to this app's own
                            // receivers.
                            Intent intent = new Intent();
                            intent.setAction("mwg.protowellness.newtoken");
                            intent.setPackage(getPackageName());
                            intent.putExtra("NewToken", str_token);
                            intent.putExtra("BedApiUrl", str_bed_api_url);
                            sendBroadcast(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            getSocketHandler.sendEmptyMessage(3);
                        }
                    }

                    try {
                        Thread.sleep(8000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    // This branch runs only while bool_flag is false, so !bool_flag is true and
                    // the loop ends on this pass.
                    if (checkInternet() || !bool_flag) {
                        b = false;
                    }
                }
            }
        }
    };

    /**
     * Runs on the main thread every 11 seconds. If CommonFunction.isBackground returns 2, it calls
     * stopSelf, which leads to onDestroy. Either way it posts itself again; onDestroy's
     * removeCallbacks cancels that post.
     */
    private Runnable detectAppExecution = new Runnable() {
        @Override
        public void run() {
            try {
                Log.w("SocketService", "CommonFunction.isBackground(getApplicationContext()) = " + CommonFunction.isBackground(getApplicationContext()));

                if (CommonFunction.isBackground(getApplicationContext()) == 2) {
                    try {
                        Log.w("SocketService", "stopSelf()");
                        stopSelf();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 每11秒執行一次runnable.
            handler.postDelayed(this, 11000);
        }
    };

    private Runnable SocketExecution = new Runnable() {
        @Override
        public void run() {
            // A supervisor that checks once a second whether a connection is needed. Since
            // doSocket blocks for a whole session, these checks happen only between sessions.
            // checkInternet is only logged here and does not stop a connect attempt.
            while (bool_startservice) {
                Log.i("SocketService", "(3)checkInternet() => return " + checkInternet());
                CommonFunction.writeToLocalLog("w", "(3)check internet : " + checkInternet());

                if (mSocket == null || mSocket.isClosed()) {
                    Log.i("SocketService", "(3)run doSocket()");
                    CommonFunction.writeToLocalLog("w", "(3)run doSocket()");

                    doSocket();
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private Runnable ActionExecution = new Runnable() {
        @Override
        public void run() {
            while (ActionThread == Thread.currentThread()) {
                // Takes at most one queued line per second, oldest first. The line is removed
                // before it is handled, so a line that throws during handling is logged and
                // dropped rather than retried.
                if (list_socket_string.size() > 0) {
                    Log.w("SocketService.ActionExecution", "(AE) list_socket_string.size() = " + list_socket_string.size());
                    CommonFunction.writeToLocalLog("w", "(AE) list_socket_string.size() = " + list_socket_string.size());

                    try {
                        String socket_string = list_socket_string.get(0);

                        if(list_socket_string.size() > 0) {
                            list_socket_string.remove(0);
                        }

                        Log.w("SocketService.ActionExecution", "(AE) removed list_socket_string.size() = " + list_socket_string.size());
                        CommonFunction.writeToLocalLog("w", "(AE) removed list_socket_string.size() = " + list_socket_string.size());

                        // 訊息種類 : ale / bed / sys
                        String s_msg_type = socket_string.substring(2, 5);

                        CommonFunction.writeToLocalLog("w", "(AE) socket_string : " + socket_string);
                        CommonFunction.writeToLocalLog("w", "(AE) str_alert_json : " + str_alert_json);
                        CommonFunction.writeToLocalLog("w", "(AE) str_bedstate_json : " + str_bedstate_json);
                        CommonFunction.writeToLocalLog("w", "(AE) str_system_alert_json : " + str_system_alert_json);

                        if (s_msg_type.equals("ale")) {
                            // A line equal to the last alert handled is skipped.
                            if (!socket_string.equals(str_alert_json)) {

                                Log.w("SocketService.ActionExecution", "Alert Message(alert) : " + socket_string);
                                CommonFunction.writeToLocalLog("w", "Alert Message(alert): " + socket_string);

                                // The parsed alert and the raw line are stored before message 1 is
                                // posted, because getSocketHandler reads them from these fields on
                                // the main thread.
                                BedsAlert_bedsAlert = CommonFunction.showAlertJSONMap(socket_string);
                                BedsStatus_bedsStatus = socket_string;
                                getSocketHandler.sendEmptyMessage(1);

                                // 傳到tcpserver
                                CommonFunction.sendMessageToTcpServer(str_serverIP, "[" + getJsonToSendTcpserver(RelateData._UUID, 1, 2) + "]");

                                // An alert line is recorded as both the last alert and the last
                                // bed state. Type codes sent to the TCP server are 1 for alert, 2
                                // for bed and 3 for system, each with flag 2.
                                str_alert_json = socket_string;
                                str_bedstate_json = socket_string;
                            }
                        } else if (s_msg_type.equals("bed")) {
                            if (!socket_string.equals(str_bedstate_json)) {
                                Log.w("SocketService.ActionExecution", "Alert Message(bed) : " + socket_string);
                                CommonFunction.writeToLocalLog("w", "Alert Message(bed): " + socket_string);

                                // The raw bed JSON is stored for message 2, which broadcasts it
                                // unchanged.
                                BedsStatus_bedsStatus = socket_string;
                                getSocketHandler.sendEmptyMessage(2);

                                // 傳到tcpserver
                                CommonFunction.sendMessageToTcpServer(str_serverIP, "[" + getJsonToSendTcpserver(RelateData._UUID, 2, 2) + "]");

                                str_bedstate_json = socket_string;
                            }
                        } else if (s_msg_type.equals("sys")) {
                            if (!socket_string.equals(str_system_alert_json)) {
                                Log.w("SocketService.ActionExecution", "Alert Message(sys) : " + socket_string);
                                CommonFunction.writeToLocalLog("w", "Alert Message(sys): " + socket_string);

                                // The parsed system alert is stored for message 4 to display.
                                SystemAlert_systemAlert = CommonFunction.showAlertJSONSystem(socket_string);
                                getSocketHandler.sendEmptyMessage(4);

                                // 傳到tcpserver
                                CommonFunction.sendMessageToTcpServer(str_serverIP, "[" + getJsonToSendTcpserver(RelateData._UUID, 3, 2) + "]");

                                str_system_alert_json = socket_string;
                            }
                        }
                    } catch (NullPointerException e) {
                        Log.w("SocketService.ActionExecution", "socket_string = null");
                    } catch (Exception e) {
                        Log.w("SocketService.ActionExecution", "e = " + e);
                    }
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Runs on the main thread and does all UI work for the worker thread. Message 1 handles a bed
     * alert, 2 broadcasts bed state, 3 shows the reconnect hint and 4 handles a system alert.
     */
    private Handler getSocketHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Status 214 opens the call-bell menu and posts response type 4; status 211
                    // shows nothing here. Every other status gets an alert dialog with the bell.
                    if(Integer.parseInt(BedsAlert_bedsAlert.status) == 214 || Integer.parseInt(BedsAlert_bedsAlert.status) == 211) {
                        // 緊急呼叫機制
                        if (Integer.parseInt(BedsAlert_bedsAlert.status) == 214) {
                            Log.w("SocketService.getSocket()", "(emergencycall) CommonFunction.isBackground(getApplicationContext()) = " + CommonFunction.isBackground(getApplicationContext()));
                            Log.w("SocketService.getSocket()", "(emergencycall) if(CommonFunction.isBackground(getApplicationContext()) == 0)");

                            DateFormat df = new SimpleDateFormat("MM/dd HH:mm:ss");
                            Date date = new Date();

                            // The resident name comes from the local bed_values table and the time
                            // from the device clock, for example 03/07 14:05:09 with the pattern
                            // MM/dd HH:mm:ss.
                            showActionSheet(getBedSQLDataforResident(Integer.parseInt(BedsAlert_bedsAlert.bed)), Integer.parseInt(BedsAlert_bedsAlert.bed), df.format(date));

                            // The HTTP post runs on its own thread, because network calls are not
                            // allowed on the main thread where this handler runs.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.w("SocketService.getSocket()", "(emergencycall) doPostJSONEmergencycall(" + Integer.parseInt(BedsAlert_bedsAlert.bed)+",4)");

                                    doPostJSONEmergencycall(Integer.parseInt(BedsAlert_bedsAlert.bed), 4);
                                }
                            }).start();
                        }
                    } else {
                        // 警報顯示機制
                        try {
                            // MediaPlayer回復初始
                            if (mMediaPlayer != null) {
                                mMediaPlayer.stop();
                                mMediaPlayer.release();
                                mMediaPlayer = null;
                            }

                        } catch (Exception e) {
                        }

                        // Any bell still playing is stopped and released before the new one
                        // starts, so two alert bells never play at once. On a locked screen, the
                        // keyguard is disabled and a full wake lock with ACQUIRE_CAUSES_WAKEUP
                        // turns the screen on before the dialog is shown.
                        SoundThread = null;
                        //1.取得系統服務
                        _km = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);

                        //2.判斷目前的螢幕狀態
                        if (_km.inKeyguardRestrictedInputMode()) {
                            //3.取得上鎖物件
                            KeyguardManager.KeyguardLock kl = _km.newKeyguardLock("protowellness");
                            //4.解除上鎖
                            kl.disableKeyguard();

                            //4.取得電源控制物件
                            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                            //5.取得電源上鎖物件
                            PowerManager.WakeLock wl = pm.newWakeLock
                                    (PowerManager.FULL_WAKE_LOCK |
                                            PowerManager.ACQUIRE_CAUSES_WAKEUP, "protowellness");
                            //6.喚醒螢幕
                            wl.acquire();
                            try {
                                showCustomAlertDialog_lockMode(BedsAlert_bedsAlert.alert, Integer.parseInt(BedsAlert_bedsAlert.status), Integer.parseInt(BedsAlert_bedsAlert.priority), Integer.parseInt(BedsAlert_bedsAlert.bed));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Set to true once an alert dialog has been shown; the exit buttons
                            // set it back to false.
                            bool_isShowAlertDialog = true;

                            // The bell plays on a separate thread that resets the shared replay
                            // count first. The thread ends as soon as playback has started, and
                            // replays are driven by the completion listener.
                            SoundThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    mediacount = 0;
                                    showSound();
                                    SoundThread = null;

                                }
                            });

                            // The wake lock is released right after the dialog and sound start, so
                            // the screen is only forced on for the moment needed to wake it.
                            SoundThread.start();

                            // 釋放喚醒鎖
                            wl.release();
                        } else {
                            // 如果尚未上鎖，顯示Dialog
                            try {
                                // MediaPlayer回復初始
                                if (mMediaPlayer != null) {
                                    mMediaPlayer.stop();
                                    mMediaPlayer.release();
                                    mMediaPlayer = null;
                                }

                            } catch (Exception e) {
                            }

                            SoundThread = null;

                            showCustomAlertDialog(BedsAlert_bedsAlert.alert, Integer.parseInt(BedsAlert_bedsAlert.status), Integer.parseInt(BedsAlert_bedsAlert.priority), Integer.parseInt(BedsAlert_bedsAlert.bed));

                            bool_isShowAlertDialog = true;

                            SoundThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    mediacount = 0;

                                    showSound();

                                    SoundThread = null;

                                }
                            });

                            SoundThread.start();
                        }
                    }

                    // Every status except 211, including the call-bell status 214, also sends the
                    // raw line to the app's bed-data receivers.
                    if(Integer.parseInt(BedsAlert_bedsAlert.status) != 211) {
                        Log.i("SocketService.getSocket()", "(alert) service broadcast to activity");
                        Intent intent = new Intent();
                        intent.setAction("mwg.protowellness.beddata");
                        intent.setPackage(getPackageName());
                        intent.putExtra("BedData", BedsStatus_bedsStatus);
                        sendBroadcast(intent);
                    }
                    break;
                // Forwards the latest bed-state JSON unchanged to this package's receivers.
                case 2:
                    Log.i("SocketService.getSocket()", "(bed) service broadcast to activity");
                    Intent intent = new Intent();
                    intent.setAction("mwg.protowellness.beddata");
                    intent.setPackage(getPackageName());
                    intent.putExtra("BedData", BedsStatus_bedsStatus);
                    sendBroadcast(intent);
                    break;
                // Reached when a new login could not be parsed. It shows the reconnect hint, in
                // its lock-screen form if the keyguard is active, and the hint's accept button
                // stops the service.
                case 3:
                    _km = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);

                    //2.判斷目前的螢幕狀態
                    if(_km.inKeyguardRestrictedInputMode()) {
                        KeyguardManager.KeyguardLock kl = _km.newKeyguardLock("protowellness");
                        //4.解除上鎖
                        kl.disableKeyguard();

                        //5.取得電源控制物件
                        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                        //6.取得電源上鎖物件
                        PowerManager.WakeLock wl = pm.newWakeLock
                                (PowerManager.FULL_WAKE_LOCK |
                                        PowerManager.ACQUIRE_CAUSES_WAKEUP, "protowellness");

                        //7.喚醒螢幕
                        wl.acquire();

                        try {
                            showCustomHintDialog_lockMode("連線偵測異常\n建議重新登入!");
                        }
                        catch (Exception e) { e.printStackTrace(); }
                    }
                    // 如果尚未上鎖，顯示Dialog
                    else {
                        try {
                            showCustomHintDialog("連線偵測異常\n建議重新登入!");
                        }
                        catch (Exception e) { e.printStackTrace(); }
                    }

                    break;

                // Same flow as a bed alert, but with the system-alert dialog, which records the
                // status code and group id so dismissing one closes every dialog of the same
                // status.
                case 4:
                    try {
                        // MediaPlayer回復初始
                        if (mMediaPlayer != null) {
                            mMediaPlayer.stop();
                            mMediaPlayer.release();
                            mMediaPlayer = null;
                        }

                    } catch (Exception e) {
                    }

                    SoundThread = null;
                    //1.取得系統服務
                    _km = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);

                    //2.判斷目前的螢幕狀態
                    if (_km.inKeyguardRestrictedInputMode()) {
                        //3.取得上鎖物件
                        KeyguardManager.KeyguardLock kl = _km.newKeyguardLock("protowellness");
                        //4.解除上鎖
                        kl.disableKeyguard();

                        //4.取得電源控制物件
                        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                        //5.取得電源上鎖物件
                        PowerManager.WakeLock wl = pm.newWakeLock
                                (PowerManager.FULL_WAKE_LOCK |
                                        PowerManager.ACQUIRE_CAUSES_WAKEUP, "protowellness");
                        //6.喚醒螢幕
                        wl.acquire();
                        try {
                            showCustomSystemAlertDialog_lockMode(SystemAlert_systemAlert.system_alert, Integer.parseInt(SystemAlert_systemAlert.status), Integer.parseInt(SystemAlert_systemAlert.group_id));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        bool_isShowAlertDialog = true;

                        SoundThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mediacount = 0;

                                showSound();

                                SoundThread = null;

                            }
                        });

                        SoundThread.start();

                        // 釋放喚醒鎖
                        wl.release();
                    } else {
                        // 如果尚未上鎖，顯示Dialog
                        try {
                            // MediaPlayer回復初始
                            if (mMediaPlayer != null) {
                                mMediaPlayer.stop();
                                mMediaPlayer.release();
                                mMediaPlayer = null;
                            }

                        } catch (Exception e) {
                        }

                        SoundThread = null;

                        showCustomSystemAlertDialog(SystemAlert_systemAlert.system_alert, Integer.parseInt(SystemAlert_systemAlert.status), Integer.parseInt(SystemAlert_systemAlert.group_id));

                        bool_isShowAlertDialog = true;

                        SoundThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mediacount = 0;
                                showSound();

                                SoundThread = null;

                            }
                        });

                        SoundThread.start();
                    }


                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Returns true only when an active network exists and it reports itself both connected and
     * available.
     */
    private boolean checkInternet() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();

        if(ni != null && ni.isConnected() && ni.isAvailable()) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Shows a plain, non-cancelable AlertDialog from the service context; its Exit button stops
     * and releases the alert bell. The dialog is kept in d_alertDialog.
     */
    private void showBedAlertSystemDialog_lockMode(String strAlert) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.getWindow().setType(6817747);
        alertDialog.setTitle("Alert 警訊");
        alertDialog.setMessage(strAlert);
        alertDialog.setButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                bool_isShowAlertDialog = false;

                try {
                    // MediaPlayer回復初始
                    if (mMediaPlayer != null) {
                        mMediaPlayer.stop();
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    }
                } catch (Exception e) { }
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();

        d_alertDialog = alertDialog;
    }

    /**
     * Same as the lock-mode variant, but sets the window type to TYPE_SYSTEM_ALERT, which a
     * service context needs for the dialog to show outside an activity.
     */
    private void showBedAlertSystemDialog(String strAlert) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Alert 警訊");
        alertDialog.setMessage(strAlert);
        alertDialog.setButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                bool_isShowAlertDialog = false;

                try {
                    // MediaPlayer回復初始
                    if (mMediaPlayer != null) {
                        mMediaPlayer.stop();
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    }
                } catch (Exception e) { }
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alertDialog.show();

        d_alertDialog = alertDialog;
    }

    /**
     * Reads one line into str_getSocket, then queues the current str_getSocket if
     * list_socket_string doesn't already hold it. Socket, I/O and null-pointer exceptions make it
     * return false; otherwise it returns true.
     */
    private boolean getSocket_test_hasexception(BufferedReader br) {
        try {
            String tmp;

            if ((tmp = br.readLine()) != null) {
                Log.i("SocketService.getSocket_test()", "br.readLine()");
                Log.i("SocketService.getSocket_test()", "tmp = " + tmp);

                if (!(tmp == null)) {
                    Log.i("SocketService.getSocket_test()", "tmp!=null ; tmp=" + tmp);

                    str_getSocket = tmp;
                } else {
                    Log.i("SocketService.getSocket_test()", "tmp==null ; tmp=" + tmp);

                    str_getSocket = null;
                }

            }

            if (str_getSocket == null && !str_getSocket.equals("") && !tmp.equals("") && !str_getSocket.equals(".")) {
                Log.i("SocketService.getSocket_test()", "str_getSocket = " + str_getSocket);

                return false;
            }
            else {
                if (!list_socket_string.contains(str_getSocket)) {
                    Log.w("SocketService.getSocket_test()", "str_getSocket = " + str_getSocket);
                    CommonFunction.writeToLocalLog("w", "(getSocket_test()) Socket Received Message : " + str_getSocket);

                    list_socket_string.add(str_getSocket);
                }
            }

        } catch (SocketException e) {
            e.printStackTrace();

            return false;
        } catch (IOException e) {
            e.printStackTrace();

            return false;
        } catch (NullPointerException e) {
            e.printStackTrace();

            return false;
        }

        // 代表執行成功
        return true;
    }

    /**
     * The read step used by doSocket. It blocks on readLine until a full line arrives, sorts the
     * line by its type tag, and places it in the main queue, the held-back queue, or both queue
     * and pending-system list. Returns false at end of stream or on a read error, and true after
     * any other line, even one it drops.
     */
    private boolean getSocket_test(BufferedReader br) {
        try {
            String tmp;
            Log.i("SocketService.getSocket_test()", "br.readLine()");

            tmp = br.readLine();
            Log.i("SocketService.getSocket_test()", "tmp = " + tmp);

            if (!(tmp == null)) {
                Log.i("SocketService.getSocket_test()", "tmp!=null ; tmp=" + tmp);

                str_getSocket = tmp;
            } else {
                Log.i("SocketService.getSocket_test()", "tmp==null ; tmp=" + tmp);

                str_getSocket = null;
            }

            if (str_getSocket == null && !str_getSocket.equals("")) {
                Log.i("SocketService.getSocket_test()", "str_getSocket = " + str_getSocket);

                return false;
            }
            else {
                String str_substring;

                // Lines shorter than 5 characters get an empty tag and are dropped without error.
                // For example, a 2-character keep-alive line matches none of the three types.
                if(str_getSocket.length() < 5) {
                    str_substring = "";
                }
                else {
                    str_substring = str_getSocket.substring(2, 5);
                }

                // An ale or bed line already waiting in the main queue is not queued twice. While
                // a system alert is pending, new ale and bed lines go to the held-back queue
                // instead.
                if (str_substring.equals("ale")) {
                    if (!str_substring.equals(str_alert_json) && !list_socket_string.contains(str_getSocket)) {

                        Log.w("SocketService.getSocket_test()", "str_getSocket = " + str_getSocket);
                        CommonFunction.writeToLocalLog("w", "(getSocket_test()) Socket Received Message : " + str_getSocket);

                        // 有系統警報未處理時，先暫存
                        if (list_socket_string_for_system_alert.size() == 0) {
                            Log.w("SocketService.getSocket_test()", "ale (1) ");
                            list_socket_string.add(str_getSocket);
                        }
                        else {
                            Log.w("SocketService.getSocket_test()", "ale (2) ");
                            list_socket_string_temp.add(str_getSocket);
                        }
                    }
                } else if (str_substring.equals("bed")) {
                    if (!str_substring.equals(str_bedstate_json) && !list_socket_string.contains(str_getSocket)) {
                        Log.w("SocketService.getSocket_test()", "str_getSocket = " + str_getSocket);
                        CommonFunction.writeToLocalLog("w", "(getSocket_test()) Socket Received Message : " + str_getSocket);

                        if (list_socket_string_for_system_alert.size() == 0) {
                            Log.w("SocketService.getSocket_test()", "bed (1) ");
                            list_socket_string.add(str_getSocket);
                        }
                        else {
                            Log.w("SocketService.getSocket_test()", "bed (2) ");
                            list_socket_string_temp.add(str_getSocket);
                        }
                    }
                } else if (str_substring.equals("sys")) {
                    // A system line goes both into the main queue, for display, and into the
                    // pending-system list, which holds back other traffic until its dialog is
                    // dismissed.
                    if (!str_substring.equals(str_system_alert_json)) {

                        if (!list_socket_string.contains(str_getSocket)) {
                            Log.w("SocketService.getSocket_test()", "str_getSocket = " + str_getSocket);
                            CommonFunction.writeToLocalLog("w", "(getSocket_test()) Socket Received Message : " + str_getSocket);

                            Log.w("SocketService.getSocket_test()", "sys (1) ");
                            list_socket_string.add(str_getSocket);
                            list_socket_string_for_system_alert.add(str_getSocket);
                        }
                    }
                }
            }

        } catch (SocketException e) {
            e.printStackTrace();

            return false;
        } catch (IOException e) {
            e.printStackTrace();

            return false;
        } catch (NullPointerException e) {
            e.printStackTrace();

            return false;
        }

        // 代表執行成功
        return true;
    }

    /**
     * Reads one line through a new reader chain built on mSocket's input stream. Queues it if the
     * main queue doesn't already hold it, and returns false on socket, I/O or null-pointer
     * exceptions.
     */
    private boolean getSocket() {
        try {
            //接收訊息
            DataInputStream in = new DataInputStream
                    (new BufferedInputStream(mSocket.getInputStream()));
            // 用來接收從server回傳過來的訊息
            str_getSocket = new BufferedReader(new InputStreamReader(in)).readLine();

            if (str_getSocket == null && !str_getSocket.equals("")) {
                Log.i("SocketService.getSocket()", "str_getSocket = " + str_getSocket);

                return false;
            }

            if (!list_socket_string.contains(str_getSocket)) {
                Log.w("SocketService.getSocket()", "str_getSocket = " + str_getSocket);
                CommonFunction.writeToLocalLog("w", "Socket Received Message : " + str_getSocket);

                list_socket_string.add(str_getSocket);
            }
        } catch (SocketException e) {
            e.printStackTrace();

            return false;
        } catch (IOException e) {
            e.printStackTrace();

            return false;
        } catch (NullPointerException e) {
            e.printStackTrace();

            return false;
        }

        // 代表執行成功
        return true;
    }

    /**
     * Reads one line through a new reader chain and appends it to the main queue whenever it is
     * non-null. It then dispatches the line itself, and records it as the last alert or bed state
     * even when it was a repeat. A null line returns false through the NullPointerException
     * handler.
     */
    private boolean getSocket_2() {
        try {
            //接收訊息
            DataInputStream in = new DataInputStream
                    (new BufferedInputStream(mSocket.getInputStream()));
            // 用來接收從server回傳過來的訊息
            str_getSocket = new BufferedReader(new InputStreamReader(in)).readLine();

            if (str_getSocket != null) {
                Log.w("SocketService.getSocket()", "str_getSocket = " + str_getSocket);
                list_socket_string.add(str_getSocket);
            }

            String s_msg_type;

            try {
                s_msg_type = str_getSocket.substring(2, 5);
            } catch (NullPointerException e) {
                return false;
            }

            if (s_msg_type.equals("ale")) {
                if (!str_getSocket.equals(str_alert_json)) {
                    CommonFunction.writeToLocalLog("w", "Alert Message : " + str_getSocket);

                    BedsAlert_bedsAlert = CommonFunction.showAlertJSONMap(str_getSocket);
                    getSocketHandler.sendEmptyMessage(1);

                    // 傳到tcpserver
                    CommonFunction.sendMessageToTcpServer(str_serverIP, "[" + getJsonToSendTcpserver(RelateData._UUID, 1, 2) + "]");
                }

                str_alert_json = str_getSocket;
            } else if (s_msg_type.equals("bed")) {
                if (!str_getSocket.equals(str_bedstate_json)) {
                    CommonFunction.writeToLocalLog("w", "Alert Message : " + str_getSocket);

                    BedsStatus_bedsStatus = str_getSocket;
                    getSocketHandler.sendEmptyMessage(2);

                    // 傳到tcpserver
                    CommonFunction.sendMessageToTcpServer(str_serverIP, "[" + getJsonToSendTcpserver(RelateData._UUID, 2, 2) + "]");
                }

                str_bedstate_json = str_getSocket;
            }

            return true;
        } catch (SocketException e) {
            e.printStackTrace();

            return false;
        } catch (IOException e) {
            e.printStackTrace();

            return false;
        } catch (NullPointerException e) {
            e.printStackTrace();

            return false;
        }
    }

    /**
     * Same dispatch as getSocket_2, but without queuing or a return value. A null line leaves the
     * type as "", so nothing is dispatched, and read errors are only logged.
     */
    private void getSocket_() {
        try {
            //接收訊息
            DataInputStream in = new DataInputStream
                    (new BufferedInputStream(mSocket.getInputStream()));
            // 用來接收從server回傳過來的訊息
            str_getSocket = new BufferedReader(new InputStreamReader(in)).readLine();

            if (str_getSocket != null) {
                Log.w("SocketService.getSocket()", "str_getSocket = " + str_getSocket);
            }

            String s_msg_type = "";

            try {
                s_msg_type = str_getSocket.substring(2, 5);
            } catch (NullPointerException e) { }

            if (s_msg_type.equals("ale")) {
                if (!str_getSocket.equals(str_alert_json)) {
                    CommonFunction.writeToLocalLog("w", "Alert Message : " + str_getSocket);

                    BedsAlert_bedsAlert = CommonFunction.showAlertJSONMap(str_getSocket);
                    getSocketHandler.sendEmptyMessage(1);

                    // 傳到tcpserver
                    CommonFunction.sendMessageToTcpServer(str_serverIP, "[" + getJsonToSendTcpserver(RelateData._UUID, 1, 2) + "]");
                }

                str_alert_json = str_getSocket;
            } else if (s_msg_type.equals("bed")) {
                if (!str_getSocket.equals(str_bedstate_json)) {
                    CommonFunction.writeToLocalLog("w", "Alert Message : " + str_getSocket);

                    BedsStatus_bedsStatus = str_getSocket;
                    getSocketHandler.sendEmptyMessage(2);

                    // 傳到tcpserver
                    CommonFunction.sendMessageToTcpServer(str_serverIP, "[" + getJsonToSendTcpserver(RelateData._UUID, 2, 2) + "]");
                }

                str_bedstate_json = str_getSocket;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * MediaPlayer.create returns a player that is already prepared, so the extra prepare call
     * throws IllegalStateException, which is ignored. With maxCount 3, the count goes 0 to 1 to 2
     * to 3 over three replays and then resets, so the bell sounds four times in all.
     */
    private void showSound() {
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mMediaPlayer = MediaPlayer.create(this, R.raw.push_bell_b);

        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            mMediaPlayer.prepare();
        } catch (IllegalStateException | IOException e) {
            // MediaPlayer.create() 已完成prepare，忽略重複prepare的例外
        }

        mMediaPlayer.start();

        // 播放結束後再重播，最多maxCount次
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            int maxCount = 3;

            @Override
            public void onCompletion(final MediaPlayer mediaPlayer) {
                if (mediacount < maxCount) {
                    mediacount++;
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                } else {
                    mediacount = 0;
                }
            }
        });
    }

    /**
     * Plays the bell once with looping off and releases the player when playback completes. The
     * duration is read only for logging.
     */
    private void showSound_() {
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mMediaPlayer = MediaPlayer.create(this, R.raw.push_bell_b);

        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setLooping(false);

        i_SoundLength = mMediaPlayer.getDuration();
        Log.i("i_SoundLength", "i_SoundLength = " + i_SoundLength);

        try {
            mMediaPlayer.prepare();
        } catch (IllegalStateException | IOException e) {
            // MediaPlayer.create() 已完成prepare，忽略重複prepare的例外
        }

        mMediaPlayer.start();

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });
    }

    /**
     * Opens the call-bell menu for one bed after closing any earlier menu for the same bed. Each
     * of the three items asks for confirmation before it posts a response code, and the call-bell
     * sound starts as soon as the menu is shown.
     */
    public void showActionSheet(String resident, int i_bed_id, String check_time) {
        // 取消同一床上一個呼叫鈴選單
        closeActonSheetForEmergencycall(i_bed_id);

        final ActionSheet menuView = new ActionSheet(getApplicationContext());

        Log.w("showActionSheet", "name = " + resident + " ; check_time = " + check_time);

        menuView.setCancelButtonTitle(resident+"  按下呼叫鈴  \n" + check_time);
        menuView.addItems("立刻處理/已處理", "稍後處理", "不處理");

        menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                Log.w("showActionSheet", "i_bed_id = " + i_bed_id);
                // Menu positions start at 0, so the first item, to handle now or already handled,
                // becomes case 1 and posts response 2. The second item posts 3 and the third posts
                // 1.
                int temp_i_position = itemPosition + 1;

                switch (temp_i_position) {
                    case 1:
                        // The dialog is built on the application context, so permission() must set
                        // an overlay window type before show(), or the window cannot be added
                        // outside an activity.
                        final Dialog hintdialog = new Dialog(getApplicationContext());
                        Window dialogWindow = hintdialog.getWindow();
                        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                        lp.x = 0; // 新位置X坐標
                        lp.y = 0;

                        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                        View contentView = layoutInflater.inflate(R.layout.custom_connect_exception_dialog, null);
                        TextView txtview_hint = (TextView) contentView.findViewById(R.id.txtview_hint);
                        Button btn_accept = (Button) contentView.findViewById(R.id.btn_accept);
                        Button btn_exit = (Button) contentView.findViewById(R.id.btn_exit);

                        txtview_hint.setText("確認呼叫鈴處理回應是否繼續?");

                        btn_accept.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Log.i("ActionSheet", "click accept button in hint dialog to continue");

                                Toast.makeText(getApplicationContext(), "立刻處理/已處理", Toast.LENGTH_LONG).show();

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        doPostJSONEmergencycall(i_bed_id, 2);
                                    }
                                }).start();

                                // Confirming stops and releases the call-bell sound and closes the
                                // menu as well as the confirmation dialog.
                                try {
                                    // MediaPlayer回復初始
                                    if (mMediaPlayer_emergencycall != null) {
                                        mMediaPlayer_emergencycall.stop();
                                        mMediaPlayer_emergencycall.release();
                                        mMediaPlayer_emergencycall = null;
                                    }
                                }
                                catch (Exception e) { }

                                SoundThread_emergencycall = null;

                                menuView.dismissMenu();
                                hintdialog.cancel(); // 關閉此提示視窗
                            }
                        });

                        btn_exit.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Log.i("ActionSheet", "click exit button in hint dialog to continue");

                                hintdialog.cancel(); // 關閉此提示視窗
                            }
                        });

                        hintdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        permission(hintdialog);
                        hintdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        hintdialog.setContentView(contentView);

                        // 大小
                        hintdialog.onWindowAttributesChanged(lp);
                        // The confirmation window is sized to a fixed 640 by 700 pixels, after the
                        // cleared x and y offsets have been applied.
                        dialogWindow.setLayout(640, 700);

                        // controlling whether the dialog can be canceled
                        hintdialog.setCancelable(false);
                        hintdialog.show();
                        break;
                    case 2:
                        // Same confirmation flow as case 1, but it posts response 3.
                        final Dialog hintdialog02 = new Dialog(getApplicationContext());
                        Window dialogWindow02 = hintdialog02.getWindow();
                        WindowManager.LayoutParams lp02 = dialogWindow02.getAttributes();
                        lp02.x = 0; // 新位置X坐標
                        lp02.y = 0;

                        LayoutInflater layoutInflater02 = (LayoutInflater) getApplicationContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                        View contentView02 = layoutInflater02.inflate(R.layout.custom_connect_exception_dialog, null);
                        TextView txtview_hint02 = (TextView) contentView02.findViewById(R.id.txtview_hint);
                        Button btn_accept02 = (Button) contentView02.findViewById(R.id.btn_accept);
                        Button btn_exit02 = (Button) contentView02.findViewById(R.id.btn_exit);

                        txtview_hint02.setText("確認呼叫鈴處理回應是否繼續?");

                        btn_accept02.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Log.i("ActionSheet", "click accept button in hint dialog to continue");

                                Toast.makeText(getApplicationContext(), "稍後處理", Toast.LENGTH_LONG).show();

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        doPostJSONEmergencycall(i_bed_id, 3);
                                    }
                                }).start();

                                try {
                                    // MediaPlayer回復初始
                                    if (mMediaPlayer_emergencycall != null) {
                                        mMediaPlayer_emergencycall.stop();
                                        mMediaPlayer_emergencycall.release();
                                        mMediaPlayer_emergencycall = null;
                                    }
                                }
                                catch (Exception e) { }

                                SoundThread_emergencycall = null;

                                menuView.dismissMenu();
                                hintdialog02.cancel(); // 關閉此提示視窗
                            }
                        });

                        btn_exit02.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Log.i("ActionSheet", "click exit button in hint dialog to continue");

                                hintdialog02.cancel(); // 關閉此提示視窗
                            }
                        });

                        hintdialog02.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        permission(hintdialog02);
                        hintdialog02.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        hintdialog02.setContentView(contentView02);

                        // 大小
                        hintdialog02.onWindowAttributesChanged(lp02);
                        dialogWindow02.setLayout(640, 700);

                        // controlling whether the dialog can be canceled
                        hintdialog02.setCancelable(false);
                        hintdialog02.show();
                        break;
                    case 3:
                        // Same confirmation flow as case 1, but it posts response 1.
                        final Dialog hintdialog03 = new Dialog(getApplicationContext());
                        Window dialogWindow03 = hintdialog03.getWindow();
                        WindowManager.LayoutParams lp03 = dialogWindow03.getAttributes();
                        lp03.x = 0; // 新位置X坐標
                        lp03.y = 0;

                        LayoutInflater layoutInflater03 = (LayoutInflater) getApplicationContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                        View contentView03 = layoutInflater03.inflate(R.layout.custom_connect_exception_dialog, null);
                        TextView txtview_hint03 = (TextView) contentView03.findViewById(R.id.txtview_hint);
                        Button btn_accept03 = (Button) contentView03.findViewById(R.id.btn_accept);
                        Button btn_exit03 = (Button) contentView03.findViewById(R.id.btn_exit);

                        txtview_hint03.setText("確認呼叫鈴處理回應是否繼續?");

                        btn_accept03.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Log.i("ActionSheet", "click accept button in hint dialog to continue");

                                Toast.makeText(getApplicationContext(), "不處理", Toast.LENGTH_LONG).show();

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        doPostJSONEmergencycall(i_bed_id, 1);
                                    }
                                }).start();

                                try {
                                    // MediaPlayer回復初始
                                    if (mMediaPlayer_emergencycall != null) {
                                        mMediaPlayer_emergencycall.stop();
                                        mMediaPlayer_emergencycall.release();
                                        mMediaPlayer_emergencycall = null;
                                    }
                                }
                                catch (Exception e) { }

                                SoundThread_emergencycall = null;

                                menuView.dismissMenu();
                                hintdialog03.cancel(); // 關閉此提示視窗
                            }
                        });

                        btn_exit03.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Log.i("ActionSheet", "click exit button in hint dialog to continue");

                                hintdialog03.cancel(); // 關閉此提示視窗
                            }
                        });

                        hintdialog03.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        permission(hintdialog03);
                        hintdialog03.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        hintdialog03.setContentView(contentView03);

                        // 大小
                        hintdialog03.onWindowAttributesChanged(lp03);
                        dialogWindow03.setLayout(640, 700);

                        // controlling whether the dialog can be canceled
                        hintdialog03.setCancelable(false);
                        hintdialog03.show();
                        break;
                    case 4:
                        Toast.makeText(getApplicationContext(),  temp_i_position +" click",Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            }
        });

        // The menu is tagged with the bed id so closeActonSheetForEmergencycall can find it later,
        // and it is recorded in _ActionSheet_list after it is shown.
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.setActionSheetId(i_bed_id);
        menuView.showMenu();

        _ActionSheet_list.add(menuView);

        // The call-bell sound uses its own player and counter, so it does not stop or reset the
        // general alert bell.
        SoundThread_emergencycall = new Thread(new Runnable() {
            @Override
            public void run() {
                mediacount_emergencycall = 0;
                showEmergencycallSound();
                SoundThread_emergencycall = null;

            }
        });

        SoundThread_emergencycall.start();
    }

    // 關閉同一床的呼叫鈴選單
    private void closeActonSheetForEmergencycall(int i_bed_id_fromMessage) {
        // Dismisses and removes each listed menu whose bed_id matches. A NullPointerException from
        // dismissMenu is only logged, so the entry is still removed.
        for(int i=0; i<_ActionSheet_list.size(); i++) {
            if(_ActionSheet_list.get(i).bed_id == i_bed_id_fromMessage) {
                try {
                    _ActionSheet_list.get(i).dismissMenu();
                }
                catch (java.lang.NullPointerException npe) { npe.printStackTrace(); }
                _ActionSheet_list.remove(i);
            }
        }
    }

    public static void doPostJSONEmergencycall(int bed_id, int dialogType) {
        Map<String, Object> bed = new HashMap<>();

        bed.put("app_response_user", getEmailDataforLogin());
        bed.put("bed_id", bed_id);
        bed.put("app_response_data", dialogType);
        bed.put("app_response_time", new Timestamp(System.currentTimeMillis()).getTime());
        bed.put("vendor_id", getUUIDDataforLogin());

        String json = new GsonBuilder().create().toJson(bed, Map.class);
        Log.i("doPostJSONEmergencycall", "json = " + json);

        makeRequestLogout("http://" + str_domain_name.replace("http://", "") + "/call_bell", json);
    }

    /**
     * Sends the JSON body as a POST with JSON Accept and Content-type headers, and reads the whole
     * response into a string that is then discarded. Encoding, protocol and I/O errors are only
     * logged, and the method returns null in every case.
     */
    public static HttpResponse makeRequestLogout(String uri, String json) {
        try {
            HttpPost httpPost = new HttpPost(uri);

            httpPost.setEntity(new StringEntity(json));

            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            // Making HTTP Request
            EntityUtils.toString(new DefaultHttpClient().execute(httpPost).getEntity());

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
     * Uses the same bell resource on a separate player. With maxCount 1 it replays once after the
     * first completion, so the call bell sounds twice.
     */
    private void showEmergencycallSound() {
        audio_emergencycall = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        mMediaPlayer_emergencycall = MediaPlayer.create(this, R.raw.push_bell_b);

        mMediaPlayer_emergencycall.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            mMediaPlayer_emergencycall.prepare();
        } catch (IllegalStateException | IOException e) {
            // MediaPlayer.create() 已完成prepare，忽略重複prepare的例外
        }


        mMediaPlayer_emergencycall.start();

        // 播放結束後再重播，最多maxCount次
        mMediaPlayer_emergencycall.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            int maxCount = 1;

            @Override
            public void onCompletion(final MediaPlayer mediaPlayer) {
                if (mediacount_emergencycall < maxCount) {
                    mediacount_emergencycall++;
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                } else {
                    mediacount_emergencycall = 0;
                }
            }
        });

    }

    /**
     * Builds a borderless, non-cancelable overlay dialog for one system alert and records it under
     * its status code. Exiting stops the bell and closes every dialog with that status. It also
     * clears matching pending-system entries and, once none remain, releases the held-back lines.
     */
    private void showCustomSystemAlertDialog_lockMode(final String alertString, final int i_status_code, final int i_group_id) {
        final Dialog alert_dialog = new Dialog(getApplicationContext());
        final Window dialogWindow = alert_dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐標
        lp.y = 0;

        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View contentView = layoutInflater.inflate(R.layout.custom_system_alert_dialog, null);
        TextView txtview_alert = (TextView) contentView.findViewById(R.id.txtview_alert);
        Button btn_exit = (Button) contentView.findViewById(R.id.btn_exit);

        txtview_alert.setText(alertString);

        btn_exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bool_isShowAlertDialog = false;

                // MediaPlayer回復初始
                try {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                } catch (Exception e) { }

                // 關閉同一種類的系統提示訊息
                for(int i=0; i<_SystemAlertMsg_list.size(); i++) {
                    // Walking forward with i-- after each removal keeps the index on the element
                    // that has moved into the freed slot, so two matching dialogs in a row are
                    // both closed.
                    if(_SystemAlertMsg_list.get(i).getType_id() == i_status_code) {
                        _SystemAlertMsg_list.get(i).getSystem_alert_dialog().cancel();
                        _SystemAlertMsg_list.remove(i);
                        i--;
                    }
                }

                for(int i=0; i<list_socket_string_for_system_alert.size(); i++) {
                    JSONArray json_array;
                    String s_temp_data = "";

                    try {
                        // Each pending line is wrapped in brackets so it parses as a one-element
                        // array, and the status of the last object is kept. A line whose status
                        // equals this dialog's code is then removed from the pending list.
                        json_array = new JSONArray("[" + list_socket_string_for_system_alert.get(i) + "]");

                        for(int j = 0; j < json_array.length(); j++)
                        {
                            JSONObject object = (JSONObject) json_array.get(j);
                            String status = object.getString("status");

                            s_temp_data = status;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(i_status_code == Integer.parseInt(s_temp_data)) {
                        list_socket_string_for_system_alert.remove(i);
                        i--;
                    }
                }

                // 系統警報都已處理，把暫存的訊息放回佇列
                if(list_socket_string_for_system_alert.size() == 0) {
                    // Once no system alert is pending, the held-back ale and bed lines are
                    // appended in their original order behind whatever is already queued.
                    for(int k=0; k<list_socket_string_temp.size(); k++) {
                        list_socket_string.add(list_socket_string_temp.get(k));
                    }

                    list_socket_string_temp.clear();
                }
            }
        });

        alert_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        permission(alert_dialog);

        alert_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert_dialog.setContentView(contentView);

        // 大小
        alert_dialog.onWindowAttributesChanged(lp);
        dialogWindow.setLayout(640, 700);

        // controlling whether the dialog can be canceled
        alert_dialog.setCancelable(false);

        alert_dialog.show();

        // Registered after show() so the exit buttons of later dialogs with the same status can
        // close this one too.
        _SystemAlertMsg_list.add(new SystemAlertMsg(alert_dialog, i_status_code, i_group_id));
    }

    /**
     * Builds the same dialog and exit behaviour as the lock-mode variant and registers it in the
     * same list.
     */
    private void showCustomSystemAlertDialog(final String alertString, final int i_status_code, final int i_group_id) {
        final Dialog alert_dialog = new Dialog(getApplicationContext());
        final Window dialogWindow = alert_dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐標
        lp.y = 0;

        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View contentView = layoutInflater.inflate(R.layout.custom_system_alert_dialog, null);
        TextView txtview_alert = (TextView) contentView.findViewById(R.id.txtview_alert);
        Button btn_exit = (Button) contentView.findViewById(R.id.btn_exit);

        txtview_alert.setText(alertString);

        btn_exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bool_isShowAlertDialog = false;

                // MediaPlayer回復初始
                try {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                } catch (Exception e) { }

                // 關閉同一種類的系統提示訊息
                for(int i=0; i<_SystemAlertMsg_list.size(); i++) {
                    if(_SystemAlertMsg_list.get(i).getType_id() == i_status_code) {
                        _SystemAlertMsg_list.get(i).getSystem_alert_dialog().cancel();
                        _SystemAlertMsg_list.remove(i);
                        i--;
                    }
                }

                for(int i=0; i<list_socket_string_for_system_alert.size(); i++) {
                    JSONArray json_array;
                    String s_temp_data = "";

                    try {
                        json_array = new JSONArray("[" + list_socket_string_for_system_alert.get(i) + "]");

                        for(int j = 0; j < json_array.length(); j++)
                        {
                            JSONObject object = (JSONObject) json_array.get(j);
                            String status = object.getString("status");

                            s_temp_data = status;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(i_status_code == Integer.parseInt(s_temp_data)) {
                        list_socket_string_for_system_alert.remove(i);
                        i--;
                    }
                }

                // 系統警報都已處理，把暫存的訊息放回佇列
                if(list_socket_string_for_system_alert.size() == 0) {
                    for(int k=0; k<list_socket_string_temp.size(); k++) {
                        list_socket_string.add(list_socket_string_temp.get(k));
                    }

                    list_socket_string_temp.clear();
                }
            }
        });

        alert_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        permission(alert_dialog);

        alert_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert_dialog.setContentView(contentView);

        // 大小
        alert_dialog.onWindowAttributesChanged(lp);
        dialogWindow.setLayout(640, 700);

        // controlling whether the dialog can be canceled
        alert_dialog.setCancelable(false);

        alert_dialog.show();

        _SystemAlertMsg_list.add(new SystemAlertMsg(alert_dialog, i_status_code, i_group_id));
    }

    /**
     * Cancels any earlier hint, then shows a two-button hint. Accept stops this service and
     * broadcasts the close action; exit only dismisses the hint.
     */
    private void showCustomHintDialog_lockMode(String strHint) {
        final Dialog hintdialog = new Dialog(getApplicationContext());
        final Window dialogWindow = hintdialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐標
        lp.y = 0;

        if(d_hintdialog != null) {
            d_hintdialog.cancel();
        }

        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        View contentView = layoutInflater.inflate(R.layout.custom_connect_exception_dialog, null);
        TextView txtview_alert = (TextView) contentView.findViewById(R.id.txtview_hint);
        Button btn_accept = (Button) contentView.findViewById(R.id.btn_accept);
        Button btn_exit = (Button) contentView.findViewById(R.id.btn_exit);

        txtview_alert.setText(strHint);

        btn_accept.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hintdialog.cancel(); // 關閉此提示視窗

                Log.w("SocketService" , "stopSelf()");
                stopSelf();

                // 廣播關閉訊息
                Intent intent = new Intent();
                intent.setAction("mwg.protowellness.action.close");


                sendBroadcast(intent);
            }
        });

        btn_exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hintdialog.cancel();
            }
        });

        hintdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        permission(hintdialog);

        hintdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hintdialog.setContentView(contentView);

        // 大小
        hintdialog.onWindowAttributesChanged(lp);
        dialogWindow.setLayout(640, 700);

        // controlling whether the dialog can be canceled
        hintdialog.setCancelable(false);
        hintdialog.show();

        d_hintdialog = hintdialog;
    }

    /**
     * Same hint dialog and button actions as the lock-mode variant; the new dialog also replaces
     * the one held in d_hintdialog.
     */
    private void showCustomHintDialog(String strHint) {
        final Dialog hintdialog = new Dialog(getApplicationContext());
        final Window dialogWindow = hintdialog.getWindow();

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐標
        lp.y = 0;

        if(d_hintdialog != null) {
            d_hintdialog.cancel();
        }

        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View contentView = layoutInflater.inflate(R.layout.custom_connect_exception_dialog, null);
        TextView txtview_alert = (TextView) contentView.findViewById(R.id.txtview_hint);
        Button btn_accept = (Button) contentView.findViewById(R.id.btn_accept);
        Button btn_exit = (Button) contentView.findViewById(R.id.btn_exit);

        txtview_alert.setText(strHint);
        btn_accept.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hintdialog.cancel(); // 關閉此提示視窗

                Log.w("SocketService" , "stopSelf()");
                stopSelf();

                // 廣播關閉訊息
                Intent intent = new Intent();
                intent.setAction("mwg.protowellness.action.close");

                sendBroadcast(intent);
            }
        });

        btn_exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hintdialog.cancel(); // 關閉此提示視窗
            }
        });

        hintdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        permission(hintdialog);

        hintdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hintdialog.setContentView(contentView);

        // 大小
        hintdialog.onWindowAttributesChanged(lp);
        dialogWindow.setLayout(640, 700);

        // controlling whether the dialog can be canceled
        hintdialog.setCancelable(false);
        hintdialog.show();

        d_hintdialog = hintdialog;
    }

    /**
     * Builds the bed-alert overlay dialog with an icon picked by status code and the alert text.
     * Exiting stops the bell and closes every dialog registered for the same bed, this one
     * included.
     */
    private void showCustomAlertDialog_lockMode(final String alertString, final int i_status_code, final int i_priority, final int i_bed_id) {
        final Dialog alert_dialog = new Dialog(getApplicationContext());
        final Window dialogWindow = alert_dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐標
        lp.y = 0;

        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View contentView = layoutInflater.inflate(R.layout.custom_alert_dialog, null);
        TextView txtview_alert = (TextView) contentView.findViewById(R.id.txtview_alert);
        ImageView imgView_icon = (ImageView) contentView.findViewById(R.id.imgview_icon);
        Button btn_exit = (Button) contentView.findViewById(R.id.btn_exit);

            // 依狀態碼顯示圖示
            switch (i_status_code) {
                // Codes 0 to 12 use the same drawables as the matching redBedImages entries, and
                // codes 13 to 15 reuse the enter, exit and lying icons. Any code not listed keeps
                // whatever icon the layout defines.
                case 0:
                    imgView_icon.setImageResource(R.drawable.question_sign_red);
                    break;
                case 1:
                    imgView_icon.setImageResource(R.drawable.not_in_bed_red);
                    break;
                case 2:
                case 3:
                    imgView_icon.setImageResource(R.drawable.right_enter_red);
                    break;
                case 4:
                    imgView_icon.setImageResource(R.drawable.in_bed_red);
                    break;
                case 5:
                case 6:
                    imgView_icon.setImageResource(R.drawable.right_exit_red);
                    break;

                case 7:
                case 8:
                    imgView_icon.setImageResource(R.drawable.right_lying_red);
                    break;
                case 9:
                    imgView_icon.setImageResource(R.drawable.back_rise_red);
                    break;
                case 10:
                    imgView_icon.setImageResource(R.drawable.foot_rise_red);
                    break;
                case 11:
                    imgView_icon.setImageResource(R.drawable.back_foot_rise_red);
                    break;
                case 12:
                    imgView_icon.setImageResource(R.drawable.sit_up_red);
                    break;
                case 13:
                    imgView_icon.setImageResource(R.drawable.right_enter_red);
                    break;
                case 14:
                    imgView_icon.setImageResource(R.drawable.right_exit_red);
                    break;
                case 15:
                    imgView_icon.setImageResource(R.drawable.right_lying_red);
                    break;
                case 100:
                    imgView_icon.setImageResource(R.drawable.heart_rate_high_red);
                    break;
                case 101:
                    imgView_icon.setImageResource(R.drawable.heart_rate_danger_red);
                    break;
                case 102:
                    imgView_icon.setImageResource(R.drawable.respiratory_rate_low_red);
                    break;
                case 103:
                    imgView_icon.setImageResource(R.drawable.respiratory_rate_low_red);
                    break;
                case 104:
                    imgView_icon.setImageResource(R.drawable.heart_rate_level2_red);
                    break;
                case 105:
                    imgView_icon.setImageResource(R.drawable.heart_rate_level3_red);
                    break;
                case 200:
                    imgView_icon.setImageResource(R.drawable.battery_warning_red);
                    break;
                case 203:
                    imgView_icon.setImageResource(R.drawable.harnessloose_red);
                    break;
                case 204:
                    imgView_icon.setImageResource(R.drawable.lyingside_red);
                    break;
                case 205:
                    imgView_icon.setImageResource(R.drawable.diaper_change_red);
                    break;
                case 206:
                    imgView_icon.setImageResource(R.drawable.question_sign_red);
                    break;
                case 207:
                    imgView_icon.setImageResource(R.drawable.calibration);
                    break;
                case 208:
                    imgView_icon.setImageResource(R.drawable.online100_red);
                    break;
                case 209:
                    imgView_icon.setImageResource(R.drawable.pause_back_rise);
                    break;
                case 211:
                    imgView_icon.setImageResource(R.drawable.resolve);
                    break;
                case 214:
                    imgView_icon.setImageResource(R.drawable.pause_red);
                    break;
                case 216:
                    imgView_icon.setImageResource(R.drawable.restart_sensor_engine_red);
                    break;
                case 217:
                    imgView_icon.setImageResource(R.drawable.long_stay_red);
                    break;
                case 218:
                    imgView_icon.setImageResource(R.drawable.leaving_overtime_red);
                    break;
                case 219:
                    imgView_icon.setImageResource(R.drawable.wake_up_red);
                    break;
            }

        txtview_alert.setText(alertString);

        btn_exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bool_isShowAlertDialog = false;

                // MediaPlayer回復初始
                try {

                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                } catch (Exception e) { }

                // 關閉同一床的提示訊息
                for(int i=0; i<_AlertMsg_list.size(); i++) {
                    // The bed id is the key, so one exit tap closes every open alert for that bed,
                    // not only the dialog that was tapped.
                    if(_AlertMsg_list.get(i).getBed_id() == i_bed_id) {
                        _AlertMsg_list.get(i).getAlert_dialog().cancel();
                        _AlertMsg_list.remove(i);
                        i--;
                    }
                }
            }
        });

        alert_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        permission(alert_dialog);

        alert_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert_dialog.setContentView(contentView);

        // 大小
        alert_dialog.onWindowAttributesChanged(lp);
        dialogWindow.setLayout(640, 700);

        // controlling whether the dialog can be canceled
        alert_dialog.setCancelable(false);

        alert_dialog.show();

        _AlertMsg_list.add(new AlertMsg(alert_dialog, i_bed_id));
    }

    /**
     * Same icon mapping, text and exit behaviour as the lock-mode variant; it also registers in
     * _AlertMsg_list under the bed id.
     */
    private void showCustomAlertDialog(final String alertString, final int i_status_code, final int i_priority, final int i_bed_id) {
        final Dialog alert_dialog = new Dialog(getApplicationContext());
        final Window dialogWindow = alert_dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐標
        lp.y = 0;

        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View contentView = layoutInflater.inflate(R.layout.custom_alert_dialog, null);
        TextView txtview_alert = (TextView) contentView.findViewById(R.id.txtview_alert);
        ImageView imgView_icon = (ImageView) contentView.findViewById(R.id.imgview_icon);
        Button btn_exit = (Button) contentView.findViewById(R.id.btn_exit);

            // 依狀態碼顯示圖示
            switch (i_status_code) {
                case 0:
                    imgView_icon.setImageResource(R.drawable.question_sign_red);
                    break;
                case 1:
                    imgView_icon.setImageResource(R.drawable.not_in_bed_red);
                    break;
                case 2:
                case 3:
                    imgView_icon.setImageResource(R.drawable.right_enter_red);
                    break;
                case 4:
                    imgView_icon.setImageResource(R.drawable.in_bed_red);
                    break;
                case 5:
                case 6:
                    imgView_icon.setImageResource(R.drawable.right_exit_red);
                    break;

                case 7:
                case 8:
                    imgView_icon.setImageResource(R.drawable.right_lying_red);
                    break;
                case 9:
                    imgView_icon.setImageResource(R.drawable.back_rise_red);
                    break;
                case 10:
                    imgView_icon.setImageResource(R.drawable.foot_rise_red);
                    break;
                case 11:
                    imgView_icon.setImageResource(R.drawable.back_foot_rise_red);
                    break;
                case 12:
                    imgView_icon.setImageResource(R.drawable.sit_up_red);
                    break;
                case 13:
                    imgView_icon.setImageResource(R.drawable.right_enter_red);
                    break;
                case 14:
                    imgView_icon.setImageResource(R.drawable.right_exit_red);
                    break;
                case 15:
                    imgView_icon.setImageResource(R.drawable.right_lying_red);
                    break;
                case 100:
                    imgView_icon.setImageResource(R.drawable.heart_rate_high_red);
                    break;
                case 101:
                    imgView_icon.setImageResource(R.drawable.heart_rate_danger_red);
                    break;
                case 102:
                    imgView_icon.setImageResource(R.drawable.respiratory_rate_low_red);
                    break;
                case 103:
                    imgView_icon.setImageResource(R.drawable.respiratory_rate_low_red);
                    break;
                case 104:
                    imgView_icon.setImageResource(R.drawable.heart_rate_level2_red);
                    break;
                case 105:
                    imgView_icon.setImageResource(R.drawable.heart_rate_level3_red);
                    break;
                case 200:
                    imgView_icon.setImageResource(R.drawable.battery_warning_red);
                    break;
                case 203:
                    imgView_icon.setImageResource(R.drawable.harnessloose_red);
                    break;
                case 204:
                    imgView_icon.setImageResource(R.drawable.lyingside_red);
                    break;
                case 205:
                    imgView_icon.setImageResource(R.drawable.diaper_change_red);
                    break;
                case 206:
                    imgView_icon.setImageResource(R.drawable.question_sign_red);
                    break;
                case 207:
                    imgView_icon.setImageResource(R.drawable.calibration);
                    break;
                case 208:
                    imgView_icon.setImageResource(R.drawable.online100_red);
                    break;
                case 209:
                    imgView_icon.setImageResource(R.drawable.pause_back_rise);
                    break;
                case 211:
                    imgView_icon.setImageResource(R.drawable.resolve);
                    break;
                case 214:
                    imgView_icon.setImageResource(R.drawable.pause_red);
                    break;
                case 216:
                    imgView_icon.setImageResource(R.drawable.restart_sensor_engine_red);
                    break;
                case 217:
                    imgView_icon.setImageResource(R.drawable.long_stay_red);
                    break;
                case 218:
                    imgView_icon.setImageResource(R.drawable.leaving_overtime_red);
                    break;
                case 219:
                    imgView_icon.setImageResource(R.drawable.wake_up_red);
                    break;
            }

        txtview_alert.setText(alertString);

        btn_exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bool_isShowAlertDialog = false;

                // MediaPlayer回復初始
                try {

                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                } catch (Exception e) { }

                // 關閉同一床的提示訊息
                for(int i=0; i<_AlertMsg_list.size(); i++) {
                    if(_AlertMsg_list.get(i).getBed_id() == i_bed_id) {
                        _AlertMsg_list.get(i).getAlert_dialog().cancel();
                        _AlertMsg_list.remove(i);
                        i--;
                    }
                }
            }
        });

        alert_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        permission(alert_dialog);

        alert_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert_dialog.setContentView(contentView);

        // 大小
        alert_dialog.onWindowAttributesChanged(lp);
        dialogWindow.setLayout(640, 700);

        // controlling whether the dialog can be canceled
        alert_dialog.setCancelable(false);

        alert_dialog.show();

        _AlertMsg_list.add(new AlertMsg(alert_dialog, i_bed_id));
    }

    /**
     * Chooses the overlay window type by API level. Every caller in this class runs it before
     * show(), because the window type has to be set before the dialog's window is added.
     */
    public static void permission(Dialog dialog){
        Log.i("permission", "Build.VERSION_CODES.O = " + Build.VERSION_CODES.O);

        // Android 8.0+ 必須使用TYPE_APPLICATION_OVERLAY (需要SYSTEM_ALERT_WINDOW權限)
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            Log.i("permission", "Build.VERSION.SDK_INT >= Build.VERSION_CODES.O");

            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }else{
            Log.i("permission", "Build.VERSION.SDK_INT < Build.VERSION_CODES.O");

            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
    }

    /**
     * Builds the notice the worker thread sends to the TCP server. For vendor U, type 1 and flag 2
     * the object holds vendor_id U, type 1, flag 2 and Time in epoch milliseconds, with key order
     * left to the HashMap. Callers wrap the result in brackets.
     */
    private String getJsonToSendTcpserver(String vendor_id, int str_msg_type, int str_option) {
        String str = "";
        Map<String, Object> bed = new HashMap<>();

        bed.put("vendor_id", vendor_id);
        bed.put("type", str_msg_type);
        bed.put("flag", str_option);
        bed.put("Time", new Timestamp(System.currentTimeMillis()).getTime());

        str = new JSONObject(bed).toString();

        Log.i("getJsonToSendTcpserver", "jsonstring = " + str);

        return str;
    }

    /**
     * For any mode other than android, builds an object with a device part and a user part.
     * vendor_id is the name-based UUID of the UTF-8 Android id bytes, so the same id always gives
     * the same UUID, and it is also stored in RelateData._UUID. Mode android returns an empty
     * object.
     */
    private JSONObject getDeviceJSONData(String email, String password, String androud_id, String request_mode) {
        JSONObject jsonData = new JSONObject();
        JSONObject device = new JSONObject();
        JSONObject user = new JSONObject();

        try {
            if (!request_mode.equals("android")) {
                device.put("name", android.os.Build.MODEL);
                try {
                    device.put("vendor_id", UUID.nameUUIDFromBytes(androud_id.getBytes("utf8")));
                }
                catch (UnsupportedEncodingException e) {

                    e.printStackTrace();
                }
                try {
                    RelateData._UUID = UUID.nameUUIDFromBytes(androud_id.getBytes("utf8")).toString();
                }
                catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                device.put("os_vers", android.os.Build.VERSION.RELEASE);
                device.put("model", android.os.Build.MODEL);
                device.put("os", "Android OS");
                device.put("token", "");
                user.put("email", email);
                user.put("password", password);
                jsonData.put("device", device);
                jsonData.put("user", user);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonData;
    }

    /**
     * Posts the device and user JSON to domain/request_mode and returns the response body. It
     * returns "" on any failure, and when no response arrives at all it also shows the Connection
     * Failed toast through ToastHandler.
     */
    public String postEvents(String domain_name, String email, String password, String androud_id, String request_mode) {
        DefaultHttpClient httpClient = new DefaultHttpClient();

        Log.i("postEvents", "type: " + request_mode);

        HttpPost postRequest = new HttpPost(domain_name + "/" + request_mode);

        try {
            StringEntity input = new StringEntity(getDeviceJSONData(email, password, androud_id, request_mode).toString());

            //To send in POST
            postRequest.setEntity(input);
            postRequest.setHeader("Content-Type","application/json");
        } catch (UnsupportedEncodingException e) {
            Log.e("Error", "" + e);
            e.printStackTrace();
        }

        HttpResponse response = null;

        try {
            response = httpClient.execute(postRequest);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            Log.e("ClientProtocol", "" + e);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("IO", "" + e);
        }
        if (response != null) {
            try {
                String responseString = EntityUtils.toString(response.getEntity());
                return responseString;
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            ToastHandler.sendEmptyMessage(4);
        }

        return "";
    }

    /**
     * Bound to the main thread, so background threads such as the bed poller can show toasts by
     * posting a code. Code 4 reports a failed connection and codes 1 to 3 show diagnostic values.
     */
    private Handler ToastHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        Toast.makeText(getApplicationContext(), "checkInternet() => return " + checkInternet(), Toast.LENGTH_LONG).show();
                    }
                    catch (Exception e) { e.printStackTrace(); }
                    break;
                case 2:
                    try {
                        Toast.makeText(getApplicationContext(), "str_getSocket = " + str_getSocket, Toast.LENGTH_LONG).show();
                    }
                    catch (Exception e) { e.printStackTrace(); }
                    break;
                case 3:
                    try {
                        Toast.makeText(getApplicationContext(), "mSocket.isConnected() = " + mSocket.isConnected(), Toast.LENGTH_LONG).show();
                    }
                    catch (Exception e) { e.printStackTrace(); }
                    break;
                case 4:
                    try {
                        Toast.makeText(getApplicationContext(), "Connection Failed !", Toast.LENGTH_LONG).show();
                    }
                    catch (Exception e) { e.printStackTrace(); }
                    break;
                case 5:
                    try {
                        Toast.makeText(getApplicationContext(), "連線偵測異常，建議請重新登入 !", Toast.LENGTH_LONG).show();
                    }
                    catch (Exception e) { e.printStackTrace(); }
                    break;
                default:
                    break;
            }


            super.handleMessage(msg);
        }
    };

}
