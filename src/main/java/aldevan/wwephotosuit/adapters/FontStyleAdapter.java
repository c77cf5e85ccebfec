/*
 * Fills a list with font previews. Each row's text is set in a typeface loaded from the asset path
 * at the same index in fontPaths. Rows are recycled through a FontViewHolder kept in the row
 * view's tag.
 */
package aldevan.wwephotosuit.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import aldevan.wwephotosuit.R;

public class FontStyleAdapter extends BaseAdapter {
    private Context context;
    private final String[] fontPaths;

    public FontStyleAdapter(Context context, String[] fontPaths) {
        this.context = context;
        this.fontPaths = fontPaths;
    }

    @Override
    public int getCount() {
        // One row per asset path, so an empty array gives an empty list.
        return fontPaths.length;
    }

    @Override
    public Object getItem(int position) {
        // Neither getItem nor getItemId carries row data, so callers have to map a position back
        // to fontPaths themselves.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FontViewHolder holder;
        if (convertView == null) {
            // The inflater is reached by casting the context to Activity, so building this adapter
            // with any other Context throws ClassCastException.
            convertView = ((Activity) context).getLayoutInflater().inflate(
                    R.layout.listitem_fontstyle, parent, false);
            holder = new FontViewHolder();
            holder.textView = (TextView) convertView
                    .findViewById(R.id.img_grid_item);
            convertView.setTag(holder);
        } else {
            holder = (FontViewHolder) convertView.getTag();
        }

        // A new Typeface is created from assets on every bind, for new and recycled rows alike. A
        // path with no matching asset makes createFromAsset throw.
        holder.typeface = Typeface.createFromAsset(context.getAssets(),
                fontPaths[position]);
        holder.textView.setTypeface(holder.typeface);
        return convertView;
    }

    static class FontViewHolder {
        Typeface typeface;
        TextView textView;
    }

}
