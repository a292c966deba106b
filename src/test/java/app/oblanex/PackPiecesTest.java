package app.oblanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.extractor.ExtractorFactory;
import app.extractor.OutputSink;
import app.extractor.StreamExtractor;
import app.extractor.StreamInput;
import app.source.UnrecognizedFormatException;

import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.tasks.Task;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PackPiecesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void cleanupPrunesOldVersionsAndMarksAStaleOne() throws Exception {
        File pack = tmp.newFolder("packs", "maps");
        // Versions 3, 4 and 5; version 5 holds sub-folders 1 and 2.
        for (String version : new String[] {"3", "4", "5/1", "5/2"}) new File(pack, version).mkdirs();
        // With the supplier giving 4, folders 3 and 4 go and 5 stays; inside 5 only 2 stays, and a
        // stale.tmp file is written.
        new AssetPackCleanupTask(new PackStorage(tmp.getRoot().toPath().resolve("packs").toFile(), () -> 4L)).run();
        assertFalse(new File(pack, "3").exists());
        assertFalse(new File(pack, "4").exists());
        assertTrue(new File(pack, "5/stale.tmp").exists());
        assertFalse(new File(pack, "5/1").exists());
        assertTrue(new File(pack, "5/2").exists());
    }

    @Test
    public void changedPackStateReachesTheListenersAndRefreshes() {
        final int[] refreshed = {0};
        PackService service = new PackService() {
            // Returns null: this test never syncs.
            public Task syncPacks(Map versions) { return null; }
            public void refresh() { refreshed[0]++; }
        };
        PackStateNotifier notifier = new PackStateNotifier(new SessionStore(), new Handler(Looper.getMainLooper()), () -> service, null);
        List<Object> heard = new ArrayList<>();
        notifier.listeners.register(heard::add);
        Bundle bundle = new Bundle();
        bundle.putInt("session_id", 1);
        bundle.putInt("status", 2);
        AssetPackState state = new AssetPackState();
        // The second run repeats the same session and status, so only the first state is heard and
        // refresh runs once.
        new ExtractedPackTask(notifier, bundle, state).run();
        new ExtractedPackTask(notifier, bundle, new AssetPackState()).run();
        // The notifier posts to the main looper, so nothing reaches the listeners until it runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
        assertSame(state, heard.get(0));
        assertEquals(1, refreshed[0]);
    }

    /** Reads by the first byte it peeks. */
    static class MagicExtractor implements StreamExtractor {
        final byte magic;
        boolean started;

        MagicExtractor(int magic) {
            this.magic = (byte) magic;
        }

        public boolean sniff(StreamInput input) throws java.io.EOFException, java.io.InterruptedIOException {
            byte[] first = new byte[1];
            // A peek leaves the read position alone, so the next extractor sniffs the same first
            // byte.
            input.peekFully(first, 0, 1);
            return first[0] == magic;
        }

        public void init(OutputSink output) {
            started = true;
        }
    }

    @Test
    public void extractorAdapterPicksTheExtractorThatSniffsOrFails() throws Exception {
        MagicExtractor wav = new MagicExtractor('W');
        MagicExtractor ogg = new MagicExtractor('O');
        ExtractorFactory factory = (uri, headers) -> new StreamExtractor[] {wav, ogg};
        // The first byte 'O' matches the ogg extractor only, though wav is tried first.
        byte[] stream = "OggS".getBytes();
        int[] at = {0};
        DelegatingProvider adapter = new DelegatingProvider(factory);
        adapter.init((buffer, offset, length) -> {
            // Returns -1 at the end of the stream, otherwise up to length bytes.
            if (at[0] >= stream.length) return -1;
            int n = Math.min(length, stream.length - at[0]);
            System.arraycopy(stream, at[0], buffer, offset, n);
            at[0] += n;
            return n;
        }, Uri.parse("file:///a.ogg"), null, 0, 4, null);
        assertSame(ogg, adapter.secondary);
        assertTrue(ogg.started);
        try {
            // The stream is empty from the start, so no extractor sniffs a byte; the message lists
            // simple class names in the factory's order.
            new DelegatingProvider(factory).init((buffer, offset, length) -> -1, Uri.parse("file:///b"), null, 0, 0, null);
            fail();
        } catch (UnrecognizedFormatException e) {
            assertEquals("None of the available extractors (MagicExtractor, MagicExtractor) could read the stream.", e.getMessage());
        }
    }
}
