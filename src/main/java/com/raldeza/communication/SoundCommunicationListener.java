/*
 * Callbacks through which SoundCommunication reports recognized data and the start and end of
 * recording and playback.
 */
package com.raldeza.communication;

public interface SoundCommunicationListener {
	/** 识别完成 */
	public void onStopReg(SoundCommunicationData soundCommunicationData);
	
	/** 开始录音 */
	public void onStartReg();

	
	/** 开始播放 */
	public void onStartPlay();
	
	/** 结束播放 */
	public void onStopPlay();
}
