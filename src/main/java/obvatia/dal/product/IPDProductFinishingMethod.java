/*
 * Declares persistence for ProductFinishingMethod records keyed by product and finishing method
 * IDs, as a child delegate under IPDPOChild. Beyond the child contract it adds removal by that ID
 * pair, loadAll overloads whose extra flags widen what is loaded, special-charge lookups and
 * updates, and queries scoped by product size, customer, configuration or delivery note.
 */
package obvatia.dal.product;

import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

/**
 * Archipel DAO interface
 */
public interface IPDProductFinishingMethod extends IPDPOChild<ProductFinishingMethod>{
    
    public void removeProductFinishingMethod(long productID, long finishingMethodID) throws ServerArchipelException ;
    /**
     * The user-defined fields arrive as a raw java.util.List, so the element type is not checked
     * at compile time.
     */
    public void updateRelatedSpecialCharges(String key, String value, long keyType, long objectID, java.util.List userDefinedFields) throws ServerArchipelException ;
    /**
     * Each loadAll overload adds parameters: getTags, then loadUserDefinedFields, then a refer
     * type and reference ID; the last one takes referID in place of productID.
     */
    public ArrayList<ProductFinishingMethod> loadAll(long productID, boolean getTags) throws ServerArchipelException ;
    public ArrayList<ProductFinishingMethod> loadAll(long productID, boolean getTags, boolean loadUserDefinedFields) throws ServerArchipelException ;
    public ArrayList<ProductFinishingMethod> loadAll(long referID, boolean getTags, boolean loadUserDefinedFields, long referTypeID, long referenceID) throws ServerArchipelException ;
    /**
     * Shares its name with a second overload that takes a product size, an int branch ID and an
     * inactive flag instead of a customer ID and an int form code.
     */
    public ArrayList loadRelatedSpecialCharges(long productID, long custID, int forForm) throws ServerArchipelException ;
    /**
     * Unlike the other methods here, this declares plain Exception, so callers must catch more
     * than ServerArchipelException.
     */
    public void insertProductFinishingMethodCharge(long productID, long finishingMethodID, long specialChargeID) throws Exception ;
    /**
     * Returns one FinishingMethod for a product size rather than a list.
     */
    public FinishingMethod getFirstFinMethod(long productSizeID) throws ServerArchipelException ;
    /**
     * Has no public modifier, but interface methods are implicitly public, so it is as visible as
     * the rest.
     */
    boolean existsFinMethodSize(long finishingMethodID, long productSizeID) throws ServerArchipelException ;

    int getExpirationDays(long productID, long productSizeID) throws ServerArchipelException ;
    public boolean isFinMethodDefinedForProductConversion(long productID, long fmID, long custID) throws ServerArchipelException ;

    /**
     * activityProcessingBranchID is an int while the other IDs are long, so a long branch ID must
     * be cast before the call.
     */
    ArrayList loadRelatedSpecialCharges(long productID, long productSizeID, int activityProcessingBranchID, boolean showInactives) throws ServerArchipelException ;

    int getQtyDeliveredForSpecialChargeFromDeliveryNote(long deliveryNoteDetailID, long specialChargeID) throws ServerArchipelException ;
    
    /**
     * Get all lines for a configuration.
     * if no productFinishingMethodID is linked to the plpc, no line will be returned!
     * @param configurationID configurationID
     * @return List of ProductFinishingMethod objects. Can be empty, but must be not null! 
     * @throws ServerArchipelException unexpected server Exception
     */
    public ArrayList<ProductFinishingMethod> getFinishingMethodsForWeb(long configurationID, long plantID, long branchID, long personID, long customerID) throws ServerArchipelException;
    
    public List<ProductFinishingMethod> getAllProductFinishingMethods(long productID) throws ServerArchipelException;

    public List<ProductFinishingMethod> getAvailableProductFMPerCustomer(long customerID) throws ServerArchipelException;
}
