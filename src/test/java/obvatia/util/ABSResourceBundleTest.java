/*
 * Loads the ServerMessages_Res bundle for nl_NL and checks a known text, a missing key and a key
 * given with a leading space.
 */
package obvatia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Locale;

import org.junit.jupiter.api.Test;

/** Server texts come from the properties files; a missing key shows as itself. */
class ABSResourceBundleTest {

    @Test
    void textsAndMissingKeys() {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res", new Locale("nl", "NL"));
        assertEquals("No database connection.", res.getString("msgNo_database"));
        assertFalse(res.containsKey("noSuchKey"));
        // For a missing key, getString gives back the key itself instead of throwing.
        assertEquals("noSuchKey", res.getString("noSuchKey"));
        assertEquals("Error generating the work order.", res.getString(" proxyPL_Message52"));
    }
}
