/*
 * One row of a classification table, holding team identity, integer counters and display strings.
 * getCorrectTeamName returns name unless it is null or empty, in which case it returns
 * teamHtmlName.
 */
package com.belmevo.libpro.data;

public class FTTeamClassification {
	
	public String teamHtmlName;
	public String teamKey;
	
	public int position;
	public int pontos;
	public String name;
	public String group;
	public int jogos;
	public int vitorias;
	public int empates;
	public int derrotas;
	public int golsPro;
	public int golsContra;
	public int saldoGols;
	public String porcentagem;
	public String classificationTeamColor;
	public String positionsChanged;
	public String extraData;
	
	public String statusColor;
	
	public String getCorrectTeamName(){
		String teamName;
		if (name == null || (name != null && name.isEmpty())) {
			teamName = teamHtmlName;
		}
		else {
			teamName = name;
		}
		return teamName;
	}
}
