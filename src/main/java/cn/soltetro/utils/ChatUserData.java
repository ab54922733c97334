package cn.soltetro.utils;

import java.io.Serializable;

/**
 * A chat user's profile, handed to ChatUserDetailActivity as the extra "UserData".
 */
public class ChatUserData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String userHead = "";
	public String userName = "";
	public String userSex = "";
}
