package obvatia.dal.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.product.ProductGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTOCode;
import obvatia.exceptions.ServerArchipelException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Archipel DAO interface
 */
public interface IPDProductGroup extends IPersistenceDelegate<ProductGroup>{

    /**
     * The second key is a field number, not an entity ID.
     */
    String getDescription(long languageID, long fieldNumber) throws ServerArchipelException;

    public ArrayList<ProductGroup> getCollectionForWeb(ArrayList<Long> customerIDs, long webUserLanguageID, long plantLanguageID) throws ServerArchipelException;

    /**
     * Sets state on the delegate itself, which then applies to later calls on the same instance.
     */
    void setPlantID(long plantID) throws ServerArchipelException;
    public ArrayList getProductGroupsForExportToIndaut(long productGroupID) throws ServerArchipelException;

    /**
     * Gets the collection used for FMW calculations
     *
     */
    ArrayList getCollectionForCustomer(long plantID, long personID, long customerID) throws ServerArchipelException;

    /**
     * The Info variant below loads a different set of fields for the same product.
     */
    ProductGroup getProductGroupForProduct(long productID) throws ServerArchipelException;

    ProductGroup getProductGroupInfoForProduct(long productID) throws ServerArchipelException;

    public ArrayList<ProductGroup> getCollectionForMultipleCustomers(ArrayList<Long> customerIDs, long customerPersonID, long plantID) throws ServerArchipelException;


    /**
     * In the definition of this table its description is that it makes a limitation between productgroup and the processbufferdestination for this productgroup.
     * @param procBuffID And this is the procbuff.
     * @return A list of all matching assignments, however the only 1 is expected.
     * @throws ServerArchipelException In case of any database of systems error.
     */
    public List<DTOCode> findAllProductGroupsForProcessBuffer(long procBuffID) throws ServerArchipelException;

    /**
     * Will return all descriptions for a ProductGroup, including the one from the REAL productGroup.
     * Descriptions ordered ascending by export-code identified.
     *
     * @param productGroupID The productGroupID for which we are determining ALL descriptions.
     * @return An arraylist of containters.
     * @throws SQLException In case of any database error.
     */
    public List<DescriptionObject> getAllDescriptions(long productGroupID) throws java.sql.SQLException;
    /**
     * Keyed by product and field number, not by product group.
     */
    String getDescriptionByProduct(long productID, long bfieldnumber) throws ServerArchipelException;

    public List<SpecialCharge> getSpecialChargesForProductGroup(long productGroupId) throws ServerArchipelException;

    public String getProductGroupCode(long productGroupID) throws ServerArchipelException;
}
