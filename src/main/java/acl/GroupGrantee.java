package acl;

/**
 * Identity and equality depend only on the group, so two instances for the same group are equal
 * and hash alike.
 */
public class GroupGrantee implements Grantee {
    public static final GroupGrantee allUsers = new GroupGrantee(
            GroupType.ALL_USERS);

    @Deprecated
    public static final GroupGrantee authenticatedUsers = new GroupGrantee(
            GroupType.AUTHENTICATED_USERS);

    public static final GroupGrantee logDelivery = new GroupGrantee(
            GroupType.LOG_DELIVERY);

    /**
     * The group.
     */
    public GroupType group;

    /**
     * Creates a grantee for the given group.
     */
    public GroupGrantee(GroupType group) {
        this.group = group;
    }

    /**
     * Default constructor.
     */
    public GroupGrantee() {
    }

    /**
     * Returns the string identifier for this Grantee.
     */
    @Override
    public String getName() {
        // Null when built with the default constructor and no group set.
        return group == null ? null : group.getName();
    }

    /**
     * The group.
     */
    public GroupType getGroup() {
        return group;
    }

    /**
     * Determines whether the specified Object is equal to this Object.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final GroupGrantee other = (GroupGrantee) obj;
        // Reference comparison is exact because enum constants are singletons; two grantees with a
        // null group are equal.
        return (group == other.group);
    }

    /**
     * Returns a hash code value for this Grantee.
     */
    @Override
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        // A null group hashes to 31, matching equals, which treats two null groups as equal.
        result = PRIME * result + ((group == null) ? 0 : group.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "GroupGrantee [" + group + "]";
    }
}
