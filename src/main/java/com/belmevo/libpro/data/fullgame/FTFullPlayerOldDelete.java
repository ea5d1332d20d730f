/*
 * Plain data holder for one person in a game; every field except playerType is a free-form string.
 */
package com.belmevo.libpro.data.fullgame;

public class FTFullPlayerOldDelete {
    /**
     * The four type codes run from 0 to 3; nothing here checks that playerType holds one of them.
     */
    public static final int PLAYER_TYPE_PLAYER = 0;
    public static final int PLAYER_TYPE_RESERVA = 1;
    public static final int PLAYER_TYPE_TECNICO = 2;
    public static final int PLAYER_TYPE_ARBITRO = 3;

    public int playerType;
    public String teamKey;
    public String name;
    public String position;
    public String golsPro;
    public String golsContra;
    public String yellowCards;
    public String redCards;
    public String replacedTime;
    public String replacedByWho;
    public String extras;
}
