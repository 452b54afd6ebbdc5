/*
 * Scans codes with the camera. The surface callback opens the camera and starts the preview, and
 * every preview frame is tried with zxing, first as delivered and then turned 90 degrees. The
 * first text found closes the camera and opens the next screen. The camera field is shared by the
 * surface callbacks, the frame callback and the lifecycle methods, and only closeCamera releases
 * it.
 */
package com.jalvovo.medicinebox.ui;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.jalvovo.medicinebox.BaseActivity;
import com.jalvovo.medicinebox.R;
import com.jalvovo.medicinebox.util.Checks;

import java.io.IOException;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 扫码：相机预览的每一帧交给 zxing 识别，数字条码打开扫描结果，其他（药包二维码）打开药包
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	@ViewInject(id = R.id.mPreview)
	SurfaceView mPreview;
	@ViewInject(click = "back", id = R.id.btnBack)
	Button btnBack;
	@ViewInject(click = "inputUPC", id = R.id.btnInput)
	Button btnInput;
	@ViewInject(click = "scanRecord", id = R.id.btnRecord)
	Button btnRecord;
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		mPreview.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The camera opens only once the surface exists, because setPreviewDisplay needs the
		// holder's surface; setPreviewCallback makes onPreviewFrame run for each frame.
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	/**
	 * 预览帧（NV21）识别，识别到后关闭相机并跳转
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Reads only the first width*height bytes of the NV21 frame, the luminance plane, and uses
		// the whole frame as the crop area.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
		Result result;
		try {
			result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 竖着拿手机时，横放的条形码在横向的预览帧里是竖的：把帧转 90° 再识别一次
			byte[] turned = new byte[size.width * size.height];
			// Clockwise turn: turned is h wide and w tall, and index i (row i/h, column i%h) takes
			// old row h-1-i%h, column i/h. For w=4, h=2: turned[0]=data[4] and turned[1]=data[0].
			for (int i = 0; i < turned.length; i++) {
				turned[i] = data[(size.height - 1 - i % size.height) * size.width + i / size.height];
			}
			try {
				result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
						turned, size.height, size.width, 0, 0, size.height, size.width, false))));
			} catch (ReaderException e1) {
				// Neither orientation found a code, so this frame is dropped and the next one is
				// tried.
				return;
			}
		}
		closeCamera();
		String upc = result.getText();
		Intent intent = new Intent();
		intent.putExtra("upc", upc);
		// Text accepted by chckSZ goes to ScanResultActivity with type "1"; any other text goes to
		// ScanPackageActivity. Both screens get the text as upc.
		if (new Checks().chckSZ(upc)) {
			intent.putExtra("type", "1");
			intent.setClass(this, ScanResultActivity.class);
		} else {
			intent.setClass(this, ScanPackageActivity.class);
		}
		startActivity(intent);
		finish();
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before stopping, so no further frame arrives. Setting camera
			// to null makes later calls from onPause, surfaceDestroyed or onDestroy do nothing.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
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
		closeCamera();
	}

	/**
	 * 手动输入条形码
	 * @param v
	 */
	public void inputUPC(View v) {
		startActivity(new Intent(this, InputUPCActivity.class));
	}

	/**
	 * 扫描历史
	 * @param v
	 */
	public void scanRecord(View v) {
		startActivity(new Intent(this, ScanRecordActivity.class));
	}

	/**
	 * 返回
	 * @param v
	 */
	public void back(View v) {
		finish();
	}

}
