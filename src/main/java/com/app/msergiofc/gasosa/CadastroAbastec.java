/*
 * Backs a form for adding or editing one refuelling record. onCreate wires every input to a shared
 * Abastec model in abastec_sel, fills the spinners and defaults, and then either pre-fills from
 * the latest earlier refuel of the selected vehicle (insert, "I") or loads an existing record by
 * id (edit, "A"). Each time an input changes, the matching model field is updated and the litres
 * and consumption boxes are redrawn from the model. Salvar rebuilds the model from the screen,
 * checks each field through FormataValorInf, and then inserts or updates through AbastecDAO before
 * closing the screen. The date box is edited only through a date-picker fragment whose callback
 * writes the chosen date back.
 */
package com.app.msergiofc.gasosa;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Activity whose state lives in the view fields plus abastec_sel; most handlers both mutate
 * abastec_sel and reformat text boxes, so the two are kept in step by hand.
 */
public class CadastroAbastec extends AppCompatActivity {

    /**
     * Every formatter below uses Brazilian symbols, so the decimal mark is a comma and grouping
     * uses dots, e.g. df1 formats 1234.56 as "1.234,6".
     */
    private Locale ptBR= new Locale("pt","BR");

    /**
     * No grouping and no decimals, used for odometer values, e.g. 45210.0 prints as "45210".
     */
    private DecimalFormat df0 = new DecimalFormat("#####0", new DecimalFormatSymbols(ptBR));
    private DecimalFormat df1 = new DecimalFormat("###,##0.0", new DecimalFormatSymbols(ptBR));
    /**
     * Two decimals, used for the amount spent.
     */
    private DecimalFormat df2 = new DecimalFormat("###,##0.00", new DecimalFormatSymbols(ptBR));

    /**
     * Four decimals, used to redisplay both fuel prices once they pass validation in Salvar.
     */
    private DecimalFormat df4 = new DecimalFormat("###,##0.0000", new DecimalFormatSymbols(ptBR));

    private EditText editVlAlcool, editVlGasolina, editVlGasto, editKMAnt, editKMAtu, editQtLitro, editConsumo, editData;
    private EditText editObs;
    private Spinner spinComb, spinCombAnt, spinMarca;
    private TextView txtTitData;
    private CheckBox checkCompletou;

    /**
     * Record id passed in EXTRA_ID; stays -1 when the extra is absent and becomes 0 when the extra
     * cannot be parsed as an int.
     */
    private int IDSelecionado;
    /**
     * "I" means insert and "A" means edit; any other value skips both the pre-fill and the record
     * load, and Salvar then takes the update branch.
     */
    private String strOperacao;
    /**
     * Completion flag of the previous refuel, passed into each new Abastec built by
     * MoveTelaToAbastec; "N" until MontaUltimo or an edited record sets it.
     */
    private String STR_Completou_ultimo;
    Parametros parametros;
    private Abastec abastec_sel;

    private Funcoes fu;
    private FirebaseAnalytics fbAnalytics;

    /**
     * Hold the date shown in editData; onCreate stores a zero-based month here, while
     * showDatePicker and ondate store a one-based month.
     */
    private int ano;
    private int mes;
    private int dia;

    /**
     * The action-bar up arrow closes the screen without saving; the item is still passed to the
     * superclass afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastro_abastec);

        // The ad view must be present in activity_cadastro_abastec, since loadAd is called on the
        // looked-up view with no null check.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AdView adView = ( AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Logs a screen-view event each time the form is created; Salvar logs a second event on
        // every save attempt.
        fbAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString("Tipo","TELA");
        fbAnalytics.logEvent("Hist_Cad_Tela", params);

        checkCompletou = (CheckBox)findViewById(R.id.checkCompletou);
        editVlAlcool = (EditText)findViewById(R.id.editVlAlcool);
        editVlGasolina = (EditText)findViewById(R.id.editVlGasolina);
        spinMarca = (Spinner)findViewById(R.id.spinMarca);
        editVlGasto = (EditText)findViewById(R.id.editVlGasto);
        editObs = (EditText)findViewById(R.id.editObs);
        editKMAnt = (EditText)findViewById(R.id.editKMAnt);
        editKMAtu = (EditText)findViewById(R.id.editKMAtu);
        editQtLitro = (EditText)findViewById(R.id.editQtLitro);
        editConsumo = (EditText)findViewById(R.id.editConsumo);
        editData = (EditText)findViewById(R.id.editData);
        spinComb =(Spinner)findViewById(R.id.spinComb);
        spinCombAnt =(Spinner)findViewById(R.id.spinCombAnt);
        TextView textCon = (TextView)findViewById(R.id.textCon);
        TextView textVol = (TextView)findViewById(R.id.textVol);
        TextView textKMant = (TextView)findViewById(R.id.textKMant);
        TextView textKMatu = (TextView)findViewById(R.id.textKMatu);

        //------------------------------------------
        Parametros parSel = new Parametros(this);
        // Number of decimals chosen in the saved settings; "2", "3" or "4" pick the pattern, and
        // any other value keeps four decimals. This format is used only to show the fuel prices of
        // a record loaded for editing.
        String strDecimal = parSel.getDecimal();
        String formato="#,##0.0000";
        switch (strDecimal){
            case "2": formato="#,##0.00"; break;
            case "3": formato="#,##0.000"; break;
            case "4": formato="#,##0.0000"; break;
        }
        DecimalFormat format = new DecimalFormat(formato, new DecimalFormatSymbols(ptBR));

        // Default for inserts; MontaUltimo or a loaded record overwrite it before the model is
        // rebuilt.
        STR_Completou_ultimo="N";

        //Identifica parametraizações salvas
        Parametros parametros = new Parametros(this);
        textCon.setText(parametros.getUnidConsumo());
        textVol.setText(parametros.getUnidVolume());
        textKMant.setText(parametros.getUnidDistanc());
        textKMatu.setText(parametros.getUnidDistanc());

        // Opening the dropdown as soon as the spinner gains focus lets keyboard or next-field
        // navigation show the choices without a tap; the two listeners below do the same.
        spinComb.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {spinComb.performClick();}
            }
        });

        spinCombAnt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    spinCombAnt.performClick();
            }
        }
        });

        spinMarca.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {spinMarca.performClick();}
            }
        });

        // Keeps the model's fuel code in line with the chosen label: alcohol gives "A", gasoline
        // gives "G", and the "select" placeholder gives "", which Salvar rejects. These listeners
        // use abastec_sel, which is first assigned by MoveTelaToAbastec later in onCreate.
        spinComb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int posSel, long l) {
                Object combSel = adapterView.getItemAtPosition(posSel);

                if(combSel.toString().equals(getResources().getString(R.string.alcool))) {
                    abastec_sel.setCombustivel("A");
                } else {
                    if(combSel.toString().equals(getResources().getString(R.string.gasolina))) {
                        abastec_sel.setCombustivel("G");
                    } else {
                        abastec_sel.setCombustivel("");
                    }
                }
                // Litres and consumption are read back from the model after every change, so
                // whatever Abastec derives from the new field is shown at once.
                editQtLitro.setText(df1.format(abastec_sel.getQtlitro()));
                editConsumo.setText(df1.format(abastec_sel.getConsumo_ant()));
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Same label-to-code mapping as above, but for the fuel of the previous refuel; no derived
        // boxes are refreshed here.
        spinCombAnt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int posSel, long l) {
                Object combSel = adapterView.getItemAtPosition(posSel);

                if(combSel.toString().equals(getResources().getString(R.string.alcool))) {
                    abastec_sel.setCombustivel_ant("A");
                } else {
                    if(combSel.toString().equals(getResources().getString(R.string.gasolina))) {
                        abastec_sel.setCombustivel_ant("G");
                    } else {
                        abastec_sel.setCombustivel_ant("");
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Changing the vehicle updates the model's brand; during an insert it also looks up that
        // vehicle's latest earlier refuel, which refreshes the previous-km box, the previous-fuel
        // spinner and the derived boxes, and copies its fuel, current km and completion flag into
        // the model's previous fields.
        spinMarca.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int posSel, long l) {
                Object marcaSel = adapterView.getItemAtPosition(posSel);
                abastec_sel.setMarca(marcaSel.toString());
                if (strOperacao.equals("I")) {
                    Abastec abastecUltimo = MontaUltimo(abastec_sel.getData(), abastec_sel.getMarca());
                    abastec_sel.setCombustivel_ant(abastecUltimo.getCombustivel());
                    abastec_sel.setKM_ant(abastecUltimo.getKM_atu());
                    abastec_sel.setCompletou_ant(abastecUltimo.getCompletou());
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Altera valor da Gasolina ------------------------------------------------------------------------------------------------------
        editVlGasolina.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Each numeric box writes to the model only when it loses focus, so a value still
                // being typed is not in the model yet; text that cannot be parsed is stored as
                // 0.0.
                if (!b) {
                    double dblBase = Funcoes.strToDouble(editVlGasolina.getText().toString(), 0.0);
                    abastec_sel.setVlgasolina(dblBase);
                    editQtLitro.setText(df1.format(abastec_sel.getQtlitro()));
                    editConsumo.setText(df1.format(abastec_sel.getConsumo_ant()));
                }
            }
        });

        // Ticking or clearing the box stores "S" or "N" in the model and redraws the derived
        // values.
        checkCompletou.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v){
                String strCompleto = ((CheckBox)v).isChecked()?"S":"N";
                abastec_sel.setCompletou(strCompleto);
                editQtLitro.setText(df1.format(abastec_sel.getQtlitro()));
                editConsumo.setText(df1.format(abastec_sel.getConsumo_ant()));
            }});

        // Altera valor do Outro Tipo de Combustivel------------------------------------------------------------------------------------------------------
        editVlAlcool.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Same commit-on-blur pattern as the gasoline price, for the alcohol price.
                if (!b) {
                    double dblBase = Funcoes.strToDouble(editVlAlcool.getText().toString(), 0.0);
                    abastec_sel.setVlalcool(dblBase);
                    editQtLitro.setText(df1.format(abastec_sel.getQtlitro()));
                    editConsumo.setText(df1.format(abastec_sel.getConsumo_ant()));
                }
            }
        });

        // Altera valor Gasto ------------------------------------------------------------------------------------------------------
        editVlGasto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The amount spent is committed on blur in the same way.
                if (!b) {
                    double dblVlGasto = Funcoes.strToDouble(editVlGasto.getText().toString(), 0.0);
                    abastec_sel.setVlgasto(dblVlGasto);
                    editQtLitro.setText(df1.format(abastec_sel.getQtlitro()));
                    editConsumo.setText(df1.format(abastec_sel.getConsumo_ant()));
                }
            }
        });

        editKMAnt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Previous odometer reading, committed on blur.
                if (!b) {
                    double dblKMAnt = Funcoes.strToDouble(editKMAnt.getText().toString(), 0.0);
                    abastec_sel.setKM_ant(dblKMAnt);
                    editQtLitro.setText(df1.format(abastec_sel.getQtlitro()));
                    editConsumo.setText(df1.format(abastec_sel.getConsumo_ant()));
                }
            }
        });

        editKMAtu.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Current odometer reading, committed on blur.
                if (!b) {
                    double dblKMAtu = Funcoes.strToDouble(editKMAtu.getText().toString(), 0.0);
                    abastec_sel.setKM_atu(dblKMAtu);
                    editQtLitro.setText(df1.format(abastec_sel.getQtlitro()));
                    editConsumo.setText(df1.format(abastec_sel.getConsumo_ant()));
                }
            }
        });
        // Clears every box and ticks "completed" before defaults are applied; saved prices, the
        // last refuel or a loaded record may overwrite these values below.
        editVlAlcool.setText("");
        editVlGasolina.setText("");
        editVlGasto.setText("");
        editObs.setText("");
        editKMAnt.setText("");
        editKMAtu.setText("");
        editQtLitro.setText("");
        editConsumo.setText("");
        checkCompletou.setChecked(true);

        // Calendar.MONTH is zero-based, so one is added when building the "year-month-day" string
        // for today's date.
        final Calendar calendario = Calendar.getInstance();
        ano = calendario.get(Calendar.YEAR);
        mes = calendario.get(Calendar.MONTH);
        dia = calendario.get(Calendar.DAY_OF_MONTH);

        // Set current date on TextView
        fu = new Funcoes();
        editData.setText( fu.DataDDMMYYY(Integer.toString(ano) + "-"
                + Integer.toString(mes + 1) + "-" + Integer.toString(dia)) );

        // Both fuel spinners share the same three labels; position 0 is the placeholder that maps
        // to the empty fuel code.
        String[] opcoes =
                new String[]{getString(R.string.selecione),getString(R.string.alcool),getString(R.string.gasolina)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_item,opcoes);
        spinComb.setAdapter(adapter);

        adapter = new ArrayAdapter<String>(this,R.layout.spinner_item,opcoes);
        spinCombAnt.setAdapter(adapter);

        List<String> listaMarcas = new ArrayList<String>();

        // The "not registered" entry is always first, so it is the fallback when no saved vehicle
        // matches a brand from VeiculoDAO.
        VeiculoDAO dao = VeiculoDAO.getInstance(this);
        listaMarcas.clear();
        listaMarcas.add(getResources().getString(R.string.nao_cadastrado));
        List<String> lista = dao.recuperarTodasMarcas();
        listaMarcas.addAll(lista);

        ArrayAdapter<String> adapterMarca = new ArrayAdapter<String>(this,R.layout.spinner_item,listaMarcas);
        spinMarca.setAdapter(adapterMarca);

        // Defaults to insert mode with no record id unless the launching Intent overrides them.
        strOperacao = "I"; // Inclusão//
        IDSelecionado = -1;

        if (getIntent().hasExtra("EXTRA_OPERACAO")) {
            strOperacao = getIntent().getSerializableExtra("EXTRA_OPERACAO").toString();
        }
        if (getIntent().hasExtra("EXTRA_ID")) {
            IDSelecionado = Funcoes.strToInt(getIntent().getSerializableExtra("EXTRA_ID").toString(), 0);
        }

        String strCombSel;
        // Fuel label to preselect; without the extra the placeholder stays selected.
        if (getIntent().hasExtra("EXTRA_COMB")) {
            strCombSel = getIntent().getSerializableExtra("EXTRA_COMB").toString();
        } else {
            strCombSel = getString(R.string.selecione);
        }

        SharedPreferences pref = getSharedPreferences("pref",MODE_PRIVATE);
        //------------------------------------------------------------------------------------------------------
        // Identifica proximo preço
        //------------------------------------------------------------------------------------------------------
        String strValAlcool = pref.getString("ValAlcool",null);
        // Last prices saved in the "pref" preferences, when present, pre-fill the price boxes for
        // a new entry.
        if (strValAlcool!=null) editVlAlcool.setText(strValAlcool);
        String strValGasolina = pref.getString("ValGasolina",null);
        if (strValGasolina!=null) editVlGasolina.setText(strValGasolina);
        //------------------------------------------------------------------------------------------------------
        String strValveiculo = pref.getString("ValVeiculo",null);
        // A missing saved vehicle falls back to the "not registered" label, which always exists in
        // the list.
        if (strValveiculo == null) {
            strValveiculo = getResources().getString(R.string.nao_cadastrado);
        }

        // These selection loops have no break, so if a label appears twice the last match is the
        // one selected.
        for (int ix = 0; ix < spinComb.getCount(); ix++) {
            if (spinComb.getItemAtPosition(ix).toString().equals(strCombSel)) {
                spinComb.setSelection(ix);
            }
        }
        for (int ix = 0; ix < spinMarca.getCount(); ix++) {
            if (spinMarca.getItemAtPosition(ix).toString().equals(strValveiculo)) {
                spinMarca.setSelection(ix);
            }
        }
        AbastecDAO daoA = AbastecDAO.getInstance(this);
        // For inserts, fills the previous-km, previous-fuel and derived boxes from the vehicle's
        // latest earlier refuel; the returned record is not used here.
        if (strOperacao.equals("I")) {
            MontaUltimo(editData.getText().toString(), strValveiculo);
        }
        // Builds the first abastec_sel from the form as it now stands, so the listeners above have
        // a model to update.
        MoveTelaToAbastec();

        // In edit mode the model built just above is replaced by the stored record, and every box
        // is then overwritten from it.
        if (strOperacao.equals("A")) {
            abastec_sel = daoA.recuperarChave(IDSelecionado);

            // An id with no stored record closes the screen with result code 2 and a toast, before
            // anything else reads abastec_sel.
            if (abastec_sel==null) {
                Toast.makeText(this, R.string.erro_nao_cadastrado, Toast.LENGTH_SHORT).show();
                setResult(2, new Intent());
                finish();
                return;
            }
            // Prices use the decimal setting, the amount uses two decimals, odometers use none,
            // and litres and consumption use one.
            editVlAlcool.setText(format.format(abastec_sel.getVlalcool()));
            editVlGasolina.setText(format.format(abastec_sel.getVlgasolina()));
            editVlGasto.setText(df2.format(abastec_sel.getVlgasto()));
            editObs.setText(abastec_sel.getObs());
            editKMAnt.setText(df0.format(abastec_sel.getKM_ant()));
            editKMAtu.setText(df0.format(abastec_sel.getKM_atu()));
            editQtLitro.setText(df1.format(abastec_sel.getQtlitro()));
            editConsumo.setText(df1.format(abastec_sel.getConsumo_ant()));
            editData.setText(abastec_sel.getData());
            checkCompletou.setChecked(abastec_sel.getCompletou().equals("S"));
            // The record's own previous-completion flag is kept so that later rebuilds of the
            // model keep it.
            STR_Completou_ultimo = abastec_sel.getCompletou_ant();

            //------------------------------------------------------------------------------------------------------
            // Seleciona o combustivel abastecido
            //------------------------------------------------------------------------------------------------------
            String strCombustivel;
            // Any code other than "A", including an empty one, selects the gasoline label.
            if(abastec_sel.getCombustivel().equals("A")) {
                strCombustivel = getString(R.string.alcool);
            } else {
                strCombustivel = getString(R.string.gasolina);
            }
            for (int ix = 0; ix < spinComb.getCount(); ix++) {
                if (spinComb.getItemAtPosition(ix).toString().equals(strCombustivel)) {
                    spinComb.setSelection(ix);
                }
            }

            //------------------------------------------------------------------------------------------------------
            // Seleciona o Combustivel Anterior
            //------------------------------------------------------------------------------------------------------
            if(abastec_sel.getCombustivel_ant().equals("A")) {
                strCombustivel = getString(R.string.alcool);
            } else {
                strCombustivel = getString(R.string.gasolina);
            }

            for (int ix = 0; ix < spinCombAnt.getCount(); ix++) {
                if (spinCombAnt.getItemAtPosition(ix).toString().equals(strCombustivel)) {
                    spinCombAnt.setSelection(ix);
                }
            }

            //------------------------------------------------------------------------------------------------------
            // Marca
            //------------------------------------------------------------------------------------------------------
            for (int ix = 0; ix < spinMarca.getCount(); ix++) {
                if (spinMarca.getItemAtPosition(ix).toString().equals(abastec_sel.getMarca())) {
                    spinMarca.setSelection(ix);
                }
            }
        }

        editData.requestFocus();
        editData.requestFocus();

    }
    /**
     * Rebuilds abastec_sel from scratch using the current text of every box and the spinner and
     * checkbox states, so any model field not shown on screen starts from the values passed here.
     */
    private void MoveTelaToAbastec() {
        // Dots are removed from both odometer boxes before parsing, so a grouped entry like
        // "12.345" becomes "12345"; the stripped text is also written back to the box.
        editKMAtu.setText(editKMAtu.getText().toString().replace(".",""));
        editKMAnt.setText(editKMAnt.getText().toString().replace(".",""));
        String strCompleto = checkCompletou.isChecked()?"S":"N";
        // Fuel codes go in as "" and are set afterwards from the spinners; boxes that cannot be
        // parsed become 0.0.
        abastec_sel = new Abastec(IDSelecionado
                ,editData.getText().toString()
                ,spinMarca.getSelectedItem().toString()
                ,Funcoes.strToDouble(editVlGasolina.getText().toString(),0.0)
                ,Funcoes.strToDouble(editVlAlcool.getText().toString(),0.0)
                ,""
                ,Funcoes.strToDouble(editVlGasto.getText().toString(),0.0)
                ,0.0
                ,""
                ,Funcoes.strToDouble(editKMAnt.getText().toString(),0.0)
                ,Funcoes.strToDouble(editKMAtu.getText().toString(),0.0)
                ,strCompleto
                ,STR_Completou_ultimo
                ,editObs.getText().toString());

        // The fuel code is set only for the alcohol or gasoline label; with the placeholder
        // selected it stays "".
        if(spinComb.getSelectedItem().toString().equals(getResources().getString(R.string.alcool)) ) {
            abastec_sel.setCombustivel("A");
        } else {
            if(spinComb.getSelectedItem().toString().equals(getResources().getString(R.string.gasolina)) ) {
                abastec_sel.setCombustivel("G");
            }
        }
        if(spinCombAnt.getSelectedItem().toString().equals(getResources().getString(R.string.alcool)) ) {
            abastec_sel.setCombustivel_ant("A");
        } else {
            if(spinCombAnt.getSelectedItem().toString().equals(getResources().getString(R.string.gasolina)) ) {
                abastec_sel.setCombustivel_ant("G");
            }
        }
    }
    /**
     * Save handler for the form's button. Validation runs in a fixed order: field formats first
     * (collecting errors), then the current fuel, then the previous fuel, and only then the DAO
     * write.
     */
    public void Salvar(View view) {
        Bundle params = new Bundle();
        params.putString("Tipo","TELA");
        fbAnalytics.logEvent("Hist_Cad_Tela_Salvar", params);

        MoveTelaToAbastec();

        // Errors from an earlier attempt are cleared so only the problems found now are shown.
        editVlAlcool.setError(null);
        editVlGasolina.setError(null);
        editVlGasto.setError(null);
        editKMAnt.setError(null);
        editKMAtu.setError(null);

        View focusEdit = null;
        boolean cancela = false;

        // Each price is required only for its own fuel, e.g. with fuel "G" an empty alcohol box
        // returns 0.0 without error, but an empty gasoline box returns -3.0 and fails. All checks
        // run, but focus goes to the first failing box.
        double dblVlCombustivel = FormataValorInf(editVlAlcool,  df4, (!abastec_sel.getCombustivel().equals("A")));
        if (dblVlCombustivel<0.0) {
            focusEdit = editVlAlcool;
            cancela = true;
        }
        dblVlCombustivel = FormataValorInf(editVlGasolina,  df4, (!abastec_sel.getCombustivel().equals("G")));
        if (dblVlCombustivel<0.0) {
            if (focusEdit==null) focusEdit = editVlGasolina;
            cancela = true;
        }

        // The amount spent is always required and must be non-zero; both odometer readings may be
        // blank.
        double dblVlGasto = FormataValorInf(editVlGasto,df2,false);
        if (dblVlGasto<0.0) {
            if (focusEdit==null) focusEdit = editVlGasto;
            cancela = true;
        }
        double dblKMAnt = FormataValorInf(editKMAnt,df0,true);
        if (dblKMAnt<0.0) {
            if (focusEdit==null) focusEdit = editKMAnt;
            cancela = true;
        }
        double dblKMAtu = FormataValorInf(editKMAtu,df0,true);
        if (dblKMAtu<0.0) {
            if (focusEdit==null) focusEdit = editKMAtu;
            cancela = true;
        }
        // Rejects a previous reading above the current one when either reading is given, e.g. 1200
        // previous and 1100 current fails, while both blank (0 and 0) passes.
        if (((dblKMAnt>0.0) || (dblKMAtu>0.0)) && (dblKMAnt>dblKMAtu)) {
            String erro = getString(R.string.valor_menor);
            if (focusEdit == null) focusEdit = editKMAtu;
            editKMAtu.setError(erro);
            cancela = true;
        }
        // focusEdit is set whenever cancela is, so it is never null here.
        if (cancela) {
            focusEdit.requestFocus();
            return;
        }

        // The placeholder fuel leaves the code empty; the spinner is focused from touch mode so
        // its dropdown opens.
        if (abastec_sel.getCombustivel().equals("")) {
            spinComb.requestFocusFromTouch();
            String msg = getString(R.string.erro_selecione_combustivel);
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            return;
        }

        // The previous fuel is needed only when some odometer reading is given, since without
        // readings no consumption can be computed from it.
        if ((((dblKMAnt>0.0) || (dblKMAtu>0.0))) && (abastec_sel.getCombustivel_ant().equals(""))) {
            spinCombAnt.requestFocusFromTouch();
            String msg = getString(R.string.erro_selecione_combustivel);
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            return;
        }

        // Rebuilds the model again because FormataValorInf has just rewritten the boxes in their
        // masked form.
        MoveTelaToAbastec();

        AbastecDAO dao = AbastecDAO.getInstance(this);
        // For an insert, a false result from salvar is reported as a record that already exists,
        // and the screen stays open.
        if (strOperacao.equals("I")) {
            if (!dao.salvar(abastec_sel)) {
                editVlAlcool.requestFocus();
                editVlAlcool.append("");
                String strErro = getString(R.string.erro_ja_cadastrado);
                Toast.makeText(this, strErro, Toast.LENGTH_SHORT).show();
                return;
            }
        }else{
            // An update is followed by a DAO call given the record's date, vehicle, id as text and
            // completion flag.
            dao.editar(abastec_sel);

            dao.AletraProximoCompleto(abastec_sel.getData(),
                    abastec_sel.getMarca(),String.valueOf(abastec_sel.getId()),abastec_sel.getCompletou());
        }
        Toast.makeText(this, R.string.operacao_efetuada, Toast.LENGTH_SHORT).show();

        finish();
    }
    /**
     * Validates one box and reformats it with the given mask. It returns the parsed value when
     * valid, 0.0 for an optional blank, and a negative code when invalid: -3.0 required but blank,
     * -1.0 unparseable, -2.0 required but zero. Callers treat any negative result as failure.
     */
    private double FormataValorInf (EditText campo, DecimalFormat mascara, Boolean Opcional ) {
        // -3.0 stays only when the box is empty and required.
        double dblRetorno=-3.0;

        String strValor = campo.getText().toString();
        if (strValor.length()==0) {
            if (!Opcional) {
                campo.setError(getString(R.string.erro_valor));
            } else {
                dblRetorno=0.0;
            }
        } else {
            // -1.0 is the parse-failure default, so a typed value of exactly -1 is also reported
            // as invalid.
            double dblBase = Funcoes.strToDouble(strValor, -1.0);
            if (dblBase==-1.0) {
                campo.setError(getString(R.string.erro_valor));
                dblRetorno=dblBase;
            } else {
                // Zero is accepted only for optional boxes; a required zero sets the error and
                // returns -2.0.
                if ((!Opcional) && (dblBase==0.0) ) {
                    campo.setError(getString(R.string.erro_valor));
                    dblRetorno=-2.0;
                } else {
                    // The box is rewritten in the mask's format with the cursor moved to the end,
                    // e.g. 5.0 with df2 shows "5,00".
                    campo.setText(mascara.format(dblBase));
                    campo.setSelection(campo.getText().length());
                    dblRetorno=dblBase;
                }
            }
        }
        return dblRetorno;
    }
    public void selecionarData(View v) {
        showDatePicker();
    }

    /**
     * Opens the date picker set to the date now in editData, which must be three parts split by
     * "/" in day, month, year order; fewer parts or non-numeric parts throw.
     */
    private void showDatePicker() {
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        String dataStr = editData.getText().toString();
        // A month part of "03" sets mes to 3, and the dialog is given 2 because the picker counts
        // months from zero.
        String[] dataSub = dataStr.split("/");

        dia = Integer.valueOf(dataSub[0]);
        mes = Integer.valueOf(dataSub[1]);
        ano = Integer.valueOf(dataSub[2]);
        Bundle args = new Bundle();
        args.putInt("year", ano);
        args.putInt("month", mes-1);
        args.putInt("day", dia);
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        date.setCallBack(ondate);
        date.show(getFragmentManager(), "Date Picker");
    }

    /**
     * Callback for the picker; it stores a one-based month and rewrites editData through the same
     * "year-month-day" conversion used at start-up. The model's date is updated only on the next
     * rebuild.
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            ano = year;
            // The picker reports months from zero, so one is added before building the date
            // string.
            mes = monthOfYear+1;
            dia = dayOfMonth;
            fu = new Funcoes();
            editData.setText(fu.DataDDMMYYY(Integer.toString(ano) + "-"
                    + Integer.toString(mes) + "-" + Integer.toString(dia)));
        }
    };
    /**
     * Fetches from AbastecDAO the latest refuel for the given date and vehicle and shows its data
     * as the "previous" values, returning that record so callers can copy fields into the model.
     */
    private Abastec MontaUltimo (String Data, String Marca) {
        AbastecDAO daoA = AbastecDAO.getInstance(this);
        Abastec abastecUltimo = daoA.recuperarUltimoCombustivel(Data, Marca);

        // A zero odometer on that record leaves the previous-km box blank instead of showing "0".
        if(abastecUltimo.getKM_atu()!=0.0) {
            editKMAnt.setText(df0.format(abastecUltimo.getKM_atu()));
        } else {
            editKMAnt.setText("");
        }
        String strCombustivel = abastecUltimo.getCombustivel();
        // Saved for the next MoveTelaToAbastec, which passes it into the new model as the previous
        // completion flag.
        STR_Completou_ultimo = abastecUltimo.getCompletou();
        // Any code other than "A" selects gasoline, so a record with no fuel code also shows
        // gasoline as the previous fuel.
        if( strCombustivel.equals("A")) {
            strCombustivel = getString(R.string.alcool);
        } else {
            strCombustivel = getString(R.string.gasolina);
        }
        for (int ix = 0; ix < spinCombAnt.getCount(); ix++) {
            if (spinCombAnt.getItemAtPosition(ix).toString().equals(strCombustivel)) {
                spinCombAnt.setSelection(ix);
            }
        }
        // Litres and consumption shown here come from the earlier record, not from the one being
        // entered.
        editQtLitro.setText(df1.format(abastecUltimo.getQtlitro()));
        editConsumo.setText(df1.format(abastecUltimo.getConsumo_ant()));
        return abastecUltimo;
    }
}
