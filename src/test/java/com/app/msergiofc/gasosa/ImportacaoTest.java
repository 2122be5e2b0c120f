/*
 * Drives the two vehicle-import paths end to end with Robolectric. The main screen's import menu
 * item opens a dialog: its positive button leads to CarregaArquivo and then the ImportaVeiculo
 * picker, and its negative button leads to the ImportaVeiculoOnline picker. Picker tests stage
 * rows through the ImetroDAO singleton and walk the five-spinner cascade with choose, which drains
 * the main looper after each pick. They then call ImportarCidade or ImportarEstrada directly and
 * check the toast, whether the activity finished, the result intent and the vehicle stored through
 * VeiculoDAO. Tests that go through the main screen use startMain, which sets two static
 * Constantes flags before building Main2Activity.
 */
package com.app.msergiofc.gasosa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 (local consumption table) and 6 (online import). */
public class ImportacaoTest extends AppTestBase {

    @Test
    public void localImportLoadsTheTableThenImportsAVehicle() throws Exception {
        imetro().salvar(new Imetro("1999", "VELHA", "X", "1.0", "V", "F", "1", "1", "1", "1"));
        Main2Activity main = startMain();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.action_importar));
        // The positive button is the local path, and it only starts CarregaArquivo; the picker
        // comes later, from that activity's result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // "Local"
        idle();
        Intent toLoad = shadowOf(main).getNextStartedActivity();
        assertEquals(CarregaArquivo.class.getName(), toLoad.getComponent().getClassName());

        // setup() runs the lifecycle through resume, so the message view already holds the count
        // offered for loading before anything is clicked.
        CarregaArquivo load = Robolectric.buildActivity(CarregaArquivo.class, toLoad).setup().get();
        TextView msg = load.findViewById(R.id.txtMSG);
        assertTrue(msg.getText().toString().contains("10091 veículos"));
        ((ViewGroup) msg.getParent()).getChildAt(1).performClick(); // "Carregar"
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The load does not finish inside the click. Sleeping 20 ms and draining the looper on
        // each pass lets its posted progress and completion work run. The two-minute cap turns a
        // hung load into failed assertions below instead of a test that never ends.
        for (long end = System.currentTimeMillis() + 120_000; !load.isFinishing() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle();
        }
        // One more drain runs anything posted after finishing was requested, such as the dismissal
        // of the progress dialog checked next.
        idle();
        assertTrue(load.isFinishing());
        assertFalse(progress.isShowing());
        assertEquals("Importação efetuada: 10091 registros.", shadowOf(progress).getMessage().toString());
        assertEquals(10091, imetro().recuperarQTD());
        List<String> marcas = imetro().recuperarMarcas(null);
        assertEquals(14, marcas.size());
        assertEquals("MARCA 01", marcas.get(0));
        assertFalse(marcas.contains("VELHA"));
        assertEquals(2, shadowOf(load).getResultCode());
        Intent loaded = shadowOf(load).getResultIntent();
        assertEquals("XXXXX", loaded.getStringExtra("EXTRA_VAL_MARCA"));

        // The captured request and result are handed back to main by hand, standing in for the
        // return from CarregaArquivo.
        shadowOf(main).receiveResult(toLoad, 2, loaded);
        Intent toPick = shadowOf(main).getNextStartedActivity();
        assertEquals(ImportaVeiculo.class.getName(), toPick.getComponent().getClassName());
        ImportaVeiculo pick = Robolectric.buildActivity(ImportaVeiculo.class, toPick).setup().get();
        choose(pick, "MARCA 01", "MODELO 01-1", "2015", "1.0", "VERSAO 1");
        assertEquals("7,1", text(pick, R.id.txtAlcCid));
        assertEquals("10,2", text(pick, R.id.txtGasCid));
        // The click handler is invoked directly with a null view argument instead of clicking a
        // button.
        pick.ImportarCidade(null);
        assertEquals("Veículo MARCA 01-MODELO 01-1 cadastrado", ShadowToast.getTextOfLatestToast());
        assertTrue(pick.isFinishing());
        // The percentage equals the alcohol figure over the gasoline figure: 7.1 / 10.2 = 0.696,
        // shown as "69,6%" with one decimal and a comma.
        assertEquals("69,6%", shadowOf(pick).getResultIntent().getStringExtra("EXTRA_VAL_PERCENTUAL"));
        // The city import saves the vehicle as brand and model joined by a hyphen, with no suffix.
        Veiculo v = vehicle("MARCA 01-MODELO 01-1");
        assertEquals(7.1, v.getVlalcool(), 1e-9);
        assertEquals(10.2, v.getVlgasolina(), 1e-9);
    }

    @Test
    public void localCascadeListsSortedChoicesAndImportsRoadFigures() throws Exception {
        // The rows vary in model, year, engine and version so that each cascade level has
        // something to filter. They are also inserted out of alphabetical order, so the lists
        // below prove sorting and de-duplication.
        row("2021", "FIAT", "UNO", "1.0", "WAY", "7,0", "8,4", "10,0", "12,0");
        row("2020", "FIAT", "UNO", "1.0", "WAY", "6,0", "7,0", "9,0", "10,0");
        row("2021", "FIAT", "UNO", "1.0", "ATTRACTIVE", "6,5", "7,5", "9,5", "10,5");
        row("2021", "FIAT", "UNO", "1.4", "SPORTING", "6,1", "7,1", "9,1", "10,1");
        row("2021", "FIAT", "MOBI", "1.0", "LIKE", "6,2", "7,2", "9,2", "10,2");
        row("2021", "FIAT", "ARGO", "1.0", "DRIVE", "6,3", "7,3", "9,3", "10,3");
        row("2021", "VW", "GOL", "1.0", "TREND", "6,4", "7,4", "9,4", "10,4");
        ImportaVeiculo pick = Robolectric.buildActivity(ImportaVeiculo.class).setup().get();
        idle();

        // Every level starts with the "Selecione" placeholder ahead of the real values.
        assertEquals(Arrays.asList("Selecione", "FIAT", "VW"), items(pick, R.id.spinMarca));
        choose(pick, "FIAT");
        assertEquals(Arrays.asList("Selecione", "ARGO", "MOBI", "UNO"), items(pick, R.id.spinModelo));
        choose(pick, "FIAT", "UNO");
        assertEquals(Arrays.asList("Selecione", "2020", "2021"), items(pick, R.id.spinAno));
        choose(pick, "FIAT", "UNO", "2021");
        assertEquals(Arrays.asList("Selecione", "1.0", "1.4"), items(pick, R.id.spinMotor));
        choose(pick, "FIAT", "UNO", "2021", "1.0");
        assertEquals(Arrays.asList("Selecione", "ATTRACTIVE", "WAY"), items(pick, R.id.spinVersao));
        // The consumption panel stays hidden until a version is picked.
        assertEquals(View.GONE, pick.findViewById(R.id.LayoutConsumo).getVisibility());
        choose(pick, "FIAT", "UNO", "2021", "1.0", "WAY");
        assertEquals(View.VISIBLE, pick.findViewById(R.id.LayoutConsumo).getVisibility());
        // The road figures come from the 2021 WAY row: alcohol road 8,4 and gasoline road 12,0.
        // The 2020 row with the same name is not mixed in.
        assertEquals("8,4", text(pick, R.id.txtAlcEst));
        assertEquals("12,0", text(pick, R.id.txtGasEst));
        // back on the year placeholder, no engine or figures of the old year stay on offer
        choose(pick, "FIAT", "UNO", "Selecione");
        // Returning a level to the placeholder empties every level below it down to the
        // placeholder alone.
        assertEquals(Arrays.asList("Selecione"), items(pick, R.id.spinMotor));
        assertEquals(View.GONE, pick.findViewById(R.id.LayoutConsumo).getVisibility());
        choose(pick, "FIAT", "UNO", "2021", "1.0", "WAY");

        // The road import appends " (ESTR.)" to the name and saves the road figures instead of the
        // city ones.
        pick.ImportarEstrada(null);
        assertTrue(pick.isFinishing());
        assertEquals(2, shadowOf(pick).getResultCode());
        assertEquals("FIAT-UNO (ESTR.)", shadowOf(pick).getResultIntent().getStringExtra("EXTRA_VAL_MARCA"));
        // 8.4 / 12.0 = 0.700, shown as "70,0%".
        assertEquals("70,0%", shadowOf(pick).getResultIntent().getStringExtra("EXTRA_VAL_PERCENTUAL"));
        Veiculo v = vehicle("FIAT-UNO (ESTR.)");
        assertEquals(8.4, v.getVlalcool(), 1e-9);
        assertEquals(12.0, v.getVlgasolina(), 1e-9);
    }

    @Test
    public void localImportRefusesZeroFiguresAndNamesAlreadyRegistered() throws Exception {
        // The WAY row has a zero alcohol city figure and the FLEX row has a non-numeric one. The
        // pre-saved vehicle carries 1.0 figures so that an overwrite would show.
        row("2021", "FIAT", "UNO", "1.0", "WAY", "0", "8,4", "10,0", "12,0");
        row("2021", "FIAT", "UNO", "1.0", "FLEX", "n/d", "8,4", "10,0", "12,0");
        VeiculoDAO.getInstance(ctx()).salvar(new Veiculo(0, "FIAT-UNO (ESTR.)", 1.0, 1.0));
        ImportaVeiculo pick = Robolectric.buildActivity(ImportaVeiculo.class).setup().get();
        idle();
        choose(pick, "FIAT", "UNO", "2021", "1.0", "WAY");
        // A zero figure is displayed as "---".
        assertEquals("---", text(pick, R.id.txtAlcCid));

        // The city import is refused because one city figure is zero, and nothing is saved under
        // the plain name.
        pick.ImportarCidade(null);
        assertEquals("Este veículo não tem consumo informado para os dois combustíveis", ShadowToast.getTextOfLatestToast());
        assertNull(vehicle("FIAT-UNO"));
        // The road figures of this row are both nonzero, so the refusal here comes from the
        // existing name. The old 1.0 value stays and the activity stays open.
        pick.ImportarEstrada(null);
        assertEquals("O veículo FIAT-UNO (ESTR.) já está cadastrado", ShadowToast.getTextOfLatestToast());
        assertEquals(1.0, vehicle("FIAT-UNO (ESTR.)").getVlalcool(), 1e-9);
        assertFalse(pick.isFinishing());
        choose(pick, "FIAT", "UNO", "2021", "1.0", "FLEX");
        pick.ImportarCidade(null); // a figure that is no number
        assertEquals("Este veículo não tem consumo informado para os dois combustíveis", ShadowToast.getTextOfLatestToast());
        assertNull(vehicle("FIAT-UNO"));

        // Resetting the brand to the placeholder clears the model list and hides the panel again.
        choose(pick, "Selecione");
        assertEquals(View.GONE, pick.findViewById(R.id.LayoutConsumo).getVisibility());
        assertEquals(Arrays.asList("Selecione"), items(pick, R.id.spinModelo));
    }

    @Test
    public void onlineImportPicksFromTheDatabaseAndSavesCityFigures() throws Exception {
        // startMain turns on both static flags before the activity is built.
        Main2Activity main = startMain();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.action_importar));
        // The negative button is the online path.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "Online"
        idle();
        Intent toPick = shadowOf(main).getNextStartedActivity();
        assertEquals(ImportaVeiculoOnline.class.getName(), toPick.getComponent().getClassName());

        ImportaVeiculoOnline pick = Robolectric.buildActivity(ImportaVeiculoOnline.class, toPick).setup().get();
        // The looper is drained after setup so the brand spinner is read only once pending work
        // has run.
        idle();
        assertEquals(Arrays.asList("Selecione", "MARCA A", "MARCA B"), items(pick, R.id.spinMarca));
        choose(pick, "MARCA A");
        assertEquals(Arrays.asList("Selecione", "MODELO A1", "MODELO A2"), items(pick, R.id.spinModelo));
        choose(pick, "MARCA A", "MODELO A1");
        assertEquals(Arrays.asList("Selecione", "2021", "2022"), items(pick, R.id.spinAno));
        // The engine level is picked without its list being checked first.
        choose(pick, "MARCA A", "MODELO A1", "2022", "1.0");
        assertEquals(Arrays.asList("Selecione", "VERSAO 1", "VERSAO 2"), items(pick, R.id.spinVersao));
        choose(pick, "MARCA A", "MODELO A1", "2022", "1.0", "VERSAO 2");
        assertEquals(View.VISIBLE, pick.findViewById(R.id.LayoutConsumo).getVisibility());
        // The loading label is hidden once the figures are shown.
        assertEquals(View.GONE, pick.findViewById(R.id.txtCarregando).getVisibility());
        assertEquals("7,6", text(pick, R.id.txtAlcCid));
        assertEquals("10,8", text(pick, R.id.txtGasCid));

        pick.ImportarCidade(null);
        assertTrue(pick.isFinishing());
        assertEquals(2, shadowOf(pick).getResultCode());
        // 7.6 / 10.8 = 0.704, shown as "70,4%".
        assertEquals("70,4%", shadowOf(pick).getResultIntent().getStringExtra("EXTRA_VAL_PERCENTUAL"));
        Veiculo v = vehicle("MARCA A-MODELO A1");
        assertEquals(7.6, v.getVlalcool(), 1e-9);
        assertEquals(10.8, v.getVlgasolina(), 1e-9);
    }

    @Test
    public void onlineImportRefusesANameAlreadyRegistered() throws Exception {
        // A vehicle with the name the road import would produce is saved first, with 1.0 figures
        // to detect an overwrite.
        VeiculoDAO.getInstance(ctx()).salvar(new Veiculo(0, "MARCA B-MODELO B2 (ESTR.)", 1.0, 1.0));
        ImportaVeiculoOnline pick = Robolectric.buildActivity(ImportaVeiculoOnline.class).setup().get();
        idle();
        choose(pick, "MARCA B", "MODELO B2", "2021", "1.6", "VERSAO 1");
        assertEquals("9,5", text(pick, R.id.txtAlcEst));

        pick.ImportarEstrada(null);
        assertEquals("O veículo MARCA B-MODELO B2 (ESTR.) já está cadastrado", ShadowToast.getTextOfLatestToast());
        assertFalse(pick.isFinishing());
        assertEquals(1.0, vehicle("MARCA B-MODELO B2 (ESTR.)").getVlalcool(), 1e-9);

        choose(pick, "MARCA A", "MODELO A2", "2022", "1.0", "VERSAO 1");
        // The online picker shows a non-numeric figure as "-", where the local one showed "---"
        // for zero.
        assertEquals("-", text(pick, R.id.txtAlcCid));
        pick.ImportarCidade(null); // a figure that is no number
        assertEquals("Este veículo não tem consumo informado para os dois combustíveis", ShadowToast.getTextOfLatestToast());
        assertNull(vehicle("MARCA A-MODELO A2"));
    }

    @Test
    public void onlineImportWithoutConnectionShowsAMessage() {
        Main2Activity main = startMain();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing every network and the active network info leaves the shadow connectivity
        // manager reporting no connection.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
        main.onNavigationItemSelected(new RoboMenuItem(R.id.action_importar));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "Online"
        idle();
        // Without a connection no activity is started, and an alert dialog carries the message
        // instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Sem conexão com a internet",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // --- helpers ---

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    private static ImetroDAO imetro() {
        return ImetroDAO.getInstance(ctx());
    }

    /**
     * Looks up a stored vehicle by name through a probe Veiculo with zero figures; the tests
     * expect null when no such name is stored.
     */
    private static Veiculo vehicle(String marca) {
        return VeiculoDAO.getInstance(ctx()).recuperarMarca(new Veiculo(0, marca, 0, 0));
    }

    private static void row(String ano, String marca, String modelo, String motor, String versao,
                            String alcCid, String alcEst, String gasCid, String gasEst) {
        // salvar must return a positive value for the row to count as stored. The sixth field is
        // fixed as "F" for every staged row.
        assertTrue(imetro().salvar(new Imetro(ano, marca, modelo, motor, versao, "F", alcCid, alcEst, gasCid, gasEst)) > 0);
    }

    private static Main2Activity startMain() {
        // The flags are static and set before the build, so whatever the main screen reads from
        // them during setup already sees both as true.
        Constantes.IMETRO_ONLINE = true;
        Constantes.IMETRO_LOCAL = true;
        return Robolectric.buildActivity(Main2Activity.class).setup().get();
    }

    /**
     * Ordered by cascade depth; choose indexes this array by level, so at most five values can be
     * given.
     */
    private static final int[] SPINNERS = {R.id.spinMarca, R.id.spinModelo, R.id.spinAno, R.id.spinMotor, R.id.spinVersao};

    /** Picks the given values top-down in the cascade, letting each answer arrive before the next pick. */
    private static void choose(android.app.Activity a, String... values) {
        for (int level = 0; level < values.length; level++) {
            Spinner s = a.findViewById(SPINNERS[level]);
            // A value that is not offered fails at once, and the failure message lists the
            // spinner's actual items.
            int pos = items(a, SPINNERS[level]).indexOf(values[level]);
            if (pos < 0) fail(values[level] + " not in " + items(a, SPINNERS[level]));
            // Upper levels already on the wanted value are left alone so their lower lists are not
            // rebuilt. The last level is always set and drained, so the caller reads views only
            // after that level's work has run.
            if (s.getSelectedItemPosition() != pos || level == values.length - 1) {
                s.setSelection(pos);
                idle();
            }
        }
    }

    private static List<String> items(android.app.Activity a, int spinner) {
        Spinner s = a.findViewById(spinner);
        List<String> out = new ArrayList<>();
        // String.valueOf makes a null item compare as "null" and any non-string item compare by
        // its toString.
        for (int i = 0; i < s.getCount(); i++) out.add(String.valueOf(s.getItemAtPosition(i)));
        return out;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
