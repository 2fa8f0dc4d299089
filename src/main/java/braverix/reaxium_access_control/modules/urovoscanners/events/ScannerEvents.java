package braverix.reaxium_access_control.modules.urovoscanners.events;

public class ScannerEvents {
   /**
    * tried to open the scanner but didn't work
    */
   public static final int SCANNER_CANNOT_BE_TURNED_ON = -1;
   /**
    * the scanner is ready to read
    */
   public static final int SCANNER_IS_OPEN = 1;
   /**
    * the scanner scanned a barcode/qr successfully
    */
   public static final int NEW_DATA_SCANNED = 2;
   /**
    * scan stopped for reseting the plugin
    */
   public static final int SCAN_STOPPED_FOR_REINITIALIZATION = 3;
}
