/*
 * Holds one top scorer's goal count, player details and team reference.
 */
package com.belmevo.libpro.data;

public class FTTopScorerData {

	public int numberOfGoals;
	public String teamNameFromHtml;
	public String teamKey;
	public FTTeam team;
	public String name;
	public String playerType;
	public String position;
	public String photo;

}
