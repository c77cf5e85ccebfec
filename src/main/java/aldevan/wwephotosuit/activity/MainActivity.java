package aldevan.wwephotosuit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import aldevan.wwephotosuit.R;
import aldevan.wwephotosuit.adapters.GalleryAdapter;
import aldevan.wwephotosuit.utils.Constants;

/**
 * Start screen: a Start button that opens the frame grid, and the grid of saved pictures. The
 * back key opens the exit screen, whose RESULT_OK closes the app.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The picked photo, shared by FrameList, CropActivity and ImageEditingActivity; the crop
     * screen replaces it with the cropped part.
     */
    public static Bitmap bitmap;
    GridView galleryGrid;
    GalleryAdapter galleryAdapter;
    /**
     * Refilled in place by onResume. This same list object is handed to the adapter in onCreate.
     */
    ArrayList<String> imagePaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BackActivity.fetchAds();
        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, FrameList.class));
            }
        });
        galleryGrid = (GridView) findViewById(R.id.grid_Gallery);
        galleryAdapter = new GalleryAdapter(this, imagePaths);
        galleryGrid.setAdapter(galleryAdapter);
    }

    /**
     * Lists the saved pictures again each time the screen shows, so a picture saved by the
     * editor or deleted elsewhere is reflected.
     */
    @Override
    protected void onResume() {
        super.onResume();
        imagePaths.clear();
        // listFiles returns null when the folder does not exist yet or cannot be read; the grid
        // then stays empty.
        File[] files = new File(Environment.getExternalStorageDirectory(), Constants.folderName).listFiles();
        if (files != null) {
            // Files sort by path name, so the grid is ordered alphabetically by file name, not by
            // save time.
            Arrays.sort(files);
            for (File file : files) {
                imagePaths.add(file.getAbsolutePath());
            }
        }
        galleryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Request code 5 is matched in onActivityResult.
        startActivityForResult(new Intent(this, BackActivity.class), 5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the exit screen means Yes: the app closes.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            finish();
        }
    }
}
