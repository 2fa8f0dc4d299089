/*
 * Plain data holder for one on-screen keyboard key: value holds the text it types, and seven
 * boolean flags mark action keys such as delete, clear all or close. No rule links the flags, so
 * more than one can be true at once and callers decide which to honour.
 */
package braverix.reaxium_access_control.modules.pinpad.model;

import braverix.reaxium_access_control.model.AppBean;

/**
 * A key of the on screen keyboard: the character it types or the action it does.
 */
public class Key extends AppBean {

    /**
     * Null until setValue is called.
     */
    private String value;
    /**
     * Every flag starts false, so a key given only a value carries no action.
     */
    private boolean delete;
    private boolean goToNumeric;
    private boolean goToSearch;
    private boolean goToCommit;
    private boolean clearAll;
    private boolean close;
    private boolean space;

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

    public boolean isGoToNumeric() {
        return goToNumeric;
    }

    public void setGoToNumeric(boolean goToNumeric) {
        this.goToNumeric = goToNumeric;
    }

    public boolean isGoToSearch() {
        return goToSearch;
    }

    public void setGoToSearch(boolean goToSearch) {
        this.goToSearch = goToSearch;
    }

    public boolean isGoToCommit() {
        return goToCommit;
    }

    public void setGoToCommit(boolean goToCommit) {
        this.goToCommit = goToCommit;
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

    public void setSpace(boolean space) {
        this.space = space;
    }
}
