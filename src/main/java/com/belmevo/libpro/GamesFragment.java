/*
 * Shows one round's games, or one team's games, in a pinned-section list, with a top bar for
 * moving between rounds and a dialog for picking one. Every change of round, team filter, sort
 * type or data goes through refreshGamesList. That method shows the round bar only when all teams
 * are selected, then starts a RoundGamesLoadTask. The task reads the games off the UI thread and
 * hands them to the adapter. Fresh data comes from the data manager through finishedTask, which
 * may move the round back to today's round before the list is rebuilt. Refresh broadcasts are
 * received only between onResume and onPause.
 */
package com.belmevo.libpro;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.belmevo.libpro.adapters.GamesAdapter;
import com.belmevo.libpro.controls.PinnedSectionListView;
import com.belmevo.libpro.data.FTDataManager;
import com.belmevo.libpro.data.FTFullApplicationData;
import com.belmevo.libpro.data.FTGame;
import com.belmevo.libpro.utils.AppUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Keeps one inflated view in mView for the fragment's lifetime, so list, adapter and round state
 * are built once and reused across onCreateView calls.
 */
public class GamesFragment extends BaseFragment implements FTDataManager.BackgroundFullAppDataCallback {
    private View mView;

    private ImageButton nextRoundButton;
    private ImageButton previousRoundButton;
    private Button currentRoundButton;

    /**
     * Round being shown, kept between 1 and NUMBER_OF_ROUNDS by the buttons and the dialog; it may
     * differ from currentDefaultRound once the user browses.
     */
    private int currentRound;
    /**
     * Round the data manager reports for today; the dialog marks it with the current-round suffix.
     */
    private int currentDefaultRound;

    private RelativeLayout roundTopBar;
    private GamesAdapter adapter;

    private PinnedSectionListView gamesList;

    private BroadcastReceiver broadcastReceiver;

    private View createGamesView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState){
        currentDefaultRound = FTDataManager.getInstance(context).currentRoundForDateNow();

        View contentView = inflater.inflate(R.layout.fragment_games, container, false);

        gamesList = (PinnedSectionListView)contentView.findViewById(R.id.gameslist);

        gamesList.setShadowVisible(false);
        gamesList.setFastScrollEnabled(false);

        // Starts with an empty list; rows are filled later by RoundGamesLoadTask through setGames.
        adapter = new GamesAdapter(context, android.R.layout.simple_list_item_1, android.R.id.text1, new ArrayList<FTGame>());

        gamesList.setAdapter(adapter);

        gamesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView prt, View view, int position, long id) {

                Intent gameDetailsIntent = new Intent(context, GameDetailsActivity.class);
                // Rows carry their game as the view tag, so a row without one, such as a section
                // header, opens nothing.
                FTGame g = (FTGame)view.getTag();
                if (g!= null) {
                    // Details open only for games with both team keys set; the game goes to
                    // GameDetailsActivity as Gson JSON under GAME_DETAILS_EXTRA.
                    if (g.team1Key != null && g.team2Key != null){
                        Gson gson = new Gson();
                        gameDetailsIntent.putExtra("GAME_DETAILS_EXTRA", gson.toJson(g));
                        startActivity(gameDetailsIntent);
                    }
                }

            }
        });

        currentRoundButton = (Button)contentView.findViewById(R.id.roundButton);
        previousRoundButton = (ImageButton)contentView.findViewById(R.id.previousRoundButton);
        nextRoundButton = (ImageButton)contentView.findViewById(R.id.nextRoundButton);

        roundTopBar = (RelativeLayout) contentView.findViewById(R.id.topbar);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");

        currentRoundButton.setTypeface(typeface);

        currentRoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Entry i-1 holds the label for round i, so a dialog index maps back to round
                // index+1; today's round gets the localized suffix added.
                String[] rounds = new String[FTDataManager.NUMBER_OF_ROUNDS];
                for (int i = 1;i<=FTDataManager.NUMBER_OF_ROUNDS;i++){
                    if (i != currentDefaultRound){
                        rounds[i-1] = AppUtils.getLocalizedString("round"+i);
                    }else{
                        String roundExtenso = AppUtils.getLocalizedString("round"+i)+" "+LibProApplication.appContext.getString(R.string.round_actual_sufix);
                        rounds[i-1] = roundExtenso;
                    }
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

                String dialog_title = getActivity().getString(R.string.select_round_dialog_title);
                builder.setTitle(dialog_title);

                // Preselected row is currentRound clamped into range, so a round of 0 preselects
                // index 0 and one past the last preselects the final round.
                int defaultRound = currentRound;

                if (defaultRound < 1) defaultRound = 1;
                if (defaultRound > FTDataManager.NUMBER_OF_ROUNDS) defaultRound = FTDataManager.NUMBER_OF_ROUNDS;

                builder.setCancelable(true)
                        .setSingleChoiceItems(rounds, defaultRound-1, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Dialog indices are zero-based, so picking the third entry (index
                                // 2) shows round 3.
                                currentRound = id+1;
                                refreshGamesList();
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        previousRoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At round 1 this goes to 0 and is clamped back to 1, and the list is still
                // reloaded.
                currentRound--;
                if (currentRound < 1){
                    currentRound = 1;
                }

                refreshGamesList();
            }
        });

        nextRoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clamped at NUMBER_OF_ROUNDS, so pressing next on the last round reloads the same
                // round.
                currentRound++;
                if (currentRound > FTDataManager.NUMBER_OF_ROUNDS){
                    currentRound = FTDataManager.NUMBER_OF_ROUNDS;
                }
                refreshGamesList();
            }
        });

        // Runs while the view is first built, so the fields above must already be bound.
        loadGamesData();

        return contentView;
    }

    private void loadGamesData(){
        // Round is set to today's before the first load, so the list opens on the current round
        // and not on 0.
        resetRound();

        refreshGamesList();

        startAutoRefresh();
        // Fetches fresh data in the background; the manager calls finishedTask on this fragment
        // when done.
        FTDataManager.getInstance(context).updateDataArrayForCurrentSerie(context,this);
    }

    private void registerRefreshReceiver(){
        if (context != null) {
            final GamesFragment fragmentGames = this;
            // Manual refresh asks the data manager for new data; filter and sort changes only
            // rebuild the list from the data already held.
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.e("FragmentGames","Received broadcast:"+intent.getAction());
                    if (intent.getAction().equals("NOTIFIC_REFRESH_MANUAL")){
                        FTDataManager.getInstance(context).updateDataArrayForCurrentSerie(context, fragmentGames);
                    }else if (intent.getAction().equals("NOTIFIC_REFRESH_GAME_LIST_FILTER")){
                        refreshGamesList();
                    }else if (intent.getAction().equals("NOTIFIC_CHANGE_SORT_TYPE")){
                        refreshGamesList();
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("NOTIFIC_REFRESH_MANUAL");
            filter.addAction("NOTIFIC_REFRESH_GAME_LIST_FILTER");
            filter.addAction("NOTIFIC_CHANGE_SORT_TYPE");
            ContextCompat.registerReceiver(context, broadcastReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
        }
    }

    private void resetRound(){
        currentRound = FTDataManager.getInstance(context).currentRoundForDateNow();
        currentDefaultRound = FTDataManager.getInstance(context).currentRoundForDateNow();
    }

    private void refreshGamesList(){
        // The filter key decides both the top bar here and the data source in loadGames, so a team
        // filter hides round navigation.
        String filterTeamKey = FTDataManager.getSelectedGamesListTeamKey(context);

        if (filterTeamKey.equals(FTDataManager.ALL_TEAM_KEY_OPTION)){
            roundTopBar.setVisibility(View.VISIBLE);
        }else{
            roundTopBar.setVisibility(View.GONE);
        }

        // Each call starts a new task; the argument array is passed through but loadGames does not
        // read it.
        new RoundGamesLoadTask().execute(new String[]{""});
    }

    private void unregisterRefreshReceiver(){
        if (context != null) {
            if (broadcastReceiver != null) {
                context.unregisterReceiver(broadcastReceiver);
            }
        }
    }

    @Override
    public void finishedTask(FTFullApplicationData newAppData, Boolean wasUpdated) {
        // Compares the first game already shown with the first game in the new data, and goes on
        // only when both lists have a non-null first game.
        if (adapter != null && adapter.getCount() > 0 && adapter.getGame(0) != null) {
            FTGame g1 = adapter.getGame(0);
            if (newAppData != null && newAppData.gamesArray != null && newAppData.gamesArray.size() > 0 && newAppData.gamesArray.get(0) != null) {

                FTGame g2 = newAppData.gamesArray.get(0);

                if (g1 != null && g2 != null) {
                    if (g2.date != null && g1.date != null) {
                        // When the first game's date text moves from the older season year to the
                        // newer one, the round is reset to today's, so the screen does not stay on
                        // a round of the previous season.
                        if (g2.date.contains("2025") && g1.date.contains("2024")) {
                            resetRound();
                        }
                    }
                }
            }
        }

        // The list is rebuilt after every callback, even when nothing was updated.
        refreshGamesList();

        Log.e("FragmentGames","Received callback: Finished UpdateData Task!");
        stopRefresh();
        // When the update brought no new data, a message tells the user.
        if (!wasUpdated){
            AppUtils.showMessage(context, context.getString(R.string.data_not_udpated));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater != null)
            context = inflater.getContext();
        else if (container != null)
            context = container.getContext();

        // Reused views still in their old parent are detached from it first, since a View with a
        // parent cannot be added to another. Round and list state survive.
        if (mView == null) {
            Log.e("Fragment","Fragment View CREATED!");
            mView = createGamesView(inflater, container, savedInstanceState);
        }else if (mView.getParent() != null){
            ((ViewGroup)mView.getParent()).removeView(mView);
        }

        return mView;
    }

    @Override
    public void onPause() {
        // Paired with registration in onResume, so broadcasts are only handled while the fragment
        // is in the foreground.
        unregisterRefreshReceiver();

        super.onPause();

    }

    @Override
    public void onResume() {
        registerRefreshReceiver();

        super.onResume();
    }

    /**
     * Raw AsyncTask: onPreExecute and onPostExecute run on the UI thread, and doInBackground reads
     * the data manager off it. currentRound is read when the background step runs, not when the
     * task is created.
     */
    private class RoundGamesLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] parametros) {
            return loadGames((String[])parametros);
        }

        protected ArrayList loadGames(String... parametros) {
            String filterTeamKey = FTDataManager.getSelectedGamesListTeamKey(context);
            ArrayList<FTGame> gamesArray = null;
            // All teams gives the games of currentRound; a team key gives that team's games for
            // every round.
            if (filterTeamKey.equals(FTDataManager.ALL_TEAM_KEY_OPTION)){
                gamesArray = FTDataManager.getInstance(context).gamesArrayForRound(currentRound);
            }else{
                gamesArray = FTDataManager.getInstance(context).gamesArrayForTeam(filterTeamKey);
            }

            return gamesArray;
        }

        @Override
        protected void onPostExecute(Object resultado) {
            showGames((ArrayList)resultado);
        }

        @Override
        protected void onPreExecute() {

            // Round label comes from the localized string keyed "round" plus the number, in upper
            // case, and is set before the games load.
            String labelTitleRound = "round" + currentRound;
            String labelRound = AppUtils.getLocalizedString(labelTitleRound);
            labelRound = labelRound.toUpperCase();
            currentRoundButton.setText(labelRound);

        }

        protected void showGames(ArrayList newGamesArray) {
            String filterTeamKey = FTDataManager.getSelectedGamesListTeamKey(context);
            if (filterTeamKey.equals(FTDataManager.ALL_TEAM_KEY_OPTION)){
            }else{
            }

            adapter.setGames(newGamesArray);
            // After the adapter gets the new list, the list scrolls back to the top only when
            // gamesDiffer reports a difference.
            if (adapter.gamesDiffer(newGamesArray)){
                gamesList.smoothScrollToPosition(0);
            }

        }
    }
}
