/*
 * Robolectric tests for the worker-data screen, ConfigActivity. The helper rellena builds the
 * screen, types into the four fields and presses save. The tests then check the toast shown and
 * what a new instance reads back. They also check that leaving name, surnames or DNI empty keeps
 * the "trabajador" preferences file empty. Both static helpers are also called from
 * InformeActivityTest and MainActivityTest, so a change to their steps changes those tests too.
 */
package es.galrotia.controlhorario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

    /**
     * Static so MainActivityTest can store the worker before clocking out. The activity is
     * returned so callers can resolve string resources and compare them with the latest toast.
     */
    static ConfigActivity rellena(String nombre, String apellidos, String dni, String empresa) {
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        ((EditText) config.findViewById(R.id.etNombre)).setText(nombre);
        ((EditText) config.findViewById(R.id.etApellidos)).setText(apellidos);
        ((EditText) config.findViewById(R.id.etDni)).setText(dni);
        ((EditText) config.findViewById(R.id.etEmpresa)).setText(empresa);
        // Only the click saves. Every field must be set before it, or the empty ones are what gets
        // checked.
        config.findViewById(R.id.btnGrabar).performClick();
        return config;
    }

    private String texto(ConfigActivity config, int id) {
        return ((EditText) config.findViewById(id)).getText().toString();
    }

    @Test
    public void grabaLosDatosYLosMuestraAlVolver() {
        // The company is left empty on purpose: the test still expects the success toast, so
        // company is optional.
        ConfigActivity config = rellena("Ana", "Pérez Gil", "12345678Z", "");
        assertEquals(config.getString(R.string.DatosGuardados), ShadowToast.getTextOfLatestToast());

        // A new instance has no view state of its own, so matching fields prove the values came
        // from storage.
        ConfigActivity otra = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        assertEquals("Ana", texto(otra, R.id.etNombre));
        assertEquals("Pérez Gil", texto(otra, R.id.etApellidos));
        assertEquals("12345678Z", texto(otra, R.id.etDni));
        assertEquals("", texto(otra, R.id.etEmpresa));
    }

    @Test
    public void faltaNombreApellidosODniNoGraba() {
        // Each case blanks exactly one of the three required fields while company is filled. A
        // warning therefore comes from that field alone.
        String[][] casos = {{"", "Gil", "1Z"}, {"Ana", "", "1Z"}, {"Ana", "Gil", ""}};
        for (String[] caso : casos) {
            ConfigActivity config = rellena(caso[0], caso[1], caso[2], "Galrotia");
            assertEquals(config.getString(R.string.RellenarDatos), ShadowToast.getTextOfLatestToast());
        }
        // After all three rejected saves, the "trabajador" file must hold no keys at all, not even
        // partly written ones.
        assertTrue(RuntimeEnvironment.getApplication()
                .getSharedPreferences("trabajador", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    /** atras and Back of a screen each open MainActivity and finish that screen. */
    static void atrasYVolverLlevanALaPantallaPrincipal(Class<? extends Activity> pantalla) {
        // Runs twice on a new activity each time: true presses the on-screen button, false uses
        // the system Back.
        for (boolean atras : new boolean[]{true, false}) {
            Activity activity = Robolectric.buildActivity(pantalla).setup().get();
            if (atras) activity.findViewById(R.id.btnAtras).performClick();
            else activity.onBackPressed();
            // If nothing was started this is null, and the next line fails with a
            // NullPointerException instead of an assertion message.
            Intent abierta = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), abierta.getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void atrasYVolverLlevanALaPantallaPrincipal() {
        atrasYVolverLlevanALaPantallaPrincipal(ConfigActivity.class);
    }
}
