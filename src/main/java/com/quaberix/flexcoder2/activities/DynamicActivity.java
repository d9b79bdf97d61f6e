/*
 * Host activity that shows runtime-described pages: onCreate picks a phone or tablet layout, sets
 * the static instance, handles push registration and the image cache, then starts ManagerThread,
 * while initManagers builds the page, media, HTTP and data managers. showPage sets the requested
 * orientation and posts a PageRunnable to the UI thread; displayPage swaps a page's views into
 * rootLayout. Scaling helpers turn design sizes into pixels from screenWidth, screenHeight and the
 * static deviceType, so these must be set first. Photo, dialog, share, call and video helpers
 * start other activities and route results through listeners and the static pendingImage.
 */
package com.quaberix.flexcoder2.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.quaberix.flexcoder2.actions.ChoiceAction;
import com.quaberix.flexcoder2.actions.ConfirmAction;
import com.quaberix.flexcoder2.gcm.AppConfig;
import com.quaberix.flexcoder2.listeners.ItemSelectListener;
import com.quaberix.flexcoder2.listeners.MenuItemHandler;
import com.quaberix.flexcoder2.listeners.ScriptCallback;
import com.quaberix.flexcoder2.data.Clock;
import com.quaberix.flexcoder2.items.BaseItem;
import com.quaberix.flexcoder2.items.BundleItem;
import com.quaberix.flexcoder2.items.EventType;
import com.quaberix.flexcoder2.items.Page;
import com.quaberix.flexcoder2.items.PhotoCaptureItem;
import com.quaberix.flexcoder2.items.RootItem;
import com.quaberix.flexcoder2.loader.AppConstants;
import com.quaberix.flexcoder2.loader.BillingManager;
import com.quaberix.flexcoder2.loader.CacheManager;
import com.quaberix.flexcoder2.loader.DataSources;
import com.quaberix.flexcoder2.loader.FileManager;
import com.quaberix.flexcoder2.loader.FontCache;
import com.quaberix.flexcoder2.loader.HttpManager;
import com.quaberix.flexcoder2.loader.ImageLoader;
import com.quaberix.flexcoder2.loader.MediaManager;
import com.quaberix.flexcoder2.loader.PageManager;
import com.quaberix.flexcoder2.loader.TableLoader;
import com.quaberix.flexcoder2.loader.WebServiceLoader;

import java.io.File;
import java.util.Date;

public class DynamicActivity extends FragmentActivity {
	/**
	 * Empty until onCreate or rateApp fills it from the application context.
	 */
	public static String packageName = "";
	/**
	 * Set in onCreate; static helpers such as getAndroidId, postMessage and showPage go through
	 * it, so they fail before the activity is created.
	 */
	public static DynamicActivity instance;
	public PageManager navigationManager;
	public MediaManager mediaManager;
	private TableLoader dataManager;
	/**
	 * Item waiting for the next camera or gallery result; set by captureImage or pickImage and
	 * read in onActivityResult.
	 */
	public static PhotoCaptureItem pendingImage;
	static ProgressDialog progressDialog;
	/**
	 * Screen size in pixels, refreshed by onCreate, getScreenWidth, getScreenHeight and
	 * updateScreenSize, and read by every scaling helper.
	 */
	public int screenWidth, screenHeight;
	private RelativeLayout rootLayout;
	private Page currentPage;

	/**
	 * Either "Phone" or "Tablet" once onCreate runs; it selects the base sizes used by the scaling
	 * helpers.
	 */
	public static String deviceType = "Phone";
	/**
	 * Folder prefix matching deviceType: "phone/" or "tablet/".
	 */
	public static String layoutFolder = "";

	/**
	 * Returned by onCreateDialog; showCustomDialog sets it before asking for dialog 1.
	 */
	private Dialog dialog;
	public HttpManager httpManager;

	private com.a.a.a.a.u imageLoader;

	/**
	 * Null until onCreate finds a stored push id or setRegistrationId is called.
	 */
	private String registrationId = null;
	/**
	 * Registered in onCreate for AppConfig.displayMessageAction and unregistered in onDestroy.
	 */
	private final BroadcastReceiver receiver = new ActionReceiver(this);

	/**
	 * Starts from the ratio of the image's shorter side to the matching requested size, then
	 * raises the factor until the decoded pixel count is at most twice the requested area; an
	 * image within both limits gives 1. Example: 4000x3000 into 1000x1000 takes round(3000/1000) =
	 * 3, and 12,000,000 / 9 ≈ 1,333,333 is under the 2,000,000 cap, so 3 is returned.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}

			float totalPixels = width * height;

			final float totalReqPixelsCap = reqWidth * reqHeight * 2;
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}

	/**
	 * Starts a direct call with ACTION_CALL; if no activity handles it the exception is swallowed
	 * and nothing happens.
	 */
	public final void callPhone(String number) {
		try {
			Intent intent = new Intent(android.content.Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + number));
			startActivity(intent);

		} catch (ActivityNotFoundException e) {

		}

	}

	/**
	 * Only the first character changes; null or empty input gives "", and a string already
	 * starting in uppercase is returned as is.
	 */
	private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	/**
	 * Scales a design height by the screen's longer side over getBaseHeight. Example: a 720x1280
	 * phone turns 100 into 1280 * 100 / 960 = 133.
	 */
	private int scaleHeightDp(int h) {
		int scaled = h;
		if (screenWidth < screenHeight) {
			scaled = screenHeight * h / getBaseHeight();
		} else {
			scaled = screenWidth * h / getBaseHeight();
		}
		return scaled;
	}

	/**
	 * Scales a design width by the screen's shorter side over getBaseWidth. Example: a 720x1280
	 * phone turns 100 into 720 * 100 / 640 = 112.
	 */
	private int scaleWidthDp(int w) {
		int scaled = w;
		if (screenWidth > screenHeight) {
			scaled = screenHeight * w / getBaseWidth();
		} else {
			scaled = screenWidth * w / getBaseWidth();
		}
		return scaled;
	}

	/**
	 * Subclasses may override this to supply the root background; null leaves the layout without a
	 * drawable.
	 */
	protected Drawable getBackgroundDrawable() {
		return null;
	}

	/**
	 * The cast truncates, so a density of 1.5 gives 1 and 0.75 gives 0.
	 */
	public final int getDensity() {
		return (int) getResources().getDisplayMetrics().density;
	}

	/**
	 * Returns null in this class.
	 */
	public static BaseItem getCurrentItem() {
		return null;
	}

	public static long getCurrentTime() {
		return new Date().getTime();
	}

	/**
	 * Gives "Manufacturer Model", dropping the manufacturer when the model already starts with it;
	 * only the first letter is capitalized.
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Reads through the static instance, so it needs onCreate to have run.
	 */
	public static String getAndroidId() {
		return Settings.Secure.getString(instance.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public static int getSdkVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	/**
	 * Scales the design height (scaleHeightDp on tablets, scaleWidthDp on phones), then tries
	 * sizes 5 to 499 and returns the size before the first whose font height (descent minus
	 * ascent) reaches the target. It gives 4 when size 5 already reaches it, and 20 when no size
	 * does.
	 */
	public final int fitTextSize(int textHeight, Typeface tf) {
		if (tf == null) {
			tf = Typeface.defaultFromStyle(Typeface.NORMAL);
		}
		TextView textView = new TextView(this);
		textView.setTypeface(tf);
		if (deviceType.compareTo("Tablet") == 0) {
			textHeight = scaleHeightDp(textHeight);
		} else {
			textHeight = scaleWidthDp(textHeight);
		}
		for (int i = 5; i < 500; i++) {
			textView.setTextSize(i);
			if ((int) (textView.getPaint().getFontMetrics().descent - textView
					.getPaint().getFontMetrics().ascent) >= textHeight) {
				return i - 1;
			}
		}

		return 20;
	}

	/**
	 * Design canvas height: 2048 for tablets, 960 for phones.
	 */
	private static int getBaseHeight() {
		return (deviceType.compareTo("Tablet") == 0) ? 2048 : 960;
	}

	/**
	 * Design canvas width: 1536 for tablets, 640 for phones.
	 */
	private static int getBaseWidth() {
		return (deviceType.compareTo("Tablet") == 0) ? 1536 : 640;
	}

	/**
	 * Re-reads the display height; unless the current page orientation is "Sensor",
	 * updateScreenSize then swaps the sides to fit the device type. Any exception, such as having
	 * no current page, leaves the raw display value.
	 */
	public final int getScreenHeight() {
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		try {
			if (this.navigationManager.getCurrentPage().orientation
					.compareTo("Sensor") != 0) {
				updateScreenSize();
			}
		} catch (Exception e) {

		}
		return screenHeight;
	}

	/**
	 * Width counterpart of getScreenHeight, with the same refresh and swap rules.
	 */
	public final int getScreenWidth() {
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		try {
			if (this.navigationManager.getCurrentPage().orientation
					.compareTo("Sensor") != 0) {
				updateScreenSize();
			}
		} catch (Exception e) {

		}
		return screenWidth;
	}

	/**
	 * removeDialog drops the cached dialog 1, so showDialog calls onCreateDialog again and shows
	 * the new dialog rather than the first one ever shown.
	 */
	public final void showCustomDialog(Dialog dialog) {
		this.dialog = dialog;
		removeDialog(1);
		showDialog(1);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return this.dialog;
	}

	/**
	 * For a tablet AppConfig device type the sides are swapped so width is the longer one, and for
	 * a phone so height is; any other value keeps the raw display size.
	 */
	private void updateScreenSize() {
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		if (AppConfig.deviceType == "Tablet") {
			if (screenWidth < screenHeight) {
				int tempWidth = screenWidth;
				screenWidth = screenHeight;
				screenHeight = tempWidth;
			}
		} else if (AppConfig.deviceType == "Phone") {
			if (screenWidth > screenHeight) {
				int tempWidth = screenWidth;
				screenWidth = screenHeight;
				screenHeight = tempWidth;
			}
		}
	}

	// Accepts a plain number or a value with one of the suffixes %w, %h, %dw, %dh
	public final int parseDimension(String s) {
		// Null input or any unparsable number gives 0, since every exception is caught.
		int ret = 0;
		try {
			if (s.endsWith("%w")) {
				// Example: "50%w" on a 720-wide phone gives 720 * 50 / 640 = 56; tablets divide by
				// 2048.
				ret = screenWidth
						* Integer.parseInt(s.substring(0, s.length() - 2))
						/ ((deviceType.compareTo("Tablet") == 0) ? 2048 : 640);

			}

			else if (s.endsWith("%h")) {
				// Height percent goes through scaleToHeight, which divides by 1536 on tablets and
				// 960 on phones.
				ret = scaleToHeight(Integer.parseInt(s.substring(0,
						s.length() - 2)));

			}

			else if (s.endsWith("%dw")) {
				// "%dw" and "%dh" scale by the shorter and longer screen side through scaleWidthDp
				// and scaleHeightDp.
				ret = scaleWidthDp(Integer.parseInt(s.substring(0,
						s.length() - 3)));

			}

			else if (s.endsWith("%dh")) {
				ret = scaleHeightDp(Integer.parseInt(s.substring(0,
						s.length() - 3)));

			} else {

				// A bare integer is taken as pixels with no scaling.
				ret = Integer.parseInt(s);
			}
		} catch (Exception ex) {

		}
		return ret;
	}

	/**
	 * Names are matched case-sensitively for one axis only; unknown names, and names from the
	 * other axis such as "Top" with vertical false, give -1.
	 */
	public static int parseGravity(String s, boolean vertical) {
		if (vertical) {
			if (s.compareTo("Center") == 0) {
				return Gravity.CENTER_VERTICAL;
			}
			if (s.compareTo("Top") == 0) {
				return Gravity.TOP;
			}
			if (s.compareTo("Bottom") == 0) {
				return Gravity.BOTTOM;
			}
		} else {
			if (s.compareTo("Center") == 0) {
				return Gravity.CENTER_HORIZONTAL;
			}
			if (s.compareTo("Left") == 0) {
				return Gravity.LEFT;
			}
			if (s.compareTo("Right") == 0) {
				return Gravity.RIGHT;
			}
		}
		return -1;
	}

	/**
	 * Inverse of parseGravity; combined flags or other values give "".
	 */
	public static String gravityToString(int gravity, boolean vertical) {
		if (vertical) {
			if (gravity == Gravity.CENTER_VERTICAL) {
				return "Center";
			}
			if (gravity == Gravity.TOP) {
				return "Top";
			}
			if (gravity == Gravity.BOTTOM) {
				return "Bottom";
			}
		} else {
			if (gravity == Gravity.CENTER_HORIZONTAL) {
				return "Center";
			}
			if (gravity == Gravity.LEFT) {
				return "Left";
			}
			if (gravity == Gravity.RIGHT) {
				return "Right";
			}
		}
		return "";
	}

	/**
	 * Posts an AlertRunnable to the UI thread of the static instance, so callers on background
	 * threads can use it.
	 */
	public final void postMessage(final String message) {
		instance.runOnUiThread(new AlertRunnable(this, message));
	}

	/**
	 * Posts a ToastRunnable to this activity's UI thread.
	 */
	public final void showMessage(String message) {
		runOnUiThread(new ToastRunnable(this, message));
	}

	public final void shareText(String text) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, "Share using"));
	}

	/**
	 * The dialog cannot be cancelled and has only a positive button, so the ConfirmAction runs
	 * only when that button is tapped.
	 */
	public final void showConfirmDialog(
			final ConfirmAction confirmAction, final String title,
			final String message, String okLabel) {
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				this);
		alertDialogBuilder.setTitle(title);

		// set dialog message
		alertDialogBuilder
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(okLabel,
						new ConfirmClickListener(this, confirmAction));
		// create alert dialog
		final AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

	}

	// Percent-encodes Turkish characters, line breaks and spaces
	public static String percentEncode(String val) {
		// Null passes through unchanged; a literal percent sign is not encoded, so text that is
		// already encoded keeps its escapes.
		if (val != null) {
			return val.replace("ı", "%C4%B1").replace("İ", "%C4%B0")
					.replace("ş", "%C5%9F").replace("Ş", "%C5%9E")
					.replace("ç", "%C3%A7").replace("Ç", "%C3%87")
					.replace("ü", "%C3%BC").replace("Ü", "%C3%9C")
					.replace("ö", "%C3%B6").replace("Ö", "%C3%96")
					.replace("ğ", "%C4%9F").replace("Ğ", "%C4%9E")
					.replace("\n", "%0A").replace("\r", "%0D")
					.replace(" ", "%20");
		} else {

			return val;
		}
	}

	/**
	 * The dialog cannot be cancelled; its two buttons call onPositive and onNegative on the same
	 * ChoiceAction.
	 */
	public final void showChoiceDialog(final ChoiceAction choiceAction,
			final String title, final String message, final String okLabel,
			final String noLabel) {
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				this);
		alertDialogBuilder.setTitle(title);

		// set dialog message
		alertDialogBuilder
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(okLabel,
						new PositiveClickListener(this, choiceAction))
				.setNegativeButton(noLabel,
						new NegativeClickListener(this, choiceAction));

		// create alert dialog
		final AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

	}

	/**
	 * When set, onContextItemSelected hands it every context menu item and reports the item as
	 * handled.
	 */
	private MenuItemHandler menuItemHandler;

	public final void setMenuItemHandler(MenuItemHandler handler) {
		menuItemHandler = handler;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dat) {
		// Request 0 comes from captureImage and request 1 from pickImage; both deliver to
		// pendingImage, and failures are swallowed.
		if (resultCode == Activity.RESULT_OK) {
			// photo taken with ImageCaptureActivity
			if (requestCode == 0) {
				try {
					// imageFile is the path captureImage passed to ImageCaptureActivity; the media
					// scanner is then asked to index the new file.
					pendingImage.loadImageFile(imageFile);
					// Asks the media scanner to scan the new photo.
					MediaScannerConnection.scanFile(this, new String[] { imageFile.getPath() }, null, null);

				} catch (Exception e) {
				}

			// photo picked from the gallery
			} else if (requestCode == 1) {

				try {
					Uri selectedImage = dat.getData();

					// Resolves the picked Uri to a path through the MediaStore DATA column; a Uri
					// without that column throws here and the result is dropped.
					Cursor cursor = instance.getContentResolver().query(
							selectedImage, null, null, null, null);
					cursor.moveToFirst();

					int columnIndex = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					String filePath = cursor.getString(columnIndex);
					cursor.close();

					File imageFile = new File(filePath);
					pendingImage.loadImageFile(imageFile);
				} catch (Exception e) {
				}
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// A cancel of either request still calls notifyListener on pendingImage.
			try {

				pendingImage.notifyListener();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Pushes the refreshed screen size to the current page and its root item, then refreshes the
	 * items; errors such as having no page are ignored.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			navigationManager.getCurrentPage()
					.onScreenSizeChanged(getScreenWidth(), getScreenHeight());
			navigationManager.getCurrentPage().getRootItem()
					.onScreenSizeChanged(getScreenWidth(), getScreenHeight());

			navigationManager.getCurrentPage().refreshItems();
		} catch (Exception e) {

		}
	}

	/**
	 * Opens the store page for this package; NO_HISTORY keeps that activity out of the back stack.
	 */
	public final void rateApp() {

		packageName = this.getApplicationContext().getPackageName();
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		startActivity(intent);
	}

	public final void refreshScreen() {
		runOnUiThread(new RefreshRunnable(this));
	}

	/**
	 * With AppConfig.useScriptCallback set, the script runs through the callback on the calling
	 * thread and is dropped if no callback is set; otherwise a ScriptRunnable is posted to the UI
	 * thread.
	 */
	public final void evaluateScript(final String script) {
		if (AppConfig.useScriptCallback == true) {
			if (scriptCallback != null) {
				scriptCallback.evaluate(script);
			}
		} else {

			instance.runOnUiThread(new ScriptRunnable(this, script));
		}
	}

	ScriptCallback scriptCallback;

	public final void setScriptCallback(ScriptCallback sc) {
		this.scriptCallback = sc;
	}

	/**
	 * ListItemClickListener maps the tapped index back to the same items array.
	 */
	public final void showListDialog(final String[] items, final String title,
			final ItemSelectListener listener) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setItems(items, new ListItemClickListener(this, listener, items));
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * A non-PhotoCaptureItem leaves pendingImage unchanged because the failed cast is caught. A
	 * timestamped .jpg path under /sdcard/appfiles/ is kept in imageFile for onActivityResult, and
	 * the item id travels as the "requestCode" extra, while the activity request code is 0.
	 */
	public final void captureImage(BaseItem photoCaptureItem) {

		try {
			pendingImage = (PhotoCaptureItem) photoCaptureItem;
		} catch (Exception e) {
		}

		String imagePath = "/sdcard/appfiles/" + getCurrentTime() + ".jpg";
		imageFile = new File(imagePath);

		Intent intentCameraCapture = new Intent(this, ImageCaptureActivity.class);
		Bundle data = new Bundle();
		data.putInt("requestCode", photoCaptureItem.getId());
		data.putString("url", imagePath);
		intentCameraCapture.putExtras(data);

		startActivityForResult(intentCameraCapture, 0);

	}

	/**
	 * Null until onCreate builds it.
	 */
	public final com.a.a.a.a.u getImageLoader() {
		return imageLoader;
	}

	/**
	 * Destination of the pending camera capture; read in onActivityResult.
	 */
	public File imageFile = null;

	/**
	 * Cancelled in onDestroy when set.
	 */
	AsyncTask downloadTask;

	/**
	 * Null is ignored; otherwise the old views are cleared before the page adds its own, then the
	 * page becomes currentPage. It touches views, so it belongs on the UI thread.
	 */
	public final void displayPage(Page page) {
		if (page == null) {

			return;
		}
		if (rootLayout != null) {
			rootLayout.removeAllViews();
		}
		page.applyToLayout(rootLayout);
		currentPage = page;

	}

	/**
	 * "Sensor", "Landscape" and "Portrait" set the requested orientation, other values keep the
	 * current one; display is then posted to the UI thread through instance.
	 */
	public final void showPage(Page page) {
		if (page == null) {
			return;
		}
		if (page.orientation.compareTo("Sensor") == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else if (page.orientation.compareTo("Landscape") == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (page.orientation.compareTo("Portrait") == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		instance.runOnUiThread(new PageRunnable(this, page));
	}

	/**
	 * Request code 1 sends the chosen image back through onActivityResult.
	 */
	public final void pickImage(BaseItem photoCaptureItem) {

		try {
			pendingImage = (PhotoCaptureItem) photoCaptureItem;
		} catch (Exception e) {

		}
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Select Picture"),
				1);
	}

	/**
	 * Scales by the longer side over 1280. Example: on 1920x1080, 100 becomes 1920 * 100 / 1280 =
	 * 150.
	 */
	public final int scaleTo1280(int w) {
		if (screenWidth > screenHeight) {
			w = screenWidth * w / 1280;
		} else {
			w = screenHeight * w / 1280;
		}
		return w;
	}

	/**
	 * Uses screenHeight only, over 1536 on tablets and 960 on phones, unlike getBaseHeight, which
	 * gives 2048 on tablets.
	 */
	public final int scaleToHeight(int h) {
		int scaled = h;
		int baseHeight = ((deviceType.compareTo("Tablet") == 0) ? 1536 : 960);
		scaled = screenHeight * h / baseHeight;

		return scaled;
	}

	/**
	 * The URL reaches VideoPlayerActivity as the "url" extra.
	 */
	public final void playVideo(String url) {
		Intent intent = new Intent(this, VideoPlayerActivity.class);
		Bundle data = new Bundle();
		data.putString("url", url);
		intent.putExtras(data);

		startActivity(intent);
	}

	/**
	 * Only httpManager, dataManager, mediaManager and navigationManager are kept in fields; the
	 * other objects are constructed and not stored here. RootItem receives the static instance, so
	 * onCreate must already have set it. The elapsed time is printed.
	 */
	public final void initManagers() {
		long startTime= Clock.currentTime();
		httpManager = new HttpManager();

		new FontCache();
		new FileManager(this);
		new CacheManager();
		new Clock();
		new DataSources();
		new AppConstants();
		dataManager = new TableLoader();
		new WebServiceLoader();
		new BillingManager();
		mediaManager = new MediaManager();
		navigationManager = new PageManager(this);
		new RootItem(instance);
		
		new ImageLoader();
		System.out.println("#### create managers : "+ (Clock.currentTime()-startTime));	
	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, so this stays ahead of the
		// layout choice.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);

		// push
		GCMRegistrar.checkDevice(this);

		registerReceiver(receiver,
				new IntentFilter(AppConfig.displayMessageAction));
		// An empty id means the device is not registered yet, so registration with the sender id
		// is requested; setRegistrationId can store the id later.
		final String regId = GCMRegistrar.getRegistrationId(this);

		if (regId.equals("")) {

			GCMRegistrar.register(this, AppConfig.senderId);
		} else {

			registrationId = regId;
		}

		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		packageName = this.getApplicationContext().getPackageName();

		final int screenLayout = getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;

		boolean tablet = false;

		// Set before the layout is chosen, so the static helpers can use it from here on.
		instance = this;

		// Large and extra-large screens count as tablets when the mode is "Universal".
		if (screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
			tablet = true;
		}

		// "Universal" follows the screen size, other modes are fixed
		if (AppConfig.deviceType.compareTo("Universal") != 0) {
			tablet = AppConfig.deviceType.compareTo("Tablet") == 0;
		}

		if (tablet) {
			setContentView(LayoutResources.main_tablet);
			layoutFolder = "tablet/";
			deviceType = "Tablet";
		} else {
			setContentView(LayoutResources.main_phone);

			layoutFolder = "phone/";
			deviceType = "Phone";
		}

		// background and rootLayout look up the same view id.
		RelativeLayout background = (RelativeLayout) findViewById(ViewResources.root_layout);
		background.setBackgroundDrawable(getBackgroundDrawable());
		rootLayout = (RelativeLayout) findViewById(ViewResources.root_layout);
		try {
			new File("/sdcard/appfiles/").mkdirs();
		} catch (Exception e) {
		}
		
		try {
			new File("/appfiles/").mkdirs();
		} catch (Exception e) {
		}
		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		final int height = metrics.heightPixels;
		final int width = metrics.widthPixels;
		// Half the longer display side; for example, 1280x720 gives 640.
		int imageThumbSize =0;
		if(height>width){
			imageThumbSize = height / 2;
		}else{
			imageThumbSize = width/2;
		}
		
		// With a memory class of 64, the value set on the next lines is round(64 * 0.10 * 1048576)
		// = 6710886.
		com.a.a.a.a.s cacheParams = new com.a.a.a.a.s(this, "images");
		// Set memory cache to 10% of mem class
		cacheParams.a = Math.round(((ActivityManager) getSystemService(ACTIVITY_SERVICE))
				.getMemoryClass() * 0.10f * 1024 * 1024);

		imageLoader = new com.a.a.a.a.u(this, imageThumbSize);
		imageLoader.a(getSupportFragmentManager(), cacheParams);

		// Started last, after the layout and image loader exist.
		new ManagerThread(this).start();

	}

	@Override
	protected void onDestroy() {

		// Cancels downloadTask and unregisters the receiver from onCreate before super.onDestroy;
		// the image loader is handled afterwards.
		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
		unregisterReceiver(receiver);
		GCMRegistrar.onDestroy(getApplicationContext());
		super.onDestroy();
		System.out.println("onDestroy");
		if (imageLoader != null) {
			imageLoader.f();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("onPause");

		if (imageLoader != null) {

			// onResume passes false to the same method.
			imageLoader.a(true);
			imageLoader.e();
		}

	}
	
	/**
	 * The bundle is always stored; only a non-empty one fires an event on the home page,
	 * BUNDLE_FOREGROUND when firstTime is true and BUNDLE_BACKGROUND otherwise. Any failure, such
	 * as a null bundle or missing page, is swallowed.
	 */
	public static void notifyBundleReceived(final Bundle newBundle, final boolean firstTime){
		try {
				BundleItem.instance.setBundle(newBundle);
				
				if (newBundle.keySet().size()>0) {
					if(firstTime)
						PageManager.instance.findPage(PageManager.instance.homePageId).fireEvent(EventType.BUNDLE_FOREGROUND);
					else
						PageManager.instance.findPage(PageManager.instance.homePageId).fireEvent(EventType.BUNDLE_BACKGROUND);
				
				}
			} catch (Exception e) {
				;
			}
	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		  	// Back is sent to the current page as BACK_PRESSED, and super is skipped, so the
		  	// activity's own back handling does not run from this key-down.
		  	if(keyCode == KeyEvent.KEYCODE_BACK)
		    {
		  		Page currentPage = navigationManager.getCurrentPage();
				if (currentPage != null) {
					currentPage.fireEvent(EventType.BACK_PRESSED);
				}
				return false;
		    } 
			return super.onKeyDown(keyCode, event);
	}

	public final void setRegistrationId(String id) {
		registrationId = id;
	}

	/**
	 * Gives "" while no id is known.
	 */
	public final String getRegistrationId() {

		if (registrationId != null) {
			return registrationId;
		} else {
			return "";
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// With no handler set, false lets the item fall through to other handling.
		if (menuItemHandler != null) {
			menuItemHandler.handleMenuItem(item);
			return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("onResume");
		if (imageLoader != null) {
			imageLoader.a(false);
		}
	}

}
