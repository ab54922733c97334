package fm.toyoyo.speaker;

public class BroadcastConstants {
	// login status change refresh
	public static final String ReFresh_Login_State = "android.login.action.state";
}
