/*
 * Runs the photo editor: the image in MainActivity.bitmap is shown under a frame overlay from the
 * static FrameList selection, with panels for color effects, a brightness slider, image stickers
 * and text stickers stacked in stickerContainer. Toolbar taps in onClick toggle one panel at a
 * time or start the gallery picker, AddTextActivity or the save flow. Their results come back
 * through onActivityResult by request code: 2 for a gallery pick, 7 for text, 10 for sharing and
 * 1234 for cropping. A picked image is decoded and scaled off the UI thread by ImageLoadTask, then
 * cropped before it replaces the edit image. Saving renders mainFrame into a bitmap, writes it as
 * a JPEG and opens ShareActivity; the active fields track the stickers last put in edit mode, and
 * deselectListener releases them.
 */
package aldevan.wwephotosuit.activity;

import android.Manifest.permission;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import aldevan.wwephotosuit.MyTouch.TouchListener;
import aldevan.wwephotosuit.R;
import aldevan.wwephotosuit.adapters.FrameItem;
import aldevan.wwephotosuit.adapters.StickerAdapter;
import aldevan.wwephotosuit.adapters.ThemeAdapter;
import aldevan.wwephotosuit.utils.BitmapHelper;
import aldevan.wwephotosuit.utils.Constants;
import aldevan.wwephotosuit.view.DeselectListener;
import aldevan.wwephotosuit.view.HorizontalListView;
import aldevan.wwephotosuit.view.ImageStickerView;
import aldevan.wwephotosuit.view.TextStickerView;

public class ImageEditingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so the captured picture outlives this activity instance; saveAndShare sets it from
     * the mainFrame render just before ShareActivity starts.
     */
    public static Bitmap screenshotBitmap;
    /**
     * Static absolute path of the last JPEG that saveBitmapToFolder tried to write. It is set
     * before the write, so after a failed save it still names the file that was not written.
     */
    public static String savedImagePath;
    /**
     * True once the edit view holds an image: set in initViews and after a crop returns, cleared
     * by saveAndShare. The brightness, effect, sticker, text and save buttons act only while it is
     * true.
     */
    public static Boolean imageSelected = false;
    /**
     * A 4x5 color matrix in row-major order that starts as identity. Entries 4, 9 and 14 are the
     * constant offsets added to red, green and blue, which applyBrightness overwrites; the alpha
     * offset at 19 stays 0.
     */
    public float[] colorMatrix = new float[]{1.0f, 0.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
    ImageView backButton, saveButton, galleryButton, effectButton, stickerButton, textButton, brightnessButton, frameImageView, editImageView;
    FrameLayout stickerContainer;
    ArrayList<Integer> stickerResIds;
    ArrayList<FrameItem> themeItems;
    private HorizontalListView stickerList, effectList;
    /**
     * A panel's flag is true while the panel is hidden, so the next tap on its button shows it.
     */
    private boolean effectListHidden = true;
    private LinearLayout effectListLayout;
    private int selectedStickerRes;
    private RelativeLayout mainFrame;
    private TextStickerView activeTextView;
    private ImageStickerView activeStickerView;
    private boolean brightnessHidden = true;
    private SeekBar brightnessSeekBar;
    private boolean textPanelHidden = true;
    private boolean stickerListHidden = true;
    private ThemeAdapter themeAdapter;
    private StickerAdapter stickerAdapter;
    private Uri pickedImageUri;
    /**
     * Image and text stickers in the order they were added, with onBringToFront moving an entry to
     * the end. A delete removes the view from both this list and stickerContainer.
     */
    private ArrayList<View> overlayViews;
    private InterstitialAd interstitialAd;
    /**
     * Takes the active image sticker and text sticker out of edit mode. It is called when the
     * picture or frame is touched, before each toolbar action and before a save capture.
     */
    DeselectListener deselectListener = new DeselectListener() {
        @Override
        public void deselectAll() {
            if (activeStickerView != null) {
                activeStickerView.setInEdit(false);
            }

            if (activeTextView != null) {
                activeTextView.setInEdit(false);
            }
        }
    };

    /**
     * Renders the view and its children, as they look now, into a new ARGB_8888 bitmap of the
     * view's size. The view must already be laid out, since createBitmap throws for a zero width
     * or height.
     */
    private Bitmap captureView(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.draw(c);
        return b;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named by the current time (for example
     * 20240101_120000.jpg) in Constants.folderName under external storage. It also sets
     * savedImagePath and returns whether the file was written. Two saves in the same second
     * produce the same name.
     */
    private boolean saveBitmapToFolder(Bitmap bm) {
        Log.v("TAG", "saveBitmapToFolder is called");
        File imagePath = Environment.getExternalStorageDirectory();
        File folder = new File(imagePath.getAbsolutePath() + "/" + Constants.folderName);
        // The result of mkdirs is not checked; if the folder cannot be created, opening the stream
        // throws and the catch turns that into a false result.
        folder.mkdirs();
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String fileName = s.format(new Date()) + ".jpg";
        File cacheFile = new File(folder, fileName);
        // cacheUri is only logged; savedImagePath holds the same location without the file scheme.
        String cacheUri = "file://" + imagePath.getAbsolutePath() + "/" + Constants.folderName + "/" + fileName;
        savedImagePath = imagePath.getAbsolutePath() + "/" + Constants.folderName + "/" + fileName;
        Log.d("cache uri=", cacheUri);

        boolean saved;
        // try-with-resources closes the stream even when compress throws. compress itself returns
        // false when encoding fails, which also ends as a failed save.
        try (FileOutputStream output = new FileOutputStream(cacheFile)) {
            saved = bm.compress(Bitmap.CompressFormat.JPEG, 100, output);
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
            saved = false;
        }
        // The media scan is requested once the file is written, so that it indexes the picture.
        if (saved) {
            MediaScannerConnection.scanFile(this,
                    new String[] { savedImagePath }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
        }
        return saved;
    }

    /**
     * The slider passes progress + 100, so progress 155 gives 255 and an offset of 0 (unchanged),
     * progress 55 gives -100 and darkens each channel by 100, and progress 255 brightens by 100.
     */
    private void applyBrightness(ImageView view, int brightness) {
        // shift the red, green and blue channels by the same offset
        float increaseBrightness = (float) (brightness - 255);
        colorMatrix[4] = increaseBrightness;
        colorMatrix[9] = increaseBrightness;
        colorMatrix[14] = increaseBrightness;
        // An ImageView holds one color filter, so this replaces any color filter set earlier on
        // the view.
        view.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE).
     */
    private void showConfirmDialog(String msg, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton("OK", listener)
                .setNegativeButton("Cancel", listener)
                .create()
                .show();
    }

    /**
     * Moves edit mode from the previous text sticker to the given one; the image sticker keeps its
     * state. The view must be non-null, since setInEdit is called on it.
     */
    private void setActiveTextView(TextStickerView view) {
        if (activeTextView != null) {
            activeTextView.setInEdit(false);
        }

        activeTextView = view;
        activeTextView.setInEdit(true);
    }

    /**
     * The same hand-over for image stickers; an active text sticker is left as it is.
     */
    private void setActiveStickerView(ImageStickerView view) {
        if (activeStickerView != null) {
            activeStickerView.setInEdit(false);
        }

        activeStickerView = view;
        activeStickerView.setInEdit(true);
    }

    /**
     * Binds the toolbar buttons, panels and edit views, then fills the effect and sticker lists.
     * initEffects and initStickers must run after effectList and stickerList are found, because
     * they set adapters on them. The frame comes from FrameList's static selection and the picture
     * from MainActivity.bitmap, so both must be set before this activity is created.
     */
    private void initViews() {
        overlayViews = new ArrayList<View>();
        effectListLayout = (LinearLayout) findViewById(R.id.ll_effect_list);
        // The effect panel starts INVISIBLE and so keeps its layout space; the toolbar later hides
        // it with GONE.
        effectListLayout.setVisibility(View.INVISIBLE);
        stickerList = (HorizontalListView) findViewById(R.id.grid_Sticker);
        galleryButton = (ImageView) findViewById(R.id.iv_gallery);
        galleryButton.setOnClickListener(this);
        effectButton = (ImageView) findViewById(R.id.iv_effect);
        effectButton.setOnClickListener(this);
        brightnessButton = (ImageView) findViewById(R.id.iv_brightness);
        brightnessButton.setOnClickListener(this);
        stickerButton = (ImageView) findViewById(R.id.iv_sticker);
        stickerButton.setOnClickListener(this);
        textButton = (ImageView) findViewById(R.id.iv_text);
        textButton.setOnClickListener(this);
        mainFrame = (RelativeLayout) findViewById(R.id.main_frm);
        effectList = (HorizontalListView) findViewById(R.id.hvEffect);
        stickerContainer = (FrameLayout) findViewById(R.id.fl_Sticker);
        initEffects();
        initStickers();
        editImageView = (ImageView) findViewById(R.id.iv_img);
        editImageView.setImageBitmap(MainActivity.bitmap);
        imageSelected = true;
        editImageView.setOnTouchListener(new TouchListener(deselectListener));
        frameImageView = (ImageView) findViewById(R.id.iv_frm);
        frameImageView.setImageResource(FrameList.frames.get(FrameList.selectedFrame).getFrameId());
        // Returning false leaves the touch unconsumed, so it can still reach the views beneath the
        // frame; the only effect here is releasing edit mode.
        frameImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                deselectListener.deselectAll();
                return false;
            }
        });
        backButton = (ImageView) findViewById(R.id.iv_back_Edit);
        backButton.setOnClickListener(this);
        saveButton = (ImageView) findViewById(R.id.ivSave);
        saveButton.setOnClickListener(this);
        brightnessSeekBar = (SeekBar) findViewById(R.id.seek_brightness);
        // The slider starts hidden; the brightness button toggles it.
        brightnessSeekBar.setVisibility(View.GONE);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change re-applies brightness at once, whether or not it came from
                // the user.
                applyBrightness(editImageView, progress + 100);
                brightnessSeekBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Builds a fresh sticker list and adapter. It runs at startup and again on each sticker-button
     * tap, which replaces the adapter and click listener each time. A pick creates a new
     * ImageStickerView for that drawable, wires its delete, select and bring-to-front callbacks,
     * adds it over the picture and puts it in edit mode.
     */
    private void initStickers() {
        loadStickerResources();
        stickerAdapter = new StickerAdapter(this, stickerResIds);
        stickerList.setAdapter(stickerAdapter);
        stickerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Declared final so that the anonymous listener's onDelete can remove this same
                // view.
                final ImageStickerView stickerView = new ImageStickerView(ImageEditingActivity.this);
                selectedStickerRes = stickerResIds.get(position);
                stickerView.setImageResource(selectedStickerRes);
                stickerView.setOperationListener(new ImageStickerView.OperationListener() {
                    @Override
                    public void onDelete() {
                        overlayViews.remove(stickerView);
                        stickerContainer.removeView(stickerView);
                    }

                    @Override
                    public void onSelect(ImageStickerView view) {
                        // Releases the text sticker too, so only one overlay is in edit mode.
                        deselectListener.deselectAll();
                        activeStickerView = view;
                        activeStickerView.setInEdit(true);
                    }

                    @Override
                    public void onBringToFront(ImageStickerView view) {
                        // Moves the view to the end of overlayViews: with [a, b, c], bringing a to
                        // front gives [b, c, a]. A view already last stays put. Only the list is
                        // reordered here; stickerContainer's child order is untouched.
                        int index = overlayViews.indexOf(view);
                        if (index != overlayViews.size() - 1) {
                            overlayViews.add(overlayViews.remove(index));
                        }
                    }
                });
                // Each sticker view spans the whole container and is centered in it.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                stickerContainer.addView(stickerView, lp);
                overlayViews.add(stickerView);
                setActiveStickerView(stickerView);
                // Adding a sticker closes the picker, so the next tap on its button shows it again.
                stickerList.setVisibility(View.GONE);
                stickerListHidden = true;
            }
        });
    }

    /**
     * Nineteen entries, all with the same thumbnail. The count matches the 19 positions (0 to 18)
     * that initEffects maps to filters, because the list position alone picks the filter.
     */
    private void initThemes() {
        themeItems = new ArrayList<FrameItem>();
        themeItems.add(new FrameItem(R.mipmap.theme_thumb));
        themeItems.add(new FrameItem(R.mipmap.theme_thumb));
        themeItems.add(new FrameItem(R.mipmap.theme_thumb));
        themeItems.add(new FrameItem(R.mipmap.theme_thumb));
        themeItems.add(new FrameItem(R.mipmap.theme_thumb));
        themeItems.add(new FrameItem(R.mipmap.theme_thumb));
        themeItems.add(new FrameItem(R.mipmap.theme_thumb));
        themeItems.add(new FrameItem(R.mipmap.theme_thumb));
        themeItems.add(new FrameItem(R.mipmap.theme_thumb));
        themeItems.add(new FrameItem(R.mipmap.theme_thumb));
        themeItems.add(new FrameItem(R.mipmap.theme_thumb));
        themeItems.add(new FrameItem(R.mipmap.theme_thumb));
        themeItems.add(new FrameItem(R.mipmap.theme_thumb));
        themeItems.add(new FrameItem(R.mipmap.theme_thumb));
        themeItems.add(new FrameItem(R.mipmap.theme_thumb));
        themeItems.add(new FrameItem(R.mipmap.theme_thumb));
        themeItems.add(new FrameItem(R.mipmap.theme_thumb));
        themeItems.add(new FrameItem(R.mipmap.theme_thumb));
        themeItems.add(new FrameItem(R.mipmap.theme_thumb));
    }

    private void initEffects() {
        initThemes();
        themeAdapter = new ThemeAdapter(this, themeItems);
        effectList.setAdapter(themeAdapter);
        // A tap first marks the position as selected in the adapter and redraws the list, then
        // applies the filter for that position to the edit image. A position above 18 only changes
        // the selection.
        effectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                themeAdapter.setSelectedPosition(position);
                themeAdapter.notifyDataSetChanged();
                switch (position) {
                    case 0:
                        EffectFilters.applyOriginal(editImageView);
                        return;
                    case 1:
                        EffectFilters.applyGreyscale(editImageView);
                        return;
                    case 2:
                        EffectFilters.applySepia(editImageView);
                        return;
                    case 3:
                        EffectFilters.applyBloom(editImageView);
                        return;
                    case 4:
                        EffectFilters.applyKakao(editImageView);
                        return;
                    case 5:
                        EffectFilters.applyOld(editImageView);
                        return;
                    case 6:
                        EffectFilters.applyMoon(editImageView);
                        return;
                    case 7:
                        EffectFilters.applyNight(editImageView);
                        return;
                    case 8:
                        EffectFilters.applyGold(editImageView);
                        return;
                    case 9:
                        EffectFilters.applyBlue(editImageView);
                        return;
                    case 10:
                        EffectFilters.applyCharm(editImageView);
                        return;
                    case 11:
                        EffectFilters.applyHappy(editImageView);
                        return;
                    case 12:
                        EffectFilters.applyCandy(editImageView);
                        return;
                    case 13:
                        EffectFilters.applySmoky(editImageView);
                        return;
                    case 14:
                        EffectFilters.applyGreen(editImageView);
                        return;
                    case 15:
                        EffectFilters.applyToon(editImageView);
                        return;
                    case 16:
                        EffectFilters.applyMoonrise(editImageView);
                        return;
                    case 17:
                        EffectFilters.applyMidnight(editImageView);
                        return;
                    case 18:
                        EffectFilters.applyPunch(editImageView);
                        return;
                    default:
                        return;
                }
            }
        });
    }

    /**
     * A new interstitial is created and loaded on every onResume. After it is dismissed,
     * onInterstitialDismissed requests another load on the same object.
     */
    private void loadInterstitialAd() {
        // Each call builds a new ad object and overwrites the field. The listener reads the field
        // rather than its ad argument, so after a dismissal it reloads whichever ad the field
        // holds at that time.
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialAd.loadAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });
        interstitialAd.loadAd();
    }

    /**
     * The ad is shown only when one has been loaded, which isAdLoaded() reports. Otherwise saving goes on
     * without it.
     */
    private void showInterstitialAd() {
        // The null check covers a save that runs before onResume has created an ad.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Capture, save and start the share screen run in that order, so that screenshotBitmap and
     * savedImagePath are set before ShareActivity starts; a failed save shows a toast instead.
     * The result code 10 closes this editor when sharing returns OK.
     */
    private void saveAndShare() {
        // Both callers run after the save button has taken the overlays out of edit mode and
        // hidden the panels, so the capture shows no overlay in edit mode.
        screenshotBitmap = captureView(mainFrame);
        if (!saveBitmapToFolder(screenshotBitmap)) {
            Toast.makeText(this, "Image could not be saved", Toast.LENGTH_LONG).show();
            return;
        }
        startActivityForResult(new Intent(this, ShareActivity.class), 10);
        // The ad is shown after ShareActivity has been started, and only when loaded.
        showInterstitialAd();
        // Cleared after a successful save, so the edit buttons show a toast until a new image
        // returns from cropping under code 1234.
        imageSelected = false;
    }

    /**
     * Asks for storage write and camera access together under code 4, listing only the ones not
     * yet granted. It returns true only when both are already granted, and false while a request
     * is pending, whose answer arrives later in onRequestPermissionsResult. onCreate ignores the
     * return value.
     */
    private boolean checkStoragePermissions() {
        boolean status = false;// false for not granted
        int storagePermission = ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE);// return 0 granted & -1 not granted
        int cameraPermission = ContextCompat.checkSelfPermission(this, permission.CAMERA);// return 0 granted & -1 not granted
        List<String> listPermissionsNeeded = new ArrayList<>();// if any permission not granted add in list
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(permission.WRITE_EXTERNAL_STORAGE);
        }
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(permission.CAMERA);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 4);
        } else
            status = true;// true if all permissions granted
        return status;
    }

    private void pickImageFromGallery() {
        // Opens the system image picker; the choice returns under code 2 with its content URI in
        // the result data.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 2);
    }

    /**
     * Twenty-five drawables. The list position in initStickers' click handler indexes into this
     * list, so its order is the picker's order.
     */
    public void loadStickerResources() {
        stickerResIds = new ArrayList<Integer>();
        stickerResIds.add(R.drawable.s1);
        stickerResIds.add(R.drawable.s2);
        stickerResIds.add(R.drawable.s3);
        stickerResIds.add(R.drawable.s4);
        stickerResIds.add(R.drawable.s5);
        stickerResIds.add(R.drawable.s6);
        stickerResIds.add(R.drawable.s7);
        stickerResIds.add(R.drawable.s8);
        stickerResIds.add(R.drawable.s9);
        stickerResIds.add(R.drawable.s10);
        stickerResIds.add(R.drawable.s11);
        stickerResIds.add(R.drawable.s12);
        stickerResIds.add(R.drawable.s13);
        stickerResIds.add(R.drawable.s14);
        stickerResIds.add(R.drawable.s15);
        stickerResIds.add(R.drawable.s16);
        stickerResIds.add(R.drawable.s17);
        stickerResIds.add(R.drawable.s18);
        stickerResIds.add(R.drawable.s19);
        stickerResIds.add(R.drawable.s20);
        stickerResIds.add(R.drawable.s21);
        stickerResIds.add(R.drawable.s22);
        stickerResIds.add(R.drawable.s23);
        stickerResIds.add(R.drawable.s24);
        stickerResIds.add(R.drawable.s25);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1234 is checked apart from resultCode, so the edit view reloads MainActivity.bitmap
        // however CropActivity finishes, a cancel included.
        if (requestCode == 1234) {
            editImageView.setImageBitmap(MainActivity.bitmap);
            imageSelected = true;
        }

        // Codes 2 (gallery pick), 7 (text entry) and 10 (share screen) are
        // handled only on success.
        if (resultCode == RESULT_OK) {
            FrameLayout.LayoutParams lp;
            switch (requestCode) {
                case 2:
                    this.pickedImageUri = data.getData();
                    try {
                        // The URI goes to ImageLoadTask as a string, where it is resolved to a
                        // file path, decoded and then sent to cropping. The catch covers only
                        // errors raised while starting the task; decode failures are reported by
                        // the task itself.
                        new ImageLoadTask(true).execute(pickedImageUri.toString());
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                case 7:
                    final TextStickerView textView = new TextStickerView(this);
                    // The text sticker is built from the cropped render that AddTextActivity leaves
                    // in its static textBitmap, so that activity must set it before returning
                    // with request code 7.
                    textView.setBitmap(AddTextActivity.textBitmap);
                    lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                    stickerContainer.addView(textView, lp);
                    this.overlayViews.add(textView);
                    textView.setInEdit(true);
                    // setActiveTextView releases the previous text sticker only; the image sticker
                    // keeps its edit state.
                    setActiveTextView(textView);
                    textView.setOperationListener(new TextStickerView.OperationListener() {
                        @Override
                        public void onDelete() {
                            overlayViews.remove(textView);
                            stickerContainer.removeView(textView);
                        }

                        @Override
                        public void onSelect(TextStickerView view) {
                            deselectListener.deselectAll();
                            activeTextView = view;
                            activeTextView.setInEdit(true);
                        }

                        @Override
                        public void onBringToFront(TextStickerView view) {
                            // Same reordering as for image stickers: the view moves to the end of
                            // overlayViews, and the container's children stay in place.
                            int index = overlayViews.indexOf(view);
                            if (index != overlayViews.size() - 1) {
                                overlayViews.add(overlayViews.remove(index));
                                return;
                            }
                            return;
                        }
                    });
                    break;
                // A successful return from the share screen is passed back up,
                // and this editor closes.
                case 10:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each panel button hides the other panels and resets their hidden flags, so reopening any
        // panel later takes one tap, while the tapped panel's own flag flips.
        switch (v.getId()) {
            case R.id.iv_back_Edit:
                // Back starts the frame list and finishes this editor, so stickers that were not
                // saved are lost with it.
                startActivity(new Intent(this, FrameList.class));
                finish();
                return;
            case R.id.iv_brightness:
                if (imageSelected) {
                    deselectListener.deselectAll();
                    if (this.brightnessHidden) {
                        this.brightnessSeekBar.setVisibility(View.VISIBLE);
                        this.brightnessHidden = false;
                    } else {
                        this.brightnessSeekBar.setVisibility(View.GONE);
                        this.brightnessHidden = true;
                    }
                    // The effect panel and sticker list are hidden whichever way the slider was
                    // toggled.
                    this.effectListLayout.setVisibility(View.GONE);
                    this.stickerList.setVisibility(View.GONE);
                    this.stickerListHidden = true;
                    this.effectListHidden = true;
                    return;
                }
                Toast.makeText(this, "Please Select Image...", Toast.LENGTH_SHORT).show();
                return;
            case R.id.iv_effect:
                if (imageSelected) {
                    deselectListener.deselectAll();
                    if (this.effectListHidden) {
                        this.effectListLayout.setVisibility(View.VISIBLE);
                        this.effectListHidden = false;
                    } else {
                        this.effectListLayout.setVisibility(View.GONE);
                        this.effectListHidden = true;
                    }
                    this.stickerListHidden = true;
                    this.brightnessHidden = true;
                    this.stickerList.setVisibility(View.GONE);
                    this.brightnessSeekBar.setVisibility(View.GONE);
                    return;
                }
                Toast.makeText(this, "Please Select Image...", Toast.LENGTH_SHORT).show();
                return;
            case R.id.iv_gallery:
                // From API 23, reading storage needs a runtime grant. Without it, the request goes
                // out under code 5 and the picker opens from onRequestPermissionsResult once it is
                // granted. Older versions open the picker directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (checkSelfPermission(permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        pickImageFromGallery();
                    } else {
                        requestPermissions(new String[]{permission.READ_EXTERNAL_STORAGE}, 5);
                    }
                    return;
                }
                pickImageFromGallery();
                return;
            case R.id.iv_sticker:
                if (imageSelected) {
                    deselectListener.deselectAll();
                    initStickers();
                    if (this.stickerListHidden) {
                        this.stickerList.setVisibility(View.VISIBLE);
                        this.effectListLayout.setVisibility(View.GONE);
                        this.stickerListHidden = false;
                    } else {
                        this.stickerList.setVisibility(View.GONE);
                        this.stickerListHidden = true;
                    }
                    this.brightnessHidden = true;
                    this.effectListHidden = true;
                    this.textPanelHidden = true;
                    this.effectListLayout.setVisibility(View.GONE);
                    this.brightnessSeekBar.setVisibility(View.GONE);
                    return;
                }
                Toast.makeText(this, "Please Select Image...", Toast.LENGTH_SHORT).show();
                return;
            case R.id.iv_text:
                if (imageSelected) {
                    deselectListener.deselectAll();
                    this.stickerList.setVisibility(View.GONE);
                    this.brightnessSeekBar.setVisibility(View.GONE);
                    this.effectListLayout.setVisibility(View.GONE);
                    this.stickerListHidden = true;
                    this.brightnessHidden = true;
                    this.effectListHidden = true;
                    this.textPanelHidden = true;
                    // Text is entered in AddTextActivity; a RESULT_OK return under code 7 turns
                    // the rendered text into a new text sticker.
                    startActivityForResult(new Intent(this, AddTextActivity.class), 7);
                    return;
                }
                Toast.makeText(this, "Please Select Image...", Toast.LENGTH_SHORT).show();
                return;
            case R.id.ivSave:
                // Overlays leave edit mode and the panels close before the imageSelected check, so
                // the tap hides them even when no image is present.
                deselectListener.deselectAll();
                this.brightnessSeekBar.setVisibility(View.GONE);
                this.stickerList.setVisibility(View.GONE);
                this.effectListLayout.setVisibility(View.GONE);
                if (imageSelected) {
                    // Same runtime pattern for writing: a missing grant is requested under code 6,
                    // and saveAndShare runs from onRequestPermissionsResult once it is granted.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            saveAndShare();
                        } else {
                            requestPermissions(new String[]{permission.WRITE_EXTERNAL_STORAGE}, 6);
                        }
                        return;
                    }
                    saveAndShare();
                    return;
                }
                Toast.makeText(this, "Image is not selected... ", Toast.LENGTH_LONG).show();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views. The startup permission
        // request then goes out without waiting for its answer.
        setContentView(R.layout.activity_img_editing);
        initViews();
        checkStoragePermissions();
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int i = 0;
        switch (requestCode) {
            case 4:
                // Both permissions start as granted and are overwritten by the reported
                // results, so a permission absent from this callback counts as granted.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // An empty grantResults means the request was interrupted, and then nothing is
                // done.
                if (grantResults.length > 0) {
                    while (i < permissions.length) {
                        // Each reported result overwrites its default. For example, a request for
                        // CAMERA alone that is denied leaves storage at granted and camera at
                        // denied, which fails the check below.
                        perms.put(permissions[i], grantResults[i]);
                        i++;
                    }
                    if (perms.get(permission.CAMERA) == PackageManager.PERMISSION_GRANTED && perms.get(permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Log.d("ImageEditingActivity", "camera & storage permissions granted");
                        return;
                    }
                    Log.d("ImageEditingActivity", "Some permissions are not granted ask again ");
                    // The rationale check is true after a plain denial. It is false once the user
                    // has asked not to be asked again, and then only the settings toast appears.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(this, permission.WRITE_EXTERNAL_STORAGE)) {
                        // Only the positive button asks again. Cancel leaves the
                        // permissions denied.
                        showConfirmDialog("SMS and Location Services Permission required for this app", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        checkStoragePermissions();
                                        return;
                                    default:
                                        return;
                                }
                            }
                        });
                        return;
                    } else {
                        Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                return;
            // Code 5 is the gallery read request; a grant opens the gallery picker.
            case 5:
                // Only READ_EXTERNAL_STORAGE is requested under code 5, so its result is at index
                // 0.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImageFromGallery();
                    return;
                } else if (checkSelfPermission(permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // After a denial, the read permission is requested again at once under the
                    // same code.
                    requestPermissions(new String[]{permission.READ_EXTERNAL_STORAGE}, 5);
                    return;
                } else {
                    return;
                }
            // Code 6 is the save button's write request; a grant performs the save.
            case 6:
                // Only the write permission is requested under code 6; a denial ends with no
                // message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveAndShare();
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this editor, including from the picker, AddTextActivity and
        // ShareActivity, so a fresh ad is created and loaded each time.
        loadInterstitialAd();
    }

    /**
     * Decodes a picked gallery image off the UI thread. It then stores the result in
     * MainActivity.bitmap and opens CropActivity with request code 1234, whose result
     * reloads the edit view; an image that cannot be decoded only shows a toast.
     */
    class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        public boolean fromGallery;

        public ImageLoadTask(boolean fromGallery) {
            this.fromGallery = fromGallery;
        }

        /**
         * Resolves the picked URI to a file path, because BitmapFactory.decodeFile and
         * ExifInterface here read by path. With no cursor from the resolver, the URI's own path is
         * used, so a file URI yields its path directly.
         */
        private String getFilePath(String uri) {
            String path;
            Uri parseUri = Uri.parse(uri);
            Cursor c = getContentResolver().query(parseUri, null, null, null, null);
            if (c == null) {
                path = parseUri.getPath();
            } else {
                // The "_data" column holds the file path on disk for media-store rows. Only the
                // first row is read; with no row or no path there, the URI path is used too.
                int column = c.getColumnIndex("_data");
                path = c.moveToFirst() && column >= 0 && !c.isNull(column) ? c.getString(column) : parseUri.getPath();
                c.close();
            }
            return path;
        }

        /**
         * Decodes in two passes. The first reads only the bounds, to choose a target size within
         * 1440x2048 and a sample size. The second decodes the sampled pixels, draws them scaled
         * onto a bitmap of exactly the target size and rotates that by EXIF. Returns null if the
         * file has no readable size, if decoding fails or runs out of memory, or if the target
         * bitmap cannot be allocated.
         */
        public Bitmap decodeSampledBitmap(String uri) {
            String picPath = getFilePath(uri);
            int origW, origH;
            Log.e("FILE_PATH", picPath);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picPath, options);
            // A file that is not an image has no size, and nothing can be loaded from it.
            if (options.outWidth <= 0) {
                return null;
            }
            float maxW = 1440.0F;
            float maxH = 2048.0F;
            origW = options.outWidth;
            origH = options.outHeight;

            int finalWidth = origW;
            int finalHeight = origH;

            float ratio = origW;
            ratio = ratio / origH;

            // fit the image into maxW x maxH while keeping its aspect ratio
            if (origH > maxH || origW > maxW) {
                // maxW / maxH is 0.703125. A 3000x4000 photo has ratio 0.75, which is wider, so
                // the width becomes 1440 and the height 1440 / 3000 * 4000 = 1920. A 1000x3000
                // image has ratio 0.333, so the height becomes 2048 and the width (int)(1000 *
                // 2048 / 3000) = 682. Images within both limits keep their size.
                if (ratio < maxW / maxH) {
                    finalHeight = (int) maxH;
                    finalWidth = (int) ((float) origW * (maxH / (float) origH));
                } else if (ratio > maxW / maxH) {
                    finalWidth = (int) maxW;
                    finalHeight = (int) ((float) finalWidth / (float) origW * (float) origH);
                } else {
                    finalWidth = (int) maxW;
                    finalHeight = (int) maxH;
                }
            }

            // The sample size comes from BitmapHelper for the target size. inJustDecodeBounds must
            // then be switched off, or the second decode would return no pixels.
            options.inSampleSize = BitmapHelper.calculateInSampleSize(options, finalWidth, finalHeight);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            // A 16 KB scratch buffer that the decoder uses while reading.
            options.inTempStorage = new byte[16384];
            Bitmap tempBitmap = null;
            try {
                tempBitmap = BitmapFactory.decodeFile(picPath, options);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();

            }
            if (tempBitmap == null) {
                return null;
            }
            Bitmap b = null;
            try {
                b = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return null;
            }
            // After the full decode, outWidth and outHeight hold the sampled bitmap's size, so
            // these ratios scale tempBitmap to exactly finalWidth x finalHeight. For example, if
            // 3000x4000 is sampled to 1500x2000, both ratios are 1440 / 1500 = 0.96.
            float ratioX = (float) finalWidth / (float) options.outWidth;
            float ratioY = (float) finalHeight / (float) options.outHeight;
            float middleX = (float) finalWidth / 2.0F;
            float middleY = (float) finalHeight / 2.0F;

            Matrix scaleMatrix = new Matrix();
            // The scale pivots on the canvas center, and the bitmap is drawn centered on that same
            // point, so it fills the canvas. With the numbers above, a 1500x2000 bitmap drawn from
            // (-30, -40) around (720, 960) at 0.96 covers 0 to 1440 by 0 to 1920.
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

            Canvas canvas = new Canvas(b);

            canvas.setMatrix(scaleMatrix);
            // Paint.FILTER_BITMAP_FLAG turns on bilinear filtering while
            // scaling.
            canvas.drawBitmap(tempBitmap, middleX - (float) (tempBitmap.getWidth() / 2), middleY - (float) (tempBitmap.getHeight() / 2), new Paint(Paint.FILTER_BITMAP_FLAG));

            try {
                ExifInterface exif = new ExifInterface(picPath);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                Log.d("EXIF", "Exif: " + orientation);
                Matrix matrix = new Matrix();
                // Only the three plain rotations are handled. Any other tag value, including 0
                // when the tag is missing, leaves an identity matrix. A 90 or 270 degree turn
                // swaps the sides, so 1440x1920 becomes 1920x1440.
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90.0F);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180.0F);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270.0F);
                    Log.d("EXIF", "Exif: " + orientation);
                }
                b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
            } catch (IOException e2) {
                // If the EXIF data cannot be read, the scaled bitmap is returned without rotation.
                e2.printStackTrace();
            }
            return b;
        }

        /**
         * doInBackground and onPostExecute delegate to these two methods; only the first string
         * argument is used.
         */
        protected Bitmap decodeInBackground(String... path) {
            return decodeSampledBitmap(path[0]);
        }

        protected void onDecodeFinished(Bitmap result) {
            super.onPostExecute(result);
            if (result == null) {
                Toast.makeText(ImageEditingActivity.this, "Image could not be loaded", Toast.LENGTH_SHORT).show();
                return;
            }
            // The decoded bitmap replaces the shared MainActivity.bitmap before cropping starts.
            // initViews and the 1234 result read that same field.
            MainActivity.bitmap = result;
            Intent ii = new Intent(ImageEditingActivity.this, CropActivity.class);
            ImageEditingActivity.this.startActivityForResult(ii, 1234);
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            return decodeInBackground(strings);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            onDecodeFinished(bitmap);
        }
    }
}
