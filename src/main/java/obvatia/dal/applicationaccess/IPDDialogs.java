/*
 * Declares the Dialogs-specific persistence operations on top of the generic IPersistenceDelegate
 * contract bound to Dialogs. Lookups are keyed by dialog id, dialog code, SelectionCriteria, plant
 * id or device, and eight of the fifteen methods return lists. Every method except
 * loadInfoFromLicense reports failure through the checked ServerArchipelException.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.PredefinedReport;
import obvatia.bl.applicationaccess.WebMenuDialog;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface IPDDialogs extends IPersistenceDelegate<Dialogs> {
    /**
     * The ids must arrive as a concrete ArrayList, so a caller holding another List implementation
     * has to copy it first.
     */
    void setDialogsToInactive(ArrayList<Long> dialogIds) throws ServerArchipelException;
    List<Dialogs> getCollectionLicensed(SelectionCriteria selection) throws ServerArchipelException;
    List<Dialogs> getCollectionLicensedForPlant(SelectionCriteria selection, long plantID) throws ServerArchipelException;
    ArrayList<Dialogs> getAllDialogsPredefinedReport() throws ServerArchipelException;
    ArrayList<PredefinedReport> getAllPredefinedReportForDialog(long dialogId) throws ServerArchipelException;
    ArrayList<Dialogs> getDialogsForComboBox(SelectionCriteria selection) throws ServerArchipelException;
    ArrayList<Dialogs> getWebDialogsForComboBox(int device) throws ServerArchipelException;
    ArrayList<WebMenuDialog> getAllWebDialogsForComboBox() throws ServerArchipelException;
    /**
     * Unlike every other method here, receives a java.sql.Connection from the caller together with
     * a language code and the dialog id.
     */
    String getDialogDescription(Connection conn, String languageCode, long dialogId) throws ServerArchipelException;
    Dialogs getDialogForCode(String dialogCode) throws ServerArchipelException;
    String getDialogCode(long dialogId) throws ServerArchipelException;
    /**
     * Declares no checked exception and returns nothing, so any failure can only surface unchecked
     * and any loaded data has to land on the passed Dialogs object.
     */
    void loadInfoFromLicense(Dialogs dialog);
    String getLanguageCodeForCurrentBusinessUnit() throws ServerArchipelException;
    List<Dialogs> getAllDialogsMinimalInfo() throws ServerArchipelException;
    void synchronizeDialogDescriptions(Dialogs dialogs, Map<String, Long> codesWithLanguageId) throws ServerArchipelException;
}
