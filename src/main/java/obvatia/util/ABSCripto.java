package obvatia.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of secrets that the server must read back (payment gateway credentials,
 * licence usage counts, passwords handed to mobile apps): AES-GCM, the result as Base64 of
 * IV + cipher text. The key is derived (SHA-256) from the secret in the system property
 * {@value #SECRET_PROPERTY}, else the CRIPTOSECRET entry of absserver.properties.
 */
public final class ABSCripto {

    public static final String SECRET_PROPERTY = "obvatia.cripto.secret";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    private ABSCripto() {
    }

    /**
     * The secret is read on every call. Changing it takes effect at once and makes texts encrypted
     * earlier unreadable.
     */
    private static SecretKeySpec key() throws GeneralSecurityException {
        String secret = System.getProperty(SECRET_PROPERTY);
        if (secret == null || secret.isEmpty()) {
            secret = ServerPropertiesImpl.getInstance().getProperty("CRIPTOSECRET");
        }
        if (secret == null || secret.isEmpty()) {
            throw new GeneralSecurityException("No encryption secret set (system property " + SECRET_PROPERTY
                    + " or CRIPTOSECRET in " + ServerPropertiesImpl.FILE_NAME + ")");
        }
        byte[] k = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
        // The 32-byte digest is cut to its first 16 bytes, giving an AES-128 key.
        return new SecretKeySpec(Arrays.copyOf(k, 16), "AES");
    }

    /** The encrypted text of a secret; null stays null. */
    public static String encryptPassword(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            // Each call gets a fresh random IV, because GCM must never reuse an IV with the same
            // key. As a result, equal secrets give different texts.
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, iv));
            byte[] ct = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // Layout: 12 bytes of IV, then the cipher text with the 16-byte tag at its end. A
            // 5-byte secret gives 33 bytes, which is 44 Base64 characters.
            byte[] out = new byte[iv.length + ct.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(ct, 0, out, iv.length, ct.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot encrypt: " + e.getMessage(), e);
        }
    }

    /**
     * The secret of an encrypted text; null stays null.
     *
     * @throws IllegalArgumentException when the text is not one that encryptPassword made with
     *                                  this server's secret
     */
    public static String decryptPassword(String encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            // Whitespace around the text is accepted. Invalid Base64 throws
            // IllegalArgumentException from the decoder.
            byte[] in = Base64.getDecoder().decode(encrypted.trim());
            // The text needs at least one byte beyond the IV to be worth decrypting.
            if (in.length <= IV_LENGTH) {
                throw new IllegalArgumentException("Not an encrypted text");
            }
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            // The IV is read from the first 12 bytes of the decoded text.
            c.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
            return new String(c.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Cannot decrypt: " + e.getMessage(), e);
        }
    }
}
