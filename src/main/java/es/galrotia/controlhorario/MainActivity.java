/*
 * Records a worker's clock-in and clock-out. The entry button saves the current hour and minute
 * and an "in" flag in shared preferences. The exit button turns the saved entry time, the exit
 * time, the date, the worker's saved details and a last-known GPS position into one row of the
 * SQLite table trabajo. The saved flag decides, in onCreate and in each onResume, which of the two
 * buttons is enabled, so the state survives restarts. A self-restarting one-second timer keeps the
 * clock text current between onResume and onPause, while other handlers load a banner ad, ask for
 * location permissions and open the configuration, report and help screens.
 */
package es.galrotia.controlhorario;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Mirrors the "entra" flag kept in preferences "estado". It is true while the worker is
     * clocked in, that is, between a press of btnEntra and a press of btnSale.
     */
    Boolean entra;
    private CountDownTimer actualizador;


    /* Para el mensaje */
    private Toast toast;
    /**
     * Serves as both the length and the interval of the clock timer, so the timer finishes once
     * per second and onFinish does the refresh.
     */
    private final int timeInMillis=1000;

    /* Para el gps *****/
    LocationManager locationManager;
    Location loc;
    /**
     * Coordinates written into each record; they stay 0.0 when no location could be read.
     */
    Double latitud=0.0,longitud=0.0;
    /**
     * Both permisos and dameLocalizacion request this whole array under MI_PERMISO_REQUEST.
     */
    private static String[] PERMISOS={Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final int MI_PERMISO_REQUEST=1;


    /**
     * Entry time read back from preferences "horaInicial"; both are 0 when nothing has been saved
     * yet.
     */
    int horaInicial, minutosInicial;
    String nombre, apellidos, empresa, dni;
    int[] fecha, hora;
    TextView tvfecha, tvhora;
    ImageButton btnEntra, btnSale;

    private AdView mAdView;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        permisos();

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        tvfecha = findViewById(R.id.tvFecha);
        tvhora = findViewById(R.id.tvHora);
        btnEntra = findViewById(R.id.btnEntra);
        btnSale = findViewById(R.id.btnSale);

        btnEntra.setOnClickListener(this);
        btnSale.setOnClickListener(this);

        // The date is set once here and is not refreshed by the timer, which only updates the
        // time.
        fecha = dameFecha();
        ponFecha(fecha[0], fecha[1], fecha[2]);

        hora = dameHora();
        // Only the entry button is enabled while clocked out, and only the exit button while
        // clocked in. Both branches reload the saved entry time.
        entra = compruebaEstado();
        if (entra == false) {
            btnEntra.setEnabled(true);
            btnSale.setEnabled(false);
            recuperaHoraInicial();
        } else {
            btnEntra.setEnabled(false);
            btnSale.setEnabled(true);
            recuperaHoraInicial();
        }

        ponHora(hora[0], hora[1], hora[2]);

        // onTick does nothing. onFinish updates the clock and calls start() again, which makes a
        // repeating one-second loop. The loop is started in onResume and cancelled in onPause, not
        // here.
        actualizador = new CountDownTimer(timeInMillis,timeInMillis) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {

                // Actualizar cada segundo
                hora = dameHora();
                ponHora(hora[0], hora[1], hora[2]);

                start();
            }
        };

    }
    /**
     * Reads the last known GPS fix into latitud and longitud only when a location permission is
     * already granted. Otherwise it requests the permissions and leaves the previous values.
     * Anything it throws is caught in onClick, which then uses zeros.
     */
    public void dameLocalizacion() {
        locationManager=(LocationManager) getSystemService(LOCATION_SERVICE);
            if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)!=PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,PERMISOS, MI_PERMISO_REQUEST);
            }else{
                loc= locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                latitud=loc.getLatitude();
                longitud=loc.getLongitude();
            }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked; for both requests that is the first entry of
        // PERMISOS.
        toast=Toast.makeText(this,(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED)?getString(R.string.PermisoConcedido):getString(R.string.PermisoDenegado),Toast.LENGTH_SHORT);
        toast.show();
    }
    private void permisos() {
        // When the first permission is not granted and no rationale is due, all three permissions
        // are requested at once.
        if(ContextCompat.checkSelfPermission(this,Manifest.permission.INTERNET)!=PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.INTERNET)){
            ActivityCompat.requestPermissions(this,PERMISOS,MI_PERMISO_REQUEST);
        }
    }

    public int[] dameFecha() {
        int[] fecha = new int[3];
        Calendar dato = Calendar.getInstance();
        int annio = dato.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so January is 0 and the increment turns it into 1.
        int mes = dato.get(Calendar.MONTH);
        mes++;
        fecha[0] = dato.get(Calendar.DAY_OF_MONTH);
        fecha[1] = mes;
        fecha[2] = annio;
        return fecha;
    }

    public int[] dameHora() {
        int[] hora = new int[3];
        Calendar calendario = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
        calendario.getTime();
        hora[0] = calendario.get(Calendar.HOUR_OF_DAY);
        hora[1] = calendario.get(Calendar.MINUTE);
        hora[2] = calendario.get(Calendar.SECOND);

        return hora;
    }

    /**
     * Day and month are zero-padded to two digits and joined with colons; day 5 and month 3 give
     * "05:03:" followed by the year.
     */
    public void ponFecha(int dia, int mes, int annio) {
        String sdia, smes;
        if (dia < 10)
            sdia = "0" + dia;
        else
            sdia = dia + "";
        if (mes < 10)
            smes = "0" + mes;
        else
            smes = mes + "";

        tvfecha.setText(sdia + ":" + smes + ":" + annio);
    }

    /**
     * Each part is padded to two digits, so 9, 5 and 30 give "09:05:30".
     */
    public void ponHora(int horas, int minutos, int segundos) {
        String shoras, sminutos, ssegundos;

        if (horas < 10)
            shoras = "0" + horas;
        else
            shoras = horas + "";
        if (minutos < 10)
            sminutos = "0" + minutos;
        else
            sminutos = minutos + "";
        if (segundos < 10)
            ssegundos = "0" + segundos;
        else
            ssegundos = segundos + "";
        tvhora.setText(shoras + ":" + sminutos + ":" + ssegundos);
    }


    public void mensaje(Context ct, String cadena) {
        Toast toast = Toast.makeText(ct, cadena, Toast.LENGTH_LONG);
        toast.show();
    }

    public Boolean compruebaEstado() {

        // Defaults to false, so a first run starts clocked out.
        SharedPreferences preferencias = getSharedPreferences("estado", Context.MODE_PRIVATE);
        Boolean valor = preferencias.getBoolean("entra", false);
        return valor;
    }

    /**
     * Only hour and minute are kept and seconds are dropped, matching the minute arithmetic in
     * guardaDatos. The toast is shown before commit writes the values.
     */
    public void guardaHoraInicial() {

        int[] horaact = dameHora();
        SharedPreferences prefe = getSharedPreferences("horaInicial", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefe.edit();
        editor.putInt("hora", horaact[0]);
        editor.putInt("minutos", horaact[1]);
        mensaje(this, getString(R.string.HoraGuardada) + " = " + horaact[0] + " " + horaact[1]);
        editor.commit();

    }

    public void recuperaHoraInicial() {
        SharedPreferences prefe = getSharedPreferences("horaInicial", Context.MODE_PRIVATE);
        this.horaInicial = prefe.getInt("hora", 0);
        this.minutosInicial = prefe.getInt("minutos", 0);
    }

    /**
     * A missing field comes back as an empty string rather than null.
     */
    private void recuperaTrabajador() {
        SharedPreferences prefe = getSharedPreferences("trabajador", Context.MODE_PRIVATE);
        this.nombre = prefe.getString("nombre", "");
        this.apellidos = prefe.getString("apellidos", "");
        this.dni = prefe.getString("dni", "");
        this.empresa = prefe.getString("empresa", "");

    }


    public void guardaEstado(Boolean estado) {
        SharedPreferences pref = getSharedPreferences("estado", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("entra", estado);
        // commit writes synchronously, so a following compruebaEstado already reads the new value.
        editor.commit();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the self-restarting loop while the screen is hidden; onResume starts it again.
        if (actualizador != null) {
            actualizador.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads the saved state each time the screen returns, so the buttons match it.
        entra = compruebaEstado();
        if (entra == false) {
            btnEntra.setEnabled(true);
            btnSale.setEnabled(false);
            recuperaHoraInicial();
        } else {
            btnEntra.setEnabled(false);
            btnSale.setEnabled(true);
            recuperaHoraInicial();
        }
        if (actualizador != null) {
            actualizador.start();

        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btnEntra:
                // The flag is saved before the entry time, and a later exit needs both, even after
                // a restart.
                entra = true;
                guardaEstado(entra);
                guardaHoraInicial();
                btnEntra.setEnabled(false);
                btnSale.setEnabled(true);

                break;

            case R.id.btnSale:
                // guardaEstado runs in finally, so the worker is marked out even when reading the
                // location fails.
                entra = false;
                try{
                    dameLocalizacion();
                }catch(Exception e){
                    latitud=0.0;
                    longitud=0.0;
                }finally {
                    guardaEstado(entra);
                }

            // A failure while storing the record only shows an error toast; the buttons are reset
            // either way.
            try{
                guardaDatos();
            }catch(Exception e){

                Toast.makeText(this, getString(R.string.Error), Toast.LENGTH_LONG).show();
            }

                btnEntra.setEnabled(true);
                btnSale.setEnabled(false);
                break;
        }
    }

    public void guardaDatos() {
        int[] horaactual;
        // Reloads the entry time from preferences instead of relying on the fields, which may hold
        // values from an earlier load.
        recuperaHoraInicial();
        horaactual = dameHora();
        float minhoraini = horaInicial * 60 + minutosInicial;
        float minhorafinal = horaactual[0] * 60 + horaactual[1];
        // Duration is in hours, built from hour and minute only; seconds are dropped. Example:
        // start 8:30 (510 min), end 17:15 (1035 min), so (1035 - 510) / 60 = 8.75. An end before
        // the start is taken as the next day, as on a night shift.
        if (minhorafinal < minhoraini) {
            minhorafinal += 24 * 60;
        }
        float duracion = (minhorafinal - minhoraini) / 60;

        // latitud and longitud are boxed Double values, hence the null check.
        if (latitud == null || longitud == null) {
            latitud = 0.0;
            longitud = 0.0;
        }

        BaseSQLiteOpenHelper admin = new BaseSQLiteOpenHelper(this,
                "datos", null, 1);
        SQLiteDatabase bd = admin.getWritableDatabase();
        recuperaTrabajador();

        int[] fecha;
        // The date is taken at exit time, so a night shift is filed under the day it ends.
        fecha = dameFecha();

        String dia, mes;
        if (fecha[0] < 10) {
            dia = "0" + fecha[0];
        } else {
            dia = fecha[0] + "";
        }
        if (fecha[1] < 10) {
            mes = "0" + fecha[1];
        } else {
            mes = fecha[1] + "";
        }
        // With day and month padded, the stored text has the form year-MM-DD.
        int annio = fecha[2];

        // Times are stored without padding, so 8 hours and 5 minutes become "8:5".
        String horini = horaInicial + ":" + minutosInicial;
        String horafin = horaactual[0] + ":" + horaactual[1];


        ContentValues registro = new ContentValues();
        registro.put("dni", dni);
        registro.put("nombre", nombre);
        registro.put("apellidos", apellidos);
        registro.put("fecha", annio + "-" + mes + "-" + dia);
        registro.put("horIni", horini);
        registro.put("horFin", horafin);
        registro.put("duracion", duracion);
        registro.put("longitud", longitud);
        registro.put("latitud", latitud);

        bd.insert("trabajo", null, registro);
        bd.close();
        Toast.makeText(this, getString(R.string.RegistroGuardado), Toast.LENGTH_LONG).show();
    }

    public void consulta() {

        BaseSQLiteOpenHelper admin = new BaseSQLiteOpenHelper(this,"datos", null, 1);
        SQLiteDatabase bd = admin.getWritableDatabase();
        Cursor fila = bd.rawQuery(
                "select * from trabajo", null);
        if (fila.moveToFirst()) {
            do {
                fila.getString(1);
                fila.getString(2);
                fila.getString(3);
                fila.getString(6);

            } while (fila.moveToNext());
        }
        bd.close();

    }



    /**
     * config, informe and ayuda take a View so the layout can call them by name; this class does
     * not wire them to any view itself.
     */
    public void config(View v) {

        Intent intent = new Intent();
        intent.setClass(this, ConfigActivity.class);
        startActivity(intent);
    }
    public void informe(View vista){
        Intent intent=new Intent();
        intent.setClass(this,InformeActivity.class);
        startActivity(intent);
    }
    public void ayuda(View vista){
        Intent intent=new Intent();
        intent.setClass(this,AyudaActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed(){
        // Closes this screen directly when back is pressed.
        this.finish();
    }
}
