/*
 * Supplies the SQL that creates and drops the places table, where each row holds a local integer
 * primary key, an integer place id and a text name; the nested column names are reused by the data
 * access class that maps rows.
 */
package braverix.reaxium_access_control.modules.attendance.database.places.contract;

import android.provider.BaseColumns;

import braverix.reaxium_access_control.framework.database.ReaxiumDBContract;

public class PlacesContract extends ReaxiumDBContract
{
	public static abstract class PlacesTable implements BaseColumns
	{
		public static final String TABLE_NAME = "place_table";
		public static final String COLUMN_PLACE_ID = "place_id";
		public static final String COLUMN_PLACE_NAME = "place_name";
	}

	@Override
	protected String createTable() {
		return "CREATE TABLE IF NOT EXISTS "+ PlacesTable.TABLE_NAME+" ( "+PlacesTable._ID+" INTEGER PRIMARY KEY," +
				PlacesTable.COLUMN_PLACE_ID+" INTEGER," +
				PlacesTable.COLUMN_PLACE_NAME+" TEXT"+" ) ";

	}

	@Override
	protected String deleteTable() {
		return "DROP TABLE IF EXISTS "+" "+PlacesTable.TABLE_NAME;
	}
}
