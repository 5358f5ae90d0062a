/*
 * Keeps the license-language and dialog tables in line with other sources. The two
 * synchronise-language methods create a license language for each given language not yet stored.
 * synchronizeDialogsDescriptions first maps each license-language code to its stored ID. Then, for
 * each incoming dialog already stored under its code, it copies the stored ID onto that dialog and
 * passes it with the map to the dialog store. Exceptions propagate to the caller.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.GenericService;
import obvatia.bl.customer.Language;
import obvatia.dal.applicationaccess.IPDDialogs;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDLicenseLanguage;
import obvatia.exceptions.ServerArchipelException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Service;

@Service
public class LicenseService extends GenericService {
    
    private IPDDialogs pdDialogs;
    private IPDLanguage pdLanguage;
    private IPDLicenseLanguage pdLicenseLanguage;

    public void synchroniseLicenseLanguagesWithDialogsFile(List<Language> licenseLanguages) throws ServerArchipelException {
        for (Language licenseLanguage : licenseLanguages) {
            if (!pdLicenseLanguage.existsLicenseLanguage(licenseLanguage)) {
                createLicenseLanguage(licenseLanguage);
            }
        }
    }

    public void synchroniseLicenseLanguagesWithCustomerLanguages() throws ServerArchipelException {
        List<Language> languages = pdLanguage.getCollection(null);
        for (Language language : languages) {
            if (!pdLicenseLanguage.existsLicenseLanguage(language)) {
                // The ID from the customer-language collection is replaced with -1 before the
                // object is handed to create.
                language.setID(-1L);
                createLicenseLanguage(language);
            }
        }
    }

    private void createLicenseLanguage(Language licenseLanguage) throws ServerArchipelException {
        logger.info("Language " + licenseLanguage.getCode() + "/" + licenseLanguage.getDescription() + " does not exist in database, it will be added.");
        pdLicenseLanguage.create(licenseLanguage);
    }

    /**
     * Incoming dialogs with no stored counterpart are skipped and left unchanged. Matched dialogs
     * are changed in place to carry the stored ID.
     */
    public void synchronizeDialogsDescriptions(Set<Dialogs> dialogs, List<Language> licenseLanguages) throws ServerArchipelException {
        Map<String,Long> licenseLanguagesIDs =new HashMap<>();
        for (Language licenseLanguage : licenseLanguages) {
            String licenseLanguageCode = licenseLanguage.getCode();
            // The map is filled once, before the loop, so each code is looked up once rather than
            // once per dialog. A repeated code keeps its last lookup.
            licenseLanguagesIDs.put(licenseLanguageCode, pdLicenseLanguage.getLicenseLanguageID(licenseLanguageCode));
        }
        for (Iterator<Dialogs> it = dialogs.iterator(); it.hasNext();) {
            Dialogs dialog = it.next();
            Dialogs currentDialog = pdDialogs.getDialogForCode(dialog.getCode());
            if(currentDialog==null){
                continue;
            }
            dialog.setID(currentDialog.getID());
            pdDialogs.synchronizeDialogDescriptions(dialog, licenseLanguagesIDs);
        }
    }
}
