/*
 * Holds one radio station read from JSON: play URL, bitrate, listener count, label style, chat
 * room flags, extra play URLs and a program list. getTitle, getSubLine1 and getSubLine2 build the
 * display text by style type 11, 12 or 13, and the two sub-lines cache their text after the first
 * call. onClick returns this station as the result of a search activity when one is the app's
 * current context.
 */
package cn.soltetro.protocol;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.soltetro.tuyouyou.activity.TuuSearchRadioActivity;
import cn.soltetro.tuyouyou.activity.TuuSearchRecommendActivity;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import fm.toyoyo.speaker.lib.SolteTroApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioData extends GeneralBaseData {
	private static final long serialVersionUID = 3L;
	public String code_rate = "";
	public String fm_frequency = "";
	public String listened_count =  "0";
	public boolean is_getgame_info = false;
	public boolean enable = true;
	public String chat_room_enable = "";
	public String chat_room_id = "";
	
	public ArrayList<PlayUrlData> playUrlList = new ArrayList<PlayUrlData>();
	
	public ArrayList<ProgramData> programList = new ArrayList<ProgramData>();

	public RadioData() {
		type = 2;
	}

	@Override
	public void parse(JSONObject jb) {
        if (jb != null) {
        	super.parse(jb);
        	url = JsonUtils.getString(jb, "play_url");
        	code_rate = JsonUtils.getString(jb, "code_rate");
        	String lc = JsonUtils.getString(jb, "listened_count");
        	listened_count = CommUtils.getCount(lc);
        	String style = JsonUtils.getString(jb, "style");
        	setStyleType(style);
        	String label = JsonUtils.getString(jb, "label");
        	setTagText(label);
        	String color = JsonUtils.getString(jb, "label_color");
        	setTagColor(color);
        	String boolStr = JsonUtils.getString(jb, "chat_room");
        	// Only "open", in any letter case, sets is_getgame_info. A missing key leaves it
        	// false.
        	if (!TextUtils.isEmpty(boolStr) && boolStr.equalsIgnoreCase("open")) {
        		is_getgame_info = true;
        	}
        	fm_frequency = JsonUtils.getString(jb, "fm_frequency");
        	chat_room_enable = JsonUtils.getString(jb, "chat_room_enable");
        	chat_room_id = JsonUtils.getString(jb, "chat_room_id");
        	String enableString = JsonUtils.getString(jb, "enable");
        	// Only the text "false", in any case, disables the station. A missing or other value
        	// keeps enable true.
        	if (!TextUtils.isEmpty(enableString) && enableString.equalsIgnoreCase("false")) {
        		enable = false;
        	}
        	// On a JSONException the loop stops at the failing element, but the items already
        	// added stay and the program block below still runs.
        	try {
				JSONArray jArray = JsonUtils.getJSONArray(jb, "play_list");
				if (jArray  != null && jArray.length() > 0) {   
		            for (int i = 0; i < jArray.length(); i++) {
		            	PlayUrlData item = new PlayUrlData();
		                item.parse((JSONObject) jArray.get(i));
		                playUrlList.add(item);
		            }
				}
			} catch (JSONException e) {
				LogUtils.PST(e);
			}

        	try {
				JSONArray jArray = JsonUtils.getJSONArray(jb, "program");
				if (jArray  != null && jArray.length() > 0) {   
		            for (int i = 0; i < jArray.length(); i++) {
		            	ProgramData item = new ProgramData();
		                item.parse((JSONObject) jArray.get(i));                                 
		                programList.add(item);
		            }
				} else {
					// A "program" key that is not a non-empty array is tried as a single object,
					// which gives a list of one.
					JSONObject jo = JsonUtils.getJSONObject(jb, "program");
					if (jo != null) {
						ProgramData item = new ProgramData();
						item.parse(jo);
						programList.add(item);
					}
				}
			} catch (JSONException e) {
				LogUtils.PST(e);
			}
		}
        printMe();
	}
	
	/**
	 * The result is true only when this object has a non-empty url and id and both equal the other
	 * station's. An empty url or id returns false at once, without logging.
	 */
	public boolean equals(Object o) {
		boolean ret = false;
		if (o instanceof RadioData) {
			RadioData rd = (RadioData)o;
			if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(id)) {
				if (url.equals(rd.url) && id.equals(rd.id)) {
					ret = true;
				} else {
					ret = false;
				}
			} else {
				return ret;
			}
		}
		
		LogUtils.DebugLog(getClass().getName() + ".equals() " + ret);
		return ret;
	}
	
	private String getProgramName() {
		String ret = "";
		if (programList.size() > 0) {
			ret = programList.get(0).name;
		}
		return ret;
	}
	
	private String djsName; 
	/**
	 * The DJ names of the first program are joined with commas, for example "A,B". The joined text
	 * is cached in djsName, so later changes to programList are not reflected.
	 */
	private String getDjName() {
		if (djsName != null) {
			return djsName;
		}
		StringBuffer sb = new StringBuffer();
		if (programList.size() > 0) {
			int i=0;
			for (DjData dd: programList.get(0).dj) {
				if (i>0) {
					sb.append(",");
				}
				sb.append(dd.name);
				i++;
			}
		}
		djsName = sb.toString();
		return djsName;
	}
	
	private void printMe() {
		LogUtils.DebugLog("printMe " + getClass().getName());
		LogUtils.DebugLog("printMe play_url: " + this.url);
		LogUtils.DebugLog("printMe code_rate: " + this.code_rate);
		LogUtils.DebugLog("printMe fm_frequency: " + this.fm_frequency);
		LogUtils.DebugLog("printMe enable: " + this.enable);
	}

	@Override
	public String getKey() {
		return null;
	}
	
	private String subTitle = null;
	
	public String getTitle() {
		String ret = "";
		// Style 13 titles the item with the current program's name, or "暂无节目信息" (no program info)
		// when that name is empty. Every other style uses the station name.
		if (getStyleType() == 13) {
			ret = getProgramName();
			if (TextUtils.isEmpty(ret)) {
				ret = "暂无节目信息";
			}
		} else {
			ret = name;
		}

		return ret;
	}
	
	private String subLine2;

	/**
	 * The first call fixes the text, so call it only after parse. Style 11 shows the program name
	 * or the no-info placeholder; style 12 shows the count plus "人收听" (people listening), for
	 * example "35人收听"; style 13 shows the station name; any other style shows intro.
	 */
	public String getSubLine1() {
		if (subTitle != null) {
			return subTitle;
		}
		StringBuffer sb = new StringBuffer();
		if (getStyleType() == 11) {
			String programName = getProgramName();
			if (TextUtils.isEmpty(programName)) {
				sb.append("暂无节目信息");
			} else {
				sb.append(programName);
			}
		} else if (getStyleType() == 12) {
			sb.append(listened_count);
			sb.append("人收听");
		} else if (getStyleType() == 13) {
			sb.append(name);
		} else {
			sb.append(intro);
		}
		subTitle = sb.toString();
		return subTitle;
	}

	@Override
	public String getSubLine2() {
		if (subLine2 != null) {
			return subLine2;
		}
		StringBuffer sb = new StringBuffer();
		if (getStyleType() == 11) {
			String djName = getDjName();
			if (!TextUtils.isEmpty(djName)) {
				sb.append("主播：");
				sb.append(djName);
			}
		} else if (getStyleType() == 12) {
			;
		} else if (getStyleType() == 13) {
			sb.append(listened_count);
			sb.append("人收听");
		} else {
			sb.append("无");
		}
		subLine2 = sb.toString();
		return subLine2;
	}
	
	public void onClick(View v) {
		// The station object itself goes into the result Intent under "radiodata", and the search
		// activity then finishes. Any other context falls back to the base click handling.
		if (SolteTroApplication.mContext instanceof TuuSearchRadioActivity) {
			TuuSearchRadioActivity tpa = (TuuSearchRadioActivity)SolteTroApplication.mContext; 
			Intent intent = new Intent();
			intent.putExtra("radiodata", this);
			tpa.setResult(Activity.RESULT_OK, intent);
			tpa.finish();
		} else if (SolteTroApplication.mContext instanceof TuuSearchRecommendActivity) {
			TuuSearchRecommendActivity trpa = (TuuSearchRecommendActivity)SolteTroApplication.mContext; 
			Intent intent = new Intent();
			intent.putExtra("radiodata", this);
			trpa.setResult(Activity.RESULT_OK, intent);
			trpa.finish();
		} else {
			super.onClick(v);
		}
	}

}
