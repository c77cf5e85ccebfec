/*
 * Shows a grid of frames, takes a picture from the gallery, scales and rotates it, and passes it
 * to the crop and editing screens through the static MainActivity.bitmap. A grid tap records
 * selectedFrame and opens the picker under request 2. DecodeFrameTask decodes the picker's result
 * off the main thread, and its result starts CropActivity under request 1234. A successful crop
 * starts ImageEditingActivity under request 1, and a successful edit closes this screen with
 * RESULT_OK. Facebook and AdMob interstitials are loaded ahead of time, shown only when ready, and
 * reloaded after each one closes.
 */
package aldevan.wwephotosuit.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;

import aldevan.wwephotosuit.R;
import aldevan.wwephotosuit.adapters.FrameAdapter;
import aldevan.wwephotosuit.adapters.FrameItem;
import aldevan.wwephotosuit.utils.BitmapHelper;

public class FrameList extends AppCompatActivity {
	GridView frameGrid;
	FrameAdapter frameAdapter;
	/**
	 * Static so other screens can reach the chosen frame; loadFrames rebuilds it on every
	 * onCreate.
	 */
	public static ArrayList<FrameItem> frames;
	public static boolean ready = false;
	private Uri selectedUri;
	private InterstitialAd interstitialAd;
	private com.facebook.ads.InterstitialAd facebookInterstitial;

	//setting frames and their icons
	public static void loadFrames() {
		// A fresh list on each call, so repeated calls never duplicate entries. Each entry pairs
		// the t and f resources of the same number, and list order is grid order.
		frames = new ArrayList<FrameItem>();
		frames.add(new FrameItem(R.mipmap.t13, R.mipmap.f13));
		frames.add(new FrameItem(R.mipmap.t12, R.mipmap.f12));
		frames.add(new FrameItem(R.mipmap.t14, R.mipmap.f14));
		frames.add(new FrameItem(R.mipmap.t19, R.mipmap.f19));
		frames.add(new FrameItem(R.mipmap.t20, R.mipmap.f20));
		frames.add(new FrameItem(R.mipmap.t6, R.mipmap.f6));
		frames.add(new FrameItem(R.mipmap.t8, R.mipmap.f8));
		frames.add(new FrameItem(R.mipmap.t9, R.mipmap.f9));
		frames.add(new FrameItem(R.mipmap.t11, R.mipmap.f11));
		frames.add(new FrameItem(R.mipmap.t1, R.mipmap.f1));
		frames.add(new FrameItem(R.mipmap.t2, R.mipmap.f2));
		frames.add(new FrameItem(R.mipmap.t3, R.mipmap.f3));
		frames.add(new FrameItem(R.mipmap.t4, R.mipmap.f4));
		frames.add(new FrameItem(R.mipmap.t5, R.mipmap.f5));
		frames.add(new FrameItem(R.mipmap.t7, R.mipmap.f7));
		frames.add(new FrameItem(R.mipmap.t10, R.mipmap.f10));
		frames.add(new FrameItem(R.mipmap.t15, R.mipmap.f15));
		frames.add(new FrameItem(R.mipmap.t16, R.mipmap.f16));
		frames.add(new FrameItem(R.mipmap.t17, R.mipmap.f17));
		frames.add(new FrameItem(R.mipmap.t18, R.mipmap.f18));
	}

	/**
	 * Grid position of the tapped frame, which is also its index in frames.
	 */
	public static int selectedFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_frame_list);
		interstitialAd = createAdmobInterstitial();
		loadAdmobInterstitial();
		loadFrames();
		frameGrid = (GridView) findViewById(R.id.grid_Frame);// setting adapter
		frameAdapter = new FrameAdapter(this, frames);
		frameGrid.setAdapter(frameAdapter);

		frameGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stored before the picker opens, so it still holds the choice after the image has
				// passed through cropping.
				selectedFrame = position;
                /* checking if storage access permission is present then open the image picker
				   else display permission dialog
				*/
				if (Build.VERSION.SDK_INT >= 23) {
					// The request uses code 5, which onRequestPermissionsResult
					// does not handle, so the picker is not reopened after granting.
					if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
						pickImage();
					} else {
						requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
					}
				} else {
					pickImage();
				}
				// Runs on every tap, whether or not the picker opened, and only shows an ad that
				// has finished loading.
				showFacebookInterstitial();
			}
		});
	}

	private void pickImage() {
		// The chosen image comes back to onActivityResult under request code 2.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 2);
	}

	private InterstitialAd createAdmobInterstitial() {
		InterstitialAd interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdOpened() {
			}

			@Override
			public void onAdClosed() {
				// Loads the next ad as soon as one closes, so a later showAdmobInterstitial has
				// one ready.
				FrameList.this.loadAdmobInterstitial();
			}
		});
		return interstitialAd;
	}

	private void loadAdmobInterstitial() {
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	private void showAdmobInterstitial() {
		// When no ad has loaded yet, the call does nothing and the flow goes on without an ad.
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	private void loadFacebookInterstitial() {
		// Creates a new ad object on each onResume, replacing the one held before.
		facebookInterstitial = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
		facebookInterstitial.setAdListener(new com.facebook.ads.InterstitialAdListener() {

			@Override
			public void onAdLoaded(com.facebook.ads.Ad arg0) {
			}

			@Override
			public void onError(com.facebook.ads.Ad arg0, com.facebook.ads.AdError arg1) {
			}

			@Override
			public void onAdClicked(com.facebook.ads.Ad arg0) {
			}

			@Override
			public void onInterstitialDisplayed(com.facebook.ads.Ad arg0) {
			}

			@Override
			public void onLoggingImpression(com.facebook.ads.Ad arg0) {
			}

			@Override
			public void onInterstitialDismissed(com.facebook.ads.Ad arg0) {
				// Loads the next ad after one is dismissed, so the same object can be shown again.
				facebookInterstitial.loadAd();
			}
		});
		facebookInterstitial.loadAd();
	}

	private void showFacebookInterstitial() {
		if (this.facebookInterstitial != null && this.facebookInterstitial.isAdLoaded()) {
			this.facebookInterstitial.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { //Handling results of the picker, crop and editing screens
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picker, crop or edit screens leave this screen as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:
					// Editing finished, so this screen passes success back to its own caller and
					// closes.
					setResult(RESULT_OK);
					finish();
					break;
				case 2:
					// Content URI of the chosen image; it is turned into a file path and decoded
					// off the main thread.
					selectedUri = data.getData();
					try {
						new DecodeFrameTask(true).execute(new String[]{selectedUri.toString()});
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
				case 1234:
					// Cropping succeeded and MainActivity.bitmap holds the crop. The editing
					// screen starts under request code 1, and the AdMob ad is shown over it if one
					// has loaded.
					startActivityForResult(new Intent(this, ImageEditingActivity.class), 1);
					showAdmobInterstitial();
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Decodes the picked image on a background thread and hands the result back on the main thread
	 * through onPostExecute.
	 */
	class DecodeFrameTask extends AsyncTask {
		public boolean fromPicker;

		public DecodeFrameTask(boolean fromPicker) {
			this.fromPicker = fromPicker;
		}

		/**
		 * Turns a content URI into a file path through the _data column of the queried row; when
		 * the query gives no cursor, the URI's own path part is used.
		 */
		private String getPathFromUri(String strUri) {
			Uri contentUri = Uri.parse(strUri);
			Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
			if (cursor == null) {
				return contentUri.getPath();
			} else {
				// A row with no path in it falls back to the raw path too.
				int column = cursor.getColumnIndex("_data");
				String path = cursor.moveToFirst() && column >= 0 && !cursor.isNull(column) ? cursor.getString(column) : contentUri.getPath();
				cursor.close();
				return path;
			}
		}

		public Bitmap decodeScaledBitmap(String strUri) {
			Bitmap currentBitmap;
			Bitmap scaledBitmap;
			int originalHeight;
			int originalWidth;
			// The target box is 1440 wide by 2048 high; larger images are shrunk to fit it, and
			// smaller ones keep their size.
			int desiredHeight = 2048;
			int desiredWidth = 1440;
			String filePath = getPathFromUri(strUri);
			Log.e("FILE_PATH", filePath);
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			bitmapOptions.inJustDecodeBounds = true;

			// With inJustDecodeBounds set, this pass reads only the size and returns null, so
			// currentBitmap stays null unless the second decode succeeds.
			currentBitmap = BitmapFactory.decodeFile(filePath, bitmapOptions);
			originalHeight = bitmapOptions.outHeight;
			originalWidth = bitmapOptions.outWidth;
			// A file that is not an image has no size, and nothing can be loaded from it.
			if (originalWidth <= 0) {
				return null;
			}
			float originalRatio = ((float) originalWidth) / ((float) originalHeight);
			float desiredRatio = ((float) desiredWidth) / ((float) desiredHeight);
			// Example: a 3000 by 4000 image has ratio 0.75, above the box's 0.703, so the width
			// stays 1440 and the height becomes 4000 times 1440 / 3000 = 1920. A 1000 by 800 image
			// fits and keeps its size. An image with exactly the box's ratio gets 1440 by 2048.
			if (originalHeight > desiredHeight || originalWidth > desiredWidth) {
				if (originalRatio < desiredRatio) {
					desiredWidth = (int) (((float) originalWidth) * (((float) desiredHeight) / ((float) originalHeight)));
				} else if (originalRatio > desiredRatio) {
					desiredHeight = (int) (((float) originalHeight) * (((float) desiredWidth) / ((float) originalWidth)));
				}
			} else {
				desiredHeight = originalHeight;
				desiredWidth = originalWidth;
			}
			bitmapOptions.inSampleSize = BitmapHelper.calculateInSampleSize(bitmapOptions, desiredWidth, desiredHeight);
			// The second pass decodes the pixels at the sampled size.
			bitmapOptions.inJustDecodeBounds = false;
			bitmapOptions.inDither = false;
			bitmapOptions.inPurgeable = true;
			bitmapOptions.inInputShareable = true;
			bitmapOptions.inTempStorage = new byte[16384];

			try {
				currentBitmap = BitmapFactory.decodeFile(filePath, bitmapOptions);
			} catch (OutOfMemoryError err) {
				// An out-of-memory decode leaves currentBitmap null from the first pass, so the
				// check below returns null.
				err.printStackTrace();
			}
			if (currentBitmap == null) {
				return null;
			}
			try {
				scaledBitmap = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError err2) {
				err2.printStackTrace();
				return null;
			}
			// The scales come from the sampled size that the second decode reports, so the sampled
			// bitmap maps exactly onto the target. For example, a 1500 by 2000 sample drawn into
			// 1440 by 1920 gives 0.96 on both axes.
			float ratioX = ((float) desiredWidth) / ((float) bitmapOptions.outWidth);
			float ratioY = ((float) desiredHeight) / ((float) bitmapOptions.outHeight);
			float middleX = ((float) desiredWidth) / 2.0f;
			float middleY = ((float) desiredHeight) / 2.0f;

			Matrix scaleMatrix = new Matrix();
			scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

			Canvas canvas = new Canvas(scaledBitmap);
			canvas.setMatrix(scaleMatrix);
			// Draws centred on the middle point, and the scale around that point then fills the
			// whole target bitmap, with bitmap filtering.
			canvas.drawBitmap(currentBitmap, middleX - currentBitmap.getWidth() / 2, middleY - currentBitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
			try {
				ExifInterface exif = new ExifInterface(filePath);
				// A missing orientation tag reads as 0, which matches none of the rotation cases.
				int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
				Log.d("EXIF", "Exif: " + exifOrientation);
				Matrix matrix = new Matrix();
				if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
					matrix.postRotate(90.0f);
					Log.d("EXIF", "Exif: " + exifOrientation);
				} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
					matrix.postRotate(180.0f);
					Log.d("EXIF", "Exif: " + exifOrientation);
				} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
					matrix.postRotate(270.0f);
					Log.d("EXIF", "Exif: " + exifOrientation);
				}
				// With no rotation the matrix is the identity and this makes a plain copy; a 90 or
				// 270 degree turn swaps width and height.
				scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
			} catch (IOException e) {
				// If the EXIF data cannot be read, the scaled image is returned unrotated.
				e.printStackTrace();
			}
			return scaledBitmap;
		}

		protected Bitmap decodeInBackground(String... parms) {
			return decodeScaledBitmap(parms[0]);
		}

		/**
		 * A null result means the image could not be decoded, so the user gets a toast and stays
		 * on the grid. Otherwise the image is stored for CropActivity, whose result comes back
		 * under request 1234.
		 */
		protected void applyBitmap(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			if (bitmap == null) {
				Toast.makeText(FrameList.this, "Image could not be loaded", Toast.LENGTH_SHORT).show();
				return;
			}
			MainActivity.bitmap = bitmap;
			Intent i = new Intent(FrameList.this, CropActivity.class);
			startActivityForResult(i, 1234);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// execute received the String array itself as its varargs array, so this cast holds
			// and parms[0] is the picked URI.
			return decodeInBackground((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			applyBitmap((Bitmap) result);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh Facebook ad is requested each time the screen comes to the front, including
		// after returning from the picker or the editing screen.
		loadFacebookInterstitial();
	}

}
