// Stand-in for cn.com.pelnofen.fp.Bione of the Pelnofen device SDK (no registry serves it): the fingerprint
// algorithm (quality, feature extraction, 1:1 verification) and its template database (enroll, identify, delete).
// The algorithm here is its own: a feature is a downsampled grey-level digest of the image, compared by
// normalised cross-correlation.
package cn.com.pelnofen.fp;

import android.content.Context;
import android.util.Log;

import cn.com.pelnofen.util.Result;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

/**
 * Fingerprint matcher. Feature layout: 'B','F', version 1, grid size G (40), then G*G cell mean grey levels (row by
 * row), then a G*G bit mask (most significant bit first) of the cells that hold ridges. An ISO feature is the same
 * feature behind the header "FMR\0", " 20\0" and its total length as a big-endian int; every call takes either.
 * The score of two features (0..100) is the correlation of their cell means over the cells that hold ridges in
 * either; 45 or more is a match. The template database is kept for the life of the process (initialize/exit open
 * and close it); ids are the users' ids.
 */
public final class Bione {

    private static final String TAG = "Bione";

    public static final int RESULT_OK = 0;
    public static final int INVALID_FEATURE = -2001;
    public static final int BAD_IMAGE = -2002;
    public static final int NOT_MATCH = -2003;
    public static final int LOW_POINT = -2004;
    public static final int ALGORITHM_UNINITIALIZED = -2011;
    public static final int REPEATED_ENROLL = -2013;
    public static final int NOT_ENROLLED = -2014;

    public static final int MATCH_THRESHOLD = 45;

    private static final int GRID = 40;
    private static final int FEATURE_LENGTH = 4 + GRID * GRID + (GRID * GRID + 7) / 8;
    private static final int ISO_HEADER_LENGTH = 12;
    /**
     * A cell holds ridges when the standard deviation of its grey levels reaches this.
     */
    private static final double RIDGE_DEVIATION = 20;
    /**
     * Share of ridge cells under which an image has too little to extract from.
     */
    private static final int MIN_RIDGE_PERCENT = 10;

    private static final Map<Integer, byte[]> templates = new TreeMap<>();
    private static String databasePath;

    private Bione() {
    }

    /**
     * Opens the algorithm and the template database at dbPath; a database already open stays as it is.
     */
    public static synchronized int initialize(Context context, String dbPath) {
        databasePath = dbPath;
        Log.i(TAG, "Initialized with database " + dbPath + ", " + templates.size() + " templates");
        return RESULT_OK;
    }

    public static String getVersion() {
        return "1.0.0";
    }

    public static synchronized int exit() {
        if (databasePath == null) {
            return ALGORITHM_UNINITIALIZED;
        }
        databasePath = null;
        return RESULT_OK;
    }

    /**
     * Deletes every enrolled template.
     */
    public static synchronized int clear() {
        if (databasePath == null) {
            return ALGORITHM_UNINITIALIZED;
        }
        templates.clear();
        return RESULT_OK;
    }

    /**
     * Share (0..100) of the image's cells that hold ridges; 0 for an image too small to judge.
     */
    public static int getFingerprintQuality(FingerprintImage image) {
        if (image.width < GRID || image.height < GRID) {
            return 0;
        }
        byte[] feature = digest(image);
        return ridgeCells(feature) * 100 / (GRID * GRID);
    }

    public static Result extractFeature(FingerprintImage image) {
        if (image.width < GRID || image.height < GRID) {
            return new Result(BAD_IMAGE, null);
        }
        byte[] feature = digest(image);
        if (ridgeCells(feature) * 100 < MIN_RIDGE_PERCENT * GRID * GRID) {
            return new Result(LOW_POINT, null);
        }
        return new Result(RESULT_OK, feature);
    }

    /**
     * The feature in the ISO template wrapping.
     */
    public static Result extractIsoFeature(FingerprintImage image) {
        Result result = extractFeature(image);
        if (result.error != RESULT_OK) {
            return result;
        }
        byte[] feature = (byte[]) result.data;
        ByteBuffer iso = ByteBuffer.allocate(ISO_HEADER_LENGTH + feature.length);
        iso.put(new byte[]{'F', 'M', 'R', 0, ' ', '2', '0', 0});
        iso.putInt(ISO_HEADER_LENGTH + feature.length);
        iso.put(feature);
        return new Result(RESULT_OK, iso.array());
    }

    /**
     * 1:1 match: data is Boolean (score reaches MATCH_THRESHOLD), arg1 the score.
     */
    public static Result verify(byte[] template, byte[] feature) {
        byte[] a = plainFeature(template);
        byte[] b = plainFeature(feature);
        if (a == null || b == null) {
            return new Result(INVALID_FEATURE, Boolean.FALSE, 0);
        }
        int score = score(a, b);
        return new Result(RESULT_OK, score >= MATCH_THRESHOLD, score);
    }

    public static Result verifyIsoFeature(byte[] isoTemplate, byte[] isoFeature) {
        return verify(isoTemplate, isoFeature);
    }

    /**
     * 1:N match against the database: the id of the best-scoring template that matches, else NOT_MATCH.
     */
    public static synchronized int identify(byte[] feature) {
        if (databasePath == null) {
            return ALGORITHM_UNINITIALIZED;
        }
        byte[] probe = plainFeature(feature);
        if (probe == null) {
            return INVALID_FEATURE;
        }
        int bestId = NOT_MATCH;
        int bestScore = MATCH_THRESHOLD - 1;
        for (Map.Entry<Integer, byte[]> entry : templates.entrySet()) {
            int score = score(entry.getValue(), probe);
            if (score > bestScore) {
                bestScore = score;
                bestId = entry.getKey();
            }
        }
        return bestId;
    }

    public static synchronized boolean isFreeID(int id) {
        return !templates.containsKey(id);
    }

    /**
     * Removes the template of id.
     */
    public static synchronized int delete(int id) {
        if (databasePath == null) {
            return ALGORITHM_UNINITIALIZED;
        }
        return templates.remove(id) != null ? RESULT_OK : NOT_ENROLLED;
    }

    /**
     * Stores feature as the template of id; returns id, or an error code.
     */
    public static synchronized int enroll(int id, byte[] feature) {
        if (databasePath == null) {
            return ALGORITHM_UNINITIALIZED;
        }
        byte[] template = plainFeature(feature);
        if (template == null) {
            return INVALID_FEATURE;
        }
        if (templates.containsKey(id)) {
            return REPEATED_ENROLL;
        }
        templates.put(id, template);
        return id;
    }

    /**
     * Cell means and ridge mask of the image, laid out as a plain feature.
     */
    private static byte[] digest(FingerprintImage image) {
        byte[] feature = new byte[FEATURE_LENGTH];
        feature[0] = 'B';
        feature[1] = 'F';
        feature[2] = 1;
        feature[3] = GRID;
        for (int row = 0; row < GRID; row++) {
            int y0 = row * image.height / GRID;
            int y1 = (row + 1) * image.height / GRID;
            for (int col = 0; col < GRID; col++) {
                int x0 = col * image.width / GRID;
                int x1 = (col + 1) * image.width / GRID;
                long sum = 0;
                long sumSquares = 0;
                for (int y = y0; y < y1; y++) {
                    for (int x = x0; x < x1; x++) {
                        int g = image.grey(x, y);
                        sum += g;
                        sumSquares += g * g;
                    }
                }
                int n = (y1 - y0) * (x1 - x0);
                double mean = (double) sum / n;
                double deviation = Math.sqrt(Math.max(0, (double) sumSquares / n - mean * mean));
                int cell = row * GRID + col;
                feature[4 + cell] = (byte) Math.round(mean);
                if (deviation >= RIDGE_DEVIATION) {
                    feature[4 + GRID * GRID + cell / 8] |= (byte) (0x80 >>> (cell % 8));
                }
            }
        }
        return feature;
    }

    private static boolean ridge(byte[] feature, int cell) {
        return (feature[4 + GRID * GRID + cell / 8] & (0x80 >>> (cell % 8))) != 0;
    }

    private static int ridgeCells(byte[] feature) {
        int count = 0;
        for (int cell = 0; cell < GRID * GRID; cell++) {
            if (ridge(feature, cell)) {
                count++;
            }
        }
        return count;
    }

    /**
     * The plain feature inside a plain or ISO feature, or null when it is neither.
     */
    private static byte[] plainFeature(byte[] data) {
        if (data == null) {
            return null;
        }
        int offset = 0;
        if (data.length == ISO_HEADER_LENGTH + FEATURE_LENGTH && data[0] == 'F' && data[1] == 'M' && data[2] == 'R') {
            offset = ISO_HEADER_LENGTH;
        }
        if (data.length - offset != FEATURE_LENGTH || data[offset] != 'B' || data[offset + 1] != 'F'
                || data[offset + 2] != 1 || data[offset + 3] != GRID) {
            return null;
        }
        byte[] feature = new byte[FEATURE_LENGTH];
        System.arraycopy(data, offset, feature, 0, FEATURE_LENGTH);
        return feature;
    }

    /**
     * 0..100: correlation of the cell means over the cells holding ridges in either feature. When the means vary
     * over those cells in neither feature, the score is how close the two brightness levels are (4 points off a
     * grey level); when they vary in only one, 0.
     */
    private static int score(byte[] a, byte[] b) {
        int n = 0;
        double sumA = 0, sumB = 0;
        for (int cell = 0; cell < GRID * GRID; cell++) {
            if (ridge(a, cell) || ridge(b, cell)) {
                n++;
                sumA += a[4 + cell] & 0xFF;
                sumB += b[4 + cell] & 0xFF;
            }
        }
        if (n * 100 < MIN_RIDGE_PERCENT * GRID * GRID) {
            return 0;
        }
        double meanA = sumA / n;
        double meanB = sumB / n;
        double covariance = 0, varianceA = 0, varianceB = 0;
        for (int cell = 0; cell < GRID * GRID; cell++) {
            if (ridge(a, cell) || ridge(b, cell)) {
                double da = (a[4 + cell] & 0xFF) - meanA;
                double db = (b[4 + cell] & 0xFF) - meanB;
                covariance += da * db;
                varianceA += da * da;
                varianceB += db * db;
            }
        }
        boolean flatA = varianceA < n;
        boolean flatB = varianceB < n;
        if (flatA && flatB) {
            return (int) Math.max(0, Math.round(100 - Math.abs(meanA - meanB) * 4));
        }
        if (flatA || flatB) {
            return 0;
        }
        double correlation = covariance / Math.sqrt(varianceA * varianceB);
        return (int) Math.max(0, Math.round(correlation * 100));
    }
}
