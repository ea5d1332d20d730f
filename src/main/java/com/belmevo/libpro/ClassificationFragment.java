/*
 * Shows the league classification table for the current series in a PinnedSectionListView and
 * keeps it current as data updates finish. The first onCreateView inflates the layout, sets one
 * Roboto Light typeface on the eight header titles and adds a click listener that shows a team's
 * name in a toast. It then fills the table from FTDataManager's cached array and asks the manager
 * to update the current series, with this fragment as the callback. finishedTask rebuilds the
 * table and shows a message when the update failed. While the fragment is resumed, a
 * "NOTIFIC_REFRESH_MANUAL" broadcast starts the same update; onResume registers the receiver and
 * onPause unregisters it.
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
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.belmevo.libpro.adapters.GroupedClassificationAdapter;
import com.belmevo.libpro.controls.PinnedSectionListView;
import com.belmevo.libpro.data.FTDataManager;
import com.belmevo.libpro.data.FTFullApplicationData;
import com.belmevo.libpro.data.FTTeamClassification;
import com.belmevo.libpro.utils.AppUtils;

import java.util.ArrayList;

public class ClassificationFragment extends BaseFragment implements FTDataManager.BackgroundFullAppDataCallback {

    //---------- LOCAL VARS ----------
    private PinnedSectionListView classList;
    /**
     * Root view cached across onCreateView calls, so the list setup and the first data request
     * happen once per fragment instance.
     */
    private View mView;
    /**
     * Typeface loaded once per inflation and shared by all eight header titles.
     */
    private Typeface typeface;

    /**
     * Replaced by a new receiver on every onResume and used by unregisterRefreshReceiver when it
     * is non-null.
     */
    private BroadcastReceiver broadcastReceiver;

    // ------------- INITIALIZING ---------
    private View inflateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Requires context to be set already; onCreateView assigns it before calling this method.
        typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
        View v = inflater.inflate(R.layout.fragment_classification, container, false);

        // Classification list
        classList = (PinnedSectionListView) v.findViewById(R.id.classificationList);
        classList.setShadowVisible(false);

        // Set listener to the classification list
        classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The team comes from the clicked row's tag, so rows without a tag do nothing on
                // click.
                FTTeamClassification teamClassification = (FTTeamClassification) view.getTag();

                if (teamClassification != null) {
                    String teamKey = teamClassification.teamKey;
                    // Only rows with a non-empty teamKey react to a click.
                    if (teamKey != null && !teamKey.isEmpty()) {
                        String teamName = teamClassification.teamHtmlName;
                        // teamHtmlName is preferred. When it is empty, name is used if it is
                        // non-empty; otherwise the ternary yields teamHtmlName again. Example:
                        // teamHtmlName "" and name "Benfica" produce a toast reading "Benfica".
                        if (teamName != null && !teamName.isEmpty()) {
                            Toast.makeText(context, teamName, Toast.LENGTH_SHORT).show();
                        } else {
                            teamName = (teamClassification.name != null && !teamClassification.name.isEmpty()) ? teamClassification.name : teamClassification.teamHtmlName;
                            Toast.makeText(context, teamName, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        // Temps titulo
        TextView title1 = (TextView) v.findViewById(R.id.classificationTitle1);
        TextView title2 = (TextView) v.findViewById(R.id.classificationTitle2);
        TextView title3 = (TextView) v.findViewById(R.id.classificationTitle3);
        TextView title4 = (TextView) v.findViewById(R.id.classificationTitle4);
        TextView title5 = (TextView) v.findViewById(R.id.classificationTitle5);
        TextView title6 = (TextView) v.findViewById(R.id.classificationTitle6);
        TextView title7 = (TextView) v.findViewById(R.id.classificationTitle7);
        TextView title8 = (TextView) v.findViewById(R.id.classificationTitle8);


        // All eight column headers share the same typeface instance.
        title1.setTypeface(typeface);
        title2.setTypeface(typeface);
        title3.setTypeface(typeface);
        title4.setTypeface(typeface);
        title5.setTypeface(typeface);
        title6.setTypeface(typeface);
        title7.setTypeface(typeface);
        title8.setTypeface(typeface);

        // Runs after classList is set up, because showClassification sets its adapter.
        loadData();

        return v;
    }


    //----------- PRIVATE METHODS ----

    private void loadData() {
        // Cached data is shown before the update request, so the table is filled while it runs.
        // startAutoRefresh here is paired with stopRefresh in finishedTask.
        showClassification();
        startAutoRefresh();
        FTDataManager.getInstance(context).updateDataArrayForCurrentSerie(context, this);
    }


    private void registerRefreshReceiver() {

        if (context != null) {
            // The receiver keeps this fragment so that broadcast-triggered updates call back into
            // this fragment's finishedTask.
            final ClassificationFragment fragmentClassification = this;
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.e("FragmentClassification", "Received broadcast:" + intent.getAction());
                    if (intent.getAction().equals("NOTIFIC_REFRESH_MANUAL")) {
                        FTDataManager.getInstance(context).updateDataArrayForCurrentSerie(context, fragmentClassification);
                    }
                }
            };
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("NOTIFIC_REFRESH_MANUAL");

            // RECEIVER_EXPORTED makes the receiver able to get broadcasts sent from outside the
            // app; ContextCompat applies the flag in a way that works on every API level.
            ContextCompat.registerReceiver(context, broadcastReceiver, iFilter, ContextCompat.RECEIVER_EXPORTED);
        }
    }


    private void showClassification() {

        ArrayList<FTTeamClassification> classArray = FTDataManager.getInstance(context).classificationArray();

        // A new adapter is created on every call, so the table shows whatever array the manager
        // holds at the time of the call.
        GroupedClassificationAdapter adapter = new GroupedClassificationAdapter(context, android.R.layout.simple_list_item_1, android.R.id.text1, classArray);
        classList.setAdapter(adapter);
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
        // The table is rebuilt whether or not the update succeeded, so the data already held stays
        // visible. Only a failed update adds the message.
        showClassification();
        Log.e("FragmentClassification", "Received callback: Finished UpdateData Task!");
        stopRefresh();
        if (!resultTask) {
            AppUtils.showMessage(context, context.getString(R.string.data_not_udpated));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (inflater != null) {
            // Set before inflateView, which needs the context for the typeface and the toasts.
            context = inflater.getContext();
        } else if (container != null) {
            context = container.getContext();
        }

        // A cached view is reused when the fragment comes back, and detached from its old parent
        // first, if it is still in one, because a View has only one parent. Data loading runs
        // only on first inflation.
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
        // Paired with registerRefreshReceiver in onResume, so refresh broadcasts are only handled
        // while the fragment is resumed.
        unregisterRefreshReceiver();
        super.onPause();
    }

    @Override
    public void onResume() {
        registerRefreshReceiver();
        super.onResume();
    }
}
