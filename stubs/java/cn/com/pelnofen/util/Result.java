// Stand-in for cn.com.pelnofen.util.Result of the Pelnofen device SDK (fingerprint scanner, Bione matcher,
// IC card reader): the value a device call returns. No registry serves the SDK.
package cn.com.pelnofen.util;

/**
 * Outcome of a device call: error 0 means success, data carries the payload (FingerprintImage, byte[],
 * Boolean or String) and arg1 a number that goes with it (the score of a verification).
 */
public class Result {

    public int error;
    public Object data;
    public int arg1;

    public Result() {
    }

    public Result(int error, Object data) {
        this.error = error;
        this.data = data;
    }

    public Result(int error, Object data, int arg1) {
        this.error = error;
        this.data = data;
        this.arg1 = arg1;
    }
}
