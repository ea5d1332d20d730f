/*
 * Public-field record of one card; cardType is an int, with CARD_TYPE_YELLOW as 0 and
 * CARD_TYPE_RED as 1.
 */
package com.belmevo.libpro.data.fullgame.v2;

public class FTCardV2 {

    public static final int CARD_TYPE_YELLOW = 0;
    public static final int CARD_TYPE_RED = 1;

    public String playerName;
    public String playerRole;
    public String teamKey;
    public int cardType;
    public  String cardTime;
}
