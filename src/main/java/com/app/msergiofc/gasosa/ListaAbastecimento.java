/*
 * Lists fuel-up records for a date range, a vehicle make and two fuel-type filters, and lets the
 * user add, edit or delete them, open charts, or export the filtered list as a PDF. Filter
 * changes, date picks, returns from screens started here and onResume all rebuild the list through
 * MontarLista. MontarLista reads the current spinner and date-field values through listarAbastecs
 * and queries AbastecDAO. The filter codes that listarAbastecs leaves in strMarca, strComb and
 * strCombAnt are reused by the chart and PDF actions, so those follow the last list build. PDF
 * export first passes a storage-permission check, then writes the file on a worker thread and
 * opens it back on the main thread.
 */
package com.app.msergiofc.gasosa;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ListaAbastecimento extends AppCompatActivity {

    static final int DATE_DIALOG_ID = 0;
    /**
     * Shown while GeraPDF writes the file, and created anew on each export.
     */
    private ProgressDialog progress;
    private Parametros parametros;
    /**
     * Created when the activity is constructed, so it posts to the main thread; the PDF worker
     * uses it to reach the UI.
     */
    private Handler progressBarbHandler = new Handler();
    /**
     * Written by the PDF worker thread and read by the runnables it posts, so the error text can
     * appear in the progress dialog.
     */
    private String strMensagemCarga = "";
    private Funcoes fu;
    /**
     * Scratch date parts shared by onCreate, the date listener and showDatePicker. mes is
     * zero-based after onCreate but one-based after the other two, so each of them sets all three
     * parts before using them.
     */
    private int dia;
    private int mes;
    private int ano;
    /**
     * editData points at whichever date field the picker is currently filling; selecionarData sets
     * it before the dialog opens.
     */
    private EditText editDataIni, editDataFim, editData;
    private Spinner spinMarca, spinComb, spinCombAnt;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutRecycler;
    private AdapterAbastec adapter;
    /**
     * Database ID of the selected record, or -1 when nothing is selected; MontarLista hands it to
     * each new adapter so the selection survives rebuilds.
     */
    private int IDSelecionado;
    /**
     * The selected record as its date and make joined by " - ".
     */
    private String DescrSelecionado;

    /**
     * Filter codes from the last listarAbastecs call: an empty string for no filter, otherwise the
     * make name, or "A" or "G" for the fuel types.
     */
    private String strMarca, strComb, strCombAnt;

    private ImageView imaFiltro;
    private LinearLayout lay_Filtro;
    /**
     * True while the filter panel is visible; ExibeFiltro flips it before applying it.
     */
    boolean booExibeFiltro;

    private CoordinatorLayout coordinatorMain;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cadastro_abastec, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The selection is captured before dispatch, so the add screen gets the current ID, or -1
        // when no row is selected.
        IDSelecionado = -1;
        DescrSelecionado = "";
        Abastec mAbastec = adapter.getAbastecSel();
        // getAbastecSel is read before the position check, but its ID is used only when a row is
        // actually selected.
        if (adapter.getPosicaoSel() != RecyclerView.NO_POSITION) {
            IDSelecionado = mAbastec.getId();
            DescrSelecionado = mAbastec.getData() + " - " + mAbastec.getMarca();
        }

        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_help:
                Help(getResources().getString(R.string.help1_lista_abastec));
                break;
            case R.id.action_grafico:
                Grafico();
                break;
            case R.id.action_pdf:
                GerarPdf();
                break;
            case R.id.action_novo:
                ManutencaoAbastec("I");
                break;
            case R.id.action_editar:
                ManutencaoAbastec("A");
                break;
            case R.id.action_excluir:
                ManutencaoAbastec("E");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from a screen started here (the add form or a chart) rebuilds the list,
        // whatever the result code.
        MontarLista();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The selected record may have been edited or deleted on another screen, so it is reloaded
        // by ID. A found record replaces its row and stays selected. A missing record is dropped
        // from the list, and the selection stays at -1 for the rebuild below.
        IDSelecionado = -1;
        DescrSelecionado = "";
        Abastec mAbastec = adapter.getAbastecSel();
        if (adapter.getPosicaoSel() != RecyclerView.NO_POSITION) {
            //alterou ou não
            AbastecDAO mAbastecDao = AbastecDAO.getInstance(this);
            Abastec mAbast = mAbastecDao.recuperarChave(mAbastec.getId());
            if (mAbast != null) {
                adapter.updateItem(adapter.getPosicaoSel(), mAbast);
                IDSelecionado = mAbast.getId();
                DescrSelecionado = mAbast.getData() + " - " + mAbast.getMarca();
            } else {
                adapter.removeItem(adapter.getPosicaoSel());
                layoutRecycler.scrollToPosition(0);
            }
            recyclerView.setAdapter(adapter);
        }
        // MontarLista then replaces this adapter anyway, reselecting by IDSelecionado.
        MontarLista();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the up arrow; onOptionsItemSelected handles it as android.R.id.home and calls
        // finish.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_lista_abastecimento);

        editDataIni = (EditText) findViewById(R.id.editDataIni);
        editDataFim = (EditText) findViewById(R.id.editDataFim);
        spinMarca = (Spinner) findViewById(R.id.spinMarca);
        spinComb = (Spinner) findViewById(R.id.spinComb);
        spinCombAnt = (Spinner) findViewById(R.id.spinCombAnt);
        imaFiltro = (ImageView) findViewById(R.id.imaFiltro);
        lay_Filtro = (LinearLayout) findViewById(R.id.lay_Filtro);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerAbastec);
        coordinatorMain = (CoordinatorLayout) findViewById(R.id.coordinatorMain);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Later handlers log events through fbAnalytics, so it is set here before any of them can
        // run.
        fbAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString("Tipo", "TELA");

        fbAnalytics.logEvent("Histor_Lista", params);

        parametros = new Parametros(this);

        // The default range ends today and starts 180 days earlier. Calendar.MONTH is zero-based,
        // so the end-date text adds 1: for March, 2 becomes 3.
        Calendar c = Calendar.getInstance();
        ano = c.get(Calendar.YEAR);
        mes = c.get(Calendar.MONTH);
        dia = c.get(Calendar.DAY_OF_MONTH);

        fu = new Funcoes();
        editDataFim.setText(fu.DataDDMMYYY(Integer.toString(ano) + "-" + Integer.toString(mes + 1) + "-" + Integer.toString(dia)));

        // Steps the same calendar back 180 days, crossing month and year boundaries as needed.
        c.add(Calendar.DATE, -180);

        ano = c.get(Calendar.YEAR);
        mes = c.get(Calendar.MONTH);
        dia = c.get(Calendar.DAY_OF_MONTH);

        editDataIni.setText(fu.DataDDMMYYY(Integer.toString(ano) + "-" + Integer.toString(mes + 1) + "-" + Integer.toString(dia)));

        String[] strList;
        // Entry 0 means no fuel filter; listarAbastecs maps the other two entries to "A" and "G"
        // by comparing their displayed text.
        strList = new String[]{getString(R.string.todos), getString(R.string.alcool), getString(R.string.gasolina)};

        ArrayAdapter<String> dataAdapterS = new ArrayAdapter<String>(this, R.layout.spinner_item, strList);
        spinComb.setAdapter(dataAdapterS);
        ArrayAdapter<String> dataAdapterA = new ArrayAdapter<String>(this, R.layout.spinner_item, strList);
        spinCombAnt.setAdapter(dataAdapterA);

        //recuperar marcas
        List<String> TipoList = new ArrayList<String>();
        VeiculoDAO veiculoDAO = VeiculoDAO.getInstance(this);

        TipoList.clear();
        // Position 0 is the "all" entry, which listarAbastecs turns into an empty make filter.
        TipoList.add(getString(R.string.todos));
        TipoList.addAll(veiculoDAO.recuperarTodasMarcas());

        ArrayAdapter<String> dataAdapter;
        dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, TipoList);
        spinMarca.setAdapter(dataAdapter);

        // Builds the list once with the default filters before the spinner listeners are attached.
        MontarLista();

        // Any change in any of the three spinners reruns the query with all current filters.
        spinMarca.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> av, View v, int i, long l) {
                        MontarLista();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> av) {
                    }
                }
        );
        spinComb.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> av, View v, int i, long l) {
                        MontarLista();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> av) {
                    }
                }
        );
        spinCombAnt.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> av, View v, int i, long l) {
                        MontarLista();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> av) {
                    }
                }
        );

        // Starts as true so the toggle below hides the filter panel on first display.
        booExibeFiltro = true;
        ExibeFiltro();
    }

    /**
     * Tap handler that shows or hides the filter panel.
     */
    public void selecionarFiltro(View view) {

        ExibeFiltro();
    }

    /**
     * Flips booExibeFiltro, then sets the panel visibility and the chevron icon to match it.
     */
    private void ExibeFiltro() {
        booExibeFiltro = !booExibeFiltro;
        if (booExibeFiltro) {
            lay_Filtro.setVisibility(View.VISIBLE);
            imaFiltro.setImageResource(R.drawable.ic_chevron_double_up);
        } else {
            lay_Filtro.setVisibility(View.GONE);
            imaFiltro.setImageResource(R.drawable.ic_chevron_double_down);
        }
    }

    /**
     * Tap handler shared by both date fields; the view ID picks which field the dialog will fill.
     */
    public void selecionarData(View v) {
        if (R.id.editDataIni == v.getId()) {
            editData = editDataIni;
        } else {
            editData = editDataFim;
        }
        showDatePicker();
    }

    /**
     * Receives the picked date with a zero-based month and stores the month one-based. It writes
     * the date into the field chosen by selecionarData, then rebuilds the list.
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            ano = year;
            mes = monthOfYear + 1;
            dia = dayOfMonth;
            fu = new Funcoes();
            editData.setText(fu.DataDDMMYYY(Integer.toString(ano) + "-" + Integer.toString(mes) + "-" + Integer.toString(dia)));
            MontarLista();
        }
    };

    /**
     * Opens the picker at the date currently shown in editData.
     */
    private void showDatePicker() {
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        String[] strData = editData.getText().toString().split("/");
        // The field text is split on "/" into day, month and year; text with fewer than three
        // parts, or parts that are not digits, throws here.
        dia = Integer.valueOf(strData[0]);
        mes = Integer.valueOf(strData[1]);
        ano = Integer.valueOf(strData[2]);

        Bundle args = new Bundle();
        args.putInt("year", ano);
        // The dialog takes a zero-based month, so 1 is subtracted: month 3 is passed as 2.
        args.putInt("month", mes - 1);
        args.putInt("day", dia);
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        date.setCallBack(ondate);
        date.show(getFragmentManager(), "Date Picker");

    }

    /**
     * Each call builds a new adapter and layout manager instead of updating the old ones, so the
     * adapter field always holds the current list for onResume and the menu actions. IDSelecionado
     * is handed to the new adapter, and the selected position it then reports is used for the
     * scroll.
     */
    private void MontarLista() {

        adapter = new AdapterAbastec(this);
        adapter.setItems(listarAbastecs());
        layoutRecycler = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        adapter.setPosicaoChave(IDSelecionado);
        layoutRecycler.scrollToPosition(adapter.getPosicaoSel());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutRecycler);

    }

    /**
     * Converts the filter widgets into query arguments and stores them in the fields that Grafico
     * and GeraPDF reuse. For example, make position 0 with the gasolina entry in the first fuel
     * spinner yields strMarca "" and strComb "G".
     */
    private List<Abastec> listarAbastecs() {
        AbastecDAO abastecDAO = AbastecDAO.getInstance(this);
        strMarca = spinMarca.getSelectedItem().toString();
        if (spinMarca.getSelectedItemPosition() == 0) {
            strMarca = "";
        }
        if (spinComb.getSelectedItem().toString().equals(getResources().getString(R.string.alcool))) {
            strComb = "A";
        } else if (spinComb.getSelectedItem().toString().equals(getResources().getString(R.string.gasolina))) {
            strComb = "G";
        } else {
            strComb = "";
        }
        if (spinCombAnt.getSelectedItem().toString().equals(getResources().getString(R.string.alcool))) {
            strCombAnt = "A";
        } else if (spinCombAnt.getSelectedItem().toString().equals(getResources().getString(R.string.gasolina))) {
            strCombAnt = "G";
        } else {
            strCombAnt = "";
        }

        // The dates are passed as displayed text; unset make and fuel filters are passed as empty
        // strings.
        return abastecDAO.recuperarLinhas(editDataIni.getText().toString(), editDataFim.getText().toString(), strMarca, strComb, strCombAnt);
    }

    /**
     * Tap handlers (this one and the next two) give the chart, add and PDF actions a View-taking
     * entry point.
     */
    public void BotaoGrafico(View v) {
        Grafico();
    }

    public void BotaoNovo(View v) {
        ManutencaoAbastec("I");
    }

    private FirebaseAnalytics fbAnalytics;

    /**
     * Offers three charts in one dialog: the positive button for price, the neutral one for
     * consumption and the negative one for autonomy, each labelled with units from Parametros.
     * Each choice logs its own analytics event and opens HitoricoGrafico with the current date
     * range and make; the fuel filters are not passed.
     */
    public void Grafico() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.grafico);

        String strTextoCampo1, strTextoCampo2, strTextoCampo3;
        // The ":" is stripped from the data label so it reads as an axis name inside the
        // parentheses.
        strTextoCampo1 = getString(R.string.grafico_pre) + " (" + parametros.getMoeda() + " X " + getString(R.string.data).replaceAll(":", "") + ")";
        strTextoCampo2 = getString(R.string.grafico_con) + " (" + parametros.getUnidVolume() + "/100" + parametros.getUnidDistanc() + " X " + getString(R.string.data).replaceAll(":", "") + ")";
        strTextoCampo3 = getString(R.string.grafico_aut) + " (" + parametros.getUnidConsumo() + " X " + getString(R.string.data).replaceAll(":", "") + ")";

        alertDialogBuilder.setPositiveButton(strTextoCampo1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                Bundle params = new Bundle();
                params.putString("Tipo", "TELA");
                fbAnalytics.logEvent("Histor_Graf_Preco", params);

                Intent Cadastrar = new Intent(ListaAbastecimento.this, HitoricoGrafico.class);
                Cadastrar.putExtra("EXTRA_TIPO", "PRECO");
                Cadastrar.putExtra("EXTRA_DTINI", editDataIni.getText().toString());
                Cadastrar.putExtra("EXTRA_DTFIM", editDataFim.getText().toString());
                Cadastrar.putExtra("EXTRA_MARCA", strMarca);
                // Request code 1 is not checked; onActivityResult rebuilds the list on return.
                startActivityForResult(Cadastrar, 1);
            }
        });
        alertDialogBuilder.setNegativeButton(strTextoCampo3, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                Bundle params = new Bundle();
                params.putString("Tipo", "TELA");
                fbAnalytics.logEvent("Histor_Graf_Autonomia", params);

                Intent Cadastrar = new Intent(ListaAbastecimento.this, HitoricoGrafico.class);
                Cadastrar.putExtra("EXTRA_TIPO", "AUTONOMIA");
                Cadastrar.putExtra("EXTRA_DTINI", editDataIni.getText().toString());
                Cadastrar.putExtra("EXTRA_DTFIM", editDataFim.getText().toString());
                Cadastrar.putExtra("EXTRA_MARCA", strMarca);
                startActivityForResult(Cadastrar, 1);
            }
        });
        alertDialogBuilder.setNeutralButton(strTextoCampo2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Bundle params = new Bundle();
                params.putString("Tipo", "TELA");
                fbAnalytics.logEvent("Histor_Graf_Consumo", params);

                Intent Cadastrar = new Intent(ListaAbastecimento.this, HitoricoGrafico.class);
                Cadastrar.putExtra("EXTRA_TIPO", "CONSUMO");
                Cadastrar.putExtra("EXTRA_DTINI", editDataIni.getText().toString());
                Cadastrar.putExtra("EXTRA_DTFIM", editDataFim.getText().toString());
                Cadastrar.putExtra("EXTRA_MARCA", strMarca);
                startActivityForResult(Cadastrar, 1);
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    public void BotaoPDF(View v) {
        GerarPdf();
    }

    /**
     * GeraPDF runs right away only when PermissionUtils.validate returns true; otherwise
     * onRequestPermissionsResult can still start the export once every requested permission is
     * granted.
     */
    public void GerarPdf() {

        if (PermissionUtils.validate(this, 0,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            GeraPDF();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied permission stops the export, and so does an interrupted request, whose
        // grantResults array is empty.
        if (grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                alertAndFinish();
                return;
            }
        }
        // all permissions were granted
        GeraPDF();
    }

    /**
     * Explains why storage access is needed; its OK button only closes the dialog.
     */
    private void alertAndFinish() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name)
                .setMessage(getResources().getString(R.string.permissao_memoria));

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The user cannot dismiss the progress dialog, so it stays up until the worker's finally block
     * closes it. The file is built on a background thread from the current date fields and the
     * filter codes of the last list build.
     */
    public void GeraPDF() {

        Bundle params = new Bundle();
        params.putString("Tipo", "TELA");
        fbAnalytics.logEvent("Histor_PDF", params);

        progress = new ProgressDialog(this);
        progress.setTitle(R.string.carregando);
        strMensagemCarga = getResources().getString(R.string.gerando_pdf);
        progress.setMessage(strMensagemCarga);
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.show();

        (new Thread(new Runnable() {
            @Override
            public void run() {

                PDF_Abastecimento pdfAbastec = new PDF_Abastecimento();
                try {

                    pdfAbastec.createPdf(ListaAbastecimento.this, "Abastecimento.pdf", editDataIni.getText().toString(), editDataFim.getText().toString(), strMarca, strComb, strCombAnt);
                    // viewPdf may show a Toast, which needs the main thread.
                    progressBarbHandler.post(new Runnable() {
                        public void run() {
                            // Opens the file by the same name that was passed to createPdf.
                            viewPdf("Abastecimento.pdf");
                        }
                    });

                } catch (DocumentException e) {
                    strMensagemCarga = "DocumentException:" + e;
                    Log.e("PDFCreator", strMensagemCarga);
                    progressBarbHandler.post(new Runnable() {
                        public void run() {
                            progress.setMessage(strMensagemCarga);
                        }
                    });
                    // Keeps the error text visible for four seconds before the finally block
                    // dismisses the dialog.
                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                } catch (IOException ex) {
                    strMensagemCarga = "IOException:" + ex;
                    Log.e("PDFCreator", strMensagemCarga);
                    progressBarbHandler.post(new Runnable() {
                        public void run() {
                            progress.setMessage(strMensagemCarga);
                        }
                    });
                    // Same four-second pause as above, so the IO error can be read.
                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                } finally {
                    progress.dismiss();
                }
            }
        })).start();
    }

    /**
     * Turns the file at the root of external storage into a content URI through FileProvider. Its
     * authority is the package name plus ".provider" and must match the provider declared for the
     * app. The read-grant flag lets the viewer open the URI; when no PDF viewer is installed, a
     * toast is shown instead.
     */
    private void viewPdf(String file) {

        File pdfFile = new File(Environment.getExternalStorageDirectory() + "/" + file);
        Uri path = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", pdfFile);

        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(path, "application/pdf");
        pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            startActivity(pdfIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Can't read pdf file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * "I" opens CadastroAbastec for a new record, passing the selected ID as text ("-1" when
     * none). "E" goes to the adapter's delete method, and any other code, here "A", goes to its
     * edit method.
     */
    private void ManutencaoAbastec(String strOperacao) {

        switch (strOperacao) {
            case "I":

                Bundle params = new Bundle();
                params.putString("Tipo", "TELA");
                fbAnalytics.logEvent("Histor_Incluir", params);

                Intent Cadastrar = new Intent(ListaAbastecimento.this, CadastroAbastec.class);
                Cadastrar.putExtra("EXTRA_OPERACAO", strOperacao);
                Cadastrar.putExtra("EXTRA_ID", Integer.toString(IDSelecionado));
                startActivityForResult(Cadastrar, 1);
                break;
            case "E":
                adapter.DeletaAbastec();
                break;
            default:
                adapter.AlteraAbastec();
                break;
        }
    }

    /**
     * Logs a help analytics event, then shows the given text in a dialog whose OK button only
     * closes it.
     */
    private void Help(String Mensagem) {

        Bundle params = new Bundle();
        params.putString("Tipo", "TELA");
        fbAnalytics.logEvent("Histor_Bot_Help2", params);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(R.string.help_titulo);
        alertDialogBuilder
                .setMessage(Mensagem)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }
}
