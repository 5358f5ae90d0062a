/*
 * Maps ContractCompliancy objects to CONTRACTCOMPLIANCY rows, each tying a contract and a contract
 * attribute to an int rule. The constructor sets the inherited statements, and bindFields and
 * readDataIntoObject copy the six columns. getCollection filters through the columns named by
 * getDBColumnByProperty. One further method deletes rows by contract and attribute in a single
 * statement.
 */
package obvatia.dal.contract;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;


import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.dal.PersistenceDelegate;
import obvatia.util.SelectionCriteria;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractAttribute;
import obvatia.bl.contract.ContractCompliancy;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of ContractCompliancy (table CONTRACTCOMPLIANCY: the compliancy rule a contract sets for one contract attribute). All statements keep the column order of TABLE_FIELDS.
 */
@Repository
@Scope("prototype")
public class PDContractCompliancy extends PersistenceDelegate<ContractCompliancy> implements IPDContractCompliancy {

	private static final String TABLE_FIELDS = "CONTRACTCOMPLIANCY_ID, CONTRACT_ID, CONTRACTATTRIBUTE_ID, COMPLIANCYRULE, SYSTEMUSER_ID, TIMESTAMP";

	@Autowired
	public PDContractCompliancy() {
		ID_TABLE = "CONTRACTCOMPLIANCY";
		// There are six placeholders, one per TABLE_FIELDS column, and bindFields fills the five
		// that follow the id.
		CREATE = "insert into CONTRACTCOMPLIANCY (" + TABLE_FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update CONTRACTCOMPLIANCY set CONTRACT_ID = ?, CONTRACTATTRIBUTE_ID = ?, COMPLIANCYRULE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACTCOMPLIANCY_ID = ?";
		REMOVE = "delete from CONTRACTCOMPLIANCY where CONTRACTCOMPLIANCY_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from CONTRACTCOMPLIANCY where CONTRACTCOMPLIANCY_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTRACTCOMPLIANCY where CONTRACTCOMPLIANCY_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, ContractCompliancy o, long sysUserID, int col) throws SQLException {
		// A null contract or attribute reference is written as SQL NULL. On read, the 0 that
		// getLong returns for NULL becomes a null reference again.
		if (o.getContract() == null) { stmt.setNull(col++, Types.NUMERIC); } else { stmt.setLong(col++, o.getContract().getID()); }
		if (o.getContractAttribute() == null) { stmt.setNull(col++, Types.NUMERIC); } else { stmt.setLong(col++, o.getContractAttribute().getID()); }
		stmt.setInt(col++, o.getCompliancyRule());
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ContractCompliancy o, int col) throws SQLException {
		o.setID(rs.getLong(col++));
		{ long id = rs.getLong(col++); o.setContract(id > 0 ? new Contract(id) : null); }
		{ long id = rs.getLong(col++); o.setContractAttribute(id > 0 ? new ContractAttribute(id) : null); }
		// getInt gives 0 for a NULL rule, so NULL and 0 read the same.
		o.setCompliancyRule(rs.getInt(col++));
		o.setSystemUserID(rs.getLong(col++));
		o.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	@Override
	public String getTableFields() {
		return TABLE_FIELDS;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		// The contract is keyed as contract_id, not contract, so criteria must spell the property
		// that way.
		case "contract_id":
			return "CONTRACTCOMPLIANCY.CONTRACT_ID";
		case "contractAttribute":
			return "CONTRACTCOMPLIANCY.CONTRACTATTRIBUTE_ID";
		case "compliancyRule":
			return "CONTRACTCOMPLIANCY.COMPLIANCYRULE";
		// Id, user and timestamp have no mapping and throw.
		default:
			throw new IllegalArgumentException("Wrong column property " + property);
		}
	}

	@Override
	public ArrayList<ContractCompliancy> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// Rows are ordered by contract id only, so the rows of one contract come in no set order;
		// a null where clause returns every row.
		return rows("select " + TABLE_FIELDS + " from CONTRACTCOMPLIANCY " + (where != null ? "where " + where : "") + " order by CONTRACTCOMPLIANCY.CONTRACT_ID", sc, rs -> {
			ContractCompliancy o = new ContractCompliancy();
			readDataIntoObject(rs, o, 1);
			return o;
		});
	}

	/**
	 * The attribute id is bound twice, once for the -1 test and once for the match. For example,
	 * (12, 4) deletes contract 12's rows for attribute 4, while rows with a NULL attribute are
	 * deleted only with -1. Deleting nothing raises no error.
	 */
	@Override
	public void deleteContractCompliancyForContractIDAndContractAttributeID(long contractID, long contractAttributeID) throws ServerArchipelException {
		// an attribute id of -1 deletes the rows of every attribute of the contract
		execute("delete from CONTRACTCOMPLIANCY where CONTRACT_ID = ? and (? = -1 or CONTRACTATTRIBUTE_ID = ?)", contractID, contractAttributeID,
				contractAttributeID);
	}

}
