/*
 * Collects registration handles so they can be undone together; runAndClear calls unregister on
 * each in insertion order, then empties the list.
 */
package org.fenrenex.broadcast;

import java.util.ArrayList;
import java.util.List;

public class Registrations {

    private final List<Registration> handles = new ArrayList<Registration>();

    public void addHandle(Registration pHandle) {
        handles.add(pHandle);
    }

    public void runAndClear() {
        for (Registration handle : handles) {
            handle.unregister();
        }

        handles.clear();
    }


}
