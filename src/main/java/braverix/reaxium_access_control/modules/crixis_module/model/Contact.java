/*
 * Holds one contact's identity, email, phone, document, photo and status data in a mutable bean.
 * Each field has a getter and setter named after the snake_case field itself. Setters store what
 * they are given without any check, so nulls and empty strings pass through unchanged. The
 * selected flag sits beside the data fields and is read and written like them.
 */
package braverix.reaxium_access_control.modules.crixis_module.model;

public class Contact {

  /**
   * The contact id is kept as a String, not a number, so comparisons between contacts must use
   * equals rather than ==.
   */
  private String contact_id;
  private String contact_first_name;
  private String contact_last_name;
  private String contact_email;
  /**
   * contact_phone_name is stored apart from contact_phone_number. Neither is parsed or checked for
   * format.
   */
  private String contact_phone_name;
  private String contact_phone_number;
  private String contact_document_id;
  /**
   * The photo is held as a plain String exactly as set; nothing here loads or decodes it.
   */
  private String contact_photo;
  /**
   * The identification trace id is a separate String from contact_id. Setting either one leaves
   * the other unchanged.
   */
  private String contact_identification_trace_id;
  /**
   * The two int ids default to 0 when never set, while every String field defaults to null, so an
   * unset status reads as 0 rather than missing.
   */
  private int user_access_type_id;
  private int contact_status_id;
  /**
   * contact_status_name is independent of contact_status_id. Updating one does not update the
   * other, so callers that change the id must also set the name.
   */
  private String contact_status_name;
  /**
   * person_status_name is a separate field from contact_status_name, and each has its own accessor
   * pair.
   */
  private String person_status_name;
  private String grade;


  /**
   * selected starts false on each new instance and changes only through setSelected.
   */
  private boolean selected;

  public String getPerson_status_name() {
    return person_status_name;
  }

  public void setPerson_status_name(String person_status_name) {
    this.person_status_name = person_status_name;
  }

  public String getGrade() {
    return grade;
  }

  public void setGrade(String grade) {
    this.grade = grade;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public String getContact_id() {
    return contact_id;
  }

  public void setContact_id(String contact_id) {
    this.contact_id = contact_id;
  }

  public String getContact_first_name() {
    return contact_first_name;
  }

  public void setContact_first_name(String contact_first_name) {
    this.contact_first_name = contact_first_name;
  }

  public String getContact_last_name() {
    return contact_last_name;
  }

  public void setContact_last_name(String contact_last_name) {
    this.contact_last_name = contact_last_name;
  }

  public String getContact_email() {
    return contact_email;
  }

  public void setContact_email(String contact_email) {
    this.contact_email = contact_email;
  }

  public String getContact_phone_name() {
    return contact_phone_name;
  }

  public void setContact_phone_name(String contact_phone_name) {
    this.contact_phone_name = contact_phone_name;
  }

  public String getContact_phone_number() {
    return contact_phone_number;
  }

  public void setContact_phone_number(String contact_phone_number) {
    this.contact_phone_number = contact_phone_number;
  }

  public String getContact_document_id() {
    return contact_document_id;
  }

  public void setContact_document_id(String contact_document_id) {
    this.contact_document_id = contact_document_id;
  }

  public int getUser_access_type_id() {
    return user_access_type_id;
  }

  public void setUser_access_type_id(int user_access_type_id) {
    this.user_access_type_id = user_access_type_id;
  }

  public int getContact_status_id() {
    return contact_status_id;
  }

  public void setContact_status_id(int contact_status_id) {
    this.contact_status_id = contact_status_id;
  }

  public String getContact_status_name() {
    return contact_status_name;
  }

  public void setContact_status_name(String contact_status_name) {
    this.contact_status_name = contact_status_name;
  }

  public String getContact_photo() {
    return contact_photo;
  }

  public void setContact_photo(String contact_photo) {
    this.contact_photo = contact_photo;
  }

  public String getContact_identification_trace_id() {
    return contact_identification_trace_id;
  }

  public void setContact_identification_trace_id(String contact_identification_trace_id) {
    this.contact_identification_trace_id = contact_identification_trace_id;
  }

}
