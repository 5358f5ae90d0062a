/*
 * Declares persistence operations for FinishingMethod on top of the generic delegate contract. It
 * offers single-value lookups (descriptions, colours, special IDs), void loaders that fill an
 * object the caller passes in, and list queries scoped by plant, branch, product, customer or
 * date. Every method reports failure through ServerArchipelException, so callers handle one
 * checked type.
 */
package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ra.FinishingMethodDTO;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public interface IPDFinishingMethod extends IPersistenceDelegate<FinishingMethod>{

    public String getDescription(long languageID, long finishingMethodID) throws ServerArchipelException;
    /**
     * Takes no arguments and returns a bare long ID, like the minimum and stock-replenishment
     * lookups below.
     */
    public long getFinishingMethodStarID() throws ServerArchipelException;
    /**
     * Takes the general PersistentObject type and returns void, so any loaded data can only end up
     * in the object passed in.
     */
    public void loadSortAddress(PersistentObject po) throws ServerArchipelException;
    /**
     * Returns void, so its result is written into the given FinishingMethod for one product size
     * within a plant and branch.
     */
    public void loadProductSizeFMDefined(FinishingMethod finishingMethod, long productSizeID, long plantID, long branchID) throws ServerArchipelException;
    public ArrayList<FinishingMethod> getAllFinishingMethodsForPwbWeb(long plantID, long branchID, long beBUID) throws ServerArchipelException;
    public long getFinishingMethodMinID() throws ServerArchipelException;
    public ArrayList<FinishingMethodDTO> getAllFinishingMethodsForRA() throws ServerArchipelException;
    public void loadFinishingMethodCodeAndDesc(PersistentObject po) throws ServerArchipelException;
    /**
     * Returns a raw ArrayList, so callers must cast its elements; the String filter is taken
     * alongside the plpcID and productID.
     */
    public ArrayList getAllFinishingMethodsForConversion(long plpcID, String filter, long productID) throws ServerArchipelException;
    /**
     * The reference date is a java.sql.Date, which carries no time of day.
     */
    public ArrayList<FinishingMethod> getAllFMsForProduct(long planID, long brID, long prodID, long custID, Date dateFor) throws ServerArchipelException;
    public ArrayList<FinishingMethod> getFinishingMethodsFromCPL(long cpl, long custID, long plantID, long branchID, Date appDate, long lang) throws ServerArchipelException;
    public List<FinishingMethod> getFinishingMethodsPerProduct(long productID, long plantID, long branchID) throws ServerArchipelException;
    public String getFMColor(long finishingMethodID) throws ServerArchipelException;
    public long getFinishingMethodIDForStockReplenishment() throws ServerArchipelException;
    public long getFinishingMethodIDForPOLProduct(long productID) throws ServerArchipelException;
    public List<FinishingMethod> getFinishingMethodsForPLPC(long plpcID, long plantID) throws ServerArchipelException;   
    public ArrayList<FinishingMethod> getAvailableFinishingMethodsForContractProduct(long contractProductId, long contractProductSizeId) throws ServerArchipelException;

}
