package braverix.reaxium_access_control.framework.database.paginator;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of results, with whether it is the last page and how many pages there are.
 */
public class PaginationResponse<T> {

    private final List<T> data = new ArrayList<>();
    private boolean lastPage;
    private int availablePages;

    public List<T> getData() {
        return data;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    public void setAvailablePages(int availablePages) {
        this.availablePages = availablePages;
    }
}
