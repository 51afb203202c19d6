/*
 * Main screen that loads a picture, runs one of three image_process transforms on it in the
 * background and lets the user save the result. At start it sizes image_process from the app's
 * memory class, or offers to quit when memory is too low. The Open and Save items first get a
 * storage permission through CorePermissionManager and a CorePermissionReceiver, then call
 * menu_open or menu_save. A picked image comes back in onActivityResult, is decoded and processed
 * on a worker thread, and is shown through a Handler on the UI thread.
 */
package factory.zzz.matrix_effects_maker;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import factory.zzz.core.activity.CoreActivity;
import factory.zzz.core.admob.CoreAdmobBanner;
import factory.zzz.core.permission.CorePermissionManager;
import factory.zzz.core.permission.CorePermissionReceiver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends CoreActivity {
	private static final String TAG="MainActivity";
	ImageView main_pic;
	ImageViewHelper ivp;
	private Bitmap bitmap;
	CoreAdmobBanner coreAdmobBanner;
	CorePermissionReceiver corePermissionReceiver;
	/**
	 * Static, so they outlive this instance: is_open becomes true once an image is loaded, and
	 * is_save is false while processed work is unsaved. Leaving with Back resets both.
	 */
	static Boolean is_save = true, is_open = false;
	/**
	 * Active transform, 1 to 3, matching the three mode menu items; it also decides which fun_hack
	 * variant runs on a newly opened image.
	 */
	static int mode = 1;
	private DisplayMetrics dm;
	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_main);

		getSupportActionBar().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.color_black));
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#20aa00'>"+ getString(R.string.app_name)+"</font>"));

		main_pic = (ImageView) findViewById(R.id.main_pic);
		coreAdmobBanner=(CoreAdmobBanner)findViewById(R.id.main_admob);

		// Screen metrics are captured here and later passed to ImageViewHelper.
		dm = new DisplayMetrics();
		MainActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		System.out.println("getMemory:" + manager.getMemoryClass());

		// getMemoryClass is the per-app heap limit in megabytes. Below 16 the dialog only offers
		// to close the activity, and each higher band sets a larger working size; for example, a
		// class of 40 falls in the under-48 band and gets 1000 by 600.
		if (manager.getMemoryClass() < 16) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_memery_title);
			builder.setMessage(R.string.dialog_memery_context);
			builder.setPositiveButton(R.string.dialog_memery_pos,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							MainActivity.this.finish();
						}
					});

			builder.show();

		} else if (manager.getMemoryClass() < 25) {
			image_process.set_size(600, 288);
		} else if (manager.getMemoryClass() < 32) {
			image_process.set_size(800, 480);

		} else if (manager.getMemoryClass() < 48) {
			image_process.set_size(1000, 600);

		} else if (manager.getMemoryClass() < 56) {
			image_process.set_size(1200, 720);

		} else if (manager.getMemoryClass() < 64) {
			image_process.set_size(1600, 960);

		} else {
			image_process.set_size(1920, 1080);
		}

	}

	/**
	 * Kept from onCreateOptionsMenu so the mode handlers can uncheck the other mode items.
	 */
	Menu menu;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		getMenuInflater().inflate(R.menu.main, menu);

		return true;
	}
	String path = "";
	/**
	 * Static and reassigned by each background job; the posted callback dismisses whichever dialog
	 * is stored here when it runs.
	 */
	static ProgressDialog pd;

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		Boolean result=false;
		switch (item.getItemId()) {

			case R.id.action_open: {
				final String OPEN_BROCAST="OPEN_BROCAST";
				// The same string serves as the receiver's action filter and is passed to the
				// permission manager, so menu_open runs only when an answer arrives under this
				// action and reports a grant.
				corePermissionReceiver=new CorePermissionReceiver(getApplicationContext(), OPEN_BROCAST, new CorePermissionReceiver.CallBackFunction() {
					@Override
					public void callBack(Context context, Intent intent) {
						// Reads the value the receiver stored just before calling back; when
						// permission is refused, nothing happens.
						if(corePermissionReceiver.getResult()){
							menu_open(null);
						}
					}
				});
				CorePermissionManager.getInstance().tryPermissionWithDialog(Manifest.permission.READ_EXTERNAL_STORAGE,MainActivity.this,OPEN_BROCAST);
				result=true;
				break;
			}
			case R.id.action_save: {
				// Same flow as Open, but write permission leads to menu_save.
				String SAVE_BROCAST="SAVE_BROCAST";
				corePermissionReceiver=new CorePermissionReceiver(getApplicationContext(), SAVE_BROCAST, new CorePermissionReceiver.CallBackFunction() {
					@Override
					public void callBack(Context context, Intent intent) {
						if(corePermissionReceiver.getResult()){
							menu_save(null);
						}
					}
				});
				CorePermissionManager.getInstance().tryPermissionWithDialog(Manifest.permission.WRITE_EXTERNAL_STORAGE,MainActivity.this,SAVE_BROCAST);
				result=true;
				break;
			}
			case R.id.action_mode1: {
				// Reselecting the active mode changes nothing.
				if (mode == 1) {
					result=true;
					break;
				}
				mode = 1;
				menu.findItem(R.id.action_mode2).setChecked(false);
				menu.findItem(R.id.action_mode3).setChecked(false);

				item.setChecked(true);
				// With no image loaded, only the mode and the check marks change; the transform
				// runs later when an image is opened.
				if (!is_open) {
					result=true;
					break;
				}

				// This progress dialog stays up until the posted callback dismisses it.
				pd = ProgressDialog.show(this,
						getString(R.string.dialog_process_title),
						getString(R.string.dialog_process_context_simple));
				// The Handler is created on the UI thread, so the callback posted from the worker
				// updates the ImageView there.
				final Handler handler = new Handler();
				final Runnable callback = new Runnable() {
					@Override
					public void run() {
						is_save = false;
						main_pic.setImageBitmap(image_process.get_source());
						pd.dismiss();
					}
				};

				// The transform runs off the UI thread; bitmap is replaced with get_temp before
				// the callback shows get_source.
				Thread thread = new Thread() {
					public void run() {
						// run task.
						image_process.fun_hack(MainActivity.this);
						bitmap = image_process.get_temp();
						handler.post(callback);
					}
				};
				thread.start();
				result=true;
				break;
			}
			// Same as mode 1, but runs fun_hack2 and unchecks items 1 and 3.
			case R.id.action_mode2: {
				if (mode == 2) {
					result=true;
					break;
				}
				mode = 2;

				menu.findItem(R.id.action_mode1).setChecked(false);
				menu.findItem(R.id.action_mode3).setChecked(false);

				item.setChecked(true);
				if (!is_open) {
					result=true;
					break;
				}
				pd = ProgressDialog.show(this,
						getString(R.string.dialog_process_title),
						getString(R.string.dialog_process_context_simple));
				final Handler handler = new Handler();
				final Runnable callback = new Runnable() {
					@Override
					public void run() {
						is_save = false;
						main_pic.setImageBitmap(image_process.get_source());
						pd.dismiss();
					}
				};

				Thread thread = new Thread() {
					public void run() {
						// run task.
						image_process.fun_hack2(MainActivity.this);
						bitmap = image_process.get_temp();
						handler.post(callback);
					}
				};
				thread.start();
				result=true;
				break;
			}
			// Same as mode 1, but runs fun_hack3 and unchecks items 1 and 2.
			case R.id.action_mode3: {
				if (mode == 3) {
					result=true;
					break;
				}
				mode = 3;

				menu.findItem(R.id.action_mode1).setChecked(false);
				menu.findItem(R.id.action_mode2).setChecked(false);

				item.setChecked(true);
				if (!is_open) {
					result=true;
					break;
				}
				pd = ProgressDialog.show(this,
						getString(R.string.dialog_process_title),
						getString(R.string.dialog_process_context_simple));
				final Handler handler = new Handler();
				final Runnable callback = new Runnable() {
					@Override
					public void run() {
						is_save = false;
						main_pic.setImageBitmap(image_process.get_source());
						pd.dismiss();
					}
				};

				Thread thread = new Thread() {
					public void run() {
						// run task.
						image_process.fun_hack3(MainActivity.this);
						bitmap = image_process.get_temp();
						handler.post(callback);
					}
				};
				thread.start();
				result=true;
				break;
			}
		}
		// Only items not handled above fall through to the superclass.
		if(!result){
			result=super.onOptionsItemSelected(item);
		}
		return result;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult");
		// Code 1 is the image picker started by menu_open; a cancelled pick skips straight to the
		// superclass call.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Log.d(TAG,"RESULT_OK");
			Uri uri = data.getData();
			ContentResolver cr = this.getContentResolver();

			path=image_process.getFilePathFromUri(this,uri);
			System.out.println("path:"+path);
			try {

				BitmapFactory.Options options = new BitmapFactory.Options();
				// Halves the width and height, so a 4000 by 3000 photo decodes as 2000 by 1500, a
				// quarter of the pixels.
				options.inSampleSize = 2;
				InputStream is = cr.openInputStream(uri);
				bitmap = BitmapFactory.decodeStream(is,
						null, options);
				is.close();

			} catch (IOException e) {
				e.printStackTrace();
			}

			pd = ProgressDialog.show(this,
					getString(R.string.dialog_process_title),
					getString(R.string.dialog_process_context_simple));

			final Handler handler = new Handler();
			final Runnable callback = new Runnable() {
				@Override
				public void run() {
					is_open = true;
					is_save = false;
					main_pic.setImageBitmap(image_process.get_source());
					// Built only after processing finishes, so it receives the bitmap taken from
					// get_temp rather than the freshly decoded one.
					ivp = new ImageViewHelper(dm, main_pic, bitmap,
							coreAdmobBanner.getHeight());
					pd.dismiss();
				}
			};

			// On the worker, image_process is reset, given the decoded bitmap and run through the
			// current mode's transform before the UI callback is posted.
			Thread thread = new Thread() {
				public void run() {
					// run task.
					image_process.init();

					image_process.set_bitmap(bitmap);

					if (mode == 1) {
						image_process.fun_hack(MainActivity.this);
					} else if (mode == 2) {
						image_process.fun_hack2(MainActivity.this);
					} else if (mode == 3) {
						image_process.fun_hack3(MainActivity.this);
					}
					bitmap = image_process.get_temp();
					handler.post(callback);
				}
			};
			thread.start();
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Boolean result=false;
		// Back with unsaved work asks first; confirming clears the flags and switches to the ads
		// activity with a fade, while the negative button only closes the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && !is_save) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_nosave_title);
			builder.setMessage(R.string.dialog_nosave_context);
			builder.setPositiveButton(R.string.dialog_nosave_pos,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							is_save = true;
							is_open = false;
							MainActivity.this.finish();
							Intent mainIntent = new Intent(MainActivity.this,
									ads.class);
							MainActivity.this.startActivity(mainIntent);
							MainActivity.this.finish();
							MainActivity.this
									.overridePendingTransition(R.anim.fade,
											R.anim.hold);

						}
					});
			builder.setNegativeButton(R.string.dialog_nosave_nav, null);
			builder.show();
			result=true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && is_save) {
			is_save = true;
			is_open = false;
			MainActivity.this.finish();
			Intent mainIntent = new Intent(MainActivity.this, ads.class);
			MainActivity.this.startActivity(mainIntent);
			MainActivity.this.finish();
			MainActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);
		}
		if(!result){
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public void menu_open(View v) {
		// Unsaved work needs confirmation before the picker opens; either branch launches the
		// image picker with request code 1, which onActivityResult waits for.
		if (!is_save) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_nosave2_title);
			builder.setMessage(R.string.dialog_nosave2_context);
			builder.setPositiveButton(R.string.dialog_nosave2_pos,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Intent intent = new Intent();
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intent, 1);
						}
					});
			builder.setNegativeButton(R.string.dialog_nosave2_nav, null);
			builder.show();
		} else {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, 1);
		}

	}

	public void menu_save(View v) {
		// Saving needs a loaded image; otherwise only a toast is shown.
		if (!is_open) {
			Toast.makeText(this, R.string.toast_openfile, Toast.LENGTH_SHORT).show();
		} else {
			// Marked saved first so Back no longer warns.
			is_save = true;
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			// The value returned by save_file is used as a file path and sent to the media
			// scanner, so the image appears in gallery apps; the toast then shows get_save_path.
			Uri uri = Uri.fromFile(new File(image_process.save_file("")));
			intent.setData(uri);
			sendBroadcast(intent);
			Toast.makeText(this,image_process.get_save_path(), Toast.LENGTH_SHORT).show();
		}
	}

}
