/*
 * Reads and writes customer-specific Easy Care prices in the CUSTOMEREASYCAREPRICE table. It also
 * builds combined price lists that merge these prices with the general price list prices assigned
 * to a customer. The constructor installs the insert, update, delete, load and lock SQL into
 * inherited statement fields, and create and store both go through createOrStore, which binds
 * columns in the order those strings list them. getCollection reads plain rows, but hands off to
 * getCollectionExtended whenever a "showOnlyProducts" condition is present. The extended query
 * unions two selects and tags each row 1 or 2, and that tag decides which price type is built from
 * the row.
 */
package obvatia.dal.billing;

import obvatia.bl.ABSModules;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CustomerEasyCarePrice;
import obvatia.bl.customer.GeneralInsurancePrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDGeneralPriceList;
import obvatia.dal.product.IPDSizeDefinition;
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

import org.springframework.stereotype.Repository;

@Repository
public final class PDCustomerEasyCarePrice extends PersistenceDelegate<CustomerEasyCarePrice> implements IPDCustomerEasyCarePrice {
	/**
	 * Gives the size ID that getCollectionExtended matches as a wildcard against product list
	 * entries; it is only asked for when the selection type is 2 or 3.
	 */
	private IPDSizeDefinition pdSizeDefinition;
	/**
	 * Only used in getCollectionExtended, and only when the master account management module is
	 * active, to enrich each general price list read.
	 */
	private IPDGeneralPriceList pdGeneralPriceList;
	
	/** CTOR **/
	public PDCustomerEasyCarePrice() {
		super();
		// The parameter order in these SQL strings must match the bind order in createOrStore and
		// loadInfo; reordering columns in one place without the other binds values to the wrong
		// columns.
		this.CREATE = getSQLInsert();
		this.STORE = getSQLUpdate();
		this.REMOVE = getSQLDelete();
		this.LOAD = getSQLSelectOneRecord();
		this.LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Checked before anything else, so a plain collection is only built when no selection type
		// is given; the extended path also removes its special conditions from sc, so the caller's
		// criteria object is changed.
		if (sc != null && sc.getConditionForField("showOnlyProducts") != null) {
			return getCollectionExtended(sc);
		}
		Connection con = Transaction.getConnection();
		PreparedStatement stmt 	= null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere( sc );
			if (sqlWhere != null) {
				// The base select already ends in a WHERE clause, so extra criteria can always be
				// joined with " AND ".
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
	

			// Variables are only bound when getSQLWhere produced a clause, because otherwise the
			// statement has no placeholders.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// The fetch size only sets the list's starting capacity; the list still grows with
			// every row read.
			al = new ArrayList(rs.getFetchSize());
			while(rs.next()) {
				long id = rs.getLong(1);
				int index = 1;
				// Column 1 holds the ID read above, so the remaining columns are read from
				// position 2 onward.
				index++;	// id already got
				CustomerEasyCarePrice customerEasyCarePrice = new CustomerEasyCarePrice(id);
				long plpcID = rs.getLong(index++);
				// A NULL product list foreign key reads as 0 from getLong, so wasNull is the only
				// way to tell it apart from a real ID.
				if (rs.wasNull()) {
					customerEasyCarePrice.setProductListPerCustomer(null);
				} else {
					ProductListPerCustomer plpc = new ProductListPerCustomer(plpcID);
					genericLoad(plpc);
					customerEasyCarePrice.setProductListPerCustomer(new ProductListPerCustomer(plpcID));
				}
				// Start date comes before price here, matching the column order of
				// getSQLSelectAll.
				customerEasyCarePrice.setStartDate(rs.getDate(index++));
				customerEasyCarePrice.setPrice(rs.getDouble(index++));
				customerEasyCarePrice.setSystemUserID(rs.getLong(index++));
				customerEasyCarePrice.setTimestamp(rs.getTimestamp(index++));
				al.add(customerEasyCarePrice);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	
	
	/**
	 * Returns 2 types of prices:
	 * 1) the customer specific Easy Care prices of the customer (not returned when "showOnlyProducts" is 3) and
	 * 2) the general price list prices of the price lists assigned to the customer.
	 * 
	 * The "showOnlyProducts" value 1 means that the statement should return ALL products meeting the criteria
	 * The "showOnlyProducts" value 2 means that the statement should return only products active in the
	 * product list of the customer
	 * The "showOnlyProducts" value 3 means that the statement should return only general price list products
	 * which are not in the product list of the customer
	 * 
	 * If the extra QBE value "showOnlyProductsOwnedByContract" is true and "showOnlyProducts" is 3, only
	 * general price lists with usage 1 are returned.
	 * 
	 * @param sc
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList getCollectionExtended(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();		
		PreparedStatement stmt 	= null;
		ResultSet rs = null;		
		ArrayList al = null;
		// Read before the try block because it is bound once for each description sub-select in
		// every branch of the union.
		long languageID = getSession().getCurrentLanguage().getID();

		try {
			SelectionCriteria.ConditionObject co = null;
			// The defaults mean all products (type 1), no contract filter, and -999 as the marker
			// for "no customer filter".
			int productSelectionType = 1;
			boolean checkContractOnly = false;
			long customerID = -999L;
			
			// Each special condition is removed from sc after it is read, so getSQLWhere below
			// builds its clause only from the remaining ordinary conditions.
			co = sc.getConditionForField("showOnlyProducts");
			if (sc != null && co != null) {
				productSelectionType = (Integer)co.value;
				sc.removeCondition(co);
			}
			co = sc.getConditionForField("showOnlyProductsOwnedByContract");
			if (sc != null && co != null) {
				checkContractOnly = (Boolean) co.value;
				sc.removeCondition(co);
			}
			co = sc.getConditionForField("customer");
			if (co != null) {
				// The customer ID is written into the SQL text as a literal rather than bound, so
				// it adds no placeholder to the bind count.
				customerID = (Long)co.value;
				sc.removeCondition(co);
			}

			long sizeStarID = -1;
			// Only types 2 and 3 use the product list sub-queries that need this ID.
			if (productSelectionType != 1) {
				sizeStarID = pdSizeDefinition.getSizeStarID();
			}

			String sqlWhere = getSQLWhere( sc );
			String sqlStatement = "";
			// Type 3 leaves out the customer-specific branch entirely, so the statement then
			// starts directly with the general price select.
			if (productSelectionType != 3) {
				// This branch yields 20 columns, the same as the general branch: tag, ID, product
				// list ID, price, start date, user, timestamp, three ID/code pairs, three
				// descriptions, three padding values (-1, null, null) where the general branch has
				// its price list columns, and priority.
				sqlStatement = ""+
					"SELECT  1, A.CUSTOMEREASYCAREPRICE_ID, A.PRODUCTLISTPERCUSTOMER_ID,"
					+ "         A.PRICE, A.STARTDATE, A.SYSTEMUSER_ID, A.TIMESTAMP,"
					+ "         PRODUCT.PRODUCT_ID, PRODUCT.CODE,"
					+ "         SIZEDEFINITION.SIZEDEFINITION_ID, SIZEDEFINITION.CODE,"
					+ "         FINISHINGMETHOD.FINISHINGMETHOD_ID, FINISHINGMETHOD.CODE, "
					+ getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT") +	", "
					+ getCFsDescriptionSubSelect("SIZEDEFINITION.SIZEDEFINITION_ID", "SIZEDEFINITION") +	", "
					+ getCFsDescriptionSubSelect("FINISHINGMETHOD.FINISHINGMETHOD_ID", "FINISHINGMETHOD") +	""
					+ ",         -1, null, null";
				// The priority of a customer-specific price is the lowest priority among the
				// customer's active price type 9 entries that have no general price list; this
				// sub-query adds two date placeholders.
				sqlStatement += "         , (SELECT MIN(PLC.PRIORITY)"
							  + " FROM PRICELISTPERCUSTOMER PLC"
							  + "            WHERE PLC.CUSTOMER_ID = PLPC.CUSTOMER_ID"
							  + "              AND PlC.DATEACTIVE <= ? AND PLC.DATEINACTIVE > ?"
							  +	"              AND PLC.PRICETYPE = 9"
							  + " AND nvl(PLC.GENERALPRICELIST_ID, 0) = 0) ";
				sqlStatement += "FROM "
							+ "CUSTOMEREASYCAREPRICE A,"
							+ "PRODUCTLISTPERCUSTOMER PLPC, PRODUCT, SIZEDEFINITION, FINISHINGMETHOD ";
				// Keeps only customers that have an active price type 9 entry without a general
				// price list, adding two more date placeholders.
				sqlStatement +=
							"WHERE A.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID AND "
							+ "      PLPC.PRODUCT_ID = PRODUCT.PRODUCT_ID AND "
							+ "      PLPC.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID AND "
							+ "      PLPC.FINISHINGMETHOD_ID = FINISHINGMETHOD.FINISHINGMETHOD_ID AND "
							+ "      EXISTS (SELECT 1 FROM PRICELISTPERCUSTOMER PC"
							+ " WHERE PC.CUSTOMER_ID = PLPC.CUSTOMER_ID AND"
							+ "       nvl(PC.GENERALPRICELIST_ID, 0) = 0 AND"
							+ "       PC.PRICETYPE = 9"
							+ " AND PC.DATEACTIVE <= ? AND PC.DATEINACTIVE > ? ) ";
				if (customerID != -999L) {
					sqlStatement += "      AND PLPC.CUSTOMER_ID = " + customerID + " ";
				}

				// For type 2, the product list entry itself must be active today, which adds two
				// more date placeholders to this branch only.
				if (productSelectionType == 2) {
					sqlStatement += "      AND PLPC.DATEACTIVE <= ?"
								+ " AND PLPC.DATEINACTIVE > ? ";
				}

				// The same criteria are appended to both branches, so their variables are bound
				// twice, once per branch.
				if (sqlWhere != null) {
					sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
				}
				// UNION, unlike UNION ALL, also removes duplicate rows from the combined result.
				sqlStatement += " UNION \n"; 
			}
			// The general branch puts -1 in the product list column and reads its priority from
			// the customer's price list assignment.
			sqlStatement += "SELECT 2, A.GENERALINSURANCEPRICE_ID, -1, \n"
						+ "       A.PRICE, A.STARTDATE, A.SYSTEMUSER_ID, A.TIMESTAMP, \n"
						+ "       PRODUCT.PRODUCT_ID, PRODUCT.CODE, \n"
						+ "       SIZEDEFINITION.SIZEDEFINITION_ID, SIZEDEFINITION.CODE, \n"
						+ "       FINISHINGMETHOD.FINISHINGMETHOD_ID, FINISHINGMETHOD.CODE, \n"
						+ getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT") +	", "
						+ getCFsDescriptionSubSelect("SIZEDEFINITION.SIZEDEFINITION_ID", "SIZEDEFINITION") +	", "
						+ getCFsDescriptionSubSelect("FINISHINGMETHOD.FINISHINGMETHOD_ID", "FINISHINGMETHOD") +	""
						+ ",        GENERALPRICELIST.GENERALPRICELIST_ID, GENERALPRICELIST.CODE, "
						+  "GENERALPRICELIST.DESCRIPTION, PC.PRIORITY \n"
						+ "FROM GENERALINSURANCEPRICE A, GENERALPRICELIST, PRICELISTPERCUSTOMER PC \n"
						+ "     , PRODUCT, SIZEDEFINITION, FINISHINGMETHOD\n"
						+ "WHERE PC.GENERALPRICELIST_ID = GENERALPRICELIST.GENERALPRICELIST_ID \n"
						+ "      AND A.GENERALPRICELIST_ID = GENERALPRICELIST.GENERALPRICELIST_ID \n"
						+ "      AND A.PRODUCT_ID = PRODUCT.PRODUCT_ID \n"
						+ "      AND A.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID \n"
						+ "      AND A.FINISHINGMETHOD_ID = FINISHINGMETHOD.FINISHINGMETHOD_ID \n"
						+ "      AND PC.DATEACTIVE <= ? AND PC.DATEINACTIVE > ? \n"
						+ "  ";

			if (customerID != -999L) {
				sqlStatement += "      AND PC.CUSTOMER_ID = " + customerID + " ";
			}

			// A general price counts as in the product list if an active entry matches its product
			// and finishing method and either its size or the wildcard size ID.
			if (productSelectionType == 2) {
				sqlStatement += ""
						+ "      AND EXISTS (SELECT 1 FROM PRODUCTLISTPERCUSTOMER PLPC "
						+ "             WHERE PLPC.CUSTOMER_ID = PC.CUSTOMER_ID \n"
						+ "               AND PLPC.PRODUCT_ID = PRODUCT.PRODUCT_ID \n"
						+ "               AND (PLPC.SIZEDEFINITION_ID = "+ sizeStarID +" OR PLPC.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID) \n"
						+ "               AND PLPC.FINISHINGMETHOD_ID = FINISHINGMETHOD.FINISHINGMETHOD_ID \n"
						+ "               AND PLPC.DATEACTIVE <= ? AND PLPC.DATEINACTIVE > ?) \n"
						;
			}
			// Unlike type 2, this check has no date window, so even an inactive product list entry
			// hides the general price.
			if (productSelectionType == 3) {
				sqlStatement += ""
						+ "      AND NOT EXISTS (SELECT 1 FROM PRODUCTLISTPERCUSTOMER PLPC "
						+ "             WHERE PLPC.CUSTOMER_ID = PC.CUSTOMER_ID \n"
						+ "               AND PLPC.PRODUCT_ID = PRODUCT.PRODUCT_ID \n"
						+ "               AND (PLPC.SIZEDEFINITION_ID = "+ sizeStarID +" OR PLPC.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID) \n"
						+ "               AND PLPC.FINISHINGMETHOD_ID = FINISHINGMETHOD.FINISHINGMETHOD_ID) ";
				// The contract filter only takes effect for type 3.
				if (checkContractOnly) {
					sqlStatement += "       AND GENERALPRICELIST.USAGE = 1 \n";
				}
			}


			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			// Positional sort on product code (9), size code (11), finishing code (13), priority
			// (20), newest start date first (5), then ID (2) and product list ID (3); for one
			// product, size and finish, the lowest priority comes first, and within that the
			// latest start date.
			sqlStatement += " ORDER BY 9 ASC, 11 ASC, 13 ASC, 20 ASC, 5 DESC, 2 ASC, 3 ASC ";
			// One date is bound to every date placeholder, so every "active" check compares
			// against the same day.
			Date cDate = new Date(System.currentTimeMillis());
						
			stmt = con.prepareStatement(sqlStatement);
			// Bind order mirrors the text; for type 2 with one condition: languages 1-3, dates
			// 4-9, condition 10, then in the general branch languages 11-13, dates 14-17,
			// condition 18.
			int idx = 1;
			if (productSelectionType != 3) {
				stmt.setLong(idx++, languageID);
				stmt.setLong(idx++, languageID);
				stmt.setLong(idx++, languageID);
				stmt.setDate(idx++, cDate);
				stmt.setDate(idx++, cDate);
				stmt.setDate(idx++, cDate);
				stmt.setDate(idx++, cDate);
				if (productSelectionType == 2) {
					stmt.setDate(idx++, cDate);
					stmt.setDate(idx++, cDate);
				}
				if (sqlWhere != null) {
					doBindVariables(idx, stmt, sc);
					// Advancing by the condition count assumes doBindVariables binds exactly one
					// placeholder per remaining condition, starting at idx.
					idx += sc.getNoConditions();
				}
			}
			stmt.setLong(idx++, languageID);
			stmt.setLong(idx++, languageID);
			stmt.setLong(idx++, languageID);
			stmt.setDate(idx++, cDate);
			stmt.setDate(idx++, cDate);
			if (productSelectionType == 2) {
				stmt.setDate(idx++, cDate);
				stmt.setDate(idx++, cDate);
			}

			if (sqlWhere != null) {
				doBindVariables(idx, stmt, sc);
				idx += sc.getNoConditions();
			}
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			GenericPrice grp = null;
			FinishingMethod fm = null;
			SizeDefinition sd = null;
			Product product = null;
			DescriptionObject dob = null;
			ArrayList descr = null;
			while(rs.next()) {
				// Reset for each row because idx is reused as the column cursor after binding.
				idx = 1;
				int type = rs.getInt(idx++);
				// Column 1 carries the branch tag; general price IDs are negated, so ID 42 becomes
				// -42 and the sign shows which table a row came from.
				if (type == 1) {
					grp = new CustomerEasyCarePrice();
					grp.setID(rs.getLong(idx++));
				} else {
					grp = new GeneralInsurancePrice();
					grp.setID((- 1L) * rs.getLong(idx++));
				}
			
				// General rows hold -1 here, not NULL, so they get a product list object, but it
				// is only attached to customer-specific prices.
				ProductListPerCustomer plpc = new ProductListPerCustomer(rs.getLong(idx++));
				if (rs.wasNull()) {
					plpc = null;
				}
				if (grp instanceof CustomerEasyCarePrice) {
					((CustomerEasyCarePrice)grp).setProductListPerCustomer(plpc);
				}
				// In this query price comes before start date, which is the reverse of the plain
				// select.
				grp.setPrice(rs.getDouble(idx++));
				grp.setStartDate(rs.getDate(idx++));
				grp.setSystemUserID(rs.getLong(idx++));
				grp.setTimestamp(rs.getTimestamp(idx++));
				
				// fill in PRODUCT
				product = new Product(rs.getLong(idx++));
				product.setCode(rs.getString(idx++));
				
				// fill in SIZEDEFINITION
				sd = new SizeDefinition(rs.getLong(idx++));
				sd.setCode(rs.getString(idx++));

				// fill in FINISHINGMETHOD
				fm = new FinishingMethod(rs.getLong(idx++));
				fm.setCode(rs.getString(idx++));

				// Product CF fields
				dob = new DescriptionObject('U',getSession().getCurrentLanguage(), rs.getString(idx++));
				descr = new ArrayList();
				descr.add( dob );
				product.setAllDescriptions(descr);
				// For customer prices, product, size and finishing method hang off the product
				// list entry; general prices hold them directly.
				if (grp instanceof CustomerEasyCarePrice) {
					plpc.setProduct(product);
				} else {
					((GeneralInsurancePrice)grp).setProduct(product);
				}

				// Size Definition CF fields
				dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++));
				descr = new ArrayList();
				descr.add( dob );
				sd.setAllDescriptions(descr);
				if (grp instanceof CustomerEasyCarePrice) {
					plpc.setSizeDefinition(sd);
				} else {
					((GeneralInsurancePrice)grp).setSizeDefinition(sd);
				}

				// Finishing Method CF fields
				dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++));
				descr = new ArrayList();
				descr.add( dob );
				fm.setAllDescriptions(descr);
				if (grp instanceof CustomerEasyCarePrice) {
					plpc.setFinishingMethod(fm);
				} else {
					((GeneralInsurancePrice)grp).setFinishingMethod(fm);
				}

				// General price list columns only apply to general insurance prices
				if (grp instanceof GeneralInsurancePrice) {
					((GeneralInsurancePrice)grp).setGeneralPriceList(new GeneralPriceList(rs.getLong(idx++)));
					((GeneralInsurancePrice)grp).getGeneralPriceList().setCode(rs.getString(idx++));
					((GeneralInsurancePrice)grp).getGeneralPriceList().setDescription(rs.getString(idx++));


					// MasterAccountManagement
					if (isUseMasterAccManagement())
						pdGeneralPriceList.fillGenericPriceForMasterAccManagement(((GeneralInsurancePrice)grp).getGeneralPriceList(), customerID);

				} else {
					// Customer-specific rows skip the three padding columns so that priority is
					// read from column 20 for both row types.
					idx++;
					idx++;
					idx++;
				}
				grp.setPriority(rs.getInt(idx++));
				al.add(grp);
			}
		} catch(SQLException e) {
			// Both catch blocks hand the exception to the same handler.
			ExceptionHandlerServer.handle(e);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	private boolean isUseMasterAccManagement(){
		// Called once for each general price row read.
		return AppServer.getInstance().hasModule(ABSModules.MASTERACCOUNTMANAGEMENT);
	}
		
	@Override
	public void   loadInfo(PreparedStatement stmt, CustomerEasyCarePrice customerEasyCarePrice) throws Exception {
		ResultSet rs = null;
		try {
			int index = 1;
			stmt.setLong(1, customerEasyCarePrice.getID());
			rs = stmt.executeQuery();
			if(rs.next()) {
				// Starts at column 2 because the ID is already known from the object being loaded.
				index = 2;
				long plpcID =  rs.getLong(index++);
				if (rs.wasNull()) {
					customerEasyCarePrice.setProductListPerCustomer(null);
				} else {
					customerEasyCarePrice.setProductListPerCustomer(new ProductListPerCustomer(plpcID));
				}
				customerEasyCarePrice.setStartDate(rs.getDate(index++));
				customerEasyCarePrice.setPrice(rs.getDouble(index++));
				customerEasyCarePrice.setSystemUserID(rs.getLong(index++));
				customerEasyCarePrice.setTimestamp(rs.getTimestamp(index++));
			} else {
				// A missing row is reported as an SQLException carrying the NO_DATA_FOUND error
				// code.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} finally {
			DbUtils.close(rs);
		}
	}
	@Override
	public void   loadDetails(CustomerEasyCarePrice customerEasyCarePrice) throws ServerArchipelException {
		// Fills in the linked product list entry through the generic loader; the price fields
		// themselves come from loadInfo.
		genericLoad(customerEasyCarePrice.getProductListPerCustomer());
	}
	
	/**
	 * Method which implements insert / update logic.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		// Stays 0 on update, so only a create returns a real new ID.
		long id = 0;
		int index = 1;
		CustomerEasyCarePrice customerEasyCarePrice = (CustomerEasyCarePrice)po;
		// On insert the new ID takes placeholder 1 and the data columns start at 2 (product list 2
		// through timestamp 6); on update the data columns start at 1 and the ID is bound last, at
		// 6, for the WHERE clause.
		if (createOperation) {
			try {
				id = PersistenceDelegate.getTableNextID(Transaction.getConnection(), "CUSTOMEREASYCAREPRICE");
			} catch(Exception ex) {
				// Any failure to get the next ID is replaced by an SQLException with a localized
				// message.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			// The ID is set on the object before the insert runs, so callers see it even if
			// executeUpdate fails.
			customerEasyCarePrice.setID(id);	
			stmt.setLong(1, customerEasyCarePrice.getID());
			index++;		
		}
		if( customerEasyCarePrice.getProductListPerCustomer() == null) {
			// A price without a product list entry is stored with a NULL foreign key.
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, customerEasyCarePrice.getProductListPerCustomer().getID());
		}
		index++;
		stmt.setDate(index++, customerEasyCarePrice.getStartDate());
		stmt.setDouble(index++, customerEasyCarePrice.getPrice());
		// The user passed in, not the object's own user ID, is written, together with the current
		// time; LOCK_AND_GET_UPD_INFO later reads this pair back.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		int rows = stmt.executeUpdate();
		// An update that matched no row means the record is gone and is reported as NO_DATA_FOUND;
		// inserts are not checked this way.
		if(!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		return id;
	}
	

    @Override
    public long create(PreparedStatement stmt, CustomerEasyCarePrice po, long sysUserID) throws Exception {
    	// create and store differ only in the createOperation flag, which picks the insert or
    	// update bind layout.
    	return createOrStore(stmt, po, sysUserID, true);
    }
    @Override
    public void store(PreparedStatement stmt, CustomerEasyCarePrice po, long sysUserID) throws Exception {
    	createOrStore(stmt, po, sysUserID, false);
    }

	private static String getSQLSelectAll() {
		return "select CUSTOMEREASYCAREPRICE_ID, PRODUCTLISTPERCUSTOMER_ID,\n        STARTDATE, PRICE, SYSTEMUSER_ID, TIMESTAMP from \n        CUSTOMEREASYCAREPRICE where 0=0";
	}
	private static String getSQLSelectOneRecord() {
		return "select CUSTOMEREASYCAREPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, \n        STARTDATE, PRICE, SYSTEMUSER_ID, TIMESTAMP from  \n        CUSTOMEREASYCAREPRICE where CUSTOMEREASYCAREPRICE_ID = ?";
	}
	/**
	 * The column order here sets the bind positions in createOrStore, with the ID first.
	 */
	private static String getSQLInsert() {
		return "insert into CUSTOMEREASYCAREPRICE ("
			 + "CUSTOMEREASYCAREPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, STARTDATE, PRICE, SYSTEMUSER_ID, TIMESTAMP "
			 +	") values ( " + getParams(6) + " )";
	}
	private static String getSQLUpdate() {
		// The same five data columns as the insert, in the same order, with the ID last for the
		// WHERE clause.
		return 	"update CUSTOMEREASYCAREPRICE set "
			  + "PRODUCTLISTPERCUSTOMER_ID = ?" 
			  + ",  STARTDATE = ?"
			  + ", PRICE = ?"
			  + ", SYSTEMUSER_ID = ?"
			  + ", TIMESTAMP = ? " 
			  +	" where CUSTOMEREASYCAREPRICE_ID = ? ";
	}
	private static String getSQLDelete() {
		return "delete from CUSTOMEREASYCAREPRICE where CUSTOMEREASYCAREPRICE_ID = ? ";
	}

	private static String getLockAndGetUpdateInfo()  {
		// FOR UPDATE locks the row until the transaction ends while returning the user and
		// timestamp last written.
		return "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMEREASYCAREPRICE "
			  +"where CUSTOMEREASYCAREPRICE_ID = ? for update ";
	}
	
	@Override
	public ArrayList<CustomerEasyCarePrice> getAllCustomerEasyCarePrices(ProductListPerCustomer plpc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt 	= null;
		ResultSet rs = null;
		ArrayList<CustomerEasyCarePrice> al = null;
		try {
			String sqlStatement = "select cecp.customereasycareprice_id,\n" +
								  "       cecp.price,\n" +
								  "       cecp.startdate,\n" +
								  "       cecp.systemuser_id,\n" +
								  "       cecp.timestamp\n" +
								  " from customereasycareprice cecp\n" +
								  " where cecp.productlistpercustomer_id = ?";
			
			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong(1, plpc.getID());
			rs = stmt.executeQuery();
			al = new ArrayList<CustomerEasyCarePrice>(rs.getFetchSize());
			while(rs.next()) {
				CustomerEasyCarePrice cecp = new CustomerEasyCarePrice(rs.getLong(1));
				cecp.setPrice(rs.getDouble(2));
				cecp.setStartDate(rs.getDate(3));
				cecp.setProductListPerCustomer(plpc);
				cecp.setSystemUserID(rs.getLong(4));
				cecp.setTimestamp(rs.getTimestamp(5));
				al.add(cecp);
				
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}	
	
}
