/*
 * Works out how much fuel and money a trip takes from distance, consumption and price per unit.
 * onCreate reads the decimal count and unit labels from Parametros and fills the brand spinner
 * from VeiculoDAO. It then preselects the brand stored in the "pref" preferences. Changing the
 * fuel or brand fills consumption from the stored vehicle record. Calcular validates the three
 * fields through FormataValorInf, computes the result and shows it in a card that replaces the
 * calculate button; Nova swaps them back.
 */
package com.app.msergiofc.gasosa;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GastoPercorrer extends AppCompatActivity {

    // principais componentes da tela
    private Spinner spinComb;
    private Spinner spinMarc;
    private EditText editVlPreco;
    private EditText editDistancia;
    private EditText editConsumo;
    private CardView card_share_view;
    private FloatingActionButton fabCalcular;
    private TextView text_resultado;

    // classes
    private FirebaseAnalytics fbAnalytics;
    private Funcoes fu;
    Parametros cfg;

    // Ajustar Locale para portugues
    private Locale ptBR = new Locale("pt", "BR");
    /**
     * These formatters use Brazilian symbols, with a comma decimal and dot grouping, so df1 shows
     * 1234.5 as "1.234,5".
     */
    private DecimalFormat df0 = new DecimalFormat("#####0", new DecimalFormatSymbols(ptBR));
    private DecimalFormat df1 = new DecimalFormat("###,##0.0", new DecimalFormatSymbols(ptBR));
    private DecimalFormat df2 = new DecimalFormat("###,##0.00", new DecimalFormatSymbols(ptBR));
    /**
     * df4 formats the price; onCreate replaces it so the price follows the configured number of
     * decimals.
     */
    private DecimalFormat df4 = new DecimalFormat("###,##0.0000", new DecimalFormatSymbols(ptBR));

    /**
     * The up arrow enabled in onCreate arrives as android.R.id.home and closes the screen; the
     * item is still passed to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gasto_percorrer);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Carregar propaganda
        AdView mAdView;
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // envia log para consulta no firebase
        fbAnalytics  = FirebaseAnalytics.getInstance(GastoPercorrer.this);
        Bundle params = new Bundle();
        params.putString("Tipo", "TELA");
        fbAnalytics.logEvent("Gasto_Percorrer", params);

        // associa aos componentes da tela
        card_share_view = (CardView) findViewById(R.id.card_share_view);
        spinMarc = (Spinner) findViewById(R.id.spinMarc);
        editVlPreco = (EditText) findViewById(R.id.editVlPreco);
        editDistancia = (EditText) findViewById(R.id.editDistancia);
        editConsumo = (EditText) findViewById(R.id.editConsumo);
        spinComb = (Spinner) findViewById(R.id.spinComb);
        fabCalcular = (FloatingActionButton) findViewById(R.id.fabCalcular);
        text_resultado = (TextView) findViewById(R.id.text_resultado);
        TextView txtCon = findViewById(R.id.textCon);
        TextView txtUnitu = findViewById(R.id.textKMatu);

        // The result card and the calculate button are not meant to show together. The card
        // replaces the button after a successful calculation, and Nova, a spinner change or a new
        // Calcular call brings the button back.
        card_share_view.setVisibility(View.GONE);
        fabCalcular.setVisibility(View.VISIBLE);

        // carrega parametros
        cfg = new Parametros(this);
        // The decimal code from settings sets the price precision: "2" and "3" give that many
        // places and anything else gives four. With "3", 5.499 shows as "5,499".
        switch (cfg.getDecimal()) {
            case "2":
                df4 = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(ptBR));
                break;
            case "3":
                df4 = new DecimalFormat("#,##0.000", new DecimalFormatSymbols(ptBR));
                break;
            default:
                df4 = new DecimalFormat("#,##0.0000", new DecimalFormatSymbols(ptBR));
                break;
        }

        // monta lavel de unidade de consumo e distancia
        txtCon.setText(cfg.getUnidConsumo());
        txtUnitu.setText(cfg.getUnidDistanc());

        // abre selecionador de combustivel ao receber o foco
        spinComb.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    spinComb.performClick();
                }
            }
        });

        // abre selecionador de marca veiculo ao receber o foco
        spinMarc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    spinMarc.performClick();
                }
            }
        });

        // ação do componente ao mudar combustivel
        spinComb.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView< ?> arg0, View arg1, int arg2, long arg3) {
                // A change in either spinner refills consumption from the stored vehicle and hides
                // any earlier result.
                ExibeConsumo();
            }
            @Override
            public void onNothingSelected(AdapterView< ?> arg0) {

            }
        });

        // ação do componente ao mudar a marca do carro
        spinMarc.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView< ?> arg0, View arg1, int arg2, long arg3) {
                ExibeConsumo();
            }
            @Override
            public void onNothingSelected(AdapterView< ?> arg0) {

            }
        });

        // limpar a componentes
        editVlPreco.setText("");
        editDistancia.setText("");
        editConsumo.setText("");

        // acerta spiner do tipo de combustivel
        String alcool = getString(R.string.alcool);
        String gasolina = getString(R.string.gasolina);

        // Index 0 is the prompt entry; when it is selected, ExibeConsumo fills nothing because it
        // matches neither fuel string.
        String[] constraints = { getString(R.string.selecione), alcool, gasolina };
        // Set the spinner adapter
        ArrayAdapter<String> constraintAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, constraints);
        spinComb.setAdapter(constraintAdapter);

        List<String> elements = new ArrayList<>();

        // acerta spiner da marca do veiculo
        VeiculoDAO vdao = VeiculoDAO.getInstance(this);
        elements.clear();

        // The brand list starts with the not-registered entry, followed by every brand from
        // VeiculoDAO.
        elements.add(getResources().getString(R.string.nao_cadastrado));
        elements.addAll(vdao.recuperarTodasMarcas());

        // Set the spinner adapter
        ArrayAdapter<String> elementAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, elements);
        spinMarc.setAdapter(elementAdapter);

        // Seleciona o registro atual
        SharedPreferences preferencias = getSharedPreferences("pref", MODE_PRIVATE);
        // ValVeiculo in the private "pref" preferences names the current vehicle; when it is
        // absent, the not-registered entry is used.
        String marcaAtu = preferencias.getString("ValVeiculo", null);
        if (marcaAtu == null) {
            marcaAtu = getResources().getString(R.string.nao_cadastrado);
        }

        // There is no break, so if a name appears more than once the last match is selected; with
        // no match the spinner keeps its first item.
        for (int b = 0; b < spinMarc.getCount(); b++) {
            Object val = spinMarc.getItemAtPosition(b);
            String sval = val.toString();
            if (sval.equals(marcaAtu)) {
                spinMarc.setSelection(b);
            }
        }

        // Focusing the brand spinner opens its picker through the focus listener as the screen
        // appears.
        spinMarc.requestFocus();
    }

    // exibe o ultimo consumo cadastrado para o veiculo
    private void ExibeConsumo() {
        // limpar campos
        editConsumo.setText("");
        card_share_view.setVisibility(View.GONE);
        fabCalcular.setVisibility(View.VISIBLE);

        // recuperar dados do veiculo
        VeiculoDAO vdao = VeiculoDAO.getInstance(this);
        // The selected brand name is wrapped in a Veiculo with zero values only to look up the
        // record; a null result leaves the consumption field empty.
        String sval = spinMarc.getSelectedItem().toString();
        Veiculo veiculo = new Veiculo(0, sval, 0.0, 0.0);
        veiculo = vdao.recuperarMarca(veiculo);

        // verificar se existe marca cadastrada
        if (veiculo == null) {
            return;
        }

        // pegar o tipo de combustivel selecionado
        String tipoComb = spinComb.getSelectedItem().toString();

        // Consumption is shown with one decimal, so 11.5 appears as "11,5". Any other fuel entry
        // leaves the field empty.
        if (tipoComb.equals(getResources().getString(R.string.alcool))) {
            editConsumo.setText(df1.format(veiculo.getVlalcool()));
        } else {
            if (tipoComb.equals(getResources().getString(R.string.gasolina))) {
                editConsumo.setText(df1.format(veiculo.getVlgasolina()));
            }
        }
    }

    // evento botao calcular
    public void Calcular (View v) {

        // Click handler for the calculate button; it logs the event first, then validates and
        // computes.
        Bundle params = new Bundle();
        params.putString("Tipo", "TELA");
        fbAnalytics.logEvent("Gasto_Tela_Calcular", params);

        card_share_view.setVisibility(View.GONE);
        fabCalcular.setVisibility(View.VISIBLE);
        double dis, con, vlp;
        View focusView = null;
        Boolean cancel = false;

        // Reset errors.
        editVlPreco.setError(null);
        editDistancia.setError(null);
        editConsumo.setError(null);

        // valida e formata os valores informados
        con = FormataValorInf(editConsumo, df2, false);
        // FormataValorInf signals errors with negative values, so anything below zero cancels. All
        // three fields are still checked, so each bad one gets its error mark.
        if (con < 0) {
            focusView = editConsumo;
            cancel = true;
        }

        vlp = FormataValorInf(editVlPreco , df4, false);
        if (vlp < 0) {
            // focusView keeps the first failing field in the check order consumption, price,
            // distance.
            if (focusView == null) {
                focusView = editVlPreco;
            }
            cancel = true;
        }

        dis = FormataValorInf(editDistancia , df2, false);
        if (dis < 0) {
            if (focusView == null) {
                focusView = editDistancia;
            }
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt calculation and focus the first
            // form field with an error.
            focusView.requestFocus();
            return;
        }

        double qtl, vlt;
        String sqtl, svlt;
        String texto;

        // Volume needed is distance divided by consumption, and the cost is that volume times the
        // price. Consumption cannot be zero here because FormataValorInf rejects it. Example: 300
        // at 12 per unit gives 25, and at 5.50 each costs 137.50, shown as "25,00" and "137,50".
        qtl = dis/con;
        vlt = vlp*qtl;

        sqtl = df2.format(qtl);
        svlt = df2.format(vlt);

        texto = getString(R.string.mensagem_resultado_gasto);
        // Bold tags wrap the placeholder pairs before the placeholders are replaced, since those
        // strings can no longer be found afterwards. xxx is replaced before yyy, so "xxxyyy"
        // becomes the amount followed by the unit.
        texto = texto.replace("xxxyyy","<b>xxxyyy</b>");
        texto = texto.replace("zzz ttt","<b>zzz ttt</b>");
        texto = texto.replace("xxx",sqtl);
        texto = texto.replace("yyy",cfg.getUnidVolume());
        texto = texto.replace("zzz",cfg.getMoeda());
        texto = texto.replace("ttt",svlt);

        // Html.fromHtml turns the inserted b tags into bold text.
        text_resultado.setText(Html.fromHtml(texto));

        // The card takes the button's place until Nova or a spinner change swaps them back.
        card_share_view.setVisibility(View.VISIBLE);
        fabCalcular.setVisibility(View.GONE);

    }

    // função auxiliar para verifica valores unitarios
    private double FormataValorInf(EditText campo, DecimalFormat formato, Boolean zero) {

        // Returns the parsed value or a negative code. An empty field gives -3 when zero is false
        // and 0.0 when it is true; a parse failure gives -1; a zero value gives -2 when zero is
        // false. Each error also marks the field.
        String sval;
        double dval;

        sval = campo.getText().toString();
        if (sval.length() == 0) {
            if (!zero) {
                campo.setError(getString(R.string.erro_valor));
                return -3.0;
            } else {
                return 0.0;
            }
        }

        // strToDouble returns -1 on failure, so a typed "-1" is reported the same way as text that
        // cannot be parsed.
        dval = Funcoes.strToDouble(sval, -1);
        if (dval == -1) {
            campo.setError(getString(R.string.erro_valor));
            return dval;
        }

        if (!zero) {
            if (dval==0) {
                campo.setError(getString(R.string.erro_valor));
                return -2.0;
            }
        }

        // Valid input is rewritten in the given format and the cursor moves to the end; for
        // example, "5.5" with the four-place df4 becomes "5,5000".
        campo.setText(formato.format(dval));
        campo.setSelection(campo.getText().length());

        return dval;

    }

    // evento botao nova consulta
    public void Nova (View v) {
        // Swaps back to the calculate button; the entered values are kept.
        card_share_view.setVisibility(View.GONE);
        fabCalcular.setVisibility(View.VISIBLE);
    }

}
