/*
 * Draws a two-line chart over a date range for the chart type in the intent's EXTRA_TIPO extra:
 * price, consumption, or autonomy for any other value. onCreate reads the dates, type and marca
 * from intent extras, sets the titles and axis captions, then calls one of the two Monta methods.
 * Each Monta method queries AbastecDAO and passes each list to generateData. generateData builds
 * the points and also widens the shared fields data_MIN/data_MAX and val_MIN/val_MAX, so those
 * fields must be reset to their start values before the first call and read only after the last.
 * The resulting extremes set the axis bounds and the three fixed labels on each axis.
 */
package com.app.msergiofc.gasosa;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.helper.StaticLabelsFormatter;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HitoricoGrafico extends AppCompatActivity {

    private GraphView graph;

    private FirebaseAnalytics fbAnalytics;
    private TextView txtLabelG, txtLabelA;

	/**
	 * Passed unchanged to recuperarGrafico. Both default to today in the form produced by
	 * Funcoes.DataDDMMYYY and are replaced by intent extras when present.
	 */
	private String dataIni, dataFim;
    /**
     * Defaults to empty, which also hides txtMarca.
     */
    private String tipo, marca = "";

    /**
     * Running extremes and average filled by generateData. val_MED holds only the average of the
     * most recent call, because each call resets it.
     */
    private double val_MAX, val_MIN, val_MED;
    /**
     * Latest and earliest dates seen across every series built so far. Together they set the X
     * bounds and the date labels.
     */
    private Date data_MAX, data_MIN;

    /**
     * Created in onCreate and later moved by the Monta methods, which use it for the date start
     * values and for the middle label date.
     */
    private Calendar calendar;

    /**
     * The Up arrow (android.R.id.home) closes the activity. The item is still passed to super in
     * every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_hitorico_grafico);

		TextView txtGrafico = findViewById(R.id.txtGrafico);
		TextView txtGraficoSub = findViewById(R.id.txtGraficoSub);
		TextView txtMarca = findViewById(R.id.txtMarca);
        txtLabelG = findViewById(R.id.txtLabelG);
        txtLabelA = findViewById(R.id.txtLabelA);
		TextView txtY = findViewById(R.id.txtY);
		TextView txtX = findViewById(R.id.txtX);
		LinearLayout layDescricao = findViewById(R.id.layDescricao);
		graph = findViewById(R.id.graph);

		AdView adView = findViewById(R.id.adView);

		AdRequest adRequest = new AdRequest.Builder()
				.build();

		adView.loadAd(adRequest);

        calendar = Calendar.getInstance();
        int yy = calendar.get(Calendar.YEAR);
        int mm = calendar.get(Calendar.MONTH);
        int dd = calendar.get(Calendar.DAY_OF_MONTH);

        Funcoes fn = new Funcoes();
        // Day and month are not zero-padded. Calendar.MONTH is zero-based, hence mm + 1.
        dataIni = fn.DataDDMMYYY(Integer.toString(yy) + "-" + Integer.toString(mm + 1) + "-" + Integer.toString(dd));
        dataFim = fn.DataDDMMYYY(Integer.toString(yy) + "-" + Integer.toString(mm + 1) + "-" + Integer.toString(dd));

        // Without EXTRA_TIPO the price chart is shown.
        if (getIntent().hasExtra("EXTRA_TIPO")) {
            tipo = getIntent().getSerializableExtra("EXTRA_TIPO").toString();
        } else {
            tipo = "PRECO";
        }

        if (getIntent().hasExtra("EXTRA_DTINI")) {
            dataIni = getIntent().getSerializableExtra("EXTRA_DTINI").toString();
        }

        if (getIntent().hasExtra("EXTRA_DTFIM")) {
            dataFim = getIntent().getSerializableExtra("EXTRA_DTFIM").toString();
        }

        if (getIntent().hasExtra("EXTRA_MARCA")) {
            marca = getIntent().getSerializableExtra("EXTRA_MARCA").toString();
        }

        final Parametros params = new Parametros(this);

        // Obtain the FirebaseAnalytics instance.
        fbAnalytics = FirebaseAnalytics.getInstance(this);

		Bundle bundle = new Bundle();
		bundle.putString("Tipo", "TELA");

        txtX.setText(getString(R.string.data).replaceAll(":", ""));

		// Any tipo other than PRECO or CONSUMO takes the autonomy branch, which also uses
		// MontaGraficoCONSUMO. That method then picks the "GA"/"AA" queries because tipo is not
		// "CONSUMO".
		switch (tipo){
            case "PRECO":
                fbAnalytics.logEvent("Grafico_Preco", bundle);
                txtGrafico.setText(getString(R.string.grafico) + " " + getString(R.string.grafico_pre));
				txtY.setText(params.getMoeda());
				layDescricao.setVisibility(View.VISIBLE);

				// If this method calls finish() for too few points, execution still returns here,
				// so the labels below are set before the activity closes.
				MontaGraficoPRECO();

                break;

            case "CONSUMO" : fbAnalytics.logEvent("Grafico_Consumo", bundle);
                txtGrafico.setText(getString(R.string.grafico) + " " + getString(R.string.grafico_con));
				txtY.setText(params.getUnidVolume() + " / 100" + params.getUnidDistanc());
				layDescricao.setVisibility(View.VISIBLE);

				MontaGraficoCONSUMO();

                break;

            default : fbAnalytics.logEvent("Grafico_Autonomia", bundle);
                txtGrafico.setText(getString(R.string.grafico) + " " + getString(R.string.grafico_aut));
				txtY.setText(params.getUnidConsumo());
				layDescricao.setVisibility(View.VISIBLE);

				MontaGraficoCONSUMO();

                break;
        }

		// Built from the Y and X captions already set above, so it must follow the switch.
		txtGraficoSub.setText("(" + txtY.getText() + " X " + txtX.getText() + ")");

		txtMarca.setText(marca);

		if (marca.equals("")) {
			txtMarca.setVisibility(View.GONE);
		} else {
			txtMarca.setVisibility(View.VISIBLE);
		}

    }

    /**
     * Loads the pair of lists for consumption or autonomy. Unlike the price chart, it keeps going
     * when only one of the lists has two or more points.
     */
    private void MontaGraficoCONSUMO(){
        AbastecDAO abastecDAO = AbastecDAO.getInstance(this);
        List<Grafico> dados, dados2;

        if (tipo.equals("CONSUMO")){
            dados = abastecDAO.recuperarGrafico(dataIni, dataFim, "GC", marca);
            dados2 = abastecDAO.recuperarGrafico(dataIni, dataFim, "AC", marca);
        } else {
            dados = abastecDAO.recuperarGrafico(dataIni, dataFim, "GA", marca);
            dados2 = abastecDAO.recuperarGrafico(dataIni, dataFim, "AA", marca);
        }

        // Ends only when both lists have fewer than two points. For example, sizes 0 and 3
        // continue, while sizes 1 and 1 close the activity.
        if ((dados2.size() < 2) && (dados.size() < 2)){
            Toast toast = Toast.makeText(this, R.string.poucos_pontos, Toast.LENGTH_SHORT);
            toast.show();
            finish();
        } else {

            // An empty list borrows the other list's first point, so generateData never divides by
            // zero and each scale gets a point. For example, dados empty and dados2 with 3 points
            // gives dados one point.
            if (dados.size() == 0){
                dados.add(dados2.get(0));
            }

            if (dados2.size() == 0){
                dados2.add(dados.get(0));
            }

            // Start values: the first value between 0 and 999 replaces both.
            val_MAX = 0;
            val_MIN = 999;

            // data_MAX starts 36500 days before now and data_MIN 36500 days after now (−36500,
            // then +73000), so the first real date replaces both. This also moves calendar, which
            // setTime resets below.
            calendar.add(Calendar.DAY_OF_MONTH, -36500);
            data_MAX = calendar.getTime();

            calendar.add(Calendar.DAY_OF_MONTH, 73000);
            data_MIN = calendar.getTime();

            LineGraphSeries<DataPoint> series = new LineGraphSeries<>(generateData(dados, "1"));//GASOLINA

            graph.addSeries(series);
            series.setColor(ContextCompat.getColor(this, R.color.darkblue));
            LineGraphSeries<DataPoint> series1 = new LineGraphSeries<>(generateData(dados2, "2"));//ETANOL

            // Half the plotted span in whole days. For example, data_MIN 1/3 and data_MAX 21/3 is
            // 20 days, so qtdDias is 10 and the middle label reads 11/3.
            int qtdDias = (int) ((data_MAX.getTime() - data_MIN.getTime()) / (1000 * 60 * 60 * 24)) / 2;

            calendar.setTime(data_MIN);
            calendar.add(Calendar.DAY_OF_MONTH, qtdDias);
            Date data_MED = calendar.getTime();

            Locale ptBR = new Locale("pt", "BR");
            DecimalFormat df = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(ptBR)); //melhor forma de tratar "," + 2 casas decimais (independe usar . ou ,)

            // Half a unit of padding on each side. For example, values from 4.80 to 5.60 give an
            // axis from 4.30 to 6.10 with a middle label of 5.20, shown as "4,30", "5,20", "6,10".
            val_MIN = val_MIN - 0.5;
            val_MAX = val_MAX + 0.5;

            // The local midpoint of the padded axis hides the field val_MED and is used only for
            // the label.
            double val_MED = (val_MAX + val_MIN) / 2;

            StaticLabelsFormatter staticLabelsFormatter = new StaticLabelsFormatter(graph);
            staticLabelsFormatter.setHorizontalLabels(new String[] {FormataDataLabel(data_MIN), FormataDataLabel(data_MED), FormataDataLabel(data_MAX)});
            staticLabelsFormatter.setVerticalLabels(new String[] {df.format(val_MIN), df.format(val_MED), df.format(val_MAX)});

            graph.getGridLabelRenderer().setLabelFormatter(staticLabelsFormatter);

            // Manual bounds pin the viewport to exactly the range the static labels describe.
            graph.getViewport().setXAxisBoundsManual(true);
            graph.getViewport().setMinX(data_MIN.getTime());
            graph.getViewport().setMaxX(data_MAX.getTime());
            graph.getViewport().setYAxisBoundsManual(true);
            graph.getViewport().setMinY(val_MIN);
            graph.getViewport().setMaxY(val_MAX);

            // The second series goes on the second scale with the same min and max, so both lines
            // are read against one range. Its labels take the series colour.
            graph.getSecondScale().addSeries(series1);
            graph.getSecondScale().setMinY(val_MIN);
            graph.getSecondScale().setMaxY(val_MAX);
            series1.setColor(ContextCompat.getColor(this, R.color.darkred));
            graph.getGridLabelRenderer().setVerticalLabelsSecondScaleColor(ContextCompat.getColor(this, R.color.darkred));
            graph.getGridLabelRenderer().setVerticalLabelsVisible(true);

        }

    }

    /**
     * Price chart: needs at least two points in each list. It also draws each list's average as a
     * flat line and writes the averages into txtLabelG and txtLabelA.
     */
    private void MontaGraficoPRECO(){
		AbastecDAO abastecDAO = AbastecDAO.getInstance(this);

		List<Grafico> dados = abastecDAO.recuperarGrafico(dataIni, dataFim, "G", marca);
		List<Grafico> dados2 = abastecDAO.recuperarGrafico(dataIni, dataFim, "A", marca);

        // Unlike the consumption chart, either list having fewer than two points ends the
        // activity.
        if ((dados2.size() < 2) || (dados.size() < 2)){
            Toast toast = Toast.makeText(this, R.string.poucos_pontos, Toast.LENGTH_SHORT);
            toast.show();
            finish();
        } else {
            val_MAX = 0;
            val_MIN = 999;

            calendar.add(Calendar.DAY_OF_MONTH, -36500);
            data_MAX = calendar.getTime();

            calendar.add(Calendar.DAY_OF_MONTH, 73000);
            data_MIN = calendar.getTime();

            LineGraphSeries<DataPoint> series = new LineGraphSeries<>(generateData(dados, "1"));//GASOLINA
            // Must be read straight after the first generateData call, because the second call
            // resets val_MED. mediaA likewise follows the second call.
            double mediaG = this.val_MED;

            graph.addSeries(series);
            series.setColor(ContextCompat.getColor(this, R.color.darkblue));
            LineGraphSeries<DataPoint> series1 = new LineGraphSeries<>(generateData(dados2, "2"));//ETANOL
            double mediaA = this.val_MED;

            DataPoint[] dt = new DataPoint[2];

            // Each average line runs from data_MIN to data_MAX, which by now cover both series, so
            // it crosses the whole chart.
            dt[0] = new DataPoint(data_MIN.getTime(), mediaG);
            dt[1] = new DataPoint(data_MAX.getTime(), mediaG);
            LineGraphSeries<DataPoint> series2 = new LineGraphSeries<>(dt);//MÉDIA GASOLINA
            series2.setColor(ContextCompat.getColor(this, R.color.blue));

            dt[0] = new DataPoint(data_MIN.getTime(), mediaA);
            dt[1] = new DataPoint(data_MAX.getTime(), mediaA);
            LineGraphSeries<DataPoint> series3 = new LineGraphSeries<>(dt);//MÉDIA ETANOL
            series3.setColor(ContextCompat.getColor(this, R.color.red));

            // Data lines are drawn thicker than the average lines.
            series.setThickness(10);
            series1.setThickness(10);
            series2.setThickness(3);
            series3.setThickness(3);

			Locale ptBR = new Locale("pt", "BR");
			DecimalFormat df = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(ptBR)); //melhor forma de tratar "," + 2 casas decimais (independe usar . ou ,)

			// GASOLINA     -	(Média: 5,50)
			String txtG = getResources().getString(R.string.gasolina) + "     -     (" + getResources().getString(R.string.media) + ": " + df.format(mediaG) + ")";
			txtLabelG.setText(txtG);

			// ETANOL     -	(Média: 5,50)
			String txtE = getResources().getString(R.string.alcool) + "     -     (" + getResources().getString(R.string.media) + ": " + df.format(mediaA) + ")";
			txtLabelA.setText(txtE);

            int qtdDias = (int) ((data_MAX.getTime() - data_MIN.getTime()) / (1000 * 60 * 60 * 24)) / 2;

			calendar.setTime(data_MIN);
			calendar.add(Calendar.DAY_OF_MONTH, qtdDias);
            Date data_MED = calendar.getTime();

            val_MIN = val_MIN - 0.5;
            val_MAX = val_MAX + 0.5;

            double val_MED = (val_MAX + val_MIN) / 2;

            StaticLabelsFormatter staticLabelsFormatter = new StaticLabelsFormatter(graph);
            staticLabelsFormatter.setHorizontalLabels(new String[] {FormataDataLabel(data_MIN), FormataDataLabel(data_MED), FormataDataLabel(data_MAX)});
            staticLabelsFormatter.setVerticalLabels(new String[] {df.format(val_MIN), df.format(val_MED), df.format(val_MAX)});

            graph.getGridLabelRenderer().setLabelFormatter(staticLabelsFormatter);

            graph.getViewport().setXAxisBoundsManual(true);
            graph.getViewport().setMinX(data_MIN.getTime());
            graph.getViewport().setMaxX(data_MAX.getTime());
            graph.getViewport().setYAxisBoundsManual(true);
            graph.getViewport().setMinY(val_MIN);
            graph.getViewport().setMaxY(val_MAX);

            graph.getSecondScale().addSeries(series1);
            graph.getSecondScale().setMinY(val_MIN);
            graph.getSecondScale().setMaxY(val_MAX);
			series1.setColor(ContextCompat.getColor(this, R.color.darkred));
            graph.getGridLabelRenderer().setVerticalLabelsSecondScaleColor(ContextCompat.getColor(this, R.color.darkred));
            // The average lines go on the second scale, whose bounds match the primary ones.
            graph.getSecondScale().addSeries(series2);
            graph.getSecondScale().addSeries(series3);
            graph.getGridLabelRenderer().setVerticalLabelsVisible(true);

        }

	}

	/**
	 * Turns a list into points in list order while widening the shared date and value extremes,
	 * then leaves the list's average in val_MED. The dates only ever widen across calls, so a
	 * second call keeps the first call's range.
	 */
	private DataPoint[] generateData(List<Grafico> lista, String serie){
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(data_MIN);

		val_MED = 0;

		DataPoint[] values = new DataPoint[lista.size()];

		for (int i=0; i<=lista.size()-1; i++) {

			Grafico grafico = lista.get(i);

			cal1.setTime(grafico.getData());
			DataPoint v = new DataPoint(cal1.getTime(), grafico.getValor());
			values[i] = v;

			if (!data_MAX.after(cal1.getTime())){
				data_MAX = cal1.getTime();
			}

			if (data_MIN.after(cal1.getTime())){
				data_MIN = grafico.getData();
			}

			if (val_MAX < grafico.getValor()){
				val_MAX = grafico.getValor();
			}

			if (val_MIN > grafico.getValor()){
				val_MIN = grafico.getValor();
			}

			val_MED = val_MED + grafico.getValor();

		}

		// An empty list would give 0.0 / 0 = NaN. Both callers pass at least one point.
		val_MED = val_MED / lista.size();

		return values;
	}

	/**
	 * Day/month without zero padding. For example, 5 March gives "5/3", because Calendar.MONTH is
	 * zero-based.
	 */
	private String FormataDataLabel (Date data){
		Calendar cal = Calendar.getInstance();
		cal.setTime(data);

		return Integer.toString(cal.get(Calendar.DAY_OF_MONTH)) + "/" + Integer.toString(cal.get(Calendar.MONTH) + 1);
	}
}
