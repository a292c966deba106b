package app.audioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.lorvivan.exportitcli.AppHost;
import com.lorvivan.exportitcli.activity.eXportitClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The three player dialogs, opened as the client opens them, on a two-item list served on loopback. */
@RunWith(RobolectricTestRunner.class)
public class PlayerDialogsTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private AppHost host;
    private Activity client;
    private HttpServer server;
    private String base;
    /** The codes the dialogs send back to the client's messenger, with their objects. */
    private final List<Integer> replies = new ArrayList<>();
    private final List<Object> replyObjects = new ArrayList<>();
    /**
     * Handled on the main looper, so replies arrive only while the host runs it, and both lists
     * stay in step, index for index.
     */
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
        replies.add(msg.what);
        replyObjects.add(msg.obj);
        return true;
    }));

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        client = host.launch(eXportitClient.class);
        // Port 0 lets the system pick a free port, read back below once bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
        base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    @After
    public void tearDown() throws Exception {
        // A delay of 0 stops at once without waiting for open exchanges.
        server.stop(0);
        host.close();
    }

    private String serve(String path, byte[] body) {
        server.createContext(path, exchange -> {
            // The length sent must equal the bytes written, or the exchange ends short or hangs.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        return base + path;
    }

    private String media(String path, int durationMs) {
        return media(path, new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    private String media(String path, ShadowMediaPlayer.MediaInfo info) {
        // The sixteen zero bytes are never decoded; the shadow player takes its duration from the
        // MediaInfo registered under the same data source. That info must be in place before a
        // dialog sets the source.
        String url = serve(path, new byte[16]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        return url;
    }

    private static byte[] png(String name) throws Exception {
        // Relative to the working directory, so tests must run from the module root.
        return Files.readAllBytes(Paths.get("src/main/res/drawable/" + name + ".png"));
    }

    private void playlist(String prefs, String... urls) {
        SharedPreferences.Editor editor = host.app.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit();
        // Keys run "URL0000", "URL0001" and so on; commit writes at once, so the dialog reads them
        // when it opens.
        for (int i = 0; i < urls.length; i++) editor.putString(String.format("URL%04d", i), urls[i]);
        editor.commit();
    }

    private Intent intent(String playUri, int channel) {
        return new Intent().putExtra("playURI", playUri).putExtra("MESSENGER", messenger).putExtra("urlNb", 2)
                .putExtra("MCAST_CHANNEL", channel).putExtra("LOCALSERVER", false)
                .putExtra("ExtStorageDir", storage.getRoot().getPath()).putExtra("ImageDisplayDelay", 1);
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one time stamp, so the pair counts as a tap rather than a press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void audioMovesToTheSecondTrackAndSendsStop() throws Exception {
        String one = media("/music/one.mp3", 1000);
        String two = media("/music/two.mp3", 1000);
        playlist("eXport-itClientMusic", one, two);
        AudioPlayerDialog dialog = new AudioPlayerDialog(client, one, "", "", intent(one, 0));
        dialog.show();
        host.run(200);
        // The first reply carries the URL being played.
        assertEquals(2010, (int) replies.get(0));
        assertEquals(one, replyObjects.get(0));
        assertEquals("one.mp3", dialog.titleView.getText().toString());
        // The first track lasts 1000 ms, so the second must have started well within 3000 ms.
        assertTrue(host.runUntil(3000, () -> dialog.titleView.getText().toString().equals("two.mp3")));
        // The player is static on the dialog class, so the shadow is read through the class.
        assertEquals(DataSource.toDataSource(two), shadowOf(AudioPlayerDialog.mediaPlayer).getDataSource());
        host.run(200);
        assertTrue(AudioPlayerDialog.mediaPlayer.isPlaying());

        dialog.stopButton.performClick();
        host.run(100);
        assertTrue(replies.contains(2013));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void audioPlaysAnAddedUrlThenTheRestAndGoesBackToIt() throws Exception {
        String one = media("/music/one.mp3", 1000);
        String a = media("/music/a", 5000);
        String three = media("/music/three.mp3", 1000);
        playlist("eXport-itClientMusic", one, a);
        AudioPlayerDialog dialog = new AudioPlayerDialog(client, one, "", "", intent(one, 0));
        dialog.show();
        host.run(200);
        // The URL sent with 7001 plays before the rest of the list, then the list resumes at "a",
        // and the reset button returns to the sent URL.
        dialog.clientMessenger.send(Message.obtain(null, 7001, three));
        assertTrue(host.runUntil(500, () -> dialog.titleView.getText().toString().equals("three.mp3")));
        // A path without an extension is titled by its last segment as it stands.
        assertTrue(host.runUntil(3000, () -> dialog.titleView.getText().toString().equals("a")));
        dialog.resetButton.performClick();
        assertEquals("three.mp3", dialog.titleView.getText().toString());
    }

    @Test
    public void audioClosesWhenTheNextTrackCannotBeOpened() throws Exception {
        String one = media("/music/one.mp3", 1000);
        String gone = base + "/music/gone.mp3";
        // Not served: setDataSource throws for this source, so the move to the second track fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone), new IOException("unreachable"));
        playlist("eXport-itClientMusic", one, gone);
        AudioPlayerDialog dialog = new AudioPlayerDialog(client, one, "", "", intent(one, 0));
        dialog.show();
        // Set after show, since the static player exists only then; calls made in the wrong state
        // then act as on a device instead of being ignored.
        shadowOf(AudioPlayerDialog.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        assertTrue(host.runUntil(3000, () -> replies.contains(2012)));
        host.run(200);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void videoDownloadsItsSubtitleAndShowsTheCueAtItsTime() throws Exception {
        ShadowMediaPlayer.MediaInfo video = new ShadowMediaPlayer.MediaInfo(10000, 0);
        // Each 100 ms through the 10 s video, the media info posts event 98 to the player.
        for (int t = 100; t < video.duration; t += 100) video.scheduleEventAtOffset(t, (mp, shadow) -> postNative(mp, 98));
        String first = media("/video/first.mp4", video);
        String second = media("/video/second.mp4", 10000);
        // The cue runs from 2.5 s to 5 s; it is expected as "[00:00:02]", so seconds are shown
        // without the fraction.
        String srt = serve("/video/first.srt", "1\n00:00:02,500 --> 00:00:05,000\nHello there\n\n"
                .getBytes(StandardCharsets.UTF_8));
        // The subtitle is saved into this folder, which must exist beforehand.
        assertTrue(new File(storage.getRoot(), "saved_files").mkdir());
        // A "|" in a playlist entry separates the media URL from its subtitle URL.
        playlist("eXport-itClientVideo", first + "|" + srt, second);
        VideoPlayerDialog dialog = new VideoPlayerDialog(client, "", "", "", intent(first, 0));
        dialog.show();
        assertTrue(host.runUntil(2000, () -> dialog.mediaPlayer.isPlaying()));
        File subtitle = new File(storage.getRoot(), "saved_files/first.srt");
        assertTrue(subtitle.exists());
        nativeTimedText(dialog.mediaPlayer, subtitle);
        // Nothing shows before the cue's start time.
        assertEquals("", dialog.subtitleView.getText().toString());
        assertTrue(host.runUntil(4000, () -> dialog.subtitleView.getText().length() > 0));
        assertEquals("[00:00:02] Hello there", dialog.subtitleView.getText().toString().trim());

        // Coordinates are relative to the static surface view.
        tap(VideoPlayerDialog.surfaceView, 10, 200);
        assertEquals(View.VISIBLE, dialog.mediaController.getVisibility());
        assertEquals("first.mp4", dialog.mediaController.titleView.getText().toString());
    }

    @Test
    public void videoPlaysAClipSentAsNext() throws Exception {
        String first = media("/video/first.mp4", 10000);
        // A URL ending in a slash is still accepted as the clip to play.
        String clip = media("/video/clips/", 10000);
        playlist("eXport-itClientVideo", first, media("/video/second.mp4", 10000));
        VideoPlayerDialog dialog = new VideoPlayerDialog(client, "", "", "", intent(first, 0));
        dialog.show();
        assertTrue(host.runUntil(2000, () -> dialog.mediaPlayer.isPlaying()));
        shadowOf(dialog.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        dialog.playerMessenger.send(Message.obtain(null, 7001, clip));
        assertTrue(host.runUntil(2000, () -> dialog.mediaPlayer.isPlaying()
                && DataSource.toDataSource(clip).equals(shadowOf(dialog.mediaPlayer).getDataSource())));
    }

    @Test
    public void videoPlaysWithoutItsSubtitleWhenTheSubtitleCannotBeFetched() throws Exception {
        String first = media("/video/first.mp4", 10000);
        assertTrue(new File(storage.getRoot(), "saved_files").mkdir());
        // Nothing listens on port 1, so the fetch fails; playback must start anyway, with 8002
        // among the replies.
        playlist("eXport-itClientVideo", first + "|http://127.0.0.1:1/first.srt");
        VideoPlayerDialog dialog = new VideoPlayerDialog(client, "", "", "", intent(first, 0));
        dialog.show();
        assertTrue(host.runUntil(3000, () -> dialog.mediaPlayer.isPlaying()));
        assertTrue(replies.contains(8002));
    }

    @Test
    public void multicastReceptionEndsWhenTheSenderFallsSilent() throws Exception {
        String one = media("/music/one.mp3", 60000);
        playlist("eXport-itClientMusic", one);
        AudioPlayerDialog audio = new AudioPlayerDialog(client, one, "", "", intent(one, 0));
        audio.show();
        // After 6001 the dialog must close on its own within 6 s once the frames stop.
        audio.clientMessenger.send(Message.obtain(null, 6001, 0, 0));
        sendFrames("239.255.147.121");
        assertTrue(host.runUntil(6000, () -> !audio.isShowing()));

        String first = media("/video/first.mp4", 60000);
        playlist("eXport-itClientVideo", first);
        VideoPlayerDialog video = new VideoPlayerDialog(client, "", "", "", intent(first, 0));
        video.show();
        assertTrue(host.runUntil(2000, () -> video.mediaPlayer.isPlaying()));
        video.playerMessenger.send(Message.obtain(null, 6001, 0, 0));
        sendFrames("239.255.147.111");
        assertTrue(host.runUntil(6000, () -> !video.isShowing()));
    }

    /** A channel's sender that sends for a second and then falls silent, without the empty datagram. */
    private void sendFrames(String group) throws Exception {
        // Gives the dialog time to join the group before the first frame is sent.
        host.run(100);
        try (MulticastSocket socket = new MulticastSocket()) {
            // Frames go out on the loopback interface, so they reach this machine's receiver only.
            socket.setNetworkInterface(NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()));
            byte[] frame = "frame".getBytes(StandardCharsets.UTF_8);
            // Ten frames 100 ms apart: about one second of traffic.
            for (int i = 0; i < 10; i++) {
                socket.send(new DatagramPacket(frame, frame.length, InetAddress.getByName(group), 27192));
                Thread.sleep(100);
            }
        }
    }

    @Test
    public void slideshowAdvancesAndATapGoesBack() throws Exception {
        String first = serve("/images/first.png", png("dialog_play"));
        String second = serve("/images/second.png", png("dialog_stop"));
        playlist("eXport-itClientImages", first, second);
        ImageViewerDialog dialog = new ImageViewerDialog(client, "", "", "", intent(first, 0));
        dialog.show();
        // The first image must appear within 500 ms, and the first reply is 3000.
        assertTrue(host.runUntil(500, () -> shown(dialog) != null));
        assertEquals(3000, (int) replies.get(0));
        assertSame(dialog.bitmaps.get(0), shown(dialog));
        // Within 1.5 s the second image is loaded and shown without a tap.
        assertTrue(host.runUntil(1500, () -> dialog.bitmaps.size() == 2 && shown(dialog) == dialog.bitmaps.get(1)));

        // A tap at x = 1, the left edge, goes back to the first image.
        tap(dialog.imageView, 1, 100);
        assertSame(dialog.bitmaps.get(0), shown(dialog));
    }

    @Test
    public void slideshowKeepsTheImageWhileTheNextLoadsAndATapRightShowsIt() throws Exception {
        String first = serve("/images/first.png", png("dialog_play"));
        CountDownLatch loaded = new CountDownLatch(1);
        byte[] late = png("dialog_stop");
        // The response is held until the latch opens or two seconds pass, so the second image
        // cannot load earlier.
        server.createContext("/images/late.png", exchange -> {
            try {
                loaded.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, late.length);
            exchange.getResponseBody().write(late);
            exchange.close();
        });
        playlist("eXport-itClientImages", first, base + "/images/late.png");
        ImageViewerDialog dialog = new ImageViewerDialog(client, "", "", "", intent(first, 0));
        dialog.show();
        assertTrue(host.runUntil(500, () -> shown(dialog) != null));
        // Past the delay, yet the first image stays while the next is missing.
        host.run(1500);
        assertSame(dialog.bitmaps.get(0), shown(dialog));

        // A tap at mid-width comes while the second image is still held back; only after the load
        // does a tap at the right edge show it.
        tap(dialog.imageView, dialog.screenWidth / 2, 100);
        loaded.countDown();
        assertTrue(host.runUntil(2000, () -> dialog.bitmaps.size() == 2));
        tap(dialog.imageView, dialog.screenWidth - 1, 100);
        assertSame(dialog.bitmaps.get(1), shown(dialog));
    }

    @Test
    public void anImageAddedWhileTheStoredOnesLoadIsLoadedToo() throws Exception {
        String first = serve("/images/first.png", png("dialog_play"));
        String second = serve("/images/second.png", png("dialog_stop"));
        String added = serve("/images/added.png", png("dialog_play"));
        playlist("eXport-itClientImages", first, second);
        Intent intent = intent(first, 0);
        ImageViewerDialog dialog = new ImageViewerDialog(client, "", "", "", intent);
        dialog.show();
        ((Messenger) intent.getParcelableExtra("IMAGEVIEWERMESSENGER")).send(Message.obtain(null, 7001, added));
        assertTrue(host.runUntil(2000, () -> dialog.bitmaps.size() >= 2));
        host.run(500);
        // The added URL comes after the two stored ones.
        assertEquals(added, dialog.urls.get(2));
    }

    @Test
    public void noImageUrlReportsStopAndNotPlayback() throws Exception {
        // With no URL the dialog reports 3003 and never 3000.
        ImageViewerDialog dialog = new ImageViewerDialog(client, "", "", "", intent(null, 0));
        dialog.show();
        host.run(200);
        assertTrue(replies.contains(3003));
        assertFalse(replies.contains(3000));
    }

    /**
     * Looks only in the object's own class, not its superclasses.
     */
    private static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /**
     * What a device's native player does for timed text and Robolectric's does not: it keeps the
     * player's events flowing, reads the added SRT file into its track (the framework's SRT track
     * parses it) and reports the start; the video's media info reports its time (event 98).
     */
    private static void nativeTimedText(MediaPlayer player, File srt) throws Exception {
        Field context = MediaPlayer.class.getDeclaredField("mNativeContext");
        context.setAccessible(true);
        // Set before any event is posted below, so the player handles them.
        context.setLong(player, 1);
        // The first track pair must be the SRT track the dialog added.
        Object track = ((List<Pair<?, ?>>) field(player, "mIndexTrackPairs")).get(0).second;
        Handler clock = (Handler) field(field(player, "mTimeProvider"), "mEventHandler");
        // Posted to the time provider's handler, so the track reads the bytes on the main looper.
        clock.obtainMessage(1, 4, 0, Pair.create(track, Files.readAllBytes(srt.toPath()))).sendToTarget();
        postNative(player, 6);
    }

    private static void postNative(MediaPlayer player, int event) {
        try {
            Method post = MediaPlayer.class.getDeclaredMethod("postEventFromNative", Object.class, int.class, int.class, int.class, Object.class);
            post.setAccessible(true);
            // The method is static, so the receiver is null, and it takes the player inside a
            // WeakReference.
            post.invoke(null, new WeakReference<>(player), event, 0, 0, null);
        } catch (ReflectiveOperationException e) {
            // A reflection failure fails the test instead of being ignored.
            throw new AssertionError(e);
        }
    }

    private static Bitmap shown(ImageViewerDialog dialog) {
        // Null until a drawable is set; any drawable set must be a BitmapDrawable.
        return dialog.imageView.getDrawable() == null ? null : ((BitmapDrawable) dialog.imageView.getDrawable()).getBitmap();
    }
}
