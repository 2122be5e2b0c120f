/*
 * Builds a one-entry list from string resources and shows it through MeuAdapter with the
 * platform's two-line row layout. A tap first tells the adapter which row to mark, then opens
 * GastoPercorrer when the row is the first. The up arrow in the action bar closes the screen.
 */
package com.app.msergiofc.gasosa;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Other tools screen: a list whose entry opens GastoPercorrer. The picked row stays highlighted.
 */
public class Outros extends AppCompatActivity {

    private MeuAdapter adapter;

    /**
     * Finishes on the up arrow but still hands the item to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outros);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // monta a lista de opcoes
        List<Map<String, String>> itens = new ArrayList<Map<String, String>>();
        // Each row is a map whose titulo and descricao keys match the from-keys given to the
        // adapter.
        Map<String, String> item = new HashMap<String, String>();
        item.put("titulo", getString(R.string.gasto_percorrer));
        item.put("descricao", getString(R.string.gasto_percorrer_desc));
        itens.add(item);

        ListView listOutros = (ListView) findViewById(R.id.listOutros);
        // From-keys and view ids pair by index: titulo fills text1 and descricao fills text2.
        adapter = new MeuAdapter(this, itens, android.R.layout.simple_list_item_2,
                new String[]{"titulo", "descricao"}, new int[]{android.R.id.text1, android.R.id.text2});
        listOutros.setAdapter(adapter);

        listOutros.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marked before the position check, so a tapped row is highlighted even when it
                // opens nothing.
                adapter.select(position);
                // Position 0 is the trip cost screen
                if (position == 0) {
                    Intent intent = new Intent(Outros.this, GastoPercorrer.class);
                    startActivity(intent);
                }
            }
        });
    }
}
