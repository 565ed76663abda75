/*
 * Checks that a bound student whose auth status is "authNever" is stopped at the /publish/post
 * route. The test starts the app on a temporary gateway folder, registers and signs in that
 * student, and waits until the user center reports both the status and the bound flag. It then
 * navigates from a host activity and waits for a GuideAuthenticationBottomDialog fragment. Finally
 * it checks that neither the host nor the application started any activity.
 */
package com.tmall.campus.community.post;

import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;

import com.tmall.campus.community.CommunityTestSupport;
import com.tmall.campus.route.Router;
import com.tmall.campus.ui.widget.dialog.GuideAuthenticationBottomDialog;
import com.tmall.campus.user.UserCenter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kotlin.Pair;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The student-auth route gate (LocalStudentAuthInterceptor on /publish/post): a bound user who never authenticated gets the auth prompt, not the publisher. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StudentAuthGateTest {
    /**
     * Root folder handed to the test support as the gateway; a new, empty one is made for each
     * test.
     */
    @Rule
    public TemporaryFolder gateway = new TemporaryFolder();

    @After
    public void tearDown() {
        // System properties are global to the JVM, so this one is cleared to keep it from leaking
        // into the next test.
        System.clearProperty("mtop.responses.dir");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anUnauthenticatedStudentIsStoppedBeforeThePublisher() throws Exception {
        Application app = CommunityTestSupport.start(gateway.getRoot());
        CommunityTestSupport.student(gateway.getRoot(), "authNever");
        CommunityTestSupport.signIn();
        // Navigation waits for both values, so the gate runs against a user who is bound and has
        // never authenticated.
        CommunityTestSupport.idleUntil(() -> "authNever".equals(UserCenter.INSTANCE.getStudentAuthStatus()) && UserCenter.INSTANCE.isBindTB());
        AppCompatActivity host = CommunityTestSupport.host();
        // The empty Pair array means the route is opened with no parameters.
        Router.INSTANCE.navigation(host, "/publish/post", new Pair[0]);
        CommunityTestSupport.idleUntil(() -> host.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof GuideAuthenticationBottomDialog));
        // Both contexts are checked because a start may be recorded on either the activity or the
        // application.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
