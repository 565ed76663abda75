package com.tmall.campus.home.main.ui;

import android.app.Application;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tmall.campus.and.main.MainTab;
import com.tmall.campus.home.HomeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** The main screen's home tab (MainTab.HOME) shows the modules of the home page API's answer: quick links and goods. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeTabTest extends HomeTestSupport {
    @Test
    public void homeTabShowsTheServedModules() throws Exception {
        answers(gateway.getRoot());
        signIn(start());
        // hosted as the main screen's pager hosts its tabs
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class);
        host.get().setTheme(com.tmall.campus.R.style.CampusTheme);
        FragmentActivity activity = host.setup().get();
        Fragment tab = MainTab.HOME.getFragmentClass().newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        assertTrue(tab instanceof MainFragment);

        View root = tab.getView();
        // a quick link and a good of FixResPageRecommend.json
        waitFor(() -> shows(root, "课程表") && shows(root, "笔记本 A5"));
        assertTrue("quick link not shown", shows(root, "课程表"));
        assertTrue("recommended good not shown", shows(root, "笔记本 A5"));
    }
}
