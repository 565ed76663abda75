/*
 * Drives FileUploader through its failure paths against the file-backed backend that
 * FileUploaderTest.backend builds in a temporary folder. The paths are a missing token answer, a
 * token with an empty key id, a put refused with status 503, and an extension lookup on a dotted
 * folder. FileUploader is a shared singleton, so its inited flag is reset before and after each
 * test. The backend system properties are cleared afterwards so that later tests never point at
 * this folder.
 */
package com.tmall.campus.fileuploader;

import android.app.Application;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Faults of the uploader: a failed token fetch, a key the store keeps refusing, a dotted folder name, a refused upload. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUploaderFaultsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        FileUploaderTest.backend(tmp);
        // Resets the singleton's flag so that each test starts with client set-up not done,
        // whatever an earlier test left behind.
        FileUploader.INSTANCE.isInited().set(false);
    }

    @After
    public void tearDown() {
        System.clearProperty("mtop.responses.dir");
        System.clearProperty("oss.store.dir");
        FileUploader.INSTANCE.isInited().set(false);
    }

    @Test
    public void aFailedTokenFetchIsTriedAgainByTheNextUpload() throws Exception {
        File note = tmp.newFile("note.txt");
        Files.write(note.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        // No token answer exists yet, so set-up is expected to fail here; the upload below then
        // shows that the failure is not remembered.
        assertFalse(FileUploader.INSTANCE.ensureOssClientInited());

        // The answer is written only after the failed attempt, so onUpload has to run set-up again
        // and succeed this time.
        FileUploaderTest.answerToken(tmp.getRoot(), "ak-1", "notes/");
        OssResult result = FileUploader.INSTANCE.onUpload(note.getPath(), null, note.getPath());
        // String.valueOf(result) puts the whole result into the failure message.
        assertNotNull(String.valueOf(result), result.getObjectKey());
    }

    @Test
    public void aKeyTheStoreKeepsRefusingEndsInAFailure() throws Exception {
        // An empty key id is served; the upload is expected to end with a result carrying no
        // object key, not to throw or loop.
        FileUploaderTest.answerToken(tmp.getRoot(), "", "notes/");
        File note = tmp.newFile("note.txt");
        OssResult result = FileUploader.INSTANCE.onUpload(note.getPath(), null, note.getPath());
        assertNotNull(result);
        assertNull(result.getObjectKey());
    }

    @Test
    public void aDottedFolderIsNoExtension() {
        // The only dot is in a folder name, before the last slash, so the file itself has no
        // extension and an empty string is expected.
        assertEquals("", FileUploader.INSTANCE.getFileExtension("/sd/cache.v2/photo"));
    }

    @Test
    public void aRefusedUploadIsReportedAsFailed() {
        // A subclassed client whose putObject always returns status 503 without any network or
        // store access, so every put is refused.
        FileUploader.INSTANCE.setOssClient(new OSSClient(RuntimeEnvironment.getApplication(), FileUploader.END_POINT,
                new OSSStsTokenCredentialProvider("ak", "sk", "st"), new ClientConfiguration()) {
            @Override
            public PutObjectResult putObject(PutObjectRequest request) {
                return new PutObjectResult(503, null, "r-1");
            }
        });
        // Marked ready so onUpload is expected to use the client set above instead of fetching a
        // token.
        FileUploader.INSTANCE.isInited().set(true);
        // The file need not exist, because the overridden putObject answers without reading it.
        OssResult result = FileUploader.INSTANCE.onUpload("/sd/a.jpg", "img", "/sd/a.jpg");
        assertNotNull(result);
        assertNull(result.getObjectKey());
    }
}
