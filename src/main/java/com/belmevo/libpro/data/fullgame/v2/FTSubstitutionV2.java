/*
 * Public-field record of one substitution, all four fields plain strings.
 */
package com.belmevo.libpro.data.fullgame.v2;

public class FTSubstitutionV2 {

    public String playerOut;
    public String playerIn;
    public String substitutionTime;
    public String teamKey;
}
