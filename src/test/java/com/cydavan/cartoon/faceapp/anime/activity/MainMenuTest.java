/*
 * Checks which texts the main menu shows, with and without the config server. When the server is
 * stopped, the menu shows the effects bundled with the app; when it runs, the server's page
 * replaces them. A new server is started for each test.
 */
package com.cydavan.cartoon.faceapp.anime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;
import testsupport.AppLauncher;
import testsupport.Servers;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Servers.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startShowsTheBundledEffectsWithoutTheConfigServer() throws Exception {
        // Stopped before the menu starts, so only the bundled list can be shown.
        server.stop();
        Activity main = AppLauncher.startMainMenu();
        assertTrue(main instanceof NewMainActivity);
        // The trailing space in "Cartoon Face " is part of the shown text, and the order is the
        // order on screen.
        assertEquals(Arrays.asList("Cartoon Face ", "AI Effects", "Anime", "Sketch", "3D Cartoon", "Enhance"),
                AppLauncher.visibleTexts(main.getWindow().getDecorView()));
    }

    @Test
    public void theConfigServersPageReplacesTheBundledOne() throws Exception {
        Activity main = AppLauncher.startMainMenu();
        // Here the server's own section title and three effects replace the bundled list.
        assertEquals(Arrays.asList("Cartoon Face ", "Trending effects", "Comic", "Anime", "Enhance"),
                AppLauncher.visibleTexts(main.getWindow().getDecorView()));
    }
}
