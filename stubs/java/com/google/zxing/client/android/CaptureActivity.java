package com.google.zxing.client.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Stand-in for the ZXing Barcode Scanner's CaptureActivity (the camera scan screen). The
 * "camera" is an image file: the system property zxing.camera.frame names it, by default the
 * QR picture stubs/camera/qr.png (relative to the project root). The frame is decoded with
 * zxing core and the decoded text is shown.
 */
public class CaptureActivity extends Activity {
	public static final String FRAME_PROPERTY = "zxing.camera.frame";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView textView = new TextView(this);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(20);
		setContentView(textView);

		Bitmap frame = BitmapFactory.decodeFile(System.getProperty(FRAME_PROPERTY,
				"stubs/camera/qr.png"));
		if (frame == null) {
			textView.setText("无法打开摄像头");
			return;
		}
		int width = frame.getWidth();
		int height = frame.getHeight();
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			Result result = new MultiFormatReader().decode(new BinaryBitmap(
					new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
			// The decoded text is only shown and no result is set, whereas ZXing's
			// CaptureActivity, started for a scan intent, returns the text to its caller as
			// SCAN_RESULT.
			textView.setText(result.getText());
		} catch (NotFoundException e) {
			textView.setText("未找到二维码");
		}
	}
}
