/*
 * Imports a bundled asset of encrypted vehicle records into ImetroDAO, replacing whatever it held.
 * Carregar empties the table and shows a non-cancelable progress dialog sized to
 * ImetroDAO.QTD_MAX. It then starts a worker thread that turns each hex line into bytes, decrypts
 * it with AES, splits it on ';' and saves it as an Imetro. The worker keeps counts of lines read
 * and rows saved in shared fields and posts progress to the main thread through a Handler. At the
 * end it puts the saved count into the final message, waits three seconds and closes the screen
 * with result code 2.
 */
package com.app.msergiofc.gasosa;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CarregaArquivo extends AppCompatActivity {

    private ProgressDialog progressBar;
    /**
     * Lines read so far; the worker writes it, and runnables posted to the Handler read it to move
     * the bar.
     */
    private int progressBarStatus = 0;
    private int progressBarStatusOLD = 0;
    private Handler progressBarbHandler = new Handler();
    /**
     * Every line read from the asset, including lines that decrypt to empty text.
     */
    private int intQTDreg;
    private int intQTDmaxDUP;
    private int intQTDmax;
    /**
     * Rows whose salvar returned a positive id; this count replaces XXXXX in the final message.
     */
    private int intQTDinc;
    /**
     * Final dialog text: the success text, or the error text with XXXXX already replaced by the
     * exception.
     */
    private String strMensagemCarga = "";
    private FirebaseAnalytics fbAnalytics;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_carrega_arquivo);

        TextView txtMSG = (TextView) findViewById(R.id.txtMSG);

        fbAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString("Tipo", "TELA");
        fbAnalytics.logEvent("Carga_Imetro_Tela", params);

        ImetroDAO imetroDAO = ImetroDAO.getInstance(this);

        intQTDmax = ImetroDAO.QTD_MAX;
        intQTDmaxDUP = ImetroDAO.QTD_MAX_DUP;

        // YYYYY in the message resource becomes the maximum count in bold, then the result is
        // rendered as HTML.
        txtMSG.setText(Html.fromHtml(getResources().getString(R.string.msg_carga).replace("YYYYY" , "<b>" + intQTDmax + "</b>")));
    }

    public void Carregar(View view) {
        Bundle params = new Bundle();
        params.putString("Tipo", "TELA");
        fbAnalytics.logEvent("Carga_Imetro_OK", params);

        ImetroDAO imetroDAO = ImetroDAO.getInstance(this);
        int intQTDexistente = imetroDAO.recuperarQTD();

        intQTDreg = 0;
        intQTDinc = 0;

        // Warns when the stored count is at least QTD_MAX_DUP but not exactly QTD_MAX. The import
        // goes on anyway, because the table is emptied right after in every case.
        if (intQTDmaxDUP <= intQTDexistente && intQTDexistente !=intQTDmax) {
            Toast.makeText(this, R.string.importacao_ja_efetuada, Toast.LENGTH_LONG).show();
        }
        // Deleting first makes the load replace the rows rather than add to them.
        imetroDAO.deletarTUDO();

        progressBar = new ProgressDialog(view.getContext());
        progressBar.setCancelable(false);
        strMensagemCarga = getResources().getString(R.string.carregando);
        progressBar.setMessage(strMensagemCarga);
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setProgress(0);
        progressBar.setMax(intQTDmax);
        progressBar.show();
        // Set to the success text in advance, so the worker only overwrites it on failure.
        strMensagemCarga = getResources().getString(R.string.importacao_efetuada);


        progressBarStatus = 0;

        // File reading and saving run off the main thread; the dialog's progress and message
        // updates are posted through the Handler.
        new Thread(new Runnable() {
            public void run() {

                AssetManager assetManager = getResources().getAssets();
                InputStream inputStream = null;
                try {


                    byte[] chaveBITES = "AES_KEY_16_BYTES".getBytes();
                    SecretKeySpec secretKeySpec = new SecretKeySpec(chaveBITES, "AES");
                    // ECB with PKCS5 padding lets each line decrypt on its own. Since doFinal
                    // resets the cipher, one instance serves every line.
                    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

                    cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);

                    inputStream = assetManager.open("Imetro_2022.txt");

                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                    String linha = null;


                    ImetroDAO imetroDAO = ImetroDAO.getInstance(CarregaArquivo.this);

                    // Each line is a hex-encoded encrypted record with ';'-separated fields
                    while ((linha = bufferedReader.readLine()) != null) {

                        intQTDreg ++;
                        progressBarStatus = intQTDreg;

                        // A line that is not valid hex or ciphertext throws here and ends the
                        // whole load through the generic catch.
                        String linhaDescrip = new String(cipher.doFinal(hexToByte(linha)));

                        // Fields 0 to 9 go in order to ano, marca, modelo, motor, versao, fuel,
                        // vlalccid, vlalcest, vlgascid and vlgasest. split drops trailing empty
                        // fields, so a line with empty last fields has fewer elements, and the
                        // index access throws.
                        if (!linhaDescrip.equals("")) {
                        String [] linhaDescrip_Split = linhaDescrip.split(";");
                        String ano = linhaDescrip_Split[0];
                        String marca = linhaDescrip_Split[1].toUpperCase();
                        String modelo = linhaDescrip_Split[2].toUpperCase();
                        String motor = linhaDescrip_Split[3].toUpperCase();
                        String versao = linhaDescrip_Split[4].toUpperCase();
                        // An empty versao is stored as "---" and an empty vlalccid or vlalcest as
                        // "0". vlgascid and vlgasest are kept as read.
                        if (versao.equals("")) {
                            versao = "---";
                        }
                        String fuel = linhaDescrip_Split[5].toUpperCase();
                        String vlalccid = linhaDescrip_Split[6];
                        if (vlalccid.equals("")) {
                            vlalccid = "0";
                        }
                        String vlalcest = linhaDescrip_Split[7];
                        if (vlalcest.equals("")) {
                            vlalcest = "0";
                        }
                        String vlgascid = linhaDescrip_Split[8];
                        String vlgasest = linhaDescrip_Split[9];

                        Imetro imetro = new Imetro(ano, marca, modelo, motor,  versao, fuel, vlalccid, vlalcest, vlgascid, vlgasest);

                        // Only a positive id counts as an inserted row.
                        long id = imetroDAO.salvar(imetro);
                            if (id > 0) {

                                intQTDinc++;
                            }
                        }
                        // One progress update is posted per line read, whether or not it produced
                        // a row.
                        progressBarbHandler.post(new Runnable() {
                            public void run() {
                                progressBar.setProgress(progressBarStatus);
                            }
                        });
                    }
                    inputStream.close();

                } catch (IOException e) {
                    strMensagemCarga = getResources().getString(R.string.erro_importando);
                    strMensagemCarga = strMensagemCarga.replace("XXXXX", "Erro carregando marcas. " + e);
                    System.err.printf("Erro na abertura do arquivo: %s.\n",
                            e.getMessage());
                } catch (Exception e) {
                    strMensagemCarga = getResources().getString(R.string.erro_importando);
                    strMensagemCarga = strMensagemCarga.replace("XXXXX", "Erro carregando marcas. " + e);
                    System.err.printf("Erro na abertura do arquivo: %s.\n",
                            e.getMessage());

                } finally {
                    try {
                        if (inputStream != null) inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                   // On success this inserts the saved count; on failure the placeholder was
                   // already replaced with the error text.
                   strMensagemCarga = strMensagemCarga.replace("XXXXX", intQTDinc + "");
                    progressBarbHandler.post(new Runnable() {
                        public void run() {
                            progressBar.setMessage(strMensagemCarga);
                        }
                    });
                }
                try {
                    // Keeps the final message visible for three seconds before the dialog closes.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                progressBar.dismiss();
                Intent output = new Intent();
                // The caller gets fixed extras "0,0%" and "XXXXX" with result code 2.
                output.putExtra("EXTRA_VAL_PERCENTUAL" , "0,0%");
                output.putExtra("EXTRA_VAL_MARCA" , "XXXXX");
                setResult(2, output);
                finish();
            }
        }).start();

    }

    /**
     * Turns each pair of hex digits into one byte, high nibble first, so "4A" gives 74. An
     * odd-length string makes the last charAt read past the end and throw.
     */
    public static byte[] hexToByte(String s) {
        int tam = s.length();
        byte[] data = new byte[tam / 2];
        for (int i = 0; i < tam; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }
}
