/*
 * Feeds each site parser an in-memory stream and checks the label and number arrays it builds, or
 * its null result. The cases cover scraping rows across line breaks, empty XML elements and null
 * input.
 */
package gartaro.otherclasses;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

import gartaro.dataobjects.TokenQueueObject;

public class ParsersTest
{
	private static InputStream feed(String text)
	{
		return new ByteArrayInputStream(text.getBytes());
	}

	@Test
	public void miraOldScrapesCounterRowsAcrossLines()
	{
		// Only counter_tokens rows are kept, with labels trimmed across CRLF breaks. Numbers are
		// cut to four characters, so 12345 gives 1234.
		TokenQueueObject queue = Parsers.parseMiraStream_Old(feed("<table>\n"
				+ "<tr class=\"counter_tokens\">\r\n<td class=\"style8\"> Counter 2 </td>\n<td>0157</td></tr>\n"
				+ "<tr class=\"other\"><td class=\"style8\">Total</td><td>9999</td></tr>\n"
				+ "<tr class=\"counter_tokens\"><td class=\"style8\">Counter 3</td><td>12345</td></tr></table>"));
		assertArrayEquals(new String[] { "Counter 2", "Counter 3" }, queue.roomlabel);
		assertArrayEquals(new String[] { "0157", "1234" }, queue.tokennumber);
	}

	@Test
	public void xmlEmptyElementLeavesThatEntryNullAndMissingOneFailsTheFeed()
	{
		// Empty elements leave null at their own index, so the two arrays stay aligned.
		TokenQueueObject queue = Parsers.parseMIBStream(feed("<queues><queue><name>Teller</name><number/></queue>"
				+ "<queue><name></name><number>7</number></queue></queues>"));
		assertArrayEquals(new String[] { "Teller", null }, queue.roomlabel);
		assertArrayEquals(new String[] { null, "7" }, queue.tokennumber);

		// An item holding only a title makes the whole feed null.
		assertNull(Parsers.parseMiraStream(feed("<rss><item><title>Counter 1</title></item></rss>")));
	}

	@Test
	public void failedFetchGivesNull()
	{
		// A null stream, as WebCalls passes on a failed fetch, gives null rather than an
		// exception.
		assertNull(Parsers.parseMiraStream(null));
		assertNull(Parsers.parseMiraStream_Old(null));
		assertNull(Parsers.parseMIBStream(null));
		assertNull(Parsers.parseADKStream(null));
		assertNull(Parsers.parseIGMHStream(null));
		assertNull(Parsers.parseIMIGDoc(null));
	}
}
