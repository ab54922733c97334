package cn.soltetro.protocol;

import android.text.TextUtils;

import cn.soltetro.tuyouyou.bean.UserBean;
import cn.soltetro.tuyouyou.manager.TuuUserManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LocationKeeper;

import fm.toyoyo.speaker.bean.LocationItem;

import java.io.Serializable;

/**
 * Holds a UserBean and turns it into the authorization parameter string. getUploadString fills
 * most keys with empty strings and a fixed aid, and takes upt, fsp and uid from the user and pwd
 * from TuuUserManager. getProvince is static and works apart from any instance, using a three-step
 * fallback for the province name.
 */
public class UploadAuthorizationData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cne;
    private UserBean user;
    private String fsa;
    private String djd;
    private String fax;
    private String aid;
    private String oep;
    private String lg;
    private String ln;
    private String cr;
    private String ce;
    private String uid;
    private String ubd;
    private String cde;
    private String spe;
    private String pag;
    private String fsp;
    private String twork;
    private String pr;
    private String upt;
    private String ct;
    private String un;
    private String pn;


    /**
     * The user is the only source of upt, fsp and uid, so it must be non-null before
     * getUploadString is called.
     */
    public UploadAuthorizationData(UserBean user)
    {
        this.user = user;
    }

    public String getUploadString()
    {
        LocationItem.getInstance();
        StringBuffer sb = new StringBuffer();

        // Empty values are still added, so these keys are sent even though they carry nothing.
        CommUtils.addParam(sb, "cde", "");
        CommUtils.addParam(sb, "aid", "3621");
        CommUtils.addParam(sb, "djd", "");
        CommUtils.addParam(sb, "spe","");
        CommUtils.addParam(sb, "pag","");
        CommUtils.addParam(sb, "twork","");
        // upt takes the user's face URL and fsp takes the user's mobile number.
        CommUtils.addParam(sb, "upt", user.getFace_url());
        CommUtils.addParam(sb, "fsp", user.getMobile());
        CommUtils.addParam(sb, "oep", "");
        CommUtils.addParam(sb, "fax", "");
        CommUtils.addParam(sb, "fsa", "");
        CommUtils.addParam(sb, "cne", "");
        CommUtils.addParam(sb, "ubd", "");
        CommUtils.addParam(sb, "uid",user.getUser_id());
        // The password comes from TuuUserManager, not from the stored user object.
        CommUtils.addParam(sb, "pwd",TuuUserManager.getInstance().getUserPwd());

        return sb.toString();

    }

    /**
     * Tries the custom province first, then the located province, then a fixed default. Example:
     * with no custom province and an empty located province, it returns "北京市".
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
