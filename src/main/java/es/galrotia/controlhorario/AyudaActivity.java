package es.galrotia.controlhorario;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the help text, which tells how the app is used.
 */
public class AyudaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ayuda);
    }
}
