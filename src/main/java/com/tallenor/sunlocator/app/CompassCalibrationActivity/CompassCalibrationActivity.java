/*
 * Shows a live compass heading, roll and pitch so the user can check the phone's orientation
 * readings. onCreate picks an orientation source, preferring the rotation vector sensor and
 * falling back to the accelerometer-based one; if neither can be built it shows a toast and
 * finishes. onResume and onPause start and stop that sensor. Each orientation callback converts
 * the angles to degrees, shifts the heading by the current screen rotation and hands the result to
 * CompassCalibrationView, which repaints.
 */
package com.tallenor.sunlocator.app.CompassCalibrationActivity;

import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tallenor.sunlocator.app.sensor.AccelerometerSensor;
import com.tallenor.sunlocator.app.sensor.OrientationListener;
import com.tallenor.sunlocator.app.sensor.OrientationSensor;
import com.tallenor.sunlocator.app.sensor.RotationVectorSensor;
import com.tallenor.sunlocator.lite.R;

public class CompassCalibrationActivity extends AppCompatActivity implements OrientationListener {

   private OrientationSensor sensor;

   @Override
   public void onOrientationChanged() {
      // The rotation is read on every callback, so turning the screen takes effect with the next
      // sensor reading.
      int rotation = display.getRotation();
      float[] values = new float[3];
      // Fills values with azimuth, pitch and roll in radians, in that index order, as the
      // conversions below use them.
      sensor.getOrientation(values, SensorManager.AXIS_X, SensorManager.AXIS_Y);

      //get the rotation angles and convert it to degrees
      float azimuth = (float) Math.toDegrees(values[0]);
      // Pitch changes sign before display.
      float pitch = -1 * (float) Math.toDegrees(values[1]);
      float roll = (float) Math.toDegrees(values[2]);
      // Adds the screen rotation to the heading; for example, in ROTATION_270 a reading of 30°
      // becomes -60°.
      switch (rotation) {
         case Surface.ROTATION_90:
            azimuth = azimuth + 90;
            break;
         case Surface.ROTATION_180:
            azimuth = azimuth + 180;
            break;
         case Surface.ROTATION_270:
            azimuth = azimuth - 90;
            break;
         default:
         case Surface.ROTATION_0:
            break;
      }
      // Brings a negative heading into range; for example, -60 becomes 300.
      if (azimuth < 0) {
         azimuth = 360 + azimuth;
      }
      calibrationView.setOrientation(azimuth, roll, pitch);
   }

   private CompassCalibrationView calibrationView;
   Display display;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_compass_calibration);

      Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);

      getSupportActionBar().setDisplayHomeAsUpEnabled(true);

      // If the rotation vector constructor throws SensorUnavailableException, the accelerometer
      // sensor is tried, and if that throws too, a toast is shown and the activity finishes.
      try {
         sensor = new RotationVectorSensor((SensorManager) getSystemService(SENSOR_SERVICE),this);
      } catch (OrientationSensor.SensorUnavailableException e) {
         try {
            sensor = new AccelerometerSensor((SensorManager) getSystemService(SENSOR_SERVICE),this);
         } catch (OrientationSensor.AccelerometerUnavailableException e1) {
            Toast.makeText(getApplicationContext(), getString(R.string.CameraCannotAccessCompass), Toast.LENGTH_LONG).show();
            finish();
         }
      }
      WindowManager w = getWindowManager();
      // Used only in onOrientationChanged to read the current screen rotation.
      display = w.getDefaultDisplay();
      calibrationView = (CompassCalibrationView) findViewById(R.id.compasscalibrationview);
   }

   @Override
   protected void onPause() {
      super.onPause();
      // Stops sensor callbacks while paused; onResume starts them again.
      sensor.stop();
   }

   @Override
   protected void onResume() {
      super.onResume();
      sensor.start();
   }
}
