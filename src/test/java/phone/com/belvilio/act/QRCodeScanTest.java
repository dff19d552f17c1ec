/*
 * Drives the QR scanner end to end under Robolectric. Each test walks to the main screen, logs in
 * a fresh user, opens the scanner from the reminder tab and feeds its preview callback a made-up
 * NV21 frame that holds a generated QR code. The scanner decodes that frame with its own reader.
 * The payload is the link found inside the scanner's class resource plus the query parameters wid
 * and type. A price code finishes the scanner with a result, which the test hands back to
 * MainActivity itself, while a tracker code starts the tracking screen.
 */
package phone.com.belvilio.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quaberio.quaberio.R;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import phone.com.belvilio.AppStart;
import phone.com.belvilio.Screens;
import phone.com.belvilio.StandIn;
import phone.com.belvilio.bean.PackageBean;
import phone.com.belvilio.bean.PriceRemindBean;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.db.PackageDao;

/** A QR code, decoded from a camera frame by the scanner's own reader, adds a price reminder or a parcel. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeScanTest {
	/**
	 * Preview size shared by frame() and camera(): the buffer holds W*H luminance bytes and the
	 * camera reports the same size, so the decoder reads the buffer with matching dimensions.
	 */
	private static final int W = 480, H = 360;

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@Test
	public void scanningAPriceCodeOnTheRemindTabAddsTheReminder() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		String uid = PriceRemindTest.loginNewUser(main);
		Intent scan = openScanner(main);
		QRCodeScanAct scanner = Robolectric.buildActivity(QRCodeScanAct.class, scan).setup().get();
		// Calls the preview callback directly in place of a real camera delivering a frame;
		// camera() supplies a Camera whose parameters report the W x H preview size that the frame
		// was built for.
		scanner.previewCallback.onPreviewFrame(frame(acceptedLink() + "?wid=B000007374&type=price"), camera());

		assertTrue("a price code goes back to the caller", scanner.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		// The result must arrive under the exact intent MainActivity started (the one openScanner
		// returned), so the reminder tab's result handling matches its request.
		shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		// Adding runs in the background, so the test polls up to 10 s for the tip instead of
		// checking once.
		assertTrue(Screens.waitUntil(() -> "添加成功".equals(PriceRemindTest.latestTip()), 10000));
		PriceRemindBean stored = PriceRemindTest.storedBean("B000007374");
		assertNotNull("the reminder is stored", stored);
		assertEquals(uid, stored.userid);
		assertTrue(Screens.waitUntil(() -> PriceRemindTest.storedBean("B000007374").uploaded == 1, 10000));
		assertTrue(PriceRemindTest.serverList(uid).contains("B000007374"));
	}

	@Test
	public void aTrackerCodeAddsTheParcelAndOpensItsTracking() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		PriceRemindTest.loginNewUser(main);
		QRCodeScanAct scanner = Robolectric.buildActivity(QRCodeScanAct.class, openScanner(main)).setup().get();
		// The parameters come in the opposite order to the price test, so the scanner has to read
		// them by name for both tests to pass.
		scanner.previewCallback.onPreviewFrame(frame(acceptedLink() + "?type=tracker&wid=SF1234567890"), camera());

		// A tracker code returns no result; the scanner starts the tracing screen after its own
		// work, so the test waits for that start.
		assertTrue(Screens.waitUntil(() -> shadowOf(scanner).peekNextStartedActivity() != null, 10000));
		PackageTracingAct tracing = Screens.follow(scanner, PackageTracingAct.class);
		assertEquals("SF1234567890", ((PackageBean) tracing.getIntent().getSerializableExtra(PackageTracingAct.DATA)).waybillNumber);
		assertTrue(scanner.isFinishing());
		PackageDao dao = new PackageDao(CodeConst.context, true);
		PackageBean stored = dao.getPackageBean("SF1234567890");
		dao.close();
		assertNotNull("the parcel is stored", stored);
		// An uploaded value of 1 shows that the parcel was sent to the server, not only stored
		// locally.
		assertEquals(1, stored.uploaded);
	}

	@Test
	public void otherCodesAreIgnoredOrRefused() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		PriceRemindTest.loginNewUser(main);
		Intent scan = openScanner(main);
		QRCodeScanAct scanner = Robolectric.buildActivity(QRCodeScanAct.class, scan).setup().get();

		// another app's code: the scanner stays open and returns nothing
		scanner.previewCallback.onPreviewFrame(frame("https://example.com/app?wid=B000007374&type=price"), camera());
		// A link with a foreign prefix neither finishes the scanner nor sets a result, so the
		// scanner keeps taking frames.
		assertFalse(scanner.isFinishing());
		assertNull(shadowOf(scanner).getResultIntent());

		// a type the app does not know: the Remind tab refuses it
		scanner.previewCallback.onPreviewFrame(frame(acceptedLink() + "?wid=B000007374&type=coupon"), camera());
		// An unknown type still finishes the scanner with a result; the refusal happens only when
		// the reminder tab handles that result.
		assertTrue(scanner.isFinishing());
		shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		// Runs the work posted to the main looper, so the tip is already set and no polling is
		// needed.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("添加失败", PriceRemindTest.latestTip());
		assertNull(PriceRemindTest.storedBean("B000007374"));
		// Any ProgressDialog shown while the code was handled must be dismissed again after the
		// refusal.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse("the waiting dialog closes", dialog instanceof ProgressDialog && dialog.isShowing());
		}
	}

	/** The 提醒 tab's "+", then "scan" in its sheet: returns the intent the tab started for a result. */
	private static Intent openScanner(MainActivity main) {
		main.findViewById(R.id.main_tab_remind).performClick();
		// The tab's content, including add_icon, may appear only after the tab switch, hence the
		// wait.
		assertTrue(Screens.waitUntil(() -> main.findViewById(R.id.add_icon) != null, 5000));
		main.findViewById(R.id.add_icon).performClick();
		// The latest dialog is the sheet that add_icon just opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.add_scan).performClick();
		// getNextStartedActivity takes the intent off the queue, so later peeks see only
		// activities the scanner itself starts.
		Intent scan = shadowOf(main).getNextStartedActivity();
		assertEquals(QRCodeScanAct.class.getName(), scan.getComponent().getClassName());
		return scan;
	}

	/** The app-store link the scanner accepts, read from the scanner's own class rather than copied here. */
	private static String acceptedLink() throws Exception {
		// Reads the raw bytes of the scanner's class from the classpath.
		try (InputStream in = QRCodeScanAct.class.getResourceAsStream("QRCodeScanAct.class")) {
			// ISO-8859-1 maps each byte to exactly one char, so the embedded string appears
			// verbatim; the character class stops the match at the first byte outside printable
			// ASCII, which ends that string.
			Matcher m = Pattern.compile("https://itunes\\.apple\\.com/[\\x21-\\x7e]+")
					.matcher(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
			assertTrue(m.find());
			return m.group();
		}
	}

	/** A camera preview frame (NV21: luminance plane, then neutral chroma) showing the QR code of text. */
	private static byte[] frame(String text) throws Exception {
		// The 300x300 matrix includes the writer's quiet-zone margin.
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		// NV21 size: 480*360 = 172800 luminance bytes plus half that for interleaved chroma,
		// 259200 in all.
		byte[] yuv = new byte[W * H * 3 / 2];
		// Sets every byte to 128; the loop below overwrites only the luminance plane, so the
		// chroma stays neutral gray.
		Arrays.fill(yuv, (byte) 128);
		// Centres the code: left = (480 - 300) / 2 = 90, top = (360 - 300) / 2 = 30.
		int left = (W - qr.getWidth()) / 2, top = (H - qr.getHeight()) / 2;
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				boolean dark = x >= left && y >= top && x < left + qr.getWidth() && y < top + qr.getHeight() && qr.get(x - left, y - top);
				// 16 and 235 are video-range black and white luma, so modules stand out clearly
				// against the background.
				yuv[y * W + x] = (byte) (dark ? 16 : 235);
			}
		}
		return yuv;
	}

	private static Camera camera() {
		Camera camera = Camera.open();
		Camera.Parameters parameters = camera.getParameters();
		// The scanner reads the preview size from the camera's parameters, so they must be stored
		// back with setParameters.
		parameters.setPreviewSize(W, H);
		camera.setParameters(parameters);
		return camera;
	}
}
