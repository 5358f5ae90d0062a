/*
 * Declares the persistence contract for weighing categories: besides the inherited generic
 * operations typed to WeighingCategory, it lists combo and link entries, checks EAN uniqueness,
 * counts tax changes, reads and marks categories for export, and loads details into passed
 * objects. Every method declares ServerArchipelException.
 */
package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.WeighingCategory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

public interface IPDWeighingCategory extends IPersistenceDelegate<WeighingCategory> {
    ArrayList<WeighingCategory> getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException ;
    ArrayList getAllLinkWeighingCategorys(SelectionCriteria sc) throws ServerArchipelException ;
    void loadAdditionalInfoForManualInvoice(WeighingCategory weighingCategory, long customerID, long creditorID) 
    		throws ServerArchipelException ;
    
    /**
     * The EAN number is passed as a long, together with a product group number.
     */
    boolean isEANNumberUnique(long productGroupNumber, long eANNumber) throws ServerArchipelException ;
    long getNoOfCustGDefTaxChangedForWeighingCategory(long customergroupID, long weighingCategoryID) 
    		throws ServerArchipelException ;
    
    /**
     * The range bounds are Strings, with an int search mode and a flag choosing export by date.
     */
    ArrayList getWeighingCategoryForProteusExport(String from, String to, 
    		int search, boolean exportByDate) throws ServerArchipelException;
    void updateExportDate(long weighingCategoryID) throws ServerArchipelException ;
    
    /**
     * Takes the base PersistentObject type rather than WeighingCategory, as does
     * loadWeighingCategoryMinimalInfo.
     */
    void loadActivityDetails(PersistentObject pObj) throws ServerArchipelException;
    
    void loadWeighingCategoryMinimalInfo(PersistentObject obj) throws ServerArchipelException;
	List<WeighingCategory> getWeighingCategoriesForCurtains(long divisionID, long languageID) throws ServerArchipelException;
	WeighingCategory loadWeighingCategoryForWeighingCategoryDialog(long weighingCategoryID) throws ServerArchipelException;
}
