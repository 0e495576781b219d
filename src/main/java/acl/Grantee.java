package acl;

/**
 * Someone an access-control entry grants rights to, identified by name.
 */
public interface Grantee {
    /** Returns the string identifier for this Grantee. */
    String getName();
}
