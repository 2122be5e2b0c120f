/*
 * Robolectric tests for the vehicle screens: MeusVeiculos lists vehicles from VeiculoDAO and opens
 * CadastroVeiculo with an operation extra, "I" to insert or "A" plus the vehicle name to edit. The
 * form validates, saves, and finishes with result code 2 and an intent that the list uses to
 * refresh and select the row. Edits and deletes are checked against the vehicle rows and against
 * the Abastec fuel-up rows stored under the vehicle name. Helpers seed rows straight into the
 * database and force a RecyclerView layout so rows can be read and clicked.
 */
package com.app.msergiofc.gasosa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 4: the vehicles screen (MeusVeiculos) and its form (CadastroVeiculo). */
public class VeiculosTest extends AppTestBase {

    @Test
    public void drawerVehiclesListsAndAddsAVehicle() {
        // The handler is called directly with a fake menu item, without opening the drawer.
        veiculos().salvar(new Veiculo(0, "AUDI", 10.0, 7.0));
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.action_Veiculos));
        Intent toList = shadowOf(main).getNextStartedActivity();
        assertEquals(MeusVeiculos.class.getName(), toList.getComponent().getClassName());

        MeusVeiculos list = Robolectric.buildActivity(MeusVeiculos.class, toList).setup().get();
        assertEquals(1, adapter(list).getItemCount()); // no "Média Geral" row here
        list.findViewById(R.id.fabNovo).performClick();
        Intent toForm = shadowOf(list).getNextStartedActivity();
        assertEquals(CadastroVeiculo.class.getName(), toForm.getComponent().getClassName());
        assertEquals("I", toForm.getStringExtra("EXTRA_OPERACAO"));

        CadastroVeiculo form = Robolectric.buildActivity(CadastroVeiculo.class, toForm).setup().get();
        assertEquals(View.INVISIBLE, form.findViewById(R.id.textObs).getVisibility()); // default unit KM/L
        // The name is typed in lower case and stored in upper case; 7,0 over 10,0 gives the 70,0%
        // returned to the list.
        fill(form, "gol", "7,0", "10,0");
        form.Salvar(null);
        assertTrue(form.isFinishing());
        // Result code 2 is the code the list reacts to on return.
        assertEquals(2, shadowOf(form).getResultCode());
        Intent result = shadowOf(form).getResultIntent();
        assertEquals("GOL", result.getStringExtra("EXTRA_VAL_MARCA"));
        assertEquals("70,0%", result.getStringExtra("EXTRA_VAL_PERCENTUAL"));
        Veiculo gol = find("GOL");
        assertEquals(7.0, gol.getVlalcool(), 1e-9);
        assertEquals(10.0, gol.getVlgasolina(), 1e-9);

        // Handing that result back to the list adds the new row and selects it at position 1,
        // after AUDI.
        shadowOf(list).receiveResult(toForm, 2, result);
        assertEquals(Arrays.asList("AUDI", "GOL"), names(list));
        assertEquals(1, adapter(list).getPosicaoSel()); // the new vehicle is selected
        assertEquals("Rendimento: 70,0%", ((TextView) row(list, 1).findViewById(R.id.txtLinha1)).getText().toString());
    }

    @Test
    public void editFromTheListRenamesTheVehicleAndOnlyItsFuelUps() {
        veiculos().salvar(new Veiculo(0, "A", 10.0, 7.0));
        veiculos().salvar(new Veiculo(0, "B", 12.0, 9.0));
        // Fuel-ups are keyed by vehicle name, so renaming A has to move its two rows to the new
        // name while B's single row stays.
        fuelUp("A");
        fuelUp("A");
        fuelUp("B");
        int idA = find("A").getId();
        ActivityController<MeusVeiculos> screen = Robolectric.buildActivity(MeusVeiculos.class).setup();
        MeusVeiculos list = screen.get();

        // A row click opens the form in edit mode with the name as key, and the form shows the
        // stored prices with one decimal.
        row(list, 0).performClick();
        Intent toForm = shadowOf(list).getNextStartedActivity();
        assertEquals("A", toForm.getStringExtra("EXTRA_OPERACAO"));
        assertEquals("A", toForm.getStringExtra("EXTRA_MARCA"));
        CadastroVeiculo form = Robolectric.buildActivity(CadastroVeiculo.class, toForm).setup().get();
        assertEquals("7,0", text(form, R.id.editVlAlcool));
        assertEquals("10,0", text(form, R.id.editVlGasolina));

        // "8" over 10,0 gives the 80,0% checked below.
        fill(form, "novo", "8", "10,0");
        shadowOf(form).clickMenuItem(R.id.action_salvar);
        assertTrue(form.isFinishing());
        assertEquals("80,0%", shadowOf(form).getResultIntent().getStringExtra("EXTRA_VAL_PERCENTUAL"));
        Veiculo novo = find("NOVO");
        // The rename updates the same record, keeping its id, instead of adding a new one.
        assertEquals(idA, novo.getId());
        assertEquals(8.0, novo.getVlalcool(), 1e-9);
        assertNull(find("A"));
        assertEquals(2, abastec().recuperarQTDMarca("NOVO"));
        assertEquals(0, abastec().recuperarQTDMarca("A"));
        assertEquals(1, abastec().recuperarQTDMarca("B"));
        // After the reload the renamed vehicle shows under its new name, after B.
        screen.pause().resume(); // back on the list
        assertEquals(Arrays.asList("B", "NOVO"), names(list));
    }

    @Test
    public void editRefusesAnotherVehiclesNameButKeepsItsOwn() {
        veiculos().salvar(new Veiculo(0, "A", 10.0, 7.0));
        veiculos().salvar(new Veiculo(0, "B", 12.0, 9.0));
        CadastroVeiculo form = form("A", "A");

        // The name check ignores case, so "b" matches vehicle B and is refused, and neither record
        // changes.
        fill(form, "b", "7,0", "10,0");
        form.Salvar(null);
        EditText marca = form.findViewById(R.id.editMarca);
        assertEquals("Já existe um veículo com este nome", String.valueOf(marca.getError()));
        assertFalse(form.isFinishing());
        assertEquals(7.0, find("A").getVlalcool(), 1e-9);
        assertEquals(9.0, find("B").getVlalcool(), 1e-9);

        fill(form, "a", "6,5", "10,0"); // its own name, typed in lower case
        // The vehicle's own name passes the check, so the same record is updated and the count
        // stays at two.
        form.Salvar(null);
        assertTrue(form.isFinishing());
        assertEquals(6.5, find("A").getVlalcool(), 1e-9);
        assertEquals(2, veiculos().recuperarTodos().size());
    }

    @Test
    public void insertRefusesANameAlreadyRegistered() {
        veiculos().salvar(new Veiculo(0, "GOL", 10.0, 7.0));
        // The DAO itself refuses a second vehicle with the same name by returning false.
        assertFalse(veiculos().salvar(new Veiculo(0, "GOL", 1.0, 1.0)));
        CadastroVeiculo form = form("I", null);
        // The form catches the duplicate first, with its own message, even for input in lower
        // case.
        fill(form, "gol", "5,0", "9,0");
        form.Salvar(null);

        EditText marca = form.findViewById(R.id.editMarca);
        assertEquals("Já cadastrado", String.valueOf(marca.getError()));
        assertFalse(form.isFinishing());
        assertEquals(1, veiculos().recuperarTodos().size());
        assertEquals(7.0, find("GOL").getVlalcool(), 1e-9);
    }

    @Test
    public void saveShowsFieldErrorsAndReadsADotAsDecimalMark() {
        CadastroVeiculo form = form("I", null);
        // Saving an empty form flags all three fields and puts focus on the first invalid one, the
        // name.
        form.Salvar(null);
        assertEquals("Informe o nome do veículo", error(form, R.id.editMarca));
        assertEquals("Valor inválido", error(form, R.id.editVlAlcool));
        assertEquals("Valor inválido", error(form, R.id.editVlGasolina));
        assertTrue(form.findViewById(R.id.editMarca).hasFocus());

        // A zero price is refused like text that does not parse, and focus moves to the first bad
        // field, alcohol.
        fill(form, "uno", "abc", "0");
        form.Salvar(null);
        assertNull(error(form, R.id.editMarca));
        assertEquals("Valor inválido", error(form, R.id.editVlAlcool));
        assertEquals("Valor inválido", error(form, R.id.editVlGasolina));
        assertTrue(form.findViewById(R.id.editVlAlcool).hasFocus());
        assertFalse(form.isFinishing());
        assertTrue(veiculos().recuperarTodos().isEmpty());

        // A lone dot is read as the decimal mark, giving 4.59, while in "1.234,5" the comma is
        // decimal and the dot groups thousands, giving 1234.5; the field is shown again as 4,6,
        // but the stored value keeps 4.59.
        fill(form, "uno", "4.59", "1.234,5");
        form.Salvar(null);
        assertTrue(form.isFinishing());
        assertEquals("4,6", text(form, R.id.editVlAlcool));
        Veiculo uno = find("UNO");
        assertEquals(4.59, uno.getVlalcool(), 1e-9);
        assertEquals(1234.5, uno.getVlgasolina(), 1e-9);
    }

    @Test
    public void editOfAnUnknownVehicleReturnsWithoutExtras() {
        // Editing a name that is not stored shows a toast and finishes at once with code 2 and a
        // result intent without the vehicle extras.
        CadastroVeiculo form = form("A", "XYZ");
        assertEquals("Registro não encontrado", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        assertEquals(2, shadowOf(form).getResultCode());
        assertFalse(shadowOf(form).getResultIntent().hasExtra("EXTRA_VAL_MARCA"));
    }

    @Test
    public void deleteAsksThenRemovesTheVehicleWithItsFuelUps() {
        veiculos().salvar(new Veiculo(0, "A", 10.0, 7.0));
        veiculos().salvar(new Veiculo(0, "B", 12.0, 9.0));
        fuelUp("A");
        fuelUp("A");
        // "C" has fuel-ups but no vehicle record; it shows that deleting touches only the chosen
        // name.
        fuelUp("C");
        MeusVeiculos list = Robolectric.buildActivity(MeusVeiculos.class).setup().get();

        // A long click asks before deleting; because A has fuel-ups, the message warns that they
        // go too, and the negative button leaves everything in place.
        row(list, 0).performLongClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("O veículo A possui abastecimentos, que também serão excluídos. Deseja excluí-lo?",
                shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, veiculos().recuperarTodos().size());
        assertEquals(2, abastec().recuperarQTDMarca("A"));

        row(list, 0).performClick(); // selects A (and opens its form)
        // The menu delete acts on the row selected by the click above.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_excluir));
        ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(find("A"));
        assertEquals(0, abastec().recuperarQTDMarca("A"));
        assertEquals(1, abastec().recuperarQTDMarca("C"));
        assertEquals(Arrays.asList("B"), names(list));
        assertEquals(1, veiculos().recuperarTodos().size());

        // With no fuel-ups the question is the shorter form.
        row(list, 0).performLongClick();
        assertEquals("Deseja excluir o veículo B?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void menuEditAndDeleteWithNothingSelectedDoNothing() {
        MeusVeiculos list = Robolectric.buildActivity(MeusVeiculos.class).setup().get();
        // With no row selected, edit and delete only show a toast: the form is not started and no
        // dialog opens.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_editar));
        assertEquals("Nenhum item selecionado para alterar", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_excluir));
        assertEquals("Nenhum item selecionado para excluir", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // --- helpers ---

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    private static VeiculoDAO veiculos() {
        return VeiculoDAO.getInstance(ctx());
    }

    private static AbastecDAO abastec() {
        return AbastecDAO.getInstance(ctx());
    }

    /**
     * Builds a probe with only the name set and returns the stored vehicle with that name, or null
     * when there is none.
     */
    private static Veiculo find(String marca) {
        return veiculos().recuperarMarca(new Veiculo(0, marca, 0, 0));
    }

    /**
     * Inserts a fuel-up straight into the Abastec table with the name as a bound parameter; the
     * other columns are fixed, because only the count per name is checked.
     */
    private static void fuelUp(String marca) {
        PersistenceHelper.getInstance(ctx()).getWritableDatabase().execSQL(
                "INSERT INTO Abastec(data, marca, vlgasolina, vlalcool, combustivel, vlgasto, qtKM_ant, combustivel_ant)"
                        + " VALUES ('2024-01-10', ?, 5.0, 3.5, 'G', 100, 0, 'G')", new Object[]{marca});
    }

    private static CadastroVeiculo form(String operacao, String marca) {
        Intent it = new Intent(ctx(), CadastroVeiculo.class).putExtra("EXTRA_OPERACAO", operacao);
        // EXTRA_MARCA is left out when null, as in the insert case.
        if (marca != null) it.putExtra("EXTRA_MARCA", marca);
        return Robolectric.buildActivity(CadastroVeiculo.class, it).setup().get();
    }

    private static void fill(CadastroVeiculo form, String marca, String alcool, String gasolina) {
        ((EditText) form.findViewById(R.id.editMarca)).setText(marca);
        ((EditText) form.findViewById(R.id.editVlAlcool)).setText(alcool);
        ((EditText) form.findViewById(R.id.editVlGasolina)).setText(gasolina);
    }

    private static String text(CadastroVeiculo form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }

    /**
     * getError gives null when no error is set; passing the null through instead of calling
     * toString lets tests check that an error was cleared.
     */
    private static String error(CadastroVeiculo form, int id) {
        CharSequence e = ((EditText) form.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    @Test
    public void addingSeveralVehiclesAtOnceReportsEveryNewRow() {
        veiculos().salvar(new Veiculo(0, "AUDI", 10.0, 7.0));
        AdapterVeiculo adapter = adapter(Robolectric.buildActivity(MeusVeiculos.class).setup().get());
        int[] inseridas = insercoes(adapter);
        // With AUDI already at position 0, adding two vehicles in one call is expected to report 1
        // and then 2: the new rows go right after the existing one, and both are announced.
        adapter.addItems(Arrays.asList(new Veiculo(0, "BMW", 9, 6), new Veiculo(0, "FIAT", 12, 8)));
        assertEquals(1, inseridas[0]);
        assertEquals(2, inseridas[1]);
    }

    private static AdapterVeiculo adapter(MeusVeiculos list) {
        return (AdapterVeiculo) ((RecyclerView) list.findViewById(R.id.recyclerVeiculos)).getAdapter();
    }

    /**
     * Reads the label of each bound row, in adapter order.
     */
    private static List<String> names(MeusVeiculos list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter(list).getItemCount(); i++) {
            out.add(((TextView) row(list, i).findViewById(R.id.txtDescricao)).getText().toString());
        }
        return out;
    }

    /**
     * RecyclerView creates view holders only during layout, so measuring and laying it out at a
     * fixed 1080 x 1920 first makes findViewHolderForAdapterPosition return a holder for the rows
     * on screen.
     */
    private static View row(MeusVeiculos list, int position) {
        RecyclerView rv = list.findViewById(R.id.recyclerVeiculos);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }
}
