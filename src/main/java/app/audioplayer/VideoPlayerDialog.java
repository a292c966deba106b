/*
 * Plays a list of video URLs full screen with MediaPlayer drawn on a SurfaceView, and reports
 * progress to a remote Messenger taken from the intent. onCreate reads the intent extras and picks
 * one of two modes. Channel numbers 1 to 3 send a VideoRequestTask to the local server, and the
 * reply can start a MulticastReceiveTask. Any other value builds a playlist from the URLnnnn keys
 * in the shared preferences, shuffled if that setting is on. Each clip is loaded with
 * setDataSource and prepareAsync; onPrepared sizes the surface, attaches VideoControls, loads or
 * downloads the SubRip subtitle and starts playback. The completion and error callbacks and the
 * background tasks post their results to PlayerHandler through playerMessenger, and PlayerHandler
 * moves through playOrder or ends the session.
 */
package app.audioplayer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvivan.exportitcli.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.MulticastSocket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements every MediaPlayer listener it needs, the surface callback and
 * VideoControls.PlaybackControl. onCreate can therefore register this one object as each listener,
 * and onPrepared can hand it to VideoControls as the control target.
 */
public class VideoPlayerDialog
extends Dialog
implements MediaPlayer.OnCompletionListener,
MediaPlayer.OnErrorListener,
MediaPlayer.OnInfoListener,
MediaPlayer.OnSeekCompleteListener,
MediaPlayer.OnVideoSizeChangedListener,
SurfaceHolder.Callback,
MediaPlayer.OnPreparedListener,
MediaPlayer.OnTimedTextListener,
VideoControls.PlaybackControl
{
    private static final String TAG = "eXport-it-VideoPlayer";
    /**
     * Static, so these views are shared by all instances; onCreate assigns them, and onPrepared
     * and RETURN_TO_ENGINE resize them.
     */
    public static SurfaceView surfaceView = null;
    public static SurfaceHolder surfaceHolder = null;
    public static FrameLayout videoFrame = null;
    /**
     * onPrepared sets the video size, and the screen size comes from onCreate and
     * RETURN_TO_ENGINE; both feed the aspect-fit calculation.
     */
    public int videoWidth = 0;
    public int videoHeight = 0;
    public int surfaceWidth = 0;
    public int surfaceHeight = 0;
    public int screenWidth = 0;
    public int screenHeight = 0;
    /**
     * Clip length in milliseconds from getDuration, reset to 0 whenever a new clip is chosen.
     */
    public int durationMs = 0;
    public int elapsedHours = 0;
    public int elapsedMinutes = 0;
    public int elapsedSeconds = 0;
    public int durationHours = 0;
    public int durationMinutes = 0;
    public int durationSeconds = 0;
    /**
     * Scratch counters reused by the name loops and the preference loop; MEDIA_PLAYER_BREAK
     * briefly stores a playlist entry index in nameLength before it holds a name length.
     */
    public int urlIndex = 0;
    public int nameLength = 0;
    public int playlistSize = 0;
    /**
     * Position inside playOrder, not inside playUris; playOrder.get(playlistIndex) gives the entry
     * to play.
     */
    public int playlistIndex = 0;
    /**
     * Values 1 to 3 select channel mode; VideoRequestTask receives the value minus one as a
     * 0-based channel.
     */
    public static int multicastChannel = 0;
    public Intent intent = null;
    public Context context = null;
    public VideoControls mediaController = null;
    public VideoControls.PlaybackControl mediaControl = null;
    public String playUri;
    public String rawFileName = "";
    public String fileName = "";
    public MediaPlayer mediaPlayer = null;
    /**
     * playUris and subtitleUris are parallel lists, so entry i of one belongs to entry i of the
     * other; "" marks a clip without subtitle.
     */
    public ArrayList<String> playUris = new ArrayList<String>();
    public ArrayList<String> subtitleUris = new ArrayList<String>();
    /**
     * Indexes into playUris in the order they are played: 0..n-1 in order, or shuffled.
     */
    public ArrayList<Integer> playOrder = new ArrayList<Integer>();
    public boolean controlsShown = false;
    /**
     * Taken from the MESSENGER extra; it receives the MCAST_* status messages and DOWNLOAD_ERROR.
     */
    public static Messenger remoteMessenger = null;
    public Message lastMessage = null;
    /**
     * The MCAST_* codes and DOWNLOAD_ERROR are sent to remoteMessenger; the other codes are
     * handled by PlayerHandler.
     */
    private final static int MCAST_START = 2000;
    private final static int MCAST_PREPARED_EXCEPTION = 2002;
    private final static int MCAST_FINISHED = 2003;
    private final static int VIDEO_REQUEST = 6001;
    private final static int VIDEO_REQUEST_ERROR = 6002;
    private final static int MEDIA_PLAYER_ERROR = 7000;
    private final static int MEDIA_PLAYER_BREAK = 7002;
    private final static int NEXT_PREV = 7001;
    private final static int INPUT_PLAYLIST = 7007;
    private final static int RETURN_TO_ENGINE = 7009;
    private final static int FILE_DOWNLOAD = 8001;
    private final static int DOWNLOAD_ERROR = 8002;
    /**
     * Set when the build manufacturer and device strings match the pair checked in onCreate; the
     * navigation bar is then hidden and the surface is made 40 px narrower.
     */
    public boolean isKindle = false;
    public long touchDownTime = 0;
    public long touchUpTime = 0;
    /**
     * True when the ATRANDOM preference is above 0; playOrder is then shuffled.
     */
    public boolean shuffle = false;
    public SharedPreferences prefs = null;
    public String urlEntry = "";
    /**
     * Filled by VideoRequestTask with the response headers as "Key: [values]" joined by '|'.
     */
    public static String headerInfo = "";
    public TextView subtitleView = null;
    public String subtitleUri = "";
    /**
     * Local SubRip file handed to addTimedTextSource; an empty value in onPrepared starts a
     * download instead.
     */
    public String subtitlePath = "";
    /**
     * Written both by FileDownloadTask with the saved file's path and by the FILE_DOWNLOAD case
     * with the received path.
     */
    public String downloadPath = "";
    public boolean useLocalServer = false;
    /**
     * Replaced in onCreate by the ExtStorageDir extra; downloads and local subtitles are looked up
     * under storageDir + saveFolder.
     */
    public String storageDir = "/mnt/sdcard";
    public String saveFolder = "/saved_files";
    public String subtitleName = "";
    /**
     * Set to this in onCreate, so the handler can show the dialog before it starts a clip.
     */
    public VideoPlayerDialog videoDialog;
    public StringBuilder nameBuilder = new StringBuilder();

	// multicast related variables
	public static String[] channelNames = {"None", "Video1", "Video2", "Video3", "Audio1", "Audio2", "Audio3", "Image1", "Image2",
            "Image3"};
	/**
	 * Indexed by the 0-based channel 0..2; channelNames is shifted by one, so channel 0 pairs with
	 * "Video1".
	 */
	public static String[] multicastAddresses = {"239.255.147.111", "239.255.147.112", "239.255.147.113"};
	/**
	 * Local server queried by VideoRequestTask; onCreate sets these same values again.
	 */
	public String serverHost = "127.0.0.1";
	public int serverPort = 8192;
	
    /**
     * Stores the context and intent; onCreate reads the playback settings from the intent.
     */
    public VideoPlayerDialog(Context theContext, String theBoundAddress,
    		String theExportEnginePort, String theWWWPort,Intent theIntent)
    {				
		// A translucent theme with no title bar, so only the video area and the controls are
		// drawn.
		super(theContext,android.R.style.Theme_Translucent_NoTitleBar);
		context = theContext;
		intent = theIntent;		
    }
	
	// Internal handler to receive messages from the calling class
    public final Messenger playerMessenger = new Messenger(new PlayerHandler());
	
    /**
     * Built with no Looper during field initialisation, so it runs on the looper of the thread
     * that constructs the dialog. The player callbacks and the background tasks post here, and
     * their results are applied on that thread.
     */
    public class PlayerHandler extends Handler {
      @Override
      public void handleMessage(Message msg) { 
    	int channelNumber = 0;
        switch (msg.what) 
        {
            // The channel request failed. The remote side is told MCAST_FINISHED and the dialog is
            // dismissed; if that send fails, the player is stopped and the dialog cancelled first.
            case	VIDEO_REQUEST_ERROR: {
                if( (msg.obj != null) && (msg.obj instanceof String) ) {
                    final String url = (String) msg.obj;
                }
                Message finishedMessage = Message.obtain(null,MCAST_FINISHED);
        		if(remoteMessenger != null) {
        			try {
        				remoteMessenger.send(finishedMessage); 
        			} catch (RemoteException e) {
        				onStop();
        				cancel();
        			}
        		}
            	dismiss();
            	break;
            }
            // Answer from VideoRequestTask: arg1 is the HTTP code, arg2 the 0-based channel and
            // obj the response body.
            case	VIDEO_REQUEST: {
                channelNumber = msg.arg2;
                if( (msg.obj != null) && (msg.obj instanceof String) ) {
                    final String url = (String) msg.obj;
                }
                // Only channels 0..2 have a group address; any other value starts no receiver and
                // leaves the dialog as it is.
                if(channelNumber >= 0 && channelNumber < 3) {
                	MulticastReceiveTask multicastReceiveTask =
                            new MulticastReceiveTask();
                	multicastReceiveTask.executeTask(new String[]{multicastAddresses[channelNumber]});  
                }
                break;
            }
            // Posted by MulticastReceiveTask with obj "OK" when its stream ends. Messages without
            // a String obj are ignored, and exceptions from stop or release are swallowed so the
            // dismiss still happens.
            case	MEDIA_PLAYER_ERROR:
	          	if( (msg.obj == null) || !(msg.obj instanceof String) ) return;
	      	  	if (mediaPlayer != null) {
	      	  		try {
	      	  			mediaPlayer.stop();
	      	  			mediaPlayer.release();
	      	  		} catch (Exception ex) {
	      	  			
	      	  		}
	      	  	}
	      	  	dismiss();
              break;
            // Plays the URL in obj at once and inserts it into the sequence; URLs of 10 characters
            // or fewer are ignored.
            case 	NEXT_PREV: {
	          	if( (msg.obj == null) || !(msg.obj instanceof String) ) return;
	          	String url = (String) msg.obj;
	          	if(url.length() > 10)
	          	{
		    		playUri = url;
		    		// lastIndexOf returns -1 when there is no '/', so the whole URL becomes the
		    		// name.
		    		rawFileName = playUri.substring(playUri.lastIndexOf('/')+1);
		    		nameBuilder = new StringBuilder();
		    		char[] nameChars = rawFileName.toCharArray();
		    		nameLength = rawFileName.length();
		    		// Only "%20" is decoded here, unlike the full URLDecoder pass in onCreate.
		    		// Example: "My%20Clip.mp4" (13 chars) runs while urlIndex < 11. At 2 it writes
		    		// ' ' and jumps to 5, then ends at 11, and "p4" is appended, giving "My
		    		// Clip.mp4". Names shorter than 3 skip the loop and are copied whole.
		    		for(urlIndex = 0; urlIndex < nameLength -2; urlIndex++)
		    		{
		    			// Replace %20 by a Space in MediaPlayer names
		    			if(nameChars[urlIndex] == '%' && nameChars[urlIndex+1] == '2' && nameChars[urlIndex+2] == '0')
		    			{
		    				nameBuilder.append(' ');
		    				urlIndex += 2;
		    			}
		    			else
		    				nameBuilder.append(nameChars[urlIndex]);
		    		}
		    		// The characters the loop did not reach are appended here.
		    		nameBuilder.append(nameChars, urlIndex, nameLength - urlIndex);
		    		fileName = nameBuilder.toString();
	    			durationMs = 0;
	    			try {
	    				// reset returns the player to the idle state, which setDataSource
	    				// requires; the stream type has to be set before preparing.
	    				mediaPlayer.reset();
	    				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	    			} catch (IllegalStateException stateEx) { }
	    			try 
	    			{    				
	    				// If this throws IllegalArgumentException or IOException,
	    				// MCAST_PREPARED_EXCEPTION with the URL goes to the remote side and the
	    				// dialog is cancelled. If it throws IllegalStateException, the player is
	    				// reset and the call is tried once more, and a second failure cancels
	    				// without a report.
	    				mediaPlayer.setDataSource(playUri);
	    			} catch (IllegalArgumentException e) {
	    	        	Message lastMessage = Message.obtain(null,MCAST_PREPARED_EXCEPTION,0,0,playUri);
	        	    	try {
	        	    		remoteMessenger.send(lastMessage);
	        			} catch (RemoteException ex) {
	        				cancel();
	        			}
	    			  	Log.v(TAG,"mediaPlayer setDataSource error");
	    			    cancel();
	    			    return;
	    			 } catch (IllegalStateException stateEx) { 
	    				 mediaPlayer.reset();
	    				 try {
	    	    				mediaPlayer.setDataSource(playUri);
	    				 } catch (IOException | IllegalStateException stateEx2) {
	    			    	 cancel();
	    			    	 return;
	    				 }
	    			 } catch (IOException ex) {
	    			    	Message lastMessage = Message.obtain(null,MCAST_PREPARED_EXCEPTION,0,0,playUri);
	    			    	try {
	    			    		remoteMessenger.send(lastMessage);
	    					} catch (RemoteException stateEx) {
	    						cancel();
	    					}
	    					Log.v(TAG,ex.getMessage());
	    					cancel();
	    					return;
	    			 }
	    			// The NEXT_PREV URL is appended to playUris with no subtitle, and its index is
	    			// inserted in playOrder at the new position (at its end in channel mode, which
	    			// keeps no order), so the sequence goes on after it.
	    			videoDialog.show();
	    			playUris.add(playUri);
	    			subtitleUris.add("");
	    			subtitleUri = "";
	    			playlistSize++;
	    			playlistIndex++;
	    			// Example: playOrder [2,0,1] while entry 2 plays (playlistIndex 0). The new
	    			// URL gets playUris index 3 and playlistIndex becomes 1, so the list becomes
	    			// [2,3,0,1], and the next break goes on to entry 0. The min keeps the position
	    			// within 0..size; with an empty playOrder it inserts at 0.
	    			playOrder.add(Math.min(playlistIndex, playOrder.size()), playUris.size() - 1);
                    // onPrepared starts the clip once it is prepared
                    mediaPlayer.prepareAsync();        	  
	          	}
	          	break;
            }
            // Posted by onCompletion and onError. It moves to the next playOrder position, or ends
            // the session when none is left.
            case	MEDIA_PLAYER_BREAK: {
                playlistIndex++;
                durationMs = 0;
                if(playlistIndex < playOrder.size())
                {
                    // The stored index is capped at the last playUris entry, so get below stays in
                    // range.
                    nameLength = playOrder.get(playlistIndex);
                    if(nameLength >= playUris.size())
                        nameLength = playUris.size() - 1;
                    playUri = playUris.get(nameLength);
                    // onPrepared reads this to decide whether the new clip needs a subtitle loaded
                    // or downloaded.
                    subtitleUri = subtitleUris.get(nameLength);
		    		rawFileName = playUri.substring(playUri.lastIndexOf('/')+1);
		    		nameBuilder = new StringBuilder();
		    		char[] nameChars = rawFileName.toCharArray();
		    		nameLength = rawFileName.length();
		    		// Same "%20" to space conversion as in NEXT_PREV. The loop bound keeps the
		    		// look-ahead in range and the characters it did not reach are appended after it.
		    		for(urlIndex = 0; urlIndex < nameLength -2; urlIndex++)
		    		{
		    			// Replace %20 by a Space in MediaPlayer names
		    			if(nameChars[urlIndex] == '%' && nameChars[urlIndex+1] == '2' && nameChars[urlIndex+2] == '0')
		    			{
		    				nameBuilder.append(' ');
		    				urlIndex += 2;
		    			}
		    			else
		    				nameBuilder.append(nameChars[urlIndex]);
		    		}
		    		nameBuilder.append(nameChars, urlIndex, nameLength - urlIndex);
		    		fileName = nameBuilder.toString();
                    // Player goes back to idle before the next data source, as in NEXT_PREV.
                    mediaPlayer.reset();
                    try {
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    } catch (IllegalStateException stateEx) {
                        Log.v(TAG,"new mediaPlayer setup error");
                    }
                    try {
                        // onPrepared continues the start; any failure here is reported as
                        // MCAST_PREPARED_EXCEPTION and cancels the dialog.
                        mediaPlayer.setDataSource(playUri);
                        mediaPlayer.prepareAsync();
                    } catch (IllegalArgumentException e) {
                        Message lastMessage = Message.obtain(null,MCAST_PREPARED_EXCEPTION,0,0,playUri);
                        try {
                            remoteMessenger.send(lastMessage);
                        } catch (RemoteException ex) {
                            cancel();
                        }
                        Log.v(TAG,"mediaPlayer setDataSource error");
                        cancel();
                    } catch (IllegalStateException stateEx) {
                        Message lastMessage = Message.obtain(null,MCAST_PREPARED_EXCEPTION,0,0,playUri);
                        try {
                            remoteMessenger.send(lastMessage);
                        } catch (RemoteException ex) {
                            cancel();
                        }
                        Log.v(TAG,"mediaPlayer setDataSource error " + stateEx.getMessage());
                        cancel();
                    } catch (IOException ex) {
                        Message lastMessage = Message.obtain(null,MCAST_PREPARED_EXCEPTION,0,0,playUri);
                        try {
                            remoteMessenger.send(lastMessage);
                        } catch (RemoteException stateEx) {
                            cancel();
                        }
                        Log.v(TAG,"mediaPlayer setDataSource error " + ex.getMessage());
                        cancel();
                    }
                } else {
                    // Playlist exhausted: the controller is detached so it stops querying the
                    // player. Then the player is released, MCAST_FINISHED is sent, and the dialog
                    // is cancelled.
                    if(mediaController != null) {
                        mediaController.setMediaPlayer(null);
                        mediaController.setTitle("");
                    }
                    if(mediaPlayer != null)
                        mediaPlayer.release();
                    Message finishedMessage = Message.obtain(null,MCAST_FINISHED);
                    try {
                        remoteMessenger.send(finishedMessage);
                    } catch (RemoteException e) {
                        cancel();
                    }
                    cancel();
                }
                break;
            }
            case INPUT_PLAYLIST:
	          	break;
            // Re-reads the screen size and refits the surface with the same aspect-fit rule that
            // onPrepared uses.
            case RETURN_TO_ENGINE: {
              // Fit the video surface to the current screen size
              WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
              DisplayMetrics displayMetrics = new DisplayMetrics();
              wm.getDefaultDisplay().getMetrics(displayMetrics);
              screenHeight = displayMetrics.heightPixels;
              screenWidth = displayMetrics.widthPixels;
              if(surfaceView != null)
                  surfaceView.getLayoutParams();
              int width = screenWidth;
              int height = screenHeight;
              float videoRatio = (float) videoWidth /videoHeight;
              float screenRatio = (float) screenWidth/screenHeight;
              // A wider video keeps the full screen width and gets a shorter height; otherwise the
              // height is kept and the width shrinks.
              if(videoRatio > screenRatio)
              	height = (int) (width /videoRatio);
              else
              	width = (int) (height * videoRatio);
              FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width,
                      height, Gravity.CENTER);
              surfaceView.setLayoutParams(layoutParams);
              // The buffer size is matched to the new view size so the frames are scaled to it.
              surfaceHolder.setFixedSize(width,height);
              break;
            }
	      // Sent by FileDownloadTask: obj is the saved path (or "" on failure), arg1 the bytes and
	      // arg2 the KB. onPrepared returned early waiting for it, so this case shows the dialog
	      // and starts the clip whether or not a subtitle was loaded.
	      case FILE_DOWNLOAD: {
	        	if( (msg.obj != null) && (msg.obj instanceof String) )
	        		downloadPath = (String) msg.obj;
	        	else downloadPath = ""; 
	        	// Paths of 3 characters or fewer, including the "" sent on failure, skip the
	        	// subtitle step.
	        	if(downloadPath.length() > 3) {
		        	Uri uri = Uri.parse(downloadPath);
		        	try {
		        		// If UTF-8 is reported unsupported, the path becomes null and the subtitle
		        		// is skipped.
		        		downloadPath = URLDecoder.decode(downloadPath, "UTF-8");
		        	} catch (UnsupportedEncodingException e) {
		        		downloadPath = null;
		        	}
		        	if(downloadPath != null)
		        	{
				        try { 
				        	// Adds the file as a SubRip text source, then selects the first
				        	// timed-text track found. Each failure is only logged, so playback
				        	// still starts below.
				        	mediaPlayer.addTimedTextSource(downloadPath, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
				        	try {
				        		MediaPlayer.TrackInfo[] trackInfo = mediaPlayer.getTrackInfo();
				        		if(trackInfo != null) {
				        			int textTrackIndex = findTrackIndex(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT,trackInfo); 
				        			if(textTrackIndex >= 0)
				        				mediaPlayer.selectTrack(textTrackIndex); 
				        			else Log.v(TAG,"Cannot find text track!");
				        		}
				        	} catch (Exception e) {
				        		Log.d(TAG,"timed text TrackIndex exception: " + e.toString() );
				        	}
				        } catch (IOException e) {
				          Log.d(TAG,"timed text IOexcetion: " + e.toString() );
				        } catch ( IllegalArgumentException e) {
				          Log.d(TAG,"timed text IllegalArgumentException: " + e.toString() );
				        } catch ( IllegalStateException e) {
				          Log.d(TAG,"timed text IllegalStateException: " + e.toString() );
				        } catch (Exception e) {
				          Log.d(TAG,"timed text exception: " + e.toString() );
				        }
					}
               	}
        		videoDialog.show();
				try { 
					// A start failure is reported as MCAST_PREPARED_EXCEPTION and cancels the
					// dialog.
					mediaPlayer.start();  
				} catch (IllegalArgumentException ex) {
			    	Message lastMessage = Message.obtain(null,MCAST_PREPARED_EXCEPTION,0,0,playUri);
			    	try {
			    		remoteMessenger.send(lastMessage);
					} catch (RemoteException stateEx) {
						cancel();
					}
					Log.v(TAG,"mediaPlayer start error " + ex.getMessage());
					cancel();
				 } catch (IllegalStateException stateEx) {
			    	Message lastMessage = Message.obtain(null,MCAST_PREPARED_EXCEPTION,0,0,playUri);
			    	try {
			    		remoteMessenger.send(lastMessage);
					} catch (RemoteException ex) {
						cancel();
					}
					Log.v(TAG,"mediaPlayer start error " + stateEx.getMessage());
					cancel();
				 }
                break;
	      }
            // Nothing to do here; FileDownloadTask already sends this code to the remote side and
            // follows it with FILE_DOWNLOAD.
            case DOWNLOAD_ERROR:
	    		break;
	      default: 
	            break;
        }
      }
    };
	
	  /** Give media controller the current player position */
	  public int getPosition() {
	    // Current position in milliseconds; any exception, such as from a released player, gives 0
	    // instead.
	    try {
	      return mediaPlayer.getCurrentPosition();
	    } catch (Exception ex) {
	    
	    }
	    return 0;
	  }
	  
	  /** Let media controller know if player is playing */
	  public boolean isPlaying() {
	    // Any exception from the player is reported as not playing.
	    try {
	      return mediaPlayer.isPlaying();
	    } catch (Exception ex) {
	    
	    }
	    return false;
	  }
	  
	  /** Implement OnCreate */
    @Override
    public void onCreate(Bundle theSavedInstanceState) {
        super.onCreate(theSavedInstanceState);        
        Resources res = context.getResources();
        DisplayMetrics usableDisplayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The screen size in pixels sets the first surface size and the aspect-fit target.
        wm.getDefaultDisplay().getMetrics(usableDisplayMetrics);
        screenHeight = usableDisplayMetrics.heightPixels;
        screenWidth = usableDisplayMetrics.widthPixels;
		serverHost = "127.0.0.1";
		serverPort = 8192;
        
        // The layout has to be set before any findViewById call below.
        setContentView(R.layout.videoplayer);
        // The context must be an Activity; otherwise this cast throws ClassCastException.
        final Activity videoActivity = (Activity) context;
        
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        lp.copyFrom(getWindow().getAttributes());
        lp.width = screenWidth;
        lp.height = screenHeight;
        // The surface starts at the full screen size until onPrepared resizes it to the video.
        surfaceWidth = lp.width;
        surfaceHeight = lp.height;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        String manufacturer = android.os.Build.MANUFACTURER;
        String device = android.os.Build.DEVICE;
        String model = android.os.Build.MODEL;
        // When the manufacturer and device strings both match, the navigation bar is hidden and
        // the surface is narrowed at 588.
        if(manufacturer.equals("Amazon") && device.equals("Kindle")) {  
            isKindle = true;
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } 
        // The playURI extra is the only entry in channel mode; playlist mode replaces the lists at
        // 531.
        playUri = intent.getStringExtra("playURI");
        playUris.add(playUri);
        playlistSize ++;
        
        // The intent must carry extras; the MESSENGER entry becomes remoteMessenger and every
        // status message goes to it.
        Bundle videoBundle = intent.getExtras();
        remoteMessenger = (Messenger) videoBundle.get("MESSENGER");
        int urlNumber = videoBundle.getInt("urlNb");
        useLocalServer = videoBundle.getBoolean("LOCALSERVER");
        storageDir = intent.getStringExtra("ExtStorageDir");
        // Puts this dialog's messenger on the same intent object, so code holding that intent can
        // post to PlayerHandler.
        intent.putExtra("VPLAYERMESSENGER",playerMessenger);
		multicastChannel = videoBundle.getInt("MCAST_CHANNEL");
		// Channels 1..3 query the server as channel 0..2. playUris then holds only playURI and
		// playOrder stays empty, so a completion ends the session.
		if((multicastChannel > 0) && (multicastChannel < 4)) {
	      VideoRequestTask videoRequestTask = new VideoRequestTask();
	      videoRequestTask.executeTask(new String[]{Integer.toString(multicastChannel-1)});  
        } else {    
	        prefs = context.getSharedPreferences("eXport-itClientVideo", 0);
	        int playRandom = prefs.getInt("ATRANDOM",0);
	        if(playRandom > 0)
	        	shuffle = true;
	        else
	        	shuffle = false;
		    urlEntry = "URL";
		    playUris = new ArrayList<String>();
		    subtitleUris = new ArrayList<String>();
		    urlIndex = 0;    
		    // Reads URL0000, URL0001 and so on until the first missing key, since the default
		    // "null" stops the loop. Example: URL0000 and URL0001 present and URL0002 absent gives
		    // two entries. A stored value that is literally "null" also stops it.
		    while(!urlEntry.equals("null"))
		    {
		    	String keyString = "URL" + String.format("%04d",urlIndex);
		    	urlEntry = prefs.getString(keyString,"null");
		    	urlIndex++;
		    	if(!urlEntry.equals("null"))
		    	{
		    		String localUrl = urlEntry;
		    		String subtitle = "";
		    		// Entries are "url|subtitle": "a.mp4|a.srt" splits into "a.mp4" and "a.srt". A
		    		// '|' at position 0 or no '|' keeps the whole entry as the URL with no
		    		// subtitle.
		    		int separatorPosition = urlEntry.indexOf("|");
		    		if(separatorPosition > 0 && separatorPosition < urlEntry.length()) {
		    			localUrl = urlEntry.substring(0,separatorPosition);
		    			subtitle = urlEntry.substring(separatorPosition+1);
		    		}	    		
		    		playUris.add(localUrl);
		    		subtitleUris.add(subtitle);
		    	}
		    }
		   playlistSize = playUris.size();
		   // playOrder starts as 0..n-1 and is shuffled in place when shuffle is on.
		   for(int n = 0;n < playlistSize; n++)
			   playOrder.add(n);
		   if(shuffle) {
		 	Collections.shuffle(playOrder,new SecureRandom());
		   }
		  // With no stored entries, playUri keeps the playURI extra and no subtitle is set.
		  if(playlistSize > 0)
		  {
	        playUri = playUris.get(playOrder.get(0));
	        subtitleUri = subtitleUris.get(playOrder.get(0));
	        playlistIndex = 0;
		  }
        }
        // Tells the remote side which URL is about to load.
        lastMessage = Message.obtain(null, MCAST_START, 0,0, playUri);
	    try {
	        remoteMessenger.send(lastMessage);
	    }  catch  (RemoteException e) {
	        cancel();
	    }
	    // URLs shorter than five characters cancel the dialog.
	    if(playUri.length() < 5) {
	    	Log.v(TAG,"playURI is certainly too short : "+ playUri);
	    	cancel();
	    }
        rawFileName = playUri.substring(playUri.lastIndexOf('/')+1); 
	    fileName = "";
	    try {
	    	// Full URL decoding for the controller title; if UTF-8 is reported unsupported, the
	    	// title stays "".
	    	fileName = URLDecoder.decode(rawFileName, "UTF-8");
	    } catch (UnsupportedEncodingException e) {
	    	Log.v(TAG,"URLdecoder Unsupported Encoding");
	    }
	        
        videoFrame = (FrameLayout) findViewById(R.id.frameLayout);
        setVolumeControlStream( AudioManager.STREAM_MUSIC);
        subtitleView = (TextView) findViewById(R.id.txtDisplay);
        surfaceView = (SurfaceView) findViewById(R.id.videoView);
        if(isKindle) {
            surfaceWidth = surfaceWidth -40;
        }
        surfaceView.setLayoutParams(new FrameLayout.LayoutParams(surfaceWidth,surfaceHeight));
        // ACTION_DOWN below the top 80 px toggles the controls, showing them for 12000 ms.
        // Returning true consumes the touch, so the dialog's onTouchEvent does not see touches on
        // the surface.
        surfaceView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent m)
            { 
               if(m.getAction() == MotionEvent.ACTION_DOWN) {
            	   float x = m.getX();
            	   float y = m.getY();
            	   if(y > 80) {
                       if(controlsShown) {
                         if(mediaController != null)                          
                            mediaController.hide();
                         controlsShown = false;
                       }
                       else { 
                         if(mediaController != null)                                              
                            mediaController.show(12000);
                         controlsShown = true;
                       }
            	   } 
            	   // touchDownTime is recorded on down and cleared to 0 on up, when touchUpTime is
            	   // stored.
            	   touchDownTime = System.currentTimeMillis();
               } else if(m.getAction() == MotionEvent.ACTION_UP) {
            	   touchUpTime = System.currentTimeMillis();
            	   touchDownTime = 0;
               }
               return true;
            }
        });
       
       
        surfaceHolder  = surfaceView.getHolder();
        // surfaceCreated calls setDisplay on mediaPlayer, so the player created below has to exist
        // by the time the surface is created.
        surfaceHolder.addCallback(this);
        // Full-screen buffer until onPrepared knows the video size.
        surfaceHolder.setFixedSize(screenWidth,screenHeight);

        mediaPlayer = new MediaPlayer();
        videoDialog = this;

        // Every player event comes back to this dialog; completion and errors turn into
        // MEDIA_PLAYER_BREAK messages.
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnTimedTextListener(this);
        // The stream type has to be set before prepareAsync.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);     
        
        // Created here and attached to the player and the anchor view only in onPrepared.
        mediaController = new VideoControls(this.context);
        mediaControl = videoDialog;      

        // Loading runs asynchronously and onPrepared continues the start; each setup failure
        // reports MCAST_PREPARED_EXCEPTION with the URL and cancels.
        try {
          mediaPlayer.setDataSource(playUri);
          mediaPlayer.prepareAsync();  
        } catch (IllegalArgumentException e) { 
          lastMessage = Message.obtain(null,MCAST_PREPARED_EXCEPTION,0,0,playUri);
      	   try {
      	    	remoteMessenger.send(lastMessage);
      		} catch (RemoteException ex) {
      			cancel();
      		}
          Log.v(TAG, e.getMessage());
          cancel();
        } catch (IllegalStateException stateEx) { 
          lastMessage = Message.obtain(null,MCAST_PREPARED_EXCEPTION,0,0,playUri);
   	      try {
      	    	remoteMessenger.send(lastMessage);
      	  } catch (RemoteException ex) {
      			cancel();
      	  }
          Log.v(TAG, stateEx.getMessage());
          cancel();  
        } catch (IOException ex) {
	    	lastMessage = Message.obtain(null,MCAST_PREPARED_EXCEPTION,0,0,playUri);
	    	try {
	    		remoteMessenger.send(lastMessage);
			} catch (RemoteException stateEx) {
				cancel();
			}
	    	Log.v(TAG, ex.getMessage());
            cancel(); 
        }
    }
	
	
    /** Listeners implemented for the MediaPlayer interfaces */
    @Override
    public void onCompletion(MediaPlayer player) {        
    	// Moving to the next clip is left to the MEDIA_PLAYER_BREAK case of PlayerHandler.
    	lastMessage = Message.obtain(null,MEDIA_PLAYER_BREAK);
		if(playerMessenger != null) {
	        try {
	        	playerMessenger.send(lastMessage);
	          } catch (RemoteException e) { cancel(); }
		}
    }
    
    @Override
    public boolean onError(MediaPlayer mp,int what,int extra) {
      if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
        Log.v(TAG,"Media Error, Server Died " + extra);
      } else if (what ==  MediaPlayer.MEDIA_ERROR_UNKNOWN) {
        Log.v(TAG,"Media Error, Error Unknown " + extra);
      }
      lastMessage = Message.obtain(null,MEDIA_PLAYER_BREAK);
      if(playerMessenger != null) {
          try {
            playerMessenger.send(lastMessage);
          } catch (RemoteException e) { cancel(); }
      }
      return true;
    } 
    
    @Override
    public boolean onInfo(MediaPlayer mp,int what, int extra) {
      if (what == MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING) {
        Log.v(TAG,"Media Info, Media Info Bad Interleaving "+ extra);
      } else if (what == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE) {
        Log.v(TAG,"Media Info, Media Info Not Seekable "+ extra);
      } else if (what == MediaPlayer.MEDIA_INFO_UNKNOWN) {
        Log.v(TAG,"Media Info, Media Info Unknown "+ extra);
      } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING) {
        Log.v(TAG,"MediaInfo, Media Info Video Track Lagging " + extra);
      } else if (what == MediaPlayer.MEDIA_INFO_METADATA_UPDATE) {
        Log.v(TAG,"MediaInfo, Media Info Metadata Update " + extra);
      }
      return false;
    }
    
    /**
     * Resizing happens in onPrepared and RETURN_TO_ENGINE instead.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp,int width,int height) {
    
    }
    
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
      videoWidth = mediaPlayer.getVideoWidth();
      videoHeight = mediaPlayer.getVideoHeight();
      durationMs = mediaPlayer.getDuration();
      elapsedHours = 0;
      elapsedMinutes = 0;
      elapsedSeconds = 0;
      String.format("%02d",elapsedHours);
      String.format("%02d",elapsedMinutes);
      String.format("%02d",elapsedSeconds);
        
      // getDuration returns -1 when no duration is known, which gives 0 here. Example: 3725000 ms
      // is 3725 s, which gives 1 h, (3725-3600)/60 = 2 min and 3725-3600-120 = 5 s.
      int durationTimeInSeconds = durationMs / 1000;
      durationHours = durationTimeInSeconds / 3600;
      durationMinutes = (durationTimeInSeconds - durationHours * 3600) / 60;
      durationSeconds = durationTimeInSeconds - durationHours * 3600 - durationMinutes * 60;
      String.format("%02d",durationHours);
      String.format("%02d",durationMinutes);
      String.format("%02d",durationSeconds);
        
      ViewGroup.LayoutParams videoLayoutParams = surfaceView.getLayoutParams();
        
      int width = screenWidth;
      int height = screenHeight;
      // Example: a 1280x720 video (ratio 1.778) on a 1080x1920 screen (ratio 0.5625) takes the
      // first branch, giving width 1080 and height 1080/1.778 = 607, centred.
      float videoRatio = (float) videoWidth /videoHeight;
      float screenRatio = (float) screenWidth/screenHeight;
      if(videoRatio > screenRatio)
      	height = (int) (width /videoRatio);
      else
      	width = (int) (height * videoRatio);  
      videoLayoutParams.width = width;
      videoLayoutParams.height = height;
      
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width,
              height, Gravity.CENTER);                       
      surfaceView.setLayoutParams(layoutParams);
      surfaceHolder.setFixedSize(width,height);
      surfaceView.setVisibility(View.VISIBLE);

        // The controller gets this dialog as its control, the frame as its anchor and the decoded
        // file name as its title.
        if (mediaControl != null) {
          if (mediaController != null) {
            mediaController.setMediaPlayer(mediaControl);
            mediaController.setAnchorView(videoFrame);  
            mediaController.setTitle(fileName);
        }
      }
      // Load the subtitle of this entry, downloading it first when no local copy exists
      if(subtitleUri.length() > 5) {
        // Only the part before any further '|' is used as the subtitle URI.
        int separatorPosition = subtitleUri.indexOf("|");
        if(separatorPosition > 0) {
          subtitleUri = subtitleUri.substring(0,separatorPosition);
        }
        subtitleUri = subtitleUri.trim();
        subtitlePath = "";
        if(useLocalServer) {
      	  int	pathSeparatorIndex = subtitleUri.lastIndexOf(':');
      	  subtitleName = subtitleUri.substring(pathSeparatorIndex+1);
      	  int localIpSeparatorPosition = subtitleName.indexOf('/');
	      subtitlePath = subtitleName.substring(localIpSeparatorPosition);
	      try {
	      	subtitlePath = URLDecoder.decode(subtitlePath, "UTF-8");
	      } catch (UnsupportedEncodingException e) {}
        } else {
      	  // Otherwise a saved copy is looked for under the download folder. Example: name
      	  // "a%20b.srt" with storageDir "/mnt/sdcard" gives "/mnt/sdcard/saved_files/a b.srt", and
      	  // if that file is absent the path is cleared so a download starts.
      	  int	pathSeparatorIndex = subtitleUri.lastIndexOf('/');
          if(pathSeparatorIndex >= 0) {
	        subtitleName = subtitleUri.substring(pathSeparatorIndex+1);
	        try {
	        	subtitleName = URLDecoder.decode(subtitleName, "UTF-8");
	        } catch (UnsupportedEncodingException e) {}
          	subtitlePath = storageDir+saveFolder+"/"+subtitleName;
          	File subtitleFile = new File(subtitlePath);
          	if(!subtitleFile.exists())
          		subtitlePath = "";
          }
        } 
        if(subtitlePath.length() > 3) {
	        Uri uri = Uri.parse(subtitlePath);
	        if(uri != null) {
	        	try { 
	        		// SubRip text source; track errors and loading errors are only logged and
	        		// playback still starts.
	        		mediaPlayer.addTimedTextSource(subtitlePath, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
	        		try {
	        	        MediaPlayer.TrackInfo[] trackInfo =  mediaPlayer.getTrackInfo();
	        	        if(trackInfo != null) {
	        		        int textTrackIndex = findTrackIndex(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT,trackInfo); 
	        		        if(textTrackIndex >= 0)
	        		            mediaPlayer.selectTrack(textTrackIndex); 
	        	        }
	        		} catch (Exception e) {
	        			Log.d(TAG,"timed text TrackIndex exception: " + e.toString() );
	        		}
	        	} catch (IOException e) {
	            	  Log.d(TAG,"timed text IOexcetion: " + e.toString() );
	            } catch ( IllegalArgumentException e) {
	            	  Log.d(TAG,"timed text IllegalArgumentException: " + e.toString() );
	            } catch ( IllegalStateException e) {
	            	  Log.d(TAG,"timed text IllegalStateException: " + e.toString() );
	            } catch ( Exception e) {
	            	  Log.d(TAG,"timed text exception: " + e.toString() );
	            }
	        }                  
        } else {
     	  // The start is deferred: this returns, and the FILE_DOWNLOAD message posted by the task
     	  // shows the dialog and starts the clip.
     	  new FileDownloadTask(subtitleUri).executeTask(new String[0]);
     	  return;
        }
      }
        
	  videoDialog.show();
	  try { 
	     // A start failure is reported as MCAST_PREPARED_EXCEPTION and cancels the dialog.
	     mediaPlayer.start();  
      } catch (IllegalArgumentException ex) {
       	lastMessage = Message.obtain(null,MCAST_PREPARED_EXCEPTION,0,0,playUri);
        try {
        	remoteMessenger.send(lastMessage);
    	} catch (RemoteException stateEx) {
    		cancel();
    	}
    	Log.v(TAG,"mediaPlayer start error " + ex.getMessage());
        cancel();
      } catch (IllegalStateException stateEx) {
        lastMessage = Message.obtain(null,MCAST_PREPARED_EXCEPTION,0,0,playUri);
		try {
			remoteMessenger.send(lastMessage);
		} catch (RemoteException ex) {
			cancel();
		}
        Log.v(TAG,"mediaPlayer start error " + stateEx.getMessage());
        cancel();
    }
    
    
    }
    
    @Override
    public void onSeekComplete(MediaPlayer mp) {
      // Restarts after every seek, so seeking while paused also resumes playback.
      mediaPlayer.start();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			surfaceHolder.removeCallback(this);
			cancel();
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			if(mediaController != null)
			    mediaController.show(12000);
		} else  if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if(mediaController != null)
			    mediaController.hide(); 
		}
		return false;
	}

    
    /** Surface listeners */
    @Override
    public void surfaceChanged(SurfaceHolder holder,int format,int width,int height) { }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
      // Binds the player's video output to the surface; without a display MediaPlayer plays the
      // audio with no picture.
      mediaPlayer.setDisplay(holder);
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    
    }
    
    @Override
    public void onStart() { super.onStart(); }
    
    @Override
    public void onStop() {
      // The player can already be released here, by BACK or at the end of the playlist, since
      // release leaves the field non-null; the catch absorbs the exception that stop then throws.
      if (mediaPlayer != null) {
        try {
          mediaPlayer.stop();
          mediaPlayer.release();
        } catch (Exception ex) {
	
        }
      }
      super.onStop();
    }
    
    /**
     * Timed-text callbacks exist from API 16.
     */
    @TargetApi(16)
    @Override
    public void onTimedText(MediaPlayer mp, TimedText text) {
    	int timeToDisplay = 0;
    	int localTextHours = 0;
    	int localTextMinutes = 0;
    	int localTextSeconds = 0;
        // A null text only logs, so the view keeps its previous line.
        if(text == null) {
        	Log.d(TAG,"TimedTextListener subtitle NULL");
        } else {
            // The prefix shows the player's current position, not the subtitle's own cue time.
            // Example: 3725400 ms gives 3725 s and "[01:02:05] text"; Locale.US keeps the digits
            // ASCII.
            timeToDisplay = mp.getCurrentPosition() / 1000;
            localTextHours = timeToDisplay / 3600;
            localTextMinutes = (timeToDisplay % 3600) / 60;
            localTextSeconds = timeToDisplay % 60;
        	StringBuilder displayBuilder =  new StringBuilder();
        	displayBuilder.append("[");
        	displayBuilder.append(String.format(Locale.US,"%02d:%02d:%02d",localTextHours,localTextMinutes,localTextSeconds));
        	displayBuilder.append("] ");
        	displayBuilder.append(text.getText());
            subtitleView.setText(displayBuilder.toString());
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent m)
    {
    	// Reached by touches that the surface did not consume; it shows the controls for 12000 ms.
    	if(mediaController != null)
            mediaController.show(12000);
 	    return false;
    }
   
    /**
     * Returns the first index in getTrackInfo order whose type matches, which is the index
     * selectTrack expects; no match or an empty array gives -1.
     */
    public final int findTrackIndex(int mediaTrackType, MediaPlayer.TrackInfo[] trackInfo) {
        int index;
        for (index = 0; index < trackInfo.length; ++index) {
            if (trackInfo[index].getTrackType() == mediaTrackType) {
                return index;
            }
        }
        return -1;
    }
    
	/**
	 * compute downloads the URL given to the constructor into the save folder, then posts
	 * FILE_DOWNLOAD to PlayerHandler. On failure it sends DOWNLOAD_ERROR to the remote side and
	 * FILE_DOWNLOAD with "".
	 */
	public class FileDownloadTask extends CancellableTask<String> {
		public String sourceUrl = "";
		public String fileName = "";
		public int index = 0;
		public URL url = null;
		public FileOutputStream output = null;
		public File target = null;
		/**
		 * Size of each read from the response stream.
		 */
		public int bufferSize = 8192;

		public FileDownloadTask(String source) {
		  sourceUrl = source;      
		} 

		@Override
		public Void compute(String... urls) {
		  try {
        	int chunk;
    		// A malformed URL throws MalformedURLException, which goes to the first catch below.
    		url = new URL(sourceUrl);
        	if (sourceUrl.length() > 1) 
			{
				index = url.toString().lastIndexOf('/');
			    fileName = "file.bin";
			    if (index >= 0)
			        fileName = url.toString().substring(index + 1);
			    if (fileName.equals(""))
			         fileName = "file.bin";
			    try {
			    	fileName = URLDecoder.decode(fileName, "UTF-8");
			    } catch (UnsupportedEncodingException e) {}
			} 
        	downloadPath = storageDir+saveFolder+"/"+fileName;
       	    target = new File(downloadPath);
       	    // The decoded name can contain "../", so the resolved file must stay inside the save
       	    // folder; otherwise FileNotFoundException takes the failure path.
       	    if (!isInsideFolder(new File(storageDir+saveFolder), target))
       	    	throw new FileNotFoundException(downloadPath);
       	    // Deleting any old copy makes the download replace it.
       	    if (target.exists())
       			target.delete();
       	    output = new FileOutputStream(target);
        	URL urlFile = new URL(sourceUrl);
        	HttpURLConnection urlConnection;
        	try {
		    	urlConnection = (HttpURLConnection) urlFile.openConnection();
	  		} catch (IOException ex) {
	  			Log.v(TAG, "Download urlConnection exception: " + ex); 
	  			// If openConnection fails, responseCode stays 0 and the body step below is
	  			// skipped.
	  			urlConnection = null;
	  		}
        	int responseCode = 0;
        	if(urlConnection != null)
        	{
        		urlConnection.setRequestProperty("Content-Type", "application/octet-stream");
        		urlConnection.setAllowUserInteraction(false);
        		// Redirects are not followed, so a 3xx answer is treated as not 200/201 and no
        		// body is read.
        		urlConnection.setInstanceFollowRedirects(false);
        		urlConnection.setRequestMethod("GET");
        		// getResponseCode sends the request; the connect and read timeouts are 3 s each,
        		// and a timeout takes the generic Exception path.
        		urlConnection.setConnectTimeout(3000); //set timeout to 3 seconds
        		urlConnection.setReadTimeout(3000);
        		responseCode = urlConnection.getResponseCode();
        	}
        	int totalBytesRead = 0;
        	int totalKBRead = 0;
 	        if (responseCode != HttpURLConnection.HTTP_CREATED && responseCode != HttpURLConnection.HTTP_OK) {
 	        } else {
 	            InputStream inputStream = urlConnection.getInputStream();
 	            byte[] downloadBuffer = new byte[bufferSize];
 	            // Reads until read returns -1. totalKBRead uses integer division, so 5000 bytes
 	            // count as 4 KB.
 	            while ((chunk = inputStream.read(downloadBuffer, 0, bufferSize)) >= 0) {
 	                output.write(downloadBuffer, 0, chunk);
 	                totalBytesRead += chunk;
 	                totalKBRead = totalBytesRead/1024;
 	            }
 	            output.flush();
 	            output.close();
 	            inputStream.close();
 	        }
 	        // arg1 carries the bytes, arg2 the KB and obj the path; the handler loads this file as
 	        // the subtitle.
 	        lastMessage = Message.obtain(null, FILE_DOWNLOAD,totalBytesRead, totalKBRead,downloadPath);
	        try {
	   	    	if(playerMessenger != null)
	   	    	    playerMessenger.send(lastMessage); 
	   		} catch  (RuntimeException e) { }
	        catch (RemoteException ex) { }
	    
      	}catch (MalformedURLException ex) {
    		// The catches run from most to least specific, since both named exceptions are
    		// IOExceptions. Each one reports the exception kind to the remote side and then posts
    		// FILE_DOWNLOAD with "" so playback can start.
    		lastMessage = Message.obtain(null,DOWNLOAD_ERROR,0,0,"MalformedURLException");
        	try {
		    	if(remoteMessenger != null)
		    	    remoteMessenger.send(lastMessage); 
		    	// The video still starts, only without its subtitle
		    	playerMessenger.send(Message.obtain(null,FILE_DOWNLOAD,0,0,""));
		   		} catch  (RuntimeException e) { }
		    	catch (RemoteException stateEx) { }
    	} catch (FileNotFoundException ex) {
    		lastMessage = Message.obtain(null,DOWNLOAD_ERROR,0,0,"FileNotFoundException");
        	try {
		    	if(remoteMessenger != null)
		    	    remoteMessenger.send(lastMessage); 
		    	playerMessenger.send(Message.obtain(null,FILE_DOWNLOAD,0,0,""));
		   		} catch  (RuntimeException e) { }
		    	catch (RemoteException stateEx) { }
    	} catch(Exception ex) {
    		lastMessage = Message.obtain(null,DOWNLOAD_ERROR,0,0,"Exception");
        	try {
		    	if(remoteMessenger != null)
		    	    remoteMessenger.send(lastMessage); 
		    	playerMessenger.send(Message.obtain(null,FILE_DOWNLOAD,0,0,""));
		   		} catch  (RuntimeException e) { }
		    	catch (RemoteException stateEx) { }
        } finally {
        	// The file is closed whatever the answer
        	if (output != null)
        		try { output.close(); } catch (IOException e) { }
        }
		return null;
	  }

		/**
		 * Canonical paths resolve ".." and symbolic links. The trailing separator makes
		 * "/mnt/sdcard/saved_files2/x" fail against "/mnt/sdcard/saved_files/", and
		 * getCanonicalPath can throw IOException, which ends in the generic catch.
		 */
		private boolean isInsideFolder(File folder, File file) throws IOException {
			String folderPath = folder.getCanonicalPath();
			if (!folderPath.endsWith(File.separator))
				folderPath = folderPath + File.separator;
			return file.getCanonicalPath().startsWith(folderPath);
		}
    }
	
	/**
	 * Asks the local server for a channel with GET /VideoM?chan=c&name=... The answer goes to
	 * PlayerHandler as VIDEO_REQUEST, or as VIDEO_REQUEST_ERROR on a failed code or an exception.
	 */
	public class VideoRequestTask extends CancellableTask<String> {
		public int channel = 0;
		public String channelName = "Video1";
		public URL url = null;
    	public HttpURLConnection connection = null;
		public String responseBody = "";
		public int responseCode = 0;

		@Override
		public Void compute(String... urls) {
			if(urls.length > 0){
				// A non-numeric argument throws NumberFormatException, which the outer catch turns
				// into VIDEO_REQUEST_ERROR. Channel 0 maps to channelNames[1], "Video1".
				channel = Integer.parseInt(urls[0]);
				channelName = channelNames[channel+1];
			}
			try {
				// Use a URL Object
				url = new URL("http://"+serverHost+":"+serverPort+"/VideoM"+"?chan="+channel+"&name="+channelName);
				Log.v(TAG, "VideoM? Request Get  "+channelName); 

				connection = (HttpURLConnection) url.openConnection();
				if (connection != null) {
					connection.setRequestMethod("GET");
					connection.setRequestProperty("Content-Type","text/xml; charset=utf-8");
					connection.setDoInput(true);
				}
				responseCode = connection.getResponseCode();
				// Both 200 and 404 count as answered; any other code becomes VIDEO_REQUEST_ERROR.
				if(connection.getResponseCode() != HttpURLConnection.HTTP_OK &&
						connection.getResponseCode() != 404 ) {
					Log.v(TAG, "SendVideoRequest Failed to connect RC= "+connection.getResponseCode()); 
					lastMessage = Message.obtain(null,VIDEO_REQUEST_ERROR);
					if(playerMessenger == null) return null;
				} else {
					Log.v(TAG, "SendVideoRequest Get RC= "+connection.getResponseCode());       
					Map<String,List<String>> headerMap = connection.getHeaderFields();
					if(headerMap != null) {
        				// Each header list prints as "[v1, v2]", so headerInfo looks like "A:
        				// [x]|B: [y, z]".
        				headerInfo = "";
        				for (Map.Entry<String, List<String>> headerEntry : headerMap.entrySet()) {
        					if(headerInfo.length() > 0)
        					    headerInfo = headerInfo + "|" + headerEntry.getKey() + ": " + headerEntry.getValue();
        					else
        					    headerInfo = headerInfo + headerEntry.getKey() + ": " + headerEntry.getValue();
        				}
        				if(headerMap.get("DURATION") != null) {
        				    String duration = headerMap.get("DURATION").get(0);
        				}
        				try
        				{
        					// Each line is kept with a '\n'. For a 404, getInputStream throws
        					// FileNotFoundException, so the body stays "" and VIDEO_REQUEST is
        					// still sent.
        					BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        					StringBuilder builder = new StringBuilder();
        					String currLine; 
        					while ((currLine = in.readLine()) != null) 
        					    builder.append(currLine + "\n");
        					in.close();
        					responseBody = builder.toString();
        				} catch(FileNotFoundException fnfEx ) {
        					Log.v(TAG, "SendVideoRequest Get file not found  "+ fnfEx.toString());  
        				}
					}
					// arg2 carries the 0-based channel, which the handler uses to pick the
					// multicast group address.
					lastMessage = Message.obtain(null,VIDEO_REQUEST, responseCode, channel,responseBody);
					if(playerMessenger == null) return null;
				}
				try {
					playerMessenger.send(lastMessage); 
				} catch (RemoteException ex) {
				}
			} catch (Exception ex) {
				Log.v(TAG,"SendDialRequest Exception " + ex.toString());      
				// A failed request ends the session like a failed answer
				try {
					playerMessenger.send(Message.obtain(null,VIDEO_REQUEST_ERROR));
				} catch (RemoteException e) {
				}
			}
			return null;
		}
    }
    
    /**
     * Joins the group on port 27192 with a 2 s receive timeout and reads packets until one is
     * empty, a receive fails or times out. It then posts MEDIA_PLAYER_ERROR "OK", which stops the
     * player and dismisses the dialog.
     */
    public class MulticastReceiveTask extends CancellableTask<String> {
        public int bufferSize = 32768;
        public InetAddress multicastGroup = null; 
        public MulticastSocket socket = null;
        public String address = "";
        /**
         * The stream start and stop markers, each with a trailing space, are compared against the
         * first bytes of each packet.
         */
        public byte[] startStreamBytes = "START_STREAM ".getBytes(Charset.forName("UTF-8"));
        public byte[] stopStreamBytes = "STOP_STREAM ".getBytes(Charset.forName("UTF-8"));
       
        @Override
        public Void compute(String... addresses) {
            if(addresses.length > 0) {
          	  address = addresses[0];
          	  Log.v(TAG,"receiveMulticast starting "+address);      
                try {
                    multicastGroup = InetAddress.getByName(address);
                } catch (UnknownHostException ex) {
    	           multicastGroup = null;
                }
    	        // Datagrams longer than 32768 bytes are truncated to the buffer.
    	        byte[] buffer = new byte[bufferSize];
    	  	  	DatagramPacket packet = new DatagramPacket(buffer, bufferSize);
    	  	  	if (multicastGroup != null) {
    	  	  		try {
    	  	  			socket = new MulticastSocket(27192);
    	  	  			socket.setSoTimeout(2000);
    	  	  			socket.joinGroup(multicastGroup);
    	    	    	// A timeout on this first receive is a SocketTimeoutException, which is an
    	    	    	// IOException, so it goes straight to the log in the outer catch.
    	    	    	socket.receive(packet);
    	    	    	int length = packet.getLength();
    	    	    	// length comes from the previous packet, so a zero-length packet ends the
    	    	    	// loop after one more receive.
    	    	    	while (length > 0) { 
    		  	     	    try {
    		  	     	    	// A timeout inside the loop ends the stream like an empty
    		  	     	    	// packet.
    		  	     	    	socket.receive(packet);
    		  	     	    } catch (Exception ex) {
    		  	     	    	Log.v(TAG,"receiveMulticast  "+address+" Exception "+ex.toString());  
    		  	     	    	break;
    		  	     	    }
    	  	            	length = packet.getLength();
    	  	            	String receivedIp = packet.getAddress().getHostAddress();
    	  	            	byte[] receivedData = packet.getData();
    	  	            	// Stream start and stop markers carry no payload
    	  	            	if(length > 0
    	  	            			&& !Arrays.equals(Arrays.copyOfRange(receivedData, 0, startStreamBytes.length),startStreamBytes)
    	  	            			&& !Arrays.equals(Arrays.copyOfRange(receivedData, 0, stopStreamBytes.length),stopStreamBytes)) {
    	  	            		try {
		    		                ByteArrayInputStream byteStream = 
		    		                    	new ByteArrayInputStream(packet.getData(),packet.getOffset(),packet.getLength());
		    		                DataInputStream dis = new DataInputStream(byteStream);
    	    	            	} catch (Exception ex) { }     
    	  	            	}
    	    	    	}
    	  	  			// leaveGroup runs only when the loop ends normally; the finally block
    	  	  			// closes the socket on every path.
    	  	  			socket.leaveGroup(multicastGroup);
    	  	  		} catch (IOException ioex) {
    	  	  		    Log.v(TAG,"receiveMulticast Received IOException");      
    	  	  		} finally {
    	  	  		    // Closing the socket also leaves the group
    	  	  		    if (socket != null)
    	  	  		        socket.close();
    	  	  		}
    	  	  	}
            }
            // Sent even when the address was empty or did not resolve; the String obj is what the
            // MEDIA_PLAYER_ERROR case requires before it acts.
            lastMessage = Message.obtain(null,MEDIA_PLAYER_ERROR,0,0,"OK");
			if(playerMessenger != null) {
                try {
                	playerMessenger.send(lastMessage);
                  } catch (RemoteException e) { 
                  }
            }
 			return null;
        }
    }
    
    
}
