/*
 * Holds one account's identity, counters, timestamps, email, roles and free-text notes. The
 * minimal constructor leaves optional fields null or zero and gives an empty role set. The full
 * constructor sets every field. parse rebuilds an account from a comma-separated line, looking
 * role names up in the shared registry from Roles.
 */
package org.fenrenex.account;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import org.fenrenex.util.StringCodec;

public class PrincipalImpl implements Principal {
    private final int id;
    private final String name;
    private final String handle;
    private String displayName;
    private String alias;
    private int loginCount;
    private int rank;
    private final Date createdAt;
    private Date lastSeen;
    private String email;

    private final Set<Role> roles;

    private int points;
    private int limit;

    private String notes;

    /** Parses a comma-separated principal description. */
    public static Principal parse(String string) {
        System.err.println("parcing principal: " + string);
        // Fields are positional; a comma inside the email is stored as '*' and restored below.
        // Empty trailing fields, such as no roles, are kept.
        String[] parts = string.split(",", -1);

        // Fields are read in fixed order: id, name, handle, alias, login count, rank, creation and
        // last-seen times in epoch milliseconds, email, then roles. For example
        // "7,n,h,a,3,2,0,0,a*b,Player|Admin" gives email "a,b" and roles Player and Admin, and has
        // no further fields. Too few fields, or text in a numeric field, throws.
        int i = 0;
        int id = Integer.parseInt(parts[i++]);
        String name = parts[i++];
        String handle = parts[i++];
        String alias = parts[i++];
        int loginCount = Integer.parseInt(parts[i++]);
        int rank = Integer.parseInt(parts[i++]);
        Date createdAt = new Date(Long.parseLong(parts[i++]));
        Date lastSeen = new Date(Long.parseLong(parts[i++]));
        String email = parts[i++].replace('*', ',');

        RoleRegistry registry = Roles.getRegistry();
        Set<Role> roles = new HashSet<Role>();
        // Roles are separated by '|' and looked up by exact name. An unregistered name, including
        // the one empty name an empty field splits into, adds null to the set.
        for (String roleName : parts[i++].split("\\|"))
            roles.add(registry.findRole(roleName));
        
        String displayName;
        int points;
        int limit;
        // Display name, points and limit are optional only as a group: once the display field is
        // there, points and limit must follow it. The display field is decoded to bytes and read
        // as UTF-8. Without it, the login name is used, points start at 0 and limit at 1000.
        if (i < parts.length) {
            String encName = parts[i++];
            byte[] bs = StringCodec.decode(encName);

            try {
                displayName = new String(bs, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
            points = Integer.parseInt(parts[i++]);
            limit = Integer.parseInt(parts[i++]);
        } else {
            displayName = name;
            points = 0;
            limit = 1000;
        }

        return new PrincipalImpl(id, name, handle, displayName, alias, loginCount, rank, createdAt, lastSeen, email, roles, points, limit, "");
    }

    public PrincipalImpl(int id, String name, String handle, Date createdAt) {
        this.id = id;
        this.name = name;
        this.handle = handle;
        this.createdAt = createdAt;
        this.roles = new HashSet<Role>();
    }

    public PrincipalImpl(int id, String name, String handle, String displayName, String alias, int loginCount, int rank, Date createdAt, Date lastSeen,
            String email, Set<Role> roles, int points, int limit, String notes) {
        this.id = id;
        this.name = name;
        this.handle = handle;
        this.displayName = displayName;
        this.alias = alias;
        this.loginCount = loginCount;
        this.rank = rank;
        this.createdAt = createdAt;
        this.lastSeen = lastSeen;
        this.email = email;
        this.roles = roles;
        this.points = points;
        this.limit = limit;
        this.notes = notes;
    }

    @Override
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean hasRole(Role role) {
        return roles.contains(role);
    }

    public void setLoginCount(int loginCount) {
        this.loginCount = loginCount;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getAlias() {
        return alias;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return "PrincipalImpl[name=" + name + "," + "display=" + displayName + ",id=" + id + ",loginCount=" + loginCount + ",email=" + email + "]";
    }

    @Override
    public String getDisplayName() {
        // Falls back to the login name when no display name is set or it is empty, as after the
        // four-argument constructor.
        if ((displayName == null) || displayName.equals(""))
            return name;
        else
            return displayName;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

}
