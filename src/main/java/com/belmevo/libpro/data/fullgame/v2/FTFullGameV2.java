/*
 * Public-field record of one full game: referee, round, both team keys with their formations, and
 * lists of FT*V2 players, cards, goals and substitutions, which stay null until assigned.
 */
package com.belmevo.libpro.data.fullgame.v2;

import java.util.ArrayList;

public class FTFullGameV2 {

    public String referee;
    public String extra;
    public String transmission;

    public int round;

    public String team1Key;
    public String team1Formation;

    public String team2Key;
    public String team2Formation;

    public String bestMomentsUrl;

    public ArrayList<FTPlayerV2> players;
    public ArrayList<FTCardV2> cards;
    public ArrayList<FTGoalV2> goals;
    public ArrayList<FTSubstitutionV2> substitutions;

}
