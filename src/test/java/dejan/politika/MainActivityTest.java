package dejan.politika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/* The app from its start, MainActivity, against feeds served on this machine as www.politika.rs */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Only this path and KULTURA get status 200; any other path gets 404.
	 */
	static final String SVET = "/rubrike/Svet/index.1.sr.xml";
	static final String KULTURA = "/rubrike/Kultura/index.1.sr.xml";
	/**
	 * Expected as KEY_IMAGE for an item that has no media:content.
	 */
	static final String INTRO = "android.resource://dejan.politika/drawable/intro";

	HttpServer server;
	/**
	 * Handler threads append while the test thread reads, so a copy-on-write list is used.
	 */
	final List<String> requested = new CopyOnWriteArrayList<String>();
	/**
	 * A count of zero lets answers out at once; a test swaps in a count of 1 to hold them until
	 * countDown. The field is volatile so handler threads see the new latch.
	 */
	volatile CountDownLatch held = new CountDownLatch(0);

	@Before
	public void serveFeeds() throws Exception {
		// A backlog of 0 makes HttpServer use the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// The path is recorded before waiting, so a held request is already counted.
			requested.add(path);
			try {
				held.await();
			} catch (InterruptedException e) {
				throw new java.io.IOException(e);
			}
			// Every path other than SVET gets the Kultura body, including unknown paths, which are
			// then sent with 404.
			byte[] body = feed(path.equals(SVET) ? "Svet" : "Kultura").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(path.equals(SVET) || path.equals(KULTURA) ? 200 : 404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/* Three items; the second has no media:content */
	static String feed(String name) {
		// The media namespace is declared so media:content parses as a namespaced element.
		StringBuilder xml = new StringBuilder("<rss xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>" + name + "</title>");
		for (int i = 1; i <= 3; i++) {
			// The description is escaped HTML, so item 2 parses to "<p>Tekst <b>2</b></p>". For
			// i=3 the pubDate is "Mon, 03 Jun 2015". Item 2 gets no image, which makes it fall
			// back to INTRO.
			xml.append("<item><title>" + name + " " + i + "</title><link>http://www.politika.rs/" + name + i + "</link>"
					+ "<description>&lt;p&gt;Tekst &lt;b&gt;" + i + "&lt;/b&gt;&lt;/p&gt;</description>"
					+ "<pubDate>Mon, 0" + i + " Jun 2015</pubDate><source>" + name + "</source>"
					+ (i == 2 ? "" : "<media:content url=\"http://www.politika.rs/" + name + i + ".jpg\"/>") + "</item>");
		}
		return xml.append("</channel></rss>").toString();
	}

	static ListView waitForList(View root) throws InterruptedException {
		ListView list = (ListView) root.findViewById(R.id.list);
		// Polls for at most 10 s, sleeping 5 ms between passes. Idling the main looper lets work
		// posted from the download thread run. Any adapter counts as loaded, even an empty one.
		for (long end = System.currentTimeMillis() + 10000; list.getAdapter() == null; Thread.sleep(5)) {
			assertTrue("feed not loaded", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return list;
	}

	static void assertRow(ListView list, int position, String title, String pubDate) {
		// A fresh row is built with a null convertView, so no recycled view affects the check.
		View row = list.getAdapter().getView(position, null, list);
		assertEquals(title, ((TextView) row.findViewById(R.id.txt)).getText().toString());
		assertEquals("Datum: " + pubDate, ((TextView) row.findViewById(R.id.pubDate)).getText().toString());
	}

	static Intent click(MainActivity main, ListView list, int position) {
		// The position is also passed as the row id; the view argument is null.
		list.performItemClick(null, position, position);
		// Takes the next started intent and fails unless it targets FullScreen.
		Intent in = shadowOf(main).getNextStartedActivity();
		assertEquals(FullScreen.class.getName(), in.getComponent().getClassName());
		return in;
	}

	@Test
	public void startShowsTabsAndFillsSvet() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertEquals(2, main.getSupportActionBar().getTabCount());
		assertEquals("Svet", main.getSupportActionBar().getTabAt(0).getText());
		assertEquals("Kultura", main.getSupportActionBar().getTabAt(1).getText());
		ListView list = waitForList(main.findViewById(android.R.id.content));
		assertEquals(List.of(SVET), requested);
		assertEquals(3, list.getAdapter().getCount());
		assertRow(list, 0, "Svet 1", "Mon, 01 Jun 2015");
		assertRow(list, 2, "Svet 3", "Mon, 03 Jun 2015");

		// the fragment's view made again loads the feed again, not twice over
		GlavniFragment svet = (GlavniFragment) main.getSupportFragmentManager().getFragments().get(0);
		// commitNow runs the detach and attach at once, so the fragment's view is destroyed and
		// made again before waiting.
		main.getSupportFragmentManager().beginTransaction().detach(svet).commitNow();
		main.getSupportFragmentManager().beginTransaction().attach(svet).commitNow();
		// Waits on the new view, since the old ListView is gone.
		list = waitForList(svet.getView());
		assertEquals(3, list.getAdapter().getCount());
		// Item 3 has media:content, so its own image URL is passed on.
		assertEquals("http://www.politika.rs/Svet3.jpg", click(main, list, 2).getStringExtra("KEY_IMAGE"));
	}

	@Test
	public void rotatingBeforeTheFeedArrivesKeepsOneList() throws Exception {
		// Answers are held so the rotation happens while the Svet download is still running.
		held = new CountDownLatch(1);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The fragment from the first activity instance, kept to see where the held download ends
		// up.
		GlavniFragment left = (GlavniFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
		// MainActivity passes null to super.onCreate, so the new instance builds its own fragments
		// instead of restoring this one.
		controller.recreate();
		held.countDown();
		// itemNo turning nonzero shows the held download finished into the old fragment.
		for (long end = System.currentTimeMillis() + 10000; left.itemNo == 0; Thread.sleep(5)) {
			assertTrue("feed not loaded", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(3, waitForList(controller.get().findViewById(android.R.id.content)).getAdapter().getCount());
		// Only one fragment exists, so none came back from saved state next to the new one.
		assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void kulturaTabFillsItsOwnList() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		waitForList(main.findViewById(android.R.id.content));
		// Selecting tab 1 hides Svet and adds KulturaFragment; idling runs that transaction.
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(1));
		shadowOf(Looper.getMainLooper()).idle();
		KulturaFragment kultura = null;
		// The fragment is found by type, so the order of getFragments does not matter.
		for (Object f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof KulturaFragment) kultura = (KulturaFragment) f;
		}
		ListView list = waitForList(kultura.getView());
		// Each feed is requested once, Svet first.
		assertEquals(List.of(SVET, KULTURA), requested);
		assertEquals(3, list.getAdapter().getCount());
		assertRow(list, 1, "Kultura 2", "Mon, 02 Jun 2015");
	}

	@Test
	public void offlineShowsInfoDialogAndFetchesNothing() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app treats itself as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.setupActivity(MainActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Info", shadowOf(dialog).getTitle().toString());
		assertEquals("Internet not available, Check your internet connectivity and try again!", shadowOf(dialog).getMessage().toString());
		ImageView icon = (ImageView) dialog.findViewById(android.R.id.icon);
		assertEquals(R.drawable.intro, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// Waits 200 ms and idles so that any request that had been started would reach the server
		// before checking that none did.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(requested.isEmpty());
	}

	@Test
	public void failedDownloadGivesEmptyList() throws Exception {
		// With the server stopped the connection fails, yet an adapter is still set, with no rows.
		server.stop(0);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertEquals(0, waitForList(main.findViewById(android.R.id.content)).getAdapter().getCount());
	}

	@Test
	public void rowOpensArticleWithItsImage() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ListView list = waitForList(main.findViewById(android.R.id.content));
		assertEquals("http://www.politika.rs/Svet1.jpg", click(main, list, 0).getStringExtra("KEY_IMAGE"));
		assertEquals("http://www.politika.rs/Svet3.jpg", click(main, list, 2).getStringExtra("KEY_IMAGE"));
		// Item 2 has no media:content, so KEY_IMAGE falls back to INTRO.
		Intent in = click(main, list, 1);
		assertEquals("Svet 2", in.getStringExtra("KEY_TITLE"));
		assertEquals("http://www.politika.rs/Svet2", in.getStringExtra("KEY_LINK"));
		assertEquals("<p>Tekst <b>2</b></p>", in.getStringExtra("KEY_DESC"));
		assertEquals(INTRO, in.getStringExtra("KEY_IMAGE"));

		FullScreen full = Robolectric.buildActivity(FullScreen.class, in).setup().get();
		// The title is shown with a trailing newline.
		assertEquals("Svet 2\n", ((TextView) full.findViewById(R.id.fullNaslov)).getText().toString());
		assertEquals("<p>Tekst <b>2</b></p>", shadowOf((WebView) full.findViewById(R.id.fullText)).getLastLoadDataWithBaseURL().data);
		assertEquals("UTF-8", shadowOf((WebView) full.findViewById(R.id.fullText)).getLastLoadDataWithBaseURL().encoding);
		int flags = full.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		ImageView image = (ImageView) full.findViewById(R.id.fullImage);
		// The image loads asynchronously; each pass moves the looper clock on by 20 ms.
		for (long end = System.currentTimeMillis() + 10000; !(image.getDrawable() instanceof BitmapDrawable); Thread.sleep(5)) {
			assertTrue("image not loaded", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// Loading INTRO yields a bitmap made from the intro resource.
		assertEquals(R.drawable.intro, shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId());
	}

	@Test
	public void detaljnijeOpensPageWithLink() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		FullScreen full = Robolectric.buildActivity(FullScreen.class,
				click(main, waitForList(main.findViewById(android.R.id.content)), 0)).setup().get();
		// The detaljnije button starts PageActivity with the item's link.
		full.findViewById(R.id.detaljnije).performClick();
		Intent in = shadowOf(full).getNextStartedActivity();
		assertEquals(PageActivity.class.getName(), in.getComponent().getClassName());
		PageActivity page = Robolectric.buildActivity(PageActivity.class, in).setup().get();
		// PageActivity's WebView is the only child of the root content view.
		WebView web = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://www.politika.rs/Svet1", shadowOf(web).getLastLoadedUrl());
	}
}
