/*
 * Robolectric tests drive MainActivity the way a user would: menu items through its menu field,
 * photos through the content picker's result, gestures as MotionEvents sent to main_pic, and the
 * back key. They then check the shown bitmap, the saved file, the image matrix, dialogs and
 * started activities. Every test calls start first, because start sets activity. open grants read
 * access, answers the picker and then waits in shown until the effect's progress dialog closes.
 */
package factory.zzz.matrix_effects_maker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import factory.zzz.core.permission.CoreAskPermission;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;

	/**
	 * Static fields are shared by every activity the tests build, so each test begins from is_save
	 * true, is_open false and mode 1; the first test expects the mode 1 item to be checked.
	 */
	@Before
	public void reset() {
		MainActivity.is_save = true;
		MainActivity.is_open = false;
		MainActivity.mode = 1;
	}

	private void start(int memoryClass) {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		// Set before setup runs the lifecycle, so the activity sees this memory class from its
		// first start.
		shadowOf((ActivityManager) controller.get().getSystemService(Activity.ACTIVITY_SERVICE)).setMemoryClass(memoryClass);
		activity = controller.setup().get();
		// Drains the main looper so that work queued during setup has run before any check.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void grant(String permission) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
	}

	private void select(int id) {
		// Runs the item as a tap would, then drains the looper of what it queued.
		activity.menu.performIdentifierAction(id, 0);
		idle();
	}

	/** Waits for the effect thread behind the progress dialog. */
	private Bitmap shown() throws InterruptedException {
		// Sleeping gives the effect thread time to work, and each idle runs the main-looper work
		// it queued.
		while (MainActivity.pd.isShowing()) {
			Thread.sleep(10);
			idle();
		}
		return ((BitmapDrawable) activity.main_pic.getDrawable()).getBitmap();
	}

	/** Opens a photo through the menu and the picker, and returns the picture shown. */
	private Bitmap open() throws Exception {
		return open(200, 120);
	}

	private Bitmap open(int width, int height) throws Exception {
		grant(Manifest.permission.READ_EXTERNAL_STORAGE);
		select(R.id.action_open);
		// With read access granted, the open item goes straight to the system picker, which
		// Robolectric records instead of starting.
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("image/*", picker.getType());
		int[] pixels = new int[width * height];
		// A checkerboard of 20-pixel squares, where i % width is x and i / width is y: with width
		// 200, pixel 25 sits at (25, 0), its square sum is 1 + 0 = 1, which is odd, so the pixel
		// is blue.
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = (i % width / 20 + i / width / 20) % 2 == 0 ? Color.WHITE : Color.rgb(40, 40, 160);
		Bitmap photo = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Answers the picker with RESULT_OK and a file Uri for the PNG, as picking it would.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		return shown();
	}

	@Test
	public void startShowsTitleAndMenuWithModeOne() {
		start(64);
		assertEquals("Matrix Effects Maker", activity.getSupportActionBar().getTitle().toString());
		Menu menu = activity.menu;
		assertEquals(5, menu.size());
		assertTrue(menu.findItem(R.id.action_mode1).isChecked());
		assertFalse(menu.findItem(R.id.action_mode2).isChecked());
		assertFalse(menu.findItem(R.id.action_mode3).isChecked());
	}

	@Test
	public void memoryClassPicksSizeOrClosesTheApp() throws Exception {
		start(40);
		// A memory class of 40 sets the processing limit to 1000x600.
		assertEquals(1000, image_process.max_x);
		assertEquals(600, image_process.max_y);
		assertFalse(activity.isFinishing());
		// The picker's photo is decoded at half size, so 1300x1300 arrives as 650x650.
		Bitmap square = open(1300, 1300);
		// The 650x650 decode is over the 600 height limit and arrives as 600x600.
		assertEquals(600, square.getWidth());
		assertEquals(600, square.getHeight());

		// A memory class of 8 makes the app refuse with a dialog, and the dialog's positive button
		// finishes the activity.
		start(8);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void modesMoveTheCheckAndRedrawTheOpenPhoto() throws Exception {
		start(64);
		select(R.id.action_mode2);
		assertTrue(activity.menu.findItem(R.id.action_mode2).isChecked());
		assertFalse(activity.menu.findItem(R.id.action_mode1).isChecked());
		// Changing mode with no photo open leaves the view empty.
		assertNull(activity.main_pic.getDrawable());

		// Opened while mode 2 is checked, so this is mode 2's picture; the next two selections
		// redraw the same photo.
		Bitmap two = open();
		select(R.id.action_mode3);
		Bitmap three = shown();
		select(R.id.action_mode1);
		Bitmap one = shown();
		assertTrue(activity.menu.findItem(R.id.action_mode1).isChecked());
		assertFalse(activity.menu.findItem(R.id.action_mode3).isChecked());
		// Three pairwise checks show that each mode gives a picture of its own.
		assertFalse(one.sameAs(two));
		assertFalse(two.sameAs(three));
		assertFalse(three.sameAs(one));
	}

	@Test
	public void refusedReadOpensNoPicker() {
		start(64);
		// With read access denied, open goes to the ask screen instead of the picker.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		select(R.id.action_open);
		Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(CoreAskPermission.class.getName(), ask.getComponent().getClassName());
		assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, ask.getStringExtra("permission"));
		// Built from the same intent, as the system would start it; its permission request is
		// recorded with code 115, and the refusal below must carry that code.
		CoreAskPermission asker = Robolectric.buildActivity(CoreAskPermission.class, ask).setup().get();
		assertEquals(115, shadowOf(asker).getNextStartedActivityForResult().requestCode);
		// Feeds back a refusal under that code, as the system would after the user says no.
		asker.onRequestPermissionsResult(115, new String[] {ask.getStringExtra("permission")},
				new int[] {PackageManager.PERMISSION_DENIED});
		idle();
		assertTrue(asker.isFinishing());
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The newest broadcast is the answer, and its action is the name the manager gave the
		// asker.
		Intent answer = broadcasts.get(broadcasts.size() - 1);
		assertEquals(ask.getStringExtra("name"), answer.getAction());
		assertFalse(answer.getBooleanExtra("result", true));
		// Nothing further was started, so the refusal opened no picker.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void saveWritesTheShownPictureOnlyWhenOpen() throws Exception {
		start(64);
		grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File dir = new File(Environment.getExternalStorageDirectory(), "matrixeffectsmaker");
		// Saving before any photo is open only shows a toast and does not create the output
		// folder.
		select(R.id.action_save);
		assertEquals(activity.getString(R.string.toast_openfile), ShadowToast.getTextOfLatestToast());
		assertFalse(dir.exists());

		Bitmap shown = open();
		select(R.id.action_save);
		File[] saved = dir.listFiles();
		assertEquals(1, saved.length);
		assertEquals(saved[0].getName() + " SAVE", ShadowToast.getTextOfLatestToast());
		assertTrue(MainActivity.is_save);
		// Decoded back to check that the file holds the shown picture at full size.
		Bitmap jpeg = BitmapFactory.decodeStream(new FileInputStream(saved[0]));
		assertEquals(shown.getWidth(), jpeg.getWidth());
		assertEquals(shown.getHeight(), jpeg.getHeight());
		// JPEG smears the one-pixel edge lines, so blocks of the two pictures are compared.
		Bitmap expected = Bitmap.createScaledBitmap(shown, 10, 6, true), actual = Bitmap.createScaledBitmap(jpeg, 10, 6, true);
		// Each of the 60 blocks is compared channel by channel: shifts 0, 8 and 16 pick blue,
		// green and red, and each may differ by up to 8; alpha is not compared.
		for (int x = 0; x < 10; x++)
			for (int y = 0; y < 6; y++)
				for (int shift = 0; shift <= 16; shift += 8)
					assertEquals((expected.getPixel(x, y) >> shift) & 0xff, (actual.getPixel(x, y) >> shift) & 0xff, 8);
	}

	private void touch(int action, float... xy) {
		// xy holds one x, y pair per pointer, and pointer ids are 0, 1 and so on in that order.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// All the times are one timestamp, and the trailing zeros and ones give default meta
		// state, buttons, precision, device, edges, source and flags; dispatching to main_pic
		// reaches its touch listener.
		activity.main_pic.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private float[] matrix() {
		float[] values = new float[9];
		// getValues fills the 3x3 matrix row by row, and the values are read below through the
		// Matrix index constants.
		activity.main_pic.getImageMatrix().getValues(values);
		return values;
	}

	@Test
	public void openedPhotoIsFittedCentredDraggedAndZoomed() throws Exception {
		start(64);
		Bitmap shown = open();
		float width = activity.getResources().getDisplayMetrics().widthPixels;
		// The photo is fitted to an area without the banner, so the expected scale uses that same
		// reduced height.
		float height = activity.getResources().getDisplayMetrics().heightPixels - activity.coreAdmobBanner.getHeight();
		float scale = Math.min(width / shown.getWidth(), height / shown.getHeight());
		float[] fit = matrix();
		assertEquals(scale, fit[Matrix.MSCALE_X], 1e-4);
		assertEquals(scale, fit[Matrix.MSCALE_Y], 1e-4);
		assertEquals((width - shown.getWidth() * scale) / 2, fit[Matrix.MTRANS_X], 1e-3);
		assertEquals((height - shown.getHeight() * scale) / 2, fit[Matrix.MTRANS_Y], 1e-3);

		// A drag from (100, 100) to (130, 80) adds 30 to the x offset, takes 20 from the y offset
		// and leaves the scale alone.
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 130, 80);
		touch(MotionEvent.ACTION_UP, 130, 80);
		float[] dragged = matrix();
		assertEquals(fit[Matrix.MTRANS_X] + 30, dragged[Matrix.MTRANS_X], 1e-3);
		assertEquals(fit[Matrix.MTRANS_Y] - 20, dragged[Matrix.MTRANS_Y], 1e-3);
		assertEquals(scale, dragged[Matrix.MSCALE_X], 1e-4);

		touch(MotionEvent.ACTION_DOWN, 100, 100);
		// The second finger's index, 1, goes into the action's pointer index bits, and the two
		// fingers start 40 px apart at x 100 and 140.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 140, 100);
		// They move to 80 and 160, which is 80 px apart, so the ratio 80 / 40 = 2 doubles the
		// fitted scale.
		touch(MotionEvent.ACTION_MOVE, 80, 100, 160, 100);
		assertEquals(scale * 2, matrix()[Matrix.MSCALE_X], 1e-4);
	}

	@Test
	public void backLeavesForTheExitScreenAfterConfirmingUnsaved() throws Exception {
		start(64);
		open();
		// With a photo open and never saved, back asks first instead of leaving.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.dialog_nosave_context), shadowOf(dialog).getMessage().toString());
		// Confirming finishes MainActivity and starts the exit screen, whose banner view must be
		// showing.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
		Intent exit = shadowOf(activity).getNextStartedActivity();
		assertEquals(ads.class.getName(), exit.getComponent().getClassName());
		ads screen = Robolectric.buildActivity(ads.class, exit).setup().get();
		assertTrue(screen.findViewById(R.id.coreAdmobObject).isShown());

		// After a fresh start with no photo opened, back leaves at once with no dialog.
		start(64);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertEquals(ads.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
