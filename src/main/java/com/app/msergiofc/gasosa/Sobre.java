/*
 * Shows the app name from resources and the build's version name, with an up arrow in the action
 * bar that closes the screen.
 */
package com.app.msergiofc.gasosa;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * About screen: shows the app's name and its version.
 */
public class Sobre extends AppCompatActivity {

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sobre);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView txtSobreNome = (TextView) findViewById(R.id.txtSobreNome);
        TextView txtSobreVersao = (TextView) findViewById(R.id.txtSobreVersao);

        txtSobreNome.setText(getString(R.string.app_name));
        // The version comes from BuildConfig, which the build generates, so it follows the build
        // settings rather than a string resource; a space joins it to the label.
        txtSobreVersao.setText(getString(R.string.versao) + " " + BuildConfig.VERSION_NAME);
    }
}
