package gartaro.mvtokens;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.slidinglayer.SlidingLayer;

import java.io.InputStream;

import org.jsoup.nodes.Document;

import gartaro.dataobjects.TokenQueueObject;
import gartaro.otherclasses.Parsers;
import gartaro.otherclasses.WebCalls;

public class MVToken extends Activity 
{   
	private SlidingLayer mSlidingLayer;
	/**
	 * Each row click sets this before it starts its task. The task reads it in onPreExecute to pick
	 * the header and keeps a copy for doInBackground to pick the fetcher. If it matches no branch,
	 * the header stays as it was and the result stays null.
	 */
	private String current_token_feed = "";
	/** The task that the latest row click started. Only its result is shown. */
	private UpdateTokensInBackground latest_task;
	
	/**
	 * on create of app, add ad, register all buttons in the left and set them for sliding animation.
	 *  
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        
        // LOAD ADS
        AdView mAdView = (AdView) findViewById(R.id.ad);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // AD LOAD DONE
        
        mSlidingLayer = (SlidingLayer) findViewById(R.id.slidinglayer);
        
        mSlidingLayer.setShadowWidthRes(R.dimen.shadow_width);
        mSlidingLayer.setShadowDrawable(R.drawable.sidebar_shadow);

        // MIRA QUEUE
        RelativeLayout mirarow = (RelativeLayout) findViewById(R.id.mirarow); 
        mirarow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) 
            {
        		// Each click opens the layer, records the chosen feed and builds a fresh task,
        		// because an AsyncTask instance can be executed only once.
        		mSlidingLayer.openLayer(true);
        		current_token_feed = "mira";
        		
        		// start thread to get tokens
        		UpdateTokensInBackground updatetokensthread = new UpdateTokensInBackground();
        		updatetokensthread.execute(MVToken.this);
            }
        });
        
        // MIB QUEUE
        RelativeLayout mibrow = (RelativeLayout) findViewById(R.id.mibrow); 
        mibrow.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
        		mSlidingLayer.openLayer(true);
        		current_token_feed = "mib";
        		
        		// start thread to get tokens
        		UpdateTokensInBackground updatetokensthread = new UpdateTokensInBackground();
        		updatetokensthread.execute(MVToken.this);
            }
        });
        
        // ADK QUEUE
        RelativeLayout adkrow = (RelativeLayout) findViewById(R.id.adkrow); 
        adkrow.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
        		mSlidingLayer.openLayer(true);
        		current_token_feed = "adk";
        		
        		// start thread to get tokens
        		UpdateTokensInBackground updatetokensthread = new UpdateTokensInBackground();
        		updatetokensthread.execute(MVToken.this);
            }
        });

        // IGMH QUEUE
        RelativeLayout igmhrow = (RelativeLayout) findViewById(R.id.igmhrow); 
        igmhrow.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
        		mSlidingLayer.openLayer(true);
        		current_token_feed = "igmh";
        		
        		// start thread to get tokens
        		UpdateTokensInBackground updatetokensthread = new UpdateTokensInBackground();
        		updatetokensthread.execute(MVToken.this);
            }
        });
        
        // IMIGRATION QUEUE
        RelativeLayout imigrow = (RelativeLayout) findViewById(R.id.imigrow); 
        imigrow.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
        		mSlidingLayer.openLayer(true);
        		current_token_feed = "imig";
        		
        		// start thread to get tokens
        		UpdateTokensInBackground updatetokensthread = new UpdateTokensInBackground();
        		updatetokensthread.execute(MVToken.this);
            }
        });
    }	
    
    /**
     * Redraws the UI with new data scraped from the selected site.
     * 
     * @param 	tokenobject The Tokn queue data returned from scraped data 
     * 			from the site.
     * @see		gartaro.dataobjects.TokenQueueObject
     * 
     */
    public void update_display_tokens(TokenQueueObject tokenobject)
    {
		LinearLayout tokenlayout = (LinearLayout) findViewById(R.id.tokenlayout);
		// The list is cleared before the null check, so a failed fetch or parse leaves it empty
		// instead of still showing the previous feed.
		tokenlayout.removeAllViewsInLayout();
				
		if (tokenobject != null)
		{
			// The row count follows roomlabel's length. tokennumber is indexed the same way
			// because TokenQueueObject allocates both arrays with one count.
			for ( int i = 0; i < tokenobject.roomlabel.length ; i++)
			{
	            // The row is inflated with attachToRoot false so it gets layout params from
	            // tokenlayout, and addView below attaches it.
	            View tokenrow = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.tokenrow, tokenlayout, false);

				TextView roomlabel = (TextView) tokenrow.findViewById(R.id.roomlabel); 
				roomlabel.setText(tokenobject.roomlabel[i]);
				
				TextView tokennumber = (TextView) tokenrow.findViewById(R.id.tokennumber); 
				tokennumber.setText(tokenobject.tokennumber[i]);
				
				tokenlayout.addView(tokenrow);
			}
			
		}
    }
    
    /**
     * Handles sliding back of the layout if the back button is hit when the layout is open.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Back closes an open layer first and finishes the activity only when the layer is already
        // closed. All other keys get the default handling.
        boolean handled = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
            if (mSlidingLayer.isOpened()) 
            {
                mSlidingLayer.closeLayer(true);
            } 
            else 
            {
                finish();
            }
        }
        else 
        {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }
    
    /**
     * Async task to get stream of appropriate token data and feed it into parsers.
     * 
     */
    protected class UpdateTokensInBackground extends AsyncTask<Context, Integer, String>
    {
    	ProgressBar busythingy;
    	TokenQueueObject tokenobject;
    	String token_feed;
    	
    	public UpdateTokensInBackground()
    	{
    		// The view is looked up in the constructor, so the task must be built after
    		// setContentView, on the UI thread.
    		busythingy = (ProgressBar) findViewById(R.id.busythingy);
    		tokenobject = null;
    		// The feed is copied here, so a later click can't change what this task fetches.
    		token_feed = current_token_feed;
    		latest_task = this;
    	}
    	
    	@Override
    	protected void onPreExecute()
    	{
    		// onPreExecute runs on the UI thread. The old rows are cleared here so only the
    		// spinner shows while the fetch runs.
    		busythingy.setVisibility(View.VISIBLE);
    		
    		// erase the currently shown tokens
    		LinearLayout tokenlayout = (LinearLayout) findViewById(R.id.tokenlayout);
    		tokenlayout.removeAllViewsInLayout();
    		
    		TextView header = (TextView) findViewById(R.id.header);
    		ImageView iconlogo = (ImageView) findViewById(R.id.iconlogo);
    		
    		// These keys must match the strings set by the row click handlers. The comparison
    		// ignores case.
    		if (current_token_feed.equalsIgnoreCase("imig"))
    		{
    			header.setText("Immigration");
    			iconlogo.setBackgroundResource(R.drawable.imig);
    		}
    		else if (current_token_feed.equalsIgnoreCase("mira"))
    		{
    			header.setText("MIRA Queue");
    			iconlogo.setBackgroundResource(R.drawable.mira);
    		}
    		else if (current_token_feed.equalsIgnoreCase("mib"))
    		{
    			header.setText("Islamic Bank Queue");
    			iconlogo.setBackgroundResource(R.drawable.mib);
    		}
    		else if (current_token_feed.equalsIgnoreCase("igmh"))
    		{
    			header.setText("IGMH Queue");
    			iconlogo.setBackgroundResource(R.drawable.igmh);
    		}
    		else if (current_token_feed.equalsIgnoreCase("adk"))
    		{
    			header.setText("ADK Queue");
    			iconlogo.setBackgroundResource(R.drawable.adk);
    		}
    	}
    	
		@Override
		protected String doInBackground(Context... params) 
		{
			
			// This runs off the UI thread. Each branch fetches and then parses one feed, and it
			// must use the same keys as onPreExecute.
			if (token_feed.equalsIgnoreCase("imig"))
    		 {
				Document doc = WebCalls.get_imig_site_doc(MVToken.this);
				
				tokenobject = Parsers.parseIMIGDoc(doc);
    		}
			else if (token_feed.equalsIgnoreCase("mira"))
    		{
				InputStream iStream = WebCalls.get_mira_site_stream(MVToken.this);
				
				tokenobject = Parsers.parseMiraStream(iStream);    			
    		}
			else if (token_feed.equalsIgnoreCase("mib"))
    		{
				InputStream iStream = WebCalls.get_mib_site_stream(MVToken.this);
				
				tokenobject = Parsers.parseMIBStream(iStream);
    		}
			else if (token_feed.equalsIgnoreCase("igmh"))
    		{
				InputStream iStream = WebCalls.get_igmh_site_stream(MVToken.this);
				
				tokenobject = Parsers.parseIGMHStream(iStream);
    		}
			else if (token_feed.equalsIgnoreCase("adk"))
    		{
				InputStream iStream = WebCalls.get_adk_site_stream(MVToken.this);
				
				tokenobject = Parsers.parseADKStream(iStream);
    		}
				
			// The returned string is unused. The parsed data reaches onPostExecute through the
			// tokenobject field.
			return null;
		}
        @Override
        protected void onPostExecute(String result) 
        {
            super.onPostExecute(result);
            // A task overtaken by a later click leaves the rows and the spinner to that click's task.
            if (latest_task != this)
            {
            	return;
            }
       
            // update display
            update_display_tokens(tokenobject);
            busythingy.setVisibility(View.GONE);
        }
    }
}
