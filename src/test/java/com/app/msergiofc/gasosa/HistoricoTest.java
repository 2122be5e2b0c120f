/*
 * Drives the fuel-up history screen, its charts and its PDF report under Robolectric, on data
 * saved straight through the DAOs. historico and historicoGrafico seed fuel-ups whose litres,
 * distances and km/l are worked out in their comments. lista starts ListaAbastecimento and runs a
 * frame, and linha and escolhe idle the main looper again so the RecyclerView lays out after each
 * change. Chart tests either follow the menu's intent into HitoricoGrafico or build that intent by
 * hand, then read series and viewport from the GraphView. The PDF test mounts shadow external
 * storage, grants permissions and polls until the viewer intent appears.
 */
package com.app.msergiofc.gasosa;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.Series;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 (history list), 9 (charts) and 10 (PDF report), with AbastecDAO's filters and chart queries. */
@Config(qualifiers = "w360dp-h1400dp") // a tall screen, so every row of the list is laid out
public class HistoricoTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Today minus the given days in dd/MM/yyyy, so seeded rows fall inside or outside the default
     * range whatever day the test runs.
     */
    private static String dias(int atras) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -atras);
        return new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
    }

    /**
     * Litres follow from gasto over the price of the fuel filled and distance from kmAtu minus
     * kmAnt, as the seed comments work out.
     */
    private void abastec(String data, String marca, double gas, double alc, String comb, double gasto,
                         String combAnt, double kmAnt, double kmAtu, String compl) {
        AbastecDAO.getInstance(app).salvar(
                new Abastec(0, data, marca, gas, alc, comb, gasto, 0, combAnt, kmAnt, kmAtu, compl, "S", ""));
    }

    /** Three fuel-ups in the default 180-day range and an old one. */
    private void historico() {
        // Two vehicles: in the vehicle spinner position 0 clears the filter and position 1 is Gol.
        VeiculoDAO.getInstance(app).salvar(new Veiculo(0, "Gol", 10, 7));
        VeiculoDAO.getInstance(app).salvar(new Veiculo(0, "Uno", 12, 8));
        abastec(dias(30), "Gol", 5.0, 3.5, "G", 200, "A", 1000, 1400, "S"); // 40 l, 400 km, 10 km/l
        abastec(dias(10), "Gol", 5.0, 3.9, "G", 250, "G", 1400, 2000, "S"); // 50 l, 600 km, 12 km/l
        // With kmAnt and kmAtu both 0 this row adds its litres to the totals but no distance or
        // km/l.
        abastec(dias(20), "Uno", 6.0, 4.0, "A", 160, "A", 0, 0, "S");       // 40 l, no distance
        // 300 days back lies before the default start of 180 days back, so this row only shows
        // once the start moves to 400 days back.
        abastec(dias(300), "Gol", 4.0, 3.0, "G", 100, "G", 0, 0, "S");
    }

    /** 2024 fuel-ups for the consumption and autonomy charts. */
    private void historicoGrafico() {
        // Gol: 200 at 5 is 40 l over 400 km; 200 at alcohol 4 is 50 l over 600 km; 100 at 5 is 20
        // l over 200 km. Each row's previous fuel decides its series.
        abastec("10/01/2024", "Gol", 5, 0, "G", 200, "G", 1000, 1400, "S"); // G->  10 km/l
        abastec("20/01/2024", "Gol", 0, 4, "A", 200, "G", 1400, 2000, "S"); // G-> 12 km/l
        abastec("30/01/2024", "Gol", 5, 0, "G", 200, "A", 2000, 2300, "N"); // partial: left out
        abastec("05/02/2024", "Gol", 5, 0, "G", 100, "A", 2300, 2500, "S"); // A-> 10 km/l
        // Uno's 15/01 point of 10 km/l shows only when every vehicle is charted; its 10/01 row has
        // no distance but adds a 6 gasoline price on a day Gol paid 5.
        abastec("15/01/2024", "Uno", 5, 0, "G", 200, "G", 0, 400, "S");     // G-> 10 km/l
        abastec("10/01/2024", "Uno", 6, 0, "G", 120, "G", 400, 400, "S");   // no distance
    }

    /** Runs the main looper through a frame (layout). */
    private static void quadro() {
        // 50 ms lets queued layout and posted work run; findViewHolderForAdapterPosition returns
        // null for rows not laid out yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private ListaAbastecimento lista() {
        // setup() takes the activity through create, start and resume; the frame then lays the
        // list out before rows are read.
        ListaAbastecimento act = Robolectric.buildActivity(ListaAbastecimento.class).setup().get();
        quadro();
        return act;
    }

    private static RecyclerView recycler(ListaAbastecimento act) {
        return act.findViewById(R.id.recyclerAbastec);
    }

    /**
     * Position 0 is the totals row and the fuel-ups follow, newest first.
     */
    private static View linha(ListaAbastecimento act, int pos) {
        quadro();
        return recycler(act).findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Selecting an item refilters the list; the frame afterwards lets the selection callback and
     * relayout run.
     */
    private static void escolhe(ListaAbastecimento act, int id, int pos) {
        ((Spinner) act.findViewById(id)).setSelection(pos);
        quadro();
    }

    private static List<Double> valores(Series<?> s) {
        List<Double> out = new ArrayList<>();
        // Asking for the widest x range returns every point of the series.
        Iterator<? extends DataPointInterface> it = s.getValues(-Double.MAX_VALUE, Double.MAX_VALUE);
        while (it.hasNext()) out.add(it.next().getY());
        return out;
    }

    private static List<Double> valores(List<Grafico> g) {
        List<Double> out = new ArrayList<>();
        // Rounded to three decimals so a ratio like 8.333 compares exactly.
        for (Grafico p : g) out.add(Math.round(p.getValor() * 1000) / 1000.0);
        return out;
    }

    /** Mounted external storage: the folder PDF_Abastecimento fixed at class load. */
    private void armazenamento() {
        // PDF_Abastecimento.path is fixed when that class loads, so the test uses that folder and
        // deletes any earlier report in it.
        File dir = new File(PDF_Abastecimento.path);
        dir.mkdirs();
        for (File f : dir.listFiles()) f.delete();
        // Shadow external storage points at that folder and is mounted, so
        // getExternalStorageDirectory later finds the written report.
        ShadowEnvironment.setExternalStorageDirectory(dir.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void listShowsRowsTotalsAndFilters() {
        historico();
        ListaAbastecimento act = lista();
        View filtro = act.findViewById(R.id.lay_Filtro);
        // The filter panel starts hidden; clicking the filter icon's parent shows it.
        assertEquals(View.GONE, filtro.getVisibility());
        ((View) act.findViewById(R.id.imaFiltro).getParent()).performClick();
        assertEquals(View.VISIBLE, filtro.getVisibility());

        RecyclerView rv = recycler(act);
        // Totals row plus the three fuel-ups of the last 180 days.
        assertEquals(4, rv.getAdapter().getItemCount());
        View total = linha(act, 0);
        assertEquals("Valor gasto: 610,00", texto(total, R.id.txtVlGasto));
        // 130 L is 40 + 50 + 40, 1.000 KM is 400 + 600 as the Uno row has no distance, and 11,0
        // equals the mean of the 10 and 12 km/l rows; 610,00 above is 200 + 250 + 160.
        assertEquals("130,0 L   -   1.000 KM   -   11,0 KM/L (MÉDIA)", texto(total, R.id.txtLin));
        View primeira = linha(act, 1);
        // The newest fuel-up, 10 days back: 250 at 5,00 is 50 L over 600 KM, 12 KM/L, tagged GAS
        // by its previous fuel.
        assertEquals("Preço:  5,00\nGol\n50,00 L   -   600 KM   -   12,0 KM/L (GAS)",
                texto(primeira, R.id.txtLin));

        escolhe(act, R.id.spinMarca, 1); // Gol
        assertEquals(3, rv.getAdapter().getItemCount());
        // Only Gol's two rows in range remain: 200 + 250 = 450.
        assertEquals("Valor gasto: 450,00", texto(linha(act, 0), R.id.txtVlGasto));
        escolhe(act, R.id.spinMarca, 0);
        escolhe(act, R.id.spinComb, 1); // alcohol filled
        // Only the Uno fuel-up was filled with alcohol.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Álcool", texto(linha(act, 1), R.id.txtComb));
        escolhe(act, R.id.spinComb, 0);
        escolhe(act, R.id.spinCombAnt, 2); // previous fuel gasoline
        // Only the 10-days-back Gol fuel-up had gasoline before it, so its 250 is the single row.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Valor gasto: 250,00", texto(linha(act, 1), R.id.txtVlGasto));
        escolhe(act, R.id.spinCombAnt, 0);

        // the start date picked further back brings the old fuel-up in
        EditText ini = act.findViewById(R.id.editDataIni);
        ini.performClick();
        idle();
        // The date field opens a DatePickerDialog; the test moves it 400 days back and confirms.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -400);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(dias(400), ini.getText().toString());
        // The 300-day-old fuel-up now falls in range: totals plus four.
        assertEquals(5, rv.getAdapter().getItemCount());
    }

    @Test
    public void addingSeveralFuelUpsAtOnceReportsEveryNewRow() {
        historico();
        AdapterAbastec adapter = (AdapterAbastec) recycler(lista()).getAdapter();
        int[] inseridas = insercoes(adapter);
        // All three Gol fuel-ups, old one included; with the totals row and three rows already
        // shown, the insert is expected at position 4 covering 3 rows.
        adapter.addItems(AbastecDAO.getInstance(app).recuperarLinhas("01/01/2000", "31/12/2099", "Gol", "", ""));
        assertEquals(4, inseridas[0]); // after the totals row and the three listed
        assertEquals(3, inseridas[1]);
    }

    @Test
    public void tappedRowOpensEditorMenuDeletesAndReturnRefreshes() {
        historico();
        ListaAbastecimento act = lista();
        // The Uno id, fetched by its own date and vehicle, is what the editor intent must carry.
        int idUno = AbastecDAO.getInstance(app).recuperarLinhas(dias(20), dias(20), "Uno", "", "").get(0).getId();

        // Row 2 is the Uno fuel-up, 20 days back, between the two Gol rows.
        linha(act, 2).performClick(); // Uno
        Intent edit = shadowOf(act).getNextStartedActivity();
        assertEquals(CadastroAbastec.class.getName(), edit.getComponent().getClassName());
        assertEquals("A", edit.getStringExtra("EXTRA_OPERACAO"));
        assertEquals(String.valueOf(idUno), edit.getStringExtra("EXTRA_ID"));

        // The delete item acts on the row tapped last, and its confirmation names that row's date
        // and vehicle.
        act.onOptionsItemSelected(new RoboMenuItem(R.id.action_excluir));
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Deseja excluir o abastecimento " + dias(20) + " - Uno?", shadowOf(dlg).getMessage().toString());
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(AbastecDAO.getInstance(app).recuperarChave(idUno));
        // With the Uno row gone: totals plus two Gol rows, and 610 - 160 = 450.
        assertEquals(3, recycler(act).getAdapter().getItemCount());
        assertEquals("Valor gasto: 450,00", texto(linha(act, 0), R.id.txtVlGasto));

        // "Novo" opens the editor in insert mode; coming back rebuilds the list
        act.BotaoNovo(null);
        Intent novo = shadowOf(act).getNextStartedActivity();
        assertEquals("I", novo.getStringExtra("EXTRA_OPERACAO"));
        abastec(dias(1), "Uno", 6.0, 4.0, "A", 40, "A", 0, 0, "S");
        // The new fuel-up is saved through the DAO, then RESULT_OK is delivered as the editor's
        // result; the reloaded list shows totals plus three and 450 + 40 = 490.
        shadowOf(act).receiveResult(novo, android.app.Activity.RESULT_OK, null);
        assertEquals(4, recycler(act).getAdapter().getItemCount());
        assertEquals("Valor gasto: 490,00", texto(linha(act, 0), R.id.txtVlGasto));
    }

    @Test
    public void chartMenuOpensPriceChartOfListedRange() throws Exception {
        historico();
        ListaAbastecimento act = lista();
        // The chart item asks in a dialog; its positive button picks the price chart, and the
        // intent carries the list's start date, 180 days back by default.
        act.onOptionsItemSelected(new RoboMenuItem(R.id.action_grafico));
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent in = shadowOf(act).getNextStartedActivity();
        assertEquals("PRECO", in.getStringExtra("EXTRA_TIPO"));
        assertEquals(dias(180), in.getStringExtra("EXTRA_DTINI"));

        HitoricoGrafico g = Robolectric.buildActivity(HitoricoGrafico.class, in).setup().get();
        assertFalse(g.isFinishing());
        // Gasoline prices in range are 5, 6 and 5, mean 5,33; alcohol prices are 3.5, 4.0 and 3.9,
        // mean 3,80.
        assertEquals("Gasolina     -     (Média: 5,33)", ((TextView) g.findViewById(R.id.txtLabelG)).getText().toString());
        assertEquals("Álcool     -     (Média: 3,80)", ((TextView) g.findViewById(R.id.txtLabelA)).getText().toString());
        GraphView graph = g.findViewById(R.id.graph);
        // Gasoline is on the main scale and alcohol on the second scale, one series each.
        assertEquals(1, graph.getSeries().size());
        assertEquals(asList(5.0, 6.0, 5.0), valores(graph.getSeries().get(0))); // by date: Gol, Uno, Gol
        assertEquals(asList(3.5, 4.0, 3.9), valores(graph.getSecondScale().getSeries().get(0)));
        // The y range runs from 3.0, 0.5 under the lowest price 3.5, to 6.5, 0.5 over the highest
        // price 6.0; 4,75 is the middle gridline between them.
        assertEquals(3.0, graph.getViewport().getMinY(false), 1e-9);
        assertEquals(6.5, graph.getViewport().getMaxY(false), 1e-9);
        // drawn, each gridline carries the label that was made for its value
        assertEquals(asList("3,00", "4,75", "6,50"), rotulos(graph, "mStepsVertical", false));
        assertEquals(3, rotulos(graph, "mStepsHorizontal", true).size());
    }

    /** Draws the chart and gives the labels that stand at its gridlines, in order of value. */
    private static List<String> rotulos(GraphView graph, String passos, boolean eixoX) throws Exception {
        int exato = View.MeasureSpec.EXACTLY;
        // A fixed 800 by 600 size, so the graph can lay out and draw onto an off-screen bitmap.
        graph.measure(View.MeasureSpec.makeMeasureSpec(800, exato), View.MeasureSpec.makeMeasureSpec(600, exato));
        graph.layout(0, 0, 800, 600);
        Canvas tela = new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888));
        graph.draw(tela); // the first pass only measures the labels
        graph.draw(tela);
        // The gridline values sit in a private map of GridLabelRenderer, read through reflection
        // by the field name passed in.
        Field f = GridLabelRenderer.class.getDeclaredField(passos);
        f.setAccessible(true);
        List<Double> valores = new ArrayList<>(((Map<?, Double>) f.get(graph.getGridLabelRenderer())).values());
        // Sorted, since the map's order is not the order of value.
        Collections.sort(valores);
        List<String> out = new ArrayList<>();
        // The graph's own formatter gives each label, with eixoX choosing the x or y axis format.
        for (double v : valores) out.add(graph.getGridLabelRenderer().getLabelFormatter().formatLabel(v, eixoX));
        return out;
    }

    @Test
    public void consumptionChartWithTooFewPointsSaysSoAndCloses() {
        historico();
        ListaAbastecimento act = lista();
        act.onOptionsItemSelected(new RoboMenuItem(R.id.action_grafico));
        // The neutral button picks the consumption chart.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        Intent in = shadowOf(act).getNextStartedActivity();
        assertEquals("CONSUMO", in.getStringExtra("EXTRA_TIPO"));
        // one full-tank point after gasoline and one after alcohol: not enough for a line
        HitoricoGrafico g = Robolectric.buildActivity(HitoricoGrafico.class, in).setup().get();
        assertEquals("Poucos abastecimentos no período para montar o gráfico", ShadowToast.getTextOfLatestToast());
        assertTrue(g.isFinishing());
    }

    @Test
    public void autonomyChartOfOneVehicle() {
        historicoGrafico();
        // A hand-built intent with chart type, date range and one vehicle.
        Intent in = new Intent(app, HitoricoGrafico.class).putExtra("EXTRA_TIPO", "AUTONOMIA")
                .putExtra("EXTRA_DTINI", "01/01/2024").putExtra("EXTRA_DTFIM", "29/02/2024").putExtra("EXTRA_MARCA", "Gol");
        HitoricoGrafico g = Robolectric.buildActivity(HitoricoGrafico.class, in).setup().get();
        assertFalse(g.isFinishing());
        assertEquals("Gol", ((TextView) g.findViewById(R.id.txtMarca)).getText().toString());
        GraphView graph = g.findViewById(R.id.graph);
        // After gasoline: 10/01 gives 10 and 20/01 gives 12; the partial 30/01 fill is skipped.
        assertEquals(asList(10.0, 12.0), valores(graph.getSeries().get(0)));      // after gasoline
        assertEquals(asList(10.0), valores(graph.getSecondScale().getSeries().get(0))); // after alcohol
        // 9.5 and 12.5 sit 0.5 outside the lowest and highest points, 10 and 12.
        assertEquals(9.5, graph.getViewport().getMinY(false), 1e-9);
        assertEquals(12.5, graph.getViewport().getMaxY(false), 1e-9);

        // without a vehicle, every vehicle is charted and no name is shown
        in.removeExtra("EXTRA_MARCA");
        g = Robolectric.buildActivity(HitoricoGrafico.class, in).setup().get();
        assertEquals(View.GONE, g.findViewById(R.id.txtMarca).getVisibility());
    }

    @Test
    public void chartQueriesFilterFullTanksFuelVehicleAndDates() {
        historicoGrafico();
        AbastecDAO dao = AbastecDAO.getInstance(app);
        String ini = "01/01/2024", fim = "29/02/2024";
        // GA gives Gol's full-tank km/l after gasoline, by date, the first point dated 10/01.
        List<Grafico> ga = dao.recuperarGrafico(ini, fim, "GA", "Gol");
        assertEquals(asList(10.0, 12.0), valores(ga));
        assertEquals("2024-01-10", new SimpleDateFormat("yyyy-MM-dd").format(ga.get(0).getData()));
        assertEquals(asList(10.0, 8.333), valores(dao.recuperarGrafico(ini, fim, "GC", "Gol")));
        // AA and AC have only the fill preceded by alcohol, 05/02: 200 km on 20 l.
        assertEquals(asList(10.0), valores(dao.recuperarGrafico(ini, fim, "AA", "Gol")));
        assertEquals(asList(10.0), valores(dao.recuperarGrafico(ini, fim, "AC", "Gol")));
        // An empty vehicle adds Uno's 15/01 point, ordered by date: Gol 10, Uno 10, Gol 12.
        assertEquals(asList(10.0, 10.0, 12.0), valores(dao.recuperarGrafico(ini, fim, "GA", "")));
        // Starting at 16/01 leaves out the 10/01 and 15/01 points.
        assertEquals(asList(12.0), valores(dao.recuperarGrafico("16/01/2024", fim, "GA", "Gol")));
        // prices: one point per day, the day's average, only where the price was given
        assertEquals(asList(5.5, 5.0, 5.0, 5.0), valores(dao.recuperarGrafico(ini, fim, "G", null)));
        // Alcohol for Gol has only the 20/01 price, 4. In the gasoline list above, 10/01 averages
        // Gol's 5 and Uno's 6 to 5.5, and 20/01, priced 0, is missing.
        assertEquals(asList(4.0), valores(dao.recuperarGrafico(ini, fim, "A", "Gol")));
        // An unknown chart type gives an empty list, not an error.
        assertTrue(dao.recuperarGrafico(ini, fim, "X", "").isEmpty());
    }

    @Test
    public void pdfMenuWritesFilteredReportAndOpensViewer() throws Exception {
        armazenamento();
        historico();
        ListaAbastecimento act = lista();
        // Gol only, so the report should carry just the Gol rows.
        escolhe(act, R.id.spinMarca, 1); // Gol

        // without storage permission it asks for it; a refusal explains why
        act.onOptionsItemSelected(new RoboMenuItem(R.id.action_pdf));
        // Without storage permission the PDF item requests permissions with request code 0,
        // WRITE_EXTERNAL_STORAGE second.
        String[] pedidas = shadowOf(act).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, pedidas[1]);
        assertEquals(0, shadowOf(act).getLastRequestedPermission().requestCode);
        act.onRequestPermissionsResult(0, pedidas, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("É necessário permitir o acesso ao armazenamento para esta operação.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Takes the permission request off Robolectric's started-activity queue, so the later peek
        // finds the viewer intent.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(act).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        act.onOptionsItemSelected(new RoboMenuItem(R.id.action_pdf));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        Intent view = null;
        // Polls up to 1000 times 20 ms, idling the main looper each time, until the viewer intent
        // is queued and the progress dialog has closed.
        for (int i = 0; i < 1000 && (view == null || progress.isShowing()); i++) {
            Thread.sleep(20);
            idle();
            view = shadowOf(act).peekNextStartedActivity();
        }
        assertNotNull(view);
        assertFalse(progress.isShowing());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The viewer gets a content URI under the app's provider authority, with read permission
        // granted.
        assertEquals("content://com.app.msergiofc.gasosa.provider/external_files/Abastecimento.pdf", view.getData().toString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Read back from the storage folder that armazenamento mounted.
        byte[] pdf = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Abastecimento.pdf").toPath());
        assertEquals("%PDF", new String(pdf, 0, 4, "US-ASCII"));
        String txt = new PdfTextExtractor(new PdfReader(pdf)).getTextFromPage(1);
        assertTrue(txt, txt.contains("Período: " + dias(180)));
        assertTrue(txt, txt.contains("Veículo: Gol"));
        assertTrue(txt, txt.contains(dias(10)));
        assertFalse(txt, txt.contains(dias(20))); // the Uno fuel-up is filtered out
        // 12,0 (GAS) is the 10-days-back row and 10,0 (ÁLC) the 30-days-back row, tagged by
        // previous fuel; 90,00 is 40 + 50 litres, 450,00 is 200 + 250 and 11,0 the mean km/l.
        assertTrue(txt, txt.contains("12,0 (GAS)"));
        assertTrue(txt, txt.contains("10,0 (ÁLC)"));
        assertTrue(txt, txt.contains("90,00"));
        assertTrue(txt, txt.contains("450,00"));
        assertTrue(txt, txt.contains("11,0"));

        // with no PDF viewer, the screen says so
        shadowOf(app).checkActivities(true);
        // checkActivities(true) makes Robolectric fail a startActivity that no activity resolves,
        // so the viewer launch fails and the screen shows its toast.
        act.onOptionsItemSelected(new RoboMenuItem(R.id.action_pdf));
        for (int i = 0; i < 1000 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("Can't read pdf file", ShadowToast.getTextOfLatestToast());
    }
}
