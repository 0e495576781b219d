/*
 * Collects search filters in mutable public fields, each Optional starting empty and each list
 * empty, then build passes them into a new SearchCriteria.
 */
package app.search;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 搜索条件
 *
 */
public class SearchCriteriaBuilder {

    /**
     * Only the list references are final; callers add entries to these lists directly.
     */
    public final List<Object> includedIds = new ArrayList<Object>();
    public final List<Object> excludedIds = new ArrayList<Object>();
    public final List<Object> includedTags = new ArrayList<Object>();
    public final List<Object> excludedTags = new ArrayList<Object>();
    public final List<Object> extraClauses = new ArrayList<Object>();

    public Optional<Object> titleFilter = Optional.empty();
    public Optional<Object> tagFilter = Optional.empty();
    public Optional<Object> dateFilter = Optional.empty();

    public Optional<Object> sortOrder = Optional.empty();
    public Optional<Object> limitFilter = Optional.empty();
    public Optional<Object> authorFilter = Optional.empty();

    public Optional<Object> statusFilter = Optional.empty();


    /**
     * The same list objects go to every build, so criteria built twice share them and see later
     * additions.
     */
    public SearchCriteria build() {

        return new SearchCriteria(
                titleFilter, authorFilter,
                tagFilter, dateFilter,
                sortOrder, limitFilter, statusFilter,
                includedIds, excludedIds, includedTags, excludedTags, extraClauses);
    }
}
