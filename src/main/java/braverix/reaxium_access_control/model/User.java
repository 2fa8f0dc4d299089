/*
 * Holds one person with identity and name parts, credentials (card code, fingerprint templates and
 * images, photo), business and department, route and stop relations, seat, and access and
 * attendance state. Most members are plain accessors. The logic sits at the end: getFullName and
 * getNameToBeCalled build display text from the name fields, and equals and hashCode make userId
 * the identity of a user, with object identity as the fallback when no id is set.
 */
package braverix.reaxium_access_control.model;

import braverix.reaxium_access_control.modules.seating_chart.model.Seat;

import java.util.Date;

/**
 * A person known by the system: student, driver, teacher, administrator or contact.
 */
public class User extends AppBean {

    /**
     * The only field equals and hashCode read, so it must not change while the user is an element
     * of a hash set or a key of a hash map.
     */
    private Long userId;
    /**
     * The four name parts are joined by getFullName in this order; firstName is also the fallback
     * of getNameToBeCalled.
     */
    private String firstName;
    private String secondName;
    private String firstLastName;
    private String secondLastName;
    private String nickname;
    private String documentId;
    /**
     * URL of the picture, or the picture itself in Base64 for users enrolled on the device.
     */
    private String photo;
    private String rfid;
    private String email;
    private String birthDate;
    /**
     * Sent when a user is created; the type of a loaded user is in userType.
     */
    private Integer userTypeId;
    /**
     * Primitive ints default to 0 and booleans to false, so an unset value here can't be told from
     * a real 0 or false; the Integer and Long fields stay null instead.
     */
    private Integer statusId;
    private Status status;
    private Integer businessMasterId;
    /**
     * Sent when a user is created; the business of a loaded user is in business.
     */
    private Long businessId;
    private Business business;
    private Department department;
    private UserType userType;
    /**
     * Id of the AccessType the user passed with.
     */
    private int accessTypeId;
    private String accessTypeName;
    /**
     * What the user does at the stop: 1 gets on, 2 gets off.
     */
    private int actionOnTheStop;
    /**
     * Start and end of the user's time at the stop, both null until set.
     */
    private Date userAtStopDateInit;
    private Date userAtStopDateEnd;
    /**
     * Id of the route the user belongs to, 0 when none.
     */
    private int relationToTheRoute;
    /**
     * Id of the stop the user belongs to, 0 when none.
     */
    private int relationToTheStop;
    /**
     * Set apart from relationToTheRoute; the boolean is not derived from the id, so the two can
     * disagree.
     */
    private boolean relatedToTheRoute;
    private int accessSituationId;
    private String accessSituationMessage;
    private boolean onBoard;
    private boolean accessedWithBarcode;
    private boolean flagWrong;
    /**
     * The seat object and its name are kept separately; setting one does not update the other.
     */
    private Seat assignedSeat;
    private String assignedSeatName;
    /**
     * Fingerprint templates and images, Base64.
     */
    private String fingerPrintAFeature;
    /**
     * Second finger, stored like the A pair; each feature and image is set on its own, so a
     * template may be present without its image.
     */
    private String fingerPrintBFeature;
    private String fingerPrintAImage;
    private String fingerPrintBImage;
    /**
     * Time since the last attendance, as shown on screen.
     */
    private String lastAccess;
    /**
     * Name of an AttendanceType constant.
     */
    private String lastAttendanceType;
    private String currentAttendanceType;
    /**
     * Kept as text, like birthDate, so no date parsing happens in this class.
     */
    private String creationTimeStamp;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getSecondName() {
        return secondName;
    }

    public void setSecondName(String secondName) {
        this.secondName = secondName;
    }

    public String getFirstLastName() {
        return firstLastName;
    }

    public void setFirstLastName(String firstLastName) {
        this.firstLastName = firstLastName;
    }

    public String getSecondLastName() {
        return secondLastName;
    }

    public void setSecondLastName(String secondLastName) {
        this.secondLastName = secondLastName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getRfid() {
        return rfid;
    }

    public void setRfid(String rfid) {
        this.rfid = rfid;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setUserTypeId(Integer userTypeId) {
        this.userTypeId = userTypeId;
    }

    public void setStatusId(Integer statusId) {
        this.statusId = statusId;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setBusinessMasterId(Integer businessMasterId) {
        this.businessMasterId = businessMasterId;
    }

    public void setBusinessId(Long businessId) {
        this.businessId = businessId;
    }

    public Business getBusiness() {
        return business;
    }

    public void setBusiness(Business business) {
        this.business = business;
    }

    public Department getDepartment() {
        return department;
    }

    public void setDepartment(Department department) {
        this.department = department;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public int getAccessTypeId() {
        return accessTypeId;
    }

    public void setAccessTypeId(int accessTypeId) {
        this.accessTypeId = accessTypeId;
    }

    public String getAccessTypeName() {
        return accessTypeName;
    }

    public void setAccessTypeName(String accessTypeName) {
        this.accessTypeName = accessTypeName;
    }

    public int getActionOnTheStop() {
        return actionOnTheStop;
    }

    public void setActionOnTheStop(int actionOnTheStop) {
        this.actionOnTheStop = actionOnTheStop;
    }

    public Date getUserAtStopDateInit() {
        return userAtStopDateInit;
    }

    public void setUserAtStopDateInit(Date userAtStopDateInit) {
        this.userAtStopDateInit = userAtStopDateInit;
    }

    public Date getUserAtStopDateEnd() {
        return userAtStopDateEnd;
    }

    public void setUserAtStopDateEnd(Date userAtStopDateEnd) {
        this.userAtStopDateEnd = userAtStopDateEnd;
    }

    public int getRelationToTheRoute() {
        return relationToTheRoute;
    }

    public void setRelationToTheRoute(int relationToTheRoute) {
        this.relationToTheRoute = relationToTheRoute;
    }

    public int getRelationToTheStop() {
        return relationToTheStop;
    }

    public void setRelationToTheStop(int relationToTheStop) {
        this.relationToTheStop = relationToTheStop;
    }

    public void setRelatedToTheRoute(boolean relatedToTheRoute) {
        this.relatedToTheRoute = relatedToTheRoute;
    }

    public void setAccessSituationId(int accessSituationId) {
        this.accessSituationId = accessSituationId;
    }

    public String getAccessSituationMessage() {
        return accessSituationMessage;
    }

    public void setAccessSituationMessage(String accessSituationMessage) {
        this.accessSituationMessage = accessSituationMessage;
    }

    public boolean isOnBoard() {
        return onBoard;
    }

    public void setOnBoard(boolean onBoard) {
        this.onBoard = onBoard;
    }

    public boolean isAccessedWithBarcode() {
        return accessedWithBarcode;
    }

    public void setAccessedWithBarcode(boolean accessedWithBarcode) {
        this.accessedWithBarcode = accessedWithBarcode;
    }

    public void setFlagWrong(boolean flagWrong) {
        this.flagWrong = flagWrong;
    }

    public Seat getAssignedSeat() {
        return assignedSeat;
    }

    public void setAssignedSeat(Seat assignedSeat) {
        this.assignedSeat = assignedSeat;
    }

    public String getAssignedSeatName() {
        return assignedSeatName;
    }

    public void setAssignedSeatName(String assignedSeatName) {
        this.assignedSeatName = assignedSeatName;
    }

    public String getFingerPrintAFeature() {
        return fingerPrintAFeature;
    }

    public void setFingerPrintAFeature(String fingerPrintAFeature) {
        this.fingerPrintAFeature = fingerPrintAFeature;
    }

    public String getFingerPrintBFeature() {
        return fingerPrintBFeature;
    }

    public void setFingerPrintBFeature(String fingerPrintBFeature) {
        this.fingerPrintBFeature = fingerPrintBFeature;
    }

    public String getFingerPrintAImage() {
        return fingerPrintAImage;
    }

    public void setFingerPrintAImage(String fingerPrintAImage) {
        this.fingerPrintAImage = fingerPrintAImage;
    }

    public String getFingerPrintBImage() {
        return fingerPrintBImage;
    }

    public void setFingerPrintBImage(String fingerPrintBImage) {
        this.fingerPrintBImage = fingerPrintBImage;
    }

    public String getLastAccess() {
        return lastAccess;
    }

    public void setLastAccess(String lastAccess) {
        this.lastAccess = lastAccess;
    }

    public String getLastAttendanceType() {
        return lastAttendanceType;
    }

    public void setLastAttendanceType(String lastAttendanceType) {
        this.lastAttendanceType = lastAttendanceType;
    }

    public String getCurrentAttendanceType() {
        return currentAttendanceType;
    }

    public String getCreationTimeStamp() {
        return creationTimeStamp;
    }

    public void setCreationTimeStamp(String creationTimeStamp) {
        this.creationTimeStamp = creationTimeStamp;
    }

    /**
     * First and second names followed by the last names, skipping the ones that are empty.
     */
    public String getFullName() {
        StringBuilder fullName = new StringBuilder();
        // The array fixes the order of the parts, for example {" Ana ", null, "Ruiz", "  "}: the
        // null and the blank part are skipped, giving "Ana Ruiz".
        for (String name : new String[]{firstName, secondName, firstLastName, secondLastName}) {
            if (name != null && !name.trim().isEmpty()) {
                // A space goes in only between two kept parts, so there is no leading or trailing
                // space, and a user with every part blank or null gets "".
                if (fullName.length() > 0) {
                    fullName.append(' ');
                }
                // Each kept part is trimmed, so stray spaces in stored names never reach the
                // result.
                fullName.append(name.trim());
            }
        }
        return fullName.toString();
    }

    /**
     * The nickname when the user has one, the first name otherwise.
     */
    public String getNameToBeCalled() {
        // A nickname of only spaces counts as missing and falls back to firstName; a real nickname
        // is returned as stored, untrimmed, and the result is null when the nickname is blank and
        // firstName is null.
        return nickname != null && !nickname.trim().isEmpty() ? nickname : firstName;
    }

    /**
     * Two users are the same when they have the same user id; without an id only the same instance
     * is equal.
     */
    @Override
    public boolean equals(Object o) {
        // Checked first so a user without an id is still equal to itself.
        if (this == o) {
            return true;
        }
        // instanceof also accepts subclasses such as Student, so a Student and a User with the
        // same id are equal; a null argument fails instanceof and gives false.
        if (!(o instanceof User) || userId == null) {
            return false;
        }
        // Long.equals compares values, so ids of 7 in two different Long objects match; a null id
        // on the other user gives false.
        return userId.equals(((User) o).getUserId());
    }

    @Override
    public int hashCode() {
        // Equal ids give equal hashes, and a user without an id hashes by identity, the only case
        // where equals accepts it. Setting the id later changes the hash.
        return userId != null ? userId.hashCode() : System.identityHashCode(this);
    }
}
