/*
 * Reads two statics left by ImageEditingActivity: screenshotBitmap for the preview and
 * savedImagePath for the file being shared. It therefore relies on the editor having set both
 * before starting this screen.
 */
package aldevan.wwephotosuit.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import aldevan.wwephotosuit.R;
import aldevan.wwephotosuit.utils.Constants;

/**
 * Shown after a save: the saved picture, with Share and Home. Home returns RESULT_OK, which
 * closes the editor and the frame grid behind it; back returns to the editor.
 */
public class ShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ((ImageView) findViewById(R.id.iv_share)).setImageBitmap(ImageEditingActivity.screenshotBitmap);
        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                // The caption travels as text beside the image stream, and a receiving app may use
                // or ignore it.
                share.putExtra(Intent.EXTRA_TEXT, Constants.appName + " Create By : " + Constants.creatorName);
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(ImageEditingActivity.savedImagePath)));
                // The chooser asks which app to use on each share.
                startActivity(Intent.createChooser(share, "Share Image using"));
            }
        });
        findViewById(R.id.btnHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller checks for RESULT_OK to close the screens behind; leaving with back
                // gives RESULT_CANCELED instead.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
