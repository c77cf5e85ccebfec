/*
 * Lists colour-filter presets. Each cell shows a thumbnail decoded from its FrameItem's resource
 * ID, passes its ImageView to the EffectFilters method that matches its position, and takes its
 * label from themeNames. setSelectedPosition chooses which cell gets the highlighted background.
 * The adapter does not refresh itself, so a new selection appears only when cells are next bound.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import aldevan.wwephotosuit.R;
import aldevan.wwephotosuit.activity.EffectFilters;

public class ThemeAdapter extends BaseAdapter {
    Context context;
    private LayoutInflater inflater;
    ArrayList<FrameItem> themes;
    /**
     * This starts at 0, so the first cell, Original, is highlighted until setSelectedPosition is
     * called.
     */
    private int selectedPosition;

    /**
     * Index i names the filter that getView applies at position i, covering 19 entries for
     * positions 0 to 18. This order must stay in step with the if-chain there.
     */
    public String[] themeNames = {"Original", "Greyscale", "Sepia", "Bloom", "Kakao", "Old", "Moon", "Night", "Gold", "Blue", "Charm", "Happy", "Candy", "Smoky", "Green", "Toon", "Moonrise", "Midnight", "Punch"};

    public ThemeAdapter(Context context, ArrayList<FrameItem> themes) {
        this.context = context;
        this.themes = themes;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public void setSelectedPosition(int selectedPosition){
        // This only stores the index. Rows show the new highlight once the list rebinds them, for
        // example after notifyDataSetChanged.
        this.selectedPosition=selectedPosition;

    }


    @Override
    public int getCount() {
        // The count comes from themes, but names and filters exist only for positions 0 to 18.
        return themes.size();
    }

    @Override
    public Object getItem(int position) {
        return themes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.theme_item, null);

        ImageView imageView = (ImageView) convertView.findViewById(R.id.img_theme);
        TextView textViewName = (TextView) convertView.findViewById(R.id.txt_name);
        LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.layLinear);

        int themeId = themes.get(position).getThumbId();
        // The thumbnail is decoded fresh on each bind, so a recycled cell replaces its previous
        // image before the filter call runs.
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), themeId);
        imageView.setImageBitmap(bm);

        // Each position matches at most one of the nineteen branches. Positions outside 0 to 18
        // match none and get neither a filter call nor a label.
        if (position==0){

            // Position 0 also goes through EffectFilters, so every cell from 0 to 18 passes its
            // ImageView to exactly one filter method.
            EffectFilters.applyOriginal(imageView);
            textViewName.setText(themeNames[0]);
        }
        if (position==1){
            EffectFilters.applyGreyscale(imageView);
            textViewName.setText(themeNames[1]);
        }
        if (position==2){
            EffectFilters.applySepia(imageView);
            textViewName.setText(themeNames[2]);
        }
        if (position==3){
            EffectFilters.applyBloom(imageView);
            textViewName.setText(themeNames[3]);

        }
        if (position==4){
            EffectFilters.applyKakao(imageView);
            textViewName.setText(themeNames[4]);

        }
        if (position==5){
            EffectFilters.applyOld(imageView);
            textViewName.setText(themeNames[5]);


        }
        if (position==6){
            EffectFilters.applyMoon(imageView);
            textViewName.setText(themeNames[6]);

        }
        if (position==7){
            EffectFilters.applyNight(imageView);
            textViewName.setText(themeNames[7]);

        }
        if (position==8){
            EffectFilters.applyGold(imageView);
            textViewName.setText(themeNames[8]);

        }
        if (position==9){
            EffectFilters.applyBlue(imageView);
            textViewName.setText(themeNames[9]);

        }
        if (position==10){
            EffectFilters.applyCharm(imageView);
            textViewName.setText(themeNames[10]);

        }
        if (position==11){
            EffectFilters.applyHappy(imageView);
            textViewName.setText(themeNames[11]);

        }
        if (position==12){
            EffectFilters.applyCandy(imageView);
            textViewName.setText(themeNames[12]);

        }
        if (position==13){
            EffectFilters.applySmoky(imageView);
            textViewName.setText(themeNames[13]);

        }
        if (position==14){
            EffectFilters.applyGreen(imageView);
            textViewName.setText(themeNames[14]);

        }
        if (position==15){
            EffectFilters.applyToon(imageView);
            textViewName.setText(themeNames[15]);

        }
        if (position==16){
            EffectFilters.applyMoonrise(imageView);
            textViewName.setText(themeNames[16]);

        }
        if (position==17){
            EffectFilters.applyMidnight(imageView);
            textViewName.setText(themeNames[17]);

        }
        if (position==18){
            EffectFilters.applyPunch(imageView);
            textViewName.setText(themeNames[18]);

        }


        // Highlight the currently selected theme
        if (position==selectedPosition){
            // Both branches set a colour, so a recycled cell that was highlighted before is reset
            // to white when it is no longer selected.
            linearLayout.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
        }else {
            linearLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        return convertView;
    }
}
