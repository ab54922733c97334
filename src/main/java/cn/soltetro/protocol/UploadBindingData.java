/*
 * Builds the parameter string for binding a device to, or unbinding it from, the current user. The
 * device and a bind flag are fixed at construction; getUploadString reads the user from
 * TuuUserManager each time, so uid depends on the flag while token, sex and mobile come from that
 * user. getProvince is a static province lookup with a fixed default.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;

import cn.soltetro.tuyouyou.bean.GoloDeviceBean;
import cn.soltetro.tuyouyou.bean.UserBean;
import cn.soltetro.tuyouyou.manager.TuuUserManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LocationKeeper;

import fm.toyoyo.speaker.bean.LocationItem;

import java.io.Serializable;

/**
 * 官方登陆-绑定设备
 */
public class UploadBindingData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uid;// 用户ID
    private String tsn;// 设备ID
    private String ptn;// token
    private String appid;// appid
    private String cde;// 客户端设备码
    private String usx;// 性别

    private GoloDeviceBean deviceBean;

    private boolean bindDevice;


    /**
     * bindDevice picks between sending the user id (true) and an empty uid (false).
     */
    public UploadBindingData(GoloDeviceBean deviceBean, boolean bindDevice) {
        this.deviceBean = deviceBean;
        this.bindDevice = bindDevice;
    }

    public String getUploadString()
    {
        LocationItem.getInstance();
        // Both a user in TuuUserManager and a non-null deviceBean are needed here, since token,
        // sex, mobile and sn are read from them.
        UserBean userBean = TuuUserManager.getInstance().getUser();
        StringBuffer sb = new StringBuffer();
        // When bindDevice is false, uid is sent empty but token, sex and mobile are still sent.
        if (bindDevice) {
            CommUtils.addParam(sb, "uid", userBean.getUser_id());
        } else {
            CommUtils.addParam(sb, "uid", "");
        }
        CommUtils.addParam(sb, "tsn", deviceBean.getSn());
        CommUtils.addParam(sb, "ptn", userBean.getToken());
        CommUtils.addParam(sb, "cde", "");
        // appid is a fixed value, the same as the aid sent by UploadAuthorizationData.
        CommUtils.addParam(sb, "appid", "3621");
        CommUtils.addParam(sb, "usx", userBean.getSex());
        CommUtils.addParam(sb, "fsp", userBean.getMobile());

        return sb.toString();

    }

    /**
     * Tries the custom province, then the located province, then falls back to "北京市" when both are
     * empty.
     */
    public static String getProvince()
    {
        String prov = LocationKeeper.getCustomProvince();
        if (TextUtils.isEmpty(prov))
        {
            prov = LocationItem.getInstance().getProvince();
        }
        if (TextUtils.isEmpty(prov))
        {//默认为北京用户
            prov = "北京市";
        }
        return prov;
    }
}
