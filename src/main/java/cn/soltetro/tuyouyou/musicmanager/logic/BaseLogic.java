/*
 * Base for logic classes: it inherits event firing from PropertyObservable, provides an empty
 * onDestory hook, and defines the result codes shared by request handlers.
 */
package cn.soltetro.tuyouyou.musicmanager.logic;

import cn.soltetro.tuyouyou.musicmanager.tools.PropertyObservable;

public class BaseLogic extends PropertyObservable {

    public void onDestory() {
    }

    public static final String REQUEST_SUC = "suc";// 请求成功

    public static final String REQUEST_NO_DATA = "no_data";// 请求无数据

    public static final String REQUEST_FAIL = "fail";// 请求失败

    public static final int TIME_OUT = -3;// 请求超时

    public static final int REQUEST_EXCEPTION = -4;// 请求异常
}
