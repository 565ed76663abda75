/*
 * Robolectric test of the home popup. It writes the popup API's answer into the gateway folder,
 * turns the popup switch on, adds HomePopupManager bound to a MainScreen activity as an init-flow
 * task, and starts the flow on the main dispatcher. It then waits for a PopupDialog fragment,
 * checks that the API was requested and the image fetched, and that clicking close removes the
 * dialog.
 */
package com.tmall.campus.home.popup;

import android.app.Application;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.tmall.campus.ad.AdTestSupport;
import com.tmall.campus.baseapi.chain.InitFlow;
import com.tmall.campus.configcenter.ConfigKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

import static org.junit.Assert.assertTrue;

/** Home popups: with the switch on, the main screen's init flow asks for the server popup, loads its image and shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomePopupTest extends AdTestSupport {
    private static final String API = "mtop.tmall.campus.guide.app.home.pop.get";

    /** Hosts the home tab as the main screen does, which lets popups show while the home page is in front. */
    public static class MainScreen extends AppCompatActivity implements IPopupSwitcher {
        /**
         * Always true, so this screen never blocks the popup.
         */
        @Override
        public boolean isPopupEnable() {
            return true;
        }
    }

    @Test
    public void serverPopupIsShownWithItsImage() throws Exception {
        Files.write(new File(gateway.getRoot(), API + ".json").toPath(), ("{\"api\":\"" + API + "\",\"v\":\"1.0\",\"ret\":[\"SUCCESS::ok\"],"
                + "\"data\":{\"taskId\":\"pop-7\",\"img\":\"" + host() + "/popup/welcome.png\",\"jumpUrl\":\"tmallcampus://profile/settings\"}}")
                .getBytes(StandardCharsets.UTF_8));
        // The switch is set before the flow starts.
        ConfigKV.INSTANCE.put("enable_home_popup", "true");
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class);
        // The theme is set before setup creates the activity's views.
        controller.get().setTheme(com.tmall.campus.R.style.CampusTheme);
        MainScreen main = controller.setup().get();
        // The popup task is added before start, so the flow includes it.
        InitFlow.INSTANCE.addTask(HomePopupManager.INSTANCE.bind(main, main.getSupportFragmentManager()));
        // launch returns at once while the flow runs on the main dispatcher; the test waits below
        // for its effect.
        BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT,
                (scope, cont) -> InitFlow.INSTANCE.start(main, cont));

        waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PopupDialog));
        // The gateway's requests are both the failure message and the text searched for the API
        // name.
        assertTrue(requests(gateway.getRoot()), requests(gateway.getRoot()).contains(API));
        // The image path must be among the hits on the test host, showing the image was fetched.
        assertTrue("popup image not loaded", hits.contains("/popup/welcome.png"));
        // The first PopupDialog among the activity's fragments, or null if none.
        Fragment popup = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PopupDialog).findFirst().orElse(null);
        assertTrue("server popup not shown", popup != null && popup.isAdded());
        View image = popup.getView().findViewById(com.tmall.campus.home.R.id.activity_iv);
        View close = popup.getView().findViewById(com.tmall.campus.home.R.id.close_btn);
        // Image and close button must both have height before the close button is clicked.
        waitFor(() -> image.getHeight() > 0 && close.getHeight() > 0);
        assertTrue("popup image or close button not laid out", image.getHeight() > 0 && close.getHeight() > 0);
        close.performClick();
        // Clicking close must remove the dialog; isAdded turning false shows it was dismissed.
        waitFor(() -> !popup.isAdded());
        assertTrue("close did not dismiss the popup", !popup.isAdded());
    }
}
