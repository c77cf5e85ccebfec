/*
 * Shows MainActivity.bitmap in a CropImageView and lets the user switch between seven crop presets
 * before confirming. onCreate loads the image with a fixed 1:1 frame, wires the Done and back
 * controls and looks up the option views. onClick then sets the frame ratio for the tapped preset
 * id and calls highlightOption to restyle the option row. highlightOption uses the views looked up
 * at the end of onCreate, so it relies on onCreate having run first.
 */
package aldevan.wwephotosuit.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageView;

import aldevan.wwephotosuit.R;
import aldevan.wwephotosuit.utils.BitmapHelper;

/**
 * Crops the shared MainActivity.bitmap in place; on Done the cropped image replaces it and the
 * result is RESULT_OK, on back no result is set.
 */
public class CropActivity extends Activity implements View.OnClickListener {
    /**
     * The cropping widget; onClick changes its ratio, and its cropped region is read when Done is
     * tapped.
     */
    CropImageView cropView;
    RelativeLayout backLayout, nextLayout;
    /**
     * Label of each preset, paired by name with the container on the next line; the selected label
     * turns white.
     */
    TextView originalSizeText, squareSizeText, customSizeText, text4_3, text4_5, text5_6, text16_9;
    /**
     * Preset containers, looked up with the same ids that onClick and highlightOption switch on,
     * so a view's id alone selects its preset.
     */
    LinearLayout layoutOriginal, layoutCustom, layoutSquare, layout4_5, layout5_6, layout16_9, layout4_3;

    BitmapHelper bitmapHelper;

    /**
     * Clears all seven presets to a transparent background and the crop_op_text colour. It then
     * marks only the option whose id matches, with the crop_op_bg background and white text. An id
     * outside the seven leaves every option cleared.
     */
    private void highlightOption(int id) {
        layoutOriginal.setBackgroundColor(Color.TRANSPARENT);
        layoutSquare.setBackgroundColor(Color.TRANSPARENT);
        layout4_5.setBackgroundColor(Color.TRANSPARENT);
        layout5_6.setBackgroundColor(Color.TRANSPARENT);
        layout4_3.setBackgroundColor(Color.TRANSPARENT);
        layout16_9.setBackgroundColor(Color.TRANSPARENT);
        layoutCustom.setBackgroundColor(Color.TRANSPARENT);
        originalSizeText.setTextColor(getResources().getColor(R.color.crop_op_text));
        squareSizeText.setTextColor(getResources().getColor(R.color.crop_op_text));
        customSizeText.setTextColor(getResources().getColor(R.color.crop_op_text));
        text4_5.setTextColor(getResources().getColor(R.color.crop_op_text));
        text5_6.setTextColor(getResources().getColor(R.color.crop_op_text));
        text16_9.setTextColor(getResources().getColor(R.color.crop_op_text));
        text4_3.setTextColor(getResources().getColor(R.color.crop_op_text));
        switch (id) {
            case R.id.btnCropOriginal:
                layoutOriginal.setBackgroundColor(getResources().getColor(R.color.crop_op_bg));
                originalSizeText.setTextColor(Color.WHITE);
                return;
            case R.id.btnCropSquare:
                layoutSquare.setBackgroundColor(getResources().getColor(R.color.crop_op_bg));
                squareSizeText.setTextColor(Color.WHITE);
                return;
            case R.id.btnCropCustom:
                layoutCustom.setBackgroundColor(getResources().getColor(R.color.crop_op_bg));
                customSizeText.setTextColor(Color.WHITE);
                return;
            case R.id.btnCrop4_5:
                layout4_5.setBackgroundColor(getResources().getColor(R.color.crop_op_bg));
                text4_5.setTextColor(Color.WHITE);
                return;
            case R.id.btnCrop5_6:
                layout5_6.setBackgroundColor(getResources().getColor(R.color.crop_op_bg));
                text5_6.setTextColor(Color.WHITE);
                return;
            case R.id.btnCrop16_9:
                layout16_9.setBackgroundColor(getResources().getColor(R.color.crop_op_bg));
                text16_9.setTextColor(Color.WHITE);
                return;
            case R.id.btnCrop4_3:
                layout4_3.setBackgroundColor(getResources().getColor(R.color.crop_op_bg));
                text4_3.setTextColor(Color.WHITE);
                return;
            default:
                return;
        }
    }

    @Override
    public void onClick(View v) {
        // Each preset id either locks the frame to a width:height ratio or unlocks it, then moves
        // the highlight to that preset; other ids are ignored.
        switch (v.getId()) {
            case R.id.btnCropOriginal:
                cropView.setFixedAspectRatio(true);
                // Locks the frame to the image's own proportions; for example, a 1440 by 1920
                // bitmap gives a 1440:1920 frame, which is 3:4.
                cropView.setAspectRatio(MainActivity.bitmap.getWidth(), MainActivity.bitmap.getHeight());
                highlightOption(R.id.btnCropOriginal);
                return;
            case R.id.btnCropSquare:
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(1, 1);
                highlightOption(R.id.btnCropSquare);
                return;
            case R.id.btnCropCustom:
                // Frees the frame to any shape; no ratio is set here, so the user drags the edges
                // freely.
                cropView.setFixedAspectRatio(false);
                highlightOption(R.id.btnCropCustom);
                return;
            case R.id.btnCrop4_5:
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(4, 5);
                highlightOption(R.id.btnCrop4_5);
                return;
            case R.id.btnCrop5_6:
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(5, 6);
                highlightOption(R.id.btnCrop5_6);
                return;
            case R.id.btnCrop16_9:
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(16, 9);
                highlightOption(R.id.btnCrop16_9);
                return;
            case R.id.btnCrop4_3:
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(4, 3);
                highlightOption(R.id.btnCrop4_3);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        cropView = (CropImageView) findViewById(R.id.CropImageView);
        // Starts with a square frame, the same setting as the Square preset.
        cropView.setFixedAspectRatio(true);
        cropView.setAspectRatio(1, 1);
        bitmapHelper = new BitmapHelper(getApplicationContext());
        // MainActivity.bitmap must already hold the image; FrameList stores it there just before
        // starting this screen.
        cropView.setImageBitmap(MainActivity.bitmap);

        /* below is the onclick listener on done button*/
        nextLayout = (RelativeLayout) findViewById(R.id.next_main);
        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the shared image with the current crop, so the caller can read it back
                // from MainActivity.bitmap once it gets RESULT_OK.
                MainActivity.bitmap = cropView.getCroppedImage();
                setResult(RESULT_OK);
                finish();
            }
        });
        backLayout = (RelativeLayout) findViewById(R.id.back_main);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the normal back handling, which closes the screen without calling
                // setResult. The caller then gets RESULT_CANCELED, and MainActivity.bitmap still
                // holds the uncropped image.
                onBackPressed();
            }
        });
        // These lookups fill the fields that highlightOption and onClick depend on.
        originalSizeText = (TextView) findViewById(R.id.org_size);
        squareSizeText = (TextView) findViewById(R.id.square_size);
        customSizeText = (TextView) findViewById(R.id.custom_size);
        text4_5 = (TextView) findViewById(R.id.size_4_5);
        text5_6 = (TextView) findViewById(R.id.size_5_6);
        text16_9 = (TextView) findViewById(R.id.size_16_9);
        text4_3 = (TextView) findViewById(R.id.size4_3);
        layoutOriginal = (LinearLayout) findViewById(R.id.btnCropOriginal);
        layoutSquare = (LinearLayout) findViewById(R.id.btnCropSquare);
        layout4_5 = (LinearLayout) findViewById(R.id.btnCrop4_5);
        layout5_6 = (LinearLayout) findViewById(R.id.btnCrop5_6);
        layout4_3 = (LinearLayout) findViewById(R.id.btnCrop4_3);
        layoutCustom = (LinearLayout) findViewById(R.id.btnCropCustom);
        layout16_9 = (LinearLayout) findViewById(R.id.btnCrop16_9);
    }

}
