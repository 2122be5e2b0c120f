/*
 * Exercises the settings screen, the main screen's price formatting, the trip-cost screen and the
 * about screen through Robolectric. Settings entered on Configuracao are saved with its save
 * button and then checked three ways: through Parametros, in the default shared preferences, and
 * on a fresh Configuracao, Resultado and GastoPercorrer. Other tests write preferences directly,
 * then check how screens clear, format, validate and compute values.
 */
package com.app.msergiofc.gasosa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13-15 and Outros: settings, trip cost, about. */
public class SettingsAndToolsTest extends AppTestBase {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void set(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static boolean checked(Activity a, int id) {
        // CompoundButton covers both the radio buttons and the checkbox read by these tests.
        return ((android.widget.CompoundButton) a.findViewById(id)).isChecked();
    }

    @Test
    public void settingsAreSavedReadBackAndUsedByOtherScreens() {
        Configuracao cfg = Robolectric.buildActivity(Configuracao.class).setup().get();
        assertEquals("R$", text(cfg, R.id.editMoe));
        assertEquals("KM", text(cfg, R.id.editDis));
        assertEquals("L", text(cfg, R.id.editVol));
        assertEquals("KM/L", text(cfg, R.id.editCon));
        assertTrue(checked(cfg, R.id.rb4));
        assertTrue(checked(cfg, R.id.rbL1));
        assertFalse(checked(cfg, R.id.cheLimpar));

        set(cfg, R.id.editMoe, "us$");
        set(cfg, R.id.editDis, "mi");
        // setText does not reach key listeners, so a key-up event is dispatched to make the screen
        // rebuild the consumption unit from distance and volume.
        cfg.findViewById(R.id.editDis).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_I));
        assertEquals("MI/L", text(cfg, R.id.editCon));   // the consumption unit follows
        set(cfg, R.id.editVol, "gal");
        cfg.findViewById(R.id.rb2).performClick();
        cfg.findViewById(R.id.rbL2).performClick();
        cfg.findViewById(R.id.cheLimpar).performClick();
        cfg.findViewById(R.id.butCarregar).performClick();
        assertTrue(cfg.isFinishing());

        Parametros p = new Parametros(app());
        // Lower-case input comes back upper-case: "us$" is stored as "US$".
        assertEquals("US$", p.getMoeda());
        // No key event followed the volume change, yet the unit is "MI/GAL", so saving also
        // rebuilds it from distance and volume.
        assertEquals("MI/GAL", p.getUnidConsumo());
        assertEquals("2", p.getDecimal());
        assertEquals("2", p.getLayout());
        assertTrue(p.getLimpar());
        assertEquals("US$", PreferenceManager.getDefaultSharedPreferences(app()).getString("PARM_MOEDA", null));

        Configuracao again = Robolectric.buildActivity(Configuracao.class).setup().get();
        assertEquals("US$", text(again, R.id.editMoe));
        assertEquals("MI/GAL", text(again, R.id.editCon));
        assertTrue(checked(again, R.id.rb2));
        assertTrue(checked(again, R.id.rbL2));
        assertTrue(checked(again, R.id.cheLimpar));

        // Resultado opens in the detailed layout with the currency and 2 decimals
        Intent i = new Intent(app(), Resultado.class).putExtra("EXTRA_VAL_ALCOOL", 3.2)
                .putExtra("EXTRA_VAL_GASOLINA", 5.0).putExtra("EXTRA_VAL_PERCENTUAL", "70,0%")
                .putExtra("EXTRA_VAL_VEICULO", "Média Geral");
        Resultado r = Robolectric.buildActivity(Resultado.class, i).setup().get();
        assertEquals(View.VISIBLE, r.findViewById(R.id.layDetalhado).getVisibility());
        assertEquals("US$ 3,20", text(r, R.id.textVA));
        assertEquals("US$ 5,00", text(r, R.id.textVG));
        // With the stored 70,0% ratio, the break-even price is 5.00 × 0.70 = 3.50, shown with the
        // saved currency and two decimals.
        assertEquals("Com Gasolina a US$ 5,00, Álcool compensa até US$ 3,50.", text(r, R.id.textViewMSG3));

        GastoPercorrer g = Robolectric.buildActivity(GastoPercorrer.class).setup().get();
        assertEquals("MI/GAL", text(g, R.id.textCon));
        assertEquals("MI", text(g, R.id.textKMatu));
    }

    @Test
    public void settingsRefuseAnEmptyName() {
        Configuracao cfg = Robolectric.buildActivity(Configuracao.class).setup().get();
        // Each pass refills all three fields, then empties only one, so each empty field is tested
        // alone.
        for (int id : new int[]{R.id.editMoe, R.id.editDis, R.id.editVol}) {
            set(cfg, R.id.editMoe, "R$");
            set(cfg, R.id.editDis, "KM");
            set(cfg, R.id.editVol, "L");
            set(cfg, id, "");
            cfg.findViewById(R.id.butCarregar).performClick();
            assertEquals("Nome não informado", ShadowToast.getTextOfLatestToast());
            assertTrue(cfg.findViewById(id).isFocused());
            assertFalse(cfg.isFinishing());
            ShadowToast.reset();
        }
        // No refused save writes anything to the default preferences.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).contains("PARM_MOEDA"));
    }

    @Test
    public void mainScreenHonoursClearOnStartAndDecimals() {
        Parametros p = new Parametros(app());
        p.setLimpar(true);
        p.setDecimal("3");
        p.salvaParametros(app());
        // Prices are staged in the "pref" file as strings with a comma decimal mark.
        app().getSharedPreferences("pref", 0).edit()
                .putString("ValAlcool", "3,1000").putString("ValGasolina", "4,9000").commit();

        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        idle();
        // With the clear option on, both price fields start empty even though prices are stored.
        assertEquals("", text(main, R.id.editVlAlcool));
        assertEquals("", text(main, R.id.editVlGasolina));

        // a dot alone is the decimal mark; with a comma, dots group thousands
        set(main, R.id.editVlAlcool, "4.5");
        set(main, R.id.editVlGasolina, "1.234,5");
        main.findViewById(R.id.fabCalcular).performClick();
        // With three decimals set, "4.5" becomes 4.5 and then "4,500", and "1.234,5" becomes
        // 1234.5 and then "1.234,500".
        assertEquals("4,500", text(main, R.id.editVlAlcool));
        assertEquals("1.234,500", text(main, R.id.editVlGasolina));
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(4.5, it.getDoubleExtra("EXTRA_VAL_ALCOOL", 0), 1e-9);
        assertEquals(1234.5, it.getDoubleExtra("EXTRA_VAL_GASOLINA", 0), 1e-9);
    }

    @Test
    public void outrosOpensTripCostWhichWorksOutVolumeAndCost() {
        VeiculoDAO.getInstance(app()).salvar(new Veiculo(0, "Gol", 10.0, 7.0));
        // The vehicle name saved under ValVeiculo is preselected when the trip-cost screen opens.
        app().getSharedPreferences("pref", 0).edit().putString("ValVeiculo", "Gol").commit();

        Outros o = Robolectric.buildActivity(Outros.class).setup().get();
        ListView lv = o.findViewById(R.id.listOutros);
        assertEquals("Gasto para percorrer", ((Map<?, ?>) lv.getAdapter().getItem(0)).get("titulo"));
        // A click at position 0, the first list entry, opens the trip-cost screen.
        lv.performItemClick(null, 0, 0);
        Intent it = shadowOf(o).getNextStartedActivity();
        assertEquals(GastoPercorrer.class.getName(), it.getComponent().getClassName());

        GastoPercorrer g = Robolectric.buildActivity(GastoPercorrer.class, it).setup().get();
        idle();
        assertEquals("Gol", ((Spinner) g.findViewById(R.id.spinMarc)).getSelectedItem());
        Spinner comb = g.findViewById(R.id.spinComb);
        comb.setSelection(2);   // Gasolina
        idle();
        // Choosing a fuel copies that fuel's figure from the selected vehicle into the consumption
        // field.
        assertEquals("10,0", text(g, R.id.editConsumo));
        comb.setSelection(1);   // Álcool
        idle();
        assertEquals("7,0", text(g, R.id.editConsumo));

        set(g, R.id.editDistancia, "450");
        set(g, R.id.editVlPreco, "5,89");
        g.findViewById(R.id.fabCalcular).performClick();
        // 450 / 7.0 = 64.29 litres, x 5.89 = 378.64
        String res = text(g, R.id.text_resultado);
        assertEquals("Para percorrer a distância serão necessários 64,29L, com gasto de R$ 378,64.", res);
        // After the calculation the inputs are reformatted: consumption and distance to two
        // decimals, price to four.
        assertEquals("7,00", text(g, R.id.editConsumo));
        assertEquals("450,00", text(g, R.id.editDistancia));
        assertEquals("5,8900", text(g, R.id.editVlPreco));
        assertEquals(View.VISIBLE, g.findViewById(R.id.card_share_view).getVisibility());
        // A result swaps the calculate button for the share card; Nova swaps them back.
        assertEquals(View.GONE, g.findViewById(R.id.fabCalcular).getVisibility());

        g.Nova(null);
        assertEquals(View.GONE, g.findViewById(R.id.card_share_view).getVisibility());
        assertEquals(View.VISIBLE, g.findViewById(R.id.fabCalcular).getVisibility());
    }

    @Test
    public void tripCostRejectsEmptyZeroAndBadValues() {
        GastoPercorrer g = Robolectric.buildActivity(GastoPercorrer.class).setup().get();
        idle();
        // With every field empty, each one gets the error, and focus goes to the first.
        g.findViewById(R.id.fabCalcular).performClick();
        for (int id : new int[]{R.id.editConsumo, R.id.editDistancia, R.id.editVlPreco}) {
            assertEquals("Valor inválido", ((EditText) g.findViewById(id)).getError().toString());
        }
        assertTrue(g.findViewById(R.id.editConsumo).isFocused());
        assertEquals(View.GONE, g.findViewById(R.id.card_share_view).getVisibility());

        set(g, R.id.editConsumo, "0");
        set(g, R.id.editDistancia, "abc");
        set(g, R.id.editVlPreco, "5");
        // Zero and non-numeric inputs are both flagged. The valid price is still cleared of errors
        // and reformatted even though the others fail, and no result is shown.
        g.findViewById(R.id.fabCalcular).performClick();
        assertEquals("Valor inválido", ((EditText) g.findViewById(R.id.editConsumo)).getError().toString());
        assertEquals("Valor inválido", ((EditText) g.findViewById(R.id.editDistancia)).getError().toString());
        assertNull(((EditText) g.findViewById(R.id.editVlPreco)).getError());
        assertEquals("5,0000", text(g, R.id.editVlPreco));
        assertEquals(View.GONE, g.findViewById(R.id.card_share_view).getVisibility());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        Sobre s = Robolectric.buildActivity(Sobre.class).setup().get();
        assertEquals("Álcool x Gasolina", text(s, R.id.txtSobreNome));
        assertEquals("Versão 6.80", text(s, R.id.txtSobreVersao));
    }
}
