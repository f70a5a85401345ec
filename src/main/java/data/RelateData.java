package data;

/**
 * Values the screens and the service share for the whole process: the MWG server, the login and
 * the device.
 */
public class RelateData {
    /**
     * These are plain statics. Each process that loads this class holds its own copy, starting
     * from these values.
     */
    public static String _GetSocketServerIP = "";          // MWG 位址
    public static int    _GetSocketServerPort = 5000;      // MWG 推播 socket port
    public static int    _GetTcpServerPort = 5001;         // 回報已收到訊息的 TCP port
    public static String _UUID = "";                        // 裝置 vendor_id
    public static String _email = "";
    public static String _password = "";
    public static String _auth_token = "";
    public static String _bed_api_url = "";
    public static String _webURL = "";
    public static int    _cloudflag = 0;                    // 1 = 雲端登入
    public static String _notification_account = "";
    public static String _notification_registration_token = "";
    /**
     * The screen metrics stay 0 until something assigns them.
     */
    public static int    _ThisDeviceScreenWidth;
    public static int    _ThisDeviceScreenHeight;
    public static float  _ThisDeviceScreenDensity;
}
