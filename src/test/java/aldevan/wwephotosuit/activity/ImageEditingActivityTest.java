/*
 * Tests the photo editor screen. setUp fills MainActivity.bitmap with a 300 by 400 photo of a
 * single colour, loads the frames, grants storage and camera, and builds ImageEditingActivity.
 * Most checks draw views into bitmaps and read pixels back: a selected sticker shows a pure red
 * handle that deletes it and a pure blue handle that scales it, and find locates a handle by
 * averaging the positions of the pixels in that exact colour. Touches go to the main frame as
 * MotionEvents, and the main looper is idled after each click and drag so that posted work runs
 * before the next check. Saving writes into the external pictures folder, and the save tests count
 * the files found there.
 */
package aldevan.wwephotosuit.activity;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import aldevan.wwephotosuit.R;
import aldevan.wwephotosuit.adapters.ThemeAdapter;
import aldevan.wwephotosuit.utils.Constants;
import aldevan.wwephotosuit.view.HorizontalListView;
import aldevan.wwephotosuit.view.ImageStickerView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ImageEditingActivityTest {
    /**
     * Colour of every pixel in the test photo; the brightness test expects the photo to be back at
     * this colour at progress 155.
     */
    private static final int PHOTO = Color.rgb(200, 0, 0);
    private ImageEditingActivity activity;
    private ViewGroup mainFrame;
    private FrameLayout stickers;
    private ImageView photo;
    private File folder;

    @Before
    public void setUp() {
        // The editor takes its photo from this static field, so it has to be set before the
        // activity is built.
        MainActivity.bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        MainActivity.bitmap.eraseColor(PHOTO);
        FrameList.loadFrames();
        // Frame 0 is selected so that a frame is drawn; the share test compares one of its pixels
        // with the saved picture.
        FrameList.selectedFrame = 0;
        // Granted in advance so that Save writes at once; the permission test denies storage again
        // itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, CAMERA);
        activity = Robolectric.buildActivity(ImageEditingActivity.class).setup().get();
        mainFrame = activity.findViewById(R.id.main_frm);
        stickers = activity.findViewById(R.id.fl_Sticker);
        photo = activity.findViewById(R.id.iv_img);
        folder = new File(Environment.getExternalStorageDirectory(), Constants.folderName);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both 0, and x and y are in the coordinates of the view the
        // event is dispatched to.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * A single move covers the whole offset, so the view sees the full dx, dy in one event.
     */
    private static void drag(View v, float x, float y, float dx, float dy) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(v, MotionEvent.ACTION_UP, x + dx, y + dy);
        idle();
    }

    private static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** Centre of the pixels of exactly this colour (a handle), or null when there are none. */
    private static float[] find(View v, int colour) {
        int w = v.getWidth();
        int[] pixels = new int[w * v.getHeight()];
        draw(v).getPixels(pixels, 0, w, 0, 0, w, v.getHeight());
        float x = 0, y = 0, n = 0;
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == colour) {
                x += i % w;
                y += i / w;
                n++;
            }
        }
        return n == 0 ? null : new float[]{x / n, y / n};
    }

    /** Draws the screen once, as the display does before the user can touch a new sticker. */
    private View added() {
        draw(activity.getWindow().getDecorView());
        // Each new sticker is appended to the sticker layer, so the last child is the one just
        // added.
        return stickers.getChildAt(stickers.getChildCount() - 1);
    }

    private View addSticker(int position) {
        click(R.id.iv_sticker);
        HorizontalListView list = activity.findViewById(R.id.grid_Sticker);
        // The position is passed as the id as well.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
        return added();
    }

    private View addText(int colour) {
        click(R.id.iv_text);
        // The text button must start AddTextActivity for a result. The test never runs that
        // activity: it sets the static textBitmap to a 20 by 20 square of one colour and delivers
        // RESULT_OK, which makes the editor add a text sticker.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AddTextActivity.class.getName(), started.intent.getComponent().getClassName());
        AddTextActivity.textBitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        AddTextActivity.textBitmap.eraseColor(colour);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        idle();
        return added();
    }

    /**
     * Returns the 20 floats of the 4 × 5 colour matrix; the view must carry a
     * ColorMatrixColorFilter.
     */
    private static float[] filter(ImageView v) {
        ColorMatrix m = new ColorMatrix();
        ((ColorMatrixColorFilter) v.getColorFilter()).getColorMatrix(m);
        return m.getArray();
    }

    private int photoPixel() {
        // Samples the centre pixel of the photo view as drawn.
        return draw(photo).getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
    }

    /**
     * Opens a strip with its button and checks that it shows count items laid edge to edge. A
     * 200-pixel drag to the left must scroll it by exactly 200, so the strip follows the finger
     * one to one.
     */
    private HorizontalListView strip(int button, int list, int count) throws InterruptedException {
        click(button);
        HorizontalListView strip = activity.findViewById(list);
        assertTrue(strip.isShown());
        assertEquals(count, strip.getChildCount());
        assertEquals(strip.getChildAt(0).getRight(), strip.getChildAt(1).getLeft());
        drag(strip, 300, 40, -200, 0);
        assertEquals(200, strip.getScrollX());
        return strip;
    }

    @Test
    public void stripsShowTheirItemsAndScrollWithADrag() throws Exception {
        // Opening the effect strip must not apply any effect to the photo.
        strip(R.id.iv_effect, R.id.hvEffect, 19);
        assertNull(photo.getColorFilter());
        HorizontalListView list = strip(R.id.iv_sticker, R.id.grid_Sticker, 25);
        // Opening the sticker strip hides the effect strip and adds no sticker until an item is
        // tapped.
        assertTrue(stickers.getChildCount() == 0 && !activity.findViewById(R.id.hvEffect).isShown());
        ImageView thumb = list.getChildAt(0).findViewById(R.id.img_editing);
        // the thumbnails load on the image loader's own threads
        for (int i = 0; i < 1000 && thumb.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull(thumb.getDrawable());
    }

    @Test
    public void stickerIsDraggedScaledAndDeletedByItsHandles() {
        // Adding a sticker hides the sticker strip again.
        View sticker = addSticker(0);
        assertTrue(sticker instanceof ImageStickerView);
        assertEquals(View.GONE, activity.findViewById(R.id.grid_Sticker).getVisibility());
        float[] delete = find(sticker, Color.RED);
        float[] scale = find(sticker, Color.BLUE);
        // Pressing midway between the two handles lands inside the sticker, so the drag moves the
        // whole sticker, and the red handle shifts by the same 40, 30.
        drag(mainFrame, (delete[0] + scale[0]) / 2, (delete[1] + scale[1]) / 2, 40, 30);
        float[] moved = find(sticker, Color.RED);
        assertEquals(delete[0] + 40, moved[0], 1);
        assertEquals(delete[1] + 30, moved[1], 1);
        scale = find(sticker, Color.BLUE);
        // Dragging the blue handle by 30, 30 moves it by exactly that. The sum checks mean the red
        // handle moves by the opposite amount, so the midpoint between them stays fixed and the
        // sticker scales about its centre. For example, red at (100,100) and blue at (200,200)
        // become (70,70) and (230,230).
        drag(mainFrame, scale[0], scale[1], 30, 30);
        float[] scaled = find(sticker, Color.BLUE);
        float[] opposite = find(sticker, Color.RED);
        assertEquals(scale[0] + 30, scaled[0], 1);
        assertEquals(scale[1] + 30, scaled[1], 1);
        assertEquals(scale[0] + moved[0], scaled[0] + opposite[0], 1);
        assertEquals(scale[1] + moved[1], scaled[1] + opposite[1], 1);
        // A single down touch on the red handle removes the sticker.
        touch(mainFrame, MotionEvent.ACTION_DOWN, opposite[0], opposite[1]);
        assertEquals(0, stickers.getChildCount());
    }

    @Test
    public void newStickerOrTextTakesTheEditFrameAndATapGivesItBack() {
        View first = addSticker(0);
        // Moves the first sticker so that it lies under (90,110), where the later taps land.
        drag(mainFrame, 180, 240, -90, -130);
        View second = addSticker(1);
        // Only the newest sticker shows the blue handle, because each addition takes the handles
        // away from the others.
        assertNull(find(first, Color.BLUE));
        assertNotNull(find(second, Color.BLUE));
        // A down and up on the first sticker gives the handles back to it; later, for the text
        // sticker, a down alone is enough.
        touch(mainFrame, MotionEvent.ACTION_DOWN, 90, 110);
        touch(mainFrame, MotionEvent.ACTION_UP, 90, 110);
        assertNotNull(find(first, Color.BLUE));
        assertNull(find(second, Color.BLUE));
        View text = addText(Color.MAGENTA);
        assertNull(find(first, Color.BLUE));
        assertNotNull(find(text, Color.BLUE));
        touch(mainFrame, MotionEvent.ACTION_DOWN, 90, 110);
        assertNotNull(find(first, Color.BLUE));
        assertNull(find(text, Color.BLUE));
    }

    @Test
    public void dragOutsideTheStickerMovesThePhotoAndReleasesTheSticker() {
        View sticker = addSticker(0);
        float[] before = new float[9];
        photo.getImageMatrix().getValues(before);
        // (60,400) lies outside the sticker, so the drag pans the photo: the image matrix
        // translation changes by exactly the finger offset, and the sticker loses its handles.
        drag(mainFrame, 60, 400, 30, -40);
        float[] after = new float[9];
        photo.getImageMatrix().getValues(after);
        assertEquals(before[Matrix.MTRANS_X] + 30, after[Matrix.MTRANS_X], 0.01);
        assertEquals(before[Matrix.MTRANS_Y] - 40, after[Matrix.MTRANS_Y], 0.01);
        assertNull(find(sticker, Color.RED));
    }

    @Test
    public void savedPictureShowsStickerAndTextWithoutHandles() {
        View sticker = addSticker(0);
        // Handle centres are recorded before saving; none of these points may be pure red or pure
        // blue in the saved picture, so the handles must not be drawn into it.
        float[][] handles = {find(sticker, Color.RED), find(sticker, Color.BLUE), null, null};
        View text = addText(Color.MAGENTA);
        handles[2] = find(text, Color.RED);
        handles[3] = find(text, Color.BLUE);
        // This pixel of the sticker must be opaque and must appear unchanged in the saved picture.
        int stickerColour = draw(sticker).getPixel(160, 220);
        click(R.id.ivSave);
        Bitmap shot = ImageEditingActivity.screenshotBitmap;
        for (float[] h : handles) {
            int p = shot.getPixel((int) h[0], (int) h[1]);
            assertTrue(p != Color.RED && p != Color.BLUE);
        }
        // The magenta text square must cover (180,240) in the saved picture.
        assertEquals(Color.MAGENTA, shot.getPixel(180, 240));
        assertEquals(stickerColour, shot.getPixel(160, 220));
        assertEquals(255, Color.alpha(stickerColour));
    }

    @Test
    public void effectStripShowsNamedPreviewsAndATapAppliesTheEffect() {
        click(R.id.iv_effect);
        HorizontalListView list = activity.findViewById(R.id.hvEffect);
        String[] names = ((ThemeAdapter) list.getAdapter()).themeNames;
        Set<String> effects = new HashSet<>();
        int highlight = activity.getResources().getColor(R.color.colorPrimaryDark);
        // For each of the 19 items, a click must apply the item's preview colour matrix to the
        // photo unchanged and must highlight that item with colorPrimaryDark. The next item,
        // wrapping from 18 back to 0, must not be highlighted.
        for (int i = 0; i < 19; i++) {
            list.performItemClick(list.getChildAt(i), i, i);
            idle();
            View item = list.getChildAt(i);
            assertEquals(names[i], ((TextView) item.findViewById(R.id.txt_name)).getText().toString());
            float[] preview = filter((ImageView) item.findViewById(R.id.img_theme));
            assertArrayEquals(preview, filter(photo), 0);
            effects.add(Arrays.toString(preview));
            assertEquals(highlight, ((ColorDrawable) item.findViewById(R.id.layLinear).getBackground()).getColor());
            assertNotEquals(highlight, ((ColorDrawable) list.getChildAt((i + 1) % 19).getBackground()).getColor());
        }
        // All 19 matrices are distinct, so no two effects coincide.
        assertEquals(19, effects.size());
        assertEquals("Greyscale", names[1]);
        // x = 120 falls on item 1, Greyscale, so the centre of the red photo must become an even
        // grey darker than 200.
        touch(list, MotionEvent.ACTION_DOWN, 120, 40);
        touch(list, MotionEvent.ACTION_UP, 120, 40);
        idle();
        int p = photoPixel();
        assertTrue(Color.red(p) < 200 && Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p));
    }

    @Test
    public void brightnessSliderBrightensDarkensAndKeepsThePhotoAt155() {
        SeekBar seek = activity.findViewById(R.id.seek_brightness);
        assertEquals(View.GONE, seek.getVisibility());
        click(R.id.iv_brightness);
        assertTrue(seek.isShown());
        // Dragging the thumb from the middle to the right end adds 100 to each channel, clamped,
        // giving (255,100,100). Dragging to the left end subtracts 155, giving (45,0,0). At
        // progress 155 the photo is unchanged.
        drag(seek, seek.getWidth() / 2, 20, seek.getWidth() / 2, 0);
        assertEquals(Color.rgb(255, 100, 100), photoPixel());
        drag(seek, seek.getWidth() / 2, 20, -seek.getWidth() / 2, 0);
        assertEquals(Color.rgb(45, 0, 0), photoPixel());
        seek.setProgress(155);
        assertEquals(PHOTO, photoPixel());
    }

    @Test
    public void saveWritesAJpegSharesItAndHomeShowsItOnTheMainScreen() {
        // Main is built with no saved pictures and stopped before the save; restarting it must
        // list the new file first and show it in the grid.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, main.get().imagePaths.size());
        main.pause().stop();
        click(R.id.ivSave);
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertEquals(saved[0].getAbsolutePath(), ImageEditingActivity.savedImagePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // inJustDecodeBounds fills in only the type and the size, without decoding any pixels.
        BitmapFactory.decodeFile(saved[0].getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        // The JPEG is as wide as the main frame, so the whole editing area is what gets saved.
        assertEquals(mainFrame.getWidth(), options.outWidth);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // 10 is the share screen's request code. Home there returns RESULT_OK, and delivering that
        // result must finish the editor.
        assertEquals(10, started.requestCode);
        assertEquals(ShareActivity.class.getName(), started.intent.getComponent().getClassName());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, started.intent).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.iv_share)).getDrawable()).getBitmap();
        assertEquals(ImageEditingActivity.screenshotBitmap, shown);
        View frame = activity.findViewById(R.id.iv_frm);
        // A pixel of the frame view must appear at the same place in the picture that was shared.
        assertEquals(draw(frame).getPixel(3, 240), shown.getPixel(3, 240));
        share.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(saved[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(Constants.appName + " Create By : " + Constants.creatorName, send.getStringExtra(Intent.EXTRA_TEXT));
        share.findViewById(R.id.btnHome).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        assertTrue(share.isFinishing());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        main.restart().start().resume();
        assertEquals(saved[0].getAbsolutePath(), main.get().imagePaths.get(0));
        assertEquals(1, main.get().galleryGrid.getAdapter().getCount());
    }

    @Test
    public void grantingStorageAskedForBySaveSavesAndShares() {
        // With storage denied, Save only asks for the permission. Granting it and delivering the
        // result, where 0 is PERMISSION_GRANTED, must then save one file and open the share
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
        click(R.id.ivSave);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        assertEquals(1, folder.listFiles().length);
        assertEquals(10, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void saveWithNoImageSelectedOnlyShowsAToast() {
        // With no image selected, Save stops at a toast; the folder is never created, so listFiles
        // returns null.
        ImageEditingActivity.imageSelected = false;
        click(R.id.ivSave);
        assertEquals("Image is not selected... ", ShadowToast.getTextOfLatestToast());
        assertNull(folder.listFiles());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
