/*
 * Robolectric tests of the fuel-up form CadastroAbastec and the Abastec and AbastecDAO rules
 * behind it: saving from the result screen, carrying values over from the previous fuel-up,
 * validation messages, editing, and the derived distance, litres and consumption. Rows are stored
 * straight through the DAO singleton, which AppTestBase resets after each test, and are read back
 * over a wide date range. Spinners are switched to layout-time selection before each test, so
 * every selection change is followed by a looper frame that lets the form's listeners run.
 */
package com.app.msergiofc.gasosa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 (add / edit a fuel-up in CadastroAbastec) and the rules of Abastec and AbastecDAO behind it. */
public class AbastecimentoTest extends AppTestBase {

    /**
     * JUnit makes a new instance for each test, so this is the current test's application; DAOs
     * and intents use it as context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Spinners report a selection at layout, as on a device, not inside setSelection. */
    @Before
    public void spinnerReal() {
        // Set before any activity is built, since it changes how the shadow Spinner reports a
        // selection; it is cleared afterwards so other tests keep the default.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void spinnerPadrao() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Runs the main looper through a frame (layout, selection callbacks). */
    private static void quadro() {
        // Advancing 50 ms of simulated time also runs tasks posted with a short delay, not only
        // those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private AbastecDAO dao() {
        return AbastecDAO.getInstance(app);
    }

    private void abastec(String data, String marca, double gas, double alc, String comb, double gasto,
                         String combAnt, double kmAnt, double kmAtu, String compl, String complAnt) {
        // Passes id 0 for the DAO to assign and 0 as the distance, so the distance is derived from
        // the two odometer readings.
        dao().salvar(new Abastec(0, data, marca, gas, alc, comb, gasto, 0, combAnt, kmAnt, kmAtu, compl, complAnt, ""));
    }

    private List<Abastec> todos() {
        // Covers every date the tests use, with the three filters left empty.
        return dao().recuperarLinhas("01/01/2000", "31/12/2099", "", "", "");
    }

    private Abastec porData(String data) {
        // Returns the first match or null, so it is used only on dates that occur once in a test's
        // data.
        for (Abastec a : todos()) if (a.getData().equals(data)) return a;
        return null;
    }

    private static void texto(CadastroAbastec act, int id, String s) {
        ((EditText) act.findViewById(id)).setText(s);
    }

    private static String erro(CadastroAbastec act, int id) {
        CharSequence e = ((EditText) act.findViewById(id)).getError();
        // Turns the field's error into a String, or null when there is none, so asserts can
        // compare text.
        return e == null ? null : e.toString();
    }

    private static void escolhe(CadastroAbastec act, int id, int pos) {
        ((Spinner) act.findViewById(id)).setSelection(pos);
        // With layout-time selection the listener fires only after a frame, so one is run here.
        quadro();
    }

    @Test
    public void historyButtonOfResultadoAddsFuelUpWithPickedDate() {
        VeiculoDAO.getInstance(app).salvar(new Veiculo(0, "Gol", 10, 7));
        Intent in = new Intent(app, Resultado.class).putExtra("EXTRA_VAL_ALCOOL", 3.2)
                .putExtra("EXTRA_VAL_GASOLINA", 5.0).putExtra("EXTRA_VAL_VEICULO", "Gol");
        Resultado res = Robolectric.buildActivity(Resultado.class, in).setup().get();
        // The handler is called directly with a null view, as a layout onClick would call it, and
        // the started intent is then replayed into a new activity, as the system would do.
        res.Historico(null);
        Intent next = shadowOf(res).getNextStartedActivity();
        assertEquals(CadastroAbastec.class.getName(), next.getComponent().getClassName());

        CadastroAbastec act = Robolectric.buildActivity(CadastroAbastec.class, next).setup().get();
        quadro();
        assertEquals("Gol", ((Spinner) act.findViewById(R.id.spinMarca)).getSelectedItem());
        assertEquals("Álcool", ((Spinner) act.findViewById(R.id.spinComb)).getSelectedItem());

        EditText data = act.findViewById(R.id.editData);
        data.performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The dialog's months are 0-based, so 2 is March, which the field shows as 15/03/2024.
        picker.updateDate(2024, 2, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("15/03/2024", data.getText().toString());

        texto(act, R.id.editVlGasto, "160");
        act.Salvar(null);
        assertEquals("Operação efetuada", ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());

        List<Abastec> rows = todos();
        assertEquals(1, rows.size());
        Abastec a = rows.get(0);
        assertEquals("15/03/2024", a.getData());
        assertEquals("Gol", a.getMarca());
        assertEquals("A", a.getCombustivel());
        assertEquals(3.2, a.getVlalcool(), 1e-9);
        assertEquals(160.0, a.getVlgasto(), 1e-9);
        // Litres are the amount over the chosen fuel's price: 160 / 3.2 = 50.
        assertEquals(50.0, a.getQtlitro(), 1e-9);
    }

    @Test
    public void newFuelUpTakesOdometerFuelAndTankFlagFromPreviousOne() {
        VeiculoDAO.getInstance(app).salvar(new Veiculo(0, "Gol", 10, 7));
        abastec("01/01/2024", "Gol", 5, 4, "A", 160, "A", 600, 1000, "N", "S");
        // The form takes the current vehicle from the "pref" preferences under ValVeiculo.
        app.getSharedPreferences("pref", 0).edit().putString("ValVeiculo", "Gol").commit();

        CadastroAbastec act = Robolectric.buildActivity(CadastroAbastec.class).setup().get();
        quadro();
        // The previous reading and fuel come from the last fuel-up: its current reading 1000 and
        // its fuel A.
        assertEquals("1000", ((EditText) act.findViewById(R.id.editKMAnt)).getText().toString());
        assertEquals("Álcool", ((Spinner) act.findViewById(R.id.spinCombAnt)).getSelectedItem());

        escolhe(act, R.id.spinComb, 2);
        texto(act, R.id.editVlGasolina, "5");
        texto(act, R.id.editVlGasto, "200");
        // Typed with a thousands dot, as the form shows numbers; it must be read as 1400 for the
        // 400 km below.
        texto(act, R.id.editKMAtu, "1.400");
        act.Salvar(null);
        assertEquals("Operação efetuada", ShadowToast.getTextOfLatestToast());

        List<Abastec> rows = todos();
        assertEquals(2, rows.size());
        Abastec a = rows.get(0);
        assertEquals("G", a.getCombustivel());
        assertEquals("A", a.getCombustivel_ant());
        // Distance 1400 - 1000 = 400 and litres 200 / 5 = 40.
        assertEquals(400.0, a.getQtKM_ant(), 1e-9);
        assertEquals(40.0, a.getQtlitro(), 1e-9);
        // the previous fill was partial, so no consumption can be worked out
        assertEquals("N", a.getCompletou_ant());
        assertEquals(0.0, a.getConsumo_ant(), 1e-9);
    }

    @Test
    public void saveShowsValidationMessagesUntilFieldsAreRight() {
        CadastroAbastec act = Robolectric.buildActivity(CadastroAbastec.class).setup().get();
        quadro();
        escolhe(act, R.id.spinComb, 0);
        escolhe(act, R.id.spinCombAnt, 0);
        texto(act, R.id.editKMAnt, "1200");
        texto(act, R.id.editKMAtu, "1000");
        // One save reports every bad field at once; the gasoline price gets no error while no fuel
        // is chosen.
        act.Salvar(null);
        assertEquals("Valor inválido", erro(act, R.id.editVlGasto));
        assertEquals("O marcador atual não pode ser menor que o anterior", erro(act, R.id.editKMAtu));
        assertNull(erro(act, R.id.editVlGasolina));

        // fields right, but no fuel chosen
        texto(act, R.id.editVlGasto, "200");
        texto(act, R.id.editKMAnt, "1000");
        texto(act, R.id.editKMAtu, "1400");
        act.Salvar(null);
        // The valid amount is rewritten as 200,00 even though the missing fuel then stops the
        // save.
        assertEquals("200,00", ((EditText) act.findViewById(R.id.editVlGasto)).getText().toString());
        assertEquals("Selecione o combustível", ShadowToast.getTextOfLatestToast());

        // gasoline chosen: its price is required and must not be zero; the alcohol price stays optional
        escolhe(act, R.id.spinComb, 2);
        texto(act, R.id.editVlGasolina, "0");
        act.Salvar(null);
        // Zero counts as invalid for the chosen fuel's price.
        assertEquals("Valor inválido", erro(act, R.id.editVlGasolina));
        assertNull(erro(act, R.id.editVlAlcool));

        // with odometer readings the previous fuel is required
        ShadowToast.reset();
        texto(act, R.id.editVlGasolina, "5");
        act.Salvar(null);
        assertEquals("Selecione o combustível", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
        assertTrue(todos().isEmpty());

        escolhe(act, R.id.spinCombAnt, 2);
        act.Salvar(null);
        assertEquals("Operação efetuada", ShadowToast.getTextOfLatestToast());
        assertEquals(1, todos().size());
    }

    @Test
    public void editingTankFlagUpdatesNextFuelUpOfSameVehicle() {
        VeiculoDAO.getInstance(app).salvar(new Veiculo(0, "Gol", 10, 7));
        // Gol rows lie on both sides of an Uno row, so the next Gol fuel-up after 10/01 is the one
        // on 20/01, not the Uno one on 12/01.
        abastec("01/01/2024", "Gol", 5, 0, "G", 200, "G", 600, 1000, "S", "S");
        abastec("10/01/2024", "Gol", 5, 0, "G", 200, "G", 1000, 1400, "S", "S");
        abastec("12/01/2024", "Uno", 5, 0, "G", 200, "G", 0, 300, "S", "S");
        abastec("20/01/2024", "Gol", 5, 0, "G", 200, "G", 1400, 1800, "S", "S");
        int id = porData("10/01/2024").getId();

        Intent in = new Intent(app, CadastroAbastec.class)
                .putExtra("EXTRA_OPERACAO", "A").putExtra("EXTRA_ID", String.valueOf(id));
        CadastroAbastec act = Robolectric.buildActivity(CadastroAbastec.class, in).setup().get();
        quadro();
        // Editing shows prices with four decimals and consumption with one: 400 km / (200 / 5)
        // litres = 10,0.
        assertEquals("5,0000", ((EditText) act.findViewById(R.id.editVlGasolina)).getText().toString());
        assertEquals("1400", ((EditText) act.findViewById(R.id.editKMAtu)).getText().toString());
        assertEquals("10,0", ((EditText) act.findViewById(R.id.editConsumo)).getText().toString());

        CheckBox completou = act.findViewById(R.id.checkCompletou);
        assertTrue(completou.isChecked());
        completou.performClick();
        // Unchecking the full-tank flag zeroes the consumption at once, before any save.
        assertEquals("0,0", ((EditText) act.findViewById(R.id.editConsumo)).getText().toString());
        act.Salvar(null);
        assertEquals("Operação efetuada", ShadowToast.getTextOfLatestToast());

        assertEquals("N", dao().recuperarChave(id).getCompletou());
        // Saving copies the new flag into the previous-flag of the next fuel-up of the same
        // vehicle; the Uno row keeps S.
        assertEquals("N", porData("20/01/2024").getCompletou_ant());
        assertEquals("S", porData("12/01/2024").getCompletou_ant());
    }

    @Test
    public void editingMissingFuelUpClosesWithResultTwo() {
        Intent in = new Intent(app, CadastroAbastec.class)
                .putExtra("EXTRA_OPERACAO", "A").putExtra("EXTRA_ID", "77");
        // finishing in onCreate: as on a device, the screen is neither started nor shown
        CadastroAbastec act = Robolectric.buildActivity(CadastroAbastec.class, in).create().get();
        assertEquals("Registro não encontrado", ShadowToast.getTextOfLatestToast());
        // 2 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell a missing
        // record apart.
        assertEquals(2, shadowOf(act).getResultCode());
        assertTrue(act.isFinishing());
    }

    @Test
    public void derivedFieldsFollowOdometerFuelAndTankFlags() {
        // no odometer readings: the distance given is kept and becomes the current reading
        Abastec a = new Abastec(0, "01/01/2024", "X", 5.0, 4.0, "A", 200, 350, "G", 0, 0, "S", "S", "");
        // With both readings at 0 the given 350 km is kept and becomes the current reading; litres
        // 200 / 4 = 50 of alcohol and consumption 350 / 50 = 7.
        assertEquals(350.0, a.getKM_atu(), 1e-9);
        assertEquals(350.0, a.getQtKM_ant(), 1e-9);
        assertEquals(50.0, a.getQtlitro(), 1e-9);
        assertEquals(7.0, a.getConsumo_ant(), 1e-9);

        a.setKM_atu(1400);
        a.setKM_ant(1000);
        // Once both readings are set, the distance is derived: 1400 - 1000 = 400.
        assertEquals(400.0, a.getQtKM_ant(), 1e-9);
        a.setCombustivel("G");
        // The price used follows the fuel code, so G takes 5: litres 200 / 5 = 40 and consumption
        // 400 / 40 = 10.
        assertEquals(5.0, a.getVlcomb(), 1e-9);
        assertEquals(40.0, a.getQtlitro(), 1e-9);
        assertEquals(10.0, a.getConsumo_ant(), 1e-9);

        a.setCompletou("N");
        // Consumption needs both this and the previous tank flag at S; either at N gives 0.
        assertEquals(0.0, a.getConsumo_ant(), 1e-9);
        a.setCompletou("S");
        a.setCompletou_ant("N");
        assertEquals(0.0, a.getConsumo_ant(), 1e-9);
        a.setCompletou_ant("S");

        // an odometer going backwards gives no distance; no price gives no litres
        a.setKM_atu(900);
        // A reading of 900, below 1000, gives 0 rather than a negative distance.
        assertEquals(0.0, a.getQtKM_ant(), 1e-9);
        a.setKM_atu(1400);
        a.setVlgasolina(0);
        assertEquals(0.0, a.getQtlitro(), 1e-9);
        // A 0 price gives 0 litres instead of a division by zero, and so 0 consumption.
        assertEquals(0.0, a.getConsumo_ant(), 1e-9);

        // a distance set directly is kept, and the current reading follows it
        a.setQtKM_ant(250);
        assertEquals(250.0, a.getQtKM_ant(), 1e-9);
        // Setting the distance moves the current reading: 1000 + 250 = 1250.
        assertEquals(1250.0, a.getKM_atu(), 1e-9);
    }

    @Test
    public void lastFuelUpIsLatestOnOrBeforeDate() {
        abastec("01/01/2024", "Gol", 5, 0, "G", 200, "G", 0, 1000, "S", "S");
        abastec("10/01/2024", "Gol", 5, 0, "G", 210, "G", 1000, 1400, "S", "S");
        // Of the two Gol rows on 10/01 the later-saved one (fuel A, reading 1500) must be found;
        // the Uno row on 15/01 and the Gol row after the date must be skipped.
        abastec("10/01/2024", "Gol", 0, 4, "A", 100, "G", 1400, 1500, "N", "S");
        abastec("15/01/2024", "Uno", 5, 0, "G", 200, "G", 0, 9000, "S", "S");
        abastec("20/01/2024", "Gol", 5, 0, "G", 200, "A", 1500, 1900, "S", "S");

        // latest on or before the date for that vehicle; the higher id wins on the same day
        Abastec ult = dao().recuperarUltimoCombustivel("15/01/2024", "Gol");
        assertEquals("A", ult.getCombustivel());
        assertEquals(1500.0, ult.getKM_atu(), 1e-9);
        // none before: a placeholder with no readings and a partial tank
        Abastec nada = dao().recuperarUltimoCombustivel("31/12/2023", "Gol");
        // Id 0 shows the placeholder is not a stored row.
        assertEquals(0, nada.getId());
        assertEquals(0.0, nada.getKM_atu(), 1e-9);
        assertEquals("N", nada.getCompletou());

    }
}
