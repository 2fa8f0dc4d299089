package braverix.reaxium_access_control.framework.scannerapi;

/**
 * Every operation returns void, so scanned data and failures reach callers through channels set up
 * by each implementation, not through these calls.
 */
public interface ScannerAPI {

    /**
     * Reset the scanner.
     */

    void reset();


    /**
     * Initialize for continuous reading.
     */
    public void initializeForContinuousReading();


    /**
     * Initialize for single reading.
     */
    public void initializeForSingleRead();

    /**
     * Stop barcode scanner.
     */
    public void stopScanner();


    /**
     * Register events that will trigger scanning.
     */
    public void registerForScanEvents();

    /**
     * Start Reading from Scanner.
     */
    public void startReading();

    /**
     * Stop Reading from Scanner.
     */
    public void stopReading();
}
