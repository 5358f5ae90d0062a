package obvatia.util;

/**
 * A one-way password encryption of web users (column PASSWORDENCRYPTION names the method):
 * checks a typed password against the stored text.
 */
public interface ABSEncryption {

    /** The text to store for a password of a user. */
    String encrypt(String password, long userID);

    /** True when the password gives the stored text. */
    boolean verify(String password, String encryptedPassword, long userID);
}
