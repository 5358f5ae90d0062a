/*
 * Reads and writes PRODUCTCONVERSIONCPL rows, which link a product conversion to
 * product-list-per-distribution-point (PLDP) entries, and runs the related lookups for conversion
 * screens and phase-in checks. The constructor gives the insert, update and delete SQL to
 * PDPOChild, and createOrStore binds its parameters in the exact column order of those strings.
 * Every query runs on the connection from Transaction.getConnection, and caught exceptions go to
 * ExceptionHandlerServer.handle. The grid methods merge the conversion's stored rows with
 * candidate PLDP rows for the customer. The stored query fills a shared list of PLDP ids, and the
 * merge uses that list to drop candidates that are already stored.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionCPL;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Spring repository for ProductConversionCPL. The base class holds the insert, update and delete
 * statements, and create and store bind values for them through createOrStore.
 */
@Repository
public final class PDProductConversionCPL extends PDPOChild<ProductConversionCPL> implements IPDProductConversionCPL {

	/**
	 * Built once when the class loads. It selects one row by PRODUCTCONVERSIONCPL_ID with the same
	 * seven columns as the select-all query, so load can read columns by position.
	 */
	private final static String LOAD = getSQLSelectOneRecord();

	public PDProductConversionCPL() {
		// The insert takes the new id as its first parameter and the update takes it as its last,
		// and createOrStore relies on that difference.
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
		// Deletes every row of one conversion; the single parameter is the PRODUCTCONVERSION_ID,
		// not a row id.
		REMOVE_ALL = " delete from PRODUCTCONVERSIONCPL where productconversion_id = ? ";
	}

	@Override
	public ArrayList loadAll(long parentID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			stmtLoadAll = con.prepareStatement(getSQLSelectAll());
			int index = 1;
			stmtLoadAll.setLong(index, parentID);
			// Load from DB
			rs = stmtLoadAll.executeQuery();
			al = new ArrayList();

			while (rs.next()) {
				index = 1;
				// Get the primary key
				long id = rs.getLong(index++);
				ProductConversionCPL productconversioncpl = new ProductConversionCPL(id);
				// Fill productconversioncpl with values.
				productconversioncpl.setProductConversion(new ProductConversion(rs.getLong(index++)));
				productconversioncpl.setProductListPerDistributionPoint(new ProductListPerDistributionPoint(rs.getLong(index++)));
				productconversioncpl.setNewRentalQuantity(rs.getInt(index++));
				productconversioncpl.setRemark(rs.getString(index++));
				productconversioncpl.setSystemUserID(rs.getLong(index++));
				productconversioncpl.setTimestamp(rs.getTimestamp(index++));

				al.add(productconversioncpl);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs);
				if (stmtLoadAll != null)
					stmtLoadAll.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;
	}

	@Override
	public void load(ProductConversionCPL productconversioncpl) throws ServerArchipelException {
		int index = 1;

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(LOAD);
			stmt.setLong(1, productconversioncpl.getID());
			index++;
			// Load from DB
			rs = stmt.executeQuery();
			// Column 1 is the primary key, which the object already holds, so reading starts at
			// column 2.
			if (rs.next()) {
				// Fill productconversioncpl with values.
				index = 2;
				productconversioncpl.setProductConversion(new ProductConversion(rs.getLong(index++)));
				productconversioncpl.setProductListPerDistributionPoint(new ProductListPerDistributionPoint(rs.getLong(index++)));
				productconversioncpl.setNewRentalQuantity(rs.getInt(index++));
				productconversioncpl.setRemark(rs.getString(index++));
				productconversioncpl.setSystemUserID(rs.getLong(index++));
				productconversioncpl.setTimestamp(rs.getTimestamp(index++));
				
			} else {
				// No row for the id is reported as an SQLException whose vendor code is
				// NO_DATA_FOUND.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * On create, it takes the next id from getTableNextID, stores it on the object and binds it
	 * first, giving seven parameters. On store, it binds six values and then the id for the WHERE
	 * clause, which also makes seven. It returns the new id on create and 0 on store. The user id
	 * and timestamp come from sysUserID and the current clock, not from the object.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
			throws SQLException {
		long id = 0;
		ProductConversionCPL productconversioncpl = (ProductConversionCPL) po;
		int index = 1;

		if (createOperation) {
			try {
				// Any failure to get the next id becomes an SQLException with the bundle message,
				// and the original exception is not passed on.
				id = getTableNextID(Transaction.getConnection(), "PRODUCTCONVERSIONCPL");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			productconversioncpl.setID(id);

			stmt.setLong(index++, productconversioncpl.getID());
		}
		stmt.setLong(index++, productconversioncpl.getProductConversion().getID());
		stmt.setLong(index++, productconversioncpl.getProductListPerDistributionPoint().getID());
		stmt.setInt(index++, productconversioncpl.getNewRentalQuantity());
		stmt.setString(index++, productconversioncpl.getRemark());
		stmt.setLong(index++, sysUserID);
		// The stored timestamp is taken from the current time at each write.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		int rows = stmt.executeUpdate();
		// An update that changes no row means the id does not exist, so it is reported as
		// NO_DATA_FOUND. An insert's row count is not checked.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

		return id;
	}

	@Override
	public long create(PreparedStatement stmt, long parentID, ProductConversionCPL po, long sysUserID)
			throws SQLException {
		// parentID is not used; the conversion id is read from the object's own ProductConversion
		// reference.
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, long parentID, ProductConversionCPL po, long sysUserID)
			throws SQLException {
		createOrStore(stmt, po, sysUserID, false);
	}

	@Override
	public long getParentID(PersistentObject po) {
		ProductConversionCPL productconversioncpl = (ProductConversionCPL)po;
		// The parent is the conversion that the row points to, which is the same key that
		// REMOVE_ALL and loadAll filter on.
		return productconversioncpl.getProductConversion().getID();
	}

	@Override
	public String getErrorMessage(PersistentObject po) {
		ProductConversionCPL productconversioncpl = (ProductConversionCPL)po;
		// The error message is the object's toString result.
		return productconversioncpl.toString();
	}	

	
	/** 
	* Gets a String that will be used for loading all 
	* productconversioncpl's.
	*   
	* @return A String formed to be used as SQL statement.
	*/
	private static String getSQLSelectAll() {
		// The split literal joins into the column name PRODUCTLISTPERDISTRIBPOINT_ID. The one
		// parameter is the conversion id.
		return " select PRODUCTCONVERSIONCPL_ID, PRODUCTCONVERSION_ID, PRODUCTLISTPERDISTRIB" + 
				"POINT_ID, NEWRENTALQUANTITY, REMARK, SYSTEMUSER_ID, TIMESTAMP " +
				" from PRODUCTCONVERSIONCPL  where PRODUCTCONVERSION_ID = ? ";
	}

	/**
	 * Gets a String that will be used for the SQL for selecting one 
	 * ProductConversionCPL record
	 * 
	 * @return A String formed to be used as SQL statement.
	 */
	private static String getSQLSelectOneRecord() {
		return " select PRODUCTCONVERSIONCPL_ID, PRODUCTCONVERSION_ID, PRODUCTLISTPERDISTRIB" +
				"POINT_ID, NEWRENTALQUANTITY, REMARK, SYSTEMUSER_ID, TIMESTAMP " +
				" from PRODUCTCONVERSIONCPL  where PRODUCTCONVERSIONCPL_ID = ? ";

	}

	/**
	 * Seven placeholders are bound in the listed column order, with the row id first.
	 */
	private static String getSQLInsert() {
		return " insert into PRODUCTCONVERSIONCPL " +
			" (PRODUCTCONVERSIONCPL_ID, PRODUCTCONVERSION_ID, PRODUCTLISTPERDISTRIBPOINT_ID, " +
			"NEWRENTALQUANTITY, REMARK, SYSTEMUSER_ID, TIMESTAMP ) " +
			" values ( " + getParams(7) + " )";
	}

	private static String getSQLUpdate() {
		return " update PRODUCTCONVERSIONCPL " +
			" set  PRODUCTCONVERSION_ID = ?, PRODUCTLISTPERDISTRIBPOINT_ID = ?, " +
			"NEWRENTALQUANTITY = ?, REMARK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
			" where PRODUCTCONVERSIONCPL_ID = ? ";
	}

	private static String getSQLDelete() {
		return " delete from PRODUCTCONVERSIONCPL where PRODUCTCONVERSIONCPL_ID = ? ";
	}

	private static String getLockAndGetUpdateInfo() {
		return " select SYSTEMUSER_ID, TIMESTAMP from PRODUCTCONVERSIONCPL "
			+ "where PRODUCTCONVERSIONCPL_ID = ? for update ";
	}
	
	/** 
	 * Checks if there are open rentalquantity adjustments for the phasein-products
	 * of this conversion.
	 * 
	 * @param productConversionId ID of the conversion that's being checked.
	 * @return true if there are open RQA, false if there aren't.
	 * 
	 * @throws ServerArchipelException when something goes wrong.
	 */
	@Override
	public boolean existsRQAForPhaseInProducts(long productConversionId) throws ServerArchipelException {
		// Counts rental quantity adjustments on the phase-in PLDPs that are paired with this
		// conversion's phase-out PLDPs. It returns true on a count of 1 or more and false
		// otherwise, including when no row is read.
		boolean sdlExists = false;
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try { 
			Connection con = Transaction.getConnection();
			
			// Join path: the conversion's CPL rows, then PhaseOutCPL rows whose phase-out PLDP is
			// the CPL's PLDP, then adjustments on that pairing's phase-in PLDP. The adjustment
			// rows are not filtered by any status.
			String sqlStatement = (
				  "SELECT COUNT(1)\n"
				+ "  FROM ProductConversionCPL     PCCPL,\n"
				+ "       PhaseOutCPL              POCPL,\n"
				+ "       RentalQtyAdjustment RQA\n"
				+ " WHERE PCCPL.ProductConversion_ID = ?\n"
				+ "   AND POCPL.PhaseOutPLDP_ID = PCCPL.ProductListPerDistribPoint_ID\n"
				+ "   AND RQA.ProductListPerDistribPoint_ID = POCPL.PhaseInPLDP_ID");
				
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, productConversionId);
			
			rs = stmt.executeQuery();
			
			if (rs.next()) 
				sdlExists =  rs.getInt(1) > 0;
		
		} catch (Exception e) {
    		ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return sdlExists;
	}
	
	/** 
	 * Checks if there are open StandardDeliveryAmounts for the phasein-products
	 * of this conversion.
	 * 
	 * @param productConversionId ID of the conversion that's being checked.
	 * @return true if there are open SDA, false if there aren't.
	 * 
	 * @throws ServerArchipelException when something goes wrong.
	 */
	@Override
	public boolean existsSDLAmountForPhaseInProducts(long productConversionId) throws ServerArchipelException {
		// Like existsRQAForPhaseInProducts, but it counts delivery amounts greater than zero on
		// delivery lines of the phase-in PLDPs that are active today.
		boolean sdlExists = false;
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try { 
			Connection con = Transaction.getConnection();
			
			String sqlStatement = (
				  "SELECT COUNT(1)\n"
				+ "  FROM ProductConversionCPL     PCCPL,\n"
				+ "       PhaseOutCPL              POCPL,\n"
				+ "       StandardDeliveryLine     SDL,\n"
				+ "       StandardDeliveryAmount   SDA\n"
				+ " WHERE PCCPL.ProductConversion_ID = ?\n"
				+ "   AND POCPL.PhaseOutPLDP_ID = PCCPL.ProductListPerDistribPoint_ID\n"
				+ "   AND POCPL.phaseinpldp_id = SDL.productlistperdistribpoint_id\n"
				+ "   AND SDA.standarddeliveryline_id = SDL.standarddeliveryline_id\n"
				+ "   AND SDL.dateactive <= ?\n"
				+ "   AND SDL.dateinactive > ?\n"
				+ "   AND SDA.amount > 0");
				
			stmt = con.prepareStatement(sqlStatement);
			
			// Today's date is bound twice, so a line counts when dateactive <= today <
			// dateinactive. A line that ends today is therefore excluded.
			java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());
			int index = 1;
			stmt.setLong(index++, productConversionId);
			stmt.setDate(index++, currentDate);
			stmt.setDate(index++, currentDate);
			
			rs = stmt.executeQuery();
			
			if (rs.next()) 
				sdlExists =  rs.getInt(1) > 0;
		
		} catch (Exception e) {
    		ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return sdlExists;
	}
	
	/**
	 * Returns a list of SDL-id's of all phasein-products of this conversion that
	 * are activated on its startdate.
	 * 
	 * @param productConversionId ID of the conversion that's being checked.
	 * 
	 * @return Arraylist with long values, representing SDL-id's.
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList<Long> getAllPhaseInPLDPsForProductConversion(long productConversionId) throws ServerArchipelException {
		// Returns the distinct delivery-line ids, not PLDP ids, for the phase-in PLDPs of this
		// conversion. A line is kept only when it starts on the conversion's start date and its
		// dateinactive equals ABSDateUtils.getABSMaxDate. The list is empty when nothing matches.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Long> ret = new ArrayList<Long>();
		
		try { 
			Connection con = Transaction.getConnection();
			
			String sqlStatement = (
				  "SELECT distinct sdl.standarddeliveryline_id\n"
				+ "  FROM productconversion    pc,\n"
				+ "       productconversioncpl pccpl,\n"
				+ "       phaseoutcpl          pocpl,\n"
				+ "       standarddeliveryline sdl\n"
				+ " WHERE pc.productconversion_id = ?\n"
				+ "   AND pccpl.productconversion_id = pc.productconversion_id\n"
				+ "   AND pccpl.productlistperdistribpoint_id = pocpl.phaseoutpldp_id\n"
				+ "   AND pocpl.phaseinpldp_id = sdl.productlistperdistribpoint_id\n"
				+ "   AND sdl.dateactive = pc.startdate\n"
				+ "   AND sdl.dateinactive = ?\n");
				
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			stmt.setLong(index++, productConversionId);
			stmt.setDate(index++, ABSDateUtils.getABSMaxDate());
			
			rs = stmt.executeQuery();
			
			while (rs.next()) {
				ret.add(Long.valueOf(rs.getLong(1)));
			}
		
		} catch (Exception e) {
    		ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return ret;
	}
	
	@Override
	public ArrayList<ProductConversionCPL> loadAllForPCCPLGrid (ProductConversion productConversion) throws ServerArchipelException {
		// Unpacks the conversion into the fields the long overload needs, so the customer and
		// source product must be set.
		return loadAllForPCCPLGrid(
				productConversion.getID(),
				productConversion.getCustomerSelection(),
				productConversion.getCustomer().getID(),
				productConversion.getSourceProduct().getID(),
				productConversion.getStartDate(),
				productConversion.getStatus()
			);
	}
	
	@Override
	public ArrayList<ProductConversionCPL> loadAllForPCCPLGrid (long productConversionId, int customerSelection, 
			long customerId,long sourceProductId, java.sql.Date startDate, int productConversionStatus)  throws ServerArchipelException {
		
		// Stored rows come first, in their query order, and are followed by candidate rows whose
		// PLDP id is not already in pldpIds. For example, if stored rows exist for PLDPs 10 and 12
		// and the candidates are 10, 11 and 12, the result is 10, 12 and then 11, and 11 carries
		// id -1.
		ArrayList<ProductConversionCPL> data = null;
		ArrayList<Long> pldpIds = new ArrayList<Long>();
		
		data = loadAllIncludingPLDPDetails(productConversionId, sourceProductId, pldpIds);
		
		ArrayList<ProductConversionCPL> allPLDPs  = 
			loadAllPLDPforConversion(customerSelection, customerId, sourceProductId, startDate, productConversionStatus);
		
		if (allPLDPs != null) {
			// The stored list is null when productConversionId is not positive, as for a
			// conversion not yet saved, so only the candidates are returned.
			if (data == null) {
				data = new ArrayList<ProductConversionCPL>();
			}
			for (ProductConversionCPL pccpl : allPLDPs) {
				// contains scans the list once per candidate, so the cost grows with both list
				// sizes.
				if (!pldpIds.contains(Long.valueOf(pccpl
						.getProductListPerDistributionPoint().getID()))) {
					data.add(pccpl);
				}
			}
		}
		return data;
	}
	
	/**
	 * It runs only when productConversionId > 0, and otherwise returns null and leaves pldpIds
	 * untouched. It gives one object per delivery line of each stored PLDP, so a PLDP with two
	 * lines produces two objects and its id is added to pldpIds twice. It requires the
	 * conversion's source product to equal sourceProductId.
	 */
	public ArrayList<ProductConversionCPL> loadAllIncludingPLDPDetails (long productConversionId, long sourceProductId, 
			ArrayList<Long> pldpIds) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductConversionCPL> data = null; 
		try { 
			if (productConversionId > 0) {
				String sqlStatement = (
						"SELECT pccpl.productconversioncpl_id,\n"
						+ "       pccpl.productlistperdistribpoint_id,\n"
						+ "       pccpl.newrentalquantity,\n"
						+ "       pccpl.remark,\n"
						+ "       pccpl.systemuser_id,\n"
						+ "       pccpl.timestamp,\n"
						+ "       sd.sizedefinition_id,\n"
						+ "       sd.code,\n"
						+ "       fm.finishingmethod_id,\n"
						+ "       fm.code,\n"
						+ "       dp.distributionpoint_id,\n"
						+ "       dp.distributionpointnumber,\n"
						+ "       dp.description,\n"
						+ "       dep.department_id,\n"
						+ "       dep.departmentnumber,\n"
						+ "       dep.description,\n"
						+ "       c.customer_id,\n"
						+ "       c.customernumber,\n"
						+ "       c.name,\n"
						+ "       sdl.standarddeliveryline_id,\n"
						+ "       sdl.dateactive,\n"
						+ "       sdl.dateinactive,\n"
						+ "       (select sum(rqa.quantity)\n"
						+ "          from rentalqtyadjustment rqa\n"
						+ "         where rqa.productlistperdistribpoint_id = pldp.productlistperdistribpoint_id "
						+ "          and rqa.origin <> 2),\n"
						+ "       (select sum(rqa.quantity)\n"
						+ "          from rentalqtyadjustment rqa\n"
						+ "         where rqa.productlistperdistribpoint_id = pldp.productlistperdistribpoint_id "
						+ "          and rqa.origin = 2)\n"
				+ "  FROM customer                   c,\n"
				+ "       department                 dep,\n"
				+ "       distributionpoint          dp,\n"
				+ "       productlistperdistribpoint pldp,\n"
				+ "       standarddeliveryline       sdl,\n"
				+ "       sizedefinition             sd,\n"
				+ "       finishingmethod            fm,\n"
				+ "       productconversioncpl       pccpl,\n"
				+ "       productconversion          pc\n"
				+ " WHERE dep.customer_id = c.customer_id\n"
				+ "   AND dp.department_id = dep.department_id\n"
				+ "   AND pldp.distributionpoint_id = dp.distributionpoint_id\n"
				+ "   AND pldp.product_id = pc.sourceproduct_id\n"
				+ "   AND sdl.productlistperdistribpoint_id = pldp.productlistperdistribpoint_id\n"
				+ "   AND sd.sizedefinition_id = pldp.sizedefinition_id\n"
				+ "   AND fm.finishingmethod_id = pldp.finishingmethod_id\n"
				+ "   AND pccpl.productlistperdistribpoint_id = pldp.productlistperdistribpoint_id\n"
				+ "   AND pc.productconversion_id = pccpl.productconversion_id\n"
				+ "   AND pc.productconversion_id = ?\n"
				+ "   AND pc.sourceproduct_id = ? \n"
				+ "ORDER BY c.customernumber, dep.departmentnumber, dp.distributionpointnumber, sd.code, fm.code, sdl.dateactive");
		
				stmt = con.prepareStatement(sqlStatement);
			
				int idx = 1;
				stmt.setLong(idx++, productConversionId);
				stmt.setLong(idx++, sourceProductId);
			
				rs = stmt.executeQuery();
			
				data = new ArrayList<ProductConversionCPL>();
				ProductConversionCPL productConversionCPL = null;
				ProductListPerDistributionPoint pldp = null;
			
				while (rs.next()) {
					idx = 1;
					// Positions: 1 row id, 2 PLDP, 3 to 6 row fields, 7 to 8 size, 9 to 10
					// finishing, 11 to 13 distribution point, 14 to 16 department, 17 to 19
					// customer, 20 to 22 delivery line, 23 and 24 the two adjustment sums.
					productConversionCPL = new ProductConversionCPL(rs.getLong(idx++));
					productConversionCPL.setDbFlag('X');
					
					pldp = new ProductListPerDistributionPoint(rs.getLong(idx++));				
					productConversionCPL.setProductListPerDistributionPoint(pldp);
					// Stored rows are always marked for conversion, whatever the conversion
					// status.
					productConversionCPL.setConvertProducts(true);
					productConversionCPL.setNewRentalQuantity(rs.getInt(idx++));
					productConversionCPL.setRemark(rs.getString(idx++));
					productConversionCPL.setSystemUserID(rs.getLong(idx++));
					productConversionCPL.setTimestamp(rs.getTimestamp(idx++));
					
					pldp.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));			
					pldp.getSizeDefinition().setCode(rs.getString(idx++));
					
					pldp.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));			
					pldp.getFinishingMethod().setCode(rs.getString(idx++));
				
					pldp.setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
					pldp.getDistributionPoint().setDistributionPointNumber(rs.getInt(idx++));
					pldp.getDistributionPoint().setDescription(rs.getString(idx++));
				
					pldp.getDistributionPoint().setDepartment(new Department(rs.getLong(idx++)));
					pldp.getDistributionPoint().getDepartment().setNumber(rs.getInt(idx++));
					pldp.getDistributionPoint().getDepartment().setDescription(rs.getString(idx++));
				
					pldp.getDistributionPoint().getDepartment().setCustomer(new Customer(rs.getLong(idx++)));
					pldp.getDistributionPoint().getDepartment().getCustomer().setNumber(rs.getInt(idx++));
					pldp.getDistributionPoint().getDepartment().getCustomer().setName(rs.getString(idx++));
				
					StandardDeliveryLine sdl = new StandardDeliveryLine(rs.getLong(idx++));
					productConversionCPL.setStandardDeliveryLine(sdl);
					sdl.setDateActive(rs.getDate(idx++));
					sdl.setDateInactive(rs.getDate(idx++));

					// The sum of adjustments with origin other than 2 goes to the nominal field,
					// and the sum with origin 2 goes to the loan field. A PLDP with no such
					// adjustments gives SQL NULL, which getInt reads as 0.
					productConversionCPL.setCirculatingInventoryNominal(rs.getInt(idx++));
					productConversionCPL.setCirculatingInventoryLoan(rs.getInt(idx++));
					
					data.add(productConversionCPL);
					
					// These ids tell loadAllForPCCPLGrid which candidate PLDPs are already stored.
					pldpIds.add(Long.valueOf(productConversionCPL.getProductListPerDistributionPoint().getID()));
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return data;					
	}
	
	/**
	 * Lists every PLDP of the source product for the chosen customer key, with one object per
	 * delivery line still active on or after startDate. Each object carries the full PLDP,
	 * customer hierarchy and the two adjustment sums, but it has no conversion reference, quantity
	 * or remark.
	 */
	public ArrayList<ProductConversionCPL> loadAllPLDPforConversion (
			int customerSelection, long customerId, long sourceProductId, 
			java.sql.Date startDate, int productConversionStatus)  throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductConversionCPL> data = null; 
		
		// customer_id stays the column for 0 and for any value other than 1 or 2. Only these three
		// fixed names are put into the SQL text, and customerId itself is bound as a parameter.
		String customerField = "customer_id";
		
		// 0 = customer, 1 = debtor, 2 = master account
		switch(customerSelection) {
			case 1: {
				customerField = "debtor_id";
				break;
			}
			case 2: {
				customerField = "masteraccount_id";
				break;
			}
			case 0: {
				customerField = "customer_id";
				break;
			}
		}
		
		
		try {
			String sqlStatement = (
					"SELECT pldp.productlistperdistribpoint_id,\n"
			+ "       sd.sizedefinition_id,\n"
			+ "       sd.code,\n"
			+ "       fm.finishingmethod_id,\n"
			+ "       fm.code,\n"
			+ "       dp.distributionpoint_id,\n"
			+ "       dp.distributionpointnumber,\n"
			+ "       dp.description,\n"
			+ "       dep.department_id,\n"
			+ "       dep.departmentnumber,\n"
			+ "       dep.description,\n"
			+ "       c.customer_id,\n"
			+ "       c.customernumber,\n"
			+ "       c.name,\n"
			+ "       sdl.standarddeliveryline_id,\n"
			+ "       sdl.dateactive,\n"
			+ "       sdl.dateinactive,\n"
			+ "       (select sum(rqa.quantity)\n"
			+ "          from rentalqtyadjustment rqa\n"
			+ "         where rqa.productlistperdistribpoint_id = pldp.productlistperdistribpoint_id\n"
			+ "           and rqa.origin <> 2),\n"
			+ "       (select sum(rqa.quantity)\n"
			+ "          from rentalqtyadjustment rqa\n"
			+ "         where rqa.productlistperdistribpoint_id = pldp.productlistperdistribpoint_id "
			+ "          and rqa.origin = 2)\n"
			+ "  FROM customer                   c,\n"
			+ "       department                 dep,\n"
			+ "       distributionpoint          dp,\n"
			+ "       productlistperdistribpoint pldp,\n"
			+ "       standarddeliveryline       sdl,\n"
			+ "       sizedefinition             sd,\n"
			+ "       finishingmethod            fm\n"
			+ " WHERE dep.customer_id = c.customer_id\n"
			+ "   AND dp.department_id = dep.department_id\n"
			+ "   AND pldp.distributionpoint_id = dp.distributionpoint_id\n"
			+ "   AND sdl.productlistperdistribpoint_id = pldp.productlistperdistribpoint_id\n"
			+ "   AND sd.sizedefinition_id = pldp.sizedefinition_id\n"
			+ "   AND fm.finishingmethod_id = pldp.finishingmethod_id\n"
			+ "   AND c." + customerField + " = ?\n"
			+ "   AND pldp.product_id = ?\n"
			+ "   AND sdl.dateinactive >= ?\n"
			+ "ORDER BY c.customernumber, dep.departmentnumber, dp.distributionpointnumber, sd.code, fm.code, sdl.dateactive");
			
			stmt = con.prepareStatement(sqlStatement);
			
			int idx = 1;
			stmt.setLong(idx++, customerId);
			stmt.setLong(idx++, sourceProductId);
			// A delivery line that ended before the conversion start date is left out, while one
			// ending on that date is kept.
			stmt.setDate(idx++, startDate);
			
			rs = stmt.executeQuery();
			
			data = new ArrayList<ProductConversionCPL>();
			ProductConversionCPL productConversionCPL = null;
			ProductListPerDistributionPoint pldp = null;
			
			while (rs.next()) {
				idx = 1;
				// Candidates have no PRODUCTCONVERSIONCPL row, so they carry id -1.
				productConversionCPL = new ProductConversionCPL(-1);
				productConversionCPL.setDbFlag('X');
					
				pldp = new ProductListPerDistributionPoint(rs.getLong(idx++));
				
				productConversionCPL.setProductListPerDistributionPoint(pldp);
				// Candidates are preselected for conversion only when the conversion status is 0.
				productConversionCPL.setConvertProducts(productConversionStatus == 0);
					
				pldp.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));			
				pldp.getSizeDefinition().setCode(rs.getString(idx++));
					
				pldp.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));			
				pldp.getFinishingMethod().setCode(rs.getString(idx++));
				
				pldp.setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
				pldp.getDistributionPoint().setDistributionPointNumber(rs.getInt(idx++));
				pldp.getDistributionPoint().setDescription(rs.getString(idx++));
				
				pldp.getDistributionPoint().setDepartment(new Department(rs.getLong(idx++)));
				pldp.getDistributionPoint().getDepartment().setNumber(rs.getInt(idx++));
				pldp.getDistributionPoint().getDepartment().setDescription(rs.getString(idx++));
				
				pldp.getDistributionPoint().getDepartment().setCustomer(new Customer(rs.getLong(idx++)));
				pldp.getDistributionPoint().getDepartment().getCustomer().setNumber(rs.getInt(idx++));
				pldp.getDistributionPoint().getDepartment().getCustomer().setName(rs.getString(idx++));
				
				StandardDeliveryLine sdl = new StandardDeliveryLine(rs.getLong(idx++));
				productConversionCPL.setStandardDeliveryLine(sdl);
				sdl.setDateActive(rs.getDate(idx++));
				sdl.setDateInactive(rs.getDate(idx++));
				
				// The positions are shifted down by five from the stored query because the first
				// query's five row columns are absent here; the sums are at columns 18 and 19.
				productConversionCPL.setCirculatingInventoryNominal(rs.getInt(idx++));
				productConversionCPL.setCirculatingInventoryLoan(rs.getInt(idx++));
					
				data.add(productConversionCPL);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return data;					
	}
	
	@Override
	public ProductConversionCPL getUnique(long productConversionId, long productListPerDistribPointId) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ProductConversionCPL ret = null;
		
		try { 
			Connection con = Transaction.getConnection();
			
			String sqlStatement = (
				  "SELECT p.productconversioncpl_id, p.newrentalquantity, p.remark\n"
				+ "FROM productconversioncpl p \n"
				+ "WHERE p.productconversion_id = ? \n"
				+ "  AND p.productlistperdistribpoint_id = ?");
				
			stmt = con.prepareStatement(sqlStatement);
			
			int idx = 1;
			stmt.setLong(idx++, productConversionId);
			stmt.setLong(idx++, productListPerDistribPointId);
				
			long id = -1;
				
			rs = stmt.executeQuery();
			if (rs.next()) {
				idx = 1; 
				ret = new ProductConversionCPL(rs.getLong(idx++));
				ret.setNewRentalQuantity(rs.getInt(idx++));
				ret.setRemark(rs.getString(idx++));
			}
		} catch (Exception e) {
    		ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return ret;
	}

 /**
   * Returns the product-conversion to which this product is converted, if any.
   * 
   * @param productID ID of the product that you'd wish to know. 
   * @return -1 if not converted, otherwise the productconversion id of the first result.
   * 
   * @throws ServerArchipelException when something goes wrong.
   */
  @Override
  public long getPhaseOutConversionProduct(long productID, long sizeDefinitionID, 
      long finMethodID, long distributionPointId, java.sql.Date deliveryDate) throws ServerArchipelException {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try { 
      
      Connection con = Transaction.getConnection();
      
      String sqlStatement = (
          "SELECT PC.PRODUCTCONVERSION_ID\n"
          + "  FROM PRODUCTCONVERSIONCPL       PCCPL,\n"
          + "       PRODUCTCONVERSION          PC,\n"
          + "       PRODUCTLISTPERDISTRIBPOINT PLPDP\n"
          + " WHERE PCCPL.PRODUCTCONVERSION_ID = PC.PRODUCTCONVERSION_ID\n"
          + "   AND PCCPL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID\n"
          + "   AND PLPDP.PRODUCT_ID = ?\n"      // the product to convert FROM; 
          + "   AND PC.SOURCEPRODUCT_ID = ?\n"   // the product to convert definition
          + "   AND PLPDP.SIZEDEFINITION_ID = ?\n"
          + "   AND PLPDP.FINISHINGMETHOD_ID = ?\n"
          + "   AND PLPDP.DISTRIBUTIONPOINT_ID = ?\n"
          + "   AND PC.STATUS = ?\n"
          + "   AND PC.STARTDATE <= ?");  // the deliverydate should be AFTER the startdate

      stmt = con.prepareStatement(sqlStatement);

      int index = 1;
      stmt.setLong(index++, productID);  // Product to convert IN PDLP
      stmt.setLong(index++, productID);  // Product to convert IN productconversion
      stmt.setLong(index++, sizeDefinitionID);  // productconversion must have the same sizedef
      stmt.setLong(index++, finMethodID);       // productconversion must have the same findef
      stmt.setLong(index++, distributionPointId); /* productconversion must be for the 
                                                    * same customer/department/dp
                                                    */
      stmt.setInt(index++, 1);
      // The comparison is STARTDATE <= deliveryDate, so a delivery on the start date itself
      // matches.
      stmt.setDate(index++, deliveryDate); 
      
      rs = stmt.executeQuery();

      if (rs.next()) {
        return rs.getLong(1);
      } 
      
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    // nothing found
    return -1;  
  }

  @Override
  public ArrayList getPhaseOutCPLForDIP (long plpdpID) throws ServerArchipelException {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList result = new ArrayList();
    
    try {
      
      Connection con = Transaction.getConnection();
      
      String sqlStatement = "SELECT (SELECT P.CODE\n"
                          + "          FROM PRODUCT P, PRODUCTLISTPERDISTRIBPOINT PLD\n"
                          + "         WHERE P.PRODUCT_ID = PLD.PRODUCT_ID\n"
                          + "           AND PLD.PRODUCTLISTPERDISTRIBPOINT_ID = POCPL.PHASEINPLDP_ID),\n"
                          + "       FM.CODE,\n"
                          + "       PC.STARTDATE,\n"
                          + "       PLDP.PRODUCT_ID,\n"
                          + "       PLDP.SIZEDEFINITION_ID,\n"
                          + "       PLDP.FINISHINGMETHOD_ID\n"
                          + "  FROM PRODUCTCONVERSIONCPL       PCCPL,\n"
                          + "       PRODUCTCONVERSION          PC,\n"
                          + "       PRODUCTLISTPERDISTRIBPOINT PLDP,\n"
                          + "       PHASEOUTCPL                POCPL,\n"
                          + "       FINISHINGMETHOD            FM\n"
                          + " WHERE PCCPL.PRODUCTLISTPERDISTRIBPOINT_ID = ?\n"
                          + "   AND PCCPL.PRODUCTCONVERSION_ID = PC.PRODUCTCONVERSION_ID\n"
                          + "   AND PC.STATUS = ?\n"
                          + "   AND POCPL.PHASEOUTPLDP_ID = PCCPL.PRODUCTLISTPERDISTRIBPOINT_ID\n"
                          + "   AND PCCPL.PRODUCTLISTPERDISTRIBPOINT_ID =\n"
                          + "       PLDP.PRODUCTLISTPERDISTRIBPOINT_ID\n"
                          + "   AND PLDP.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID";

      stmt = con.prepareStatement(sqlStatement);

      int index = 1;
      stmt.setLong(index++, plpdpID);
      stmt.setInt(index++, 1);
      rs = stmt.executeQuery();
      while (rs.next()) {
        // The first value comes from the phase-in PLDP's product, while the finishing method and
        // the three ids belong to the phase-out PLDP given as plpdpID.
        result.add(rs.getString(1));
        result.add(rs.getString(2));
        result.add(rs.getDate(3));
        result.add(Long.valueOf(rs.getLong(4)));
        result.add(Long.valueOf(rs.getLong(5)));
        result.add(Long.valueOf(rs.getLong(6)));
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return result;
  }
	
}
