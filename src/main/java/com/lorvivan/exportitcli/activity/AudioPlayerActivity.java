/*
 * Plays a list of audio URLs, or one multicast UDP audio stream, in a full-screen activity with an
 * external PlaybackControlView and an image slideshow. onCreate reads the track, duration and
 * image lists from SharedPreferences (or, for channels 4 to 6, joins multicast groups), builds an
 * ExoPlayer instance and starts playback. Commands from the controller, and results from the image
 * tasks and the slide timer, arrive as Messages on ControlHandler through handlerMessenger, so
 * view and player updates run on the handler's thread. The parallel lists urls, titles,
 * durationTexts and durationsMs share one index with currentIndex and the player's window index,
 * and player listeners keep the current-track fields in step after seeks and automatic
 * transitions. stopAndFinish is the common teardown: it clears receiving, releases the player and
 * finishes.
 */
package com.lorvivan.exportitcli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvivan.exportitcli.R;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.MulticastSocket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.audioplayer.AppState;
import app.audioplayer.AudioTouchListener;
import app.audioplayer.CancellableTask;
import app.audioplayer.PlaybackControlView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManagerProvider;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.UdpDataSource;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

/**
 * All playback state lives in public fields that the inner tasks, handler and listeners read and
 * write directly; receiving and pendingBitmap are also used by MulticastImageTask.compute.
 */
public class AudioPlayerActivity extends AppCompatActivity implements View.OnClickListener
{
	// for Preferences
	public SharedPreferences preferences;
	
	/**
	 * Audio groups for multicast channels 4, 5 and 6, indexed by channel minus 4; channel 5, for
	 * example, selects the second entry, which is played from UDP port 27193.
	 */
	public static String[] mcastAddresses  				= 	{"239.255.147.121","239.255.147.122","239.255.147.123"};
	/**
	 * Image groups for image channels 7, 8 and 9, indexed by imageChannel minus 7 and received on
	 * port 27194.
	 */
	public static String[] mcastImageAddresses  		= 	{"239.255.147.131","239.255.147.132","239.255.147.133"};
	/**
	 * maxWidth and maxHeight are the screen size minus 5 and 20 pixels, set in onCreate;
	 * ImageDownloadTask fits downloaded images inside them.
	 */
	public int screenHeight, screenWidth, maxWidth = 0, maxHeight = 0;
	
	public Context context;
	public Intent intent;
    public Message message;
	/**
	 * Messenger of the calling activity, taken from the intent extra MESSENGER; it receives 2010
	 * when list playback starts and 2013 when this activity stops. Being static, it is shared by
	 * all instances and replaced on each creation.
	 */
	public static Messenger remoteMessenger;
	
	/**
	 * currentImageUrl also serves as the sentinel of the IMAGE preference scan in onCreate, which
	 * ends when it reads the text null.
	 */
	public String currentUrl = "", currentImageUrl = "";
	
	/**
	 * urls, titles, durationTexts and durationsMs are parallel: entry i of each describes track i,
	 * which is also media item and player window i. Shuffling permutes all four with one order so
	 * they stay aligned.
	 */
	public ArrayList<String> urls = new ArrayList<String>();
	public ArrayList<String> shuffledUrls = new ArrayList<String>();
	public ArrayList<String> imageUrls = new ArrayList<String>();
	public ArrayList<String> extraNames = new ArrayList<String>();
	public ArrayList<String> titles = new ArrayList<String>();
	public ArrayList<String> shuffledTitles = new ArrayList<String>();
	public ArrayList<String> durationTexts = new ArrayList<String>();
	public ArrayList<Long> durationsMs = new ArrayList<Long>();
	public ArrayList<String> shuffledDurationTexts = new ArrayList<String>();
	public ArrayList<Long> shuffledDurationsMs = new ArrayList<Long>();
	/**
	 * totalDurationMs is the sum of durationsMs, used as the full length of the multi-track
	 * progress bar.
	 */
	public long currentDurationMs = 0, totalDurationMs = 0;
	/**
	 * trackCount is the size of urls after loading; PLAY_TRACK_AT and playNextTrack check bounds
	 * against it, the other commands against durationsMs.size().
	 */
	public int trackCount = 0, currentIndex = 0, imageCount = 0, imageIndex = 0;
	/**
	 * shuffleOrder holds a random permutation of 0 to trackCount-1; position i gives the original
	 * index of the track now at position i.
	 */
	public ArrayList<Integer> shuffleOrder = new ArrayList<Integer>();

	/**
	 * prefIndex first holds the stored shuffle flag, then is reused as the running key number in
	 * each preference scan.
	 */
	public int prefIndex = 0;
	public boolean shuffleEnabled = false;
	public String prefValue = "";
	
	/**
	 * channel comes from MCAST_CHANNEL; values 4 to 6 select multicast audio. An imageChannel
	 * above 6 starts the multicast image receiver.
	 */
	public int channel = 0, imageChannel = 0;

	// handler for messages from listed activity
	static final int UPDATE_SEEKBAR = 7008;

	static final int PLAY_NEXT_TRACK = 7012;
	static final int PLAY_TRACK_AT = 7013;
	static final int PLAY_PAUSE = 7007;
	static final int PLAY_PREVIOUS_TRACK = 7011;
	static final int PASS_REMOTE_COMMAND = 7010;
	/**
	 * Receives commands from the controller, the image tasks and the slideshow runnable. The
	 * Handler is created with the activity, so its messages run on the thread that constructs the
	 * activity.
	 */
	public final Messenger handlerMessenger = new Messenger( new ControlHandler() );

	public String currentTitle = "";
	public String currentFileName = "";
	public String durationText = "0";
	
    public SimpleExoPlayer player = null;
    
    public PlayerView playerView;
    public FrameLayout playerContainer = null;
    public PlaybackControlView mediaController = null;
    public DefaultTrackSelector trackSelector;
    public DataSource.Factory dataSourceFactory;
    
    // for AudioImages , multicasted pictures
    public ImageView imageView;
    /**
     * Scaled slideshow images in download order; message 7004 shows them in turn, wrapping to the
     * first.
     */
    public ArrayList<Bitmap> imageBitmaps = new ArrayList<Bitmap>();
    /**
     * imagesLoaded is set to imageBitmaps.size() on each 7003 and decides which URL is downloaded
     * next.
     */
    public int imagesLoaded = 0;
    /**
     * Written by MulticastImageTask and shown by message 7001; a newer image replaces it even if
     * the older one has not been shown yet.
     */
    public Bitmap pendingBitmap = null;
    
	/**
	 * Posts imageSlideRunnable for the slideshow timer; stopAndFinish, onStop, onDestroy and
	 * message 7005 remove that callback.
	 */
	public Handler handler = new Handler();
	/**
	 * Seconds between slides from ImageDisplayDelay, default 4; with 0 the first slide is shown
	 * and no timer is scheduled.
	 */
	public int imageDelaySeconds = 4;
	/**
	 * Set once the slideshow has shown a slide, so a later 7003 with imagesLoaded at 1 does not
	 * start a second timer chain.
	 */
	public boolean imagesStarted = false;
	
	// needed to handle focus/fling on 1D/L2R screen 
	public int lastWindowIndex = 0;
	/**
	 * Set by the previous, next and play-at commands when they seek, and cleared by
	 * onTracksChanged once the window index changes; while it is set the analytics listener does
	 * not advance currentIndex itself.
	 */
	public boolean trackChanging = false;
	
	/**
	 * One media item per URL, with mediaId equal to its list index; replaced by an empty list when
	 * the player is released.
	 */
	public List<MediaItem> mediaItems;
	
	public boolean initialized = false;
	/**
	 * Comes from preference L2R (default 1) and is passed to the controller; a stored 0 gives
	 * FALSE.
	 */
	public Boolean leftToRight = Boolean.TRUE;
	
	/***** for mcast **********/
	public static int mcastChannel;
	/**
	 * True exactly when channel is 4, 5 or 6; in that case no preferences are read.
	 */
	public boolean isMulticast = false;
    /**
     * volatile because MulticastImageTask.compute polls it in its loop while the main thread
     * clears it.
     */
    public volatile boolean receiving = true;
    public MulticastImageTask multicastImageTask = null;

    /**
     * The player container gets each key first, then the activity's default handling, then the
     * controller; || stops at the first that consumes it, so the controller only sees keys neither
     * of the others used.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) 
    {
       	if (mediaController != null)
       	{
       		return playerContainer.dispatchKeyEvent(event) || super.dispatchKeyEvent(event) || mediaController.dispatchKeyEvent(event);
       	}
	      	return playerContainer.dispatchKeyEvent(event) || super.dispatchKeyEvent(event) ;
    }
	
	@Override
	public void onClick(View view)
	{
	}

	/**
	 * Back releases and finishes through stopAndFinish; D-pad down hides and D-pad up shows the
	 * controller for 12000 ms. Every key still goes on to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.stopAndFinish();
		}
		else
			switch (keyCode)
			{
				case KeyEvent.KEYCODE_DPAD_DOWN:
				{
				       if (mediaController != null)
				       {
					       	mediaController.hide();
				       }
					break;
				}
				case KeyEvent.KEYCODE_DPAD_UP:
				{
				       if (mediaController != null)
				       {
					       	mediaController.show(12000);
				       }
					break;
				}
			}		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Landscape gives the player container the full size; portrait keeps full width with a fixed
	 * 600-pixel height. Other orientations leave the layout unchanged.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		switch(newConfig.orientation)
		{
			case Configuration.ORIENTATION_LANDSCAPE:
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)playerContainer.getLayoutParams();
				lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
				lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
				playerContainer.setLayoutParams(lp);

				break;
			case Configuration.ORIENTATION_PORTRAIT:
			{
				FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams)playerContainer.getLayoutParams();
				lp1.width = LinearLayout.LayoutParams.MATCH_PARENT;
				lp1.height = 600;
				playerContainer.setLayoutParams(lp1);
			}
			break;
		
		}
	}
	
	/**
	 * Shows the controller for 12000 ms when it is hidden and returns false, so the touch is not
	 * consumed here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
			if(mediaController != null)
			if(!mediaController.isShowing())
			{
				mediaController.show(12000);
			}
			return false;
	
	}
	
	/**
	 * Sets up the window and views, loads the track, duration and image lists, then builds and
	 * starts the player for list mode or multicast mode. setContentView must precede the view
	 * lookups, and the lists must be filled before the player and controller are built from them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this.getApplicationContext();
		
		intent = getIntent();

		// Restore common screen resolution params
		Resources r = this.context.getResources();
		// The screen size read here sets maxWidth and maxHeight below, which bound the slideshow
		// images.
		WindowManager wm = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenHeight = outMetrics.heightPixels;
        screenWidth = outMetrics.widthPixels;
		
		Activity activity = AppState.activity;
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		 
		DisplayMetrics displaymetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displaymetrics);
		
		int orientation = this.context.getResources().getConfiguration().orientation;
		
		params.copyFrom(this.getWindow().getAttributes());
		
		params.width 	= screenWidth;
		params.height 	= screenHeight;
		
		// fullscreen is now default behavior
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		String manufacturer = Build.MANUFACTURER;
		String device = Build.DEVICE;
		String model = Build.MODEL;

		// One specific manufacturer and device pair also hides the navigation bar, on top of the
		// full-screen flag set for all devices.
		if(manufacturer.equals("Amazon") && device.equals("Kindle"))
		{
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; 
			View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(uiOptions);
		}
		
		// For a 1920 by 1080 screen these margins give image bounds of 1915 by 1060.
		maxWidth = (screenWidth  - 5) ;
		maxHeight = (screenHeight  - 20) ;
		
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.exoplayer_audio);

        // components
        playerView = findViewById(R.id.player_view);
        playerContainer = findViewById(R.id.frameLayout);
		
        //image view
        imageView = findViewById(R.id.webviewImageDisplay);
    	// White background with the banner drawable until the first slide replaces it.
    	imageView.setBackgroundColor(0xffffffff);
    	imageView.setLongClickable(true);
    	imageView.setClickable(true);
        imageView.setImageResource(R.drawable.banner_client);        
        //end of components definition
        
        if(!initialized)
        {
			// playURI starts the list; the non-multicast branch rebuilds the list from
			// preferences, so playURI survives only as currentUrl when preferences hold no URL.
			currentUrl = intent.getStringExtra("playURI");
			urls = new ArrayList<String>();
			trackCount = 0;
			urls.add(currentUrl);
			trackCount++;
			
			imageUrls = new ArrayList<String>();
		    
			Bundle extras = intent.getExtras();
			
		    remoteMessenger = (Messenger) extras.get("MESSENGER");
		    
		    int urlNb = extras.getInt("urlNb");
		    // Defaults to 4 seconds when the extra is absent.
		    this.imageDelaySeconds = extras.getInt("ImageDisplayDelay", 4);
		    boolean localServer = extras.getBoolean("LOCALSERVER");
	
		    String extStorageDir = intent.getStringExtra("ExtStorageDir");
			// handlerMessenger is stored in this activity's own intent under APLAYERMESSENGER,
			// where anything that reads the intent later can find it.
			intent.putExtra("APLAYERMESSENGER", handlerMessenger);
			
			// The static mcastChannel copy is read by the log line in the multicast branch.
			channel = AudioPlayerActivity.mcastChannel = extras.getInt("MCAST_CHANNEL");
			imageChannel = extras.getInt("MCAST_IMAGECHANNEL");
			
			// if channel index is higher than 3 (4,5, or 6) assume client is in multicast mode
			if ((channel > 3) && (channel < 7))
			{
				isMulticast = true;
			}
			else
			{
				// Restore preferences
				preferences = this.context.getSharedPreferences("eXport-itClientMusic", MODE_PRIVATE);
		        SharedPreferences.Editor sprefeditor = preferences.edit();
		
		        // ATRANDOM above 0 turns shuffle on; prefIndex is reused as a key counter right
		        // after.
		        prefIndex = preferences.getInt("ATRANDOM", 0);
		        
		        if (prefIndex > 0)
		        	shuffleEnabled = true;
		        else
		        	shuffleEnabled = false;
			
		        // L2R false actually means FLING
		        // default is enabled
		        int storedLeftToRight = preferences.getInt("L2R", 1);
		        leftToRight = (storedLeftToRight >0) ? Boolean.TRUE : Boolean.FALSE;
		        
		        shuffleOrder = new ArrayList<Integer>();
		        
		        // Seeding prefValue with a text other than null lets the loop run at least once.
		        prefValue = "URL";
		        urls = new ArrayList<String>();
		        trackCount = 0;
				
		        // scan until null 
				extraNames = new ArrayList<String>();
				titles 	= new ArrayList<String>();
				durationTexts = new ArrayList<String>();
				durationsMs = new ArrayList<Long>();
				
				prefIndex = 0;
				
		        // Reads URL0000, URL0001 and so on until a key is missing, which getString reports
		        // as the default text null; a gap in the numbering ends the list there.
		        while (!prefValue.equals("null"))
		        {
		        	String prefKey = "URL" + String.format("%04d", prefIndex);
		    		prefValue = preferences.getString(prefKey,"null");
		    		prefIndex += 1;
		    		if (!prefValue.equals("null"))
		    		{
		    			urls.add(prefValue);
		    			
	    				// set Audio Title from FileName
		    			currentFileName = prefValue.substring(prefValue.lastIndexOf('/') + 1);
				    	// The title is the last path segment without its extension, URL-decoded:
				    	// .../My%20Song.mp3 gives My Song. A dot at index 0 or 1 is not taken as
				    	// an extension, so a.mp3 keeps its full name.
				    	int pos = currentFileName.lastIndexOf(".");
				    	if (pos>1)
				    		currentFileName = currentFileName.substring(0,pos);
		    			
				    	String decodedName;
						try
						{
							decodedName = URLDecoder.decode(currentFileName, "UTF-8");
						} 
						catch (UnsupportedEncodingException ex)
						{
							Log.v("eXport-AudioPlayer","URLdecoder Unsupported Encoding");
							// If decoding fails the title becomes empty rather than the raw file
							// name.
							decodedName = "";
						}

		    			currentTitle = decodedName;
						titles.add(currentTitle);
		        	}
		        }
				
				// Same scan for DURATION0000, DURATION0001 and so on. Each text becomes
				// milliseconds in msec; text that is not parsed yields 0, but the text and the
				// value are still stored, so durationsMs keeps one entry per duration key.
				durationText = "0";
				long msec = 0;
				
				prefIndex = 0;
				while (!durationText.equals("null"))
		        {
		        	String prefKey = "DURATION" + String.format("%04d", prefIndex);
		    		durationText = preferences.getString(prefKey,"null");
		    		msec = 0;
		    		prefIndex += 1;
		    		if (!durationText.equals("null"))
		    		{
		    			// Three colon fields are H:M:S and two are M:S, each with an optional .ms
		    			// suffix on the seconds; four or more fields give 0.
		    			if (durationText.contains( ":" ))
		    			{
		    				String[] fields = durationText.split(":");
		    				int fieldCount = fields.length;
		    				if (fieldCount <= 3)
		    				{
			    				if (fieldCount > 2)
			    				{
			    					String csHour = fields[0];
			    					String csMin = fields[1];
			    					String csSec = fields[2];
			    					String csMs = "0";
			    					if ( csSec.contains( "." ))
			    					{
				    					fields = csSec.split("\\.");
				    					csSec = fields[0];
				    					csMs = fields[1];
			    					}
			    					
			    					int iHour=0, iMin=0, iSec=0, iMs=0;
			    					
			    					// Non-digit or empty fields count as 0 instead of throwing.
			    					if (isDigitsOnly(csHour))
			    						iHour = Integer.parseInt(csHour);
			    					if (isDigitsOnly(csMin))
			    						iMin = Integer.parseInt(csMin);
			    					if (isDigitsOnly(csSec))
			    						iSec = Integer.parseInt(csSec);
			    					if (isDigitsOnly(csMs))
			    						iMs = Integer.parseInt(csMs);
			    					
			    					// Example: 1:02:03.500 gives 500 + 1000 * (3 + 60 * (2 + 60 *
			    					// 1)) = 3723500 ms.
			    					msec = iMs;
			    					msec +=	1000L	* (iSec
			    						+	60 		* (iMin
			    						+	60 		* (iHour)
			    							));
		    						
			    				}
			    				else
			    				if (fieldCount > 1)
			    				{
			    					String csMin = fields[0];
			    					String csSec = fields[1];
			    					String csMs = "0";
			    					if ( csSec.contains( "." ))
			    					{
				    					fields = csSec.split("\\.");
				    					csSec = fields[0];
				    					csMs = fields[1];
			    					}
			    					
			    					int iMin=0, iSec=0, iMs=0;
			    							
			    					if (isDigitsOnly(csMin))
			    						iMin = Integer.parseInt(csMin);
			    					if (isDigitsOnly(csSec))
			    						iSec = Integer.parseInt(csSec);
			    					if (isDigitsOnly(csMs))
			    						iMs = Integer.parseInt(csMs);
			    					
			    				
			    					// Example: 4:05 gives 1000 * (5 + 60 * 4) = 245000 ms.
			    					msec = iMs;
			    					msec +=	1000L	* (iSec
			    						+	60 		* (iMin));
			    				}
		    				}
		    			}
		    			else
		    				if (durationText.contains( "." ))
		    				{
		    					// The dot form is seconds.ms: 12.250 gives 12 * 1000 + 250 = 12250
		    					// ms.
		    					String[] parts = durationText.split("\\.");
		    					String csMinSec = parts[0];
		    					String csMsec = parts[1];
		    					
		    					int iMinSec=0, iMs=0;
		    					
		    					if (isDigitsOnly(csMinSec))
		    						iMinSec = Integer.parseInt(csMinSec);
		    					if (isDigitsOnly(csMsec))
		    						iMs= Integer.parseInt(csMsec);
		    					msec = iMinSec*1000L+iMs;
		    				}
		    			else
		    				try
		    				{
		    					// A plain number is taken as milliseconds already; 180000 is three
		    					// minutes.
		    					msec = Long.parseLong(durationText);
		    					
		    				}catch(Exception ex)
		    				{
		    					msec = 0;
		    				}
		    			durationTexts.add(durationText);
		    			durationsMs.add(msec);
		    		}
		        }
				// Example: durations 3000, 5000 and 4000 give a total of 12000.
				totalDurationMs = 0;
				for(int i=0; i< durationsMs.size();i++)
					totalDurationMs += durationsMs.get(i);
			
				// trackCount follows the URL list; durations are counted separately and the two
				// counts may differ.
				trackCount = urls.size();
				// force consistency of arrays
				int maxIndex = durationsMs.size();
				
				// Shuffle is applied only when the URL and duration counts match, so one
				// permutation indexes all four lists without going out of range.
				if(shuffleEnabled && (trackCount == maxIndex))
				{
					shuffleOrder = new ArrayList<Integer>();
					for (int i = 0; i < trackCount; i++)
					{
						shuffleOrder.add(i);
					}
					// The order is drawn fresh on each creation and is not stored.
					SecureRandom shuffleRnd = new SecureRandom();
					Collections.shuffle(shuffleOrder, shuffleRnd);
					
					shuffledUrls = new ArrayList<String>();
					shuffledTitles  = new ArrayList<String>();
					shuffledDurationTexts  = new ArrayList<String>();
					shuffledDurationsMs  = new ArrayList<Long>();
					for (int i = 0; i < shuffleOrder.size(); i++)
					{
						// Example: order [2, 0, 1] puts original track 2 first, then 0, then 1, in
						// all four lists.
						shuffledUrls.add(urls.get(shuffleOrder.get(i)));
						shuffledTitles.add(titles.get(shuffleOrder.get(i)));
						shuffledDurationTexts.add(durationTexts.get(shuffleOrder.get(i)));
						shuffledDurationsMs.add(durationsMs.get(shuffleOrder.get(i)));
					}
					if (trackCount > 0) 
					{
						urls = shuffledUrls;
						titles = shuffledTitles;
						durationTexts = shuffledDurationTexts;
						durationsMs = shuffledDurationsMs;
						currentIndex = 0;
					}
				}
				// Playback starts at the first entry of the list, shuffled or not.
				if (trackCount>0) 
				{
					currentUrl = urls.get(0);
					currentIndex = 0;
					if (durationsMs.size() > 0)
						currentDurationMs = durationsMs.get(currentIndex);
				}
				prefIndex = 0;
				
		        // Same scan for IMAGE0000, IMAGE0001 and so on; currentImageUrl ends as the text
		        // null unless images exist, in which case it is reset to the first image URL.
		        while (!currentImageUrl.equals("null"))
		        {
		        	String prefKey = "IMAGE" + String.format("%04d", prefIndex);
		        	currentImageUrl = preferences.getString(prefKey,"null");
		    		prefIndex += 1;
		    		if (!currentImageUrl.equals("null"))
		        	{
		        		imageUrls.add(currentImageUrl);
		        	}
		        }
		        imageCount = imageUrls.size();
		        if (imageCount > 0) 
		        {
		        	currentImageUrl = imageUrls.get(0);
		        	imageIndex = 0;
		        }
			}
			
	        this.initialized = true;
        }
        
		if (!isMulticast)
		{
	        // Code 2010 carries the starting URL to the calling activity before the player is
	        // built; a RemoteException means that side is gone and is ignored.
	        message = Message.obtain(null, 2010, 0, 0, currentUrl );
	        try 
	        {
				remoteMessenger.send(message); // allow channel Change, stops and clear view
			} 
	        catch (RemoteException e) 
	        {
				// destroyed , ignore
			}
        
			// Only logged; playback is still attempted with the short URL.
			if ( currentUrl.length() < 5 ) 
			{
				Log.v("eXport-AudioPlayer", "playURI is certainly too short : " + currentUrl);
			}
			
			// just get first entries and force media reset to first entry (0)
			currentIndex = 0;
			if (titles.size() > 0)
				currentTitle = titles.get( currentIndex );
			if (durationsMs.size() > 0)
				currentDurationMs = durationsMs.get( currentIndex );
	       
	        //prepare MediaItems from ArrayList urls
			List<MediaItem> items = new ArrayList<MediaItem>();
			ArrayList<String> urlsToAdd = urls;
			if (urlsToAdd == null)
			{
				urlsToAdd = new ArrayList<String>();
			}
	        
			// mediaId is the list index as text, matching the index used by the parallel lists and
			// by seekTo.
			for (int i = 0; i < urlsToAdd.size(); i++)
			{
				MediaItem.Builder itemBuilder = new MediaItem.Builder();
				itemBuilder.setUri(urlsToAdd.get(i));
				
				String mediaId = String.valueOf(i);
				itemBuilder.mediaId = mediaId;
				items.add(itemBuilder.build());
			}
			mediaItems = items;

	        if (items.isEmpty()) {
	            Log.v("eXport-AudioPlayer","MediaItem table is EMPTY!!!");
	        }
	        // A factory already set is kept; otherwise HTTP sources get default settings.
	        if (dataSourceFactory == null)
	        {
	            dataSourceFactory = new DefaultDataSourceFactory(context, new DefaultHttpDataSourceFactory());
	        }
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			AudioAttributes audioAttributes = new AudioAttributes(2, 0, 1, 1, null);

			// Instantiate the player.
			// buffers: min 15 s, max 30 s, 2 s before playback, 4 s after rebuffer
			new n2.p_2();
			Assertions.checkState(true);
			// These checks repeat, with the constants passed below, the ordering the load control
			// needs: both playback thresholds at least 0, the minimum buffer at least each
			// threshold and the maximum at least the minimum. Changing a number in the constructor
			// call needs the matching check changed too.
			DefaultLoadControl.assertGreaterOrEqual(2000, 0, "bufferForPlaybackMs", "0");
			DefaultLoadControl.assertGreaterOrEqual(4000, 0, "bufferForPlaybackAfterRebufferMs", "0");
			DefaultLoadControl.assertGreaterOrEqual(15000, 2000, "minBufferMs", "bufferForPlaybackMs");
			DefaultLoadControl.assertGreaterOrEqual(15000, 4000, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
			DefaultLoadControl.assertGreaterOrEqual(30000, 15000, "maxBufferMs", "minBufferMs");
			Assertions.checkState(true);
			// The allocator trims on reset and hands out 65536-byte blocks to the load control.
			DefaultAllocator allocator = new DefaultAllocator(true, 65536);
			DefaultLoadControl loadControl = new DefaultLoadControl(allocator, 15000, 30000, 2000, 4000, -1, false, 0, false);

			DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);
			renderersFactory.extensionRendererMode = 2;
			AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
			trackSelector = new DefaultTrackSelector(this, trackSelectionFactory);
			new DefaultTrackSelector.ParametersBuilder(this).build();
			DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
			synchronized (extractorsFactory)
			{
				extractorsFactory.constantBitrateSeekingEnabled = true;
			}
			// Items given to setMediaItems become progressive sources read through
			// dataSourceFactory, the HTTP-capable factory above.
			ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
			// Builder fields are set directly; the checkState calls guard that nothing is set
			// after build.
			SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(this, renderersFactory);
			Assertions.checkState(!builder.buildCalled);
			builder.mediaSourceFactory = mediaSourceFactory;
			Assertions.checkState(!builder.buildCalled);
			builder.loadControl = loadControl;
			builder.setTrackSelector(trackSelector);
			player = builder.build();
			// PlaybackEndListener calls stopAndFinish when playback ends or goes idle, so
			// finishing the last track closes the activity.
			player.player.addEventListener(new PlaybackEndListener());
			// Shuffling happens in the lists, not in the player, so window i always matches list
			// index i.
			player.setShuffleModeEnabled(false);
			player.setRepeatMode(0);

			// Handles the automatic move to the next track: it advances currentIndex by one rather
			// than reading the window index, and skips the update while trackChanging is set,
			// leaving that case to onTracksChanged.
			player.addAnalyticsListener( new AnalyticsListener() {
				@Override
				public void onMediaItemTransition(AnalyticsListener.EventTime eventTime, MediaItem mediaItem, int reason) {
					if (mediaItem != null) {
						// automatic transition to the next track
						if (!trackChanging && reason == 1) {
							currentIndex++;
							lastWindowIndex = currentIndex;
							// Refreshes the controller with the new track and its start offset;
							// with durations 3000, 5000 and 4000 and index 2, the accumulated time
							// is 8000 of 12000.
							if (currentIndex < durationsMs.size())
							{
								currentDurationMs = durationsMs.get(currentIndex);
								currentUrl = urls.get(currentIndex);
								currentTitle = titles.get(currentIndex);
								if (mediaController != null) {
									mediaController.setCurrentTrack(currentIndex, currentTitle, currentDurationMs);
									mediaController.setProgress(0L, currentDurationMs);
									mediaController.setTitle(currentTitle);

									if (durationsMs.size() > 1) {
										long mAccumulatedMs = 0;
										for (int count = 0; count < currentIndex; count++) {
											mAccumulatedMs += durationsMs.get(count);
										}
										mediaController.setAccumulatedTime(mAccumulatedMs, totalDurationMs);
									}
								}
								return;
							}
							if (reason == 3) {
								lastWindowIndex = currentIndex;
								if (currentIndex < durationsMs.size())
								{
									currentDurationMs = durationsMs.get(currentIndex);
									currentUrl = urls.get(currentIndex);
									currentTitle = titles.get(currentIndex);
									if (mediaController != null) {
										mediaController.setCurrentTrack(currentIndex, currentTitle, currentDurationMs);
										mediaController.setProgress(0L, currentDurationMs);
										mediaController.setTitle(currentTitle);

										if (durationsMs.size() > 1) {
											long mAccumulatedMs = 0;
											for (int count = 0; count < currentIndex; count++) {
												mAccumulatedMs += durationsMs.get(count);
											}
											mediaController.setAccumulatedTime(mAccumulatedMs, totalDurationMs);
										}
									}
								}
							}
						}
					}
				}
			});

		// The true argument lets the player manage audio focus with these attributes.
		this.player.setAudioAttributes(audioAttributes, true);
	        
	        if (playerView != null)
	        {
		        playerView.setPlayer( this.player );
		        playerView.setUseController( false ); // controller is outside view, its not on top of the view
	        }
	
			// A touch on the player area shows the controller for 12000 ms and is consumed.
			playerContainer.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (mediaController != null)
					{
						 mediaController.show(12000);
					}
					return true;
				}
			});
			
	        // The controller gets the player, the anchor view, the first track's title and
	        // duration, and handlerMessenger for sending its commands back to ControlHandler.
	        mediaController = new PlaybackControlView( context);
	        mediaController.setMediaPlayer( this.player );
	        
	        if (this.player != null)
		            if (mediaController != null)
		            {
		            	mediaController.setMediaPlayer( this.player );
		            	mediaController.setAnchorView( playerContainer );
			
		            	mediaController.setCurrentTrack( currentIndex, currentTitle, currentDurationMs); 
						mediaController.setTitle(currentTitle);
						
						mediaController.setProgress(0L, currentDurationMs );
		            	mediaController.setMessenger(handlerMessenger);
		            	
                        mediaController.setLeftToRight(leftToRight);
		            	
		            	mediaController.setVideoActivity( false );
		            	mediaController.setTitles( titles );
		            	mediaController.setExtraNames( extraNames );
		            	mediaController.setDurations( durationsMs );
		            	
		            	if (durationsMs.size() > 1)
		            	{
		            		// accumulated time must correspond to the beginning of track, without current time counted 
		            		long mAccumulatedMs = 0;
		            		for (int i = 0; i < currentIndex; i++)
		            			mAccumulatedMs +=  durationsMs.get(i);
				        	mediaController.setAccumulatedTime( mAccumulatedMs, totalDurationMs);
		            	}
		            }
			imageView.setOnTouchListener(new AudioTouchListener(this));
	
			// true resets playback to the start of the first item; prepare then loads it and
			// setPlayWhenReady starts it as soon as enough is buffered.
			this.player.setMediaItems(mediaItems, true);
			
			this.player.prepare();
			this.player.setPlayWhenReady(true);
			
			if (mediaController != null)
			{
				mediaController.setPlayingState(true);
			}
			// start image slide
			if (imageUrls.size() > 0) 
			{
				// Images download one at a time: each finished download posts 7003, which starts
				// the next one, and the first image starts the slideshow.
				imagesStarted = false;
				imagesLoaded = 0;
				imageIndex = 0;

				ImageDownloadTask imtask = new ImageDownloadTask();
				imtask.executeTask(new String[]
				{
						imageUrls.get(0)
					});
			}
			imageView.requestFocus();
        }
		else
		// multicast Mode
		{
			Log.v("eXport-AudioPlayer","AudioPlayer on Mcast Channel "+ Integer.toString(mcastChannel));
	        // Image channels 7 to 9 select an image group; the task gets channel, group address
	        // and port 27194 as text.
	        if (imageChannel > 6)
	        {
		        // An image channel starts the multicast image receiver; in multicast mode no image
		        // count is read from preferences.
				imagesStarted = true;
		        receiving = true;
				multicastImageTask = new MulticastImageTask();
				
				multicastImageTask.executeTask(new String[]
						{
							Integer.toString(imageChannel),
							mcastImageAddresses[imageChannel - 7],
							Integer.toString(27194)
						});
	        }
			// Always true here, since isMulticast is set only for channels 4 to 6.
			if ((channel > 3) && (channel < 7))
			{
				AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			
				// Instantiate the player.
				// buffers: min 10 s, max 20 s, 2.5 s before playback, 5 s after rebuffer
				new n2.p_2();
				Assertions.checkState(true);
				// Same ordering checks as in the list branch, with this branch's numbers.
				DefaultLoadControl.assertGreaterOrEqual(2500, 0, "bufferForPlaybackMs", "0");
				DefaultLoadControl.assertGreaterOrEqual(5000, 0, "bufferForPlaybackAfterRebufferMs", "0");
				DefaultLoadControl.assertGreaterOrEqual(10000, 2500, "minBufferMs", "bufferForPlaybackMs");
				DefaultLoadControl.assertGreaterOrEqual(10000, 5000, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
				DefaultLoadControl.assertGreaterOrEqual(20000, 10000, "maxBufferMs", "minBufferMs");
				Assertions.checkState(true);
				DefaultAllocator allocator = new DefaultAllocator(true, 65536);
				DefaultLoadControl loadControl = new DefaultLoadControl(allocator, 10000, 20000, 2500, 5000, -1, false, 0, false);
	
				DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);
				renderersFactory.extensionRendererMode = 2;
				AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
				trackSelector = new DefaultTrackSelector(this, trackSelectionFactory);
				new DefaultTrackSelector.ParametersBuilder(this).build();

				// A local data source factory; the UDP stream below is read through its own
				// factory instead.
				DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(context);
				dataSourceFactory = defaultDataSourceFactory;
				ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(defaultDataSourceFactory);
				SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(this, renderersFactory);
				Assertions.checkState(!builder.buildCalled);
				builder.mediaSourceFactory = mediaSourceFactory;
				Assertions.checkState(!builder.buildCalled);
				builder.loadControl = loadControl;
				builder.setTrackSelector(trackSelector);
				player = builder.build();

					// Here the controller shows the stream as one track whose length is
					// totalDurationMs, which stays 0 because no durations are read in this mode.
					mediaController = new PlaybackControlView(context);
					
					if (player != null)
					{
						mediaController.setMediaPlayer(player);
						mediaController.setAnchorView(playerContainer);
						mediaController.setCurrentTrack(0, this.currentTitle, this.totalDurationMs);
						mediaController.setTitle(currentTitle);
						mediaController.setProgress(0L, totalDurationMs );
					    mediaController.setMessenger(handlerMessenger);
                        mediaController.setLeftToRight(leftToRight);
					    mediaController.setVideoActivity( false );
					    mediaController.setTitles( titles );
					    mediaController.setDurations( durationsMs );
					}

					playerContainer.setOnTouchListener(new View.OnTouchListener()
					{
						@Override
						public boolean onTouch(View v, MotionEvent event)
						{
							if (mediaController != null)
							{
								 mediaController.show(12000);
							}
							return true;
						}
					});

				if (playerView != null)
				{
					playerView.setPlayer( player );
					playerView.setUseController( false );
					playerView.requestFocus();
				}
				
			    // Channel 4, 5 or 6 gives index 0, 1 or 2 into mcastAddresses.
			    int mcastType = channel - 4;

				// Below API 21 no media source is set, so the player is never prepared and nothing
				// plays.
				if (Build.VERSION.SDK_INT >= 21 ) 
				{
					// receive the audio stream straight from the multicast group
					Uri audioUri = Uri.parse("udp://" + mcastAddresses[mcastType] + ":" + 27193);
					
					// Each source reads UDP datagrams of up to 5000 bytes, with the second
					// argument as the socket timeout in milliseconds.
					DataSource.Factory udpFactory =
							new DataSource.Factory()
							{
								@Override
								public DataSource createDataSource() {
									return new UdpDataSource(5000, 100000);
								}
							};
					DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
					w0.z_2 extractor = new w0.z_2(extractorsFactory);
					DefaultDrmSessionManagerProvider drmProvider = new DefaultDrmSessionManagerProvider();
					DefaultLoadErrorHandlingPolicy loadErrorPolicy = new DefaultLoadErrorHandlingPolicy();

					MediaItem mediaItem = MediaItem.fromUri(audioUri);
					Object tag = mediaItem.playbackProperties.tag;

					DrmSessionManager drmSessionManager = drmProvider.get(mediaItem);

				    ProgressiveMediaSource audiocast = new ProgressiveMediaSource(mediaItem, udpFactory, extractor, drmSessionManager, loadErrorPolicy, 1048576, null);

					Log.v( "eXport-AudioPlayer" , " playing multicast AUDIO URI: " + audioUri.toString());
					player.setMediaSource(audiocast);
					// PlayerEventListener posts 7005 on ended or idle, which stops image reception
					// and finishes the activity.
					player.addListener( new PlayerEventListener() );
					player.setPlayWhenReady(false);
					player.prepare();
					player.setPlayWhenReady(true);
				}
			}
		}
    }
	
	/**
	 * Receives images sent to a multicast group and hands each decoded bitmap to the handler
	 * through pendingBitmap and message 7001. Each datagram is examined alone: one holding the
	 * stop marker is taken as a whole image ending 64 bytes before the marker, so an image is
	 * decoded only if it fits in one datagram.
	 */
	public class MulticastImageTask extends CancellableTask<String>
	{
		public String multicastAddress = "";
		/**
		 * Bytes per datagram; receive cuts longer datagrams to this size.
		 */
		public int bufferSize 	= 512;
		public InetAddress group = null;
		public MulticastSocket sock = null;

		public String startMarker = "START_STREAM ", stopMarker = "STOP_STREAM ";
		
		@Override
		public Void compute(String... params)
		{
			// inputs are channel, group address and port; the socket is bound to the given port.
			String[] inputs = params;
			// With port 0 the socket binds any free port.
			int port = 0;
			if (inputs != null)
			if (inputs.length > 1)
			{
				int channel = Integer.parseInt(inputs[0]);
				multicastAddress = inputs[1];
				if (inputs.length > 2)
				{
					port = Integer.parseInt(inputs[2]);
				}
			}
			
			// sock or group stays null if creating the socket or resolving the address fails.
			try {
				sock = new MulticastSocket(port);
			} catch (IOException e)
			{
			}
			try {
				group = InetAddress.getByName(multicastAddress);
			} catch (UnknownHostException e)
			{
			}
			if (sock != null)
			try {
				sock.setReuseAddress (true);
				sock.setTimeToLive(8);
				sock.setBroadcast(false);
				sock.setReceiveBufferSize(32768);
				// receive wakes every 2 s, so the loop sees receiving cleared while nothing arrives
				sock.setSoTimeout(2000);
				sock.joinGroup(group);
			} catch (IOException e1)
			{
			}
			
			Log.v("eXport-AudioPlayer","getMulticastImages socket initialized ");
			byte[] msg = new byte[bufferSize];
			byte[] streamBytes = new byte[bufferSize];
			byte[] packetBytes = new byte[bufferSize];
			DatagramPacket packet = new DatagramPacket(msg, bufferSize);

		        ByteArrayOutputStream streamBuffer= new ByteArrayOutputStream();
			// receiving is cleared by stopAndFinish, onStop, onDestroy and messages 7000 and 7005.
			// Until then the loop keeps receiving; the socket is closed when it ends.
			while(receiving)
			{
				byte[] inBuffer= new byte[bufferSize];
				packet= new DatagramPacket(inBuffer, bufferSize);
				try 
				{
			       	// After a timeout receive throws, the exception is ignored and the unfilled
			       	// buffer is still scanned; it holds no marker, so the loop goes on to check
			       	// receiving again.
			       	sock.receive(packet);
				} catch (IOException e) 
				{
				}
				
				inBuffer = packet.getData();
				if (inBuffer != null)
				{
					try
					{
						streamBuffer.write(inBuffer );
					} catch (IOException e)
							{
							}
					// Reset right after copying, so no bytes carry over from one datagram to the
					// next.
					byte[] streamAsPacket = streamBuffer.toByteArray();
					streamBuffer.reset();
					try
					{
						int startIndex = indexOfBytes (streamAsPacket, startMarker.getBytes("UTF8"));
						// packets holding the start marker are skipped
						if (startIndex < 0)
						{
							int stopIndex = indexOfBytes (streamAsPacket, stopMarker.getBytes("UTF8"));
							if (stopIndex >=0)
							{
								// The image starts at the packet's first byte; the 64 bytes before
								// the stop marker are excluded from the image data.
								int imageStart = 0;
								// Example: a stop marker at index 300 gives image bytes 0 to 235,
								// 236 bytes in all.
								int imageEnd = stopIndex - imageStart - 64;
								
								if (imageEnd > 0)
								{
						    		ByteArrayInputStream bufferBaIs = new ByteArrayInputStream(streamAsPacket, imageStart, imageEnd);
				    				// decodeStream returns null for bytes that are not a complete
				    				// image, and then no 7001 is sent.
				    				pendingBitmap = BitmapFactory.decodeStream(bufferBaIs);
						    		
			    					Message imageMessage = Message.obtain(null, 7001);
			    					if (imageMessage != null)
							    		if (pendingBitmap != null)
							    			if (handlerMessenger != null)
									    		try {
									                handlerMessenger.send(imageMessage);
												} catch (RemoteException e) {
													//disconnection
												}
								}
								// drop what follows the stop marker
								if (stopIndex + 64 < streamAsPacket.length)
								{
						            streamBuffer.write(streamAsPacket, stopIndex + 64, (streamAsPacket.length - stopIndex  - 64) );
									byte[] streamAsPacket2 = streamBuffer.toByteArray();
						            streamBuffer.reset();
								}
							}
						}
					}catch (Exception e)
					{
					}
				}
			}
			if (sock != null)
				sock.close();
			return null;
		}
	}
	
	/**
	 * Runs each command on the handler's thread, so the player and view calls made here happen on
	 * that thread.
	 */
	public class ControlHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{				
				// Stops the image receiver; a String in obj also finishes the activity, any other
				// obj only stops images.
				case 7000: // stop audio images
					AudioPlayerActivity.this.receiving = false;
					if (multicastImageTask != null)
						multicastImageTask.cancelled = true;

					if(msg.obj != null)
					if (msg.obj instanceof String)
					{
						//close local activity as well
						finish();
					}
					break;

				// Shows the latest multicast image; if several arrived before this runs, only the
				// newest is shown.
				case 7001: // bitmap received from multicast
				    if (pendingBitmap != null)
				    {
						imageView.setImageBitmap(pendingBitmap);
					}
					break;
				
				// Advances only when a later track exists; on the last track it does nothing.
				case 7002: // audio ended
					if (currentIndex < durationsMs.size()-1)
					{
						playNextTrack();
					}
					break;
				// imagesLoaded equals the number of scaled images so far; with three URLs, the
				// first two 7003 messages start downloads 1 and 2 and the third starts none.
				case 7003: // image loaded
					int count = imageBitmaps.size();
					imagesLoaded = imageBitmaps.size();
					if (imagesLoaded < imageUrls.size())
					{
						currentImageUrl = imageUrls.get(imagesLoaded);
						ImageDownloadTask imtask = new ImageDownloadTask();
						imtask.executeTask(new String[]{currentImageUrl});
					}
	
					// Only the first loaded image starts the slideshow, and imagesStarted keeps a
					// repeat from starting a second timer chain.
					if (imagesLoaded == 1)
						if (!imagesStarted)
						{
							imageIndex = 0;
							Message msgPlayNextImageInHandler = Message.obtain(null, 7004 );
							if(handlerMessenger != null)
								try
								{
									handlerMessenger.send(msgPlayNextImageInHandler);
								} catch (android.os.RemoteException e1)
								{
									// disconnected
									finish();
								}
						}
					break;
	
				// An imageIndex past the end wraps to 0; the bitmap is shown and the next 7004 is
				// scheduled after imageDelaySeconds, 4000 ms for 4. Images added by later
				// downloads join the rotation on its next pass.
				case 7004: // show next slideshow bitmap
	
					{
						imagesStarted = true;
						if (imageIndex >= imageBitmaps.size())
						{
							imageIndex = 0;
						}
					} 
	
					if ((imageIndex >= 0) && (imageIndex < imageBitmaps.size()))
					{
						imageView.setImageBitmap(imageBitmaps.get(imageIndex));

						imageIndex++;
						imageView.invalidate();
	
						imageView.requestFocus();
						
					if (imageDelaySeconds != 0)
			    		{
			    			handler.postDelayed(imageSlideRunnable, imageDelaySeconds * 1000);
			    		}
					}
					break;
	
				// Stops image reception and the slide timer and finishes; the player is released
				// when onDestroy calls stopAndFinish.
				case 7005: // finish
	
					AudioPlayerActivity.this.receiving = false;
					handler.removeCallbacks(imageSlideRunnable);

					//close local activity as well
					finish();
					break;
				case PASS_REMOTE_COMMAND:
					String command = (String)msg.obj;
					break;
				// Takes the player's duration when no stored duration exists, then reports the
				// position in the track and, for several tracks, in the whole list: durations 3000
				// and 5000 at index 1 with position 1200 give 4200 of 8000.
				case UPDATE_SEEKBAR:
					if ((mediaController != null) && (player != null) )
					{
						long totalDuration;
						totalDuration = player.getDuration();
						 
						long currentProgress = player.getCurrentPosition();
	
						if (totalDuration != currentDurationMs)
							if (currentDurationMs == 0)
								currentDurationMs = totalDuration;
	
						if (currentDurationMs != 0)
						{
							mediaController.setProgress( currentProgress, currentDurationMs );
	
							if (durationsMs.size() > 1)
							{
								long mAccumulatedMs = 0;
								for (int i = 0; i < currentIndex; i++)
								{
									mAccumulatedMs += durationsMs.get(i);
								}
								totalDuration = mAccumulatedMs + currentProgress;
								mediaController.setAccumulatedTime(totalDuration, totalDurationMs);
							}
						}
					}
					break;
				// 7006 and PLAY_PAUSE toggle the same way, by the player's isPlaying state.
				case 7006:
				case PLAY_PAUSE:
					if (player != null)
					{
						if (player.isPlaying())
						{
							player.setPlayWhenReady(false);

							mediaController.setPlayingState(false);
						}
						else
						{
							player.setPlayWhenReady(true);
							mediaController.setPlayingState(true);
						}
					}
					break;

				case PLAY_PREVIOUS_TRACK:
					// Does nothing on the first track, for a single-track list or once the player
					// is released. It does not
					// restart the current track.
					if ((currentIndex > 0) && (player != null))
						if (durationsMs.size() > 1)
						{
							if (currentIndex > 0)
							{
								currentIndex--;
								trackChanging = true;
								
								if (player.isPlaying()) 
								{
									player.setPlayWhenReady(false);
									if (mediaController != null)
									mediaController.setPlayingState(false);
								}
								
								// seekTo with a window index moves to that media item;
								// trackChanging lets onTracksChanged update title and duration
								// once the window changes.
								player.seekTo(currentIndex, 0L);
							}
							player.prepare();
							player.setPlayWhenReady(true);
							if (mediaController != null)
							mediaController.setPlayingState(true);
						}
					break;
	
				// Bounds are checked against durationsMs here and again against trackCount inside
				// playNextTrack.
				case PLAY_NEXT_TRACK:
	
					if (currentIndex < durationsMs.size() - 1)
						playNextTrack();
	
					break;
				// arg1 is the track index and arg2 the start position in milliseconds within that
				// track.
				case PLAY_TRACK_AT:
	
					int arg1 = msg.arg1;
					int arg2 = msg.arg2;
					if (player != null)
						// check index bounds
						if ((arg1 >= 0) && (arg1 < trackCount))
						{
							currentIndex = arg1;
							long milliS = arg2;
							trackChanging = true;
							
							if (player.isPlaying()) 
							{
								player.setPlayWhenReady(false);
								if (mediaController != null)
								mediaController.setPlayingState(false);
							}
							
							player.seekTo(arg1, milliS);
	
							// The current-track fields are updated here straight away, and the
							// listener finds trackChanging set when the window changes. A track
							// without a stored duration gets 0, which the player's duration
							// replaces; one without a title keeps the current title.
							currentDurationMs = (currentIndex < durationsMs.size()) ? durationsMs.get(currentIndex) : 0;
							currentUrl = urls.get(currentIndex);
							currentTitle = (currentIndex < titles.size()) ? titles.get(currentIndex) : currentTitle;
	
							// resume paused player
							player.prepare();
							player.setPlayWhenReady(true);
							if (mediaController != null)
							{
								// notify visual controller if any
								mediaController.setCurrentTrack(currentIndex, currentTitle, currentDurationMs);
								mediaController.setProgress(milliS, currentDurationMs);
								mediaController.setTitle(currentTitle);
								mediaController.setPlayingState(true);
								mediaController.show( 12000);
							}
						}
					break;
				}
			}
	}
	
	/**
	 * Fetches one image over HTTP in compute. Scaling and the 7003 notice happen in onFinished,
	 * which CancellableTask calls once compute is done.
	 */
	public class ImageDownloadTask extends CancellableTask<String>
	{
		/**
		 * Set by compute and read by onFinished; null when the download or decode fails, and then
		 * nothing is added.
		 */
		public Bitmap bitmap = null;
		
		@Override
		public Void compute(String... params)
		{
			String[] inputs = params;
			if (inputs != null)
			{
				// Only the first parameter is used.
				String imageUrl = inputs[0];
				bitmap = downloadBitmap(imageUrl);
			}
			return null;
		}

		@Override
		public void onFinished()
		{
			if (bitmap != null)
			{
				final int width = bitmap.getWidth();
				final int height = bitmap.getHeight();
				
				int dstWidth = 0;
				int dstHeight = 0;

				// Fits the image inside the bounds with its aspect ratio kept, matching its longer
				// side to the longer bound. Products are divided as integers before Math.round:
				// with bounds 1915 by 1060, an 800 by 600 image first gets 1915 by 1436, too tall,
				// so it becomes 1413 by 1060.
				if (width > 0 && height > 0 )
				{
		            if (width > height) 
		            {
		            	if (maxWidth > maxHeight)
		            	{
		            		dstWidth = maxWidth;
		            		dstHeight = Math.round( height * dstWidth / width );
		            		if (dstHeight > maxHeight) 
		            		{
		            			dstWidth = Math.round( width * maxHeight / height);
		            			dstHeight = maxHeight;
		            		}
		            	}
		            	else
		            	{
		            		// On a portrait screen a landscape image takes the longer bound as its
		            		// width: with bounds 1075 by 1900, 800 by 600 first gets 1900 by 1425,
		            		// then, above 1075, becomes 1433 by 1075.
		            		dstWidth = maxHeight;
		            		dstHeight = Math.round( height * dstWidth / width );
		            		if (dstHeight > maxWidth) 
		            		{
		            			dstWidth = Math.round( width * maxWidth / height);
		            			dstHeight = maxWidth;
		            		}
		            	}
		            } else {
		            	if (maxWidth <= maxHeight)
		            	{
		            		dstWidth = maxWidth;
		            		dstHeight = Math.round( height * dstWidth / width );
		            		if (dstHeight > maxHeight) 
		            		{
		            			dstWidth = Math.round( width * maxHeight / height);
		            			dstHeight = maxHeight;
		            		}
		            	}
		            	else
		            	{
		            		dstWidth = maxHeight;
		            		dstHeight = Math.round( height * dstWidth / width );
		            		if (dstHeight > maxWidth) 
		            		{
		            			dstWidth = Math.round( width * maxWidth / height);
		            			dstHeight = maxWidth;
		            		}
		            	}
		            }
				}
				// A zero-size image leaves both values at 0 and is skipped.
				if (dstWidth > 0 && dstHeight > 0)
				{
					Bitmap scaled = null;
					try 
					{
					    scaled = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
		
					} catch ( OutOfMemoryError x ) 
					{
						Log.v("eXport-AudioPlayer", "Scaling bitmmap OutOfMemory " + x.toString());
				    } catch ( Exception x ) 
					{
						Log.v("eXport-AudioPlayer", "Scaling bitmmap Exception " + x.toString());
				    }
	
					// Only a scaled image is kept and reported with 7003; a failed download,
					// decode or scale sends no 7003, so no further images are downloaded.
					if (scaled != null)
					{
						imageBitmaps.add(scaled);
						//signal read finished
						message = Message.obtain(null, 7003 );
						if(handlerMessenger != null)
							try
							{
		                        handlerMessenger.send(message);
							} catch (android.os.RemoteException e)
							{
								//disconnection
							}
					}
				}
			}
		}
		
	}
	
	/**
	 * Opens the URL through openUrlStream and decodes it; returns null for a null URL, a failed
	 * connection or undecodable data, and catches out-of-memory errors from decoding.
	 */
	public Bitmap downloadBitmap(String url)
	{
		Bitmap result = null;

		try
		{
			if (url != null)
			{
				InputStream imageStream = openUrlStream(url);
				if (imageStream != null)
				{
					result = BitmapFactory.decodeStream(imageStream);
					imageStream.close();
				}
				else
					Log.v("eXport-AudioPlayer","DownloadImage HttpConnection failed ...");
			}
		}
		catch (java.io.IOException imE)
		{
			Log.v("eXport-AudioPlayer","DownloadImage IOException: "+imE);
		}
		catch (OutOfMemoryError me)
		{
			Log.v("eXport-AudioPlayer","DownloadImage OutOfMemoryError: "+me);
		}
		catch (Exception e)
		{
			Log.v("eXport-AudioPlayer","DownloadImage Exception: "+e);
		}

		return result;
	}

	/**
	 * Posts 7004 to ControlHandler rather than drawing itself, so each slide change runs through
	 * the handler.
	 */
	public Runnable imageSlideRunnable = new Runnable() 
		{
			
			@Override
			public void run()
			{
				message = Message.obtain( null, 7004 );
				if (handlerMessenger != null)
					try
					{
						handlerMessenger.send(message);
					} catch (android.os.RemoteException e1)
					{
						// disconnected audioplayer
						finish();
					}
			}
		};

	/**
	 * Seeks to the next window when one exists; on the last track it only prepares and resumes the
	 * current one. Callers check the index against durationsMs first.
	 */
	public void playNextTrack()
	{
		// A released player takes no more commands.
		if (player == null)
			return;
		if (currentIndex < trackCount-1)
		{
			currentIndex += 1;
			trackChanging = true;
			
			if (player.isPlaying()) 
			{
				player.setPlayWhenReady(false);
				if (mediaController != null)
				mediaController.setPlayingState(false);
			}
			// The current-track fields and the controller are updated by onTracksChanged when the
			// window changes.
			player.seekTo(currentIndex, 0L);
		}
		
		player.prepare();
		player.setPlayWhenReady(true);
		if (mediaController != null)
		mediaController.setPlayingState(true);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		int sdkInt = Util.SDK_INT;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}

	/**
	 * Above API 23 leaving the foreground releases the player and finishes; at or below it the
	 * player is kept until onDestroy. Either way image reception and slides stop and the caller
	 * gets 2013.
	 */
	@Override
	public void onStop() 
	{
		receiving = false;
		if (multicastImageTask != null)
			multicastImageTask.cancelled = true;
		
		if (Util.SDK_INT > 23)
		{
			if (this.mediaController != null) 
			{
				this.mediaController.removeAllViews();
			}
			this.stopAndFinish();
		}
		if(handler != null)
	    	handler.removeCallbacks( imageSlideRunnable );
		
		//tell Listed Activity we stopped
        message = Message.obtain(null, 2013);
        try 
        {
			remoteMessenger.send(message);
		} 
        catch (RemoteException e) 
        {
			// destroyed , ignore
		}
		super.onStop();
	}
	
	/**
	 * Returns false for null or empty text, so callers leave the field at 0.
	 */
	public static boolean isDigitsOnly(String str)
	{
	    if ((str == null) || (str.length() == 0))
	        return false;
	    else
	    {
		    for (char c : str.toCharArray())
		    {
		        if (!Character.isDigit(c))
		        	return false;
		    }
		    return true;
	    }
	}
	
    public final void savePlayback() 
    {
        if (player != null) {
            player.getPlayWhenReady();
            player.getCurrentWindowIndex();
            long position = Math.max(0L, player.getContentPosition());
        }
    }
    
	@Override
    public void onResume() 
    {
        super.onResume();
    }
    
    /**
     * A new intent tears down the current playback and finishes; the intent is stored, but this
     * instance does not start playing it.
     */
    @Override
    public void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            stopAndFinish();
            setIntent(intent);
            this.intent = intent;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        savePlayback();
    }
	
	/**
	 * Opens a GET connection with 3 s connect and read timeouts and no redirects; returns the
	 * response stream or null. A malformed URL also posts 7005, which finishes the activity.
	 */
	public final InputStream openUrlStream(String url)
	{
		URL cdURL = null;
		try
		{
		    cdURL = new URL(url);
		} catch (MalformedURLException e)
		{
		    message = Message.obtain(null, 7005);
		    if(handlerMessenger != null)
		    {
		    	try
                {
                    handlerMessenger.send(message);
                } 
                catch (RemoteException e1)
                {
                    //disconnection
                }
		    }
		}
        
        HttpURLConnection cdConnection = null;
        InputStream input = null;
        if (cdURL != null) 
        {
            // Open a stream from the URL
            try
            {
            	cdConnection = (HttpURLConnection) cdURL.openConnection();
            	
            	cdConnection.setAllowUserInteraction(false);
            	cdConnection.setInstanceFollowRedirects(false);
						
	        	cdConnection.setRequestMethod("GET");
	        	
            	cdConnection.setConnectTimeout(3000); // 3 secs
            	cdConnection.setReadTimeout(3000); // 3 secs
                
                input = cdConnection.getInputStream();
            } 
			catch (IOException e)
			{
    			Log.v("eXport-AudioPlayer","OpenHttpConnection Error connecting "+ e);
            }
        }
        return input;
	}
	
    /**
     * Returns the first index where search occurs in buff, or -1; when search is longer than buff
     * the loop never runs. Example: searching {2, 3} in {1, 2, 3} returns 1.
     */
    public int indexOfBytes (byte[] buff, byte[] search)
    {
    outer: for (int i = 0;i <= buff.length - search.length;i++)
		{
    		for (int j = 0;j < search.length;++j)
    			if (buff[i + j] != search[j]) 
    				continue outer;
    		return i;
		} 
    	return -1;
    }

    /**
     * Called by Back, onNewIntent, onStop above API 23, onDestroy and PlaybackEndListener. It can
     * run more than once: the player part runs only while player is non-null, and player is set to
     * null after release.
     */
    public void stopAndFinish() 
    {
    	receiving = false;
		if (multicastImageTask != null)
			multicastImageTask.cancelled = true;
    	
       	if (player != null)
		{
			savePlayback();
    		player.release();
    		player = null;
    		mediaItems = Collections.emptyList();
            trackSelector = null;
		}
		if (handler != null)
			handler.removeCallbacks(imageSlideRunnable);
		finish();
    }

	@Override
	public void onDestroy()
	{
		receiving = false;
		
		if (multicastImageTask != null)
			multicastImageTask.cancelled = true;
		
		// The same teardown as onStop, repeated here because onDestroy may run without it; up to
		// API 23 onStop keeps the player, so it is released here.
		if (Util.SDK_INT > 23) // media controller added by java code, must be removed
		{
				if (mediaController != null)
				{
					mediaController.removeAllViews();
				}
		}
		stopAndFinish();
		
		if (handler != null)
			handler.removeCallbacks(imageSlideRunnable);

		//tell Listed Activity we stopped
        message = Message.obtain(null, 2013);
        try
        {
                remoteMessenger.send(message);
        } 
        catch (RemoteException e)
        {
                // destroyed , ignore
        }
        
		super.onDestroy();
	}
	
	/**
	 * Registered only in the multicast branch. Ended or idle posts 7005 rather than releasing
	 * directly, so the handler stops images and finishes.
	 */
	public class PlayerEventListener implements Player.Listener {
		
		@Override
		public void onPlaybackStateChanged(int playbackState) {
			Log.v("eXport-AudioPlayer","onPlaybackStateChanged ..."+Integer.toString(playbackState)+"   WindowIndex= "+Integer.toString((player).getCurrentWindowIndex()));
			
			switch(playbackState)
	        {
	            case 4: // ended
	                message = Message.obtain(null, 7005 );
	        		if(handlerMessenger != null)
	        			try
	        			{
	                		handlerMessenger.send(message);
		        		} catch (android.os.RemoteException e1)
	        			{
	        			}
	        	break;
	               case 1: // idle
	                	message = Message.obtain(null, 7005 );
	            		if(handlerMessenger != null)
	            			try
		            		{
	                        	handlerMessenger.send(message);
		            		} catch (android.os.RemoteException e1)
		            		{
		            		}
	            	break;
	        }
		}

		/**
		 * Syncs the current-track fields after a seek command: it acts only when trackChanging is
		 * set and the window index differs from lastWindowIndex, then clears the flag. If a seek
		 * lands on the window already current, the flag stays set until the next window change,
		 * which this method then records.
		 */
		@Override
		public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
		    player.verifyApplicationThread();
		    int windowIndex = player.getCurrentWindowIndex();
		    
		    if ((windowIndex != lastWindowIndex) && trackChanging)
		    {
				currentIndex = windowIndex;
				lastWindowIndex = windowIndex;
				trackChanging = false;
				if (windowIndex < durationsMs.size())
				{
					currentDurationMs = durationsMs.get(currentIndex);
					currentUrl = urls.get(currentIndex);
					currentTitle = titles.get(currentIndex);
					if (mediaController != null)
					{
						mediaController.setCurrentTrack(currentIndex, currentTitle, currentDurationMs);
						mediaController.setProgress(0L, currentDurationMs);
						mediaController.setTitle(currentTitle);

						// set accumulated time for multi-colorbar
		            	if (durationsMs.size() > 1)
		            		{
		            		long mAccumulatedMs = 0;
		            		for (int i = 0; i < currentIndex; i++)
		            			mAccumulatedMs +=  durationsMs.get(i);
				        	mediaController.setAccumulatedTime( mAccumulatedMs, totalDurationMs);
		            	}
						
						mediaController.refresh();
					}
				}
		    }
		}

		@Override
		public void onTimelineChanged(Timeline timeline, int reason) {
			Log.v("eXport-AudioPlayer","onTimelineChanged ... reason: "+Integer.toString(reason)+"   WindowIndex= "+Integer.toString((player).getCurrentWindowIndex()));
		}

		@Override
		public void onMediaItemTransition(MediaItem mediaItem, int reason) {
		}
	}

	/**
	 * Registered in the list branch; ended or idle calls stopAndFinish directly.
	 */
	public class PlaybackEndListener implements Player.EventListener {

		@Override
		public void onPlaybackStateChanged(int playbackState) {
			player.getCurrentWindowIndex();
			// ended or idle: close the player
			if (playbackState == 4 || playbackState == 1)
			{
				stopAndFinish();
			}
		}

		/**
		 * Same synchronisation as PlayerEventListener.onTracksChanged, here for the list player.
		 */
		@Override
		public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
		    player.verifyApplicationThread();
		    int windowIndex = player.getCurrentWindowIndex();
		    
		    if ((windowIndex != lastWindowIndex) && trackChanging)
		    {
				currentIndex = windowIndex;
				lastWindowIndex = windowIndex;
				trackChanging = false;
				if (windowIndex < durationsMs.size())
				{
					currentDurationMs = durationsMs.get(currentIndex);
					currentUrl = urls.get(currentIndex);
					currentTitle = titles.get(currentIndex);
					if (mediaController != null)
					{
						mediaController.setCurrentTrack(currentIndex, currentTitle, currentDurationMs);
						mediaController.setProgress(0L, currentDurationMs);
						mediaController.setTitle(currentTitle);

		            	if (durationsMs.size() > 1)
		            		{
		            		long mAccumulatedMs = 0;
		            		for (int i = 0; i < currentIndex; i++)
		            			mAccumulatedMs +=  durationsMs.get(i);
				        	mediaController.setAccumulatedTime( mAccumulatedMs, totalDurationMs);
		            	}
						
						mediaController.refresh();
					}
				}
		    }
		}

		@Override
		public void onTimelineChanged(Timeline timeline, int reason) {
			player.getCurrentWindowIndex();
		}

		@Override
		public void onMediaItemTransition(MediaItem mediaItem, int reason) {
		}
	}
}
