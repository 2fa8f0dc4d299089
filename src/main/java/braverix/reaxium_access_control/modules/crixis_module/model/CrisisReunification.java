/*
 * Holds one reunification record as a mutable bean extending AppBean. It records who performed the
 * reunification (administrator id and name) and where and when (latitude, longitude and a traffic
 * date, all kept as strings). It also records which person and crisis it concerns, the
 * destination, and contact details. Contact data comes in two sets, one stored beside contactId
 * and one made of the unknownContact fields, each with first name, last name and phone number.
 * Most setters return this, so a record can be filled in one chained expression; setCrisisId is
 * the exception.
 */
package braverix.reaxium_access_control.modules.crixis_module.model;

import braverix.reaxium_access_control.model.AppBean;

public class CrisisReunification extends AppBean {

    private Long crisisReunificationId;
    private String traceId;
    private Long administratorId;
    private String administratorName;
    /**
     * Coordinates are stored as text, so no parsing or range check happens here, and whatever
     * string the caller passes is returned unchanged.
     */
    private String latitude;
    private String longitude;
    private String trafficDate;
    private Long personId;
    private Long contactId;
    /**
     * Primitive, so it reads 0 until set, while the other ids are wrapper types that stay null
     * when unset; a caller cannot tell an unset crisis from crisis id 0.
     */
    private int crisisId;
    /**
     * Integer rather than int, so a record without a destination returns null from
     * getCrisisDestinationId, and unboxing that into an int throws NullPointerException.
     */
    private Integer crisisDestinationId;
    private String crisisDestinationName;
    /**
     * Kept as a plain string like trafficDate; this class enforces no format on either.
     */
    private String exportedAt;
    private String contactFirstName;
    private String contactLastName;
    private String contactPhoneNumber;
    /**
     * Second set of contact fields, stored beside contactFirstName and the others; the class sets
     * no rule tying either set to contactId, so both sets can be filled at once.
     */
    private String unknownContactFirstName;
    private String unknownContactLastName;
    private String unknownContactPhoneNumber;

    /**
     * Leaves every reference field null and crisisId at 0; values arrive only through the setters.
     */
    public CrisisReunification() {
    }

    public Long getCrisisReunificationId() {
        return crisisReunificationId;
    }

    public CrisisReunification setCrisisReunificationId(Long crisisReunificationId) {
        this.crisisReunificationId = crisisReunificationId;
        return this;
    }

    public String getTraceId() {
        return traceId;
    }

    public CrisisReunification setTraceId(String traceId) {
        this.traceId = traceId;
        return this;
    }

    public Long getAdministratorId() {
        return administratorId;
    }

    public CrisisReunification setAdministratorId(Long administratorId) {
        this.administratorId = administratorId;
        return this;
    }

    public String getAdministratorName() {
        return administratorName;
    }

    public CrisisReunification setAdministratorName(String administratorName) {
        this.administratorName = administratorName;
        return this;
    }

    public String getLatitude() {
        return latitude;
    }

    public CrisisReunification setLatitude(String latitude) {
        this.latitude = latitude;
        return this;
    }

    public String getLongitude() {
        return longitude;
    }

    public CrisisReunification setLongitude(String longitude) {
        this.longitude = longitude;
        return this;
    }

    public String getTrafficDate() {
        return trafficDate;
    }

    public CrisisReunification setTrafficDate(String trafficDate) {
        this.trafficDate = trafficDate;
        return this;
    }

    public Long getPersonId() {
        return personId;
    }

    public CrisisReunification setPersonId(Long personId) {
        this.personId = personId;
        return this;
    }

    public int getCrisisId() {
        return crisisId;
    }

    /**
     * Returns void unlike the other setters, so it cannot sit inside a chain and must be a
     * separate statement, as in r.setPersonId(5L).setContactId(7L); r.setCrisisId(3);
     */
    public void setCrisisId(int crisisId) {
        this.crisisId = crisisId;
    }

    public Long getContactId() {
        return contactId;
    }

    public CrisisReunification setContactId(Long contactId) {
        this.contactId = contactId;
        return this;
    }

    public String getContactFirstName() {
        return contactFirstName;
    }

    public CrisisReunification setContactFirstName(String contactFirstName) {
        this.contactFirstName = contactFirstName;
        return this;
    }

    public String getContactLastName() {
        return contactLastName;
    }

    public CrisisReunification setContactLastName(String contactLastName) {
        this.contactLastName = contactLastName;
        return this;
    }

    public String getContactPhoneNumber() {
        return contactPhoneNumber;
    }

    public CrisisReunification setContactPhoneNumber(String contactPhoneNumber) {
        this.contactPhoneNumber = contactPhoneNumber;
        return this;
    }

    public Integer getCrisisDestinationId() {
        return crisisDestinationId;
    }

    public CrisisReunification setCrisisDestinationId(Integer crisisDestinationId) {
        this.crisisDestinationId = crisisDestinationId;
        return this;
    }

    public String getExportedAt() {
        return exportedAt;
    }

    public CrisisReunification setExportedAt(String exportedAt) {
        this.exportedAt = exportedAt;
        return this;
    }

    public String getUnknownContactFirstName() {
        return unknownContactFirstName;
    }

    public CrisisReunification setUnknownContactFirstName(String unknownContactFirstName) {
        this.unknownContactFirstName = unknownContactFirstName;
        return this;
    }

    public String getUnknownContactLastName() {
        return unknownContactLastName;
    }

    public CrisisReunification setUnknownContactLastName(String unknownContactLastName) {
        this.unknownContactLastName = unknownContactLastName;
        return this;
    }

    public String getUnknownContactPhoneNumber() {
        return unknownContactPhoneNumber;
    }

    public CrisisReunification setUnknownContactPhoneNumber(String unknownContactPhoneNumber) {
        this.unknownContactPhoneNumber = unknownContactPhoneNumber;
        return this;
    }

    public String getCrisisDestinationName() {
        return crisisDestinationName;
    }

    public CrisisReunification setCrisisDestinationName(String crisisDestinationName) {
        this.crisisDestinationName = crisisDestinationName;
        return this;
    }
}
