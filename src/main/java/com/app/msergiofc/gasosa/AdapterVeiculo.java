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

import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists Veiculo items and tracks at most one selected row. Its behaviour depends on whether it
 * serves the main screen or the maintenance screen (TelaCadastro).
 */
public class AdapterVeiculo extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        {

    private Context context;
    private List<Veiculo> mItems;
    private Veiculo veiculoSel = null; //o Adapter terá na sua implementação o item que está selecionado.
    private int posicaoSel = RecyclerView.NO_POSITION; //O registro posicionado.
    private boolean TelaCadastro=false;
    private View parentView;


    // Construtor para init a lista de items
    public AdapterVeiculo(Context context) {
        this.context = context;
        mItems = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is kept as the Snackbar anchor. It stays null until the first holder is
        // created, hence the Toast fallback below.
        this.parentView = parent;
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_veiculo, parent, false);
        return new RecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof RecyclerViewHolder) {

            final RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
            Animation animation
                    = AnimationUtils.loadAnimation(context, R.anim.anim_recycler_item_show);
            recyclerViewHolder.mView.startAnimation(animation);
            // Holders are recycled, so the background, colour and check mark are set on every bind
            // in every branch.
            recyclerViewHolder.card_veiculo.setCardBackgroundColor(context.getResources().getColor(R.color.rowBackground));
            int cor;
            if (posicaoSel != RecyclerView.NO_POSITION) {
                if (posicaoSel == position) {
                    cor = context.getResources().getColor(R.color.colorCirculoSel);
                    recyclerViewHolder.imaCheck.setVisibility(View.VISIBLE);
                } else {
                    cor = context.getResources().getColor(R.color.colorCirculo);
                    recyclerViewHolder.imaCheck.setVisibility(View.GONE);
                }
            } else {
                cor = context.getResources().getColor(R.color.colorCirculo);
                recyclerViewHolder.imaCheck.setVisibility(View.GONE);
            }

            // The circle background is reloaded on each bind before being tinted with the
            // selection colour.
            Drawable bckImage = context.getResources().getDrawable(R.drawable.borda_cicle);
            recyclerViewHolder.txtIma.setBackgroundDrawable(bckImage);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                recyclerViewHolder.txtIma.getBackground().setColorFilter(cor, PorterDuff.Mode.SRC_IN);
            } else {
                Drawable unwrappedDrawable = recyclerViewHolder.txtIma.getBackground();
                Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                DrawableCompat.setTint(wrappedDrawable, cor);
                recyclerViewHolder.txtIma.setBackgroundDrawable(DrawableCompat.unwrap(wrappedDrawable));
            }

            Veiculo item = mItems.get(position);
            recyclerViewHolder.txtDescricao.setText(item.getMarca());

            //Obtem as iniciais em MAIUSCULO: a primeira letra e a letra apos o primeiro espaco.
            String lstrMarca = item.getMarca().trim().toUpperCase();
            String lstrIma = "";
            // An empty or blank marca leaves the initials empty.
            if (lstrMarca.length()>0) {
                // Example: "UNO (ESTR.)" becomes "UNO ". The only space is the last character, so
                // the ipos<length-1 check gives just "U". "VW-GOL" becomes "VW GOL", which gives
                // "VG".
                lstrMarca = lstrMarca.replace("(ESTR.)","").replace("(", " ").replace("-", " ").replace("  ", " ");
                lstrIma = Character.toString(lstrMarca.charAt(0));
                int ipos = lstrMarca.indexOf(" ");  //procura um espaco
                if (ipos>0 && ipos<lstrMarca.length()-1) {
                    ipos++;//posiciona depois do espaco
                    lstrIma = lstrIma + lstrMarca.substring(ipos,ipos+1);
                }
            }
            recyclerViewHolder.txtIma.setText(lstrIma);

            if (TelaCadastro==false) { //Estou na tela Principal
                recyclerViewHolder.imaSeta.setVisibility(View.GONE);
            } else {//Estou na tela de manutenção dos registros
                recyclerViewHolder.imaSeta.setVisibility(View.VISIBLE);
            }

            String lstrRendimento = context.getResources().getString(R.string.rendimento) + " " +item.getPercrendToSTR();
            recyclerViewHolder.txtLinha1.setText(lstrRendimento);

            Parametros pm = new Parametros(context);
            Locale ptBR = new Locale("pt", "BR");
            // pt-BR grouping and one decimal place: 1234.56 is shown as "1.234,6". The consumption
            // unit from Parametros follows both values.
            DecimalFormat df = new DecimalFormat("#,##0.0", new DecimalFormatSymbols(ptBR));
            String lstrItem = context.getResources().getString(R.string.titalcool) + " "  + df.format(item.getVlalcool()) + " " + pm.getUnidConsumo();
            lstrItem = lstrItem + "        "+ context.getResources().getString(R.string.titgasolina) + " " + df.format(item.getVlgasolina()) + " " + pm.getUnidConsumo();
            recyclerViewHolder.txtLinha2.setText(lstrItem);


            // Id -1 is the synthetic average row from setItems, so its consumption line is hidden.
            if (item.getId()==-1) {
                recyclerViewHolder.txtLinha2.setVisibility(View.GONE);
            } else {
                recyclerViewHolder.txtLinha2.setVisibility(View.VISIBLE);
            }

            recyclerViewHolder.mView.setOnLongClickListener(new View.OnLongClickListener()
                    {
                        @Override
                        public boolean onLongClick (View v){
                            // The position is taken from getAdapterPosition at click time, not
                            // from the bound position, because inserts and removals shift rows
                            // without rebinding them. NO_POSITION here clears the selection, so
                            // the action below shows the "none selected" message.
                            setPosicaoSel(recyclerViewHolder.getAdapterPosition()); //Guarda a posição, para quando voltar dos registros podermos chamar o ITEM
                            if (TelaCadastro) { //Se estou na tela de manutenção dos registros, Deleta o registro
                                DeletaVeiculo();
                            } else {
                                AlteraVeiculo(); //Cadastro-Alteração do Registro.
                            }
                            // Returning true consumes the long press, so the normal click listener
                            // does not also fire.
                            return true; //consome o evento de clique longo
                            }
                    }
            );

            // On the main screen a short tap only selects the row. Editing needs a long press
            // there.
            recyclerViewHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setPosicaoSel(recyclerViewHolder.getAdapterPosition()); //Guarda a posição, para quando voltar dos registros podermos chamar o ITEM
                    if (TelaCadastro) {//TelaDeCadastro dos registros
                        AlteraVeiculo();
                    }
                }
            });

        }

    }

    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        final TextView txtDescricao;
        final TextView txtLinha1;
        final TextView txtLinha2;
        final TextView txtIma;
        private ImageView imaSeta;
        private ImageView imaCheck;
        private CardView card_veiculo;
        
        private View mView;

        private RecyclerViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            txtDescricao = (TextView) itemView.findViewById(R.id.txtDescricao);
            txtLinha1 = (TextView) itemView.findViewById(R.id.txtLinha1);
            txtLinha2 = (TextView) itemView.findViewById(R.id.txtLinha2);
            txtIma = (TextView) itemView.findViewById(R.id.txtIma);
            imaSeta = (ImageView) itemView.findViewById(R.id.imaSeta);
            imaCheck = (ImageView) itemView.findViewById(R.id.imaCheck);
            card_veiculo = (CardView) itemView.findViewById(R.id.card_veiculo);
        }
    }

    public void AlteraVeiculo() {
        // The event is logged before the checks, so it also counts attempts with nothing selected.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putString("Tipo","TELA");
        mFirebaseAnalytics.logEvent("Veic_Alterar",params);

        if (veiculoSel==null) {
            if (parentView!=null) {
                Snackbar.make(parentView, context.getResources().getString(R.string.nenum_Selecionado_alt), Snackbar.LENGTH_LONG)
                        .setAction(context.getString(R.string.ok),  new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        })
                        .show();
            } else {//sem view de referencia, usa o Toast
                Toast.makeText(context, context.getResources().getString(R.string.nenum_Selecionado_alt), Toast.LENGTH_LONG).show();
            }
            return;
        }

        String lstrMarca = veiculoSel.getMarca();
        // The average row is found by its text, so any item whose marca equals media_geral is also
        // refused.
        if (lstrMarca.equals(context.getResources().getString(R.string.media_geral))) {
            lstrMarca = context.getResources().getString(R.string.erro_manut_media).replace("XXXXX",lstrMarca);
            Snackbar.make(parentView, lstrMarca, Snackbar.LENGTH_LONG)
                    .setAction(context.getString(R.string.ok),  new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
            return;
        }

        // Repaints the selected row before the edit screen opens.
        notifyItemChanged(posicaoSel); //pinta o registros que esta sendo alterado

        Intent it = new Intent(context, CadastroVeiculo.class);
        // "A" is the operation code passed to CadastroVeiculo, together with the marca to edit.
        it.putExtra("EXTRA_OPERACAO", "A");
        it.putExtra("EXTRA_MARCA", lstrMarca);
        context.startActivity(it);
    }

    public void DeletaVeiculo() {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.context);
        Bundle params = new Bundle();
        params.putString("Tipo","TELA");
        mFirebaseAnalytics.logEvent("Veic_Excluir", params);

        if (veiculoSel==null) {
            if (parentView!=null) {
                Snackbar.make(parentView, context.getResources().getString(R.string.nenum_Selecionado_exc), Snackbar.LENGTH_LONG)
                        .setAction(context.getString(R.string.ok),  new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        })
                        .show();
            } else { //sem view de referencia, usa o Toast
                Toast.makeText(context, context.getResources().getString(R.string.nenum_Selecionado_exc), Toast.LENGTH_LONG).show();
            }
            return;
        }

        String lstrMarca = veiculoSel.getMarca();

        if (lstrMarca.equals(context.getResources().getString(R.string.media_geral))) {
            lstrMarca = context.getResources().getString(R.string.erro_manut_media).replace("XXXXX",lstrMarca);
            Snackbar.make(parentView, lstrMarca, Snackbar.LENGTH_LONG)
                    .setAction(context.getString(R.string.ok),  new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
            return;
        }

        // The count picks between the two confirmation texts. XXXXX is replaced by the marca and
        // YYYYY by the count.
        long qtd = AbastecDAO.getInstance(context).recuperarQTDMarca(lstrMarca);
        String mensagem;

        if (qtd>0) { //tem abastecimentos
            mensagem = context.getResources().getString(R.string.alerta_excluir2);
        } else {
            mensagem = context.getResources().getString(R.string.alerta_excluir);
        }

        mensagem = mensagem.replace("XXXXX", lstrMarca);
        mensagem = mensagem.replace("YYYYY", String.valueOf(qtd));

            //AlertDialog - Sim = exclui / Nao = Cancela.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.app_name);
            builder.setMessage(mensagem);
            builder.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Recupera o registro selecionado e o exclui
                    VeiculoDAO dao = VeiculoDAO.getInstance(context);
                    // veiculoSel is read here, before removeItem runs, because removeItem clears
                    // the selection and sets veiculoSel to null; the deletes below use ve from
                    // this point on.
                    Veiculo ve = dao.recuperarMarca(veiculoSel);
                    //somente para confirmar
                    if (ve != null) {
                        removeItem(posicaoSel);
                        // The fueling records are deleted by marca, before the vehicle row itself.
                        AbastecDAO.getInstance(context).deletarMarca(ve.getMarca());
                        dao.deletarID(ve); //Deleta o veiculo
                        Snackbar.make(parentView, context.getString(R.string.operacao_efetuada), Snackbar.LENGTH_LONG)
                                .setAction(context.getString(R.string.ok),  new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                })
                                .show();
                    }
                }
            });
            builder.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling only repaints the row. Selection and data stay as they were.
                    notifyItemChanged(posicaoSel); //Tira a pintura do registro sem executar a exclusao.
                    Snackbar.make(parentView, context.getString(R.string.operacao_cancelada), Snackbar.LENGTH_LONG)
                            .setAction(context.getString(R.string.ok),  new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            })
                            .show();
                }
            });
            AlertDialog alerta = builder.create();
            alerta.show();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**

     Esse metodo remove o item do Adapter.
     @param position

     Posição do item a ser removido
     */
    public void removeItem(int position){
        mItems.remove(position);
        setPosicaoSel(RecyclerView.NO_POSITION);
        notifyItemRemoved(position);
        // Rows from the removed index onward are rebound so their selection painting matches their
        // new indices. The selection is cleared because indices after it have shifted.
        notifyItemRangeChanged(position, mItems.size());
    }

    /**
     * Esse metodo substitui todos os itens do Adapter pelos itens passados.
     * @param items
     * Os novos itens.
     */
    public void setItems(List<Veiculo> items){
        //setando a lista atual
        mItems = new ArrayList<>();
        // The caller's list is copied, so later changes to it do not reach the adapter. The
        // selection is reset because old indices no longer apply.
        mItems.addAll(items);

        //caso não estou na tela de cadastro do veiculos, inclua o registro Media Geral
        if (!TelaCadastro) {
            // Synthetic row with id -1, shown only on the main screen and always at index 0.
            // TelaCadastro must be set before this call for the row to be left out.
            Veiculo item = new Veiculo(-1, context.getResources().getString(R.string.media_geral), 100.0, 70.0);
            mItems.add(0, item); //coloca no top
        }

        setPosicaoSel(RecyclerView.NO_POSITION); //posiciona no nada.
        notifyDataSetChanged();
    }

    /**
     * Esse metodo adiciona um unico item no Adapter que ja existe.
     * @param position
     * Posição para onde o item sera adicionado.
     * @param item
     * Item a ser adicionado.
     */
    public void addItem(int position, Veiculo item){
        mItems.add(position,item);
        // The newly inserted item becomes the selection.
        setPosicaoSel(position);
        notifyItemInserted(position);
    }

    /**
     * Esse metodo ira adicionar todos os items ao final da lista do Adapter.
     * @param items
     * Lista de items a ser adicionados.
     */
    public void addItems(List<Veiculo> items){
        mItems.addAll(items);
        // The selection is always cleared after appending.
        setPosicaoSel(RecyclerView.NO_POSITION); //Remove o foco
        notifyItemRangeInserted(mItems.size()-items.size(), items.size());
    }

    /**
     * Esse metodo atualiza um item especifico do Adapter.
     * @param position
     * A posição do item a ser atualizado.
     * @param item
     * O novo item a ser setado.
     */
    public void updateItem(int position,Veiculo item){
        mItems.set(position, item);
        // The replaced item becomes the selection, and veiculoSel points to the new object.
        setPosicaoSel(position); //marca o selecionado
        notifyItemChanged(position);
    }

    /**
     * Esse metodo retorna a posição do item posicionado.
     * @return
     * A posição do item posicionado.
     */
    public int getPosicaoSel() {
        return posicaoSel;
    }

    /**
     * Marca o item posicionado.
     * @param novaPosSel
     * Nova posição do item posicionado.
     */
    public void setPosicaoSel(int novaPosSel) {
        //Limpa o atual posicionamento
        if (posicaoSel != RecyclerView.NO_POSITION) {
            int posicaoAtual = posicaoSel;
            // posicaoSel is cleared before notifyItemChanged so that the rebind of the old row
            // paints it unselected, because onBindViewHolder reads posicaoSel.
            posicaoSel = RecyclerView.NO_POSITION; //Apago sem ter que usar o removeIten
            //Apagando o registro posicionado atualmente.
            notifyItemChanged(posicaoAtual);
        }

        // Any index outside 0..size-1 clears both fields, which keeps the rule that veiculoSel is
        // mItems.get(posicaoSel) or null when nothing is selected. This includes NO_POSITION from
        // getAdapterPosition.
        if (novaPosSel>=mItems.size()) {
            veiculoSel = null;
            posicaoSel=RecyclerView.NO_POSITION;
            return;
        }

        if (novaPosSel<0) {
            veiculoSel = null;
            posicaoSel=RecyclerView.NO_POSITION;
            return;
        }

        //marca a nova posicao
        posicaoSel = novaPosSel;
        veiculoSel = mItems.get(novaPosSel);
        notifyItemChanged(novaPosSel);
    }

    /**
     * Marca o item posicionado...
     * @param marcaSel
     * Identificador da Marca a ser posicionada
     */
    public void setPosicaoMarca(String marcaSel) {
        //Procurar pelo item, se encontrado Aplicar
        int nrPosicao = -1;
        for(int i=0; i<=mItems.size()-1;i++) {
            // Takes the first exact match. If nothing matches, -1 is passed and the selection is
            // cleared.
            if (mItems.get(i).getMarca().equals(marcaSel)) {
                nrPosicao = i;
                break;
            }
        }
        setPosicaoSel(nrPosicao);
    }

    /**
     * Marca o item posicionado...
     * @param nIdSel
     * Identificador do Veiculo a ser posicionado
     */
    public void setPosicaoChave(int nIdSel) {
        //Procurar pelo item, se encontrado Aplicar
        int nrPosicao = -1;
        for(int i=0; i<=mItems.size()-1;i++) {
            // On the main screen, id -1 matches the synthetic average row at index 0.
            if (mItems.get(i).getId()==nIdSel) {
                nrPosicao = i;
                break;
            }
        }
        setPosicaoSel(nrPosicao);
    }

    /**
     * Retorna o Veiculo posicionado no Adapter.
     * @return
     * Um item da lista do Adapter
     */
    public Veiculo getVeiculoSel() {
        return veiculoSel;
    }

    /**
     * Must be called before setItems, which decides from this flag whether to prepend the average
     * row.
     */
    public void setTelaCadastro(boolean telaCadastro) {TelaCadastro = telaCadastro;}

}
