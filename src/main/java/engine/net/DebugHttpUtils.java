package engine.net;

/**
 * 调试类
 */
public class DebugHttpUtils extends HttpUtils{
}
