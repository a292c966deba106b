package com.lorvivan.exportitcli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.lorvivan.exportitcli.AppHost;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivitiesTest {

    /**
     * The shown title comes from the file name with %20 decoded, giving "First Song".
     */
    static final String FIRST = "http://127.0.0.1:9/media/First%20Song.mp3";
    static final String SECOND = "http://127.0.0.1:9/media/second.mp4";
    final List<Integer> status = new ArrayList<>();
    /**
     * Collects the codes the players send back; they arrive on the main looper, so only after
     * idle().
     */
    final Messenger caller = new Messenger(new Handler(Looper.getMainLooper(), m -> status.add(m.what)));

    /** What the client stores before it starts a player. */
    static SharedPreferences.Editor prefs(String name, String... keysAndValues) {
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        for (int i = 0; i < keysAndValues.length; i += 2) editor.putString(keysAndValues[i], keysAndValues[i + 1]);
        return editor;
    }

    <T extends Activity> ActivityController<T> start(Class<T> player) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), player)
                .putExtra("playURI", FIRST).putExtra("MESSENGER", caller).putExtra("urlNb", 2);
        ActivityController<T> controller = Robolectric.buildActivity(player, intent).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A touch at (1,1) brings up the controls so their texts can be read.
     */
    static List<String> touchAndRead(View container, Activity activity) {
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        return AppHost.texts(activity.getWindow().getDecorView());
    }

    static void click(View button) {
        // performClick fires even on a hidden view, so visibility is checked first.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        idle();
    }

    @Test
    public void audioPlaysTheListMovesToTheNextTrackAndStops() {
        prefs("eXport-itClientMusic", "URL0000", FIRST, "URL0001", SECOND, "DURATION0000", "3:00", "DURATION0001", "2:30").commit();
        ActivityController<AudioPlayerActivity> started = start(AudioPlayerActivity.class);
        AudioPlayerActivity audio = started.get();
        // Texts are title, track position, track length, list position and list length: 3:00 +
        // 2:30 = 05:30.
        assertEquals(List.of("First Song", "00:00", "03:00", "00:00", "05:30"), touchAndRead(audio.playerContainer, audio));

        click(audio.mediaController.nextButton);
        // After next, the list position is the 03:00 of the finished first track.
        assertEquals(List.of("second", "00:00", "02:30", "03:00", "05:30"), AppHost.texts(audio.getWindow().getDecorView()));

        click(audio.mediaController.stopButton);
        assertTrue(audio.isFinishing());
        started.pause().stop().destroy();
        idle();
        assertNull(audio.player);
        assertEquals(2010, (int) status.get(0));
        assertEquals(2013, (int) status.get(status.size() - 1));
    }

    @Test
    public void videoPlaysTheListWithSubtitlesMovesToTheNextItemAndStops() throws Exception {
        prefs("eXport-itClientVideo", "URL0000", FIRST, "URL0001", SECOND, "DURATION0000", "1:00:00", "DURATION0001", "30:00",
                "SUBTITLE0000", "http://127.0.0.1:9/media/first.srt", "SUBTITLE0001", "none").commit();
        ActivityController<VideoPlayerActivity> started = start(VideoPlayerActivity.class);
        VideoPlayerActivity video = started.get();
        // 1:00:00 + 30:00 gives 1:30:00; the second item's subtitle "none" yields no subtitle
        // track.
        assertEquals(List.of("First Song", "00:00", "1:00:00", "00:00", "1:30:00"), touchAndRead(video.rootLayout, video));
        assertEquals(1, video.mediaItems.get(0).playbackProperties.subtitles.size());
        assertEquals(0, video.mediaItems.get(1).playbackProperties.subtitles.size());

        video.messenger.send(android.os.Message.obtain(null, 7010, 1, 0, "2 English"));
        idle();
        assertTrue(video.player.isPlaying());

        click(video.controller.nextButton);
        assertEquals(List.of("second", "00:00", "30:00", "1:00:00", "1:30:00"), AppHost.texts(video.getWindow().getDecorView()));

        click(video.controller.stopButton);
        assertTrue(video.isFinishing());
        started.pause().stop().destroy();
        idle();
        assertNull(video.player);
        assertEquals(2000, (int) status.get(0));
        assertEquals(2003, (int) status.get(status.size() - 1));
    }

    /** A tap on a seek bar, once laid out, at the given progress, as a user's finger gives it. */
    static void drag(ProgressBar bar, int progress) {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        assertTrue(width > 0);
        float x = bar.getPaddingLeft() + width * progress / (float) bar.getMax();
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
        idle();
    }

    @Test
    public void draggingTheTotalBarSeeksInTheTrackUnderIt() {
        prefs("eXport-itClientMusic", "URL0000", FIRST, "URL0001", SECOND, "URL0002", "http://127.0.0.1:9/media/third.mp3",
                "DURATION0000", "3:00", "DURATION0001", "2:30", "DURATION0002", "2:00").commit();
        AudioPlayerActivity audio = start(AudioPlayerActivity.class).get();
        touchAndRead(audio.playerContainer, audio);
        // The list is 3:00 + 2:30 + 2:00 = 7:30. Its middle, 3:45, is 0:45 into track 1, hence
        // index 1 at 45000 ms.
        drag(audio.mediaController.totalProgressBar, 500);
        assertEquals(1, audio.player.getCurrentWindowIndex());
        assertEquals(45000, audio.player.getCurrentPosition(), 100);

        prefs("eXport-itClientVideo", "URL0000", FIRST, "DURATION0000", "3:00", "SUBTITLE0000", "none").commit();
        VideoPlayerActivity video = start(VideoPlayerActivity.class).get();
        touchAndRead(video.rootLayout, video);
        drag(video.controller.totalProgressBar, 500);
        // With a single 3:00 item, the middle is 90000 ms.
        assertEquals(90000, video.player.getCurrentPosition(), 100);
    }

    @Test
    public void aDragOfTheTotalBarOnAChannelSeeksNowhere() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("playURI", "Video1").putExtra("MESSENGER", caller).putExtra("MCAST_CHANNEL", 1);
        VideoPlayerActivity video = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        idle();
        touchAndRead(video.rootLayout, video);
        drag(video.controller.totalProgressBar, 500);
        // A channel has no stored list, so the drag must not move it off window 0.
        assertEquals(0, video.player.getCurrentWindowIndex());
    }

    @Test
    public void durationFormsAreReadAndShuffleKeepsEachTrackWithItsFields() {
        // Fraction digits count as milliseconds as written: "1:02:03.5" is 3723 s plus 5 ms, and a
        // bare number is read as milliseconds.
        String[] forms = {"1:02:03.5", "2:30", "12.250", "90000"};
        long[] ms = {3723005, 150000, 12250, 90000};
        // Keys take one digit here, which holds for up to ten tracks.
        for (String name : new String[] {"eXport-itClientMusic", "eXport-itClientVideo"}) {
            // The shuffle flag is committed after the tracks, into the same store.
            SharedPreferences.Editor editor = prefs(name).putInt("ATRANDOM", 1);
            for (int i = 0; i < forms.length; i++) {
                prefs(name, "URL000" + i, "http://127.0.0.1:9/t" + i + ".mp3", "DURATION000" + i, forms[i], "SUBTITLE000" + i, "http://127.0.0.1:9/t" + i + ".srt").commit();
            }
            editor.commit();
        }
        AudioPlayerActivity audio = start(AudioPlayerActivity.class).get();
        VideoPlayerActivity video = start(VideoPlayerActivity.class).get();
        for (int i = 0; i < forms.length; i++) {
            // Titles come from the file names "t0".."t3", so the digit names the source track;
            // after shuffling, each field must still belong to it.
            int track = audio.titles.get(i).charAt(1) - '0';
            assertEquals(ms[track], (long) audio.durationsMs.get(i));
            assertEquals(forms[track], audio.durationTexts.get(i));
            assertEquals("http://127.0.0.1:9/t" + track + ".mp3", audio.urls.get(i));
            track = video.titles.get(i).charAt(1) - '0';
            assertEquals(ms[track], (long) video.durations.get(i));
            assertEquals("http://127.0.0.1:9/t" + track + ".mp3", video.urls.get(i));
            assertEquals("http://127.0.0.1:9/t" + track + ".srt", video.subtitleUrls.get(i));
        }
    }

    @Test
    public void audioMovesOnWhenATrackEnds() throws Exception {
        // The first track lasts 3 s, so it ends within the 5 s wait and the player must advance on
        // its own.
        ShadowMediaMetadataRetriever.addMetadata(FIRST, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        prefs("eXport-itClientMusic", "URL0000", FIRST, "URL0001", SECOND, "DURATION0000", "3", "DURATION0001", "2:30").commit();
        AudioPlayerActivity audio = start(AudioPlayerActivity.class).get();
        assertTrue(new AppHost().runUntil(5000, () -> audio.currentIndex == 1));
        assertEquals("second", audio.mediaController.titleView.getText().toString());
        assertTrue(audio.player.isPlaying());
    }

    @Test
    public void audioSlideshowLoadsTheImagesInOrderAndCyclesThem() throws Exception {
        List<String> asked = new ArrayList<>();
        // Port 0 takes any free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            boolean wide = exchange.getRequestURI().getPath().equals("/wide.png");
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // Wide is 40x20 and tall is 20x40, so the shape tells the two bitmaps apart.
            ImageIO.write(new BufferedImage(wide ? 40 : 20, wide ? 20 : 40, BufferedImage.TYPE_INT_RGB), "png", png);
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            prefs("eXport-itClientMusic", "URL0000", FIRST, "DURATION0000", "3:00", "IMAGE0000", base + "/wide.png", "IMAGE0001", base + "/tall.png").commit();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayerActivity.class)
                    .putExtra("playURI", FIRST).putExtra("MESSENGER", caller).putExtra("urlNb", 1).putExtra("ImageDisplayDelay", 60);
            AudioPlayerActivity audio = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup().get();
            assertTrue(new AppHost().runUntil(5000, () -> audio.imageBitmaps.size() == 2));
            // Images are fetched in the order they are stored.
            assertEquals(List.of("/wide.png", "/tall.png"), asked);
            Bitmap wide = audio.imageBitmaps.get(0), tall = audio.imageBitmaps.get(1);
            assertTrue(wide.getWidth() > wide.getHeight() && tall.getWidth() < tall.getHeight());
            // With a 60 s display delay, each 60 s step shows the next image and then wraps back
            // to the first.
            for (Bitmap expected : new Bitmap[] {wide, tall, wide}) {
                assertEquals(expected, ((BitmapDrawable) audio.imageView.getDrawable()).getBitmap());
                shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aJumpToAnItemWithoutAStoredDurationPlaysIt() throws Exception {
        prefs("eXport-itClientMusic", "URL0000", FIRST, "URL0001", SECOND, "DURATION0000", "3:00").commit();
        prefs("eXport-itClientVideo", "URL0000", FIRST, "URL0001", SECOND, "DURATION0000", "3:00", "SUBTITLE0000", "none", "SUBTITLE0001", "none").commit();
        AudioPlayerActivity audio = start(AudioPlayerActivity.class).get();
        VideoPlayerActivity video = start(VideoPlayerActivity.class).get();
        audio.handlerMessenger.send(Message.obtain(null, 7013, 1, 0));
        video.messenger.send(Message.obtain(null, 7013, 1, 0));
        idle();
        assertEquals(1, audio.currentIndex);
        assertEquals("second", audio.currentTitle);
        assertEquals(1, video.currentIndex);
        assertEquals("second", video.currentTitle);
    }

    @Test
    public void commandsAfterThePlayerIsReleasedAreIgnored() throws Exception {
        for (String name : new String[] {"eXport-itClientMusic", "eXport-itClientVideo"}) {
            for (int i = 0; i < 3; i++) prefs(name, "URL000" + i, FIRST + i, "DURATION000" + i, "1:00", "SUBTITLE000" + i, "none").commit();
        }
        ActivityController<AudioPlayerActivity> audio = start(AudioPlayerActivity.class);
        ActivityController<VideoPlayerActivity> video = start(VideoPlayerActivity.class);
        audio.get().handlerMessenger.send(Message.obtain(null, 7012));
        video.get().messenger.send(Message.obtain(null, 7012));
        idle();
        audio.pause().stop().destroy();
        video.pause().stop().destroy();
        for (int command : new int[] {7012, 7011}) {
            audio.get().handlerMessenger.send(Message.obtain(null, command));
            video.get().messenger.send(Message.obtain(null, command));
            idle();
        }
        // Commands sent after destroy must neither throw nor rebuild a player.
        assertTrue(audio.get().player == null && video.get().player == null);
    }

    @Test
    public void audioChannelShowsTheImagesOfItsImageChannel() throws Exception {
        ByteArrayOutputStream datagram = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", datagram);
        // The PNG is followed, in the same datagram, by 64 zero bytes and a "STOP_STREAM "
        // trailer.
        datagram.write(new byte[64]);
        datagram.write("STOP_STREAM ".getBytes("UTF-8"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayerActivity.class)
                .putExtra("playURI", "Audio1").putExtra("MESSENGER", caller).putExtra("MCAST_CHANNEL", 4).putExtra("MCAST_IMAGECHANNEL", 7);
        ActivityController<AudioPlayerActivity> started = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup();
        AudioPlayerActivity audio = started.get();
        // Bound to loopback so the packets stay on this host.
        try (MulticastSocket sender = new MulticastSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0))) {
            sender.setNetworkInterface(NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()));
            DatagramPacket packet = new DatagramPacket(datagram.toByteArray(), datagram.size(), InetAddress.getByName("239.255.147.131"), 27194);
            // A datagram sent before the receiver has joined is lost, so it is resent every 100
            // ms, up to 50 times.
            for (int i = 0; i < 50 && audio.pendingBitmap == null; i++) {
                sender.send(packet);
                Thread.sleep(100);
            }
        }
        idle();
        Bitmap shown = ((BitmapDrawable) audio.imageView.getDrawable()).getBitmap();
        // The shown bitmap must be the received one, 4 pixels wide.
        assertTrue(shown == audio.pendingBitmap && shown.getWidth() == 4);
        started.pause().stop().destroy();
    }
}
