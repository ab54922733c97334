package cn.soltetro.tuyouyou.lib;

import cn.soltetro.tuyouyou.bean.WifiBean;

/**
 * Callback receiving the updated WifiBean and the key naming its source.
 */
public interface WifiInfoChangeListener {
    /**
     * @param wifiInfo
     * @param key 回调来源，通过key 看哪个变量改变了
     */
    void updateWifiBean(WifiBean wifiInfo, int key);
}
