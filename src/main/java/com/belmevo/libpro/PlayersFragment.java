/*
 * Lists the players of one game in a pinned-section list. Game data can arrive through setGameData
 * before or after the view exists. Before, it is only stored, and onCreateView applies it by
 * calling setGameData again. After, a new adapter is set at once. An empty view stands in while
 * the list has no adapter or rows.
 */
package com.belmevo.libpro;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belmevo.libpro.adapters.GameDetailPlayersAdapter;
import com.belmevo.libpro.controls.PinnedSectionListView;
import com.belmevo.libpro.data.fullgame.v2.FTFullGameV2;

public class PlayersFragment extends Fragment {

    private FTFullGameV2 gameData;
    private Context context;

    public PlayersFragment(){
    }

    private PinnedSectionListView listView;

    /**
     * Context used to build adapters; set from outside, and filled with the application context in
     * onCreateView when still null.
     */
    public void setContext(Context ctx){
        context = ctx;
    }

    /**
     * Stores the data every time, so a later onCreateView can apply it. A new adapter is made only
     * when the list view is already bound.
     */
    public void setGameData(FTFullGameV2 data){
        gameData = data;
        if (listView != null){
            GameDetailPlayersAdapter adapter = new GameDetailPlayersAdapter(context,
                    android.R.layout.simple_list_item_1,
                    android.R.id.text1, data);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_gamedetail_players, container, false);

        listView = (PinnedSectionListView)fragmentView.findViewById(R.id.list);
        // Clears any old adapter so the empty view shows until setGameData below sets one.
        listView.setAdapter(null);
        listView.setShadowVisible(false);
        listView.setFastScrollEnabled(false);

        if (context == null){
            context = LibProApplication.appContext;
        }

        LinearLayout emptyView = (LinearLayout)fragmentView.findViewById(R.id.emptyView);
        TextView emptyTextView = (TextView) fragmentView.findViewById(R.id.emptyTextView);
        if (emptyTextView != null) {
            Typeface typeface = Typeface.createFromAsset(LibProApplication.appContext.getAssets(), "Roboto-Light.ttf");
            if (typeface != null) {
                emptyTextView.setTypeface(typeface);
            }
        }

        listView.setEmptyView(emptyView);

        // Applies game data stored before the view was created; with none stored, the adapter gets
        // a null game.
        setGameData(gameData);

        return fragmentView;
    }
}
