/*
 * Plain data item for one recording, a GeneralBaseData subtype; its names default to empty strings
 * and its duration to 00:00:00.
 */
package fm.toyoyo.speaker.bean;

import cn.soltetro.protocol.GeneralBaseData;

/**
 * 一条录音：fileName 文件名，chineseName 显示名，showName 录制时间，durationSeconds 时长（HH:mm:ss）
 */
public class RecordItemBean extends GeneralBaseData {
	private static final long serialVersionUID = 1L;
	public String fileName = "";
	public String chineseName = "";
	public String showName = "";
	public String durationSeconds = "00:00:00";
}
