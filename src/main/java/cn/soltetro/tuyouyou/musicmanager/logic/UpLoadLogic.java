/*
 * Runs one shared device connection and a queue of files to upload to it, turning socket and
 * network-scan callbacks into its own events for listeners. Connecting first tries a fixed
 * address; on failure it switches to a NetWorkUtils scan and tries each found address in turn
 * until a handshake succeeds. Uploads go one file at a time: addMusic and completionUpload pick
 * the next waiting item, and chunk reports update its progress until the last chunk starts the
 * next one. A two-second heartbeat runs while idle.
 */
package cn.soltetro.tuyouyou.musicmanager.logic;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.soltetro.tuyouyou.musicmanager.entity.Music;
import cn.soltetro.tuyouyou.musicmanager.socket.SocketLogic;
import cn.soltetro.tuyouyou.musicmanager.tools.NetWorkUtils;
import cn.soltetro.tuyouyou.musicmanager.tools.PropertyListener;
import cn.soltetro.tuyouyou.musicmanager.tools.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 大数据传输逻辑层
 *
 */
public class UpLoadLogic extends BaseLogic implements PropertyListener {

    /**
     * Created lazily by getInstance and cleared by instanceDestory.
     */
    private static UpLoadLogic mUpLoadLogic;

    private SocketLogic socketLogic;

    /**
     * Most event ids below are fired with a string status: "0" for success, "-1" for failure, and
     * for some "1" in a special case, such as a missing file or an empty list.
     */
    public static final int ADD_WIFI = 8;

    public static final int ADD_UPLOAD_FILE = 7;

    /**
     * 删除上传文件
     */
    public static final int DELETE_MUSIC = 6;

    /**
     * 连接设备
     */
    public static final int CONNECTION_DEVICE = 5;

    /**
     * 获取设备音乐文件列表
     */
    public static final int GET_DEVICE_LIST = 4;

    /**
     * Fired with no argument each time one file finishes; REFRESH and ALL_COMPLETION are also
     * fired without arguments.
     */
    public static final int SINGLE_COMPLETION = 3;

    /**
     * 全部文件上传完成
     */
    public static final int ALL_COMPLETION = 1;

    /**
     * 更新上传进度
     */
    public static final int REFRESH = 2;
    /**
     * 判断网络是否可用
     */
    public static final int IS_NETWORK_ACCESSIBLE = 9;

    /**
     * Set by a successful handshake or connection event, and cleared by destoryConnection.
     */
    public boolean isConnection;

    /**
     * When true, device lookup uses the network scan and its address list instead of the fixed
     * address.
     */
    public boolean isConnectionWiFiHot;

    // 解码
    private boolean decode = false;

    /**
     * The one queued item in state 1 that is being sent, or null when nothing is sending.
     */
    private Music uploadMusic;
    /**
     * Set by destory; it stops reconnect attempts on connection errors and makes isCompletionAll
     * tear down instead of refreshing.
     */
    public boolean closeConnection;
    /**
     * 心跳定时器
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * 设备SN
     */
    private String sn_number;

    /**
     * Candidate addresses from the last scan, taken from the front, one per handshake attempt.
     */
    private List<String> ips = new ArrayList<String>();

    private NetWorkUtils netWorkUtils;

    /**
     * Upload queue, kept sorted by Music.compareTo; deviceMusics is the list last read from the
     * device, merged by key_id.
     */
    private List<Music> upLoadMusics = new ArrayList<Music>();
    private List<Music> deviceMusics = new ArrayList<Music>();

    /**
     * Registers for the socket actions handled in onMessageReceive and for scan results, which
     * arrive as event 1.
     */
    private UpLoadLogic() {
        socketLogic = new SocketLogic();
        socketLogic.addListener(this, SocketLogic.ACTION_DATA, SocketLogic.ACTION_REQUEST_DATA,
                SocketLogic.ACTION_MEDIA_LIST, SocketLogic.ACTION_HANDSHAKE, SocketLogic.EVENT_CONNECTION,
                SocketLogic.ACTION_DELETE, SocketLogic.ACTION_ADD_WIFI);
        netWorkUtils = new NetWorkUtils();
        netWorkUtils.addListener(this, 1);
    }

    public static UpLoadLogic getInstance() {
        if (mUpLoadLogic == null) {
            mUpLoadLogic = new UpLoadLogic();
        }
        return mUpLoadLogic;
    }

    public boolean isDecode() {
        return decode;
    }

    /**
     * 检测设备
     */
    public void checkDevice(String sn_number) {
        // Ignored for an empty serial or while already connected. The serial is stored for retries
        // from onMessageReceive, and the outcome arrives later as ACTION_HANDSHAKE or
        // EVENT_CONNECTION.
        if (Utils.isEmpty(sn_number)) {
            return;
        }
        this.sn_number = sn_number;
        if (!isConnection) {
            if (!isConnectionWiFiHot) {
                socketLogic.checkDevice("9716" + this.sn_number,
                        "192.168.43.1");
            } else {// wifi查找设备
                netWorkUtils.scan();
            }
        }
    }

    public boolean isConnectWiFiHot() {
        return isConnectionWiFiHot;
    }

    /**
     * 上传媒体内容
     */
    private void upload() {
        // Does nothing when no item is current.
        if (uploadMusic != null) {
            socketLogic.uploadMedia(uploadMusic);
        }
    }

    /**
     * Results arrive through ACTION_MEDIA_LIST; an IOException while sending is reported at once
     * as GET_DEVICE_LIST "-1".
     */
    public void getMediaList() {
        try {
            socketLogic.getMediaList();
        } catch (IOException e1) {
            e1.printStackTrace();
            fireEvent(GET_DEVICE_LIST, "-1");
        }
    }

    private String deleteIds;

    /**
     * key_ids is a comma-separated list of decimal ids, kept so that the ACTION_DELETE reply can
     * remove those entries from deviceMusics.
     */
    public void deleteMusic(String key_ids) {
        this.deleteIds = key_ids;
        socketLogic.deleteMedia(key_ids);
    }

    public void addWifi(String wifi_name, String wifi_psw) {
        socketLogic.addWifi(wifi_name, wifi_psw);
    }

    public List<Music> getDeviceMusics() {
        return deviceMusics;
    }

    public boolean isContain(Music music) {
        return upLoadMusics.contains(music);
    }

    /**
     * Linear search of the upload queue by key_id; returns null when the id is absent or the queue
     * is empty.
     */
    public Music get4Id(int key_id) {
        if (!isEmpty()) {
            Music music = null;
            for (Iterator<Music> i = upLoadMusics.iterator(); i.hasNext(); ) {
                music = i.next();
                if (music.getKey_id() == key_id) {
                    return music;
                }
            }
        }
        return null;
    }

    /**
     * 上传的文件列表为空
     */
    public boolean isEmpty() {
        return upLoadMusics == null || upLoadMusics.isEmpty();
    }

    /**
     * 服务器文件列表为空
     */
    public boolean isEmptyDevice() {
        return deviceMusics == null || deviceMusics.isEmpty();
    }

    /**
     * An item already queued with the same key_id is ignored and fires no event. A missing file
     * fires ADD_UPLOAD_FILE "1" and is not queued. Otherwise the item is added and the queue
     * re-sorted, and every item not done (3) or sending (1) is marked waiting (2). If nothing is
     * sending, the first waiting item in sort order starts, and then ADD_UPLOAD_FILE "0" fires.
     */
    public void addMusic(Music music) {
        if (!isContain(music)) {
            if (isEmpty()) {
                upLoadMusics = new ArrayList<Music>();
            }
            File file = new File(music.getFilePath());
            if (file.exists()) {
                upLoadMusics.add(music);
                Collections.sort(upLoadMusics);
                int count = upLoadMusics.size();
                for (int i = 0; i < count; i++) {
                    if (upLoadMusics.get(i).state != 3
                            && upLoadMusics.get(i).state != 1) {
                        upLoadMusics.get(i).state = 2;
                    }
                }
                if (uploadMusic == null) {
                    for (int i = 0; i < count; i++) {
                        if (upLoadMusics.get(i).state == 2) {
                            upLoadMusics.get(i).state = 1;
                            uploadMusic = upLoadMusics.get(i);
                            break;
                        }
                    }
                    upload();
                }
            } else {// 不存在文件
                fireEvent(ADD_UPLOAD_FILE, "1");
                return;
            }
            fireEvent(ADD_UPLOAD_FILE, "0");
            return;
        }
    }

    /**
     * The item being sent cannot be removed and gives false; otherwise its state and progress are
     * reset and it leaves the queue if present. A null argument returns true.
     */
    public boolean remove(Music music) {
        if (music != null) {
            if (music.state == 1) {
                return false;
            }
            music.state = 0;
            music.packageSize = 0;
            if (isContain(music)) {
                upLoadMusics.remove(music);
            }
        }
        return true;
    }

    /**
     * Marks the current item done and starts the first waiting item in queue order; when none is
     * waiting, uploadMusic stays null and upload does nothing.
     */
    public void completionUpload() {
        if (uploadMusic != null) {
            uploadMusic.state = 3;
            uploadMusic = null;
        }
        int count = upLoadMusics.size();
        for (int i = 0; i < count; i++) {
            if (upLoadMusics.get(i).state == 2) {
                upLoadMusics.get(i).state = 1;
                uploadMusic = upLoadMusics.get(i);
                break;
            }
        }
        upload();
    }

    /**
     * Stops the socket transfer and empties the queue without resetting item states, unlike
     * resetUploadList.
     */
    public void cancelUpload() {
        if (socketLogic != null) {
            socketLogic.cancelUpLoad(false);
        }
        uploadMusic = null;
        if (upLoadMusics != null) {
            upLoadMusics.clear();
        }
        Log.d("pjy", "cancelUpload upLoadMusics = " + upLoadMusics.size());
        upload();
    }

    /**
     * True while any item is sending or waiting.
     */
    public boolean hasWaitUpLoad() {
        if (!isEmpty()) {
            for (Music music : upLoadMusics) {
                if (music.state == 1
                        || music.state == 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Resets every queued item to not uploaded with zero progress before clearing, so other
     * holders of these objects see them reset; the socket transfer itself is not cancelled here.
     */
    public void resetUploadList() {
        if (!isEmpty()) {
            if (uploadMusic != null) {
                uploadMusic.state = 0;
                uploadMusic.packageSize = 0;
                uploadMusic = null;
            }
            for (Music music : upLoadMusics) {
                music.state = 0;
                music.packageSize = 0;
            }
            upLoadMusics.clear();
        }
    }

    /**
     * 开启一个定时任务，每2000毫秒发送一次心跳
     */
    public void startPoll() {
        // Guarded so that repeated calls keep one schedule: the first beat comes after 2000 ms,
        // then one every 2000 ms. The task posts keepHeart to the main looper, so the sends run on
        // the main thread rather than the Timer thread.
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            socketLogic.keepHeart();
                        }
                    });
                }
            };
            timer.schedule(timerTask, 2000, 2000);
        }
    }

    /**
     * 停止定时任务
     */
    public void stopPolling() {
        // Both are set to null because a cancelled Timer cannot accept new tasks; the next
        // startPoll builds a fresh one.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    public void onMessageReceive(Object sender, int eventId, Object... result) {
        if (sender instanceof SocketLogic) {// 连接设备
            switch (eventId) {
                // result[0] is the status and result[2] the decode flag. On success the scan is
                // stopped, leftover candidate addresses are dropped, hotspot mode is cleared and
                // the heartbeat starts; a failed handshake fires nothing here.
                case SocketLogic.ACTION_HANDSHAKE:
                    String code = (String) result[0];
                    if (REQUEST_SUC.equals(code)) {// 有局域网设备
                        decode = (Boolean) result[2];
                        Log.i("jh", "connection golo z----------------------------");
                        isConnection = true;
                        fireEvent(CONNECTION_DEVICE, "0");
                        netWorkUtils.onDestory();
                        ips.clear();
                        isConnectionWiFiHot = false;
                        startPoll();
                    }
                    break;
                // Each id in deleteIds removes at most one entry with that key_id; for example
                // "3,7" removes the items with ids 3 and 7. DELETE_MUSIC "1" means the list is now
                // empty and "0" that items remain; nothing fires when deleteIds is empty.
                case SocketLogic.ACTION_DELETE:// 删除文件
                    String deleteState = (String) result[0];
                    if (deleteState.equals(REQUEST_SUC)) {
                        if (!TextUtils.isEmpty(deleteIds)) {
                            String[] ids = deleteIds.split(",");
                            for (String id : ids) {
                                for (Iterator<Music> i = deviceMusics.iterator(); i.hasNext(); ) {
                                    Music music = i.next();
                                    if (music.getKey_id() == Integer.parseInt(id)) {
                                        i.remove();
                                        break;
                                    }
                                }
                            }
                            if (deviceMusics.isEmpty()) {
                                // 此时没有文件
                                fireEvent(DELETE_MUSIC, "1");
                            } else {
                                fireEvent(DELETE_MUSIC, "0");
                            }
                        }
                    } else {
                        // 删除失败通知
                        fireEvent(DELETE_MUSIC, "-1");
                    }
                    break;

                // result[1] is the received list. The first list is taken as is; later ones only
                // add items whose key_id is not yet present, so existing entries are never
                // replaced.
                case SocketLogic.ACTION_MEDIA_LIST:
                    String request_code = (String) result[0];
                    if (REQUEST_SUC.equals(request_code)) {
                        List<Music> temp = (List<Music>) result[1];
                        if (deviceMusics == null || deviceMusics.isEmpty()) {
                            deviceMusics = temp;
                        } else {
                            for (Music music : temp) {
                                if (!deviceMusics.contains(music)) {
                                    deviceMusics.add(music);
                                }
                            }
                        }
                        Collections.sort(deviceMusics);
                        fireEvent(GET_DEVICE_LIST, "0");
                    } else {
                        if (request_code.equals(REQUEST_FAIL)) {
                            fireEvent(GET_DEVICE_LIST, "-1");
                        } else if (request_code.equals(REQUEST_NO_DATA)) {
                            fireEvent(GET_DEVICE_LIST, "1");
                        }
                    }
                    break;
                case SocketLogic.ACTION_ADD_WIFI:
                    String add_wifi_code = (String) result[0];
                    if (REQUEST_SUC.equals(add_wifi_code)) {
                        Log.e("scw", "ACTION_ADD_WIFI------0");
                        fireEvent(ADD_WIFI, "0");
                    } else {
                        fireEvent(ADD_WIFI, "-1");
                        Log.e("scw", "ACTION_ADD_WIFI------1");
                    }
                    break;
                // result[1] is the index of the last chunk the device accepted, and -1 means the
                // file is complete. Either -1 or progress reaching 100 finishes the current item
                // and starts the next.
                case SocketLogic.ACTION_DATA:
                    if (result != null && result.length == 2) {
                        int index = (Integer) result[1];
                        if (index == -1) {
                            completionUpload();
                            isCompletionAll();
                            fireEvent(SINGLE_COMPLETION);
                            return;
                        }
                        if (uploadMusic != null) {
                            uploadMusic.packageSize = index;
                            // The heartbeat pauses while chunks flow; isCompletionAll restarts it
                            // once the whole queue is done.
                            stopPolling();
                            fireEvent(REFRESH);
                            if (uploadMusic.getProgress() == 100) {
                                completionUpload();
                                isCompletionAll();
                                fireEvent(SINGLE_COMPLETION);
                            }
                        }
                    }
                    break;
                // The device asks for the data of the Music in result[0].
                case SocketLogic.ACTION_REQUEST_DATA:
                    try {
                        if (result != null && result.length > 0) {
                            socketLogic.uploadMediaData((Music) result[0]);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The file cannot be opened or the connection is gone: handled like a
                        // read or write error while sending, which drops the connection.
                        isConnectionWiFiHot = false;
                        connectionClose();
                        fireEvent(CONNECTION_DEVICE, "-1");
                    }
                    break;
                // A failure while connected drops the link. A failure before connecting drives the
                // lookup: after the fixed address fails, hotspot mode is turned on and checkDevice
                // starts a scan. In hotspot mode each further failure tries the next scanned
                // address, and when none remain CONNECTION_DEVICE "-1" fires. Nothing happens once
                // destory has set closeConnection.
                case SocketLogic.EVENT_CONNECTION:// 网络异常
                    String wifi_hot_code = (String) result[0];
                    if (REQUEST_SUC.equals(wifi_hot_code)) {
                        isConnection = true;
                    } else {
                        if (!closeConnection) {
                            if (isConnection) {// 接口包强制断开
                                isConnectionWiFiHot = false;
                                connectionClose();
                                fireEvent(CONNECTION_DEVICE, "-1");
                            } else {
                                connectionClose();
                                if (!isConnectionWiFiHot) {// 改用wifi热点查找
                                    isConnectionWiFiHot = true;
                                    checkDevice(sn_number);
                                } else {// wifi热点查找设备
                                    if (!ips.isEmpty()) {
                                        socketLogic.checkDevice("9716"
                                                + sn_number, ips.remove(0));
                                    } else {
                                        isConnectionWiFiHot = false;
                                        fireEvent(CONNECTION_DEVICE, "-1");
                                    }
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (sender instanceof NetWorkUtils) {// wifi热点
            switch (eventId) {
                case 1:
                    if (!isConnection) {
                        if (result[0].toString().equals("0")) {
                            ips = (List<String>) result[1];
                            if (ips.isEmpty()) {
                                fireEvent(CONNECTION_DEVICE, "-1");
                                break;
                            }
                            Log.i("jh", "ip---------------" + ips.get(0));
                            socketLogic
                                    .checkDevice("9716" + sn_number, ips.remove(0));
                        } else {
                            isConnectionWiFiHot = false;
                            fireEvent(CONNECTION_DEVICE, "-1");
                        }
                    }
                    break;
            }
        }
    }

    /**
     * True when the queue is empty, or when every item is done and none is sending. Only the
     * second case fires ALL_COMPLETION, restarts the heartbeat and rereads the device list, or
     * tears down if destory was called. For example, states [3, 3, 2] give false.
     */
    public boolean isCompletionAll() {
        if (!isEmpty()) {
            boolean tag = true;
            for (Iterator<Music> i = upLoadMusics.iterator(); i.hasNext(); ) {
                Music music = i.next();
                if (music.state != 3) {
                    tag = false;
                    break;
                }
            }
            if (tag && uploadMusic == null) {
                if (!closeConnection) {
                    fireEvent(ALL_COMPLETION);
                    startPoll();
                    getMediaList();
                } else {
                    destoryConnection();
                }
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * 连接断开
     */
    public void connectionClose() {
        // Sending items lose their progress and waiting items go back to not uploaded before
        // destoryConnection clears the queue.
        for (Music music : upLoadMusics) {
            if (music.state == 1) {
                music.state = 0;
                music.packageSize = 0;
            } else if (music.state == 2) {
                music.state = 0;
            }
        }
        destoryConnection();
    }

    /**
     * Closes the connection for good: closeConnection stays set, so later connection errors do not
     * retry, and the scan is stopped too.
     */
    public void destory() {
        for (Music music : upLoadMusics) {
            if (music.state == 1
                    || music.state == 2) {
                break;
            }
        }
        destoryConnection();
        closeConnection = true;
        isConnectionWiFiHot = false;
        ips.clear();
        netWorkUtils.onDestory();
    }

    /**
     * Shared teardown: clears the connection flag, both lists, the current item and the decode
     * flag, stops the heartbeat, then cancels and destroys the socket.
     */
    private void destoryConnection() {
        isConnection = false;
        deviceMusics.clear();
        upLoadMusics.clear();
        uploadMusic = null;
        decode = false;
        stopPolling();
        if (socketLogic != null) {
            socketLogic.cancelUpLoad(false);
            socketLogic.destroy();
        }
    }

    /**
     * After this, getInstance builds a new object with a new socket and new listener
     * registrations.
     */
    public static void instanceDestory() {
        if (mUpLoadLogic != null) {
            mUpLoadLogic.destory();
            mUpLoadLogic = null;
        }
    }

}
