/*
 * Static helpers that format an epoch-millisecond time as text in one of two patterns, parse a
 * millisecond-precision timestamp string back to epoch milliseconds, and return the serial of the
 * user manager's current device.
 */
package cn.soltetro.tuyouyou.utils;

import android.annotation.SuppressLint;

import cn.soltetro.tuyouyou.bean.GoloDeviceBean;
import cn.soltetro.tuyouyou.manager.TuuUserManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	/**
	 * 各种时间转换<br>
	 * 0:2012/12/16 12:20:00<br>
	 * 1:2012-12-16 12:20:00<br>
	 * 其他:""<br>
	 * @param time
	 * @param mode
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
    public static String formatTime(long time, int mode) {
	    SimpleDateFormat sdf;
	    // Stays empty for any mode other than 0 or 1, so an unknown mode returns "" rather than
	    // throwing.
	    String formatTime = "";
	    switch (mode) {
        case 0:
            sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            formatTime = sdf.format(new Date(time));
            break;
        case 1:
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatTime = sdf.format(new Date(time));
            break;
        default:
            break;
        }
	    return formatTime;
	}
	/**
     * 获取当前设备的sn
     * @return
     */
    public static String getCurSn() {
        GoloDeviceBean currentDevice = TuuUserManager.getInstance().getCurrentDevice();
        if(currentDevice == null) {
            return "";
        }
        return currentDevice.getSn();
    }
	/**
	 * Parses yyyy-MM-dd HH:mm:ss.SSS in the default time zone, so "2012-12-16 12:20:00.500" gives
	 * that instant in milliseconds; a string without the .SSS part fails to parse and the current
	 * time is returned instead.
	 */
	public static long getTime(String date) {
	    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	    Date d = null;
		try {
			d = format.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			// 解析失败时使用当前时间
			d = new Date();
		}
		return d.getTime();
	}
}
