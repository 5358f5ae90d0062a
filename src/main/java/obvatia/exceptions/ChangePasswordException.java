package obvatia.exceptions;

/**
 * Raised at login when the password must be changed. The reason code tells the client why:
 * 1 = the password expires soon (the number of days left is carried), 7 = the user must change
 * it at this login, 8 = the password has expired.
 */
public class ChangePasswordException extends ServerArchipelException {

    /**
     * Fixed so serialized instances from either side stay readable; changing it makes older
     * streams fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    public static final int EXPIRES_SOON = 1;
    public static final int CHANGE_AT_NEXT_LOGIN = 7;
    public static final int EXPIRED = 8;

    private final int reason;
    /**
     * Not final and not set by the constructor: it stays 0 until setNumberOfExpirationDays is
     * called, which only EXPIRES_SOON needs.
     */
    private int numberOfExpirationDays;

    public ChangePasswordException(int reason) {
        // The code goes into the message, e.g. reason 8 gives "Password change required (reason
        // 8)".
        super("Password change required (reason " + reason + ")");
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }

    public int getNumberOfExpirationDays() {
        return numberOfExpirationDays;
    }

    public void setNumberOfExpirationDays(int numberOfExpirationDays) {
        this.numberOfExpirationDays = numberOfExpirationDays;
    }
}
