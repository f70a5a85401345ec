package data;

import android.app.Application;
import android.graphics.Bitmap;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mwg.protowellness.ActionSheet;
import mwg.protowellness.MainActivity;

/**
 * Application subclass used as shared app-wide state; it is only active if the manifest names it.
 */
public class GlobalSave extends Application {

    public List<SiteFloor>    _SiteFloor=new ArrayList<SiteFloor>();     // 儲存 MWG 上 查詢到 map 資訊
    public List<BedsOnMap>    _BedsOnMap =new ArrayList<BedsOnMap>();      // 儲存 當前樓層 的床位
    /**
     * Holds decoded bitmaps for the process lifetime until they are removed.
     */
    public List<Bitmap>       _MapBitmap =new ArrayList<Bitmap>();       // 儲存 APP Local 的 地圖
    public String             _Now_Date_String;                            // 當前  date string
    /**
     * Holding a view or an activity here keeps it alive after it closes, until the field is
     * replaced or cleared.
     */
    public TextView           _MapActivity_tiptext ;                         // MapActivity Toast  global
    public String             _login_auth_webview_url = "";                     // 登入page 帳號密碼的 webview url
    /**
     * May be null before MainActivity sets it.
     */
    public MainActivity       _MainActivty ;                                 // 全域 MainActivity Instance
    public List<ActionSheet>  _ActionSheet_list=new ArrayList<ActionSheet>();   // 儲存 ActionSheet 的 obj
}
