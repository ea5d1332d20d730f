/*
 * Row model for the games list: either a section header carrying a title or a game row carrying
 * one FTGame.
 */
package com.belmevo.libpro.adapters;

import com.belmevo.libpro.data.FTGame;

public class GameListItem {

    public static final int ITEM    = 0;
    public static final int SECTION = 1;

    /**
     * GamesAdapter returns this as the view type, so it stays 0 or 1.
     */
    public final int type;

    public String title;

    public FTGame game;

    public int sectionPosition;
    public int listPosition;

    public GameListItem(String sectionMessage) {
        type = SECTION;
        title = sectionMessage;
    }

    public GameListItem(FTGame g) {
        type = ITEM;
        this.title = "";
        this.game = g;
    }

}
