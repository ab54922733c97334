/*
 * Holds one TCP socket plus a list of Handlers to forward messages to. createSocket connects only
 * when there is no socket or the current one is closed or has its input shut down, then reads
 * lines until the server ends the stream and logs them; sendSocketMsg writes to whatever socket is
 * open. disConnect and destory close the socket, and instanceDestory also clears the handlers and
 * drops the singleton.
 */
package cn.soltetro.tuyouyou.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.soltetro.utils.NewLogUtils;

import engine.net.NetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class SocketManager {

	private Context mContext;
	private Socket socket = null;
	private static SocketManager instance = null;
	private List<Handler> mHandlers = new ArrayList<Handler>();
	public SocketManager(Context context){
		mContext = context;
	}
	public static SocketManager getInstance(Context context){
		if (instance == null) {
			synchronized (NetManager.class) {
				if (instance == null) {
					instance = new SocketManager(context);
				}
			}
		}
		return instance;
	}
	/**
	 * Milliseconds, used both as the connect timeout and as the read timeout.
	 */
	private final int SOCKET_TIMEOUT = 10000;
	public SocketManager createSocket(String HOST,int PORT){
		try {
			if(socket == null 
					|| socket.isClosed()
					|| socket.isInputShutdown()){
				if(!TextUtils.isEmpty(HOST)){
					socket = new Socket();
					socket.connect(new InetSocketAddress(HOST, PORT), SOCKET_TIMEOUT);
					socket.setSoTimeout(SOCKET_TIMEOUT);
					socket.setKeepAlive(true);
					OutputStream ou;  
					ou = socket.getOutputStream(); 
					BufferedReader bff=new BufferedReader(new InputStreamReader(socket.getInputStream()));  
					String buffer="";  
					String line;
					// Blocks until the server closes the stream; if no line arrives for
					// SOCKET_TIMEOUT ms the read throws and lands in the catch below, which leaves
					// a connected socket open.
					while ((line=bff.readLine())!=null){
					      // Each new line goes in front, so lines a then b are logged as ba.
					      buffer=line+buffer;
					}
					NewLogUtils.d("KSZ5", "socketManager", "msg=" + buffer);
				}
			}
		} catch (Exception e) {
			//连接异常
			if(socket != null && !socket.isConnected()){
				disConnect();
			}
		}
		// Connect and read failures are swallowed and this is returned anyway; a socket that could
		// not connect is closed and dropped, so the next call connects again.
		return this;

	}
	
	public void sendSocketMsg(String message){
	    try {  
	        if (socket != null) {  
	            OutputStream os = socket.getOutputStream();  
	            // getBytes uses the platform default charset; with no socket the call does
	            // nothing, and write errors are dropped.
	            os.write(message.getBytes());  
	            os.flush();  
	        }  
	    }  
	    catch (Exception e) {  
	    }  

	}
	
	public void disConnect(){
		try {
			if (socket != null) {  
	            socket.close();  
	        }
			// Reached only when close returns normally; if close throws, the field keeps the old
			// socket.
			socket = null; 
		} catch (Exception e) {
			
		}
	}
	
	public void destory() {
		mHandlers.clear();
		if(socket != null){
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
	}
	public static void instanceDestory() {
		if (instance != null) {
			instance.destory();
		}
		instance = null;
	}
	/**
	 * 收听监听器
	 * @param handler
	 */
	public void addHandler(Handler handler) {
		if(handler != null){
			// No duplicate check, so a handler added twice receives every message twice.
			mHandlers.add(handler);
		}
		
	}

	/**
	 * 取消监听器
	 * @param handler
	 */
	public void removeHandler(Handler handler) {
		mHandlers.remove(handler);
	}

	/**
	 * 向handler发送消息
	 * @param msg
	 */
	public void sendMessage(Message msg) {
		for (int i = 0; i < mHandlers.size(); i++) {
			Message message = new Message();
			// Each handler gets its own copy of the message.
			message.copyFrom(msg);
			mHandlers.get(i).sendMessage(message);
		}

	}
	public void sendMessageEmpty(int msg) {
		for (int i = 0; i < mHandlers.size(); i++) {
			mHandlers.get(i).sendEmptyMessage(msg);
		}

	}

	/**
	 * 移除信息
	 * @param what
	 */
	public void removeMessage(int what) {
		for (int i = 0; i < mHandlers.size(); i++) {
			mHandlers.get(i).removeMessages(what);
		}

	}
}
