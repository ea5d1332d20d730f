/*
 * Turns a full game's goals, cards and substitutions into rows for a list with pinned section
 * headers. buildItems runs once from the constructor. First loadEvents splits each event list by
 * team key into team-1 and team-2 lists and sorts them by parseTimeKey. Then each non-empty
 * category gets a header item, followed by rows that pair the i-th team-1 event with the i-th
 * team-2 event. The make*Row methods format names and minutes into MoveItem cells, and getView
 * binds those cells to a recycled row layout, hiding every empty text or image.
 */
package com.belmevo.libpro.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevo.libpro.LibProApplication;
import com.belmevo.libpro.R;
import com.belmevo.libpro.controls.PinnedSectionListView;
import com.belmevo.libpro.data.fullgame.v2.FTCardV2;
import com.belmevo.libpro.data.fullgame.v2.FTFullGameV2;
import com.belmevo.libpro.data.fullgame.v2.FTGoalV2;
import com.belmevo.libpro.data.fullgame.v2.FTSubstitutionV2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Pattern;

public class GameInfoAdapter extends ArrayAdapter<MoveItem> implements PinnedSectionListView.PinnedSectionAdapter {

    private Context context;
    /**
     * Both fonts are loaded from assets in the constructor, and only when the application context
     * and its assets exist. Otherwise they stay null and are passed to setTypeface as they are.
     */
    private Typeface font;
    private Typeface boldFont;

    // entidades para os calculos
    private ArrayList<GoalEntry> golsT1;
    /**
     * Filled and sorted by loadEvents. Each T1/T2 pair holds the team-1 and team-2 events of one
     * category, in ascending timeInt order.
     */
    private ArrayList<GoalEntry> golsT2;
    private ArrayList<CardEntry> cartoesT1;
    private ArrayList<CardEntry> cartoesT2;
    private ArrayList<SubstitutionEntry> substituicoesT1;
    private ArrayList<SubstitutionEntry> substituicoesT2;

    // dados
    private FTFullGameV2 fullGame;

    /**
     * timeInt is the sort key from parseTimeKey. It is computed on construction, so a malformed
     * minute (other than added time) throws while the events load.
     */
    private class GoalEntry {
        public String tempo;
        public String playerName;
        public String playerRole;
        public Boolean contra;
        int timeInt = 0;

        public GoalEntry(String aTempo, String aPlayerName, String aPlayerRole, Boolean aContra) {
            tempo = aTempo;
            playerName = aPlayerName;
            playerRole = aPlayerRole;
            contra = aContra;

            timeInt = parseTimeKey(aTempo);
        }
    }

    /**
     * In makeCardRow, vermelho set to true selects the red card image, and false selects the
     * yellow one.
     */
    private class CardEntry {
        public String tempo;
        public String playerName;
        public String playerRole;
        public Boolean vermelho;
        int timeInt = 0;

        public CardEntry(String aTempo, String aPlayerName, String aPlayerRole, Boolean aVermelho) {
            tempo = aTempo;
            playerName = aPlayerName;
            playerRole = aPlayerRole;
            vermelho = aVermelho;

            timeInt = parseTimeKey(aTempo);
        }
    }

    /**
     * makeSubstitutionRow puts playerOut in the first pair of slots and playerIn in the second
     * pair.
     */
    private class SubstitutionEntry {
        public String tempo;
        public String playerIn;
        public String playerOut;
        int timeInt = 0;

        public SubstitutionEntry(String aTempo, String aPlayerIn, String aPlayerOut) {
            tempo = aTempo;
            playerIn = aPlayerIn;
            playerOut = aPlayerOut;

            timeInt = parseTimeKey(aTempo);
        }
    }

    /**
     * resourceId and textViewResourceId are passed only to ArrayAdapter, because getView inflates
     * its own layouts. Items are added before the constructor returns, so a null fullGame, or one
     * with no players, leaves the adapter empty.
     */
    public GameInfoAdapter(Context context, int resourceId, int textViewResourceId, FTFullGameV2 aFullGame) {
        super(context, resourceId, textViewResourceId);
        this.context = context;
        fullGame = aFullGame;

        if ((LibProApplication.appContext != null) && (LibProApplication.appContext.getAssets() != null)) {
            font = Typeface.createFromAsset(LibProApplication.appContext.getAssets(), "Roboto-Light" + ".ttf" );
            boldFont = Typeface.createFromAsset(LibProApplication.appContext.getAssets(), "RobotoCondensed-Regular" + ".ttf" );
        }

        buildItems();
    }

    /**
     * Either argument may be null. That half of the row then stays all null, and getView hides
     * those views. This is how the side of the team with fewer events is padded.
     */
    private MoveItem makeCardRow(CardEntry card1T1, CardEntry card2T2) {
        Drawable cardyellow = context.getResources().getDrawable(R.drawable.cardyellow);
        Drawable cardred = context.getResources().getDrawable(R.drawable.cardred);

        Drawable image1 = null;
        String text1 = null;
        String text1b = null;
        Drawable image2 = null;
        String text2 = null;
        String text2b = null;
        String time1 = null;
        String time2 = null;

        if (card1T1 != null) {
            image1 = (card1T1.vermelho) ? cardred : cardyellow;
            text1 = shortenPlayerName(card1T1.playerName);
            // A role of "-" becomes an empty string, so setTextAndVisibility hides the role text
            // instead of showing a dash.
            text1b = card1T1.playerRole.equals("-") ? "" : card1T1.playerRole;
            time1 = formatMinute(card1T1.tempo, false);
        }

        if (card2T2 != null) {
            image2 = (card2T2.vermelho) ? cardred : cardyellow;
            text2 = shortenPlayerName(card2T2.playerName);
            text2b = card2T2.playerRole.equals("-") ? "" : card2T2.playerRole;
            time2 = formatMinute(card2T2.tempo, false);
        }

        // Goal and card rows fill each side in the same order: image, name, role, an empty slot,
        // the minute, then two empty slots.
        return new MoveItem(MoveItem.MoveType.MOVE_CARD, image1, text1, text1b, null, time1, null, null,
                                                        image2, text2, text2b, null, time2, null, null);
    }

    /**
     * contra set to true shows the own-goal image, and otherwise the regular goal image. Null
     * handling is the same as in makeCardRow.
     */
    private MoveItem makeGoalRow(GoalEntry goal1T1, GoalEntry goal1T2) {
        Drawable goalpro = context.getResources().getDrawable(R.drawable.golpro);
        Drawable goalcontra = context.getResources().getDrawable(R.drawable.golcontra);

        Drawable image1 = null;
        String text1 = null;
        String text1b = null;
        Drawable image2 = null;
        String text2 = null;
        String text2b = null;
        String time1 = null;
        String time2 = null;

        if (goal1T1 != null) {
            image1 = (goal1T1.contra) ? goalcontra : goalpro;
            text1 = shortenPlayerName(goal1T1.playerName);
            text1b = goal1T1.playerRole.equals("-") ? "" : goal1T1.playerRole;
            time1 = formatMinute(goal1T1.tempo, false);
        }

        if (goal1T2 != null) {
            image2 = (goal1T2.contra) ? goalcontra : goalpro;
            text2 = shortenPlayerName(goal1T2.playerName);
            text2b = goal1T2.playerRole.equals("-") ? "" : goal1T2.playerRole;
            time2 = formatMinute(goal1T2.tempo, false);
        }

        return new MoveItem(MoveItem.MoveType.MOVE_GOAL, image1, text1, text1b, null, time1, null, null,
                                                         image2, text2, text2b, null, time2, null, null);
    }

    /**
     * Unlike goal and card rows, each side here uses two images, the out image before the outgoing
     * name and the in image before the incoming name. The minute goes in the last slot of the
     * side. Roles are not shown.
     */
    private MoveItem makeSubstitutionRow(SubstitutionEntry substitutionT1, SubstitutionEntry substitutionT2) {
        Drawable replacein = context.getResources().getDrawable(R.drawable.replacein);
        Drawable replaceout = context.getResources().getDrawable(R.drawable.replaceout);

        Drawable image1a = null;
        String text1a = null;
        Drawable image1b = null;
        String text1b = null;
        String time1 = null;
        Drawable image2a = null;
        String text2a = null;
        Drawable image2b = null;
        String text2b = null;
        String time2 = null;

        if (substitutionT1 != null) {
            image1a = replaceout;
            text1a = shortenPlayerName(substitutionT1.playerOut);
            time1 = formatMinute(substitutionT1.tempo, false);
            image1b = replacein;
            text1b = shortenPlayerName(substitutionT1.playerIn);
        }

        if (substitutionT2 != null) {
            image2a = replaceout;
            text2a = shortenPlayerName(substitutionT2.playerOut);
            time2 = formatMinute(substitutionT2.tempo, false);
            image2b = replacein;
            text2b = shortenPlayerName(substitutionT2.playerIn);
        }

        return new MoveItem(MoveItem.MoveType.MOVE_SUBSTITUTION, image1a, text1a, null, image1b, text1b, null, time1,
                                                                 image2a, text2a, null, image2b, text2b, null, time2);
    }

    /**
     * Rebuilds all six lists from scratch on each call. An event is dropped if the event or its
     * team key is null. A key equal to team1Key goes to team 1, and any other key goes to team 2,
     * even one that matches neither team. For example, team-1 goals at "2T-10" and "1T-30" end up
     * ordered 1T-30 (key 30) before 2T-10 (key 60).
     */
    private void loadEvents() {
        golsT1 = new ArrayList<GoalEntry>();
        golsT2 = new ArrayList<GoalEntry>();

        cartoesT1 = new ArrayList<CardEntry>();
        cartoesT2 = new ArrayList<CardEntry>();

        substituicoesT1 = new ArrayList<SubstitutionEntry>();
        substituicoesT2 = new ArrayList<SubstitutionEntry>();

        // gols
        for (int index = 0; index < fullGame.goals.size(); index++) {
            FTGoalV2 goal = fullGame.goals.get(index);
            if ((goal != null) && (goal.teamKey != null)) {
                GoalEntry goalEntry = new GoalEntry(goal.goalTime, goal.playerName, goal.playerRole, goal.goalType == FTGoalV2.GOAL_TYPE_CONTRA);
                if (goal.teamKey.equals(fullGame.team1Key)) {
                    golsT1.add(goalEntry);
                } else {
                    golsT2.add(goalEntry);
                }
            }
        }

        // cartoes
        for (int index = 0; index < fullGame.cards.size(); index++) {
            FTCardV2 card = fullGame.cards.get(index);
            if ((card != null) && (card.teamKey != null)) {
                CardEntry cardEntry = new CardEntry(card.cardTime, card.playerName, card.playerRole, card.cardType == FTCardV2.CARD_TYPE_RED);
                if (card.teamKey.equals(fullGame.team1Key)) {
                    cartoesT1.add(cardEntry);
                } else {
                    cartoesT2.add(cardEntry);
                }
            }
        }

        // substituicoes
        for (int index = 0; index < fullGame.substitutions.size(); index++) {
            FTSubstitutionV2 substitution = fullGame.substitutions.get(index);
            if ((substitution != null) && (substitution.teamKey != null)) {
                SubstitutionEntry substitutionEntry = new SubstitutionEntry(substitution.substitutionTime, substitution.playerIn, substitution.playerOut);
                if (substitution.teamKey.equals(fullGame.team1Key)) {
                    substituicoesT1.add(substitutionEntry);
                } else {
                    substituicoesT2.add(substitutionEntry);
                }
            }
        }

        // ordenar os eventos

        Comparator<GoalEntry> goalComparator = new Comparator<GoalEntry>() {

            public int compareByTime(GoalEntry obj1, GoalEntry obj2) {
                return obj1.timeInt - obj2.timeInt;
            }

            @Override
            public int compare(GoalEntry obj1, GoalEntry obj2) {
                return compareByTime(obj1, obj2);
            }
        };

        Collections.sort(golsT1, goalComparator);
        Collections.sort(golsT2, goalComparator);

        Comparator<CardEntry> cardComparator = new Comparator<CardEntry>() {

            public int compareByTime(CardEntry obj1, CardEntry obj2) {
                return obj1.timeInt - obj2.timeInt;
            }

            @Override
            public int compare(CardEntry obj1, CardEntry obj2) {
                return compareByTime(obj1, obj2);
            }
        };

        Collections.sort(cartoesT1, cardComparator);
        Collections.sort(cartoesT2, cardComparator);

        Comparator<SubstitutionEntry> substitutionComparator = new Comparator<SubstitutionEntry>() {

            public int compareByTime(SubstitutionEntry obj1, SubstitutionEntry obj2) {
                return obj1.timeInt - obj2.timeInt;
            }

            @Override
            public int compare(SubstitutionEntry obj1, SubstitutionEntry obj2) {
                return compareByTime(obj1, obj2);
            }
        };

        Collections.sort(substituicoesT1, substitutionComparator);
        Collections.sort(substituicoesT2, substitutionComparator);

    }

    /**
     * The name is shortened only when densityDpi is below DENSITY_HIGH and the second
     * space-separated word has at least two characters: "First Second" becomes "First S.". Names
     * with a one-character second word, such as "First S", and every name on denser screens are
     * returned unchanged. A double space gives an empty second segment, which fails the length
     * check.
     */
    private String shortenPlayerName(String playerName) {
        // se o tamanho for pequeno, encurta o nome para a 1a palavra + inicial da 2a

        DisplayMetrics metrics  = context.getResources().getDisplayMetrics();
        if ((metrics != null) && (metrics.densityDpi < DisplayMetrics.DENSITY_HIGH)) {
           if (playerName.contains(" ")) {
               String[] segments = playerName.split(Pattern.quote(" "));
               if ((segments != null) && (segments.length >= 2) && (segments[1].length() >= 2)) {
                   playerName = segments[0] + " " + segments[1].substring(0,1) + ".";
               }
           }
        }

        return playerName;
    }

    /**
     * Splits on "-" and needs exactly two non-empty parts. "1T-23" gives "23' do 1º tempo", or
     * "23' - 1ºT" when repeatHalf is true. Any half other than "1T" is shown as the second half.
     * Added time passes through as text, so "2T-45+2" gives "45+2' do 2º tempo". Anything else,
     * including "1T-45-2", gives "". Every call in this class passes false.
     */
    private String formatMinute(String tempo, Boolean repeatHalf) {
        String[] segments = tempo.split(Pattern.quote("-"));
        if ((segments != null) && (segments.length == 2)) {
            String half = segments[0];
            String time  = segments[1];

            if ((half != null) && (!half.isEmpty()) && (time != null) && (!time.isEmpty())) {
                return repeatHalf ? (time + "\'" + " - " + (half.equals("1T") ? "1\u00baT" : "2\u00baT")) :
                                    (time + "\'" + " do " + (half.equals("1T") ? "1\u00ba tempo" : "2\u00ba tempo"));
            }
        }

        return "";
    }

    /**
     * Sort key: "1T-23" gives 23 and "2T-10" gives 60, since any half other than "1T" adds 50.
     * Added time counts on, so "1T-45+2" gives 47. Malformed input gives 0 and sorts first. Any
     * other non-numeric minute makes parseInt throw NumberFormatException, and a null tempo
     * throws too.
     */
    private int parseTimeKey(String tempo) {
        int timeInt = 0;

        String[] segments = tempo.split(Pattern.quote("-"));
        if ((segments != null) && (segments.length == 2)) {
            String half = segments[0];
            String time = segments[1];

            if ((half != null) && (!half.isEmpty()) && (time != null) && (!time.isEmpty())) {
                // The offset of 50 keeps every second-half key above every first-half key, as long
                // as first-half minute plus added time stays below 50.
                int halfOffset = half.equals("1T") ? 0 : 50;
                String[] minuteParts = time.split(Pattern.quote("+"));
                timeInt = Integer.parseInt(minuteParts[0]) + (minuteParts.length > 1 ? Integer.parseInt(minuteParts[1]) : 0) + halfOffset;
            }
        }

        return timeInt;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only section header items are pinned at the top while the list scrolls.
        return viewType == MoveItem.SECTION;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, headers and event rows. ListView requires every value returned by
        // getItemViewType to be below this count.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type;
    }

    /**
     * Does nothing unless the game has a non-empty players list, even when it has events. Items
     * are appended without clearing the adapter first. listPosition counts every item across all
     * sections, while sectionPosition counts only the sections that were added. For example, with
     * 2 team-1 goals, 1 team-2 goal and some cards, the goal header is list 0, the goal rows are 1
     * and 2, and the card header is list 3 in section 1. With no goals, the cards would be section
     * 0.
     */
    public void buildItems() {
        if ((fullGame != null) && (fullGame.players != null) && (fullGame.players.size() > 0)) {
            loadEvents();

            MoveItem item   = null;
            int idxRow = 0;
            int idxSection  = 0;

            // Gols
            if (((golsT1 != null) && (golsT1.size() > 0)) ||
                ((golsT2 != null) && (golsT2.size() > 0))) {
                int golsT1Count = (golsT1 != null) ? golsT1.size() : 0;
                int golsT2Count = (golsT2 != null) ? golsT2.size() : 0;

                MoveItem goalItem = new MoveItem(context.getString(R.string.game_details_info_section_gols));
                goalItem.sectionPosition = 0;
                goalItem.listPosition = idxRow;
                add(goalItem);
                idxRow++;

                // The row count is the longer team's count, and the shorter team gets null after
                // its last event. For example, 2 goals against 1 gives rows (g1, h1) and (g2,
                // null).
                int numRows = Math.max(golsT1Count, golsT2Count);

                for (int row = 0; row < numRows; row++) {
                    GoalEntry goal1T1 = (golsT1.size() > row) ? golsT1.get(row) : null;
                    GoalEntry goal1T2 = (golsT2.size() > row) ? golsT2.get(row) : null;

                    item = makeGoalRow(goal1T1, goal1T2);
                    item.sectionPosition = 0;
                    item.listPosition = idxRow;
                    add(item);
                    idxRow++;
                }

                // Set to 1 rather than incremented, because the goal section, when present, is
                // always the first.
                idxSection = 1;
            }

            // Cartoes
            if (((cartoesT1 != null) && (cartoesT1.size() > 0)) ||
                ((cartoesT2 != null) && (cartoesT2.size() > 0))) {

                int cartoesT1Count = (cartoesT1 != null) ? cartoesT1.size() : 0;
                int cartoesT2Count = (cartoesT2 != null) ? cartoesT2.size() : 0;

                MoveItem cartoesItem = new MoveItem(context.getString(R.string.game_details_info_section_cartoes));
                cartoesItem.sectionPosition = idxSection;
                cartoesItem.listPosition = idxRow++;
                add(cartoesItem);

                int numRows = Math.max(cartoesT1Count, cartoesT2Count);

                for (int row = 0; row < numRows; row++) {
                    CardEntry card1T1 = (cartoesT1.size() > row) ? cartoesT1.get(row) : null;
                    CardEntry card1T2 = (cartoesT2.size() > row) ? cartoesT2.get(row) : null;

                    item = makeCardRow(card1T1, card1T2);
                    item.sectionPosition = idxSection;
                    item.listPosition = idxRow++;
                    add(item);
                }

                // The next section, substitutions, takes the following index only if cards were
                // actually added.
                idxSection++;
            }

            // Substituicoes
            if (((substituicoesT1 != null) && (substituicoesT1.size() > 0)) ||
                ((substituicoesT2 != null) && (substituicoesT2.size() > 0))) {

                int substituicoesT1Count = (substituicoesT1 != null) ? substituicoesT1.size() : 0;
                int substituicoesT2Count = (substituicoesT2 != null) ? substituicoesT2.size() : 0;

                MoveItem substituicoesItem = new MoveItem(context.getString(R.string.game_details_info_section_substituicoes));
                substituicoesItem.sectionPosition = idxSection;
                substituicoesItem.listPosition = idxRow++;
                add(substituicoesItem);

                int numRows = Math.max(substituicoesT1Count, substituicoesT2Count);

                for (int row = 0; row < numRows; row++) {
                    SubstitutionEntry subst1T1 = (substituicoesT1.size() > row) ? substituicoesT1.get(row) : null;
                    SubstitutionEntry subst1T2 = (substituicoesT2.size() > row) ? substituicoesT2.get(row) : null;

                    item = makeSubstitutionRow(subst1T1, subst1T2);
                    item.sectionPosition = idxSection;
                    item.listPosition = idxRow++;
                    add(item);
                }
            }
        }
    }

    /**
     * Visibility is set both ways on every bind, because recycled rows keep the state of the item
     * they last showed.
     */
    private void setImageVisibility(ImageView image, Drawable imageDrawable) {
        if (imageDrawable == null) {
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null or empty value hides the view. This is how the null slots from the make*Row methods
     * and roles of "-" disappear from a row.
     */
    private void setTextAndVisibility(TextView text, String stringValue, Typeface aFont) {
        text.setTypeface(aFont);
        text.setText(stringValue);
        if ((stringValue == null) || (stringValue.isEmpty())) {
            text.setVisibility(View.GONE);
        } else {
            text.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MoveItem item = getItem(position);

        // tipo 1: cabecalho de secao
        if (item.type == MoveItem.SECTION) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = vi.inflate(R.layout.list_item_gamedetail_info_header, parent, false);
            TextView sectionTitle = (TextView) row.findViewById(R.id.title);
            sectionTitle.setText(item.title.toUpperCase());
            sectionTitle.setTypeface(font);

            return(row);

        } else {
            // ListView passes a convertView only from a row of the same view type, so a non-null
            // view here is always an event-row layout.
            View row = convertView;
            if (row == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = vi.inflate(R.layout.list_item_gamedetail_info, parent, false);
            }

            TextView lt1 = (TextView) row.findViewById(R.id.textLeftUp1);
            TextView lt2 = (TextView) row.findViewById(R.id.textLeftUp2);
            TextView lt3 = (TextView) row.findViewById(R.id.textLeftDown1);
            TextView lt4 = (TextView) row.findViewById(R.id.textLeftDown2);
            TextView lt5 = (TextView) row.findViewById(R.id.textLeftBottom);
            TextView rt1 = (TextView) row.findViewById(R.id.textRightUp1);
            TextView rt2 = (TextView) row.findViewById(R.id.textRightUp2);
            TextView rt3 = (TextView) row.findViewById(R.id.textRightDown1);
            TextView rt4 = (TextView) row.findViewById(R.id.textRightDown2);
            TextView rt5 = (TextView) row.findViewById(R.id.textRightBottom);
            ImageView li1 = (ImageView) row.findViewById(R.id.imageLeftUp);
            ImageView li2 = (ImageView) row.findViewById(R.id.imageLeftDown);
            ImageView ri1 = (ImageView) row.findViewById(R.id.imageRightUp);
            ImageView ri2 = (ImageView) row.findViewById(R.id.imageRightDown);

            // aplica fontes e valores
            setTextAndVisibility(lt1, item.textLeftUp1, boldFont);
            setTextAndVisibility(lt2, item.textLeftUp2, font);
            setTextAndVisibility(lt3, item.textLeftDown1, ((item.isSubstitution()) ? boldFont : font));
            setTextAndVisibility(lt4, item.textLeftDown2, font);
            setTextAndVisibility(lt5, item.textLeftBottom, font);
            setTextAndVisibility(rt1, item.textRightUp1, boldFont);
            setTextAndVisibility(rt2, item.textRightUp2, font);
            setTextAndVisibility(rt3, item.textRightDown1, ((item.isSubstitution()) ? boldFont : font));
            setTextAndVisibility(rt4, item.textRightDown2, font);
            setTextAndVisibility(rt5, item.textRightBottom, font);

            li1.setImageDrawable(item.imageLeftUp);
            li2.setImageDrawable(item.imageLeftDown);
            ri1.setImageDrawable(item.imageRightUp);
            ri2.setImageDrawable(item.imageRightDown);

            setImageVisibility(li1, item.imageLeftUp);
            setImageVisibility(li2, item.imageLeftDown);
            setImageVisibility(ri1, item.imageRightUp);
            setImageVisibility(ri2, item.imageRightDown);

            // adiciona o position como tag
            row.setTag("" + position);

            return row;
        }
    }
}
