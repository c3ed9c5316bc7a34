/*
 * The camera's life follows the preview surface: surfaceCreated opens the camera, sets this
 * activity as the preview callback and starts the preview, and surfaceDestroyed releases the
 * camera. onPreviewFrame tries to decode each frame and stops at the first success. If the camera
 * cannot be opened, the activity shows a toast and finishes. releaseCamera is shared by all three
 * paths and does nothing once the camera field is null.
 */
package air.com.bobi.kidstar.zxing.codescan;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.bobi.kidstar.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.List;

/**
 * QR scan screen, started for a result. Each preview frame is decoded; the first code found is
 * returned with RESULT_OK under "result". BACK returns RESULT_CANCELED.
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	/**
	 * A single reader is reused for every frame and reset after each attempt.
	 */
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			// This rotates only what the screen shows; frames passed to onPreviewFrame stay in the
			// sensor's orientation.
			camera.setDisplayOrientation(90);
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			// Continuous focus is used only when the camera supports it; otherwise the default
			// focus mode stays.
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			// The callback is registered before the preview starts, so decoding begins with the
			// first frame.
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			// No camera, in use, or no permission.
			releaseCamera();
			Toast.makeText(this, getString(R.string.capture_camera_fail), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	/**
	 * Frames are in the preview format, NV21, whose first width x height bytes are the luminance.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		// The whole frame is used as the crop, and false means it is not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		String text;
		try {
			text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return; // no code in this frame
		} finally {
			// The reader is reset on success and also after a failed frame; finally runs even
			// after the return in catch.
			reader.reset();
		}
		// Releasing clears the preview callback, so later frames cannot deliver a second result
		// after finish.
		releaseCamera();
		Intent intent = new Intent();
		intent.putExtra("result", text);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void releaseCamera() {
		if (camera != null) {
			// The callback is removed before stopping, so no frame reaches this activity while the
			// camera is being released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// Clearing the field makes later calls, such as surfaceDestroyed after a result or a
			// failure, no-ops.
			camera = null;
		}
	}
}
