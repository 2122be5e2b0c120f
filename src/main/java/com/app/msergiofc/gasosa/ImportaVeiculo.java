/*
 * Lets the user pick a vehicle through five chained spinners (marca, modelo, ano, motor, versao)
 * and then import its consumption figures as a new Veiculo. Each spinner is filled from ImetroDAO
 * using the choices already held in imetro_selecionado. Picking an item stores it in
 * imetro_selecionado, blanks the lower levels when the placeholder is chosen, refills every
 * spinner below, and hides the consumption panel. Choosing a real version loads the full row,
 * shows its four figures in the city and highway tabs, and replaces imetro_selecionado with that
 * row. ImportarCidade or ImportarEstrada then parse one pair of figures, save the vehicle through
 * VeiculoDAO, store the alcool-to-gasolina percentage in shared preferences, and finish with
 * result code 2 carrying the same values.
 */
package com.app.msergiofc.gasosa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImportaVeiculo extends AppCompatActivity {

    /**
     * Hidden by each Carrega method and shown only by ExibeTabs after a matching row is found.
     */
    private LinearLayout LayoutConsumo;
    private Spinner spinMarca;
    private Spinner spinModelo;
    private Spinner spinAno;
    private Spinner spinMotor;
    private Spinner spinVersao;

    private TextView txtAlcCid;
    private TextView txtGasCid;
    private TextView txtAlcEst;
    private TextView txtGasEst;

    /**
     * Holds the current choices that every DAO lookup uses as its filter. After ExibeTabs it is
     * replaced by the full stored row, which the import methods read.
     */
    private Imetro imetro_selecionado;

    private FirebaseAnalytics fbAnalytics;

    // Locale PT/BR
    private Locale ptBR = new Locale("pt", "BR");
    /**
     * The pt-BR symbols make the comma the decimal mark and the dot the grouping mark. The same
     * format parses typed values in FormataValorInf and prints the percentage with one decimal,
     * e.g. 1234.56 becomes "1.234,6".
     */
    private DecimalFormat df = new DecimalFormat("#,##0.0", new DecimalFormatSymbols(ptBR));



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home item is the up arrow enabled in onCreate; it closes the screen without setting
        // a result, and the item is still passed to super.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //ACTIONBAR
        ActionBar actionBar = getSupportActionBar();
        // Shows the up arrow that onOptionsItemSelected handles.
        actionBar.setDisplayHomeAsUpEnabled(true); //SAIR



        setContentView( R.layout.activity_importa_veiculo );

        spinMarca = (Spinner) findViewById( R.id.spinMarca );
        spinModelo = (Spinner) findViewById( R.id.spinModelo );
        spinAno = (Spinner) findViewById( R.id.spinAno );
        spinMotor = (Spinner) findViewById( R.id.spinMotor );
        spinVersao = (Spinner) findViewById( R.id.spinVersao );
        Button butCarregar = (Button) findViewById(R.id.butCarregar);
        LayoutConsumo = findViewById(R.id.LayoutConsumo);
        TabHost abas = (TabHost)findViewById(R.id.tabHost);
        TextView textViewMSG1 = (TextView) findViewById( R.id.textViewMSG1 );
        TextView textViewMSG2 = (TextView) findViewById(R.id.textViewMSG2);

        txtAlcCid = (TextView) findViewById(R.id.txtAlcCid);
        txtGasCid = (TextView) findViewById(R.id.txtGasCid);
        txtAlcEst = (TextView) findViewById(R.id.txtAlcEst);
        txtGasEst = (TextView) findViewById(R.id.txtGasEst);

        //ANUNCIO
        AdView mAdView;
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);


        // Obtain the FirebaseAnalytics instance.
        fbAnalytics = FirebaseAnalytics.getInstance(this);
        // Save To
        Bundle saveTo = new Bundle();
        saveTo.putString("Tipo", "TELA");
        // Logs a screen-open event each time the activity is created.
        fbAnalytics.logEvent("Importar_Tela_Salvar", saveTo);


        spinMarca.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String marca = parent.getItemAtPosition(position).toString();
                // The choice is stored before the reload because the DAO queries read their filter
                // from imetro_selecionado.
                imetro_selecionado.setMarca(marca);

                // When the placeholder is picked, the lower levels are blanked so the refilled
                // lists are not filtered by earlier choices.
                if(marca.toString().equals(getResources().getString(R.string.selecione))) { //ZERAR
                    imetro_selecionado.setModelo("");
                    imetro_selecionado.setAno("");
                    imetro_selecionado.setMotor("");
                    imetro_selecionado.setVersao("");
                }
                // Refills the model, year, engine and version lists and hides the consumption
                // panel.
                CarregaModelo();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        } );

        spinModelo.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String modelo = parent.getItemAtPosition(position).toString();
                // Stored in readable form; the DAO converts it with getModelo_cript when querying.
                imetro_selecionado.setModelo(modelo);

                if(modelo.toString().equals(getResources().getString(R.string.selecione))) {
                    imetro_selecionado.setAno("");
                    imetro_selecionado.setMotor("");
                    imetro_selecionado.setVersao("");
                }
                CarregaAno();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        } );

        spinAno.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                //sem ano, limpa motor e versao

                String ano = parent.getItemAtPosition(position).toString();

                imetro_selecionado.setAno(ano);

                // The placeholder year blanks engine and version before their lists are refilled.
                if(ano.toString().equals(getResources().getString(R.string.selecione))) {
                    imetro_selecionado.setMotor("");
                    imetro_selecionado.setVersao("");
                }
                CarregaMotor();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        } );

        spinMotor.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String motor = parent.getItemAtPosition(position).toString();
                imetro_selecionado.setMotor(motor);

                // The placeholder engine blanks only the version, the one level below it.
                if(motor.toString().equals(getResources().getString(R.string.selecione))) { //ZERAR
                    imetro_selecionado.setVersao("");
                }
                CarregaVersao();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        } );

        spinVersao.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String versao = parent.getItemAtPosition(position).toString();

                imetro_selecionado.setVersao(versao);

                // Only a real version loads the stored row; picking the placeholder loads nothing.
                if(!versao.toString().equals(getResources().getString(R.string.selecione))) {
                    ExibeTabs();
                }




            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        } );

        // A TabHost found through findViewById needs setup called before any tab is added.
        abas.setup();

        TabHost.TabSpec aba1 = abas.newTabSpec("Aba 1");
        aba1.setContent(R.id.tab1);
        aba1.setIndicator(getString(R.string.cidade));

        TabHost.TabSpec aba2 = abas.newTabSpec("Aba 2");
        aba2.setIndicator(getString(R.string.estrada));
        aba2.setContent(R.id.tab2);

        abas.addTab(aba1);
        abas.addTab(aba2);

        // Created before CarregaMarca fills the spinners, because every selection listener writes
        // into this object.
        imetro_selecionado = new Imetro( "", "", "", "", "", "", "", "", "", "");

        //EXIBE A PRIMEIRA
        CarregaMarca();

    }



    /**
     * Position 0 always holds the selecione placeholder, followed by the DAO results; the
     * listeners compare against that text to detect a cleared level.
     */
    private void CarregaSPINMarca(){

        List<String> marca = new ArrayList<>();
        ImetroDAO dao = ImetroDAO.getInstance(this);
        marca.clear();
        marca.add(getResources().getString(R.string.selecione));
        List<String> lista = dao.recuperarMarcas(imetro_selecionado);
        marca.addAll(lista);
        ArrayAdapter<String> adapter_marca = new ArrayAdapter<>(ImportaVeiculo.this, R.layout.spinner_item, marca);
        spinMarca.setAdapter( adapter_marca );
    }

    private void CarregaSPINModelo(){

        List<String> modelo = new ArrayList<>();
        ImetroDAO dao = ImetroDAO.getInstance(this);
        modelo.clear();
        modelo.add( getResources().getString(R.string.selecione));
        // Filters by the brand in imetro_selecionado; the model names come back readable and
        // already sorted.
        List<String> lista = dao.recuperarModelos(imetro_selecionado);
        modelo.addAll(lista);
        ArrayAdapter<String> adapter_modelo = new ArrayAdapter<>(ImportaVeiculo.this, R.layout.spinner_item, modelo);
        spinModelo.setAdapter( adapter_modelo );
    }


    private void CarregaSPINAno(){

        List<String> ano = new ArrayList<>();
        ImetroDAO dao = ImetroDAO.getInstance(this);
        ano.clear();
        ano.add( getResources().getString(R.string.selecione));
        List<String> anos = dao.recuperarAnos(imetro_selecionado);
        ano.addAll(anos);
        ArrayAdapter<String> adapter_ano = new ArrayAdapter<>(ImportaVeiculo.this, R.layout.spinner_item, ano);
        spinAno.setAdapter( adapter_ano );
    }


    private void CarregaSPINMotor(){

        List<String> motor = new ArrayList<>();
        ImetroDAO dao = ImetroDAO.getInstance(this);
        motor.clear();
        motor.add(getResources().getString(R.string.selecione));
        List<String> motores = dao.recuperarMotores(imetro_selecionado);
        motor.addAll(motores);
        ArrayAdapter<String> adapter_motor = new ArrayAdapter<>(ImportaVeiculo.this, R.layout.spinner_item, motor);
        spinMotor.setAdapter( adapter_motor );
    }


    private void CarregaSPINVersao(){

        List<String> versao = new ArrayList<>();
        ImetroDAO dao = ImetroDAO.getInstance(this);
        versao.clear();
        versao.add(getResources().getString(R.string.selecione));
        List<String> versoes = dao.recuperarVersoes(imetro_selecionado);
        versao.addAll(versoes);
        ArrayAdapter<String> adapter_versao = new ArrayAdapter<>(ImportaVeiculo.this, R.layout.spinner_item, versao);
        spinVersao.setAdapter( adapter_versao );
    }

    /**
     * Called from onCreate to fill all five lists from scratch and leave the consumption panel
     * hidden.
     */
    private void CarregaMarca(){
        CarregaSPINMarca();
        CarregaSPINModelo();
        CarregaSPINAno();
        CarregaSPINMotor();
        CarregaSPINVersao();
        LayoutConsumo.setVisibility(View.GONE);
        spinMarca.requestFocus();

    }
    /**
     * Each level refills its own spinner and every spinner below it, top-down, so each query sees
     * the choices above it.
     */
    private void CarregaModelo(){
        CarregaSPINModelo();
        CarregaSPINAno();
        CarregaSPINMotor();
        CarregaSPINVersao();
        LayoutConsumo.setVisibility(View.GONE);
        spinModelo.requestFocus();
    }
    private void CarregaAno(){
        CarregaSPINAno();
        CarregaSPINMotor();
        CarregaSPINVersao();
        LayoutConsumo.setVisibility(View.GONE);
        spinAno.requestFocus();
    }
    private void CarregaMotor(){
        CarregaSPINMotor();
        CarregaSPINVersao();
        LayoutConsumo.setVisibility(View.GONE);
        spinMotor.requestFocus();
    }

    private void CarregaVersao(){
        CarregaSPINVersao();
        LayoutConsumo.setVisibility(View.GONE);
        // Focus goes to the brand spinner and then to the version spinner, so the version spinner
        // ends up focused.
        spinMarca.requestFocus();
        LayoutConsumo.setVisibility(View.GONE);
        spinVersao.requestFocus();
    }

    /**
     * Looks up the row matching all five choices. When there is no match, it shows
     * erro_recuperando_imetro and returns, leaving the panel hidden.
     */
    private void ExibeTabs() {
        String mensagem;
        ImetroDAO dao = ImetroDAO.getInstance(this);


        Imetro imetro = dao.recuperarChave(imetro_selecionado);
        if(imetro == null) {
            mensagem = getString(R.string.erro_recuperando_imetro);
            Toast.makeText(ImportaVeiculo.this, mensagem, Toast.LENGTH_SHORT).show();
            return;
        }
        // Each field shows the raw stored text of its figure: alcool and gasolina, city and
        // highway.
        txtAlcCid.setText( imetro.getVlalccid());
        txtGasCid.setText( imetro.getVlgascid());
        txtAlcEst.setText( imetro.getVlalcest());
        txtGasEst.setText( imetro.getVlgasest());

        // Text equal to "0" is replaced with "---" to mark a figure that has no value.
        if(txtAlcCid.getText().equals("0")) txtAlcCid.setText("---");
        if(txtGasCid.getText().equals("0")) txtGasCid.setText("---");
        if(txtAlcEst.getText().equals("0")) txtAlcEst.setText("---");
        if(txtGasEst.getText().equals("0")) txtGasEst.setText("---");

        // From here on, the import methods read the figures and the readable model from this full
        // row.
        imetro_selecionado = imetro;

        LayoutConsumo.setVisibility(View.VISIBLE);
        spinAno.requestFocus();
    }



    /**
     * Takes the clicked View, as a click handler does, and imports the city pair.
     */
    public void ImportarCidade(View view) throws ParseException {
        // Obtain the FirebaseAnalytics instance.
        fbAnalytics = FirebaseAnalytics.getInstance(this);
        // Save To
        Bundle saveTo = new Bundle();
        saveTo.putString("Tipo", "TELA");
        fbAnalytics.logEvent("Importar_Tela_Cidade", saveTo);


        double vlalccid = FormataValorInf(imetro_selecionado.getVlalccid());
        // A 0 from FormataValorInf means the text was empty, unparsable or zero and a toast was
        // already shown, so nothing is saved.
        if(vlalccid == 0 ) { return; }
        double vlgascid = FormataValorInf(imetro_selecionado.getVlgascid());
        if(vlgascid == 0 ) { return; }

        // The name is marca and model joined by a hyphen, e.g. marca "A" and model "B" give "A-B".
        // The gasolina figure is passed before the alcool one.
        Veiculo veiculo = new Veiculo(0, imetro_selecionado.getMarca() + "-" + imetro_selecionado.getModelo(), vlgascid, vlalccid);
        IncluiVeiculo( veiculo );
    }


    public void ImportarEstrada(View view) throws ParseException {
        // Obtain the FirebaseAnalytics instance.
        fbAnalytics = FirebaseAnalytics.getInstance(this);
        // Save To
        Bundle saveTo = new Bundle();
        saveTo.putString("Tipo", "TELA");
        fbAnalytics.logEvent("Importar_Tela_Estrada", saveTo);


        double vlalcest = FormataValorInf(imetro_selecionado.getVlalcest());
        if(vlalcest == 0 ) { return; }
        double vlgasest = FormataValorInf(imetro_selecionado.getVlgasest());
        if(vlgasest == 0 ) { return; }

        // Same as the city import, except the name gets " (ESTR.)", e.g. "A-B (ESTR.)", so the
        // highway import is saved under a different name than the city one.
        Veiculo veiculo = new Veiculo(0, imetro_selecionado.getMarca() + "-" + imetro_selecionado.getModelo()+" (ESTR.)", vlgasest, vlalcest);
        IncluiVeiculo( veiculo );
    }

    /**
     * Saves the vehicle. On a false result it shows erro_imp_ja_cadastrado with XXXXX replaced by
     * the vehicle name and stays on screen.
     */
    private void IncluiVeiculo(Veiculo veiculo){
        String mensagem = "";
        VeiculoDAO dao = VeiculoDAO.getInstance(this);
        boolean resultado = dao.salvar( veiculo );

        if (resultado == false) {
            mensagem = getString( R.string.erro_imp_ja_cadastrado );
            mensagem = mensagem.replace("XXXXX", veiculo.getMarca()  );
            Toast.makeText( ImportaVeiculo.this, mensagem, Toast.LENGTH_LONG ).show();
            return;
        }
        mensagem = getString( R.string.imp_cadastrado );
        mensagem = mensagem.replace("XXXXX", veiculo.getMarca()  );

        Toast.makeText( ImportaVeiculo.this, mensagem, Toast.LENGTH_LONG ).show();

        //gravar pref com o percentual calculado
        //é zero?
        double vlpercentual = 0;
        // The percentage is vlalcool divided by vlgasolina times 100, left at 0 when vlgasolina is
        // 0 to avoid dividing by zero; e.g. 7.0 and 10.0 give 70.0, formatted as "70,0%".
        if(veiculo.getVlgasolina()!=0)
            vlpercentual = (veiculo.getVlalcool()/veiculo.getVlgasolina())*100;

        String valFormatado = df.format( vlpercentual );
        String averagePerc = valFormatado + "%";

        // Stored in the "pref" file so the values remain available after this activity finishes.
        SharedPreferences prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ValPercentual", averagePerc);
        editor.putString("ValVeiculo", veiculo.getMarca() );
        editor.apply();

        Intent intent = new Intent();
        //devolve o percentual e a marca do veiculo cadastrado
        intent.putExtra("EXTRA_VAL_PERCENTUAL", averagePerc );
        intent.putExtra("EXTRA_VAL_MARCA", veiculo.getMarca() );
        // Result code 2 with the percentage and name as extras lets the calling screen read them,
        // and finish returns there.
        setResult( 2 , intent );
        finish();

    }


    /**
     * Accepts a dot or a comma as the decimal mark. A dot is turned into a comma only when no
     * comma is present, so "7.5" gives 7.5 and "1.234,5" gives 1234.5, but "1.234" gives 1.234.
     * Empty text, 0 or text with no leading number shows erro_flex and returns 0.
     */
    private double FormataValorInf(String string) throws ParseException {
        // The string must not be null, because contains is called on it first.
        if(!string.contains(",")) string = string.replace(".",",");

        if(string.length() == 0) {
            String mensagem = getString(R.string.erro_flex);
            Toast.makeText(ImportaVeiculo.this, mensagem, Toast.LENGTH_SHORT).show();
            return 0;
        }
        double valor;
        //VL INFORMADO,00
        try {
            // parse reads the leading number and stops at the first character it cannot use, e.g.
            // "7,5 km" gives 7.5.
            valor = df.parse( string ).doubleValue();
        } catch (NumberFormatException | ParseException e) {
            String mensagem = getString( R.string.erro_flex );
            Toast.makeText( ImportaVeiculo.this, mensagem, Toast.LENGTH_SHORT ).show();
            return 0;
        }
        if(valor==0){
            String mensagem = getString(R.string.erro_flex);
            Toast.makeText(ImportaVeiculo.this, mensagem, Toast.LENGTH_SHORT).show();
        }
        return valor;

    }
}
