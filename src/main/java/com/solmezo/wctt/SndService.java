package com.solmezo.wctt;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Sounds of both activities. Effects (ids 0 to 2) play only while SoundfxPref_On; the in-game
 * music and the anthems (ids 100 to 119, team id - 99) only while MusicfxPref_On, both in the
 * preferences file SoundfxPref and on by default.
 */
public class SndService extends Service {
	private static final int[] EFFECTS = {R.raw.sfx_hit, R.raw.sfx_bounce, R.raw.sfx_click};

	private final IBinder binder = new ServiceBinder();
	private SoundPool pool;
	private final int[] effects = new int[3];
	private final int[] streams = new int[3];
	private MediaPlayer music;
	private MediaPlayer anthem;
	/** Players stopped by pauseBackgroundSounds, for resume. */
	private final List<MediaPlayer> paused = new ArrayList<MediaPlayer>();

	public class ServiceBinder extends Binder {
		SndService getService() {
			return SndService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		pool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		for (int i = 0; i < 3; i++)
			effects[i] = pool.load(this, EFFECTS[i], 1);
	}

	@Override
	public void onDestroy() {
		stopBackgroundSounds();
		pool.release();
		super.onDestroy();
	}

	private boolean isOn(String key) {
		return getSharedPreferences("SoundfxPref", MODE_PRIVATE).getBoolean(key, true);
	}

	/**
	 * The user's file when path is set, else the raw sound resId; null when it cannot be played.
	 */
	private MediaPlayer create(String path, int resId) {
		if ("".equals(path))
			return MediaPlayer.create(this, resId);
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(this, Uri.parse(path));
			player.prepare();
			return player;
		} catch (Exception e) {
			player.release();
			return null;
		}
	}

	private MediaPlayer release(MediaPlayer player) {
		if (player != null) {
			paused.remove(player);
			player.release();
		}
		return null;
	}

	/**
	 * loop is SoundPool's (0 once, -1 forever) and applies to effects only.
	 */
	public void playSound(int id, int loop) {
		if (id >= 100) {
			anthem = release(anthem);
			if (isOn("MusicfxPref_On"))
				anthem = create("", getResources().getIdentifier("anthem" + (id - 99), "raw", getPackageName()));
			if (anthem != null) {
				anthem.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer player) {
						stopBackgroundSounds();
						sendBroadcast(new Intent("android.intent.action.ANTHEMCOMPLETE"));
					}
				});
				anthem.start();
			}
		} else if (id >= 0 && id < 3 && isOn("SoundfxPref_On"))
			streams[id] = pool.play(effects[id], 1, 1, 1, loop, 1);
	}

	/**
	 * An anthem counts as playing until it ends or is stopped, also while paused.
	 */
	public boolean isAnthemPlaying() {
		return anthem != null;
	}

	/**
	 * Starts, or continues after a pause, the in-game music (id 0 is the only one): the file
	 * picked in Options when there is one.
	 */
	public void startBackgroundMusic(int id) {
		if (!isOn("MusicfxPref_On"))
			return;
		if (music == null) {
			music = create(Utils.readMusicFilePath(this), R.raw.music_game);
			if (music == null)
				return;
			music.setLooping(true);
		}
		paused.remove(music);
		music.start();
	}

	public void stopSound(int id) {
		if (id >= 100)
			anthem = release(anthem);
		else if (id >= 0 && id < 3)
			pool.stop(streams[id]);
	}

	public void pauseBackgroundSounds() {
		for (MediaPlayer player : new MediaPlayer[] {music, anthem})
			if (player != null && player.isPlaying()) {
				player.pause();
				paused.add(player);
			}
	}

	public void resume() {
		for (MediaPlayer player : paused)
			player.start();
		paused.clear();
	}

	public void stopBackgroundSounds() {
		music = release(music);
		anthem = release(anthem);
	}
}
