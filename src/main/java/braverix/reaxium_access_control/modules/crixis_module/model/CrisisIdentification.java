/*
 * Holds one crisis identification record. Most setters return this, so calls can be chained, as in
 * new CrisisIdentification().setId(1L).setTraceId(t). setPersonStatusId, setPersonStatusName and
 * setCrisisId return void, so a chain must end before them. Every field except crisisId uses a
 * wrapper or String type and stays null until set.
 */
package braverix.reaxium_access_control.modules.crixis_module.model;

import braverix.reaxium_access_control.model.AppBean;

public class CrisisIdentification extends AppBean {

  /**
   * The Long and Integer ids stay null until set; unboxing one into a primitive before it is set
   * throws NullPointerException.
   */
  private Long id;
  private String traceId;
  private Long administratorId;
  private String administratorName;
  /**
   * Latitude and longitude are kept as strings and are not parsed or range-checked.
   */
  private String latitude;
  private String longitude;
  private String trafficDate;
  private Long personId;
  private Integer personStatusId;
  private String personStatusName;
  private Integer crisisDestinationId;
  private String exportedAt;
  private Long crisisReunificationId;
  /**
   * crisisId is a primitive int, so an unset value reads as 0 rather than null, unlike the other
   * ids.
   */
  private int crisisId;

  public Long getId() {
    return id;
  }

  public CrisisIdentification setId(Long id) {
    this.id = id;
    return this;
  }

  public String getTraceId() {
    return traceId;
  }

  public CrisisIdentification setTraceId(String traceId) {
    this.traceId = traceId;
    return this;
  }

  public Long getAdministratorId() {
    return administratorId;
  }

  public CrisisIdentification setAdministratorId(Long administratorId) {
    this.administratorId = administratorId;
    return this;
  }

  public String getAdministratorName() {
    return administratorName;
  }

  public CrisisIdentification setAdministratorName(String administratorName) {
    this.administratorName = administratorName;
    return this;
  }

  public String getLatitude() {
    return latitude;
  }

  public CrisisIdentification setLatitude(String latitude) {
    this.latitude = latitude;
    return this;
  }

  public String getLongitude() {
    return longitude;
  }

  public CrisisIdentification setLongitude(String longitude) {
    this.longitude = longitude;
    return this;
  }

  public String getTrafficDate() {
    return trafficDate;
  }

  public CrisisIdentification setTrafficDate(String trafficDate) {
    this.trafficDate = trafficDate;
    return this;
  }

  public Long getPersonId() {
    return personId;
  }

  public CrisisIdentification setPersonId(Long personId) {
    this.personId = personId;
    return this;
  }

  public Integer getPersonStatusId() {
    return personStatusId;
  }

  /**
   * Returns void, unlike the chained setters, so it cannot appear in the middle of a setter chain.
   */
  public void setPersonStatusId(Integer personStatusId) {
    this.personStatusId = personStatusId;
  }

  public String getPersonStatusName() {
    return personStatusName;
  }

  public void setPersonStatusName(String personStatusName) {
    this.personStatusName = personStatusName;
  }

  public Integer getCrisisDestinationId() {
    return crisisDestinationId;
  }

  public CrisisIdentification setCrisisDestinationId(Integer crisisDestinationId) {
    this.crisisDestinationId = crisisDestinationId;
    return this;
  }

  public String getExportedAt() {
    return exportedAt;
  }

  public CrisisIdentification setExportedAt(String exportedAt) {
    this.exportedAt = exportedAt;
    return this;
  }

  public Long getCrisisReunificationId() {
    return crisisReunificationId;
  }

  public CrisisIdentification setCrisisReunificationId(Long crisisReunificationId) {
    this.crisisReunificationId = crisisReunificationId;
    return this;
  }

  public int getCrisisId() {
    return crisisId;
  }

  /**
   * Also returns void and is the only setter for a primitive field. A chain that needs it must
   * call it as a separate statement.
   */
  public void setCrisisId(int crisisId) {
    this.crisisId = crisisId;
  }
}
