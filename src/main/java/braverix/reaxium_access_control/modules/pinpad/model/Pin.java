/*
 * Plain data holder for one on-screen pin pad key: value holds the digit it types, and six boolean
 * flags mark action keys such as delete, clear all or close. No rule links the flags, so several
 * may be true together and callers choose which to act on.
 */
package braverix.reaxium_access_control.modules.pinpad.model;

import braverix.reaxium_access_control.model.AppBean;

/**
 * A key of the on screen pin pad: the digit it types or the action it does.
 */
public class Pin extends AppBean {

    private String value;
    private boolean delete;
    private boolean goToAlphabet;
    private boolean goToSearch;
    /**
     * Named toGoCommit, unlike goToCommit on the keyboard key, so its accessors are isToGoCommit
     * and setToGoCommit.
     */
    private boolean toGoCommit;
    private boolean clearAll;
    private boolean close;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public boolean isGoToAlphabet() {
        return goToAlphabet;
    }

    public void setGoToAlphabet(boolean goToAlphabet) {
        this.goToAlphabet = goToAlphabet;
    }

    public boolean isGoToSearch() {
        return goToSearch;
    }

    public void setGoToSearch(boolean goToSearch) {
        this.goToSearch = goToSearch;
    }

    public boolean isToGoCommit() {
        return toGoCommit;
    }

    public void setToGoCommit(boolean toGoCommit) {
        this.toGoCommit = toGoCommit;
    }

    public boolean isClearAll() {
        return clearAll;
    }

    public void setClearAll(boolean clearAll) {
        this.clearAll = clearAll;
    }

    public boolean isClose() {
        return close;
    }

    public void setClose(boolean close) {
        this.close = close;
    }
}
