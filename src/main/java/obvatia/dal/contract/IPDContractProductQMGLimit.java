/*
 * Types IPersistenceDelegate to ContractProductQMGLimit and adds three calls: a single limit
 * lookup, a batch read into RSContractProdQMGLDTO objects for several contract products, and a
 * load keyed by a ContractQM id and a contract id.
 */
package obvatia.dal.contract;
import org.springframework.stereotype.Repository;
import java.util.List;
import java.util.ArrayList;
import java.sql.Timestamp;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.Connection;
import obvatia.util.SelectionCriteria;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dto.ra.RSContractProdQMGLDTO;
import obvatia.dal.Transaction;
import obvatia.dal.PDPOChild;
import obvatia.dal.DbUtils;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.Product;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.contract.ContractQM;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.PersistentObject;

import obvatia.bl.contract.ContractProductQMGLimit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContractProductQMGLimit extends IPersistenceDelegate<ContractProductQMGLimit> {

	/**
	 * Takes a PLPC id together with an int limit value and returns an int; both parameters are
	 * final.
	 */
	int getSpecifcLimit(final long plpcID, final int specificLimit) throws ServerArchipelException;

	/**
	 * Takes a list of contract product ids, so several products are read in one call, and returns
	 * DTOs rather than entities.
	 */
	List<RSContractProdQMGLDTO> getAllQMGLimitsForRA(final List<Long> contractProductIds) throws ServerArchipelException;

	// e.g. contractQM.setContractProducts(pdContractProductQMGLimit.loadAll(contractQM.getID(), contractQM.getContractID()));
	List<ContractProductQMGLimit> loadAll(long contractQMID, long contractID) throws ServerArchipelException;
}
