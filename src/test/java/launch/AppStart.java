package launch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;
import testsupport.AppLauncher;
import testsupport.Servers;

/**
 * Starts the app from its launcher under Robolectric with the stand-in server running, prints the
 * main screen's visible texts and writes a screenshot to target/main-screen.png. Not a test: run it by
 * name (see README), the test suite does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")   // a phone's density, so the icons' words can be read
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = Servers.start();
        Activity main = AppLauncher.startMainMenu();
        // Twenty short idle rounds give images loaded off the main thread time to arrive before
        // the screen is read and drawn.
        for (int i = 0; i < 20; i++) {
            AppLauncher.idle(50);   // the images load on Glide's threads
        }
        View screen = main.getWindow().getDecorView();
        System.out.println("Main screen of " + main.getClass().getName() + ":");
        for (String text : AppLauncher.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
        // The bitmap takes the decor view's laid-out size. If the view has no size yet, a width or
        // height of 0 makes createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // A relative path, resolved against the working directory. If target does not exist there,
        // FileOutputStream throws FileNotFoundException.
        File file = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath() + " (" + shot.getWidth() + "x" + shot.getHeight() + ")");
        server.stop();
    }
}
