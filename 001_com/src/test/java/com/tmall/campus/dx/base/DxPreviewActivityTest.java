/*
 * Serves a two-section mock array from a local HTTP server and runs the start and the DX init job.
 * It opens the preview route with that server's URL, then waits for two laid-out template rows.
 * The first row's template name and data are then checked. The server is stopped in finally, even
 * when an assertion fails.
 */
package com.tmall.campus.dx.base;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.taobao.android.dinamicx.DXRootView;
import com.tmall.campus.dx.R;
import com.tmall.campus.home.HomeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import kotlin.Pair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The DX preview (/dx/dxPreview): the mock data at previewUrl is fetched and each section renders its template as a row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DxPreviewActivityTest extends HomeTestSupport {
    @Test
    public void previewOpensAndRendersTheMockSections() throws Exception {
        // Both sections use the same template and differ only in their title, so the data check
        // tells the rows apart.
        byte[] mock = ("[{\"template\":{\"name\":\"campus_card\",\"version\":\"3\",\"url\":\"https://dx.example.invalid/campus_card.zip\"},\"title\":\"一号卡片\"},"
                + "{\"template\":{\"name\":\"campus_card\",\"version\":\"3\",\"url\":\"https://dx.example.invalid/campus_card.zip\"},\"title\":\"二号卡片\"}]")
                .getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free loopback port; backlog 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/mock", ex -> {
            // The exact length is sent, so the client reads the whole body and then sees its end.
            ex.sendResponseHeaders(200, mock.length);
            ex.getResponseBody().write(mock);
            ex.close();
        });
        server.start();
        try {
            start();
            // The DX engine is set up before the preview is opened.
            new DxInitJob().run();
            // The URL is built from the address the server actually bound.
            String url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/mock";
            Intent intent = open("/dx/dxPreview", new Pair<>("previewUrl", url));
            // Confirms the route resolves to the preview activity before it is built.
            assertEquals(DxPreviewActivity.class.getName(), intent.getComponent().getClassName());
            DxPreviewActivity activity = Robolectric.buildActivity(DxPreviewActivity.class, intent).setup().get();

            RecyclerView rows = activity.findViewById(R.id.rv_template);
            // Waiting for the second row's height ensures both rows were laid out, not just added.
            waitFor(() -> rows.getChildCount() == 2 && rows.getChildAt(1).getHeight() > 0);
            assertEquals("both sections shown", 2, rows.getChildCount());
            DXRootView first = (DXRootView) rows.getChildAt(0);
            assertEquals("campus_card", first.getDxTemplateItem().name);
            // The first row's data must carry the first section's title.
            assertTrue(String.valueOf(first.getData()), String.valueOf(first.getData()).contains("一号卡片"));
            assertTrue("rows not laid out", first.getHeight() > 0);
        } finally {
            server.stop(0);
        }
    }
}
