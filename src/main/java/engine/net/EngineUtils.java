package engine.net;

import android.content.Context;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

public class EngineUtils {

	/**
	 * The request parameters: the bean's own fields (those of its superclasses are left out) in
	 * declared order, name to value. Static and synthetic fields, serialVersionUID, domainName and
	 * action are not parameters. A null bean gives an empty map.
	 */
	public static LinkedHashMap<String, Object> getSelfRequestMap(BaseRequest request) {
		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		if (request == null) {
			return map;
		}
		Field[] fields = request.getClass().getDeclaredFields();
		for (Field field : fields) {
			int modifiers = field.getModifiers();
			String name = field.getName();
			if (Modifier.isStatic(modifiers) || field.isSynthetic() || "serialVersionUID".equals(name)
					|| "domainName".equals(name) || "action".equals(name)) {
				continue;
			}
			try {
				field.setAccessible(true);
				map.put(name, field.get(request));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * The key under which NetManager joins requests in flight: bean class, URL and every parameter
	 * value, so requests with other values are not merged.
	 */
	public static String creatMapKey(BaseRequest request) {
		if (request == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(request.getClass().getName()).append(":");
		sb.append(request.getDomainName()).append(request.getAction()).append("?");
		for (Map.Entry<String, Object> entry : getSelfRequestMap(request).entrySet()) {
			sb.append(entry.getKey()).append("=").append(String.valueOf(entry.getValue())).append("&");
		}
		return sb.toString();
	}

	public static void showToast(Context context, String msg) {
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
