/*
 * Holds one parsed narration payload: Gson fills the list of FTNarrationItemDTO under "Narracoes"
 * and five strings under the other @SerializedName keys. toString turns the object back into JSON
 * through a new Gson, using those same keys.
 */
package com.belmevo.libpro.data.narration;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FTNarrationResponseDTO {

    /**
     * Stays null when the payload has no "Narracoes" key; the list keeps the order the items had
     * in the JSON.
     */
    @SerializedName("Narracoes")
    private List<FTNarrationItemDTO> narracoes = null;

    /**
     * Scores are kept as strings exactly as received; nothing here parses them.
     */
    @SerializedName("PlacarMandante")
    private String placarMandante;

    @SerializedName("PlacarVisitante")
    private String placarVisitante;

    @SerializedName("PlacarPenaltisMandante")
    private String placarPenaltisMandante;

    @SerializedName("PlacarPenaltisVisitante")
    private String placarPenaltisVisitante;

    @SerializedName("PeriodoAtual")
    private String periodoAtual;


    /**
     * No-argument constructor Gson can use before setting the fields by reflection.
     */
    public FTNarrationResponseDTO() {

    }

    /**
     * Stores the list reference as given, so later changes to the caller's list show here.
     */
    public FTNarrationResponseDTO(List<FTNarrationItemDTO> narracoes, String placarMandante, String placarVisitante, String placarPenaltisMandante, String placarPenaltisVisitante, String periodoAtual) {
        this.narracoes = narracoes;
        this.placarMandante = placarMandante;
        this.placarVisitante = placarVisitante;
        this.placarPenaltisMandante = placarPenaltisMandante;
        this.placarPenaltisVisitante = placarPenaltisVisitante;
        this.periodoAtual = periodoAtual;
    }

    public List<FTNarrationItemDTO> getNarracoes() {
        return narracoes;
    }

    public void setNarracoes(List<FTNarrationItemDTO> narracoes) {
        this.narracoes = narracoes;
    }

    public String getPlacarMandante() {
        return placarMandante;
    }

    public void setPlacarMandante(String placarMandante) {
        this.placarMandante = placarMandante;
    }

    public String getPlacarVisitante() {
        return placarVisitante;
    }

    public void setPlacarVisitante(String placarVisitante) {
        this.placarVisitante = placarVisitante;
    }

    public String getPlacarPenaltisMandante() {
        return placarPenaltisMandante;
    }

    public void setPlacarPenaltisMandante(String placarPenaltisMandante) {
        this.placarPenaltisMandante = placarPenaltisMandante;
    }

    public String getPlacarPenaltisVisitante() {
        return placarPenaltisVisitante;
    }

    public void setPlacarPenaltisVisitante(String placarPenaltisVisitante) {
        this.placarPenaltisVisitante = placarPenaltisVisitante;
    }

    public String getPeriodoAtual() {
        return periodoAtual;
    }

    public void setPeriodoAtual(String periodoAtual) {
        this.periodoAtual = periodoAtual;
    }

    /**
     * A new Gson is built on each call; with Gson's defaults, null fields are left out of the
     * output, and nested items use their own serialized names.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
