/*
 * Shows the live commentary of one game in a RecyclerView and keeps it fresh while the fragment is
 * shown. onEnterNarration starts a Handler loop that calls refreshNarration at once and then every
 * 20 seconds. A request goes out only when none is pending, the game has not ended and enough time
 * has passed since the last update. Answers arrive in finishedRetrievingNarration, which sorts the
 * items, replaces the list only when it changed, and tells GameDetailsActivity when the newest
 * item is a goal. The game is set through setNarrationArgs, and polling stops on pause, exit or
 * destroy.
 */
package com.belmevo.libpro;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevo.libpro.adapters.NarrationAdapter;
import com.belmevo.libpro.data.narration.FTNarrationItemDTO;
import com.belmevo.libpro.data.narration.FTNarrationManager;
import com.belmevo.libpro.data.narration.FTNarrationResponseDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RealTimeNarrationFragment extends Fragment implements View.OnClickListener, FTNarrationManager.BackgroundNarrationRetrieveCallback {

    private static final String NARRATION_TAG = "NarrationFragment";

    /**
     * Backing list shared with the adapter; it is cleared and refilled in place so the adapter
     * keeps the same list.
     */
    private List<FTNarrationItemDTO> narrationObjs = new ArrayList<>();
    private RecyclerView realTimeRV;
    private NarrationAdapter adapter;
    /**
     * True from sending a request until its callback, so ticks in between send no second request.
     */
    private Boolean isUpdatingNarration;
    /**
     * Once set true it stays true, and no further requests are made for this fragment.
     */
    private Boolean narrationIsFinished;

    private Date lastUpdateDate;

    private Context context;
    private int round;
    private String team1Key;
    private String team2Key;
    private View emptyView;
    private ProgressBar progressBar;

    /**
     * Makes the loading spinner show only on the first refresh; later refreshes keep the current
     * list or empty view on screen.
     */
    private Boolean firstTimeUpdatingNarration;

    private static final String FOOTSTATS_GOAL_KEY = "Gol";
    private static final String FOOTSTATS_ENDGAME_KEY = "Fim de jogo";

    /**
     * Timer period of 20 seconds between refresh ticks.
     */
    private static final int INTERVAL_MILISECONDS = 20000;
    /**
     * Added to 10 in shouldUpdateNarration, giving a 15-second minimum between successful updates.
     */
    private static final int ESTIMATED_TIME_TO_GET_NARRATION_SECONDS = 5;

    private Handler mHandler;
    private Runnable mHandlerTask;

    public RealTimeNarrationFragment(){
        isUpdatingNarration = false;
        narrationIsFinished = false;
        firstTimeUpdatingNarration = true;
    }

    /**
     * Compares item by item in order with equals, so both lists must be sorted the same way; the
     * new list is sorted before this is called.
     */
    private boolean hasSameNarrations(List<FTNarrationItemDTO> newNarration){
        if (narrationObjs.size() != newNarration.size()){
            return false;
        }

        for (int i=0; i<narrationObjs.size(); i++){
            FTNarrationItemDTO narration1 = narrationObjs.get(i);
            FTNarrationItemDTO narration2 = newNarration.get(i);
            if (!narration1.equals(narration2)){
                return false;
            }
        }

        return true;
    }

    private void refreshNarration(Boolean manualRequest){
        if (firstTimeUpdatingNarration){
            showLoadingState();
            firstTimeUpdatingNarration = false;
        }

        if (!narrationIsFinished){
            // Checks the newest item already held, so the end of game is seen on the tick after it
            // arrives, and that tick stops polling before any request.
            narrationIsFinished = isNarrationFinished();

            // All three checks must pass; a pending request or a recent success makes the tick
            // only log.
            if (context != null && shouldUpdateNarration() && !isUpdatingNarration){
                isUpdatingNarration = true;
                FTNarrationManager.getInstance(context).updateNarration(context,round,
                        team1Key, team2Key, RealTimeNarrationFragment.this);
            }else{
                Log.e(NARRATION_TAG,"Not time to run yet...");
            }

        }else{
            Log.e(NARRATION_TAG,"Narration already finished...");
        }
    }

    private void bindViews(View fragmentView){
        progressBar = (ProgressBar) fragmentView.findViewById(R.id.progress_bar);

        realTimeRV = (RecyclerView) fragmentView.findViewById(R.id.real_time_rv);
        realTimeRV.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new NarrationAdapter(narrationObjs);
        realTimeRV.setAdapter(adapter);

        emptyView = fragmentView.findViewById(R.id.emptyView);
        emptyView.setOnClickListener(this);

        TextView emptyTextView = (TextView) fragmentView.findViewById(R.id.emptyTextView);
        if (emptyTextView != null) {
            Typeface typeface = Typeface.createFromAsset(LibProApplication.appContext.getAssets(), "Roboto-Light.ttf");
            if (typeface != null) {
                emptyTextView.setTypeface(typeface);
            }
        }
    }

    private void startRefreshTimer(){
        // The Handler is made on the calling thread's looper, so ticks and the UI updates they
        // cause run on that thread.
        mHandler = new Handler();
        // Refreshes the narration and reschedules itself
        mHandlerTask = new Runnable()
        {
            @Override
            public void run() {
                Log.e(NARRATION_TAG,"Running refresh thread");
                refreshNarration(false);
                // Each run schedules the next one, giving a steady 20-second loop until
                // stopRefreshTimer removes the posted task.
                mHandler.postDelayed(mHandlerTask, INTERVAL_MILISECONDS);
            }
        };

        if (mHandler != null){
            // First refresh runs at once, not after the first interval.
            mHandlerTask.run();
        }

    }

    private Boolean isNarrationFinished(){
        // An empty list never counts as finished, so polling goes on until items arrive.
        if (narrationObjs == null || narrationObjs.size() == 0)
            return false;

        // Only the first item, the newest after sorting, is checked against the end-game key.
        if (narrationObjs.get(0) != null && narrationObjs.get(0).getAcaoImportante() != null){
            if (narrationObjs.get(0).getAcaoImportante().equals(FOOTSTATS_ENDGAME_KEY)){
                return true;
            }
        }

        return false;
    }

    private void showEmptyState(){
        progressBar.setVisibility(View.GONE);
        realTimeRV.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showLoadingState(){
        progressBar.setVisibility(View.VISIBLE);
        realTimeRV.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    private void showContentState(){
        progressBar.setVisibility(View.GONE);
        realTimeRV.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    public Boolean shouldUpdateNarration(){
        // With no successful update yet, it always returns true. Otherwise it needs 15 seconds: 12
        // seconds since the last update gives false, 16 gives true. The 20-second timer period
        // clears this, but a tap soon after an update may not.
        if (lastUpdateDate != null) {
            Date now = new Date();
            long timeDiff = now.getTime() - lastUpdateDate.getTime();
            long differenceInSeconds = TimeUnit.MILLISECONDS.toSeconds(timeDiff);
            if (differenceInSeconds >= ESTIMATED_TIME_TO_GET_NARRATION_SECONDS+10) {
                return true;
            }else{
                return false;
            }
        }else{
            return true;
        }
    }

    @Override
    public void finishedRetrievingNarration(FTNarrationResponseDTO narrationsResponse, Boolean was_updated) {
        // Cleared first so the next tick can send a request even if this answer is empty.
        isUpdatingNarration = false;

        if (narrationsResponse != null && narrationsResponse.getNarracoes() != null &&
                narrationsResponse.getNarracoes().size() > 0){
            // Only answers with items set the time, so after an empty answer the next tick is not
            // held back by the 15-second rule.
            lastUpdateDate = new Date();

            // Sorts the response list in place into descending natural order, so index 0 is the
            // item the end-game and goal checks read.
            Collections.sort(narrationsResponse.getNarracoes(),Collections.reverseOrder());

            if (!hasSameNarrations(narrationsResponse.getNarracoes())){
                if (narrationsResponse.getNarracoes() != null && narrationsResponse.getNarracoes().size() > 0) {
                    // A goal is reported only when the list changed and the newest item is a goal,
                    // so one goal is not reported again on later ticks with the same list.
                    if (FOOTSTATS_GOAL_KEY.equals(narrationsResponse.getNarracoes().get(0).getAcaoImportante())){
                        if (getActivity() != null && getActivity() instanceof GameDetailsActivity){
                            ((GameDetailsActivity)getActivity()).onGoalScored();
                        }
                    }
                }

                // The list is replaced in place and the adapter told of the change; the view then
                // scrolls to the newest item at the top.
                narrationObjs.clear();
                narrationObjs.addAll(narrationsResponse.getNarracoes());
                adapter.notifyDataSetChanged();
                realTimeRV.smoothScrollToPosition(0);
            }

            showContentState();
        }else{
            // An empty or missing answer shows the empty view, which can be tapped for a manual
            // refresh.
            showEmptyState();
        }
    }

    public void onEnterNarration(){
        Log.e(NARRATION_TAG,"enteredNarrationFragment");
        // Polling starts only after setNarrationArgs has set a context, a round above 0 and both
        // team keys; the timer is stopped first so two loops never run.
        if (context != null && round > 0 && team1Key != null && team2Key != null) {
            stopRefreshTimer();
            startRefreshTimer();
        }
    }

    public void onExitNarration(){
        Log.e(NARRATION_TAG,"exitedNarrationFragment");
        stopRefreshTimer();
    }

    public void setNarrationArgs(Context ctx, int currentRound, String t1Key, String t2Key){
        context = ctx;
        team1Key = t1Key;
        team2Key = t2Key;
        round = currentRound;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.emptyView){
            refreshNarration(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_real_time, container, false);


        bindViews(fragmentView);

        // Starts on the empty view; the first refresh tick switches it to loading.
        showEmptyState();

        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRefreshTimer();
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.e(NARRATION_TAG,"onPause");

        // Stops polling whenever the fragment is paused; it restarts only through another
        // onEnterNarration call.
        onExitNarration();
    }

    void stopRefreshTimer() {
        // Removes the pending task from the Handler; a tick that is already running still posts
        // its next run.
        if (mHandler != null){
            if (mHandlerTask != null){
                mHandler.removeCallbacks(mHandlerTask);
            }
        }

        Log.e(NARRATION_TAG,"Stop running thread");
    }
}
