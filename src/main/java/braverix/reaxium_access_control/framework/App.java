package braverix.reaxium_access_control.framework;

import android.app.Application;
import android.content.Context;

import cn.com.pelnofen.fp.FingerprintScanner;

/**
 * The application. It keeps the application context for classes that have none of their own, and
 * the fingerprint scanner while it is open.
 */
public class App extends Application {

    private static Context context;

    /**
     * The open fingerprint scanner, null while it is closed. Set by GGUtil.startFingerScannerService
     * and cleared by GGUtil.closeFingerPrint.
     */
    public static FingerprintScanner fingerprintScanner;

    //***************************************************************************************

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    //***************************************************************************************

    /**
     * The application context, null before the application is created.
     */
    public static Context getContext() {
        return context;
    }

}
