/*
 * Robolectric tests that run the fuel-price screens end to end: the splash hands over to
 * Main2Activity, whose vehicle list, price fields and calculate button start Resultado with four
 * extras. Resultado turns those extras into a verdict, a break-even price and per-100-km costs.
 * Other tests drive the navigation drawer, the accelerometer shake that clears the prices, the
 * back-press rating prompt and the import choice gated by two static flags in Constantes. State
 * carried between steps lives in the "pref" SharedPreferences file, the vehicle DAO and those
 * flags. Helpers call idle() after each action so posted work finishes before the views are read.
 */
package com.app.msergiofc.gasosa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowSensor;

/** Jobs 1-3 and 16-18: start, fuel comparison, shake, drawer links, import choice, ads. */
public class StartAndCompareTest extends AppTestBase {

    /**
     * Some tests set the static import flags to false; putting both back to true after every test
     * keeps later tests on the values the remote-config defaults give.
     */
    @After
    public void restoreFlags() {
        Constantes.IMETRO_ONLINE = true;
        Constantes.IMETRO_LOCAL = true;
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Fails the test at once if the DAO refuses the insert, for example for a name already stored,
     * so later assertions never run against a missing vehicle; id 0 is passed for a new row.
     */
    private static void addVehicle(String name, double gasolina, double alcool) {
        assertTrue(VeiculoDAO.getInstance(app()).salvar(new Veiculo(0, name, gasolina, alcool)));
    }

    /**
     * setup() runs create, start and resume; the idle() afterwards lets anything those callbacks
     * posted to the main looper run before the caller reads the views.
     */
    private static Main2Activity startMain() {
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        idle();
        return main;
    }

    /** Opens Resultado with the extras Main2Activity.calcular sends. */
    private static Resultado result(double alcool, double gasolina, String perc, String veiculo) {
        // The percentage goes in as already formatted text such as "70,0%", not as a number, the
        // same form the calculate button sends.
        Intent i = new Intent(app(), Resultado.class)
                .putExtra("EXTRA_VAL_ALCOOL", alcool).putExtra("EXTRA_VAL_GASOLINA", gasolina)
                .putExtra("EXTRA_VAL_PERCENTUAL", perc).putExtra("EXTRA_VAL_VEICULO", veiculo);
        return Robolectric.buildActivity(Resultado.class, i).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void prices(Activity a, String alcool, String gasolina) {
        ((EditText) a.findViewById(R.id.editVlAlcool)).setText(alcool);
        ((EditText) a.findViewById(R.id.editVlGasolina)).setText(gasolina);
    }

    /**
     * performIdentifierAction fires the item's handler as if the user tapped it; asserting true
     * also checks that the id is in the menu.
     */
    private static void drawer(Main2Activity main, int id) {
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.performIdentifierAction(id, 0));
        idle();
    }

    private static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        idle();
    }

    /**
     * Consumes the next started intent and returns only its class name, or null when nothing was
     * started, so consecutive calls see successive launches.
     */
    private static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * 86400000 is the number of milliseconds in one day, and the long literal keeps offsetDays
     * times it from overflowing int; dd/MM/yyyy is the text form compared with the stored date
     * preferences.
     */
    private static String day(long offsetDays) {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + offsetDays * 86400000L));
    }

    @Test
    public void splashFadesInThenMainShowsToolbarDrawerAndAverageFirst() throws Exception {
        // Alcohol 7.5 km/l over gasoline 10.0 km/l gives the 75,0% expected on this vehicle's row
        // below.
        addVehicle("Agile", 10.0, 7.5);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent next = null;
        // Polls up to 500 times with a 10 ms sleep, about five seconds in all, because the splash
        // starts the main screen only after its fade runs in real time.
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(10);
            idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
        // Alpha 255 means the image is fully opaque, the end state of the fade-in.
        assertEquals(255, ((ImageView) splash.findViewById(R.id.imaSplash)).getImageAlpha());
        assertTrue(splash.isFinishing());

        Main2Activity main = Robolectric.buildActivity(Main2Activity.class, next).setup().get();
        idle();
        assertNotNull(main.getSupportActionBar());
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertEquals(13, menu.size());
        assertEquals("Veículos", menu.getItem(0).getTitle().toString());
        RecyclerView list = main.findViewById(R.id.recyclerVeiculos);
        // One stored vehicle yields two rows, because the list puts the general-average row, fixed
        // at 70,0%, ahead of the vehicles.
        assertEquals(2, list.getAdapter().getItemCount());
        View row0 = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Média Geral", ((TextView) row0.findViewById(R.id.txtDescricao)).getText().toString());
        assertEquals("Rendimento: 70,0%", ((TextView) row0.findViewById(R.id.txtLinha1)).getText().toString());
        View row1 = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Agile", ((TextView) row1.findViewById(R.id.txtDescricao)).getText().toString());
        assertEquals("Rendimento: 75,0%", ((TextView) row1.findViewById(R.id.txtLinha1)).getText().toString());
    }

    @Test
    public void calcularOpensResultadoWithVehicleFiguresAndKeepsPrices() {
        addVehicle("Gol", 10.0, 7.0);
        Main2Activity main = startMain();
        RecyclerView list = main.findViewById(R.id.recyclerVeiculos);
        // Position 1 is Gol, since position 0 is the average row; clicking it selects that vehicle
        // for the calculation.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        prices(main, "3,2", "5");
        main.findViewById(R.id.fabCalcular).performClick();

        // The price "3,2" is read with a comma as the decimal mark, and the extras carry the
        // selected vehicle's name and its ratio 7.0 / 10.0 = 70,0%.
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(Resultado.class.getName(), it.getComponent().getClassName());
        assertEquals(3.2, it.getDoubleExtra("EXTRA_VAL_ALCOOL", 0), 1e-9);
        assertEquals(5.0, it.getDoubleExtra("EXTRA_VAL_GASOLINA", 0), 1e-9);
        assertEquals("70,0%", it.getStringExtra("EXTRA_VAL_PERCENTUAL"));
        assertEquals("Gol", it.getStringExtra("EXTRA_VAL_VEICULO"));
        // After calculating, both fields are rewritten with four decimals, the same text that is
        // kept for the next start.
        assertEquals("3,2000", text(main, R.id.editVlAlcool));
        assertEquals("5,0000", text(main, R.id.editVlGasolina));

        Resultado r = Robolectric.buildActivity(Resultado.class, it).setup().get();
        assertEquals(View.VISIBLE, r.findViewById(R.id.layClassico).getVisibility());
        assertEquals("Álcool", text(r, R.id.textViewMSG2));
        // The break-even alcohol price is 5.00 x 0.70 = 3.50; 3.20 lies below it, so alcohol is
        // the verdict.
        assertEquals("Com Gasolina a R$ 5,0000, Álcool compensa até R$ 3,5000.", text(r, R.id.textViewMSG3));
        assertEquals("Cálculo com rendimento de 70,0% do álcool em relação à gasolina, para o veículo Gol.",
                text(r, R.id.textViewMSG4));
        // cost per 100 km: 3.20 x 100 / 7.0 and 5.00 x 100 / 10.0; the dearer gasoline turns red
        assertEquals("64,0%", text(r, R.id.textRC));
        // The ratio 64,0% above is the actual price ratio, 3.20 / 5.00, while 7,0 KM/L is the
        // vehicle's alcohol consumption.
        assertEquals("7,0 KM/L", text(r, R.id.textCA));
        // 3.20 x 100 / 7.0 = 45.714 shows as 45,71 and 5.00 x 100 / 10.0 = 50,00; the gap 50.00 -
        // 45.714 = 4.286 shows as 4,29.
        assertEquals("R$ 45,71  por 100 KM", text(r, R.id.textGA));
        assertEquals("R$ 50,00  por 100 KM", text(r, R.id.textGG));
        assertEquals("R$ 4,29  por 100 KM", text(r, R.id.textGR));
        assertEquals(Color.parseColor("#da2828"), ((TextView) r.findViewById(R.id.textGG)).getCurrentTextColor());
        // The cheaper alcohol cost gets the green color.
        assertEquals(Color.parseColor("#369215"), ((TextView) r.findViewById(R.id.textGA)).getCurrentTextColor());

        // the next start shows the kept prices and vehicle
        Main2Activity again = startMain();
        assertEquals("3,2000", text(again, R.id.editVlAlcool));
        assertEquals("5,0000", text(again, R.id.editVlGasolina));
        // The selected vehicle is kept as well: calculating at once, without clicking a row, sends
        // Gol again.
        again.findViewById(R.id.fabCalcular).performClick();
        assertEquals("Gol", shadowOf(again).getNextStartedActivity().getStringExtra("EXTRA_VAL_VEICULO"));
    }

    @Test
    public void emptyOrBadPricesShowFieldErrors() {
        Main2Activity main = startMain();
        EditText alcool = main.findViewById(R.id.editVlAlcool);
        EditText gasolina = main.findViewById(R.id.editVlGasolina);
        prices(main, "", "");
        // With both fields empty, each field gets the same error and no screen is started.
        main.findViewById(R.id.fabCalcular).performClick();
        assertEquals("Informe ao menos um dos valores", alcool.getError().toString());
        assertEquals("Informe ao menos um dos valores", gasolina.getError().toString());
        assertNull(shadowOf(main).getNextStartedActivity());

        // A value that does not parse is flagged on its own field, the empty one keeps its
        // message, and the bad text stays in place for correction.
        prices(main, "abc", "");
        main.findViewById(R.id.fabCalcular).performClick();
        assertEquals("Valor inválido", alcool.getError().toString());
        assertEquals("Informe ao menos um dos valores", gasolina.getError().toString());
        assertEquals("abc", alcool.getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void breakEvenFollowsVehicleRatioAndOnePriceBranches() {
        // exactly at 70% of gasoline: gasoline is chosen
        Resultado even = result(3.5, 5.0, "70,0%", "Gol");
        // At 3.50 = 5.00 x 0.70 alcohol is not strictly cheaper, so gasoline wins, and the message
        // gives gasoline's own limit, 3.50 / 0.70 = 5.00.
        assertEquals("Gasolina", text(even, R.id.textViewMSG2));
        assertEquals("Com Álcool a R$ 3,5000, Gasolina compensa até R$ 5,0000.", text(even, R.id.textViewMSG3));
        // a vehicle not in the database has no consumption rows
        assertEquals(View.VISIBLE, even.findViewById(R.id.layRes).getVisibility());
        assertEquals(View.GONE, even.findViewById(R.id.layConsumoA).getVisibility());
        assertEquals(View.GONE, even.findViewById(R.id.layEconomia).getVisibility());

        // the same prices with a 75% vehicle: alcohol pays off
        Resultado ratio = result(3.6, 5.0, "75,0%", "Gol");
        // With a 75% vehicle the limit becomes 5.00 x 0.75 = 3.75, and 3.60 falls under it.
        assertEquals("Álcool", text(ratio, R.id.textViewMSG2));
        assertEquals("Com Gasolina a R$ 5,0000, Álcool compensa até R$ 3,7500.", text(ratio, R.id.textViewMSG3));

        // An alcohol price of 0 counts as not given, so the message names the alcohol price under
        // which the verdict would flip, 5.00 x 0.70 = 3.50, and the comparison line is hidden.
        Resultado gasOnly = result(0, 5.0, "70,0%", "Gol");
        assertEquals("Gasolina,\na menos que o preço do Álcool seja menor que R$ 3,5000.", text(gasOnly, R.id.textViewMSG2));
        assertEquals(View.GONE, gasOnly.findViewById(R.id.textViewMSG3).getVisibility());

        // With no gasoline price the limit runs the other way, 4.00 / 0.70 = 5.7143; the average
        // row gets its own explanation, and the result block is hidden with "-" in its fields.
        Resultado alcOnly = result(4.0, 0, "70,0%", "Média Geral");
        assertEquals("Álcool,\na menos que o preço da Gasolina seja menor que R$ 5,7143.", text(alcOnly, R.id.textViewMSG2));
        assertEquals("Cálculo pela média geral: o álcool compensa quando custa até 70% do preço da gasolina.",
                text(alcOnly, R.id.textViewMSG4));
        assertEquals(View.GONE, alcOnly.findViewById(R.id.layRes).getVisibility());
        assertEquals("-", text(alcOnly, R.id.textVG));
        assertEquals("-", text(alcOnly, R.id.textRC));
    }

    @Test
    public void layoutChoiceIsSavedAndUsedNextTime() {
        // In this test the first Resultado opens with the classic layout.
        Resultado r = result(3.2, 5.0, "70,0%", "Média Geral");
        assertEquals(View.VISIBLE, r.findViewById(R.id.layClassico).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.layDetalhado).getVisibility());
        ((RadioButton) r.findViewById(R.id.rbL2)).performClick();
        // Clicking the second radio button swaps the two layouts at once and stores "2" through
        // Parametros.
        assertEquals(View.GONE, r.findViewById(R.id.layClassico).getVisibility());
        assertEquals(View.VISIBLE, r.findViewById(R.id.layDetalhado).getVisibility());
        assertEquals("2", new Parametros(r).getLayout());

        // A new Resultado reads the stored choice back, checks rbL2 and opens the detailed layout,
        // where both prices show with four decimals.
        Resultado next = result(3.2, 5.0, "70,0%", "Média Geral");
        assertTrue(((RadioButton) next.findViewById(R.id.rbL2)).isChecked());
        assertEquals(View.VISIBLE, next.findViewById(R.id.layDetalhado).getVisibility());
        assertEquals(View.GONE, next.findViewById(R.id.layClassico).getVisibility());
        assertEquals("R$ 3,2000", text(next, R.id.textVA));
        assertEquals("R$ 5,0000", text(next, R.id.textVG));
    }

    @Test
    public void shakeClearsPricesOnlyAfterThreeStrongReadingsWithinHalfASecond() {
        // An accelerometer is added before the activity starts, so there is a sensor when the
        // activity registers; exactly one listener confirms the registration.
        SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<Main2Activity> c = Robolectric.buildActivity(Main2Activity.class).setup();
        Main2Activity main = c.get();
        assertEquals(1, shadowOf(sm).getListeners().size());
        prices(main, "3,2", "5");

        // Readings at 0 and 100 ms count two strong shakes, and 9.8 is gravity alone, which is not
        // counted. At 700 ms more than 500 ms have passed, so the count restarts there and 800
        // makes two. Only 900 completes three inside the window and clears both fields.
        shake(sm, 25f, 0);
        shake(sm, 25f, 100);
        shake(sm, 9.8f, 200);   // gravity only: no movement
        shake(sm, 25f, 700);    // outside the window: counting starts again
        shake(sm, 25f, 800);
        assertEquals("3,2", text(main, R.id.editVlAlcool));
        assertEquals("5", text(main, R.id.editVlGasolina));
        shake(sm, 25f, 900);
        assertEquals("", text(main, R.id.editVlAlcool));
        assertEquals("", text(main, R.id.editVlGasolina));

        // On pause the activity unregisters, which leaves the sensor manager with no listeners.
        c.pause();
        assertTrue(shadowOf(sm).getListeners().isEmpty());
    }

    /**
     * Only the z axis is set; the event timestamp is in nanoseconds, hence ms x 1000000.
     */
    private static void shake(SensorManager sm, float z, long ms) {
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{0f, 0f, z}).setTimestamp(ms * 1000000L).build());
        idle();
    }

    @Test
    public void drawerLinksAndHelpDialogs() {
        Main2Activity main = startMain();

        // Each drawer action either shows a dialog or starts an intent; started intents are
        // consumed in order, so each check sees the launch of the action just before it.
        drawer(main, R.id.action_avaliar);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Avaliar", shadowOf(d).getTitle().toString());
        assertEquals(main.getString(R.string.Texto_Avaliar), shadowOf(d).getMessage().toString());
        // The positive button of the rating dialog opens the store search link in a VIEW intent.
        press(d, DialogInterface.BUTTON_POSITIVE);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/search?q=gasolina&c=apps", view.getDataString());

        // Sharing goes through a chooser that wraps a plain-text SEND intent, taken back out of
        // EXTRA_INTENT.
        drawer(main, R.id.action_indique);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Experimente este app para comparar álcool e gasolina:\nhttps://play.google.com/store/search?q=gasolina&c=apps",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // The contact action is wrapped in a chooser too; the inner SENDTO carries a mailto
        // address and a subject.
        drawer(main, R.id.action_contato);
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("contato@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals("Contato - Álcool x Gasolina", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        drawer(main, R.id.action_lanterna);
        Intent other = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("https://play.google.com/store/search?q=lanterna&c=apps", other.getDataString());

        drawer(main, R.id.action_help);
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ajuda", shadowOf(d).getTitle().toString());
        assertEquals(main.getString(R.string.help1), shadowOf(d).getMessage().toString());

        // These three items start other screens, checked by class name only.
        drawer(main, R.id.action_sobre);
        assertEquals(Sobre.class.getName(), started(main));
        drawer(main, R.id.action_configuracao);
        assertEquals(Configuracao.class.getName(), started(main));
        drawer(main, R.id.action_outros);
        assertEquals(Outros.class.getName(), started(main));
    }

    @Test
    public void ratingPromptOnLeavingAppearsOnlyLongAfterTheStoredDate() {
        // The first start stores a rating date 50 days ahead, so leaving right away finishes
        // without a prompt.
        Main2Activity first = startMain();
        first.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(first.isFinishing());
        SharedPreferences pref = first.getSharedPreferences("pref", 0);
        assertEquals(day(50), pref.getString("DataAvaliacao", null));

        // Moving the stored date 20 days into the past makes it due: the back press then shows the
        // dialog and keeps the activity open.
        pref.edit().putString("DataAvaliacao", day(-20)).commit();
        Main2Activity later = startMain();
        later.onBackPressed();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(d);
        assertFalse(later.isFinishing());
        assertEquals("Avaliar", shadowOf(d).getTitle().toString());
        // The neutral button stores today's date and finishes the activity without starting
        // anything.
        press(d, DialogInterface.BUTTON_NEUTRAL);   // "Depois"
        assertEquals(day(0), pref.getString("DataAvaliacao", null));
        assertTrue(later.isFinishing());
        assertNull(shadowOf(later).getNextStartedActivity());
    }

    @Test
    public void importOffersFollowTheRemoteConfigFlags() {
        // Both flags start false, so the assertions below show that starting the main screen
        // overwrites them.
        Constantes.IMETRO_ONLINE = false;
        Constantes.IMETRO_LOCAL = false;
        Main2Activity main = startMain();
        // both defaults of remote_config_defaults.xml are true
        assertTrue(Constantes.IMETRO_ONLINE);
        assertTrue(Constantes.IMETRO_LOCAL);

        // With both flags true the import item asks through a dialog: the positive button starts
        // CarregaArquivo and the negative one ImportaVeiculoOnline.
        drawer(main, R.id.action_importar);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Importar", shadowOf(d).getTitle().toString());
        assertEquals("Local", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Online", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(CarregaArquivo.class.getName(), started(main));   // the local table is not loaded yet
        drawer(main, R.id.action_importar);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(ImportaVeiculoOnline.class.getName(), started(main));

        // reset drops the last dialog, so the null check below shows that the single-source cases
        // open no dialog.
        ShadowAlertDialog.reset();
        // With only one source enabled, the item starts that source's screen directly.
        Constantes.IMETRO_ONLINE = false;
        drawer(main, R.id.action_importar);
        assertEquals(CarregaArquivo.class.getName(), started(main));
        Constantes.IMETRO_ONLINE = true;
        Constantes.IMETRO_LOCAL = false;
        drawer(main, R.id.action_importar);
        assertEquals(ImportaVeiculoOnline.class.getName(), started(main));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // online only, without a network: a help dialog instead
        ShadowConnectivityManager cm = shadowOf((android.net.ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE));
        // Removing all networks and the active network info makes the device look offline to the
        // import check.
        cm.clearAllNetworks();
        cm.setActiveNetworkInfo(null);
        drawer(main, R.id.action_importar);
        assertNull(started(main));
        assertEquals("Sem conexão com a internet", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void returningToMainShowsNoInterstitialAndReloadsSavedPrices() {
        // The first start records today as the install date.
        Main2Activity main = startMain();
        assertEquals(day(0), main.getSharedPreferences("pref", 0).getString("DataInstalacao", null));
        drawer(main, R.id.action_sobre);
        Intent sobre = shadowOf(main).getNextStartedActivity();
        main.getSharedPreferences("pref", 0).edit().putString("ValAlcool", "3,1000").putString("ValGasolina", "4,9000").commit();
        // A canceled result from Sobre runs onActivityResult; the prices written to preferences
        // while that screen was open are reloaded into the fields, and no dialog appears on
        // return.
        shadowOf(main).receiveResult(sobre, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("3,1000", text(main, R.id.editVlAlcool));
        assertEquals("4,9000", text(main, R.id.editVlGasolina));
    }
}
