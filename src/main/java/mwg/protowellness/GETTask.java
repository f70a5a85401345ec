/*
 * Downloads a JSON array of beds in the background, turns each element into a Beds object while
 * also writing a row to the local bed_values table, and hands the list to MapActivity. The
 * constructor empties that table first. doInBackground connects, getWebData reads and parses the
 * body and calls setDataLink for each element, and onPostExecute on the UI thread delivers the
 * list and dismisses the dialog opened in onPreExecute.
 */
package mwg.protowellness;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import data.MyBedDBHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GETTask extends AsyncTask<String, String, String> {
	private ProgressDialog _ProgressDialog;
    private MapActivity mapActivity;
	
    private ArrayList dataAry = new ArrayList();

	private String geturl;
    /**
     * When true, onPostExecute only dismisses the dialog, skipping the error alert and the
     * hand-off to the activity.
     */
    private Boolean changeImg;
	
	/**
	 * Set by getWebData and closed in doInBackground's finally block, so the stream is released
	 * even when reading fails.
	 */
	InputStream input = null;
	OutputStream output = null;
	HttpURLConnection connection = null;
	
	public GETTask(MapActivity activity, String url, Boolean changeImg ) {
		mapActivity = activity;
		geturl = url;
        this.changeImg = changeImg;
        MyBedDBHelper myBedDBHelper = new MyBedDBHelper(mapActivity);
        String sqlTable = "bed_values";
        SQLiteDatabase db = myBedDBHelper.getReadableDatabase();
        String sqlDrop = "DELETE FROM " + sqlTable;
        db.delete(sqlTable, null, null);
        myBedDBHelper.close();

        myBedDBHelper = new MyBedDBHelper(mapActivity);
        sqlTable = "bed_values";
        db = myBedDBHelper.getReadableDatabase();

        // Deleting the table's sqlite_sequence row restarts its AUTOINCREMENT numbering at 1 for
        // the emptied table.
        sqlDrop = "DELETE FROM sqlite_sequence WHERE name = '" + sqlTable + "'";

        db.execSQL(sqlDrop);
        myBedDBHelper.close();
        Log.w("GETTask","Delete Table "+sqlTable);
	}

	@Override
	protected void onPreExecute() {
		// 在背景作業開始前，這裡將會先被執行，通常我們在這裡把ProgressDialog給顯示出來
		_ProgressDialog = ProgressDialog.show( mapActivity, "LOADING...", "MAP", true );
	}
	
	/**
	 * Returns the raw body, or null if the URL, the connection or the read fails.
	 */
	@Override
	protected String doInBackground(String... params) {
		String str = "";
		try {
			// The address comes from the constructor; params passed to execute are not read.
			URL url = new URL(geturl);
			Log.i( "GETTask", "geturl = "+geturl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(8000);
			connection.setReadTimeout(12000);
			connection.connect();
			str = getWebData();
		} catch (Exception e) {
			e.printStackTrace();
			str = null;
		} 
		finally {
			try{
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException ignored) {		}
			if (connection != null)
				connection.disconnect();
		}
		return str;
	}
	
	private String getWebData() {
		String result = "";
		try {
			input = connection.getInputStream();
			BufferedReader bin = new BufferedReader(new InputStreamReader(input));
			StringBuilder dataBuffer = new StringBuilder();
			// Only the first line of the body is read, so the array must arrive on one line; an
			// empty body fails the JSONArray parse.
			String line = bin.readLine();
			if (line != null)
				dataBuffer.append(line);
			result = dataBuffer.toString();
			Log.i( "GETTask", "str = "+ result);
			try {
				JSONArray dataJson = new JSONArray(result);
				for (int i = 0; i < dataJson.length(); i++) {
					JSONObject dataPersonal = dataJson.getJSONObject(i);
					dataAry.add(setDataLink(dataPersonal));

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}
	
	private Beds setDataLink(JSONObject dataPersonal) {
		Beds beds = new Beds();
		try {
			beds.iid = dataPersonal.getInt("id");
			beds.resident = dataPersonal.getString("resident");

			// getString turns a JSON null into the text "null", which is mapped to 0 here and for
			// y, status and priority; other non-numeric text throws.
			if (!dataPersonal.getString("x").equals("null"))
				beds.x = Float.parseFloat(dataPersonal.getString("x"));
			else
				beds.x = Float.parseFloat("0");

			if (!dataPersonal.getString("y").equals("null"))
				beds.y = Float.parseFloat(dataPersonal.getString("y"));
			else
				beds.y = Float.parseFloat("0");

			if (!dataPersonal.getString("status").equals("null"))
				beds.status = Integer.parseInt(dataPersonal.getString("status"));
			else
				beds.status = Integer.parseInt("0");

			if (!dataPersonal.getString("priority").equals("null"))
				beds.priority = Integer.parseInt(dataPersonal.getString("priority"));
			else
				beds.priority = Integer.parseInt("0");

			beds.site_id = dataPersonal.getInt("siteId");
			beds.zone_id = dataPersonal.getInt("zoneId");
			Log.i("GETTask", "beds.iid = " + beds.iid + " ; beds.resident = " + beds.resident + " ; beds.priority = " + beds.priority + " ; beds.status = " + beds.status);

            // Each bed opens its own helper and stores only id, resident, site and zone; position,
            // status and priority live only in the Beds object.
            MyBedDBHelper myBedDBHelper = new MyBedDBHelper(mapActivity);
            //實作DBHelper
            SQLiteDatabase db = myBedDBHelper.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("_bedid", dataPersonal.getInt("id"));
            cv.put("_resident", dataPersonal.getString("resident"));
            cv.put("_siteid", dataPersonal.getInt("siteId"));
            cv.put("_zoneid", dataPersonal.getInt("zoneId"));

            //新增
            db.insert("bed_values",null,cv);

            myBedDBHelper.close();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return beds;
	}
	
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
        // After a failed load the alert shows, but the possibly empty list is still delivered and
        // loaded is set.
        if(!changeImg) {
            if (result == null)
                Common.alert(mapActivity, R.string.internet_error, R.string.warning);
            Log.i("GETTask", "mapActivity.loadAry_new(dataAry);");
            mapActivity.loadAry_new(dataAry);
            mapActivity.loaded = true;
        }
		_ProgressDialog.dismiss();
	}
	
	protected void onProgressUpdate(String... progress) {
		super.onProgressUpdate(progress);
	}
	
}
