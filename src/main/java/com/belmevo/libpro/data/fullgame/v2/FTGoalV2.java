/*
 * Public-field record of one goal; goalType is an int, GOAL_TYPE_NORMAL being 0 and
 * GOAL_TYPE_CONTRA 1.
 */
package com.belmevo.libpro.data.fullgame.v2;

public class FTGoalV2 {

    public static final int GOAL_TYPE_NORMAL = 0;
    public static final int GOAL_TYPE_CONTRA = 1;

    public String playerName;
    public String playerRole;
    public String goalTime;
    public String teamKey;
    public int goalType;
}
