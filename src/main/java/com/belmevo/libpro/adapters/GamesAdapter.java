/*
 * Shows FTGame matches in a PinnedSectionListView, grouped under section headers. The constructor
 * only copies the list and prepares fonts and image options; rows appear once setGames runs.
 * setGames refills gamesList, groups the games into sectionsWithDataDict, turns that map into
 * header and game rows, and notifies the list. With isSortedByDate set as the constructor leaves
 * it, every game lands in one date-sorted section keyed EMPTY_HIDDEN_SECTION, whose header getView
 * draws as an empty View. getView fills each game row with date, place, team names, scores,
 * penalties and flag images.
 */
package com.belmevo.libpro.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevo.libpro.R;
import com.belmevo.libpro.controls.PinnedSectionListView;
import com.belmevo.libpro.data.FTDataManager;
import com.belmevo.libpro.data.FTGame;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class GamesAdapter extends ArrayAdapter implements PinnedSectionListView.PinnedSectionAdapter {
    private Context context;
    private Typeface font;
    private Typeface fontRegular;
    private Typeface fontBold;

    private List<FTGame> gamesList;

    /**
     * Created lazily by setGames; maps a section key to its games in display order.
     */
    private Map<String, ArrayList<FTGame>> sectionsWithDataDict;
    /**
     * Key of the single date-sorted section, whose header is drawn as a blank View.
     */
    private final String EMPTY_HIDDEN_SECTION = "EMPTY_HIDDEN_SECTION";
    private Boolean isSortedByDate;

    private DisplayImageOptions options;


    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == GameListItem.SECTION;
    }

    /**
     * Keys go through a TreeSet, so sections appear in natural String order rather than insertion
     * order; for example, round "10" comes before "2". Each header is followed directly by all
     * games of its key, and listPosition counts headers and games alike.
     */
    private void buildSections() {
        Set<String> myKeys = new TreeSet<String>();

        for (String key : sectionsWithDataDict.keySet()) {
            myKeys.add(key);
        }

        List<String> keyList = new ArrayList<String>(myKeys);

        int listPosition = 0;
        int sectionPosition = 0;

        for (int i=0;i<keyList.size();i++) {
            String key = keyList.get(i);
            GameListItem headerItem = new GameListItem(key);
            headerItem.sectionPosition = sectionPosition;
            headerItem.listPosition = listPosition++;

            add(headerItem);

            ArrayList<FTGame> games = sectionsWithDataDict.get(key);
            for (int j = 0; j < games.size(); j++) {
                FTGame g = games.get(j);
                GameListItem gameItem = new GameListItem(g);
                gameItem.sectionPosition = sectionPosition;
                gameItem.listPosition = listPosition++;
                add(gameItem);
            }
        }
    }

    /**
     * Appends to whatever lists are already in the map, so the map has to be cleared first, as
     * setGames does.
     */
    private void groupGamesBySection() {
        // Every game is added to the one hidden section, and the list is sorted only once, after
        // the last game has been added.
        if (isSortedByDate) {
            for (int i = 0; i < gamesList.size(); i++) {
                FTGame game = gamesList.get(i);
                ArrayList<FTGame> list = sectionsWithDataDict.get(EMPTY_HIDDEN_SECTION);
                if (list == null) {
                    list = new ArrayList<FTGame>();
                }
                list.add(game);

                if (i == gamesList.size() - 1) {
                    // Orders games by getDateAsDate ascending, and a null game compares equal to
                    // anything. Collections.sort is stable, so games with equal dates keep their
                    // input order.
                    class SortByDate implements Comparator<FTGame> {
                        public int compareByDate(FTGame o1, FTGame o2) {
                            if (o1 == null || o2 == null) {
                                return 0;
                            }

                            return o1.getDateAsDate().compareTo(o2.getDateAsDate());
                        }

                        @Override
                        public int compare(FTGame o1, FTGame o2) {
                            return compareByDate(o1, o2);
                        }

                    }

                    SortByDate sortByDate = new SortByDate();

                    Collections.sort(list, sortByDate);
                }

                sectionsWithDataDict.put(EMPTY_HIDDEN_SECTION, list);
            }
        } else {
            // Groups games by innerRound, keeping input order within each round.
            for (int i = 0; i < gamesList.size(); i++) {
                FTGame game = gamesList.get(i);
                String innerRound = game.innerRound;

                if (!sectionsWithDataDict.containsKey(innerRound)) {
                    ArrayList<FTGame> list = new ArrayList<FTGame>();
                    list.add(game);

                    sectionsWithDataDict.put(game.innerRound, list);
                } else {
                    ArrayList<FTGame> list = sectionsWithDataDict.get(innerRound);
                    if (list == null) {
                        list = new ArrayList<FTGame>();
                    }
                    list.add(game);

                    sectionsWithDataDict.put(innerRound, list);
                }
            }
        }
    }

    public GamesAdapter(Context context, int resource,
                        int textViewResourceId, ArrayList<FTGame> gamesList) {
        super(context, resource, textViewResourceId);
        this.context = context;
        // The caller's list is copied, so later changes to it do not reach the adapter.
        this.gamesList = new ArrayList<FTGame>(gamesList);
        // No method of this class reassigns it, so groupGamesBySection takes the date branch.
        this.isSortedByDate = true;
        this.font = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
        this.fontRegular = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        this.fontBold = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");

        // Flag images fall back to the genericteam drawable for an empty URI, for a failed load
        // and while loading. RGB_565 uses two bytes per pixel against four for ARGB_8888.
        this.options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.genericteam)
                .showImageOnFail(R.drawable.genericteam)
                .showStubImage(R.drawable.genericteam)
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Indexes the flat input list, not adapter positions. Headers are not counted, and the order
     * is the one given to setGames, not the sorted display order. An index past the end gives
     * null.
     */
    public FTGame getGame(int index) {
        if (gamesList == null) {
            return null;
        }

        if (gamesList.size() <= index) {
            return null;
        }

        return gamesList.get(index);
    }

    /**
     * The map is cleared before grouping because grouping appends to existing lists, and the
     * adapter rows are cleared before buildSections adds new ones. Without either step, a refresh
     * would show each game twice.
     */
    public void setGames(ArrayList<FTGame> gamesList) {
        if (this.gamesList == null) {
            this.gamesList = new ArrayList<FTGame>();
        }

        if (sectionsWithDataDict == null) {
            sectionsWithDataDict = new HashMap<String, ArrayList<FTGame>>();
        }

        sectionsWithDataDict.clear();
        this.gamesList.clear();
        this.gamesList.addAll(gamesList);

        this.clear();
        groupGamesBySection();
        buildSections();

        this.notifyDataSetChanged();
    }

    /**
     * A cheap change test: it returns true when the sizes differ, or when the current list is
     * empty and the new one is not. Otherwise it compares only the first game's team keys. Two
     * lists of equal size with the same first pairing count as equal even if later games differ,
     * and a null argument gives false.
     */
    public Boolean gamesDiffer(ArrayList<FTGame> gamesList) {
        if (gamesList != null && this.gamesList != null && gamesList.size() != this.gamesList.size()) return true;
        if (gamesList != null && (this.gamesList == null || (this.gamesList != null && this.gamesList.size() == 0))) return true;

        if (gamesList != null && this.gamesList != null && gamesList.size() > 0 && this.gamesList.size() > 0) {
            FTGame g1 = this.gamesList.get(0);
            FTGame g2 = gamesList.get(0);

            if (!g1.team1Key.equals(g2.team1Key) || !g1.team2Key.equals(g2.team2Key)) return true;
        }

        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        GameListItem i = (GameListItem) getItem(position);
        return i.type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GameListItem item = (GameListItem) getItem(position);

        if (item.type == GameListItem.SECTION) {
            // The hidden date section gets an empty View so no header text shows. Other titles are
            // translated by FTDataManager and upper-cased.
            if (!item.title.equals(EMPTY_HIDDEN_SECTION)) {
                View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.list_item_classifications_header, parent, false);

                TextView title = (TextView) view.findViewById(R.id.title);
                title.setText(FTDataManager.getTranslatedStringForSection(item.title).toUpperCase());
                title.setTypeface(font);

                return view;
            } else {
                View header = new View(context);
                return header;
            }
        } else {
            View view;

            // Only game rows reuse convertView; headers are always inflated or created fresh.
            if (convertView == null) {
                view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.list_item_games, parent, false);
            } else {
                view = convertView;
            }

            FTGame g = item.game;

            if (g == null) return null;

            TextView dateTextView = (TextView) view.findViewById(R.id.gamedate);
            TextView placeTextView = (TextView) view.findViewById(R.id.gameplace);
            TextView team1TextView = (TextView) view.findViewById(R.id.team1title);
            TextView team2TextView = (TextView) view.findViewById(R.id.team2title);
            TextView team1GoalsTextView = (TextView) view.findViewById(R.id.team1goals);
            TextView team2GoalsTextView = (TextView) view.findViewById(R.id.team2goals);
            TextView team1PenaltisTextView = (TextView) view.findViewById(R.id.team1penaltis);
            TextView team2PenaltisTextView = (TextView) view.findViewById(R.id.team2penaltis);

            ImageView team1ImageView = (ImageView) view.findViewById(R.id.team1image);
            ImageView team2ImageView = (ImageView) view.findViewById(R.id.team2image);

            //Date/Time
            String gamedateString = FTDataManager.getFormattedTimezoneStringForDate(g.date, g.getDateAsDate());

            //Place
            String place = g.placeName;
            String gameplace = "";

            // Null, empty and "-" place names all show the undefined_place string.
            if (place == null || place.length() == 0 || (place.length() == 1 && place.equals("-"))) {
                gameplace = context.getString(R.string.undefined_place);
            } else {
                gameplace = place;
            }

            //Team names
            String team1 = FTDataManager.getTranslatedStringForUnknownTeamName(g.team1.getCorrectName(context));
            String team2 = FTDataManager.getTranslatedStringForUnknownTeamName(g.team2.getCorrectName(context));

            //Team goals
            String team1Goals = "";
            String team2Goals = "";

            // A value of -1 marks a score that is not yet known and shows as blank; any other
            // value, including 0, is printed.
            if (g.pointsTeam1 == -1) {
                team1Goals = "";
            } else {
                team1Goals = g.pointsTeam1 + "";
            }

            if (g.pointsTeam2 == -1) {
                team2Goals = "";
            } else {
                team2Goals = g.pointsTeam2 + "";
            }

            //Set data
            dateTextView.setText(gamedateString);
            placeTextView.setText(gameplace);
            team1TextView.setText(team1);
            team2TextView.setText(team2);
            team1GoalsTextView.setText(team1Goals);
            team2GoalsTextView.setText(team2Goals);

            // The flag URL is built from the team key plus ".png", and ImageLoader loads it
            // asynchronously into the view using the options above.
            ImageLoader.getInstance().displayImage("https://soccer-data.example/general-resources/flags/" + g.team1Key + ".png", team1ImageView, options);
            ImageLoader.getInstance().displayImage("https://soccer-data.example/general-resources/flags/" + g.team2Key + ".png", team2ImageView, options);

            //team1penaltis
            if (g.penaltisTeam1 >= 0 || g.penaltisTeam2 >= 0) {
                team1PenaltisTextView.setText("[" + g.penaltisTeam1 + "]");
                team2PenaltisTextView.setText("[" + g.penaltisTeam2 + "]");
            } else {
                team1PenaltisTextView.setText("");
                team2PenaltisTextView.setText("");
            }

            dateTextView.setTypeface(font);
            placeTextView.setTypeface(font);
            team1TextView.setTypeface(fontRegular);
            team2TextView.setTypeface(fontRegular);
            team1GoalsTextView.setTypeface(fontRegular);
            team2GoalsTextView.setTypeface(fontRegular);
            team1PenaltisTextView.setTypeface(fontRegular);
            team2PenaltisTextView.setTypeface(fontRegular);

            // The tag holds the game itself, so the row's FTGame can be read back from the view.
            view.setTag(g);

            return view;
        }
    }
}
