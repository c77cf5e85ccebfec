/*
 * A grid adapter that shows stickers whose drawable resource IDs are listed in stickerIds, loading
 * each one through Glide. getItem returns the sticker's resource ID as an Integer.
 */
package aldevan.wwephotosuit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import aldevan.wwephotosuit.R;

public class StickerAdapter extends BaseAdapter {

    Context context;

    /**
     * This one field is shared by every call and overwritten on each getView, so it only points at
     * the most recently bound cell.
     */
    ImageView imageView;

    private LayoutInflater inflater;
    ArrayList<Integer> stickerIds;

    public StickerAdapter(Context context, ArrayList<Integer> stickerIds) {
        this.context = context;
        this.stickerIds = stickerIds;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return stickerIds.size();
    }

    @Override
    public Object getItem(int position) {
        return stickerIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.sticker_item, null);

        imageView = (ImageView) convertView.findViewById(R.id.img_editing);

        int imageId = stickerIds.get(position).intValue();

        // Boxing the ID to Integer picks Glide's resource-ID overload of load, so the sticker is
        // read from the app's drawables.
        Glide.with(context)
                .load(Integer.valueOf(imageId))
                .into(imageView);
        // This only asks for a collection after each bind; the runtime may skip it.
        System.gc();
        return convertView;
    }
}
