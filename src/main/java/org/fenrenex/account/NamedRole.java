/*
 * Role identified by its name alone. Two instances are equal when they are the same class with
 * equal names, and two null names also count as equal. A new instance therefore matches a
 * registered constant of the same name in sets and maps.
 */
package org.fenrenex.account;

public class NamedRole implements Role {
    private final String name;

    public NamedRole(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null name contributes 0, so it hashes to 31.
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        NamedRole other = (NamedRole) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return name;
    }
}
