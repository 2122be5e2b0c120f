/*
 * Settings screen for currency, distance and volume units, the clear flag, decimal places and
 * layout, all held in a Parametros object. onCreate loads each stored value into its widget and
 * maps the decimal and layout codes to radio buttons. Key listeners on the distance and volume
 * fields refresh the consumption field from cfg while the user types. Salvar rejects the save if
 * currency, distance or volume is empty, writes every field back to cfg, persists it and closes
 * the screen.
 */
package com.app.msergiofc.gasosa;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Configuracao extends AppCompatActivity {

    private EditText editMoe;
    private EditText editDis;
    private EditText editVol;
    private EditText editCon;
    private CheckBox cheLimpar;
    private RadioGroup rgDec;
    private RadioGroup rgLay;
    private RadioButton rb2;
    private RadioButton rb3;
    private RadioButton rb4;
    private RadioButton rbL1;
    private RadioButton rbL2;
    private Button butCarregar;
    /**
     * Loaded in onCreate and shared by the key listeners and Salvar; every edit goes through it
     * before salvaParametros persists it.
     */
    private Parametros cfg;

    private FirebaseAnalytics fbAnalytics;

    /**
     * Scratch values reused by onCreate and Salvar: sel holds a decimal or layout code as a
     * string, and op holds the id of the checked radio button.
     */
    String sel;
    int op;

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
        setContentView(R.layout.activity_configuracao);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        editMoe = (EditText) findViewById(R.id.editMoe);
        editDis = (EditText) findViewById(R.id.editDis);
        editVol = (EditText) findViewById(R.id.editVol);
        editCon = (EditText) findViewById(R.id.editCon);
        cheLimpar = (CheckBox) findViewById(R.id.cheLimpar);
        rgDec = (RadioGroup) findViewById(R.id.rgDec);
        rgLay = (RadioGroup) findViewById(R.id.rgLay);
        rb2 = (RadioButton) findViewById(R.id.rb2);
        rb3 = (RadioButton) findViewById(R.id.rb3);
        rb4 = (RadioButton) findViewById(R.id.rb4);
        rbL1 = (RadioButton) findViewById(R.id.rbL1);
        rbL2 = (RadioButton) findViewById(R.id.rbL2);
        butCarregar = (Button) findViewById(R.id.butCarregar);

        fbAnalytics  = FirebaseAnalytics.getInstance(Configuracao.this);
        Bundle params = new Bundle();
        params.putString("Tipo", "TELA");
        fbAnalytics.logEvent("Configuracao_Tela", params);

        // listener com eventos do botao em relacao ao componente editText
        editDis.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Runs on each key event for the distance field. cfg is assigned later in
                // onCreate, but key events are only delivered after onCreate has returned. The
                // consumption field is refilled from cfg right after the unit is set, so it
                // follows the new unit.
                cfg.setUnidDistanc(editDis.getText().toString());
                editCon.setText(cfg.getUnidConsumo());
                // Returning false leaves the event unconsumed, so the EditText still handles the
                // key.
                return false;
            }
        });
        editVol.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Same as the distance listener, for the volume unit.
                cfg.setUnidVolume(editVol.getText().toString());                
                editCon.setText(cfg.getUnidConsumo());
                return false;
            }
        });
        
        // Carregar propaganda
        AdView mAdView;
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // carrega dados salvos
        cfg = new Parametros(this);

        editMoe.setText(cfg.getMoeda());
        editDis.setText(cfg.getUnidDistanc());
        editVol.setText(cfg.getUnidVolume());
        editCon.setText(cfg.getUnidConsumo());
        cheLimpar.setChecked(cfg.getLimpar());
        
        sel = cfg.getDecimal();
        // Any stored value other than "2" or "3" selects four decimals, the same code Salvar
        // writes when neither rb2 nor rb3 is checked.
        switch (sel) {
            case "2":
                rb2.setChecked(true);
                break;
            case "3":
                rb3.setChecked(true);
                break;
            default:
                rb4.setChecked(true);
                break;
        }

        sel = cfg.getLayout();
        // Only "1" selects the first layout; any other stored value falls back to the second.
        if (sel.equals("1")) {
            rbL1.setChecked(true);
        } else {
            rbL2.setChecked(true);
        }

        // Oculta o teclado
        editCon.requestFocus();
        ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                editCon.getWindowToken(), 0);
        // Together with the focus request and the hide call above, this keeps the keyboard closed
        // when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    /**
     * Click handler for the save button. Texts are upper-cased first, so "km" is both shown and
     * stored as "KM".
     */
    public void Salvar(View v) {

        Bundle params = new Bundle();
        params.putString("Tipo", "TELA");
        fbAnalytics.logEvent("Configuracao_Tela_Salvar", params);

        editMoe.setText(editMoe.getText().toString().toUpperCase());
        editDis.setText(editDis.getText().toString().toUpperCase());
        editVol.setText(editVol.getText().toString().toUpperCase());

        // Fields are checked in the order currency, distance, volume. The first empty one gets
        // focus and a toast, and nothing is written to cfg.
        if (editMoe.length() == 0) {
            editMoe.requestFocus();
            editMoe.append("");
            Toast.makeText(this, getString(R.string.nome_nao_informado), Toast.LENGTH_SHORT).show();
            return ;
        }
        if (editDis.length() == 0) {
            editDis.requestFocus();
            editDis.append("");
            Toast.makeText(this, getString(R.string.nome_nao_informado), Toast.LENGTH_SHORT).show();
            return ;
        }
        if (editVol.length() == 0) {
            editVol.requestFocus();
            editVol.append("");
            Toast.makeText(this, getString(R.string.nome_nao_informado), Toast.LENGTH_SHORT).show();
            return ;
        }

        cfg.setMoeda(editMoe.getText().toString());
        cfg.setUnidDistanc(editDis.getText().toString());
        cfg.setUnidVolume(editVol.getText().toString());
        cfg.setLimpar(cheLimpar.isChecked());
        // The checked id maps rb2 to "2", rb3 to "3", and anything else, including no selection
        // (-1), to "4". These are the codes that onCreate reads back.
        op = rgDec.getCheckedRadioButtonId();
        if (op == R.id.rb2) {
            sel = "2";
        } else {
            if (op == R.id.rb3) {
                sel = "3";
            } else {
                sel = "4";
            }
        }
        cfg.setDecimal(sel);

        // rbL1 maps to "1" and anything else to "2".
        op = rgLay.getCheckedRadioButtonId();
        if (op == R.id.rbL1) {
            sel = "1";
        } else {
            sel = "2";
        }
        // The values reach storage through salvaParametros, which runs after all the setters and
        // before finish.
        cfg.setLayout(sel);
        
        // salva dados na configuracao de parametros
        cfg.salvaParametros(this);
        // fecha tela
        finish();
    }

}
