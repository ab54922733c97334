/*
 * Scans a QR code from the camera preview and binds the device it names. The camera opens once a
 * surface exists and the screen is resumed, and it closes on pause. Each frame is requested
 * through requestNextFrame, and onPreviewFrame posts it to the decode thread. The result goes to
 * mHandler, where a hit goes to handleDecode and a miss requests the next frame. The shared
 * scanning flag halts this loop while binding runs or a dialog is up, and a successful binding
 * opens the confirm screen, whose result decides whether this screen closes.
 */
package cn.soltetro.tuyouyou.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cn.soltetro.tuyouyou.bean.UserBean;
import cn.soltetro.tuyouyou.dialog.ConfirmDialog;
import cn.soltetro.tuyouyou.dialog.CustomDialogInterface;
import cn.soltetro.tuyouyou.lib.TuuBaseFragmentActivity;
import cn.soltetro.tuyouyou.manager.TuuUserManager;
import cn.soltetro.tuyouyou.requestbean.BindingDeviceRequestData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import engine.net.NetManager;
import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;

import java.security.SecureRandom;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描设备二维码（内容为序列号）绑定设备的界面。
 * 相机预览帧（NV21）交给zxing解码，得到序列号后和TuuCheckCodeActivity一样发送userbinding，
 * 成功后进入TuuCheckCodeConfirmActivity。
 */
public class MipcaActivityCapture extends TuuBaseFragmentActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final int MSG_DECODE_SUCCEEDED = 1001;
	private static final int MSG_DECODE_FAILED = 1002;
	public static final int REQUEST_CODE_TuuCheckCodeConfirmActivity = 103;

	private SurfaceView preview_view;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; onResume opens the camera only when
	 * it is true, because setPreviewDisplay needs a live surface.
	 */
	private boolean hasSurface;
	/**
	 * Non-null only between openCamera and closeCamera, which lets both onResume and
	 * surfaceCreated call openCamera without opening it twice.
	 */
	private Camera camera;
	/**
	 * True while frames are being decoded; false once a serial number is being bound or a
	 * dialog is up.
	 */
	private boolean scanning;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private QRCodeReader qrCodeReader = new QRCodeReader();

	private ConfirmDialog promptDialog;
	/**
	 * Set from a valid scan just before requestBinding; on success it is passed to the confirm
	 * screen together with authcode.
	 */
	private String xuliehao;
	private String authcode;
	/**
	 * Same routing as TuuCheckCodeActivity: only "TuuMainActivity" changes where back and a
	 * confirmed binding go.
	 */
	private String startFromWhere;// 标记本界面是从哪里被启动的

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		startFromWhere = getIntent().getStringExtra("startFromWhere");
		initViews();
		// Started here, before any surface callback can open the camera, so onPreviewFrame finds
		// decodeHandler ready.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
	}

	private void initViews() {
		// Created before the surface callback is added, since a camera failure in openCamera shows
		// this dialog.
		promptDialog = new ConfirmDialog(this);
		this.initTitleBar();
		mTitleView.setText("扫描二维码");
		preview_view = (SurfaceView) findViewById(R.id.preview_view);
		preview_view.getHolder().addCallback(this);
	}

	@Override
	public void initHandler() {
		// A Handler made without a looper binds to the thread that calls initHandler, and decode
		// results are delivered there.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_DECODE_SUCCEEDED:
					handleDecode((String) msg.obj);
					break;
				case MSG_DECODE_FAILED:
					requestNextFrame();
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFinishing()) {
			return;
		}
		// Scanning restarts on every resume, which is how it continues after the confirm screen
		// returns without RESULT_OK.
		scanning = true;
		if (hasSurface) {
			openCamera(preview_view.getHolder());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeCamera();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (decodeThread != null) {
			decodeThread.quit();
			decodeThread = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void openCamera(SurfaceHolder holder) {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			// Camera.open returns null when there is no back-facing camera, and that case goes to
			// the catch path like any other failure.
			if (camera == null) {
				throw new RuntimeException("no camera");
			}
			Camera.Parameters parameters = camera.getParameters();
			// Continuous focus is set only where the camera lists it; other cameras keep their
			// default mode.
			if (parameters.getSupportedFocusModes() != null
					&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			// 竖屏显示预览
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			requestNextFrame();
		} catch (Exception e) {
			e.printStackTrace();
			closeCamera();
			// Scanning stops so no frame is requested; the dialog's confirm does nothing, which
			// leaves back as the way out.
			scanning = false;
			promptDialog.showOnlyConfirm("无法打开相机", "请检查相机权限后重试，或返回输入序列号绑定。", "确定", new CustomDialogInterface.onConfirmListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before the preview stops, so a pending one-shot request does
			// not fire after release.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Asks the camera for one more preview frame while scanning.
	 */
	private void requestNextFrame() {
		if (camera != null && scanning) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		if (!scanning || data == null || decodeHandler == null) {
			return;
		}
		// Width and height are captured as finals here because the runnable reads them later, on
		// the decode thread.
		Camera.Size size = camera.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		// Decoding runs off the main thread; the result comes back to mHandler.
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				String text = decode(data, width, height);
				Handler handler = mHandler;
				if (handler == null) {
					return;
				}
				if (text != null) {
					handler.obtainMessage(MSG_DECODE_SUCCEEDED, text).sendToTarget();
				} else {
					handler.sendEmptyMessage(MSG_DECODE_FAILED);
				}
			}
		});
	}

	/**
	 * 解码一帧NV21预览数据中的二维码。
	 *
	 * @return 二维码的文字，没有找到时返回null
	 */
	public String decode(byte[] data, int width, int height) {
		// The Y plane needs width times height bytes: a 640 by 480 frame needs at least 307200,
		// while a full NV21 frame of that size has 460800.
		if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
			return null;
		}
		// The Y plane of an NV21 frame is a plain luminance image of width x height.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER trades speed for accuracy, and UTF-8 sets how the code's bytes become text.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		// decode is public, so the shared reader is locked; a ReaderException means no code was
		// found, and reset in finally readies the reader for the next frame.
		synchronized (qrCodeReader) {
			try {
				Result result = qrCodeReader.decode(bitmap, hints);
				return result.getText();
			} catch (ReaderException e) {
				return null;
			} finally {
				qrCodeReader.reset();
			}
		}
	}

	/**
	 * 处理扫描结果：序列号须为8位，然后请求绑定。
	 */
	public void handleDecode(String resultText) {
		// Results that arrive after scanning stopped, such as a decode that finished after a
		// dialog opened, are dropped.
		if (!scanning) {
			return;
		}
		// Cleared first so no frame is requested while the binding runs or a dialog is up; failed
		// decodes that arrive later then ask for frames in vain.
		scanning = false;
		// Example: " AB12CD34 " trims to 8 characters and is accepted, while "ABC" or null shows
		// the retry dialog.
		String sn = resultText == null ? "" : resultText.trim();
		final int xuliehaoLength = 8;
		// Same rule as manual entry: exactly 8 characters after trimming.
		if (TextUtils.isEmpty(sn) || sn.length() != xuliehaoLength) {
			promptDialog.showOnlyConfirm("无法绑定", "二维码不是有效的设备序列号，请重试。", "确定", new CustomDialogInterface.onConfirmListener() {
				@Override
				public void onClick(View v) {
					restartScan();
				}
			});
			return;
		}
		xuliehao = sn;
		requestBinding();
	}

	private void requestBinding() {
		// 随机生成4位验证码
		StringBuilder sb = new StringBuilder();
		final int authLength = 4;
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < authLength; i++) {
			// Each of the 4 digits is 0 to 9, and because the code is text, leading zeros survive,
			// as in "0472".
			sb.append(random.nextInt(10));
		}
		authcode = sb.toString();
		BindingDeviceRequestData request = new BindingDeviceRequestData();
		// The request carries gender 0, the user id as an int, the scanned serial, the user token
		// and the new code as vcode.
		request.setGender(0);
		UserBean user = TuuUserManager.getInstance().getUser();
		request.setOuid(CommUtils.convert2int(user.getUser_id()));
		request.setSn(xuliehao);
		request.setToken(user.getToken());
		request.setVcode(authcode);
		// This activity is the callback, so the reply reaches onResponseCallBack, which also
		// closes the loading view shown next.
		NetManager.getInstance(MipcaActivityCapture.this).requestDefault(request, null, this);
		showLoading();
	}

	private void restartScan() {
		// Sets scanning before asking for a frame, since requestNextFrame does nothing while
		// scanning is false or the camera is closed.
		scanning = true;
		requestNextFrame();
	}

	@Override
	public void onResponseCallBack(TaskInfo taskInfo) {
		this.closeLoading();
		if ("userbinding".equals(taskInfo.getRequestModel().getAction())) {
			// Code 0 opens the confirm screen with the serial and the code; scanning stays off
			// until onResume.
			if (taskInfo.getCode() == 0) {
				Intent intent = new Intent(this, TuuCheckCodeConfirmActivity.class);
				intent.putExtra("fromWhere", "MipcaActivityCapture");
				intent.putExtra("xuliehao", xuliehao);
				intent.putExtra("authcode", authcode);
				ActivityUtils.startActivityForResult(this, intent, REQUEST_CODE_TuuCheckCodeConfirmActivity);
			} else {
				String content = "请重试。";
				// Codes 105 and 103 get their own messages, and any other non-zero code gets the
				// generic retry text; confirming the dialog resumes scanning.
				if (taskInfo.getCode() == 105) {
					content = "查询的设备已经被绑定，请解绑后重试。";
				} else if (taskInfo.getCode() == 103) {
					content = "查询的设备当前不在线，请将设备开机并联网后重试。";
				}
				promptDialog.showOnlyConfirm("无法绑定", content, "确定", new CustomDialogInterface.onConfirmListener() {
					@Override
					public void onClick(View v) {
						restartScan();
					}
				});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_TuuCheckCodeConfirmActivity) {
			// Only RESULT_OK from the confirm screen closes this one; otherwise scanning goes on
			// (onResume has already set scanning again).
			if (resultCode == Activity.RESULT_OK) {
				// When this screen was started from TuuMainActivity, a confirmed binding opens
				// TuuMainActivity before this screen finishes.
				if (!TextUtils.isEmpty(startFromWhere) && startFromWhere.equals("TuuMainActivity")) {
					ActivityUtils.startActivity(this, TuuMainActivity.class);
				}
				finish();
			}
		}
	}

	private void goBack() {
		// From TuuMainActivity, back opens TuuLoginActivity with fromBindSn set; in every case
		// this screen then finishes.
		if (!TextUtils.isEmpty(startFromWhere) && startFromWhere.equals("TuuMainActivity")) {
			Intent intn = new Intent(this, TuuLoginActivity.class);
			intn.putExtra("fromBindSn", true);
			ActivityUtils.startActivity(this, intn);
		}
		ActivityUtils.finishActivity(this);
	}

	@Override
	public void titleLeftOnClick(View v) {
		goBack();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
