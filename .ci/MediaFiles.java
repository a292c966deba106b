import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/** Writes the tiny media folder that minidlna serves in the tests: java .ci/MediaFiles.java DIR */
public class MediaFiles {

    public static void main(String[] args) throws Exception {
        File dir = new File(args[0]);
        wav(new File(dir, "Music/First Tone.wav"), 440);
        wav(new File(dir, "Music/Second Tone.wav"), 660);
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().setColor(Color.RED);
        image.getGraphics().fillRect(0, 0, 32, 32);
        // Only wav and avi create their own folders, so this one must exist before ImageIO writes
        // into it.
        new File(dir, "Pictures").mkdirs();
        ImageIO.write(image, "jpg", new File(dir, "Pictures/Red Square.jpg"));
        avi(new File(dir, "Videos/Blue Clip.avi"));
        // The Videos folder comes from the avi call just above, so that call has to run first.
        Files.writeString(new File(dir, "Videos/Blue Clip.srt").toPath(), "1\n00:00:00,000 --> 00:00:01,000\nBlue\n");
    }

    /** One second of a sine tone, 8 kHz 16-bit mono. */
    static void wav(File file, int hertz) throws IOException {
        file.getParentFile().mkdirs();
        // 8000 samples of 2 bytes each make one second at 8 kHz.
        ByteBuffer samples = ByteBuffer.allocate(16000).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 8000; i++) {
            // Sample i falls at i/8000 s; amplitude 8000 stays well inside the signed 16-bit range
            // of ±32767.
            samples.putShort((short) (8000 * Math.sin(2 * Math.PI * hertz * i / 8000)));
        }
        // Signed and little-endian, to match how the buffer was filled.
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        // The stream length is counted in frames, here 8000 one-sample frames, not in bytes.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples.array()), format, 8000), AudioFileFormat.Type.WAVE, file);
    }

    /** One second of uncompressed 16x16 blue frames at 10 frames a second. */
    static void avi(File file) throws IOException {
        file.getParentFile().mkdirs();
        int frames = 10, frameBytes = 16 * 16 * 3;
        // The LIST size counts the "movi" tag plus each chunk's 8-byte header and 768 pixel bytes:
        // 4 + 10 * 776 = 7764.
        int movi = 4 + frames * (8 + frameBytes);
        // Section sizes in file order; the capacity is the file length, and the RIFF size is
        // derived from it.
        ByteBuffer b = ByteBuffer.allocate(12 + 8 + 4 + 64 + 8 + 4 + 64 + 48 + 12 + movi + 8 + 16 * frames).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size leaves out the 8 bytes of "RIFF" and the size field itself.
        b.put("RIFF".getBytes()).putInt(b.capacity() - 8).put("AVI ".getBytes());
        b.put("LIST".getBytes()).putInt(4 + 64 + 8 + 4 + 64 + 48).put("hdrl".getBytes());
        // 100000 µs per frame gives 10 fps, and 768 * 10 = 7680 bytes a second; flag 0x10 says an
        // idx1 index follows.
        b.put("avih".getBytes()).putInt(56).putInt(100000).putInt(frameBytes * 10).putInt(0).putInt(0x10)
                .putInt(frames).putInt(0).putInt(1).putInt(frameBytes).putInt(16).putInt(16).putInt(0).putInt(0).putInt(0).putInt(0);
        b.put("LIST".getBytes()).putInt(4 + 64 + 48).put("strl".getBytes());
        // Rate 10 over scale 1 gives 10 fps; quality -1 asks for the default.
        b.put("strh".getBytes()).putInt(56).put("vids".getBytes()).put("DIB ".getBytes()).putInt(0).putShort((short) 0).putShort((short) 0)
                .putInt(0).putInt(1).putInt(10).putInt(0).putInt(frames).putInt(frameBytes).putInt(-1).putInt(0)
                .putShort((short) 0).putShort((short) 0).putShort((short) 16).putShort((short) 16);
        // A 40-byte bitmap header with 1 plane, 24 bits per pixel, compression 0 (uncompressed)
        // and a 768-byte image.
        b.put("strf".getBytes()).putInt(40).putInt(40).putInt(16).putInt(16).putShort((short) 1).putShort((short) 24)
                .putInt(0).putInt(frameBytes).putInt(0).putInt(0).putInt(0).putInt(0);
        b.put("LIST".getBytes()).putInt(movi).put("movi".getBytes());
        for (int f = 0; f < frames; f++) {
            b.put("00db".getBytes()).putInt(frameBytes);
            for (int p = 0; p < 16 * 16; p++) {
                // 24-bit DIB pixels are stored blue, green, red, so this is blue 200, green 40,
                // red 20.
                b.put((byte) 200).put((byte) 40).put((byte) 20);
            }
        }
        // Each index entry is 16 bytes: tag, flags, offset and size.
        b.put("idx1".getBytes()).putInt(16 * frames);
        for (int f = 0; f < frames; f++) {
            // 0x10 marks a key frame; offsets count from the "movi" tag, so the frames sit at 4,
            // 780, 1556 and so on.
            b.put("00db".getBytes()).putInt(0x10).putInt(4 + f * (8 + frameBytes)).putInt(frameBytes);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
    }
}
