/*
 * Tests the exit screen that MainActivity opens when back is pressed, against a local HTTP server
 * started fresh for each test. Each test points AppConfig.serverUrl at the server, builds
 * MainActivity, presses back, and builds BackActivity from the intent that main started for a
 * result. AppConfig fields are static and read by the activities, so the helpers set the fields
 * they rely on before building anything. Background fetches are awaited by polling with sleeps,
 * and the main looper is idled or advanced by hand so that posted and delayed work runs.
 */
package aldevan.wwephotosuit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import aldevan.wwephotosuit.R;
import aldevan.wwephotosuit.config.AppConfig;
import server.AppServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BackActivityTest {

    /**
     * Started in setUp and stopped in tearDown; one test stops it early to simulate a server that
     * is down.
     */
    private HttpServer server;
    private MainActivity main;
    /**
     * The for-result start of the exit screen, kept so that close can hand the exit screen's
     * result back to main.
     */
    private IntentForResult exit;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start(0);
        AppConfig.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Opens the main screen, waits for its ad fetch, and presses back to open the exit screen. */
    private ActivityController<BackActivity> exit(String appId, boolean up) throws Exception {
        // The tests use "1" for a server answer that has apps and a banner, and "2" for an answer
        // whose status is "false".
        AppConfig.appId = appId;
        if (up) {
            // Clearing the status makes the wait loop below block until main's fetch stores a new
            // one; when up is false, the caller's preset status is left as it is.
            AppConfig.adStatus = "";
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits at most 200 × 25 ms = 5 s. Because && binds tighter than ||, the loop runs while
        // the status is empty, or while the status is "true" but adsName has not arrived yet. When
        // up is false the loop never runs.
        for (int i = 0; up && i < 200 && (AppConfig.adStatus.isEmpty()
                || AppConfig.adStatus.equals("true") && AppConfig.adsName.isEmpty()); i++) {
            Thread.sleep(25);
        }
        // Activity's default back handling starts tracking on key down and acts on key up, so both
        // events are needed.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        exit = shadowOf(main).getNextStartedActivityForResult();
        // Main starts the exit screen with request code 5, and its onActivityResult is later fed
        // this same intent.
        assertEquals(5, exit.requestCode);
        // setup() runs create, start and resume, so the exit screen's fetches are already under
        // way when it returns.
        return Robolectric.buildActivity(BackActivity.class, exit.intent).setup();
    }

    /** Idles the UI thread until the more-apps fetch has set the grid's adapter and listener. */
    private static GridView apps(BackActivity back) throws Exception {
        // Each pass sleeps 25 ms so the background fetch can finish, then idles the main looper so
        // the result it posted is applied; this gives up after 200 passes.
        GridView grid = (GridView) back.findViewById(R.id.grid_More_Apps);
        for (int i = 0; i < 200 && (grid.getAdapter() == null || grid.getOnItemClickListener() == null); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The grid is measured and laid out at 720 by 1000 pixels by hand, so its item views exist
        // as children that can be read and clicked.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1000);
        return grid;
    }

    private static void after2s() {
        // Advancing the main looper's clock by two seconds runs every task posted with a delay
        // that falls due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Clicks a button on the exit screen, checks that the screen finishes with the expected
     * result, then delivers that result to main as onActivityResult; main must finish only on
     * RESULT_OK.
     */
    private void close(BackActivity back, int button, int result) {
        back.findViewById(button).performClick();
        assertTrue(back.isFinishing());
        assertEquals(result, shadowOf(back).getResultCode());
        shadowOf(main).receiveResult(exit.intent, result, null);
        assertEquals(result == Activity.RESULT_OK, main.isFinishing());
    }

    @Test
    public void exitScreenListsAppsShowsBannerAndYesClosesApp() throws Exception {
        BackActivity back = exit("1", true).get();
        GridView grid = apps(back);
        String names = "";
        for (int i = 0; i < grid.getChildCount(); i++) {
            names += ((TextView) grid.getChildAt(i).findViewById(R.id.txtname)).getText() + ";";
        }
        // All three items fit in the 1000-pixel layout, so child order is adapter order.
        assertEquals("Puzzle Time;Sky Notes;Color Pop;", names);
        // Clicking position 1 must open that app's page with ACTION_VIEW.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent view = shadowOf(back).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://apps.example/sky-notes", view.getDataString());

        // After the item click, the latest dialog is a loading dialog. It is still showing at 1.5
        // s and is gone after 2 more seconds, at which point the banner dialog has become the
        // latest.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading...", shadowOf(loading).getMessage().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(loading.isShowing());
        after2s();
        assertFalse(loading.isShowing());
        Dialog banner = ShadowDialog.getLatestDialog();
        assertTrue(banner.isShowing());
        // Tapping the banner image opens its link, and the close icon then dismisses the banner.
        banner.findViewById(R.id.set_banner).performClick();
        view = shadowOf(back).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://apps.example/banner-app", view.getDataString());
        banner.findViewById(R.id.ic_close).performClick();
        assertFalse(banner.isShowing());
        close(back, R.id.btnYes, Activity.RESULT_OK);
    }

    @Test
    public void statusFalseShowsNoBannerAndNoReturnsToMain() throws Exception {
        BackActivity back = exit("2", true).get();
        // Status "false" gives an empty app list and no dialog at all, not even the loading
        // dialog.
        assertEquals("false", AppConfig.adStatus);
        assertEquals(0, apps(back).getAdapter().getCount());
        after2s();
        assertNull(ShadowDialog.getLatestDialog());
        close(back, R.id.btnNo, Activity.RESULT_CANCELED);
    }

    @Test
    public void serverDownStillOpensAndAnswers() throws Exception {
        // Port 1 on loopback has no listener, so every request fails. With up false, the preset
        // status "true" and the banner URL on that port stay in place, so the screen tries to show
        // the banner and must end with no dialog.
        server.stop(0);
        AppConfig.serverUrl = "http://127.0.0.1:1/";
        AppConfig.adStatus = "true";
        AppConfig.bannerUrl = "http://127.0.0.1:1/images/banner/banner.png";
        BackActivity back = exit("1", false).get();
        after2s();
        assertNull(ShadowDialog.getLatestDialog());
        close(back, R.id.btnNo, Activity.RESULT_CANCELED);
        // A second main and exit screen, built with the same dead server, checks that Yes still
        // closes the app.
        close(exit("1", false).get(), R.id.btnYes, Activity.RESULT_OK);
    }
}
