/*
 * Shows a spinner of the monitored residents for the logged-in account, fetched from a server.
 * onCreateView inflates the page and starts initResidentsPOSTJSONProcess, whose onPreExecute shows
 * a progress dialog that cannot be cancelled. Its doInBackground posts message 1 to
 * mResidentsPOSTJSONHandler, which calls doPOSTJSON_residents to build the JSON body and send it
 * through makeRequest. The handler parses the reply into _list_residents and matching "first,last"
 * labels for the spinner. The spinner's listener records the chosen position in
 * _resident_select_index.
 */
package fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;

import data.RelateData;
import data.Residents;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mwg.protowellness.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertsFragment extends Fragment{
    /**
     * Assigned in onCreateView before the task starts, so the handler can find the spinner in it.
     */
    private View v;
    /**
     * Residents from the last parsed reply, in the same order as the spinner labels; stays null
     * until a reply other than "[]" is handled, and keeps any entries added before a JSON error.
     */
    private ArrayList<Residents> _list_residents = null;
    /**
     * Spinner position of the chosen resident; it also indexes _list_residents because both lists
     * are filled in one loop.
     */
    private int _resident_select_index = 0;
    /**
     * Shown by the task's onPreExecute and dismissed in its onPostExecute.
     */
    private ProgressDialog _ProgressDialog;


    /**
     * Stores index under "index" in the arguments, but getShownIndex returns a fixed value instead
     * of reading it.
     */
    public static AlertsFragment newInstance(int index){
        AlertsFragment fragment = new AlertsFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle  savedInstanceState){
        // Inflates the shared test layout; the label reads "Page0" because getShownIndex always
        // returns 0.
        v = inflater.inflate(R.layout.fragment_slidemenu_test, container, false);
        ((TextView) v.findViewById(R.id.text_view)).setText("Page" + getShownIndex());
        // Must run after v is assigned, since the handler looks up the spinner in it;
        // doInBackground never reads the "" parameter.
        new initResidentsPOSTJSONProcess().execute("");
        return v;
    }

/*      取得Cloud上的所有監護對象的監護數據 POST_reqJSON
		{
			"account": 本服務器登入時的帳號,
			"cloudflag":
		}
*/
    public static String doPOSTJSON_residents(Context context, String account, int cloudflag){
        // 建立傳送的json物件
        Map<String, Object> commands = new HashMap<String, Object>();
        commands.put("account", account);
        commands.put("cloudflag", cloudflag);

        // Gson serialises the map into a two-key object, e.g. account "x" and cloudflag 1 give
        // {"account":"x","cloudflag":1}, with HashMap key order.
        String json = new GsonBuilder().create().toJson(commands, Map.class);
        Log.i("doPOSTJSON_residents", "json = " + json);
        // The host comes from RelateData._GetSocketServerIP and the path is fixed; an empty result
        // means the request failed.
        return makeRequest(context, "http://" + RelateData._GetSocketServerIP + "/cloud_residents", json);
    }
    /**
     * Posts json as the request body and returns the response body as text, or "" after any caught
     * exception, so a failure looks the same as an empty reply.
     */
    public static String makeRequest(Context context, String uri, String json){
        try {
            HttpPost httpPost = new HttpPost(uri);
            // This constructor is where UnsupportedEncodingException, caught below, can come from.
            StringEntity se = new StringEntity(json);
            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            BasicHttpParams httpParameters = new BasicHttpParams();
            // Only connection setup is limited, to 5000 ms; no read timeout is set here.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);

            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpResponse response = httpClient.execute(httpPost);
            String output = EntityUtils.toString(response.getEntity());
            // Each call builds its own client, so its connection manager is shut down once the
            // body has been read.
            httpClient.getConnectionManager().shutdown();

            return output;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (org.apache.http.conn.ConnectTimeoutException e){
            //超時丟出的例外
            Toast.makeText(context, "連線逾時 (Time out)" ,Toast.LENGTH_SHORT).show();
            // The ConnectTimeoutException catch must stay ahead of the IOException catch, because
            // it is a subclass of IOException; if it came later, the timeout toast would never be
            // reached.
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an exception; the handler's JSONArray parse of "" then throws, and
        // the placeholder spinner is shown.
        return "";
    }

    /**
     * Created in a field initialiser with no Looper argument, so it runs on the Looper of the
     * thread that constructs the fragment; the network call in handleMessage therefore runs there,
     * not on the AsyncTask's worker thread.
     */
    private Handler mResidentsPOSTJSONHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            // Only message 1, sent by initResidentsPOSTJSON, triggers the fetch; other codes go
            // straight to the default handling.
            if(msg.what == 1){
                // Uses the account in RelateData._email with cloudflag 1.
                String residentString = doPOSTJSON_residents(getContext(), RelateData._email, 1);
                Log.i("AlertsFragment", "residentString = " + residentString);
                try {
                    // An exact "[]" leaves the spinner and _list_residents untouched; "[ ]" parses
                    // to zero entries and reaches the "---" branch; "" throws into the catch.
                    if(!residentString.equals("[]")){
                        _list_residents = new ArrayList<Residents>();
                        final ArrayList<String> list_fullname_items = new ArrayList<>();
                        JSONArray ja_residents = new JSONArray(residentString);
                        JSONObject jo_json = null;
                        for (int i = 0; i < ja_residents.length(); i++) {
                            jo_json = ja_residents.getJSONObject(i);
                            int id = 0;
                            // Every key is required, since getString throws JSONException when a
                            // key is missing. A JSON null reads back as the text "null", so
                            // {"id":null} leaves id at 0.
                            if(!jo_json.getString("id").equals("null")) {
                                // getInt also accepts numeric strings such as "7"; any other text
                                // throws JSONException.
                                id = jo_json.getInt("id");
                            }

                            String first_name = "";
                            if(!jo_json.getString("first_name").equals("null")) {
                                first_name = jo_json.getString("first_name");
                            }

                            String last_name = "";
                            if(!jo_json.getString("last_name").equals("null")) {
                                last_name = jo_json.getString("last_name");
                            }

                            // Gender, blood_type and lyingside_check stay as the server's integer
                            // codes, with 0 when null.
                            int gender = 0;
                            if(!jo_json.getString("gender").equals("null")) {
                                gender = jo_json.getInt("gender");
                            }

                            String birthday = "";
                            if(!jo_json.getString("birthday").equals("null")) {
                                birthday = jo_json.getString("birthday");
                            }

                            int height = 0;
                            if(!jo_json.getString("height").equals("null")) {
                                height = jo_json.getInt("height");
                            }

                            int weight = 0;
                            if(!jo_json.getString("weight").equals("null")) {
                                weight = jo_json.getInt("weight");
                            }

                            String address = "";
                            if(!jo_json.getString("address").equals("null")) {
                                address = jo_json.getString("address");
                            }

                            String emergency_contact = "";
                            if(!jo_json.getString("emergency_contact").equals("null")) {
                                emergency_contact = jo_json.getString("emergency_contact");
                            }

                            String home_phone = "";
                            if(!jo_json.getString("home_phone").equals("null")) {
                                home_phone = jo_json.getString("home_phone");
                            }

                            String cell_phone = "";
                            if(!jo_json.getString("cell_phone").equals("null")) {
                                cell_phone = jo_json.getString("cell_phone");
                            }

                            int blood_type = 0;
                            if(!jo_json.getString("blood_type").equals("null")) {
                                blood_type = jo_json.getInt("blood_type");
                            }

                            String special_conditions = "";
                            if(!jo_json.getString("special_conditions").equals("null")) {
                                special_conditions = jo_json.getString("special_conditions");
                            }

                            int lyingside_check = 0;
                            if(!jo_json.getString("lyingside_check").equals("null")) {
                                lyingside_check = jo_json.getInt("lyingside_check");
                            }

                            String reserved = "";
                            if(!jo_json.getString("reserved").equals("null")) {
                                reserved = jo_json.getString("reserved");
                            }

                            Residents resident = new Residents(id, first_name, last_name, gender, birthday, height, weight, address,
                                    emergency_contact, home_phone, cell_phone, blood_type, special_conditions, lyingside_check, reserved);
                            _list_residents.add(resident);

                            // The label's position equals the resident's index in _list_residents,
                            // which the selection listener relies on.
                            list_fullname_items.add(first_name + "," + last_name);
                        }
                        Log.i("AlertsFragment", "_list_residents.size() = " + _list_residents.size() + " ; list_items.size() = " + list_fullname_items.size());

                        final Spinner spinner_residents = (Spinner) v.findViewById(R.id.spinner_residents);
                        spinner_residents.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
                        ArrayAdapter<String> aa = null;
                        // Zero labels means an array with no elements that was not written exactly
                        // as "[]"; a single "---" item keeps the spinner from being empty.
                        if(list_fullname_items.size() > 0) {
                            aa = new ArrayAdapter<String>(getContext(), R.layout.resident_spinner, list_fullname_items);
                        } else {    //無資料
                            ArrayList<String> list_emptyTip_items = new ArrayList<String>();
                            list_emptyTip_items.add("---");
                            aa = new ArrayAdapter<String>(getContext(), R.layout.resident_spinner, list_emptyTip_items);
                        }
                        // The same row layout serves both the closed spinner and its dropdown.
                        aa.setDropDownViewResource(R.layout.resident_spinner);
                        spinner_residents.setAdapter(aa);

                        spinner_residents.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // With the placeholder adapter every selection only shows a toast,
                                // and _resident_select_index keeps its previous value.
                                if(list_fullname_items.size() > 0) {
                                    _resident_select_index = position;
                                    Toast.makeText(parent.getContext(), "選擇 : " + list_fullname_items.get(position) + " ; index = " + _resident_select_index, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(parent.getContext(), "無資料", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    }
                } catch (JSONException e) {
                    // Any missing key, non-numeric field or unparseable reply lands here. The
                    // spinner gets the "---" placeholder, while _list_residents keeps whatever was
                    // added before the failure.
                    e.printStackTrace();

                    //無資料
                    final Spinner spinner_residents = (Spinner) v.findViewById(R.id.spinner_residents);
                    spinner_residents.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
                    ArrayList<String> list_emptyTip_items = new ArrayList<String>();
                    list_emptyTip_items.add("---");
                    ArrayAdapter<String> aa = new ArrayAdapter<String>(getContext(), R.layout.resident_spinner, list_emptyTip_items);
                    aa.setDropDownViewResource(R.layout.resident_spinner);
                    spinner_residents.setAdapter(aa);

                    spinner_residents.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            Toast.makeText(parent.getContext(), "無資料", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }
            }
            // Every message, including 1, is also passed on to the default Handler handling.
            super.handleMessage(msg);
        }
    };

    /**
     * Only posts message 1 and returns at once; the fetch happens when the handler's Looper
     * delivers the message.
     */
    private void initResidentsPOSTJSON() {
        try {
            mResidentsPOSTJSONHandler.sendEmptyMessage(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class initResidentsPOSTJSONProcess extends AsyncTask<String, Integer, Long> {
        /**
         * Read by the polling thread started in doInBackground, and set in onPostExecute to end
         * its loop.
         */
        boolean isFinished = false;

        @Override
        protected void onPreExecute() {
            // (1) 使用 UI thread 做進度對話盒
            _ProgressDialog = new ProgressDialog(getContext(),ProgressDialog.THEME_HOLO_LIGHT);
            //不可中止
            _ProgressDialog.setCancelable(false);
            _ProgressDialog.setTitle("WORKING...");
            _ProgressDialog.setMessage("載入中");
            _ProgressDialog.setIcon(R.drawable.mwg_xxx);
            _ProgressDialog.setIndeterminate(true);
            _ProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _ProgressDialog.show();
        }

        @Override
        protected Long doInBackground(String... params) {
            // (3) 另開一個執行緒定時更新進度
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Calls publishProgress every 100 ms until isFinished is set; this class does
                    // not override onProgressUpdate, so the value is not used.
                    while (!isFinished ) {
                        // (4) 呼叫 publishProgress 更新進度
                        publishProgress(100);
                        try{
                            Thread.sleep(100);
                        }catch (InterruptedException e){
                            e.printStackTrace();
                        }
                    }
                }
            }).start();

            // Returns right after posting the message, so onPostExecute dismisses the dialog
            // without waiting for the reply handled in mResidentsPOSTJSONHandler.
            initResidentsPOSTJSON();
            return null;
        }

        @Override
        protected void onPostExecute(Long result) {
            // Set before dismissal, so the polling thread leaves its loop at its next check,
            // within about 100 ms.
            isFinished = true;
            // (6) 結束進度對話盒
            _ProgressDialog.dismiss();
        }
    }

    /**
     * Fixed at 0 whatever index newInstance stored, so the label reads "Page0".
     */
    public int getShownIndex() {
        return 0;
    }

    // support-v4 r7's Fragment has no getContext()
    private Context getContext() {
        // getActivity returns null before attach and after detach; ProgressDialog, Toast and
        // ArrayAdapter are all built with this context.
        return getActivity();
    }
}
