/*
 * Fades in the splash image and then opens Main2Activity. A Timer fires every 10 ms on its own
 * thread and posts each step to the UI thread, where intAlpha grows by 5 until it passes 253. The
 * step that sees this cancels the timer and starts the main screen; onDestroy cancels the timer if
 * the screen closes first.
 */
package com.app.msergiofc.gasosa;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

public class Splash extends AppCompatActivity {

    private ImageView imaSplash;
    int intAlpha;

    Timer timer;
    MyTimerTaskPiscar  myTimerTaskPiscar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        imaSplash  = (ImageView) findViewById(R.id.imaSplash);
        intAlpha = 0;

        timer = new Timer();
        myTimerTaskPiscar = new MyTimerTaskPiscar();
        timer.schedule(myTimerTaskPiscar, 10, 10);
    }

    @Override
    protected void onDestroy() {
        // Left before the fade ends: the main screen is not opened.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }


    public void IniciaApp(){
        Intent intencao = new Intent(this, Main2Activity.class);
        startActivity(intencao);
        finish();
    }


    class MyTimerTaskPiscar extends TimerTask {
        public void run() {

            runOnUiThread(new Runnable() {

                public void run() {
                    // Alpha runs 0, 5, ... 255, which is 51 steps of about 10 ms each, so the tick
                    // after 255 ends the fade. Checking the timer for null lets only one queued
                    // step start the app.
                    if (intAlpha > 253) {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                            IniciaApp();
                        }
                    } else {
                        intAlpha += 5;
                        imaSplash.setAlpha(intAlpha);
                    }
                }
            });
        }
    }
}
