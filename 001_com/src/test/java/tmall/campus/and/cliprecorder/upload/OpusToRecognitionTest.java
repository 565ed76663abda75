package tmall.campus.and.cliprecorder.upload;

import android.app.Application;

import com.tmall.campus.asr.nui.PcmFeedAudioSource;
import com.tmall.campus.home.HomeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import kotlin.Unit;
import tmall.campus.and.cliprecorder.stream.OpusStreamDecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Clip recording: the device's Opus frames (40-byte, 20 ms) are decoded to 16 kHz PCM and fed to the recognizer's audio source. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OpusToRecognitionTest {

    @Test
    public void deviceOpusFramesBecomePcmForRecognition() throws Exception {
        HomeTestSupport.app();
        // One second of the simulated clip's live recording: 50 frames of 40 bytes.
        byte[] opus = Arrays.copyOf(Files.readAllBytes(new File("../stubs/data/devices/clip/live.opus").toPath()), 50 * 40);
        PcmFeedAudioSource source = new PcmFeedAudioSource(200L);
        OpusStreamDecoder decoder = new OpusStreamDecoder(pcm -> {
            source.feed(pcm);
            return Unit.INSTANCE;
        });
        assertTrue(decoder.start());
        // The uploader hands the decoder each packet as it arrives from the device.
        for (int i = 0; i < opus.length; i += 200) {
            decoder.write(Arrays.copyOfRange(opus, i, i + 200));
        }
        source.end();

        // What the recognizer reads: 16-bit mono PCM, 320 samples for each 20 ms frame.
        byte[] buf = new byte[640];
        long total = 0;
        long energy = 0;
        int n;
        while ((n = source.read(buf, buf.length)) > 0) {
            total += n;
            for (int i = 0; i + 1 < n; i += 2) energy += Math.abs((short) ((buf[i] & 0xff) | (buf[i + 1] << 8)));
        }
        assertEquals(50 * 320 * 2, total);
        assertTrue("decoded audio is silent", energy > 0);
    }
}
