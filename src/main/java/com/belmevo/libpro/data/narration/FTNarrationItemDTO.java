/*
 * Holds one narration entry parsed by Gson from JSON, with every value kept as a string. Its
 * natural ordering sorts entries by match period, then by the moment turned into milliseconds,
 * then by id, so a sorted list reads in play order. getperiodoOrder and getMomentoInMIlis feed
 * that ordering and throw on null or malformed values, so compareTo needs periodo, momento and id
 * present. equals and hashCode use all twelve fields instead.
 */
package com.belmevo.libpro.data.narration;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class FTNarrationItemDTO implements Comparable<FTNarrationItemDTO> {

    @SerializedName("Id")
    private String id;

    @SerializedName("Idpartida")
    private String idpartida;

    @SerializedName("IdEquipe")
    private String idEquipe;

    @SerializedName("NomeEquipe")
    private String nomeEquipe;

    @SerializedName("IdJogador")
    private String idJogador;

    @SerializedName("NomeJogador")
    private String nomeJogador;

    /**
     * Matched as text against the labels in getperiodoOrder, so only an exact match, accents and
     * capitals included, gets a rank other than -1.
     */
    @SerializedName("Periodo")
    private String periodo;

    /**
     * Read by getMomentoInMIlis as at least two colon-separated integers, such as "01:30".
     */
    @SerializedName("Momento")
    private String momento;

    @SerializedName("Descricao")
    private String descricao;

    @SerializedName("AcaoImportante")
    private String acaoImportante;

    @SerializedName("IdSubstituto")
    private String idSubstituto;

    @SerializedName("NomeSubstituto")
    private String nomeSubstituto;


    /**
     * Gson can build instances through this no-argument constructor and then set the fields by
     * reflection.
     */
    public FTNarrationItemDTO() {
    }

    /**
     * Stores all twelve values as given; null is accepted here, but a null periodo, momento or id
     * later makes compareTo throw.
     */
    public FTNarrationItemDTO(String id, String idpartida, String idEquipe,
                           String nomeEquipe, String idJogador, String nomeJogador,
                           String periodo, String momento, String descricao,
                           String acaoImportante, String idSubstituto, String nomeSubstituto) {

        this.id = id;
        this.idpartida = idpartida;
        this.idEquipe = idEquipe;
        this.nomeEquipe = nomeEquipe;
        this.idJogador = idJogador;
        this.nomeJogador = nomeJogador;
        this.periodo = periodo;
        this.momento = momento;
        this.descricao = descricao;
        this.acaoImportante = acaoImportante;
        this.idSubstituto = idSubstituto;
        this.nomeSubstituto = nomeSubstituto;

    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdpartida() {
        return idpartida;
    }

    public void setIdpartida(String idpartida) {
        this.idpartida = idpartida;
    }

    public String getIdEquipe() {
        return idEquipe;
    }

    public void setIdEquipe(String idEquipe) {
        this.idEquipe = idEquipe;
    }

    public String getNomeEquipe() {
        return nomeEquipe;
    }

    public void setNomeEquipe(String nomeEquipe) {
        this.nomeEquipe = nomeEquipe;
    }

    public String getIdJogador() {
        return idJogador;
    }

    public void setIdJogador(String idJogador) {
        this.idJogador = idJogador;
    }

    public String getNomeJogador() {
        return nomeJogador;
    }

    public void setNomeJogador(String nomeJogador) {
        this.nomeJogador = nomeJogador;
    }

    public String getPeriodo() {
        return periodo;
    }

    public void setPeriodo(String periodo) {
        this.periodo = periodo;
    }

    public String getMomento() {
        return momento;
    }

    public void setMomento(String momento) {
        this.momento = momento;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getAcaoImportante() {
        return acaoImportante;
    }

    public void setAcaoImportante(String acaoImportante) {
        this.acaoImportante = acaoImportante;
    }

    public String getIdSubstituto() {
        return idSubstituto;
    }

    public void setIdSubstituto(String idSubstituto) {
        this.idSubstituto = idSubstituto;
    }

    public String getNomeSubstituto() {
        return nomeSubstituto;
    }

    public void setNomeSubstituto(String nomeSubstituto) {
        this.nomeSubstituto = nomeSubstituto;
    }

    /**
     * Compares in three stages and stops at the first that differs; a "Segundo tempo" entry (rank
     * 3) sorts after a "Primeiro tempo" one (rank 1) whatever their moments. It returns 0 when
     * rank, moment and id match even if other fields differ, while equals checks every field, so a
     * sorted set keeps only one of such entries.
     */
    @Override
    public int compareTo(@NonNull FTNarrationItemDTO o) {

        int periodoComparation = getperiodoOrder().compareTo(o.getperiodoOrder());
        if (periodoComparation != 0) {
            return periodoComparation;
        }

        // Moments compare as millisecond totals, not text, so "10:05" (36300000) sorts after
        // "9:59" (35940000) even though the string "10:05" is smaller.
        int momentoComparation =  getMomentoInMIlis().compareTo(o.getMomentoInMIlis());
        if (momentoComparation != 0) {
            return momentoComparation;
        }

        // The final tie-break compares ids as plain strings, so "10" sorts before "9".
        return getId().compareTo(o.getId());
    }


    /**
     * Maps each fixed period label to a rank from 0 to 11 in the listed order, so the three labels
     * after "Partida encerrada" rank highest.
     */
    public Integer getperiodoOrder() {

        // A switch on a null String throws NullPointerException, so a missing periodo fails here
        // rather than reaching default.
        switch (periodo) {
            case "Partida não iniciada":
                return 0;

            case "Primeiro tempo":
                return 1;

            case "Intervalo 1":
                return 2;

            case "Segundo tempo":
                return 3;

            case "Intervalo 2":
                return 4;

            case "Prorrogação 1":
                return 5;

            case "Intervalo 3":
                return 6;

            case "Prorrogação 2":
                return 7;

            case "Disputa de Pênaltis":
                return 8;

            case "Partida encerrada":
                return 9;

            case "Partida interrompida":
                return 10;

            case "Partida cancelada":
                return 11;

            // Any other label gets -1 and so sorts before every known period.
            default:
                return -1;
        }
    }


    /**
     * Treats the part before the first colon as hours and the next part as minutes; anything after
     * a second colon is ignored. For "01:30:45" this gives 1 × 3600000 + 30 × 60000 = 5400000.
     */
    public Long getMomentoInMIlis() {
        Integer horas = Integer.valueOf(getMomento().split(":")[0]);
        // No colon makes the [1] index throw ArrayIndexOutOfBoundsException, a non-numeric part
        // throws NumberFormatException, and a null momento throws NullPointerException.
        Integer minutos = Integer.valueOf(getMomento().split(":")[1]);
        return Long.valueOf(horas * 3600000) + Long.valueOf(minutos * 60000);
    }

    /**
     * Two entries are equal only when all twelve fields match, each compared null-safely.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so a subclass instance never equals a plain
        // FTNarrationItemDTO.
        if (o == null || getClass() != o.getClass()) return false;

        FTNarrationItemDTO that = (FTNarrationItemDTO) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (idpartida != null ? !idpartida.equals(that.idpartida) : that.idpartida != null)
            return false;
        if (idEquipe != null ? !idEquipe.equals(that.idEquipe) : that.idEquipe != null)
            return false;
        if (nomeEquipe != null ? !nomeEquipe.equals(that.nomeEquipe) : that.nomeEquipe != null)
            return false;
        if (idJogador != null ? !idJogador.equals(that.idJogador) : that.idJogador != null)
            return false;
        if (nomeJogador != null ? !nomeJogador.equals(that.nomeJogador) : that.nomeJogador != null)
            return false;
        if (periodo != null ? !periodo.equals(that.periodo) : that.periodo != null) return false;
        if (momento != null ? !momento.equals(that.momento) : that.momento != null) return false;
        if (descricao != null ? !descricao.equals(that.descricao) : that.descricao != null)
            return false;
        if (acaoImportante != null ? !acaoImportante.equals(that.acaoImportante) : that.acaoImportante != null)
            return false;
        if (idSubstituto != null ? !idSubstituto.equals(that.idSubstituto) : that.idSubstituto != null)
            return false;
        return nomeSubstituto != null ? nomeSubstituto.equals(that.nomeSubstituto) : that.nomeSubstituto == null;
    }

    /**
     * Combines the same twelve fields as equals with the multiplier 31, taking 0 for a null field,
     * so equal entries always share a hash code.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (idpartida != null ? idpartida.hashCode() : 0);
        result = 31 * result + (idEquipe != null ? idEquipe.hashCode() : 0);
        result = 31 * result + (nomeEquipe != null ? nomeEquipe.hashCode() : 0);
        result = 31 * result + (idJogador != null ? idJogador.hashCode() : 0);
        result = 31 * result + (nomeJogador != null ? nomeJogador.hashCode() : 0);
        result = 31 * result + (periodo != null ? periodo.hashCode() : 0);
        result = 31 * result + (momento != null ? momento.hashCode() : 0);
        result = 31 * result + (descricao != null ? descricao.hashCode() : 0);
        result = 31 * result + (acaoImportante != null ? acaoImportante.hashCode() : 0);
        result = 31 * result + (idSubstituto != null ? idSubstituto.hashCode() : 0);
        result = 31 * result + (nomeSubstituto != null ? nomeSubstituto.hashCode() : 0);
        return result;
    }
}
