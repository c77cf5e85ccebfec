/*
 * A grid adapter for frame thumbnails. Each cell shows the bitmap decoded from the drawable
 * resource ID that the FrameItem at that position returns from getThumbId. getItem hands back that
 * FrameItem and getItemId hands back the position.
 */
package aldevan.wwephotosuit.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import aldevan.wwephotosuit.R;

public class FrameAdapter extends BaseAdapter {
    Context context;
    private LayoutInflater inflater;
    ArrayList<FrameItem> frames;

    public FrameAdapter(Context context, ArrayList<FrameItem> frames) {
        this.context = context;
        this.frames = frames;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return frames.size();
    }

    @Override
    public Object getItem(int position) {
        return frames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflating with a null root ignores the layout params declared on the item's root. A
        // non-null convertView is reused as it is.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.frame_item, null);

        ImageView img_frm = (ImageView) convertView.findViewById(R.id.img_frm);

        int thumbId = frames.get(position).getThumbId();
        // The resource is decoded synchronously on every bind, and the result simply replaces the
        // bitmap a recycled view was showing.
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
                thumbId);
        img_frm.setImageBitmap(bm);
        return convertView;
    }
}
