package com.tallenor.sunlocator.app.MainActivity;

import android.media.MediaPlayer;

class VideoLoopListenerTwo implements MediaPlayer.OnPreparedListener {
	final UpgradeActivity activity;
	
	VideoLoopListenerTwo(UpgradeActivity ma) {
		this.activity = ma;
	}
	
	/**
	 * Turns on looping once prepared so the video repeats.
	 */
	public void onPrepared(MediaPlayer mp) {
		mp.setLooping(true);
	}
}
