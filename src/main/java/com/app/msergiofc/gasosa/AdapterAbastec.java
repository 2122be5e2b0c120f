/*
 * Shows fuel-up records as cards in a RecyclerView, with a summary card for entries whose id is
 * -1; setItems puts one such placeholder at position 0. AtualizaTotal sums every item after index
 * 0 into the Tot* fields and redraws row 0, and each list mutator calls it so the summary stays
 * current. posicaoSel and abastecSel hold the current selection and change together through
 * setPosicaoSel. A tap on a row after the first opens the edit screen through AlteraAbastec, and a
 * long press asks for deletion through DeletaAbastec. Both read the selection that the click
 * handler has just set.
 */
package com.app.msergiofc.gasosa;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AdapterAbastec extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * After setItems, index 0 holds the id -1 placeholder drawn as the totals card, so real
     * records start at index 1.
     */
    private List<Abastec> mItems;
    /**
     * Holds the parent passed to the most recent onCreateViewHolder call and anchors the
     * Snackbars; while it is null, AlteraAbastec and DeletaAbastec show their no-selection message
     * as a Toast instead.
     */
    private View parentView;
    private Abastec abastecSel = null;
    /**
     * Holds NO_POSITION when nothing is selected; setPosicaoSel keeps this index and abastecSel
     * pointing at the same list entry.
     */
    private int posicaoSel = RecyclerView.NO_POSITION;

    /**
     * These totals are rebuilt from zero by AtualizaTotal. TotKML sums the positive consumption
     * values and TotQTD counts them, so the average is their quotient: values 10.0 and 12.0 give
     * 22 / 2 = 11,0.
     */
    private double TotGasto = 0;
    private double TotLitro = 0;
    private double TotKM = 0;
    private double TotKML = 0;
    private double TotQTD = 0;

    public AdapterAbastec(Context context) {
        this.context = context;
        mItems = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reassigned on every holder creation, so the Snackbar anchor is whatever parent created
        // the latest holder.
        parentView = parent;

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_abastec, parent, false);

        return new RecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecyclerViewHolder) {
            final RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;

            // The show animation runs on every bind, including rebinds caused by the
            // notifyItemChanged calls in selection changes.
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_recycler_item_show);
            recyclerViewHolder.mView.startAnimation(animation);

            // Holders are recycled, so the card colour is reset on each bind rather than kept from
            // a previous row.
            recyclerViewHolder.card_abastec.setCardBackgroundColor(context.getResources().getColor(R.color.rowBackground));

            int intColor;

            // The selected row gets the highlight colour and a visible check mark; the else branch
            // has to hide the check, because a recycled holder may still show it from an earlier
            // selection.
            if ((posicaoSel != RecyclerView.NO_POSITION) && (posicaoSel == position)) {
                intColor = context.getResources().getColor(R.color.colorCirculoSel);
                recyclerViewHolder.imaCheck.setVisibility(View.VISIBLE);
            } else {
                intColor = context.getResources().getColor(R.color.colorCirculo);
                recyclerViewHolder.imaCheck.setVisibility(View.GONE);
            }
            // A background is loaded and tinted with intColor on every bind. API 21 and up use an
            // SRC_IN colour filter, and older versions tint through a DrawableCompat wrapper that
            // is then unwrapped back onto the view.
            Drawable newBackground = context.getResources().getDrawable(R.drawable.borda_cicle);
            recyclerViewHolder.txtIma.setBackgroundDrawable(newBackground);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                recyclerViewHolder.txtIma.getBackground().setColorFilter(intColor, PorterDuff.Mode.SRC_IN);
            } else {
                Drawable wrappedDrawable = DrawableCompat.wrap(recyclerViewHolder.txtIma.getBackground());
                DrawableCompat.setTint(wrappedDrawable, intColor);
                recyclerViewHolder.txtIma.setBackgroundDrawable(DrawableCompat.unwrap(wrappedDrawable));
            }
            Abastec abastec = mItems.get(position);
            Parametros parametros = new Parametros(context);

            // pt-BR symbols use a comma for decimals and a dot for grouping, so 1234.56 prints as
            // "1.234,56", "1.235" and "1.234,6" with the three formats.
            Locale localeBR = new Locale("pt", "BR");
            DecimalFormat decimalFormat = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(localeBR));
            DecimalFormat decimalFormat_Inteiro = new DecimalFormat("#,##0", new DecimalFormatSymbols(localeBR));
            DecimalFormat decimalFormat_U_Decimal = new DecimalFormat("#,##0.0", new DecimalFormatSymbols(localeBR));
            // Record dates are read in day/month/year form with the default locale; a parse
            // failure is handled in the catch below.
            DateFormat dateFormat = new java.text.SimpleDateFormat("dd/MM/yyyy");

            // The id -1 placeholder is drawn as the totals card, with no arrow or check mark and
            // the TOTAL label in place of a date.
            if (abastec.getId() == -1) {
                recyclerViewHolder.imaCheck.setVisibility(View.GONE);
                recyclerViewHolder.imaSeta.setVisibility(View.GONE);
                recyclerViewHolder.txtIma.setText(context.getResources().getString(R.string.total).toUpperCase());
                recyclerViewHolder.txtVlGasto.setText(context.getResources().getString(R.string.valor_gasto) + ": " + decimalFormat.format(TotGasto));
                String TxtLin = decimalFormat_U_Decimal.format(TotLitro) + " " + parametros.getUnidVolume() + "   -   " +
                        decimalFormat_Inteiro.format(TotKM) + " " + parametros.getUnidDistanc();
                // The average segment is added only when at least one record had a positive
                // consumption, so TotKML / TotQTD is never 0 / 0, which would print NaN.
                if (TotQTD > 0)
                    TxtLin += "   -   " + decimalFormat_U_Decimal.format(TotKML / TotQTD) + " " + parametros.getUnidDistanc() +
                            "/" + parametros.getUnidVolume() + " (" +  context.getResources().getString(R.string.media).toUpperCase() + ")";

                recyclerViewHolder.txtLin.setText(TxtLin);
                recyclerViewHolder.txtComb.setText(context.getResources().getString(R.string.total).toUpperCase());
            } else {
                recyclerViewHolder.imaSeta.setVisibility(View.VISIBLE);
                // Configura a data
                String dataTexto = abastec.getData(); // Texto da data
                String dataFormatada;
                try {
                    // A readable date is shown on three lines: the day without a leading zero, the
                    // first three letters of the pt-BR month name in upper case, and the year.
                    Date data = dateFormat.parse(dataTexto); // converte o texto para o formato Date
                    SimpleDateFormat sdfdia = new SimpleDateFormat("d", new Locale("pt", "BR"));
                    dataFormatada = sdfdia.format(data) + "\n";
                    SimpleDateFormat sdfmes = new SimpleDateFormat("MMMM", new Locale("pt", "BR"));
                    // substring(0, 3) needs a month name of at least three letters, which every
                    // pt-BR month name has.
                    dataFormatada += sdfmes.format(data).substring(0, 3).toUpperCase() + "\n";
                    SimpleDateFormat sdfano = new SimpleDateFormat("y", new Locale("pt", "BR"));
                    dataFormatada += sdfano.format(data);
                    recyclerViewHolder.txtIma.setText(dataFormatada);
                } catch (ParseException e) {
                    //Colocar qualquer coisa caso o texto nao seja uma data
                    recyclerViewHolder.txtIma.setText(abastec.getData().replace("/", "\n"));
                }

                recyclerViewHolder.txtVlGasto.setText(context.getResources().getString(R.string.valor_gasto) + ": " + decimalFormat.format(abastec.getVlgasto()));

                // Only the code "A" shows the alcohol label; any other code falls through to
                // gasoline.
                if (abastec.getCombustivel().equals("A"))
                    recyclerViewHolder.txtComb.setText(context.getResources().getString(R.string.alcool));
                else
                    recyclerViewHolder.txtComb.setText(context.getResources().getString(R.string.gasolina));

                String TxtLin;

                // The card body has three lines: the fuel price, the brand, then litres and the
                // distance covered since the previous fill.
                TxtLin = context.getResources().getString(R.string.preco) + ":  " + decimalFormat.format(abastec.getVlcomb()) +
                        "\n" + abastec.getMarca() +
                        "\n" + decimalFormat.format(abastec.getQtlitro()) + " " + parametros.getUnidVolume() +
                        "   -   " + decimalFormat_Inteiro.format(abastec.getQtKM_ant()) + " " + parametros.getUnidDistanc();

                // The consumption segment appears only when the stored consumption is positive.
                // Its fuel abbreviation comes from the previous fill's fuel code, again with "A"
                // meaning alcohol and anything else gasoline.
                if (abastec.getConsumo_ant() > 0) {
                    TxtLin += "   -   " + decimalFormat_U_Decimal.format(abastec.getConsumo_ant()) + " " + parametros.getUnidDistanc() +
                            "/" + parametros.getUnidVolume() + " (";

                    if (abastec.getCombustivel_ant().equals("A"))
                        TxtLin += context.getResources().getString(R.string.alcool).substring(0, 3).toUpperCase();
                    else
                        TxtLin += context.getResources().getString(R.string.gasolina).substring(0, 3).toUpperCase();

                    TxtLin += ")";
                }
                recyclerViewHolder.txtLin.setText(TxtLin);
            }

            // Listeners are set again on each bind and read getAdapterPosition when they fire,
            // because the bound position can be stale after later inserts or removals.
            recyclerViewHolder.mView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    setPosicaoSel(recyclerViewHolder.getAdapterPosition());
                    // The selection is set first. The position > 0 check keeps the totals row at 0
                    // and a NO_POSITION value of -1 from opening the delete dialog.
                    if (recyclerViewHolder.getAdapterPosition() > 0)
                        DeletaAbastec();
                    return true;
                }
            });

            recyclerViewHolder.mView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setPosicaoSel(recyclerViewHolder.getAdapterPosition());
                    if (recyclerViewHolder.getAdapterPosition() > 0)
                        AlteraAbastec();
                }
            });
        }
    }

    /**
     * The analytics event is logged before the selection checks, so it is recorded even when
     * nothing is selected. A negative id, as on the totals placeholder, shows a "none selected"
     * message instead of opening the editor.
     */
    public void AlteraAbastec() {
        //Grava o Log de Usuário
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putString("Tipo", "TELA");
        firebaseAnalytics.logEvent("Histor_Alterar", params);

        if (abastecSel == null)
            return;

        final int idSel = abastecSel.getId();
        if (idSel < 0) {
            if (parentView == null) {
                Toast.makeText(context, context.getResources().getString(R.string.nenum_Selecionado_alt), Toast.LENGTH_LONG).show();
            } else {
                Snackbar.make(parentView, context.getResources().getString(R.string.nenum_Selecionado_alt), Snackbar.LENGTH_LONG)
                        .setAction(context.getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        }).show();
            }
            return;
        }

        // The selected row is redrawn before the edit screen starts. The screen receives operation
        // "A" and the record id as a string extra.
        notifyItemChanged(posicaoSel);

        Intent i = new Intent(context, CadastroAbastec.class);
        i.putExtra("EXTRA_OPERACAO", "A");
        i.putExtra("EXTRA_ID", Integer.toString(idSel));

        context.startActivity(i);
    }

    /**
     * Logs the event, rejects a missing or negative-id selection as AlteraAbastec does, and then
     * asks for confirmation. The dialog message replaces the placeholder XXXXX with the record's
     * date and brand.
     */
    public void DeletaAbastec() {
        //Grava o Log de Usuário
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putString("Tipo", "TELA");
        firebaseAnalytics.logEvent("Histor_Excluir", params);

        if (abastecSel == null)
            return;

        final int idSel = abastecSel.getId();
        String msgposicao = abastecSel.getData() + " - " + abastecSel.getMarca();

        if (idSel < 0) {
            if (parentView == null) {
                Toast.makeText(context, context.getResources().getString(R.string.nenum_Selecionado_exc), Toast.LENGTH_LONG).show();
            } else {
                Snackbar.make(parentView, context.getResources().getString(R.string.nenum_Selecionado_exc), Snackbar.LENGTH_LONG)
                        .setAction(context.getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        }).show();
            }
            return;
        }

        String Msg = context.getResources().getString(R.string.alerta_excluir_item).replace("XXXXX", msgposicao);

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        dialog.setTitle(R.string.app_name);
        dialog.setMessage(Msg);
        dialog.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The record is loaded again by the selected id when the user confirms. Nothing is
                // removed if the DAO no longer finds it.
                AbastecDAO abastecDao = AbastecDAO.getInstance(context);
                Abastec abastec = abastecDao.recuperarChave(abastecSel.getId());
                if (abastec != null) {
                    // The row leaves the list before the database delete runs. posicaoSel is
                    // passed in as an argument here because removeItem clears it.
                    removeItem(posicaoSel);
                    abastecDao.deletarID(abastec);
                    Snackbar.make(parentView, context.getString(R.string.operacao_efetuada), Snackbar.LENGTH_LONG)
                            .setAction(context.getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            }).show();
                }
            }
        });
        dialog.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On cancel, the row is redrawn and the selection is kept.
                notifyItemChanged(posicaoSel);
                Snackbar.make(parentView, context.getString(R.string.operacao_cancelada), Snackbar.LENGTH_LONG)
                        .setAction(context.getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        }).show();
            }
        });
        dialog.create().show();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Clearing the selection before notifying stops posicaoSel from pointing past the removed row.
     * The range change makes the following rows rebind at their shifted positions, and
     * AtualizaTotal refreshes the totals card.
     */
    public void removeItem(int posicao) {
        mItems.remove(posicao);
        setPosicaoSel(RecyclerView.NO_POSITION);
        notifyItemRemoved(posicao);
        notifyItemRangeChanged(posicao, mItems.size());
        AtualizaTotal();
    }

    /**
     * Builds a new list that starts with a placeholder with id -1 and zero or empty fields, so
     * caller index i ends up at adapter position i + 1. The selection is cleared and the totals
     * are rebuilt.
     */
    public void setItems(List<Abastec> itemsCat) {
        mItems = new ArrayList<>();
        Abastec abastec = new Abastec(-1, "", "", 0, 0, "", 0, 0, "", 0, 0, "", "", "");
        mItems.add(abastec);

        mItems.addAll(itemsCat);
        setPosicaoSel(RecyclerView.NO_POSITION);
        notifyDataSetChanged();
        AtualizaTotal();
    }

    /**
     * The inserted record becomes the selection.
     */
    public void addItem(int posicao, Abastec abastec) {
        this.mItems.add(posicao, abastec);
        setPosicaoSel(posicao);
        notifyItemInserted(posicao);
        AtualizaTotal();
    }

    /**
     * Appends without adding a placeholder. The inserted range starts at the old size: 5 items
     * plus 3 new gives size 8 and a notified range of start 5, count 3.
     */
    public void addItems(List<Abastec> itemsCat) {
        this.mItems.addAll(itemsCat);
        setPosicaoSel(RecyclerView.NO_POSITION);
        notifyItemRangeInserted(mItems.size() - itemsCat.size(), itemsCat.size());
        AtualizaTotal();
    }

    /**
     * Replaces the entry in place, selects it and refreshes the totals.
     */
    public void updateItem(int posicao, Abastec abastec) {
        mItems.set(posicao, abastec);
        setPosicaoSel(posicao);
        notifyItemChanged(posicao);
        AtualizaTotal();
    }

    /**
     * The loop starts at index 1 to skip the totals placeholder. With only the placeholder, or an
     * empty list, all totals stay zero, and row 0 is still told to redraw.
     */
    private void AtualizaTotal() {
        Abastec abastec;
        TotGasto = 0;
        TotLitro = 0;
        TotKM = 0;
        TotKML = 0;
        TotQTD = 0;

        // pos runs to size - 1 inclusive, so every entry after index 0 is counted once.
        for (int pos = 1; pos <= mItems.size() - 1; pos++) {
            abastec = mItems.get(pos);
            TotGasto += abastec.getVlgasto();
            TotLitro += abastec.getQtlitro();
            TotKM += abastec.getQtKM_ant();
            if (abastec.getConsumo_ant() > 0) {
                TotKML += abastec.getConsumo_ant();
                TotQTD ++;
            }
        }
        notifyItemChanged(0);
    }
    
    public int getPosicaoSel() {
        return posicaoSel;
    }

    /**
     * The old row is unselected first. posicaoSel is set to NO_POSITION before that notify so the
     * rebind draws the row unhighlighted. Any index below 0 or at or beyond the list size clears
     * both fields, so with 4 items a request for 4 leaves nothing selected.
     */
    public void setPosicaoSel(int posicaoSel) {
        if (this.posicaoSel != RecyclerView.NO_POSITION) {
            int posicao = this.posicaoSel;
            this.posicaoSel = RecyclerView.NO_POSITION;
            notifyItemChanged(posicao);
        }

        if ((posicaoSel >= mItems.size()) || (posicaoSel < 0)) {
            this.abastecSel = null;
            this.posicaoSel = RecyclerView.NO_POSITION;
            return;
        }

        this.posicaoSel = posicaoSel;
        this.abastecSel = mItems.get(posicaoSel);
        notifyItemChanged(posicaoSel);
    }

    /**
     * Selects the first entry whose id equals chave by a linear scan; when no entry matches, the
     * selection is cleared. A chave of -1 matches the totals placeholder.
     */
    public void setPosicaoChave(int chave){
        int setposicao = RecyclerView.NO_POSITION;
        for (int i = 0; i <= mItems.size() - 1; i++) {
            if (mItems.get(i).getId() == chave) {
                setposicao = i;
                break;
            }
        }
        setPosicaoSel(setposicao);
    }

    public Abastec getAbastecSel() {
        return abastecSel;
    }

    /**
     * Looks up the card's child views once when the holder is created, so binds can reuse them
     * without calling findViewById again.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private View mView;
        private ImageView imaSeta;
        private ImageView imaCheck;
        private CardView card_abastec;
        final TextView txtComb;
        final TextView txtLin;
        final TextView txtVlGasto;
        final TextView txtIma;

        private RecyclerViewHolder(View v) {
            super(v);
            mView = v;
            txtComb = mView.findViewById(R.id.txtComb);
            txtLin = mView.findViewById(R.id.txtLin);
            txtVlGasto = mView.findViewById(R.id.txtVlGasto);
            txtIma = mView.findViewById(R.id.txtIma);
            imaSeta = mView.findViewById(R.id.imaSeta);
            imaCheck = mView.findViewById(R.id.imaCheck);
            card_abastec = mView.findViewById(R.id.card_abastec);
        }
    }

}
