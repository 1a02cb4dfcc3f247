/*
 * Shows the offline screen. Its retry button launches MainActivity again; this activity is not
 * finished when it does so.
 */
package scot.wings.android.wings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class OfflineActivity extends Activity {
	static final String TAG = "Newsnet Offline";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline);
		Log.i(TAG, "Set view");
		Button retryButton = findViewById(R.id.networktry);
		retryButton.setOnClickListener(new View.OnClickListener() {
	  	    public void onClick(View v) {
			    OfflineActivity.this.startActivity(new Intent(OfflineActivity.this, MainActivity.class));
	  	    }
		});

	}

}
