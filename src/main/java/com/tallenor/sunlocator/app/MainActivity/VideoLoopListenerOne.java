package com.tallenor.sunlocator.app.MainActivity;

import android.media.MediaPlayer;

class VideoLoopListenerOne implements MediaPlayer.OnPreparedListener {
	final UpgradeActivity activity;
	
	VideoLoopListenerOne(UpgradeActivity ma) {
		this.activity = ma;
	}
	
	/**
	 * Turns on looping once prepared so the video repeats.
	 */
	public void onPrepared(MediaPlayer mp) {
		mp.setLooping(true);
	}
}
