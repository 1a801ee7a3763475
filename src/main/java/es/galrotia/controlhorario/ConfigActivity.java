/*
 * Lets the worker edit their name, surnames, ID and company, kept in the private "trabajador"
 * SharedPreferences file. onCreate binds the four fields and fills them with the stored values.
 * grabar saves only after validation passes. Back navigation always reopens MainActivity.
 */
package es.galrotia.controlhorario;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class ConfigActivity extends AppCompatActivity {
    EditText etNombre;
    EditText etApellidos;
    EditText etDni;
    EditText etEmpresa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        etNombre = findViewById(R.id.etNombre);
        etApellidos = findViewById(R.id.etApellidos);
        etDni = findViewById(R.id.etDni);
        etEmpresa = findViewById(R.id.etEmpresa);
        recuperaDatos();
    }

    /**
     * A missing key yields an empty string, so the fields start blank on first use.
     */
    private void recuperaDatos() {
        SharedPreferences miPreferencia=getSharedPreferences("trabajador", Context.MODE_PRIVATE) ;
        etNombre.setText( miPreferencia.getString("nombre", ""));
        etApellidos.setText( miPreferencia.getString("apellidos", ""));
        etDni.setText( miPreferencia.getString("dni", ""));
        etEmpresa.setText( miPreferencia.getString("empresa", ""));
    }

    /**
     * Takes a View so it can act as a click handler; on failed validation nothing is written and a
     * toast asks for the data.
     */
    public void grabar(View view){
        if (comprobarDatos()) guardaDatos();
        else Toast.makeText(this,getString(R.string.RellenarDatos),Toast.LENGTH_SHORT).show();
    }
    private void guardaDatos() {
        //en miPreferencias guarda los datos del trabajador
        SharedPreferences miPreferencia=getSharedPreferences("trabajador", Context.MODE_PRIVATE) ;
        SharedPreferences.Editor miEditor=miPreferencia.edit();
        miEditor.putString("nombre",etNombre.getText().toString());
        miEditor.putString("apellidos",etApellidos.getText().toString());
        miEditor.putString("dni",etDni.getText().toString());
        miEditor.putString("empresa",etEmpresa.getText().toString());
        // commit writes synchronously, so the data is stored before the confirmation toast shows.
        miEditor.commit();
        Toast.makeText(this,getString(R.string.DatosGuardados),Toast.LENGTH_SHORT).show();
    }

    public boolean comprobarDatos() {
        String nombre=etNombre.getText().toString();
        String apellidos=etApellidos.getText().toString();
        String dni=etDni.getText().toString();
        String empresa=etEmpresa.getText().toString();
        // Company is not required. A value of only spaces, such as " ", is not equal to "" and
        // counts as filled.
        if ((!nombre.equals(""))&(!apellidos.equals(""))&(!dni.equals(""))) return true;
        else return false;
    }

    @Override
    public void onBackPressed() {
        // Opens MainActivity and finishes this activity instead of just popping the back stack.
        Intent activity=new Intent(this,MainActivity.class);
        startActivity(activity);
        finish();
    }
    public void atras(View view){
        onBackPressed();
    }
}
