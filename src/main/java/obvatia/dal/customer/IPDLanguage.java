/*
 * Declares the Language lookups that sit on top of the generic IPersistenceDelegate<Language>
 * contract. Lookups are keyed by customer id, menu code, one or two language codes, language id or
 * plant code. Every method except reset declares the checked ServerArchipelException, so callers
 * must handle or propagate it.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Language;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Map;

public interface IPDLanguage extends IPersistenceDelegate<Language> {
    void reset();

    Language getLanguageForCustomer(long customerId) throws ServerArchipelException;

    ArrayList<Language> loadCollection(SelectionCriteria selectionCriteria) throws ServerArchipelException;

    Language getDefaultLanguageForMenu(String menuCode) throws ServerArchipelException;

    /**
     * Takes two code strings and returns a list instead of a single Language, so a lookup may
     * yield several entries.
     */
    ArrayList<Language> getAllLanguagesForCode(String languageCode, String secondCode) throws ServerArchipelException;

    Language getLanguageForCode(String languageCode) throws ServerArchipelException;

    Language getLanguageCode(long languageId) throws ServerArchipelException;

    void refreshLanguageCache() throws ServerArchipelException;

    /**
     * Returns a bare String code, where the other lookups return a Language object.
     */
    String getLanguageCodeForPlantCode(String plantCode) throws ServerArchipelException;

    Map<Long, Language> getLicenseLanguageIDToLanguage() throws ServerArchipelException;

    void refreshLicenseLanguageIDToLanguage() throws ServerArchipelException;
}
