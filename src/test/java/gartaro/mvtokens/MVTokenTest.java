/*
 * Checks MVToken's screen under Robolectric against a local feed server that runs in its own JVM
 * for the whole class and serves a temporary copy of the sample feed folder. Each test builds a
 * fresh activity and taps rows through Launcher's helpers, which wait until the spinner is gone.
 * It then compares the header, icon and token rows shown. The server reads its files at each
 * request, so tests can rewrite or delete feeds to force failed fetches.
 */
package gartaro.mvtokens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.slidinglayer.SlidingLayer;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MVToken's jobs, with the sites' stand-in serving a copy of its sample feeds. */
@RunWith(RobolectricTestRunner.class)
public class MVTokenTest
{
	private static Path feeds;
	private static Process sites;
	private MVToken activity;
	private SlidingLayer layer;

	@BeforeClass
	public static void startSites() throws Exception
	{
		// The feeds are copied so that a test which edits or deletes them never changes the
		// originals under stubs/sites/feeds.
		feeds = Files.createTempDirectory("feeds");
		for (File feed : new File("stubs/sites/feeds").listFiles())
			Files.copy(feed.toPath(), feeds.resolve(feed.getName()));
		// The server is run as a single-file source program with the keystore and folder as
		// arguments; inheritIO sends its output into the test's output.
		sites = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"stubs/sites/FeedServer.java", "target/localhost.p12", feeds.toString()).inheritIO().start();
		// This polls port 18080 up to 301 times, 100 ms apart, which is about 30 seconds, and
		// rethrows the last connection error. FeedServer starts https before http, so an answer on
		// 18080 means both ports are up.
		for (int tries = 0; ; tries++)
		{
			try (Socket socket = new Socket("localhost", 18080))
			{
				return;
			}
			catch (IOException e)
			{
				if (tries == 300)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopSites()
	{
		// Ends the server process started in startSites.
		sites.destroy();
	}

	@Before
	public void start()
	{
		// A new activity for each test keeps layer and list state from carrying over between
		// tests.
		activity = Robolectric.buildActivity(MVToken.class).setup().get();
		layer = (SlidingLayer) activity.findViewById(R.id.slidinglayer);
	}

	@Test
	public void startShowsFiveRowsWithLayerClosed()
	{
		for (String row : new String[] { "mira", "mib", "adk", "igmh", "imig" })
			assertTrue(row, Launcher.rowView(activity, row).isShown());
		assertTrue(activity.findViewById(R.id.ad).isShown());
		assertFalse(layer.isOpened());
		// SlidingLayer.setShadowWidthRes sets the left padding to the shadow width, so this checks
		// that MVToken applied shadow_width.
		assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.shadow_width), layer.getPaddingLeft());
	}

	@Test
	public void backClosesOpenLayerThenFinishes() throws Exception
	{
		// Opening the layer first lets the first Back be checked as closing it without finishing
		// the activity.
		Launcher.tap(activity, "mib");
		Launcher.back(activity);
		assertFalse(layer.isOpened());
		assertFalse(activity.isFinishing());
		Launcher.back(activity);
		assertTrue(activity.isFinishing());
	}

	/**
	 * Taps the row, then checks the open layer, the header, the icon's background resource and the
	 * hidden spinner. It also checks the exact token rows in order; passing no rows expects an
	 * empty list.
	 */
	private void assertQueue(String row, String header, int icon, String... rows) throws Exception
	{
		Launcher.tap(activity, row);
		assertTrue(layer.isOpened());
		assertEquals(header, ((TextView) activity.findViewById(R.id.header)).getText().toString());
		assertEquals(icon, shadowOf(((ImageView) activity.findViewById(R.id.iconlogo)).getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, activity.findViewById(R.id.busythingy).getVisibility());
		assertEquals(Arrays.asList(rows), Launcher.tokenRows(activity));
	}

	@Test
	public void miraQueueOverHttps() throws Exception
	{
		// MIRA's feed is fetched over https on port 18443.
		assertQueue("mira", "MIRA Queue", R.drawable.mira, "Counter 1 | 0157", "Counter 2 | 0342", "Counter 3 | 1021");
	}

	@Test
	public void mibQueue() throws Exception
	{
		assertQueue("mib", "Islamic Bank Queue", R.drawable.mib, "Teller | 215", "Customer Service | 48");
	}

	/** Room 5's token_no is null, so it is skipped; room 7 has no doctor_short. */
	@Test
	public void adkQueue() throws Exception
	{
		assertQueue("adk", "ADK Queue", R.drawable.adk, "Room 3 (AB) | 12", "Room 7 | 30");
	}

	@Test
	public void igmhQueue() throws Exception
	{
		assertQueue("igmh", "IGMH Queue", R.drawable.igmh, "Room 12 | 345", "Room 14 | 27");
	}

	/** The page has its application section first, but the issue rows are listed first. */
	@Test
	public void imigQueue() throws Exception
	{
		assertQueue("imig", "Immigration", R.drawable.imig, "Issue ID Card | 12", "Issue Visa | 19", "Passport | 88");
	}

	@Test
	public void failedFetchLeavesListEmptyAndAppRuns() throws Exception
	{
		// The originals are kept so that the finally block can restore them for the later tests,
		// which share the same folder.
		Path adk = feeds.resolve("adk.json");
		Path imig = feeds.resolve("imig.html");
		byte[] adkFeed = Files.readAllBytes(adk);
		byte[] imigPage = Files.readAllBytes(imig);
		try
		{
			// Filling the list with mib's rows first means the empty adk result shows that a
			// failed fetch clears the old rows.
			Launcher.tap(activity, "mib");
			// HTML where JSON is expected makes the ADK parse fail at the next request.
			Files.write(adk, "<html>down for maintenance</html>".getBytes());
			assertQueue("adk", "ADK Queue", R.drawable.adk);
			// A deleted file makes the server answer 404.
			Files.delete(imig);
			assertQueue("imig", "Immigration", R.drawable.imig);
			// A normal fetch after two failures shows the app still works.
			assertQueue("mib", "Islamic Bank Queue", R.drawable.mib, "Teller | 215", "Customer Service | 48");
		}
		finally
		{
			Files.write(adk, adkFeed);
			Files.write(imig, imigPage);
		}
	}
}
