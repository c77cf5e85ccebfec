/*
 * Lists items as rows that each show a title and an icon loaded by Glide from a URL. items, titles
 * and imageUrls are parallel lists read by the same position, and only items decides the row
 * count. Each row's views are cached in a ThumbnailViewHolder stored in its tag.
 */
package aldevan.wwephotosuit.adapters;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import aldevan.wwephotosuit.R;

public class ThumbnailAdapter extends BaseAdapter {

    private Activity activity;

    ArrayList<String> items = new ArrayList<>();
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<String> imageUrls = new ArrayList<>();

    /**
     * This is created with no entries and an initial capacity equal to the item count, so every
     * lookup returns false until entries are added.
     */
    SparseBooleanArray selectedItems;

    int screenWidth;

    public ThumbnailAdapter(Activity activity, ArrayList<String> items, ArrayList<String> imageUrls, ArrayList<String> titles) {
        this.activity = activity;
        this.items = items;
        this.titles = titles;
        this.imageUrls = imageUrls;

        selectedItems = new SparseBooleanArray(this.items.size());
    }

    @Override
    public int getCount() {
        // titles and imageUrls must each hold at least items.size() entries, or binding throws
        // IndexOutOfBoundsException.
        return items.size();
    }

    @Override
    public Object getItem(int location) {
        // This returns the position, boxed, rather than the item's string.
        return location;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The width is re-read from the current display metrics on each bind and stored in the
        // field.
        screenWidth = metrics.widthPixels;

        ThumbnailViewHolder holder;

        if (convertView == null) {

            convertView = LayoutInflater.from(activity)
                    .inflate(R.layout.list_appstore, parent, false);

            holder = new ThumbnailViewHolder();

            holder.logoView = (ImageView) convertView.findViewById(R.id.imglogo);
            holder.nameView = (TextView) convertView.findViewById(R.id.txtname);

            convertView.setTag(holder);
        } else {
            holder = (ThumbnailViewHolder) convertView.getTag();
        }

        holder.nameView.setText(titles.get(position));

        // The app icon placeholder shows until the URL loads. On a recycled row, this request
        // takes the place of the one for its previous item.
        Glide.with(activity)
                .load(imageUrls.get(position))
                .placeholder(R.mipmap.appicon)
                .into(holder.logoView);
        // This asks the runtime for a collection after each bind, and the runtime may ignore the
        // request.
        System.gc();

        return convertView;
    }

    static class ThumbnailViewHolder {
        ImageView logoView;
        TextView nameView;
    }
}
