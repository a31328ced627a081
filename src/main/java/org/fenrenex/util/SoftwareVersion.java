package org.fenrenex.util;

import java.io.Serializable;
import java.text.ParseException;

/**
 * Software version of the form major.minor.patch_update-label.
 */
public class SoftwareVersion implements Serializable, Comparable {

    /**
     * Changing this value makes Java serialization reject versions that were serialized earlier.
     */
    private static final long serialVersionUID = -141841319967098492L;

    /** The major part of the version */
    private int major;

    /** The minor part of the version, -1 if none */
    private int minor;

    /** The patch part of the version, -1 if none */
    private int patch;

    /** The update part of the version, -1 if none */
    private int update;

    /** The label, null if none */
    private String label;

    /**
     * Casts without a check, so a non-SoftwareVersion throws ClassCastException. The label is
     * ignored, so "1.2-a" and "1.2-b" compare equal.
     */
    @Override
    public int compareTo(Object anOther) {
        return compareVersions((SoftwareVersion) anOther);
    }

    /**
     * Parses "1.2.3_04-beta" as major 1, minor 2, patch 3, update 4 and label "beta". Missing
     * parts become -1, and the label becomes null.
     */
    public SoftwareVersion(String s) throws ParseException {
        try {
            // The label is cut off first, so '_' or '.' inside it never reach the number parsing.
            int index = s.indexOf('-') + 1;
            if (index > 0) {
                label = s.substring(index);
                s = s.substring(0, index - 1);
            } else {
                label = null;
            }
            index = s.indexOf('_') + 1;
            if (index > 0) {
                update = Integer.parseInt(s.substring(index));
                s = s.substring(0, index - 1);
            } else {
                update = -1;
            }
            // A third dot leaves "3.4" for patch, which fails and becomes a ParseException.
            index = s.indexOf(".") + 1;
            if (index > 0) {
                major = Integer.parseInt(s.substring(0, index - 1));
                int index2 = s.indexOf(".", index) + 1;
                if (index2 > 0) {
                    minor = Integer.parseInt(s.substring(index, index2 - 1));
                    patch = Integer.parseInt(s.substring(index2));
                } else {
                    minor = Integer.parseInt(s.substring(index));
                    patch = -1;
                }
            } else {
                major = Integer.parseInt(s);
                minor = -1;
                patch = -1;
            }
        } catch (NumberFormatException ex) {
            // The message shows s after the label and update were cut off, not the original input.
            throw new ParseException("illegal version string: " + s, 0);
        }
    }

    /**
     * build is stored as patch, and update is always -1.
     */
    public SoftwareVersion(int major, int minor, int build, String label) {
        super();
        this.major = major;
        this.minor = minor;
        this.patch = build;
        this.update = -1;
        this.label = label;
    }

    /**
     * Four 16-bit fields, major highest. For example, 0x0001000200030004 gives 1.2.3_04. No field
     * can be -1, so toString prints all four.
     */
    public SoftwareVersion(final long versionCode) {
        super();
        long l;
        l = versionCode;
        major = (int) ((l >> 48) & 0xffff);
        l = versionCode;
        minor = (int) ((l >> 32) & 0xffff);
        l = versionCode;
        patch = (int) ((l >> 16) & 0xffff);
        l = versionCode;
        update = (int) (l & 0xffff);
    }

    /**
     * this(0) widens to the long constructor and gives "0.0.0_00".
     */
    public SoftwareVersion() {
        this(0);
    }

    /**
     * Compares the two versions.
     *
     * @param version
     *            the second version
     * @return >0 if the second version is less recent that the first, =0 if
     *         they are equal, and <0 if the second version is
     *         more recent than the first
     */
    public int compareVersions(SoftwareVersion version) {
        // -1 sorts before 0, so "1.2" is older than "1.2.0".
        if (version.major > major) {
            return -1;
        } else if (version.major < major) {
            return 1;
        } else if (version.minor > minor) {
            return -1;
        } else if (version.minor < minor) {
            return 1;
        } else if (version.patch > patch) {
            return -1;
        } else if (version.patch < patch) {
            return 1;
        } else if (version.update > update) {
            return -1;
        } else if (version.update < update) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Compares the major and minor part of the two versions.
     *
     * @param version
     *            the second version
     * @return >0 if the second version is less recent that the first, =0 if
     *         they are equal in major and minor version, and <0 if the
     *         second version is more recent than the first
     */
    public int compareMajorMinor(SoftwareVersion version) {
        // Ignores patch, update and label.
        if (version.major > major) {
            return -1;
        } else if (version.major < major) {
            return 1;
        } else if (version.minor > minor) {
            return -1;
        } else if (version.minor < minor) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append(major);
        // patch prints only when minor is present. For example, (1, -1, 3, null) prints "1".
        if (minor >= 0) {
            str.append('.');
            str.append(minor);
            if (patch >= 0) {
                str.append('.');
                str.append(patch);
            }
        }
        // update always has at least two digits
        if (update >= 0) {
            str.append('_');
            if (update < 10) {
                str.append('0');
            }
            str.append(update);
        }
        // The label goes last, matching the parse order, so "1.2_5" prints "1.2_05" and parses
        // back to the same fields.
        if (label != null) {
            str.append('-');
            str.append(label);
        }
        return str.toString();
    }
}
