/*
 * Reads and writes state (region) records in the STATES table, together with their tax
 * definitions, cities, counties and tax rates. The constructor fills the CREATE, STORE, LOAD and
 * REMOVE statements held by the superclass, createOrStore binds values for both the insert and the
 * update, and loadInfo binds the id for LOAD. After a create or a store, the child collections are
 * written through the two injected delegates and genericStoreAll. Reading happens in
 * getCollection, getState and getStateByTaxAuthority, which map a row column by column in the same
 * way, setting Country and TurnoverGroup as id-only objects or null.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.States;
import obvatia.bl.billing.StatesTaxRate;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Country;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDStates extends PersistenceDelegate<States> implements IPDStates {

	/**
	 * Used by actionsAfterCreatePO and loadDetails to save and load a state's tax definitions, so
	 * it must be set before either runs.
	 */
	private IPDTaxDefinition pdTaxDefinition;
	
	/**
	 * Used only by loadDetails, to load the cities and counties of a state.
	 */
	private IPDCityCounty pdCityCounty;

	public PDStates() {
		// The column order must match the binding order in createOrStore: the id first, then name
		// through timestamp, for nine parameters in all.
		CREATE = "insert into STATES " + "(states_id, name, code, taxauthoritycode, country_id, splittaxoninvoice"
				+ " \t, turnovergroup_id, systemuser_id, timestamp) " + "values (?, ?, ?, ?, ?, ?, ?, ?, ?)";

		// states_id comes last because, on an update, createOrStore binds the id after the
		// timestamp, at position 9.
		STORE = "update STATES set "
				+ "name = ?, code = ?, taxauthoritycode = ?, country_id = ?, "
				+ " \tsplittaxoninvoice = ?, turnovergroup_id = ?, systemuser_id = ?, timestamp = ?  "
				+ " where states_id = ?";

		// Column 1 is states_id, which is why loadInfo starts reading at index 2.
		LOAD = "select states_id, name, code, taxauthoritycode, country_id, splittaxoninvoice"
				+ " \t, turnovergroup_id, systemuser_id, timestamp from STATES where states_id = ? ";

		REMOVE = "delete from STATES where states_id = ?";
	}

	@Override
	protected void actionsAfterCreatePO(States states) throws ServerArchipelException {

		
		// Runs after the STATES row is written, so states.getID() already holds the id that
		// createOrStore assigned. The children are saved in this order: tax definitions, cities,
		// counties, tax rates.
		this.pdTaxDefinition.storeAllTaxDefinitions(states.getAllTaxGroups());
		
		this.genericStoreAll(states.getID(), states.getAllCities());
		
		this.genericStoreAll(states.getID(), states.getAllCounties());
		
		this.genericStoreAll(states.getID(), states.getAllTaxRates());
		
	}

	@Override
	protected void actionsAfterStorePO(States obj) throws ServerArchipelException {
		
		// An update re-saves every child collection in the same way a create does.
		this.actionsAfterCreatePO(obj);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;

		try {
			boolean loadTurnoverInfo = true;
			boolean loadTaxRatesInfo = true;
			
			if(sc != null) {
				// Both flags are control options, not filters. Each is read and then removed from
				// the criteria before getSQLWhere builds the WHERE clause. A flag counts only when
				// its value is Boolean true.
				SelectionCriteria.ConditionObject co = sc.getConditionForField("doNotLoadTurnoverInfo");
				if(co != null && co.value instanceof Boolean && (Boolean) co.value) {
					loadTurnoverInfo = false;
				}
				sc.removeCondition(co);
				
				co = sc.getConditionForField("doNotLoadTaxRatesInfo");
				if(co != null && co.value instanceof Boolean && (Boolean) co.value) {
					loadTaxRatesInfo = false;
				}
				sc.removeCondition(co);
			}
			
			this.getSession().getCurrentLanguage().getID();
			
			String sqlStatement = "SELECT STATES_ID,NAME,CODE,TAXAUTHORITYCODE, COUNTRY_ID,SPLITTAXONINVOICE,TURNOVERGROUP_ID,"
					+ "SYSTEMUSER_ID,TIMESTAMP FROM STATES "; 
			
			String sqlWhere = getSQLWhere(sc);
			
			// When getSQLWhere returns null, all rows are selected and no variables are bound.
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" WHERE " + sqlWhere);

			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			
			long id;
			// The fetch size sets only the starting capacity; the list grows as rows are added.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				int index = 1;
				
				 id = rs.getLong(index++);
				States states = new States(id);
				states.setName(rs.getString(index++));
				states.setCode(rs.getString(index++));
				states.setTaxAuthorityCode(rs.getString(index++));
				
				long countryId = rs.getLong(index++);
				// getLong returns 0 for SQL NULL, so wasNull is what tells a missing country apart
				// from an id of 0.
				if (rs.wasNull())
					states.setCountry(null);
				else
					states.setCountry(new Country(countryId));
				
				// Only the exact string "Y" gives true; "N", any other value or NULL gives false.
				states.setSplitTaxOnInvoice("Y".equals(rs.getString(index++)));
				
				long turnoverGroupId = rs.getLong(index++);
				if (rs.wasNull()) {
					states.setTurnoverGroup(null);
				} else {
					states.setTurnoverGroup(new TurnoverGroup(turnoverGroupId));
					// The full turnover group is loaded only when the row has one and
					// doNotLoadTurnoverInfo was not set. Each such row costs an extra query, and
					// so does the tax-rate load below.
					if(loadTurnoverInfo) {
						this.genericLoadInfo(states.getTurnoverGroup());
					}
				}

				states.setSystemUserID(rs.getLong(index++));
				states.setTimestamp(rs.getTimestamp(index++));
				
				if(loadTaxRatesInfo) {
					states.setAllTaxRates(this.genericLoadAll(states.getID(), StatesTaxRate.class));
				}

				al.add(states);
			}
		} catch (Exception e) {
			// If handle returns instead of throwing, the method returns null when the failure came
			// before the list was made, and otherwise returns the rows read so far.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}	
	
	@Override
	public void loadInfo(PreparedStatement stmt, States states) throws Exception {
		ResultSet rs = null;
		try {
			
			// Binds the state's id to the single parameter of LOAD.
			stmt.setLong(1, states.getID());
			rs = stmt.executeQuery();
			
			if (!rs.next()) {
				// An id with no row becomes an SQLException whose vendor code is NO_DATA_FOUND.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			
			// column 1 (states_id) is already known
			int index = 2;
			states.setName(rs.getString(index++));
			states.setCode(rs.getString(index++));
			states.setTaxAuthorityCode(rs.getString(index++));
			
			long countryId = rs.getLong(index++);
			if (rs.wasNull())
				states.setCountry(null);
			else
				states.setCountry(new Country(countryId));
			
			states.setSplitTaxOnInvoice("Y".equals(rs.getString(index++)));
			
			long turnoverGroupId = rs.getLong(index++);
			if (rs.wasNull()) {
				states.setTurnoverGroup(null);
			} else {
				states.setTurnoverGroup( new TurnoverGroup(turnoverGroupId));
			}

			states.setSystemUserID(rs.getLong(index++));
			states.setTimestamp(rs.getTimestamp(index++));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public void loadInfo(States states) throws ServerArchipelException {
		// After the base load fills the row fields, the tax rates are loaded as well. The turnover
		// group stays id-only here, unlike in loadDetails.
		super.loadInfo(states);
		
		states.setAllTaxRates(this.genericLoadAll(states.getID(), StatesTaxRate.class));
	}
	
	@Override
	public void loadDetails(States states) throws ServerArchipelException {

		// Reloads all four child collections. It then fills the turnover group only if the state
		// has one, so a group-less state avoids a null dereference.
		states.setAllCities(this.pdCityCounty.loadAllCities(states.getID()));
		states.setAllCounties(this.pdCityCounty.loadAllCounties(states.getID()));
		states.setAllTaxGroups(this.pdTaxDefinition.loadAllTaxDefinitions(states.getID()));
		states.setAllTaxRates(this.genericLoadAll(states.getID(), StatesTaxRate.class));
		if(states.getTurnoverGroup() != null) {
			this.genericLoadInfo(states.getTurnoverGroup());
		}
	}

	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		
		long id = 0;
		States states = (States) po;
		int index = 1;
		
		// On a create, the new id is bound first and set on po before execution, so the
		// after-create actions see it. On a store, id stays 0 and the existing id is bound last.
		if(createOperation) {
			id = this.getTableNextID(Transaction.getConnection(), "STATES");
			stmt.setLong(index++, id);
			po.setID(id);
		}
		
		stmt.setString(index++, states.getName());
		stmt.setString(index++, states.getCode());
		stmt.setString(index++, states.getTaxAuthorityCode());
		if(states.getCountry() == null)
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		else
			stmt.setLong(index++, states.getCountry().getID());
		stmt.setString(index++, states.isSplitTaxOnInvoice() ? "Y" : "N");
		if(states.getTurnoverGroup() == null)
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		else
			stmt.setLong(index++, states.getTurnoverGroup().getID());

		stmt.setLong(index++, sysUserID);
		// Stores the server's current time, not the timestamp held in the object.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		if (!createOperation)
			stmt.setLong(index++, po.getID());

		//execute SQL statement
		int rows = stmt.executeUpdate();
		
		//if there is no row in db for this state throw exception
		if (!createOperation && rows == 0) {
			// Only updates are checked for zero rows, so a store on a deleted or unknown id fails
			// instead of passing silently.
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		
		// A create returns the new id; a store returns 0.
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, States po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, States po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only "country" is mapped. Any other property throws IllegalArgumentException, and a null
		// property throws NullPointerException.
		if (property.equals("country"))
			return "COUNTRY_ID";
		
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	public States getState(String code) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		States states = null;
		
		try {
			String sqlStatement = "SELECT STATES_ID,NAME,CODE,TAXAUTHORITYCODE, COUNTRY_ID,SPLITTAXONINVOICE,TURNOVERGROUP_ID,"
					+ "SYSTEMUSER_ID,TIMESTAMP FROM STATES WHERE CODE = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, code);
			rs = stmt.executeQuery();

			// Only the first matching row is mapped. If the code matches nothing, null is
			// returned.
			if (rs.next()) {

				int index = 1;
				
				long id = rs.getLong(index++);
				states = new States(id);
				states.setName(rs.getString(index++));
				states.setCode(rs.getString(index++));
				states.setTaxAuthorityCode(rs.getString(index++));
				
				long countryId = rs.getLong(index++);
				if (rs.wasNull())
					states.setCountry(null);
				else
					states.setCountry(new Country(countryId));
				
				states.setSplitTaxOnInvoice("Y".equals(rs.getString(index++)));
				
				long turnoverGroupId = rs.getLong(index++);
				if (rs.wasNull()) {
					states.setTurnoverGroup(null);
				} else {
					states.setTurnoverGroup(new TurnoverGroup(turnoverGroupId));
				}

				states.setSystemUserID(rs.getLong(index++));
				states.setTimestamp(rs.getTimestamp(index++));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return states;
	}	

	/**
	 * fetch state(region) info by taxauthority code 
	 * 
	 * @param taxAuthorityCode - state info related to
	 * @return {@link States}, an empty one if nothing was found
	 * @throws ServerArchipelException
	 */
	@Override
	public States getStateByTaxAuthority (String taxAuthorityCode) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Unlike getState, this returns a States built by the no-argument constructor when nothing
		// matches, so callers get an empty object rather than null.
		States states = new States();

		try {
			String sqlStatement = "select " +
								  "STATES_ID, " +
								  "       NAME, " + 
								  "       CODE, " + 
								  "       TAXAUTHORITYCODE, " +
								  "       COUNTRY_ID, " + 
								  "       SPLITTAXONINVOICE, " + 
								  "       TURNOVERGROUP_ID, " +
								  "       SYSTEMUSER_ID, " +
								  "       TIMESTAMP " + 
								  "  from STATES " + 
								  " where TAXAUTHORITYCODE = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, taxAuthorityCode);
			rs = stmt.executeQuery();

			if (rs.next()) {

				int index = 1;
				// The id taken from column 1 replaces the empty placeholder made above.
				states = new States(rs.getLong(index++));
				states.setName(rs.getString(index++));
				states.setCode(rs.getString(index++));
				states.setTaxAuthorityCode(rs.getString(index++));
				
				// The same variable holds the country id and then the turnover group id; each
				// value is read just before its wasNull check.
				long id = rs.getLong(index++);
				if (rs.wasNull())
					states.setCountry(null);
				else
					states.setCountry(new Country(id));
				
				states.setSplitTaxOnInvoice("Y".equals(rs.getString(index++)));

				id = rs.getLong(index++);
				if (rs.wasNull())
					states.setTurnoverGroup(null);
				else
					states.setTurnoverGroup(new TurnoverGroup(id));

				states.setSystemUserID(rs.getLong(index++));
				// The last column is read without increment, since index already points at column
				// 9.
				states.setTimestamp(rs.getTimestamp(index));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return states;
	}
}
