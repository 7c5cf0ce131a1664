/*
 * Plays the sound mapped to each alert state and, for exit alerts in the foreground, vibrates the
 * device. MediaPlayers are created lazily and cached by sound resource id, so alert states that
 * share a sound share one player. Each player releases itself and leaves the cache when it
 * completes or errors, so the next alert builds a fresh one. A repeat call while a sound is
 * playing does nothing, except in the sound's last second, when it rewinds and plays again.
 */
package com.mt.sensablecare.alerts;

import android.content.Context;
import android.media.MediaPlayer;

import com.elvishew.xlog.XLog;
import com.mt.sensablecare.feedback.VibrationHelper;
import com.mt.sensablecare.logging.EnvInfo;
import com.mt.sensablecare.logging.EventJsonBuilder;
import com.mt.sensablecare.model.AlertState;
import com.mt.sensablecare.service.BackendService;

import java.util.HashMap;
import java.util.Map;

public class AlertPlayer {

	private Context context;
	private VibrationHelper vibrator;
	/**
	 * Maps an alert state to a raw sound resource id; a state with no entry is silent and gets no
	 * vibration.
	 */
	private HashMap<AlertState, Integer> alertSoundResIds;
	/**
	 * Holds only players that have not yet completed or failed, because both listeners remove
	 * their entry on release.
	 */
	private HashMap<Integer, MediaPlayer> playersByResId;

	public AlertPlayer(Context context, HashMap<AlertState, Integer> alertSoundResIds) {
		this.context = context;
		vibrator = new VibrationHelper(context);
		this.alertSoundResIds = alertSoundResIds;
		playersByResId = new HashMap<>();
		logSoundResIds();
	}

	/**
	 * Writes one log line with the resource entry name of every mapping, which checks at
	 * construction time that each id resolves to a resource.
	 */
	private void logSoundResIds() {
		String msg = "description:'alertSoundResIdMap init' alertSoundResIdMap:[";
		for (Map.Entry<AlertState, Integer> entry : alertSoundResIds.entrySet()) {
			msg += "{ alert:" + entry.getKey() + ", resName:" + context.getResources().getResourceEntryName(entry.getValue()) + "}, ";
		}
		msg += "]";
		XLog.i(msg);
	}

	public void playAlert(AlertState alert) {
		try {
			// Final because both listeners below capture it to find the cache entry they must
			// remove.
			final Integer resId = alertSoundResIds.get(alert);
			if (resId == null) return;
			MediaPlayer player = playersByResId.get(resId);
			if (player == null) {
				player = MediaPlayer.create(context, resId);
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Releasing and dropping the entry means the next alert creates a new
						// player instead of touching a released one.
						releasePlayer(mp, resId);
					}
				});
				player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						releasePlayer(mp, resId);
						XLog.i(EventJsonBuilder.create()
								.addString("description", "MediaPlayer play sound onError")
								.addInt("soundResId", resId)
								.addInt("what", what)
								.addInt("extra", extra)
								.toJsonString());
						// Returning true marks the error as handled, so MediaPlayer does not also
						// call the completion listener and release a second time.
						return true;
					}
				});
				playersByResId.put(resId, player);
			}

			// For example, with a duration of 3000 ms and a position of 2400 ms, 600 ms remain,
			// which is under 1000, so the sound counts as ending.
			long remainingMs = player.getDuration() - player.getCurrentPosition();
			boolean isEnding = remainingMs < 1000;
			// A sound that is already playing is neither stacked nor cut off; it is rewound only
			// in its last second, so a steady stream of alerts keeps it sounding.
			if (!player.isPlaying()) {
				player.start();
				XLog.i(EventJsonBuilder.create()
						.addString("description", "MediaPlayer play sound (start())")
						.addString("soundResName", context.getResources().getResourceEntryName(resId))
						.addString("alertType", alert.toString())
						.addString("envInfo", EnvInfo.getEnvInfo(context, false))
						.toJsonString());
				vibrateIfForeground(alert);
			} else if (isEnding) {
				player.seekTo(0);
				XLog.i(EventJsonBuilder.create()
						.addString("description", "MediaPlayer play sound (seekTo())")
						.addString("soundResName", context.getResources().getResourceEntryName(resId))
						.addString("alertType", alert.toString())
						.addString("envInfo", EnvInfo.getEnvInfo(context, false))
						.toJsonString());
				vibrateIfForeground(alert);
			}
		} catch (Exception e) {
			XLog.i(org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(e));
		}
	}

	private void vibrateIfForeground(AlertState alert) {
		// Only exit alerts vibrate, and only while BackendService reports that the app is not in
		// the background.
		if (alert.isExitAlert()) {
			if (BackendService.appInBackground) return;
			vibrator.vibrateAlert();
			XLog.i(EventJsonBuilder.create()
					.addString("description", "vibrate on receiving alert in foreground")
					.addString("alertType", alert.toString())
					.toJsonString());
		}
	}

	/**
	 * A released player cannot be reused, so it must leave the cache in the same step.
	 */
	private void releasePlayer(MediaPlayer player, int resId) {
		player.release();
		playersByResId.remove(resId);
	}
}
