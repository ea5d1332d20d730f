/*
 * Feeds a side-by-side comparison of two teams' standings to a list view. The constructor builds
 * ten stat labels in a fixed order. When both teams and both team keys exist, it also fetches each
 * team's latest match results from FTDataManager, keyed by team key. getView draws row 0 as up to
 * five coloured result circles per team through bindMatchResult. It draws rows 1 to 10 as one stat
 * each, where row p shows label p minus 1 and the matching field of both teams.
 */
package com.belmevo.libpro.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmevo.libpro.LibProApplication;
import com.belmevo.libpro.R;
import com.belmevo.libpro.data.FTDataManager;
import com.belmevo.libpro.data.FTTeamClassification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TeamComparisonAdapter extends BaseAdapter {

    /**
     * Stat labels in display order; this order must match the switch cases in getView, where case
     * n uses label n minus 1.
     */
    private List<String> classificationList;
    /**
     * Maps a team key to that team's recent results, in the order they fill slots 1 to 5; it stays
     * null unless both teams and both keys are non-null.
     */
    private HashMap<String, ArrayList<FTDataManager.MatchResultType>> latestResults;

    /**
     * Either team may be null; the stat rows then show placeholder values.
     */
    private FTTeamClassification classificationTeam1;
    private FTTeamClassification classificationTeam2;

    private Context context;
    private Typeface font;
    private Typeface boldFont;

    public TeamComparisonAdapter(Context context, FTTeamClassification classificationTeam1, FTTeamClassification classificationTeam2) {
        super();

        // A null context falls back to the application context, so the asset and string lookups
        // below still work.
        if (context == null) {
            context = LibProApplication.appContext;
        }

        this.context = context;
        this.classificationTeam1 = classificationTeam1;
        this.classificationTeam2 = classificationTeam2;

        font = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
        boldFont = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");

        classificationList = new ArrayList<String>();
        classificationList.add(context.getString(R.string.compare_position));
        classificationList.add(context.getString(R.string.compare_points));
        classificationList.add(context.getString(R.string.compare_games));
        classificationList.add(context.getString(R.string.compare_victories));
        classificationList.add(context.getString(R.string.compare_draws));
        classificationList.add(context.getString(R.string.compare_loses));
        classificationList.add(context.getString(R.string.compare_gp));
        classificationList.add(context.getString(R.string.compare_gc));
        classificationList.add(context.getString(R.string.compare_sg));
        classificationList.add(context.getString(R.string.compare_percentage));

        // Fetch latest results
        if (classificationTeam1 != null && classificationTeam2 != null)
            if (classificationTeam1.teamKey != null && classificationTeam2.teamKey != null)
                latestResults = FTDataManager.getInstance(context).getLatestMatchesResult(classificationTeam1.teamKey, classificationTeam2.teamKey);
    }

    @Override
    public int getCount() {

        // With ten labels the list has 11 rows.
        return classificationList.size() + 1; // 1 ELEMENT EXTRA TO SHOW THE LATEST RESULTS
    }

    @Override
    public Object getItem(int position) {

        // Row 0 has no backing label, so it has no item.
        if (position == 0)
            return null;
        return classificationList.get(position - 1); // We decrease by 1 since we have an element added at first
    }

    @Override
    public long getItemId(int position) {

        // Row ids can be positions because the set of rows never changes after construction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView;

        // convertView is never reused in this method: the two row kinds use different layouts and
        // getItemViewType is not overridden, so a recycled view could have the wrong layout, and
        // each call inflates the one it needs.
        if (position == 0) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.list_item_compare_last_matches, parent, false);

            // Get all views
            TextView tvCenteredText, tvLeftMatch1, tvLeftMatch2, tvLeftMatch3, tvLeftMatch4, tvLeftMatch5;
            TextView tvRightMatch1, tvRightMatch2, tvRightMatch3, tvRightMatch4, tvRightMatch5;
            LinearLayout llLeftMatch1, llLeftMatch2, llLeftMatch3, llLeftMatch4, llLeftMatch5;
            LinearLayout llRightMatch1, llRightMatch2, llRightMatch3, llRightMatch4, llRightMatch5;
            TextView tvLeftEmptyView, tvRightEmptyView;

            tvCenteredText = (TextView) rowView.findViewById(R.id.centeredText);
            tvLeftMatch1 = (TextView) rowView.findViewById(R.id.left1text);
            tvLeftMatch2 = (TextView) rowView.findViewById(R.id.left2text);
            tvLeftMatch3 = (TextView) rowView.findViewById(R.id.left3text);
            tvLeftMatch4 = (TextView) rowView.findViewById(R.id.left4text);
            tvLeftMatch5 = (TextView) rowView.findViewById(R.id.left5text);
            tvRightMatch1 = (TextView) rowView.findViewById(R.id.right1text);
            tvRightMatch2 = (TextView) rowView.findViewById(R.id.right2text);
            tvRightMatch3 = (TextView) rowView.findViewById(R.id.right3text);
            tvRightMatch4 = (TextView) rowView.findViewById(R.id.right4text);
            tvRightMatch5 = (TextView) rowView.findViewById(R.id.right5text);

            llLeftMatch1 = (LinearLayout) rowView.findViewById(R.id.left1bg);
            llLeftMatch2 = (LinearLayout) rowView.findViewById(R.id.left2bg);
            llLeftMatch3 = (LinearLayout) rowView.findViewById(R.id.left3bg);
            llLeftMatch4 = (LinearLayout) rowView.findViewById(R.id.left4bg);
            llLeftMatch5 = (LinearLayout) rowView.findViewById(R.id.left5bg);
            llRightMatch1 = (LinearLayout) rowView.findViewById(R.id.right1bg);
            llRightMatch2 = (LinearLayout) rowView.findViewById(R.id.right2bg);
            llRightMatch3 = (LinearLayout) rowView.findViewById(R.id.right3bg);
            llRightMatch4 = (LinearLayout) rowView.findViewById(R.id.right4bg);
            llRightMatch5 = (LinearLayout) rowView.findViewById(R.id.right5bg);

            tvLeftEmptyView = (TextView) rowView.findViewById(R.id.leftEmptyView);
            tvRightEmptyView = (TextView) rowView.findViewById(R.id.rightEmptyView);

            // The slot views go into lists so that slot i can be reached by a loop index from 0 to
            // 4.
            ArrayList<TextView> leftMatches = new ArrayList(Arrays.asList(tvLeftMatch1, tvLeftMatch2, tvLeftMatch3, tvLeftMatch4, tvLeftMatch5));
            ArrayList<LinearLayout> leftViews = new ArrayList(Arrays.asList(llLeftMatch1, llLeftMatch2, llLeftMatch3, llLeftMatch4, llLeftMatch5));
            ArrayList<TextView> rightMatches = new ArrayList(Arrays.asList(tvRightMatch1, tvRightMatch2, tvRightMatch3, tvRightMatch4, tvRightMatch5));
            ArrayList<LinearLayout> rightViews = new ArrayList(Arrays.asList(llRightMatch1, llRightMatch2, llRightMatch3, llRightMatch4, llRightMatch5));

            // Three outcomes are handled: no results were fetched, neither team has results, or at
            // least one team has results.
            if (latestResults != null) {

                ArrayList<FTDataManager.MatchResultType> resultsTeam1 = latestResults.get(classificationTeam1.teamKey);
                ArrayList<FTDataManager.MatchResultType> resultsTeam2 = latestResults.get(classificationTeam2.teamKey);

                // Entered when at least one team has a result; a team with none gets its empty
                // view, and the loop below hides all of its slots.
                if ((resultsTeam1 != null && resultsTeam1.size() > 0) || (resultsTeam2 != null && resultsTeam2.size() > 0)) {

                    // Show the empty view only for a team without results
                    if (resultsTeam1 != null && resultsTeam1.size() > 0) {
                        tvLeftEmptyView.setVisibility(View.GONE);
                    } else {
                        tvLeftEmptyView.setVisibility(View.VISIBLE);
                    }

                    if (resultsTeam2 != null && resultsTeam2.size() > 0) {
                        tvRightEmptyView.setVisibility(View.GONE);
                    } else {
                        tvRightEmptyView.setVisibility(View.VISIBLE);
                    }

                    // Only five slots exist. A team with more results shows its first five; with
                    // fewer, for example three, slots 0 to 2 are bound and slots 3 and 4 are
                    // hidden.
                    for (int i = 0; i < 5; i++) {
                        // Team 1
                        if (resultsTeam1 != null && resultsTeam1.size() > i) {
                            bindMatchResult(leftMatches.get(i), leftViews.get(i), resultsTeam1.get(i));
                        } else {
                            leftViews.get(i).setVisibility(View.GONE);
                        }

                        // Team 2
                        if (resultsTeam2 != null && resultsTeam2.size() > i) {
                            bindMatchResult(rightMatches.get(i), rightViews.get(i), resultsTeam2.get(i));
                        } else {
                            rightViews.get(i).setVisibility(View.GONE);
                        }
                    }
                } else {
                    // The map exists but neither team has results, so both empty views show and no
                    // circles do.
                    tvLeftEmptyView.setVisibility(View.VISIBLE);
                    tvRightEmptyView.setVisibility(View.VISIBLE);

                    for (int i = 0; i < 5; i++) {
                        leftViews.get(i).setVisibility(View.GONE);
                        rightViews.get(i).setVisibility(View.GONE);
                    }
                }
            } else {
                // No results were fetched, which gives the same display as when neither team has
                // any.
                tvLeftEmptyView.setVisibility(View.VISIBLE);
                tvRightEmptyView.setVisibility(View.VISIBLE);

                for (int i = 0; i < 5; i++) {
                    leftViews.get(i).setVisibility(View.GONE);
                    rightViews.get(i).setVisibility(View.GONE);
                }
            }

            // Assign fonts
            tvCenteredText.setTypeface(font);
        } else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.list_item_compare, parent, false);

            TextView tvTeam1Stat, tvTeam2Stat, tvStatName;

            tvTeam1Stat = (TextView) rowView.findViewById(R.id.team1Data);
            tvTeam2Stat = (TextView) rowView.findViewById(R.id.team2Data);
            tvStatName = (TextView) rowView.findViewById(R.id.compareLabel);

            // Example: position 2 gives label index 1, compare_points, and case 2 below writes
            // each team's pontos.
            tvStatName.setText(classificationList.get(position - 1)); // We decrease by one because we have an array with one position more

            // Assign fonts
            tvTeam1Stat.setTypeface(boldFont);
            tvTeam2Stat.setTypeface(boldFont);
            tvStatName.setTypeface(font);

            // Format stats
            if (classificationTeam1 != null && classificationTeam2 != null) {
                // Cases 1 to 10 follow the label order built in the constructor.
                switch (position) {
                    case 1:
                        // The ordinal sign is appended to the position, so 3 is shown as 3º.
                        tvTeam1Stat.setText(classificationTeam1.position + "º");
                        tvTeam2Stat.setText(classificationTeam2.position + "º");
                        break;
                    case 2:
                        tvTeam1Stat.setText(classificationTeam1.pontos + "");
                        tvTeam2Stat.setText(classificationTeam2.pontos + "");
                        break;
                    case 3:
                        tvTeam1Stat.setText(classificationTeam1.jogos + "");
                        tvTeam2Stat.setText(classificationTeam2.jogos + "");
                        break;
                    case 4:
                        tvTeam1Stat.setText(classificationTeam1.vitorias + "");
                        tvTeam2Stat.setText(classificationTeam2.vitorias + "");
                        break;
                    case 5:
                        tvTeam1Stat.setText(classificationTeam1.empates + "");
                        tvTeam2Stat.setText(classificationTeam2.empates + "");
                        break;
                    case 6:
                        tvTeam1Stat.setText(classificationTeam1.derrotas + "");
                        tvTeam2Stat.setText(classificationTeam2.derrotas + "");
                        break;
                    case 7:
                        tvTeam1Stat.setText(classificationTeam1.golsPro + "");
                        tvTeam2Stat.setText(classificationTeam2.golsPro + "");
                        break;
                    case 8:
                        tvTeam1Stat.setText(classificationTeam1.golsContra + "");
                        tvTeam2Stat.setText(classificationTeam2.golsContra + "");
                        break;
                    case 9:
                        tvTeam1Stat.setText(classificationTeam1.saldoGols + "");
                        tvTeam2Stat.setText(classificationTeam2.saldoGols + "");
                        break;
                    case 10:
                        // porcentagem is printed as it is, followed by a percent sign; no rounding
                        // is done here.
                        tvTeam1Stat.setText(classificationTeam1.porcentagem + "%");
                        tvTeam2Stat.setText(classificationTeam2.porcentagem + "%");
                        break;
                }
            } else {
                // Without both teams, placeholder values are shown instead: "1º", zeros and "0%".
                switch (position) {
                    case 1:
                        tvTeam1Stat.setText("1º");
                        tvTeam2Stat.setText("1º");
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        tvTeam1Stat.setText("0");
                        tvTeam2Stat.setText("0");
                        break;
                    case 10:
                        tvTeam1Stat.setText("0%");
                        tvTeam2Stat.setText("0%");
                        break;
                }
            }
        }

        return rowView;
    }

    /**
     * Fills one result slot: it makes the slot visible, then gives it a red, green or gray circle
     * with the letter D, V or E, or a gray circle with a dot for an unknown result. Any other
     * value leaves the slot visible with its layout's default look.
     */
    private void bindMatchResult(TextView viewForResult, LinearLayout viewBackground, FTDataManager.MatchResultType resultToBind) {

        viewBackground.setVisibility(View.VISIBLE);

        if (resultToBind == FTDataManager.MatchResultType.MatchResultLost) {
            viewBackground.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circle_last_matches_red));
            viewForResult.setText("D");
        } else if (resultToBind == FTDataManager.MatchResultType.MatchResultWon) {
            viewBackground.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circle_last_matches_green));
            viewForResult.setText("V");
        } else if (resultToBind == FTDataManager.MatchResultType.MatchResultTied) {
            viewBackground.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circle_last_matches_gray));
            viewForResult.setText("E");
        } else if (resultToBind == FTDataManager.MatchResultType.MatchResultUnknown) {
            viewBackground.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circle_last_matches_gray));
            viewForResult.setText(".");
        }
    }
}
