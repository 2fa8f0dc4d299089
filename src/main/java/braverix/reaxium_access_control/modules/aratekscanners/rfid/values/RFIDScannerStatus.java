/*
 * Holds one mutable static flag, IS_RUNNING, which starts as false.
 */
package braverix.reaxium_access_control.modules.aratekscanners.rfid.values;

public class RFIDScannerStatus {

    public static boolean IS_RUNNING = false;
}
