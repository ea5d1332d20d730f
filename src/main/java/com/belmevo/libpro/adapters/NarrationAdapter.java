/*
 * Binds a list of narration entries to a RecyclerView timeline, one row per entry with a minute,
 * an optional highlighted action, a description and an icon. The adapter loads three fonts in
 * onCreateViewHolder before building each holder, and the holder constructor reads those adapter
 * fields, so that order must stay. Binding runs from onBindViewHolder to bindItem to the holder's
 * bind, which sets visibility, text, icon, spacers and alternating row colours from the entry and
 * its position.
 */
package com.belmevo.libpro.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmevo.libpro.R;
import com.belmevo.libpro.data.narration.FTNarrationItemDTO;

import java.util.List;

public class NarrationAdapter extends RecyclerView.Adapter {

    /**
     * Inner, not static, because it reads the adapter's font fields and item count.
     */
    public class NarrationViewHolder extends RecyclerView.ViewHolder {
        private TextView timeTV;
        private TextView importantActionTV;
        private TextView descriptionTV;
        private ImageView iconIV;
        private ImageView iconBG;
        private View spacerTop;
        private View spacerBottom;
        private LinearLayout parentLayout;

        public NarrationViewHolder(View itemView) {
            super(itemView);
            timeTV              = (TextView)itemView.findViewById(R.id.time_tv);
            importantActionTV   = (TextView)itemView.findViewById(R.id.important_action_tv);
            descriptionTV       = (TextView)itemView.findViewById(R.id.description_tv);
            iconIV              = (ImageView)itemView.findViewById(R.id.icon_iv);
            iconBG              = (ImageView)itemView.findViewById(R.id.icon_bg);
            spacerTop           = itemView.findViewById(R.id.vertical_spacer_top);
            spacerBottom        = itemView.findViewById(R.id.vertical_spacer_bottom);
            parentLayout        = (LinearLayout)itemView.findViewById(R.id.list_item_parent);

            // These fields are only set once onCreateViewHolder has loaded them, which it does
            // just before calling this constructor.
            timeTV.setTypeface(boldFont);
            importantActionTV.setTypeface(boldCondensed);
            descriptionTV.setTypeface(lightFont);
        }

        /**
         * Maps an action name to a drawable by exact, case-sensitive match; null and any unlisted
         * name fall back to the filled circle, and several names share one icon.
         */
        private int getActionIcon(String actionName) {
            if (actionName == null) {
                return R.drawable.narration_circle_filled;
            }
            switch (actionName) {
                case "Intervalo":
                    return R.drawable.narration_interval;

                case "Come\u00e7o de jogo":
                case "Come\u00e7o do segundo tempo":
                case "Fim de jogo":
                    return R.drawable.narration_whistle;

                case "Impedimento":
                    return R.drawable.narration_flag;

                case "Atendimento m\u00e9dico":
                    return R.drawable.narration_ambulance;

                case "Defesa do goleiro":
                    return R.drawable.narration_goalkeeper;

                case "Blecaute":
                    return R.drawable.narration_blackout;

                case "Cart\u00e3o vermelho":
                    return R.drawable.narration_red_card;

                case "Gol Contra":
                    return R.drawable.golcontra;

                case "Gol":
                case "P\u00eanalti Convertido":
                    return R.drawable.golpro;

                case "Chuva":
                    return R.drawable.narration_rain;

                case "Falta":
                    return R.drawable.narration_foul;

                case "Cart\u00e3o amarelo":
                    return R.drawable.narration_yellow_card;

                case "P\u00eanalti":
                    return R.drawable.narration_penalty;

                case "Substitui\u00e7\u00e3o":
                    return R.drawable.narration_replacement;

                case "Briga em campo":
                    return R.drawable.narration_fight;

                case "P\u00eanalti Perdido":
                    return R.drawable.narration_missed_penalty;

                default:
                    return R.drawable.narration_circle_filled;
            }
        }

        private void bind(FTNarrationItemDTO narrationItemDTO, int position) {
            // Keeps only the part before the first colon, so a moment of 37:12 shows as 37'; a
            // leading 00 hides the minute instead.
            String timeStr = narrationItemDTO.getMomento().split(":")[0];
            if (timeStr.equals("00")) {
                // INVISIBLE rather than GONE keeps the time slot's space in the layout.
                timeTV.setVisibility(View.INVISIBLE);
            }
            else {
                timeTV.setVisibility(View.VISIBLE);
                String momento = narrationItemDTO.getMomento().split(":")[0];
                momento += "'";
                timeTV.setText(momento);
            }

            // The highlight label and icon background appear only for a non-empty action; the
            // label collapses with GONE while the background keeps its space with INVISIBLE.
            if (narrationItemDTO.getAcaoImportante() != null &&
                !narrationItemDTO.getAcaoImportante().isEmpty()) {
                importantActionTV.setVisibility(View.VISIBLE);
                importantActionTV.setText(narrationItemDTO.getAcaoImportante());
                iconBG.setVisibility(View.VISIBLE);
            }
            else {
                importantActionTV.setVisibility(View.GONE);
                iconBG.setVisibility(View.INVISIBLE);
            }

            // The icon set next is picked from the same action text, so rows without an action get
            // the filled circle.
            descriptionTV.setText(narrationItemDTO.getDescricao());

            // Set the corresponding icon image
            iconIV.setImageResource(getActionIcon(narrationItemDTO.getAcaoImportante()));


            // Set proper vertical spacers visibility
            if (position == 0) {
                // The first row hides its top spacer and the last hides its bottom spacer; with a
                // single row the position 0 branch wins, so its bottom spacer stays visible.
                spacerTop.setVisibility(View.INVISIBLE);
                spacerBottom.setVisibility(View.VISIBLE);
            }
            else if (position == NarrationAdapter.this.getItemCount() - 1) {
                spacerTop.setVisibility(View.VISIBLE);
                spacerBottom.setVisibility(View.INVISIBLE);
            }
            else {
                spacerTop.setVisibility(View.VISIBLE);
                spacerBottom.setVisibility(View.VISIBLE);
            }

            // Set proper parent LinearLayout background color
            if (parentLayout != null) {
                // Even positions get a light grey and odd ones white, e.g. position 0 grey and 1
                // white; rows whose layout lacks the parent id keep their own background.
                String colorString = "#FFFFFF";
                if (position % 2 == 0) {
                    colorString = "#F3F3F3";
                }
                int colorInt = Color.parseColor(colorString);
                parentLayout.setBackgroundColor(colorInt);
            }

        }
    }


    /**
     * Filled by onCreateViewHolder and read by the holder constructor; shared by all holders.
     */
    private Typeface lightFont;
    private Typeface boldFont;
    private Typeface boldCondensed;

    private List<FTNarrationItemDTO> narrationObjs;

    /**
     * Keeps a reference to the caller's list without copying it; its elements are read as
     * FTNarrationItemDTO.
     */
    public NarrationAdapter(List narrationObjs) {
        super();

        this.narrationObjs = narrationObjs;

    }


    @Override
    public NarrationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_narrative, parent, false);
        // Reloaded from assets every time a holder is created, and always before the new holder's
        // constructor applies them.
        lightFont = Typeface.createFromAsset(parent.getContext().getAssets(), "Roboto-Light.ttf");
        boldCondensed = Typeface.createFromAsset(parent.getContext().getAssets(), "Roboto-Regular.ttf");
        boldFont = Typeface.createFromAsset(parent.getContext().getAssets(), "Roboto-Bold.ttf");
        return new NarrationViewHolder(view);
    }

    public void bindItem(NarrationViewHolder narrationViewHolder, int position) {
        FTNarrationItemDTO narrationItemDTO = narrationObjs.get(position);
        narrationViewHolder.bind(narrationItemDTO, position);
    }

    @Override
    public int getItemCount() {
        return narrationObjs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever returns NarrationViewHolder.
        NarrationViewHolder narrationViewHolder = (NarrationViewHolder)viewHolder;
        bindItem(narrationViewHolder, position);
    }
}
