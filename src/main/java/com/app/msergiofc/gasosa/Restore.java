/*
 * Imports vehicles and fuel-up history from a semicolon-separated backup text file into the app's
 * database. The user either chooses a backup with the app's extension from the external storage
 * root, listed newest first in a spinner, or picks any file through the system picker. Both routes
 * set Folder, lstrNomeArq and, for a picked stream, brArq and priLinhaStream, then call Salvar.
 * Salvar asks for confirmation before salvarArquivo runs. salvarArquivo reads lines on a
 * background thread inside one transaction, switching section on the [VEICULOS] and [HISTORICO]
 * header lines and passing each data line to CarregarVeiculo or CarregarHistorico.
 */
package com.app.msergiofc.gasosa;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class Restore extends AppCompatActivity {
    /**
     * Request code that onActivityResult matches to recognise the result of the picker started in
     * Procurar.
     */
    private static final int PICKFILE_RESULT_CODE = 1;
    private static final boolean external = true;
    private VeiculoDAO veiculoDAO;
    private AbastecDAO abastecDAO;
    private RadioButton radDeletar;
    private FileOutputStream fos;
    private Spinner spiNome;
    /**
     * Reader over a picked content stream; set in onActivityResult and left open for the import
     * thread, which reads it to the end, while the cancel button closes it instead.
     */
    private BufferedReader brArq;
    private File arq;
    /**
     * Name of the file to restore; an empty string marks stream mode, where salvarArquivo reads
     * brArq instead of opening Folder plus this name.
     */
    private String lstrNomeArq;
    private FirebaseAnalytics fbAnalytics;
    /**
     * Directory prefix ending in a slash, concatenated directly with lstrNomeArq by AbrirArquivo.
     */
    private String Folder;
    private Locale ptBR = new Locale("pt", "BR");
    private DecimalFormat df = new DecimalFormat("###,###,##0.0000", new DecimalFormatSymbols(ptBR));
    private boolean primeiraVez;
    /**
     * First line of a picked stream, already consumed by the check in onActivityResult, so the
     * import thread uses it as the starting section.
     */
    private String priLinhaStream;

    /**
     * Splits a name at its last dot: "a.b.txt" gives "a.b" and "txt", while a name without a dot
     * keeps the whole name and an empty extension.
     */
    private class filename {
        String filename_Without_Ext = "";
        String ext = "";

        filename(String arg) {
            int j = arg.lastIndexOf(".");
            if (j >= 0) {
                filename_Without_Ext = arg.substring(0, j);
                ext = arg.substring(j + 1, arg.length());
            } else {
                this.filename_Without_Ext = arg;
                ext = "";
            }
        }

        String getFilename_Without_Ext() {
            return filename_Without_Ext;
        }

        String getExt() {
            return ext;
        }
    }

    /* handle the home button */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back arrow closes the screen and then still falls through to the superclass
        // handler.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private ProgressDialog progressBar;
    /**
     * Written by the import thread and read by runnables posted to progressBarbHandler.
     */
    private int progressBarStatus = 0;
    private int progressBarStatusOLD = 0;
    /**
     * Created when the activity is constructed, so it is bound to that thread's looper and its
     * posted runnables run on the UI thread.
     */
    private Handler progressBarbHandler = new Handler();
    /**
     * Template with XXXXX placeholders; the import thread fills it in its finally block and shows
     * it as the last dialog message.
     */
    private String strMensagemCarga = "";
    /**
     * numLinhasTOT is only counted for a named file; numLinhas counts every line read, header
     * lines included.
     */
    private int numLinhasTOT, numLinhas;
    /**
     * Current section header; empty until a header is seen, so data lines before any header are
     * ignored.
     */
    private String tipo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // LINHA PARA PRODUZIR O BOTÃO VOLTAR
        setContentView(R.layout.activity_restore);
        spiNome = findViewById(R.id.spiNome);
        radDeletar = findViewById(R.id.radDeletar);
        RadioButton radNovos = findViewById(R.id.radNovos);
        TextView tv = findViewById(R.id.textDir);

        tv.setText(ObterDiretorio());
        fbAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString("Tipo", "TELA");
        fbAnalytics.logEvent("Restore_Tela", params);
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The list is built at once only when the check returns true; otherwise listing waits for
        // onRequestPermissionsResult.
        if (PermissionUtils.validate(this, 0, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Listar();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denied permission ends the screen through a dialog; with an empty grantResults
        // array the loop does nothing and the list is built.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                alertAndFinish();
                return;
            }
        }
        Listar();
    }

    /**
     * Shows the missing-permission message; the activity finishes only once the user taps OK.
     */
    private void alertAndFinish() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.app_name).
                setMessage(getResources().getString(R.string.permissao_memoria));
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PICKFILE_RESULT_CODE:
                if (resultCode == RESULT_OK) {
                    filename ArqST;
                    brArq = null;
                    String FilePath = data.getData().getPath();
                    String FileName = data.getData().getLastPathSegment();
                    // Folder is the path minus its last segment, so path "/x/y/b.txt" with segment
                    // "b.txt" gives "/x/y/".
                    Folder = FilePath.substring(0, FilePath.length() - FileName.length());
                    lstrNomeArq = FileName;
                    ArqST = new filename(FileName);
                    // The dot is prefixed so the result can be compared with the extension
                    // resource; a name without a dot yields just ".".
                    String Extensao = "." + ArqST.getExt();
                    // Only a file:// pick with the app's backup extension is restored by path. Any
                    // other pick, a content uri among them, is read through the content resolver
                    // and accepted only if its first line is a section header.
                    if (!getResources().getString(R.string.extensao).equals(Extensao) || !"file".equals(data.getData().getScheme())) {
                        try {
                            InputStream is = getContentResolver().openInputStream(data.getData().normalizeScheme());
                            InputStreamReader strStreamReader = new InputStreamReader(is);
                            brArq = new BufferedReader(strStreamReader);
                            // Reading this line consumes it from brArq, which is why it is kept in
                            // priLinhaStream.
                            priLinhaStream = brArq.readLine();
                            if (priLinhaStream != null && (priLinhaStream.equals("[HISTORICO]") || priLinhaStream.equals("[VEICULOS]"))) {
                                // Clearing the name switches salvarArquivo to stream mode and
                                // makes the confirmation show "[StreamFile]".
                                lstrNomeArq = "";
                                Salvar();
                            } else {
                                brArq.close();
                                Toast.makeText(getBaseContext(), getResources().getString(R.string.arquivo_invalido), Toast.LENGTH_LONG).show();
                            }
                        } catch (FileNotFoundException e) {
                            Toast.makeText(getBaseContext(), getResources().getString(R.string.arquivo_invalido), Toast.LENGTH_LONG).show();
                        } catch (IOException ex) {
                            Toast.makeText(getBaseContext(), getResources().getString(R.string.arquivo_invalido), Toast.LENGTH_LONG).show();
                        }
                    } else
                        Salvar();
                }
                break;
        }
    }

    public void ButCarregar(View view) {
        Bundle params = new Bundle();
        params.putString("Tipo", "BOTAO");
        fbAnalytics.logEvent("Restore_Botao_OK", params);
        if (!isExternalStorageReadable()) {
            spiNome.requestFocus();
            Toast.makeText(this, getString(R.string.erro_SD), Toast.LENGTH_SHORT).show();
        } else {
            Folder = ObterDiretorio();
            // This may be the "no backup" placeholder item, which Salvar recognises and refuses.
            lstrNomeArq = spiNome.getSelectedItem().toString();
            Salvar();
        }
    }

    public void Procurar(View view) {
        Bundle params = new Bundle();
        params.putString("Tipo", "BOTAO");
        fbAnalytics.logEvent("Restore_Botao_PROCURAR", params);
        try {
            // Any MIME type is offered; whether the picked file is usable is decided in
            // onActivityResult.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            startActivityForResult(intent, PICKFILE_RESULT_CODE);
        } catch (ActivityNotFoundException e) {
            fbAnalytics.logEvent("Restore_Botao_PROCURAR_SEM_APP", params);
            Toast.makeText(getBaseContext(), getResources().getString(R.string.sem_app_compartilhar), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Refuses the placeholder name; otherwise shows a yes/no dialog whose text depends on the
     * replace or add radio button and names the file, or "[StreamFile]" in stream mode.
     */
    private void Salvar() {
        if (lstrNomeArq.equals(getResources().getString(R.string.nenhum_backup))) {
            spiNome.requestFocus();
            Toast.makeText(this, getString(R.string.nenhum_backup), Toast.LENGTH_SHORT).show();
        } else {
            String strMensagem;
            if (radDeletar.isChecked())
                strMensagem = getResources().getString(R.string.msg_substituicao);
            else
                strMensagem = getResources().getString(R.string.msg_novo);
            if (!lstrNomeArq.equals(""))
                strMensagem = strMensagem.replace("XXXXX", lstrNomeArq);
            else
                strMensagem = strMensagem.replace("XXXXX", "[StreamFile]");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name);
            builder.setMessage(strMensagem);
            builder.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    salvarArquivo();
                }
            });
            builder.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling closes the picked stream, since no import thread will read it.
                    if (brArq != null) {
                        try {
                            brArq.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    Toast.makeText(Restore.this,
                            R.string.operacao_cancelada,
                            Toast.LENGTH_SHORT).show();
                }

            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Counts lines of a named file to size the progress bar, shows the dialog, then starts the
     * thread that reads and saves every line.
     */
    private void salvarArquivo() {
        try {
            if (!lstrNomeArq.equals("")) {
                AbrirArquivo();
                BufferedReader br = new BufferedReader(new FileReader(arq));
                long fileLength = arq.length();
                FileInputStream fis = new FileInputStream(arq);
                DataInputStream dis = new DataInputStream(fis);
                LineNumberReader lnr = new LineNumberReader(new InputStreamReader(dis));
                // Skipping the byte length of the file reaches its end, and getLineNumber then
                // gives the number of line terminators read: three newline-ended lines give 3.
                lnr.skip(fileLength);
                numLinhasTOT = lnr.getLineNumber();
                br.close();
                lnr.close();
            }
            numLinhas = 0;
        } catch (Exception ex) {
            Toast.makeText(this, "Erro : " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        progressBar = new ProgressDialog(this);
        progressBar.setCancelable(true);
        strMensagemCarga = getResources().getString(R.string.carregando);
        progressBar.setMessage(strMensagemCarga);
        // A named file gets a horizontal bar with numLinhasTOT as its maximum; a stream has no
        // known length, so it gets a spinner.
        if (!lstrNomeArq.equals("")) {
            progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressBar.setProgress(0);
            progressBar.setMax(numLinhasTOT);
        } else
            progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();
        // Set to the success template before the thread starts; the thread's catch block replaces
        // it with the error template.
        strMensagemCarga = getResources().getString(R.string.importacao_efetuada);
        progressBarStatus = 0;
        // Reset so each import starts with no section until a header or priLinhaStream sets one.
        tipo = "";
        // Create a new Thread to run concurrently
        new Thread(new Runnable() {
            public void run() {
                BufferedReader br = null;
                veiculoDAO = VeiculoDAO.getInstance(Restore.this);
                abastecDAO = AbastecDAO.getInstance(Restore.this);
                // Begun before any delete or save, and ended in the finally block below whatever
                // happens.
                abastecDAO.beginTransaction();
                String linha = "";
                // Replace mode empties both tables before any line is read, inside the transaction
                // begun just above, so a failed import rolls the deletion back.
                if (radDeletar.isChecked()) {
                    veiculoDAO.deletarTUDO();
                    abastecDAO.deletarTUDO();
                }
                try {
                    if (!lstrNomeArq.equals("")) {
                        br = new BufferedReader(new FileReader(arq));
                    } else {
                        // Stream mode starts in the section named by the already-consumed first
                        // line.
                        tipo = priLinhaStream;
                        br = brArq;
                    }
                    while ((linha = br.readLine()) != null) {
                        numLinhas++;
                        progressBarStatus = numLinhas;
                        // A header line changes tipo and saves nothing; any other line is handed
                        // on according to the current section.
                        if (!linha.equals("[VEICULOS]") && !linha.equals("[HISTORICO]")) {
                            if (tipo.equals("[VEICULOS]")) {
                                CarregarVeiculo(linha);
                            } else {
                                if (tipo.equals("[HISTORICO]")) {
                                    CarregarHistorico(linha);
                                }
                            }
                        } else
                            tipo = linha;
                        // Each line posts a progress update, which the UI thread applies with the
                        // latest progressBarStatus.
                        progressBarbHandler.post(new Runnable() {
                            public void run() {
                                progressBar.setProgress(progressBarStatus);
                            }
                        });
                    }
                    br.close();
                } catch (Exception ex) {
                    strMensagemCarga = getResources().getString(R.string.erro_importando);
                    // An exception from any line ends the import at that line; in add mode lines
                    // already saved stay, and numLinhas tells how far it got.
                    strMensagemCarga = strMensagemCarga.replace("XXXXX", tipo + ex);
                    System.err.printf("Erro na abertura do arquivo: %s.\n",
                            ex.getMessage());
                } finally {
                    // linha is null only when the whole file was read.
                    if (!radDeletar.isChecked() || linha == null)
                        abastecDAO.setTransactionSuccessful();
                    // In replace mode a failure skips setTransactionSuccessful, so ending the
                    // transaction undoes the deletions; in add mode what was saved is kept.
                    abastecDAO.endTransaction();
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Fills the line count into any XXXXX left in the success or error message.
                    strMensagemCarga = strMensagemCarga.replace("XXXXX", "" + numLinhas);
                    progressBarbHandler.post(new Runnable() {
                        public void run() {
                            progressBar.setMessage(strMensagemCarga);
                        }
                    });
                }
                try {
                    // Keeps the final message on screen for three seconds before the dialog
                    // closes.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Cleared so the cancel button of a later confirmation does not close a stream
                // already used.
                brArq = null;
                progressBar.dismiss();
            }
        }).start();
    }

    /**
     * A vehicle line is name;number;number, for example "Car;10;20", with both numbers parsed by
     * Funcoes.strToDouble with 0 as its second argument; fewer than three fields throw, which ends
     * the import in the thread's catch block.
     */
    private void CarregarVeiculo(String linha) {
        String vetLinha[];

        vetLinha = linha.split(";");
        Veiculo veiculoN = new Veiculo(0, vetLinha[0], Funcoes.strToDouble(vetLinha[1], 0), Funcoes.strToDouble(vetLinha[2], 0));
        veiculoDAO.salvar(veiculoN);

    }

    /**
     * A history line needs at least eight fields; the line is skipped when abastecDAO.Existe
     * reports an equal entry already stored.
     */
    private void CarregarHistorico(String linha) {
        String vetLinha[];

        // fields 8 to 12 are optional; older lines get default values

        vetLinha = linha.split(";");
        // Each of these splits a single already-split field on ";", so it holds one element and
        // only index 0 is used.
        String vetVetLinha1[] = null;
        String vetVetLinha2[] = null;
        String vetVetLinha3[] = null;
        String vetVetLinha4[] = null;
        // Splitting an empty string gives one empty element, so the note defaults to "".
        String vetVetLinha5[] = "".split(";");

        // Fields 8 and 9 are read as a pair, so a line longer than eight fields must have at least
        // ten; shorter lines get "0" for both.
        if (vetLinha.length > 8) {
            vetVetLinha1 = vetLinha[8].split(";");
            vetVetLinha2 = vetLinha[9].split(";");
        } else {
            vetVetLinha1 = "0".split(";");
            vetVetLinha2 = "0".split(";");
        }

        // Fields 10 and 11 are also read as a pair and default to "S" when the line has at most
        // ten fields.
        if (vetLinha.length > 10) {
            vetVetLinha3 = vetLinha[10].split(";");
            vetVetLinha4 = vetLinha[11].split(";");
        } else {
            vetVetLinha3 = "S".split(";");
            vetVetLinha4 = "S".split(";");
        }

        if (vetLinha.length > 12) {
            String lineSeparator = System.getProperty("line.separator");
            // The note stores line breaks as "|", so "a|b" becomes "a", a line separator, then
            // "b".
            vetVetLinha5 = vetLinha[12].replaceAll(Pattern.quote("|"), lineSeparator).split(";");
        }


        Abastec abastecN = new Abastec(0, vetLinha[0], vetLinha[1],
                Funcoes.strToDouble(vetLinha[2], 0), Funcoes.strToDouble(vetLinha[3], 0),
                vetLinha[4], Funcoes.strToDouble(vetLinha[5], 0),
                Funcoes.strToDouble(vetLinha[6], 0), vetLinha[7],
                Funcoes.strToDouble(vetVetLinha1[0], 0),
                Funcoes.strToDouble(vetVetLinha2[0], 0),
                vetVetLinha3[0],
                vetVetLinha4[0],
                vetVetLinha5[0]
        );
        // Vehicles are saved without this check, so importing the same vehicle section twice in
        // add mode saves it twice.
        if (!abastecDAO.Existe(abastecN))
            abastecDAO.salvar(abastecN);
    }

    private String ObterDiretorio() {
        // Root of external storage with a trailing slash; Listar and ButCarregar use it as the
        // backup folder, and onCreate shows it.
        return Environment.getExternalStorageDirectory().toString() + "/";
    }

    private void AbrirArquivo() {
        // Only builds the File object; opening and reading it happen in salvarArquivo.
        arq = new File(Folder + lstrNomeArq);
    }

    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /* Checks if external storage is available to at least read */
    private boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Fills the spinner with the names of backup files in the storage root, newest first, or with
     * a single placeholder item when none are found.
     */
    private void Listar() {
        if (!isExternalStorageReadable()) {
            spiNome.requestFocus();
            Toast.makeText(this, getString(R.string.erro_SD), Toast.LENGTH_SHORT).show();
        } else {
            String fullPath = ObterDiretorio();
            File dir = new File(fullPath);
            File[] files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // Matched by suffix only, so a directory with that ending is also returned
                    // here and removed by the isFile check below.
                    return name.endsWith(getResources().getString(R.string.extensao));
                }
            });
            if (files != null) {
                // Sorts by last-modified time, descending: files modified at 200 and 100 come out
                // in that order, and equal times compare as 0.
                Arrays.sort(files, new Comparator() {
                    public int compare(Object o1, Object o2) {

                        if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                            return -1;
                        } else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                            return +1;
                        } else {
                            return 0;
                        }
                    }
                });
            }
            List<String> spinnerArray = new ArrayList<String>();
            if (files != null) {
                for (File inFile : files) {
                    if (inFile.isFile()) {
                        spinnerArray.add(inFile.getName());
                    }
                }
            }
            // The placeholder keeps the spinner from being empty; Salvar compares the chosen name
            // with this same string and refuses it.
            if (spinnerArray.size() == 0)
                spinnerArray.add(getResources().getString(R.string.nenhum_backup));

            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                    this, R.layout.spinner_item, spinnerArray);
            spiNome.setAdapter(spinnerArrayAdapter);


        }
    }

}
