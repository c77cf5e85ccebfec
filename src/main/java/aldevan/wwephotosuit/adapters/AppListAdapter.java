/*
 * Shows a list of apps as cards, each with a title and an icon fetched by Glide. Tapping a card
 * opens that app's link in whatever installed activity handles the URI. Three parallel lists are
 * read by the same position: links sets the count and the click target, and titles and iconUrls
 * fill each card. RecyclerView calls onCreateViewHolder and then onBindViewHolder, and these
 * forward to createHolder and bindHolder.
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

public class AppListAdapter extends RecyclerView.Adapter {

    Context context;

    /**
     * These empty defaults are replaced in the constructor, which keeps references to the caller's
     * lists. Later changes to those lists show up here only after the adapter is notified.
     */
    ArrayList<String> links = new ArrayList<>();
    ArrayList<String> iconUrls = new ArrayList<>();
    ArrayList<String> titles = new ArrayList<>();

    public AppListAdapter(Context context, ArrayList<String> links, ArrayList<String> iconUrls, ArrayList<String> titles) {
        this.context = context;
        this.links = links;
        this.iconUrls = iconUrls;
        this.titles = titles;
    }

    @Override
    public int getItemCount() {
        // Only links sets the count, so titles and iconUrls must each hold at least links.size()
        // entries. Otherwise bindHolder throws IndexOutOfBoundsException.
        return links.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createHolder, which only builds
        // AppViewHolder instances.
        bindHolder((AppViewHolder) holder, position);
    }

    public void bindHolder(final AppViewHolder holder, final int pos) {
        holder.nameView.setText(titles.get(pos));
        // The app icon resource is shown until the remote icon arrives. centerCrop scales the
        // image to fill the ImageView and trims whatever overflows.
        Glide.with(context)
                .load(iconUrls.get(pos))
                .placeholder(R.mipmap.appicon)
                .centerCrop()
                .into(holder.logoView);
    }

    public AppViewHolder createHolder(ViewGroup parent, int viewType) {
        // The card is inflated against the parent without being attached, so its layout params
        // come from the RecyclerView and RecyclerView adds it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_apps_for_splash, parent, false);
        return new AppViewHolder(view);
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        ImageView logoView;
        TextView nameView;

        public AppViewHolder(View itemView) {
            super(itemView);

            cardView = (CardView) itemView.findViewById(R.id.card_view);
            logoView = (ImageView) itemView.findViewById(R.id.imgLogo);
            nameView = (TextView) itemView.findViewById(R.id.txtName);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position is read when the card is tapped, not captured at bind time, so
                    // a recycled card opens the link of the item it currently shows.
                    Uri uri = Uri.parse(links.get(getAdapterPosition()));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // If no installed activity accepts the VIEW intent, startActivity throws
                    // ActivityNotFoundException and a long toast is shown instead.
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
