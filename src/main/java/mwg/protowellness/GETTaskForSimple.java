/*
 * Loads bed records from a JSON endpoint in the background for SimpleActivity, storing each as a
 * row in the local bed_values table and as a Beds object in dataAry, which stays inside the task.
 * The constructor clears the table and its id counter. doInBackground connects, getWebData parses
 * the single-line body and calls setDataLink per element, and onPostExecute sets the activity's
 * loaded flag and dismisses the progress dialog.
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

public class GETTaskForSimple extends AsyncTask<String, String, String> {
	private ProgressDialog _ProgressDialog;
	private SimpleActivity simpleActivity;
	
    /**
     * Filled on the worker thread but never passed to SimpleActivity; the activity sees the data
     * only through the bed_values rows.
     */
    private ArrayList dataAry = new ArrayList();

	private String geturl;
    /**
     * True makes onPostExecute leave loaded untouched and show no alert, only closing the dialog.
     */
    private Boolean changeImg;
	
	InputStream input = null;
	OutputStream output = null;
	HttpURLConnection connection = null;
	
	public GETTaskForSimple(SimpleActivity activity, String url, Boolean changeImg ) {
		simpleActivity = activity;
		geturl = url;
        this.changeImg = changeImg;

        MyBedDBHelper myBedDBHelper = new MyBedDBHelper(simpleActivity);
        String sqlTable = "bed_values";
        SQLiteDatabase db = myBedDBHelper.getReadableDatabase();
        String sqlDrop = "DELETE FROM " + sqlTable;
        // Runs on the thread that builds the task, so the old rows are gone before execute is even
        // called.
        db.delete(sqlTable, null, null);
        myBedDBHelper.close();

        myBedDBHelper = new MyBedDBHelper(simpleActivity);
        sqlTable = "bed_values";
        db = myBedDBHelper.getReadableDatabase();

        // Clearing the sqlite_sequence entry makes AUTOINCREMENT ids in the emptied table begin
        // again from 1.
        sqlDrop = "DELETE FROM sqlite_sequence WHERE name = '" + sqlTable + "'";

        db.execSQL(sqlDrop);
        myBedDBHelper.close();
        Log.w("GETTaskForSimple","Delete Table "+sqlTable);
	}

	@Override
	protected void onPreExecute() {
		// 在背景作業開始前，這裡將會先被執行，通常我們在這裡把ProgressDialog給顯示出來
		_ProgressDialog = ProgressDialog.show( simpleActivity, "LOADING...", "DATA", true );

	}
	
	/**
	 * Yields the response body, or null after a failure.
	 */
	@Override
	protected String doInBackground(String... params) {
		String str = "";
		try {
			// geturl from the constructor is used and the execute arguments are ignored; a
			// malformed address is caught below as a null result.
			URL url = new URL(geturl);
			Log.i( "GETTaskForSimple", "geturl = "+geturl);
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
			// A single readLine call: content after the first line break is dropped, and a body
			// with no lines leaves result as "", which JSONArray rejects.
			String line = bin.readLine();
			if (line != null)
				dataBuffer.append(line);
			result = dataBuffer.toString();
			Log.i( "GETTaskForSimple", "str = "+ result);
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

			// The string "null" is what getString returns for a JSON null, and it becomes 0; a
			// non-numeric value throws NumberFormatException, which ends the whole loop through
			// doInBackground's catch.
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
			Log.i("GETTaskForSimple", "beds.iid = " + beds.iid + " ; beds.resident = " + beds.resident + " ; beds.priority = " + beds.priority + " ; beds.status = " + beds.status);

            MyBedDBHelper myBedDBHelper = new MyBedDBHelper(simpleActivity);
            //實作DBHelper
            SQLiteDatabase db = myBedDBHelper.getWritableDatabase();

            // Only the four identifying columns are saved; coordinates, status and priority are
            // not written to the table.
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
        if(!changeImg) {
            // The alert is shown on a null result, yet loaded is still set true.
            if (result == null)
                Common.alert(simpleActivity, R.string.internet_error, R.string.warning);
            Log.i("GETTaskForSimple", "simpleActivity.loaded = true;");
            simpleActivity.loaded = true;
        }
        _ProgressDialog.dismiss();
	}
	
	protected void onProgressUpdate(String... progress) {
		super.onProgressUpdate(progress);
	}
	

}
