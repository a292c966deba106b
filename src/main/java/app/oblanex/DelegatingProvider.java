/*
 * Serves as either a provider or a progressive extractor, depending on kind. For kinds 0 to 3,
 * get() builds an object from three providers: a PackController, a StorageMaintainer, a
 * PackService, or a SplitInstallerProxy over lazy providers. For kind 4, it adapts an
 * ExtractorFactory to the extractor contract: each init() call wraps the reader in a fresh input
 * kept in tertiary. The StreamExtractor is chosen once and kept in secondary, so
 * getCurrentInputPosition() reports the position of the newest input.
 */
package app.oblanex;

import android.content.Context;
import android.net.Uri;

import app.common.SharedConfig;
import app.extractor.DefaultStreamInput;
import app.extractor.ExtractorFactory;
import app.extractor.OutputSink;
import app.extractor.StreamExtractor;
import app.extractor.StreamInput;
import app.internal.Lazy;
import app.internal.LazyProviders;
import app.internal.Provider;
import app.media.MediaParseException;
import app.source.ProgressiveExtractor;
import app.source.UnrecognizedFormatException;
import app.splitinstall.SplitInstallerProxy;
import app.support.Utils;
import app.upstream.AssetSource;
import app.upstream.ByteReader;
import app.upstream.ContentSource;
import app.upstream.FileSource;
import app.upstream.HttpSource;
import app.upstream.ResourceSource;
import app.upstream.UdpSource;
import app.util.Checks;

import java.io.EOFException;
import java.io.InterruptedIOException;
import java.util.List;
import java.util.Map;

public final class DelegatingProvider implements Provider, ProgressiveExtractor {
    // Selects what get() builds; kind 4 is the extractor adapter.
    public final int kind;
    public final Object primary;
    /**
     * Holds the third provider for kinds 0 to 3, and the chosen StreamExtractor for kind 4 once
     * init has picked one.
     */
    public Object secondary;
    /**
     * Holds a provider for kinds 0 to 3, and the current input for kind 4.
     */
    public Object tertiary;

    public DelegatingProvider(ExtractorFactory factory) {
        kind = 4;
        primary = factory;
    }

    /**
     * All four branches store the same three providers; kind only changes what get() later builds
     * from them.
     */
    public DelegatingProvider(Provider first, Provider second, Provider third, int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                primary = first;
                secondary = second;
                tertiary = third;
                return;
            case 2:
                primary = first;
                secondary = second;
                tertiary = third;
                return;
            case 3:
                primary = first;
                secondary = second;
                tertiary = third;
                return;
            default:
                primary = first;
                secondary = second;
                tertiary = third;
                return;
        }
    }

    @Override
    public Object get() {
        switch (kind) {
            case 0:
                // For kind 0, primary must be a ContextProvider rather than a plain Provider,
                // since its context is read directly.
                return new PackController(((ContextProvider) primary).getContext(), (StatusStore) ((Provider) secondary).get(), (StorageMaintainer) ((Provider) tertiary).get());
            case 1:
                return new StorageMaintainer((PackStorage) ((Provider) primary).get(), (StorageIndex) ((Provider) secondary).get(), (SharedConfig) ((Provider) tertiary).get());
            case 2:
                Context context = ((ContextProvider) primary).getContext();
                Lazy lazyFirst = LazyProviders.lazy((Provider) secondary);
                Lazy lazySecond = LazyProviders.lazy((Provider) tertiary);
                // Only one of the two lazies is asked for its value: the first when
                // ServiceResolver.find returns null for the context, the second otherwise.
                PackService service = (PackService) (ServiceResolver.find(context) == null ? lazyFirst.get() : lazySecond.get());
                Utils.checkNotNull(service);
                return service;
            default:
                return new SplitInstallerProxy(LazyProviders.lazy((Provider) primary), LazyProviders.lazy((Provider) secondary), LazyProviders.lazy((Provider) tertiary));
        }
    }

    public void init(ByteReader reader, Uri uri, Map<String, List<String>> map, long position, long length, OutputSink output) throws InterruptedIOException, AssetSource.AssetSourceException, UdpSource.UdpSourceException, ResourceSource.ResourceSourceException, ContentSource.ContentSourceException, FileSource.FileSourceException, HttpSource.HttpSourceException, MediaParseException {
        DefaultStreamInput input = new DefaultStreamInput(reader, position, length);
        // Stored before the early return so position reporting follows the newest input even when
        // an extractor was already chosen.
        this.tertiary = input;
        // An extractor chosen on an earlier call is reused; only the first init creates and sniffs
        // candidates.
        if (this.secondary != null) {
            return;
        }
        ExtractorFactory factory = (ExtractorFactory) this.primary;
        StreamExtractor[] extractors = factory.createExtractors(uri, map);
        // A single candidate is used without sniffing. Zero candidates also take this branch, skip
        // the loop and end in the exception below with an empty name list.
        if (extractors.length != 1) {
            for (StreamExtractor extractor : extractors) {
                try {
                    // The first candidate whose sniff returns true wins, and the rest are not
                    // tried.
                    if (extractor.sniff(input)) {
                        this.secondary = extractor;
                        // Resets peeking so the chosen extractor starts reading from where
                        // sniffing began.
                        input.peekPosition = 0;
                        break;
                    }
                } catch (EOFException e) {
                    // Running out of data counts as a failed sniff.
                } catch (Throwable th) {
                    // Sniffing may only peek: unless an extractor was already chosen, the read
                    // position must still equal the starting position, checked before the error is
                    // rethrown.
                    Checks.checkState(this.secondary != null || input.position == position);
                    input.peekPosition = 0;
                    throw th;
                }
                Checks.checkState(this.secondary != null || input.position == position);
                // Reset after each candidate so the next sniff peeks from the start of the stream.
                input.peekPosition = 0;
            }
            if (this.secondary == null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < extractors.length; i++) {
                    sb.append(extractors[i].getClass().getSimpleName());
                    if (i < extractors.length - 1) {
                        sb.append(", ");
                    }
                }
                String names = sb.toString();
                // 58 is the length of the fixed text around the names: 34 characters for the
                // opening part and 24 for the closing part.
                int capacity = names.length() + 58;
                String message = new StringBuilder(capacity).append("None of the available extractors (").append(names).append(") could read the stream.").toString();
                uri.getClass();
                throw new UnrecognizedFormatException(message, uri);
            }
        } else {
            this.secondary = extractors[0];
        }
        ((StreamExtractor) this.secondary).init(output);
    }

    public long getCurrentInputPosition() {
        StreamInput input = (StreamInput) this.tertiary;
        // -1 means init has not yet run, so no input exists.
        return input != null ? input.getPosition() : -1L;
    }

}
