/*
 * Turns one FTFullGameV2 into the flat row list of a two-column line-up screen for a
 * PinnedSectionListView, with team 1 on the left and the other team on the right. The constructor
 * stores the game and calls buildItems. buildItems first runs groupPlayers to split the players
 * into six lists by type and team. It then appends a header row and its paired rows for each of up
 * to four sections: formation, tecnico, titulares and reservas. getView draws header rows and
 * paired rows from two layouts, and getItemViewType keeps the two kinds apart.
 */
package com.belmevo.libpro.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belmevo.libpro.LibProApplication;
import com.belmevo.libpro.R;
import com.belmevo.libpro.controls.PinnedSectionListView;
import com.belmevo.libpro.data.fullgame.v2.FTFullGameV2;
import com.belmevo.libpro.data.fullgame.v2.FTPlayerV2;

import java.util.ArrayList;

/**
 * The raw ArrayAdapter holds only PlayerListItem objects, and getItemViewType and getView cast
 * each item back to that type.
 */
public class GameDetailPlayersAdapter extends ArrayAdapter implements PinnedSectionListView.PinnedSectionAdapter {
    private FTFullGameV2 fullGame;
    private Context context;
    private Typeface font;
    private Typeface boldFont;

    /**
     * Filled by groupPlayers. Each pair holds team 1 entries in the first list and entries for
     * every other team key in the second.
     */
    private ArrayList<FTPlayerV2> tecnico1;
    private ArrayList<FTPlayerV2> tecnico2;

    private ArrayList<FTPlayerV2> titulares1;
    private ArrayList<FTPlayerV2> titulares2;

    private ArrayList<FTPlayerV2> reservas1;
    private ArrayList<FTPlayerV2> reservas2;

    /**
     * Rebuilds the six lists from scratch on each call, so calling it twice does not duplicate
     * entries. A player counts as team 1 only when teamKey equals team1Key, and any other key, not
     * just team2Key, lands in the second list. Players whose type matches none of the three
     * constants are dropped.
     */
    private void groupPlayers() {
        tecnico1 = new ArrayList<FTPlayerV2>();
        tecnico2 = new ArrayList<FTPlayerV2>();

        titulares1 = new ArrayList<FTPlayerV2>();
        titulares2 = new ArrayList<FTPlayerV2>();

        reservas1 = new ArrayList<FTPlayerV2>();
        reservas2 = new ArrayList<FTPlayerV2>();

        // player types: 0 = starter, 1 = reserve, 2 = coach
        for (int i=0;i<fullGame.players.size();i++) {
            FTPlayerV2 player = fullGame.players.get(i);
            if (player.playerType == FTPlayerV2.PLAYER_TYPE_TECNICO) {
                if (player.teamKey.equals(fullGame.team1Key)) {
                    tecnico1.add(player);
                }
                else {
                    tecnico2.add(player);
                }
            }
            else if (player.playerType == FTPlayerV2.PLAYER_TYPE_PLAYER) {
                if (player.teamKey.equals(fullGame.team1Key)) {
                    titulares1.add(player);
                }
                else {
                    titulares2.add(player);
                }
            }
            else if (player.playerType == FTPlayerV2.PLAYER_TYPE_RESERVA) {
                if (player.teamKey.equals(fullGame.team1Key)) {
                    reservas1.add(player);
                }
                else {
                    reservas2.add(player);
                }
            }
        }
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == PlayerListItem.SECTION;
    }

    /**
     * Appends rows without clearing the adapter first, so a second call would add a second copy of
     * every section. Nothing is built when the game is null or its player list is null or empty.
     * listPosition counts every added row, while sectionPosition is shared by a header and its
     * rows and advances once per section.
     */
    public void buildItems() {
        if (fullGame == null) return;
        if (fullGame.players == null || fullGame.players.size() <= 0) return;

        groupPlayers();

        int listPosition = 0;
        int sectionPosition = 0;

        //Build Formations
        if (fullGame.team1Formation != null && !fullGame.team1Formation.isEmpty() && !fullGame.team1Formation.equals("-") && fullGame.team2Formation != null && !fullGame.team2Formation.isEmpty() && !fullGame.team2Formation.equals("-")) {
            PlayerListItem formationSectionItem = new PlayerListItem(context.getString(R.string.game_details_players_section_formation));
            formationSectionItem.sectionPosition = sectionPosition;
            formationSectionItem.listPosition = listPosition++;
            add(formationSectionItem);

            PlayerListItem formationItem = new PlayerListItem(fullGame.team1Formation, "", fullGame.team2Formation, "");
            formationItem.sectionPosition = sectionPosition++;
            formationItem.listPosition = listPosition++;
            add(formationItem);
        }

        //Build técnicos
        if (tecnico1 != null && tecnico2 != null && tecnico1.size()>0 && tecnico2.size()>0) {
            PlayerListItem tecnicoSectionItem = new PlayerListItem(context.getString(R.string.game_details_players_section_tecnicos));
            tecnicoSectionItem.sectionPosition = sectionPosition;
            tecnicoSectionItem.listPosition = listPosition++;
            add(tecnicoSectionItem);

            FTPlayerV2 team1Player = tecnico1.get(0);
            FTPlayerV2 team2Player = tecnico2.get(0);
            PlayerListItem tecnicoItem = new PlayerListItem(team1Player.name, "", team2Player.name, "");
            tecnicoItem.sectionPosition = sectionPosition++;
            tecnicoItem.listPosition = listPosition++;
            add(tecnicoItem);
        }

        //Titulares
        if (titulares1 != null && titulares2 != null && titulares1.size()>0 && titulares2.size()>0) {
            PlayerListItem titularesSectionItem = new PlayerListItem(context.getString(R.string.game_details_players_section_titulares));
            titularesSectionItem.sectionPosition = sectionPosition;
            titularesSectionItem.listPosition = listPosition++;
            add(titularesSectionItem);

            int maxPlayers = Math.max(titulares1.size(), titulares2.size());
            for (int i=0;i<maxPlayers;i++) {
                FTPlayerV2 team1Player = null;
                FTPlayerV2 team2Player = null;

                if (titulares1 != null && titulares1.size()>i) {
                    team1Player = titulares1.get(i);
                }

                if (titulares2 != null && titulares2.size()>i) {
                    team2Player = titulares2.get(i);
                }

                String titulares1NameString  = team1Player == null ? "" : team1Player.name;
                // A role of "-" is shown as empty text, while a null role is passed through
                // unchanged.
                String titulares1RoleString  = team1Player == null ? "" : (team1Player.role != null && team1Player.role.equals("-") ? "" : team1Player.role);
                String titulares2NameString  = team2Player == null ? "" : team2Player.name;
                String titulares2RoleString  = team2Player == null ? "" : (team2Player.role != null && team2Player.role.equals("-") ? "" : team2Player.role);

                PlayerListItem titularesItem = new PlayerListItem(titulares1NameString, titulares1RoleString, titulares2NameString, titulares2RoleString);
                titularesItem.sectionPosition = sectionPosition;
                titularesItem.listPosition = listPosition++;
                add(titularesItem);
            }
            // Advanced only after the loop, so every row of this section shares the header's
            // sectionPosition.
            sectionPosition++;
        }

        //Suplentes
        if (reservas1 != null && reservas2 != null && reservas1.size()>0 && reservas2.size()>0) {
            PlayerListItem reservasSectionItem = new PlayerListItem(context.getString(R.string.game_details_players_section_reservas));
            reservasSectionItem.sectionPosition = sectionPosition;
            reservasSectionItem.listPosition = listPosition++;
            add(reservasSectionItem);

            int maxPlayers = Math.max(reservas1.size(), reservas2.size());
            for (int i=0;i<maxPlayers;i++) {
                FTPlayerV2 team1Player = null;
                FTPlayerV2 team2Player = null;

                if (reservas1 != null && reservas1.size()>i) {
                    team1Player = reservas1.get(i);
                }

                if (reservas2 != null && reservas2.size()>i) {
                    team2Player = reservas2.get(i);
                }

                String reservas1NameString  = team1Player == null ? "" : team1Player.name;
                String reservas1RoleString  = team1Player == null ? "" : (team1Player.role != null && team1Player.role.equals("-") ? "" : team1Player.role);
                String reservas2NameString  = team2Player == null ? "" : team2Player.name;
                String reservas2RoleString  = team2Player == null ? "" : (team2Player.role != null && team2Player.role.equals("-") ? "" : team2Player.role);

                PlayerListItem reservasItem = new PlayerListItem(reservas1NameString, reservas1RoleString, reservas2NameString, reservas2RoleString);
                reservasItem.sectionPosition = sectionPosition;
                reservasItem.listPosition = listPosition++;
                add(reservasItem);
            }
        }
    }

    public GameDetailPlayersAdapter(Context context, int resource,
                                    int textViewResourceId, FTFullGameV2 fullGame) {
        super(context, resource, textViewResourceId);
        this.context = context;
        this.fullGame = fullGame;
        // Typefaces are loaded from the application's assets once per adapter and reused for every
        // row.
        this.font = Typeface.createFromAsset(LibProApplication.appContext.getAssets(), "Roboto-Light.ttf");
        this.boldFont = Typeface.createFromAsset(LibProApplication.appContext.getAssets(), "RobotoCondensed-Regular.ttf");

        // Rows are built here, so the adapter is full as soon as it is constructed.
        buildItems();
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, matching the PlayerListItem constants ITEM = 0 and SECTION = 1, which
        // ListView uses to keep recycled views of each kind apart.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        PlayerListItem i = (PlayerListItem) getItem(position);
        return i.type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlayerListItem item = (PlayerListItem) getItem(position);

        // Header rows are inflated fresh on every call and never reuse convertView.
        if(item.type == PlayerListItem.SECTION){
            View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.list_item_gamedetail_players_header, parent, false);

            TextView title = (TextView)view.findViewById(R.id.title);
            title.setText(item.title.toUpperCase());
            title.setTypeface(font);

            return view;
        }
        else {
            // ListView hands back only a convertView of the same view type, so a reused view here
            // is a player-row layout.
            if (convertView == null) {
                convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.list_item_gamedetail_players, parent, false);
            }

            TextView left1TextView = (TextView) convertView.findViewById(R.id.left1);
            TextView left2TextView = (TextView) convertView.findViewById(R.id.left2);
            TextView right1TextView = (TextView) convertView.findViewById(R.id.right1);
            TextView right2TextView = (TextView) convertView.findViewById(R.id.right2);

            // Name fields (left1, right1) use the condensed font, and role fields use the light
            // one.
            left1TextView.setTypeface(boldFont);
            left2TextView.setTypeface(font);

            right1TextView.setTypeface(boldFont);
            right2TextView.setTypeface(font);

            left1TextView.setText(item.left1);
            left2TextView.setText(item.left2);

            right1TextView.setText(item.right1);
            right2TextView.setText(item.right2);

            convertView.setTag("" + position);

            return convertView;
        }
    }

}
