/*
 * Drives the photo flow end to end under Robolectric. Choosing a frame, or tapping the editor's
 * gallery button, starts a picker (request 2). A picked URI is loaded and handed to the crop
 * screen (request 1234), and the crop result opens or refreshes the editor. Static state carries
 * images between screens: FrameList's frames and selectedFrame, MainActivity.bitmap and
 * AddTextActivity.textBitmap. For that reason setUp resets it before every test. Each test reads
 * the intent a host started through its shadow, builds the target activity from that intent,
 * clicks its views, then feeds the result back to the host with receiveResult.
 */
package aldevan.wwephotosuit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import aldevan.wwephotosuit.R;
import aldevan.wwephotosuit.view.TextStickerView;

@RunWith(RobolectricTestRunner.class)
public class PhotoFlowTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String CAMERA = Manifest.permission.CAMERA;
    /**
     * ROWS and TEXTS are parallel: TEXTS[i] is the size label inside row ROWS[i]. The same index
     * order is used by the ratios table in eachRatioRowHighlightsItselfAndSetsItsRatio.
     */
    private static final int[] ROWS = {R.id.btnCropOriginal, R.id.btnCropSquare, R.id.btnCropCustom,
            R.id.btnCrop4_5, R.id.btnCrop5_6, R.id.btnCrop16_9, R.id.btnCrop4_3};
    private static final int[] TEXTS = {R.id.org_size, R.id.square_size, R.id.custom_size,
            R.id.size_4_5, R.id.size_5_6, R.id.size_16_9, R.id.size4_3};

    /**
     * Gives each test a fresh directory, so photo.jpg and notes.jpg can be created again by later
     * tests without clashing.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // All three permissions start granted, so the editor opens without a request; the
        // permission test then denies them one at a time.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, STORAGE, CAMERA);
        // Runs AsyncTask work inline on the calling thread, so image loading finishes inside
        // receiveResult and the looper idle instead of waiting on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FrameList.loadFrames();
        // selectedFrame is static, so it is reset here to stop one test's frame choice leaking
        // into the next.
        FrameList.selectedFrame = 0;
        // A 300x200 source, ratio 3:2, which is why the original and custom rows expect 3:2 in the
        // ratio test.
        MainActivity.bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
    }

    /** A 400x200 JPEG, red left half and blue right half, tagged EXIF orientation 6. */
    private Uri photo() throws Exception {
        Bitmap b = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.BLUE);
        Paint p = new Paint();
        p.setColor(Color.RED);
        // Red fills the left 200 columns over the blue background, leaving the right half blue.
        c.drawRect(0, 0, 200, 200, p);
        File f = folder.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Quality 100 keeps both halves near pure colour, so the isRed and isBlue thresholds
            // survive JPEG noise.
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(f.getPath());
        // Orientation 6 means turn 90 degrees clockwise to display, which moves the left (red)
        // half to the top and makes the upright image 200x400.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        return Uri.fromFile(f);
    }

    /** Answers the picker (request 2) of host with the photo, then taps row and Done on the crop screen. */
    private void pickAndCrop(Activity host, int row) throws Exception {
        IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(2, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo()));
        // Lets work posted while handling the pick run before the next started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult crop = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(1234, crop.requestCode);
        CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        cropActivity.findViewById(row).performClick();
        cropActivity.findViewById(R.id.next_main).performClick();
        assertTrue(cropActivity.isFinishing());
        // No data intent is passed back; the ratio test shows that Done leaves the crop in
        // MainActivity.bitmap.
        shadowOf(host).receiveResult(crop.intent, shadowOf(cropActivity).getResultCode(), null);
    }

    private static boolean isRed(int c) {
        // Wide margins on the red and blue channels tolerate JPEG and resampling noise.
        return Color.red(c) > 200 && Color.blue(c) < 60;
    }

    private static boolean isBlue(int c) {
        return Color.blue(c) > 200 && Color.red(c) < 60;
    }

    /** The rotated photo is 200x400, red on top; its 4:5 crop is the middle 200x250. */
    private static void assertUprightCrop(ImageView view, int height) {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(200, b.getWidth());
        assertEquals(height, b.getHeight());
        // For 4:5 the crop is 200x250 starting at row 75 of the 200x400 image, so crop row 5 is
        // image row 80 (red) and row 245 is row 320 (blue). For the square crop, 200x200 from row
        // 100, rows 5 and 195 land on 105 and 295.
        assertTrue(isRed(b.getPixel(100, 5)));
        assertTrue(isBlue(b.getPixel(100, height - 5)));
    }

    private ImageEditingActivity editor() {
        return Robolectric.buildActivity(ImageEditingActivity.class).setup().get();
    }

    @Test
    public void frameThenPhotoThenCropOpensEditorWithUprightCropUnderFrame() throws Exception {
        FrameList list = Robolectric.buildActivity(FrameList.class).setup().get();
        GridView grid = list.findViewById(R.id.grid_Frame);
        // Position 3 and id 3 pick the fourth frame; the last assertion checks that the editor
        // shows frames.get(3).
        grid.performItemClick(null, 3, 3);
        pickAndCrop(list, R.id.btnCrop4_5);
        IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(1, edit.requestCode);
        ImageEditingActivity editor = Robolectric.buildActivity(ImageEditingActivity.class, edit.intent).setup().get();
        assertUprightCrop(editor.findViewById(R.id.iv_img), 250);
        ImageView frame = editor.findViewById(R.id.iv_frm);
        // Compares the resource the frame drawable was created from with the chosen frame's id.
        assertEquals(FrameList.frames.get(3).getFrameId(), shadowOf(frame.getDrawable()).getCreatedFromResId());
    }

    /** A photo app's provider whose rows have a name but no file path column. */
    public static class NoPathProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Only a display-name column exists, so any lookup of a path column for the picked row
            // finds nothing.
            MatrixCursor c = new MatrixCursor(new String[]{"_display_name"});
            c.addRow(new Object[]{"photo.jpg"});
            return c;
        }
        @Override public String getType(Uri u) { return "image/jpeg"; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void pickThatIsNoPictureOrHasNoPathShowsAToastAndOpensNoCrop() throws Exception {
        Robolectric.buildContentProvider(NoPathProvider.class).create("photos");
        File text = folder.newFile("notes.jpg");
        // A .jpg name holding plain text, so decoding it as an image fails.
        Files.write(text.toPath(), "not a picture".getBytes());
        Uri[] picks = {Uri.fromFile(text), Uri.parse("content://photos/1")};
        FrameList list = Robolectric.buildActivity(FrameList.class).setup().get();
        ImageEditingActivity editor = editor();
        // The same checks run for both hosts, and each host's single pick intent is reused for
        // both URIs.
        for (Activity host : new Activity[]{list, editor}) {
            if (host == list) {
                ((GridView) list.findViewById(R.id.grid_Frame)).performItemClick(null, 3, 3);
            } else {
                editor.findViewById(R.id.iv_gallery).performClick();
            }
            Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
            for (Uri uri : picks) {
                // Clears earlier toasts so the assertion below sees only the toast for this pick.
                ShadowToast.reset();
                shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals("Image could not be loaded", ShadowToast.getTextOfLatestToast());
                // Null means no crop screen was started for a URI that failed to load.
                assertNull(shadowOf(host).getNextStartedActivityForResult());
            }
        }
    }

    @Test
    public void eachRatioRowHighlightsItselfAndSetsItsRatio() {
        CropActivity crop = Robolectric.buildActivity(CropActivity.class).setup().get();
        Bitmap source = MainActivity.bitmap;
        // The expected ratio for each row, indexed like ROWS; original and custom expect 3:2, the
        // ratio of the 300x200 source.
        int[][] ratios = {{3, 2}, {1, 1}, {3, 2}, {4, 5}, {5, 6}, {16, 9}, {4, 3}};
        // A selected row gets crop_op_bg and white text; every other row gets background colour 0
        // and crop_op_text.
        int bg = app.getResources().getColor(R.color.crop_op_bg);
        int idle = app.getResources().getColor(R.color.crop_op_text);
        for (int i = 0; i < ROWS.length; i++) {
            crop.findViewById(ROWS[i]).performClick();
            for (int j = 0; j < ROWS.length; j++) {
                LinearLayout row = crop.findViewById(ROWS[j]);
                assertEquals(i == j ? bg : 0, ((ColorDrawable) row.getBackground()).getColor());
                assertEquals(i == j ? Color.WHITE : idle, ((TextView) crop.findViewById(TEXTS[j])).getCurrentTextColor());
            }
            crop.findViewById(R.id.next_main).performClick();
            Bitmap b = MainActivity.bitmap;
            // Cross-multiplies width and height against the ratio, allowing an error below the
            // larger ratio term for integer rounding. For example, 16:9 on 300x200 gives 300x168,
            // and 300*9 - 168*16 = 12, which is under 16.
            assertTrue(Math.abs(b.getWidth() * ratios[i][1] - b.getHeight() * ratios[i][0]) < Math.max(ratios[i][0], ratios[i][1]));
            // Restores the source so each row crops the original 300x200 image rather than the
            // previous crop.
            MainActivity.bitmap = source;
        }
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
    }

    @Test
    public void galleryInEditorShowsNewCroppedPhoto() throws Exception {
        ImageEditingActivity editor = editor();
        editor.findViewById(R.id.iv_gallery).performClick();
        pickAndCrop(editor, R.id.btnCropSquare);
        assertUprightCrop(editor.findViewById(R.id.iv_img), 200);
    }

    @Test
    public void editorAsksOnlyForMissingStorageAndCameraPermissionWhenItOpens() {
        // Nothing is missing after setUp, so the editor makes no request.
        assertNull(shadowOf(editor()).getLastRequestedPermission());
        shadowOf(app).denyPermissions(CAMERA);
        PermissionsRequest request = shadowOf(editor()).getLastRequestedPermission();
        // With only camera denied, the request lists camera alone.
        assertEquals(Arrays.asList(CAMERA), Arrays.asList(request.requestedPermissions));
        shadowOf(app).denyPermissions(STORAGE);
        request = shadowOf(editor()).getLastRequestedPermission();
        assertEquals(4, request.requestCode);
        // With both denied, one request with code 4 lists storage then camera.
        assertEquals(Arrays.asList(STORAGE, CAMERA), Arrays.asList(request.requestedPermissions));
    }

    @Test
    public void textDialogReturnsTightTextBitmapAndEditorAddsSticker() {
        ImageEditingActivity editor = editor();
        editor.findViewById(R.id.iv_text).performClick();
        IntentForResult text = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(7, text.requestCode);
        AddTextActivity add = Robolectric.buildActivity(AddTextActivity.class, text.intent).setup().get();
        // The text entry dialog is shown by AddTextActivity once it starts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.iv_done).performClick();
        // Done with an empty field shows a toast and keeps the activity open.
        assertEquals("text empty", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        ((EditText) dialog.findViewById(R.id.edittext)).setText("Hello");
        dialog.findViewById(R.id.iv_done).performClick();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        Bitmap b = AddTextActivity.textBitmap;
        int w = b.getWidth(), h = b.getHeight();
        // Each one-pixel border strip holds a visible pixel, so the bitmap is cut tight to the
        // text with no empty margin.
        assertTrue(opaque(b, 0, 0, w, 1) && opaque(b, 0, h - 1, w, h));
        assertTrue(opaque(b, 0, 0, 1, h) && opaque(b, w - 1, 0, w, h));
        FrameLayout stickers = editor.findViewById(R.id.fl_Sticker);
        int before = stickers.getChildCount();
        // Handing result 7 to the editor should append a TextStickerView as the last child of
        // fl_Sticker.
        shadowOf(editor).receiveResult(text.intent, Activity.RESULT_OK, null);
        assertEquals(before + 1, stickers.getChildCount());
        assertTrue(stickers.getChildAt(before) instanceof TextStickerView);
    }

    /**
     * Returns true at the first pixel with alpha above 0 inside [left, right) by [top, bottom),
     * and false if every pixel there is fully transparent.
     */
    private static boolean opaque(Bitmap b, int left, int top, int right, int bottom) {
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (Color.alpha(b.getPixel(x, y)) > 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
