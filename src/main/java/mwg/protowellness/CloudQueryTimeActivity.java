/*
 * Fragment activity that shows the cloud_query_time_activity layout with no window title bar and
 * fills in the header text view.
 */
package mwg.protowellness;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

public class CloudQueryTimeActivity extends FragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws an
		// exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cloud_query_time_activity);
		initView();
	}
	private void initView(){
		TextView txtview_title=(TextView) findViewById(R.id.txtview_title);
		ImageButton imgbtn_navigation=(ImageButton) findViewById(R.id.imgbtn_navigation);
		txtview_title.setText("受護者警訊");
	}
}
