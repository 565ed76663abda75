/*
 * Runs AiAnswerInitJob twice. The first run has no remote config, and the test checks that an
 * index.html containing parseMarkdownContent is installed under the AI answer path and that a new
 * LatexParseView loads it as a file URL. The second run has a config entry pointing at a zip
 * served by a local HttpServer, and the test checks that the entry is stored in KVPreferences and
 * that index.html is replaced with the zip's page. The MD5 in the entry is computed from the same
 * bytes the server sends.
 */
package com.tmall.campus.launcher.job;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.tmall.campus.configcenter.ConfigKV;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.ui.widget.LatexParseView;
import com.tmall.campus.utils.kv.KVPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The AI answer template: the launch job installs the bundled page, which the answer view loads; a newer template of the remote config replaces it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AiAnswerInitJobTest extends HomeTestSupport {

    @Test
    public void bundledTemplateIsInstalledAndTheRemoteOneReplacesIt() throws Exception {
        // Called for its setup only; the returned Application is not used.
        app();
        new AiAnswerInitJob().run();
        File index = new File(LatexParseView.Companion.getAiAnswerPath(), "index.html");
        assertTrue("template not installed", read(index).contains("parseMarkdownContent"));
        LatexParseView view = new LatexParseView(page());
        // The view is expected to load the installed file as a file: URL as soon as it is
        // constructed.
        assertEquals("file://" + index.getPath(), shadowOf(view).getLastLoadedUrl());

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // try-with-resources closes the zip stream, which writes the archive's central directory
        // before the bytes are served; without the close the archive would be incomplete.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("index.html"));
            // The replacement page still defines parseMarkdownContent and adds the marker v2 that
            // is checked at the end.
            out.write("<html><script>function parseMarkdownContent(t){return {height:2};}</script>v2</html>".getBytes(StandardCharsets.UTF_8));
        }
        // Port 0 asks for any free port on the loopback address, and the URL below reads the real
        // port back from getAddress.
        HttpServer cdn = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cdn.createContext("/answer-v2.zip", ex -> {
            // The content length is the exact zip size, so the client reads the whole body.
            ex.sendResponseHeaders(200, zip.size());
            ex.getResponseBody().write(zip.toByteArray());
            ex.close();
        });
        cdn.start();
        try {
            // Formats the 16-byte digest as 32 hex digits. %032x keeps leading zeros that a plain
            // BigInteger toString would drop, so a digest starting with 0x0a still gives 32
            // characters.
            String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(zip.toByteArray())));
            String remote = "{\"md5\":\"" + md5 + "\",\"url\":\"http://127.0.0.1:" + cdn.getAddress().getPort() + "/answer-v2.zip\"}";
            ConfigKV.INSTANCE.put(AiAnswerInitJob.KEY_AI_ANSWER_TEMPLATE, remote);
            new AiAnswerInitJob().run();
            // The job is expected to store the remote entry it installed.
            assertEquals(remote, KVPreferences.INSTANCE.getStringValue(AiAnswerInitJob.KEY_AI_ANSWER_TEMPLATE, ""));
            assertTrue(read(index).contains("v2"));
        } finally {
            // Stops at once, freeing the port even when an assertion above failed.
            cdn.stop(0);
        }
    }
}
