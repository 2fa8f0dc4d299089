/*
 * Extends AppBean and adds no fields or methods of its own.
 */
package braverix.reaxium_access_control.model;

public class Student extends AppBean {
}
