/*
 * Binds app entries into cards that show a title and a Glide-loaded icon, and opens an app's link
 * through an ACTION_VIEW intent when its card is tapped. The links, titles and iconUrls lists are
 * parallel, so index i of each describes the same app. RecyclerView's create and bind callbacks
 * are handed off to createHolder, which inflates list_appstore1, and to bindHolder.
 */
package aldevan.wwephotosuit.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import aldevan.wwephotosuit.R;

public class AppStoreAdapter extends RecyclerView.Adapter {

    Context context;

    /**
     * The constructor swaps these defaults for references to the lists passed in. Nothing is
     * copied, so the caller's later edits are seen on the next bind after notification.
     */
    ArrayList<String> links = new ArrayList<>();
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<String> iconUrls = new ArrayList<>();

    public AppStoreAdapter(Context context, ArrayList<String> links, ArrayList<String> iconUrls, ArrayList<String> titles) {
        this.context = context;
        this.links = links;
        this.titles = titles;
        this.iconUrls = iconUrls;
    }

    @Override
    public int getItemCount() {
        // The count comes only from links. If titles or iconUrls is shorter, binding the extra
        // positions throws IndexOutOfBoundsException.
        return links.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The downcast is valid because createHolder is this adapter's only source of holders.
        bindHolder((AppStoreViewHolder) holder, position);
    }

    public void bindHolder(final AppStoreViewHolder holder, final int pos) {
        holder.nameView.setText(titles.get(pos));
        // The app icon placeholder covers the ImageView while the URL loads. centerCrop fills the
        // view and crops off any excess along one axis.
        Glide.with(context)
                .load(iconUrls.get(pos))
                .placeholder(R.mipmap.appicon)
                .centerCrop()
                .into(holder.logoView);
    }

    public AppStoreViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false: RecyclerView attaches the row itself, and the parent is used only
        // to size the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_appstore1, parent, false);
        return new AppStoreViewHolder(view);
    }

    public class AppStoreViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        ImageView logoView;
        TextView nameView;

        public AppStoreViewHolder(View itemView) {
            super(itemView);

            cardView = (CardView) itemView.findViewById(R.id.card_view);
            logoView = (ImageView) itemView.findViewById(R.id.imgLogo);
            nameView = (TextView) itemView.findViewById(R.id.txtName);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // getAdapterPosition is evaluated at tap time, so the link matches the item
                    // bound to this recycled holder right now.
                    Uri uri = Uri.parse(links.get(getAdapterPosition()));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // When no activity can handle the URI, the resulting ActivityNotFoundException
                    // is caught and turned into a long toast.
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
            });

        }
    }
}
