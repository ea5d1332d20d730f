/*
 * Flattens a list of team standings into one list of group header rows and team rows for a list
 * view with pinned section headers. The constructor sorts the given teams by group and buckets
 * them in a map keyed by group name. It then orders the group names with the null group last and,
 * for each group, adds a header item followed by that group's teams through ArrayAdapter.add.
 * getView draws each header from a freshly inflated layout and each team row from a reused row
 * layout, filled with its stats and a flag image loaded by ImageLoader.
 */
package com.belmevo.libpro.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevo.libpro.R;
import com.belmevo.libpro.controls.PinnedSectionListView;
import com.belmevo.libpro.data.FTDataManager;
import com.belmevo.libpro.data.FTTeamClassification;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class GroupedClassificationAdapter extends ArrayAdapter implements PinnedSectionListView.PinnedSectionAdapter {

    /**
     * Same list object the caller passed in; buildGroups sorts it in place, so the caller sees the
     * new order too.
     */
    private List<FTTeamClassification> classificationList;
    /**
     * Maps a group name to its teams in list order; a null group name is a valid HashMap key and
     * gathers every team that has no group.
     */
    private HashMap<String, ArrayList<FTTeamClassification>> groupsAndTeamsDict;

    /**
     * Keys of groupsAndTeamsDict in display order; the key at index i belongs to the section whose
     * sectionPosition is i.
     */
    List<String> orderedDictionaryGroupKeys;

    private Context context;
    private Typeface font;
    private DisplayImageOptions options;

    /**
     * The adapter starts with no rows and every row comes from buildItems, so classificationList
     * must be non-null and hold only FTTeamClassification entries, or the casts in the sort fail.
     */
    public GroupedClassificationAdapter(Context context, int resource, int textViewResourceId, ArrayList classificationList) {
        super(context, resource, textViewResourceId);

        this.context = context;
        this.classificationList = classificationList;

        font = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
        // Missing, loading and failed flags all show the generic team drawable; RGB_565 stores two
        // bytes per pixel instead of four, and loaded images are also cached on disk.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.genericteam)
                .showImageOnFail(R.drawable.genericteam).showStubImage(R.drawable.genericteam).cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        buildItems();
    }

    private void buildGroups() {

        groupsAndTeamsDict = new HashMap<String, ArrayList<FTTeamClassification>>();
        // Collections.sort is stable, so teams in the same group keep the order they arrived in,
        // and that is the order they are shown in.
        Collections.sort(classificationList, new Comparator() {

            @Override
            public int compare(Object lhs, Object rhs) {

                return compareByGroup((FTTeamClassification) lhs, (FTTeamClassification) rhs);
            }

            // Teams with a null group come after every team with a group.
            public int compareByGroup(FTTeamClassification team1, FTTeamClassification team2) {

                if (team1.group != null && team2.group != null) {
                    return team1.group.compareTo(team2.group);
                }
                return team1.group == null ? (team2.group == null ? 0 : 1) : -1;
            }
        });

        // One pass over the sorted list: the first team of a group creates its bucket, and later
        // teams of that group are appended to it.
        for (int i = 0; i < classificationList.size(); i++) {

            FTTeamClassification currentTeamClassificationInArray = classificationList.get(i);
            ArrayList<FTTeamClassification> arrayForGroup = groupsAndTeamsDict.get(currentTeamClassificationInArray.group);
            if (arrayForGroup == null) {
                ArrayList<FTTeamClassification> arr = new ArrayList<FTTeamClassification>();
                arr.add(currentTeamClassificationInArray);
                groupsAndTeamsDict.put(currentTeamClassificationInArray.group, arr);
            } else {
                arrayForGroup.add(currentTeamClassificationInArray);
            }
        }

        // HashMap key order is unspecified, so the keys are copied and sorted to give the sections
        // a fixed order, the null group last.
        List<String> list = new ArrayList<String>(groupsAndTeamsDict.keySet());
        // subList over the whole list is a view, so sorting it below reorders the list itself.
        orderedDictionaryGroupKeys = list.subList(0, list.size());

        // Example: the keys {B, null, A} come out as [A, B, null].
        Collections.sort(orderedDictionaryGroupKeys, Comparator.nullsLast(Comparator.<String>naturalOrder()));
        Log.e("asdf", "asdf");
    }

    /**
     * Must run after buildGroups fills both structures. For section s it adds a SECTION item
     * titled with the group string plus the group name, then one ITEM per team; every item carries
     * s and a running list index. Example: group A with two teams and group B with one give header
     * A at 0, teams at 1 and 2, header B at 3 and its team at 4, with sectionPosition 0, 0, 0, 1,
     * 1.
     */
    private void buildItems() {

        buildGroups();
        int globalIndex = 0;
        int currentSectionIndex = 0;

        // The map size equals the size of the key list, because the keys were copied from the map.
        while (currentSectionIndex < groupsAndTeamsDict.size()) {
            String nameGroupCurrentSection = orderedDictionaryGroupKeys.get(currentSectionIndex);
            ListItem item = new ListItem(context.getString(R.string.group) + " " + nameGroupCurrentSection);
            item.sectionPosition = currentSectionIndex;
            item.listPosition = globalIndex++;
            add(item);

            ArrayList teamsInGroup = getGroupTeams(currentSectionIndex);
            int currentRow = 0;
            while (currentRow < teamsInGroup.size()) {
                item = new ListItem((FTTeamClassification) teamsInGroup.get(currentRow));
                item.sectionPosition = currentSectionIndex;
                item.listPosition = globalIndex++;
                add(item);
                currentRow++;
            }
            currentSectionIndex++;
        }
    }

    private ArrayList getGroupTeams(int sectionPosition) {

        String nameGroupCurrentSection = orderedDictionaryGroupKeys.get(sectionPosition);
        return groupsAndTeamsDict.get(nameGroupCurrentSection);
    }

    @Override
    public int getViewTypeCount() {

        // The two types match ListItem.ITEM (0) and SECTION (1); view types must lie between 0 and
        // the count minus 1 so the list can recycle rows per type.
        return 2;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {

        // Only header rows report as pinnable.
        return viewType == ListItem.SECTION;
    }

    @Override
    public int getItemViewType(int position) {

        ListItem currentItemInList;
        currentItemInList = (ListItem) getItem(position);
        // Each row's kind is read from its ListItem, so headers and team rows are recycled
        // separately.
        return currentItemInList.type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ListItem currentItemInList;
        currentItemInList = (ListItem) getItem(position);

        View rowView = null;

        // Headers are inflated anew on every call and never reuse convertView.
        if (currentItemInList.type == ListItem.SECTION) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.list_item_classifications_header, parent, false);

            TextView title = (TextView) rowView.findViewById(R.id.title);
            title.setText(currentItemInList.title.toUpperCase());
            title.setTypeface(font);

            return rowView;
        }

        // If list item is used for the first time
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.list_item_classification, parent, false);
        } else {
            // Because getItemViewType keeps the two kinds apart, a recycled convertView here is
            // always a team row, never a header.
            rowView = convertView;
        }

        FTTeamClassification currentClassificationItem = currentItemInList.classification;
        if (currentClassificationItem == null)
            return null;

        TextView tvTeamPosition, tvTeamName, tvTeamPoints, tvTeamGamesPlayed, tvTeamGamesWon, tvTeamGamesDrawn, tvTeamGamesLost, tvTeamGoalsPro, tvTeamGoalDifference;
        ImageView teamImage;

        tvTeamPosition = (TextView) rowView.findViewById(R.id.teamPosition);
        tvTeamName = (TextView) rowView.findViewById(R.id.teamName);
        tvTeamPoints = (TextView) rowView.findViewById(R.id.teamPontos);
        tvTeamGamesPlayed = (TextView) rowView.findViewById(R.id.teamJogos);
        tvTeamGamesWon = (TextView) rowView.findViewById(R.id.teamVitorias);
        tvTeamGamesDrawn = (TextView) rowView.findViewById(R.id.teamEmpates);
        tvTeamGamesLost = (TextView) rowView.findViewById(R.id.teamDerrotas);
        tvTeamGoalsPro = (TextView) rowView.findViewById(R.id.teamGolsPro);
        tvTeamGoalDifference = (TextView) rowView.findViewById(R.id.teamSaldoGols);
        teamImage = (ImageView) rowView.findViewById(R.id.teamImage);

        // Numbers are turned into text by concatenating them with an empty string; setText given a
        // bare int would treat it as a string resource id.
        tvTeamPosition.setText("" + currentClassificationItem.position);
        tvTeamName.setText(FTDataManager.getTranslatedStringForUnknownTeamName(currentClassificationItem.getCorrectTeamName()));
        tvTeamPoints.setText("" + currentClassificationItem.pontos);
        tvTeamGamesPlayed.setText("" + currentClassificationItem.jogos);
        tvTeamGamesWon.setText("" + currentClassificationItem.vitorias);
        tvTeamGamesDrawn.setText("" + currentClassificationItem.empates);
        tvTeamGamesLost.setText("" + currentClassificationItem.derrotas);
        tvTeamGoalsPro.setText("" + currentClassificationItem.golsPro);
        tvTeamGoalDifference.setText("" + currentClassificationItem.saldoGols);

        // A null or empty teamKey falls back to the generic flag name, so the URL is never built
        // from a missing key.
        if (currentClassificationItem.teamKey != null && currentClassificationItem.teamKey.isEmpty() == false)
            ImageLoader.getInstance().displayImage("https://cdn.example/general-resources/flags/" + currentClassificationItem.teamKey + ".png", teamImage, options);
        else
            ImageLoader.getInstance().displayImage("https://cdn.example/general-resources/flags/" + "genericteam" + ".png", teamImage, options);

        // Assign fonts
        tvTeamPosition.setTypeface(font);
        tvTeamName.setTypeface(font);
        tvTeamGamesPlayed.setTypeface(font);
        tvTeamGamesWon.setTypeface(font);
        tvTeamGamesDrawn.setTypeface(font);
        tvTeamGamesLost.setTypeface(font);
        tvTeamGoalsPro.setTypeface(font);
        tvTeamGoalDifference.setTypeface(font);

        // Save classification in tag
        rowView.setTag(currentClassificationItem);

        return rowView;
    }

}
