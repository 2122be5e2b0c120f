/*
 * An activity that lets the user pick a vehicle through five chained spinners (brand, model, year,
 * engine, version) filled by Firebase Realtime Database queries, shows its city and highway
 * consumption figures in two tabs, and imports one pair of figures as a new vehicle. Each
 * spinner's selection listener writes the choice into imetro_selecionado and calls the matching
 * Carrega* method, which reloads that level and every level below it. Each SPIN loader queries
 * only when the spinner above holds at least two items and the choice above is not the prompt;
 * otherwise it shows the prompt alone, and the lookup keys are the earlier choices joined without
 * separators. Choosing a version runs ExibeTabs, which fetches the full record and makes it the
 * new imetro_selecionado. The two import methods then read that record, save a Veiculo through
 * VeiculoDAO, store the alcohol-to-gasoline percentage in shared preferences and return it to the
 * caller with result code 2.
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

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImportaVeiculoOnline extends AppCompatActivity {
    /**
     * The spinners form a chain: a spinner's contents are queried using the values chosen in the
     * spinners above it, so a change higher up reloads everything below.
     */
    private Spinner spinMarca, spinModelo, spinAno,  spinMotor, spinVersao;
    private TextView txtAlcCid, txtGasCid, txtAlcEst, txtGasEst, txtCarregando;
    private LinearLayout LayoutConsumo;
    /**
     * Holds the current choice while the user is picking, as plain strings that may be the prompt
     * or the loading text. ExibeTabs replaces it with the fetched database record, and the import
     * methods read the consumption strings from it. onCreate creates it with ten empty strings.
     */
    private Imetro imetro_selecionado;

    // CONFIGURA FORMATOS DE EXIBIÇAO PTBR
    private Locale ptBR = new Locale("pt", "BR");
    /**
     * Uses a comma as the decimal separator, a dot for grouping and one fractional digit, so 70.0
     * is shown as "70,0". FormataValorInf uses the same instance to parse values, so "8,5" is read
     * as 8.5.
     */
    private DecimalFormat df = new DecimalFormat("#,##0.0", new DecimalFormatSymbols(ptBR));

    //GOOGLE ANALYTICS
    private FirebaseAnalytics fbAnalytics;

    /**
     * Closes the screen without calling setResult, so the caller gets the default cancelled result
     * rather than code 2.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // CLIQUE NO BOTAO VOLTAR NA ACTION BAR
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the views, ads, analytics, the spinner listeners and the tabs. It ends by
        // loading the brand list, which also resets the four lower spinners.
        super.onCreate(savedInstanceState);

        // CRIA BOTAO VOLTAR NA ACTION BAR
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_importa_veiculo);

        spinMarca = (Spinner) findViewById(R.id.spinMarca);
        spinModelo = (Spinner) findViewById(R.id.spinModelo);
        spinAno = (Spinner) findViewById(R.id.spinAno);
        spinMotor = (Spinner) findViewById(R.id.spinMotor);
        spinVersao = (Spinner) findViewById(R.id.spinVersao);

        Button butCarregar = (Button) findViewById(R.id.butCarregar);


        LayoutConsumo = (LinearLayout) findViewById(R.id.LayoutConsumo);

        TabHost tabHost = (TabHost) findViewById(R.id.tabHost);
        TextView txtnoticias1 = (TextView) findViewById(R.id.textViewMSG1);
        TextView txtnoticias2 = (TextView) findViewById(R.id.textViewMSG2);
        txtAlcCid = (TextView) findViewById(R.id.txtAlcCid);
        txtGasCid = (TextView) findViewById(R.id.txtGasCid);
        txtAlcEst = (TextView) findViewById(R.id.txtAlcEst);
        txtGasEst = (TextView) findViewById(R.id.txtGasEst);
        txtCarregando = (TextView) findViewById(R.id.txtCarregando);

        // INICIA ADS
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // INICIA GOOGLE ANALYTICS
        fbAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString("Tipo", "TELA");
        // Logs one analytics event each time the screen is created.
        fbAnalytics.logEvent("Importar_Tela_Salvar", params);


        // Stores the brand text even when it is the prompt or the loading placeholder, because
        // CarregaSPINModelo compares it against the prompt to decide whether to query. Choosing
        // the prompt also clears the lower fields so that no stale model or year is used in a
        // later key.
        spinMarca.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Object item = adapterView.getItemAtPosition(i);
                imetro_selecionado.setMarca(item.toString());

                //se o item selecionado for a msg selecione
                if (item.toString().equals(getResources().getString(R.string.selecione))) {
                    //limpa variaveis de modelo, ano, motor e versao
                    imetro_selecionado.setModelo("");
                    imetro_selecionado.setAno("");
                    imetro_selecionado.setMotor("");
                    imetro_selecionado.setVersao("");

                }

                // Reloads the model, year, engine and version spinners for the new brand and hides
                // any consumption figures shown for an earlier choice.
                CarregaModelo();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Works like the brand listener one level down. The model text is stored in every case,
        // and the year, engine and version fields are cleared when the prompt is chosen.
        spinModelo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Object item = adapterView.getItemAtPosition(i);
                imetro_selecionado.setModelo(item.toString());

                if (item.toString().equals(getResources().getString(R.string.selecione))) {
                    //limpa variaveis de ano, motor e versao
                    imetro_selecionado.setAno("");
                    imetro_selecionado.setMotor("");
                    imetro_selecionado.setVersao("");

                }
                CarregaAno();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Only a real year is stored and acted on. Choosing the prompt leaves the previous year
        // and the engine and version spinners as they were.
        spinAno.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Object item = adapterView.getItemAtPosition(i);
                //somente salva se nao for a msg selecione
                if (!item.toString().equals(getResources().getString(R.string.selecione))) {
                    imetro_selecionado.setAno(item.toString());

                    if (item.toString().equals(getResources().getString(R.string.selecione))) {
                        //limpa variaveis de motor e versao
                        imetro_selecionado.setMotor("");
                        imetro_selecionado.setVersao("");

                    }
                    CarregaMotor();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        // Stores the engine, clears the version when the prompt is chosen, and reloads the version
        // spinner.
        spinMotor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Object item = adapterView.getItemAtPosition(i);
                imetro_selecionado.setMotor(item.toString());

                if (item.toString().equals(getResources().getString(R.string.selecione))) {
                    imetro_selecionado.setVersao("");

                }

                CarregaVersao();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Fetches the consumption figures only after a real version is chosen. The count check
        // skips one-item lists, such as the loading placeholder or the prompt alone, whose
        // automatic selection would otherwise start a query.
        spinVersao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Object item = adapterView.getItemAtPosition(i);
                imetro_selecionado.setVersao(item.toString());
                // somente exibe as opçoes caso a lista de versoes tenha sido carregada
                if (spinVersao.getCount() > 1) {
                    //exibe opçoes de combustivel
                    //somente se a versao for diferente da primeira inicial
                    if (!item.toString().equals(getResources().getString(R.string.selecione))) {
                        ExibeTabs();
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        // A TabHost obtained with findViewById must have setup() called before addTab, or adding
        // the tabs fails.
        tabHost.setup();

        // cria a instancia da primeira aba
        TabHost.TabSpec aba1 = tabHost.newTabSpec("Aba 1");
        aba1.setContent(R.id.tab1);
        aba1.setIndicator(getString(R.string.cidade));

        // cria a instancia da segunda aba
        TabHost.TabSpec aba2 = tabHost.newTabSpec("Aba 2");
        aba2.setIndicator(getString(R.string.estrada));
        aba2.setContent(R.id.tab2);

        tabHost.addTab(aba1);
        tabHost.addTab(aba2);

        // Must exist before any selection listener runs, because every listener calls setters on
        // it. The empty strings also let the import methods fail their zero check cleanly if they
        // run before a version is loaded.
        imetro_selecionado = new Imetro("", "", "", "", "", "", "", "", "", "");


        // Starts the chain: the brand spinner gets a loading placeholder and the four lower
        // spinners show only the prompt.
        CarregaMarca();


    }//FIM ONCREATE

    // testa acesso ao firebase
    private void TesteAcessaFirebase() {
        DatabaseReference mReference = FirebaseDatabase.getInstance().getReference();
        Query query;

        // Matches children of "imetro" whose "marca" child equals the given text exactly.
        query = mReference.child("imetro").orderByChild("marca").equalTo("TOYOTA");
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                System.out.println("inicio imetro xxxx ");

                List<Imetro> listImetro = new ArrayList<Imetro>();
                for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                    Imetro imetro = dsp.getValue(Imetro.class);
                    System.out.println("xxxx: " + imetro.toString()); //printing each child node value
                    listImetro.add(imetro);
                }
                System.out.println("fim imetro xxxx ");


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("The read failed: xxxxxx " + databaseError.getCode());
            }

        });

        query = mReference.child("motor").orderByChild("marca").equalTo("CITROEN");
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                System.out.println("inicio motor xxxx ");

                List<Imetro> listImetro = new ArrayList<Imetro>();
                for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                    Imetro imetro = dsp.getValue(Imetro.class);
                    System.out.println("xxxx: " + imetro.toString()); //printing each child node value
                    listImetro.add(imetro);
                }

                System.out.println("fim motor xxxx ");


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("The read failed: xxxxxx " + databaseError.getCode());
            }

        });


    }


    /**
     * Shows a one-item loading list at once, then replaces it with the prompt followed by the
     * brand of every child of the "marca" node, sorted by that child. On failure the spinner shows
     * a single error line with the code and message. Because that list has one item, the loaders
     * below stay at the prompt.
     */
    private void CarregaSPINMarca() {

        // RESETA A LISTA
        List<String> list = new ArrayList<String>();
        list.clear();
        list.add(getResources().getString(R.string.carregando));
        ArrayAdapter<String> dataAdapter= new ArrayAdapter<String>(ImportaVeiculoOnline.this,R.layout.spinner_item,list);
        spinMarca.setAdapter(dataAdapter);

        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        // orderByChild sorts the children by their "marca" value, so the brands appear in that
        // order after the prompt.
        Query query = mDatabase.child("marca").orderByChild("marca");

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                List<String> list = new ArrayList<String>();
                list.clear();
                list.add(getResources().getString(R.string.selecione));

                for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                    Imetro imetro = dsp.getValue(Imetro.class);
                    list.add(imetro.getMarca());

                }

                // cria o adapter dos sppinners com a lista criada no servidor
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ImportaVeiculoOnline.this, R.layout.spinner_item, list);
                spinMarca.setAdapter(dataAdapter);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                List<String> list = new ArrayList<String>();
                list.clear();
                list.add("ERRO1: " + databaseError.getCode() + "-" + databaseError.getMessage());

                // cria o adapter dos sppinners com a lista criada no servidor
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ImportaVeiculoOnline.this, R.layout.spinner_item, list);
                spinMarca.setAdapter(dataAdapter);

            }
        });

    }


    /**
     * Fills the model spinner for the brand in imetro_selecionado. It either queries the database
     * behind a loading placeholder or, when no real brand is chosen, shows only the prompt.
     */
    private void CarregaSPINModelo() {

        // RESETA A LISTA
        List<String> list = new ArrayList<String>();
        list.clear();

       //SE JA FOI SELECIONADA E MARCA E ESTA DIFERENTE DA MSG SELECIONE ENTAO CARREGA OS MODELOS
        if ((spinMarca.getCount() >= 2) && !imetro_selecionado.getMarca().equals(getResources().getString(R.string.selecione))) {
            // EXIBE A MENSAGEM CARREGANDO
            list.add(getResources().getString(R.string.carregando));
            ArrayAdapter<String> dataAdapter= new ArrayAdapter<String>(ImportaVeiculoOnline.this,R.layout.spinner_item,list);
            spinModelo.setAdapter(dataAdapter);


            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
            // The brand is captured when the request is sent so that the callback can compare it
            // with the brand chosen when the answer arrives.
            final String marca = imetro_selecionado.getMarca();
            // Models are stored under "modelo" with a "marca" child, so an exact match returns the
            // brand's models.
            Query query = mDatabase.child("modelo").orderByChild("marca").equalTo(marca);

            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // An answer for a brand no longer chosen is dropped.
                    if (!marca.equals(imetro_selecionado.getMarca())) return;

                    List<String> list = new ArrayList<String>();
                    list.clear();
                    list.add(getResources().getString(R.string.selecione));


                    // Each child is read as an Imetro, and only its model string is added to the
                    // list.
                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        Imetro imetro = dsp.getValue(Imetro.class);
                        list.add(imetro.getModelo());
                    }

                    // cria o adapter dos sppinners com a lista criada no servidor
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ImportaVeiculoOnline.this, R.layout.spinner_item, list);
                    spinModelo.setAdapter(dataAdapter);

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    List<String> list = new ArrayList<String>();
                    list.clear();
                    list.add("ERRO2: " + databaseError.getCode() + "-"  + databaseError.getMessage());

                    // cria o adapter dos sppinners com a lista criada no servidor
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ImportaVeiculoOnline.this, R.layout.spinner_item, list);
                    spinModelo.setAdapter(dataAdapter);

                }
            });
        } else {
                //se nao estiver selecionado a marca exibe a mensagem use
                list.add(getResources().getString(R.string.selecione));
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ImportaVeiculoOnline.this, R.layout.spinner_item, list);
                spinModelo.setAdapter(dataAdapter);


            }




    }


    /**
     * Fills the year spinner for the chosen brand and model. It uses the same placeholder, prompt
     * and error pattern as the model loader.
     */
    private void CarregaSPINAno() {

        // RESETA A LISTA
        List<String> list = new ArrayList<String>();
        list.clear();

        //SE JA FOI SELECIONADA E MARCA E MODELO E ESTA DIFERENTE DA MSG SELECIONE ENTAO CARREGA OS ANOS
        if ((spinModelo.getCount() >= 2) && !imetro_selecionado.getModelo().equals(getResources().getString(R.string.selecione))) {

        // EXIBE A MENSAGEM CARREGANDO
        list.add(getResources().getString(R.string.carregando));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ImportaVeiculoOnline.this, R.layout.spinner_item, list);
        spinAno.setAdapter(dataAdapter);


        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        // The key is the brand and model joined with no separator. For example, brand "FIAT" and
        // model "UNO" give "FIATUNO", which must match the stored "marca_modelo" child exactly.
        Query query = mDatabase.child("ano").orderByChild("marca_modelo").equalTo(imetro_selecionado.getMarca()+imetro_selecionado.getModelo() );

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                List<String> list = new ArrayList<String>();
                list.clear();
                list.add(getResources().getString(R.string.selecione));


                for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                    Imetro imetro = dsp.getValue(Imetro.class);
                    list.add(imetro.getAno());
                }

                // cria o adapter dos sppinners com a lista criada no servidor
                ArrayAdapter<String> dataAdapter= new ArrayAdapter<String>(ImportaVeiculoOnline.this,R.layout.spinner_item,list);
                spinAno.setAdapter(dataAdapter);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                List<String> list = new ArrayList<String>();
                list.clear();
                list.add("ERRO3: " + databaseError.getCode() + "-" + databaseError.getMessage());

                // cria o adapter dos sppinners com a lista criada no servidor
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ImportaVeiculoOnline.this, R.layout.spinner_item, list);
                spinAno.setAdapter(dataAdapter);

            }
        });
    } else {
            //se nao estiver selecionado o modelo exibe a mensagem use
                list.add(getResources().getString(R.string.selecione));
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ImportaVeiculoOnline.this, R.layout.spinner_item, list);
                spinAno.setAdapter(dataAdapter);
            }

    }

    /**
     * Fills the engine spinner once a real year is chosen and shows the prompt alone otherwise.
     */
    private void CarregaSPINMotor() {

        // RESETA A LISTA
        List<String> list = new ArrayList<String>();
        list.clear();
        //SE JA FOI SELECIONADA E MARCA E MODELO E ANO E ESTA DIFERENTE DA MSG SELECIONE ENTAO CARREGA OS MOTORES
        if ((spinAno.getCount() >= 2) && !imetro_selecionado.getAno().equals(getResources().getString(R.string.selecione))) {
            // EXIBE A MENSAGEM CARREGANDO
            list.add(getResources().getString(R.string.carregando));

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ImportaVeiculoOnline.this, R.layout.spinner_item, list);
            spinMotor.setAdapter(dataAdapter);


            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
            // The key adds the year to brand and model. For example, "FIAT", "UNO" and "2010" give
            // "FIATUNO2010", matched against "marca_modelo_ano" under "motor".
            Query query = mDatabase.child("motor").orderByChild("marca_modelo_ano").equalTo(imetro_selecionado.getMarca() + imetro_selecionado.getModelo() + imetro_selecionado.getAno());

            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    List<String> list = new ArrayList<String>();
                    list.clear();
                    list.add(getResources().getString(R.string.selecione));


                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        Imetro imetro = dsp.getValue(Imetro.class);
                        list.add(imetro.getMotor());
                    }

                    // cria o adapter dos sppinners com a lista criada no servidor
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ImportaVeiculoOnline.this, R.layout.spinner_item, list);
                    spinMotor.setAdapter(dataAdapter);

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    List<String> list = new ArrayList<String>();
                    list.clear();
                    list.add("ERRO4: " + databaseError.getCode() + "-" + databaseError.getMessage());

                    // cria o adapter dos sppinners com a lista criada no servidor
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ImportaVeiculoOnline.this, R.layout.spinner_item, list);
                    spinMotor.setAdapter(dataAdapter);

                }
            });
        } else {
            //se nao estiver selecionado o ano exibe a mensagem use
            list.add(getResources().getString(R.string.selecione));
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ImportaVeiculoOnline.this, R.layout.spinner_item, list);
            spinMotor.setAdapter(dataAdapter);
        }


    }


    /**
     * Fills the version spinner once a real engine is chosen. The versions come from the "imetro"
     * node itself, matched on the four-part key of brand, model, year and engine.
     */
    private void CarregaSPINVersao() {

        // RESETA A LISTA
        List<String> list = new ArrayList<String>();
        list.clear();
        //SE JA FOI SELECIONADA E MARCA E MODELO E ANO E MOTOR E NAO ESTA SELECIONE ENTAO CARREGA AS VERSOES
        if ((spinMotor.getCount() >= 2) && !imetro_selecionado.getMotor().equals(getResources().getString(R.string.selecione))) {


            // EXIBE A MENSAGEM CARREGANDO
            list.add(getResources().getString(R.string.carregando));

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ImportaVeiculoOnline.this, R.layout.spinner_item, list);
            spinVersao.setAdapter(dataAdapter);


            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
            Query query = mDatabase.child("imetro").orderByChild("marca_modelo_ano_motor").equalTo(imetro_selecionado.getMarca() + imetro_selecionado.getModelo() + imetro_selecionado.getAno() + imetro_selecionado.getMotor());

            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    List<String> list = new ArrayList<String>();
                    list.clear();
                    list.add(getResources().getString(R.string.selecione));


                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        Imetro imetro = dsp.getValue(Imetro.class);
                        list.add(imetro.getVersao());
                    }

                    // cria o adapter dos sppinners com a lista criada no servidor
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ImportaVeiculoOnline.this, R.layout.spinner_item, list);
                    spinVersao.setAdapter(dataAdapter);

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    List<String> list = new ArrayList<String>();
                    list.clear();
                    list.add("ERRO5: " + databaseError.getCode() + "-"  + databaseError.getMessage());

                    // cria o adapter dos sppinners com a lista criada no servidor
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ImportaVeiculoOnline.this, R.layout.spinner_item, list);
                    spinVersao.setAdapter(dataAdapter);
                }
            });
        } else {
            //se nao estiver selecionado o motor exibe a mensagem use
            list.add(getResources().getString(R.string.selecione));
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ImportaVeiculoOnline.this, R.layout.spinner_item, list);
            spinVersao.setAdapter(dataAdapter);
        }

    }


    /**
     * Resets the whole chain. CarregaSPINMarca first puts a one-item loading list in the brand
     * spinner, so each following loader sees a count of one above it and shows just the prompt.
     * The consumption panel and the loading text are then hidden.
     */
    private void CarregaMarca() {

        CarregaSPINMarca();
        CarregaSPINModelo();
        CarregaSPINAno();
        CarregaSPINMotor();
        CarregaSPINVersao();

        //escode Linear do consumo
        LayoutConsumo.setVisibility(View.GONE);
        //esconde a msg de carregando
        txtCarregando.setVisibility(View.GONE);

        spinMarca.requestFocus();


    }


    /**
     * Reloads from the model level down. CarregaSPINModelo puts a one-item list in place first, so
     * the year, engine and version spinners fall back to the prompt until a real model is chosen.
     */
    private void CarregaModelo() {

        CarregaSPINModelo();
        CarregaSPINAno();
        CarregaSPINMotor();
        CarregaSPINVersao();

        //escode Linear do consumo
        LayoutConsumo.setVisibility(View.GONE);
        //esconde a msg de carregando
        txtCarregando.setVisibility(View.GONE);

        spinModelo.requestFocus();


    }


    /**
     * Reloads the year, engine and version spinners and hides the figures that belonged to the
     * previous year.
     */
    private void CarregaAno() {

        CarregaSPINAno();
        CarregaSPINMotor();
        CarregaSPINVersao();

        //escode Linear do consumo
        LayoutConsumo.setVisibility(View.GONE);
        //esconde a msg de carregando
        txtCarregando.setVisibility(View.GONE);

        spinAno.requestFocus();


    }


    /**
     * Reloads the engine and version spinners for the newly chosen year and hides the consumption
     * panel.
     */
    private void CarregaMotor() {

        CarregaSPINMotor();
        CarregaSPINVersao();

        //escode Linear do consumo
        LayoutConsumo.setVisibility(View.GONE);
        //esconde a msg de carregando
        txtCarregando.setVisibility(View.GONE);

        spinMotor.requestFocus();

    }


    /**
     * Reloads only the version list. Focus ends on the version spinner, because it is the last
     * spinner to request focus.
     */
    private void CarregaVersao() {
        CarregaSPINVersao();
        spinMarca.requestFocus();
        //escode Linear do consumo
        LayoutConsumo.setVisibility(View.GONE);
        //esconde a msg de carregando
        txtCarregando.setVisibility(View.GONE);

        spinVersao.requestFocus();


    }


    /**
     * Shows the loading text and queries "imetro" for the record whose five-part key matches the
     * current choices. If several children match, each is applied in turn and the last one wins.
     * If none match, the panel stays hidden and the loading text stays visible. On error a toast
     * shows the code and message, and the loading text also remains.
     */
    private void ExibeTabs() {
        //esconde Linear do consumo
        LayoutConsumo.setVisibility(View.GONE);
        //exibe a msg de carregando
        txtCarregando.setVisibility(View.VISIBLE);

        DatabaseReference mReference = FirebaseDatabase.getInstance().getReference();
        Query query;
        query = mReference.child("imetro").orderByChild("marca_modelo_ano_motor_versao").equalTo(imetro_selecionado.getMarca()+ imetro_selecionado.getModelo()+ imetro_selecionado.getAno()+ imetro_selecionado.getMotor()+ imetro_selecionado.getVersao());

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {


                for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                    Imetro imetro = dsp.getValue(Imetro.class);
                    // Each consumption value is shown exactly as stored, before the zero
                    // substitution below.
                    txtAlcCid.setText(imetro.getVlalccid());
                    txtGasCid.setText(imetro.getVlgascid());
                    txtAlcEst.setText(imetro.getVlalcest());
                    txtGasEst.setText(imetro.getVlgasest());

                    //troca 0 por --- pra nao exibir 0
                    if (txtAlcCid.getText().equals("0"))
                        txtAlcCid.setText("---");
                    if (txtGasCid.getText().equals("0"))
                        txtGasCid.setText("---");
                    if (txtAlcEst.getText().equals("0"))
                        txtAlcEst.setText("---");
                    if (txtGasEst.getText().equals("0"))
                        txtGasEst.setText("---");

                    // Adopting the fetched record gives the import methods its four consumption
                    // strings along with its brand and model.
                    imetro_selecionado = imetro;
                    LayoutConsumo.setVisibility(View.VISIBLE);
                    //esconde a msg de carregando
                    txtCarregando.setVisibility(View.GONE);
                    spinAno.requestFocus();
                }

             }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                String msgErro = "ERRO6: " + databaseError.getCode() + "-"  + databaseError.getMessage();
                Toast.makeText(ImportaVeiculoOnline.this, msgErro, Toast.LENGTH_SHORT).show();

            }

        });

      }


    /**
     * Imports the city figures. Each value is parsed by FormataValorInf, and the method stops at
     * the first one that gives zero; the toast was already shown there. Empty strings from before
     * a version is loaded end here too.
     */
    public void ImportarCidade(View view) throws ParseException {
        //GOOGLE ANALYTICS
        fbAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString("Tipo", "TELA");
        fbAnalytics.logEvent("Importar_Tela_Cidade", params);


        Veiculo veiculo_novo;
        double vlAlcool;
        double vlGasolina;



        // EXIBE AVISO SE O VALOR ESTIVER ZERADO, EVITA CADASTRAR INFORMAÇAO SEM NENHUM VALOR ERRADO
        vlAlcool = FormataValorInf( imetro_selecionado.getVlalccid());
        if (vlAlcool == 0)
            return;



        vlGasolina = FormataValorInf( imetro_selecionado.getVlgascid());
        if (vlGasolina == 0)
            return;



        // The vehicle name is brand and model in upper case joined by a hyphen, for example
        // "FIAT-UNO". The id 0 and the argument order are gasoline then alcohol.
        veiculo_novo = new Veiculo(0,imetro_selecionado.getMarca().toUpperCase()+"-"+imetro_selecionado.getModelo().toUpperCase(),
                    vlGasolina,
                    vlAlcool);

            IncluiVeiculo(veiculo_novo);


    }

    /**
     * Imports the highway figures with the same zero checks as ImportarCidade.
     */
    public void ImportarEstrada(View view) throws ParseException {
        //GOOGLE ANALYTICS
        fbAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString("Tipo", "TELA");
        fbAnalytics.logEvent("Importar_Tela_Estrada", params);


        Veiculo veiculo_novo;
        double vlAlcool;
        double vlGasolina;



        // EXIBE AVISO SE O VALOR ESTIVER ZERADO, EVITA CADASTRAR INFORMACAO SEM NENHUM VALOR ERRADO
        vlAlcool = FormataValorInf( imetro_selecionado.getVlalcest());
        if (vlAlcool == 0)
            return;



        vlGasolina = FormataValorInf( imetro_selecionado.getVlgasest());
        if (vlGasolina == 0)
            return;



        // This name is not upper-cased and gets a " (ESTR.)" suffix, for example "Fiat-Uno
        // (ESTR.)". This keeps it separate from the city entry of the same vehicle.
        veiculo_novo = new Veiculo(0,
                                    imetro_selecionado.getMarca()+"-"+imetro_selecionado.getModelo()+" (ESTR.)",
                                    vlGasolina,
                                    vlAlcool);
            IncluiVeiculo(veiculo_novo);


    }




    /**
     * Saves the vehicle through the DAO. When salvar reports failure, a toast reports it as
     * already registered and the screen stays open. On success it computes the alcohol-to-gasoline
     * percentage, stores it with the name in preferences, returns both to the caller and closes
     * the screen.
     */
    private void IncluiVeiculo(Veiculo veiculo) {

        VeiculoDAO dao = VeiculoDAO.getInstance(this);
        if (!dao.salvar(veiculo)) {
            String msgErro = getString(R.string.erro_imp_ja_cadastrado);
            // getMarca holds the combined name built by the import methods, so the toast shows,
            // for example, "FIAT-UNO" in place of XXXXX.
            msgErro = msgErro.replace("XXXXX", veiculo.getMarca());
            Toast.makeText(ImportaVeiculoOnline.this, msgErro, Toast.LENGTH_LONG).show();
        } else {
            String msgSucesso = getString(R.string.imp_cadastrado);
            msgSucesso = msgSucesso.replace("XXXXX", veiculo.getMarca());
            Toast.makeText(ImportaVeiculoOnline.this, msgSucesso, Toast.LENGTH_LONG).show();

            //cria string percentual pra gravar na preferences e devolver via intent
            double ValPercentual;
            // Guards against division by zero. The import methods already stop on a zero gasoline
            // value, so this only matters for other callers. Example: alcohol 7.0 and gasoline
            // 10.0 give 70.0, formatted as "70,0%".
            if (veiculo.getVlgasolina() != 0)
                ValPercentual = (veiculo.getVlalcool() / veiculo.getVlgasolina()) * 100;
            else
                ValPercentual = 0;

            String sVal_Percentual = df.format(ValPercentual) + "%";

            //grava dados em variaveis SharedPreferences
            SharedPreferences sharedPref = this.getSharedPreferences("pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("ValPercentual", sVal_Percentual);
            editor.putString("ValVeiculo", veiculo.getMarca());
            editor.apply();
            Intent data = new Intent();

            data.putExtra("EXTRA_VAL_PERCENTUAL", sVal_Percentual);
            data.putExtra("EXTRA_VAL_MARCA", veiculo.getMarca());

            // The caller receives code 2 with both extras. finish() then delivers that result.
            setResult(2, data);

            //fecha tela
            finish();
        }
    }



    /**
     * Converts a stored consumption string to a double using the pt-BR format. If the string has
     * no comma, every dot becomes a comma, so "8.5" becomes "8,5" and parses as 8.5. If it already
     * has a comma, dots are kept as grouping, so "1.234,5" gives 1234.5. Note that "1.234" becomes
     * "1,234" and gives 1.234. Empty text, unparsable text and zero each show the erro_flex toast
     * and return 0, which callers treat as a signal to stop.
     */
    private double FormataValorInf(String vlInf) throws ParseException {
        double valor;
        // ENTRADA DE VALOR COM . AQUI DENTRO SE FOR NESCESSARIO, TROCA O . POR , PRA VALIDAR COMO DECIMAL
        if(!vlInf.contains(","))
            vlInf = vlInf.replace(".", ",");

        //EXIBE MSG DE ERRO SE O VALOR ESTIVER VAZIO
        if (vlInf.length()==0) {
            Toast.makeText(ImportaVeiculoOnline.this, getString(R.string.erro_flex), Toast.LENGTH_SHORT).show();
            return 0.0;
        }


        //converte o valor informado
        try {
            // DecimalFormat.parse reads the leading number and may ignore trailing text, so "8,5
            // km" gives 8.5. Text that does not start with a number throws ParseException, which
            // is caught below.
            valor = df.parse(vlInf).doubleValue();
        } catch (NumberFormatException | ParseException e)
        {
            //EXIBE MSG DE ERRO SE O VALOR NAO FOI CONVERTIDO
            Toast.makeText(ImportaVeiculoOnline.this, getString(R.string.erro_flex), Toast.LENGTH_SHORT).show();
            return 0.0;

        }


        //exibe msg erro quando voltar 0, ja que nao aceita 0
        if (valor==0) {
            // A parsed zero still shows the toast and returns 0. This is how the import methods
            // avoid saving a vehicle with an empty consumption figure.
            Toast.makeText(ImportaVeiculoOnline.this, getString(R.string.erro_flex), Toast.LENGTH_SHORT).show();
        }


        return valor;

    }

}
