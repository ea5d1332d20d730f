/*
 * Shows a side-by-side comparison of two teams taken from the current classification. setTeamData
 * stores the context and the two team keys. onCreateView finds the list and calls
 * updateCompareList, which can also be called again later to refresh. updateCompareList looks up
 * each key in FTDataManager's classification array and binds a new TeamComparisonAdapter built
 * from the two matches.
 */
package com.belmevo.libpro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.belmevo.libpro.adapters.TeamComparisonAdapter;
import com.belmevo.libpro.data.FTDataManager;
import com.belmevo.libpro.data.FTTeamClassification;

import java.util.ArrayList;

public class CompareFragment extends Fragment {

    private ListView compareList;
    private int round;

    private String team1Key;
    private String team2Key;

    /**
     * The last match found for each key is kept here, so a key missing from a later array leaves
     * the earlier match, or null, in place.
     */
    private FTTeamClassification team1Classification;
    private FTTeamClassification team2Classification;

    private TeamComparisonAdapter compareListAdapter;

    private Context context;

    //------- PUBLIC METHODS ---------

    public void updateCompareList() {

        // Does nothing until onCreateView has found the list; onCreateView calls this method
        // itself, so keys set earlier are still shown.
        if (compareList != null) {

            if(context == null){
                // Falls back to the application context when setTeamData was given no context.
                context = LibProApplication.appContext;
            }

            FTDataManager dm = FTDataManager.getInstance(context);

            ArrayList<FTTeamClassification> classificationArray = dm.classificationArray();

            if (classificationArray != null) {
                if (classificationArray.size() > 0) {

                    FTTeamClassification tmp1 = null;
                    FTTeamClassification tmp2 = null;

                    // Procura equipas e define a class com os nomes das equipas
                    for (FTTeamClassification team : classificationArray) {
                        if (team != null) {
                            if (team.teamKey.equals(team1Key)) {
                                tmp1 = team;
                                team1Classification = team;
                            } else if (team.teamKey.equals(team2Key)) {
                                tmp2 = team;
                                team2Classification = team;
                            }
                            if (tmp1 != null && tmp2 != null) {
                                team1Classification = tmp1;
                                team2Classification = tmp2;
                                break;
                            }
                        }
                    }
                }
            }

            // The adapter is rebuilt on every call, even when a key had no match and its
            // classification is still null.
            compareListAdapter = new TeamComparisonAdapter(context, team1Classification, team2Classification);
            compareList.setAdapter(compareListAdapter);
        }
    }

    // ------- PROPERTIES ------

    public void setTeamData(Context context, int round, String team1Key, String team2Key) {
        this.context = context;
        this.team1Key = team1Key;
        this.team2Key = team2Key;
        this.round = round;
    }

    // ------- INITIALIZE / SETUP ---------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gamedetail_compare, container, false);

        compareList = (ListView) v.findViewById(R.id.compareList);

        updateCompareList();

        return v;
    }
}
