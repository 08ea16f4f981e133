package gartaro.mvtokens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.slidinglayer.SlidingLayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric hosts MVToken as Android does, the rows named by -Drows (mira, mib, adk,
 * igmh, imig) are tapped in order and what the screen shows is printed; then Back is pressed twice.
 * Run: mvn -q test -Dtest=Launcher -Drows=mira,adk
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
	@Test
	public void start() throws Exception
	{
		MVToken activity = Robolectric.buildActivity(MVToken.class).setup().get();
		SlidingLayer layer = (SlidingLayer) activity.findViewById(R.id.slidinglayer);
		List<String> words = new ArrayList<>();
		for (String row : new String[] { "mira", "mib", "adk", "igmh", "imig" })
			words.add(((TextView) ((ViewGroup) rowView(activity, row)).getChildAt(0)).getText().toString());
		System.out.println("Main screen: rows " + words + ", ad banner shown: " + activity.findViewById(R.id.ad).isShown()
				+ ", layer open: " + layer.isOpened());

		for (String row : System.getProperty("rows", "").split(","))
		{
			if (row.isEmpty())
				continue;
			tap(activity, row);
			System.out.println("Tapped " + row + ": layer open: " + layer.isOpened() + ", header: "
					+ ((TextView) activity.findViewById(R.id.header)).getText());
			for (String line : tokenRows(activity))
				System.out.println("  " + line);
		}

		back(activity);
		System.out.println("Back: layer closed: " + !layer.isOpened());
		back(activity);
		System.out.println("Back: activity finished: " + activity.isFinishing());
	}

	static View rowView(Activity activity, String row)
	{
		return activity.findViewById(activity.getResources().getIdentifier(row + "row", "id", activity.getPackageName()));
	}

	/** Taps the row and waits until its fetch has ended and the spinner is gone. */
	static void tap(Activity activity, String row) throws InterruptedException
	{
		rowView(activity, row).performClick();
		View busythingy = activity.findViewById(R.id.busythingy);
		long deadline = System.currentTimeMillis() + 30000;
		do
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		while (busythingy.getVisibility() != View.GONE && System.currentTimeMillis() < deadline);
	}

	static void back(Activity activity)
	{
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Each token row shown, as "label | number". */
	static List<String> tokenRows(Activity activity)
	{
		LinearLayout tokenlayout = (LinearLayout) activity.findViewById(R.id.tokenlayout);
		List<String> lines = new ArrayList<>();
		for (int i = 0; i < tokenlayout.getChildCount(); i++)
		{
			View tokenrow = tokenlayout.getChildAt(i);
			lines.add(((TextView) tokenrow.findViewById(R.id.roomlabel)).getText() + " | "
					+ ((TextView) tokenrow.findViewById(R.id.tokennumber)).getText());
		}
		return lines;
	}
}
