/*
 * Receives accelerometer and magnetic field events and keeps the newest three values of each,
 * which callers read back through the getters. ActivarSensores must run before any reading
 * arrives; until then the getters return the initial arrays.
 */
package com.prirorix.mobile.orientacion;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Keeps the latest accelerometer and magnetic field readings for the compass. Both stay at zero
 * until their sensor gives a reading, so all-zero magnetic values mean no compass.
 */
public class Orientacion implements SensorEventListener {

    private float[] valoresAcelerometro = new float[3];
    private float[] valoresMagneticos = new float[3];

    /** Registers listener for the accelerometer and the magnetic field sensor of sensorManager. */
    public void ActivarSensores(SensorManager sensorManager, Orientacion listener) {
        // Both sensors report at the same UI rate to whatever listener is passed in, which need
        // not be this instance.
        sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The system reuses the event, so its values are copied.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            valoresAcelerometro = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            valoresMagneticos = event.values.clone();
        }
    }

    /**
     * Accuracy changes are ignored, so a reading is kept whatever its accuracy.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Each reading assigns a new array rather than writing into the old one, so an array returned
     * earlier keeps the values it had.
     */
    public float[] getValoresAcelerometro() {
        return valoresAcelerometro;
    }

    public float[] getValoresMagneticos() {
        return valoresMagneticos;
    }
}
