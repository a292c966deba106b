/*
 * Full-screen video player activity that builds an ExoPlayer either for a playlist read from
 * shared preferences or for a UDP multicast stream on channel 1, 2 or 3, and drives it through a
 * PlaybackControlView. On first creation, onCreate reads the launching intent. In playlist mode it
 * parses the stored URL, duration and subtitle entries into parallel lists indexed by playlist
 * position, optionally shuffles them together, then builds the media items, load control, track
 * selector and player, and wires up the controller. The controller and other senders return
 * commands as Messages to PlaybackHandler through messenger; these seek, toggle pause, switch
 * audio tracks or finish the activity. The listeners keep currentIndex, currentTitle and
 * currentDuration in step with the player's window index. stopPlayback releases the player and
 * finishes the activity; the back key, playback end or idle, onStop on newer APIs, onNewIntent and
 * onDestroy all go through it.
 */
package com.lorvivan.exportitcli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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

import androidx.appcompat.app.AppCompatActivity;

import com.lorvivan.exportitcli.R;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.audioplayer.AppState;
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
import com.google.android.exoplayer2.text.Cue;

import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.UdpDataSource;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import n2.p_2;

public class VideoPlayerActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * urls, subtitleUrls, titles, durationTexts and durations are parallel lists: entry i of each
	 * belongs to playlist item i, and i is also the player's window index, because the media items
	 * are built in list order.
	 */
	public ArrayList<String> urls = new ArrayList<String>();
	/**
	 * The shuffled lists are filled only while shuffling in onCreate, and then replace the
	 * matching main lists.
	 */
	public ArrayList<String> shuffledUrls = new ArrayList<String>();
	public ArrayList<String> subtitleUrls = new ArrayList<String>();
	public ArrayList<String> shuffledSubtitleUrls = new ArrayList<String>();
	public ArrayList<String> titles = new ArrayList<String>();
	public ArrayList<String> shuffledTitles = new ArrayList<String>();
	public ArrayList<String> durationTexts = new ArrayList<String>();
	public ArrayList<Long> durations = new ArrayList<Long>();
	public ArrayList<String> shuffledDurationTexts = new ArrayList<String>();
	public ArrayList<Long> shuffledDurations = new ArrayList<Long>();
	/**
	 * Both values are in milliseconds; totalDuration is the sum of every parsed duration and is
	 * the denominator passed to setPlaylistProgress.
	 */
	public long currentDuration = 0;
	public long totalDuration = 0;
	/**
	 * In playlist mode this equals urls.size() after onCreate; PlaybackHandler and playNext check
	 * item indexes against it.
	 */
	public int urlCount = 0;
	public int currentIndex = 0;
	public int durationCount = 0;
	public ArrayList<Integer> shuffleOrder = new ArrayList<Integer>();
	/**
	 * Reused as the read position while walking the numbered preference keys, and first holds the
	 * ATRANDOM preference.
	 */
	public int counter = 0;
	public boolean shuffle = false;
	public String prefValue = "";
	public String currentUrl;
	/**
	 * Taken from the intent extra "MESSENGER" and static, so every instance shares it; it receives
	 * message 2000 when a playlist starts and message 2003 from onStop and onDestroy.
	 */
	public static Messenger serviceMessenger;

	public int channelNb = 0;
	/**
	 * Indexed by channel minus one, so channel 1 uses the first address and channel 3 the last.
	 */
	public static String mcastAddresses[] = {"239.255.147.111", "239.255.147.112", "239.255.147.113" };
	public static int mcastChannel;

	public String fileBaseName = "";
	public String durationText = "0";
	public String subtitleText = "";

	public SimpleExoPlayer player = null;
	public PlayerView playerView;
	public SubtitleView subtitleView = null;
	public FrameLayout rootLayout = null;

	public List<MediaItem> mediaItems;
	public DefaultTrackSelector trackSelector;
	/**
	 * Only savePlaybackState and the player setup write this; it records the player's
	 * play-when-ready flag at save time.
	 */
	public boolean playWhenReady;

	public PlaybackControlView controller = null;
	/**
	 * Holds the window index last adopted by a track change or by a playlist-change transition;
	 * onTracksChanged compares the player's window index against it to detect a finished seek.
	 */
	public int lastTrackIndex = 0;
	public boolean controllerVisible = false;

	public List<String> audioTrackLabels = new ArrayList<String>();
	public List<String> textTrackLabels = new ArrayList<String>();
	public int audioTrackIndex = 0;

	public String currentTitle = "";
	/**
	 * Set to true before each seek by playNext and by messages 7011 and 7013. While it is true,
	 * onMediaItemTransition ignores transitions, and the next onTracksChanged that reports a new
	 * window adopts that index and clears the flag.
	 */
	public boolean seeking = false;
	/**
	 * Guards the intent and preference parsing so it runs only once per instance.
	 */
	public boolean initialized = false;
	public Boolean leftToRight = true;
	public int screenHeight, screenWidth;
	public DataSource.Factory mediaSourceFactory;
	public Intent intent;
	public Context appContext;
	public SharedPreferences prefs;
	public boolean mcastMode = false;

	/**
	 * Releases the player after saving its state, then finishes the activity. A second call skips
	 * the release because player is already null, and only calls finish again.
	 */
	public void stopPlayback() {
		if (player != null) {
			savePlaybackState();
			player.release();
			player = null;
			mediaItems = Collections.emptyList();
			trackSelector = null;
		}
		finish();
	}

	/**
	 * The only state kept is playWhenReady; the item index and clamped position are read into
	 * locals here.
	 */
	public final void savePlaybackState() {
		if (player != null) {
			playWhenReady = player.getPlayWhenReady();
			int currentItemIndex = player.getCurrentWindowIndex();
			long currentPosition = Math.max(0, player.getContentPosition());
		}
	}

	/**
	 * Built when the activity is constructed, so PlaybackHandler binds to the constructing
	 * thread's looper. It is handed to the controller and placed in the intent as
	 * "VPLAYERMESSENGER".
	 */
	public final Messenger messenger = new Messenger(new PlaybackHandler());


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		intent = getIntent();

		// The screen size is read once here and copied into the window layout params below.
		appContext.getResources();
		WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;

		final Activity thisActivity = AppState.activity;

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displaymetrics);

		int orientation = appContext.getResources().getConfiguration().orientation;

		params.copyFrom(getWindow().getAttributes());
		params.width = screenWidth;
		params.height = screenHeight;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		final String MANUFACTURER = Build.MANUFACTURER;
		final String DEVICE = Build.DEVICE;
		final String MODEL = Build.MODEL;

		// On devices reporting this manufacturer and device, the navigation bar is also hidden, on
		// top of the full-screen flag.
		if (MANUFACTURER.equals("Amazon") && DEVICE.equals("Kindle")) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}

		if(! initialized) {
			// The playURI extra starts as a one-entry list. Multicast mode keeps it; playlist mode
			// replaces it with the stored URLs.
			currentUrl = intent.getStringExtra("playURI");
			urls = new ArrayList<String>();
			urlCount = 0;
			urls.add(currentUrl);
			urlCount++;

			Bundle extras = intent.getExtras();
			serviceMessenger = (Messenger) extras.get("MESSENGER");
			int urlNb = extras.getInt("urlNb");
			boolean localServer = extras.getBoolean("LOCALSERVER");
			String extStorageDir = intent.getStringExtra("ExtStorageDir");

			// Puts the messenger into this activity's copy of the intent.
			intent.putExtra("VPLAYERMESSENGER", messenger);

			// Multicast mode , on specified channel
			mcastChannel = extras.getInt("MCAST_CHANNEL");
			channelNb = mcastChannel;

			// Only channels 1 to 3 select multicast mode, matching the three entries of
			// mcastAddresses; any other value, including a missing extra, reads as 0 and uses the
			// stored playlist.
			if (mcastChannel > 0 && mcastChannel < 4) {
				mcastMode = true;
				Log.v("eXport-it-VideoPlayer", "VideoPlayer on Mcast Channel " + mcastChannel);
			}
			else {
				prefs = appContext.getSharedPreferences("eXport-itClientVideo", MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				counter = 0;
				shuffle = false;
				// A positive ATRANDOM value turns on shuffling; the L2R value defaults to 1, so
				// leftToRight is true unless the stored value is 0 or less.
				counter = prefs.getInt("ATRANDOM", 0);
				if (counter > 0) shuffle = true;
				if (prefs.getInt("L2R", 1) > 0) leftToRight = true;
				else leftToRight = false;

				prefValue = "URL";
				urls = new ArrayList<String>();
				urlCount = 0;
				subtitleUrls = new ArrayList<String>();
				titles = new ArrayList<String>();
				durationTexts = new ArrayList<String>();
				durations = new ArrayList<Long>();
				counter = 0;
				// Reads URL0000, URL0001 and so on until the first missing key, so a gap ends the
				// list; for counter 7 the key is "URL0007".
				while (!prefValue.equals("null")) {
					String key = "URL" + String.format("%04d", counter);
					prefValue = prefs.getString(key, "null");
					counter++;
					if (!prefValue.equals("null")) {

						urls.add(prefValue);

						// The title is the last path segment, without its extension, URL-decoded;
						// for ".../My%20Movie.mp4", the base name "My%20Movie.mp4" has its last
						// dot at 8, becomes "My%20Movie", and decodes to "My Movie".
						fileBaseName = prefValue.substring(prefValue.lastIndexOf('/') + 1);
						int lastDot = fileBaseName.lastIndexOf(".");
						// The extension is cut only when the last dot is past index 1, so "a.mp4"
						// keeps its extension and stays "a.mp4".
						if (lastDot > 1) fileBaseName = fileBaseName.substring(0, lastDot);
						String title;
						try {
							title = URLDecoder.decode(fileBaseName, "UTF-8");
						} catch (final UnsupportedEncodingException ignored) {
							title = "";
							Log.v("eXport-it-VideoPlayer", "URLdecoder Unsupported Encoding");
						}

						currentTitle = title;
						titles.add(currentTitle);
					}
				}
				// Durations are stored as h:m:s[.ms], m:s[.ms], s.ms or plain milliseconds
				durationText = "0";
				counter = 0;
				// Reads DURATION0000 onward until the first missing key; every key found adds one
				// entry, even when parsing yields 0, so durations stay aligned with the keys.
				while (!durationText.equals("null")) {
					String key = "DURATION" + String.format("%04d", counter);
					durationText = prefs.getString(key, "null");
					counter++;
					Long duration = 0L;
					if (!durationText.equals("null")) {
						// Texts with colons need at most three fields; a text with four or more
						// fields is stored as duration 0. Any non-numeric field counts as 0.
						if (durationText.contains(":")) {
							String[] split = durationText.split(":");
							if (split.length <= 3) {
								int hrs = 0, mins = 0, secs = 0, millis = 0;
								// Example: "1:02:03.5" splits into "1", "02" and "03.5"; the
								// seconds become 3 and the fraction digits 5. The duration is
								// (3600 + 120 + 3) * 1000 + 5 = 3723005, so the fraction digits
								// are added as a plain millisecond count.
								if (split.length > 2) {
									String split_hrs = split[0];
									String split_mins = split[1];
									String split_secs = split[2];
									if (split[2].contains(".")) {
										String[] breakup = split[2].split("\\.");
										split_secs = breakup[0];
										String split_millis = breakup[1];
										if (isNumeric(split_millis))
											millis = Integer.parseInt(split_millis);
									}

									if (isNumeric(split_hrs)) hrs = Integer.parseInt(split_hrs);
									if (isNumeric(split_mins)) mins = Integer.parseInt(split_mins);
									if (isNumeric(split_secs)) secs = Integer.parseInt(split_secs);
									duration = hrs * 3600L + mins * 60L + secs;
									duration *= 1000L;
									duration += millis;
								} else if (split.length > 1) {
									String split_mins = split[0];
									String split_secs = split[1];
									if (split[1].contains(".")) {
										String[] breakup = split[1].split("\\.");
										split_secs = breakup[0];
										String split_millis = breakup[1];
										if (isNumeric(split_millis))
											millis = Integer.parseInt(split_millis);
									}
									if (isNumeric(split_mins)) mins = Integer.parseInt(split_mins);
									if (isNumeric(split_secs)) secs = Integer.parseInt(split_secs);
									duration = mins * 60L + secs;
									duration *= 1000L;
									duration += millis;
								}
							}
						} else {
							// A text without colon or dot is taken as milliseconds, for example
							// "90000"; when it fails to parse, the duration is 0.
							if (!durationText.contains(".")) {
								try {
									duration = Long.parseLong(durationText);
								} catch(Exception e) {
									duration = 0L;
								}
							} else {
								// Example: "12.250" gives 12 * 1000 + 250 = 12250.
								int secs = 0, millis = 0;
								String[] breakup = durationText.split("\\.");
								String split_secs = breakup[0];
								String split_millis = breakup[1];
								if (isNumeric(split_secs)) secs = Integer.parseInt(split_secs);
								if (isNumeric(split_millis)) millis = Integer.parseInt(split_millis);
								duration = secs * 1000L;
								duration += millis;
							}
						}
						durationTexts.add(durationText);
						durations.add(duration);
					}
				}
				// Example: durations 60000, 90000 and 30000 give a totalDuration of 180000.
				totalDuration = 0L;
				for(int i=0; i < durations.size(); i++)
					totalDuration +=durations.get(i);
				subtitleText = "";
				counter = 0;
				// Reads SUBTITLE0000 onward until the first missing key, in the same way as the
				// URLs.
				while (!subtitleText.equals("null")) {
					String key = "SUBTITLE" + String.format("%04d", counter);
					subtitleText = prefs.getString(key, "null");
					counter++;
					if (!subtitleText.equals("null")) {
						subtitleUrls.add(subtitleText);
					}
				}
				urlCount = urls.size();
				durationCount = durations.size();
				int subtitleCount = subtitleUrls.size();
				// Shuffles only when the URL, duration and subtitle counts match, because the same
				// permutation indexes every list; with any mismatch the stored order is kept.
				if (shuffle && (urlCount == durationCount) && (urlCount == subtitleCount)) {
					shuffleOrder = new ArrayList<>();
					for (int i = 0; i < urlCount; i++) {
						shuffleOrder.add(i);
					}
					// Example: with 3 items the order might become 2, 0, 1, so the new first item
					// is old item 2 in every list, and titles stay paired with their URLs.
					Collections.shuffle(shuffleOrder, new SecureRandom());
					shuffledUrls = new ArrayList<String>();
					shuffledSubtitleUrls = new ArrayList<String>();
					shuffledTitles = new ArrayList<String>();
					shuffledDurationTexts = new ArrayList<String>();
					shuffledDurations = new ArrayList<Long>();
					for (int i = 0; i < shuffleOrder.size(); i++) {
						shuffledUrls.add(urls.get(shuffleOrder.get(i)));
						shuffledTitles.add(titles.get(shuffleOrder.get(i)));
						shuffledSubtitleUrls.add(subtitleUrls.get(shuffleOrder.get(i)));
						shuffledDurationTexts.add(durationTexts.get(shuffleOrder.get(i)));
						shuffledDurations.add(durations.get(shuffleOrder.get(i)));
					}
					if (urlCount > 0) {
						urls = shuffledUrls;
						titles = shuffledTitles;
						subtitleUrls = shuffledSubtitleUrls;
						durationTexts = shuffledDurationTexts;
						durations = shuffledDurations;
						currentIndex = 0;
					}
				}

				// Playback starts at the first list entry; with no stored URLs, currentUrl keeps
				// the playURI extra from the intent.
				if (urlCount > 0) {
					currentUrl = urls.get(0);
					if (subtitleUrls.size() > 0) {
						String subtitleUrl = subtitleUrls.get(0);
					}
					currentIndex = 0;
					if (durations.size() > 0)
						currentDuration = durations.get(currentIndex);
				}
			}
			initialized = true;
		}


		if (! mcastMode) {

			// Tells the service which URL starts, before the player is built; a RemoteException is
			// dropped silently.
			Message msg = Message.obtain(null, 2000, 0, 0, currentUrl);
			try {
				serviceMessenger.send(msg);
			} catch (RemoteException e) {
			}

			if(currentUrl.length() < 5) Log.v("eXport-it-VideoPlayer", "playURI is certainly too short : " + currentUrl);
			currentIndex = 0;
			if (titles.size() > 0)
				currentTitle = titles.get(0);

			if (durations.size() > 0)
				currentDuration = durations.get(0);

			List<String> vidURLs = urls;
			List<String> vidSubURLs = subtitleUrls;

			ArrayList<MediaItem> mediaItems = new ArrayList<>();
			if (vidURLs == null) {
				vidURLs = new ArrayList<>();
			}
			if (vidSubURLs == null) {
				vidSubURLs = new ArrayList<>();
			}
			// Media items are built only when there is exactly one subtitle entry per URL;
			// otherwise the list stays empty, the message below is logged and the player gets no
			// items.
			if (vidSubURLs.size() == vidURLs.size()) {
				for (int i = 0; i < vidURLs.size(); ++i) {
					// Build the MediaItem
					MediaItem.Builder builder;
					// A subtitle entry longer than 5 characters is attached as a SubRip
					// side-loaded subtitle; a shorter entry means no subtitle.
					if (vidSubURLs.get(i).length() > 5) {
						Uri subUri = Uri.parse(vidSubURLs.get(i));
						MediaItem.Subtitle subtitle =
								new MediaItem.Subtitle(subUri, "application/x-subrip", null);
						List<MediaItem.Subtitle> subtitles = new ArrayList<MediaItem.Subtitle>();
						subtitles.add(subtitle);
						builder = new MediaItem.Builder();
						builder.setUri(vidURLs.get(i));
						builder.setSubtitles(subtitles);
					} else {
						builder = new MediaItem.Builder();
						builder.setUri(vidURLs.get(i));
						// Without a subtitle, the item gets this explicit MIME type instead.
						builder.mimeType = "application/vnd.ms-sstr+xml";
					}
					mediaItems.add(builder.build());
				}
			}
			this.mediaItems = mediaItems;
			if (mediaItems.isEmpty()) {
				Log.v("eXport-it-VideoPlayer", "MediaItem table is EMPTY!!!");
			}

			// A data source factory that already exists is reused; otherwise it is built over
			// DefaultHttpDataSourceFactory.
			if (mediaSourceFactory == null) {
				mediaSourceFactory = new DefaultDataSourceFactory(appContext, new DefaultHttpDataSourceFactory());
			}

			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			AudioAttributes audioAttributes = new AudioAttributes(3, 0, 1, 1, null);

			p_2 mDefaultRenderersFactory = new p_2();

			Assertions.checkState(true);
			// The buffer sizes are in milliseconds: 10 to 20 seconds buffered, with 2.5 seconds
			// needed to start and 5 seconds after a rebuffer.
			int mMinBufferMs = 10000;
			int mMaxBufferMs = 20000;
			int mBufferForPlaybackMs = 2500;
			int mBufferForPlaybackAfterRebufferMs = 5000;

			// These checks throw when the limits are inconsistent; the values above satisfy all
			// five (2500 and 5000 are at least 0, 10000 is at least both, and 20000 is at least
			// 10000).
			DefaultLoadControl.assertGreaterOrEqual(mBufferForPlaybackMs, 0, "bufferForPlaybackMs", "0");
			DefaultLoadControl.assertGreaterOrEqual(mBufferForPlaybackAfterRebufferMs, 0, "bufferForPlaybackAfterRebufferMs", "0");

			DefaultLoadControl.assertGreaterOrEqual(mMinBufferMs, mBufferForPlaybackMs,
					"minBufferMs", "bufferForPlaybackMs");
			DefaultLoadControl.assertGreaterOrEqual(mMinBufferMs, mBufferForPlaybackAfterRebufferMs,
					"minBufferMs", "bufferForPlaybackAfterRebufferMs");
			DefaultLoadControl.assertGreaterOrEqual(mMaxBufferMs, mMinBufferMs,
					"maxBufferMs", "minBufferMs");

			Assertions.checkState(true);

			// The allocator trims on reset and hands out 64 KiB segments.
			DefaultAllocator allocator = new DefaultAllocator(true,65536);

			DefaultLoadControl mDefaultLoadControl = null;

			mDefaultLoadControl = new DefaultLoadControl(allocator, mMinBufferMs, mMaxBufferMs, mBufferForPlaybackMs, mBufferForPlaybackAfterRebufferMs, -1, false,0,false );

			DefaultRenderersFactory mExtensionRendererMode = new DefaultRenderersFactory(VideoPlayerActivity.this);
			mExtensionRendererMode.extensionRendererMode = 2;

			AdaptiveTrackSelection.Factory mTrackSelectionFactory = new AdaptiveTrackSelection.Factory();

			// Kept in a field so message 7010 can read its mapped track info and replace its
			// parameters.
			trackSelector = new DefaultTrackSelector(this, mTrackSelectionFactory);

			new DefaultTrackSelector.ParametersBuilder(this).build();

			playWhenReady = true;


			DataSource.Factory mediaDataSourceFactory;
			mediaDataSourceFactory = mediaSourceFactory;

			ProgressiveMediaSource.Factory progressiveFactory = new ProgressiveMediaSource.Factory(mediaDataSourceFactory);

			// The builder's media source factory and load control are set directly on it, then
			// build runs once; the assertions check that build has not run yet.
			SimpleExoPlayer.Builder playerBuilder = new SimpleExoPlayer.Builder(this, mExtensionRendererMode);
			Assertions.checkState(!playerBuilder.buildCalled);

			playerBuilder.mediaSourceFactory = progressiveFactory;

			Assertions.checkState(!playerBuilder.buildCalled);
			playerBuilder.loadControl = mDefaultLoadControl;

			playerBuilder.setTrackSelector(trackSelector);

			player = playerBuilder.build();

			PlayerStateListener stateListener = new PlayerStateListener();
			// This listener keeps currentIndex in step after seeks and ends the activity when
			// playback ends or goes idle.
			player.player.addEventListener(stateListener);

			// The player's own shuffle stays off because shuffling has already been done by
			// permuting the lists; this keeps window index i equal to list index i.
			player.setShuffleModeEnabled(false);
			player.setRepeatMode(0);
			player.addAnalyticsListener(new AnalyticsListener() {
				@Override
				public void onMediaItemTransition(AnalyticsListener.EventTime eventTime, MediaItem mediaItem, int transitionReason) {
					if (mediaItem != null) {
						if (!seeking) {
							// On a transition with reason 1, the next list entry becomes current
							// and the controller is refreshed; the durations size check stops the
							// index from running past the lists.
							if (transitionReason == 1) {
								currentIndex++;
								if (currentIndex < durations.size()) {
									currentDuration = durations.get(currentIndex);
									currentUrl = urls.get(currentIndex);
									currentTitle = titles.get(currentIndex);
									if (controller != null) {
										controller.setCurrentItem(currentIndex, currentTitle, currentDuration);
										long progress = 0;
										controller.setProgress(0L, currentDuration);
										controller.setTitle(currentTitle);
										// The playlist progress is the sum of the durations before
										// the current item; with durations 60000, 90000 and 30000
										// and currentIndex 2, it is 150000 of 180000.
										if (durations.size() > 1) {
											progress = 0;
											for (int i = 0; i < currentIndex; i++)
												progress += durations.get(i);
											controller.setPlaylistProgress(progress, totalDuration);
										}
										controller.setAudioTracks(audioTrackIndex, audioTrackLabels);                            }
								}
							}
							else if (transitionReason == 3) {
								lastTrackIndex = currentIndex;
								if (lastTrackIndex < durations.size()) {
									currentDuration = durations.get(currentIndex);
									currentUrl = urls.get(currentIndex);
									currentTitle = titles.get(currentIndex);
									if (controller != null) {
										controller.setCurrentItem(currentIndex, currentTitle, currentDuration);
										long progress = 0;
										controller.setProgress(0L, currentDuration);
										controller.setTitle(currentTitle);
										if (durations.size() > 1) {
											progress = 0;
											for (int i = 0; i < currentIndex; i++)
												progress += durations.get(i);
											controller.setPlaylistProgress(progress, totalDuration);
										}
									}
								}
							}
						}
					}
				}
			});

			// Passing true lets the player request and give up audio focus itself.
			player.setAudioAttributes(
					audioAttributes,
					/* handleAudioFocus= */ true);

			player.setMediaItems(mediaItems, /* resetPosition= */ true);
			player.setPlayWhenReady(playWhenReady);

			// Initialize ui view and media controller.
			setContentView(R.layout.exoplayer_video);

			rootLayout = findViewById(R.id.frameLayout);
			// Every touch on the root layout calls show(12000) on the controller and consumes the
			// event.
			rootLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (controller != null)
						controller.show(12000);
					return true;
				}
			});
			playerView = (PlayerView) findViewById(R.id.player_view);
			subtitleView = (SubtitleView) findViewById(R.id.exo_subtitles);

			// A separate PlaybackControlView anchored to the root layout serves as the on-screen
			// controller; it gets the lists, the messenger and the first item's title and
			// duration.
			controller = new PlaybackControlView(appContext);

			if (player != null) {
				controller.setMediaPlayer(player);
				controller.setAnchorView(rootLayout);

				controller.setCurrentItem(currentIndex, currentTitle, currentDuration);
				controller.setTitle(currentTitle);
				controller.setProgress(0L, currentDuration);
				controller.setMessenger(messenger);
				controller.setLeftToRight(leftToRight);
				controller.setVideoActivity(true);
				controller.setTitles(titles);
				controller.setSubtitles(subtitleUrls);
				controller.setDurations(durations);
				if (durations.size() > 1) {
					long progress = 0;
					for (int i = 0; i < currentIndex; i++)
						progress += durations.get(i);
					controller.setPlaylistProgress(progress, totalDuration);
				}
			}

			if (subtitleView != null) {
				subtitleView.setVisibility(View.VISIBLE);
			}
			if (playerView != null) {
				controllerVisible = false;
				playerView.setPlayer(player);
				// The PlayerView's built-in controller is turned off, and its touch listener
				// returns false, so touches pass on to the other handlers.
				playerView.setUseController(false);
				playerView.setOnTouchListener((view, event) -> false);
				playerView.requestFocus();
			}

			// The items are set again with a position reset just before prepare, so playback
			// starts at item 0, position 0.
			player.setMediaItems(mediaItems, /* resetPosition= */ true);
			player.prepare();
			player.setPlayWhenReady(true);

			if (controller != null) controller.updatePausePlay(true);

		}

		else if (mcastChannel > 0 && mcastChannel < 4) {

			Log.v("eXport-it-VideoPlayer", " channel= " + channelNb);
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			p_2 mDefaultRenderersFactory = new p_2();

			Assertions.checkState(true);
			// Multicast uses larger buffers: 20 to 50 seconds, with 5 seconds needed to start and
			// 10 after a rebuffer; the same consistency checks pass.
			int mMinBufferMs = 20000;
			int mMaxBufferMs = 50000;
			int mBufferForPlaybackMs = 5000;
			int mBufferForPlaybackAfterRebufferMs = 10000;

			DefaultLoadControl.assertGreaterOrEqual(mBufferForPlaybackMs, 0, "bufferForPlaybackMs", "0");
			DefaultLoadControl.assertGreaterOrEqual(mBufferForPlaybackAfterRebufferMs, 0, "bufferForPlaybackAfterRebufferMs", "0");

			DefaultLoadControl.assertGreaterOrEqual(mMinBufferMs, mBufferForPlaybackMs,
					"minBufferMs", "bufferForPlaybackMs");
			DefaultLoadControl.assertGreaterOrEqual(mMinBufferMs, mBufferForPlaybackAfterRebufferMs,
					"minBufferMs", "bufferForPlaybackAfterRebufferMs");
			DefaultLoadControl.assertGreaterOrEqual(mMaxBufferMs, mMinBufferMs,
					"maxBufferMs", "minBufferMs");


			Assertions.checkState(true);

			DefaultAllocator allocator = new DefaultAllocator(true,65536);

			DefaultLoadControl mDefaultLoadControl = null;

			mDefaultLoadControl = new DefaultLoadControl(allocator, mMinBufferMs, mMaxBufferMs, mBufferForPlaybackMs, mBufferForPlaybackAfterRebufferMs, -1, false,0,false );

			DefaultRenderersFactory mExtensionRendererMode = new DefaultRenderersFactory(VideoPlayerActivity.this);
			mExtensionRendererMode.extensionRendererMode = 2;

			AdaptiveTrackSelection.Factory mTrackSelectionFactory = new AdaptiveTrackSelection.Factory();

			trackSelector = new DefaultTrackSelector(this, mTrackSelectionFactory);

			new DefaultTrackSelector.ParametersBuilder(this).build();

			playWhenReady = true;

			DataSource.Factory mediaDataSourceFactory;
			// Multicast mode always replaces the data source factory with the context-only default
			// one; the UDP stream itself uses the dedicated factory below.
			mediaSourceFactory = new DefaultDataSourceFactory(appContext);

			mediaDataSourceFactory = mediaSourceFactory;

			ProgressiveMediaSource.Factory progressiveFactory = new ProgressiveMediaSource.Factory(mediaDataSourceFactory);

			SimpleExoPlayer.Builder playerBuilder = new SimpleExoPlayer.Builder(this, mExtensionRendererMode);
			Assertions.checkState(!playerBuilder.buildCalled);

			playerBuilder.mediaSourceFactory = progressiveFactory;

			Assertions.checkState(!playerBuilder.buildCalled);
			playerBuilder.loadControl = mDefaultLoadControl;

			playerBuilder.setTrackSelector(trackSelector);

			player = playerBuilder.build();

			player.setPlayWhenReady(false);

			setContentView(R.layout.exoplayer_video);

			rootLayout = findViewById(R.id.frameLayout);
			rootLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (controller != null)
						controller.show(12000);
					return true;
				}
			});
			playerView = (PlayerView) findViewById(R.id.player_view);

			controller = new PlaybackControlView(appContext);
			if (player != null) {
				controller.setMediaPlayer(player);
				controller.setAnchorView(rootLayout);

				// The controller shows item 0 with the current title and duration, which in this
				// mode come from the field defaults.
				controller.setCurrentItem(0, currentTitle, currentDuration);
				controller.setTitle(currentTitle);
				controller.setProgress(0L, currentDuration);
				controller.setMessenger(messenger);
				controller.setLeftToRight(leftToRight);
				controller.setVideoActivity(true);
				controller.setTitles(titles);
				controller.setSubtitles(subtitleUrls);
				controller.setDurations(durations);
			}

			if (playerView != null) {
				playerView.setPlayer(player);
				playerView.setUseController(false);
				playerView.requestFocus();
			}
			// On API levels below 21 the player is built and shown, but no media source is set or
			// prepared.
			if (android.os.Build.VERSION.SDK_INT >= 21) {
				// channelNb 1 to 3 picks mcastAddresses[0] to [2], with the port fixed.
				Uri vidUri = Uri.parse("udp://" + mcastAddresses[channelNb - 1] + ":" + 27192);

				// Each load gets a new UdpDataSource from this factory.
				DataSource.Factory dataSourceFactory = new DataSource.Factory() {
					@Override
					public DataSource createDataSource() {
						return new UdpDataSource(5000, 100000);
					}
				};

				DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
				w0.z_2 extractor = new w0.z_2(extractorsFactory);

				DefaultDrmSessionManagerProvider drmProvider = new DefaultDrmSessionManagerProvider();

				int continueLoadingCheckIntervalBytes = 1048576;

				DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();

				MediaItem mediaItem = MediaItem.fromUri(vidUri);

				Object tag = mediaItem.playbackProperties.tag;

				DrmSessionManager drmSessionManager = drmProvider.get(mediaItem);

				// The progressive source is built directly from the UDP factory, the extractor,
				// the DRM session manager taken from the item, and the load error policy, with a
				// loading check every 1 MiB (1048576 bytes).
				ProgressiveMediaSource mediaSource = new ProgressiveMediaSource(mediaItem, dataSourceFactory, extractor, drmSessionManager,
						loadErrorHandlingPolicy, continueLoadingCheckIntervalBytes, null);

				Log.v("eXport-it-VideoPlayer", " playing multicast VIDEO URI: " + vidUri.toString());

				player.setMediaSource(mediaSource);

				player.setPlayWhenReady(false);
				// This listener, which also routes subtitle cues to subtitleView, is registered
				// here.
				player.addListener(new PlayerEventListener());
				player.prepare();
				player.setPlayWhenReady(true);

			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent){
		// Back stops playback and finishes the activity; up shows the controller and down hides
		// it. super.onKeyDown runs for every key, including these three.
		if(keyCode == KeyEvent.KEYCODE_BACK) stopPlayback();
		else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			if (controller != null)
				controller.show(12000);
		}
		else if  (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (controller != null)
				controller.hide();
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	/**
	 * Returns true only for a non-empty string whose every character passes Character.isDigit;
	 * null, "", "-5" and "1.5" all give false, so the duration parser treats such fields as 0.
	 */
	public static boolean isNumeric(String str) {
		if(str == null || str.length() == 0) {
			return false;
		}
		char[] chars = str.toCharArray();
		for (char aChar : chars) {
			if (!Character.isDigit(aChar)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Records playWhenReady after the framework saves the view state.
		savePlaybackState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		int orientation = newConfig.orientation;
		// In either orientation the player view fills the width and wraps its height.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == Configuration.ORIENTATION_PORTRAIT) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playerView.getLayoutParams();
			params.width = FrameLayout.LayoutParams.MATCH_PARENT;
			params.height = FrameLayout.LayoutParams.WRAP_CONTENT;

			playerView.setLayoutParams(params);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent stops and finishes the current playback first, then stores the new intent
		// for getIntent and the intent field.
		stopPlayback();
		playWhenReady = true;
		setIntent(intent);
		this.intent = intent;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (playerView != null)   playerView.onResume();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (playerView != null)   playerView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Up to API 23 the view pauses in onPause; on later levels playback ends in onStop.
		if (Util.SDK_INT <= 23) {
			if (playerView != null)  playerView.onPause();
		}
	}

	@Override
	public void onStop() {
		// Above API 23 the controller views are removed and playback stops here. On every level
		// message 2003 then goes to the service, before super.onStop.
		if (Util.SDK_INT > 23) {
			if (controller != null) controller.removeAllViews();
			stopPlayback();
		}
		Message msg = Message.obtain(null, 2003);
		try {
			serviceMessenger.send(msg);
		} catch (RemoteException e) {
		}
		super.onStop();
	}

	@Override
	public void onClick(View view) {

	}

	public class PlaybackHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Cases that return are handled in place; cases that break (7005, and 7000 with a
			// String payload) fall through to finish(). Unknown codes are ignored.
			switch (msg.what) {
				case 7000: {
					// Message 7000 closes the player only when it carries a String; without one it
					// is ignored.
					if ((msg.obj == null) || !(msg.obj instanceof String)) return;
					break;
				}
				case 7002: {
					// Message 7002 moves to the next item unless the current one is the last by
					// duration count.
					if(currentIndex < durations.size()-1) playNext();
					return;
				}
				case 7005: {
					break;
				}
				case 7006: {
					// Messages 7006 and 7007 both toggle between playing and paused and update the
					// controller's play/pause state to match.
					if ((player != null)) {
						if (player.isPlaying()) {
							player.setPlayWhenReady(false);
							controller.updatePausePlay(false);
						} else {
							player.setPlayWhenReady(true);
							controller.updatePausePlay(true);
						}
					}
					return;
				}
				case 7007: {
					if ((player != null)) {
						if (player.isPlaying()) {
							player.setPlayWhenReady(false);
							controller.updatePausePlay(false);
						} else {
							player.setPlayWhenReady(true);
							controller.updatePausePlay(true);
						}
					}
					return;
				}
				case 7008: {
					if (controller != null){
						if (player != null){
							long duration = player.getDuration();
							long currentPosition = player.getCurrentPosition();
							// When no stored duration exists for the item, the player's reported
							// duration becomes currentDuration, so the progress bar can still
							// update.
							if (duration != currentDuration && currentDuration == 0)
								currentDuration = duration;
							// Example: at 30000 ms into item 2 with durations 60000, 90000 and
							// 30000, the item progress is 30000 of 30000, and the playlist
							// progress is 150000 + 30000 = 180000 of 180000.
							if (currentDuration != 0){
								controller.setProgress(currentPosition, currentDuration);
								if(durations.size()>1) {
									long progress = 0;
									for (int i = 0; i < currentIndex; i++)
										progress += durations.get(i);
									progress += currentPosition;
									controller.setPlaylistProgress(progress, totalDuration);
								}
							}
						}}
					return;
				}
				case 7010: {
					// Message 7010 selects an audio track. arg1 becomes the controller's selected
					// index, and obj must hold at least two space-separated fields, the first
					// being a 1-based track number, for example "2 English".
					audioTrackIndex = msg.arg1;
					String trackInfo = (String) msg.obj;
					String trackFields[] = trackInfo.split(" ");
					if (trackFields.length > 1) {
						int trackNb = 0;
						try {
							// When the number does not parse, trackNb stays 0 and the group index
							// computed from it is -1.
							trackNb = Integer.parseInt(trackFields[0]);
						} catch (Exception ex) {
						}
						if (trackSelector != null) {
							MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.currentMappedTrackInfo;
							DefaultTrackSelector.Parameters parameters = trackSelector.parametersReference.get();
							DefaultTrackSelector.ParametersBuilder parametersBuilder = new DefaultTrackSelector.ParametersBuilder(parameters, null);

							int rendererCount = mappedTrackInfo.rendererCount;
							for (int i = 0; i < rendererCount; i++) {
								// For each renderer of type 1 (audio), old overrides are cleared,
								// the renderer is enabled, and the override selects track 0 of
								// group trackNb - 1; for "2 English" that is group 1.
								if (mappedTrackInfo.rendererTrackTypes[i] == 1) {

									parametersBuilder.clearSelectionOverrides(i);
									parametersBuilder.setRendererDisabled(i, false);

									int idx = trackNb - 1;

									int[] tracks = new int[]{0 };

									try {
										DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(idx, tracks);
										parametersBuilder.setSelectionOverride(i, mappedTrackInfo.rendererTrackGroups[i], override);
									} catch (Exception ex) {
										Log.v("eXport-it-VideoPlayer", "setAudioTrack trackNb=" + trackNb + " exception " + ex);
									}
								}
							}
							// Playback pauses before the new parameters are applied, and is
							// prepared and resumed afterwards, even when applying them threw.
							if (player.isPlaying()) {
								player.setPlayWhenReady(false);
								if (controller != null) controller.updatePausePlay(false);
							}
							try {
								trackSelector.setParameters(parametersBuilder);
								if (controller != null) {
									int trackIdx = trackNb - 1;
									String trackLabel = "";
									// The controller is told the label at trackNb - 1 only when
									// that index exists in audioTrackLabels.
									if ((audioTrackLabels != null) && (audioTrackLabels.size() > trackIdx)) {
										trackLabel = audioTrackLabels.get(trackIdx);
									} else {
										trackIdx = -1;
									}
									if (trackIdx >= 0) {
										controller.selectAudioTrack(trackIdx, trackLabel);
									}
								}
							} catch (Exception ex) {
								Log.v("eXport-it-VideoPlayer", "setAudioTracks trackSelector setParameters exception " + ex);
							}

							player.prepare();
							player.setPlayWhenReady(true);
							if (controller != null)
								controller.updatePausePlay(true);

						}
					}
					return;
				}
				case 7011: {
					// Goes back one item only when not at the first item and the player is not
					// released. The seeking flag makes the tracks-changed listener resync
					// currentIndex.
					if ((currentIndex > 0) && (durations.size() > 1) && (player != null)) {
						if (currentIndex > 0) {
							currentIndex--;
							seeking = true;
							if (player.isPlaying()) {
								player.setPlayWhenReady(false);
								if (controller != null)
									controller.updatePausePlay(false);
							}
							player.seekTo(currentIndex, 0L);
						}
						player.prepare();
						player.setPlayWhenReady(true);
						if (controller != null)
							controller.updatePausePlay(true);
					}
					return;
				}
				case 7012: {
					// Message 7012 goes to the next item only when a later one exists by duration
					// count; playNext checks again against urlCount.
					if (currentIndex < durations.size() -1) {
						playNext();
					}
					return;
				}
				case 7013: {
					// Jump to playlist item arg1 at position arg2
					int itemIndex = msg.arg1;
					int itemPosition = msg.arg2;
					// The item index is checked against urlCount. An item without a stored
					// duration gets 0, which the player's duration replaces; one without a title
					// keeps the current title.
					if (player != null && itemIndex >= 0 && itemIndex < urlCount) {
						currentIndex = itemIndex;
						long positionMs = itemPosition;
						seeking = true;
						if (player.isPlaying()) {
							player.setPlayWhenReady(false);
							if (controller != null)
								controller.updatePausePlay(false);
						}
						player.seekTo(itemIndex, positionMs);
						currentDuration = (currentIndex < durations.size()) ? durations.get(currentIndex) : 0;
						currentUrl = urls.get(currentIndex);
						currentTitle = (currentIndex < titles.size()) ? titles.get(currentIndex) : currentTitle;
						player.prepare();
						player.setPlayWhenReady(true);
						if (controller != null) {
							controller.setCurrentItem(currentIndex, currentTitle, currentDuration);
							controller.setProgress(positionMs, currentDuration);
							controller.setTitle(currentTitle);
							controller.updatePausePlay(true);
							controller.show(12000);
						}
					}
					return;
				}
				default:
					return;
			}
			// Reached only by the cases that break out of the switch.
			finish();
		}
	}

	/**
	 * Attached through the player's internal event listener list; it tracks seeks and ends
	 * playback.
	 */
	public class PlayerStateListener implements Player.EventListener {

		@Override
		public void onMediaItemTransition(MediaItem mediaItem, int transitionReason) {
		}

		@Override
		public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
			// Must run on the player's application thread, since it reads the player state
			// directly.
			player.verifyApplicationThread();
			int currentPeriodIndex = player.getCurrentWindowIndex();
			int audioTrackCount = collectAudioTrackLabels();

			// The audio track choices reach the controller only when the current media has more
			// than one labelled audio track.
			if (audioTrackCount > 1)
				controller.setAudioTracks(audioTrackIndex, audioTrackLabels);

			// Adopts the player's window index only after a seek from this class and only when it
			// differs from lastTrackIndex; other track changes leave currentIndex as it is.
			if (currentPeriodIndex != lastTrackIndex && seeking) {
				Log.v("eXport-it-VideoPlayer", "onTracksChanged   url_cur= " + currentIndex + "  idx= " + currentPeriodIndex + "  SeekTo: " + seeking);

				currentIndex = currentPeriodIndex;
				lastTrackIndex = currentIndex;
				seeking = false;

				if (currentIndex < durations.size()) {
					currentDuration = durations.get(currentIndex);
					currentUrl = urls.get(currentIndex);
					currentTitle = titles.get(currentIndex);
					if (controller != null) {
						controller.setCurrentItem(currentIndex, currentTitle, currentDuration);
						long progress = 0;
						controller.setProgress(0L, currentDuration);
						controller.setTitle(currentTitle);
						if (durations.size() > 1) {
							progress = 0;
							for (int i = 0; i < currentIndex; i++)
								progress += durations.get(i);
							controller.setPlaylistProgress(progress, totalDuration);
						}
						controller.refresh();
						controller.setAudioTracks(audioTrackIndex, audioTrackLabels);                            }
				}
			}
		}


		@Override
		public void onPlaybackStateChanged(int playbackState) {

			int currentItemIndex = player.getCurrentWindowIndex();

			// 4: playback ended, 1: idle
			if (playbackState == 4) {
				// Both states release the player and finish the activity.
				stopPlayback();
			} else if (playbackState == 1) {
				stopPlayback();
			}
		}

		@Override
		public void onTimelineChanged(Timeline timeline, int timelineChangeReason) {

			int currentTimelineIdx = player.getCurrentWindowIndex();

		}
	}

	/**
	 * Registered only for the multicast stream. It repeats the seek tracking and end handling of
	 * PlayerStateListener and also draws subtitle cues.
	 */
	public class PlayerEventListener implements Player.Listener {

		@Override
		public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
			player.verifyApplicationThread();
			int currentItemIndex = player.getCurrentWindowIndex();
			int audioTrackCount = collectAudioTrackLabels();

			if (audioTrackCount > 1) {
				controller.setAudioTracks(audioTrackIndex, audioTrackLabels);
			}

			if (currentItemIndex != lastTrackIndex && seeking) {
				Log.v("eXport-it-VideoPlayer", "onTracksChanged   url_cur= " + currentIndex + "  idx= " + currentItemIndex + "  SeekTo: " + seeking);
				currentIndex = currentItemIndex;
				lastTrackIndex = currentIndex;
				seeking = false;

				if (currentIndex < durations.size()) {
					currentDuration = durations.get(currentIndex);
					currentUrl = urls.get(currentIndex);
					currentTitle = titles.get(currentIndex);
					if (controller != null) {
						controller.setCurrentItem(currentIndex, currentTitle, currentDuration);
						long progress = 0;
						controller.setProgress(0L, currentDuration);
						controller.setTitle(currentTitle);
						if (durations.size() > 1) {
							progress = 0;
							for (int i = 0; i < currentIndex; i++)
								progress += durations.get(i);
							controller.setPlaylistProgress(progress, totalDuration);
						}
						controller.refresh();
						controller.setAudioTracks(audioTrackIndex, audioTrackLabels);                            }
				}
			}
		}

		@Override
		public void onPlaybackStateChanged(int playbackState) {

			int currentItemIndex = player.getCurrentWindowIndex();

			// 4: playback ended, 1: idle
			if (playbackState == 4) {
				stopPlayback();
			} else if (playbackState == 1) {
				stopPlayback();
			}
		}

		@Override
		public void onTimelineChanged(Timeline timeline, int windowIndex) {

			int currentTimelineIdx = player.getCurrentWindowIndex();

		}

		@Override
		public void onCues(List<Cue> cues) {
			// Subtitle cues are drawn through this callback.
			if (subtitleView != null)
				subtitleView.setCues(cues);
		}
	}

	/**
	 * Rebuilds audioTrackLabels and textTrackLabels from the first format of each current track
	 * group and returns the number of audio labels. Callers compare the count with 1, and message
	 * 7010 looks up labels by index.
	 */
	public int collectAudioTrackLabels() {

		audioTrackLabels = new ArrayList<String>();
		textTrackLabels = new ArrayList<String>();

		player.getCurrentTrackGroups();
		TrackSelectionArray trackSelections = player.getCurrentTrackSelections();
		for (int trackGroupIndex = 0; trackGroupIndex < trackSelections.length; trackGroupIndex++) {
			// renderer types: 2 video, 1 audio, 3 text
			if ((player.getRendererType(trackGroupIndex) == 2) &&
					(trackSelections.trackSelections[trackGroupIndex] != null)) {
			} else if ((player.getRendererType(trackGroupIndex) == 1) &&
					(trackSelections.trackSelections[trackGroupIndex] != null)) {
			} else if (player.getRendererType(trackGroupIndex) == 3) {
				TrackSelection textSelection = trackSelections.trackSelections[trackGroupIndex];
			}
		}

		// A group counts as audio when its sample MIME type contains "audio"; it counts as text
		// for WebVTT, TTML or SubRip. Either way it needs a non-null label and language, or it is
		// left out.
		for (int trackGroupIndex = 0; trackGroupIndex < player.getCurrentTrackGroups().length; trackGroupIndex++) {
			String format = player.getCurrentTrackGroups().trackGroups[trackGroupIndex].formats[0].sampleMimeType;
			String language = player.getCurrentTrackGroups().trackGroups[trackGroupIndex].formats[0].language;
			String label = player.getCurrentTrackGroups().trackGroups[trackGroupIndex].formats[0].label;
			// Example: label "Main" with language "eng" gives "Main eng".
			String trackLabel = label + " " + language;

			if ( (format.contains("audio")) && label != null && language != null) {
				audioTrackLabels.add(trackLabel);
			}
			else if ( (format.equalsIgnoreCase("text/vtt")
					|| format.equalsIgnoreCase("application/ttml+xml")
					|| format.equalsIgnoreCase("application/x-subrip"))
					&& label != null
					&& language != null) {
				textTrackLabels.add(trackLabel);
			}
		}
		return  audioTrackLabels.size();
	}

	public void playNext() {
		// A released player takes no more commands.
		if (player == null)
			return;
		// At the last item no seek happens, but the player is still prepared and told to play.
		if(currentIndex < urlCount - 1) {
			currentIndex++;
			seeking = true;
			if (player.isPlaying()) {
				player.setPlayWhenReady(false);
				if (controller != null)
					controller.updatePausePlay(false);
			}
			player.seekTo(currentIndex, 0L);
		}
		player.prepare();
		player.setPlayWhenReady(true);
		if (controller != null)
			controller.updatePausePlay(true);
	}

	@Override
	public void onDestroy() {
		// Up to API 23 onStop keeps the player, so it is released here as well.
		if (Util.SDK_INT > 23) {
			if (controller != null) controller.removeAllViews();
		}
		// stopPlayback runs on every level; if onStop already released the player, it only calls
		// finish again.
		stopPlayback();
		Message msg = Message.obtain(null, 2003);
		try {
			serviceMessenger.send(msg);
		} catch (RemoteException e) {
		}
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The root layout gets the key first, then the activity's default handling; the controller
		// sees it only when both return false.
		return controller != null
				? rootLayout.dispatchKeyEvent(event)
				|| super.dispatchKeyEvent(event)
				|| controller.dispatchKeyEvent(event)
				: rootLayout.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Show the controller on every other screen touch event.
		if (controller != null) {
			// controllerVisible only tracks the alternation here; nothing in this method hides the
			// controller.
			if (controllerVisible) {
				controllerVisible = false;
			} else {
				controllerVisible = true;
				controller.show(12000);
			}
		}
		// Return false so that view can still handle event.
		return false;
	}
}
