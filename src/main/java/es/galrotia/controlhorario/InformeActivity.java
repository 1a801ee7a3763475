/*
 * Builds a work-hours report for a date range typed by the user. dameInforme checks that both
 * dates are filled, then consulta reads the matching trabajo rows from the "datos" database, adds
 * one line per session and sums the durations, shows the text in etConsultas, writes it to
 * informe.txt on external storage and offers it to a share chooser. Any exception that escapes
 * consulta becomes an error toast in dameInforme. leeArchivo reads the first line of that same
 * file back into the screen.
 */
package es.galrotia.controlhorario;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class InformeActivity extends AppCompatActivity {
    EditText etConsultas;
    EditText etFechaInicial;
    EditText etFechaFinal;
    String texto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informe);
        // Permisos android
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The permission request is asynchronous, so onCreate goes on without waiting; if the
            // write is refused later, creaArchivo catches the exception and the report is still
            // shown and shared.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1000);
        }
        etConsultas = findViewById(R.id.etConsultas);
        etFechaInicial = findViewById(R.id.etFechaInicial);
        etFechaFinal = findViewById(R.id.etFechaFinal);
    }

    public void consulta() {
        // Version 1 means the helper's onCreate creates the trabajo table the first time the
        // "datos" file is opened.
        BaseSQLiteOpenHelper adminSQL = new BaseSQLiteOpenHelper(this, "datos", null, 1);
        SQLiteDatabase db = adminSQL.getWritableDatabase();
        String fecha[];
        String horIni[];
        String horFin[];
        String horas[];
        String dni, nombre, apellidos, duracion, longitud, latitud;
        String informe = "";
        float horasTotales = 0;
        String desde = etFechaInicial.getText().toString();
        String hasta = etFechaFinal.getText().toString();
        // fecha is text, so BETWEEN compares strings with both bounds included, and a row matches
        // only when the stored and typed dates use a format that sorts correctly as text.
        String sql = "SELECT * FROM trabajo WHERE fecha Between ? AND ?";
        Cursor fila = db.rawQuery(sql, new String[]{desde, hasta});
        // With no matching rows the header is skipped and the report holds only the total line,
        // showing 0.0.
        if (fila.moveToFirst() == true) {
            // Name and DNI come from the first row only, and the header assumes every row belongs
            // to the same worker.
            dni = fila.getString(0);
            nombre = fila.getString(1);
            apellidos = fila.getString(2);
            informe += apellidos + ", " + nombre + "\n\n\n";
            informe += "Informe total de horas desde " + desde + " hasta " + hasta + "\n\n";
            do {
                // Each array wraps one column value, so the inner loop below runs exactly once per
                // row.
                fecha = new String[]{fila.getString(3)};
                horIni = new String[]{fila.getString(4)};
                horFin = new String[]{fila.getString(5)};
                horas = new String[]{fila.getString(6)};
                longitud = fila.getString(7);
                latitud = fila.getString(8);
                Toast.makeText(this, dni + " " + nombre + " " + apellidos + " " + fecha[0] + " " + horas[0], Toast.LENGTH_LONG).show();
                for (int i = 0; i < fecha.length; i++) {
                    informe += "\n" + fecha[i] + " Inicio :" + horIni[i] + " Fin : " + horFin[i] + " = " + horas[i] + " *** Posicion : " + longitud + " *-* " + latitud + "\n";
                    // parseFloat throws on a null or non-numeric duracion. The cursor and the
                    // database are closed, then dameInforme catches that and shows the error
                    // toast, so no report is produced.
                    try {
                        horasTotales += Float.parseFloat(horas[i]);
                    } catch (RuntimeException e) {
                        fila.close();
                        db.close();
                        throw e;
                    }
                }
            } while (fila.moveToNext() == true);
        }

        // The total is a float sum, so durations 7.5 and 0.25 give "Total horas intervalo = 7.75".
        informe += "Total horas intervalo = " + horasTotales + "\n";
        etConsultas.setText(informe);
        // Making the field non-focusable keeps the generated report from being edited.
        etConsultas.setFocusable(false);
        // The file is written before the chooser opens, and a failed write only prints a stack
        // trace, so sharing still happens.
        creaArchivo(informe);
        enviaArchivo(informe);
        fila.close();
        db.close();
    }

    public void creaArchivo(String texto) {
        try {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/es.galrotia.controlhorario/", "informe.txt");
            OutputStreamWriter ficheroprivado = new OutputStreamWriter(new FileOutputStream(file));
            ficheroprivado.write(texto);
            ficheroprivado.close(); //Nos aseguramos de cerrar el archivo ;)
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The report text itself goes into EXTRA_TEXT, not the file; with a null title createChooser
     * uses the system default heading.
     */
    public void enviaArchivo(String texto) {
        Intent enviaEmail = new Intent();
        enviaEmail.setAction(Intent.ACTION_SEND);
        enviaEmail.putExtra(Intent.EXTRA_TEXT, texto);
        enviaEmail.setType("text/plain");
        startActivity(Intent.createChooser(enviaEmail, null));
    }

    /**
     * Only the first line is read, which for a report with rows is the worker's "surnames, name"
     * header.
     */
    public void leeArchivo() {
        try {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/es.galrotia.controlhorario/", "informe.txt");
            BufferedReader fichero = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

            String linea;
            linea = fichero.readLine();
            Toast.makeText(this, linea, Toast.LENGTH_LONG).show();
            fichero.close(); //Nos aseguramos de cerrar el archivo ;)
            etConsultas.setText(linea);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dameInforme(View view) {
        if (compruebaCampos()) {
            try {
                consulta();
            } catch (Exception e) {
                // This catches the exception rethrown from the duration parse and any other
                // failure in the query, file or share steps.
                Toast.makeText(this, getString(R.string.ErrorRellenarDatos), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.RellenarDatos), Toast.LENGTH_LONG).show();
        }
    }

    public boolean compruebaCampos() {
        boolean comprueba = false;
        // Only checks that the fields are non-empty; the date format is not validated, so a wrong
        // format yields an empty report rather than this toast.
        if ((!etFechaInicial.getText().toString().equals("")) & (!etFechaFinal.getText().toString().equals(""))) {
            comprueba = true;
        }
        return comprueba;
    }

    @Override
    public void onBackPressed() {
        Intent activity = new Intent(this, MainActivity.class);
        startActivity(activity);
        finish();
    }

    public void atras(View view) {
        onBackPressed();
    }
}
