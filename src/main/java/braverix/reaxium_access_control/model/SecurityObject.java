/*
 * Plain fields describing one scan, with accessors and no logic; errorMessage has a setter but no
 * getter here.
 */
package braverix.reaxium_access_control.model;

/**
 * What a scanner read (card, barcode or fingerprint match) and how.
 */
public class SecurityObject extends AppBean {

    /**
     * Only an int code is stored; no mapping of its values is defined in this class.
     */
    private int accessType;
    /**
     * Boxed, so null until set; unboxing a null getCardId into a long throws NullPointerException.
     */
    private Long cardId;
    private String documentId;
    private int userId;
    private String errorMessage;

    public int getAccessType() {
        return accessType;
    }

    public void setAccessType(int accessType) {
        this.accessType = accessType;
    }

    public Long getCardId() {
        return cardId;
    }

    public void setCardId(Long cardId) {
        this.cardId = cardId;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
