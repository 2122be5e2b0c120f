/*
 * Shows which fuel, alcohol or gasoline, pays off for the prices and percentage received as intent
 * extras, in one of two layouts the user can switch between. onCreate binds the views, hides both
 * layouts, registers the layout listener and then calls ExibeResultado. That method reads the
 * saved settings through Parametros, picks the fuel, fills the texts and stores the inputs in the
 * "pref" preferences. Unless the vehicle text equals the media_geral string, it also looks up that
 * vehicle through VeiculoDAO to show cost per distance for each fuel. bolSoUmValor and
 * txtCombEscolhido are set during that pass and read later by the listener and by Historico.
 */
package com.app.msergiofc.gasosa;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

public class Resultado extends AppCompatActivity {

    private RadioGroup rgLay;
    private RadioButton rbL1;
    private RadioButton rbL2;

    /**
     * Prices read from the intent extras; each stays 1 when its extra is absent, and a value of
     * zero or below sends ExibeResultado down the single-price branches.
     */
    private double dblVlAlcool;
    private double dblVlGasolina;
    private LinearLayout layRes;
    private LinearLayout layClassico;
    private LinearLayout layDetalhado;
    private LinearLayout layEconomia;
    private LinearLayout layConsumoA;
    private LinearLayout layConsumoG;
    private TextView textViewMSG2;
    private TextView textViewMSG3;
    private TextView textViewMSG4;

    private TextView textVA;
    private TextView textVG;
    private TextView textTRC;
    private TextView textRC;
    private TextView textRV;
    private TextView textMarca;
    private TextView textCA;
    private TextView textCG;
    private TextView textGA;
    private TextView textTGA;
    private TextView textGG;
    private TextView textTGG;
    private TextView textGR;

    /**
     * Name of the recommended fuel, taken from the string resources by ExibeResultado and sent by
     * Historico; it is still null if the percentage failed to parse.
     */
    private String txtCombEscolhido;
    /**
     * True when either price is zero or below; the listener reads it to refuse the detailed
     * layout. It starts false and is only set at the very end of ExibeResultado.
     */
    private boolean bolSoUmValor;

    private FirebaseAnalytics fbAnalytics;


    // Botão voltar na actionbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The home case has no break and no return, so after finish() the call still falls through
        // to super, whose result is returned.
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resultado);

        textViewMSG2 = (TextView) findViewById(R.id.textViewMSG2);
        textViewMSG3 = (TextView) findViewById(R.id.textViewMSG3);
        textViewMSG4 = (TextView) findViewById(R.id.textViewMSG4);
        layClassico = (LinearLayout) findViewById(R.id.layClassico);
        layDetalhado = (LinearLayout) findViewById(R.id.layDetalhado);
        layEconomia = (LinearLayout) findViewById(R.id.layEconomia);

        layConsumoA = (LinearLayout) findViewById(R.id.layConsumoA);
        layConsumoG = (LinearLayout) findViewById(R.id.layConsumoG);

        layRes = (LinearLayout) findViewById(R.id.layRes);

        rgLay = (RadioGroup) findViewById(R.id.rgLay);
        rbL1  = (RadioButton) findViewById(R.id.rbL1);
        rbL2  = (RadioButton) findViewById(R.id.rbL2);

        textVA = (TextView) findViewById(R.id.textVA);
        textVG = (TextView) findViewById(R.id.textVG);
        textTRC = (TextView) findViewById(R.id.textTRC);
        textRC = (TextView) findViewById(R.id.textRC);
        textMarca = (TextView) findViewById(R.id.textMarca);
        textCA = (TextView) findViewById(R.id.textCA);
        textCG = (TextView) findViewById(R.id.textCG);
        textRV = (TextView) findViewById(R.id.textRV);
        textGA = (TextView) findViewById(R.id.textGA);
        textTGA = (TextView) findViewById(R.id.textTGA);
        textGG = (TextView) findViewById(R.id.textGG);
        textTGG = (TextView) findViewById(R.id.textTGG);
        textGR = (TextView) findViewById(R.id.textGR);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Both layouts start hidden; ExibeResultado makes one of them visible based on the saved
        // layout setting.
        layClassico.setVisibility(View.GONE);
        layDetalhado.setVisibility(View.GONE);

        // Carregando o banner
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Firebase - Analytics
        fbAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle acaoTela = new Bundle();
        acaoTela.putString("Tipo", "TELA");
        fbAnalytics.logEvent("Result_Tela", acaoTela);


        // Registered before ExibeResultado runs, so the setChecked calls there also run this
        // listener whenever they change the selection, saving the same layout value back.
        rgLay.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        Parametros param = new Parametros(Resultado.this);

                        // Each accepted choice builds a fresh Parametros, sets the layout code "1"
                        // or "2" and saves it, so ExibeResultado reads this choice the next time
                        // the screen opens.
                        if (checkedId == R.id.rbL1) {
                            layClassico.setVisibility(View.VISIBLE);
                            layDetalhado.setVisibility(View.GONE);
                            param.setLayout("1");
                            param.salvaParametros(Resultado.this);
                        } else {
                            if (!bolSoUmValor) {
                                layClassico.setVisibility(View.GONE);
                                layDetalhado.setVisibility(View.VISIBLE);
                                param.setLayout("2");
                                param.salvaParametros(Resultado.this);
                            } else {
                                // Refuses the detailed layout: checking rbL1 re-enters this
                                // listener with rbL1's id, which shows the classic layout and
                                // saves "1" before the toast appears.
                                rbL1.setChecked(true);
                                String strerro = getString(R.string.erro_detalhado);
                                Toast.makeText(Resultado.this, strerro,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
        );

        try {
            ExibeResultado();
        }
        catch (ParseException e) {
            // Only the percentage parse throws here. By then the layout is already shown and no
            // result text has been set, so the result views keep the text they had from the
            // layout, and the prices go back to 1.
            dblVlAlcool = 1;
            dblVlGasolina = 1;
        }
    }


    /**
     * Monta tela
     *
     * @throws ParseException
     */
    private void ExibeResultado() throws ParseException {
        double dblPercentual;
        DecimalFormat dfPadrao;
        DecimalFormat df1u;  // 1 unica casa decimal
        DecimalFormat df2;   // 2 casas decimais
        String strMsg1 = "";
        String strValAlcool = "";
        String strValGasolina = "";
        String strValPerc = "";
        String strValVeic = "";

        double dblConsoAlcool;
        double dblConsoGasolina;
        double dblGastoAlcool;
        double dblGastoGasolina;

        Locale brasil = new Locale("pt", "BR");

        Parametros param = new Parametros(this);

        String stDecimal = param.getDecimal();
        String strDecimal;
        // Maps the saved decimal setting to a pattern: "1" gives four decimals, "2" two, "3"
        // three, and any other value falls back to four.
        switch (stDecimal) {
            case "1":
                strDecimal = "#,##0.0000";
                break;

            case "2":
                strDecimal = "#,##0.00";
                break;

            case "3":
                strDecimal = "#,##0.000";
                break;

            default:
                strDecimal = "#,##0.0000";
        }

        // All three formats use pt-BR symbols, so the decimal separator is a comma and grouping
        // uses dots; 1234.5 formats as 1.234,5000 with the four-decimal pattern.
        dfPadrao = new DecimalFormat(strDecimal, new DecimalFormatSymbols(brasil));
        df1u = new DecimalFormat("#,##0.0", new DecimalFormatSymbols(brasil));
        df2 = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(brasil));

        Bundle acao = new Bundle();
        acao.putString("Tipo", "TELA");

        // Any layout value other than "1" is treated as the detailed layout. The setChecked calls
        // go through the listener registered in onCreate.
        if (param.getLayout().equals("1")) {
            fbAnalytics.logEvent("Result_Tela_Classico", acao);
            layClassico.setVisibility(View.VISIBLE);
            rbL1.setChecked(true);
        } else {
            fbAnalytics.logEvent("Result_Tela_Detalhado", acao);
            layDetalhado.setVisibility(View.VISIBLE);
            rbL2.setChecked(true);
        }

        // Recuperando parâmetros passados pela intent
        dblVlAlcool = 1;
        // The casts require the price extras to hold Double values; the percentage and vehicle
        // extras are only turned into text with toString.
        dblVlGasolina = 1;
        if (getIntent().hasExtra("EXTRA_VAL_ALCOOL")) {
            Serializable objValAlcool = getIntent().
                    getSerializableExtra("EXTRA_VAL_ALCOOL");
            dblVlAlcool = (Double) objValAlcool;
        }

        if (getIntent().hasExtra("EXTRA_VAL_GASOLINA")) {
            Serializable objValGasolina = getIntent().
                    getSerializableExtra("EXTRA_VAL_GASOLINA");
            dblVlGasolina = (Double) objValGasolina;
        }

        // The percentage stays text because it is parsed with dfPadrao before the prices are
        // formatted, which reads a comma as the decimal separator. The default "70,0" parses to
        // 70.0, and text that cannot be parsed ends ExibeResultado with a ParseException.
        if (getIntent().hasExtra("EXTRA_VAL_PERCENTUAL")) {
            Serializable objValPerc = getIntent().
                    getSerializableExtra("EXTRA_VAL_PERCENTUAL");
            strValPerc = objValPerc.toString();
        } else {
            // Valor default 70%
            strValPerc = "70,0";
        }

        if (getIntent().hasExtra("EXTRA_VAL_VEICULO")) {
            Serializable objValVeic = getIntent().
                    getSerializableExtra("EXTRA_VAL_VEICULO");
            strValVeic = objValVeic.toString();
        } else {
            strValVeic = "";
        }

        // converte percentual em double utilizando o formato local definido
        dblPercentual = dfPadrao.parse(strValPerc).doubleValue();

        // Converte de número em string, utilizando o formato definido.
        strValAlcool = dfPadrao.format(dblVlAlcool);
        strValGasolina = dfPadrao.format(dblVlGasolina);


        double calculo; // para informar rendimento em % prioritário entre alcool e gasolina
        String vlresto;
        // Chooses a fuel only when both prices are positive. Otherwise, one price is shown with
        // the break-even price of the other fuel, and the last branch also takes the case where
        // both are zero or below.
        if (dblVlGasolina > 0 && dblVlAlcool > 0) {
            calculo = dblVlGasolina * dblPercentual / 100;
            vlresto = dfPadrao.format(calculo);

            // The break-even alcohol price is gasoline times the percentage: gasoline 5,00 at 70
            // gives 3,50, so alcohol at 3,20 is chosen. The msg3 tokens are filled in turn: ZZZZZ
            // with the gasoline name, WWWWW with the chosen fuel, XXXXX with the gasoline price
            // and YYYYY with the break-even value.
            if (calculo > dblVlAlcool) {
                txtCombEscolhido = getResources().getString(R.string.gasolina);
                strMsg1 = getResources().getString(R.string.msg3).replace("ZZZZZ",
                        txtCombEscolhido);
                txtCombEscolhido = getResources().getString(R.string.alcool);
                strMsg1 = strMsg1.replace(
                        "WWWWW", "<b>" + txtCombEscolhido + "</b>").replace(
                        "XXXXX", "<b>" + param.getMoeda() + " " + strValGasolina + "</b>").replace(
                        "YYYYY", "<b>" + param.getMoeda() + " " + vlresto + "</b>");
                txtCombEscolhido = getResources().getString(R.string.alcool); // guarda
            } else {
                // Also reached on a tie, where gasoline wins. The equivalent gasoline price is
                // alcohol divided by the percentage: alcohol 3,80 at 70 gives 5,4286 with four
                // decimals, so gasoline at 5,00 is chosen and the tokens swap roles against the
                // branch above.
                calculo = dblVlAlcool / dblPercentual * 100;  // preço equivalente da gasolina
                vlresto = dfPadrao.format(calculo);
                txtCombEscolhido = getResources().getString(R.string.alcool);
                strMsg1 = getResources().getString(R.string.msg3).replace("ZZZZZ",
                        txtCombEscolhido);
                txtCombEscolhido = getResources().getString(R.string.gasolina);
                strMsg1 = strMsg1.replace(
                        "WWWWW", "<b>" + txtCombEscolhido + "</b>").replace(
                        "XXXXX", "<b>" + param.getMoeda() + " " + strValAlcool + "</b>").replace(
                        "YYYYY", "<b>" + param.getMoeda() + " " + vlresto + "</b>");
                txtCombEscolhido = getResources().getString(R.string.gasolina); // guarda
            }

            // MSG3 holds the full comparison while MSG2 shows only the chosen fuel name in bold;
            // the single-price branches hide MSG3 and clear it.
            textViewMSG3.setVisibility(View.VISIBLE);
            textViewMSG3.setText(Html.fromHtml(strMsg1));
            strMsg1 = "<b>" + txtCombEscolhido + "</b>";
            textViewMSG2.setText(Html.fromHtml(strMsg1));
        }
        else if (dblVlGasolina > 0) {
            // Only gasoline is positive: it is named as the result, and the msg_So_um text gets
            // the break-even alcohol price, e.g. 5,00 at 70 gives 3,50.
            calculo = dblVlGasolina * dblPercentual / 100;
            vlresto = dfPadrao.format(calculo);
            strMsg1 = "<b>" + getResources().getString(R.string.gasolina) + "</b>," +
                    "<br>" + getResources().getString(R.string.msg_So_um);
            strMsg1 = strMsg1.replace(
                    "CCCCC", "do <b>" + getResources().getString(R.string.alcool) + "</b>").
                    replace(
                            "XXXXX", "<b>" + param.getMoeda() + " " + vlresto + "</b>");
            textViewMSG2.setText(Html.fromHtml(strMsg1));
            textViewMSG3.setVisibility(View.GONE);
            textViewMSG3.setText("");
            txtCombEscolhido = getResources().getString(R.string.gasolina);
        } else {
            // Only alcohol is positive, or neither is: alcohol is named and gets the equivalent
            // gasoline price. With alcohol at zero or below, the printed value is zero or
            // negative.
            calculo = dblVlAlcool / dblPercentual * 100;  // preço equivalente da gasolina
            vlresto = dfPadrao.format(calculo);
            strMsg1 = "<b>" + getResources().getString(R.string.alcool) + "</b>," +
                    "<br>" + getResources().getString(R.string.msg_So_um);
            strMsg1 = strMsg1.replace(
                    "CCCCC", "da <b>" + getResources().getString(R.string.gasolina) + "</b>").
                    replace(
                            "XXXXX", "<b>" + param.getMoeda() + " " + vlresto + "</b>");
            textViewMSG2.setText(Html.fromHtml(strMsg1));
            textViewMSG3.setVisibility(View.GONE);
            textViewMSG3.setText("");
            txtCombEscolhido = getResources().getString(R.string.alcool);
        }


        // Monta mensagem fixa - fazendo substituicos de
        // string parametros e marca de veículo
        if (strValVeic.equals(getResources().getString(R.string.media_geral))) {
            // A vehicle text equal to the media_geral string gets the fixed msg4 set as plain
            // text. Any other vehicle gets msg5 with the percentage and vehicle in bold, parsed as
            // HTML.
            strMsg1 = getResources().getString(R.string.msg4);
            textViewMSG4.setText(strMsg1);
        } else {
            strMsg1 = getResources().getString(R.string.msg5).replace("XXXXX", "<b>" + strValPerc + "</b>").
                    replace(
                            "YYYYY", "<b> " + strValVeic + "</b>");
            textViewMSG4.setText(Html.fromHtml(strMsg1));
        }

        // Guarda dados
        SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
        // Stores the formatted strings, not the numbers, so the saved prices carry the chosen
        // decimal count and pt-BR separators; apply writes in the background.
        editor.putString("ValAlcool", strValAlcool);
        editor.putString("ValGasolina", strValGasolina);
        editor.putString("ValPercentual", strValPerc);
        editor.putString("ValVeiculo", strValVeic);
        editor.apply();

        // Recuperando dados do veículo
        Veiculo mrc = new Veiculo(0,
                strValVeic,
                0,
                0);

        // For the media_geral entry the lookup is skipped and mrc keeps zero consumptions, which
        // hides both consumption rows below. A vehicle not found by recuperarMarca is likewise
        // replaced by zero values.
        if (!strValVeic.equals(getResources().getString(R.string.media_geral))) {
            VeiculoDAO mrcDao = VeiculoDAO.getInstance(this);
            Veiculo vMrc = mrcDao.recuperarMarca(mrc);
            if (vMrc == null) {
                vMrc = new Veiculo(0, strValVeic, 0, 0);
            }
            mrc = vMrc;
            layRes.setVisibility(View.VISIBLE);
        } else {
            layRes.setVisibility(View.GONE);
        }

        // Lançando informacos na tela
        textVA.setText("-");
        // A price of zero or below shows "-" instead of a value.
        if (dblVlAlcool > 0) {
            textVA.setText(param.getMoeda() + " " + strValAlcool);
        }
        textVG.setText("-");
        if (dblVlGasolina > 0) {
            textVG.setText(param.getMoeda() + " " + strValGasolina);
        }

        // From here on strValAlcool is reused for display text: first the ratio title with YYYYY
        // and XXXXX replaced by the fuel names, then the ratio itself.
        strValAlcool = getResources().getString(R.string.tit_rel_cal).replace(
                "YYYYY", getResources().getString(R.string.gasolina)).replace(
                "XXXXX", getResources().getString(R.string.alcool));
        textTRC.setText(strValAlcool);
        textRC.setText("-");
        // Ratio of the alcohol price to the gasoline price in percent with one decimal: 3,50 over
        // 5,00 gives 70,0%.
        if ((dblVlGasolina > 0) && (dblVlAlcool > 0)) {
            calculo = dblVlAlcool / dblVlGasolina * 100;
            strValAlcool = df1u.format(calculo);
            textRC.setText(strValAlcool + "%");
        }

        textMarca.setText(strValVeic);
        // strMsg1 now holds the unit suffix appended to every cost below, with KM in
        // tit_unid_gasto replaced by the configured distance unit.
        strMsg1 = getResources().getString(R.string.tit_unid_gasto).replace("KM",param.getUnidDistanc());

        dblConsoAlcool = mrc.getVlalcool();
        textCA.setText("-");
        textGA.setText("-");
        // The cost texts start in #369215. A row switches to #da2828 when its cost is not positive
        // or, in the comparison below, when it is the dearer one.
        textGA.setTextColor(Color.parseColor("#369215"));
        textGG.setTextColor(Color.parseColor("#369215"));
        textTGA.setTextColor(Color.parseColor("#369215"));
        textTGG.setTextColor(Color.parseColor("#369215"));
        // Cost is price times 100 over consumption: alcohol 3,50 with a consumption of 7,0 gives
        // 50,00. A price of zero or below keeps the "-" and turns the row #da2828.
        if (dblConsoAlcool > 0) {
            layConsumoA.setVisibility(View.VISIBLE);
            textCA.setText(df1u.format(dblConsoAlcool) + " " + param.getUnidConsumo());
            calculo = dblVlAlcool * 100 / dblConsoAlcool;
            dblGastoAlcool = calculo;
            if (calculo > 0) {
                // Calculando o custo/gasto por KM
                textGA.setText(param.getMoeda() + " " +
                        df2.format(calculo) + "  " + strMsg1);
            } else {
                textGA.setTextColor(Color.parseColor("#da2828"));
                textTGA.setTextColor(Color.parseColor("#da2828"));
            }
        } else {
            dblGastoAlcool = 0;
            layConsumoA.setVisibility(View.GONE);
        }

        dblConsoGasolina = mrc.getVlgasolina();
        textCG.setText("-");
        textGG.setText("-");
        // Same cost rule for gasoline: 5,00 with a consumption of 10,0 gives 50,00.
        if (dblConsoGasolina > 0) {
            layConsumoG.setVisibility(View.VISIBLE);
            textCG.setText(df1u.format(dblConsoGasolina) + " " + param.getUnidConsumo());
            // Calculando o custo por KM
            calculo = dblVlGasolina * 100 / dblConsoGasolina;
            dblGastoGasolina = calculo;
            if (calculo > 0) {
                textGG.setText(param.getMoeda() + " " + df2.format(calculo) + "  " + strMsg1);
            } else {
                textGG.setTextColor(Color.parseColor("#da2828"));
                textTGG.setTextColor(Color.parseColor("#da2828"));
            }
        } else {
            layConsumoG.setVisibility(View.GONE);
            dblGastoGasolina = 0;
        }

        textGR.setText("-");
        // The difference row needs both costs positive. It shows the absolute difference, e.g.
        // 50,00 against 45,00 gives 5,00, and colors only the dearer fuel, so equal costs leave
        // both in #369215.
        if ((dblGastoGasolina > 0) && (dblGastoAlcool > 0)) {
            layEconomia.setVisibility(View.VISIBLE);

            calculo = dblGastoGasolina - dblGastoAlcool;
            if (calculo < 0)
                calculo = calculo * -1;
            // Calculando a diferenca de custo por KM
            textGR.setText(param.getMoeda() + " " + df2.format(calculo) + "  " + strMsg1);

            if (dblGastoGasolina > dblGastoAlcool) {
                textGG.setTextColor(Color.parseColor("#da2828"));
                textTGG.setTextColor(Color.parseColor("#da2828"));
            }
            if (dblGastoGasolina < dblGastoAlcool) {
                textGA.setTextColor(Color.parseColor("#da2828"));
                textTGA.setTextColor(Color.parseColor("#da2828"));
            }
        } else {
            layEconomia.setVisibility(View.GONE);
        }

        // The percentage is shown exactly as received, without reformatting.
        textRV.setText(strValPerc);
        // Set only after the screen is filled, so the saved layout is accepted on open, and a later
        // choice of the detailed layout needs both prices.
        bolSoUmValor = !(dblVlGasolina > 0 && dblVlAlcool > 0);
    }

    // Histórico
    public void Historico(View view) {
        // Starts CadastroAbastec with operation "I", id "0" and the recommended fuel name, under
        // request code 1.
        Intent intencao = new Intent(this, CadastroAbastec.class);
        intencao.putExtra("EXTRA_OPERACAO", "I");
        intencao.putExtra("EXTRA_ID", "0");
        intencao.putExtra("EXTRA_COMB", txtCombEscolhido);
        startActivityForResult(intencao, 1);
    }
}
