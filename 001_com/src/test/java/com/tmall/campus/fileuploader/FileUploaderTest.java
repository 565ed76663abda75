/*
 * Checks the uploader's normal path: onUpload fetches an STS token from the gateway answer, then
 * writes the file into a folder-backed OSS store under a key that starts with the token's folder.
 * backend and answerToken are package-level statics that FileUploaderFaultsTest reuses. backend
 * must run before any upload so the system properties point at this test's folders, and tearDown
 * clears them again. A second test checks how generateObjectKey joins an explicit folder given
 * with or without a trailing slash.
 */
package com.tmall.campus.fileuploader;

import android.app.Application;

import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.messager.ImTestSetup;
import com.tmall.campus.utils.AppInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The file uploader: STS token fetched from its mtop API, then the file stored under the token's folder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUploaderTest {
    /**
     * The mtop API name under which the token answer is served.
     */
    private static final String API = "mtop.tmall.campus.content.basic.ststoken.get.dir";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        backend(tmp);
    }

    /** The uploader's backend in tmp: the mtop answers (gateway/) and the OSS store (oss/); then the network client. */
    static void backend(TemporaryFolder tmp) throws Exception {
        // newFolder refuses a name that already exists, so backend can run only once per
        // TemporaryFolder.
        System.setProperty("mtop.responses.dir", tmp.newFolder("gateway").getPath());
        System.setProperty("oss.store.dir", tmp.newFolder("oss").getPath());
        // Set before network(), which runs the client's launch job only when APICenter has no
        // instance yet, so a client from an earlier test in the same JVM is reused.
        AppInfo.INSTANCE.setAppContext(RuntimeEnvironment.getApplication());
        HomeTestSupport.network();
    }

    /** The gateway answers the upload token with this key id and folder. */
    static void answerToken(File root, String keyId, String dir) throws Exception {
        // The JSON is built by concatenation, so keyId and dir go in unescaped and must hold no
        // quotes or backslashes; for example, ("ak-1", "notes/") serves stsAccessKeyId ak-1 and
        // dir notes/.
        ImTestSetup.answer(new File(root, "gateway"), API, "{\"stsAccessKeyId\":\"" + keyId + "\",\"stsAccessKeySecret\":\"sk-1\","
                + "\"securityToken\":\"st-1\",\"dir\":\"" + dir + "\"}");
    }

    @After
    public void tearDown() {
        System.clearProperty("mtop.responses.dir");
        System.clearProperty("oss.store.dir");
    }

    @Test
    public void uploadFetchesTheTokenAndStoresTheFileUnderItsFolder() throws Exception {
        answerToken(tmp.getRoot(), "ak-1", "campus/notes/");
        File note = tmp.newFile("note.txt");
        Files.write(note.toPath(), "hello".getBytes(StandardCharsets.UTF_8));

        // With a null second argument the key is expected to come from the token's dir, as the
        // assertions below check.
        OssResult result = FileUploader.INSTANCE.onUpload(note.getPath(), null, note.getPath());

        assertNotNull(result);
        String key = result.getObjectKey();
        // A key such as campus/notes/<name>.txt passes; the // check catches the dir's trailing
        // slash being joined with another slash.
        assertTrue(String.valueOf(result), key != null && key.startsWith("campus/notes/") && key.endsWith(".txt") && !key.contains("//"));
        // The store keeps each object at oss/<bucket>/<key> under the temporary folder, so reading
        // that file proves the bytes were written.
        File stored = new File(tmp.getRoot(), "oss/" + FileUploader.BUCKET_NAME + "/" + key);
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(stored.toPath()));
    }

    @Test
    public void explicitFolderGetsTwoLevelsAndNoDoubleSlash() {
        // Both spellings of the folder must give the same shape: img/, one more path segment, then
        // a name ending in .jpg, the source file's extension.
        String withSlash = FileUploader.INSTANCE.generateObjectKey("/sd/a.jpg", "img/");
        String without = FileUploader.INSTANCE.generateObjectKey("/sd/a.jpg", "img");
        for (String key : new String[]{withSlash, without}) {
            assertTrue(key, key.matches("img/[^/]+/[^/]+\\.jpg"));
        }
    }
}
