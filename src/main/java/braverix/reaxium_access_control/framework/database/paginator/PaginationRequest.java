package braverix.reaxium_access_control.framework.database.paginator;

import android.database.Cursor;

/**
 * A page request: the page size, the page wanted (starting at 1) and the search text, if any. The
 * DAO puts the query's cursor in it, Paginator reads the page from it and moves the request on to
 * the next page.
 */
public class PaginationRequest {

    private int limit;
    private int page;
    private String filter;
    private Cursor cursor;

    public PaginationRequest(int limit, int page, String filter) {
        this.limit = limit;
        this.page = page;
        this.filter = filter;
    }

    public int getLimit() {
        return limit;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getFilter() {
        return filter;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }
}
