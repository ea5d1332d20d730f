/*
 * Shows a list of top scorers, each row giving position, name, goal count and a team flag loaded
 * by ImageLoader. The constructor sorts the given list in place by goals descending, then by name,
 * so list order and display order match. getView binds the entry at each position into a new or
 * recycled row.
 */
package com.belmevo.libpro.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevo.libpro.R;
import com.belmevo.libpro.data.FTTopScorerData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TopScorersAdapter extends BaseAdapter {

    /**
     * The caller's list, sorted in place by the constructor; getCount, getItem and getView all
     * read it by position.
     */
    private List<FTTopScorerData> artilleryList;

    private Context context;
    private Typeface font;
    private DisplayImageOptions options;

    public TopScorersAdapter(Context context, ArrayList artilleryList) {
        super();

        this.context = context;
        this.artilleryList = artilleryList;

        // Load font and options for images
        font = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
        // The generic team drawable stands in for a missing, loading or failed flag, and RGB_565
        // halves the bitmap memory compared with four bytes per pixel.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.genericteam)
                .showImageOnFail(R.drawable.genericteam).showStubImage(R.drawable.genericteam).cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // Sort by goals (descending), then by name
        Collections.sort(artilleryList, new Comparator() {

            @Override
            public int compare(Object lhs, Object rhs) {

                return compareByGoals((FTTopScorerData) lhs, (FTTopScorerData) rhs);
            }

            // Returns -1 when scorer1 has more goals, so scorers with more goals come first; equal
            // goals fall back to name order, and a null scorer or a null name compares as equal.
            // Example: entries with 5 goals named B, 7 goals named C and 5 goals named A sort to
            // C, A, B.
            public int compareByGoals(FTTopScorerData scorer1, FTTopScorerData scorer2) {

                if (scorer1 == null || scorer2 == null) {
                    return 0;
                } else if (scorer1.numberOfGoals == scorer2.numberOfGoals) {
                    if (scorer1.name != null && scorer2.name != null) {
                        return scorer1.name.compareTo(scorer2.name);
                    }
                    return 0;
                }
                if (scorer1.numberOfGoals > scorer2.numberOfGoals) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });

    }

    @Override
    public int getCount() {
        return artilleryList.size();
    }

    @Override
    public Object getItem(int position) {
        return artilleryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView;
        TextView tvName, tvNumberOfGoals, tvPosition;
        ImageView teamImage;

        // If list item is used for the first time
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.list_item_artillery, parent, false);
        } else {
            rowView = convertView;
        }

        // A null entry returns the row without binding any field.
        final FTTopScorerData currentArtilleyItem = artilleryList.get(position);
        if (currentArtilleyItem == null)
            return rowView;

        tvPosition = (TextView) rowView.findViewById(R.id.position);
        tvName = (TextView) rowView.findViewById(R.id.name);
        tvNumberOfGoals = (TextView) rowView.findViewById(R.id.gols);
        teamImage = (ImageView) rowView.findViewById(R.id.teamImage);

        // The shown position comes from the data, not from the row index, so tied scorers show
        // whatever rank the data gives them.
        tvPosition.setText("" + currentArtilleyItem.position);
        tvName.setText(currentArtilleyItem.name);
        tvNumberOfGoals.setText("" + currentArtilleyItem.numberOfGoals);


        // The flag URL is built from teamKey as it stands; the generic drawable in options covers
        // a load that fails.
        ImageLoader.getInstance().displayImage("https://cdn.example/general-resources/flags/" + currentArtilleyItem.teamKey + ".png", teamImage, options);

        // Assign fonts
        tvPosition.setTypeface(font);
        tvNumberOfGoals.setTypeface(font);
        tvName.setTypeface(font);

        return rowView;
    }
}
