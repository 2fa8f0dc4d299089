/*
 * Holds the outcome of a person load in two fields, the list and the exception; nothing ties one
 * to the other, so a reader checks each, and both start null.
 */
package braverix.reaxium_access_control.modules.crixis_module.model;

import braverix.reaxium_access_control.model.AppBean;

import java.util.List;

/**
 * Persons loaded in the background, or the exception that stopped the load.
 */
public class PersonsAvailable extends AppBean {

    private List<Person> persons;
    /**
     * Typed as the general Exception, so any checked or unchecked failure fits.
     */
    private Exception exception;

    public List<Person> getPersons() {
        return persons;
    }

    public void setPersons(List<Person> persons) {
        this.persons = persons;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
