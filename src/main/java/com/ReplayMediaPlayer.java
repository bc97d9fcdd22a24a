/*
 * Builds MediaPlayer instances that are ready to play, from a raw resource or from a file path.
 * Each factory first releases the player the caller hands in, so a player the caller holds is
 * replaced rather than left running. Callers keep the returned player and pass it back on the next
 * call. A null return means nothing is loaded and the old player is already gone.
 * playUniqueEffectFromID applies this to a static player, so each new effect cuts off the one
 * before it.
 */
package com;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.File;

/**
 * MediaPlayer for the music and sound effects of every screen, made from a raw resource or a file.
 */
public class ReplayMediaPlayer extends MediaPlayer {

	// the one player shared by all short button effects
	static ReplayMediaPlayer uniquePlayer;

	/**
	 * Releases the old player, then creates and starts one for the raw resource.
	 */
	public static ReplayMediaPlayer playEffectFromID(Context ctx, ReplayMediaPlayer old, int resId) {
		ReplayMediaPlayer mp = createEffectFromID(ctx, old, resId);
		if (mp != null)
			mp.start();
		return mp;
	}

	/**
	 * Releases the old player and creates a prepared one that is not started; null when the
	 * resource can't be read.
	 */
	public static ReplayMediaPlayer createEffectFromID(Context ctx, ReplayMediaPlayer old, int resId) {
		// Released before anything else, so even when loading fails the old player is unusable;
		// callers must drop their reference and keep only the returned one.
		if (old != null)
			old.release();
		ReplayMediaPlayer mp = new ReplayMediaPlayer();
		try {
			AssetFileDescriptor afd = ctx.getResources().openRawResourceFd(resId);
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			// prepare blocks until the player is ready, so the returned player can be started at
			// once; any failure releases the new player too.
			mp.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			mp.release();
			return null;
		}
		return mp;
	}

	/**
	 * Like createEffectFromID for a file; null when the file is missing.
	 */
	public static ReplayMediaPlayer createEffectFromPath(Context ctx, ReplayMediaPlayer old, String path) {
		if (old != null)
			old.release();
		// A missing file returns null without creating a player, but the old one is already
		// released.
		if (!new File(path).exists())
			return null;
		ReplayMediaPlayer mp = new ReplayMediaPlayer();
		try {
			mp.setDataSource(path);
			mp.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			mp.release();
			return null;
		}
		return mp;
	}

	/**
	 * Plays an effect on the one shared player, cutting off the effect before it.
	 */
	public static void playUniqueEffectFromID(Context ctx, int resId) {
		uniquePlayer = playEffectFromID(ctx, uniquePlayer, resId);
	}

	/**
	 * Stops playback; with reset the player also goes back to its idle state.
	 */
	public void stop(boolean reset) {
		// stop alone leaves the player stopped; reset returns it to idle, so a data source must be
		// set and prepared again before it can play.
		stop();
		if (reset)
			reset();
	}
}
