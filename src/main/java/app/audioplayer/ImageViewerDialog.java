/*
 * Shows a full-screen slideshow of images, either fetched over HTTP from URLs stored in
 * preferences or received as multicast UDP frames, and reports its start and stop to a service
 * through a Messenger taken from the start intent. Loading and display are driven by messages sent
 * to replyMessenger. After a successful download, a load task scales the bitmap, appends it to
 * bitmaps and posts 7003 and 7002. Those messages show the first image (7004) and load the next
 * URL. A Handler timer, autoAdvanceRunnable, repeats 7004 until urlNb is reached and then posts
 * 7005 to close. Touches and D-pad keys move currentIndex through bitmaps or pause the timer. The
 * close paths send 3003 to the service and call onStop before cancel. In multicast mode an HTTP
 * request selects a channel, and its reply starts a socket listener that decodes frames and posts
 * 7005 when the stream ends.
 */
package app.audioplayer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.lorvivan.exportitcli.R;

import util.PrefKeys;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.MulticastSocket;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Dialog that holds all slideshow state in public fields. The message handler, the touch and key
 * handlers, the timer and the nested task callbacks all read and write this shared state.
 */
public class ImageViewerDialog extends Dialog {

    /**
     * Static, so every instance shares it. onCreate sets it from the "MESSENGER" extra, and
     * messages 3000 and 3003 for the service are sent through it.
     */
    public static Messenger serviceMessenger = null;
    /**
     * Wraps a MessageHandler built on the thread that creates the dialog. Messages sent through it
     * by tasks or the timer are therefore handled one at a time on that thread's Looper. onCreate
     * also hands it out in the intent as "IMAGEVIEWERMESSENGER".
     */
    public final Messenger replyMessenger = new Messenger(new MessageHandler());

    /**
     * Dispatches the slideshow codes: 7000 to 7005 load, show and close, and 8001 and 8002 carry
     * the result of the multicast request. Any other code is ignored.
     */
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 7000:  // Stop auto advance, clear image and close dialog
                    if (msg.obj != null && msg.obj instanceof String) {
                        // The pending tick is removed first, so it cannot post another 7004 after
                        // the view is cleared and the dialog closes. The message is ignored unless
                        // obj is a String, and the text itself is never read.
                        handler.removeCallbacks(autoAdvanceRunnable);
                        autoAdvancing = false;
                        if (imageView != null) {
                            imageView.setImageResource(0);
                            imageView.setImageDrawable(null);
                        }
                        // onStop sends 3003 to the service and clears the view again before cancel
                        // closes the dialog.
                        onStop();
                        cancel();
                    }
                    break;
                case 7001:  // Image playback, add an image URL and load it
                    if (msg.obj != null && msg.obj instanceof String) {
                        String url = (String) msg.obj;
                        if (url.length() > 10) {
                            playUri = url;
                            urls.add(url);
                            urlCount++;
                            ImageLoadTask imageLoadTask = new ImageLoadTask();
                            // This load starts at once, outside the 7002 chain. Its bitmap joins
                            // bitmaps whenever its onFinished runs, so its position in bitmaps
                            // need not match its position in urls.
                            imageLoadTask.executeTask( new String[] { playUri } );
                            urlPosition ++;
                        }
                    }
                    break;
                // urlPosition is used as an index into shuffleOrder, not into urls. A URL added by
                // 7001 has no shuffleOrder entry, so only URLs read in onCreate are reached here.
                // Once urlPosition reaches shuffleOrder.size(), the chain of loads ends.
                case 7002:  // Image playback, load the next image if available
                    urlPosition ++;
                    if (urlPosition < shuffleOrder.size()) {
                        // Example: with shuffleOrder [2,0,1], urlPosition 1 loads urls[0].
                        playUri = urls.get(shuffleOrder.get(urlPosition));
                        ImageLoadTask imageLoadTask = new ImageLoadTask();
                        imageLoadTask.executeTask( new String[] { playUri } );
                    }
                    break;
                // bitmapCount is refreshed before showing, because 7004 only shows indexes below
                // bitmapCount. The automatic show happens only while nothing has been shown yet
                // (currentIndex -1), so the first image to arrive starts the slideshow and later
                // arrivals just wait in the list.
                case 7003:  // Image playback, another image added, display it if first image
                    bitmapCount = bitmaps.size();
                    if (currentIndex == -1) {
                        // The show is posted as a separate 7004 message rather than run inline, so
                        // display happens after this message finishes.
                        Message showMessage = Message.obtain(null,7004);
                        if (replyMessenger != null) {
                            try {
                                replyMessenger.send(showMessage);
                            } catch (RemoteException re) {
                                // A failed send closes the dialog, the same as at the other send
                                // sites.
                                onStop();
                                cancel();
                            }
                        }
                    }
                    break;
                // Advances currentIndex when the next bitmap is loaded, and shows
                // bitmaps[currentIndex]; while the next one is still loading, the shown one stays
                // and the timer is armed again. A delay of 0 seconds shows the image without
                // arming the timer, so playback is then manual.
                case 7004:  // Image playback
                    if (imageView != null) {
                        imageView.setImageResource(0);
                        imageView.setImageDrawable(null);
                    }
                    // Example: with currentIndex 2 and bitmapCount 3, currentIndex stays 2 and
                    // bitmap 2 is shown again. With bitmapCount 4, it moves to 3.
                    if (currentIndex + 1 < bitmapCount) {
                        currentIndex++;
                    }
                    // Needed because currentIndex is -1 until a bitmap is counted, and the touch
                    // and key handlers can move it in the meantime.
                    if (currentIndex >= 0 && currentIndex < bitmapCount) {
                        imageView.setImageBitmap(bitmaps.get(currentIndex));
                        imageView.invalidate();
                        if (displayDelaySeconds != 0) {
                            // Seconds are converted to milliseconds, so a delay of 4 gives 4000 ms
                            // before the next tick.
                            handler.postDelayed(autoAdvanceRunnable, (displayDelaySeconds * 1000));
                            autoAdvancing = true;
                        }
                    }
                    break;
                // Posted by autoAdvanceRunnable once urlNb is reached, and by MulticastReceiveTask
                // when its receive loop ends.
                case 7005:  // Image playback, stop, close dialog
                    handler.removeCallbacks(autoAdvanceRunnable);
                    autoAdvancing = false;
                    onStop();
                    cancel();
                    break;
                case 8001:  // Image multicast, response received
                    // arg2 carries the channel index 0 to 2 set by ImageRequestTask. A value
                    // outside that range starts no receiver.
                    int channelNumber = msg.arg2;
                    if (msg.obj != null && msg.obj instanceof String) {
                        String url = (String) msg.obj;
                    }
                    if (channelNumber >= 0 && channelNumber < 3) {
                        MulticastReceiveTask multicastReceiveTask = new MulticastReceiveTask();
                        // Starts listening on the group address for that channel. For example,
                        // channel 1 uses the second entry of multicastAddresses.
                        multicastReceiveTask.executeTask(new String[]{multicastAddresses[channelNumber]});
                    }
                    break;
                case 8002:  // Image multicast, error in response
                    if (msg.obj != null && msg.obj instanceof String) {
                        String url = (String) msg.obj;
                    }
                    // The multicast request failed: the service gets 3003 here, and onStop sends
                    // 3003 once more before the dialog closes.
                    Message stopMessage = Message.obtain(null, 3003);
                    if (serviceMessenger != null) {
                        try {
                            serviceMessenger.send(stopMessage);
                        } catch (RemoteException re) {
                            onStop();
                            cancel();
                        }
                    }
                    onStop();
                    cancel();
                    break;
                default:
                    break;
            }
        }
    };

    // Image for bitmaps
    public ArrayList<String> urls = new ArrayList<String>();
    /**
     * Scaled bitmaps in the order their loads finished. Display and navigation index into this
     * list, and entries are only ever appended.
     */
    public ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    /**
     * Counts the URLs known so far. In URL-list mode, onCreate resets it to the number of URLs
     * read from preferences.
     */
    public int urlCount = 0;
    /**
     * Position in shuffleOrder of the URL most recently requested by the 7002 chain. It starts at
     * 0 for the first load.
     */
    public int urlPosition = 0;
    /**
     * Auto-advance stops once this many images were shown, taken from the "urlNb" extra (0 if
     * absent).
     */
    public int urlNb = 0;
    /**
     * Index of the bitmap shown (-1 before the first), advanced by 7004. The touch and key
     * handlers wrap it within bitmaps.
     */
    public int currentIndex = -1;
    /**
     * A copy of bitmaps.size() taken at each 7003. 7004 only moves to and shows indexes below it.
     */
    public int bitmapCount = 0;
    /**
     * Maps display position to an index in urls, holding 0 to urlCount-1. It is shuffled with
     * SecureRandom when "ATRANDOM" is positive; for example, [0,1,2] may become [2,0,1]. It stays
     * empty in multicast mode.
     */
    public ArrayList<Integer> shuffleOrder = new ArrayList<Integer>();
    public ImageView imageView;
    public SharedPreferences prefs;     // Application preferences
    /**
     * Screen size in pixels, read in onCreate and then reduced by the device bar adjustment.
     */
    public int screenHeight = 0;
    public int screenWidth = 0;
    public int deviceBarHeight = 0;
    /**
     * Bounds the load tasks scale each bitmap into. onCreate copies them from the adjusted screen
     * size before the first load starts.
     */
    public int targetWidth;
    public int targetHeight;
    public String currentUrl = "";
    /**
     * Scratch value in onCreate. It first holds the "ATRANDOM" setting, then the number of the
     * next preference key to read.
     */
    public int urlIndex;
    /**
     * True while 7004 has armed a timer tick. The center tap and D-pad up clear it to pause, and a
     * later 7004 sets it again.
     */
    public boolean autoAdvancing = false;
    public Handler handler = new Handler();
    /**
     * Static text of the headers from the last 200 reply. ImageRequestTask writes it as "key:
     * [values]" pairs joined by "|".
     */
    public static String responseHeaders = "";
    /**
     * Press and release times in milliseconds. A gap over 1000 ms counts as a long press, and both
     * are reset to 0 after every release.
     */
    public long touchDownTime = 0;
    public long touchUpTime = 0;
    public boolean randomOrder = false;
    /**
     * Holds the last message built before a send. Every sender reuses this field, so it only keeps
     * the most recent message.
     */
    public Message pendingMessage = null;
    /**
     * Static channel from the "MCAST_CHANNEL" extra. Values 7 to 9 select multicast mode and map
     * to multicast indexes 0 to 2.
     */
    public static int channel;
    /**
     * Indexed by channel number. Entries 7 to 9 give the image names sent with the multicast
     * request.
     */
    public static String[] channelNames = { "None",
                                   "Video1", "Video2", "Video3",
                                   "Audio1", "Audio2", "Audio3",
                                   "Image1", "Image2", "Image3" };
    /**
     * Group addresses for multicast image channels 0 to 2, matching channelNames entries 7 to 9.
     */
    public static String[] multicastAddresses  = { "239.255.147.131", "239.255.147.132", "239.255.147.133" };

    // Options
    public String host = "127.0.0.1";
    /**
     * Host and port that ImageRequestTask uses to build its request URL, with the path ImageM and
     * the chan and name query parameters.
     */
    public int port  = 8192;
    /**
     * Set in onCreate. When true, no HTTP image load starts at creation, and frames arrive through
     * MulticastReceiveTask instead.
     */
    public boolean multicastMode = false;

    public Intent intent;
    public Context context;
    /**
     * URL being loaded. onCreate closes the dialog if it is null or shorter than 5 characters.
     */
    public String playUri;

    /**
     * Seconds each image stays on screen before the timer fires. It comes from the
     * "ImageDisplayDelay" extra, defaults to 4, and 0 disables the timer.
     */
    public int displayDelaySeconds = 4;

    /**
     * Uses a translucent theme with no title bar. Only context and the start intent are kept;
     * onCreate reads the intent later, so it must carry extras.
     */
    public ImageViewerDialog(Context context, String call, String callTime,
                           String duration, Intent startIntent) {

        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.intent = startIntent;
    }

    @Override
    public void onBackPressed() {
        // Stop auto advance, clear the image and close
        handler.removeCallbacks(autoAdvanceRunnable);
        autoAdvancing = false;
        if (imageView != null) {
            imageView.setImageResource(0);
            imageView.setImageDrawable(null);
        }
        // Sends 3003 here, and the onStop call below sends it once more.
        pendingMessage = Message.obtain(null, 3003);
        if (serviceMessenger != null) {
            try {
                serviceMessenger.send(pendingMessage);
            } catch (RemoteException re) {
                onStop();
                cancel();
            }
        }
        onStop();
        cancel();
    }

    /** Called when the dialog is created */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs in this order: read extras and preferences, choose multicast or URL-list mode, size
        // the window and wire the touch listener. Only then does it reject an empty URL, start the
        // first load and report 3000. Because the listener is set before the URL check, it also
        // exists when the dialog closes early.
        super.onCreate(savedInstanceState);
        context.getResources();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Get shared preferences
        prefs = context.getSharedPreferences("eXport-itClientImages", Context.MODE_PRIVATE);

        // The intent's URL seeds urls. In URL-list mode the list is replaced below, so this entry
        // only remains in multicast mode.
        playUri = intent.getStringExtra("playURI");
        urls.add(playUri);
        urlCount++;
        Bundle extras = intent.getExtras();
        // extras must not be null here. "MESSENGER" supplies the service messenger stored in the
        // static field.
        serviceMessenger = (Messenger) extras.get("MESSENGER");
        displayDelaySeconds = extras.getInt("ImageDisplayDelay", 4);
        // Defaults to 0 when absent. The first timer tick then posts 7005, because currentIndex +
        // 1 is at least 0.
        urlNb = extras.getInt("urlNb");

        // Stores the reply Messenger in the start intent object, so anything holding that intent
        // can send messages to this dialog's handler.
        intent.putExtra("IMAGEVIEWERMESSENGER", replyMessenger);

        channel = extras.getInt("MCAST_CHANNEL");
        if (channel > 6 && channel < 10) {
            // Request the multicast image channel from the server
            ImageRequestTask imageRequestTask = new ImageRequestTask();
            // Example: channel 8 sends "1", which ImageRequestTask turns into the name "Image2",
            // and which later selects the second group address.
            imageRequestTask.executeTask(new String[]{Integer.toString(channel - 7)});
            multicastMode = true;
        } else {
            multicastMode = false;

            // Any positive "ATRANDOM" value turns on random order. The value is held in urlIndex,
            // which is reset to 0 before the key loop.
            if ((urlIndex = prefs.getInt("ATRANDOM", 0)) > 0) {
                randomOrder = true;
            } else {
                randomOrder = false;
            }

            // Retrieve images URLs from preferences
            currentUrl = "URL";
            urls = new ArrayList<String>();
            urlIndex = 0;
            // Reads the numbered keys 0000, 0001 and so on, stopping at the first missing one, so
            // a gap in the numbers ends the list. A stored value that is the literal text "null"
            // also ends it.
            while (!currentUrl.equals("null")) {
                // %04d pads the index to four digits, so 7 becomes 0007. Indexes above 9999
                // produce five digits.
                currentUrl = prefs.getString((PrefKeys.combine("URL", String.format("%04d", urlIndex))), "null");
                urlIndex++;
                if (!currentUrl.equals("null")) {
                    urls.add(currentUrl);
                }
            }
            // In this mode urlCount counts only the URLs read from preferences.
            urlCount = urls.size();

            // Build the display order, shuffled if random order is set
            for (int i = 0; i < urlCount; i = i + 1) {
                shuffleOrder.add(i);
            }
            if (randomOrder == true) {
                // Only the order in shuffleOrder is shuffled; urls keeps the order it was read in.
                Collections.shuffle(shuffleOrder, new SecureRandom());
            }

            // Start with the first URL in display order
            if (urlCount > 0) {
                // shuffleOrder[0] is the URL loaded first, so the first 7002 moves on to position
                // 1. With no stored URLs, playUri keeps the intent value and nothing loads,
                // because urls is empty.
                playUri = urls.get(shuffleOrder.get(0));
                urlPosition = 0;
            }
        }

        // Create dialog
        setContentView(R.layout.imageviewer);

        // Get screen display metrics, take into account special heights for Amazon devices
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = screenWidth;
        lp.height = screenHeight;
        String manufacturer = Build.MANUFACTURER;
        String device = Build.DEVICE;
        String model = Build.MODEL;
        if (manufacturer.equals("Amazon")) {
            // A model-prefix table picks the bar height, using 87 when no prefix matches.
            deviceBarHeight = model.startsWith("KFAPW")? 175
                    : model.startsWith("KFTHW")? 168
                    : model.startsWith("KFSOW")? 112
                    : model.startsWith("KFJW")? 130
                    : model.startsWith("KFTT")? 113 : 87;
            // The bar height comes off the longer side and 20 off the shorter one. For example, an
            // 800x1280 portrait screen with 87 becomes 780x1193.
            if (screenHeight > screenWidth) {
                screenHeight = screenHeight - deviceBarHeight;
                screenWidth  = screenWidth - 20;
            } else {
                screenWidth  = screenWidth - deviceBarHeight;
                screenHeight = screenHeight - 20;
            }
        }
        lp.width = screenWidth;
        lp.height = screenHeight;
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Hide the navigation bar on Kindle devices
        if (manufacturer.equals("Amazon") && device.equals("Kindle")) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        // The load tasks scale into these bounds, so they must be set before any load finishes.
        // The first load is started further down.
        targetHeight = screenHeight;
        targetWidth  = screenWidth;
        FrameLayout frame = (FrameLayout) findViewById(R.id.frameLayout);

        // Set up the image view and its touch listener
        imageView = (ImageView) findViewById(R.id.webviewImageDisplay);
        // The background color has alpha 0, so it is fully transparent.
        imageView.setBackgroundColor(0x00ffffff);
        imageView.setLongClickable(true);
        imageView.setClickable(true);

        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Taps are handled on release. The press time recorded on ACTION_DOWN is compared
                // with the release time on ACTION_UP.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Get the X and Y coordinates of the touch event on
                    // the source view
                    float x = event.getX();
                    float y = event.getY();
                    touchDownTime = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    float x = event.getX();
                    float y = event.getY();
                    touchUpTime = System.currentTimeMillis();

                    // Example: a press at 1000 ms released at 2200 ms lasts 1200 ms, a long press
                    // that closes the viewer. A release at 1800 ms is a tap.
                    if ((touchUpTime - touchDownTime) > 1000) {
                        // Long press: stop the display and close
                        handler.removeCallbacks(autoAdvanceRunnable);
                        if (imageView != null) {
                            imageView.setImageResource(0);
                            imageView.setImageDrawable(null);
                        }
                        pendingMessage = Message.obtain(null,3003);
                        if (serviceMessenger != null) {
                            try {
                                serviceMessenger.send(pendingMessage);
                            } catch (RemoteException re) {
                                cancel();
                            }
                        }
                        onStop();
                        cancel();
                    } else if (bitmaps.size() > 0) {
                        // Go to previous or next image if available
                        if (x < screenWidth/3) {
                            // Stepping back below 0 wraps to the last bitmap. An index past the
                            // end is clamped to the last bitmap.
                            if (--currentIndex >= 0) {
                                if (currentIndex >= bitmaps.size()) {
                                    currentIndex = bitmaps.size() - 1;
                                }
                            } else {
                                // Example: with currentIndex 0 and 3 bitmaps, the decrement gives
                                // -1, which wraps to 2.
                                currentIndex = bitmaps.size() - 1;
                            }
                            if (imageView != null) {
                                imageView.setImageResource(0);
                                imageView.setImageDrawable(null);
                            }
                            if (currentIndex >= 0) {
                                imageView.setImageBitmap(bitmaps.get(currentIndex));
                                imageView.invalidate();
                            }
                        } else if (x > screenWidth*2/3) {
                            // Right third of the screen: move to the next bitmap, wrapping to 0
                            // after the last. With screenWidth 1080, taps left of 360 go back and
                            // taps right of 720 go forward. Neither side changes the timer, so the
                            // next tick continues from the index chosen here.
                            if (++currentIndex >= bitmaps.size()) {
                                currentIndex = 0;
                            }
                            if (imageView != null) {
                                imageView.setImageResource(0);
                                imageView.setImageDrawable(null);
                            }
                            imageView.setImageBitmap(bitmaps.get(currentIndex));
                            imageView.invalidate();
                        } else if (autoAdvancing){
                            // Disable auto advance timer
                            handler.removeCallbacks(autoAdvanceRunnable);
                            autoAdvancing = false;
                        } else {
                            // Screen center touch: show the next image
                            pendingMessage = Message.obtain(null, 7004);
                            // With the timer paused, a center tap posts 7004, which shows the next
                            // loaded bitmap and re-arms the timer when the delay is not 0.
                            // Successive center taps therefore alternate between pausing and
                            // resuming.
                            if (replyMessenger != null) {
                                try {
                                    replyMessenger.send(pendingMessage);
                                } catch (RemoteException re) {
                                    onStop();
                                    cancel();
                                }
                            }
                        }
                    }

                    // Reset timers
                    touchDownTime = 0;
                    touchUpTime = 0;
                }
                // Returning true consumes every touch, so the view's own click and long-click
                // handling never runs.
                return true;        // Consumed event
            }
        });

        // Exit if no valid image URL
        if (playUri == null || playUri.length() < 5) {
            // A null URL or one under 5 characters counts as no URL. The service gets 3003 and the
            // dialog closes before any load starts or 3000 is sent.
            pendingMessage = Message.obtain(null,3003);
            if (serviceMessenger != null) {
                try {
                    serviceMessenger.send(pendingMessage);
                } catch (RemoteException re) {
                    onStop();
                    cancel();
                }
            }
            onStop();
            cancel();
            return;
        }

        // Load the first image unless in multicast mode
        if ((urls.size() > 0)  &&  !multicastMode) {
            // In multicast mode no load starts here; images arrive only after the 8001 reply.
            ImageLoadTask imageLoadTask = new ImageLoadTask();
            imageLoadTask.executeTask( new String[] { playUri } );
        }

        // Notify that playback has begun
        pendingMessage = Message.obtain(null, 3000, 0, 0, playUri);
        // 3000 carries playUri as obj. It is sent even when no load started because urls was
        // empty.
        if (serviceMessenger != null) {
            try {
                serviceMessenger.send(pendingMessage);
            } catch (RemoteException re) {
                onStop();
                cancel();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every case ends by returning false, so the key is reported as not consumed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Stop auto advance, clear the image and close
                if (autoAdvancing) {
                    handler.removeCallbacks(autoAdvanceRunnable);
                    autoAdvancing = false;
                }
                if (imageView != null) {
                    imageView.setImageResource(0);
                }
                if (imageView != null) {
                    imageView.setImageDrawable(null);
                }
                pendingMessage = Message.obtain(null,3003);
                if (serviceMessenger != null) {
                    try {
                        serviceMessenger.send(pendingMessage);
                    } catch (RemoteException re) {
                        onStop();
                        cancel();
                    }
                }
                onStop();
                cancel();
                return false;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (bitmaps.size() > 0) {
                    // Wraps to 0 after the last bitmap. For example, index 2 of 3 moves to 0.
                    currentIndex = currentIndex + 1;
                    if (currentIndex >= bitmaps.size()) {
                        currentIndex = 0;
                    }
                    if (imageView != null) {
                        imageView.setImageResource(0);
                        imageView.setImageDrawable(null);
                        imageView.setImageBitmap(bitmaps.get(currentIndex));
                        imageView.invalidate();
                    } else {
                        imageView.setImageBitmap(bitmaps.get(currentIndex));
                        imageView.invalidate();
                    }
                }
                return false;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (bitmaps.size() > 0) {
                    currentIndex = currentIndex - 1;
                    // Stepping back from 0, or from -1 before anything was shown, wraps to the
                    // last index.
                    if (currentIndex < 0) {
                        currentIndex = bitmaps.size() - 1;
                    }
                    if (imageView != null) {
                        imageView.setImageResource(0);
                        imageView.setImageDrawable(null);
                        imageView.setImageBitmap(bitmaps.get(currentIndex));
                        imageView.invalidate();
                    } else {
                        imageView.setImageBitmap(bitmaps.get(currentIndex));
                        imageView.invalidate();
                    }
                }
                return false;
            case KeyEvent.KEYCODE_DPAD_UP:
                // Disable auto advance timer
                if (autoAdvancing) {
                    handler.removeCallbacks(autoAdvanceRunnable);
                    autoAdvancing = false;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Stop auto advance, clear the image and close
                if (autoAdvancing) {
                    handler.removeCallbacks(autoAdvanceRunnable);
                    autoAdvancing = false;
                }
                if (imageView != null) {
                    imageView.setImageResource(0);
                }
                if (imageView != null) {
                    imageView.setImageDrawable(null);
                }
                pendingMessage = Message.obtain(null,3003);
                if (serviceMessenger != null) {
                    try {
                        serviceMessenger.send(pendingMessage);
                    } catch (RemoteException re) {
                        cancel();
                    }
                }
                onStop();
                cancel();
            // Also reached by fall-through from DPAD_DOWN, which has no return of its own. Both
            // paths end with return false.
            default:
                break;
        }
        return false;
    }

    @Override
    public void onStop() {
        // Sends 3003 on every call. The close paths call this method directly, and the dialog also
        // calls it when it stops, so the service can receive 3003 more than once.
        pendingMessage = Message.obtain(null,3003);
        try {
            serviceMessenger.send(pendingMessage);
        } catch (RemoteException re) {
            cancel();
        }

        // Disable auto advance timer, clear image display
        handler.removeCallbacks(autoAdvanceRunnable);
        autoAdvancing = false;
        if (imageView != null) {
            imageView.setImageResource(0);
            imageView.setImageDrawable(null);
            imageView.invalidate();
        }
        super.onStop();
    };

    /**
     * Runs displayDelaySeconds after a 7004 show. It decides whether to show the next image or
     * close, and posts the result so that the handler performs it.
     */
    public Runnable autoAdvanceRunnable = new Runnable() {
        @Override
        public void run() {
            // Show the next image, or stop once all URLs were shown
            if (currentIndex + 1 >= urlNb) {
                // Example: with urlNb 5, a tick that sees currentIndex 4 posts 7005, while one
                // that sees 3 posts 7004.
                pendingMessage = Message.obtain(null,7005);
            } else {
                pendingMessage = Message.obtain(null,7004);
            }
            if (replyMessenger != null) {
                try {
                    replyMessenger.send(pendingMessage);
                } catch (RemoteException re) {
                    onStop();
                    cancel();
                }
            }
        }
    };

    /**
     * Async task to load the bitmap from the served URL
     */
    public class ImageLoadTask extends CancellableTask<String> {

        /**
         * Set by compute and read by onFinished. onFinished does nothing when compute left it
         * null.
         */
        public Bitmap bitmap = null;

        /**
         * Downloads params[0] through downloadBitmap; any further parameters are not used.
         */
        @Override
        public Void compute(String... params) {

            // Retrieve URL from parameters
            bitmap = downloadBitmap(ImageViewerDialog.this, params[0]);
            return null;
        }

        /**
         * Fits the bitmap into targetWidth by targetHeight, keeping its aspect ratio, then appends
         * it and posts 7003 and 7002. A null or zero-sized bitmap leaves both sizes at 0, so
         * nothing is posted and the 7002 chain stops at this URL.
         */
        @Override
        public void onFinished() {

            // Create a scaled image from containing aspect of downloaded one
            int bmWidth = 0;
            int bmHeight = 0;
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                if (width > 0 && height > 0) {
                    if (width > height) {
                        if (targetWidth > targetHeight) {
                            // Landscape image in a landscape target: fit the width first and fall
                            // back to the height. Example, 1600x1200 into 1280x720: the height
                            // 1200*1280/1600 = 960 exceeds 720, so the width becomes 1600*720/1200
                            // = 960 and the height 720. The arithmetic is int, so each quotient is
                            // truncated before Math.round sees it.
                            bmHeight = Math.round((height * targetWidth) / width);
                            if (bmHeight > targetHeight) {
                                bmWidth = Math.round((width * targetHeight) / height);
                                bmHeight = targetHeight;
                            } else {
                                bmWidth = targetWidth;
                            }
                        } else {
                            // Landscape image in a portrait target: the width starts at
                            // targetHeight and the height is height*targetHeight/width. When that
                            // height exceeds targetWidth, both are recomputed with targetWidth as
                            // the height.
                            bmWidth = targetHeight;
                            bmHeight = Math.round((height * targetHeight) / width);
                            if (bmHeight > targetWidth) {
                                bmWidth = Math.round((width * targetWidth) / height);
                                bmHeight = targetWidth;
                            }
                        }
                    } else {
                        // Portrait or square image in a portrait or square target: fit the width,
                        // then check the height. For example, 600x800 into 720x1280 gives a height
                        // of 800*720/600 = 960, within 1280, so the result is 720x960.
                        if (targetWidth <= targetHeight) {
                            bmHeight = Math.round((height * targetWidth) / width);
                            if (bmHeight > targetHeight) {
                                bmWidth = Math.round((width * targetHeight) / height);
                                bmHeight = targetHeight;
                            } else {
                                bmWidth = targetWidth;
                            }
                        } else {
                            // Portrait image in a landscape target uses the same steps as the
                            // landscape-in-portrait branch, starting the width at targetHeight.
                            bmWidth = targetHeight;
                            bmHeight = Math.round((height * targetHeight) / width);
                            if (bmHeight > targetWidth) {
                                bmWidth = Math.round((width * targetWidth) / height);
                                bmHeight = targetWidth;
                            }
                        }
                    }
                }
            }

            // Only a positive size is scaled. The filtered createScaledBitmap returns a new
            // bitmap, and any failure, including running out of memory, is logged and leaves
            // scaledBitmap null.
            if (bmWidth > 0 && bmHeight > 0) {
                Bitmap scaledBitmap = null;
                try {
                    scaledBitmap = Bitmap.createScaledBitmap(bitmap, bmWidth, bmHeight, true);
                } catch (OutOfMemoryError err) {
                    Log.v("eXport-it-ImageViewer", "Scaling bitmmap OutOfMemory " + err);
                } catch (Exception exc) {
                    Log.v("eXport-it-ImageViewer", "Scaling bitmmap Exception " + exc);
                }
                if (scaledBitmap != null) {
                    // Appended after the bitmaps already shown, so existing indexes keep pointing
                    // at the same images.
                    bitmaps.add(scaledBitmap);

                    // Notify that an image was added
                    pendingMessage = Message.obtain(null, 7003);
                    if (replyMessenger != null) {
                        try {
                            replyMessenger.send(pendingMessage);
                        } catch (RemoteException re) {
                        }
                    }
                }

                // Request the next image to load
                pendingMessage = Message.obtain(null,7002);
                // Posted even when scaling failed, so one bad image does not stop the chain. A
                // failed download stops it, because then this whole block is skipped.
                if (replyMessenger != null) {
                    try {
                        replyMessenger.send(pendingMessage);
                    } catch (RemoteException re) {
                    }
                }
            }
        }
    }


    /**
     * Blocking method to download the bitmap from the served URL
     *
     * @param dialog dialog used to open the HTTP connection
     * @param url
     * @return the bitmap we retrieved from the HTTP connection
     */
    public static Bitmap downloadBitmap(ImageViewerDialog dialog, String url) {
        Bitmap retVal = null;

        // A null URL returns null without making a request.
        if (url != null) {
            try {
                InputStream is = dialog.openStream(url);
                if (is != null) {
                    // decodeStream returns null for data it cannot decode. The callers treat that
                    // the same as a failed download.
                    retVal = BitmapFactory.decodeStream(is);
                    is.close();
                } else {
                    Log.v("eXport-it-ImageViewer", "DownloadImage HttpConnection failed ...");

                }
            } catch (IOException ie) {
                Log.v("eXport-it-ImageViewer", "DownloadImage IOException: " + ie);
            } catch (OutOfMemoryError om) {
                Log.v("eXport-it-ImageViewer", "DownloadImage OutOfMemoryError: " + om);
            } catch (Exception ex) {
                Log.v("eXport-it-ImageViewer", "DownloadImage Exception: " + ex);
            }
        }
        return retVal;
    }


    /**
     * Opens HttpConnection to given URL and passes InputStream to calling method
     *
     * @param url, identifies URL to access with HttpConnection
     * @return, InputStream received from the HttpConnection
     */
    public final InputStream openStream(String url) {
        InputStream stream = null;
        HttpURLConnection connection = null;

        URL urlLoc = null;
        try {
            // A malformed URL gives a null return instead of an exception.
            urlLoc = new URL(url);
        } catch (MalformedURLException me) {
            urlLoc = null;
        }

        if (urlLoc != null) {
            try {
                connection = (HttpURLConnection) urlLoc.openConnection();

                connection.setAllowUserInteraction(false);
                // Redirects are not followed, and the connect and the read each time out after
                // 3000 ms.
                connection.setInstanceFollowRedirects(false);
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(3000);
                // HttpURLConnection throws an IOException here for error statuses of 400 and
                // above, which becomes a null return. The caller closes the stream it receives.
                stream = connection.getInputStream();
            } catch (IOException ie) {
                stream = null;
            }
        }
        return stream;
    }


    /**
     * Async task to load the bitmap from the served URL
     */
    public class ImageDownloadTask extends CancellableTask<String> {

        /**
         * Besides compute, MulticastReceiveTask also sets this field directly with a decoded
         * frame. onFinished scales and appends whatever bitmap is here.
         */
        public Bitmap bitmap = null;

        @Override
        public Void compute(String... params) {

            // Retrieve URL from parameters
            bitmap = downloadBitmap(ImageViewerDialog.this, params[0]);
            return null;
        }

        /**
         * Same sizing and posting as ImageLoadTask.onFinished, except that scaling failures are
         * not logged. In multicast mode shuffleOrder is empty, so the 7002 posted here loads
         * nothing.
         */
        @Override
        public void onFinished() {

            // Create a scaled image from containing aspect of downloaded one
            int bmWidth = 0;
            int bmHeight = 0;
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                if (width > 0 && height > 0) {
                    if (width > height) {
                        if (targetWidth > targetHeight) {
                            bmHeight = Math.round((height * targetWidth) / width);
                            if (bmHeight > targetHeight) {
                                bmWidth = Math.round((width * targetHeight) / height);
                                bmHeight = targetHeight;
                            } else {
                                bmWidth = targetWidth;
                            }
                        } else {
                            bmWidth = targetHeight;
                            bmHeight = Math.round((height * targetHeight) / width);
                            if (bmHeight > targetWidth) {
                                bmWidth = Math.round((width * targetWidth) / height);
                                bmHeight = targetWidth;
                            }
                        }
                    } else {
                        if (targetWidth <= targetHeight) {
                            bmHeight = Math.round((height * targetWidth) / width);
                            if (bmHeight > targetHeight) {
                                bmWidth = Math.round((width * targetHeight) / height);
                                bmHeight = targetHeight;
                            } else {
                                bmWidth = targetWidth;
                            }
                        } else {
                            bmWidth = targetHeight;
                            bmHeight = Math.round((height * targetHeight) / width);
                            if (bmHeight > targetWidth) {
                                bmWidth = Math.round((width * targetWidth) / height);
                                bmHeight = targetWidth;
                            }
                        }
                    }
                }
            }

            if (bmWidth > 0 && bmHeight > 0) {
                Bitmap scaledBitmap = null;
                try {
                    scaledBitmap = Bitmap.createScaledBitmap(bitmap, bmWidth, bmHeight, true);
                } catch (OutOfMemoryError err) {

                } catch (Exception exc) {

                }
                if (scaledBitmap != null) {
                    // Each frame adds a bitmap, but 7003 only shows it if nothing was shown yet.
                    // Later frames are reached by timer ticks or navigation.
                    bitmaps.add(scaledBitmap);

                    // Notify that an image was added
                    pendingMessage = Message.obtain(null, 7003);
                    if (replyMessenger != null) {
                        try {
                            replyMessenger.send(pendingMessage);
                        } catch (RemoteException re) {
                        }
                    }
                }

                // Request the next image to load
                pendingMessage = Message.obtain(null,7002);
                if (replyMessenger != null) {
                    try {
                        replyMessenger.send(pendingMessage);
                    } catch (RemoteException re) {
                    }
                }
            }
        }
    }

    /**
     * Async task to request the multicast image stream from the server.
     */
    public class ImageRequestTask extends CancellableTask<String> {

         /**
          * Default to channel 0 and "Image1" when no parameter is passed.
          */
         public String  imageName = "Image1";      // Default is first image
         /**
          * Inside the task this field hides the outer static channel.
          */
         public int     channel = 0;
         public HttpURLConnection connection = null;
         public String  responseBody    = "";
         public int responseCode = 0;

         @Override
         public Void compute(String... params) {
             String line;

             // Retrieve multicast channel from parameters
             if (params.length > 0) {
                 // Expects "0", "1" or "2". Both arrays are indexed with this value before the
                 // request is built.
                 channel = Integer.parseInt(params[0]);
                 String multicastIP = multicastAddresses[channel];
                 // Maps multicast index 0 to 2 onto channelNames entries 7 to 9, for example 1
                 // becomes "Image2".
                 imageName = channelNames[channel+7];
             }
             // Send request
             try {
                 // Example: channel 1 with the default host and port requests the ImageM path with
                 // query chan=1&name=Image2.
                 URL url = new URL("http://" + host + ":" + port + "/ImageM?chan=" + channel + "&name=" + imageName);
                 connection = (HttpURLConnection) url.openConnection();

                 if (connection != null) {
                     connection.setRequestMethod("GET");
                     connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                     connection.setDoOutput(false);
                     connection.setDoInput(true);

                     // Any status other than 200 posts 8002 with no arguments, which sends 3003
                     // and closes the dialog.
                     responseCode = connection.getResponseCode();
                     if (connection.getResponseCode() != 200) {
                         pendingMessage = Message.obtain(null, 8002);
                         if (replyMessenger != null) {
                             try {
                                 replyMessenger.send(pendingMessage);
                             } catch (RemoteException re) {
                             }
                         }
                     } else {
                         // RC 200, retrieve response
                         Map<String, List<String>> headerFields = connection.getHeaderFields();
                         // When headers are present, the body is read line by line and the reply
                         // is 8001, with the status as arg1, the channel as arg2 and the body as
                         // obj. Null headers post 8002 instead.
                         if (headerFields != null) {
                             responseHeaders = "";
                             // Builds text such as "Content-Type: [text/plain]|Content-Length:
                             // [5]". The HTTP status line may appear under a null key.
                             for (Map.Entry<String, List<String>> header : headerFields.entrySet()) {
                                 if (responseHeaders.length() > 0) {
                                     responseHeaders = responseHeaders + "|" + header.getKey() + ": ";
                                 } else {
                                     responseHeaders = responseHeaders + header.getKey() + ": ";
                                 }
                                 responseHeaders = responseHeaders + header.getValue();
                             }
                             try {
                                 BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                                 StringBuilder responseStringBuilder = new StringBuilder();
                                 while ((line = bufferedReader.readLine()) != null) {
                                     responseStringBuilder.append(line + "\n");
                                 }
                                 bufferedReader.close();
                                 responseBody = responseStringBuilder.toString();
                             } catch (FileNotFoundException exc) {
                                 // A missing body is only logged, and 8001 still goes out with
                                 // whatever responseBody holds.
                                 Log.v("eXport-it-ImageViewer", "SendImageRequest Get file not found  " + exc.toString());
                             }

                             // HTTP request complete, notify back with the response
                             pendingMessage = Message.obtain(null, 8001, responseCode, channel, responseBody);
                             if (replyMessenger != null) {
                                 try {
                                     replyMessenger.send(pendingMessage);
                                 } catch (RemoteException re) {
                                 }
                             }
                         } else {
                             // Empty headers
                             pendingMessage = Message.obtain(null, 8002, responseCode, channel, responseBody);
                             if (replyMessenger != null) {
                                 try {
                                     replyMessenger.send(pendingMessage);
                                 } catch (RemoteException re) {
                                 }
                             }
                         }
                     }
                 }
             } catch (Exception exc) {
                 // Other failures are only logged. In that case neither 8001 nor 8002 is posted,
                 // so no receiver starts.
                 Log.v("eXport-it-ImageViewer", "SendImageRequest Exception " + exc.toString());
                 if (connection != null) {
                     connection.disconnect();
                 }
             }
             return null;
         }
    }


    /**
     * Async task to receive the multicast images streamed from the service.
     */
    public class MulticastReceiveTask extends CancellableTask<String> {

        /**
         * Datagrams longer than this are truncated on receive, so a frame must fit in 32768 bytes
         * to decode whole.
         */
        public int     bufferSize = 32768;                 // Receive buffer size
        public InetAddress multicastGroup = null;
        public MulticastSocket socket = null;
        public String address = "";
        /**
         * Markers of 13 and 12 bytes compared with the start of each received buffer.
         */
        public byte[] startStreamBytes = "START_STREAM ".getBytes(Charset.forName("UTF-8"));
        public byte[] stopStreamBytes = "STOP_STREAM ".getBytes(Charset.forName("UTF-8"));
        /**
         * Holds the last decoded frame. A failed decode sets it to null, and a stop marker only
         * passes it on when it is not null.
         */
        public Bitmap   mediaFramebitmap = null;

        @Override
        public Void compute(String... addresses) {
            // Loop flag set to the length of the last packet, or to 0 after an error. The loop
            // therefore runs until an empty datagram or a failed receive.
            int     receivePacket = 1;
            int     rcvLength;

            byte[] buffer;

            if (addresses.length > 0) {
                address = addresses[0];
                try {
                    multicastGroup = InetAddress.getByName(address);
                } catch (UnknownHostException uhe) {
                    multicastGroup = null;
                }
                buffer = new byte[bufferSize];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                // An address that did not resolve skips the socket entirely and goes straight to
                // the final 7005.
                if (multicastGroup != null) {
                    // Setup mulicast socket to receive multicasts
                    try {
                        // Binds port 27192 and waits at most 4000 ms for each receive. A timeout
                        // throws, is caught inside the loop, and ends it.
                        socket = new MulticastSocket(27192);
                        socket.setSoTimeout(4000);
                        socket.joinGroup(multicastGroup);

                        // Receive multicast UDP packets, stop on an empty packet or an error
                        while (receivePacket > 0) {
                            try {
                                socket.receive(packet);
                                rcvLength = packet.getLength();
                                receivePacket = rcvLength;
                            } catch (Exception exc) {
                                Log.v("eXport-it-ImageViewer", "receiveMulticast " + " " + address + " Exception " + exc.toString());
                                receivePacket = 0;
                                rcvLength=0;
                            }
                            // Only packets with data are examined; a zero-length packet ends the
                            // loop without any further work.
                            if (rcvLength > 0) {
                                String receivedIp = packet.getAddress().getHostAddress();
                                byte[] receivedData = packet.getData();
                                // Markers match as prefixes, so any bytes after them are ignored.
                                byte[] receivedStart = Arrays.copyOfRange(receivedData, 0, startStreamBytes.length);
                                if (Arrays.equals(receivedStart, startStreamBytes)) {
                                    // Start of stream marker, nothing to decode
                                    continue;
                                }
                                byte[] receivedStop = Arrays.copyOfRange(receivedData, 0, stopStreamBytes.length);
                                if (Arrays.equals(receivedStop, stopStreamBytes)) {
                                    // End of stream marker
                                    if (mediaFramebitmap != null) {
                                        // Wraps the last decoded frame in a new ImageDownloadTask,
                                        // with its bitmap set here rather than downloaded, and
                                        // posts it on the task's handler as a CancelRunnable.
                                        ImageDownloadTask mcastTask = new ImageDownloadTask();
                                        mcastTask.bitmap = mediaFramebitmap;
                                        mcastTask.handler.post(new CancelRunnable(mcastTask, 0));
                                    }
                                } else {
                                    // Decode the received frame into a bitmap
                                    ByteArrayInputStream byteStream = null;
                                    try {
                                        // Decodes only the bytes received in this packet, from
                                        // offset for length, as one complete image per datagram.
                                        byte[] data = packet.getData();
                                        int offset = packet.getOffset();
                                        int length = packet.getLength();

                                        byteStream = new ByteArrayInputStream(data, offset, length);
                                        InputStream dis = new DataInputStream(byteStream);
                                        try {
                                            // Replaces the previous frame even when the result is
                                            // null because the bytes could not be decoded.
                                            mediaFramebitmap = BitmapFactory.decodeStream(dis);
                                        } catch (Exception exc) {
                                            Log.v("eXport-it-ImageViewer", "receiveMulticast " + " Bitmap decodeStream " + exc.toString());
                                        }
                                        dis.close();
                                    } catch (Exception exc) {

                                    }
                                }
                            }
                        }
                        // Reached only when the loop ends normally. An exception thrown by
                        // joinGroup or an earlier call skips this line.
                        socket.leaveGroup(multicastGroup);
                    } catch (IOException iox) {
                        Log.v("eXport-it-ImageViewer", "receiveMulticast Received IOException " + iox.toString());
                    } catch (Exception exc) {
                        Log.v("eXport-it-ImageViewer", "receiveMulticast Received Exception " + exc.toString());
                    } finally {
                        // Closing the socket also leaves the group
                        if (socket != null) {
                            socket.close();
                        }
                    }
                }
            }
            // Posted however the receive ends, including when the group address did not resolve,
            // so the dialog closes once the stream stops.
            pendingMessage = Message.obtain(null, 7005);
            if (replyMessenger != null) {
                try {
                    replyMessenger.send(pendingMessage);
                } catch (RemoteException re) {
                }
            }
            return null;
        }
    }
};
