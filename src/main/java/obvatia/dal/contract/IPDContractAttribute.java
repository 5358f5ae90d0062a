/*
 * Declares two ContractAttribute queries on top of IPersistenceDelegate: the attributes of a
 * compliancy template, and the attribute strings used in pricing for a contract.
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
import obvatia.dal.Transaction;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.DbUtils;

import obvatia.bl.contract.ContractAttribute;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContractAttribute extends IPersistenceDelegate<ContractAttribute> {

	/**
	 * Keyed by compliancy template id, not by contract.
	 */
	ArrayList<ContractAttribute> getContractAttrCollection(long compliancyTemplateID) throws ServerArchipelException;

	/**
	 * Returns plain strings, not ContractAttribute objects, keyed by contract id.
	 */
	List<String> getContractAttributesForPricing(long contractID) throws ServerArchipelException;
}
