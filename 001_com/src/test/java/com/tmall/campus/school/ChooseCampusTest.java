/*
 * Records the x-campus-id header of each API request through an after-filter added to the INNER
 * request instance. It is keyed by API name, with none when the header is absent, and a later
 * request to the same API overwrites its entry. Setup starts the app on the gateway folder, sets
 * amap.location to a fixed coordinate, grants location permissions and enables GPS. It also puts
 * the school database where it can be opened and binds Room's invalidation service. The first test
 * expects the campus sync request without a campus and the later selection update with campus
 * 10001. The second moves to a city with a single campus and expects the nearby list to hide.
 */
package com.tmall.campus.school;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.widget.TextView;

import com.tmall.campus.baseschool.SchoolUtils;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.profile.ProfileTestSupport;
import com.tmall.campus.utils.AppInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mtopsdk.framework.filter.IAfterFilter;
import mtopsdk.framework.manager.impl.InnerFilterManagerImpl;
import mtopsdk.mtop.global.MtopConfig;
import mtopsdk.mtop.intf.Mtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing a campus (located, nearest one picked) changes the campus header of later API requests. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChooseCampusTest extends HomeTestSupport {
    /**
     * A concurrent map, since the filter may record from request threads while the test thread
     * polls it.
     */
    private final Map<String, String> campusHeader = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        Application app = ProfileTestSupport.start(gateway.getRoot());
        // A latitude,longitude pair; tearDown clears it so it does not carry over into other
        // tests.
        System.setProperty("amap.location", "30.2745,120.1555");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Used only when the packaged assets lack the database. The seed file is then copied from
        // the source tree to the path that getDatabasePath gives for that name.
        if (!Arrays.asList(app.getAssets().list("")).contains("tc_school.db")) {
            // the resource APK of this build carries no assets yet: the seed goes where Room would copy it
            File db = app.getDatabasePath("tc_school.db");
            db.getParentFile().mkdirs();
            Files.copy(new File("src/main/assets/tc_school.db").toPath(), db.toPath());
        }
        // the host binds no services by itself: Room's multi-instance invalidation gets its service's binder
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, androidx.room.MultiInstanceInvalidationService.class),
                org.robolectric.Robolectric.setupService(androidx.room.MultiInstanceInvalidationService.class).onBind(new android.content.Intent()));
        MtopConfig config = Mtop.instance("INNER", app, AppInfo.getTTID()).getMtopConfig();
        // The config may come without a filter manager; one is created so that addAfter has
        // somewhere to register.
        if (config.filterManager == null) {
            config.filterManager = new InnerFilterManagerImpl();
        }
        config.filterManager.addAfter(new IAfterFilter() {
            @Override
            public String doAfter(mtopsdk.framework.domain.MtopContext ctx) {
                // networkRequest can be null, and then no header can be read, so the entry falls
                // back to none like a missing header.
                String id = ctx.networkRequest == null ? null : ctx.networkRequest.headers.get("x-campus-id");
                campusHeader.put(ctx.mtopRequest.getApiName(), id == null ? "none" : id);
                // Returns CONTINUE so the filter chain goes on once the header is recorded.
                return "CONTINUE";
            }

            @Override
            public String getName() {
                return "test.campusHeader";
            }
        });
    }

    @After
    public void tearDown() {
        System.clearProperty("amap.location");
    }

    @Test
    public void choosingTheNearestCampusSetsTheHeaderOfLaterRequests() throws Exception {
        new SchoolInitJob().run();
        // Waits until the filter has seen the incremental campus-area API, then expects it to
        // carry none, since no campus is chosen yet.
        ProfileTestSupport.idleUntil(() -> campusHeader.containsKey("mtop.tmall.campus.retail.campusareainfo.incr.get"));
        assertEquals("none", campusHeader.get("mtop.tmall.campus.retail.campusareainfo.incr.get"));

        Activity choose = ProfileTestSupport.open("/school/choose");
        TextView nearest = choose.findViewById(R.id.tv_current_school);
        // The campus nearest the set location fills the current-school text, yet the assertion
        // below shows that being located does not choose it.
        ProfileTestSupport.idleUntil(() -> "示例大学(主校区)".contentEquals(nearest.getText()));
        assertNull(SchoolUtils.INSTANCE.getCurrentCampus());
        // the nearby campuses are listed in the room under the located one
        androidx.recyclerview.widget.RecyclerView nearby = choose.findViewById(R.id.rv_campus);
        // Waits until the nearby list has a first row with a height, so that the screen has
        // finished loading before the click.
        ProfileTestSupport.idleUntil(() -> nearby.getChildCount() > 0 && nearby.getChildAt(0).getHeight() > 0);
        assertTrue(choose.findViewById(R.id.cl_current_location).getHeight() > 0);
        ProfileTestSupport.settle(); // the screen's clicks are throttled (500 ms)
        choose.findViewById(R.id.cl_current_location).performClick();
        // Clicking the current-location row is expected to pick the located campus and close the
        // screen.
        ProfileTestSupport.idleUntil(choose::isFinishing);

        // 10001 is the id expected for the located campus, and then for the header of the
        // last-selected-area update sent after choosing.
        assertEquals("10001", SchoolUtils.INSTANCE.getCurrentCampus().getId());
        ProfileTestSupport.idleUntil(() -> campusHeader.containsKey("mtop.tmall.campus.guide.last.select.area.update"));
        assertEquals("10001", campusHeader.get("mtop.tmall.campus.guide.last.select.area.update"));
    }

    @Test
    public void relocatingNearOnlyOneCampusDropsTheOldNearbyList() throws Exception {
        Activity choose = ProfileTestSupport.open("/school/choose");
        TextView nearest = choose.findViewById(R.id.tv_current_school);
        android.view.View nearbyRoom = choose.findViewById(R.id.cl_nearby_campus);
        // Waits for both the first location's campus and a visible nearby list, so the test starts
        // with the list showing.
        ProfileTestSupport.idleUntil(() -> "示例大学(主校区)".contentEquals(nearest.getText()) && nearbyRoom.isShown());
        // relocated in another city with a single campus: it is the nearest one and nothing else is nearby
        System.setProperty("amap.location", "32.0600,118.7800");
        ProfileTestSupport.settle(); // the screen's clicks are throttled (500 ms)
        // The relocate tap reads the position that was set just above.
        choose.findViewById(R.id.tv_relocate).performClick();
        // The single campus of the new city is expected to become the nearest one.
        ProfileTestSupport.idleUntil(() -> "金陵示范学院".contentEquals(nearest.getText()));
        // A further settle gives the screen time to update the nearby list before its visibility
        // is checked.
        ProfileTestSupport.settle();
        assertFalse("the old nearby list is still shown", nearbyRoom.isShown());
    }
}
