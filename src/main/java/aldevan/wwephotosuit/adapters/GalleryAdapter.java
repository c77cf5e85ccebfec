/*
 * Shows saved images as a grid of half-screen-width tiles loaded by Glide. Tapping a tile opens a
 * full-screen dialog for that image, where it can be set as wallpaper, deleted or shared. Each
 * dialog action reads its path from imagePaths using the position stored on the tapped tile, so
 * that list is the state the grid and the dialog share. Deleting removes the file and the list
 * entry, asks the media scanner to rescan the path, and then refreshes the grid.
 */
package aldevan.wwephotosuit.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import aldevan.wwephotosuit.R;
import aldevan.wwephotosuit.utils.Constants;

public class GalleryAdapter extends BaseAdapter {

    /**
     * Holds the caption built by the most recent share. It is rebuilt on every share tap before
     * use.
     */
    String shareText;
    ArrayList<String> imagePaths = new ArrayList<>();
    private Activity activity;

    public GalleryAdapter(Activity activity, ArrayList<String> imagePaths) {
        this.activity = activity;
        // The caller's list is kept by reference, so paths removed by the delete action disappear
        // from that list too.
        this.imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public Object getItem(int location) {
        // This returns the position boxed as an Integer, not the path. Callers that need the path
        // must index imagePaths.
        return location;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The metrics are read on every call but only used when a new tile is inflated.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;

        GalleryViewHolder holder;

        if (convertView == null) {

            convertView = LayoutInflater.from(activity)
                    .inflate(R.layout.list_item_gallary, parent, false);

            holder = new GalleryViewHolder();

            // A new tile is half the screen width, for example 540 pixels on a screen 1080 pixels
            // wide, and its height wraps the content. The padding is 8 raw pixels, not dp.
            convertView.setLayoutParams(new AbsListView.LayoutParams(screenWidth / 2, AbsListView.LayoutParams.WRAP_CONTENT));
            convertView.setPadding(8, 8, 8, 8);

            holder.imageView = (ImageView) convertView.findViewById(R.id.imgIcon);
            holder.imageView.setClipToOutline(true);

            // The listener is attached only when the row is first inflated; it reads the position
            // that each bind stores on the tile, so a recycled row acts on the image it shows.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This local copy shadows getView's parameter. It takes the value from the
                    // tapped view's tag, so the dialog always targets the image the tile shows
                    // now.
                    final int position = (Integer) v.getTag(R.id.imgIcon);

                    // The translucent theme with no title bar lets the dialog cover the activity.
                    // Being cancelable lets the back key close it.
                    final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.layout_fullscreen_image);

                    ImageView btnBack = (ImageView) dialog.findViewById(R.id.headerimageback);
                    TextView textHeader = (TextView) dialog.findViewById(R.id.lblTitle);
                    ImageView imageView = (ImageView) dialog.findViewById(R.id.fullimage);
                    final EditText sharetext = (EditText) dialog.findViewById(R.id.share_Detail);
                    // The caption field starts unfocusable so that opening the dialog does not
                    // focus it. The touch listener below makes it editable on the first touch.
                    sharetext.setFocusable(false);

                    ImageView makewallpaper = (ImageView) dialog.findViewById(R.id.btnSetWallpaper);
                    ImageView deleteimage = (ImageView) dialog.findViewById(R.id.btnDelete);
                    TextView shareimage = (TextView) dialog.findViewById(R.id.tv_more);

                    btnBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // Paths ending in .gif load with a loading placeholder and a half-size
                    // thumbnail pass first. Every other path is forced to a static bitmap through
                    // asBitmap.
                    if (imagePaths.get(position).endsWith(".gif")) {
                        Glide.with(activity)
                                .load(imagePaths.get(position))
                                .placeholder(R.drawable.loading)
                                .thumbnail(0.5f)
                                .into(imageView);
                    } else {
                        Glide.with(activity)
                                .load(imagePaths.get(position))
                                .asBitmap()
                                .into(imageView);
                    }

                    sharetext.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            sharetext.setFocusableInTouchMode(true);
                            // Returning false passes the touch on to the EditText's own handling,
                            // so the field can take focus from that same touch.
                            return false;
                        }
                    });


                    makewallpaper.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WallpaperManager wallpaperManager = WallpaperManager
                                    .getInstance(activity);

                            // The display size is read from the window manager here and used only
                            // for the suggested wallpaper dimensions below.
                            DisplayMetrics metrics = new DisplayMetrics();
                            ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
                                    .getDefaultDisplay()
                                    .getMetrics(metrics);
                            int height = metrics.heightPixels;
                            int width = metrics.widthPixels;

                            try {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // The file is decoded as ARGB_8888 to keep full colour depth.
                                // decodeFile returns null for a missing or non-image file, and
                                // that leads to the failure toast.
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                Bitmap bitmap = BitmapFactory.decodeFile(imagePaths.get(position), options);

                                if (bitmap != null) {
                                    wallpaperManager.setBitmap(bitmap);
                                } else {
                                    Toast.makeText(activity, "Failed to set wallpaper", Toast.LENGTH_LONG).show();
                                }
                                // The suggested size is half of each screen dimension, so a
                                // 1080×1920 display gives 540×960. This call runs even when
                                // decoding failed.
                                wallpaperManager.suggestDesiredDimensions((width / 2), (height / 2));
                                if (bitmap != null) {
                                    Toast.makeText(activity, "Wallpaper Set", Toast.LENGTH_LONG).show();
                                }
                            } catch (IOException e) {
                                // An IOException from setBitmap is only printed. The success toast
                                // is skipped, and the dialog still closes on the next statement.
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }
                    });

                    deleteimage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int flag) {

                                    // One listener serves both buttons of the confirmation, and
                                    // flag tells which one was pressed. In both cases, dialog here
                                    // is the full-screen viewer, not the alert.
                                    switch (flag) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // The File is built before the list entry is removed,
                                            // because its URI is still needed for the media
                                            // scanner broadcast after deletion.
                                            File file = new File(imagePaths.get(position));
                                            if (file.exists()) {
                                                file.delete();
                                            }

                                            // Removing by index shifts every later path down by
                                            // one. Tiles only pick up their new positions once
                                            // notifyDataSetChanged rebinds them.
                                            imagePaths.remove(position);
                                            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                    Uri.fromFile(file)));
                                            notifyDataSetChanged();
                                            // Once the last image is deleted, the grid is empty
                                            // and only this toast reports it.
                                            if (imagePaths.size() == 0) {
                                                Toast.makeText(activity, "No Image Found..", Toast.LENGTH_LONG).show();
                                            }

                                            dialog.dismiss();
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            dialog.dismiss();
                                            break;
                                    }
                                }
                            };

                            android.support.v7.app.AlertDialog.Builder delete = new android.support.v7.app.AlertDialog.Builder(activity);
                            delete.setMessage("Do you want to delete?")
                                    .setPositiveButton("Delete", dialogClickListener)
                                    .setNegativeButton("Cancel", dialogClickListener)
                                    .show();
                        }
                    });

                    shareimage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // An empty caption falls back to Constants.appName followed by "
                            // Create By : " and Constants.creatorName. Any typed text is used
                            // unchanged.
                            if (sharetext.getText().toString().equals("")) {
                                shareText = Constants.appName + " Create By : " + Constants.creatorName;
                            } else {
                                shareText = sharetext.getText().toString();
                            }

                            Intent share = new Intent(Intent.ACTION_SEND);

                            share.setType("image/*");
                            share.putExtra(Intent.EXTRA_TEXT, shareText);
                            // The image travels as a file URI built from its stored path, and the
                            // chooser lets the user pick the receiving app.
                            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePaths.get(position))));
                            activity.startActivity(Intent.createChooser(share, "Share Image using"));
                        }
                    });

                    dialog.show();
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (GalleryViewHolder) convertView.getTag();
        }

        // Set on every bind, new or recycled, so a tap never reads an older position. The value is
        // boxed to Integer, which matches the cast in the click listener.
        holder.imageView.setTag(R.id.imgIcon, position);
        Glide.with(activity)
                .load(imagePaths.get(position))
                .into(holder.imageView);
        // System.gc only requests a collection, and the runtime is free to ignore it.
        System.gc();

        return convertView;
    }

    /**
     * Kept in the row's tag so that recycled rows skip the lookup and the listener setup done at
     * inflation.
     */
    static class GalleryViewHolder {
        ImageView imageView;
    }
}
