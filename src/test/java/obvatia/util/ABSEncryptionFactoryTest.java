/*
 * Checks that each named password method verifies only the exact password it stored and that an
 * unknown method name is refused. It also checks that ABSCripto's reversible encryption depends on
 * the secret in a system property.
 */
package obvatia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Web user passwords (portal and mobile logins) and the server's reversible secrets. */
class ABSEncryptionFactoryTest {

    @Test
    void storedPasswordsVerifyOnlyWithTheRightPassword() {
        ABSEncryptionFactory f = new ABSEncryptionFactory();
        for (String method : new String[] {"PBKDF2SHA512", "PBKDF2SHA256", "PBEMD5DES"}) {
            ABSEncryption enc = f.getABSEncryption(method);
            String stored = enc.encrypt("s3cret", 17L);
            assertTrue(enc.verify("s3cret", stored, 17L), method);
            // Verification is case-sensitive, so one changed letter fails.
            assertFalse(enc.verify("S3cret", stored, 17L), method);
        }
        assertThrows(IllegalArgumentException.class, () -> f.getABSEncryption("PLAIN"));
    }

    @Test
    void secretsComeBackOnlyWithTheServerSecret() {
        System.setProperty(ABSCripto.SECRET_PROPERTY, "test-secret");
        try {
            String enc = ABSCripto.encryptPassword("merchant-42");
            assertNotEquals("merchant-42", enc);
            assertEquals("merchant-42", ABSCripto.decryptPassword(enc));
            System.setProperty(ABSCripto.SECRET_PROPERTY, "other-secret");
            // Changing the secret between encrypt and decrypt makes decryption throw.
            assertThrows(IllegalArgumentException.class, () -> ABSCripto.decryptPassword(enc));
        } finally {
            // Cleared in finally so the test secret does not reach other tests in the same JVM.
            System.clearProperty(ABSCripto.SECRET_PROPERTY);
        }
    }
}
