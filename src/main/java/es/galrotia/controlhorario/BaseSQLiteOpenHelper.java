/*
 * Defines the SQLite schema of the app: a single trabajo table where each row is one work session
 * with the worker's DNI, name and surnames, the date, start and end times, the duration and a
 * position.
 */
package es.galrotia.controlhorario;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BaseSQLiteOpenHelper extends SQLiteOpenHelper {
	public BaseSQLiteOpenHelper(Context context, String nombre,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, nombre, factory, version);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only when the database file does not exist yet; every column except
		// duracion is text, so dates and times compare as strings.
		String sql="create table trabajo(dni text,nombre text,apellidos text,fecha text,horIni text,horFin text,duracion float,longitud text, latitud text)";
	    db.execSQL(sql);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int versionAnterior,
			int versionNueva) {
		
	}

}
