package braverix.reaxium_access_control.framework.database;

/**
 * This class will have all the methods that each DB class will need to be able
 * to manipulate his tables.
 */
public abstract class ReaxiumDBContract {

    /**
     * These constants carry their own leading spaces so they can be concatenated directly. For
     * example, "id" + PRIMARY_KEY gives "id INTEGER PRIMARY KEY".
     */
    protected static final String TEXT_TYPE = " TEXT";
    protected static final String INTEGER_TYPE = " INTEGER";
    protected static final String COMMA_SEP = ",";
    protected static final String OPEN_PARENTHESIS = " ( ";
    protected static final String CLOSE_PARENTHESIS = " ) ";
    protected static final String PRIMARY_KEY = " INTEGER PRIMARY KEY";
    protected static final String UNIQUE = " UNIQUE ";
    protected static final String CONSTRAINT = " CONSTRAINT ";
    protected static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS ";
    protected static final String DELETE_STATEMENT = "DROP TABLE IF EXISTS  ";

    /**
     * These initializers run in the superclass before any subclass field is assigned, so
     * createTable and deleteTable may use only static values.
     */
    private String SQL_CREATE_TABLE = createTable();
    private String SQL_DELETE_TABLE = deleteTable();

    protected ReaxiumDBContract() {
    }

    public String getTableCreationStatement() {
        return this.SQL_CREATE_TABLE;
    }

    public String getTableDeletionStatement() {
        return this.SQL_DELETE_TABLE;
    }

    /**
     * This method will build the CREATE TABLE SQL String
     */
    abstract protected String createTable();

    /**
     * This method will build the DELETE TABLE SQL String
     */
    abstract protected String deleteTable();
}
