/*
 * The constructor sets up the starting matrix and a touch listener. Each event then goes through
 * touch, which rewrites the shared matrix, and the listener pushes that matrix into the view.
 * Moves rebuild from savedMatrix, taken when the gesture began, so offsets and scales are totals
 * since then rather than per-event steps.
 */
package factory.zzz.matrix_effects_maker;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Fits and centres the bitmap in the screen area above the banner, then lets one finger drag it
 * and two fingers pinch-zoom it about their midpoint.
 */
public class ImageViewHelper {
	private static final int NONE = 0, DRAG = 1, ZOOM = 2;
	private final Matrix matrix = new Matrix(), savedMatrix = new Matrix();
	private final PointF start = new PointF(), mid = new PointF();
	private int mode = NONE;
	private float oldDist;

	public ImageViewHelper(DisplayMetrics dm, ImageView imageView, Bitmap bitmap, int bannerHeight) {
		float width = dm.widthPixels, height = dm.heightPixels - bannerHeight;
		// E.g. a 1000x500 bitmap in a 500x800 area gets min(0.5, 1.6) = 0.5, and the translate
		// below gives offsets (0, 275), which centre it.
		float scale = Math.min(width / bitmap.getWidth(), height / bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setImageMatrix(matrix);
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				touch(event);
				((ImageView) v).setImageMatrix(matrix);
				return true;
			}
		});
	}

	private void touch(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// At zero spacing the zoom ratio would divide by zero, so coincident fingers keep the
			// current mode.
			if (oldDist > 0) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		// Lifting any finger stops the gesture; later moves do nothing until a finger next goes
		// down.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM) {
				// Fingers that go from 40 to 80 px apart give 2, which doubles the saved scale
				// about mid.
				float scale = spacing(event) / oldDist;
				matrix.set(savedMatrix);
				matrix.postScale(scale, scale, mid.x, mid.y);
			}
			break;
		}
	}

	private static float spacing(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
