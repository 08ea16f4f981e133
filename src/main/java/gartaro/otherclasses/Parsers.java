/*
 * Turns raw responses from several queue sources into TokenQueueObject rows of room label and
 * token number. Each public method handles one source format: a Jsoup HTML document, an XML stream
 * read through a DOM builder from newSafeDocumentBuilderFactory, regex scraping of HTML text, or a
 * JSON array. Each method counts rows first, then builds the object so both arrays get exactly
 * that many slots before filling them. Most errors are caught inside the methods, which then
 * return null, so callers mainly need to handle a null result.
 */
package gartaro.otherclasses;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import gartaro.dataobjects.TokenQueueObject;

public class Parsers 
{

	/**
	 * Parse the Immigration's site Jsoup document to extract queue data 
	 * and format in correct organized way.
	 * 
	 * @param 	doc Jsoup Document object with the IMIG site's html for the pertinent queue.
	 * @see	gartaro.dataobjects.TokenQueueObject	
	 */
	public static TokenQueueObject parseIMIGDoc(Document doc)
	{
		
		TokenQueueObject tokenobject = null;
    	
        try 
        {
        	// Rows come from two page regions, the issue blocks under queue_dsp and the
        	// application blocks; the second set is appended to the first, so issue rows come
        	// first in the result.
        	Elements list1 = doc.select("div#queue_dsp").select("div#issue");
        	
        	Elements list2 = doc.select("div.moduletable").select("div.ztmodule")
        						.select("div.modulecontent").select("div#application");
        	

        	for (Element topic: list2)
        	{
        		list1.add(topic);
        	}
        	
        	// Sized after the merge, so there is one slot per issue or application block.
        	tokenobject = new TokenQueueObject(list1.size());
        	int count = 0;
        	
			for (Element topic : list1)
			{
				// Jsoup's select includes the block itself at index 0, so indexes 1 and 2 are its
				// first two nested divs, read as label and number; a block with fewer nested divs
				// throws.
				tokenobject.roomlabel[count] = topic.select("div").get(1).text();
				tokenobject.tokennumber[count] = topic.select("div").get(2).text();
				count++;
			}
        		
        } 
        catch (Exception e) 
        {
			// A null doc or a failed lookup lands here; the result is null if the failure came
			// before the object was built, otherwise it is the object with the rows filled so far.
			e.printStackTrace();
		}
        return tokenobject;
	}
	
	/**
	 * Creates a DocumentBuilderFactory that does not load external entities.
	 */
	private static DocumentBuilderFactory newSafeDocumentBuilderFactory()
	{
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		try
		{
			// Turning off external general and parameter entities stops the parser from reading
			// files or URLs named by entity declarations in the feed.
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException e)
		{
			// the parser does not support these features
		}
		return docBuilderFactory;
	}
	
	/**
	 * Parse the MIB's site XML stream to extract queue data 
	 * and format in correct organized way.
	 * 
	 * @param 	iStream Single InputStream object from the server
	 * @see		gartaro.dataobjects.TokenQueueObject
	 */
	public static TokenQueueObject parseMIBStream (InputStream iStream)
	{
		
        try
        {
        	DocumentBuilderFactory docBuilderFactory = newSafeDocumentBuilderFactory();
			DocumentBuilder docBuilder  = docBuilderFactory.newDocumentBuilder();
			// The whole stream is parsed here; a null stream from a failed fetch makes parse
			// throw, so the method returns null.
			org.w3c.dom.Document doc = docBuilder.parse(iStream);
			// Normalizing merges adjacent text nodes, so item(0) of a name or number element below
			// holds its whole text rather than a fragment.
			doc.getDocumentElement().normalize();

			// get all tokens
			NodeList listOfQueues = doc.getElementsByTagName("queue");
			
			// One slot per queue element; getElementsByTagName matches at any depth, in document
			// order.
			TokenQueueObject tokenobject = new TokenQueueObject(listOfQueues.getLength());
			
			for (int i = 0; i < listOfQueues.getLength(); i++) 
			{
				Node queueNode = listOfQueues.item(i);
				
				if (queueNode.getNodeType() == Node.ELEMENT_NODE)
				{
			         org.w3c.dom.Element queueElement = (org.w3c.dom.Element) queueNode;
			         NodeList ntlist;
			         
		            // Only the first name and first number inside each queue are read; a queue
		            // missing either makes the cast element null, the next call throws, and the
		            // whole result becomes null.
		            org.w3c.dom.Element element = (org.w3c.dom.Element)queueElement.getElementsByTagName("name").item(0);
		            ntlist = element.getChildNodes();
		            // An empty element has no child nodes, so its slot is left null instead of
		            // holding an empty string.
		            if (ntlist.getLength() > 0)
			            tokenobject.roomlabel[i] = ntlist.item(0).getNodeValue().trim();

		            org.w3c.dom.Element element1 = (org.w3c.dom.Element)queueElement.getElementsByTagName("number").item(0);
		            ntlist = element1.getChildNodes();
		            if (ntlist.getLength() > 0)
		            tokenobject.tokennumber[i] = ntlist.item(0).getNodeValue().trim();
				}
			}
			
	        return tokenobject;
        }
        catch (Exception e)
        {
        	return null;
        }
	}

	
	/**
	 * Parse the MIRA's site XML object to extract queue data 
	 * and format in correct organized way.
	 * 
	 * @param 	iStream Single InputStream object from the server.
	 * @see		gartaro.dataobjects.TokenQueueObject
	 */
	public static TokenQueueObject parseMiraStream(InputStream iStream)
	{
		
        try
        {
        	DocumentBuilderFactory docBuilderFactory = newSafeDocumentBuilderFactory();
			DocumentBuilder docBuilder  = docBuilderFactory.newDocumentBuilder();
			org.w3c.dom.Document doc = docBuilder.parse(iStream);
			doc.getDocumentElement().normalize();

			// This feed lists rows as item elements with title as the label and token as the
			// number; the rest follows the same steps as parseMIBStream.
			NodeList listOfQueues = doc.getElementsByTagName("item");
			
			TokenQueueObject tokenobject = new TokenQueueObject(listOfQueues.getLength());
			
			for (int i = 0; i < listOfQueues.getLength(); i++) 
			{
				Node queueNode = listOfQueues.item(i);
				
				if (queueNode.getNodeType() == Node.ELEMENT_NODE)
				{
			         org.w3c.dom.Element queueElement = (org.w3c.dom.Element) queueNode;
			         NodeList ntlist;
			         
		            org.w3c.dom.Element element = (org.w3c.dom.Element)queueElement.getElementsByTagName("title").item(0);
		            ntlist = element.getChildNodes();
		            if (ntlist.getLength() > 0)
			            tokenobject.roomlabel[i] = ntlist.item(0).getNodeValue().trim();

		            org.w3c.dom.Element element1 = (org.w3c.dom.Element)queueElement.getElementsByTagName("token").item(0);
		            ntlist = element1.getChildNodes();
		            if (ntlist.getLength() > 0)
		            tokenobject.tokennumber[i] = ntlist.item(0).getNodeValue().trim();
				}
			}
			
	        return tokenobject;
        }
        catch (Exception e)
        {
        	return null;
        }
	}

	
	/**
	 * Parse the MIRA's site data by screen scraping content to extract queue data 
	 * and format in correct organized way. 
	 * 
	 * @param 	iStream Single InputStream object from the server.
	 * @see		gartaro.dataobjects.TokenQueueObject
	 */
	public static TokenQueueObject parseMiraStream_Old(InputStream iStream)
	{
		// The whole stream becomes one string; line breaks are then stripped so the row pattern,
		// whose dot does not match newlines, can match rows that span several lines.
		String s = MiscMethods.InputStreamToString (iStream);
		
        try
        {
        	String rawtext, currentMatch;

            Pattern regex;
            Matcher regexMatcher;
            
            try
            {
            	// now screen scrape the HTML 
                rawtext = s.replaceAll("\n", "").replaceAll("\r", "");
                
                regex = Pattern.compile("<tr class=\"counter_tokens\">(.*?)</tr>");
                regexMatcher = regex.matcher(rawtext);
                
                int count = 0;
                // The first pass only counts matching rows so the arrays can be sized; the matcher
                // is then recreated because the first one has already run to the end.
                while (regexMatcher.find()) 
                	count++;
                
                TokenQueueObject tokenobject = new TokenQueueObject(count);
    
                regexMatcher = regex.matcher(rawtext);
                count = 0;
                
    			while (regexMatcher.find())
                {
                	currentMatch = regexMatcher.group(1);
                	
                    Pattern insideNameregex = Pattern.compile("<td class=\"style8\">(.*?)</td>");
                    Matcher insideNameregexMatcher = insideNameregex.matcher(currentMatch);
                    // The label is the first style8 cell's inner text; a row without one makes
                    // group throw, and the whole result is null.
                    insideNameregexMatcher.find();
                	
                    tokenobject.roomlabel[count] = insideNameregexMatcher.group(1).trim();

                    // The token is the first run of four digits anywhere in the row's text, so a
                    // row holding 0153 gives "0153".
                    Pattern insideTokenregex = Pattern.compile("[0-9]{4}");
                    Matcher insideTokenregexMatcher = insideTokenregex.matcher(currentMatch);
                    insideTokenregexMatcher.find();
                    
                    tokenobject.tokennumber[count] =insideTokenregexMatcher.group(0).trim();
                	count++;
                }
    			
    	        return tokenobject;                
            }
            catch (Exception e)
            {
            	return null;
            }
        }
        catch (Exception e)
        {
        	return null;
        }
	}

	
	/**
	 * Parse the IGMH's site data by screen scraping content to extract queue data 
	 * and format in correct organized way.
	 * 
	 * @param 	iStream Single InputStream object from the server.
	 * @see		gartaro.dataobjects.TokenQueueObject
	 */
	public static TokenQueueObject parseIGMHStream(InputStream iStream)
	{
		TokenQueueObject tokenobject = null;
		
    	String s = MiscMethods.InputStreamToString (iStream);

        try
        {
        	String rawtext, currentMatch;
        	
            rawtext = s.replaceAll("\n", "").replaceAll("\r", "");
            
            // Each row must be a room cell immediately followed by a number cell, for example
            // <td>Room 3</td><td>12</td>; any whitespace left between the two cells stops the
            // match.
            Pattern regex = Pattern.compile("<td>Room [0-9]+</td><td>[0-9]+</td>");
            Matcher regexMatcher = regex.matcher(rawtext);
            
            int count = 0;
            while (regexMatcher.find()) 
            	count++;
            
            tokenobject = new TokenQueueObject(count);

            regexMatcher = regex.matcher(rawtext);
            count = 0;
            
			while (regexMatcher.find())
            {
				currentMatch = regexMatcher.group(0);
				
                Pattern insideNameregex = Pattern.compile("Room [0-9]+");
                Matcher insideNameregexMatcher = insideNameregex.matcher(currentMatch);
                insideNameregexMatcher.find();
            	
                tokenobject.roomlabel[count] = insideNameregexMatcher.group(0).trim();
                
                // The first cell holding only digits is the number cell, since the room cell
                // starts with "Room"; the example above yields label "Room 3" and number "12".
                Pattern insideTokennumberregex = Pattern.compile("<td>([0-9]+)</td>");
                Matcher insideTokennumberregexMatcher = insideTokennumberregex.matcher(currentMatch);
                insideTokennumberregexMatcher.find();
                
                tokenobject.tokennumber[count]= insideTokennumberregexMatcher.group(1).trim();
                
            	count++;
            }
        }
        catch (Exception e)
        {
        	// Here the result is always reset to null, unlike parseIMIGDoc, so a failure part way
        	// through never returns partial rows.
        	e.printStackTrace();
        	tokenobject = null;
        }
        
        return tokenobject;
	}

	
	/**
	 * Parse the ADK's JSON data to extract queue data 
	 * and format in correct organized way.
	 * 
	 * @param 	json InputStream JSON object from the server.
	 * @see		gartaro.dataobjects.TokenQueueObject	
	 */
	public static TokenQueueObject parseADKStream(InputStream json) 
	{
		TokenQueueObject object = null;
		
		try 
		{
			String jsonstring = MiscMethods.InputStreamToString (json);
			
			JSONObject jsonresult = new JSONObject(jsonstring);
			// A missing duty array, or an entry lacking token_no or room, throws and the method
			// returns null.
			JSONArray jsonReply = jsonresult.getJSONArray("duty");
			
			int count = 0;
			for (int i=0 ; i < jsonReply.length(); i++)
			{
				// Entries whose token_no text is the word "null" are skipped; the fill loop below
				// applies the same test, so its count ends equal to the array length.
				if (!"null".equals(jsonReply.getJSONObject(i).getString("token_no")))
					count++;
			}
			
			object = new TokenQueueObject(count);
			count = 0;
			
			for (int i=0 ; i < jsonReply.length(); i++)
			{
				JSONObject jsonElement = jsonReply.getJSONObject(i);
				
				String tempstring;
				
				if (!"null".equals(jsonElement.getString("token_no")))
				{
					// For example, room 4 with doctor_short AB and token_no 17 gives label "Room 4
					// (AB)" and number "17"; a null doctor_short leaves just "Room 4".
					tempstring ="Room " + jsonElement.getString("room");
					if (!jsonElement.isNull("doctor_short"))
						tempstring += " (" + jsonElement.getString("doctor_short") + ")";
					
					
					object.roomlabel[count] = tempstring;
					object.tokennumber[count] = jsonElement.getString("token_no");
					count++;
				}
			}			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			object = null;
		}
		
		return object;
	}
}
