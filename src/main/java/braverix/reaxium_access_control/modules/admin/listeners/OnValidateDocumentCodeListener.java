/*
 * Callback that receives a document code for validation.
 */
package braverix.reaxium_access_control.modules.admin.listeners;

public interface OnValidateDocumentCodeListener {
    void validateDocument(String documentCode);
}
