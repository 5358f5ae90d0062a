/*
 * Stores and queries GENERALREPLACEMENTPRICE rows. Each row is a price for one product and size
 * definition within a general price list, valid from a start date and optionally tied to a size
 * billing group. The constructor hands the insert, update and delete statements to PDPOChild. The
 * create and store methods then bind values on a caller-supplied PreparedStatement in exactly the
 * column order of those statements. Load and the query methods take their connection from
 * Transaction, read columns through a running index and pass any exception to
 * ExceptionHandlerServer. The info queries share one base select that flags the price currently in
 * force, while dynamicGetCollection builds its select list from the visible grid columns, with
 * getDBColumnNameByIndex and getDBColumnByProperty mapping indices and property names to SQL
 * expressions.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.customer.DTOGenericPriceList;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * This class is use when you want persistence in the database for Priceslist
 * general replacement object. This class could be use
 * when there is no need for any other functionality specific for the database
 * system that have been used. Otherwise you will have to extend this class for
 * your needs. The parent object is the general price list.
 */
@Repository
public final class PDGeneralReplacementPrice extends PDPOChild<GeneralReplacementPrice>
		implements obvatia.dal.customer.IPDGeneralReplacementPrice {

	/**
	 * The twelve insert columns, and the update's eleven SET columns plus the key in its WHERE
	 * clause, fix the bind order that create and store follow. The insert does not name
	 * creationuser_id or creationtimestamp, which only LOAD reads.
	 */
	public PDGeneralReplacementPrice() {
		super(
				"insert into GENERALREPLACEMENTPRICE (generalreplacementprice_id, generalpricelist_id, product_id, sizedefinition_id, price, startdate " + "	, systemuser_id, timestamp, ratificationstartdate, ratificationuser_id, ratificationtimestamp, sizebillinggroup_id) values ("
						+ getParams(12) + ")",
				"update GENERALREPLACEMENTPRICE set generalpricelist_id = ?, product_id = ?, sizedefinition_id = ?, price = ?, " + "	startdate = ?, systemuser_id = ?, timestamp = ?, ratificationstartdate = ?, ratificationuser_id = ?, ratificationtimestamp = ?,  sizebillinggroup_id = ?  where generalreplacementprice_id = ? ",
				"delete from GENERALREPLACEMENTPRICE where generalreplacementprice_id = ?");

		// LOAD selects fourteen columns, and load reads them from position 2 on, since position 1
		// is the key it already holds.
		LOAD = "select generalreplacementprice_id, generalpricelist_id, product_id, sizedefinition_id, price, startdate, " + "	systemuser_id, timestamp, ratificationstartdate, ratificationuser_id, ratificationtimestamp, creationuser_id, creationtimestamp,  sizebillinggroup_id from GENERALREPLACEMENTPRICE where generalreplacementprice_id = ? ";

	}

	/**
	 * Updates the row of an existing object, using the object's general price
	 * list as parent. The logged user and the current time are saved as the
	 * last modification.
	 * 
	 * @param stmt
	 *            is preparedstatement object for the update
	 * @param obj
	 *            object to be saved
	 * @param sysUserID
	 *            ID of the logged user
	 * @throws Exception
	 *             any exception
	 */
	public void store(PreparedStatement stmt, GeneralReplacementPrice obj, long sysUserID) throws Exception {
		// Takes the parent ID from the object's general price list, so that list must be set; the
		// update then runs exactly as in the four-argument store.
		store(stmt, obj.getGeneralPriceList().getID(), obj, sysUserID);
	} // store()

	/**
	 * Updates the row of an existing object. The logged user and the current
	 * time are saved as the last modification.
	 * 
	 * @param stmt
	 *            is preparedstatement object for the update
	 * @param parentID
	 *            parent object ID
	 * @param grp
	 *            object to be saved
	 * @param sysUserID
	 *            ID of the logged user
	 * @throws SQLException
	 *             statement error, or no row was updated
	 */
	public void store(PreparedStatement stmt, long parentID, GeneralReplacementPrice grp, long sysUserID) throws SQLException {
		// Parameters 1 to 11 follow the SET list of the update, and the key goes last as parameter
		// 12 for the WHERE clause; moving one bind shifts every later column.
		int idx = 1;

		// setting parent ID
		stmt.setLong(idx++, parentID);
		stmt.setLong(idx++, grp.getProduct().getID());
		stmt.setLong(idx++, grp.getSizeDefinition().getID());
		stmt.setDouble(idx++, grp.getPrice());
		stmt.setDate(idx++, grp.getStartDate());
		stmt.setLong(idx++, sysUserID);
		// The modification time is taken here rather than from the object, so each store stamps
		// the current server time next to sysUserID.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		stmt.setDate(idx++, grp.getRatificationStartDate());
		// A ratification user ID of 0 means none and is written as NULL rather than 0; load reads
		// NULL back as 0 through getLong, so the value survives a round trip.
		if (grp.getRatificationUserID() != 0) {
			stmt.setLong(idx++, grp.getRatificationUserID());
		} else {
			stmt.setNull(idx++, Types.NUMERIC);
		}
		stmt.setTimestamp(idx++, grp.getRatificationTimestamp());

		// Without a size billing group the column is set to NULL, which load then recognises
		// through wasNull.
		if (grp.getSizeBillingGroup() != null) {
			stmt.setLong(idx++, grp.getSizeBillingGroup().getID());
		} else {
			stmt.setNull(idx++, Types.NUMERIC);
		}
		stmt.setLong(idx++, grp.getID());
		// executeUpdate returns the number of rows changed; 0 means no row has this key, which is
		// reported as an SQLException carrying NO_DATA_FOUND as its vendor code.
		if (stmt.executeUpdate() == 0) // no data found in the db
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

	} // store()

	/*
	 * loads properties of an object by ID
	 */
	public void load(GeneralReplacementPrice grp) throws ServerArchipelException {
		Connection conn = null;
		PreparedStatement stmt = null;
		long sysUserID = 0;
		ResultSet rs = null;

		try {
			conn = Transaction.getConnection();

			stmt = conn.prepareStatement(LOAD);


			// idx serves both the key bind and the column reads. After the bind it is 2, so
			// reading starts at generalpricelist_id and skips column 1, the key already in grp.
			int idx = 1;
			// PK parameter
			stmt.setLong(idx++, grp.getID());

			rs = stmt.executeQuery();
			if (rs.next()) // has data
			{
				// Parent, product and size definition are set as ID-only objects; product and size
				// definition get their info loaded after the row has been read.
				grp.setGeneralPriceList(new GeneralPriceList(rs.getLong(idx++)));
				grp.setProduct(new Product(rs.getLong(idx++)));
				grp.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
				grp.setPrice(rs.getDouble(idx++));
				grp.setStartDate(rs.getDate(idx++));
				grp.setSystemUserID(rs.getLong(idx++));
				grp.setTimestamp(rs.getTimestamp(idx++));
				grp.setRatificationStartDate(rs.getDate(idx++));
				grp.setRatificationUserID(rs.getLong(idx++));
				grp.setRatificationTimestamp(rs.getTimestamp(idx++));
				grp.setCreationUserID(rs.getLong(idx++));
				grp.setCreationTimestamp(rs.getTimestamp(idx++));

				// Column 14 is read without an increment because it is the last one. getLong gives
				// 0 for SQL NULL, so wasNull, not the value, decides whether a size billing group
				// exists.
				long sizeBillingGroupID = rs.getLong(idx);
				if (!(rs.wasNull())) {
					grp.setSizeBillingGroup(new SizeBillingGroup(sizeBillingGroupID));
					genericLoad(grp.getSizeBillingGroup());
				}
			} else {
				// no data found in the db
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}

			// load the needful info

			genericLoadInfo(grp.getProduct());
			genericLoadInfo(grp.getSizeDefinition());

		} catch (Exception ex) {
			// Any failure goes to ExceptionHandlerServer.handle, including the NO_DATA_FOUND
			// SQLException raised above for a missing key.
			ExceptionHandlerServer.handle(ex);
		} finally {
			// Only the result set and statement are closed here; the connection comes from
			// Transaction and this method does not close it.
			DbUtils.close(rs, stmt);
		}
	} // load()

	/**
	 * Does create operation for an original object.
	 * 
	 * @param stmt
	 *            is preparedstatement object to be used
	 * @param grp
	 *            object to be created
	 * @param sysUserID
	 *            ID of the logged user
	 * @throws Exception
	 *             any exception
	 */
	public long create(PreparedStatement stmt, GeneralReplacementPrice grp, long sysUserID) throws Exception {
		long id = 0;
		// The key comes from getTableNextID before any bind and is written into grp at once, so
		// the object carries it from this point on.
		id = getTableNextID(Transaction.getConnection(), "GENERALREPLACEMENTPRICE");
		int idx = 1;

		// set the pk
		stmt.setLong(idx++, id);
		grp.setID(id);

		// Binding follows the insert's column list: key, parent, product, size definition, price,
		// start date, modifying user, current timestamp, ratification start date, ratification
		// user, ratification timestamp and size billing group, twelve in all.
		stmt.setLong(idx++, grp.getGeneralPriceList().getID());
		stmt.setLong(idx++, grp.getProduct().getID());
		stmt.setLong(idx++, grp.getSizeDefinition().getID());
		stmt.setDouble(idx++, grp.getPrice());
		stmt.setDate(idx++, grp.getStartDate());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		stmt.setDate(idx++, grp.getRatificationStartDate());
		// As in store, a ratification user of 0 and a missing size billing group are both written
		// as NULL.
		if (grp.getRatificationUserID() != 0) {
			stmt.setLong(idx++, grp.getRatificationUserID());
		} else {
			stmt.setNull(idx++, Types.NUMERIC);
		}
		stmt.setTimestamp(idx++, grp.getRatificationTimestamp());

		if (grp.getSizeBillingGroup() != null) {
			stmt.setLong(idx++, grp.getSizeBillingGroup().getID());
		} else {
			stmt.setNull(idx++, Types.NUMERIC);
		}

		stmt.execute();

		// The generated key is returned and is also stored in grp, so callers can use either.
		return id;
	} // create

	/**
	 * Does create operation for an child object.
	 * 
	 * @param stmt
	 *            is preparedstatement object to be used
	 * @param parentID
	 *            parent object ID
	 * @param grp
	 *            object to be created
	 * @param sysUserID
	 *            ID of the logged user
	 * @throws SQLException
	 *             result statement error
	 */
	public long create(PreparedStatement stmt, long parentID, GeneralReplacementPrice grp, long sysUserID) throws SQLException {
		// Runs the same insert as the other create, except that the parent ID comes from the
		// argument rather than from grp's general price list.
		long id = 0;
		try {
			id = getTableNextID(Transaction.getConnection(), "GENERALREPLACEMENTPRICE");
		} catch (Exception ex) // unexpected exception
		{
			// Any failure to get the next key is rethrown as an SQLException with the resource
			// bundle text, which keeps this method's throws clause limited to SQLException; the
			// original exception is not attached.
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
		}

		int idx = 1;

		// set the pk
		stmt.setLong(idx++, id);
		grp.setID(id);
		// parentID takes the second position, generalpricelist_id, ahead of the product.
		stmt.setLong(idx++, parentID);

		stmt.setLong(idx++, grp.getProduct().getID());
		stmt.setLong(idx++, grp.getSizeDefinition().getID());
		stmt.setDouble(idx++, grp.getPrice());
		stmt.setDate(idx++, grp.getStartDate());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		stmt.setDate(idx++, grp.getRatificationStartDate());
		if (grp.getRatificationUserID() != 0) {
			stmt.setLong(idx++, grp.getRatificationUserID());
		} else {
			stmt.setNull(idx++, Types.NUMERIC);
		}
		stmt.setTimestamp(idx++, grp.getRatificationTimestamp());

		if (grp.getSizeBillingGroup() != null) {
			stmt.setLong(idx++, grp.getSizeBillingGroup().getID());
		} else {
			stmt.setNull(idx++, Types.NUMERIC);
		}

		stmt.execute();
		return id;
	} // create

	/**
	 * Loading the whole collection is not supported here.
	 * 
	 * @param sc
	 *            selection criteria, ignored
	 * @return always null
	 * @throws ServerArchipelException
	 *             not thrown
	 */
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {

		return null;
	} // getCollection()

	/**
	 * Loads the collection of all rows from the db where the parent ID is criteria.
	 * 
	 * @param generalPriceListID
	 *            is parent object ID
	 * @return ArrayList type object
	 * @throws ServerArchipelException
	 */
	public ArrayList getInfoCollection(long generalPriceListID) throws ServerArchipelException {
		// A null criteria means no extra WHERE terms and no memoryCheck redirect.
		return getInfoCollection(generalPriceListID, null);

	}

	/**
	 * Loads the collection of all rows from the db where the parent ID is criteria.
	 * 
	 * @param generalPriceListID
	 *            is parent object ID
	 * @param sc
	 *            - selection criteria
	 * @return ArrayList type object
	 * @throws ServerArchipelException
	 */
	public ArrayList getInfoCollection(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;

		try {
			// A memoryCheck condition only selects the DTO-based variant. It is removed from the
			// caller's own criteria object before delegating, so it never reaches getSQLWhere.
			if (sc != null) {
				SelectionCriteria.ConditionObject co = sc.getConditionForField("memoryCheck");
				if (co != null) {
					sc.removeCondition(co);
					return getInfoCollectionMemoryImprove(generalPriceListID, sc);
				}
			}
			String sqlStatement = getSQLInfoCollection();

			// getSQLWhere returns null when there is nothing to add. Its terms are appended with
			// AND because the base query already ends in the price list condition.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}

			sqlStatement = sqlStatement + " ORDER BY PRODUCT.CODE,SIZEDEFINITION.CODE ASC,A.STARTDATE DESC";

			stmt = con.prepareStatement(sqlStatement);

			// The first two placeholders belong to the product and size description sub-selects,
			// which come before the price list placeholder in the select, so both get the current
			// language ID. The price list ID is third, and criteria variables start at 4.
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			stmt.setLong(2, getSession().getCurrentLanguage().getID());
			stmt.setLong(3, generalPriceListID);
			if (sqlWhere != null) {
				doBindVariables(4, stmt, sc);
			}
			rs = stmt.executeQuery();

			// getFetchSize only sets the list's starting capacity; the list grows with every row
			// read.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				int idx = 1;
				// Column order follows getSQLInfoCollection: key, price list, product ID, code and
				// description, size ID, code and description, then start date at 9 and price at
				// 10, the reverse of the insert's price-then-date order.
				GeneralReplacementPrice grp = new GeneralReplacementPrice(rs.getLong(idx++));
				grp.setGeneralPriceList(new GeneralPriceList(rs.getLong(idx++)));

				Product product = new Product(rs.getLong(idx++));
				product.setCode(rs.getString(idx++));
				// Each description is wrapped as a single DescriptionObject in the session's
				// current language, replacing the product's descriptions with this one entry.
				DescriptionObject dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++));
				ArrayList descr = new ArrayList();
				descr.add(dob);
				product.setAllDescriptions(descr);
				grp.setProduct(product);

				SizeDefinition size = new SizeDefinition(rs.getLong(idx++));

				size.setCode(rs.getString(idx++));
				dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++));
				descr = new ArrayList();
				descr.add(dob);
				size.setAllDescriptions(descr);
				grp.setSizeDefinition(size);

				grp.setStartDate(rs.getDate(idx++));
				grp.setPrice(rs.getDouble(idx++));
				grp.setSystemUserID(rs.getLong(idx++));
				grp.setTimestamp(rs.getTimestamp(idx++));
				grp.setRatificationStartDate(rs.getDate(idx++));
				grp.setRatificationUserID(rs.getLong(idx++));
				grp.setRatificationTimestamp(rs.getTimestamp(idx++));
				grp.setCreationUserID(rs.getLong(idx++));
				grp.setCreationTimestamp(rs.getTimestamp(idx++));
				// Column 18 is the CASE flag, which is 1 only for the row whose start date is the
				// latest one not after the current database time for its product, size and list.
				grp.setLastActiveDefinedPrice(rs.getInt(idx++) == 1);
				// Column 19 is the size billing group ID. When it is NULL, idx is still advanced
				// past the description in column 20 so that the row layout stays aligned.
				long sizeBillingGroupID = rs.getLong(idx++);
				if (!(rs.wasNull())) {
					grp.setSizeBillingGroup(new SizeBillingGroup(sizeBillingGroupID));
					grp.getSizeBillingGroup().setDescription(rs.getString(idx++));
				} else {
					grp.setSizeBillingGroup(null);
					idx++;
				}

				al.add(grp);
			}
		}

		// catch any exception
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		// finally close everything
		finally {
			DbUtils.close(rs, stmt);

		}
		return al;
	}

	/**
	 * Base select shared by both info collections. Products and sizes are inner-joined, so a price
	 * whose product or size row is absent is not returned. The select ends with the price list
	 * placeholder, which lets callers append AND terms and an ORDER BY.
	 */
	private String getSQLInfoCollection() {
		// The CASE compares each row's start date with the latest start date on or before SYSDATE
		// among rows of the same product, size and list. For example, with start dates 10 days
		// ago, 3 days ago and 5 days ahead, only the 3-days-ago row gets 1. The size billing group
		// plays no part in that comparison. The last column is a scalar sub-select that gives the
		// group's description.
		return "SELECT A.GENERALREPLACEMENTPRICE_ID, A.GENERALPRICELIST_ID, A.PRODUCT_ID,PRODUCT.CODE, " + PDPOChild.getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT") + ",  A.SIZEDEFINITION_ID,SIZEDEFINITION.CODE, "
				+ PDPOChild.getCFsDescriptionSubSelect("SIZEDEFINITION.SIZEDEFINITION_ID", "SIZEDEFINITION") + ", A.STARTDATE, A.PRICE,A.SYSTEMUSER_ID,A.TIMESTAMP, " + "A.RATIFICATIONSTARTDATE, A.RATIFICATIONUSER_ID, A.RATIFICATIONTIMESTAMP, A.CREATIONUSER_ID, A.CREATIONTIMESTAMP, " + "CASE "
				+ " A.STARTDATE \n" + "                          WHEN  (SELECT MAX(GPS.STARTDATE)\n" + "                                FROM GENERALREPLACEMENTPRICE GPS\n" + "                                WHERE GPS.STARTDATE <= SYSDATE\n" + "                                AND GPS.PRODUCT_ID = PRODUCT.PRODUCT_ID\n"
				+ "                                AND GPS.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID\n" + "                                AND GPS.GENERALPRICELIST_ID =A.GENERALPRICELIST_ID\n" + "                                ) \n" + "                           THEN 1\n"
				+ "                           ELSE 0\n" + "                           END,  A.SIZEBILLINGGROUP_ID,  (select SBG.DESCRIPTION from SIZEBILLINGGROUP SBG where SBG.SIZEBILLINGGROUP_ID = A.SIZEBILLINGGROUP_ID) "
				+ "FROM GENERALREPLACEMENTPRICE A ,PRODUCT, SIZEDEFINITION WHERE A.PRODUCT_ID = PRODUCT.PRODUCT_ID AND A.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID AND A.GENERALPRICELIST_ID = ? ";
	}

	/**
	 * Runs the same query as getInfoCollection, but maps the price list, product and size
	 * definition into DTO objects instead of business objects. When it is reached from
	 * getInfoCollection, the criteria no longer contain memoryCheck.
	 */
	public ArrayList getInfoCollectionMemoryImprove(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;

		try {

			String sqlStatement = getSQLInfoCollection();

			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}

			sqlStatement = sqlStatement + " ORDER BY PRODUCT.CODE,SIZEDEFINITION.CODE ASC,A.STARTDATE DESC";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			stmt.setLong(2, getSession().getCurrentLanguage().getID());
			stmt.setLong(3, generalPriceListID);
			if (sqlWhere != null) {
				doBindVariables(4, stmt, sc);
			}
			rs = stmt.executeQuery();

			al = new ArrayList();
			while (rs.next()) {
				int idx = 1;
				GeneralReplacementPrice grp = new GeneralReplacementPrice(rs.getLong(idx++));
				grp.setDTOGeneralPriceList(new DTOGenericPriceList(rs.getLong(idx++)));

				// Java evaluates the three getter arguments left to right, so they read columns 3,
				// 4 and 5 in that sequence; the size definition line reads 6, 7 and 8 the same
				// way.
				grp.setProduct(new DTOCodeDesc(rs.getLong(idx++), rs.getString(idx++), new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++))));

				grp.setSizeDefinition(new DTOCodeDesc(rs.getLong(idx++), rs.getString(idx++), new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++))));
				grp.setStartDate(rs.getDate(idx++));

				grp.setPrice(rs.getDouble(idx++));
				grp.setSystemUserID(rs.getLong(idx++));
				grp.setTimestamp(rs.getTimestamp(idx++));

				grp.setRatificationStartDate(rs.getDate(idx++));
				grp.setRatificationUserID(rs.getLong(idx++));
				grp.setRatificationTimestamp(rs.getTimestamp(idx++));

				grp.setCreationUserID(rs.getLong(idx++));
				grp.setCreationTimestamp(rs.getTimestamp(idx++));
				grp.setLastActiveDefinedPrice(rs.getInt(idx++) == 1);
				long sizeBillingGroupID = rs.getLong(idx++);
				if (!(rs.wasNull())) {
					grp.setSizeBillingGroup(new SizeBillingGroup(sizeBillingGroupID));
					grp.getSizeBillingGroup().setDescription(rs.getString(idx++));
				} else {
					grp.setSizeBillingGroup(null);
					idx++;
				}

				if (!al.add(grp))
					return al;

			}
		}

		// catch any exception
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		// finally close everything
		finally {
			DbUtils.close(rs, stmt);

		}
		return al;
	}

	public ArrayList loadAll(long customerID, SelectionCriteria sc) throws ServerArchipelException {
		// customerID is passed on as the general price list ID, so the rows returned are those of
		// the price list with that ID.
		return getInfoCollection(customerID, sc);
	}

	public ArrayList loadAll(long customerID) throws ServerArchipelException {
		return loadAll(customerID, null);
	}

	/**
	 * Returns the GeneralReplacementPrice objects of a general price list for
	 * the given product and size whose start date is not after today. Each
	 * object is loaded with its info.
	 * 
	 * @param generalPriceListID
	 *            general price list id
	 * @param prod_id
	 *            product id
	 * @param size_id
	 *            size definition id
	 * @return ArrayList of GeneralReplacementPrice objects
	 * @throws ServerArchipelException
	 */
	public ArrayList getGeneralReplPrice(long generalPriceListID, long prod_id, long size_id) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;

		getSession().getCurrentLanguage().getID();

		try {

			// Only rows with a start date on or before today qualify. The query has no ORDER BY,
			// so the row order is left to the database.
			String sqlStatement = "SELECT A.GENERALREPLACEMENTPRICE_ID , A.PRICE " + "FROM GENERALREPLACEMENTPRICE A   WHERE  A.GENERALPRICELIST_ID = ? " + "AND A.PRODUCT_ID = ? AND  A.SIZEDEFINITION_ID =  ? AND A.STARTDATE <= ? ";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, generalPriceListID);
			stmt.setLong(2, prod_id);
			stmt.setLong(3, size_id);
			stmt.setDate(4, new Date(System.currentTimeMillis()));

			rs = stmt.executeQuery();

			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				// Only the key is used; the PRICE column the query returns is ignored, and
				// loadInfo fills grp from the key instead.
				GeneralReplacementPrice grp = new GeneralReplacementPrice(rs.getLong(1));
				loadInfo(grp);

				al.add(grp);
			}
		}

		// catch any exception
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		// finally close everything
		finally {
			DbUtils.close(rs, stmt);

		}
		return al;
	}

	/*-----------------------------------------------------------------------
	| function		: getSizeSpecialReplacementPricesForToolTip(GeneralReplacementPrice parentPrice)
	| parameters	: -parent price, gives product, size definition and price list
	| description	: gets the latest price per size billing group for the
	|				  product/size/price list of the parent price
	| returns		: ArrayList, possibly empty
	------------------------------------------------------------------------*/
	public ArrayList<GeneralReplacementPrice> getSizeSpecialReplacementPricesForToolTip(GeneralReplacementPrice parentPrice) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralReplacementPrice> al = new ArrayList<GeneralReplacementPrice>();

		// For the parent's product, size and list, keeps in each size billing group the row whose
		// start date equals the group's latest start date. The nvl(...,0) makes all rows without a
		// group compare as one group. The left outer join keeps those rows, with a NULL
		// description, and the result is ordered by group ID.
		String sqlStatement = "select GRP.GENERALREPLACEMENTPRICE_ID, GRP.GENERALPRICELIST_ID, \n" + "       GRP.STARTDATE,\n" + "       GRP.PRICE,\n" + "       GRP.SIZEBILLINGGROUP_ID,\n" + "       SZ.DESCRIPTION,\n" + "       GL.CODE,\n" + "       GL.DESCRIPTION\n"
				+ "  from GENERALREPLACEMENTPRICE GRP left outer join SIZEBILLINGGROUP SZ on GRP.SIZEBILLINGGROUP_ID = SZ.SIZEBILLINGGROUP_ID, \n" + "       GENERALPRICELIST        GL\n"
				+ " where GRP.GENERALPRICELIST_ID = GL.GENERALPRICELIST_ID\n" + "   and GRP.SIZEDEFINITION_ID = ?\n" + "   and GRP.PRODUCT_ID = ?\n" + "   and GL.GENERALPRICELIST_ID = ?\n" + "   and GRP.STARTDATE =\n"
				+ "       (select max(G.STARTDATE)\n" + "          from GENERALREPLACEMENTPRICE G\n" + "         where G.GENERALPRICELIST_ID = GRP.GENERALPRICELIST_ID\n" + "           and G.PRODUCT_ID = GRP.PRODUCT_ID\n"
				+ "           and G.SIZEDEFINITION_ID = GRP.SIZEDEFINITION_ID\n" + "           and nvl(G.SIZEBILLINGGROUP_ID, 0) = nvl(GRP.SIZEBILLINGGROUP_ID, 0) \n"
				+ "           and GRP.STARTDATE <= sysdate)\n" + "	order by  GRP.SIZEBILLINGGROUP_ID";

		try {
			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			// Parameter order matches the WHERE clause: size definition, product, then general
			// price list, so parentPrice must have all three set.
			stmt.setLong(idx++, parentPrice.getSizeDefinition().getID());
			stmt.setLong(idx++, parentPrice.getProduct().getID());
			stmt.setLong(idx++, parentPrice.getGeneralPriceList().getID());

			rs = stmt.executeQuery();

			while (rs.next()) {
				idx = 1;
				GeneralReplacementPrice grp = new GeneralReplacementPrice(rs.getLong(idx++));
				grp.setGeneralPriceList(new GeneralPriceList(rs.getLong(idx++)));

				grp.setStartDate(rs.getDate(idx++));
				grp.setPrice(rs.getDouble(idx++));

				// getLong yields 0 for a NULL group ID, so a row without a group still gets a
				// SizeBillingGroup with ID 0 and a null description, unlike the wasNull handling
				// in the other readers.
				grp.setSizeBillingGroup(new SizeBillingGroup(rs.getLong(idx++)));
				grp.getSizeBillingGroup().setDescription(rs.getString(idx++));

				// The price list's code and description come from the GENERALPRICELIST join,
				// columns 7 and 8.
				grp.getGeneralPriceList().setCode(rs.getString(idx++));
				grp.getGeneralPriceList().setDescription(rs.getString(idx++));

				al.add(grp);
			}
		}

		// catch any exception
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		// finally close everything
		finally {
			DbUtils.close(rs, stmt);

		}
		// The list is created before the query, so an empty list comes back when no rows match.
		return al;
	}

	/**
	 * Builds the text from the bundle prefix followed by product code, size code, start date and
	 * price, separated by slashes; for example, codes P1 and M with price 12.5 end in P1/M/<start
	 * date>/12.5.
	 */
	protected String getErrorMessage(PersistentObject po) {
		GeneralReplacementPrice grp = (GeneralReplacementPrice) po;
		return getResourceBundle().getString("msgGeneralReplacementPr") + grp.getProduct().getCode() + "/" + grp.getSizeDefinition().getCode() + "/" + grp.getStartDate() + "/" + grp.getPrice();
	}

	/**
	 * The parent is the general price list, so grp must have one set.
	 */
	protected long getParentID(PersistentObject po) {
		GeneralReplacementPrice grp = (GeneralReplacementPrice) po;
		return grp.getGeneralPriceList().getID();
	}

	/**
	 * Return the PDGeneralReplacementPrice DB column that will be used in the order by, where conditions for the
	 * Select statement
	 * 
	 * @param property
	 * @return
	 */
	public String getDBColumnByProperty(String property) {
		// Maps criteria property names to SQL expressions for the WHERE and ORDER BY of the info
		// queries. The expressions refer to the alias A and the joined PRODUCT and SIZEDEFINITION
		// tables.
		if ("Code".equals(property)){
			return "PRODUCT.CODE";
		}
		if ("Size_Code".equals(property)){
			return "SIZEDEFINITION.CODE";
		}
		if ("Price".equals(property)){
			return "A.PRICE";
		}
		if ("Start_Date".equals(property)){
			return "A.STARTDATE";
		}
		// These database-style names must match exactly, including their case.
		if (property.equals("productgroup_id"))
			return "PRODUCT.PRODUCTGROUP_ID";
		if (property.equals("ratificationstartdate"))
			return "A.RATIFICATIONSTARTDATE";
		if (property.equals("ratificationuser_id"))
			return "A.RATIFICATIONUSER_ID";
		if (property.equals("ratificationtimestamp"))
			return "A.RATIFICATIONTIMESTAMP";
		if (property.equals("creationuser_id"))
			return "A.CREATIONUSER_ID";
		if (property.equals("creationtimestamp"))
			return "A.CREATIONTIMESTAMP";

		if (property.equals("GENERALPRICELIST_ID"))
			return "A.GENERALPRICELIST_ID";
		if (property.equals("Code"))
			return "PRODUCT.CODE";
		// The description expression uses the three-argument sub-select, with the current language
		// ID passed in as text.
		if (property.equals("Description"))
			return PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT", String.valueOf(getSession().getCurrentLanguage().getID()));
		if (property.equals("Size Code"))
			return "SIZEDEFINITION.CODE";
		if (property.equals("Price"))
			return "A.PRICE";
		if (property.equals("Start Date"))
			return "A.STARTDATE";

		// Any name not listed above raises an IllegalArgumentException that names it.
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * Maps the index of an optional grid column to its SQL expression, using the same indices that
	 * dynamicGetCollection reads from its visible-columns array. Indices 1 and 3 are the
	 * description sub-selects that need the language bind there, and any index not listed returns
	 * an empty string.
	 */
	public String getDBColumnNameByIndex(int index) {
		switch (index) {
			case 1:
				return getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT");
			case 3:
				return getCFsDescriptionSubSelect("SIZEDEFINITION.SIZEDEFINITION_ID", "SIZEDEFINITION");
			case 4:
				return "A.PRICE";
			case 6:
				return "A.SYSTEMUSER_ID";
			case 7:
				return "A.TIMESTAMP";
			case 9:
				return "A.CREATIONUSER_ID";
			case 10:
				return "A.CREATIONTIMESTAMP";
			case 11:
				return "A.RATIFICATIONSTARTDATE";
			case 12:
				return "A.RATIFICATIONUSER_ID";
			case 13:
				return "A.RATIFICATIONTIMESTAMP";
			case 14:
				return "(select SBG.DESCRIPTION from SIZEBILLINGGROUP SBG where SBG.SIZEBILLINGGROUP_ID = A.SIZEBILLINGGROUP_ID) ";
			default:
				return "";
		}
	}

	/**
	 * Overrides the default implementation
	 * 
	 * @param sc
	 * @return
	 * @throws ServerArchipelException
	 */
	public List dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = new ArrayList();
		try {
			// The FROM clause and the joins are fixed here, while prepareDynamicSql adds the
			// select list.
			String sqlStatement = " from GENERALREPLACEMENTPRICE A, PRODUCT, SIZEDEFINITION " + " \t    where A.PRODUCT_ID = PRODUCT.PRODUCT_ID and " + "\t    A.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID";

			// Here memoryCheck has no effect other than being removed, so the WHERE clause built
			// from sc does not include it.
			if (sc != null) {
				SelectionCriteria.ConditionObject co = sc.getConditionForField("memoryCheck");
				if (co != null) {
					sc.removeCondition(co);
				}
			}
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}

			sqlStatement = sqlStatement + " ORDER BY PRODUCT.CODE,SIZEDEFINITION.CODE ASC,A.STARTDATE DESC";

			// Fifteen flags, indices 0 to 14, matching the cases of getDBColumnNameByIndex.
			int nrCols = 15;
			boolean[] columns = getVisibleColumns(sc, nrCols);

			// These columns are always selected, in this order: key, price list, product ID and
			// code, size ID and code, start date, current-price flag and size billing group ID.
			// That makes nine columns read before any optional one.
			String fixedColumns = "A.GENERALREPLACEMENTPRICE_ID, A.GENERALPRICELIST_ID, A.PRODUCT_ID, PRODUCT.CODE, A.SIZEDEFINITION_ID, SIZEDEFINITION.CODE as SIZECODE, A.STARTDATE," + "CASE "
					+ " A.STARTDATE " + "                          WHEN  (SELECT MAX(GPS.STARTDATE)" + "                                FROM GENERALREPLACEMENTPRICE GPS"
					+ "                                WHERE GPS.STARTDATE <= SYSDATE" + "                                AND GPS.PRODUCT_ID = PRODUCT.PRODUCT_ID"
					+ "                                AND GPS.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID" + "                                AND GPS.GENERALPRICELIST_ID =A.GENERALPRICELIST_ID" + "                                )  "
					+ "                           THEN 1" + "                           ELSE 0" + "  END,  A.SIZEBILLINGGROUP_ID";

			sc.setOrderedColumns(null);

			String sqlToExecute = persistenceDelegateHelper.prepareDynamicSql(sc, sqlStatement, fixedColumns, "A.GENERALREPLACEMENTPRICE_ID", this);

			stmt = con.prepareStatement(sqlToExecute);

			// Bind the language IDs of the description sub-selects, when those columns are selected
			int idx = 1;
			// When selected, the description sub-selects hold the first placeholders, so one
			// language ID is bound for each of columns 1 and 3. A count select omits them and so
			// binds none.
			if (columns[1] && !isCountSelect(sc)) {
				stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
			}
			if (columns[3] && !isCountSelect(sc)) {
				stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
			}
			// WHERE variables start from whatever idx the language binds reached, for example 3
			// when both descriptions are visible.
			if (sqlWhere != null) {
				doBindVariables(idx, stmt, sc);
			}
			idx += sc.getNoConditions();
			doBindRowLoadVariables(stmt, sc);
			rs = stmt.executeQuery();

			// We want only get the number of rows that satisfy the WHERE
			// clause
			if (isCountSelect(sc) && rs.next()) {
				// For a count select the single result is the number of matching rows, returned as
				// a one-element list holding a Long.
				al.add(rs.getLong(1));
				return al;
			}
			while (rs.next()) {
				// Reading assumes the optional columns follow the nine fixed ones in ascending
				// index order, matching the flag checks below; any mismatch would shift every
				// later read.
				idx = 1;
				GeneralReplacementPrice grp = new GeneralReplacementPrice(rs.getLong(idx++));
				grp.setDTOGeneralPriceList(new DTOGenericPriceList(rs.getLong(idx++)));
				grp.setProduct(new DTOCodeDesc(rs.getLong(idx++), rs.getString(idx++)));
				grp.setSizeDefinition(new DTOCodeDesc(rs.getLong(idx++), rs.getString(idx++)));
				grp.setStartDate(rs.getDate(idx++));
				grp.setLastActiveDefinedPrice(rs.getInt(idx++) == 1);
				// NULL is detected with wasNull because getLong returns 0 for it.
				long sizeBillingGroupID = rs.getLong(idx++);
				if (!(rs.wasNull())) {
					grp.setSizeBillingGroup(new SizeBillingGroup(sizeBillingGroupID));
				} else {
					grp.setSizeBillingGroup(null);
				}
				if (columns[1]) {
					grp.getDTOProduct().addDescription(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++)));
				}
				if (columns[3]) {
					grp.getDTOSizeDefinition().addDescription(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++)));
				}
				if (columns[4]) {
					grp.setPrice(rs.getDouble(idx++));
				}
				if (columns[6]) {
					grp.setSystemUserID(rs.getLong(idx++));
				}
				if (columns[7]) {
					grp.setTimestamp(rs.getTimestamp(idx++));
				}
				if (columns[9]) {
					grp.setCreationUserID(rs.getLong(idx++));
				}
				if (columns[10]) {
					grp.setCreationTimestamp(rs.getTimestamp(idx++));

				}
				if (columns[11]) {
					grp.setRatificationStartDate(rs.getDate(idx++));
				}
				if (columns[12]) {
					grp.setRatificationUserID(rs.getLong(idx++));
				}
				if (columns[13]) {
					grp.setRatificationTimestamp(rs.getTimestamp(idx++));
				}
				// Column 14 is read only when a group exists, which leaves idx behind for null
				// groups. No column is read after it, so nothing shifts.
				if (columns[14] && grp.getSizeBillingGroup() != null) {
					grp.getSizeBillingGroup().setDescription(rs.getString(idx++));
				}
				al.add(grp);
			}
		} catch (SQLException se) {
			// Only SQLException is caught here, so other runtime failures reach the caller; the
			// result set and statement are closed either way.
			ExceptionHandlerServer.handle(se);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return al;
	}

	public List<GeneralReplacementPrice> getGeneralReplacementPricesList(PersistentObject priceList, ProductListPerCustomer plpc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<GeneralReplacementPrice> grpList = new ArrayList<GeneralReplacementPrice>();

		try {
			// Selects prices above zero for the product in the given list whose size definition is
			// either the given one or the one with code '*'. That sub-select is compared with =,
			// so it must yield at most one row or the database raises an error. The query has no
			// ORDER BY.
			String sqlStatement = "select GRP.GENERALREPLACEMENTPRICE_ID, GRP.PRICE, GRP.STARTDATE" + "  from GENERALREPLACEMENTPRICE GRP" + " where GRP.GENERALPRICELIST_ID = ?" + "   and GRP.PRODUCT_ID = ?" + " 		and GRP.PRICE > 0"
					+ "    and (GRP.SIZEDEFINITION_ID = ? or" + "       GRP.SIZEDEFINITION_ID =" + "       (select SD.SIZEDEFINITION_ID" + "           from SIZEDEFINITION SD" + "          where SD.CODE = '*'))";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, priceList.getID());
			stmt.setLong(2, plpc.getProduct().getID());
			stmt.setLong(3, plpc.getSizeDefinition().getID());

			rs = stmt.executeQuery();

			while (rs.next()) {
				GeneralReplacementPrice grp = new GeneralReplacementPrice(rs.getLong(1));
				// Every returned object takes its product and size definition from plpc, including
				// rows matched through the '*' size. It also takes the passed list, which must be
				// a GeneralPriceList for the cast to succeed.
				grp.setProduct(plpc.getProduct());
				grp.setSizeDefinition(plpc.getSizeDefinition());
				grp.setPrice(rs.getDouble(2));
				grp.setStartDate(rs.getDate(3));
				grp.setGeneralPriceList((GeneralPriceList) priceList);

				grpList.add(grp);
			}
		}

		// catch any exception
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		// finally close everything
		finally {
			DbUtils.close(rs, stmt);

		}
		// The list is created before the query, so it comes back empty when nothing matches.
		return grpList;
	}

} // PDGeneralReplacementPrice
