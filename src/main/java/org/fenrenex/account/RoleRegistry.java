/*
 * Maps role names to roles. Registering a name a second time replaces the earlier role, and
 * findRole returns null for a name that was never registered.
 */
package org.fenrenex.account;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RoleRegistry {
    @SuppressWarnings("all")
    private final Map<String, Role> rolesByName = new HashMap();

    @SuppressWarnings("all")
    private final Map<String, Set<Role>> roleGroups = new HashMap();

    @SuppressWarnings("all")
    private final Map<String, Set<Role>> groupMembers = new HashMap();

    public void register(Role role) {
        rolesByName.put(role.getName(), role);
    }

    public Role findRole(String name) {
        return rolesByName.get(name);
    }

}
