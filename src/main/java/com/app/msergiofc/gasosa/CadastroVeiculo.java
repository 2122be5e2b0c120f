/*
 * Creates or edits a vehicle record, made of a name and two fuel values, stored through
 * VeiculoDAO. onCreate reads the operation extra, which is "I" by default and "A" for edit. In
 * edit mode it loads the record by name and keeps its id and former name in fields that Salva
 * relies on later. Salva validates the input and then inserts or updates the record. When editing,
 * it also moves fueling records in AbastecDAO to the new name. It then stores the
 * alcohol-to-gasoline percentage and the name in the "pref" preferences and returns both to the
 * caller with result code 2.
 */
package com.app.msergiofc.gasosa;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

public class CadastroVeiculo extends AppCompatActivity {

    Parametros parametros;
    private EditText editMarca;
    private EditText editVlGasolina;
    private EditText editVlAlcool;
    /**
     * Set only in edit mode. Salva compares it with the id stored under the typed name, so a
     * rename onto another existing record is rejected.
     */
    private int intChaveVeiculo;
    /**
     * Name loaded in edit mode, or empty for insert; after an edit it selects the fueling records
     * to rename.
     */
    private String strMarcaOLD;
    /**
     * "I" for insert or "A" for edit, taken from EXTRA_OPERACAO.
     */
    private String strOperacao;
    private FirebaseAnalytics fbAnalytics;

    private Locale ptBR = new Locale("pt","BR");
    /**
     * Brazilian symbols with one decimal place, so 1234.56 is shown as "1.234,6".
     */
    private DecimalFormat df = new DecimalFormat("#,##0.0", new DecimalFormatSymbols(ptBR));

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.editar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes without saving, while the save action runs the same path as the Salvar click
        // handler.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.action_salvar:
                Salva();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastro_veiculo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        editVlAlcool = (EditText)findViewById(R.id.editVlAlcool);
        editVlGasolina = (EditText) findViewById(R.id.editVlGasolina);
        editMarca = (EditText) findViewById(R.id.editMarca);
        TextView textObs = (TextView) findViewById(R.id.textObs);
        TextView textUnid = (TextView) findViewById(R.id.textObs2);

        fbAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString("Tipo", "TELA");
        fbAnalytics.logEvent("Veic_Cad_Tela", params);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        editMarca.setText("");
        editVlAlcool.setText("");
        editVlGasolina.setText("");
        editMarca.setEnabled(true);
        editMarca.requestFocus();
        // Appending an empty string moves the cursor to the end of the text.
        editMarca.append("");
        strMarcaOLD = "";


        parametros = new Parametros(this);
        textUnid.setText(getString(R.string.tit_unid_consumo) + ": " + parametros.getUnidConsumo());
        // The observation text is hidden only when the unit is KM/L, compared without regard to
        // case.
        if (parametros.getUnidConsumo().toUpperCase().equals("KM/L")) {
            textObs.setVisibility(View.INVISIBLE);
        }else {
            textObs.setVisibility(View.VISIBLE);
        }

        strOperacao = "I";
        if (getIntent().hasExtra("EXTRA_OPERACAO"))
            strOperacao = getIntent().getSerializableExtra("EXTRA_OPERACAO").toString();


        // In edit mode the record is found by the name passed in EXTRA_MARCA. If none matches, the
        // screen closes with result 2 and no extras.
        if (strOperacao.equals("A")) {
            if (getIntent().hasExtra("EXTRA_MARCA")) {
                editMarca.setText(getIntent().getSerializableExtra("EXTRA_MARCA").toString());
                editMarca.append("");
            }

            VeiculoDAO veiculoDAO = VeiculoDAO.getInstance(this);
            // A Veiculo carrying only the typed name is passed so the stored record can be found
            // by name.
            Veiculo veiculo = veiculoDAO.recuperarMarca(new Veiculo(0, editMarca.getText().toString(), 0.0, 0.0));

            if(veiculo == null){
                Toast.makeText(this, R.string.erro_nao_cadastrado, Toast.LENGTH_SHORT).show();
                Intent output = new Intent();
                setResult(2, output);
                finish();
            }else {
                intChaveVeiculo = veiculo.getId();
                editVlAlcool.setText(df.format(veiculo.getVlalcool()));
                editVlGasolina.setText(df.format(veiculo.getVlgasolina()));
                editVlAlcool.requestFocus();
                editVlAlcool.append("");
                strMarcaOLD = editMarca.getText().toString();
            }
        }
    }

    public void Salvar(View view) {
        Salva();
    }

    public void Salva(){
        Bundle params = new Bundle();
        params.putString("Tipo", "TELA");
        fbAnalytics.logEvent("Veic_Cad_Tela_Salvar", params);

        // The name is upper-cased before validation, so it is checked and stored in upper case.
        editMarca.setText(editMarca.getText().toString().toUpperCase());

        // Clears errors left by an earlier attempt, so only this attempt's problems are shown.
        editMarca.setError(null);
        editVlAlcool.setError(null);
        editVlGasolina.setError(null);
        double doubValorGasolina = 0.0;
        double doubValorAlcool = 0.0;
        double doubValorPercentual = 0.0;
        boolean erroCampo = false;
        // Holds the first invalid field so focus goes to the earliest problem, checked in the
        // order name, alcohol, gasoline.
        View focus = null;

        if (editMarca.length() == 0) {
            editMarca.setError(getString(R.string.erro_informe_veiculo));
            focus = editMarca;
            erroCampo = true;
        }

        // FormataValorInf sets the field error itself and returns 0.0 for blank, unparseable or
        // zero input, so zero means invalid here.
        doubValorAlcool = FormataValorInf(editVlAlcool);
        if (doubValorAlcool == 0.0) {
            if(focus == null) focus = editVlAlcool;
            erroCampo = true;
        }

        doubValorGasolina = FormataValorInf(editVlGasolina);
        if(doubValorGasolina == 0.0){
            if(focus == null) focus = editVlGasolina;
            erroCampo = true;
        }

        if (erroCampo) {
            focus.requestFocus();
            return;
        } else {
            VeiculoDAO veiculoDAO = VeiculoDAO.getInstance(this);
            if(strOperacao.equals("I")) {
                // A false return from salvar is shown as a duplicate-name error, and the method
                // stops before storing the percentage or closing.
                if(!veiculoDAO.salvar(new Veiculo(0, editMarca.getText().toString(), doubValorGasolina, doubValorAlcool))){
                    editMarca.setError(getString(R.string.erro_ja_cadastrado));
                    editMarca.requestFocus();
                    editMarca.append("");
                    return;
                }
            }else {

                // A record already stored under the new name blocks the save unless it is the
                // record being edited.
                Veiculo Veic = veiculoDAO.recuperarMarca(new Veiculo(0, editMarca.getText().toString(), 0.0, 0.0));
                if (Veic != null) {
                    if (intChaveVeiculo != Veic.getId()){
                        editMarca.setError(getString(R.string.erro_novo_nome_ja_cadastrado));
                        editMarca.requestFocus();
                        editMarca.append("");
                        return;
                    }
                }

                veiculoDAO.editar(new Veiculo(intChaveVeiculo, editMarca.getText().toString(), doubValorGasolina, doubValorAlcool));

                // Fueling records under the old name are moved to the new one so they stay linked
                // after a rename.
                AbastecDAO abastecDAO = AbastecDAO.getInstance(this);
                long qtRegistros = abastecDAO.recuperarQTDMarca(strMarcaOLD);
                if (qtRegistros > 0) {
                    abastecDAO.AlteraMarca(strMarcaOLD, editMarca.getText().toString());
                }
            }
        }
        // Alcohol value as a percentage of gasoline value; 3.5 and 5.0 give 70.0, stored as
        // "70,0%".
        if (doubValorGasolina != 0) {
            doubValorPercentual = ((doubValorAlcool / doubValorGasolina)) * 100;
        }
        String percentualString = df.format(doubValorPercentual) + "%";


        // The result is kept in the private "pref" file under ValPercentual and ValVeiculo; apply
        // writes it in the background.
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("ValPercentual", percentualString);
        editor.putString("ValVeiculo", editMarca.getText().toString());

        editor.apply();

        Intent output = new Intent();

        output.putExtra("EXTRA_VAL_PERCENTUAL", percentualString);
        output.putExtra("EXTRA_VAL_MARCA", editMarca.getText().toString());
        setResult(2, output);
        finish();
    }

    /**
     * Parses a decimal typed with either separator. With no comma, dots become commas, so "3.49"
     * parses as 3.49 and the field is rewritten as "3,5" with the cursor at the end. With a comma
     * present, dots stay as grouping, so "1.234,5" is 1234.5. Blank, unparseable or zero input
     * sets the field error and returns 0.0.
     */
    private double FormataValorInf (EditText valor){

        double doubValorRet = 0.0;

        Locale ptBR = new Locale("pt", "BR");
        DecimalFormat df = new DecimalFormat("#,##0.0", new DecimalFormatSymbols(ptBR));
        String valor_inf = valor.getText().toString();
        if (!valor_inf.contains(",")) {
            valor_inf = valor_inf.replace(".", ",");
        }
        if (valor_inf.length() == 0) {
            valor.setError(getString(R.string.erro_valor));
            doubValorRet = 0.0;
        } else {
            try{
                doubValorRet = df.parse(valor_inf).doubleValue();
            }catch(NumberFormatException ex){
                valor.setError(getString(R.string.erro_valor));
                doubValorRet = 0.0;
                return doubValorRet;
            }
            catch(ParseException e){
                valor.setError(getString(R.string.erro_valor));
                doubValorRet = 0.0;
                return doubValorRet;
            }

            // A parsed zero such as "0,0" is rejected like a blank field.
            if (doubValorRet == 0.0) {
                valor.setError(getString(R.string.erro_valor));
            }else {
                valor.setText(df.format(doubValorRet));
                valor.setSelection(valor.getText().length());
            }
        }
        return doubValorRet;
    }

}
