/*
 * Links a business id to its list of Dictionary entries; the list may be null.
 */
package braverix.reaxium_access_control.model;

import java.util.List;

/**
 * Words of one business with their meaning in that business.
 */
public class BusinessDictionary extends AppBean {

    /**
     * Each Dictionary entry has its own businessId, and nothing here keeps the two in step.
     */
    private int businessId;
    private List<Dictionary> dictionary;

    public int getBusinessId() {
        return businessId;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public List<Dictionary> getDictionary() {
        return dictionary;
    }

    public void setDictionary(List<Dictionary> dictionary) {
        this.dictionary = dictionary;
    }
}
