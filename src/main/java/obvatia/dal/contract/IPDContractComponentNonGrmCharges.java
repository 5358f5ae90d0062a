/*
 * Types IPersistenceDelegate to ContractComponentNonGrmCharges and adds one update keyed by
 * contract and driven by a Bill Assure flag.
 */
package obvatia.dal.contract;
import org.springframework.stereotype.Repository;
import java.util.ArrayList;
import java.time.LocalDateTime;
import java.time.LocalDate;
import java.sql.Timestamp;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.Date;
import java.sql.Connection;
import obvatia.util.SelectionCriteria;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dal.Transaction;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.DbUtils;

import obvatia.bl.contract.ContractComponentNonGrmCharges;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContractComponentNonGrmCharges extends IPersistenceDelegate<ContractComponentNonGrmCharges> {

	/**
	 * Works on a contract id rather than on a single charge object, and the boolean decides what
	 * is written; failures come back as ServerArchipelException.
	 */
	void updateChargeNonGarmentLossAndResidualValueForBillAssure(boolean isEnableBillAssure, long contractID) throws ServerArchipelException;
}
