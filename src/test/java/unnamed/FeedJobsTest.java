package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 5-10: fetching feeds from an HTTP server on 127.0.0.1 and reading their items. */
public class FeedJobsTest extends PhoneUser {

	/**
	 * The title escapes é twice as &amp;eacute;, yet the tests expect "é", so entities are decoded
	 * again after XML unescaping; the CDATA <br> is expected to become a newline.
	 */
	private static final String RSS2 = "<?xml version=\"1.0\"?>\n<rss version=\"2.0\"><channel><title>Two News</title>\n"
			+ "<item><title>Caf&amp;eacute; opens</title><description>Plain caf&eacute; text</description></item>\n"
			+ "<item><title>Second</title><description><![CDATA[Line<br>two]]></description></item>\n"
			+ "</channel></rss>";

	/**
	 * Both items are siblings of the channel element under rdf:RDF, and both are expected in the
	 * list although the rdf:Seq names only the first.
	 */
	private static final String RSS1 = "<?xml version=\"1.0\"?>\n<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\""
			+ " xmlns=\"http://purl.org/rss/1.0/\">\n<channel rdf:about=\"http://one.example/\"><title>One Feed</title>\n"
			+ "<items><rdf:Seq><rdf:li resource=\"http://one.example/1\"/></rdf:Seq></items></channel>\n"
			+ "<item rdf:about=\"http://one.example/1\"><title>Tom &amp; Jerry</title><description>first text</description></item>\n"
			+ "<item rdf:about=\"http://one.example/2\"><title>Later</title><description>second text</description></item>\n"
			+ "</rdf:RDF>";

	/**
	 * An Atom 0.3 feed; the second entry's XHTML content is expected with its markup removed, as
	 * "second body".
	 */
	private static final String ATOM = "<?xml version=\"1.0\"?>\n<feed version=\"0.3\" xmlns=\"http://purl.org/atom/ns#\">"
			+ "<title>Atom Feed</title>\n"
			+ "<entry><title>First entry</title><content type=\"text/plain\">first body</content></entry>\n"
			+ "<entry><title>Second entry</title><content type=\"application/xhtml+xml\" mode=\"xml\">"
			+ "<div xmlns=\"http://www.w3.org/1999/xhtml\">second <b>body</b></div></content></entry>\n</feed>";

	/**
	 * The second item's title is never closed; it is expected listed as "[no title]" with the text
	 * "open", and "&lt;" is expected shown as "<".
	 */
	private static final String UTF8 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>Gr\u00fc\u00dfe</title>\n"
			+ "<item><title>Stra\u00dfe</title><description>1 &lt; 2</description></item>\n"
			+ "<item><title>Cut<description>open</description></item>\n</channel></rss>";

	/**
	 * The entry's content points elsewhere through src and has no body, so its item text is
	 * expected to be empty.
	 */
	private static final String LATIN1_ATOM = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<feed xmlns=\"http://purl.org/atom/ns#\">"
			+ "<title>Caf\u00e9</title>\n<entry><title>M\u00fcnchen</title><content src=\"http://x.example/a\"/></entry>\n</feed>";

	/**
	 * Started once for the class; url() reads back the port it got.
	 */
	private static HttpServer server;

	/** path: status, body and a pause in the middle of the body, in ms */
	private static final Hashtable answers = new Hashtable();

	/**
	 * Requests per path, counted by the server's threads.
	 */
	private static final Hashtable hits = new Hashtable();

	@BeforeClass
	public static void serveFeeds() throws IOException {
		// Port 0 lets the system pick any free port.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				Integer count = (Integer) hits.get(path);
				hits.put(path, new Integer(count == null ? 1 : count.intValue() + 1));
				Object[] answer = (Object[]) answers.get(path);
				// Each char of the body becomes one ISO-8859-1 byte, so bodies must hold chars
				// below 256; a path with no answer gets a 404 with "not here".
				byte[] body = (answer == null ? "not here" : (String) answer[1]).getBytes("ISO-8859-1");
				// a network's delay: MicroEmulator shows an alert at once but queues other screens,
				// so a redirect's queued progress form could cover a faster error alert
				pause(100);
				// The content length is the body's byte count.
				exchange.sendResponseHeaders(answer == null ? 404 : ((Integer) answer[0]).intValue(), body.length);
				OutputStream out = exchange.getResponseBody();
				try {
					// Half the body is flushed before the pause, so the phone holds a partial
					// reply while the server waits.
					out.write(body, 0, body.length / 2);
					out.flush();
					// answer() entries pause 0 ms; only a direct put into answers sets a longer
					// pause.
					pause(answer == null ? 0 : ((Integer) answer[2]).intValue());
					out.write(body, body.length / 2, body.length - body.length / 2);
				} catch (IOException gone) {
					// the phone hung up
				}
				exchange.close();
			}
		});
		// A pool of threads lets a slow reply run without holding up other requests.
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
	}

	@AfterClass
	public static void stopServing() {
		server.stop(0);
	}

	private static String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private static void answer(String path, int status, String body) {
		// Stores a reply with no pause in the middle of the body.
		answers.put(path, new Object[] { new Integer(status), body, new Integer(0) });
	}

	private static int hits(String path) {
		Integer count = (Integer) hits.get(path);
		return count == null ? 0 : count.intValue();
	}

	/** Adds a channel for this path and selects it in the channel list. */
	private void selectNew(String name, String url) {
		addChannel(name, url);
		select(name);
		// The new channel was never fetched, so Select starts a fetch.
		press("Select");
	}

	/** Waits until a fetch of a channel never fetched shows its item list; returns its entries. */
	private String fetchedItems() {
		return fetchedItems(0L);
	}

	/** Waits until a fetch ends in the item list, the channel's last fetch time changed. */
	private String fetchedItems(long lastFetchedBefore) {
		// lastFetched is polled every 20 ms for up to 10 s until it differs from the given value,
		// so the item list read is the one after this fetch; on time-out waitFor still reports
		// what shows.
		long end = System.currentTimeMillis() + 10000;
		while (app.selectedFeed.lastFetched == lastFetchedBefore && System.currentTimeMillis() < end) {
			pause(20);
		}
		return entries(waitFor(ItemListScreen.class));
	}

	/** Opens the item at this index and returns the text shown. */
	private String read(int index, String title) {
		waitFor(ItemListScreen.class).setSelectedIndex(index, true);
		press("Select");
		// An alert may come before the item; if one does, it must carry the first shareware text
		// and is dismissed.
		if (waitForEither() instanceof Alert) {
			dismissAlert(Strings.sharewareText[0]);
		}
		ItemForm form = waitFor(ItemForm.class);
		// The item form's ticker shows the item's title.
		assertEquals(title, form.getTicker().getString());
		String text = ((StringItem) form.get(0)).getText();
		press("Back");
		waitFor(ItemListScreen.class);
		return text;
	}

	private Object waitForEither() {
		// Waits up to 5 s and then returns whatever shows, leaving the caller's waitFor to report
		// a wrong screen.
		long end = System.currentTimeMillis() + 5000;
		while (!(app.display.getCurrent() instanceof ItemForm || app.display.getCurrent() instanceof Alert)
				&& System.currentTimeMillis() < end) {
			pause(20);
		}
		return app.display.getCurrent();
	}

	/** Waits for the error alert of a failed fetch, checks it and leaves it. */
	private void fetchFails(String text) {
		Alert alert = waitFor(Alert.class);
		assertEquals(AlertType.ERROR, alert.getType());
		assertEquals(text, alert.getString());
		fire(alert, Alert.DISMISS_COMMAND);
		waitFor(ChannelListScreen.class);
		// A failed fetch stores no items for the channel.
		assertEquals(0, app.itemStore.itemsForChannel(app.selectedFeed.id).size());
	}

	@Test
	public void fetchesRss2Rss1AndAtomAndShowsDecodedItems() {
		answer("/rss2.xml", 200, RSS2);
		answer("/rss1.xml", 200, RSS1);
		answer("/atom.xml", 200, ATOM);
		channelList();

		selectNew("A RSS 2", url("/rss2.xml"));
		assertEquals("Caf\u00e9 opens|Second", fetchedItems());
		assertEquals("Two News", waitFor(ItemListScreen.class).getTicker().getString());
		assertEquals("Plain caf\u00e9 text", read(0, "Caf\u00e9 opens"));
		assertEquals("Line\ntwo", read(1, "Second"));
		// Back from the item list to the channel list, where selectNew can add the next channel.
		press("Back");

		selectNew("B RSS 1", url("/rss1.xml"));
		assertEquals("Tom & Jerry|Later", fetchedItems());
		assertEquals("One Feed", waitFor(ItemListScreen.class).getTicker().getString());
		press("Back");

		selectNew("C Atom", url("/atom.xml"));
		assertEquals("First entry|Second entry", fetchedItems());
		assertEquals("Atom Feed", waitFor(ItemListScreen.class).getTicker().getString());
		assertEquals("first body", read(0, "First entry"));
		assertEquals("second body", read(1, "Second entry"));
	}

	@Test
	public void fetchReadsUtf8AndKeepsLessThanAndUnterminatedElements() throws IOException {
		// The UTF-8 bytes are placed one per char, so the server's ISO-8859-1 encoding sends
		// exactly those bytes and the reader must follow the declared encoding to show ü and ß.
		answer("/utf8.xml", 200, new String(UTF8.getBytes("UTF-8"), "ISO-8859-1"));
		answer("/latin1.xml", 200, LATIN1_ATOM);
		channelList();
		selectNew("A UTF-8", url("/utf8.xml"));
		assertEquals("Stra\u00dfe|[no title]", fetchedItems());
		assertEquals("Gr\u00fc\u00dfe", waitFor(ItemListScreen.class).getTicker().getString());
		assertEquals("1 < 2", read(0, "Stra\u00dfe"));
		assertEquals("open", read(1, "[no title]"));
		press("Back");

		selectNew("B Latin-1", url("/latin1.xml"));
		assertEquals("M\u00fcnchen", fetchedItems());
		assertEquals("", read(0, "M\u00fcnchen"));
	}

	@Test
	public void staleChannelAsksAndFreshChannelShowsStoredItems() {
		answer("/stale.xml", 200, RSS2);
		channelList();
		selectNew("A Stale", url("/stale.xml"));
		// The first fetch: one request to this path.
		fetchedItems();
		press("Back");

		// fresh: the stored items at once
		select("A Stale");
		press("Select");
		// A channel fetched within the refresh interval shows its stored items at once, with no
		// new request.
		assertEquals("Caf\u00e9 opens|Second", entries(waitFor(ItemListScreen.class)));
		assertEquals(1, hits("/stale.xml"));
		press("Back");

		waitFor(ChannelListScreen.class);
		press("Settings");
		((javax.microedition.lcdui.TextField) waitFor(SettingsForm.class).get(0)).setString("0");
		press("Save");
		select("A Stale");
		press("Select");
		Form ask = waitFor(Form.class);
		assertEquals("Reload", ask.getTitle());
		// No shows the stored items without a request.
		press("No");
		assertEquals("Caf\u00e9 opens|Second", entries(waitFor(ItemListScreen.class)));
		assertEquals(1, hits("/stale.xml"));
		press("Back");

		select("A Stale");
		press("Select");
		assertEquals("Reload", waitFor(Form.class).getTitle());
		// The earlier fetch set lastFetched, so fetchedItems must wait for a change from this
		// value.
		long fetched = app.selectedFeed.lastFetched;
		press("Yes");
		fetchedItems(fetched);
		assertEquals(2, hits("/stale.xml"));
	}

	@Test
	public void itemListBackStoresChannelAndReloadFetchesAgain() {
		answer("/back.xml", 200, RSS1);
		channelList();
		selectNew("A Back", url("/back.xml"));
		fetchedItems();
		long fetched = app.selectedFeed.lastFetched;
		// Reload fetches again from the item list.
		press("Reload");
		assertEquals("Tom & Jerry|Later", fetchedItems(fetched));
		assertEquals(2, hits("/back.xml"));
		fetched = app.selectedFeed.lastFetched;
		press("Back");
		waitFor(ChannelListScreen.class);
		Channel channel = stored("A Back");
		// Back writes the channel, with its new fetch time and the feed's own title, to the store.
		assertEquals(fetched, channel.lastFetched);
		assertEquals("One Feed", channel.feedTitle);
	}

	@Test
	public void fetchErrorsShowTheirAlertAndLeaveNoItems() {
		// A 303 is not followed; the alert carries the reason phrase the JDK server sends for it.
		answer("/other.xml", 303, "<a href=\"" + url("/rss2.xml") + "\">here</a>");
		// Both bodies end mid-document, so parsing fails with the general connection message.
		answer("/broken.xml", 200, "<rss version=\"2.0\"><channel><title>Broken");
		answer("/cut.xml", 200, "<feed xmlns=\"http://purl.org/atom/ns#\"><title>Cut");
		answer("/rss2.xml", 200, RSS2);
		channelList();
		selectNew("A Missing", url("/missing.xml"));
		fetchFails("File not found on server.");
		// under MicroEmulator an unknown host is an IOException, as a 404 is
		selectNew("B Unknown", "http://feeds.invalid/rss.xml");
		fetchFails("File not found on server.");
		selectNew("C Other", url("/other.xml"));
		fetchFails("Connection error: See Other");
		selectNew("D Broken", url("/broken.xml"));
		fetchFails("Connection error: Possible connection problem.");
		// a cut Atom feed does not make the next RSS feed read as Atom
		selectNew("E Cut", url("/cut.xml"));
		fetchFails("Connection error: Possible connection problem.");
		selectNew("F After", url("/rss2.xml"));
		assertEquals("Caf\u00e9 opens|Second", fetchedItems());
	}

	@Test
	public void cancelDuringSlowResponseReturnsToPreviousScreen() {
		// A 2000 ms pause between the halves keeps the reply in flight while Cancel is pressed.
		answers.put("/slow.xml", new Object[] { new Integer(200), RSS2, new Integer(2000) });
		channelList();
		selectNew("A Slow", url("/slow.xml"));
		waitFor(FeedFetchForm.class);
		pause(300);
		press("Cancel");
		ChannelListScreen list = waitFor(ChannelListScreen.class);
		// Waits past the server's pause, so a late result would have replaced the list if it were
		// still handled.
		pause(2500);
		assertSame(list, app.display.getCurrent());
		assertEquals(0L, app.selectedFeed.lastFetched);
		assertEquals(0, app.itemStore.itemsForChannel(app.selectedFeed.id).size());
	}

	@Test
	public void redirectIsFollowedOnceAndTheUrlKept() {
		answer("/feed.xml", 200, RSS2);
		answer("/moved.xml", 301, "<a href=\"" + url("/feed.xml") + "\">moved</a>");
		// An uppercase HREF that the reader is expected to follow like a lowercase one.
		answer("/found.xml", 302, "<A HREF=\"" + url("/feed.xml") + "\">found</A>");
		answer("/gone.xml", 302, "<a href=\"" + url("/missing.xml") + "\">gone</a>");
		// Redirects to a path that redirects again; only one redirect is followed.
		answer("/loop.xml", 301, "<a href=\"" + url("/found.xml") + "\">moved</a>");
		answer("/nolink.xml", 301, "<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01//EN\"><p>Moved</p>");
		channelList();
		selectNew("A Moved", url("/moved.xml"));
		assertEquals("Caf\u00e9 opens|Second", fetchedItems());
		press("Back");
		waitFor(ChannelListScreen.class);
		// After a followed redirect the channel keeps the target URL, in the store too.
		assertEquals(url("/feed.xml"), stored("A Moved").url);

		// a followed redirect that ends in an error
		selectNew("B Gone", url("/gone.xml"));
		fetchFails("File not found on server.");

		// another channel's redirect, after those
		selectNew("C Found", url("/found.xml"));
		assertEquals("Caf\u00e9 opens|Second", fetchedItems());
		// The URL is already replaced on the selected channel while its items show.
		assertEquals(url("/feed.xml"), app.selectedFeed.url);
		press("Back");

		// a second redirect in a row (the JDK's server calls a 302 "Temporary Redirect")
		selectNew("D Loop", url("/loop.xml"));
		fetchFails("Connection error: Temporary Redirect");
		// A redirect chain that fails leaves the channel's URL unchanged, and the first path was
		// asked once only.
		assertEquals(url("/loop.xml"), app.selectedFeed.url);
		assertEquals(1, hits("/loop.xml"));

		// a redirect with no link in its body
		selectNew("E No Link", url("/nolink.xml"));
		// With no link in the body the redirect fails with its reason phrase.
		fetchFails("Connection error: Moved Permanently");
		assertEquals(url("/nolink.xml"), app.selectedFeed.url);
	}
}
