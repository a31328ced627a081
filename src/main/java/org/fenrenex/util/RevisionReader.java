package org.fenrenex.util;

/**
 * Reads the revision annotation from a class.
 */
public class RevisionReader {

    public static long getRevision(Class<?> cls) {
        Revision rev = cls.getAnnotation(Revision.class);
        if (rev == null) {
            return 0L;
        } else {
            return rev.value();
        }
    }

}
