/*
 * Holds a set of search filters as public final fields: optional single-valued filters plus lists
 * of included or excluded ids and tags and extra clauses. Instances come from
 * SearchCriteriaBuilder.build or this constructor.
 */
package app.search;

import java.util.List;
import java.util.Optional;

/**
 * 搜索条件
 *
 */
public class SearchCriteria {


    /**
     * Built from a fresh builder, so every Optional is empty and every list starts empty.
     */
    public static final SearchCriteria EMPTY = new SearchCriteriaBuilder().build();

    /**
     * An empty Optional means that filter is unset; values are typed only as Object.
     */
    public final Optional<Object> titleFilter;
    public final Optional<Object> authorFilter;
    public final Optional<Object> tagFilter;
    public final Optional<Object> dateFilter;
    public final Optional<Object> sortOrder;
    public final Optional<Object> limitFilter;

    public final Optional<Object> statusFilter;

    public final List<Object> includedIds;
    public final List<Object> excludedIds;
    public final List<Object> includedTags;
    public final List<Object> excludedTags;
    public final List<Object> extraClauses;

    public SearchCriteria(Optional<Object> titleFilter, Optional<Object> authorFilter,
                          Optional<Object> tagFilter, Optional<Object> dateFilter,
                          Optional<Object> sortOrder, Optional<Object> limitFilter,
                          Optional<Object> statusFilter,
                          List<Object> includedIds, List<Object> excludedIds,
                          List<Object> includedTags, List<Object> excludedTags, List<Object> extraClauses) {
        this.titleFilter = titleFilter;
        this.authorFilter = authorFilter;
        this.tagFilter = tagFilter;
        this.dateFilter = dateFilter;
        this.sortOrder = sortOrder;
        this.limitFilter = limitFilter;
        this.statusFilter = statusFilter;

        // The lists are kept by reference, not copied, so later changes to a list passed in, such
        // as a builder's, show here too.
        this.includedIds = includedIds;
        this.excludedIds = excludedIds;
        this.includedTags = includedTags;
        this.excludedTags = excludedTags;
        this.extraClauses = extraClauses;
    }
}
