package com.tmall.campus.ainote.detail;

import android.Manifest;
import android.app.Application;

import com.tmall.campus.ainote.R;
import com.tmall.campus.home.HomeTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import kotlin.Pair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Full-screen mind map: the route opens the map of the passed tree, and "download" saves it as a PNG into the album. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MindMapFullActivityTest extends HomeTestSupport {
    private static final String TREE = "{\"Title\":\"导数\",\"Topic\":[{\"Title\":\"定义\",\"Topic\":[]},{\"Title\":\"求导法则\",\"Topic\":[{\"Title\":\"链式法则\"}]}]}";

    @Before
    public void setUp() {
        Application app = start();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void downloadSavesTheMapIntoTheAlbum() throws Exception {
        MindMapFullActivity page = show(open("/ainote/mindmap", new Pair<>("mindMapData", TREE)));
        settle(); // clicks closer than 500 ms after the clock's start are throttled by the page
        page.findViewById(R.id.ll_download).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        String inserted = String.valueOf(shadowOf(page.getContentResolver()).getInsertStatements().get(0).getContentValues());
        assertTrue(inserted, inserted.contains("mind_map_") && inserted.contains("image/png"));
    }
}
