/*
 * Describes one crisis destination by an optional numeric id, a name and a type; the name alone is
 * enough to build one, and it is also what toString gives to lists.
 */
package braverix.reaxium_access_control.modules.crixis_module.model;

import braverix.reaxium_access_control.model.AppBean;

/**
 * A place persons are taken to in a crisis.
 */
public class CrisisDestination extends AppBean {

    /**
     * Integer rather than int, so it reads null until an id is set.
     */
    private Integer id;
    private String destinationName;
    private String destinationType;

    public CrisisDestination() {
    }

    public CrisisDestination(String destinationName) {
        this.destinationName = destinationName;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    public String getDestinationType() {
        return destinationType;
    }

    public void setDestinationType(String destinationType) {
        this.destinationType = destinationType;
    }

    /**
     * Lists show the destination by its name.
     */
    @Override
    public String toString() {
        // Returns null when no name was set, as the no-argument constructor leaves it.
        return destinationName;
    }
}
