/*
 * Mutable bean for one crisis location, holding two separate Integer ids, a name and a type
 * string, each with a plain getter and setter.
 */
package braverix.reaxium_access_control.modules.crixis_module.model;

import braverix.reaxium_access_control.model.AppBean;

public class CrisisLocations extends AppBean {

    /**
     * Both Integer ids default to null rather than 0, so callers unboxing them to int must check
     * first. The two ids are stored independently, and nothing here keeps them consistent.
     */
    private Integer crisisLocationId;
    private String crisisLocationName;
    /**
     * The type is a free-form String; no set of allowed values is enforced here.
     */
    private String crisisLocationType;
    private Integer crisisLocalLocationId;


    public Integer getCrisisLocationId() {
        return crisisLocationId;
    }

    public void setCrisisLocationId(Integer crisisLocationId) {
        this.crisisLocationId = crisisLocationId;
    }

    public String getCrisisLocationName() {
        return crisisLocationName;
    }

    public void setCrisisLocationName(String crisisLocationName) {
        this.crisisLocationName = crisisLocationName;
    }

    public String getCrisisLocationType() {
        return crisisLocationType;
    }

    public void setCrisisLocationType(String crisisLocationType) {
        this.crisisLocationType = crisisLocationType;
    }

    public Integer getCrisisLocalLocationId() {
        return crisisLocalLocationId;
    }

    public void setCrisisLocalLocationId(Integer crisisLocalLocationId) {
        this.crisisLocalLocationId = crisisLocalLocationId;
    }

}
