/*
 * Reads one page of rows from the request's cursor and turns each row into an item through the
 * supplied builder. It also reports whether this is the last page and how many pages exist. It
 * then moves the request's page number forward, so calling it again with the same request walks
 * through the pages in order.
 */
package braverix.reaxium_access_control.framework.database.paginator;

public class Paginator<T> {
    private PaginationDataBuilder<T> paginationDataBuilder;

    public Paginator(PaginationDataBuilder<T> paginationDataBuilder) {
        this.paginationDataBuilder=paginationDataBuilder;
    }

    public PaginationResponse<T> paginate(PaginationRequest request) {
        PaginationResponse<T> response = new PaginationResponse<>();
        int rowsRead, firstRowIndex, offset;

        int count = request.getCursor().getCount();
        // For example, 25 rows with a limit of 10 gives ceil(2.5) = 3 pages.
        double totalPages = Math.ceil(Double.parseDouble("" + count) / Double.parseDouble("" + request.getLimit()));
        firstRowIndex = (request.getPage() - 1) * request.getLimit();

        // number of rows to read for this page, capped at the page size
        int available=count-firstRowIndex;
        if(available>=request.getLimit()){
            available=request.getLimit();
        }

        // This is the same value as firstRowIndex, clamped so that a page of 0 or below starts at
        // row 0.
        offset = (request.getPage() * request.getLimit()) - request.getLimit();
        offset = Math.max(offset, 0);
        // For page 3 of 25 rows, the read starts at row 20 and reads 5 rows. If the offset lies
        // past the end, no data is added.
        if (request.getCursor().moveToPosition(offset)) {
            response.getData().add(paginationDataBuilder.build(request.getCursor()));
            rowsRead = 1;
            while (!request.getCursor().isAfterLast() && rowsRead < available ) {
                request.getCursor().moveToNext();
                rowsRead++;
                response.getData().add(paginationDataBuilder.build(request.getCursor()));
            }
        }

        response.setLastPage(request.getPage() >= totalPages);
        // On the final page the number stays put instead of moving past it.
        request.setPage(request.getPage() < totalPages ? request.getPage() + 1 : request.getPage());
        response.setAvailablePages((int) totalPages);

        return response;
    }
}
