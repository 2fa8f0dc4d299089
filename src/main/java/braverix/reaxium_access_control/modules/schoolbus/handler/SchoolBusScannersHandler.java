/*
 * Adapts the scanner activity callbacks for the school bus screen. A scanner result is cast to
 * SecurityObject and handed, together with the BusScreenHolder given at construction, to the
 * access controller's user access process. Fingerprint image updates, error messages and
 * fingerprint saves are accepted and ignored, so none of them changes the screen state.
 */
package braverix.reaxium_access_control.modules.schoolbus.handler;

import cn.com.pelnofen.fp.FingerprintImage;

import braverix.reaxium_access_control.model.AppBean;
import braverix.reaxium_access_control.model.FingerPrint;
import braverix.reaxium_access_control.model.SecurityObject;
import braverix.reaxium_access_control.modules.admin.threads.ScannersActivityHandler;
import braverix.reaxium_access_control.modules.schoolbus.controller.SchoolBusAccessController;
import braverix.reaxium_access_control.modules.schoolbus.holder.BusScreenHolder;

public class SchoolBusScannersHandler extends ScannersActivityHandler {

    private SchoolBusAccessController schoolBusBusinessController;
    private BusScreenHolder busScreenHolder;


    public SchoolBusScannersHandler(final SchoolBusAccessController schoolBusBusinessController,final BusScreenHolder busScreenHolder){
        this.schoolBusBusinessController=schoolBusBusinessController;
        this.busScreenHolder=busScreenHolder;
    }

    @Override
    protected void updateFingerPrintImageHolder(FingerprintImage image) {

    }

    @Override
    protected void errorRoutine(String errorMessage) {

    }

    @Override
    protected void validateScannerResult(final AppBean operationResult) {
        // The cast assumes every scanner result reaching this handler is a SecurityObject; any
        // other AppBean subtype fails here with ClassCastException before the controller is
        // called.
        SecurityObject securityObject=(SecurityObject)operationResult;
        schoolBusBusinessController.executeAUserAccessProcess(busScreenHolder,securityObject);
    }

    @Override
    protected void saveFingerPrint(FingerPrint fp) {

    }
}
