/*
 * Sends a Wi-Fi network name and password as an audio signal and listens for such a signal,
 * reporting each event to one registered listener. The player and the recognizer are given the
 * same frequency table and sample rate. Their callbacks may arrive on other threads, so they are
 * turned into messages for a Handler, and the Handler calls the listener. While the player sounds,
 * it pauses the recognizer so the device does not decode its own output. getInstance keeps the
 * first instance it builds, and startReg and stopReg work the recognizer from new threads.
 */
package com.raldeza.communication;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import voice.SSIDWiFiInfo;
import voice.decoder.DataDecoder;
import voice.decoder.VoiceRecognizer;
import voice.decoder.VoiceRecognizerListener;
import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;
import voice.encoder.VoicePlayerListener;

public class SoundCommunication {
	static{
		try {
			// If the native library cannot be loaded the error is swallowed, so the class still
			// loads.
			System.loadLibrary("voiceRecog");
		} catch (UnsatisfiedLinkError e) {
			// Without the native part (the voice.* stand-in in stubs/) the modem runs in Java.
		}
	}
	private static String TAG = SoundCommunication.class.getSimpleName();
	private static SoundCommunication instance;
	private SoundCommunicationListener communicationListener;
	
	VoicePlayer player;
	VoiceRecognizer recognizer;
	
	ToneGenerator toneGenerator;
	// 识别成功
	private static final int MSG_RECG_TEXT = 1;
	// 开始识别
	private static final int MSG_RECG_START = 2;
	// 开始播放
	private static final int MSG_PLAY_START = 3;
	// 结束播放
	private static final int MSG_PLAY_END = 4;
	// 播放中
	private static final int MSG_PLAY_STEP = 5;

	Handler handler;

	/**
	 * Builds the instance on the first call only; the context passed on later calls is not used.
	 */
	public static SoundCommunication getInstance(Context context){
		if (instance == null){
			instance = new SoundCommunication(context);
		}
		return instance;
	}

	public void setSoundCommunicationListener(SoundCommunicationListener listener) {
		this.communicationListener = listener;
	}
	
	public SoundCommunication(Context context){

		int sampleRate = 44100;
		// Entry i is 14000 + i*150 Hz, so the 19 entries run from 14000 to 16700 Hz; the player
		// and the recognizer both receive this same table.
		int[] freqs = new int[19];
		int freq0 = 14000;
		for(int i = 0; i < freqs.length; i++) {
			freqs[i] = freq0 + i * 150;
		}
		  
		toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);


		// 配置播放器
		player = new VoicePlayer(sampleRate);
		player.setFreqs(freqs);
		player.setVolume(0.8f);
		player.mixAssetWav(context.getAssets(), "xiu2.wav", 0.1f, 1000);
		
		// These callbacks read the handler field when they fire, but it is assigned later in this
		// constructor, so nothing can be played before construction finishes.
		player.setListener(new VoicePlayerListener() {

			public void onPlayStart(VoicePlayer player) {
				handler.sendMessage(handler.obtainMessage(MSG_PLAY_START));
				// Pauses the recognizer with 10000 while playing; onPlayEnd calls pause(0) on it.
				recognizer.pause(10000);
			}
			public void onPlayEnd(VoicePlayer player) {
				handler.sendMessage(handler.obtainMessage(MSG_PLAY_END));
				recognizer.pause(0);
			}
		});
		
		// 配置识别器
		recognizer = new VoiceRecognizer(sampleRate);
		recognizer.setFreqs(freqs);
		recognizer.setListener(new VoiceRecognizerListener() {

			public void onRecognizeStart(float soundTime) {
				Log.i(TAG, "onRecognizeStart(" + soundTime + ")");
				Message msg = handler.obtainMessage(MSG_RECG_START);
				handler.sendMessage(msg);
			}
			public void onRecognizeEnd(float soundTime, int resultType, String result) {
				Log.i(TAG, "onRecognizeEnd(" + soundTime + "," + resultType + "," + result + ")");
				String temp = "";
				// Only result type 0 is decoded; any other type leaves temp empty, and the handler
				// then drops the message.
				if(resultType == 0) {
					byte[] data = result.getBytes();
					int infoType=DataDecoder.decodeInfoType(data);
					if(infoType==1){
						SSIDWiFiInfo SSIDWiFiInfo=DataDecoder.decodeSSIDWiFi(resultType, data);
			    		// Example: network "home" with password "abc123" becomes the text
			    		// "home,abc123".
			    		temp=SSIDWiFiInfo.ssid+","+SSIDWiFiInfo.pwd;
			    	}else{
			    		temp="识别异常";
			    	}
				}
               
				Message msg = handler.obtainMessage(MSG_RECG_TEXT, temp);
				handler.sendMessage(msg);
			}
			
		});
		
		// A Handler built without a Looper binds to the constructing thread's Looper, so the
		// constructor has to run on a thread that has one, and every listener call happens on that
		// thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// No listener once the screen that set it is gone.
				if (communicationListener == null) {
					return;
				}
				if (msg.what == MSG_RECG_TEXT) {
					
					String text = (String)msg.obj;
					// Empty text means nothing usable was decoded, so there is no beep and no
					// onStopReg.
					boolean empty = text == null || text.length() <= 0;
					if ( !empty ) {
						toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);//播放成功识别提示音
						SoundCommunicationData communicationData = new SoundCommunicationData();
						communicationData.setDataStr(text);
						communicationListener.onStopReg(communicationData);
					}
				}else if(msg.what==MSG_RECG_START){
					communicationListener.onStartReg();
				} else if (msg.what == MSG_PLAY_START) {
					communicationListener.onStartPlay();
				} else if (msg.what == MSG_PLAY_STEP) {
				} else if (msg.what == MSG_PLAY_END) {
					communicationListener.onStopPlay();
				}
				
				super.handleMessage(msg);
			}
		};

		
	}
	
	/** 开始播放 */
	public void startPlay(SoundCommunicationData communicationData) {
		// Plays only when the player is idle and both fields pass isEmpty as non-empty; otherwise
		// any current playback is stopped instead.
		if (player.isStopped() && !isEmpty(communicationData.getSsid())
				&& !isEmpty(communicationData.getPwd())) {
			String str = DataEncoder.encodeSSIDWiFi(communicationData.getSsid(), communicationData.getPwd());
			
			player.play(str, communicationData.getPlayCount(), communicationData.getDelay());
			Log.e(TAG, "声波开始播放");
		} else {
			player.stop();
			Log.e(TAG, "发送声波失败");
		}

	}

	/** 结束播放 */
	public void stopPlay() {
		if (!player.isStopped()) {
			Log.v(TAG, "停止播放声波");
			player.stop();
		} else {
			Log.v(TAG, "声波已经停止");
		}

	}

	/** 开始录音 */
	public void startReg() {
		new Thread() {
			public void run() {
				// A running recognizer is stopped first, so a call made while recording restarts
				// it.
				if (!recognizer.isStopped()) {
					recognizer.stop();
					Log.e(TAG, "声波已经开始录音");
				}
				if (recognizer.isStopped()) {
					recognizer.start();
					Log.e(TAG, "声波识别开始录音");
				}
			};
		}.start();

	}
	
	/** 停止录音 */
	public void stopReg() {
		new Thread() {
			public void run() {
				if (!recognizer.isStopped()) {
					recognizer.stop();
					Log.e(TAG, "声波停止录音");
				}else{
					Log.e(TAG, "声波已经停止录音");
				}
			};
		}.start();

	}
	/**
	 * True for null, for blank text and for the literal "null" after trimming; for example " null
	 * " gives true.
	 */
	public static boolean isEmpty(String tempStr){
		return tempStr==null||"".equals(tempStr.trim())||"null".equals(tempStr.trim());
	}
}
