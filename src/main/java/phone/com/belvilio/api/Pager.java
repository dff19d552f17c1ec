package phone.com.belvilio.api;

/**
 * Paging cursor of the comment lists. page counts from 0 and holds count items, so a page covers
 * the items from start = page * count up to end = start + count (end itself excluded); these go
 * out as the "start" and "end" parameters. Page 0 replaces a list, later pages are appended.
 */
public class Pager {

    private int page;
    private int count;

    public Pager(int page, int count) {
        this.page = page;
        this.count = count;
    }

    public int getPage() {
        return page;
    }

    public int getCount() {
        return count;
    }

    public int getStart() {
        return page * count;
    }

    public int getEnd() {
        return getStart() + count;
    }

    public void nextPage() {
        page++;
    }

    public void resetPage() {
        page = 0;
    }

    /**
     * true when the current page is added to the rows already shown, false for the first page.
     */
    public boolean getAppend() {
        return page > 0;
    }
}
