/*
 * Plays the preloaded bloop3 sound through a SoundPool of up to four streams on the music stream.
 * Both channels play at one shared volume.
 */
package com.fenrovia.indoorgps;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPlayer {
	private SoundPool soundPool = null;
	private HashMap soundIds = new HashMap();
	private float volume = (float)0.99;
	public SoundPlayer(Context context) {
		soundPool = new SoundPool(4,AudioManager.STREAM_MUSIC,0);
		soundIds.put(R.raw.bloop3, soundPool.load(context, R.raw.bloop3, 1));
	}
	public void release() {
		soundPool.release();
		soundPool = null;
	}
	public void setVolume(int volume) {
		// Maps a setting of 0 to 10 to volume/10 - 0.01, clamped to the range 0 to 0.99. For
		// example, 5 gives 0.49, 10 gives 0.99 and 0 gives 0.
		float fVolume = (volume/(float)10)-(float)0.01;
		this.volume =  fVolume < 0 ? 0 : fVolume;
		this.volume = this.volume > (float)0.99 ? (float)0.99 : this.volume;
	}
	public void play(int soundRid) {
		// Only bloop3 is loaded. Any other id finds no entry, and the unboxing throws.
		int soundId= (Integer) soundIds.get(soundRid);
		soundPool.play(soundId, volume, volume, 0, 0, 1);
	}
}
