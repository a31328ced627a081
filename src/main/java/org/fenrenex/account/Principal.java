/*
 * Read-only view of an account: numeric id, display name and role membership.
 */
package org.fenrenex.account;

public interface Principal {
    public String getDisplayName();

    public boolean hasRole(Role role);

    public int getId();
}
