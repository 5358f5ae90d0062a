/*
 * Turns a method name into a password encryption and holds the two kinds behind it. The factory
 * matches the name and builds a PBKDF2 hasher with fixed settings or the legacy PBE cipher. The
 * PBKDF2 kind stores its iteration count and a fresh salt next to the hash, so verification
 * rebuilds the hash from the stored text. The PBE kind has no salt of its own and is checked by
 * encrypting again and comparing.
 */
package obvatia.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * The password encryption of a method name:
 * <ul>
 * <li>"PBKDF2SHA512" (current): PBKDF2WithHmacSHA512, random salt; stored "iterations:salt:hash" (Base64).</li>
 * <li>"PBKDF2SHA256" (older): PBKDF2WithHmacSHA256, same format.</li>
 * <li>"PBEMD5DES" (oldest): PBEWithMD5AndDES keyed by the password, salted by the user id,
 * encrypting the user id; stored Base64. Only verified; a login re-stores the password with the
 * current method.</li>
 * </ul>
 */
public class ABSEncryptionFactory {

    public static final String PBKDF2SHA512 = "PBKDF2SHA512";
    public static final String PBKDF2SHA256 = "PBKDF2SHA256";
    public static final String PBEMD5DES = "PBEMD5DES";
    public static final String CURRENT = PBKDF2SHA512;

    /**
     * One generator, shared by every Pbkdf2 instance, makes all salts.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    public ABSEncryptionFactory() {
    }

    /**
     * @throws IllegalArgumentException for an unknown method
     */
    public ABSEncryption getABSEncryption(String method) {
        if (method == null) {
            throw new IllegalArgumentException("No password encryption method");
        }
        // Trimming and upper-casing first lets " pbkdf2sha512" match the PBKDF2SHA512 case.
        switch (method.trim().toUpperCase()) {
            case PBKDF2SHA512:
                // The key length is in bytes: 64 gives a 512-bit hash and 32 below a 256-bit one.
                return new Pbkdf2("PBKDF2WithHmacSHA512", 120_000, 64);
            case PBKDF2SHA256:
                return new Pbkdf2("PBKDF2WithHmacSHA256", 65_536, 32);
            case PBEMD5DES:
                return new PbeMd5Des();
            default:
                throw new IllegalArgumentException("Unknown password encryption method " + method);
        }
    }

    /**
     * Either text being null gives false; MessageDigest.isEqual compares the UTF-8 bytes without
     * stopping at the first difference.
     */
    private static boolean sameText(String a, String b) {
        return a != null && b != null
                && MessageDigest.isEqual(a.getBytes(StandardCharsets.UTF_8), b.getBytes(StandardCharsets.UTF_8));
    }

    private static final class Pbkdf2 implements ABSEncryption {
        private final String algorithm;
        private final int iterations;
        private final int keyBytes;

        Pbkdf2(String algorithm, int iterations, int keyBytes) {
            this.algorithm = algorithm;
            this.iterations = iterations;
            this.keyBytes = keyBytes;
        }

        /**
         * The iteration count is a parameter, so verify can use the count stored with the hash
         * instead of this instance's.
         */
        private byte[] hash(String password, byte[] salt, int iter) {
            try {
                KeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iter, keyBytes * 8);
                return SecretKeyFactory.getInstance(algorithm).generateSecret(spec).getEncoded();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public String encrypt(String password, long userID) {
            // A new 16-byte salt on each call means the same password gives a different text each
            // time, so stored texts must be checked with verify, not compared.
            byte[] salt = new byte[16];
            RANDOM.nextBytes(salt);
            Base64.Encoder b64 = Base64.getEncoder();
            // The 16-byte salt encodes to 24 Base64 characters and a 64-byte hash to 88, e.g.
            // "120000:<24 chars>:<88 chars>".
            return iterations + ":" + b64.encodeToString(salt) + ":" + b64.encodeToString(hash(password, salt, iterations));
        }

        @Override
        public boolean verify(String password, String encryptedPassword, long userID) {
            if (password == null || encryptedPassword == null) {
                return false;
            }
            // Base64 never contains ':', so a valid text splits into exactly three parts; the user
            // id plays no part here.
            String[] parts = encryptedPassword.split(":");
            if (parts.length != 3) {
                return false;
            }
            try {
                // A bad number, bad Base64, or an empty salt or count below 1 rejected by
                // PBEKeySpec all throw IllegalArgumentException, caught below as false.
                int iter = Integer.parseInt(parts[0]);
                byte[] salt = Base64.getDecoder().decode(parts[1]);
                byte[] expected = Base64.getDecoder().decode(parts[2]);
                // The new hash has this instance's key length, so a hash of the other PBKDF2 kind
                // never matches.
                return MessageDigest.isEqual(expected, hash(password, salt, iter));
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
    }

    private static final class PbeMd5Des implements ABSEncryption {

        /**
         * The id in 8 big-endian bytes, e.g. 1 becomes seven zero bytes then 1.
         */
        private static byte[] salt(long userID) {
            return ByteBuffer.allocate(8).putLong(userID).array();
        }

        @Override
        public String encrypt(String password, long userID) {
            try {
                Cipher c = Cipher.getInstance("PBEWithMD5AndDES");
                c.init(Cipher.ENCRYPT_MODE,
                        SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(password.toCharArray())),
                        new PBEParameterSpec(salt(userID), 1000));
                // The plain text is the decimal user id, so the output depends only on password
                // and id.
                return Base64.getEncoder().encodeToString(c.doFinal(String.valueOf(userID).getBytes(StandardCharsets.UTF_8)));
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public boolean verify(String password, String encryptedPassword, long userID) {
            // Checking null first keeps encrypt from being called on a null password.
            return password != null && sameText(encrypt(password, userID), encryptedPassword);
        }
    }
}
