package acl;

public enum GroupType {
    ALL_USERS,

    @Deprecated
    AUTHENTICATED_USERS,

    LOG_DELIVERY;

    /**
     * Returns the name of this group.
     */
    public String getName() {
        // The enum constant name, so renaming a constant changes this value.
        return name();
    }

}
