/*
 * Turns on looping once a video player is prepared, so the clip restarts each time it reaches its
 * end.
 */
package com.tallenor.sunlocator.app.MainActivity;

import android.media.MediaPlayer;

class VideoLoopListener implements MediaPlayer.OnPreparedListener {
	final UpgradeActivity activity;
	
	VideoLoopListener(UpgradeActivity activity) {
		this.activity = activity;
	}
	
	public void onPrepared(MediaPlayer mp) {
		mp.setLooping(true);
	}
}
