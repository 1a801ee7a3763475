/*
 * Robolectric tests for InformeActivity, the hours report. inserta writes rows straight into table
 * "trabajo" of database "datos" through BaseSQLiteOpenHelper at version 1. pide opens the screen,
 * takes the permission-request intent off the queue, types a date range and presses the report
 * button. The tests read the report from etConsultas and check the share chooser that follows.
 * They check that the report file is written only when its folder already exists. They also check
 * the warnings for an empty date and a stored null duration.
 */
package es.galrotia.controlhorario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class InformeActivityTest {

    /**
     * duracion is a boxed Float so a test can store null, which the report must refuse. All other
     * columns are fixed, so only date and duration vary between rows.
     */
    private void inserta(String fecha, Float duracion) {
        SQLiteDatabase db = new BaseSQLiteOpenHelper(RuntimeEnvironment.getApplication(), "datos", null, 1)
                .getWritableDatabase();
        ContentValues fila = new ContentValues();
        fila.put("dni", "12345678Z");
        fila.put("nombre", "Ana");
        fila.put("apellidos", "Pérez Gil");
        fila.put("fecha", fecha);
        fila.put("horIni", "8:0");
        fila.put("horFin", "16:0");
        fila.put("duracion", duracion);
        fila.put("longitud", "-8.54");
        fila.put("latitud", "42.88");
        db.insert("trabajo", null, fila);
        db.close();
    }

    private InformeActivity pide(String desde, String hasta) {
        InformeActivity informe = Robolectric.buildActivity(InformeActivity.class).setup().get();
        // Popping this intent now means the next getNextStartedActivity call returns the share
        // chooser, or null when nothing was shared.
        shadowOf(informe).getNextStartedActivity(); // the storage permission request
        ((EditText) informe.findViewById(R.id.etFechaInicial)).setText(desde);
        ((EditText) informe.findViewById(R.id.etFechaFinal)).setText(hasta);
        informe.findViewById(R.id.btnInforme).performClick();
        return informe;
    }

    private String consultas(InformeActivity informe) {
        return ((EditText) informe.findViewById(R.id.etConsultas)).getText().toString();
    }

    @Test
    public void listaElIntervaloConSuTotalLoGuardaYLoOfrece() throws Exception {
        // One row a day before and one a day after the range check that both end dates are
        // inclusive. Only 8 + 7.5 = 15.5 hours may be counted.
        inserta("2024-02-29", 5f);
        inserta("2024-03-01", 8f);
        inserta("2024-03-31", 7.5f);
        inserta("2024-04-01", 3f);
        File carpeta = new File(Environment.getExternalStorageDirectory(), "Android/data/es.galrotia.controlhorario");
        File archivo = new File(carpeta, "informe.txt");

        InformeActivity informe = pide("2024-03-01", "2024-03-31");
        String texto = consultas(informe);
        // %s takes each duration as the report prints it: 8f appears as "8" and 7.5f as "7.5", one
        // line per row after its date.
        String fila = " Inicio :8:0 Fin : 16:0 = %s *** Posicion : -8.54 *-* 42.88\n";
        assertEquals("Pérez Gil, Ana\n\n\nInforme total de horas desde 2024-03-01 hasta 2024-03-31\n\n"
                + "\n2024-03-01" + String.format(fila, "8") + "\n2024-03-31" + String.format(fila, "7.5")
                + "Total horas intervalo = 15.5\n", texto);
        // The folder does not exist yet, so the report is shown and no file is written.
        assertFalse(archivo.exists());

        // The chooser wraps an ACTION_SEND of type text/plain whose text is exactly the shown
        // report.
        Intent elige = shadowOf(informe).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, elige.getAction());
        Intent envia = elige.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envia.getAction());
        assertEquals("text/plain", envia.getType());
        assertEquals(texto, envia.getStringExtra(Intent.EXTRA_TEXT));

        // mkdirs returning true proves the folder was absent until now. The second run must then
        // write the same report to informe.txt as UTF-8.
        assertTrue(carpeta.mkdirs());
        informe = pide("2024-03-01", "2024-03-31");
        assertEquals(consultas(informe), new String(Files.readAllBytes(archivo.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void sinRegistrosElTotalEsCero() {
        // With no rows in range the text is only the total line, printed as 0.0. There is no name
        // header because no row supplies one.
        assertEquals("Total horas intervalo = 0.0\n", consultas(pide("2024-03-01", "2024-03-31")));
    }

    @Test
    public void fechaVaciaODuracionInvalidaAvisan() {
        // An empty end date gives RellenarDatos, and no share is started because no report is
        // built.
        InformeActivity informe = pide("2024-03-01", "");
        assertEquals(informe.getString(R.string.RellenarDatos), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(informe).getNextStartedActivity());

        // A row in range with a null duration gives ErrorRellenarDatos, and nothing is shared.
        inserta("2024-03-02", null);
        informe = pide("2024-03-01", "2024-03-31");
        assertEquals(informe.getString(R.string.ErrorRellenarDatos), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(informe).getNextStartedActivity());
    }

    @Test
    public void atrasYVolverLlevanALaPantallaPrincipal() {
        ConfigActivityTest.atrasYVolverLlevanALaPantallaPrincipal(InformeActivity.class);
    }
}
