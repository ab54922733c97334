/*
 * Builds one text block from the application's version fields, the configured server and
 * LogUtils.ShowStyle, and shows it in debug_info.
 */
package fm.toyoyo.speaker;

import android.os.Bundle;
import android.widget.TextView;

import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.LogUtils;

import fm.toyoyo.speaker.lib.BaseSecondFragmentActivity;
import fm.toyoyo.speaker.lib.SolteTroApplication;

/**
 * 调试信息：显示应用的版本、渠道等编号、服务器地址和调试开关。
 */
public class DebugTestActivity extends BaseSecondFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before debug_info is looked up below, or the lookup finds
		// nothing.
		setContentView(R.layout.debug_test);
		initTitleBar();
		setTitle("调试信息");

		StringBuilder sb = new StringBuilder();
		sb.append("版本：").append(SolteTroApplication.gVersionInfo).append("\n");
		sb.append("系统ID：").append(SolteTroApplication.getSysID()).append("\n");
		sb.append("版本ID：").append(SolteTroApplication.getVersionID()).append("\n");
		sb.append("渠道ID：").append(SolteTroApplication.getChannelID()).append("\n");
		sb.append("子版本ID：").append(SolteTroApplication.getSubVersionID()).append("\n");
		sb.append("服务器：").append(GetConf.getInstance().getServerUrl()).append("\n");
		// ShowStyle is read once here, so a later change shows only when the screen is rebuilt.
		sb.append("调试模式：").append(LogUtils.ShowStyle ? "开" : "关").append("\n");
		((TextView) findViewById(R.id.debug_info)).setText(sb.toString());
	}
}
