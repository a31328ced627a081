package org.fenrenex.account;

/***
 * Role associated with a user.
 */
public interface Role {

    /**
     * The name is the key by which roles are registered and looked up.
     */
    public String getName();
}
