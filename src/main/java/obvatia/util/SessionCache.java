package obvatia.util;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;

/**
 * Values kept for the current session between calls (e.g. the days list of label printing, the
 * plant process of a scan manager), named by the class that owns them and a name. The values
 * go when the session object goes.
 */
public final class SessionCache {

    /**
     * A WeakHashMap drops an entry once its session is no longer strongly reachable. A value that
     * refers to its session keeps the entry alive. The map is not thread-safe, hence the
     * synchronized blocks.
     */
    private static final Map<Session, Map<String, Object>> CACHE = new WeakHashMap<>();

    private SessionCache() {
    }

    private static String key(Class<?> owner, String name) {
        // E.g. owner a.B and name "days" give "a.B#days", so equal names of different classes stay
        // apart.
        return owner.getName() + "#" + name;
    }

    /** The value for the current session, or null (also when there is no current session). */
    public static Object getSessionVariable(Class<?> owner, String name) {
        Session session = AppServer.getCurrentSession();
        if (session == null) {
            return null;
        }
        synchronized (CACHE) {
            Map<String, Object> values = CACHE.get(session);
            return values == null ? null : values.get(key(owner, name));
        }
    }

    /** Keeps a value for the current session; without a current session nothing is kept. */
    public static void setSessionVariable(Class<?> owner, String name, Object value) {
        Session session = AppServer.getCurrentSession();
        if (session == null) {
            return;
        }
        synchronized (CACHE) {
            // A null value is kept as an entry, but reads the same as a missing one.
            CACHE.computeIfAbsent(session, s -> new HashMap<>()).put(key(owner, name), value);
        }
    }
}
