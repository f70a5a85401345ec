/*
 * Static helpers with no shared state: parsers turn server JSON into a BedsApi list or a single
 * SystemAlert, BedsAlert or BedsStatus; image helpers downscale a file toward 480 by 800 and save
 * a Bitmap as PNG; isBackground reports what is on top. Others map mwg names to LAN addresses,
 * send one string per TCP connection, clear WebView storage and write logs under mwg_logcat on
 * external storage. The parsers catch JSONException and return what they had read by then.
 */
package data;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonFunction {
    /**
     *  解析床位 JSON string
     * @param jsonData json string
     * @return List<BedsApi> obj
     */
    public static List<BedsApi> showBedsApiJSON(String jsonData){
        // Returned even when parsing fails: a bad third element, such as one missing "x", leaves
        // the first two in the list.
        List<BedsApi> list = new ArrayList<BedsApi>();
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            for ( int i = 0 ; i < jsonArray.length() ; i++) {
                JSONObject oj = (JSONObject) jsonArray.get(i);
                // getString throws JSONException when a key is absent and turns number or boolean
                // values into text, so "x": 120 becomes "120".
                String id = oj.getString("id");
                String resident = oj.getString("resident");
                String x = oj.getString("x");
                String y = oj.getString("y");
                String status = oj.getString("status");
                String priority = oj.getString("priority");
                String siteId = oj.getString("siteId");
                String zoneId = oj.getString("zoneId");
                list.add(new BedsApi(id, resident, x,y,status,priority,siteId,zoneId));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     *  解析系統告警 JSON string
     * @param jsondata {"system_alert":"button_panic","status":"true","group_id":"127"}
     * @return SystemAlert obj
     */
    public static SystemAlert showAlertJSONSystem(String jsondata) {
        // Empty defaults make sure an object is returned even if the text cannot be parsed at all.
        String system_alert = "" ;
        String status       = "" ;
        String group_id     = "" ;
        try {
            // Wrapping in brackets turns one object into a one-element array, so {"status":"true"}
            // becomes [{"status":"true"}] and the loop below runs once.
            JSONArray ListArray = new JSONArray("["+jsondata + "]");
            for (int i = 0; i < ListArray.length(); i++) {
                JSONObject oj = (JSONObject) ListArray.get(i);
                system_alert = oj.getString("system_alert");
                status       = oj.getString("status");
                group_id     = oj.getString("group_id");

                Log.i("showAlertJSONSystem","system_alert = "+system_alert + " ; status = "+status  + " ; group_id = "+group_id );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new SystemAlert( system_alert , status , group_id );
    }


    /**
     *  解析CHECK Beds 是否有新的告警
     * @param jsondata {"alert":"offline","status":"offline","priority":"0","bed":"64","site_id":"18","zone_id":"21"}
     * @return BedsAlert obj
     */
    public static BedsAlert showAlertJSONMap(String jsondata) {
        String alert     = "" ;
        String status    = "" ;
        String priority  = "" ;
        String bed       = "" ;
        String site_id   = "" ;
        String zone_id   = "" ;
        try {
            // Same single-object wrapping as showAlertJSONSystem; the sample in the doc comment
            // yields one BedsAlert with bed "64", site_id "18" and zone_id "21".
            JSONArray ListArray = new JSONArray("["+jsondata + "]");
            for (int i = 0; i < ListArray.length(); i++) {
                JSONObject oj = (JSONObject) ListArray.get(i);
                alert     = oj.getString("alert");
                status    = oj.getString("status");
                priority  = oj.getString("priority");
                bed       = oj.getString("bed");
                site_id   = oj.getString("site_id");
                zone_id   = oj.getString("zone_id");
                Log.i("showAlertJSONMap","alert = "+alert + " ; status = "+status +" ; priority = "+priority+" ; bed = "+bed + " ; site_id = "+site_id +" ; zone_id = "+zone_id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Fields read before any missing key keep their values; the rest stay empty strings.
        return new BedsAlert( alert , status , priority, bed,  site_id,  zone_id );
    }

    /**
     * Parses one bed status object like showAlertJSONMap but with no "alert" key; it needs "bed",
     * "status", "priority", "site_id" and "zone_id" to fill every field.
     */
    public static BedsStatus showBedJSONMap(String jsondata) {
        String bed       = "" ;
        String status    = "" ;
        String priority  = "" ;
        String site_id   = "" ;
        String zone_id   = "" ;
        try {
            JSONArray ListArray = new JSONArray("["+jsondata + "]");
            for (int i = 0; i < ListArray.length(); i++) {
                JSONObject oj = (JSONObject) ListArray.get(i);
                bed       = oj.getString("bed");
                status    = oj.getString("status");
                priority  = oj.getString("priority");
                site_id   = oj.getString("site_id");
                zone_id   = oj.getString("zone_id");
                Log.i("showBedJSONMap","bed = "+bed + " ; status = "+status +" ; priority = "+priority+" ; site_id = "+site_id +" ; zone_id = "+zone_id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new BedsStatus(bed , status , priority, site_id,  zone_id );
    }

    //裁减圖片
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int heightRatio = 1, widthRatio = 1, inSampleSize = 1;
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Downscaling starts once either side exceeds its bound, and the smaller rounded ratio is
        // kept: a 3000 tall by 4000 wide image against 800 by 480 gives round(3.75) = 4 and
        // round(8.33) = 8, so 4.
        if (height > reqHeight || width > reqWidth) {
            heightRatio = Math.round((float) height / (float) reqHeight);
            widthRatio = Math.round((float) width / (float) reqWidth);
            // A side well under its bound can round to 0, as width 200 against 480 gives 0, and
            // BitmapFactory treats sample sizes below 1 as 1.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    //裁减圖片
    public static Bitmap getSmallBitmap(String pathName) {
        final int REQ_WIDTH = 480;
        final int REQ_HEIGHT = 800;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; //只读取图片宽高属性
        // With inJustDecodeBounds set, this decode allocates no pixels and only fills outWidth and
        // outHeight, which calculateInSampleSize reads next.
        BitmapFactory.decodeFile(pathName, options);
        options.inSampleSize = calculateInSampleSize(options, REQ_WIDTH, REQ_HEIGHT);
        // Must be cleared, or the second decode would again return only bounds and no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

    /**
     *
     * 判断程序是否在后台
     * 判断目前app 最上层是不是 mwg.protowellness.MainActivity 還是背景程式
     * @param context
     * @return 2 = MainActivity 在最上層 ; 1 = 本 app 其他畫面 ; 0 = 背景
     */
    public static int isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
        // No task reported counts as background and returns 0.
        if (runningTasks.size() > 0) {
            ComponentName topActivity = runningTasks.get(0).topActivity;
            // Any other activity of the app yields 1; MainActivity must match by its full class
            // name to yield 2.
            if ("mwg.protowellness".equals(topActivity.getPackageName())) {

                if(topActivity.getClassName().equals("mwg.protowellness.MainActivity")){
                    Log.i("TAG", "指定的Activity在運行");
                    return 2;
                }

                return 1;
            }
            return 0;
        }
        return 0;
    }

    /**
     * 確認 Mwg Ip 是否 對應的到
     * @param Ip
     * @return
     */
    public static String getRealLoginIP(String Ip){

        String tmp=Ip;

        // Blank input, such as "   ", maps to an empty string.
        if(!Ip.trim().isEmpty()){
            String lowerMwg = Ip.trim().toLowerCase();
            switch (lowerMwg){
                case "mwg1": tmp="10.0.0.150"; break;
                case "mwg2": tmp="10.0.0.151"; break;
                case "mwg3": tmp="10.0.0.152"; break;
                case "mwg4": tmp="10.0.0.153"; break;
                case "mwg5": tmp="10.0.0.154"; break;
                case "mwg6": tmp="10.0.0.155"; break;
                case "mwg7": tmp="10.0.0.156"; break;
                case "mwg8": tmp="10.0.0.157"; break;
                case "mwg9": tmp="10.0.0.158"; break;
                case "mwg10": tmp="10.0.0.159"; break;
                case "mwg11": tmp="10.0.0.160"; break;
                case "mwg12": tmp="10.0.0.161"; break;
                case "mwg13": tmp="10.0.0.162"; break;
                case "mwg14": tmp="10.0.0.163"; break;
                case "mwg15": tmp="10.0.0.164"; break;
                case "mwg16": tmp="10.0.0.165"; break;
                case "mwg17": tmp="10.0.0.166"; break;
                case "mwg18": tmp="10.0.0.167"; break;
                case "mwg19": tmp="10.0.0.168"; break;
                case "mwg20": tmp="10.0.0.169"; break;
                case "mwg21": tmp="10.0.0.170"; break;
                case "mwg22": tmp="10.0.0.171"; break;
                case "mwg23": tmp="10.0.0.172"; break;
                case "mwg24": tmp="10.0.0.173"; break;
                case "mwg25": tmp="10.0.0.174"; break;
            }

        }else{
            tmp="";
        }

        return tmp;
    }


    /**
     * 儲存系統 Log 到 SDCARD
     * @param context
     * @param StaffId
     */
    public static void saveLogcatToFile(Context context, String StaffId) {
        String FILE_NAME="MWG_logcat_"+StaffId+".txt";
        //建置要存取文件位置
        File FilesPath = new File(Environment.getExternalStorageDirectory() + File.separator + "mwg_logcat");

        //可能需要創建檔案夾
        if (!FilesPath.exists() ? FilesPath.mkdirs() : true) {
            File file = new File(Environment.getExternalStorageDirectory() + ( "/" + "mwg_logcat" + "/"), FILE_NAME);
            try {
                String[] command = new String[]{"logcat", "-f", file.getAbsolutePath(), "*:I"};
                // exec returns as soon as the process starts; the Process is not kept, so this
                // method neither waits for nor stops it.
                Runtime.getRuntime().exec(command);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 儲存 Bitmap 圖片到 指定位置
     * @param folderPath
     * @param bitmap
     * @param fileName
     */
    public static void saveBitmap(String folderPath, Bitmap bitmap,String fileName) throws IOException {
        // Ensures one separator, so "/sdcard/maps" and "a.png" join as "/sdcard/maps/a.png".
        if (!folderPath.endsWith("/"))
            folderPath = folderPath + "/";
        File file = new File(folderPath + fileName);
        // Opening the stream creates or truncates the file first; a missing folder throws
        // FileNotFoundException, an IOException, to the caller.
        OutputStream outputStream = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (NullPointerException ne) {
            // A null bitmap leaves no empty file behind, and the caller hears of it.
            outputStream.close();
            file.delete();
            throw new IOException("no bitmap to save", ne);
        }
        outputStream.flush();
        outputStream.close();
    }

    /**
     * 清除 APP 簡快取的Webview 資料
     * @param context
     */
    public static void clearAppCache(Context context){
        // Removes each WebView database with its -shm and -wal companion files; deleteDatabase
        // returns false for names that do not exist, which is ignored here.
        Log.i("clearAppCache","clearAppCache");
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webview.db-shm");
        context.deleteDatabase("webview.db-wal");
        context.deleteDatabase("webviewCache.db");
        context.deleteDatabase("webviewCache.db-shm");
        context.deleteDatabase("webviewCache.db-wal");
        // The sync manager is created before cookies are cleared; removeAllCookie drops every
        // cookie, session ones included.
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
    }


    /**
     * Send TCP Msg to MWG
     * @param serverIP
     * @param msg
     */
    public static void sendMessageToTcpServer(String serverIP,String msg){

        // Declared outside the try so the finally block can close it; if the connection fails it
        // stays null and is skipped.
        Socket socket = null;
        try {
            Log.i("sendMessageToTcpServer","serverIP = "+serverIP + " ; RelateData._GetTcpServerPort = "+RelateData._GetTcpServerPort);
            // Opens a blocking connection with no timeout, so this must run off the main thread;
            // Android throws NetworkOnMainThreadException otherwise.
            socket = new Socket(serverIP, RelateData._GetTcpServerPort);
            socket.setKeepAlive(true);
            OutputStream outToServer = socket.getOutputStream(); //取得Socket OutputStream物件
            OutputStreamWriter out = new OutputStreamWriter(outToServer);

            Log.w("sendMessageToTcpServer","message = "+msg);
            out.write(msg); //送字串給Server端
            out.flush();
            // Half-closing sends end of stream, so the server reads it right after the message.
            socket.shutdownOutput(); // 手動關閉 for Socket outputstream !!

            out.close();
            socket.close();
            Log.w("sendMessageToTcpServer","sendMessageToTcpServer success !");
        } catch (UnknownHostException e) {
            // Failures are only printed; the caller gets no result and cannot tell whether the
            // message was sent.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (socket != null)
                    socket.close();
            } catch (IOException ignored) { }
        }
    }

    /**
     * 寫本地log到 SDCARD
     * @param level
     * @param message
     */
    public static void writeToLocalLog(String level, String message) {
        try {

            //建置要存取文件位置
            File FilesPath = new File(Environment.getExternalStorageDirectory() + File.separator + "mwg_logcat");

            //可能需要創建檔案夾
            if (!FilesPath.exists()) {
                // The mkdirs result is ignored; if it fails, createNewFile below throws and the
                // catch prints it.
                FilesPath.mkdirs();
            }

            File file = new File(FilesPath, "mwg_auto_log.txt"); // 對應的紀錄檔

            if (!file.exists()) {
                file.createNewFile();
            }

            // 固定為 "f" , 不符合任何 case , 不寫入 log
            switch ("f") {
                // The switch value acts as a minimum level: "i" accepts i, w and e, "w" accepts w
                // and e, and "e" only e.
                case "i": {
                    if (level.equals("i") || level.equals("w") || level.equals("e")) {
                        BufferedWriter Writer = new BufferedWriter(new FileWriter(file, true));
                        // Each entry is the getNow timestamp, the level in parentheses and the
                        // message ending in "\r\n", after which newLine adds one more line break.
                        message = TimeReporter.getNow() + " -  (" + level + ") " + message + "\r\n";
                        Writer.write(message);
                        Writer.newLine();
                        Writer.flush();
                        Writer.close();
                    }
                    break;
                }
                case "w": {
                    if (level.equals("w") || level.equals("e")) {
                        BufferedWriter Writer = new BufferedWriter(new FileWriter(file, true));
                        message = TimeReporter.getNow() + " -  (" + level + ") " + message + "\r\n";
                        Writer.write(message);
                        Writer.newLine();
                        Writer.flush();
                        Writer.close();
                    }
                    break;
                }
                case "e": {
                    if (level.equals("e")) {
                        BufferedWriter Writer = new BufferedWriter(new FileWriter(file, true));
                        message = TimeReporter.getNow() + " -  (" + level + ") " + message + "\r\n";
                        Writer.write(message);
                        Writer.newLine();
                        Writer.flush();
                        Writer.close();
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
