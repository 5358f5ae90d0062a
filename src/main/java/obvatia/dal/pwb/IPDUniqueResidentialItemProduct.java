/*
 * Declares the persistence contract for UniqueResidentialItemProduct by binding
 * IPersistenceDelegate to that class and adding queries per client, per residential product and
 * per selection DTO. Some results are typed lists and others are raw ArrayLists, which callers
 * must cast. Each method declares only ServerArchipelException.
 */
package obvatia.dal.pwb;

import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.pwb.RagInBatchResidentialSelectionDTO;
import obvatia.bl.pwb.UniqueResidentialItemProduct;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

public interface IPDUniqueResidentialItemProduct extends IPersistenceDelegate<UniqueResidentialItemProduct>
{
    public ArrayList<CustomerProdSizeFM> getProductsInfoPerClient(long clientId, long uniqueNamespaceId)
            throws ServerArchipelException;

    /**
     * The single long rawRag is the only input, and the result is a raw ArrayList.
     */
    public ArrayList getDelayedProducts(long rawRag) throws ServerArchipelException;

    /**
     * garmentType is passed as a long code, so the compiler accepts any value.
     */
    public ArrayList getAllUniqueResidentialItemProducts(long clientId, long garmentType)
            throws ServerArchipelException;

    public ArrayList getAllUniqueResidentialItems(long residentialProductId) throws ServerArchipelException;

    public List<UniqueResidentialItemProduct> getDistinctProductSizeFm(long residentialProductId) throws ServerArchipelException;

    /**
     * Takes one RagInBatchResidentialSelectionDTO object in place of separate ID arguments.
     */
    public List<UniqueResidentialItemProduct> getAllForRagInBatch(RagInBatchResidentialSelectionDTO newRagInBatches)
            throws ServerArchipelException;

}
