/*
 * Holds one push message read from JSON: its id, text, time window, logo, feedback flags, GT ids
 * and actions. parse writes the server's interval into the "PushSetting" preferences, and
 * getPushDuration reads it back from there, so the interval outlives this object. isValid checks
 * the current time against the window, and equals compares messages by pushId alone.
 */
package cn.soltetro.protocol;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import fm.toyoyo.speaker.lib.SolteTroApplication;

import java.util.ArrayList;

import org.json.JSONObject;

public class PushMsgData extends GeneralBaseData {
	private static final long serialVersionUID = 2L;
	public String package_name = "";
	public String activity_name = "";
	public String logo_url = "";
	public int pushId = 0; // id
	public long start_time = 0;
	public long end_time = 0;
	public int logoId = 0;
	/**
	 * The inline comment means four hours, counted in seconds. Both parse and getPushDuration
	 * overwrite this value.
	 */
	private int interval_time = 4 * 3600; // 四小时 单位秒
	public int fb_show = 0;
	public int fb_click = 0;
	public String gt_task_id = "";
	public String gt_msg_id = "";
	public ArrayList<Action> actionList = new ArrayList<Action>();
	
	
	
	/**
	 * When the app context exists, the result is the last interval saved to preferences by any
	 * message, or 3600 when none was saved. It is not this object's parsed value. Without a
	 * context, the field is returned as it stands.
	 */
	public int getPushDuration() {
		if (SolteTroApplication.mContext != null) {
			SharedPreferences settings = SolteTroApplication.mContext.getSharedPreferences("PushSetting",  Activity.MODE_PRIVATE);
			// The default is one hour, in seconds.
			interval_time = settings.getInt("PushIntervalTime", 60 * 60); // 默认1小时
			LogUtils.DebugLog("PushMsgManager getPushDuration " + interval_time);
		}
		return interval_time;
	}
	
	@Override
	public void parse(JSONObject jb) {
        if (jb != null) {
			super.parse(jb);
        	pushId = JsonUtils.getInt(jb, "id");
        	intro = JsonUtils.getString(jb, "subtitle");
        	start_time = JsonUtils.getLong(jb, "start_time");
        	end_time = JsonUtils.getLong(jb, "end_time");
        	logoId = JsonUtils.getInt(jb, "logo");
        	interval_time = JsonUtils.getInt(jb, "interval_time");
        	logo_url = JsonUtils.getString(jb, "logo_url");
        	fb_show = JsonUtils.getInt(jb, "fb_show");
        	fb_click = JsonUtils.getInt(jb, "fb_click");

        	long show_time = JsonUtils.getLong(jb, "show_time");
        	LogUtils.DebugLog("Push show_time: " + show_time );
        	// show_time is a delay in seconds and is used only when no absolute start_time
        	// arrived. For example, a show_time of 30 sets start_time to now plus 30000 ms.
        	if (start_time == 0 && show_time > 0) {
        		start_time = System.currentTimeMillis() + show_time * 1000;
        	}
        	if (SolteTroApplication.mContext != null) {
        		SharedPreferences settings = SolteTroApplication.mContext.getSharedPreferences("PushSetting",  Activity.MODE_PRIVATE);
            	Editor editor = settings.edit();
            	// commit writes synchronously, so a later getPushDuration on any instance reads
            	// this interval.
            	editor.putInt("PushIntervalTime", interval_time);
            	editor.commit();
        	}
        	
        	JsonUtils.parseActionArray(actionList, jb);
        	
		}
        
        // printMe also runs when jb is null and logs the default field values.
        printMe();
	}
	
	private void printMe() {
		LogUtils.DebugLog("Push printMe " + getClass().getName());
		LogUtils.DebugLog("Push printMe pushId: " + pushId);
		LogUtils.DebugLog("Push printMe title: " + this.name);
		LogUtils.DebugLog("Push printMe subtitle: " + this.intro);
		LogUtils.DebugLog("Push printMe start_time: " + start_time);
		LogUtils.DebugLog("Push printMe end_time: " + end_time);
		LogUtils.DebugLog("Push printMe logo: " + logoId);
		LogUtils.DebugLog("Push printMe interval_time: " + interval_time);
	}

	@Override
	public String getKey() {
		return null;
	}
	
	// equals 判断是否为重复的消息推送
	@Override
	public boolean equals(Object o) {
		// Only pushId is compared, so two messages with the same id but different text or times
		// count as equal.
		PushMsgData pd = (PushMsgData)o;
		LogUtils.DebugLog("PushMsgData.equals " + pushId + " pushId: " + pd.pushId);
		return (pushId == pd.pushId);
	}
	
	/**
	 * A message is valid while the current time is before end_time. Once the time has passed
	 * start_time, start_time is cleared to 0. For example, with start 1000, end 5000 and now 3000,
	 * start_time becomes 0 and the result is true. With now at 6000, the result is false and
	 * start_time stays as it was.
	 */
	public boolean isValid() {
		boolean ret = false;
		
		long curTime = System.currentTimeMillis();
		LogUtils.DebugLog("PushMsgDataisValid curTime: " + curTime
				+ " start_time: " + start_time + " end_time: " + end_time);
		if (curTime < end_time) {
			if (curTime > start_time) {
				start_time = 0;
			}
			ret = true;
		}
		LogUtils.DebugLog("PushMsgDataisValid ret " + ret);
		return ret;
	}
	

}
