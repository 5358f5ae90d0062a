package obvatia.dal.contract;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;

/**
 * Links between contract products and the customers' product-list lines (table CONTRACTPRODUCTPLPC:
 * CONTRACTPRODUCT_ID, PRODUCTLISTPERCUSTOMER_ID), through the customers' QM groups of the contract
 * (CONTRACTCUSTOMERQMGROUP, CONTRACTCUSTOMER).
 */
@Repository
@Scope("prototype")
public class PDContractProductPLPC extends PersistenceDelegate<PersistentObject> implements IPDContractProductPLPC {

	/** The product-list lines linked to the contract product for customers of the QM group. */
	@Override
	public List<Long> getPLPCIDForContractProductAndQMGroup(long contractProductID, long qmGroupID) throws ServerArchipelException {
		// The joins can match one line through several CONTRACTCUSTOMER or QM group rows of the
		// same customer; distinct answers each line once, sorted by its id.
		return ids("select distinct CPPLPC.PRODUCTLISTPERCUSTOMER_ID from CONTRACTPRODUCTPLPC CPPLPC "
				+ "join PRODUCTLISTPERCUSTOMER PLPC on PLPC.PRODUCTLISTPERCUSTOMER_ID = CPPLPC.PRODUCTLISTPERCUSTOMER_ID "
				+ "join CONTRACTCUSTOMER CC on CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID "
				+ "join CONTRACTCUSTOMERQMGROUP CUSTQMG on CUSTQMG.CONTRACTCUSTOMER_ID = CC.CONTRACTCUSTOMER_ID "
				+ "where CPPLPC.CONTRACTPRODUCT_ID = ? and CUSTQMG.CONTRACTQMGROUP_ID = ? order by 1", contractProductID, qmGroupID);
	}

	/** Removes the links of the contract's products to the customer's product-list lines. */
	@Override
	public void remove(long contractID, long customerID) throws ServerArchipelException {
		// Only links where both the product belongs to the contract and the line belongs to the
		// customer are deleted; products and lines stay.
		execute("delete from CONTRACTPRODUCTPLPC where CONTRACTPRODUCT_ID in (select CONTRACTPRODUCT_ID from CONTRACTPRODUCT where CONTRACT_ID = ?) "
				+ "and PRODUCTLISTPERCUSTOMER_ID in (select PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ?)", contractID, customerID);
	}
}
