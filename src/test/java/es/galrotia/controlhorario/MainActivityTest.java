/*
 * Robolectric tests for MainActivity, the clock-in screen, started through the manifest's launcher
 * intent. They cover the live clock while the screen is resumed, the permission request with code
 * 1 and its result toasts, and the "entra" flag and start time stored on clocking in. They also
 * check the row written to "trabajo" on clocking out and the buttons that open the other screens.
 * fichaYLee overwrites the stored start time between the two clicks, so the duration depends only
 * on the clock-out time. Data stored in one test does not reach another, so counts such as
 * getCount start from an empty table.
 */
package es.galrotia.controlhorario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The activities under test use this application's preferences and database, so the tests read
     * and write the same stores.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the launcher activity that the manifest declares. */
    private ActivityController<MainActivity> lanza() {
        // This also checks the manifest: if MainActivity were not the launcher, the next assertion
        // fails before any test logic runs.
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), lanzador.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, lanzador).setup();
    }

    private MainActivity arranca() {
        return lanza().get();
    }

    private TextView hora(Activity activity) {
        return activity.findViewById(R.id.tvHora);
    }

    @Test
    public void muestraFechaYHoraYRefrescaElRelojMientrasEstaDelante() {
        ActivityController<MainActivity> controlador = lanza();
        MainActivity main = controlador.get();
        // The date uses colons as separators, for example 05:03:2024.
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd:MM:yyyy")),
                ((TextView) main.findViewById(R.id.tvFecha)).getText().toString());
        assertTrue(hora(main).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));

        // Each pass blanks the clock and advances the main looper one second. The time must come
        // back, so an update runs every second while resumed.
        for (int segundo = 0; segundo < 2; segundo++) {
            hora(main).setText("--");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(hora(main).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        }

        // After pause, three seconds pass and the blank stays, so updates stop when the screen is
        // not in front.
        controlador.pause();
        hora(main).setText("--");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("--", hora(main).getText().toString());
    }

    @Test
    public void pidePermisosAlEmpezarYAvisaDelResultado() {
        MainActivity main = arranca();
        ShadowActivity.PermissionsRequest peticion = shadowOf(main).getLastRequestedPermission();
        // Index 1 is fine location, so the request asks for at least two permissions.
        assertEquals(1, peticion.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, peticion.requestedPermissions[1]);

        main.onRequestPermissionsResult(1, peticion.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(main.getString(R.string.PermisoConcedido), ShadowToast.getTextOfLatestToast());
        main.onRequestPermissionsResult(1, peticion.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.PermisoDenegado), ShadowToast.getTextOfLatestToast());
        // Empty results arrays, as after a cancelled request, count as denied.
        main.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(main.getString(R.string.PermisoDenegado), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void conInternetConcedidoNoPidePermisos() {
        // Granting INTERNET alone is enough for the activity to skip the request.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        assertNull(shadowOf(arranca()).getLastRequestedPermission());
    }

    @Test
    public void entrarGuardaEstadoYHoraYSigueTrasReiniciar() {
        MainActivity main = arranca();
        // The minute is read before and after the click because it may change in between. Either
        // value is accepted for the stored start.
        int minutoAntes = main.dameHora()[0] * 60 + main.dameHora()[1];
        main.findViewById(R.id.btnEntra).performClick();
        int minutoDespues = main.dameHora()[0] * 60 + main.dameHora()[1];

        assertTrue(app.getSharedPreferences("estado", Context.MODE_PRIVATE).getBoolean("entra", false));
        SharedPreferences inicio = app.getSharedPreferences("horaInicial", Context.MODE_PRIVATE);
        int guardado = inicio.getInt("hora", -1) * 60 + inicio.getInt("minutos", -1);
        assertTrue(guardado == minutoAntes || guardado == minutoDespues);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(main.getString(R.string.HoraGuardada) + " = "));
        assertFalse(main.findViewById(R.id.btnEntra).isEnabled());
        assertTrue(main.findViewById(R.id.btnSale).isEnabled());

        // A second launch must restore the clocked-in buttons from the stored state, not from the
        // first instance.
        MainActivity otra = arranca();
        assertFalse(otra.findViewById(R.id.btnEntra).isEnabled());
        assertTrue(otra.findViewById(R.id.btnSale).isEnabled());
    }

    /** Clocks in, sets the start to the given time, clocks out and returns the last row stored. */
    private Cursor fichaYLee(MainActivity main, int hora, int minutos) {
        main.findViewById(R.id.btnEntra).performClick();
        // commit writes synchronously, so the clock-out click reads the given start instead of the
        // time of the clock-in click.
        app.getSharedPreferences("horaInicial", Context.MODE_PRIVATE).edit()
                .putInt("hora", hora).putInt("minutos", minutos).commit();
        main.findViewById(R.id.btnSale).performClick();
        // Same database name and version as the activity uses. The newest row is read because rows
        // accumulate within a test.
        Cursor fila = new BaseSQLiteOpenHelper(app, "datos", null, 1).getReadableDatabase()
                .rawQuery("select * from trabajo", null);
        fila.moveToLast();
        return fila;
    }

    /** Minutes since midnight of the row's clock-out time. */
    private static int minutosFin(Cursor fila) {
        // Column 5 is horFin, stored as hour:minute without padding, such as "16:0".
        String[] fin = fila.getString(5).split(":");
        return Integer.parseInt(fin[0]) * 60 + Integer.parseInt(fin[1]);
    }

    @Test
    public void salirGuardaElRegistroConTrabajadorHorasYPosicion() {
        // The worker data is saved first so the row can carry DNI, name and surnames.
        ConfigActivityTest.rellena("Ana", "Pérez Gil", "12345678Z", "Galrotia");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(42.88);
        gps.setLongitude(-8.54);
        // The location is set before launch, so clocking out can read it as the GPS last known
        // fix.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        MainActivity main = arranca();

        Cursor fila = fichaYLee(main, 8, 30);
        assertEquals(1, fila.getCount());
        assertEquals("12345678Z", fila.getString(0));
        assertEquals("Ana", fila.getString(1));
        assertEquals("Pérez Gil", fila.getString(2));
        assertEquals(LocalDate.now().toString(), fila.getString(3));
        assertEquals("8:30", fila.getString(4));
        // 510 is 8:30 in minutes. For a clock-out at 16:0, (960 - 510) / 60 = 7.5 hours. floorMod
        // keeps it positive when the test runs before 8:30.
        assertEquals(Math.floorMod(minutosFin(fila) - 510, 24 * 60) / 60f, fila.getFloat(6), 0.0001);
        assertEquals(-8.54, Double.parseDouble(fila.getString(7)), 0.0);
        assertEquals(42.88, Double.parseDouble(fila.getString(8)), 0.0);

        assertEquals(main.getString(R.string.RegistroGuardado), ShadowToast.getTextOfLatestToast());
        assertTrue(main.findViewById(R.id.btnEntra).isEnabled());
        assertFalse(main.findViewById(R.id.btnSale).isEnabled());
        assertFalse(app.getSharedPreferences("estado", Context.MODE_PRIVATE).getBoolean("entra", true));

        // A night shift: in at 23:59 and out after midnight, so the duration runs over the day change.
        fila = fichaYLee(main, 23, 59);
        // The start 23:59 is one minute before midnight, so the elapsed time is the end minutes
        // plus one, modulo a day. At 0:15 that is 16 / 60 ≈ 0.267 h; at 10:00 it is 601 / 60 ≈
        // 10.017 h.
        assertEquals((minutosFin(fila) + 1) % (24 * 60) / 60f, fila.getFloat(6), 0.0001);
    }

    @Test
    public void sinPermisoOSinUbicacionConocidaLaPosicionEsCero() {
        // The first pass has no location permission. The second has coarse permission but no known
        // fix. Both must store 0 for longitude and latitude, and the row count grows from 1 to 2.
        for (int vez = 1; vez <= 2; vez++) {
            Cursor fila = fichaYLee(arranca(), 8, 30);
            assertEquals(vez, fila.getCount());
            assertEquals(0.0, Double.parseDouble(fila.getString(7)), 0.0);
            assertEquals(0.0, Double.parseDouble(fila.getString(8)), 0.0);
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    @Test
    public void losBotonesAbrenSusPantallas() {
        MainActivity main = arranca();
        // Parallel arrays: each button at index i must open the screen at the same index.
        int[] botones = {R.id.btnConfig, R.id.btnInforme, R.id.btnAyuda};
        Class<?>[] pantallas = {ConfigActivity.class, InformeActivity.class, AyudaActivity.class};
        for (int i = 0; i < botones.length; i++) {
            main.findViewById(botones[i]).performClick();
            Intent abierta = shadowOf(main).getNextStartedActivity();
            assertEquals(pantallas[i].getName(), abierta.getComponent().getClassName());
        }
        // The help screen must show the TextoAyuda resource, and that text must not be empty.
        AyudaActivity ayuda = Robolectric.buildActivity(AyudaActivity.class).setup().get();
        String texto = ((TextView) ayuda.findViewById(R.id.tvAyuda)).getText().toString();
        assertEquals(ayuda.getString(R.string.TextoAyuda), texto);
        assertNotEquals("", texto);
    }
}
