package obvatia.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * The texts of the server: a {@link ResourceBundle} (wrapped) read from the properties file that the
 * bundle name gives (e.g. "ServerMessages_Res" is ServerMessages_Res.properties on the class
 * path, with ServerMessages_Res_de.properties etc. for other languages).
 * <p>
 * A key that the bundle lacks does not break the caller: {@link #getString(String)} then gives
 * the key itself and logs the gap once per bundle and key.
 */
public class ABSResourceBundle {

    private static final Logger log = Logger.getLogger(ABSResourceBundle.class);

    private final String baseName;
    private final ResourceBundle bundle;
    /**
     * Synchronized, so concurrent lookups of one missing key log it once.
     */
    private final java.util.Set<String> reported = Collections.synchronizedSet(new java.util.HashSet<>());

    protected ABSResourceBundle(String baseName, ResourceBundle bundle) {
        this.baseName = baseName;
        this.bundle = bundle;
    }

    /** The bundle for the default locale. */
    public static ABSResourceBundle getBundle(String baseName) {
        return getBundle(baseName, Locale.getDefault());
    }

    /**
     * The bundle of the locale (falling back to the language, then to the base file).
     *
     * @throws MissingResourceException if no properties file of that name exists
     */
    public static ABSResourceBundle getBundle(String baseName, Locale locale) {
        Locale loc = locale == null ? Locale.getDefault() : locale;
        // With the no-fallback control, a missing locale file falls back only through the language
        // to the base file, never to the default locale's file. Only .properties files count, and
        // they are found through this class's class loader.
        ResourceBundle rb = ResourceBundle.getBundle(baseName, loc, ABSResourceBundle.class.getClassLoader(),
                ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
        return new ABSResourceBundle(baseName, rb);
    }

    public String getBaseName() {
        return baseName;
    }

    public Locale getLocale() {
        return bundle.getLocale();
    }

    /** The text of the key; the key itself when the bundle lacks it. */
    public String getString(String key) {
        if (key != null && bundle.containsKey(key)) {
            return bundle.getString(key);
        }
        // add() is true only the first time, so each missing key is logged once. The set grows by
        // one entry for each distinct missing key.
        if (key != null && reported.add(key)) {
            log.warn("Missing key '" + key + "' in resource bundle " + baseName);
        }
        // A null key gives null without logging.
        return key;
    }

    public boolean containsKey(String key) {
        return key != null && bundle.containsKey(key);
    }

    public Enumeration<String> getKeys() {
        return bundle.getKeys();
    }

    /** The wrapped java.util.ResourceBundle. */
    public ResourceBundle getResourceBundle() {
        return bundle;
    }
}
