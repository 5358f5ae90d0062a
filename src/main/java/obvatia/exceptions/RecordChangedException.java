package obvatia.exceptions;

import obvatia.bl.POUpdateInfo;

/**
 * Optimistic-lock failure: the row was changed by another user since it was read. Carries who
 * changed it and when (POUpdateInfo), so the caller can say so.
 */
public class RecordChangedException extends ServerArchipelException {

    private static final long serialVersionUID = 1L;

    private final POUpdateInfo poUpdateInfo;

    /**
     * poUpdateInfo is kept as given, null included, and read back unchanged by getPOUpdateInfo.
     */
    public RecordChangedException(POUpdateInfo poUpdateInfo) {
        super("Record changed by another user");
        this.poUpdateInfo = poUpdateInfo;
    }

    /**
     * Use this form to give a text other than the default.
     */
    public RecordChangedException(POUpdateInfo poUpdateInfo, String message) {
        super(message);
        this.poUpdateInfo = poUpdateInfo;
    }

    public POUpdateInfo getPOUpdateInfo() {
        return poUpdateInfo;
    }
}
