/*
 * Defines the five built-in roles and a registry that holds them, built on first use.
 */
package org.fenrenex.account;

/**
 * Common roles. 
 */
public class Roles {

    private static RoleRegistry registry;
    
    // common roles
    public static final Role PLAYER = new NamedRole("Player");
    public static final Role ONLINE = new NamedRole("Online");

    public static final Role TESTER = new NamedRole("Tester");
    public static final Role DEVELOPER = new NamedRole("Developer");
    public static final Role ADMIN = new NamedRole("Admin");

    /**
     * The first call registers all five constants and later calls return the same instance. Roles
     * that parse resolves by name are therefore these constant objects.
     */
    public static RoleRegistry getRegistry() {
        if (registry == null) {
            registry = new RoleRegistry();
            registry.register(PLAYER);
            registry.register(ONLINE);
            registry.register(TESTER);
            registry.register(DEVELOPER);
            registry.register(ADMIN);
        }

        return registry;
    }
}
