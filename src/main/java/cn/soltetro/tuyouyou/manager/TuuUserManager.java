/*
 * Keeps the logged-in user, the user's device list and the chosen playback device in preferences
 * through PrefUtils, and caches the device list in memory in goloList. Login, device-list and
 * online-status requests go out through NetManager with this object as listener. resultCallBack
 * picks a branch by the request's action string, then stores the user, replaces and saves the
 * device list, or records online devices. Device reads check memory first, then the stored
 * "devicelistjson" JSON, and only then ask the server, so getGoloList can return null until the
 * callback arrives. exitLogin clears the stored keys and in-memory lists but keeps the last login
 * name.
 */
package cn.soltetro.tuyouyou.manager;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.soltetro.protocol.AccountMoneyData;
import cn.soltetro.protocol.AuthorizationUploadProtocol;
import cn.soltetro.protocol.BindingUploadProtocol;
import cn.soltetro.protocol.UploadAuthorizationData;
import cn.soltetro.protocol.UploadBindingData;
import cn.soltetro.tuyouyou.bean.GoloDeviceBean;
import cn.soltetro.tuyouyou.bean.UserBean;
import cn.soltetro.tuyouyou.bean.WifiBean;
import cn.soltetro.tuyouyou.requestbean.BindingInfoRequestData;
import cn.soltetro.tuyouyou.requestbean.DeviceStateRequest;
import cn.soltetro.tuyouyou.requestbean.LoginRequestData;
import cn.soltetro.tuyouyou.responsebean.LoginResponseData;
import cn.soltetro.tuyouyou.utils.EncryptUtil;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.ObjectUtils;
import cn.soltetro.utils.PrefUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import engine.net.HttpTypeEnum;
import engine.net.NetManager;
import engine.net.RequestDataListener;
import engine.net.ReturnDataClassTypeEnum;
import engine.net.TaskInfo;

import fm.toyoyo.speaker.lib.SolteTroApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TuuUserManager implements RequestDataListener{

	/**
	 * Built lazily by getInstance and dropped by release; the next getInstance then creates a
	 * fresh instance with empty in-memory state.
	 */
	private static TuuUserManager gInstance;

	/**
	 * Null means not loaded yet, which getGoloList and getCurrentDevice take as the cue to read
	 * the stored JSON.
	 */
	public ArrayList<GoloDeviceBean> goloList;
	public ArrayList<WifiBean> wifiList;
	
	/**
	 * Holds beans with only the uid set, built from online-status replies; getOnlineDeviceList
	 * matches them to goloList by uid.
	 */
	private ArrayList<GoloDeviceBean> onLineList = new ArrayList<GoloDeviceBean>();//在线列表
	
	public static TuuUserManager getInstance() {
		if (gInstance == null) {
			gInstance = new TuuUserManager();
		}
		return gInstance;
	}
	
	//登录成功后将数据保存在本地
	public void saveUserToLocal(UserBean user){
		// A null user leaves both stored keys unchanged.
		if(user!=null){
			// The whole bean is stored, including the token that resultCallBack copies in, so
			// getUser and isLogin can rebuild it.
			String content = JSONObject.toJSONString(user);
			//保存用户token等信息
			PrefUtils.setPrefString(SolteTroApplication.mContext, "userjson", content);
			//保存登录用户名
			PrefUtils.setPrefString(SolteTroApplication.mContext, "registname",user.getMobile());
		}
	}
	
	public void requestUser(Context context,String loginkey,String pwd){
		LoginRequestData requestData = new LoginRequestData();
		requestData.setLoginkey(loginkey);
		requestData.setPassword(pwd);
		// The reply arrives later in resultCallBack; nothing is stored here.
		NetManager.getInstance(context).requestDefault(requestData, LoginResponseData.class, this);
	}
	
	public UserBean getUser(){
		UserBean bean = null;
		String content = PrefUtils.getPrefString(SolteTroApplication.mContext, "userjson", "");
		if(!TextUtils.isEmpty(content)){
			bean = JSONObject.parseObject(content, UserBean.class);
		}else{
			bean = new UserBean();
		}
		return bean;
	}
	
	public boolean isLogin(){
		boolean flg = false;
		UserBean bean = null;
		String content = PrefUtils.getPrefString(SolteTroApplication.mContext, "userjson", "");
		// Login state depends only on a non-empty, parseable "userjson" value; the token itself is
		// never checked.
		if(!TextUtils.isEmpty(content)){
			bean = JSONObject.parseObject(content, UserBean.class);
			if(bean!=null){
				flg = true;
			}
		}
		return flg;
	}
	
	public ArrayList<GoloDeviceBean> getGoloList(){
		if(goloList == null){//先从本地获取
			// getLocalDeviceList returns null when nothing is stored, so the server is asked only
			// when neither memory nor preferences hold a list.
			goloList = getLocalDeviceList();
		}
		if(goloList == null){//访问服务端
			// The request is asynchronous, so this call still returns null and resultCallBack
			// fills goloList later.
			requestDeviceList();
		}
		return goloList;
	}
	
	//请求用户的所有设备
	public void requestDeviceList() {
		BindingInfoRequestData requestData = new BindingInfoRequestData();
		// Each getUser call re-parses the stored JSON; the user id string is turned into an int by
		// CommUtils.
		requestData.setOuid(CommUtils.convert2int(getUser().getUser_id()));
		requestData.setToken(getUser().getToken());
		Context context = SolteTroApplication.mContext;
		// Asks for a list of GoloDeviceBean over HTTP GET, delivered to resultCallBack.
		NetManager.getInstance(context).requestCustom(requestData, GoloDeviceBean.class, this,HttpTypeEnum.get, ReturnDataClassTypeEnum.list, true);
	}
	
	//保存当前播放的设备sn到本地
	public void saveCurrentDeviceToLocal(String sn){
		//把上次播放的设备的sn保存在本地
		GoloDeviceBean lastBean = getCurrentDevice();
		// The old current device is stored as the last one before being replaced, so
		// getCurrentDevice can fall back to it if the new sn is not in the list.
		if(lastBean!=null){
			PrefUtils.setPrefString(SolteTroApplication.mContext, "lastdevicesn", lastBean.getSn());
		}
		
		//将最新播放设备的sn保存在本地
		PrefUtils.setPrefString(SolteTroApplication.mContext, "devicesn", sn);
	}
	
	//获得当前播放的设备
	public GoloDeviceBean getCurrentDevice(){
		GoloDeviceBean bean = null;
		//获取播放设备的sn
		String tag = PrefUtils.getPrefString(SolteTroApplication.mContext, "devicesn", "");
		//从设备列表在匹配播放设备的sn
		if(goloList == null){
			goloList = getLocalDeviceList();
		}
		//没有设备列表则返回null
		if(goloList==null || goloList.size()==0){
			return null;
		}
		// Selection order is stored devicesn, then lastdevicesn, then the first device. Example:
		// list [A,B], devicesn "C", lastdevicesn B's sn gives B, and devicesn stays "C". If
		// lastdevicesn were empty it would give A and store A's sn.
		for(GoloDeviceBean gb : goloList){
			// An empty stored sn matches no device.
			if(!TextUtils.isEmpty(tag)){
				if(gb.getSn().equals(tag)){
					bean = gb;
					break;
				}
			}
		}

		if(bean == null){//没有找到当前播放的设备,则重置播放设备至上次播放的设备
			boolean flg = false;
			String lastSn = PrefUtils.getPrefString(SolteTroApplication.mContext, "lastdevicesn", "");
			for(GoloDeviceBean gb : goloList){
				if(!TextUtils.isEmpty(lastSn)){
					if(gb.getSn().equals(lastSn)){
						bean = gb;
						flg = true;
						break;
					}
				}
			}
			// flg and bean are set together, so this means no fallback matched; only this branch
			// rewrites devicesn.
			if(!flg && bean == null){
				bean = goloList.get(0);
				//保存播放设备的sn
				PrefUtils.setPrefString(SolteTroApplication.mContext, "devicesn", bean.getSn());
			}
		}
		return bean;
	}
	
	public void saveDeviceListJsonToLocal(String json){
		PrefUtils.setPrefString(SolteTroApplication.mContext, "devicelistjson", json);
	}
	
	private ArrayList<GoloDeviceBean> getLocalDeviceList(){
		ArrayList<GoloDeviceBean> mList = new ArrayList<GoloDeviceBean>();
		String json = PrefUtils.getPrefString(SolteTroApplication.mContext, "devicelistjson", "");
		if(!TextUtils.isEmpty(json)){
			// Expects an object whose "data" key holds the array, the same shape remove writes.
			// Each element goes back to a string and is parsed into a bean.
			JSONObject obj = JSONObject.parseObject(json);
			JSONArray jsonAry = obj.getJSONArray("data");
			
			for(int i = 0; i < jsonAry.size(); i++){
				JSONObject jsonObj = jsonAry.getJSONObject(i);
				String jsonString = jsonObj.toJSONString();
				GoloDeviceBean item = JSONObject.parseObject(jsonString, GoloDeviceBean.class);
				mList.add(item);
			}
			return mList;
		}else{//本地没有保存设备列表
			// Returns null, not an empty list, when nothing is stored; a stored empty array gives
			// an empty list instead.
			return null;
		}
	}
	
	//删除设备
	public ArrayList<GoloDeviceBean> remove(GoloDeviceBean bean) {
		//判断本地设备列表中是否有这个设备
		getGoloList();
		// The getGoloList call above only loads goloList; if it had to ask the server, the list is
		// still null and nothing is removed.
		if(goloList != null && goloList.size() != 0){
			int index = isExist(goloList, bean);
			if(index!=-1){//如果存在进行删除
				// Only the first device with the same uid is removed.
				goloList.remove(index);

				//将删除元素后设备列表保存到本地
				Map<String,Object> map = new HashMap<String, Object>();
				// Wrapped under "data" so getLocalDeviceList can read it back.
				map.put("data", goloList);
				String jsonStr = JSON.toJSONString(map);
				saveDeviceListJsonToLocal(jsonStr);
			}
		}
		return goloList;
	}

	//退出登录
	public void exitLogin() {
		//记住当前登录的用户名
		PrefUtils.setPrefString(SolteTroApplication.mContext, "registname", getUser().getMobile());

		// registname is rewritten first, from the user still stored, so the login name survives
		// the clearing below for getRegistName.
		PrefUtils.setPrefString(SolteTroApplication.mContext, "userjson", "");
		PrefUtils.setPrefString(SolteTroApplication.mContext, "devicesn", "");
		PrefUtils.setPrefString(SolteTroApplication.mContext, "devicelistjson", "");
		PrefUtils.setPrefString(SolteTroApplication.mContext, "userpwd", "");
		PrefUtils.setPrefString(SolteTroApplication.mContext, "lastdevicesn", "");
		
		PrefUtils.setPrefString(SolteTroApplication.mContext, "accountmoney", "");
		//清除上个用户的设备列表和在线列表
		goloList = null;
		// goloList is nulled so the next reads reload from the now-empty preferences.
		onLineList.clear();
		
		clearSearchHistory();
		deleteHeaderPicFile();
		//清除上个用户的广告信息
		AdManager.getInstance().release();
		
		RedDotManager.getInstance().release();

		//清空Activity列表
		SolteTroApplication.activitys.clear();

	}
	
	private void clearSearchHistory() {
		ArrayList<String> histotryList = new ArrayList<String>();

		String savePath = new StringBuilder()
		.append(FileUtils.getAppBasePath())
		.append("searchHistory.dat").toString();
		Object serObj = ObjectUtils.loadObjectData(savePath);
		// The history file is overwritten with an empty list only if it could be loaded; a missing
		// or unreadable file is left alone.
		if (serObj != null) {
			ObjectUtils.saveObjectData(histotryList,savePath);
		}
	}

	public void saveUserPwdToLocal(String pwd){
		// Stored Base64-encoded by EncryptUtil; getUserPwd decodes it.
		String pwdBase64 = EncryptUtil.strToBase64Str(pwd);
		PrefUtils.setPrefString(SolteTroApplication.mContext, "userpwd", pwdBase64);
	}
	
	public String getUserPwd(){
		String pwd = PrefUtils.getPrefString(SolteTroApplication.mContext, "userpwd", "");
		// A missing or empty value returns "" without decoding.
		if(TextUtils.isEmpty(pwd)){
			pwd = "";
		}else{
			pwd = EncryptUtil.base64StrToStr(pwd);
		}
		return pwd;
	}
	
	
	public void setHeaderPicName(String headerPicName){
		//删除之前的头像文件
		if(!TextUtils.isEmpty(getHeaderPicPath())){
			deleteHeaderPicFile();
		}
		
		// The path is the upload-image folder, "/", the name and ".png"; for name "a1" that gives
		// folder/a1.png. Any previous file was deleted first, so only one header picture stays on
		// disk.
		PrefUtils.setPrefString(SolteTroApplication.mContext, "headerpath", new StringBuilder().append(SolteTroApplication.gFileFolderUpImage).append("/").append(headerPicName).append(".png").toString());
	}
	
	public String getHeaderPicPath(){
		return PrefUtils.getPrefString(SolteTroApplication.mContext, "headerpath", "");
	}
	
	private void deleteHeaderPicFile() {
		String filePath = getHeaderPicPath();
		if(!TextUtils.isEmpty(filePath)){
			File headerPicFile = new File(filePath);
			if(headerPicFile.exists()){
				// The delete result is ignored; the stored path is cleared whether or not the file
				// existed, so getHeaderPicPath then returns "".
				headerPicFile.delete();
			}
			PrefUtils.setPrefString(SolteTroApplication.mContext, "headerpath", "");
		}
	}
	
	
	/**
	 * 设备在线状态验证
	 */
	public void requestDeviceState(Context context){
		// Cleared first so the list reflects only this round; with no devices it returns right
		// after clearing. Each device gets one request, and each online reply adds to onLineList
		// in resultCallBack.
		onLineList.clear();
		if(goloList == null || goloList.size() == 0) return;
		for(GoloDeviceBean bean : goloList){
			DeviceStateRequest request = new DeviceStateRequest();
			request.setUid(bean.getUid());
			NetManager.getInstance(context).requestDefault(request, null, this);
		}
	}
	
	public int isExist(ArrayList<GoloDeviceBean> list ,GoloDeviceBean bean) {
		if(list==null||list.size()==0||bean==null) return -1;
		for(int i = 0 ; i < list.size() ; i++){
			// Returns the index of the first element with the same uid, or -1 for null or empty
			// input or no match.
			if(bean.getUid() == list.get(i).getUid()) return i;
		}
		return -1;
	}
	
	/**
	 * 获得在线设备的列表
	 */
	public ArrayList<GoloDeviceBean> getOnlineDeviceList(){
		ArrayList<GoloDeviceBean> onbeans = new ArrayList<GoloDeviceBean>();
		// Reads goloList directly, so it must be loaded first. The result keeps goloList's order
		// and full beans; onLineList only supplies the uids.
		for(GoloDeviceBean t : goloList){
			if(isExist(onLineList, t)!=-1){
				onbeans.add(t);
			}
		}
		return onbeans;
	}

	/**
	 * 查找wifi在列表中的位置，condition为0时按名称比较，否则按id比较
	 */
	public int isExist(ArrayList<WifiBean> list, WifiBean bean, int condition) {
		if(list==null||list.size()==0||bean==null) return -1;
		for(int i = 0 ; i < list.size() ; i++){
			// A condition of 0 compares names with equals; any other value compares ids.
			if(condition == 0){
				if(bean.getName().equals(list.get(i).getName())) return i;
			}else{
				if(bean.getId() == list.get(i).getId()) return i;
			}
		}
		return -1;
	}

	@Override
	public void resultCallBack(TaskInfo taskInfo) {
		// Picks a branch by the request's action string; a non-zero code is ignored in every
		// branch.
		String action = taskInfo.getRequestModel().getAction();
		if("getuserbindinginfo".equals(action)){//获取设备列表
			if(taskInfo.getCode()==0){
				// Replaces the cached list and saves the raw reply JSON, which getLocalDeviceList
				// later reads from its "data" array.
				goloList = (ArrayList<GoloDeviceBean>) taskInfo.getReturnModel();
				saveDeviceListJsonToLocal(taskInfo.getReturnJson());
			}
		}else if("userlogin".equals(action)){//用户登录
			if(taskInfo.getCode()==0){
				LoginResponseData responseData = (LoginResponseData) taskInfo.getReturnModel();
				UserBean user = responseData.getUser();
				//将必要的信息拷贝到user bean中
				user.setToken(responseData.getToken());
				
				//保存用户信息
				saveUserToLocal(user);
				
				responseData.getXmpp();
				
			}
		
		}else if("getonlinestatus".equals(action)){//获取在线状态
			if(taskInfo.getCode()==0){
				JSONObject jsonObject = JSONObject.parseObject(taskInfo.getReturnJson());
				JSONObject data = jsonObject.getJSONObject("data");
				int onLineStates = data.getInteger("isonline");
				// Only isonline 1 counts as online. Each such reply adds a uid-only bean and posts
				// NOTIFY_DEVICE_ONLINE_STATE so listeners can re-read getOnlineDeviceList.
				if(onLineStates == 1){
					GoloDeviceBean bean = new GoloDeviceBean();
					// The uid is taken from the original request model, since the reply is read
					// only for isonline.
					DeviceStateRequest requestData = (DeviceStateRequest) taskInfo.getRequestModel();
					bean.setUid(requestData.getUid());
					onLineList.add(bean);
					MessageNotifyManager.getInstance(SolteTroApplication.mContext).sendMessageEmpty(MessageNotifyManager.NOTIFY_DEVICE_ONLINE_STATE);
				}
				
			}
		}
	}

	/**
	 * 设备的状态上推给自有服务器
	 * 
	 * @param bean
	 * @param mHandler
	 * @param bindDevice
	 */
	public void uploadDeviceInfoToYT(GoloDeviceBean bean,
			Handler mHandler,boolean bindDevice) {
		UploadBindingData upload = new UploadBindingData(bean,bindDevice);
		// The caller's Handler goes to the protocol, not to this class, so resultCallBack does not
		// see this upload.
		BindingUploadProtocol protocol = new BindingUploadProtocol(null, upload, mHandler, null);
		protocol.refresh(upload);
	}

	/**
	 * 注册的关键数据上传到服务器
	 * 
	 * @param userBean
	 * @param mHandler
	 */
	public void uploadRegisteInfoToYT(UserBean userBean, Handler mHandler) {
		UploadAuthorizationData upload = new UploadAuthorizationData(userBean);
		// As with the device upload, the caller's Handler goes to the protocol and this class
		// keeps no result.
		AuthorizationUploadProtocol protocol = new AuthorizationUploadProtocol(null, upload, mHandler, null);
		protocol.refresh(upload);
	}
	
	public String getRegistName(){
		return PrefUtils.getPrefString(SolteTroApplication.mContext, "registname", "");
	}
	
	public void saveAccountMoney(AccountMoneyData data){
		if(data != null){
			// Read back by getAccountMoney, which returns null once exitLogin has cleared the
			// value.
			String content = JSON.toJSONString(data);
			PrefUtils.setPrefString(SolteTroApplication.mContext, "accountmoney", content);
		}
	}
	
	public AccountMoneyData getAccountMoney(){
		AccountMoneyData data = null;
		String content = PrefUtils.getPrefString(SolteTroApplication.mContext, "accountmoney", "");
		if(!TextUtils.isEmpty(content)){
			data = JSON.parseObject(content, AccountMoneyData.class);
		}
		return data;
	}
	
	public void release(){
		// Drops the cache and the singleton but leaves every stored preference, unlike exitLogin.
		goloList = null;
		gInstance = null;
	}
	
	public String getQuickRechargeUn() {
		return "20000000000";
	}
	
	/** 快捷充值账号 */
	private String quickRechargeTsn = "";
	/**
	 * 获取快捷充值的设备序列号
	 * @return
	 */
	public String getQuickRechargeTsn() {
		// Held only in memory, so it starts empty and is lost when release drops the instance.
		return quickRechargeTsn;
	}

	public void setQuickRechargeTsn (String tsn) {
		quickRechargeTsn = tsn;
	}
	
}
