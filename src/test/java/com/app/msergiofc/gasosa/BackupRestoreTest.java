/*
 * Robolectric tests of Backup, which writes vehicles and fuel-ups to a text file in external
 * storage and offers to share it, and of Restore, which reads such a file from its folder or from
 * a picked uri and either replaces the data or adds to it. Each test points external storage at
 * the backup folder, empties it and grants storage permissions. The tests then drive the screens
 * through their button handlers and answer their alert dialogs. Restore works behind a progress
 * dialog on another thread, so the tests poll the looper until that dialog closes before reading
 * the database.
 */
package com.app.msergiofc.gasosa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11 (Backup to a text file, then shared) and 12 (Restore, replacing or adding). */
public class BackupRestoreTest extends AppTestBase {

    /**
     * Vehicle lines hold a name and two prices; fuel-up lines hold 13, 8 or 10 fields; numbers use
     * a comma decimal and a dot for thousands; and | stands for a line break in the notes.
     * Restored, the text gives 2 vehicles and 3 fuel-ups.
     */
    private static final String ARQUIVO = "[VEICULOS]\n"
            + "Gol;10,0000;7,0000\n"
            + "Uno;12,0000;8,0000\n"
            + "[HISTORICO]\n"
            + "10/01/2024;Gol;5,0000;3,5000;G;200,0000;400,0000;A;1.000,0000;1.400,0000;S;N;a|b\n" // current line
            + "05/01/2024;Uno;5,0000;4,0000;A;160,0000;300,0000;G\n"                              // oldest: 8 fields
            + "06/01/2024;Uno;5,0000;4,0000;A;80,0000;0,0000;A;500,0000;700,0000\n";             // 10 fields

    private final Application app = RuntimeEnvironment.getApplication();
    private File dir;

    /** Mounted, allowed external storage: the folder PDF_Abastecimento fixed at class load. */
    @Before
    public void armazenamento() {
        dir = new File(PDF_Abastecimento.path);
        dir.mkdirs();
        // Files left by an earlier test are deleted, so listings and existence checks start empty.
        for (File f : dir.listFiles()) f.delete();
        ShadowEnvironment.setExternalStorageDirectory(dir.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private File arquivo(String nome, String conteudo) throws Exception {
        File f = new File(dir, nome);
        Files.write(f.toPath(), conteudo.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static String le(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private void abastec(String data, String marca, double gasto, String obs) {
        AbastecDAO.getInstance(app).salvar(
                new Abastec(0, data, marca, 5, 3.5, "G", gasto, 0, "A", 1000, 1400, "S", "S", obs));
    }

    private List<Abastec> historico() {
        return AbastecDAO.getInstance(app).recuperarLinhas("01/01/2000", "31/12/2099", "", "", "");
    }

    private Abastec porData(String data) {
        for (Abastec a : historico()) if (a.getData().equals(data)) return a;
        return null;
    }

    private static void sim() {
        // Idles after the click so the button's handler, and anything it posts, runs before the
        // next assert.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void nao() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    private static String mensagem() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Waits for the restore worker to finish (it closes its progress dialog) and returns its last message. */
    private static String esperaRestore() throws InterruptedException {
        ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Up to 500 polls of 20 ms, about ten seconds, letting the worker's posts to the main
        // looper run between sleeps.
        for (int i = 0; i < 500 && pd.isShowing(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertFalse(pd.isShowing());
        // Read after the dialog closes, the message is the worker's final result text.
        return shadowOf(pd).getMessage().toString();
    }

    private void escolheArquivo(Restore act, Uri uri) {
        act.Procurar(null);
        // Procurar must ask for any file type through ACTION_GET_CONTENT; the uri is then fed back
        // as an OK result, as a file picker would send it.
        ShadowActivity.IntentForResult pedido = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pedido.intent.getAction());
        assertEquals("*/*", pedido.intent.getType());
        shadowOf(act).receiveResult(pedido.intent, android.app.Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    @Test
    public void backupWritesVehiclesAndHistoryThenOffersToShare() throws Exception {
        VeiculoDAO.getInstance(app).salvar(new Veiculo(0, "Gol", 10, 7));
        abastec("10/01/2024", "Gol", 200, "linha1\nlinha2;x");
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/csv");
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        // A fake mail app resolves ACTION_SEND of text/csv, so the share chooser has a target; the
        // next test shows what happens without one.
        ri.activityInfo.packageName = "com.example.mail";
        ri.activityInfo.name = "com.example.mail.Send";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, ri);

        Backup act = Robolectric.buildActivity(Backup.class).setup().get();
        // The default name is BACKUP_ followed by today's date as yyyy_MM_dd.
        String nome = "BACKUP_" + new SimpleDateFormat("yyyy_MM_dd").format(new Date());
        assertEquals(nome, ((EditText) act.findViewById(R.id.editNome)).getText().toString());

        act.Salvar(null);
        assertEquals("Backup efetuado no arquivo " + nome + ".txt. Deseja compartilhá-lo?", mensagem());
        sim();

        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent enviar = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, enviar.getAction());
        assertEquals("text/csv", enviar.getType());
        Uri uri = enviar.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared through the app's file provider under external_files, not by its raw
        // path.
        assertEquals("content://com.app.msergiofc.gasosa.provider/external_files/" + nome + ".txt", uri.toString());

        String conteudo = le(new File(dir, nome + ".txt"));
        // In the note, the newline becomes | and the semicolon a colon, so a note can't split the
        // line or its fields; numbers take four decimals with a thousands dot, as in 1.000,0000.
        assertEquals("[VEICULOS]\nGol;10,0000;7,0000\n[HISTORICO]\n"
                + "10/01/2024;Gol;5,0000;3,5000;G;200,0000;400,0000;A;1.000,0000;1.400,0000;S;S;linha1|linha2:x\n", conteudo);
    }

    @Test
    public void backupNameChecksOverwriteAndMissingStorage() throws Exception {
        Backup act = Robolectric.buildActivity(Backup.class).setup().get();
        EditText nome = act.findViewById(R.id.editNome);
        nome.setText("   ");
        act.Salvar(null);
        // The name is trimmed first, so blanks alone count as no name.
        assertEquals("Nome não informado", nome.getError().toString());
        nome.setText("meu.bkp");
        act.Salvar(null);
        // The name is upper-cased before the check, the dot is refused, and no file is written.
        assertEquals("MEU.BKP", nome.getText().toString());
        assertEquals("O nome contém caracteres inválidos", nome.getError().toString());
        assertEquals(0, dir.listFiles().length);

        nome.setText(" meu_bkp ");
        act.Salvar(null);
        // Trimmed and upper-cased: " meu_bkp " becomes MEU_BKP.txt.
        File f = new File(dir, "MEU_BKP.txt");
        assertTrue(f.exists());
        // Declining to share still leaves the file written.
        nao();

        // an existing file is overwritten only after a yes
        Files.write(f.toPath(), "velho".getBytes(StandardCharsets.UTF_8));
        act.Salvar(null);
        assertEquals("O arquivo MEU_BKP.txt já existe. Deseja substituí-lo?", mensagem());
        nao();
        assertEquals("Operação cancelada", ShadowToast.getTextOfLatestToast());
        // Answering no leaves the old content untouched.
        assertEquals("velho", le(f));
        act.Salvar(null);
        sim();
        // With no vehicles or fuel-ups, the file holds only the two section headers.
        assertEquals("[VEICULOS]\n[HISTORICO]\n", le(f));
        sim(); // share, but no app takes text/csv here
        assertEquals("Nenhum aplicativo encontrado para esta operação", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(act).getNextStartedActivity());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        act.Salvar(null);
        // A removed medium is reported before any file work.
        assertEquals("Armazenamento externo indisponível", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreFromListReplacesDataAndReadsOldLineFormats() throws Exception {
        VeiculoDAO.getInstance(app).salvar(new Veiculo(0, "Velho", 9, 6));
        abastec("01/01/2023", "Velho", 100, "");
        File antigo = arquivo("ANTIGO.txt", "[VEICULOS]\n");
        // One hour older than BK.txt, so it is listed second: the list runs newest first and shows
        // only .txt files, which leaves out outro.pdf.
        antigo.setLastModified(System.currentTimeMillis() - 3_600_000);
        arquivo("BK.txt", ARQUIVO);
        arquivo("outro.pdf", "x");

        Restore act = Robolectric.buildActivity(Restore.class).setup().get();
        Spinner spi = act.findViewById(R.id.spiNome);
        assertEquals(2, spi.getCount());
        assertEquals("BK.txt", spi.getItemAtPosition(0));
        assertEquals("ANTIGO.txt", spi.getItemAtPosition(1));

        ((RadioButton) act.findViewById(R.id.radDeletar)).performClick();
        act.ButCarregar(null);
        // Replace mode asks to confirm that the current data will be replaced.
        assertEquals("Os dados atuais serão substituídos pelos do arquivo BK.txt. Confirma?", mensagem());
        sim();
        assertEquals("Importação efetuada: 7 registros.", esperaRestore());

        List<Veiculo> veiculos = VeiculoDAO.getInstance(app).recuperarTodos();
        // Velho and its fuel-up are gone; only the file's vehicles and fuel-ups remain.
        assertEquals(2, veiculos.size());
        assertEquals("Gol", veiculos.get(0).getMarca());
        assertEquals(8.0, veiculos.get(1).getVlalcool(), 1e-9);
        assertEquals(3, historico().size());

        Abastec novo = porData("10/01/2024");
        // The full 13-field line: distance 1400 - 1000 = 400, flags as written, and | turned back
        // into a newline.
        assertEquals(400.0, novo.getQtKM_ant(), 1e-9);
        assertEquals("N", novo.getCompletou_ant());
        assertEquals("a\nb", novo.getObs());
        Abastec velho = porData("05/01/2024"); // no odometer fields: the distance becomes the reading
        assertEquals("G", velho.getCombustivel_ant());
        assertEquals(300.0, velho.getKM_atu(), 1e-9);
        assertEquals(300.0, velho.getQtKM_ant(), 1e-9);
        // A line without tank flags gets S as the previous flag.
        assertEquals("S", velho.getCompletou_ant());
        Abastec medio = porData("06/01/2024"); // odometer fields but no tank flags
        // The readings 500 to 700 give 200.
        assertEquals(200.0, medio.getQtKM_ant(), 1e-9);
        assertEquals("S", medio.getCompletou_ant());
    }

    @Test
    public void restorePickedFileAddsOnlyNewRecords() throws Exception {
        VeiculoDAO.getInstance(app).salvar(new Veiculo(0, "Gol", 9, 6));
        abastec("10/01/2024", "Gol", 200, "meu");
        File f = arquivo("BK.txt", ARQUIVO);

        Restore act = Robolectric.buildActivity(Restore.class).setup().get();
        escolheArquivo(act, Uri.fromFile(f));
        // With the mode left as the screen opens, the picked file is added to the current data.
        assertEquals("Os dados do arquivo BK.txt serão adicionados aos atuais. Confirma?", mensagem());
        sim();
        assertEquals("Importação efetuada: 7 registros.", esperaRestore());

        List<Veiculo> veiculos = VeiculoDAO.getInstance(app).recuperarTodos();
        assertEquals(2, veiculos.size());
        assertEquals(9.0, veiculos.get(0).getVlgasolina(), 1e-9); // Gol kept as it was
        assertEquals("Uno", veiculos.get(1).getMarca());
        // The stored Gol fuel-up plus the two Uno ones from the file.
        assertEquals(3, historico().size());
        assertEquals("meu", porData("10/01/2024").getObs()); // same day, vehicle and amount: not added again

        // a backup picked through a document provider's content uri is read from its stream
        Uri doc = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ABK.txt");
        shadowOf(app.getContentResolver()).registerInputStream(doc, new ByteArrayInputStream(ARQUIVO.getBytes(StandardCharsets.UTF_8)));
        escolheArquivo(act, doc);
        // Here the confirmation names the source [StreamFile] instead of a file name.
        assertEquals("Os dados do arquivo [StreamFile] serão adicionados aos atuais. Confirma?", mensagem());
        sim();
        assertEquals("Importação efetuada: 6 registros.", esperaRestore());
        // Importing the same content again adds no fuel-up, so the count stays 3.
        assertEquals(3, historico().size());
    }

    @Test
    public void failedRestoreInReplaceModeKeepsTheData() throws Exception {
        VeiculoDAO.getInstance(app).salvar(new Veiculo(0, "Velho", 9, 6));
        // The Uno vehicle line has no price fields, so the import fails inside [VEICULOS].
        arquivo("RUIM.txt", "[VEICULOS]\nGol;10,0000;7,0000\nUno\n");
        Restore act = Robolectric.buildActivity(Restore.class).setup().get();
        ((RadioButton) act.findViewById(R.id.radDeletar)).performClick();
        act.ButCarregar(null);
        sim();
        assertTrue(esperaRestore().startsWith("Erro na importação: [VEICULOS]"));
        List<Veiculo> veiculos = VeiculoDAO.getInstance(app).recuperarTodos();
        assertEquals(1, veiculos.size());
        // Despite replace mode, the failed import leaves Velho as the only vehicle.
        assertEquals("Velho", veiculos.get(0).getMarca());
    }

    @Test
    public void pickedFileOfOtherTypeIsReadOnlyWithSectionHeader() throws Exception {
        Restore act = Robolectric.buildActivity(Restore.class).setup().get();
        Spinner spi = act.findViewById(R.id.spiNome);
        // With no .txt in the folder the spinner shows a message entry, and loading refuses with
        // the same text.
        assertEquals("Nenhum backup encontrado", spi.getSelectedItem());
        act.ButCarregar(null);
        assertEquals("Nenhum backup encontrado", ShadowToast.getTextOfLatestToast());

        escolheArquivo(act, Uri.fromFile(arquivo("lixo.csv", "qualquer coisa\nGol;1;1\n")));
        // A file that does not open with a section header is rejected with no confirmation, and
        // nothing is stored.
        assertEquals("Arquivo inválido", ShadowToast.getTextOfLatestToast());
        assertTrue(VeiculoDAO.getInstance(app).recuperarTodos().isEmpty());

        escolheArquivo(act, Uri.fromFile(arquivo("bk.csv", "[VEICULOS]\nGol;10,0000;7,0000\n[HISTORICO]\n"
                + "10/01/2024;Gol;5,0000;3,5000;G;200,0000;400,0000;A;1.000,0000;1.400,0000;S;S;x\n")));
        // A .csv is accepted once its content opens with [VEICULOS]; the file type plays no part.
        assertEquals("Os dados do arquivo [StreamFile] serão adicionados aos atuais. Confirma?", mensagem());
        sim();
        assertEquals("Importação efetuada: 3 registros.", esperaRestore());
        assertEquals("Gol", VeiculoDAO.getInstance(app).recuperarTodos().get(0).getMarca());
        assertEquals(1, historico().size());
        // The note x comes back as written.
        assertEquals("x", historico().get(0).getObs());
    }
}
