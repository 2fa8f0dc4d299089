/*
 * Reads and writes rows of the places table through one shared instance. The generic base class
 * runs the queries and calls back into this class. getProjection and getTableName choose the
 * columns and table, getTableObjectFromAResultSet turns each cursor row into a Places object, and
 * fillADBObject turns a Places object into insertable values. The public methods wrap those base
 * operations with null or empty checks and logging.
 */
package braverix.reaxium_access_control.modules.attendance.database.places.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import braverix.reaxium_access_control.framework.database.ReaxiumDAO;
import braverix.reaxium_access_control.framework.util.GGUtil;
import braverix.reaxium_access_control.modules.attendance.database.places.contract.PlacesContract;
import braverix.reaxium_access_control.modules.attendance.model.Places;

import java.util.List;

public class PlacesDAO extends ReaxiumDAO<Places> {

    /**
     * Created by the first getInstance call; every later call returns it, still holding the
     * context given that first time.
     */
    private static PlacesDAO DAO;

    /**
     * Column order here does not affect mapping, because each column is looked up by name when a
     * row is read.
     */
    private final String[] projection =
    {
            PlacesContract.PlacesTable._ID,
            PlacesContract.PlacesTable.COLUMN_PLACE_ID,
            PlacesContract.PlacesTable.COLUMN_PLACE_NAME
    };

    protected PlacesDAO(Context context) {
        super(context);
    }

    public static PlacesDAO getInstance(Context context)
    {
        if(DAO == null)
        {
            DAO = new PlacesDAO(context);
        }
        return DAO;
    }

    @Override
    protected String[] getProjection()
    {
        return this.projection;
    }

    @Override
    protected String getTableName() {
        return PlacesContract.PlacesTable.TABLE_NAME;
    }

    @Override
    protected Places getTableObjectFromAResultSet(Cursor resultSet)
    {
        Places place= new Places();
        place.setId(resultSet.getInt(resultSet.getColumnIndex(PlacesContract.PlacesTable._ID)));
        place.setPlaceId(resultSet.getInt(resultSet.getColumnIndex(PlacesContract.PlacesTable.COLUMN_PLACE_ID)));
        place.setPlaceName(resultSet.getString(resultSet.getColumnIndex(PlacesContract.PlacesTable.COLUMN_PLACE_NAME)));
        return place;
    }

    @Override
    protected ContentValues fillADBObject(Places place)
    {
        // The local _ID is not put here, so the database assigns it as the integer primary key on
        // insert.
        ContentValues values = new ContentValues();
        values.put(PlacesContract.PlacesTable.COLUMN_PLACE_ID,place.getPlaceId());
        values.put(PlacesContract.PlacesTable.COLUMN_PLACE_NAME,place.getPlaceName());
        return values;
    }

    public void insertAPlace(Places place)
    {
        if(place != null)
        {
            long id = this.insertOne(place);
            Log.i(TAG, "Place created: "+place.getPlaceName()+" "+id);
        }
        else
        {
            Log.e(TAG, "Place en null no se puede registrar en sistema");
        }
    }

    public void  insertPlaces(List<Places> placeList)
    {
        if(!placeList.isEmpty())
        {
            long id = this.insertMany(placeList);
            Log.i(TAG, "Place created: "+id);
        }else
        {
            Log.e(TAG, "Place en null no se puede registrar en sistema");
        }
    }

    public List<Places> getPlaces(String cause)
    {
        return  this.getAll(cause);
    }

    public Places getPlaceByID(int id)
    {
        // Matches on the local _ID column, not on place_id, so the argument must be the database
        // row key; the first match is returned, or null when there is none.
        List<Places> places = getBySelectedColumns(new String[]{PlacesContract.PlacesTable._ID},new String[]{""+id},null,null,null );
        if(!places.isEmpty())
        {
            return  places.get(0);
        }else
        {
            return  null;
        }
    }

    public List<Places> getAllPlacesFiltered(String filterLIKE)
    {
        // The SQL text is read from an asset file on every call, and the filter is bound as its
        // only parameter.
        String[] params = {filterLIKE};
        return executeQueryRaw(GGUtil.getFileContentFromAssetFolder(context, "places_filtered.sql"), params);
    }

}
