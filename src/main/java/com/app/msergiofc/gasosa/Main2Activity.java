/*
 * Runs the main fuel-price screen: the user types alcohol and gasoline prices, picks a vehicle
 * from a RecyclerView, and calcular sends both prices with the vehicle's brand and percentage to
 * Resultado. The navigation drawer opens other screens with request code 1. onActivityResult and
 * onResume rebuild the vehicle list and restore the selection through strVeiculo. State is shared
 * through the "pref" SharedPreferences file (install date, rating date, last values), through the
 * static Constantes import flags filled from Firebase Remote Config, and through the adapter and
 * layoutRecycler fields, which are replaced on each rebuild. Shaking the device clears the prices,
 * and the first back press can show a rating prompt before the screen exits.
 */
package com.app.msergiofc.gasosa;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Main2Activity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String SITE_BUSCA_REMOTE_KEY = "site_busca_remoto";

    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutRecycler;
    private AdapterVeiculo adapter;
    private CoordinatorLayout coordinatorMain;

    /**
     * booExibiuPropaganda is true only on the install day and then keeps the interstitial from
     * showing in onActivityResult. booSai is set by Avaliar; once it is true, a back press with
     * the drawer closed finishes the activity.
     */
    private boolean booExibiuPropaganda, booSai;
    private String DataInstalacao;
    /**
     * Day-only pattern shared by the install date and the rating date. Both are stored as strings
     * and compared or parsed back, so any time of day is lost, and a parsed date is midnight of
     * that day.
     */
    private DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

    private AlertDialog alerta;
    /**
     * strVeiculo and strPercentual hold the brand and percentage of the selected vehicle.
     * MontarListaVeiculos selects the row matching strVeiculo, and calcular passes both values to
     * Resultado.
     */
    private String alertTIT, strVeiculo, strPercentual;
    private EditText editVlAlcool, editVlGasolina;
    private FirebaseAnalytics fbAnalytics;

    private ShakeEventListener mSensorListener;
    private SensorManager mSensorManager;

    /**
     * Reloaded after every close by the AdListener, so a fresh ad is ready for the next return
     * from a sub-screen.
     */
    InterstitialAd mInterstitialAd;

    /**
     * Wires the views, ads, Remote Config and shake sensor. It then restores the saved values
     * before MontarListaVeiculos, because the list selection depends on the strVeiculo that
     * RecuperaPreferences may set. The adapter built here must exist before onResume, which reads
     * its selection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main2);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Inicializar o analytics
        fbAnalytics=FirebaseAnalytics.getInstance(this);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        editVlAlcool = (EditText) findViewById(R.id.editVlAlcool);
        editVlGasolina = (EditText) findViewById(R.id.editVlGasolina);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerVeiculos);
        coordinatorMain = (CoordinatorLayout) findViewById(R.id.coordinatorMain);
        booSai = false;


        // Carrega a propaganda
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        //*** Firebase Remote config

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Remote values are fetched at most once an hour. The defaults are set before
        // fetchWelcome, so getBoolean has a value even when a fetch fails.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // set in app defaults
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        fetchWelcome();


        // Recuperar ultimos dados valores
        RecuperaPreferences();

        // Montar a lista
        MontarListaVeiculos();


        // Both focus listeners read the adapter and layoutRecycler fields at callback time, so
        // they follow whichever adapter the latest MontarListaVeiculos built and bring the
        // selected row back into view.
        editVlGasolina.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    layoutRecycler.scrollToPosition(adapter.getPosicaoSel());
                    editVlGasolina.append("");
                }
            }
        });

        editVlAlcool.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    layoutRecycler.scrollToPosition(adapter.getPosicaoSel());
                    editVlAlcool.append("");
                }
            }
        });


        // Ao sacudir o aparelho, limpa os valores informados
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensorListener = new ShakeEventListener();

        // Each shake shows a Snackbar and empties both price fields, ending with focus on the
        // alcohol field. The listener only fires while it is registered, between onResume and
        // onPause.
        mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

            public void onShake() {
                Snackbar.make(coordinatorMain, getString(R.string.shake), Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                editVlGasolina.setText("");
                editVlAlcool.requestFocus();
                editVlAlcool.setText("");
            }
        });


        // Prepare an Interstitial Ad Listener
        mInterstitialAd = new InterstitialAd(this);
        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId(getString(R.string.banner_ad_unit_id_SAI));
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                requestNewInterstitial();
            }
        });

        // Faz a chamada para carregar um novo anuncio
        requestNewInterstitial();


        //Recuperar data de hoje
        Date data = new Date();
        String hoje = dateFormat.format(data);

        // All keys of this screen live in the "pref" file.
        SharedPreferences settings = getSharedPreferences("pref", Context.MODE_PRIVATE);
        // "XXX" marks a missing install date. On the first run today's date is stored and kept
        // from then on, so DataInstalacao equals hoje only on the install day.
        DataInstalacao = settings.getString("DataInstalacao", "XXX");
        if (DataInstalacao.equals("XXX")) {
            DataInstalacao = hoje;
            //Caso nao tenha data, grava a de hoje
            SharedPreferences.Editor editor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
            editor.putString("DataInstalacao", DataInstalacao);
            editor.apply();
        }

        booExibiuPropaganda = false;
        if (DataInstalacao.equals(hoje))
            booExibiuPropaganda = true;


        // Retira o foco do campo
        recyclerView.requestFocus();


    }

    /**
     * With the drawer open, back only closes it. Otherwise the first back goes to Avaliar, which
     * sets booSai and either shows the rating dialog or calls back here again. That second call
     * reaches super.onBackPressed and finishes the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (booSai) {
                super.onBackPressed();
            } else {
                Avaliar();
            }
        }
    }

    /**
     * Each branch logs an analytics event whose bundle carries Tipo=MENU, then opens its screen or
     * dialog. The drawer is closed for every item, and returning true marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        Bundle bundle = new Bundle();
        bundle.putString("Tipo", "MENU");
        if (id == R.id.action_historico) {
            fbAnalytics.logEvent("Hist_Menu", bundle);
            Historico();
        } else if (id == R.id.action_sobre) {
            fbAnalytics.logEvent("Sobre_Menu", bundle);
            Sobre();
        } else if (id == R.id.action_importar) {
            fbAnalytics.logEvent("Importar_Menu", bundle);
            // The import choice depends on the two Remote Config flags. When both are on, the user
            // picks online or local. When only local is on, the local import runs. In every other
            // case, including both off, the online import runs.
            if (Constantes.IMETRO_ONLINE && Constantes.IMETRO_LOCAL) {
                String mensagem;
                alertTIT = getResources().getString(R.string.action_importar);
                mensagem = getResources().getString(R.string.Texto_ImportarOnline);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                //define o titulo
                builder.setTitle(alertTIT);
                //define a mensagem
                builder.setMessage(mensagem);

                builder.setNegativeButton(R.string.online, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ChamaImportarImetroOnline();
                    }
                });
                builder.setPositiveButton(R.string.local, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ChamaImportarImetro();
                    }
                });
                //cria o AlertDialog
                alerta = builder.create();
                //Exibe
                alerta.show();
            } else {
                if (Constantes.IMETRO_LOCAL) {
                    ChamaImportarImetro();
                } else {
                    ChamaImportarImetroOnline();
                }
            }

        } else if (id == R.id.action_avaliar) {
            fbAnalytics.logEvent("Avaliar_Menu", bundle);
            String mensagem;
            alertTIT = getResources().getString(R.string.action_avaliar);
            mensagem = getResources().getString(R.string.Texto_Avaliar);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            //define o titulo
            builder.setTitle(alertTIT);
            //define a mensagem
            builder.setMessage(mensagem);


            builder.setNegativeButton(R.string.depois, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Bundle bundle = new Bundle();
                    bundle.putString("clicou", "DEPOIS");
                    fbAnalytics.logEvent("Avaliar_Menu_DEPOIS", bundle);
                }
            });
            builder.setPositiveButton(R.string.avaliar, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Bundle bundle = new Bundle();
                    bundle.putString("clicou", "SIM");
                    fbAnalytics.logEvent("Avaliar_Menu_SIM", bundle);
                    ChamaAvaliar();
                }
            });
            //cria o AlertDialog
            alerta = builder.create();
            //Exibe
            alerta.show();

        } else if (id == R.id.action_Veiculos) {
            fbAnalytics.logEvent("Veic_Menu", bundle);
            MeusVeiculos();
        } else if (id == R.id.action_backup) {
            fbAnalytics.logEvent("Backup_Menu", bundle);
            ChamaBackup();
        } else if (id == R.id.action_restore) {
            fbAnalytics.logEvent("Restore_Menu", bundle);
            ChamaRestore();
        } else if (id == R.id.action_configuracao) {
            fbAnalytics.logEvent("Config_Menu", bundle);
            ChamaConfiguracao(2);
        } else if (id == R.id.action_help) {
            fbAnalytics.logEvent("Config_Help", bundle);
            Help(getResources().getString(R.string.help1));
        } else if (id == R.id.action_indique) {
            fbAnalytics.logEvent("Indique_Menu", bundle);
            Indique();
        } else if (id == R.id.action_contato) {
            fbAnalytics.logEvent("Contato_Menu", bundle);
            EntreContato();
        } else if (id == R.id.action_lanterna) {
            fbAnalytics.logEvent("Meus_APPS_Menu", bundle);
            ChamaLanterna();
        } else if (id == R.id.action_outros) {
            fbAnalytics.logEvent("Outros_Menu", bundle);
            ChamaOutros();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Click handler bound from the layout, since no Java code here references it. It only opens
     * the drawer when it is closed.
     */
    public void AbrirDrawer(View v) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (!drawer.isDrawerOpen(GravityCompat.START))
            drawer.openDrawer(GravityCompat.START);
    }

    // Metodo  extendido para tela que chamou retorne aqui
    // requestCode - devolve o código enviado pelo objeto da outra tela
    // resultCode - Devolve o resultado da outra tela
    // data - Objeto oriundo da tela que conteria o(s) valore(s) de resposta que podem ser atribuidos numa chave
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every sub-screen is started with request code 1, so each return is handled the same way
        // whatever screen it came from. Android delivers this before onResume, so the list built
        // here sets the selection that onResume then reads.
        super.onActivityResult(requestCode, resultCode, data);

        // Show Interstitial Ad if it is loaded
        if (mInterstitialAd.isLoaded() && !booExibiuPropaganda) {
            mInterstitialAd.show();
        }
        //atualiza a tela
        if (data != null) {
            if (data.hasExtra("EXTRA_VAL_MARCA") && data.hasExtra("EXTRA_VAL_PERCENTUAL")) {
                // A returned brand of "XXXXX" sends the user to the local import flow. Any other
                // brand with a percentage becomes the new selection. A return without those
                // extras, or with no data, reloads the saved values before rebuilding.
                if (data.getExtras().getString("EXTRA_VAL_MARCA").equals("XXXXX")) {
                    ChamaImportarImetro();
                } else {
                    strVeiculo = data.getExtras().getString("EXTRA_VAL_MARCA");
                    strPercentual = data.getExtras().getString("EXTRA_VAL_PERCENTUAL");
                    MontarListaVeiculos();
                }
            } else {
                RecuperaPreferences();
                MontarListaVeiculos();
            }
        } else {
            RecuperaPreferences();
            MontarListaVeiculos();
        }

    }

    /**
     * Registers the shake listener, which onPause unregisters. It then refreshes the selected
     * vehicle from VeiculoDAO. Row 0 is taken as it is, while other rows are replaced by their
     * stored copy, or removed if recuperarID finds nothing. In that case strVeiculo stays "", and
     * the rebuilt list falls back to row 0 when nothing matches.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Sensor de movimento

        mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);

        //ATUALIZA O STRING Do ITEM SELECIONADO
        strVeiculo = "";
        strPercentual = "";
        VeiculoDAO dao = VeiculoDAO.getInstance(this);
        Veiculo veiculoSel = adapter.getVeiculoSel();
        if (adapter.getPosicaoSel() != -1) {
            if (adapter.getPosicaoSel() == 0) {
                strVeiculo = veiculoSel.getMarca();
                strPercentual = veiculoSel.getPercrendToSTR();
            } else {
                //troca o item na lista pelo banco de veiculo
                Veiculo veicVerificar = dao.recuperarID(veiculoSel);
                if (veicVerificar != null) {
                    adapter.updateItem(adapter.getPosicaoSel(), veicVerificar);
                    strVeiculo = veicVerificar.getMarca();
                    strPercentual = veicVerificar.getPercrendToSTR();
                } else {
                    adapter.removeItem(adapter.getPosicaoSel());
                    layoutRecycler.scrollToPosition(0);
                }
            }
        }

        // Atualiza a Lista
        MontarListaVeiculos();

    }

    /**
     * DataAvaliacao holds the date after which the prompt may appear. On first use it is set to
     * today plus 4320000000 ms, which is 50 days of 86400000 ms. The dialog shows only when today
     * is more than 10 whole days past that date, with the division truncating toward zero. So the
     * first exit shows nothing (days is about -50), and the prompt first appears once 60 days have
     * passed since that first exit. If parsing fails, data_Final stays at now, days is 0, and the
     * activity simply exits.
     */
    private void Avaliar() {
        String data_final;
        Date data_Final = new Date();

        booSai = true;
        SharedPreferences settings = getSharedPreferences("pref", Context.MODE_PRIVATE);
        data_final = settings.getString("DataAvaliacao", "XXX");
        if (data_final.equals("XXX")) {
            //Recupera data para calcular 50 dias
            Date data = new Date();
            data.setTime(data.getTime() + 4320000000L);

            data_final = dateFormat.format(data);

            //Caso nao tenha data, calcula
            SharedPreferences.Editor editor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
            editor.putString("DataAvaliacao", data_final);
            editor.apply();
        }

        try {
            data_Final = dateFormat.parse(data_final);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Date data_Inicio = new Date();
        // Calcula a diferenca em dias entre a data inicial e a final
        long diferenca = data_Inicio.getTime() - data_Final.getTime();
        int days = (int) (diferenca / (1000 * 60 * 60 * 24));
        if (days > 10) {
            String mensagem;

            alertTIT = getResources().getString(R.string.action_avaliar);
            mensagem = getResources().getString(R.string.Texto_Avaliar);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            //define o titulo
            builder.setTitle(alertTIT);
            //define a mensagem
            builder.setMessage(mensagem);

            // Each of the three buttons rewrites DataAvaliacao and then calls onBackPressed, which
            // exits because booSai is already true. "Nunca" and "Avaliar" push the date 50 days
            // ahead. "Depois" stores today, so the prompt returns once more than 10 days have
            // passed. If the dialog is dismissed without a button, booSai stays true, so the next
            // back press exits.
            builder.setNegativeButton(R.string.nunca, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String data_final;
                    //Recupera data para calcular 50 dias
                    Date data = new Date();

                    data.setTime(data.getTime() + 4320000000L);
                    data_final = dateFormat.format(data);

                    SharedPreferences.Editor editor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
                    editor.putString("DataAvaliacao", data_final);
                    editor.apply();
                    onBackPressed();
                }
            });

            builder.setNeutralButton(R.string.depois, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String data_final;
                    //Recupera data de hoje
                    Date data = new Date();

                    data_final = dateFormat.format(data);

                    SharedPreferences.Editor editor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
                    editor.putString("DataAvaliacao", data_final);
                    editor.apply();
                    onBackPressed();
                }
            });

            builder.setPositiveButton(R.string.avaliar, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    String data_final;
                    //Recupera data para calcular 50 dias
                    Date data = new Date();

                    data.setTime(data.getTime() + 4320000000L);
                    data_final = dateFormat.format(data);

                    SharedPreferences.Editor editor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
                    editor.putString("DataAvaliacao", data_final);
                    editor.apply();
                    ChamaAvaliar();
                    onBackPressed();
                }
            });
            //cria o AlertDialog
            alerta = builder.create();
            //Exibe
            alerta.show();
        } else {
            onBackPressed();
        }
    }

    /**
     * Logs the event, then opens the app link resource with ACTION_VIEW. Unlike EntreContato, it
     * does not catch ActivityNotFoundException.
     */
    private void ChamaAvaliar() {
        Bundle bundle = new Bundle();
        bundle.putString("Tipo", "BOTAO");
        fbAnalytics.logEvent("Avaliar_Botao", bundle);

        Uri uri = Uri.parse(getResources().getString(R.string.link_app));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private void ChamaLanterna() {
        Uri uri = Uri.parse(getResources().getString(R.string.link_app_lanterna));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        mSensorManager.unregisterListener(mSensorListener);
        super.onPause();
    }

    // Pegando os valores e calculando o percentual
    public void calcular(View view) throws ParseException {

        if (adapter.getPosicaoSel() == -1)
            adapter.setPosicaoSel(0);

        Veiculo veiculoSel = adapter.getVeiculoSel();
        if (adapter.getPosicaoSel() != -1) {
            strVeiculo = veiculoSel.getMarca();
            strPercentual = veiculoSel.getPercrendToSTR();
        }

        //salva no analytics
        Bundle bundle = new Bundle();
        bundle.putString("Tipo", "BOTAO");
        fbAnalytics.logEvent("Calcular_Botao", bundle);

        editVlAlcool.setError(null);
        editVlGasolina.setError(null);
        // Recupera o valor
        double ValorAlcoolInf = FormataValorInf(editVlAlcool);
        double ValorGasolinaInf = FormataValorInf(editVlGasolina);

        if (ValorAlcoolInf == 0 && ValorGasolinaInf == 0) {
            editVlAlcool.requestFocus();
            if (editVlAlcool.getError() == null) {
                editVlAlcool.setError(getString(R.string.erro_valor_sem));
            }
            if (editVlGasolina.getError() == null) {
                editVlGasolina.setError(getString(R.string.erro_valor_sem));
            }
        } else {
            Intent intent = new Intent(this, Resultado.class);

            intent.putExtra("EXTRA_VAL_ALCOOL", ValorAlcoolInf);
            intent.putExtra("EXTRA_VAL_GASOLINA", ValorGasolinaInf);
            intent.putExtra("EXTRA_VAL_PERCENTUAL", strPercentual);
            intent.putExtra("EXTRA_VAL_VEICULO", strVeiculo);

            startActivityForResult(intent, 1);
        }

    }

    /**
     * Parses a price with pt-BR symbols (comma decimal, dot grouping) and rewrites the field with
     * the configured 2, 3 or, for any other setting, 4 decimals. Input without a comma has its
     * dots turned into commas: "5.49" becomes "5,49", which parses to 5.49 and shows as "5,49"
     * with two decimals. "1.234,56" keeps its dot as grouping and parses to 1234.56. An empty
     * field is read as "0" and shows "0,00". On a parse failure the field gets an error and focus,
     * and 0 is returned with the text left unchanged.
     */
    private double FormataValorInf(EditText editText) {
        DecimalFormat formatovalor = null;
        Locale mylocale = new Locale("pt", "BR");

        // casas decimais da configuracao
        Parametros parametros = new Parametros(this);
        String strDecimais = parametros.getDecimal();

        switch (strDecimais) {
            case "2":
                formatovalor = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(mylocale));
                break;
            case "3":
                formatovalor = new DecimalFormat("#,##0.000", new DecimalFormatSymbols(mylocale));
                break;
            default:
                formatovalor = new DecimalFormat("#,##0.0000", new DecimalFormatSymbols(mylocale));
        }

        String strValor = editText.getText().toString();
        if (!strValor.contains(",")) {
            strValor = strValor.replace(".", ",");
        }

        double dblValor = 0;
        if (strValor.length() == 0)
            strValor = "0";

        //converte o valor informado
        try {
            dblValor = formatovalor.parse(strValor).doubleValue();
        } catch (NumberFormatException erro) {
            editText.requestFocus();
            editText.setError(getString(R.string.erro_valor));
            return dblValor;
        } catch (ParseException erroParse) {
            editText.requestFocus();
            editText.setError(getString(R.string.erro_valor));
            return dblValor;
        }
        // Moving the cursor to the end after rewriting lets the user keep typing after the
        // reformatted value.
        editText.setText(formatovalor.format(dblValor));
        editText.setSelection(editText.getText().length());

        return dblValor;
    }

    /**
     * Builds a new adapter and layout manager each time, from every vehicle VeiculoDAO returns.
     * setPosicaoMarca picks the row for strVeiculo, and if that leaves no selection (-1), row 0 is
     * selected and scrolled into view. Any earlier adapter instance is discarded, so callers must
     * read the adapter field again afterwards.
     */
    private void MontarListaVeiculos() {
        //instanciar o AdapterVeiculo para mostrar na lista
        adapter = new AdapterVeiculo(this);
        adapter.setTelaCadastro(false);
        adapter.setItems(listarVeiculos()); //chama metodo de listagem
        //usar o LayoutManager para mostar linhas ao invez da grade padrao
        layoutRecycler = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        adapter.setPosicaoMarca(strVeiculo);
        if (adapter.getPosicaoSel() == -1)
            adapter.setPosicaoSel(0);
        layoutRecycler.scrollToPosition(0);

        layoutRecycler.scrollToPosition(adapter.getPosicaoSel()); //scrolla seleciona
        recyclerView.setAdapter(adapter); //associar o Recyclerview com o adapter para inserir os registros
        recyclerView.setLayoutManager(layoutRecycler); //associar os layoutmanger ao recyclerview para inserir as linhas

        recyclerView.requestFocus();
    }

    //exibe o dialogo de ajuda com a mensagem informada
    private void Help(String strTitulo) {
        alertTIT = strTitulo;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //define o titulo
        builder.setTitle(R.string.help_titulo);
        //define a mensagem
        builder.setMessage(alertTIT);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        //cria o AlertDialog
        alerta = builder.create();
        //Exibe
        alerta.show();
    }

    // importar veiculos do imetro
    private void ChamaImportarImetro() {
        ImetroDAO dao_imetro = ImetroDAO.getInstance(this);
        int iQTD = dao_imetro.recuperarQTD();
        // Below ImetroDAO.QTD_MAX rows, the file loader screen opens instead of the import screen.
        if (iQTD >= ImetroDAO.QTD_MAX) {
            Intent it_imetro = new Intent(this, ImportaVeiculo.class);
            startActivityForResult(it_imetro, 1);
        } else {
            Intent it_imetro = new Intent(this, CarregaArquivo.class);
            startActivityForResult(it_imetro, 1);
        }
    }

    // importar veiculos do imetro online
    private void ChamaImportarImetroOnline() {
        // Without a connection, only the internet error text is shown and no screen opens.
        if (!Funcoes.isConectado(this)) {
            Help(getResources().getString(R.string.erro_internet));
        } else {
            Intent it_imetro = new Intent(this, ImportaVeiculoOnline.class);
            startActivityForResult(it_imetro, 1);
        }

    }

    // chamar a tela de outros
    private void ChamaOutros() {
        Intent it_outros = new Intent(this, Outros.class);
        startActivityForResult(it_outros, 1);
    }

    // chamar o historico de abastecimentos
    private void Historico() {
        Intent it_historico = new Intent(this, ListaAbastecimento.class);
        startActivityForResult(it_historico, 1);
    }

    //chamar a tela de sobre
    private void Sobre() {
        Intent intent = new Intent(this, Sobre.class);
        startActivityForResult(intent, 1);
    }

    // Backup
    private void ChamaBackup() {
        Intent it_backup = new Intent(this, Backup.class);
        startActivityForResult(it_backup, 1);
    }

    // Restore
    private void ChamaRestore() {
        Intent it_restore = new Intent(this, Restore.class);
        startActivityForResult(it_restore, 1);
    }

    // Configuracao
    private void ChamaConfiguracao(int i) {
        Intent it_configuracao;
        // Every value opens Configuracao. The menu passes 2.
        if (i==1)
            it_configuracao = new Intent(this, Configuracao.class);
        else
            it_configuracao = new Intent(this, Configuracao.class);

        startActivityForResult(it_configuracao, 1);
    }


    //indique o app
    private void Indique() {
        // Shares the invite text followed by the app link on a new line, through a chooser, so the
        // user picks the receiving app.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        String texto = getResources().getString(R.string.mensagem_indique) + "\n" + getResources().getString(R.string.link_app);
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.mensagem_indique_assunto));
        intent.putExtra(Intent.EXTRA_TEXT, texto);
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.compartilhar)));
    }

    //envia email
    private void EntreContato() {
        // Builds a mailto intent to the configured address with the subject "contato - app name".
        // When no app can take it, ActivityNotFoundException is caught and a Snackbar is shown
        // instead.
        Intent Itnt = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getResources().getString(R.string.email), null));
        Itnt.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.action_contato) + " - " + getResources().getString(R.string.app_name));
        Itnt.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.men_send_mail));
        try {
            startActivity(Intent.createChooser(Itnt, getResources().getString(R.string.tit_send_mail)));
        } catch (android.content.ActivityNotFoundException excp) {
            Snackbar.make(coordinatorMain, getString(R.string.erro_send_mail), Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
    }

    // Meus Veiculos
    private void MeusVeiculos() {
        Intent it_Veiculos = new Intent(this, MeusVeiculos.class);
        startActivityForResult(it_Veiculos, 1);
    }

    // Listar veiculos
    private List<Veiculo> listarVeiculos() {
        //Instanciar a DAO e depois chamar o metodo da dao
        VeiculoDAO dao = VeiculoDAO.getInstance(this);
        return dao.recuperarTodos();
    }

    // Recuperar preferences - gravar valores se for o caso
    private void RecuperaPreferences() {
        // Values are read from the "pref" file and each one is applied only when present, so a
        // missing key keeps the current field text or string.
        SharedPreferences settings = getSharedPreferences("pref", Context.MODE_PRIVATE);

        //Verifica se o limpar está como verdadeiro
        // When "limpar" is on, the saved prices are not restored, but the saved percentage and
        // vehicle still are.
        Boolean booLimpa = new Parametros(this).getLimpar();
        if (!booLimpa) {
            String s = settings.getString("ValAlcool", null);
            if (s != null) {
                editVlAlcool.setText(s);
            }
            // Verifica se existe algum valor gravado para o valor de gasolina
            s = settings.getString("ValGasolina", null);
            if (s != null) {
                editVlGasolina.setText(s);
            }
        }
        // Verifica se existe algum valor gravado para o percentual
        String s = settings.getString("ValPercentual", null);
        if (s != null) {
            strPercentual = s;
        }
        // Verifica se existe algum valor gravado para a marca
        s = settings.getString("ValVeiculo", null);
        if (s != null) {
            strVeiculo = s;
        }
    }

    /**
     * Metodo para instanciar o objeto AdRequest, criado
     * pela classe AdRequest.Builder e chamar o método
     * loadAd do objeto InterstitialAd
     */
    private void requestNewInterstitial() {
        // Called once from onCreate and again after each close, so mInterstitialAd.isLoaded() in
        // onActivityResult stays false only while a load is still pending.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }





    /**
     * Runs asynchronously, tied to this activity. After a successful fetch the values are
     * activated. Both flags are then copied into Constantes even when the fetch fails, in which
     * case they come from the values active before or from the defaults. Until this callback runs,
     * the import menu sees whatever Constantes held before.
     */
    private void fetchWelcome() {

        mFirebaseRemoteConfig.fetch()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // After config data is successfully fetched, it must be
                            // activated before newly fetched values are returned.
                            mFirebaseRemoteConfig.activate();
                        }
                        if (mFirebaseRemoteConfig.getBoolean("imetro_online")) {
                            Constantes.IMETRO_ONLINE = true;
                        } else {
                            Constantes.IMETRO_ONLINE = false;
                        }
                        if (mFirebaseRemoteConfig.getBoolean("imetro_local")) {
                            Constantes.IMETRO_LOCAL = true;
                        } else {
                            Constantes.IMETRO_LOCAL = false;
                        }
                    }
                });
    }


}
