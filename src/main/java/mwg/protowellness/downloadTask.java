/*
 * Downloads map images on a background thread and saves each one as a PNG file in the activity's
 * private files, then on the UI thread hands every file found to the activity and rebuilds its
 * view pager. The three lists run in parallel, so index i of the URL, ID and floor lists describes
 * one map. The connection and stream fields are shared between doInBackground and downloadFile,
 * and each loop pass sets them up and then closes them. A progress dialog stays up from
 * onPreExecute until onPostExecute ends.
 */
package mwg.protowellness;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class downloadTask extends AsyncTask<String ,Void, Void> {

    private ProgressDialog _ProgressDialog;
    private MapActivity mapActivity;

    private List<String> list_mapurl=new ArrayList<String>();
    private List<String> list_mapID=new ArrayList<String>();
    private List<String>list_mapfloor=new ArrayList<String>();

    private int pageIndex;
    private String mapID;
    private String mapfloor;

    private static String geturl;

    InputStream  input = null;
    OutputStream output = null;
    HttpURLConnection connection = null;

    public downloadTask(MapActivity activity,List<String>mapurl,List<String>mapID,List<String>floor, int Index){
        this.mapActivity = activity;
        this.list_mapurl=mapurl;
        this.list_mapID=mapID;
        this.list_mapfloor=floor;
        this.pageIndex=Index;
    }
    @Override
    protected void onPreExecute() {
        _ProgressDialog = ProgressDialog.show(mapActivity, "LOADING...", "MAP", true);
    }

    @Override
    protected Void doInBackground(String... sURL) {

        for(int i=0;i<list_mapurl.size();i++) {
            // Any exception for one map is swallowed, so the loop goes on to the next map.
            try {
                URL url = new URL(list_mapurl.get(i));
                connection = (HttpURLConnection) url.openConnection();
                // Timeouts are in milliseconds: 8 seconds to connect and 12 seconds between reads.
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(12000);
                connection.connect();
                // downloadFile reads from the connection field opened just above, so it must run
                // after connect.
                downloadFile(list_mapID.get(i), list_mapfloor.get(i));
            } catch (Exception e) {
            } finally {
                // Runs on every pass, including after a failure, to release that map's streams and
                // connection.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }
                if (connection != null)
                    connection.disconnect();
            }
        }
        return null;
    }

    private void downloadFile(String mapID,String floor){
        try{
        // Also written into the activity's mapurl field, so after the loop that field names the
        // last map tried. For example, ID "12" and floor "3" give "map_12_3.png".
        mapActivity.mapurl = "map_"+mapID+"_"+floor+".png";
            Log.i("downloadTask","mapActivity.mapurl = "+mapActivity.mapurl);

        output = null;
        input = connection.getInputStream();
        // download the file
        output = mapActivity.openFileOutput(mapActivity.mapurl, 0);
        byte[] buffer = new byte[4096];
        int n;
        // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
        while ((n = input.read(buffer))!=-1) {
            if (isCancelled()) {
                input.close();
            }
            output.write(buffer,0,n);
        }
        }catch (IOException e){
            e.printStackTrace();
            // A partly written map would pass onPostExecute's check that the file exists.
            if (output != null)
                mapActivity.deleteFile(mapActivity.mapurl);
        }

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        for(int i=0;i<list_mapurl.size();i++) {
            // Rebuilds each name the same way downloadFile does, because mapActivity.mapurl keeps
            // only the last one.
            String mapurl = "map_"+list_mapID.get(i)+"_"+list_mapfloor.get(i)+".png";
            File res = new File(mapActivity.getFilesDir().getAbsolutePath() +"/"+ mapurl);
            Log.i("downloadTask(onPostExecute)", mapActivity.getFilesDir().getAbsolutePath() +"/"+ mapurl);
            // Any file with this name counts, including one saved by an earlier run.
            if(!res.exists()){
                Toast toast = Toast.makeText(mapActivity, "Download failed!", Toast.LENGTH_LONG);
                toast.show();

            }else{
                // Every map found is passed with the same pageIndex.
                mapActivity.putMap(res,pageIndex);
                cancel(true);
            }
        }

        Log.i("downloadTask", "mapActivity.initMapViewPager();");
        // Runs once after all maps, whether or not any of them failed.
        mapActivity.initMapViewPager();

        _ProgressDialog.dismiss();
    }
}
