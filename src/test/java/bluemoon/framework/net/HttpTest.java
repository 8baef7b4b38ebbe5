/*
 * Runs HttpRequest.download and HttpXmlRequest.fetchXML against a JDK HttpServer on 127.0.0.1. The
 * server serves a 3000-byte file, a well-formed XML document and a malformed one, and answers 404
 * to anything else. Each listener records events and counts down a latch when finished, and the
 * test thread awaits that latch for up to 10 s before checking.
 */
package bluemoon.framework.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer server;
	private String base;
	private final byte[] file = new byte[3000];

	@Before
	public void startServer() throws Exception {
		for (int i = 0; i < file.length; i++)
			file[i] = (byte) i;
		// Port 0 lets the system pick a free port, which base then reads back from the bound
		// address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = path.equals("/file.bin") ? file
					: path.equals("/doc.xml") ? "<a><b>hi</b></a>".getBytes(StandardCharsets.UTF_8)
					: path.equals("/bad.xml") ? "<a><b></a>".getBytes(StandardCharsets.UTF_8) : null;
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	static class DownloadEvents implements HttpRequest.IHttpRequestListener {
		final List<String> events = new ArrayList<String>();
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * Each progress report is recorded as "current/total".
		 */
		public void onDownloading(String url, int currentSize, int totalSize) {
			events.add(currentSize + "/" + totalSize);
		}
		public void onDownloaded(String url, String saveFile) {
			events.add("done " + saveFile);
			done.countDown();
		}
		public void onDownloadError(String url, Exception e) {
			events.add("error " + e.getClass().getSimpleName());
			done.countDown();
		}
	}

	@Test
	public void downloadSavesTheFileReportingProgressThenCompletionOrTheError() throws Exception {
		HttpRequest request = new HttpRequest();
		DownloadEvents events = new DownloadEvents();
		request.setHttpRequestListener(events);
		String folderPath = folder.getRoot().getPath();
		// The file is saved as folderPath/file.bin, which is the path the completion event
		// reports.
		request.download(base + "/file.bin", folderPath, "file.bin");
		assertTrue(events.done.await(10, TimeUnit.SECONDS));
		String saved = folderPath + "/file.bin";
		assertEquals("done " + saved, events.events.get(events.events.size() - 1));
		// Only the last progress report is checked, the full 3000/3000; how many reports come
		// before it depends on how the body arrives.
		assertEquals("3000/3000", events.events.get(events.events.size() - 2));
		assertArrayEquals(file, Files.readAllBytes(new File(saved).toPath()));

		DownloadEvents missing = new DownloadEvents();
		request.setHttpRequestListener(missing);
		// The 404 reaches the listener as a FileNotFoundException with no progress events. The
		// file already saved under the same name is left untouched.
		request.download(base + "/none.bin", folderPath, "file.bin");
		assertTrue(missing.done.await(10, TimeUnit.SECONDS));
		assertEquals(List.of("error FileNotFoundException"), missing.events);
		assertArrayEquals(file, Files.readAllBytes(new File(saved).toPath()));
	}

	static class XmlEvents implements HttpXmlRequest.IXmlParserListener {
		final List<String> events = new ArrayList<String>();
		Exception error;
		int completions;
		final CountDownLatch done = new CountDownLatch(1);
		public void onTagFound(HttpXmlRequest request, XmlPullParser parser, String tag, int eventType) {
			// The event types are XmlPullParser constants: 0 START_DOCUMENT, whose tag is null, 2
			// START_TAG, 3 END_TAG and 4 TEXT, for which the text is recorded instead of the tag.
			events.add(eventType + ":" + (eventType == XmlPullParser.TEXT ? parser.getText() : tag));
		}
		public void onParsingCompleted(HttpXmlRequest request, Exception e) {
			error = e;
			completions++;
			done.countDown();
		}
	}

	@Test
	public void fetchXmlPassesEveryEventThenOneCompletion() throws Exception {
		XmlEvents events = new XmlEvents();
		new HttpXmlRequest(base + "/doc.xml", events).fetchXML();
		assertTrue(events.done.await(10, TimeUnit.SECONDS));
		assertNull(events.error);
		// END_DOCUMENT (1) never appears among the reported events.
		assertEquals(List.of("0:null", "2:a", "2:b", "4:hi", "3:b", "3:a"), events.events);

		XmlEvents bad = new XmlEvents();
		new HttpXmlRequest(base + "/bad.xml", bad).fetchXML();
		assertTrue(bad.done.await(10, TimeUnit.SECONDS));
		// The pause gives a late second completion time to arrive before the count is checked for
		// exactly one.
		Thread.sleep(200);
		assertNotNull(bad.error);
		assertEquals(1, bad.completions);

		XmlEvents missing = new XmlEvents();
		// A 404 also ends with one completion carrying an error.
		new HttpXmlRequest(base + "/none.xml", missing).fetchXML();
		assertTrue(missing.done.await(10, TimeUnit.SECONDS));
		assertNotNull(missing.error);
	}
}
