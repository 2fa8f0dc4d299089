package braverix.reaxium_access_control.framework.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Holds the application's Volley request queue, the image loader over it and the Gson instance.
 *
 * The JVM system property reaxium.server (for example http://127.0.0.1:8089) points every request
 * at another server: the scheme, host and port of each URL are replaced by it, and the path and
 * query are kept. When the property is not set the URLs are used as written.
 */
public class MySingletonUtil {

    /**
     * System property naming the server that replaces the scheme and host of the request URLs.
     */
    public static final String SERVER_PROPERTY = "reaxium.server";

    /**
     * Number of images kept in memory by the image loader.
     */
    private static final int IMAGE_CACHE_SIZE = 20;

    /**
     * Date pattern of the Date fields Gson writes. Gson reads ISO-8601 dates as well.
     */
    private static final String GSON_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static MySingletonUtil mInstance;
    private final Context mContext;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private final Gson gson;

    private MySingletonUtil(Context context) {
        mContext = context.getApplicationContext();
        mRequestQueue = getRequestQueue();
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> cache = new LruCache<>(IMAGE_CACHE_SIZE);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
        gson = buildGson();
    }

    //***************************************************************************************

    public static synchronized MySingletonUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MySingletonUtil(context);
        }
        return mInstance;
    }

    //***************************************************************************************

    /**
     * The queue is built on the application context, so it outlives the activities. Every URL
     * goes through rewriteUrl before the connection is opened.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext, new HurlStack(MySingletonUtil::rewriteUrl));
        }
        return mRequestQueue;
    }

    //***************************************************************************************

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    //***************************************************************************************

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    //***************************************************************************************

    public Gson getGSON() {
        return gson;
    }

    //***************************************************************************************

    /**
     * The Gson configuration of the application, shared with JsonUtil.
     */
    static Gson buildGson() {
        return new GsonBuilder().setDateFormat(GSON_DATE_FORMAT).create();
    }

    //***************************************************************************************

    /**
     * Replaces scheme, host and port of the URL with the server named by the system property
     * reaxium.server, keeping the path and the query. For example, with the property set to
     * http://127.0.0.1:8089, https://host.example/school_bus_cloud/Routes/x?a=1 becomes
     * http://127.0.0.1:8089/school_bus_cloud/Routes/x?a=1. Repeated slashes of the path are
     * written as one and a '|' of the query as %7C, forms the same path and query take on any
     * server. The URL is returned unchanged when the property is not set or the URL has no scheme.
     */
    public static String rewriteUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.trim().isEmpty() || url == null) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int hostStart = schemeEnd + 3;
        int pathStart = url.length();
        for (int i = hostStart; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                pathStart = i;
                break;
            }
        }
        String base = server.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        String pathAndQuery = url.substring(pathStart);
        int queryStart = pathAndQuery.indexOf('?');
        String path = queryStart < 0 ? pathAndQuery : pathAndQuery.substring(0, queryStart);
        String query = queryStart < 0 ? "" : pathAndQuery.substring(queryStart);
        return base + path.replaceAll("/{2,}", "/") + query.replace("|", "%7C");
    }

}
