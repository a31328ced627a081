/*
 * Fans each call on a listener interface out to registered listeners in priority order. Listeners
 * are kept sorted as they are added, lowest priority first. getProxy hands out one lazily built
 * dynamic proxy. Its handler copies the list into an array of the interface type and invokes the
 * method on each element in turn. register wraps add, so the listener can be removed later through
 * a Registration.
 */
package org.fenrenex.broadcast;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class Broadcaster<L> {
    private final Class<L> type;

    private L instance;

    private Comparator<L> comparator;

    private final List<L> listeners;

    public Broadcaster(Class<L> pType) {
        type = pType;
        comparator = new Comparator<L>() {

            @Override
            public int compare(L p1, L p2) {
                // Takes the sign of the priority difference, so lower priorities sort first; for
                // example, 2 against 5 gives -1.
                return Integer.signum(priorityOf(p1) - priorityOf(p2));
            }

            private int priorityOf(L p) {
                // An implemented Prioritized interface takes precedence over a class-level
                // Priority annotation; a listener with neither counts as 0.
                if (p instanceof Prioritized) {
                    return ((Prioritized) p).getPriority();
                } else {
                    Priority anno = p.getClass().getAnnotation(Priority.class);
                    if (anno != null) {
                        return anno.priority();
                    } else {
                        return 0;
                    }
                }
            }
        };

        listeners = new ArrayList<L>();
    }

    public synchronized void add(L pListener) {
        // find position for adding
        int n = listeners.size();
        // Scans from the end and inserts after the last listener whose priority is not higher, so
        // equal priorities keep registration order: with priorities 0, 0, 5, adding another 0
        // lands at index 2.
        for (int i = n - 1; i >= 0; i--) {
            L l = listeners.get(i);
            if (comparator.compare(l, pListener) <= 0) {
                listeners.add(i + 1, pListener);
                return;
            }
        }

        // Reached when the list is empty or every listener has a higher priority.
        listeners.add(0, pListener);
    }

    public void remove(L pListener) {
        synchronized (this) {
            Iterator<L> it = listeners.iterator();
            while (it.hasNext()) {
                L l = it.next();
                // Matches by identity, not equals, and removes only the first occurrence.
                if (l == pListener) {
                    it.remove();
                    return;
                }
            }
        }
    }

    public Registration register(final L item) {
        add(item);

        return new Registration() {
            @Override
            public void unregister() {
                remove(item);
            }
        };
    }

    protected L[] snapshot() {
        L[] array = (L[]) Array.newInstance(type, listeners.size());
        return listeners.toArray(array);
    }

    Class<L> getType() {
        return type;
    }

    @SuppressWarnings("unchecked")
    private L createProxy() {
        try {
            return (L) Proxy.newProxyInstance(Broadcaster.class
                    .getClassLoader(), new Class[] { type },
                    new BroadcastHandler());
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        }
    }

    public L getProxy() {
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    instance = createProxy();
                }
            }
        }

        return instance;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        boolean first = true;
        for (L l : listeners) {
            if (!first) {
                sb.append(',');
            } else {
                first = false;
            }
            sb.append(l.getClass());
        }
        return sb.toString();
    }

    class BroadcastHandler implements InvocationHandler {

        @Override
        public Object invoke(Object pProxy, Method pMethod, Object[] pArgs)
                throws Throwable {

            // Only methods declared directly by the listener type are broadcast. The loop runs
            // over a copy, so listeners added or removed meanwhile don't change this pass, and the
            // result is null.
            if (pMethod.getDeclaringClass() == getType()) {
                L[] snapshot = snapshot();

                for (L item : snapshot) {
                    pMethod.invoke(item, pArgs);
                }
            } else {
                // Any other method runs on this handler object itself.
                return pMethod.invoke(this, pArgs);
            }
            return null;
        }

    }

}
