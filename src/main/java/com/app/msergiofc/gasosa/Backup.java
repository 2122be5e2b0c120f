/*
 * Writes a semicolon-separated text snapshot of the vehicle records and the fueling history to a
 * file in the root of external storage, then offers to share it. onCreate proposes a dated default
 * name and requests the storage permissions. Salvar validates the name, sets lstrNomeArq and
 * resolves the target file into arq, then writes at once or asks before overwriting. salvarArquivo
 * fills sb with the vehicles section and then the history section, writes it, and on success
 * VerificaEnvio offers a share chooser. lstrNomeArq must be set by Salvar before AbrirArquivo, the
 * dialogs or EnviaArquivo use it.
 */
package com.app.msergiofc.gasosa;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backup extends AppCompatActivity {

    private EditText editNome;
    private EditText editDir;
    private Funcoes fu;
    private static final boolean external = true;
    /**
     * Target file, rebuilt by AbrirArquivo from the directory and lstrNomeArq; salvarArquivo
     * writes to it and EnviaArquivo shares the same object.
     */
    private File arq;
    private String lstrNomeArq;
    private FirebaseAnalytics fbAnalytics;

    private Locale ptBR = new Locale("pt", "BR");
    /**
     * pt-BR symbols give a comma decimal separator and dot grouping, with four decimals: 1234.5
     * becomes "1.234,5000". The comma inside numbers is why fields are separated by semicolons.
     */
    private DecimalFormat df = new DecimalFormat("###,###,##0.0000", new DecimalFormatSymbols(ptBR));
    /**
     * Recreated on every save, so content from an earlier save in the same session is never
     * repeated.
     */
    private StringBuffer sb; //onde será armazenado todo o conteudo do arquivo.

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the activity instead of navigating to a parent.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);

        //Permitir exibir Home
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Processar a FirebaseAnalytics
        this.fbAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString("Tipo","TELA");
        this.fbAnalytics.logEvent("Backup_Tela", params);

        //Controle de Adds
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        editNome= (EditText) findViewById(R.id.editNome);
        editDir= (EditText) findViewById(R.id.editDir);

        fu = new Funcoes();
        Calendar now = Calendar.getInstance();   // Gets the current date and time
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH )+1; //JANEIRO é 0
        int day = now.get(Calendar.DAY_OF_MONTH );
        // Default name has the shape BACKUP_year_month_day, built from the current calendar
        // values.
        String lnome = "BACKUP_" + Integer.toString(year) + "_" + fu.Right("00"+Integer.toString(month),2) + "_" + fu.Right("00"+Integer.toString(day),2);

        editNome.setText(lnome);
        editDir.setText(ObterDiretorio());
        editNome.requestFocus(); //foca no nome
        editNome.append("");  //posiciona no fim do campo

        //Ganho Permissao para salvar o arquivo na memoria
        PermissionUtils.validate(Backup.this, 0, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both storage permissions come back in grantResults; a single denial is enough to close
        // the screen. An empty array, as when the request is interrupted, falls through with no
        // action.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //se nao conseguir permissao de gravacao avisa e encerra a activity
        for (int result: grantResults
        ) {
            if(result == PackageManager.PERMISSION_DENIED){
                alertAndFinish();
                return;
            }
        }
        //se chegou aqui é porque temos todas as permissao
    }

    /**
     * The activity is finished only when the user presses OK, not when the dialog is merely shown.
     */
    private void alertAndFinish() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name)
                .setMessage(getResources().getString(R.string.permissao_memoria));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * Bound as a click handler (takes a View). The trimmed, upper-cased name is written back into
     * the field so what is validated and saved matches what the user sees; the extension comes
     * from a string resource.
     */
    public void Salvar(View view) {
        //Tratamento para salvar o arquivo
        editNome.setText(editNome.getText().toString().trim().toUpperCase());
        //Inclui a extensao no fim do arquivo
        lstrNomeArq = editNome.getText().toString() + getResources().getString(R.string.extensao);
        // Writing needs the storage to be in the MEDIA_MOUNTED state; otherwise nothing is
        // validated or written.
        if (!isExternalStorageWritable()) {
            editNome.requestFocus(); //foca no nome
            editNome.append("");  //posiciona no fim do campo
            Toast.makeText(this, getString(R.string.erro_SD), Toast.LENGTH_SHORT).show();        //Sair fora pois n temos suporte ao SD
            return;
        }
        //Valida o NOME do arquivo
        boolean cancel = false;
        EditText focusView=null;
        //validade do Nome
        editNome.setError(null);
        //Nome nao informado
        if (editNome.length()==0) {
            cancel = true;
            editNome.setError(getString(R.string.nome_nao_informado));
            focusView = editNome;
        } else {
            String lstrNome = editNome.getText().toString();
            // Any single character from this class rejects the name. The dot is included, so the
            // user cannot type an extension; letters, digits, spaces, hyphens and underscores
            // pass.
            Pattern p = Pattern.compile("[`~!@#$%^&*';:/?.>,<{}]");
            // procura por caracteres especiais
            Matcher m = p.matcher(lstrNome);
            if (m.find()) {
                cancel = true;
                editNome.setError(getString(R.string.caracter_invalido));
                focusView = editNome;
                focusView.requestFocus();
            }
        }
        // focusView is non-null here, because every branch that sets cancel also sets focusView.
        if (cancel) {
            focusView.requestFocus();    //Posiciona no campo que deu erro
            return;
        }

        Bundle params = new Bundle();
        params.putString("Tipo","BOTAO");
        fbAnalytics.logEvent("Backup_Botao_Salvar", params);

        // Verifica se o arquivo ja existe...
        AbrirArquivo();
        // AbrirArquivo has just pointed arq at the current name, so a new name is written without
        // a confirmation dialog.
        if (!arq.exists()) {
            salvarArquivo(); //salva o arquivo sem perguntar
            return;
        }
        // XXXXX in the resource text is the placeholder for the full file name, extension
        // included.
        String lstrMensagem = getResources().getString(R.string.alerta_arq_existe).replace("XXXXX", lstrNomeArq);
        //AlertDialog - Sim = sobrescrever / Nao = Cancela.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name);
            builder.setMessage(lstrMensagem);
            builder.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    salvarArquivo(); //salva o arquivo avisando
                }
            });
            builder.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(Backup.this,R.string.operacao_cancelada, Toast.LENGTH_SHORT).show();
                }
            });
            AlertDialog alerta = builder.create();
            alerta.show();
    }

    /**
     * The whole content is built in memory before the stream opens, so a database read never
     * leaves a half-written file. Any exception shows its message in a toast and closes the stream
     * if it was opened.
     */
    private void salvarArquivo() {
        sb = new StringBuffer();
        SalvarVeiculo();
        SalvarHistorico();
        FileOutputStream fos = null;
        try {
            // Resolved again so arq matches lstrNomeArq even when this runs later from the
            // overwrite dialog.
            AbrirArquivo();
            fos = new FileOutputStream(arq);
            // getBytes without a charset encodes with the platform default.
            fos.write(sb.toString().getBytes());
            fos.flush();
            fos.close();

            // Reached only when write, flush and close all succeeded.
            VerificaEnvio();

        } catch (Exception e) {
            Toast.makeText(this, "Erro : " + e.getMessage(), Toast.LENGTH_SHORT).show();
            try {
                if (fos != null) fos.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Choosing no just dismisses the dialog; the file stays saved either way.
     */
    private void VerificaEnvio() {
        String lstrMensagem = getResources().getString(R.string.backup_efetuado).replace("XXXXX", lstrNomeArq);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(lstrMensagem);
        builder.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Bundle params = new Bundle();
                params.putString("Tipo", "BOTAO");
                fbAnalytics.logEvent("Backup_Botao_Compartilhar", params);
                EnviaArquivo();
            }
        });
        builder.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        AlertDialog alerta = builder.create();
        alerta.show();
    }

    private void EnviaArquivo() {
        //Compartilha o arquivo via FileProvider
        Uri contentUri = FileProvider.getUriForFile(this, "com.app.msergiofc.gasosa.provider", arq);
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/csv");
        email.putExtra(Intent.EXTRA_STREAM, contentUri);
        // Checks that some app accepts the send intent before opening the chooser; otherwise a
        // toast explains that nothing can share it.
        if(!getPackageManager().queryIntentActivities(email, 0).isEmpty()) {
            startActivity(Intent.createChooser(email, getResources().getString(R.string.title_compartilhar) + lstrNomeArq));
        } else {
            Toast.makeText(Backup.this,getResources().getString(R.string.sem_app_compartilhar), Toast.LENGTH_SHORT).show();
        }
    }

    private void SalvarVeiculo() {
        // One line per vehicle in the order marca;gasolina;alcool. Semicolons inside the name are
        // turned into spaces so each line keeps exactly three fields.
        sb.append("[VEICULOS]" + "\n");
        List<Veiculo> Ves = VeiculoDAO.getInstance(this).recuperarTodos();
        for (Veiculo itemVE : Ves) {
            sb.append(itemVE.getMarca().replace(";"," ") + ";" + df.format(itemVE.getVlgasolina()) + ";" + df.format(itemVE.getVlalcool()) + "\n");
        }
    }

    private void SalvarHistorico() {
        sb.append("[HISTORICO]" + "\n");
        // The wide date range and empty filters make this the whole history, written below the
        // vehicles section.
        List<Abastec> abss = AbastecDAO.getInstance(this).recuperarLinhas("01/01/0001", "01/01/9001", "", "", "");//traz todos
        String ls = System.getProperty("line.separator");
        for (Abastec itemAB : abss) {    //Data;Veiculo;Gasolina;Alcool;Comb;VlGasto;KmAnt;CombAnt;KM_Ant;KM_Atu;Compl;ComplAnt;Obs

            //Controle da Observacao
            String lstrObs;
            // Changes the observation on the object returned by the DAO, so a null is written as a
            // single space.
            if (itemAB.getObs()==null) {itemAB.setObs(" ");}//evitar null pointer exception
            // The system line separator becomes "|" and each semicolon becomes ":", so a note such
            // as "troca;filtro" is saved as "troca:filtro" and every record stays on one line.
            lstrObs = itemAB.getObs().replaceAll(Pattern.quote(ls), "|").replaceAll(Pattern.quote(";"), ":"); //Nao pode possuir enter e Ponto e Virgula

            // Thirteen fields; the numeric values go through df, while fuel type, both completou
            // flags and the date are written with their default text form.
            sb.append(itemAB.getData() + ";" + itemAB.getMarca().replace(";"," ") + ";" + df.format(itemAB.getVlgasolina()) + ";" + df.format(itemAB.getVlalcool()) + ";" + itemAB.getCombustivel() + ";"
                    + df.format(itemAB.getVlgasto()) + ";" + df.format(itemAB.getQtKM_ant()) + ";" + itemAB.getCombustivel_ant() + ";" + df.format(itemAB.getKM_ant()) + ";"
                    + df.format(itemAB.getKM_atu()) + ";" + itemAB.getCompletou() + ";" + itemAB.getCompletou_ant() + ";" + lstrObs +  "\n");
        }
    }

    //Diretorio
    private String ObterDiretorio() {
        // Root of external storage with a trailing slash, so AbrirArquivo can append the file name
        // directly.
        return Environment.getExternalStorageDirectory().toString() + "/";
    }

    private void AbrirArquivo() {
        arq = new File (ObterDiretorio() + lstrNomeArq);
    }


    //Verify External Storage Availability
    public boolean isExternalStorageWritable() {
        // Only the fully mounted state counts as writable; read-only media returns false.
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            return true;
        }
        return false;
    }

    public boolean isExternalStorageReadable() {
        // Unlike the writable check, a read-only mount is also accepted here.
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageState) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
            return true;
        }
        return false;
    }

}
