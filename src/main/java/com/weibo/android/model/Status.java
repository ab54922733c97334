/*
 * Holds one post's fields and fills them from JSON. parseWeiboStatus and parseWeiboComment apply
 * the same field mapping and return 1 or -1. parseTopicsStatus reads only ids, time and text, and
 * it passes exceptions on to its caller. The stored Context supplies localized strings for the
 * source prefix and for the relative time built by getCreatedAtDif. Being transient, the Context
 * is lost on serialization and must be restored with setContext before either feature is used.
 */
package com.weibo.android.model;

import android.content.Context;

import cn.soltetro.utils.LogUtils;

import com.weibo.org.json.JSONException;
import com.weibo.org.json.JSONObject;

import fm.toyoyo.speaker.R;

import java.io.Serializable;
import java.util.Date;

public class Status implements Serializable {

	/**
	 * Not serialized, so it is null after deserialization until setContext is called.
	 */
	private transient Context mcontext = null;
	private String id;
	private String mid;
	private String idstr;
	    private String thumbnail_pic = "";
	/*定义微博内容类*/

    private String source = "";// 微博来源
    private boolean favorited = false;//是否已收藏，true：是，false：否
    private long in_reply_to_status_id;// 回复ID
    private long in_reply_to_user_id;// 回复人UID
    private String in_reply_to_screen_name;// 回复人昵称
    private String originalPic= "";//原始图片
    private String bMiddlePic= "";//中等大小图片
    private String created_at;// 微博创建时间
    private String text;//微博内容
    private int reposts_count;// 转发数
    private int comments_count;// 评论数
    private User user;
    
    /**
     * No parse method in this class fills it; only setRetweeted_status sets it.
     */
    private Status retweeted_status=null;//被转发的原微博信息字段，当该微博为转发微博时返回
    public Status getRetweeted_status() {
		return retweeted_status;
	}
	public void setRetweeted_status(Status retweeted_status) {
		this.retweeted_status = retweeted_status;
	}

	/*微博内容相关property方法*/
    
	public String getIdstr() {
		return idstr;
	}
	public void setIdstr(String idstr) {
		this.idstr = idstr;
	}
 
	/**
	 * The Context may be null here, but then parsing a linked source or formatting the time fails.
	 */
	public Status(Context context) {
    	this.mcontext = context;
    }
    
	
	public void setContext(Context context) {
    	this.mcontext = context;
	}
	
	
    
    public String getCreatedAt() {
        return created_at;
    }
    
    /**
     * Gives null when created_at cannot be parsed by the Date string constructor or when
     * formatting fails, for example with no Context; the exception is only logged.
     */
    public String getCreatedAtDif() {
        String time = null;
    	try {
			Date date = new Date(this.created_at);
			time = ConvertTime(date);
		} catch (Exception e) {
			LogUtils.PST(e);
		}
		
		return time;
    }
    

    public void setCreatedAt(String createdAt) {
        created_at = createdAt;
    }
    
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    	
    public void setmId(String mid) {
        this.mid = mid;
    }
   
    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }
    public String getSource() {
        return source;
    }
    public void setSource(String source) {
        this.source = source;
    }
    public boolean isFavorited() {
        return favorited;
    }
    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }
    public long getInReplyToStatusId() {
        return in_reply_to_status_id;
    }
    public void setInReplyToStatusId(long inReplyToStatusId) {
        this.in_reply_to_status_id = inReplyToStatusId;
    }
    public long getInReplyToUserId() {
        return in_reply_to_user_id;
    }
    public void setInReplyToUserId(long inReplyToUserId) {
        this.in_reply_to_user_id = inReplyToUserId;
    }
    public String getInReplyToScreenName() {
        return in_reply_to_screen_name;
    }
    public void setInReplyToScreenName(String inReplyToScreenName) {
        this.in_reply_to_screen_name = inReplyToScreenName;
    }
    public String getThumbnailPic() {
        return thumbnail_pic;
    }
    public void setThumbnailPic(String thumbnailPic) {
        this.thumbnail_pic = thumbnailPic;
    }
    
    public String getBmiddlePic() {
        return this.bMiddlePic;
    }
    
    public String getBmiddlePic(String bmiddlePic) {
        return this.bMiddlePic;
    }
    
    public String getOriginalPic() {
        return this.originalPic;
    }
    
    public String getOriginalPic(String originalPic) {
        return this.originalPic;
    }
    
    /**
     * The stored int is widened to long.
     */
    public long getRepostsCount() {
        return reposts_count;
    }
    public void setRepostsCount(int repostsCount) {
        this.reposts_count = repostsCount;
    }
    public long getCommentsCount() {
        return comments_count;
    }
    public void setCommentsCount(int commentsCount) {
        this.comments_count = commentsCount;
    }

    /**
     * Returns 1 on success and -1 on the first JSONException. The keys idstr, created_at, id and
     * text are required; the others are read only when present. Fields set before a failure keep
     * their new values, so a failed parse can leave the object half updated.
     */
    public int parseWeiboStatus(JSONObject jsonObject) {
    	int result = -1;
  	try {

      	idstr = jsonObject.getString("idstr");
  	  
  	  created_at = jsonObject.getString("created_at");
  	  
  	  id = jsonObject.getString("id");
  	  
  	  text = jsonObject.getString("text");
      
  	  if (jsonObject.has("source")) {
  		  source = jsonObject.getString("source");
  		  if (source.contains("</a>")) {
  			  // Keeps only the link text after the first '>' and before "</a>", prefixed with a
  			  // localized string; for example <a href="x">Phone</a> yields that prefix plus
  			  // "Phone". This step needs a non-null Context.
  			  source = mcontext.getString(R.string.come_from) + source.substring(source.indexOf(">") + 1, source.indexOf("</a>"));
  		  }
      }
      if (jsonObject.has("favorited")) {//是否已收藏，true：是，false：否
          favorited = jsonObject.getBoolean("favorited");
      }
		  if (jsonObject.has("in_reply_to_screen_name")) {//回复人昵称
			  in_reply_to_screen_name = jsonObject.getString("in_reply_to_screen_name");
		  }
      		if (jsonObject.has("original_pic")) {//原始图片
			  originalPic = jsonObject.getString("original_pic");
		  }
      		if (jsonObject.has("bmiddle_pic")) {//中等大小图片
			  bMiddlePic = jsonObject.getString("bmiddle_pic");
		  }
      		if (jsonObject.has("thumbnail_pic")) {//缩略图
			  thumbnail_pic = jsonObject.getString("thumbnail_pic");
		  }
      		if (jsonObject.has("reposts_count")) {//转发数
			  reposts_count = jsonObject.getInt("reposts_count");
		  }
      		if (jsonObject.has("comments_count")) {//评论数
			  comments_count = jsonObject.getInt("comments_count");
		  }
			// A user key whose value is null still yields an empty User object rather than null.
			if (jsonObject.has("user")) {// 用户信息字段
				user = new User();
				if (!jsonObject.isNull("user")) {
				    JSONObject userObj = jsonObject.getJSONObject("user");
				    user.parseWeiboUser(userObj);
				}
			}
			
			result = 1;
		} catch (JSONException e) {
			LogUtils.PST(e);
            LogUtils.DebugLog("parseWeiboStatus:" + e);
		}
		
		return result;
    }
    
    /**
     * Uses the same mapping as parseWeiboStatus, but reads from a JSON string; text that is not
     * valid JSON also ends in -1, because the JSONObject constructor throws JSONException.
     */
    public int parseWeiboComment(String str) {
    	int result = -1;

  	try {
      	JSONObject jsonObject = new JSONObject(str);
      	idstr = jsonObject.getString("idstr");
  	  
  	  created_at = jsonObject.getString("created_at");
  	  
  	  id = jsonObject.getString("id");
  	  
  	  text = jsonObject.getString("text");
      
  	  if (jsonObject.has("source")) {
  		  source = jsonObject.getString("source");
  		  if (source.contains("</a>")) {
  			  source = mcontext.getString(R.string.come_from) + source.substring(source.indexOf(">") + 1, source.indexOf("</a>"));
  		  }
      }
      if (jsonObject.has("favorited")) {//是否已收藏，true：是，false：否
          favorited = jsonObject.getBoolean("favorited");
      }
		  if (jsonObject.has("in_reply_to_screen_name")) {//回复人昵称
			  in_reply_to_screen_name = jsonObject.getString("in_reply_to_screen_name");
		  }
      		if (jsonObject.has("original_pic")) {//原始图片
			  originalPic = jsonObject.getString("original_pic");
		  }
      		if (jsonObject.has("bmiddle_pic")) {//中等大小图片
			  bMiddlePic = jsonObject.getString("bmiddle_pic");
		  }
      		if (jsonObject.has("thumbnail_pic")) {//缩略图
			  thumbnail_pic = jsonObject.getString("thumbnail_pic");
		  }
      		if (jsonObject.has("reposts_count")) {//转发数
			  reposts_count = jsonObject.getInt("reposts_count");
		  }
      		if (jsonObject.has("comments_count")) {//评论数
			  comments_count = jsonObject.getInt("comments_count");
		  }
			if (jsonObject.has("user")) {// 用户信息字段
				user = new User();
				if (!jsonObject.isNull("user")) {
				    JSONObject userObj = jsonObject.getJSONObject("user");
				    user.parseWeiboUser(userObj);
				}
			}
			
			result = 1;
		} catch (JSONException e) {
			LogUtils.PST(e);
            LogUtils.DebugLog("parseWeiboStatus:" + e);
		}
		
		return result;
    }
    
    
    /**
     * Unlike the other parsers it also reads mid, reads no optional keys and passes any
     * JSONException to the caller.
     */
    public void parseTopicsStatus(JSONObject jsonObject) throws JSONException {
      	idstr = jsonObject.getString("idstr");
  	  
  	  created_at = jsonObject.getString("created_at");
  	  
  	  id = jsonObject.getString("id");
  	  
  	  mid = jsonObject.getString("mid");
  	  text = jsonObject.getString("text");
    }
    
    
    
    public User getUser() {
        return user;
    }
    public void setUser(User user) {
        this.user = user;
    }
    
    // 计算距今的时间差：超过1天显示天数，否则依次显示小时、分钟
  private String ConvertTime(Date reDate) {
	  
	  Date curDate = new Date(System.currentTimeMillis());
	  
       // Elapsed milliseconds from the post time to now.
       long rlt = (curDate.getTime() - reDate.getTime());
       long days=rlt/(1000*60*60*24);
       
       // Each unit is taken from the remainder of the larger one; for example 90,061,000 ms gives
       // 1 day, 1 hour, 1 minute and 1 second, and only the day count is shown.
       long hours=(rlt%(1000*60*60*24))/(1000*60*60);
       
       long minutes=(rlt%(1000*60*60))/(1000*60);
       long seconds=(rlt%(1000*60))/1000;
  	
       String eltime;
       // A time in the future gives zero or negative parts, because Java's remainder keeps the
       // sign, so it falls through to the final default string, as does any gap under a minute.
       if (days > 0)
	    	eltime = days + mcontext.getString(R.string.day_front);
       else if (hours > 0)
	    	eltime = hours + mcontext.getString(R.string.hour_front);
       else if (minutes > 0)
	    	eltime = minutes + mcontext.getString(R.string.min_front);
       else 
	    	eltime = mcontext.getString(R.string.time_time);
	    	

	   return eltime;
  }

}
