package cn.soltetro.tuyouyou.lib;

/**
 * <p>Title: RedDotChangedListener.java</p> 
 * <p>Description: 命令回调接口</p>
 */
public interface RedDotChangedListener
{
     /**
     * 提示信息发生变化
     */
    void redDotChanged();
}
