/*
 * Records microphone audio into an AAC file in an MPEG-4 container and returns that file to the
 * caller. The record button switches between startRecord and stopRecord. The shared mRecording
 * flag is checked by the timer task, both buttons, cancel and onPause, so stopRecord only runs
 * while a recorder exists. mFile holds the current take: a new take deletes the old one, a failed
 * stop clears it, and the use button is enabled only when stopRecord leaves a file. onPause stops
 * recording but keeps the file.
 */
package fm.toyoyo.speaker;

import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;

import fm.toyoyo.speaker.lib.BaseSecondFragmentActivity;
import fm.toyoyo.speaker.lib.SolteTroApplication;

import java.io.File;

/**
 * 录音：用麦克风录到文件，“使用”后以RESULT_OK返回，extras "url" 为录音文件的Uri，"duration" 为时长（秒）。
 */
public class Mp3RecordActivity extends BaseSecondFragmentActivity {
	private TextView mTimeView;
	private Button mRecordBtn;
	private Button mOkBtn;

	private MediaRecorder mRecorder;
	private File mFile;
	private long mStartTime;
	private long mDuration;
	private boolean mRecording = false;

	private Handler mTimeHandler = new Handler();
	/**
	 * Updates the elapsed time every 500 ms while recording and stops rescheduling once mRecording
	 * is false. Half-second ticks keep the whole-second display at most about half a second
	 * behind.
	 */
	private Runnable mTimeTask = new Runnable() {
		@Override
		public void run() {
			if (mRecording) {
				// For example, 125,400 ms elapsed becomes 125 s, shown as 02:05.
				showTime((SystemClock.elapsedRealtime() - mStartTime) / 1000);
				mTimeHandler.postDelayed(this, 500);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mp3record);
		initTitleBar();
		setTitle("录音");
		setRightFlingExit(false);

		mTimeView = (TextView) findViewById(R.id.mp3_time);
		mRecordBtn = (Button) findViewById(R.id.mp3_record);
		mOkBtn = (Button) findViewById(R.id.mp3_ok);
		mOkBtn.setEnabled(false);
		showTime(0);

		mRecordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRecording) {
					stopRecord();
				} else {
					startRecord();
				}
			}
		});
		mOkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stopping first makes mDuration and the file final before they are returned.
				if (mRecording) {
					stopRecord();
				}
				if (mFile != null && mFile.exists()) {
					Intent data = new Intent();
					data.putExtra("url", Uri.fromFile(mFile).toString());
					data.putExtra("duration", mDuration);
					setResult(RESULT_OK, data);
				} else {
					setResult(RESULT_CANCELED);
				}
				finish();
			}
		});
		findViewById(R.id.mp3_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelRecord();
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private void showTime(long seconds) {
		// Minutes have no upper limit at 59: 3725 s shows as 62:05.
		mTimeView.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
	}

	private File getRecordDir() {
		String path = SolteTroApplication.gFileFolderAudio;
		// Uses the app cache directory when the configured audio folder is empty or cannot be
		// created.
		File dir = TextUtils.isEmpty(path) ? getCacheDir() : new File(path);
		if (!dir.exists() && !dir.mkdirs()) {
			dir = getCacheDir();
		}
		return dir;
	}

	private void startRecord() {
		// Recording again throws away the previous take.
		if (mFile != null && mFile.exists()) {
			mFile.delete();
		}
		// The timestamp in the name gives each take its own file.
		mFile = new File(getRecordDir(), "record_" + System.currentTimeMillis() + ".m4a");
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setOutputFile(mFile.getAbsolutePath());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			// On any setup failure the recorder is released and the file is forgotten. mRecording
			// stays false, so the button texts and timer stay as they were.
			LogUtils.PST(e);
			mRecorder.release();
			mRecorder = null;
			mFile = null;
			CommUtils.showToast(this, "无法录音，请检查麦克风权限");
			return;
		}
		mRecording = true;
		// elapsedRealtime is not affected by wall-clock changes, so the measured duration stays
		// correct.
		mStartTime = SystemClock.elapsedRealtime();
		mRecordBtn.setText("停止录音");
		mOkBtn.setEnabled(false);
		mTimeHandler.post(mTimeTask);
	}

	private void stopRecord() {
		// The flag is cleared first so that a tick already queued does not reschedule itself.
		mRecording = false;
		mTimeHandler.removeCallbacks(mTimeTask);
		// The duration is truncated to whole seconds: 2,900 ms gives 2.
		mDuration = (SystemClock.elapsedRealtime() - mStartTime) / 1000;
		showTime(mDuration);
		try {
			mRecorder.stop();
		} catch (Exception e) {
			// 录音时间太短时没有数据
			LogUtils.PST(e);
			// The unusable take is deleted, so the use button stays disabled below.
			if (mFile != null) {
				mFile.delete();
			}
			mFile = null;
		}
		// The recorder is released whether or not stop succeeded.
		mRecorder.release();
		mRecorder = null;
		mRecordBtn.setText("重新录音");
		mOkBtn.setEnabled(mFile != null);
	}

	private void cancelRecord() {
		if (mRecording) {
			stopRecord();
		}
		// Cancel also deletes a take that was already stopped, so nothing is left behind.
		if (mFile != null) {
			mFile.delete();
			mFile = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops when the screen leaves the foreground so the microphone is not kept open; the
		// finished take can still be used on return.
		if (mRecording) {
			stopRecord();
		}
	}
}
