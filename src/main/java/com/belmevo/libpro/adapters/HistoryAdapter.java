/*
 * Feeds an AdapterView with past champions, one row per entry showing the year, the champion name
 * and a flag image. The constructor keeps the caller's list and sorts it in place by year, newest
 * first, so every position used by getItem and getView refers to that sorted order. Rows reuse
 * recycled views, share one font loaded in the constructor, and hand image loading to the
 * ImageLoader singleton with the options built there.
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
import com.belmevo.libpro.data.FTHistoryItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HistoryAdapter extends BaseAdapter
{

    private Context                 context;
    private List<FTHistoryItem>     historyList;
    private Typeface                font;
    private DisplayImageOptions options;


    // Construtor
    public HistoryAdapter(Context context,  ArrayList<FTHistoryItem> historyList) {

        this.context        = context;
        this.historyList    = historyList;

        this.font = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
        // No URI, a failed load and a pending load all show the same generic team drawable;
        // RGB_565 decodes without alpha at two bytes per pixel.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.genericteam)
                .showImageOnFail(R.drawable.genericteam)
                .showStubImage(R.drawable.genericteam)
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Reorders the caller's own list, not a copy. Example: years 2019, null, 2021 end up as
        // 2021, 2019, null.
        Collections.sort(this.historyList, new Comparator() {


            int compareByYearDesc(FTHistoryItem HistoryItem1,FTHistoryItem HistoryItem2) {

                // A null item or a null year goes after every entry with a year.
                if (HistoryItem1 == null || HistoryItem1.year == null) {
                    return HistoryItem2 == null || HistoryItem2.year == null ? 0 : 1;
                }

                if (HistoryItem2 == null || HistoryItem2.year == null)
                    return -1;
                // second compared to first so that we have desc order
                return HistoryItem2.year.compareTo(HistoryItem1.year);
            }

            // ordena de ano desc
            @Override
            public int compare(Object o, Object t1) {

                return compareByYearDesc((FTHistoryItem) o, (FTHistoryItem) t1);
            }
        });
    }

    @Override
    public int getCount() {
        return historyList.size();
    }

    @Override
    public Object getItem(int position) {
        return historyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow the sorted order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // Inflates only when no recycled row is offered; attachToRoot is false because the list
        // attaches the row itself.
        if(view == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_item_history, parent, false);
        }


        FTHistoryItem historyItem = historyList.get(position);
        if(historyItem == null) {
            return null;
        }

        TextView yearTextField = (TextView) view.findViewById(R.id.year);
        TextView championNameTextField = (TextView) view.findViewById(R.id.name);
        ImageView championImage = (ImageView) view.findViewById(R.id.teamImage);

        championNameTextField.setText(historyItem.championName);
        // Concatenating with an empty string turns the year into text, so a null year would show
        // as null.
        yearTextField.setText("" + historyItem.year);

        ImageLoader imageLoader = ImageLoader.getInstance();
        // The image address is the fixed flag folder plus the item's flag key and .png; the loader
        // fills the view asynchronously using the placeholder rules built in the constructor.
        imageLoader.displayImage("https://assets.example/general-resources/flags/" + historyItem.championFlagKey + ".png", championImage, options);

        yearTextField.setTypeface(font);
        championNameTextField.setTypeface(font);

        return view;
    }
}
