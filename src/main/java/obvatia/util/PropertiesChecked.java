package obvatia.util;

import java.util.Properties;

/**
 * Properties whose values are read with a check: a missing or blank value gives the default,
 * and values are trimmed. Booleans are stored as "Y"/"N".
 */
public class PropertiesChecked extends ABSProperties {

    private static final long serialVersionUID = 1L;

    public PropertiesChecked(Properties defaults) {
        super(defaults);
    }

    @Override
    public String getProperty(String key) {
        String v = super.getProperty(key);
        // Null stays null; any other value loses its surrounding blanks.
        return v == null ? null : v.trim();
    }

    /** The trimmed value; the default when the key is missing or its value blank. */
    @Override
    public String getProperty(String key, String defaultValue) {
        // Blank is checked after trimming, so "   " also gives the default.
        String v = getProperty(key);
        return (v == null || v.isEmpty()) ? defaultValue : v;
    }

    public void setBooleanProperty(String key, boolean value) {
        // Writes the form that getBooleanProperty reads back as true or false.
        setProperty(key, value ? "Y" : "N");
    }

    /** "Y", "YES", "TRUE" or "1" (any case) are true; missing gives the default. */
    public boolean getBooleanProperty(String key, boolean defaultValue) {
        String v = getProperty(key);
        if (v == null || v.isEmpty()) {
            return defaultValue;
        }
        // Any other non-blank value is false, e.g. "N", "no" or "2".
        return "Y".equalsIgnoreCase(v) || "YES".equalsIgnoreCase(v) || "TRUE".equalsIgnoreCase(v) || "1".equals(v);
    }
}
