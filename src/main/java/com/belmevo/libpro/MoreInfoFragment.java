/*
 * Shows extra information about one game in a PinnedSectionListView, with a Roboto Light
 * empty-state text. bindGameData can be called before or after the view exists. It always stores
 * the game, and once the list exists it binds a new GameInfoAdapter. onCreateView calls
 * bindGameData with the stored game, so a game bound before the view was created still appears.
 */
package com.belmevo.libpro;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belmevo.libpro.adapters.GameInfoAdapter;
import com.belmevo.libpro.controls.PinnedSectionListView;
import com.belmevo.libpro.data.fullgame.v2.FTFullGameV2;

public class MoreInfoFragment extends Fragment {

    private Context context;
    private PinnedSectionListView listView;

    private FTFullGameV2 gameData;

    //-------- PUBLIC METHODS ---------

    public void setContext(Context context) {
        this.context = context;
    }

    public void bindGameData(FTFullGameV2 game) {
        this.gameData = game;

        // Before onCreateView has found the list, the game is only stored, and binding happens
        // later in onCreateView.
        if (this.listView != null) {

            Log.e("TesteAsdf", "Context:" + context + " resource:" + android.R.layout.simple_list_item_1 + " textViewResourceId:" + android.R.id.text1 + " FTFullGame:" + game);
            // Falls back to the application context when setContext was never called.
            if (context == null) {
                context = LibProApplication.appContext;
            }
            GameInfoAdapter adapter = new GameInfoAdapter(context, android.R.layout.simple_list_item_1, android.R.id.text1, gameData);
            listView.setAdapter(adapter);
        }
    }


    // ------- INITIALIZE / SETUP ---------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gamedetail_moreinfo, container, false);

        this.listView = (PinnedSectionListView) v.findViewById(R.id.list);
        // The adapter is cleared so that the empty view shows until a game is bound.
        listView.setAdapter(null);

        listView.setShadowVisible(false);
        listView.setFastScrollEnabled(false);

        LinearLayout ll = (LinearLayout) v.findViewById(R.id.emptyView);

        TextView emptyText = (TextView) v.findViewById(R.id.emptyTextView);
        if (emptyText != null) {
            // Uses the application context's assets because this fragment's context may still be
            // null at this point.
            Typeface robotoReg = Typeface.createFromAsset(LibProApplication.appContext.getAssets(), "Roboto-Light.ttf");

            if (robotoReg != null) {
                emptyText.setTypeface(robotoReg);
            }
        }
        listView.setEmptyView(ll);

        // Binds whatever game was stored earlier, even if that is null, so a game set before the
        // view was created is shown now.
        bindGameData(gameData);

        return v;
    }
}
