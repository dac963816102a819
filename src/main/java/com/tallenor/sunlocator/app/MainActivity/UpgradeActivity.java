/*
 * Shows the upgrade screen: two looping videos played from the app's packaged resources, and two
 * buttons. Later closes the screen, and Upgrade is handled by UpgradeClickListener.
 */
package com.tallenor.sunlocator.app.MainActivity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.tallenor.sunlocator.lite.R;

public class UpgradeActivity extends AppCompatActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade);
		
		VideoView videoView = (VideoView) findViewById(R.id.videoView1);
	    // An android.resource URI made of the package name followed by a number resolves a
	    // packaged resource by its integer identifier.
	    videoView.setVideoURI(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131689492"));
	    // Looping is switched on when each player is prepared, so both clips repeat.
	    videoView.setOnPreparedListener(new VideoLoopListener(this));
	    videoView.start();

	    videoView = (VideoView) findViewById(R.id.videoView2);
	    videoView.setVideoURI(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131689494"));
	    videoView.setOnPreparedListener(new VideoLoopListener(this));
	    videoView.start();

	    Button button = (Button) findViewById(R.id.buttonLater);
		button.setOnClickListener(new LaterClickListener(this));
	    button = (Button) findViewById(R.id.buttonUpgrade);
	    button.setOnClickListener(new UpgradeClickListener(this));
	}
}
