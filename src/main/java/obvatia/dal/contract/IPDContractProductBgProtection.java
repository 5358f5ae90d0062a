/*
 * Types IPersistenceDelegate to ContractProductBgProtection and adds reads per contract product of
 * one int rule and three boolean flags. It also adds a clear for one flag, and a bulk store and a
 * bulk remove driven by a ContractComponentBgProtection.
 */
package obvatia.dal.contract;
import org.springframework.stereotype.Repository;
import java.util.ArrayList;
import java.sql.Types;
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
import obvatia.bl.contract.ContractComponentBgProtection;

import obvatia.bl.contract.ContractProductBgProtection;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContractProductBgProtection extends IPersistenceDelegate<ContractProductBgProtection> {

	/**
	 * Returns the rule as an int, keyed by contract product id.
	 */
	int getBgProtectionCompliancyRuleForContractProduct(long contractProductID) throws ServerArchipelException;

	/**
	 * The boolean getters each take only the contract product id.
	 */
	boolean getGarmentLossForContractProduct(long contractProductID) throws ServerArchipelException;

	boolean getGarmentMaintenanceForContractProduct(long contractProductID) throws ServerArchipelException;

	boolean getMBYOForContractProduct(long contractProductID) throws ServerArchipelException;

	void clearMBYOForContractProduct(long contractProductID) throws ServerArchipelException;

	/**
	 * Both bulk calls take the component-level object rather than a contract product id.
	 */
	void storeAllProductBudgetProtectionForContractProduct(ContractComponentBgProtection contractBGP) throws ServerArchipelException;

	void removeAllProductBudgetProtectionForContractProduct(ContractComponentBgProtection contractBGP) throws ServerArchipelException;
}
