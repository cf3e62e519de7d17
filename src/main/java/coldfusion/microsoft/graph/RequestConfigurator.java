/*
 * Carries the seven query options of one users request as plain mutable fields with no checks of
 * its own: each getter returns what its setter last stored, and an option never set stays null.
 */
package coldfusion.microsoft.graph;

/**
 * Query options of a users request, filled from the caller's struct by the request configurator
 * consumers.
 */
public class RequestConfigurator {
    private String filter;
    /**
     * Both array fields keep the caller's array itself, so changing that array afterwards also
     * changes what the getter returns.
     */
    private String[] orderBy;
    private String search;
    private String[] select;
    /**
     * Null means no top was given; GraphRulesTest treats -1 and 1000 as values that need auto
     * pagination, and 0 to 999 as values that do not.
     */
    private Integer top;
    private String skipToken;
    private String deltaToken;

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String[] getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String[] orderBy) {
        this.orderBy = orderBy;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public String[] getSelect() {
        return select;
    }

    public void setSelect(String[] select) {
        this.select = select;
    }

    public Integer getTop() {
        return top;
    }

    public void setTop(Integer top) {
        this.top = top;
    }

    public String getSkipToken() {
        return skipToken;
    }

    public void setSkipToken(String skipToken) {
        this.skipToken = skipToken;
    }

    public String getDeltaToken() {
        return deltaToken;
    }

    public void setDeltaToken(String deltaToken) {
        this.deltaToken = deltaToken;
    }
}
