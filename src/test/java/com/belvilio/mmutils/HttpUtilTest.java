/*
 * Tests HttpUtil's GET and POST helpers, request(), and its file downloads with their progress
 * broadcasts and ImageStoreUtils records, under Robolectric. Requests go either to the server
 * started once by StandIn.start() or to Local, a socket server built in setUp and closed in
 * tearDown. Local records each request line, so a test can check what was sent or that nothing
 * was. percents() reads progress back from the broadcasts Robolectric captured for the
 * application, keeping only the download-percent action for one url.
 */
package com.belvilio.mmutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.com.belvilio.StandIn;

/**
 * HTTP calls and file download with progress broadcasts, of the library. The plain calls go to the
 * stand-in server; answers it never gives (a 500, a body cut off mid-way, an exact 4096-byte file) come from a
 * small local server on the stand-in's address.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

	/**
	 * A new server per test, so its request list starts empty in each test.
	 */
	private Local local;
	private Application app;

	@BeforeClass
	public static void server() throws Exception {
		// Started once for the whole class, before any test runs.
		StandIn.start();
	}

	@Before
	public void setUp() throws Exception {
		local = new Local();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		local.close();
	}

	// ---------------------------------------------------------------- job 3

	@Test
	public void doGetAndDoPostReturnTheBodyOn200AndNullOtherwise() {
		String feed = HttpUtil.doGet("http://api.bargainhub.example/off/find.php?page=0&count=2");
		assertTrue(feed, feed != null && feed.contains("\"dataList\""));
		assertNull("404", HttpUtil.doGet("http://api.bargainhub.example/no/such/path"));

		Map<String, String> form = new HashMap<String, String>();
		form.put("user_name", "13800000000");
		form.put("password", "secret");
		String login = HttpUtil.doPost("http://www.app.example/account/ajax/login_process/", form);
		assertTrue(login, login != null && login.contains("\"uid\":\"10001\""));
		assertNull("404", HttpUtil.doPost("http://www.app.example/no/such/path", form));
		// closedPortUrl names a port nobody listens on, so the connection is refused and doGet
		// returns null instead of throwing.
		assertNull("a refused connection", HttpUtil.doGet(local.closedPortUrl()));
	}

	@Test
	public void nullBodiesSendNothing() {
		// The casts choose between the two overloads. A null body returns null, and the server
		// logs no request.
		assertNull(HttpUtil.doPost(local.url("/any"), (Map<String, String>) null));
		assertNull(HttpUtil.doPost(local.url("/any"), (String) null));
		assertTrue(local.requests.isEmpty());
	}

	@Test
	public void requestReturnsTheBodyWhateverTheStatusAndEscapesSpaceAndPipe() {
		// Unlike doGet, request() returns the body even for a 500, and the logged line shows it
		// uses POST.
		assertEquals("broken\n", HttpUtil.request(local.url("/boom")));
		assertEquals("POST /boom HTTP/1.1", local.requests.get(0));

		// the stand-in's 404 text names the raw path it was asked for
		String notFound = HttpUtil.request("http://service.example/x a|b");
		// A space is sent as %20 and a pipe as %7C.
		assertTrue(notFound, notFound.contains("service.example/x%20a%7Cb"));
		HttpUtil.doGet(local.url("/a b|c?q=1 2"));
		// Index 1 because /boom took index 0. The request to the StandIn server is not logged
		// here, and spaces in the query are escaped too.
		assertEquals("GET /a%20b%7Cc?q=1%202 HTTP/1.1", local.requests.get(1));
		assertNull("a refused connection", HttpUtil.request(local.closedPortUrl()));
	}

	// ---------------------------------------------------------------- job 4

	@Test
	public void saveFileBroadcastsProgressAndMarksTheUrlComplete() throws Exception {
		String url = local.url("/file4096");
		File target = new File(app.getFilesDir(), "img/one");
		assertTrue(HttpUtil.saveFile(url, target.getPath()));

		assertEquals(4096, target.length());
		// A 4096-byte body gives two broadcasts under its url: half and full.
		assertEquals(list(0.5f, 1.0f), percents(url));
		assertTrue(ImageStoreUtils.isComplete(url));
		assertFalse(ImageStoreUtils.isTimeOut(url, false));
	}

	@Test
	public void aDownloadCutOffMidWayLeavesNoFile() throws Exception {
		String url = local.url("/drop");
		File target = new File(app.getFilesDir(), "img/cut");
		assertTrue("saveFile answers true in every case", HttpUtil.saveFile(url, target.getPath()));
		// The announced length was not reached, so the partial file is deleted.
		assertFalse(target.exists());
		File cut2 = new File(app.getFilesDir(), "img/cut2");
		HttpUtil.saveFileByTemp(url, cut2.getPath(), false, false, url);
		assertFalse(cut2.exists());
	}

	@Test
	public void anExistingFileIsReusedUntilItsRecordTimesOut() throws Exception {
		String url = local.url("/file4096");
		File target = new File(app.getFilesDir(), "img/old");
		target.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(target);
		out.write(new byte[] {1, 2, 3});
		out.close();

		// a record younger than 120 s: the file counts as present (a download may still be writing it)
		ImageStoreUtils.saveImage(url, false, 1L);
		assertTrue(HttpUtil.saveFile(url, target.getPath()));
		assertTrue(local.requests.isEmpty());
		assertEquals(3, target.length());
		// The record was saved with id 1L, so asking with 2L is refused.
		assertFalse("another download owns the url", ImageStoreUtils.isAlive(url, 2L));

		// no record at all counts as timed out: the file is fetched again
		String other = local.url("/file4096?v=2");
		assertTrue(ImageStoreUtils.isTimeOut(other, false));
		// The 3-byte file is overwritten with one request, and the 4096-byte body replaces it.
		assertTrue(HttpUtil.saveFile(other, target.getPath()));
		assertEquals(1, local.requests.size());
		assertEquals(4096, target.length());
	}

	@Test
	public void saveFileByTempReportsHalfRangesUnderTheFinalUrl() throws Exception {
		String url = local.url("/file4096");
		File full = new File(app.getFilesDir(), "img/full");
		// With the first flag true, progress covers the first half of the range (0.25 to 0.5)
		// under the given url. The temp file "temp_" plus the target name is gone afterwards.
		assertTrue(HttpUtil.saveFileByTemp(url, full.getPath(), true, true, "final"));
		assertEquals(list(0.25f, 0.5f), percents("final"));
		assertEquals(4096, full.length());
		assertFalse(new File(full.getParentFile(), "temp_full").exists());

		File small = new File(app.getFilesDir(), "img/small");
		assertTrue(HttpUtil.saveFileByTemp(url, small.getPath(), false, true, "final2"));
		// With the first flag false, progress covers the second half (0.75 to 1.0).
		assertEquals(list(0.75f, 1.0f), percents("final2"));

		// an existing file is answered at once, without a request
		int asked = local.requests.size();
		assertTrue(HttpUtil.saveFileByTemp(url, small.getPath(), false, false, "final3"));
		assertEquals(asked, local.requests.size());
	}

	@Test
	public void saveFileToPhoneWritesIntoTheFilesDirectory() throws Exception {
		// The server matches by prefix, so the query part changes only the url the broadcasts
		// carry, not the body.
		String url = local.url("/file4096?phone");
		assertTrue(HttpUtil.saveFileToPhone(url, "phone_img"));
		File saved = new File(app.getFilesDir(), "phone_img");
		assertEquals(4096, saved.length());
		// Byte-for-byte equal to BODY, so nothing was shifted, dropped or re-encoded.
		assertArrayEquals(Local.BODY, java.nio.file.Files.readAllBytes(saved.toPath()));
		assertEquals(list(0.5f, 1.0f), percents(url));
	}

	private List<Float> percents(String url) {
		List<Float> out = new ArrayList<Float>();
		for (Intent it : shadowOf(app).getBroadcastIntents()) {
			if ("action.download.percent".equals(it.getAction()) && url.equals(it.getStringExtra("url"))) {
				out.add(it.getFloatExtra("percent", -1f));
			}
		}
		return out;
	}

	private static List<Float> list(Float... values) {
		List<Float> out = new ArrayList<Float>();
		Collections.addAll(out, values);
		return out;
	}

	/**
	 * A one-connection-at-a-time HTTP server on the stand-in's address: /file4096 sends 4096 bytes, /drop announces
	 * 4096 and closes after 2048, /boom answers 500, a path put in {@code json} its JSON text, anything else 200 "ok".
	 * It keeps each request line.
	 */
	static final class Local implements Closeable {
		/**
		 * Each byte is i cut to 8 bits, so a shifted or truncated copy fails the byte comparison.
		 */
		static final byte[] BODY = new byte[4096];
		static {
			for (int i = 0; i < BODY.length; i++) {
				BODY[i] = (byte) i;
			}
		}
		/**
		 * Synchronized because the server thread adds lines while the test thread reads them.
		 */
		final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
		final Map<String, String> json = Collections.synchronizedMap(new HashMap<String, String>());
		private final ServerSocket socket;
		private final String host;

		Local() throws Exception {
			InetAddress address = InetAddress.getByName("api.bargainhub.example");
			host = address.getHostAddress();
			// Port 0 lets the system pick a free port, bound only on the address that the name
			// resolves to. url() therefore uses the numeric address.
			socket = new ServerSocket(0, 50, address);
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					// close() closes the socket, which makes accept() throw. The exception is
					// swallowed, and the loop ends on the next isClosed() check.
					while (!socket.isClosed()) {
						try {
							Socket s = socket.accept();
							try {
								answer(s);
							} finally {
								s.close();
							}
						} catch (Exception e) {
							// closed
						}
					}
				}
			});
			// A daemon thread, so a server left open does not keep the JVM alive.
			t.setDaemon(true);
			t.start();
		}

		String url(String path) {
			return "http://" + host + ":" + socket.getLocalPort() + path;
		}

		String closedPortUrl() {
			try {
				// Bound only to learn a free port, then closed at once, so nothing listens there
				// afterwards.
				ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName(host));
				int port = s.getLocalPort();
				s.close();
				return "http://" + host + ":" + port + "/";
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		private void answer(Socket s) throws Exception {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			String line = in.readLine();
			// A client that connects and closes without sending gives null; nothing is recorded.
			if (line == null) {
				return;
			}
			requests.add(line);
			int length = 0;
			String h;
			while ((h = in.readLine()) != null && !h.isEmpty()) {
				if (h.toLowerCase().startsWith("content-length:")) {
					// 15 is the length of "content-length:", so the rest is the number.
					length = Integer.parseInt(h.substring(15).trim());
				}
			}
			// The request body is read and discarded before replying, so the client can finish
			// writing.
			for (int i = 0; i < length; i++) {
				in.read();
			}
			String path = line.split(" ")[1];
			OutputStream out = s.getOutputStream();
			// The query is dropped only for the json lookup; the prefix checks below see the full
			// path.
			String reply = json.get(path.split("\\?")[0]);
			if (reply != null) {
				byte[] b = reply.getBytes(StandardCharsets.UTF_8);
				out.write(head(200, b.length));
				out.write(b);
			} else if (path.startsWith("/file4096")) {
				out.write(head(200, 4096));
				out.write(BODY);
			} else if (path.startsWith("/drop")) {
				out.write(head(200, 4096));
				// Announces 4096 bytes but sends 2048, then the finally in run() closes the
				// socket, so the client sees the body end early.
				out.write(BODY, 0, 2048);
			} else if (path.startsWith("/boom")) {
				// 7 is the length of "broken\n".
				out.write(head(500, 7));
				out.write("broken\n".getBytes(StandardCharsets.US_ASCII));
			} else {
				out.write(head(200, 2));
				out.write("ok".getBytes(StandardCharsets.US_ASCII));
			}
			out.flush();
		}

		private static byte[] head(int status, int length) {
			// "Connection: close" tells the client that each connection carries one request, which
			// matches the one-at-a-time accept loop.
			return ("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: text/plain\r\nContent-Length: "
					+ length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
		}

		@Override
		public void close() {
			try {
				socket.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}
}
