package gartaro.otherclasses;

import android.content.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import gartaro.mvtokens.R;

public class WebCalls 
{

	// timeout for web calls
	private static int timeout = 15000;
		
	/**
	 * Launch the connection to ADK's site and return an input stream.
	 * 
	 *  @param c Context to use to get resource strings. 
	 *  
	 */
	public static InputStream get_adk_site_stream (Context c)
	{
		InputStream inputStream;
        
        try 
        {
        	// URLs come from string resources, which is why every fetcher needs a Context.
        	URL url = new URL (c.getResources().getString(R.string.adkurl));
        	
            HttpURLConnection urlCon = (HttpURLConnection)url.openConnection();
            urlCon.setReadTimeout(timeout);
            urlCon.connect();

            // Any failure returns null without detail, including an HTTP error status, which makes
            // getInputStream throw.
            inputStream = urlCon.getInputStream();

        } 
        catch (Exception e) 
        {
            e.printStackTrace();
            
            inputStream = null;
        }
		
		return inputStream;
	}
	
	/**
	 * Launch the connection to IGMH's site and return an input stream.
	 * 
	 *  @param c Context to use to get resource strings. 
	 */
	public static InputStream get_igmh_site_stream (Context c)
	{
		InputStream inputStream;
    	
        try 
        {
        	URL url = new URL (c.getResources().getString(R.string.igmhurl));
        	
            HttpURLConnection urlCon = (HttpURLConnection)url.openConnection();
            urlCon.setReadTimeout(timeout);
            urlCon.setInstanceFollowRedirects(true);
            // IGMH is requested with a desktop browser user agent and this Accept header. Its
            // response is scraped as HTML text.
            urlCon.setRequestProperty("User-agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:2.0.1)Gecko/20100101 Firefox/4.0.1");
            urlCon.setRequestProperty("Accept", "text/css,*/*;q=0.1");

            urlCon.connect();
            
            inputStream = urlCon.getInputStream();
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
            
            inputStream = null;
        }
 		return inputStream;
	}

	/**
	 * Launch the connection to MIRA's site and return an input stream.
	 * 
	 *  @param c Context to use to get resource strings.
	 */
	public static InputStream get_mira_site_stream (Context c)
	{
		InputStream inputStream;
	   	
	   	try
	   	{ 	
	   		// get site url from resources
	   		URL url = new URL (c.getResources().getString(R.string.miraurl));

    		// open up url connection
    		HttpsURLConnection urlCon = (HttpsURLConnection)url.openConnection();
        	// The cast requires miraurl to be an https URL. Otherwise it throws
        	// ClassCastException, which is caught and returns null.
        	urlCon.setReadTimeout(timeout);
    		urlCon.connect();
    		
    		// get inputstream
    		inputStream = urlCon.getInputStream();
    	} 
	   	catch (Exception e) 
	   	{
    		e.printStackTrace();
    		
            inputStream = null;	   		
   		}
	   	return inputStream;
	}
	
	
	/**
	 * Launch the connection to MIB's site and return an input stream.
	 * 
	 *  @param c Context to use to get resource strings.
	 */
	public static InputStream get_mib_site_stream (Context c)
	{
		InputStream inputStream;
		
		try
		{	
			// get site url from resources
			URL url = new URL (c.getResources().getString(R.string.miburl));
			
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setReadTimeout(timeout);
        	connection.connect();
        	inputStream = connection.getInputStream();
		}
		catch (Exception e)
		{
			e.printStackTrace();
    		inputStream = null;
		}
		return inputStream;
	}

	 
	/**
	 * Launch the connection to IMIGRATION's site and return an Jsoup Document object.
	 * 
	 *  @param c Context to use to get resource strings. 
	 */
	public static Document get_imig_site_doc(Context c)
	{
		// Jsoup fetches and parses in one call with its own default timeout, not the timeout
		// field.
		Document doc;
		
		try 
        {
	        // get site url from resources
	        String url = c.getResources().getString(R.string.imigurl);

	        // get and parse HTML into a Jsoup doc
			doc = Jsoup.connect(url).get();
		}
        catch (Exception e) 
		{
			e.printStackTrace();
			doc = null;
		}
		return doc;
	}
    
	
}
