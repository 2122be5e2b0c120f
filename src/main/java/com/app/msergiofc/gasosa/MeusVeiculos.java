/*
 * Shows the stored vehicles from VeiculoDAO in a RecyclerView and routes add, edit, delete, import
 * and help actions from the action bar menu and two floating buttons. strVeiculo and strPercentual
 * carry the marca and percentage of the selected vehicle between calls. They are filled from the
 * adapter's selection or from a result Intent, and MontarListaVeiculos uses strVeiculo to reselect
 * and scroll to that vehicle after rebuilding the list. Adding opens CadastroVeiculo, while
 * editing and deleting are handed to AdapterVeiculo. Each screen started from here uses request
 * code 1, and its result comes back through onActivityResult.
 */
package com.app.msergiofc.gasosa;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class MeusVeiculos extends AppCompatActivity {

    private RecyclerView recyclerView;
    private CoordinatorLayout coordinatorMain;
    private FirebaseAnalytics fbAnalytics;
    /**
     * alertTIT holds the message of the last help dialog shown; strVeiculo is also sent to
     * CadastroVeiculo as EXTRA_MARCA when adding.
     */
    private String strVeiculo, strPercentual, alertTIT;
    private AdapterVeiculo adapter;
    private LinearLayoutManager layoutRecycler;
    /**
     * Kept in a field so onDestroy can dismiss a help dialog that is still showing when the
     * activity ends.
     */
    private AlertDialog alerta;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.cadastro_veiculo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both strings are reset and refilled only when the adapter has a selection, so an action
        // taken with nothing selected passes an empty marca to CadastroVeiculo.
        strVeiculo = "";
        strPercentual = "";
        Veiculo veicolo_sv = adapter.getVeiculoSel();
        if (adapter.getPosicaoSel() != RecyclerView.NO_POSITION) {
            strVeiculo = veicolo_sv.getMarca();
            strPercentual = veicolo_sv.getPercrendToSTR();
        }
        switch (item.getItemId()) { // Pega o id do item selecionado
            case R.id.action_novo:
                ManutencaoVeiculo("I");
                break;
            case R.id.action_editar:
                ManutencaoVeiculo("A");
                break;
            case R.id.action_excluir:
                ManutencaoVeiculo("E");
                break;
            case R.id.action_importar:
                ChamaImportarImetro();
                break;
            case R.id.action_help:
                Help(getResources().getString(R.string.help2));
                break;
            // The up arrow closes this screen; as the last case it needs no break.
            case android.R.id.home:
                finish();
        }

        // The superclass result is returned for every item, whether or not a case above handled
        // it.
        return super.onOptionsItemSelected(item);
    }

    //Recebe o resultado das telas chamadas com startActivityForResult
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Neither requestCode nor resultCode is checked: any result carrying both extras is
        // handled, and a result without them leaves the list unchanged.
        if (data != null) {
            if (data.hasExtra("EXTRA_VAL_MARCA") && data.hasExtra("EXTRA_VAL_PERCENTUAL")) {
                // A returned marca equal to "XXXXX" starts the import flow again instead of
                // reloading the list.
                if (data.getExtras().getString("EXTRA_VAL_MARCA").equals("XXXXX")) {
                    ChamaImportarImetro();
                } else {
                    strVeiculo = data.getExtras().getString("EXTRA_VAL_MARCA");
                    strPercentual = data.getExtras().getString("EXTRA_VAL_PERCENTUAL");
                    // Rebuilding with the returned marca selects that vehicle and scrolls to it.
                    MontarListaVeiculos();
                }
            }
        }
    }


    protected void onResume() {

        super.onResume();

        strVeiculo = "";
        strPercentual = "";
        // adapter is assigned in onCreate, which runs before the first onResume, so it is set
        // here.
        Veiculo veicolo_sv = adapter.getVeiculoSel();

        // A vehicle selected before leaving is read again from the database. A found record
        // replaces the list item and refills both strings, while a null result removes the item,
        // scrolls to the top and leaves the strings empty.
        if (adapter.getPosicaoSel() != RecyclerView.NO_POSITION) {
            VeiculoDAO dao = VeiculoDAO.getInstance(this);
            Veiculo veiculo_resp = dao.recuperarMarca(veicolo_sv);
            if (veiculo_resp != null) {
                adapter.updateItem(adapter.getPosicaoSel(), veiculo_resp);
                strVeiculo = veiculo_resp.getMarca();
                strPercentual = veiculo_resp.getPercrendToSTR();
            } else {
                adapter.removeItem(adapter.getPosicaoSel());
                layoutRecycler.scrollToPosition(0);
            }

            recyclerView.setAdapter(adapter);
        }

        // The list is always rebuilt from the database, passing strVeiculo so the refreshed
        // vehicle stays selected.
        MontarListaVeiculos();

    }


    @Override
    protected void onDestroy() {
        // Dismissing first keeps a showing help dialog from outliving the activity's window.
        if (alerta != null) alerta.dismiss();
        super.onDestroy();
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_meus_veiculos);

        recyclerView = findViewById(R.id.recyclerVeiculos);
        coordinatorMain = findViewById(R.id.coordinatorMain);
        fbAnalytics = FirebaseAnalytics.getInstance(this);

        Bundle bundle = new Bundle();
        bundle.putString("Tipo", "TELA");
        fbAnalytics.logEvent("Veic_Tela", bundle);

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // strVeiculo is still null here, since nothing before this call assigns it.
        MontarListaVeiculos();

        final FloatingActionButton fabNovo = findViewById(R.id.fabNovo);
        fabNovo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ManutencaoVeiculo("I");
            }

        });


        final FloatingActionButton fabImportar = findViewById(R.id.fabImportar);
        fabImportar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ChamaImportarImetro();
            }

        });


    }

    private void MontarListaVeiculos() {

        // Each call creates a new adapter and layout manager and replaces those held in the
        // fields, so the selection comes only from setPosicaoMarca(strVeiculo).
        adapter = new AdapterVeiculo(this);
        adapter.setTelaCadastro(true);
        adapter.setItems(listarVeiculos());
        layoutRecycler = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        adapter.setPosicaoMarca(strVeiculo);
        // The scroll is requested before the layout manager is attached, so the first layout
        // starts at the selected row.
        layoutRecycler.scrollToPosition(adapter.getPosicaoSel());

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutRecycler);


    }


    // Inclui (I), exclui (E) ou altera (demais) o veículo selecionado
    private void ManutencaoVeiculo(String operacao) {

        // "I" also logs Veic_Incluir and hands the currently selected marca to CadastroVeiculo.
        switch (operacao) {

            case "I":

                Bundle bundle1 = new Bundle();
                bundle1.putString("Tipo", "TELA");
                fbAnalytics.logEvent("Veic_Incluir", bundle1);

                Intent intent = new Intent(this, CadastroVeiculo.class);
                intent.putExtra("EXTRA_OPERACAO", operacao);
                intent.putExtra("EXTRA_MARCA", strVeiculo);
                // This uses the same request code 1 as the import screens, so onActivityResult
                // cannot tell them apart.
                startActivityForResult(intent, 1);

                break;
            case "E":
                adapter.DeletaVeiculo();
                break;
            default:
                adapter.AlteraVeiculo();
                break;
        }
    }


    private void Help(String l_alerta) {

        Bundle bundle3 = new Bundle();
        bundle3.putString("Tipo", "TELA");
        fbAnalytics.logEvent("Veic_Help", bundle3);

        // The field is overwritten on each call and holds only the latest message.
        alertTIT = l_alerta;
        AlertDialog.Builder builder = new AlertDialog.Builder(
                MeusVeiculos.this);

        builder.setTitle(R.string.help_titulo);
        builder.setMessage(alertTIT);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                });
        // The OK listener is empty because an AlertDialog button already dismisses the dialog when
        // pressed.
        alerta = builder.create();
        alerta.show();

    }


    private List<Veiculo> listarVeiculos() {
        VeiculoDAO dao = VeiculoDAO.getInstance(this);
        return dao.recuperarTodos();
    }

    /**
     * Its single View parameter matches the signature Android requires for an onClick handler
     * named in a layout.
     */
    public void ImportarImetro(View view) {
        ChamaImportarImetro();
    }

    private void ChamaImportarImetro() {

        Bundle bundle2 = new Bundle();
        bundle2.putString("Tipo", "TELA");
        fbAnalytics.logEvent("Veic_Bot_Imp_Imetro", bundle2);

        ImetroDAO dao1 = ImetroDAO.getInstance(this);
        // The base is loaded through CarregaArquivo while fewer than ImetroDAO.QTD_MAX rows are
        // stored; at QTD_MAX rows or more, ImportaVeiculo opens instead.
        int qtd_reg = dao1.recuperarQTD();

        //Importar a base do Imetro ?
        if (ImetroDAO.QTD_MAX > qtd_reg) {
            Intent intent = new Intent(this, CarregaArquivo.class);
            startActivityForResult(intent, 1);

        } else {
            Intent intent = new Intent(this, ImportaVeiculo.class);
            startActivityForResult(intent, 1);

        }

    }
}
