/*
 * Generic wrapper whose payload type T comes from the caller's deserialization type.
 */
package braverix.reaxium_access_control.model;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every server answer.
 */
public class ApiResponse<T> extends AppBean {

    /**
     * Gson reads either the capitalised or the lower-camel key into this field.
     */
    @SerializedName(value = "ReaxiumResponse", alternate = {"reaxiumResponse"})
    private ReaxiumResponse<T> reaxiumResponse;

    public ReaxiumResponse<T> getReaxiumResponse() {
        return reaxiumResponse;
    }
}
