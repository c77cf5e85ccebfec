/*
 * Runs the app's start screen under Robolectric against a local HTTP server on a free loopback
 * port, then reports what the screen shows as text and as an image. AppConfig.serverUrl is set
 * before the activity is built, so the requests the screen makes go to that server. The view tree
 * is printed depth first, then the decor view is drawn into a bitmap that is written as a PNG, and
 * the server is stopped last.
 */
package aldevan.wwephotosuit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

import aldevan.wwephotosuit.activity.MainActivity;
import aldevan.wwephotosuit.config.AppConfig;
import server.AppServer;

/**
 * The start command (see README): hosts the app in Robolectric with the server stand-in on
 * loopback, opens the start screen, prints what it shows and writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, and the next line reads the real port back from
        // the server's address.
        HttpServer server = AppServer.start(0);
        // This must be assigned before buildActivity, because setup() creates and resumes the
        // activity straight away.
        AppConfig.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("Main screen of " + activity.getTitle() + ":");
        print(root);
        // The bitmap takes the decor view's size, which setup() has already measured and laid out
        // for the 360 by 640 dp screen at xhdpi density.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // FileOutputStream throws if the target directory does not exist, so the run needs it in
        // place.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/main-screen.png");
        // A delay of 0 closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Prints every visible TextView with non-empty text, including buttons and edit fields, and
     * prints the item count of each adapter view, walking children in layout order.
     */
    private static void print(View view) {
        // An INVISIBLE or GONE view is skipped along with all of its descendants, so hidden panels
        // print nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof AdapterView) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((AdapterView<?>) view).getCount() + " saved pictures");
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
