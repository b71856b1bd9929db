/*
 * Plays a video full screen in landscape from a URI passed in the intent. onCreate requires both
 * the "uri" and "title" extras and cancels the activity if either is missing. Otherwise it
 * attaches a MediaController to the VideoView and registers this activity as the prepared, error
 * and completion listener. Playback starts in onResume, and onPause saves the position and stops,
 * so each pause and resume reloads the URI and seeks back. The progress bar hides once the player
 * is prepared, and completion closes the activity.
 */
package org.drarivel.xnews_es.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import org.drarivel.xnews_es.R;

public class XMediaPlayer extends Activity
implements MediaPlayer.OnErrorListener, 
MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener{

	public static final String TAG = "XMediaPlayer";
	private VideoView mVideoView;

	private Uri mUri;

	/**
	 * -1 means no saved position; onResume seeks only when the value is zero or more.
	 */
	private int mPositionWhenPaused = -1;

	private MediaController mMediaController;

	private ProgressBar progressBar_player;

	public static final String EXTRA_URI = "uri";
	public static final String EXTRA_TITLE = "title";

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Intent intent = getIntent();
		String uri = intent.getStringExtra(EXTRA_URI);
		String title = intent.getStringExtra(EXTRA_TITLE);

		// The early return keeps the rest of the setup from running once the activity is
		// cancelled.
		if (uri == null || title == null) {
			setResult(Activity.RESULT_CANCELED);
			finish();
			return;
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setTitle(title);

		setContentView(R.layout.videoplayer);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		mVideoView = (VideoView) findViewById(R.id.videoView);
		progressBar_player = (ProgressBar) findViewById(R.id.progressBar_player);

		mUri = Uri.parse(uri);

		// Controllers for play, pause, and so on.
		mMediaController = new MediaController(this);
		mVideoView.setMediaController(mMediaController);

		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnCompletionListener(this);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false leaves the error unhandled, so the player's default error handling still
		// runs after the log line.
		Log.e(TAG, mp + "  " + what + "  " + extra);
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}


	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		// The position is read before stopPlayback, because stopping releases the player that
		// reports it.
		mPositionWhenPaused = mVideoView.getCurrentPosition();
		mVideoView.stopPlayback();
		Log.d(TAG, "OnStop: mPositionWhenPaused = " + mPositionWhenPaused);
		Log.d(TAG, "OnStop: getDuration  = " + mVideoView.getDuration());
		super.onPause();
	}

	@Override
	public void onResume() {
		// The URI is set again on every resume because onPause stops playback. The saved position
		// is then applied, and reset to -1 so it is applied only once.
		mVideoView.setVideoURI(mUri);
		mVideoView.start();
		if (mPositionWhenPaused >= 0) {
			mVideoView.seekTo(mPositionWhenPaused);
			mPositionWhenPaused = -1;
		}

		super.onResume();
	}

	public void onPrepared(MediaPlayer mp) {
		// Fires after each setVideoURI call in onResume; once hidden, the bar stays hidden.
		progressBar_player.setVisibility(View.GONE);
	}
}
