/*
 * Tests the PhotoCapture item, ImageCaptureActivity, and barcode scanning through the
 * CameraPreview inside an Input item. open starts the app and shows page 200002: capture item 7001
 * sets label 7004 on ImageSelected or SelectionCancelled, clicking image 7002 raises PickImage on
 * 7001, and input 7003 copies its text into 7004 on ValueChanged, so label() shows which event
 * fired. Gallery answers the gallery query with the picked path. LumaYuvImage gives YuvImage a
 * JPEG encoder so that preview frames can reach the decoder.
 */
package com.quaberix.flexcoder2.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quaberix.flexcoder.barcode.CameraPreview;
import com.quaberix.flexcoder.habervakti.activities.AppStarter;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.activities.ImageCaptureActivity;
import com.quaberix.flexcoder2.loader.PageManager;
import com.quaberix.flexcoder2.loader.XmlLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CaptureAndBarcodeTest.LumaYuvImage.class)
public class CaptureAndBarcodeTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Set before a gallery pick; each Gallery query returns it.
	 */
	static String picked;

	/** The gallery's content provider: one row whose DATA column names the picked file. */
	public static class Gallery extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * The arguments are ignored; every query returns one row holding picked.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { picked });
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private DynamicActivity activity;
	private Page page;

	private void open() {
		activity = AppStarter.start(new Intent());
		XmlLoader.instance.loadXml("<FLEXCODER><PAGES><PAGE Id=\"200002\" Type=\"Container\"><LAYOUTS>"
				+ "<ITEM Id=\"7001\" Type=\"PhotoCapture\"><PROPERTY Name=\"UseGallery\" Value=\"true\"/>"
				+ "<PROPERTY Name=\"CameraString\" Value=\"Camera\"/><PROPERTY Name=\"GalleryString\" Value=\"Gallery\"/>"
				+ on("ImageSelected", "selected") + on("SelectionCancelled", "cancelled") + "</ITEM>"
				+ "<ITEM Id=\"7002\" Type=\"Image\"><PROPERTY Name=\"ResourceId\" Value=\"1\"/>"
				+ "<EVENT Type=\"OnClick\"><ACTION Type=\"PickImage\" ItemId=\"7001\"/></EVENT></ITEM>"
				+ "<ITEM Id=\"7003\" Type=\"Input\"><EVENT Type=\"ValueChanged\"><ACTION Type=\"SetProperty\" ItemId=\"7004\" Name=\"Text\" SourceItemId=\"7003\" SourceName=\"Text\"/></EVENT></ITEM>"
				+ "<ITEM Id=\"7004\" Type=\"ImageButton\"/></LAYOUTS><DATA/></PAGE></PAGES></FLEXCODER>", false);
		// The page is opened and the looper drained before the current page is read.
		PageManager.instance.openPage(activity, 200002, true);
		shadowOf(Looper.getMainLooper()).idle();
		page = PageManager.instance.getCurrentPage();
		// Drains activity-for-result intents left over from start and page open, so the next one
		// read belongs to pick().
		while (shadowOf(activity).getNextStartedActivityForResult() != null)
			;
	}

	private static String on(String event, String text) {
		// The event sets 7004's Text to the given word.
		return "<EVENT Type=\"" + event + "\"><ACTION Type=\"SetProperty\" ItemId=\"7004\" Name=\"Text\" Value=\"" + text + "\"/></EVENT>";
	}

	private String label() {
		return page.findItemById(7004).getProperty(BaseItem.TEXT_PROPERTY);
	}

	private File photo(int w, int h) throws Exception {
		// A solid blue PNG of the given size, written into the rule's temporary folder.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		File f = tmp.newFile();
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	private IntentForResult pick() {
		page.findItemById(7002).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null when the click showed a chooser dialog instead of starting an activity.
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	@Test
	public void theCameraPhotoIsScaledShownAndSentAsBase64() throws Exception {
		open();
		PhotoCaptureItem capture = (PhotoCaptureItem) page.findItemById(7001);
		// With both camera and gallery on, the click shows a chooser rather than starting
		// anything.
		assertNull(pick());
		// both sources on: the chooser, whose first entry is the camera
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ImageCaptureActivity.class.getName(), camera.intent.getComponent().getClassName());

		// 480x240 into the default MaxWidth/MaxHeight (240%w, 320%w of a 320 px screen: 120x160)
		activity.imageFile = photo(480, 240);
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(120, capture.snapshot.getWidth());
		assertEquals(60, capture.snapshot.getHeight());
		assertEquals("selected", label());
		// The image data property is the snapshot as Base64 PNG; decoding it gives back the
		// 120-pixel width.
		byte[] png = Base64.decode(capture.getProperty(BaseItem.PROP_IMAGE_DATA), Base64.DEFAULT);
		assertEquals(120, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());

		pick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// A cancelled camera result raises SelectionCancelled.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("cancelled", label());
	}

	@Test
	public void aGalleryPickLoadsThePickedFile() throws Exception {
		open();
		PhotoCaptureItem capture = (PhotoCaptureItem) page.findItemById(7001);
		// With the camera off, only the gallery is left, so the click starts it directly, with
		// request code 1.
		capture.setProperty(BaseItem.PROP_USE_CAMERA, "false");
		picked = photo(60, 40).getAbsolutePath();
		Robolectric.buildContentProvider(Gallery.class).create("gallery");
		IntentForResult gallery = pick();
		assertEquals(1, gallery.requestCode);
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
		// A 60x40 picture already fits inside 120x160, so it keeps its width.
		assertEquals(60, capture.snapshot.getWidth());
		assertEquals("selected", label());
	}

	@Test
	public void theCaptureActivityWritesTheUrlFile() throws Exception {
		File target = new File(tmp.getRoot(), "shot.jpg");
		Intent intent = new Intent().putExtra("url", target.getPath());
		// create alone is enough: the result code is set and the file at the url path is written.
		ImageCaptureActivity ok = Robolectric.buildActivity(ImageCaptureActivity.class, intent).create().get();
		assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());
		assertTrue(target.exists());
		// The parent directory does not exist, so the capture fails with RESULT_CANCELED.
		intent.putExtra("url", new File(tmp.getRoot(), "no/dir.jpg").getPath());
		ImageCaptureActivity failed = Robolectric.buildActivity(ImageCaptureActivity.class, intent).create().get();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
	}

	/** Feeds the frame to the camera's preview callback until the decode thread has reported. */
	private void feed(Camera camera, byte[] frame) throws Exception {
		// At most 40 rounds 25 ms apart, about one second, stopping as soon as the decode thread
		// has set the label.
		for (int i = 0; i < 40 && label() == null; i++) {
			shadowOf(camera).invokePreviewCallback(frame);
			Thread.sleep(25);
		}
	}

	/** Robolectric's graphics have no YuvImage encoder: this one encodes the luminance plane. */
	@Implements(YuvImage.class)
	public static class LumaYuvImage {
		@RealObject
		YuvImage real;

		@Implementation
		protected boolean compressToJpeg(Rect r, int quality, OutputStream out) {
			// The first w × h bytes are the luminance plane; each byte, read unsigned with & 255,
			// becomes a grey pixel.
			int w = real.getWidth(), h = real.getHeight();
			int[] px = new int[w * h];
			for (int i = 0; i < px.length; i++)
				px[i] = Color.rgb(real.getYuvData()[i] & 255, real.getYuvData()[i] & 255, real.getYuvData()[i] & 255);
			// The grey bitmap is compressed as JPEG at the requested quality into the given
			// stream.
			return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
	}

	/** the preview's camera: a 16:9 default whose scaled size it lacks, auto focus only */
	@Test
	public void thePreviewSetsOnlyWhatTheCameraSupports() {
		open();
		Camera.Parameters params = Camera.open().getParameters();
		// The camera's default is 1280x720, and only that size is listed as supported.
		params.setPreviewSize(1280, 720);
		shadowOf(params).addSupportedPreviewSize(1280, 720);
		// The preview is a private field of the Input item, so it is read by reflection.
		CameraPreview preview = ReflectionHelpers.getField(page.findItemById(7003), "cameraPreview");
		preview.surfaceCreated(preview.getHolder());
		params = ((Camera) ReflectionHelpers.getField(preview, "camera")).getParameters();
		// Whatever sizes the preview chose, they must come from the camera's supported lists.
		assertTrue(params.getSupportedPreviewSizes().contains(params.getPreviewSize()));
		assertTrue(params.getSupportedFocusModes().contains(params.getFocusMode()));
	}

	@Test
	public void aQrCodeInThePreviewBecomesTheInputText() throws Exception {
		open();
		InputItem input = (InputItem) page.findItemById(7003);
		CameraPreview preview = null;
		// The CameraPreview is found among the input's child views.
		for (int i = 0; i < input.getChildCount(); i++)
			if (input.getChildAt(i) instanceof CameraPreview)
				preview = (CameraPreview) input.getChildAt(i);
		preview.surfaceCreated(preview.getHolder());
		Camera camera = ReflectionHelpers.getField(preview, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width, h = size.height; // 320x240
		// A frame of w × h luminance bytes followed by half as many chroma bytes, all at the
		// neutral 128.
		byte[] frame = new byte[w * h * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		// A plain white luminance plane holds no code, so the text and label must stay null.
		Arrays.fill(frame, 0, w * h, (byte) 255);
		feed(camera, frame);
		assertNull(input.getProperty(BaseItem.TEXT_PROPERTY));
		assertNull(label());

		BitMatrix qr = new QRCodeWriter().encode("HV-4711", BarcodeFormat.QR_CODE, w, h);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				frame[y * w + x] = qr.get(x, y) ? 0 : (byte) 255;
		feed(camera, frame);
		// The decoded text is set as the input's Text, and ValueChanged copies it to the label.
		assertEquals("HV-4711", input.getProperty(BaseItem.TEXT_PROPERTY));
		assertEquals("HV-4711", label());
	}
}
