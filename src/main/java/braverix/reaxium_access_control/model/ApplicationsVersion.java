package braverix.reaxium_access_control.model;

/**
 * Request and answer of the latest released version check. Field names are the JSON keys.
 */
public class ApplicationsVersion extends AppBean {

    private String version_code;
    private String applications_name;
    private String url;

    public String getVersion_code() {
        return version_code;
    }

    public void setVersion_code(String version_code) {
        this.version_code = version_code;
    }

    public String getApplications_name() {
        return applications_name;
    }

    public void setApplications_name(String applications_name) {
        this.applications_name = applications_name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
