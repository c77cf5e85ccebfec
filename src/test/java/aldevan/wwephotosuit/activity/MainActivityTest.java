/*
 * Tests the start screen: its grid of saved pictures, the wallpaper, delete and share actions of
 * the picture dialog, and the exit flow started by back. setUp points the server URL at port 1 on
 * loopback, where nothing listens, sets adsName to "old", writes two 8 by 8 JPEGs into the picture
 * folder, and only then builds MainActivity, so the grid starts with two tiles. Grid tiles exist
 * only after the grid is measured and laid out, which open does by hand before it clicks a tile's
 * image; the resulting dialogs are then read through ShadowDialog.
 */
package aldevan.wwephotosuit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import aldevan.wwephotosuit.R;
import aldevan.wwephotosuit.config.AppConfig;
import aldevan.wwephotosuit.utils.Constants;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    private File folder;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        AppConfig.serverUrl = "http://127.0.0.1:1/";
        // Non-empty so that one test can see the screen's first fetch reset it to "", even though
        // the request fails.
        AppConfig.adsName = "old";
        folder = new File(Environment.getExternalStorageDirectory(), Constants.folderName);
        // The folder must exist before the JPEGs are written and before the activity lists it.
        folder.mkdirs();
        jpeg("a.jpg");
        jpeg("b.jpg");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        grid = (GridView) activity.findViewById(R.id.grid_Gallery);
    }

    private void jpeg(String name) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the picture tile at the grid child index and returns the full-screen dialog. */
    private Dialog open(int child) {
        // Lays the grid out at 720 by 400 pixels so that its tile views exist as children.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 400);
        // The click goes to the tile's image view, which is what opens the full-screen dialog.
        grid.getChildAt(child).findViewById(R.id.imgIcon).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.fullimage));
        return dialog;
    }

    /**
     * Clicks the dialog's share control and unwraps the ACTION_SEND intent carried inside the
     * chooser.
     */
    private Intent share(Dialog dialog) {
        dialog.findViewById(R.id.tv_more).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void startScreenListsPicturesAndStartOpensFrames() throws Exception {
        assertEquals("Start", ((TextView) activity.findViewById(R.id.btnStart)).getText().toString());
        assertEquals(2, grid.getAdapter().getCount());
        jpeg("c.jpg");
        // Pausing and resuming reloads the folder listing, so c.jpg shows up as a third tile.
        controller.pause().resume();
        assertEquals(3, grid.getAdapter().getCount());
        activity.findViewById(R.id.btnStart).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FrameList.class.getName(), intent.getComponent().getClassName());
        FrameList frames = Robolectric.buildActivity(FrameList.class, intent).setup().get();
        // The frame picker offers 20 frames.
        assertEquals(20, ((GridView) frames.findViewById(R.id.grid_Frame)).getAdapter().getCount());
    }

    /** Replaces ShadowWallpaperManager, which needs a class of SDK 36 and fails on SDK 35. */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        /**
         * Holds the bitmap from the last setBitmap call; it is static because Robolectric creates
         * the shadow instances itself.
         */
        static Bitmap set;

        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect crop, boolean backup, int which) {
            set = bitmap;
            // A non-zero id is what setBitmap returns on success.
            return 1;
        }
    }

    @Test
    @Config(shadows = Wallpaper.class)
    public void setWallpaperSetsThePicture() {
        Dialog dialog = open(0);
        dialog.findViewById(R.id.btnSetWallpaper).performClick();
        // 8 is the width of the JPEGs written in setUp, so the picture itself was set as the
        // wallpaper.
        assertEquals(8, Wallpaper.set.getWidth());
        assertEquals("Wallpaper Set", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deleteAsksThenRemovesFileAndTile() {
        open(0).findViewById(R.id.btnDelete).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to delete?",
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Negative keeps both the file and the tile; a positive answer on tile 0 then deletes
        // a.jpg and drops the count to 1.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(new File(folder, "a.jpg").exists());
        assertEquals(2, grid.getAdapter().getCount());
        open(0).findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(folder, "a.jpg").exists());
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void shareSendsPictureWithTypedOrDefaultCaption() {
        Dialog dialog = open(1);
        Intent send = share(dialog);
        // With the caption field empty, the default caption is sent.
        assertEquals(Constants.appName + " Create By : " + Constants.creatorName,
                send.getStringExtra(Intent.EXTRA_TEXT));
        // Tile 1 shows b.jpg.
        assertEquals(Uri.fromFile(new File(folder, "b.jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
        ((EditText) dialog.findViewById(R.id.share_Detail)).setText("My card");
        assertEquals("My card", share(dialog).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void recycledTileOpensThePictureItShows() throws Exception {
        // Ten more files make 12 tiles. Scrolling by 700 pixels makes the grid reuse tile views,
        // so the share must carry the path of the picture now first visible, not the one that view
        // showed earlier.
        for (int i = 0; i < 10; i++) {
            jpeg("p" + i + ".jpg");
        }
        controller.pause().resume();
        open(0).dismiss();
        grid.scrollListBy(700);
        Intent send = share(open(0));
        String shown = activity.imagePaths.get(grid.getFirstVisiblePosition());
        assertEquals(Uri.fromFile(new File(shown)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void fetchesAdsOnceAndBackOpensExitScreenWhoseYesClosesApp() {
        // The first fetch left adsName empty even against a dead port; a later resume must not
        // fetch again, so "kept" survives.
        assertEquals("", AppConfig.adsName);
        AppConfig.adsName = "kept";
        controller.pause().resume();
        assertEquals("kept", AppConfig.adsName);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        IntentForResult exit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BackActivity.class.getName(), exit.intent.getComponent().getClassName());
        // RESULT_CANCELED from the exit screen keeps main open, and RESULT_OK finishes it.
        shadowOf(activity).receiveResult(exit.intent, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        shadowOf(activity).receiveResult(exit.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }
}
