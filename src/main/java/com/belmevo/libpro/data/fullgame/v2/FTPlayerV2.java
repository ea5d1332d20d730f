/*
 * Public-field record of one person listed for a game; playerType is an int from 0 to 3 named by
 * the PLAYER_TYPE_ constants, and nothing here enforces that range.
 */
package com.belmevo.libpro.data.fullgame.v2;

public class FTPlayerV2 {

    public static final int PLAYER_TYPE_PLAYER = 0;
    public static final int PLAYER_TYPE_RESERVA = 1;
    public static final int PLAYER_TYPE_TECNICO = 2;
    public static final int PLAYER_TYPE_ARBITRO = 3;

    public String name;
    public String role;
    public String teamKey;
    public int playerType;
    public String extra;
}
