/*
 * Carries two phone-related settings for the device. The SerializedName keys let Gson map the
 * snake_case JSON fields sms_receptor_number and sms_application_id_number onto these camelCase
 * fields.
 */
package braverix.reaxium_access_control.model;

import com.google.gson.annotations.SerializedName;

public class DeviceConfigurations extends AppBean {

    /**
     * Both fields are strings, so a key missing from the JSON leaves its field null after Gson
     * parsing.
     */
    @SerializedName("sms_receptor_number")
    private String smsHelpReceptorPhoneNumber;

    @SerializedName("sms_application_id_number")
    private String smsApplicationIDNumber;

    public String getSmsHelpReceptorPhoneNumber() {
        return smsHelpReceptorPhoneNumber;
    }

    public void setSmsHelpReceptorPhoneNumber(String smsHelpReceptorPhoneNumber) {
        this.smsHelpReceptorPhoneNumber = smsHelpReceptorPhoneNumber;
    }


    public String getSmsApplicationIDNumber() {
        return smsApplicationIDNumber;
    }

    public void setSmsApplicationIDNumber(String smsApplicationIDNumber) {
        this.smsApplicationIDNumber = smsApplicationIDNumber;
    }
}
