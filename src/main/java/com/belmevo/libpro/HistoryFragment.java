/*
 * Shows a list of history items from the data manager, with the title texts set in a light font.
 * The view is inflated and its adapter filled once, the first time onCreateView runs. Later calls
 * return the same view, so the list is not reloaded from the manager after that.
 */
package com.belmevo.libpro;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevo.libpro.adapters.HistoryAdapter;
import com.belmevo.libpro.data.FTDataManager;
import com.belmevo.libpro.data.FTHistoryItem;

import java.util.ArrayList;

/**
 * Holds its view in mView so the inflated layout and its adapter outlive the fragment's view being
 * torn down and rebuilt.
 */
public class HistoryFragment extends BaseFragment {
    private View mView;

    private ListView historyList;

    private View createHistoryView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState){
        View contentView = inflater.inflate(R.layout.fragment_history, container, false);
        historyList = (ListView) contentView.findViewById(R.id.historyList);

        TextView titleName = (TextView) contentView.findViewById(R.id.titleName);
        TextView titleYear = (TextView) contentView.findViewById(R.id.titleYear);

        // Both title texts share one typeface loaded from the app's assets.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");

        titleName.setTypeface(typeface);
        titleYear.setTypeface(typeface);

        setupHistoryList();

        return contentView;
    }

    /**
     * Delegates straight to populateHistoryList; the list is filled only once per created view.
     */
    private void setupHistoryList(){
        populateHistoryList();
    }

    private void populateHistoryList(){
        // Reads the whole history array when the view is built; the adapter is made around that
        // array and is not replaced later.
        ArrayList<FTHistoryItem> historyArray = FTDataManager.getInstance(context).historyArray();

        HistoryAdapter historyArrayAdapter =
                new HistoryAdapter(context, historyArray);

        historyList.setAdapter(historyArrayAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater != null)
            context = inflater.getContext();
        else if (container != null)
            context = container.getContext();

        // Reused views still in their previous parent are detached from it before being returned,
        // since a View can have only one parent.
        if (mView == null) {
            Log.e("Fragment","Fragment View CREATED!");
            mView = createHistoryView(inflater, container, savedInstanceState);
        }else if (mView.getParent() != null){
            ((ViewGroup)mView.getParent()).removeView(mView);
        }

        return mView;
    }
}
