/*
 * Drives the photo picker end to end under Robolectric. A large generated JPEG is written into a
 * per-test folder, and the gallery is opened from a themed host activity. The pick is fed back
 * through the gallery helper and recorded by the result listener, and its real path is then passed
 * from Java to the suspend compression call. The second test stores a camera refusal and expects
 * openCamera to report a cancel. Both tests need setUp to have started the app against the
 * temporary folder first.
 */
package com.tmall.campus.photoselector;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.luck.picture.lib.entity.LocalMedia;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.profile.ProfileTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo picker: the gallery opens, the picked photo comes back and is compressed for upload. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSelectorTest {
    /**
     * JUnit gives each test a fresh folder and removes it afterwards; setUp hands its root to the
     * start-up jobs, and the photo is written into the same folder.
     */
    @Rule
    public TemporaryFolder gateway = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ProfileTestSupport.start(gateway.getRoot());
        // Storage read and write are granted on the shadowed application before anything opens, so
        // the gallery test runs with access already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // The property is JVM-wide, so it is cleared to keep a later test in the same run from
        // seeing it.
        System.clearProperty("mtop.responses.dir");
    }

    @Test
    public void pickedPhotoComesBackAndIsCompressed() throws Exception {
        File photo = gateway.newFile("IMG_0001.jpg");
        // a camera-sized photo (about 700 KB): the picker leaves files under 100 KB as they are
        BufferedImage image = new BufferedImage(2400, 1800, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 2400; x++) {
            for (int y = 0; y < 1800; y++) {
                // Red rises with x and green with y (x=2399 gives 2399*255/2400 = 254). The low
                // byte of a large product gives blue a noisy value; for example, x=1200, y=0 gives
                // blue 176. The product overflows int near the far corner, but masking with 0xFF
                // keeps only the low byte, which the wrap does not change.
                image.setRGB(x, y, ((x * 255 / 2400) << 16) | ((y * 255 / 1800) << 8) | ((x * 7919 + y * 104729) * 31 & 0xFF));
            }
        }
        ImageIO.write(image, "jpg", photo);

        ActivityController<AppCompatActivity> page = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme goes on before setup(), because setup() runs onCreate and the views are
        // inflated with whatever theme is set then.
        page.get().setTheme(com.tmall.campus.R.style.CampusTheme);
        AppCompatActivity activity = page.setup().get();
        ProfileTestSupport.settle(); // the picker ignores taps in the host's first 600 ms (double-click guard)
        // The listener stores the picked list here so it can be asserted after the gallery
        // returns.
        AtomicReference<List<? extends LocalMedia>> picked = new AtomicReference<>();
        PhotoSelector.INSTANCE.openGallery(activity, 9, false, 0, 30, PhotoSelector.DEFAULT_MAX_FILE_SIZE,
                new PhotoSelector.OnSelectResultListener() {
                    @Override
                    public void onResult(List<? extends LocalMedia> result) {
                        picked.set(result);
                    }

                    @Override
                    public void onCancel() {
                    }
                }, null);
        ProfileTestSupport.settle();
        // Popping the next started intent both checks that the gallery was launched and consumes
        // that intent.
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the gallery was not opened", gallery);
        assertTrue(gallery.getComponent().getClassName(), gallery.getComponent().getClassName().startsWith("com.luck.picture.lib"));

        HomeTestSupport.pickInGallery(photo);
        assertEquals(photo.getAbsolutePath(), picked.get().get(0).getRealPath());

        AtomicReference<Object> result = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        // This is a Kotlin suspend function called from Java. If the call suspends, the
        // continuation receives the outcome; otherwise the outcome is returned at once, so both
        // paths below fill result and done.
        Object now = PhotoSelector.INSTANCE.verifyAndCompressFile(app, picked.get().get(0).getRealPath(), true, false, 0L,
                new Continuation<MediaFile>() {
                    @Override
                    public CoroutineContext getContext() {
                        return EmptyCoroutineContext.INSTANCE;
                    }

                    @Override
                    public void resumeWith(Object value) {
                        // On failure the value is not a MediaFile, so the instanceof check below
                        // fails and its message prints the value and the latest toast.
                        result.set(value);
                        done.set(true);
                    }
                });
        // Any return value other than the suspended marker is the finished result, and in that
        // case resumeWith is not called.
        if (now != kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            result.set(now);
            done.set(true);
        }
        ProfileTestSupport.idleUntil(done::get);
        assertTrue(String.valueOf(result.get()) + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), result.get() instanceof MediaFile);
        MediaFile compressed = (MediaFile) result.get();
        assertEquals(PhotoSelector.MIMETYPE_IMAGE, compressed.getMimeType());
        File out = new File(compressed.getFilePath());
        // The output must exist, be non-empty, be smaller than the source and be a different file,
        // which shows that compression wrote a new, smaller copy.
        assertTrue(out.getPath(), out.isFile() && out.length() > 0 && out.length() < photo.length() && !out.equals(photo));
    }

    @Test
    public void cameraRefusedForGoodEndsTheSelection() throws Exception {
        // the camera was asked for before and refused: the state is a refusal
        com.tmall.campus.utils.kv.KVPreferences.INSTANCE.putBoolean(Manifest.permission.CAMERA, true);
        ActivityController<AppCompatActivity> page = Robolectric.buildActivity(AppCompatActivity.class);
        page.get().setTheme(com.tmall.campus.R.style.CampusTheme);
        AppCompatActivity activity = page.setup().get();
        AtomicBoolean cancelled = new AtomicBoolean();
        // Nothing is idled between this call and the assertion, so the cancel must be reported
        // during openCamera itself.
        PhotoSelector.INSTANCE.openCamera(activity, 1, false, 0, 30, PhotoSelector.DEFAULT_MAX_FILE_SIZE,
                new PhotoSelector.OnSelectResultListener() {
                    @Override
                    public void onResult(List<? extends LocalMedia> result) {
                    }

                    @Override
                    public void onCancel() {
                        cancelled.set(true);
                    }
                }, null);
        assertTrue("the selection was left pending", cancelled.get());
    }
}
