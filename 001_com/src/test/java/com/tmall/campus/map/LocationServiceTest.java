/*
 * Tests the ILocationService that DRouter resolves, after ProfileTestSupport starts the app on the
 * temporary gateway folder. The device location comes from the amap.location system property.
 * locate asks the service for it through a listener, and the nearby search then uses the latitude
 * and longitude it returned. Without the property, the listener hears null and the nationwide
 * search ends with null. tearDown clears the property so one test's location does not carry into
 * the next.
 */
package com.tmall.campus.map;

import android.app.Application;

import com.didi.drouter.api.DRouter;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.map.bean.LatLon;
import com.tmall.campus.route.bean.LocationInfo;
import com.tmall.campus.map.service.ILocationService;
import com.tmall.campus.profile.ProfileTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The location service: my location from the device (the setting amap.location), places near it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationServiceTest extends HomeTestSupport {
    private Application app;
    private ILocationService service;

    @Before
    public void setUp() throws Exception {
        app = ProfileTestSupport.start(gateway.getRoot());
        // The service is resolved after the app has started, so it works against the started app.
        service = DRouter.build(ILocationService.class).getService();
    }

    @After
    public void tearDown() {
        // System properties last for the whole JVM, across tests, so the one a test set is cleared
        // here.
        System.clearProperty("amap.location");
    }

    /** Starts a suspend call and waits (running the main looper) for its answer. */
    private static <T> T await(java.util.function.Function<Continuation<T>, Object> call) {
        // result holds whatever resumeWith receives, which is either the value or a failure
        // wrapper; done marks that resumeWith has run.
        AtomicReference<Object> result = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        // A hand-made continuation with an empty context, so the suspend function resumes it
        // directly without any dispatcher.
        Continuation<T> cont = new Continuation<T>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object value) {
                result.set(value);
                done.set(true);
            }
        };
        // Calling a suspend function from Java returns either its value at once or
        // COROUTINE_SUSPENDED, which means the answer will come later through resumeWith.
        Object now = call.apply(cont);
        if (now != kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            // The call finished without suspending, so the returned object is the value itself.
            return cast(now);
        }
        ProfileTestSupport.idleUntil(done::get);
        // throwOnFailure rethrows the exception if the coroutine failed. Otherwise the stored
        // object is the plain value, because a successful Result is not boxed.
        kotlin.ResultKt.throwOnFailure(result.get());
        return cast(result.get());
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object o) {
        return (T) o;
    }

    /**
     * Waits twice, first for the suspend call to end and then for the listener, because the
     * listener's answer can come apart from the call's completion.
     */
    private LatLon locate() {
        AtomicReference<LatLon> where = new AtomicReference<>();
        AtomicBoolean answered = new AtomicBoolean();
        // The listener records whatever the service reports, null included, and marks the request
        // as answered.
        await(cont -> service.getMyLocationByThirdParty(app, latLon -> {
            where.set(latLon);
            answered.set(true);
            return Unit.INSTANCE;
        }, cont));
        ProfileTestSupport.idleUntil(answered::get);
        return where.get();
    }

    @Test
    public void myLocationComesFromTheDeviceAndPlacesNearItAreFound() {
        // The property holds latitude then longitude, here 30.2745 and 120.1555, and the checks
        // below allow an error of 1e-6.
        System.setProperty("amap.location", "30.2745,120.1555");
        LatLon me = locate();
        assertEquals(30.2745, me.getLatitude(), 1e-6);
        assertEquals(120.1555, me.getLongitude(), 1e-6);

        List<LocationInfo> places = await(cont -> {
            try {
                // The search declares a checked exception, so it is wrapped to let the lambda
                // throw it.
                return service.searchPoiNearby(app, me.getLatitude(), me.getLongitude(), "食堂", "", "", 20, 2000, cont);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The list's string is used as the failure message, so a failed run shows what came back.
        assertTrue(String.valueOf(places), places != null && !places.isEmpty());
        assertTrue(String.valueOf(places), places.get(0).toString().contains("示例大学第一食堂"));
    }

    @Test
    public void withoutALocationTheListenerHearsNull() {
        // No amap.location is set in this test, so the device has no location to report.
        assertNull(locate());
    }

    @Test
    public void aNationwideSearchWithoutALocationEndsWithNull() {
        List<LocationInfo> places = await(cont -> {
            try {
                return service.searchPoiNationwide(app, "食堂", "", 20, 2000, cont);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // With no location, the suspend call is expected to complete with null rather than an
        // empty list.
        assertNull(places);
    }
}
