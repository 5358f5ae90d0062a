/*
 * Stores and reads Country rows in the COUNTRY table and answers country lookups by customer,
 * plant, stockroom and business unit. The constructor sets the CREATE, LOAD, STORE and REMOVE
 * texts, and the statement-taking methods create, loadInfo and store bind against those texts by
 * position. AppServer module flags for phone/fax validation and postal codes decide whether comm
 * info and postal info are joined in getCollection, loaded in loadDetails and saved in
 * actionsAfterStorePO. The lookup methods take their connection from Transaction, close their
 * result set and statement in finally, and pass failures to ExceptionHandlerServer. Saving a
 * taxable country while TAXDEFINITION is "EU" first sets DEFINETAX to 'N' on every row.
 */
package obvatia.dal.customer;

import obvatia.bl.ABSModules;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.CountryCommInfo;
import obvatia.bl.customer.CountryPostalInfo;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.PostalCodeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class PDCountry extends PersistenceDelegate<Country> implements IPDCountry
{
	/**
	 * Source of the postal code definition that loadDetails attaches to a country when the
	 * POSTALCODE module is present.
	 */
	private IPDPostalCodeDefinition pdPostalCodeDef;

	public PDCountry()
	{
		super();
		// Eight columns are listed, and create binds its eight values in this same order: id
		// first, then code, description, currency, user, timestamp, tax flag and journal code.
		CREATE =
			"insert into COUNTRY "
				+ "(country_id, code, description, defaultcurrency_id, "
				+ "systemuser_id, timestamp, definetax, journalcode) values ("
				+ getParams(8)
				+ ")";
		// loadInfo reads the row by position: column 1 is the id it already knows, and columns 2
		// to 8 follow the order written here, so reordering them means changing loadInfo too.
		LOAD =
			"select country_id, code, description, defaultcurrency_id, "
				+ "systemuser_id, timestamp, definetax, journalcode from COUNTRY where country_id = ? ";
		// The key is the last placeholder, so store binds it at position 8, after the seven data
		// columns.
		STORE =
			"update COUNTRY set code = ?, description = ?, defaultcurrency_id = ?, "
				+ "systemuser_id = ?, timestamp = ?, definetax = ?, journalcode = ? where country_id = ? ";
		REMOVE = "delete from COUNTRY where country_id = ? ";
	}

	// ---------------------------------------------------------- protected methods
	protected boolean hasPOSTALCODE()
	{
		// Decides whether postal code columns are joined, loaded and saved.
		return AppServer.getInstance().hasModule(ABSModules.POSTALCODE);
	}

	protected boolean hasTaxDefinitionEU() throws ServerArchipelException
	{
		// Only the exact value "EU" counts; equals is called on the literal, so a null setting
		// gives false instead of throwing.
		boolean hasTaxDefinitionEU =
			"EU".equals(AppServer.getStringSettingValue("TAXDEFINITION"));
		return hasTaxDefinitionEU;
	}

	protected boolean hasPhoneFaxValidation()
	{
		// Decides whether the COUNTRYCOMMINFO join, load and save take place.
		return AppServer.getInstance().hasModule(ABSModules.PHONEFAXVALIDATION);
	}

	/*******VDO action methods*******/

	/* store an existing Country - **/
	@Override
	public void store(PreparedStatement stmt, Country country, long sysUserID)
		throws Exception
	{
		// Bind order must match STORE: seven data columns, then country_id at position 8.
		int index = 1;

		stmt.setString(index++, country.getCode());
		stmt.setString(index++, country.getDescription());
		// The default currency must be set, since getID is called on it directly; a null currency
		// throws NullPointerException here.
		stmt.setLong(index++, country.getDefaultCurrency().getID());
		stmt.setLong(index++, sysUserID);
		// The row gets the current server time, not the timestamp held by the country object.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		// The flag is written as "Y" or "N"; the readers in this class treat only "Y" as true.
		stmt.setString(index++, country.isDefineTax() ? "Y" : "N");
		stmt.setString(index++, country.getJournalCode());
		stmt.setLong(index++, country.getID());

		// Zero updated rows means no COUNTRY row has this id; that is reported as an SQLException
		// carrying ExceptionHandlerServer.NO_DATA_FOUND as its error code.
		int rows = stmt.executeUpdate();
		if (rows == 0)
			throw new SQLException(
				"",
				"",
				ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/******* collection selection methods *******/

	@Override
	@SuppressWarnings("nls")
	public ArrayList<Country> getCollection(SelectionCriteria sc)
	throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Country> al = null;
		try {
			// Both flags are read once, so the SELECT list, the joins and the row reading below
			// all agree on which column groups are present.
			boolean hasPhoneValid = hasPhoneFaxValidation();
			boolean hasPostalCode = hasPOSTALCODE();
			String sqlStatement =
				"SELECT COUNTRY.COUNTRY_ID, COUNTRY.DEFAULTCURRENCY_ID, COUNTRY.CODE, COUNTRY.DESCRIPTION ,"
					+ "COUNTRY.SYSTEMUSER_ID, COUNTRY.TIMESTAMP,  COUNTRY.DEFINETAX, COUNTRY.JOURNALCODE ";
			// Seven currency columns follow the eight country columns, at positions 9 to 15; the
			// currency id itself is COUNTRY.DEFAULTCURRENCY_ID at position 2.
			sqlStatement +=
				", A.CODE, A.DESCRIPTION, A.EXCHANGERATE, A.DECIMALS, A.INVOICEAMOUNTDECIMALS   , A.SYSTEMUSER_ID, A.TIMESTAMP ";
			// Five comm info columns; when present they sit at positions 16 to 20.
			if (hasPhoneValid)
				sqlStatement +=
					" , B.NATIONALPREFIX, B.NATIONALPREFIXMASK, B.NATIONALPHONENOLENGTH,  B.SYSTEMUSER_ID, B.TIMESTAMP ";
			// Ten postal columns, at positions 21 to 30 with comm info or 16 to 25 without it.
			if (hasPostalCode)
				sqlStatement +=
					", PCD.POSTALCODEDEFINITION_ID, PCD.DEFINITION_ID, PCD.COUNTRY_ID, PCD.DEFAULTMASK, PCD.PCLENGTH, PCD.PCMASK, PCD.CODE, PCD.DESCRIPTION, PCD.SYSTEMUSER_ID, PCD.TIMESTAMP ";
			// Inner join, so a country whose default currency id matches no CURRENCY row is left
			// out of the result.
			sqlStatement +=
				" FROM COUNTRY JOIN CURRENCY A ON A.CURRENCY_ID = COUNTRY.DEFAULTCURRENCY_ID\t";
			if (hasPhoneValid)
				sqlStatement +=
					" LEFT OUTER JOIN COUNTRYCOMMINFO B ON B.COUNTRY_ID = COUNTRY.COUNTRY_ID ";
			// Only the row flagged as default mask is joined; the outer join keeps countries that
			// have none, with NULL in these columns.
			if (hasPostalCode)
				sqlStatement +=
					" LEFT OUTER JOIN POSTALCODEDEFINITION PCD ON PCD.COUNTRY_ID = COUNTRY.COUNTRY_ID AND PCD.DEFAULTMASK = 'Y'";
			// A null condition means no filter, and then no variables are bound either.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat("WHERE " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null)
				doBindVariables(stmt, sc);

			rs = stmt.executeQuery();
			// The fetch size only sets the initial capacity; the list grows as rows are added.
			al = new ArrayList<Country>(rs.getFetchSize());

			while (rs.next())
			{
				int i = 1;
				// i walks the SELECT list in order, so each read below must match the column order
				// built above.
				Country country = new Country(rs.getLong(i++));
				Currency currency = new Currency();
				currency.setID(rs.getLong(i++));
				country.setDefaultCurrency(currency);
				country.setCode(rs.getString(i++));
				country.setDescription(rs.getString(i++));
				country.setSystemUserID(rs.getLong(i++));
				country.setTimestamp(rs.getTimestamp(i++));
				country.setDefineTax("Y".equals(rs.getString(i++)));
				country.setJournalCode(rs.getString(i++));

				country.getDefaultCurrency().setCode(rs.getString(i++));
				country.getDefaultCurrency().setDescription(rs.getString(i++));
				country.getDefaultCurrency().setExchangeRate(rs.getDouble(i++));
				country.getDefaultCurrency().setDecimals(rs.getInt(i++));
				country.getDefaultCurrency().setInvoiceAmountDecimals(rs.getInt(i++));
				country
					.getDefaultCurrency()
					.setSystemUserID(rs.getLong(i++));
				country.getDefaultCurrency().setTimestamp(rs.getTimestamp(i++));
				if (hasPhoneValid)
				{
					// With comm info enabled every country gets a CountryCommInfo, carrying only
					// the id when no row was joined.
					CountryCommInfo countryCommInfo = new CountryCommInfo();
					countryCommInfo.setID(country.getID());
					String prefix = rs.getString(i++);
					// wasNull refers to the prefix just read; a NULL prefix is taken as meaning no
					// COUNTRYCOMMINFO row.
					if (!rs.wasNull())
					{
						countryCommInfo.setNationalPrefix(prefix);

						countryCommInfo
							.setNationalPrefixMask(rs.getString(i++));
						countryCommInfo
							.setNationalPhoneLength(rs.getByte(i++));

						countryCommInfo.setSystemUserID(rs.getLong(i++));
						countryCommInfo.setTimestamp(rs.getTimestamp(i++));
					} else
					{
						// if prefix is null, also the other columns are null
						i++; // national prefix mask
						// These four skips match the four reads in the other branch and keep i
						// aligned, so the postal group that follows starts at the right column.
						i++; // national phone length
						i++; // system user
						i++; // timestamp
					}
					country.setCountryCommInfo(countryCommInfo);
				}

				if (hasPostalCode)
				{
					// getLong returns 0 for SQL NULL, so wasNull is what tells a missing
					// definition apart from an id of 0.
					long idPC = rs.getLong(i++);
					// a null postalcodedefinition_id means no default mask was found
					if (!rs.wasNull())
					{

						PostalCodeDefinition postalcodedefinition =
							new PostalCodeDefinition(idPC);
						postalcodedefinition.setDefinitionID(rs.getLong(i++));
						postalcodedefinition.setCountryID(rs.getLong(i++));
						postalcodedefinition.setDefaultMask(
							"Y".equals(rs.getString(i++)));
						postalcodedefinition.setPcLength(rs.getByte(i++));
						postalcodedefinition.setPcMask(rs.getString(i++));

						postalcodedefinition.setCode(rs.getString(i++));
						postalcodedefinition.setDescription(rs.getString(i++));

						postalcodedefinition.setSystemUserID(rs.getLong(i++));
						postalcodedefinition.setTimestamp(rs.getTimestamp(i++));
						// When no default mask row was joined, the country's postal definition is
						// left unset.
						country.setPostalCodeDef(postalcodedefinition);
					}
				}

				al.add(country);
			}
		} catch (SQLException e)
		{
			// If the handler returns normally, the method returns al as it stands: null when the
			// failure came before the query ran, otherwise the rows read so far.
			ExceptionHandlerServer.handle(e);
		} finally
		{
			try
			{
				// A failure while closing goes to the same handler.
				if (rs != null)
					rs.close();
				DbUtils.close(stmt);
			} catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}

		return al;
	}


	/****** Country specific facts *****/
	public Country getTaxableCountry() throws ServerArchipelException {
		// -1 is not positive, so no country id filter is added and any taxable country may be
		// returned.
		return getTaxableCountry(-1);
	}
	
	/**
	 * Returns the taxable country
	 * @param countryID country to exclude from search
	 * @return a Country object or null if not defined
	 */
	public Country getTaxableCountry(long countryID)
	throws ServerArchipelException
	{
		// With exclude true the result is a taxable country other than countryID.
		return getTaxableCountry(countryID, true);
	}
	
	/**
	 * Returns the taxable country
	 * @param countryID country to exclude from or to restrict the search to
	 * @param exclude true to exclude countryID, false to search only for it
	 * @return a Country object or null if not defined
	 */
	public Country getTaxableCountry(long countryID, boolean exclude)
	throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Country country = null;
		try {
			String sqlStatement =
				"SELECT COUNTRY_ID, DEFAULTCURRENCY_ID, CODE, DESCRIPTION ,"
					+ "SYSTEMUSER_ID, TIMESTAMP,  DEFINETAX, JOURNALCODE FROM COUNTRY WHERE DEFINETAX = 'Y' ";

			// Only positive ids add a filter: for countryID 5, exclude true appends "AND
			// COUNTRY_ID <> ?" and exclude false appends "AND COUNTRY_ID = ?". For 0 or a negative
			// id neither clause is added and nothing is bound.
			if (countryID > 0 && exclude) {
				sqlStatement = sqlStatement + " AND COUNTRY_ID <> ? ";
			}
			if (countryID > 0 && ! exclude) {
				sqlStatement = sqlStatement + " AND COUNTRY_ID = ? ";
			}

			stmt = con.prepareStatement(sqlStatement);
			// At most one placeholder exists, so it is always index 1.
			if (countryID > 0) stmt.setLong(1, countryID);

			rs = stmt.executeQuery();

			// Only the first row is read; there is no ORDER BY, so with several taxable countries
			// the database decides which one comes back.
			if (rs.next())
			{
				country = new Country(rs.getLong(1));
				// Only the currency id is set; the currency's other fields are not loaded here.
				country.setDefaultCurrency(new Currency(rs.getLong(2)));
				country.setCode(rs.getString(3));
				country.setDescription(rs.getString(4));
				country.setSystemUserID(rs.getLong(5));
				country.setTimestamp(rs.getTimestamp(6));
				country.setDefineTax("Y".equals(rs.getString(7)));
				country.setJournalCode(rs.getString(8));
			}
		} catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		} finally
		{
			try
			{
				if (rs != null)
					rs.close();
				DbUtils.close(stmt);
			} catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		return country;
	}

	/**
	 * Fills an existing Country from the LOAD statement the caller prepared, binding the id as
	 * parameter 1 and skipping column 1 because the id is already known.
	 */
	public void loadInfo(PreparedStatement stmt, Country country)
		throws Exception
	{
		ResultSet rs = null;
		try
		{
			stmt.setLong(1, country.getID());

			rs = stmt.executeQuery();

			if (rs.next())
			{
				country.setCode(rs.getString(2));
				country.setDescription(rs.getString(3));
				// Only the currency id is set here; loadDetails later passes this currency to
				// genericLoadInfo.
				Currency currency = new Currency();
				currency.setID(rs.getLong(4));
				country.setDefaultCurrency(currency);
				country.setSystemUserID(rs.getLong(5));
				country.setTimestamp(rs.getTimestamp(6));
				country.setDefineTax("Y".equals(rs.getString(7)));
				country.setJournalCode(rs.getString(8));
			} else
				throw new SQLException(
					"",
					"",
					ExceptionHandlerServer.NO_DATA_FOUND);
		} finally
		{
			// Only the result set is closed here; the statement stays with the caller.
			DbUtils.close(rs);
		}
	}
	
	/**
	 * The map's keys are the ids to load; for each row found, the value under that id is replaced
	 * by a newly built Country, and ids with no row keep their old value. An empty map returns at
	 * once, before any SQL is built.
	 */
	public void loadInfoMultiple(Map<Long, Country> hmCountry)
	throws ServerArchipelException
	{
		if (hmCountry.isEmpty()) return;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			// The condition holds one placeholder per map entry, bound below in the map's
			// iteration order.
			String sqlStatement = "select COUNTRY_ID, CODE, DESCRIPTION, " +
					"DEFAULTCURRENCY_ID, SYSTEMUSER_ID, TIMESTAMP, DEFINETAX, " +
					"JOURNALCODE from COUNTRY where " +
					prepareConditionsForSqlInSplitted("country_id", hmCountry.size());

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// Any order works, because rows are matched back to the map by their own COUNTRY_ID.
			for (Map.Entry<Long, Country> bu : hmCountry.entrySet()) {
				stmt.setLong(index++, bu.getKey().longValue());
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				index = 1;
				Country country = new Country(rs.getLong(index++));
				country.setCode(rs.getString(index++));
				country.setDescription(rs.getString(index++));
				country.setDefaultCurrency(new Currency(rs.getLong(index++)));
				country.setSystemUserID(rs.getLong(index++));
				country.setTimestamp(rs.getTimestamp(index++));
				country.setDefineTax("Y".equals(rs.getString(index++)));
				// The last column is read without incrementing, as nothing follows it.
				country.setJournalCode(rs.getString(index));
				
				// The caller's map ends up holding new objects, not the ones it passed in.
				hmCountry.put(country.getID(), country);
			}
			
		} catch(Exception e)
		{
			// If the handler returns, the map may be only partly updated.
			ExceptionHandlerServer.handle(e);			
		} finally
		{
			DbUtils.close(rs, stmt);
		}	
	}

	@SuppressWarnings("cast")
	public void loadDetails(Country obj)
		throws ServerArchipelException
	{
		Country c = (Country) obj;
		// Loads the full default currency from the id set by loadInfo or getCollection.
		genericLoadInfo(c.getDefaultCurrency());

		if (hasPhoneFaxValidation())
		{
			// The comm info shares the country's id and is attached before loading, so the country
			// keeps an object holding only that id when no row exists.
			CountryCommInfo countryCommInfo = new CountryCommInfo();
			countryCommInfo.setID(c.getID());
			c.setCountryCommInfo(countryCommInfo);
			try
			{
				// A NoDataFoundException, meaning no row, is swallowed below; other failures go to
				// the handler.
				genericLoadInfo(countryCommInfo, false);
			} 
			catch (NoDataFoundException e)
			{
				
			} 
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		if (hasPOSTALCODE())
		{
			// The postal code definition is looked up by country id.
			c.setPostalCodeDef(pdPostalCodeDef.loadPostalCodeDef(c.getID()));
			// Same pattern as the comm info: attached first, then loaded, with a missing row
			// ignored.
			CountryPostalInfo countryPostalInfo = new CountryPostalInfo();
			countryPostalInfo.setID(c.getID());
			c.setCountryPostalInfo(countryPostalInfo);
			try
			{
				genericLoadInfo(countryPostalInfo, false);
			} 
			catch (NoDataFoundException e)
			{
					
			} 
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * When the new country is taxable and TAXDEFINITION is "EU", DEFINETAX is first set to 'N' on
	 * every row, so the row created afterwards holds the only 'Y'.
	 */
	protected void actionsBeforeCreatePO(Country country) throws
		ServerArchipelException
	{
		if (country.isDefineTax() && hasTaxDefinitionEU())
		{
			updateTaxableAllCountries();
		}
	}

	/**
	 * Same rule on update; store runs afterwards and writes 'Y' back for this country, whose own
	 * flag is still true in memory.
	 */
	protected void actionsBeforeStorePO(Country country) throws
		ServerArchipelException
	{
		if (country.isDefineTax() && hasTaxDefinitionEU())
		{
			updateTaxableAllCountries();
		}
	}

	public long create(PreparedStatement stmt, Country country, long sysUserID) throws
		Exception
	{
		// The new id is set on the country before binding, so the caller and the after-create hook
		// see it.
		long id = getTableNextID(Transaction.getConnection(), "COUNTRY");
		(country).setID(id);
		int index = 1;
		// Bind order matches CREATE: id, then the seven data columns.
		stmt.setLong(index++, id);
		stmt.setString(index++, country.getCode());
		stmt.setString(index++, country.getDescription());
		stmt.setLong(index++, country.getDefaultCurrency().getID());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setString(index++, country.isDefineTax() ? "Y" : "N");
		stmt.setString(index++, country.getJournalCode());

		// No row count is checked here, unlike store.
		stmt.execute();

		return id;
	}

	protected void actionsAfterCreatePO(Country obj) throws	ServerArchipelException
	{
		// After a create the dependent comm and postal info are saved by the same update-or-insert
		// logic as after a store.
		this.actionsAfterStorePO(obj);
	}

	protected void actionsAfterStorePO(Country country) throws
		ServerArchipelException
	{
		if (hasPhoneFaxValidation())
		{
			CountryCommInfo countryCommInfo =
				country.getCountryCommInfo();
			if (countryCommInfo != null)
			{
				try
				{
					// The dependent record is keyed by the country id, which after a create is the
					// new one.
					countryCommInfo.setID(country.getID());
					// An update is tried first; NoDataFoundException means no row exists yet, so
					// it is inserted instead.
					genericStore(countryCommInfo);
				} 
				catch (NoDataFoundException e)
				{
					genericCreate(countryCommInfo);
				}
			}
		}

		if (hasPOSTALCODE())
		{
			CountryPostalInfo countryPostalInfo = country.getCountryPostalInfo();
			if (countryPostalInfo != null)
			{
				try
				{
					countryPostalInfo.setID(country.getID());
					// Same update-then-insert logic for the postal info.
					genericStore(countryPostalInfo);
				} 
				catch (NoDataFoundException e)
				{
					genericCreate(countryPostalInfo);
				}
			}
		}
	}

	/**
	 * Updates every COUNTRY row, since the statement has no WHERE clause, setting DEFINETAX to 'N'
	 * and stamping the current user and time.
	 */
	protected void updateTaxableAllCountries() throws ServerArchipelException
	{
		PreparedStatement stmt = null;
		Connection conn = null;

		long sysUserID = 0;
		long id = -1;
		try {
			sysUserID = getSysUserID();
			conn = Transaction.getConnection();

			String sqlStatement = "update country set DEFINETAX='N', "
				+ "systemuser_id=?, timestamp=? ";
			stmt = conn.prepareStatement(sqlStatement);

			stmt.setObject(1,getSysUserID());
			stmt.setObject(2, new Timestamp(System.currentTimeMillis()));

			stmt.executeUpdate();
		} catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);

		}
		finally
		{
			// Only the statement is closed; the connection is left to Transaction.
			DbUtils.close(stmt);
		}
	}

	@SuppressWarnings(
		{ "nls"}
	)
	public static String getDBColumnByPropertyName(String propertyName)
	{
		// Only the three exact names "code", "description" and "definetax" are mapped; any other
		// value, including "Code", throws IllegalArgumentException.
		if ("code".equals(propertyName))
			return "COUNTRY.CODE";
		else
		{
			if ("description".equals(propertyName))
				return "COUNTRY.DESCRIPTION";
			else if (propertyName.equals("definetax"))
				return "COUNTRY.definetax";
		}
		throw new IllegalArgumentException("Wrong property : " + propertyName);
	}

	public String getDBColumnByProperty(String propertyName)
	{
		// Instance form of the static lookup, for callers holding a delegate.
		return PDCountry.getDBColumnByPropertyName(propertyName);
	}

	@SuppressWarnings(
		{ "nls"}
	)
	public static int getNumberOfTaxableCountries()
	{
		// Failures are only logged, not rethrown, and the method then returns 0, the same value as
		// when no country is taxable.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement =
				"SELECT count(1) FROM COUNTRY WHERE DEFINETAX = 'Y' ";
			stmt = con.prepareStatement(sqlStatement);

			rs = stmt.executeQuery();

			if (rs.next())
			{
				// Returning from inside try still runs the finally block, so the result set and
				// statement are closed.
				return rs.getInt(1);
			}
		} catch (Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly(e, "taxable Country not found");

		} finally
		{
			try
			{
				DbUtils.close(rs, stmt);
			} catch (Exception e)
			{
				ExceptionHandlerServer.handleWithLogOnly(e, "rs could not be closed");
			}
		}
		return 0;
	}

	/****** Country specific facts *****/

	/**
	 * Returns the taxable country of a customer
	 * @param customer_id customer id
	 * @return a Country object or null if not defined
	 */
	public Country getTaxableCountryOfCustomer(long customer_id)
	throws ServerArchipelException
	{
		// Joins the customer to its country and keeps the row only when that country is taxable; a
		// non-taxable country gives null, the same as an unknown customer.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			String sqlStatement =
				"SELECT CT.COUNTRY_ID, CT.DEFAULTCURRENCY_ID, CT.CODE, CT.DESCRIPTION , "
					+ "CT.SYSTEMUSER_ID, CT.TIMESTAMP,   CT.DEFINETAX, CT.JOURNALCODE "
					+ "FROM COUNTRY CT , CUSTOMER C "
					+ "WHERE CT.DEFINETAX = 'Y'   AND CT.COUNTRY_ID = C.COUNTRY_ID AND C.CUSTOMER_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customer_id);

			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			Country country = new Country(rs.getLong(1));
			country.setDefaultCurrency(new Currency(rs.getLong(2)));
			country.setCode(rs.getString(3));
			country.setDescription(rs.getString(4));
			country.setSystemUserID(rs.getLong(5));
			country.setTimestamp(rs.getTimestamp(6));
			country.setDefineTax("Y".equals(rs.getString(7)));
			country.setJournalCode(rs.getString(8));

			return country;

		} catch (Exception e)
		{
			// If the handler returns normally, control falls through to the final return of null.
			ExceptionHandlerServer.handle(e);
		} finally
		{
			DbUtils.close(rs, stmt);
		}
		return null;
	}
	/**
	 * Returns the country of the plant of the customer's default business unit
	 * @param customerID customer id
	 * @return a Country object or null if not defined
	 */
	public Country getCountryForCustomerBU(long customerID)
	throws ServerArchipelException
	{
		// Follows customer, then default business unit, then plant, then country; a missing link
		// at any step gives no row and null.
		long countryID = -1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			String sqlStatement =
				" SELECT CY.COUNTRY_ID, CY.DEFAULTCURRENCY_ID, CY.CODE, CY.DESCRIPTION , "
					+ "CY.SYSTEMUSER_ID, CY.TIMESTAMP,   CY.DEFINETAX, CY.JOURNALCODE "
					+ " FROM CUSTOMER C, BUSINESSUNIT BU, PLANT P, COUNTRY CY "
					+ "WHERE C.DEFAULTBUSINESSUNIT_ID=BU.BUSINESSUNIT_ID AND "
					+ "BU.PLANT_ID=P.PLANT_ID  "
					+ "AND P.COUNTRY_ID=CY.COUNTRY_ID "
					+ "AND C.CUSTOMER_ID = ? ";


			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);

			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			Country country = new Country(rs.getLong(1));
			country.setDefaultCurrency(new Currency(rs.getLong(2)));
			country.setCode(rs.getString(3));
			country.setDescription(rs.getString(4));
			country.setSystemUserID(rs.getLong(5));
			country.setTimestamp(rs.getTimestamp(6));
			country.setDefineTax("Y".equals(rs.getString(7)));
			country.setJournalCode(rs.getString(8));

			return country;

		} catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		} finally
		{
			DbUtils.close(rs, stmt);
		}
		return null;
	}
	
	/**
	 * Returns the country id of a plant.
	 */
	public long getCountryIdForPlant(long plantId)
			throws ServerArchipelException {

		// Stays -1 when no plant has this id or the query fails and the handler returns.
		long countryId = -1;

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "SELECT p.country_id\n"
					+ " FROM plant p\n" + " WHERE p.plant_id = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, plantId);

			rs = stmt.executeQuery();

			int index = 1;
			if (rs.next()) {
				// getLong returns 0 for a NULL country_id, so a plant without a country gives 0
				// rather than -1.
				countryId = rs.getLong(index++);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return countryId;
	}

	/**
	 * Returns the country of a customer
	 * @param customerId customer id
	 * @return a Country object with code and description loaded or null if 
	 * not defined
	 */
	public Country getCountryOfCustomer(long customerId)
	throws ServerArchipelException
	{
		// Only id, code and description are read; the country's other fields are left unset.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement =
				"select CT.COUNTRY_ID, " +
				"\t\t\t\tCT.CODE, " +
				"\t\t\t\tCT.DESCRIPTION " +
				"\t from COUNTRY CT, " +
				"\t\t\t\tCUSTOMER C " +
				" where CT.COUNTRY_ID = C.COUNTRY_ID " +
				"\t\tand C.CUSTOMER_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerId);

			rs = stmt.executeQuery();
			if (!rs.next())
				return null;

			Country country = new Country(rs.getLong(1));
			country.setCode(rs.getString(2));
			country.setDescription(rs.getString(3));

			return country;

		} catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return null;
	}
	
	public Country getCountryForStockroom(long stockroomID) throws
		ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Country country = null;

		try {
			// Follows stockroom, then managing business unit, then plant, then country; the result
			// carries id, code and description only, or null when any link is missing.
			String sqlStatement =
				" SELECT C.COUNTRY_ID, C.CODE, C.DESCRIPTION \n "
					+ " FROM STOCKROOM S, BUSINESSUNIT BU, PLANT P, COUNTRY C \n"
					+ " WHERE S.MANAGEDBYBU_ID = BU.BUSINESSUNIT_ID \n"
					+ "   AND BU.PLANT_ID = P.PLANT_ID \n"
					+ "   AND P.COUNTRY_ID = C.COUNTRY_ID \n"
					+ "   AND S.STOCKROOM_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, stockroomID);

			rs = stmt.executeQuery();

			int index = 1;
			if (rs.next())
			{
				country = new Country(rs.getLong(index++));
				country.setCode(rs.getString(index++));
				country.setDescription(rs.getString(index++));
			}
		} catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		} finally
		{
			DbUtils.close(rs, stmt);
		}
		return country;
	}

	/**
	 * Finds the default currency ID for a country.
	 */
	public long getCurrencyIdForCountry(long countryId)
			throws ServerArchipelException {

		// Stays -1 when no country has this id; a NULL DEFAULTCURRENCY_ID gives 0 through getLong.
		long currencyID = -1;
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			String sqlStatement =
				"select C.DEFAULTCURRENCY_ID\n" +
				" from COUNTRY C \n" +
				" where C.COUNTRY_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, countryId);

			rs = stmt.executeQuery();

			int index = 1;
			if (rs.next()) {
				currencyID = rs.getLong(index);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return currencyID;
	}


}
