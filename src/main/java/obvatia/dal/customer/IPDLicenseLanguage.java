/*
 * Declares license-language persistence over the same Language type that IPDLanguage uses, adding
 * an existence check and conversions between String language codes and long ids.
 * getLicenseLanguagesIDs and reset declare no checked exception, while the rest declare
 * ServerArchipelException.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Language;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Map;

public interface IPDLicenseLanguage extends IPersistenceDelegate<Language> {
    ArrayList<Language> loadCollection(SelectionCriteria selectionCriteria) throws ServerArchipelException;

    void refreshLicenseLanguageCache() throws ServerArchipelException;

    void reset();

    Language getLanguageCode(long languageId) throws ServerArchipelException;

    boolean existsLicenseLanguage(Language language) throws ServerArchipelException;

    long getLicenseLanguageID(String languageCode) throws ServerArchipelException;

    Map<String, Long> getLicenseLanguagesIDs();
}
