/*
 * Wraps one private preferences file behind a single shared instance, and getInstance should
 * precede each use because it resets the context the file is opened through. Each write goes
 * through an editor committed with apply, and each read falls back to a fixed default. Lists of
 * longs and Serializable objects are turned into strings and stored with saveString, then read
 * back through getString. They therefore share the key space of plain strings, and removeValue
 * deletes them as well.
 */
package braverix.reaxium_access_control.framework.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Access to the application's shared preferences. Missing values read as false, 0 or null.
 */
public class SharedPreferenceUtil {

    /**
     * Every read and write uses this one file name, so changing it leaves the values stored
     * earlier unreachable.
     */
    private static final String PREFERENCES_NAME = "ReaxiumPreferences";

    /**
     * Separator of the values of a stored list of longs.
     */
    private static final String LIST_SEPARATOR = ",";

    /**
     * Shared by all callers; each getInstance call replaces its context, and later reads and
     * writes go through the context given last.
     */
    private static SharedPreferenceUtil sharedPreferenceUtil;

    /**
     * Application context of the last getInstance call; the preferences are taken from it.
     */
    private Context context;

    private SharedPreferenceUtil() {
    }

    //***************************************************************************************

    public static SharedPreferenceUtil getInstance(Context context) {
        if (sharedPreferenceUtil == null) {
            sharedPreferenceUtil = new SharedPreferenceUtil();
        }
        // The application context is preferred so the static instance does not keep an activity
        // alive; the fallback covers a context whose getApplicationContext returns null.
        sharedPreferenceUtil.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return sharedPreferenceUtil;
    }

    //***************************************************************************************

    private SharedPreferences preferences() {
        // Looked up on every call rather than cached, so it follows a context set by a later
        // getInstance.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    //***************************************************************************************

    public void save(String key, boolean value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // following get sees the value but no disk error is reported.
        preferences().edit().putBoolean(key, value).apply();
    }

    //***************************************************************************************

    public void save(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }

    //***************************************************************************************

    public void saveInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    //***************************************************************************************

    public void saveString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    //***************************************************************************************

    /**
     * Stores the list as its values joined by commas; an empty list is stored as "".
     */
    public void saveLongList(String key, List<Long> values) {
        // Example: [3, 15, 7] is stored as "3,15,7"; a null element is appended as the text null.
        StringBuilder joined = new StringBuilder();
        for (Long value : values) {
            if (joined.length() > 0) {
                joined.append(LIST_SEPARATOR);
            }
            joined.append(value);
        }
        saveString(key, joined.toString());
    }

    //***************************************************************************************

    public boolean getBoolean(String key) {
        return preferences().getBoolean(key, false);
    }

    //***************************************************************************************

    public long getLong(String key) {
        return preferences().getLong(key, 0L);
    }

    //***************************************************************************************

    public int getInt(String key) {
        return preferences().getInt(key, 0);
    }

    //***************************************************************************************

    public String getString(String key) {
        // A missing key gives null; a key stored with another type makes SharedPreferences throw
        // ClassCastException.
        return preferences().getString(key, null);
    }

    //***************************************************************************************

    /**
     * The list saved by saveLongList, or null when none is stored.
     */
    public List<Long> getLongList(String key) {
        String joined = getString(key);
        if (joined == null) {
            return null;
        }
        List<Long> values = new ArrayList<>();
        // "".split(",") yields one empty piece, which the isEmpty check skips, so a saved empty
        // list reads back as an empty list, not null; "3,15,7" gives [3, 15, 7], and a non-numeric
        // piece throws NumberFormatException.
        for (String value : joined.split(LIST_SEPARATOR)) {
            if (!value.isEmpty()) {
                values.add(Long.parseLong(value));
            }
        }
        return values;
    }

    //***************************************************************************************

    public void removeValue(String key) {
        preferences().edit().remove(key).apply();
    }

    //***************************************************************************************

    /**
     * Stores a Serializable object (Java serialization, Base64 encoded) under the key.
     */
    public void writeObject(Context context, String key, Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream at the end of the try flushes its buffer into bytes before
        // toByteArray is read; an object that is not Serializable throws NotSerializableException
        // here.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        // NO_WRAP keeps the text on one line, and readObject decodes it with the same flag.
        saveString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
    }

    //***************************************************************************************

    /**
     * The object stored by writeObject under the key, or null when none is stored.
     */
    public Object readObject(Context context, String key) throws IOException, ClassNotFoundException {
        String encoded = getString(key);
        if (encoded == null) {
            return null;
        }
        // Text that is not valid Base64 makes decode throw IllegalArgumentException, and a class
        // missing at read time gives ClassNotFoundException.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP)))) {
            return in.readObject();
        }
    }

    //***************************************************************************************

    public void removeObject(String key) {
        // Objects are stored as plain string entries, so deleting the key removes them completely.
        removeValue(key);
    }

}
