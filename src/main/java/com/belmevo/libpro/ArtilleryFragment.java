/*
 * Shows the top scorers of the current series in a list and refreshes it whenever a data update
 * finishes. On the first onCreateView it inflates the layout and sets Roboto Light on the
 * empty-state text and the two header titles. It then fills the list from FTDataManager's cached
 * scorer array and asks the manager to update the current series, passing itself as the callback.
 * finishedTask rebuilds the list from the manager's array and shows a message if the update
 * failed. While the fragment is resumed, a "NOTIFIC_REFRESH_MANUAL" broadcast starts the same
 * update; the receiver is registered in onResume and unregistered in onPause.
 */
package com.belmevo.libpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.belmevo.libpro.adapters.TopScorersAdapter;
import com.belmevo.libpro.data.FTDataManager;
import com.belmevo.libpro.data.FTFullApplicationData;
import com.belmevo.libpro.data.FTTopScorerData;
import com.belmevo.libpro.utils.AppUtils;

import java.util.ArrayList;

public class ArtilleryFragment extends BaseFragment implements FTDataManager.BackgroundFullAppDataCallback {

    /**
     * Root view kept across onCreateView calls, so the layout is inflated and loadData runs only
     * once for each fragment instance.
     */
    private View mView;
    private ListView artilleryList;

    /**
     * A new receiver is created on every onResume; unregisterRefreshReceiver only acts when this
     * field is non-null.
     */
    private BroadcastReceiver broadcastReceiver;

    // ------------- INITIALIZING ---------

    private View inflateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to container
        // itself.
        View v = inflater.inflate(R.layout.fragment_artillery, container, false);

        artilleryList = (ListView) v.findViewById(R.id.artilleryList);
        // The list shows emptyView while its adapter has no rows, for example when the manager has
        // no scorers yet.
        artilleryList.setEmptyView(v.findViewById(R.id.emptyView));

        TextView tvEmpty = (TextView) v.findViewById(R.id.artilleryEmptyTextView);
        if (tvEmpty != null) {
            // The empty-state font is applied only when onCreateView obtained a context from the
            // inflater or the container.
            if(context != null) {
                Typeface robotoReg = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");

                if (robotoReg != null) {
                    tvEmpty.setTypeface(robotoReg);
                }
            }
        }

        // Temos titulo
        TextView titleName = (TextView) v.findViewById(R.id.titleName);
        TextView titleGoals = (TextView) v.findViewById(R.id.titleGoals);

        titleName.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf"));
        titleGoals.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf"));

        // loadData runs last so that artilleryList has already been found when showTopScorers sets
        // its adapter.
        loadData();

        return v;
    }


    //----------- PRIVATE METHODS ----


    private void loadData() {
        // The cached data is shown first so the list is not blank while the update runs.
        // startAutoRefresh is called before the request, and finishedTask later calls stopRefresh.
        showTopScorers();
        startAutoRefresh();
        FTDataManager.getInstance(context).updateDataArrayForCurrentSerie(context, this);
    }



    private void registerRefreshReceiver() {

        if (context != null) {
            // The anonymous receiver keeps this fragment so that updates it starts report back to
            // this fragment's finishedTask.
            final ArtilleryFragment fragmentArtillery = this;
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.e("FragmentArtillery", "Received broadcast:" + intent.getAction());
                    if (intent.getAction().equals("NOTIFIC_REFRESH_MANUAL")) {
                        FTDataManager.getInstance(context).updateDataArrayForCurrentSerie(context, fragmentArtillery);
                    }
                }
            };
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("NOTIFIC_REFRESH_MANUAL");

            // ContextCompat handles the receiver export flag on every API level; RECEIVER_EXPORTED
            // lets the receiver get broadcasts sent from outside the app as well.
            ContextCompat.registerReceiver(context, broadcastReceiver, iFilter, ContextCompat.RECEIVER_EXPORTED);
        }
    }


    private void showTopScorers() {

        // A new adapter is built on each call instead of updating the old one, so the list always
        // reflects the array the manager holds at that moment.
        ArrayList<FTTopScorerData> scorersArray = FTDataManager.getInstance(context).topScorersArray();
        TopScorersAdapter adapter = new TopScorersAdapter(context, scorersArray);
        artilleryList.setAdapter(adapter);
    }

    //---------- UNREGISTER RECEIVER ------------

    private void unregisterRefreshReceiver() {

        if (context != null) {
            if (broadcastReceiver != null) {
                context.unregisterReceiver(broadcastReceiver);
            }
        }
    }


    //--------- CALLBACK FROM DATA REQUEST ----------
    @Override
    public void finishedTask(FTFullApplicationData data, Boolean resultTask) {
        // The list is rebuilt even when resultTask is false, so the data the manager already held
        // stays on screen. The message is added only on failure.
        showTopScorers();
        Log.e("FragmentArtillery", "Received callback: Finished UpdateData Task!");
        stopRefresh();
        if(!resultTask){
            AppUtils.showMessage(context,context.getString(R.string.data_not_udpated));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (inflater != null) {
            // The context is set before inflateView runs, because inflateView and loadData read
            // it.
            context = inflater.getContext();
        } else if (container != null) {
            context = container.getContext();
        }

        // The inflated view is cached and reused when the fragment is re-attached, so loadData
        // only runs on first creation. A reused view is first detached from its old parent, if it
        // still has one, before it is returned.
        if (mView == null) {
            Log.e("Fragment", "Fragment View CREATED!");
            mView = inflateView(inflater, container, savedInstanceState);

        } else if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }


        return mView;
    }

    @Override
    public void onPause() {
        // Unregistering in onPause matches the registration in onResume, so manual refresh
        // broadcasts are only handled while the fragment is in the foreground.
        unregisterRefreshReceiver();
        super.onPause();
    }

    @Override
    public void onResume() {
        registerRefreshReceiver();
        super.onResume();
    }
}
