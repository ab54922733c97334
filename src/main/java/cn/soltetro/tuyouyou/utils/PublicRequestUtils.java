/*
 * Builds and sends three kinds of group-edit request for the signed-in user and current device.
 * Each method reads the user and current device from the user manager and sends nothing when
 * either is missing. It then swaps null strings for empty ones, fills the request and passes it to
 * NetManager with the caller's listener. The three methods differ in request type and in whether
 * the request carries the remark, the auth value or both.
 */
package cn.soltetro.tuyouyou.utils;

import android.content.Context;

import cn.soltetro.tuyouyou.bean.GoloDeviceBean;
import cn.soltetro.tuyouyou.bean.UserBean;
import cn.soltetro.tuyouyou.manager.TuuUserManager;
import cn.soltetro.tuyouyou.requestbean.ReviseGroupAuthCodeRequest;
import cn.soltetro.tuyouyou.requestbean.ReviseGroupInfoRequest;
import cn.soltetro.tuyouyou.requestbean.ReviseGroupRemarkRequest;

import engine.net.NetManager;
import engine.net.RequestDataListener;

public class PublicRequestUtils {
	/**
     * 修改分组信息
     * @param context
     * @param _tid 分组id
     * @param _auth 角色名称
     * @param _remark 分组名称
     * @param requestDataListener
     */
    public static void requestReviseGroupInfo(Context context,int _tid,String _auth,
			String _remark,RequestDataListener requestDataListener) {
        ReviseGroupInfoRequest reviseGroupInfoRequest = new ReviseGroupInfoRequest();
        UserBean ub = TuuUserManager.getInstance().getUser();
        GoloDeviceBean currentDevice = TuuUserManager.getInstance().getCurrentDevice();
        // With no user or no current device the method returns silently and requestDataListener is
        // never called.
        if(ub != null && currentDevice != null) {
            String ouid = ub.getUser_id() ;
            // uid comes from the current device, whereas ouid and token come from the user.
            int uid = currentDevice.getUid();
            String token = ub.getToken();
            String auth = _auth;
            String remark = _remark;
            
            // Null values become empty strings, so these request fields are never set to null.
            if(ouid == null) {
                ouid = "";
            }
            if(token == null) {
                token = "";
            }
            if(auth == null) {
                auth = "";
            }
            if(remark == null) {
                remark = "";
            }
            
            reviseGroupInfoRequest.setOuid(ouid);
            reviseGroupInfoRequest.setToken(token);
            reviseGroupInfoRequest.setUid(uid);
            // _tid is sent exactly as given, with no range check.
            reviseGroupInfoRequest.setTid(_tid);
            reviseGroupInfoRequest.setRemark(remark);
            reviseGroupInfoRequest.setAuth(auth);
            
            // The request goes to the NetManager instance for this context together with the
            // caller's listener; the second argument is passed as null and nothing is returned
            // here.
            NetManager.getInstance(context).requestDefault(reviseGroupInfoRequest, null, requestDataListener);
        } 
    }
    /**
     * 修改分组名称
     * @param context
     * @param _tid 分组id
     * @param _auth 角色名称
     * @param _remark 分组名称
     * @param requestDataListener
     */
    public static void requestReviseGroupRemark(Context context,int _tid,String _auth,
    		String _remark,RequestDataListener requestDataListener) {
    	// Same flow as requestReviseGroupInfo, but only the remark is set on the request, so only
    	// remark gets a null check among the caller's strings.
    	ReviseGroupRemarkRequest reviseGroupInfoRequest = new ReviseGroupRemarkRequest();
    	UserBean ub = TuuUserManager.getInstance().getUser();
    	GoloDeviceBean currentDevice = TuuUserManager.getInstance().getCurrentDevice();
    	if(ub != null && currentDevice != null) {
    		String ouid = ub.getUser_id() ;
    		int uid = currentDevice.getUid();
    		String token = ub.getToken();
    		String auth = _auth;
    		String remark = _remark;
    		
    		if(ouid == null) {
    			ouid = "";
    		}
    		if(token == null) {
    			token = "";
    		}
    		if(remark == null) {
    			remark = "";
    		}
    		
    		reviseGroupInfoRequest.setOuid(ouid);
    		reviseGroupInfoRequest.setToken(token);
    		reviseGroupInfoRequest.setUid(uid);
    		reviseGroupInfoRequest.setTid(_tid);
    		reviseGroupInfoRequest.setRemark(remark);
    		
    		NetManager.getInstance(context).requestDefault(reviseGroupInfoRequest, null, requestDataListener);
    	} 
    }
    /**
     * 修改分组角色名称
     * @param context
     * @param _tid 分组id
     * @param _auth 角色名称
     * @param _remark 分组名称
     * @param requestDataListener
     */
    public static void requestReviseGroupAuthCode(Context context,int _tid,String _auth,
            String _remark,RequestDataListener requestDataListener) {
        // Same flow again, this time setting auth but not remark on the request.
        ReviseGroupAuthCodeRequest reviseGroupInfoRequest = new ReviseGroupAuthCodeRequest();
        UserBean ub = TuuUserManager.getInstance().getUser();
        GoloDeviceBean currentDevice = TuuUserManager.getInstance().getCurrentDevice();
        if(ub != null && currentDevice != null) {
            String ouid = ub.getUser_id() ;
            int uid = currentDevice.getUid();
            String token = ub.getToken();
            String auth = _auth;
            String remark = _remark;
            
            if(ouid == null) {
                ouid = "";
            }
            if(token == null) {
                token = "";
            }
            if(auth == null) {
                auth = "";
            }
            
            reviseGroupInfoRequest.setOuid(ouid);
            reviseGroupInfoRequest.setToken(token);
            reviseGroupInfoRequest.setUid(uid);
            reviseGroupInfoRequest.setTid(_tid);
            reviseGroupInfoRequest.setAuth(auth);
            
            NetManager.getInstance(context).requestDefault(reviseGroupInfoRequest, null, requestDataListener);
        } 
    }
}
