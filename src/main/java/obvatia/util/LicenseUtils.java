package obvatia.util;

import java.util.List;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.exceptions.LicenseException;
import obvatia.license.LicInfo;

import org.apache.log4j.Logger;

/**
 * Reading of stored licences (LICENSEINFO rows) for their comparison.
 * <p>
 * A licence is issued and signed by the maker; its format and key are not part of this code.
 * Without them no licence can be verified here, so every licence is refused: both steps throw
 * {@link LicenseException} and the licence check stays in force.
 */
public final class LicenseUtils {

    private LicenseUtils() {
    }

    /**
     * The readable content of a stored licence.
     *
     * @throws LicenseException always: the licence cannot be verified on this installation
     */
    public static String decodeLicense(String storedLicense, Logger log) throws LicenseException {
        // The stored licence is not read. The warning is logged before the throw, so the refusal
        // is recorded even if a caller swallows the exception.
        String msg = "Licence cannot be verified: no licence verification is available on this installation";
        if (log != null) {
            // When log is null, only the exception carries the message.
            log.warn(msg);
        }
        throw new LicenseException(msg);
    }

    /**
     * The licence information of a decoded licence.
     *
     * @throws LicenseException always: there is no verified licence content to read
     */
    public static LicInfo parseLicenseData(String licenseFileName, String license, List<Dialogs> dialogs,
            int mode, String databaseSettingsCode, boolean onlineLicense, StringBuilder messages)
            throws LicenseException {
        // The text also goes into messages, for callers that show the collected messages rather
        // than the exception.
        String msg = "Licence " + licenseFileName + " cannot be read: it has not been verified";
        if (messages != null) {
            messages.append(msg);
        }
        throw new LicenseException(msg);
    }
}
