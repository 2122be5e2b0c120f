package com.app.msergiofc.gasosa;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener that calls onShake() when the acceleration beyond gravity passes
 * FORCA_MIN at least MOVIMENTOS_MIN times within JANELA_NS nanoseconds of the first such reading.
 * Times come from the events' own timestamps.
 */
public class ShakeEventListener implements SensorEventListener {

    private static final float FORCA_MIN = 10f;
    private static final int MOVIMENTOS_MIN = 3;
    private static final long JANELA_NS = 500000000L;

    private long inicioMovimento = 0;
    private int movimentos = 0;
    private OnShakeListener mShakeListener;

    public interface OnShakeListener {
        void onShake();
    }

    public void setOnShakeListener(OnShakeListener listener) {
        mShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent se) {
        float x = se.values[0];
        float y = se.values[1];
        float z = se.values[2];
        double aceleracao = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;

        if (aceleracao > FORCA_MIN) {
            // Uma leitura fora da janela comeca uma nova contagem
            if (movimentos == 0 || se.timestamp - inicioMovimento > JANELA_NS) {
                inicioMovimento = se.timestamp;
                movimentos = 0;
            }
            movimentos++;

            if (movimentos >= MOVIMENTOS_MIN) {
                movimentos = 0;
                if (mShakeListener != null) {
                    mShakeListener.onShake();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
