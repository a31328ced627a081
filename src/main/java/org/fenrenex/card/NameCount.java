package org.fenrenex.card;

/**
 * A simple class, holding a name / count pair. Names are useful for
 * identification, count can be used to disambiguate equal names.
 */
public class NameCount {
    /**
     * Equality and hash cover both name and count, so the same name with different counts gives
     * distinct keys.
     */
    private final String name;
    private final int count;

    public NameCount(String pName, int pCount) {
        super();
        name = pName;
        count = pCount;
    }

    /**
     * Instantiates a new name count, with count 0.
     * 
     * @param pName
     *            the name
     */
    public NameCount(String pName) {
        super();
        name = pName;
        count = 0;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + count;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        NameCount other = (NameCount) obj;
        if (count != other.count) {
            return false;
        }
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Example: name "deck" with count 2 prints as "deck-2".
        return name + "-" + count;
    }

}
