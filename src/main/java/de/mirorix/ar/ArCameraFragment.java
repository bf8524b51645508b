/*
 * Builds a screen of two full-size layers, the camera preview under a transparent drawing view,
 * and ties the camera's life to the preview surface. The camera is opened when the surface
 * appears, turned and started whenever its size is known, and released when the surface goes.
 * surfaceChanged also writes the camera's angle across the screen into CameraModel, which ArView
 * reads each frame to turn camera coordinates into pixels. setArActivity has to run before
 * onCreateView, because the activity becomes the overlay's touch listener at that point.
 */
package de.mirorix.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import de.mirorix.format.FormatterFactory;
import de.mirorix.helpers.AppLog;

import java.io.IOException;

/**
 * The camera image with the AR points and the compass drawn over it. Touches on the overlay go to
 * the AR activity.
 */
public class ArCameraFragment extends Fragment implements SurfaceHolder.Callback {

	private AugmentedReality arActivity = null;
	private ArView arView = null;
	/**
	 * Held only between surfaceCreated and surfaceDestroyed; it stays null when opening failed,
	 * and then surfaceChanged does nothing.
	 */
	private Camera camera = null;
	/**
	 * NaN hides the altitude label; any other value is formatted again on every draw.
	 */
	private double altitude = Double.NaN;

	public void setArActivity(AugmentedReality arActivity) {
		this.arActivity = arActivity;
	}

	/** The overlay, null while the fragment has no view. */
	public ArView getArView() {
		return arView;
	}

	/** The user's altitude in metres, shown under the compass. */
	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout layout = new FrameLayout(getActivity());

		SurfaceView preview = new SurfaceView(getActivity());
		preview.getHolder().addCallback(this);
		// Added first, so the preview lies below the overlay added next.
		layout.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		arView = new ArView(getActivity());
		// A null activity here leaves the overlay without a touch listener, so touches are not
		// passed on.
		arView.setOnTouchListener(arActivity);
		layout.addView(arView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		return layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so that getArView returns null once the view is gone.
		arView = null;
	}

	/*==============================================================================================
	 * CAMERA PREVIEW
	 *============================================================================================*/

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() returns null on a device without a back camera. The
			// NullPointerException from the next line is a RuntimeException and lands in the
			// catch, as does a camera that is already in use.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
		} catch (IOException | RuntimeException e) {
			AppLog.error(getClass(), "camera not available: " + e);
			// Releases a camera that opened but could not take the surface, so the device camera
			// is not left held.
			if (camera != null) camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera == null) return;

		// The sensor image is turned to the screen's rotation; on a turned screen the camera's
		// vertical angle lies across the screen.
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(0, info);
		int rotation = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180 : rotation == Surface.ROTATION_270 ? 270 : 0;
		// Example: a sensor mounted at 90 degrees on a screen turned to ROTATION_90 gives (90 - 90
		// + 360) % 360 = 0, and the unturned screen gives 90. Adding 360 keeps the value
		// non-negative before the modulo.
		int displayOrientation = (info.orientation - degrees + 360) % 360;
		// The orientation is changed while the preview is stopped; startPreview at the end
		// restarts it on every size change.
		camera.stopPreview();
		camera.setDisplayOrientation(displayOrientation);

		Camera.Parameters parameters = camera.getParameters();
		// With 0 or 180 the sensor's horizontal angle spans the screen width; with 90 or 270 its
		// vertical angle does.
		float angle = displayOrientation % 180 == 0 ? parameters.getHorizontalViewAngle() : parameters.getVerticalViewAngle();
		// Stored in radians in a static field, which ArView.onDraw reads on every frame.
		CameraModel.viewAngle = (float) Math.toRadians(angle);

		camera.startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Null when opening failed, so there is nothing to stop or release.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Draws the AR points where they appear in the camera image, shifted by what the user dragged,
	 * then the compass.
	 */
	public class ArView extends View {

		private final ArOverlayRenderer renderer;
		private final float scaledDensity;
		/**
		 * Total drag in pixels, added to the view centre for every point. Only scroll changes it.
		 */
		private float offsetX = 0, offsetY = 0;
		/**
		 * Label and sprite are created on the first draw that has an altitude and are then reused,
		 * so later frames only update the text and position.
		 */
		private LabelOverlay altitudeLabel = null;
		private SpriteDrawable altitudeSprite = null;

		public ArView(Context context) {
			super(context);
			scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
			renderer = new ArOverlayRenderer(scaledDensity);
		}

		/** Moves the points by a drag of (dx, dy) pixels. */
		public void scroll(float dx, float dy) {
			offsetX += dx;
			offsetY += dy;
			// postInvalidate lets a drag be reported from any thread; the redraw runs on the UI
			// thread.
			postInvalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			// focal length in pixels for the camera's view angle across the width
			float focalLength = (getWidth() / 2f) / (float) Math.tan(CameraModel.viewAngle / 2);
			// The list is copy-on-write, so the loop draws a fixed snapshot even while the loader
			// adds or removes points.
			for (ArPoi poi : ArState.getPois())
				poi.draw(canvas, getWidth() / 2f + offsetX, getHeight() / 2f + offsetY, focalLength);

			// Drawn after the points, so the compass lies on top of them.
			renderer.draw(canvas);

			if (!Double.isNaN(altitude)) {
				// under the compass ring, which is 96 dp wide from (15, 30)
				String text = FormatterFactory.getInstance(getContext()).getAltitudeFormatter().format(altitude);
				if (altitudeLabel == null) altitudeLabel = new LabelOverlay(text, Color.WHITE, 12, true);
				else altitudeLabel.setLabel(text, Color.WHITE, 12, true);
				// Half the 96 dp ring in pixels. Example: at scaledDensity 2 the label sits at x =
				// 15 + 96 = 111 and y = 30 + 192 + 20 = 242.
				float radius = 48f * scaledDensity;
				if (altitudeSprite == null) altitudeSprite = new SpriteDrawable(altitudeLabel, 15 + radius, 30 + 2 * radius + 20, 0, 1);
				else altitudeSprite.set(altitudeLabel, 15 + radius, 30 + 2 * radius + 20, 0, 1);
				altitudeSprite.draw(canvas);
			}
		}
	}
}
