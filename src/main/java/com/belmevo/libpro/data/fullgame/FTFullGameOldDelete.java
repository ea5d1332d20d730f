/*
 * Plain data holder for a game's team keys, round, formations, player list and two URL strings,
 * with no behaviour.
 */
package com.belmevo.libpro.data.fullgame;

import java.util.ArrayList;

public class FTFullGameOldDelete {
    public String team1Key;
    public String team2Key;
    public int round;
    public String team1Formation;
    public String team2Formation;

    public ArrayList<FTFullPlayerOldDelete> players;

    public String realTimeUrl;
    public String gameUrl;

}
