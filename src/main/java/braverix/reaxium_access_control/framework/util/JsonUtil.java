package braverix.reaxium_access_control.framework.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conversions between JSON and the application's beans, with the Gson configuration of
 * MySingletonUtil.
 */
public class JsonUtil {

    private static final String TAG = GGGlobalValues.TRACE_ID;

    /**
     * Used where no Context is given; configured like MySingletonUtil.getGSON().
     */
    private static final Gson GSON = MySingletonUtil.buildGson();

    //***************************************************************************************

    /**
     * Builds the object of the given type from the JSON, for example an ApiResponse from
     * new TypeToken&lt;ApiResponse&lt;User&gt;&gt;(){}.getType().
     */
    public static <T> T getEntityFromJSON(JSONObject json, Type type) {
        return GSON.fromJson(json.toString(), type);
    }

    //***************************************************************************************

    /**
     * Builds the object of the given type from the JSON text.
     */
    public static Object getEntityFromJSON(String json, Type type, Context context) {
        return MySingletonUtil.getInstance(context).getGSON().fromJson(json, type);
    }

    //***************************************************************************************

    /**
     * Serializes the bean as a JSONObject.
     */
    public static JSONObject getJSONFromEntity(Object bean, Context context) {
        return objectToJSON(context, bean);
    }

    //***************************************************************************************

    /**
     * Serializes the bean as a JSONObject, or null if its JSON is not an object.
     */
    public static JSONObject objectToJSON(Context context, Object bean) {
        try {
            return new JSONObject(getJsonString(bean, context));
        } catch (JSONException e) {
            Log.e(TAG, "The object is not a JSON object", e);
            return null;
        }
    }

    //***************************************************************************************

    /**
     * Serializes the bean as JSON text.
     */
    public static String getJsonString(Object bean, Context context) {
        return MySingletonUtil.getInstance(context).getGSON().toJson(bean);
    }

    //***************************************************************************************

    /**
     * Builds an object of the class from the JSON text; null text gives null.
     */
    public static Object getObjectFromJSON(String json, Class<?> type) {
        return GSON.fromJson(json, type);
    }

    //***************************************************************************************

    /**
     * Builds an object of the given type from the JSON text; null text gives null.
     */
    public static Object getObjectFromJSONString(String json, Type type, Context context) {
        return MySingletonUtil.getInstance(context).getGSON().fromJson(json, type);
    }

}
