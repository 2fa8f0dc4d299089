/*
 * Maps rows of the crisis_locations table to CrisisDestination objects and back, by supplying the
 * projection, table name, row reader and value builder that the inherited ReaxiumDAO query methods
 * rely on. Callers get a shared instance through getInstance, then look up one destination by its
 * location id or load all of them keyed by that id.
 */
package braverix.reaxium_access_control.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import braverix.reaxium_access_control.modules.crixis_module.model.CrisisDestination;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrisisDestinationDAO extends ReaxiumDAO<CrisisDestination> {


    /**
     * One shared instance, built by the first getInstance call with that call's context; contexts
     * passed on later calls are not used.
     */
    private static CrisisDestinationDAO DAO;
    private final String[] projection = { "_id",
            "location_id",
            "location_name",
            "location_type"
           };

    /**
     * Protected rather than private, so CrisisIdentificationDAO can build its own separate
     * instance instead of using the shared one.
     */
    protected CrisisDestinationDAO(Context context) {
        super(context);
    }

    public static CrisisDestinationDAO getInstance(Context context) {
        if( DAO == null ) {
            DAO = new CrisisDestinationDAO(context);
        }
        return DAO;
    }


    @Override
    protected String[] getProjection() {
        return projection;
    }

    @Override
    protected CrisisDestination getTableObjectFromAResultSet(Cursor resultSet) {
        final CrisisDestination crisisDestination = new CrisisDestination();
        // The model's id is taken from location_id, not from _id, so the ids callers see are
        // location ids.
        crisisDestination.setId( resultSet.getInt( resultSet.getColumnIndex( "location_id" ) ) );
        crisisDestination.setDestinationName( resultSet.getString( resultSet.getColumnIndex( "location_name" )  ) );
        crisisDestination.setDestinationType( resultSet.getString( resultSet.getColumnIndex( "location_type" )  ) );

        return crisisDestination;
    }


    @Override
    protected ContentValues fillADBObject(CrisisDestination object) {
        final ContentValues objectDB  = new ContentValues();
        // No _id value is written here; only the location fields are stored.
        objectDB.put( "location_id", object.getId() );
        objectDB.put( "location_name", object.getDestinationName() );
        objectDB.put( "location_type", object.getDestinationType() );
        return objectDB;
    }


    public CrisisDestination getCrisisDestinationById(Integer destinationId){
        final String[] columns = { "location_id" };
        // The id is passed as text for the query argument, for example 7 becomes "7".
        final String[] values = { destinationId + "" };
        // Only the first match is returned; if nothing matches, or the query gives null, the
        // method returns null.
        final List<CrisisDestination> result = getBySelectedColumns( columns, values,null, null, null );
        if(result != null && !result.isEmpty()){
            return result.get(0);
        }
        return null;
    }


    public Map<Integer, CrisisDestination> getCrisisDestinations(){
        final Map<Integer, CrisisDestination> crisisDestinationMap = new HashMap<>();
        // Rows are keyed by location id, so if two rows share a location id, the later one
        // replaces the earlier in the map.
        final List<CrisisDestination> crisisDestinationList = getAll( "location_id" + " ASC" );
        if(!crisisDestinationList.isEmpty()){
            for(CrisisDestination crisisDestination : crisisDestinationList){
                crisisDestinationMap.put(crisisDestination.getId(), crisisDestination);
            }
        }
        return crisisDestinationMap;
    }


    @Override
    protected String getTableName() {
        return "crisis_locations";
    }
}
