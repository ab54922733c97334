package cn.soltetro.tuyouyou.lib;

/**
 * <p>Title: AdResponseListener.java</p> 
 * <p>Description: 命令回调接口</p>
 */
public interface AdResponseListener
{
    

     /**
     * 广告数据发生变化时调用
     */
    void adDataChanged();
}
