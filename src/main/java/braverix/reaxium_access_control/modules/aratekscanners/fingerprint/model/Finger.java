/*
 * Holds what one fingerprint task knows about a finger. This covers the scanner image and raw
 * feature-extraction result, the extracted feature bytes, image quality, error code and message.
 * It also carries the user id, document id and score of the finger it was matched against.
 */
package braverix.reaxium_access_control.modules.aratekscanners.fingerprint.model;

import cn.com.pelnofen.fp.FingerprintImage;
import cn.com.pelnofen.util.Result;

/**
 * One finger captured or compared by a fingerprint task. Fingers sort by score, the best match
 * first.
 */
public class Finger extends AppBean implements Comparable<Finger> {

    /**
     * The image and raw extraction result are transient, so Java serialization of a Finger carries
     * only the plain fields, such as the feature bytes.
     */
    private transient FingerprintImage image;
    private transient Result featureExtractionResult;
    private byte[] feature;
    /**
     * 0 when the finger is good (captured, or matched).
     */
    private int errorCode;
    private String message;
    private int qualityImage;
    /**
     * Match score against the finger it was compared with.
     */
    private int score;
    private int userId;
    private String documentId;

    public FingerprintImage getImage() {
        return image;
    }

    public void setImage(FingerprintImage image) {
        this.image = image;
    }

    public Result getFeatureExtractionResult() {
        return featureExtractionResult;
    }

    public void setFeatureExtractionResult(Result featureExtractionResult) {
        this.featureExtractionResult = featureExtractionResult;
    }

    public byte[] getFeature() {
        return feature;
    }

    public void setFeature(byte[] feature) {
        this.feature = feature;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getQualityImage() {
        return qualityImage;
    }

    public void setQualityImage(int qualityImage) {
        this.qualityImage = qualityImage;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    @Override
    public int compareTo(Finger finger) {
        // The arguments are swapped so a higher score sorts first. With this at 80 and the other
        // at 50, Integer.compare(50, 80) gives -1, which places this ahead. Integer.compare also
        // avoids the overflow a plain subtraction of scores could give.
        return Integer.compare(finger.getScore(), score);
    }
}
