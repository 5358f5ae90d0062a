/*
 * Reads and writes EMBLEMHISTORY rows for EmblemHistory objects. The constructor supplies the
 * single-row insert, update, select and delete statements. createOrStore binds an object's fields
 * into the insert or the update, and loadInfo fills an object from the single-row select.
 * getCollection and dynamicGetCollection run a wider joined query built from a SelectionCriteria
 * and map each row, by column position, into an EmblemHistory with customer, wearer, product,
 * business unit and cost center details. The invoicing methods lock a customer's uninvoiced lines
 * and later stamp them with an invoice header, using the connection from
 * Transaction.getConnection().
 */
package obvatia.dal.scan;

import obvatia.bl.ABSModules;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.DistribPointBgProtection;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.DTOGarmentSalesHistory;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.EmblemProduct;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.EmblemHistory;
import obvatia.bl.scan.IssueHistory;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.scan.VEmblemHistory;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.product.IPDProduct;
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
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 *
 * Application Server side persistence class for EmblemHistory   objects.
 */
@Repository
public final class PDEmblemHistory extends PersistenceDelegate<EmblemHistory> implements IPDEmblemHistory {
		
	/**
	 * Used only by actionsBeforeCreatePO, to look up the business unit that invoices a given
	 * customer and product pair.
	 */
	private IPDProduct						pdProduct;
	/**
	 * Queried once for every mapped row in getCollection and dynamicGetCollection to get a cost
	 * center code and description, so a result of N rows costs N extra lookups.
	 */
	private IPDCostCenter					pdCostCenter;
	/**
	 * Supplies the invoice header details attached to each export row; it is called only when the
	 * header ID changes between consecutive rows.
	 */
	private IPDInvoiceHeader 	         	pdInvoiceHeader;

	public PDEmblemHistory() {
		
		// The column order here fixes the bind order in createOrStore: 30 columns and 30
		// placeholders, with the new ID first. Adding a column means adding a placeholder and a
		// bind at the matching position there.
		CREATE = 
				"insert into EMBLEMHISTORY ("
				+"emblemhistory_id, issuehistory_id, businessunit_id, uniqueitem_link_id, issuedate, emblemproduct_id "
				+"\t, emblemtype, emblemtemplateline_id, quantity, year, week "
				+"\t, day, customer_link_id, status, weareremployment_link_id, distributionpoint_link_id, invoiceheader_id "
				+"\t, product_link_id, workstationcode, reasoncode_id, emblemcharge, currency_id, invoicebusinessunit_id "
				+"\t, systemuser_id, timestamp, primaryid, sizedefinition_link_id, amount, stockroom_id, garmentsaleshistory_id "
				+"\t) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? "
				+"\t, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? "
				+"\t, ?, ?, ?, ?, ?, ?, ?)";

		// Holds the same 29 data columns in the same order as CREATE without the ID, which moves
		// to the last placeholder (30), so createOrStore can share one binding sequence for both
		// statements.
		STORE = 
				"update EMBLEMHISTORY set issuehistory_id = ?, businessunit_id = ?, uniqueitem_link_id = ?, issuedate = ?, "
				+ " \temblemproduct_id = ?, emblemtype = ?, emblemtemplateline_id = ?, quantity = ?, year = ?, "
				+ " \tweek = ?, day = ?, customer_link_id = ?, status = ?, weareremployment_link_id = ?, distributionpoint_link_id = ?, "
				+ " \tinvoiceheader_id = ?, product_link_id = ?, workstationcode = ?, reasoncode_id = ?, emblemcharge = ?, currency_id = ?, "
				+ " \tinvoicebusinessunit_id = ?, systemuser_id = ?, timestamp = ?, primaryid = ?, sizedefinition_link_id = ?, amount = ?, "
				+ " \tstockroom_id = ?, garmentsaleshistory_id = ? "
				+ "  where emblemhistory_id = ?";

		// loadInfo reads this row by position, so columns 2 to 30 must stay in the CREATE order;
		// the single placeholder takes the ID.
		LOAD = 
				"select emblemhistory_id, issuehistory_id, businessunit_id, uniqueitem_link_id, issuedate, emblemproduct_id " 
				   +"\t, emblemtype, emblemtemplateline_id, quantity, year, week "
				   +"\t, day, customer_link_id, status, weareremployment_link_id, distributionpoint_link_id, invoiceheader_id "
				   +"\t, product_link_id, workstationcode, reasoncode_id, emblemcharge, currency_id, invoicebusinessunit_id "
				   +"\t, systemuser_id, timestamp, primaryid, sizedefinition_link_id, amount, stockroom_id, garmentsaleshistory_id "
				   +"\t from EMBLEMHISTORY where emblemhistory_id = ? "; 

		REMOVE = "delete from EMBLEMHISTORY where emblemhistory_id = ?";
	}

	/**
	  * make some actions before creating or storing a persistent object.
	  *
	  * @param emblemhistory persistent object.
	  * @throws ServerArchipelException
	  */
	protected void actionsBeforeCreatePO(EmblemHistory emblemhistory)
		throws ServerArchipelException {
		// Fills the invoiced business unit only when it is still unset and both customer and
		// product are known. A unit that is already set is kept. If either side is missing, the
		// field stays null and createOrStore writes it as NULL.
		if(emblemhistory.getCustomer() != null && emblemhistory.getProduct() != null && emblemhistory.getInvoicedBusinessUnit() == null){
			emblemhistory.setInvoicedBusinessUnit(
					pdProduct.getInvoiceBusinessUnit(emblemhistory.getCustomer().getID(),
													 emblemhistory.getProduct().getID()));
		}
	}

	/**
	 * Updates get the same defaulting as inserts, so a line stored without an invoiced business
	 * unit gets one whenever its customer and product are set.
	 */
	protected void actionsBeforeStorePO(EmblemHistory obj)

		throws ServerArchipelException {
		//reuse actionsBeforeCreatePO
		actionsBeforeCreatePO( obj );
	}

	/**
	 * Runs the joined listing query plus the criteria's WHERE text and maps each row by position
	 * into a partly filled EmblemHistory. The numbers in the getters below refer to the select
	 * list: for example 30 to 32 are customer ID, number and name, 38 is the reason code
	 * description and 47 is the reason code.
	 */
	public ArrayList<EmblemHistory> getCollection(SelectionCriteria sc) throws ServerArchipelException{
			
		Connection      con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Stays null if a failure happens before the list is created; that null is returned unless
		// ExceptionHandlerServer.handle throws.
		ArrayList<EmblemHistory> result = null;
		try{
				
		// Customer, product and reason code are inner joins through the where clause, so rows
		// lacking any of them are not returned. Unique item, ragged item, invoice header, wearer,
		// invoiced business unit and template line are outer joins and may be NULL. Each
		// getCFsDescriptionSubSelect call must add exactly one column, or every position after 37
		// shifts.
		String sqlStatement = "select eh.emblemhistory_id "
				+ ", eh.issuehistory_id "
				+ ", eh.businessunit_id "
				+ ", eh.uniqueitem_link_id, eh.issuedate "
				+ ", eh.emblemproduct_id "
				+ ", eh.emblemtype "
				+ ", eh.EmblemTemplateLine_id, eh.quantity "
				+ ", eh.year "
				+ ", eh.week "
				+ ", eh.day "
				+ ", eh.customer_link_id "
				+ ", eh.status, eh.weareremployment_link_id "
				+ ", eh.distributionpoint_link_id "
				+ ", eh.invoiceheader_id, eh.product_link_id "
				+ ", eh.workstationcode "
				+ ", eh.reasoncode_id "
				+ ", eh.emblemcharge, eh.currency_id "
				+ ", eh.systemuser_id "
				+ ", eh.timestamp "
				+ ",ui.poolitem, ui.uniqueitem_id, eh.primaryid"
				+ ", ri.raggeditem_id, ri.primaryid "
				+ ",cust.customer_id, cust.customernumber,cust.name "
				+ ", wearer.weareremployment_id, wearer.wearernumber, wearer.wearername"
				+ ", prod.code, prod.product_id,  "
				+ getCFsDescriptionSubSelect("EH.REASONCODE_ID","REASONCODE",String.valueOf(getSession().getCurrentLanguage().getID()))+""
				+ ", eh.invoicebusinessunit_id, "+getCFsDescriptionSubSelect("PROD.PRODUCT_LINK_ID","PRODUCT_LINK",String.valueOf(getSession().getCurrentLanguage().getID()))+""
				+ ", bu.code,bu.description, etl.description, (select prde.code from product prde where prde.product_id = eh.emblemproduct_id),  "
				+ getCFsDescriptionSubSelect("EH.EMBLEMPRODUCT_ID","PRODUCT",String.valueOf(getSession().getCurrentLanguage().getID()))+""
                + " , wearer.distributionpoint_link_id, rc.code"
				+ " from emblemhistory eh   "
				+ "    left outer join           "
                + "     (uniqueitem_link uil   "                          
                + "                             left outer join uniqueitem ui on uil.uniqueitem_id = ui.uniqueitem_id   "                         
                + "                             left outer join raggeditem ri on uil.raggeditem_id = ri.raggeditem_id )   "           
                + "             on eh.uniqueitem_link_id = uil.uniqueitem_link_id   "    
				+ "     left outer join invoiceheader on eh.invoiceheader_id = invoiceheader.invoiceheader_id    "
				+ "     left outer join weareremployment_link wearer on eh.weareremployment_link_id = wearer.weareremployment_link_id "
				+ "    left outer join businessunit bu on eh.invoicebusinessunit_id = bu.businessunit_id"
				+ "    left outer join emblemtemplateline etl on eh.emblemtemplateline_id = etl.emblemtemplateline_id "   
				+ "  , customer_link cust, product_link prod"
				+ "			, reasoncode rc"
				+ "  where eh.product_link_id = prod.product_link_id and "
				+ "    eh.customer_link_id = cust.customer_link_id "
				+ " 		and eh.reasoncode_id=rc.reasoncode_id ";
			
		// The criteria text is appended after the fixed join conditions with AND, so it must use
		// the aliases declared here (eh, cust, prod, rc, wearer, bu, etl, invoiceheader). The
		// column names from getDBColumnByProperty use these aliases.
		String sqlWhere =  getSQLWhere(sc);
		if (sqlWhere != null){
			sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
		}	
		
		stmt = con.prepareStatement(sqlStatement);
				
		if (sqlWhere != null){
			// Nothing else is bound, so any placeholders in the executed statement belong to the
			// criteria.
			doBindVariables(stmt,sc);
		}

		rs = stmt.executeQuery();
		// The fetch size serves only as an initial capacity; the list grows as rows are added, and
		// no rows yields an empty list.
		result = new ArrayList<EmblemHistory>(rs.getFetchSize());
		Customer cust = null;
        WearerEmployment wel;
        long value;
        int pool;
		while (rs.next()) {
			
			long id = rs.getLong(1);
			EmblemHistory emblemhistory = new EmblemHistory(id);				
			long issueHistoryId = rs.getLong(2);
			// getLong returns 0 for SQL NULL, so calling wasNull right after each read is what
			// separates a missing link from an ID of 0.
			if ( rs.wasNull() ) {
				emblemhistory.setIssueHistory(null);
			}else{
				emblemhistory.setIssueHistory(new IssueHistory(issueHistoryId));				
			}
			long businessUnitId = rs.getLong(3);
			if ( rs.wasNull() ) {
				emblemhistory.setBusinessUnit(null);
			}else{
				emblemhistory.setBusinessUnit(new BusinessUnit(businessUnitId));				
			}
			emblemhistory.setIssueDate(rs.getDate(5));
			long emblemProductId = rs.getLong(6);
			if ( rs.wasNull() ) {
				emblemhistory.setEmblemProduct(null);
			}else{
				emblemhistory.setEmblemProduct(new EmblemProduct(emblemProductId));				
			}
			emblemhistory.setEmblemType(rs.getInt(7));
			long emblemTemplateLineId = rs.getLong(8);
			if ( rs.wasNull() ) {
				emblemhistory.setEmblemTemplateLine(null);
			}else{
				emblemhistory.setEmblemTemplateLine(new EmblemTemplateLine(emblemTemplateLineId));				
			}
			emblemhistory.setQuantity(rs.getLong(9));
			emblemhistory.setYear(rs.getInt(10));
			emblemhistory.setWeek(rs.getInt(11));
			emblemhistory.setDay(rs.getInt(12));
			emblemhistory.setStatus(rs.getInt(14));

			long distributionPointId = rs.getLong(16);
			if ( rs.wasNull() ) {
				emblemhistory.setDistributionPoint(null);
			}else{
				emblemhistory.setDistributionPoint(new DistributionPoint(distributionPointId));				
			}
			
			long invoiceHeaderId = rs.getLong(17);
			if ( rs.wasNull() ) {
				// A missing invoice header is kept as 0, the value that createOrStore turns back
				// into NULL.
				invoiceHeaderId=0;
			}
			emblemhistory.setInvoiceHeaderID(invoiceHeaderId);
			emblemhistory.setWorkstationCode(rs.getString(19));
			long reasonCodeId = rs.getLong(20);
			if ( rs.wasNull() ) {
				emblemhistory.setReasonCode(null);
			}else{
				emblemhistory.setReasonCode(new ReasonCode(reasonCodeId));				

			}
			// The where clause equates eh.reasoncode_id with rc.reasoncode_id, so every returned
			// row has a reason code and this call finds an object. Column 38 holds its description
			// in the session language.
			emblemhistory.getReasonCode().setAllDescriptions(getSession().getCurrentLanguage(),rs.getString(38));
			
			emblemhistory.setEmblemCharge(rs.getDouble(21));
			if(rs.wasNull()){
				// -999 marks a NULL charge so it can be told apart from a real charge of 0;
				// setLinesToInvoiced writes it back as NULL.
				emblemhistory.setEmblemCharge(-999);
			}
			long currencyId = rs.getLong(22);
			if ( rs.wasNull() ) {
				emblemhistory.setCurrency(null);
			}else{
				emblemhistory.setCurrency(new Currency(currencyId));				
			}
			emblemhistory.setSystemUserID(rs.getLong(23));
			emblemhistory.setTimestamp(rs.getTimestamp(24));
            
            // The customer comes from the customer_link join (columns 30 to 32), not from column
            // 13. Column 13 is kept for the cost center lookup below.
            value = rs.getLong(30);
			if (!rs.wasNull()){
	            cust = new Customer(value);
	            cust.setNumber(rs.getLong(31));
	            cust.setName(rs.getString(32));
	            emblemhistory.setCustomer(cust);
            }else{
                emblemhistory.setCustomer(null);
            }
            // The wearer employment gets a new Wearer that carries only the number (34) and full
            // name (35) from the link row.
            value = rs.getLong(33);
            if (!rs.wasNull()){
	            wel = new WearerEmployment(value);
	            wel.setWearer(new Wearer());
	            wel.getWearer().setFullName(rs.getString(35));
	            wel.getWearer().setWearerNumber(rs.getLong(34));
	            emblemhistory.setWearerEmployment(wel);
            }else{
                emblemhistory.setWearerEmployment(null);
            }
            // With ui.uniqueitem_id present, pool flag 1 gives a pool item and any other value
            // gives a non-pool item. For example, poolitem 0 with ID 812 yields
            // UniqueItemNonPool(812). A NULL unique item ID leaves the item unset.
            value = rs.getLong(26);
            if (!rs.wasNull()){
            	pool = rs.getInt(25);   
            	if (pool == 1){
            		emblemhistory.setUniqueItem(new UniqueItemPool(value));
            	}else{
            		emblemhistory.setUniqueItem(new UniqueItemNonPool(value));
            	}
                
            }
            emblemhistory.setPrimaryID(rs.getString(27));
            // A ragged item ID, when present, replaces any unique item set above with a non-pool
            // item carrying the ragged item ID, so the ragged item wins when a link has both.
            value = rs.getLong(28);
            if (!rs.wasNull()){
                emblemhistory.setUniqueItem(new UniqueItemNonPool(value));
            }
            value = rs.getLong(37);
            if (!rs.wasNull()){
                Product prod = new Product(value);
                prod.setCode(rs.getString(36));
                // The description is applied only when the sub-select returned a value, while the
                // product code is always set.
                String prodDesc = rs.getString(40);
                    
                if (!rs.wasNull()){
                	prod.setAllDescriptions(getSession().getCurrentLanguage(), prodDesc);
                }
            	emblemhistory.setProduct(prod);
            }else{
                emblemhistory.setProduct(null);
            }
            // The invoiced business unit is built with its code (41) and description (42) from the
            // outer join on businessunit.
            value = rs.getLong(39);
            if ( rs.wasNull() ) {
				emblemhistory.setInvoicedBusinessUnit(null);
			}else{
				emblemhistory.setInvoicedBusinessUnit( new BusinessUnit(value));	
                emblemhistory.getInvoicedBusinessUnit().setCode(rs.getString(41));
                emblemhistory.getInvoicedBusinessUnit().setDescription(rs.getString(42));
			}

            // The template line description and the emblem product code and description are read
            // only when the matching ID was non-null, so they never attach to a missing link.
            if (emblemhistory.getEmblemTemplateLine() != null){
                emblemhistory.getEmblemTemplateLine().setDescription(rs.getString(43));
            }
            if (emblemhistory.getEmblemProduct() != null){
                emblemhistory.setEmblemProductCode(rs.getString(44));
                emblemhistory.setEmblemProductDescription(rs.getString(45));
            }
			// The cost center key is the wearer's distribution point link (46), otherwise the
			// line's own distribution point (16), otherwise -1. For example, a NULL wearer point
			// with line point 55 gives 55.
			long distPointLinkID = rs.getLong(46);
            if (rs.wasNull()) {
            	if(emblemhistory.getDistributionPoint() == null) 
					distPointLinkID = -1;
				else 
					distPointLinkID = emblemhistory.getDistributionPoint().getID();
            }

            ArrayList costCenters = new ArrayList(2);
            // Called with that key and the customer link ID from column 13. A non-empty result is
            // read as the code at index 0 and the description at index 1.
            costCenters = pdCostCenter.getHistoryCostCenter(distPointLinkID, rs.getLong(13));
            if (!costCenters.isEmpty()){
	            emblemhistory.setCostCenterCode((String) costCenters.get(0));
	            emblemhistory.setCostCenterDesc((String) costCenters.get(1));
            }
            // A fallback reason code with ID -1 keeps the code assignment below from failing on a
            // null reason code.
            if ( emblemhistory.getReasonCode() == null ) {
				emblemhistory.setReasonCode(new ReasonCode(-1) );
			}
			emblemhistory.getReasonCode().setCode(rs.getString(47));
			result.add(emblemhistory);
            
		}
			
	}catch(Exception e){
		
		ExceptionHandlerServer.handle(e);
	}
	finally{
		// Closes the result set and the statement; the connection from Transaction.getConnection
		// is left open.
		DbUtils.close(rs, stmt);
	}
		
	return result;
	
	}

	/**
	  * Loads the fields of persistent object po from the row selected by the PreparedStatement stmt.
	  *
	  * @param stmt an SQL PreparedStatement to read the EmblemHistory  objects.
	  * @param emblemhistory an EmblemHistory  object to fill with the informations read.
	  * @exception Exception
	  */
	public void loadInfo(PreparedStatement stmt, EmblemHistory emblemhistory) throws Exception {

		ResultSet rs = null;
		try {
			    // EMBLEMHISTORY


			stmt.setLong(1, emblemhistory.getID());
			// The column numbers below follow the LOAD select list, so stmt must be built from
			// that statement, with the ID as its only parameter.
			rs = stmt.executeQuery();
			
			if (rs.next()){

				long issueHistoryId = rs.getLong(2);
				if ( rs.wasNull() ) {
					emblemhistory.setIssueHistory(null);
				}else{
					emblemhistory.setIssueHistory(new IssueHistory(issueHistoryId));				
				}
				long businessUnitId = rs.getLong(3);
				if ( rs.wasNull() ) {
					emblemhistory.setBusinessUnit(null);
				}else{
					emblemhistory.setBusinessUnit(new BusinessUnit(businessUnitId));				
				}
				long uniqueItemId = rs.getLong(4);
				if ( rs.wasNull() ) {
					emblemhistory.setUniqueItem(null);
				}else{
					// Column 4 always becomes a non-pool item here, because this query has no pool
					// flag or ragged item column, unlike getCollection.
					emblemhistory.setUniqueItem(new UniqueItemNonPool(uniqueItemId));
				}
				emblemhistory.setIssueDate(rs.getDate(5));
				long emblemProductId = rs.getLong(6);
				if ( rs.wasNull() ) {
					emblemhistory.setEmblemProduct(null);
				}else{
					emblemhistory.setEmblemProduct(new EmblemProduct(emblemProductId));				
				}
				emblemhistory.setEmblemType(rs.getInt(7));
				long emblemTemplateLineId = rs.getLong(8);
				if ( rs.wasNull() ) {
					emblemhistory.setEmblemTemplateLine(null);
				}else{
					emblemhistory.setEmblemTemplateLine(new EmblemTemplateLine(emblemTemplateLineId));				
				}
				emblemhistory.setQuantity(rs.getLong(9));
				emblemhistory.setYear(rs.getInt(10));
				emblemhistory.setWeek(rs.getInt(11));
				emblemhistory.setDay(rs.getInt(12));
				long customerId = rs.getLong(13);
				if ( rs.wasNull() ) {
					emblemhistory.setCustomer(null);
				}else{
					// Here the customer holds the customer_link_id value from column 13 directly,
					// with no number or name.
					emblemhistory.setCustomer(new Customer(customerId));				
				}
				emblemhistory.setStatus(rs.getInt(14));

				long wearerEmploymentId = rs.getLong(15);
				if ( rs.wasNull() ) {
					emblemhistory.setWearerEmployment(null);
				}else{
					emblemhistory.setWearerEmployment(new WearerEmployment(wearerEmploymentId));				
				}
				long distributionPointId = rs.getLong(16);
				if ( rs.wasNull() ) {
					emblemhistory.setDistributionPoint(null);
				}else{
					emblemhistory.setDistributionPoint(new DistributionPoint(distributionPointId));				
				}
				long invoiceHeaderId = rs.getLong(17);
				if ( rs.wasNull() ) {
					invoiceHeaderId=0;
				}
				emblemhistory.setInvoiceHeaderID(invoiceHeaderId);
				long productId = rs.getLong(18);
				if ( rs.wasNull() ) {
					emblemhistory.setProduct(null);
				}else{
					emblemhistory.setProduct(new Product(productId));				
				}
				emblemhistory.setWorkstationCode(rs.getString(19));
				long reasonCodeId = rs.getLong(20);
				if ( rs.wasNull() ) {
					emblemhistory.setReasonCode(null);
				}else{
					emblemhistory.setReasonCode(new ReasonCode(reasonCodeId));				
				}
				// A NULL charge reads as 0 here, not as the -999 marker that getCollection uses.
				emblemhistory.setEmblemCharge(rs.getDouble(21));
				long currencyId = rs.getLong(22);
				if ( rs.wasNull() ) {
					emblemhistory.setCurrency(null);
				}else{
					emblemhistory.setCurrency(new Currency(currencyId));				
				}
				long invoiceBusinessUnitId = rs.getLong(23);
				if ( rs.wasNull() ) {
					emblemhistory.setInvoicedBusinessUnit(null);
				}else{
					emblemhistory.setInvoicedBusinessUnit(new BusinessUnit(invoiceBusinessUnitId));				
				}
				emblemhistory.setSystemUserID(rs.getLong(24));
				emblemhistory.setTimestamp(rs.getTimestamp(25));
				emblemhistory.setPrimaryID(rs.getString(26));
				long sizeDefinitionId = rs.getLong(27);
				if ( rs.wasNull() ) {
					emblemhistory.setSizeDefinition(null);
				}else{
					emblemhistory.setSizeDefinition(new SizeDefinition(sizeDefinitionId));				
				}
				emblemhistory.setAmount(rs.getDouble(28));
				long stockRoomId = rs.getLong(29);
				if ( rs.wasNull() ) {
					emblemhistory.setStockRoom(null);
				}else{
					emblemhistory.setStockRoom(new StockRoom(stockRoomId));				
				}
				long garmentSalesHistoryId = rs.getLong(30);
				if ( rs.wasNull() ) {
					emblemhistory.setGarmentSalesHistory(null);
				}else{
					emblemhistory.setGarmentSalesHistory(new GarmentSalesHistory(garmentSalesHistoryId));				
				}}else{
				
				// When no row matches, an SQLException carrying the NO_DATA_FOUND code is raised
				// and the object is left unchanged.
				throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
				
			}
		} finally {

			// Only the result set is closed; stmt stays open for whoever prepared it.
			DbUtils.close(rs);

		}
	}	

	/**
	 * No related details are loaded for emblem history, so the object keeps whatever loadInfo or a
	 * query set on it.
	 */
	public void loadDetails(EmblemHistory po) throws ServerArchipelException {

	}

	/**
	  * Sets the parameters of the PreparedStatement stmt from EmblemHistory  
	  * persistent object po.
	  *
	  * @param stmt An SQL PreparedStatement to create or update EmblemHistory  objects.
	  * @param po The EmblemHistory  object.
	  * @param sysUserID User ID of the user making the current session.
	  * @param createOperation Indicates wheter we are creating a new EmblemHistory 
	  *        object or updating a existing one.
	  * @return ID if create operation or 0 if update operation.
	  * @exception SQLException
	  */

	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {

			
		long id = 0;
		int rows, index = 1;
		EmblemHistory emblemhistory = (EmblemHistory) po;

		if(createOperation) {
			// Create only: the next table ID takes placeholder 1, which shifts every later field
			// by one compared with the update, where the ID is bound last instead.
			id =  getTableNextID(Transaction.getConnection(),"EMBLEMHISTORY"); 
            stmt.setLong(index++, id);   	
		}

		// Each optional reference binds NULL when it is absent and its ID otherwise, so index
		// stays in step with the column list whichever branch runs.
		if ( emblemhistory.getIssueHistory() == null ) {
			stmt.setNull(index++, Types.NUMERIC);
		}else{
			stmt.setLong(index++, emblemhistory.getIssueHistory().getID());
		}

		if ( emblemhistory.getBusinessUnit() == null ) {
			stmt.setNull(index++, Types.NUMERIC);
		}else{
			stmt.setLong(index++, emblemhistory.getBusinessUnit().getID());
		}

		if ( emblemhistory.getUniqueItem() == null ) {
			stmt.setNull(index++, Types.NUMERIC);
		}else{
			stmt.setLong(index++, emblemhistory.getUniqueItem().getID());
		}

		stmt.setDate(index++, emblemhistory.getIssueDate());

		if ( emblemhistory.getEmblemProduct() == null ) {
			stmt.setNull(index++, Types.NUMERIC);
		}else{
			stmt.setLong(index++, emblemhistory.getEmblemProduct().getID());
		}

		stmt.setInt(index++,emblemhistory.getEmblemType());

		if ( emblemhistory.getEmblemTemplateLine() == null ) {
			stmt.setNull(index++, Types.NUMERIC);
		}else{
			stmt.setLong(index++, emblemhistory.getEmblemTemplateLine().getID());
		}

		stmt.setLong(index++,emblemhistory.getQuantity());

		stmt.setInt(index++,emblemhistory.getYear());

		stmt.setInt(index++,emblemhistory.getWeek());

		stmt.setInt(index++,emblemhistory.getDay());

		if ( emblemhistory.getCustomer() == null ) {
			stmt.setNull(index++, Types.NUMERIC);
		}else{
			stmt.setLong(index++, emblemhistory.getCustomer().getID());
		}

		stmt.setInt(index++,emblemhistory.getStatus());

		if ( emblemhistory.getWearerEmployment() == null ) {
			stmt.setNull(index++, Types.NUMERIC);
		}else{
			stmt.setLong(index++, emblemhistory.getWearerEmployment().getID());
		}

		if ( emblemhistory.getDistributionPoint() == null ) {
			stmt.setNull(index++, Types.NUMERIC);
		}else{
			stmt.setLong(index++, emblemhistory.getDistributionPoint().getID());
		}

		// Both 0 and the -999 marker mean no invoice header and are stored as NULL. For example, a
		// line read with a NULL header (kept as 0) is stored back as NULL.
		if ( emblemhistory.getInvoiceHeaderID() == 0 || emblemhistory.getInvoiceHeaderID() == -999)  {
			stmt.setNull(index++, Types.NUMERIC);
		}else{
			stmt.setLong(index++, emblemhistory.getInvoiceHeaderID());
		}

		if ( emblemhistory.getProduct() == null ) {
			stmt.setNull(index++, Types.NUMERIC);
		}else{
			stmt.setLong(index++, emblemhistory.getProduct().getID());
		}

		stmt.setString(index++,emblemhistory.getWorkstationCode());

		if ( emblemhistory.getReasonCode() == null ) {
			stmt.setNull(index++, Types.NUMERIC);
		}else{
			stmt.setLong(index++, emblemhistory.getReasonCode().getID());
		}

		stmt.setDouble(index++,emblemhistory.getEmblemCharge());

		if ( emblemhistory.getCurrency() == null ) {
			stmt.setNull(index++, Types.NUMERIC);
		}else{
			stmt.setLong(index++, emblemhistory.getCurrency().getID());
		}

		if ( emblemhistory.getInvoicedBusinessUnit() == null ) {
			stmt.setNull(index++, Types.NUMERIC);
		}else{
			stmt.setLong(index++, emblemhistory.getInvoicedBusinessUnit().getID());
		}

		// The user and timestamp come from the caller's sysUserID and the current clock, not from
		// the object, so each create or store stamps the current user and time.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		stmt.setString(index++,emblemhistory.getPrimaryID());

		if ( emblemhistory.getSizeDefinition() == null ) {
			stmt.setNull(index++, Types.NUMERIC);
		}else{
			stmt.setLong(index++, emblemhistory.getSizeDefinition().getID());
		}

		stmt.setDouble(index++,emblemhistory.getAmount());

		if ( emblemhistory.getStockRoom() == null ) {
			stmt.setNull(index++, Types.NUMERIC);
		}else{
			stmt.setLong(index++, emblemhistory.getStockRoom().getID());
		}

		if ( emblemhistory.getGarmentSalesHistory() == null ) {
			stmt.setNull(index++, Types.NUMERIC);
		}else{
			stmt.setLong(index++, emblemhistory.getGarmentSalesHistory().getID());
		}

		// Update only: the row ID fills the WHERE placeholder after the 29 data columns, at index
		// 30.
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		rows = stmt.executeUpdate();
		// An update that matched no row reports NO_DATA_FOUND; for an insert the row count is not
		// checked.
		if (!createOperation && rows == 0) throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
		return id;
	}

	/**
	 * Insert path; returns the ID that createOrStore generated from the table sequence.
	 */
	public long create(PreparedStatement stmt, EmblemHistory po, long sysUserID) throws Exception {
		return createOrStore(stmt,po,sysUserID,true);
	}

	/**
	 * Update path; the returned 0 is discarded, and a missing row surfaces as NO_DATA_FOUND.
	 */
	public void store(PreparedStatement stmt, EmblemHistory po, long sysUserID) throws Exception {
		createOrStore(stmt,po,sysUserID,false);
	}

	/**
	 * Maps a criteria property to the column expression used in the listing queries. The aliases
	 * eh, cust and invoiceheader exist only in the getCollection and dynamicGetCollection
	 * statements. An unknown name throws IllegalArgumentException, and a null name fails on
	 * equals. inCircDate and issueDate both map to eh.ISSUEDATE.
	 */
	public String getDBColumnByProperty(String property) {
		if (property.equals("businessUnit")) { // BU di utente
			return "eh.BUSINESSUNIT_id";
		}
		if (property.equals("currency")) {
			return "eh.CURRENCY_id";
		}
        if (property.equals("customer")) {
            // Filters on the joined customer_id rather than on the line's own customer_link_id.
            return "cust.CUSTOMER_id";
        }
		if (property.equals("day")) {
			return "eh.DAY";
		}
		if (property.equals("distributionPoint")) {
			return "eh.distributionpoint_link_id";
		}
		if (property.equals("emblemCharge")) {
			return "EH.EMBLEMCHARGE";
		}
		if (property.equals("emblemProduct")) {
			return "eh.EMBLEMPRODUCT_id";
		}
		if (property.equals("emblemTemplateLine")) {
			return "eh.EmblemTemplateLine_id";
		}
		if (property.equals("emblemType")) {
			return "eh.EMBLEMTYPE";
		}
		if (property.equals("invoiceHeaderID")) {
			return "eh.INVOICEHEADER_ID";
		}
		if (property.equals("issueDate")) {
			return "eh.ISSUEDATE";
		}
		if (property.equals("issueHistory")) {
			return "eh.ISSUEHISTORY_id";
		}
		if (property.equals("quantity")) {
			return "eh.QUANTITY";
		}
		if (property.equals("reasonCode")) {
			return "eh.REASONCODE_id";
		}
		if (property.equals("status")) {
			return "eh.STATUS";
		}
		if (property.equals("week")) {
			return "eh.WEEK";
		}
		if (property.equals("year")) {
			return "eh.YEAR";
		}
		if (property.equals("invoiceNumber")){
			// Relies on the outer join on invoiceheader; lines without an invoice have NULL here.
			return "invoiceheader.invoicenumber";
		}
		if (property.equals("inCircDate")){
			return "eh.ISSUEDATE";
		}
		
		if (property.equals("invoicedBusinessUnit")) { // Invoiced BU
			return "eh.INVOICEBUSINESSUNIT_id";
		}
		throw new IllegalArgumentException("Wrong property : " + property);
	}
	
	/**
	 * Same as the four-argument form with no lower date bound.
	 */
	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date endDate)
		throws ServerArchipelException{
		return getLinesToInvoice( invoiceBU,  customer,  null,  endDate);		
	}
	
	/**
	 * Same as the five-argument form without the activity filter.
	 */
	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate)
		throws ServerArchipelException{
		return getLinesToInvoice( invoiceBU,  customer,  startDate,  endDate, null );		
	}
	
	/**
	 * Selects the customer's uninvoiced lines up to endDate and locks them with FOR UPDATE, so it
	 * needs an open transaction, and the lock lasts until that transaction ends. The optional
	 * filters are invoicing business unit, startDate and activities through product group.
	 * customer must not be null.
	 */
	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, 
			Date startDate, Date endDate, ArrayList customerActivities)
		throws ServerArchipelException{
		Connection con = Transaction.getConnection();	
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList result = null;
		// An empty activity list counts as no activity filter, not as a filter that matches
		// nothing.
		boolean isInvoicedPerActivity = customerActivities != null && !customerActivities.isEmpty();
		// Budget protection columns and joins are added only when the module is available and the
		// customer's protection covers garment setup or garment emblem; otherwise they are left
		// out and the columns stop at 16.
		boolean excludeBudgetProtection = hasBudgetProtection() &&
                                          customer.getCustomerBudgetProtection()!= null &&
                                          (customer.getCustomerBudgetProtection().isGarmentSetup() ||
                                           customer.getCustomerBudgetProtection().isGarmentEmblem());
		try{
			 // nvl(...,0)=0 picks lines with no invoice header, and TRUNC compares calendar days,
			 // so a line issued late on endDate is included. The distribution point and reason
			 // code joins drop lines lacking either. Rows come ordered by wearer employment and
			 // then emblem type.
			 String sqlStatement = "select EH.EMBLEMHISTORY_ID, EH.DISTRIBUTIONPOINT_LINK_ID, DIP.COSTCENTER_ID, EH.STATUS, EH.EMBLEMPRODUCT_ID, EH.REASONCODE_ID, RC.ALLOWPREPCHARGES, EH.QUANTITY, EH.WEAREREMPLOYMENT_LINK_ID, EH.EMBLEMTYPE, EH.SIZEDEFINITION_LINK_ID, EH.EMBLEMTEMPLATELINE_ID, EH.PRODUCT_LINK_ID, EH.ISSUEDATE, EH.INVOICEBUSINESSUNIT_ID, EH.BUSINESSUNIT_ID " +
                                    	  (excludeBudgetProtection ? ", DIPBP.GARMENTSETUP, DIPBP.GARMENTEMBLEM, UI.FINISHINGMETHOD_ID " : "")+
					                      "from EMBLEMHISTORY EH " +
                                          (excludeBudgetProtection ?
                                          "left outer join UNIQUEITEM UI on UI.UNIQUEITEM_ID= EH.UNIQUEITEM_LINK_ID" : "") +
					                      ", DISTRIBUTIONPOINT DIP" + (excludeBudgetProtection ? ", DISTRIBPOINTBGPROTECTION DIPBP " : "") +
                                          ", REASONCODE RC " + (isInvoicedPerActivity ? ", PRODUCT PR, PRODUCTGROUP PRG " : "") + "where "+
                                          (invoiceBU != null ? "EH.INVOICEBUSINESSUNIT_ID = ? and " : "")+
                                          "EH.CUSTOMER_LINK_ID = ? and " +
                                          " TRUNC(EH.ISSUEDATE) <= ? " +
                                          (startDate == null ? " " : " and TRUNC(EH.ISSUEDATE) >= ? ") +
                                          (excludeBudgetProtection ? "and DIPBP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID " : "") +
                                          "and nvl(EH.INVOICEHEADER_ID, 0) = 0 and EH.DISTRIBUTIONPOINT_LINK_ID = DIP.DISTRIBUTIONPOINT_ID " +
                                          "and EH.REASONCODE_ID = RC.REASONCODE_ID " +
					                      (isInvoicedPerActivity ? " and EH.PRODUCT_LINK_ID = PR.PRODUCT_ID and PR.PRODUCTGROUP_ID = PRG.PRODUCTGROUP_ID and " +
					                      " PRG.ACTIVITY_ID in "+ addMarksInSQLStatement(customerActivities.size()) : " ")+
                                          " order by EH.WEAREREMPLOYMENT_LINK_ID, EH.EMBLEMTYPE " +
                                          " for update of EH.EMBLEMHISTORY_ID ";
			 stmt = con.prepareStatement(sqlStatement);
			 // Placeholders are bound in the order they occur in the text: optional business unit,
			 // customer, endDate, optional startDate, then one per activity. For example, with a
			 // business unit, no startDate and two activities, the indexes are 1, 2, 3, 4 and 5.
			 int index = 1;
			 if (invoiceBU != null) {
				 stmt.setLong(index++, invoiceBU.getID());
			 }
			 stmt.setLong(index++, customer.getID());
			 stmt.setDate(index++, endDate);
			 if(startDate != null) {
				 stmt.setDate(index++, startDate);
			 }
			 if(isInvoicedPerActivity) {
				 Iterator activityIterator = customerActivities.iterator();
				 while(activityIterator.hasNext()) {
					 // Each element must be a CustomerActivities; its activity ID fills one of the
					 // placeholders from addMarksInSQLStatement.
					 stmt.setLong(index++,((CustomerActivities) activityIterator.next()).getActivity().getID());
				 }
			 }
			 rs = stmt.executeQuery();
			 result = new ArrayList(rs.getFetchSize());
			 while (rs.next()) {                         
				 EmblemHistory eh = new EmblemHistory(rs.getLong(1));
                 // The business units, distribution point, cost center, reason code and product
                 // are built without wasNull checks, so a NULL in any of them becomes an object
                 // with ID 0.
                 eh.setInvoicedBusinessUnit(new BusinessUnit(rs.getLong(15)));
                 eh.setDistributionPoint(new DistributionPoint(rs.getLong(2)));
				 eh.getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(3)));
                 eh.setStatus(rs.getInt(4));
				 long id = rs.getLong(5);
                 eh.setEmblemProduct(rs.wasNull() ? null : new EmblemProduct(id));
                 eh.setReasonCode(new ReasonCode(rs.getLong(6)));
				 // Only the exact value Y counts as true; N, NULL or any other value reads as
				 // false. The same rule applies to the protection flags below.
				 eh.getReasonCode().setAllowPrepCharges("Y".equals(rs.getString(7)));
                 eh.setQuantity(rs.getInt(8));
                 id = rs.getLong(9);
				 eh.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(id));
                 eh.setEmblemType(rs.getInt(10));
				 id = rs.getLong(11);
                 eh.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(id));
				 id = rs.getLong(12);
                 eh.setEmblemTemplateLine(rs.wasNull() ? null : new EmblemTemplateLine(id));
                 eh.setProduct(new Product(rs.getLong(13)));
                 eh.setIssueDate(rs.getDate(14));
                 eh.setBusinessUnit(new BusinessUnit(rs.getLong(16)));
   				 // apply/add Budget Protection criteria value to distribution point
                 int idx = 17;
                 // Columns 17 to 19 exist only in this mode. The two flags go on a new
                 // DistribPointBgProtection keyed by the line's distribution point ID.
                 if (excludeBudgetProtection) {
					 DistribPointBgProtection dipbp = new DistribPointBgProtection(eh.getDistributionPoint().getID());
					 dipbp.setGarmentSetup("Y".equals(rs.getString(idx++)));
					 dipbp.setGarmentEmblem("Y".equals(rs.getString(idx++)));
					 eh.getDistributionPoint().setDistributionPointBgProtection(dipbp);
                     // finishing method of the unique item
                     id = rs.getLong(idx++);
                     // The unique item is attached only to carry the finishing method; it gets no
                     // ID of its own, and without a finishing method no unique item is set.
                     if (!rs.wasNull()) {
                         UniqueItem ui = new UniqueItemNonPool();
                         ui.setFinishingMethod(new FinishingMethod(id));
                         eh.setUniqueItem(ui);
                     }
                 }
				 
				 result.add(eh);
			 }      
		} catch (Exception e){
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
	
	/**
	 * Stamps each given line with the invoice header and its currency plus the line's own charge,
	 * amount and status, using one UPDATE per line. Null or empty input returns before anything is
	 * prepared. invoiceHeader and its currency must be non-null, and the updated row count is not
	 * checked.
	 */
	public void setLinesToInvoiced(List issueLines,
								   InvoiceHeader invoiceHeader)throws ServerArchipelException{
		Connection con = Transaction.getConnection();	
		PreparedStatement stmt = null;
		// Taken once, so every line updated in this call gets the same timestamp.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		try{
			if(issueLines == null || issueLines.isEmpty()) {
				return;
			}
			String sqlStatement = "update EMBLEMHISTORY set INVOICEHEADER_ID = ?, CURRENCY_ID = ?," +
								  " EMBLEMCHARGE = ?, AMOUNT = ?, STATUS = ?," +
								  " SYSTEMUSER_ID = ?, TIMESTAMP = ? where EMBLEMHISTORY_ID = ? ";
		  
			stmt = con.prepareStatement(sqlStatement);
			Iterator it = issueLines.iterator();
			while(it.hasNext()) {
				int index = 1;
				EmblemHistory eh = (EmblemHistory) it.next();
				stmt.setLong(index++, invoiceHeader.getID());
				stmt.setLong(index++, invoiceHeader.getCurrency().getID());
				// The -999 marker from getCollection goes back to the database as NULL rather than
				// as a charge.
				if(eh.getEmblemCharge() == -999) {
					stmt.setNull(index++, Types.NUMERIC);
				} else {
					stmt.setDouble(index++, eh.getEmblemCharge());
				}
				stmt.setDouble(index++, eh.getAmount());
				stmt.setInt(index++, eh.getStatus());
				// The user comes from getSysUserID, not from the line.
				stmt.setLong(index++, getSysUserID());
				stmt.setTimestamp(index++, timestamp);
				stmt.setLong(index++, eh.getID());
				stmt.executeUpdate();
			}
		} catch (Exception e){
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * Reads view rows for one invoice or, when parentHeaderID is positive, for every invoice whose
	 * parent is that header, in the given language, and attaches header details to each row. Rows
	 * are ordered by header ID, so details are fetched once per run of equal IDs.
	 */
	public ArrayList getLinesStralforsExport_EmblemHistory(long invoiceHeaderID, long parentHeaderID, Language language) 
		throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();	
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList embList = new ArrayList();
		InvoiceHeader ih = null;
		
		try {
			
			// Placeholder 1 is either the parent ID or the invoice ID, decided by the same
			// parentHeaderID > 0 test used at bind time; placeholder 2 is the language.
			String sqlStatement = "select e.distributionpointnumber, e.distributionpointdesc, e.productcode, e.productdesc,\n " +
					"      e.sizecode, e.quantity, e.amount, e.emblemtemplatelinedesc, e.emblemtemplatecode, e.emblemtemplatedesc," +
					"\n       e.emblemspecification , e.departmentnumber, e.departmentdesc, e.wearernumber, e.wearername," +
					" e.invoiceheader_id,e.customernumber\n from v_emblemhistory e\nwhere \n" +
					(parentHeaderID > 0 ? 
					" e.invoiceheader_id in (select distinct h.invoiceheader_id from invoiceheader h where h.parentinvoiceheader_id = ?) \n " : 
						 " e.invoiceheader_id  = ? " )+
					"       and e.language_id = ?\n"+
					"order by e.invoiceheader_id";

			stmt = con.prepareStatement(sqlStatement);
			
			int idx = 1;

			if(parentHeaderID > 0) {
				stmt.setLong(idx++, parentHeaderID);
			} else {
				stmt.setLong(idx++, invoiceHeaderID);
			}
			stmt.setLong(idx++, language.getID());

			VEmblemHistory emb = null;
			// Starts at -1, so the first row triggers a lookup for any header ID other than -1.
			long prevInvoiceHeader_id = -1;
			rs = stmt.executeQuery();
			
			while(rs.next()) {
				
				idx = 1;
				
				emb = new VEmblemHistory();
				
				emb.setDistribPointNumber(rs.getInt(idx++));
				emb.setDistribPointDesc(rs.getString(idx++));
				emb.setProductCode(rs.getString(idx++));
				emb.setProductDesc(rs.getString(idx++));
				emb.setSizeCode(rs.getString(idx++));
				emb.setQuantity(rs.getInt(idx++));
				emb.setAmount(rs.getDouble(idx++));
				emb.setEmblemTemplateLineDesc(rs.getString(idx++));
				emb.setEmblemTemplateCode(rs.getString(idx++));
				emb.setEmblemTemplateDesc(rs.getString(idx++));
				emb.setEmblemSpecification(rs.getInt(idx++));
				emb.setDepartmentNumber(rs.getLong(idx++));
				emb.setDepartmentDesc(rs.getString(idx++));
				emb.setWearerNumber(rs.getLong(idx++));
				emb.setWearerName(rs.getString(idx++));
				
				long invoiceHeader_id = rs.getLong(idx++);
				
				// Consecutive rows with the same header share one details object. For example,
				// header IDs 5, 5, 7 cause two lookups, and the first two rows get the same
				// instance.
				if(prevInvoiceHeader_id != invoiceHeader_id) {
					ih = pdInvoiceHeader.getInvoiceHeaderInfoForStralfors(invoiceHeader_id, language);
				}
				
				emb.setInvoiceHeader(ih);
				
				prevInvoiceHeader_id = invoiceHeader_id;
				
				emb.setCustomerNumber(rs.getLong(idx++));
				
				embList.add(emb);
			}      
		} catch (Exception e){
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		// With no matching rows the list comes back empty rather than null.
		return embList;
	}

	/**
	 * Assigns the invoice header to every uninvoiced emblem line of the given garment sales
	 * histories in one UPDATE; lines that already have a header keep it. Null or empty input
	 * returns without touching the database.
	 */
	public void setLinesToInvoicedForSalesOrder(List<DTOGarmentSalesHistory> arGarmentSalesHistories, InvoiceHeader invoiceHeader)
												throws ServerArchipelException{
		Connection con = Transaction.getConnection();	
		PreparedStatement stmt = null;
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		try{
			if(arGarmentSalesHistories == null || arGarmentSalesHistories.isEmpty()) {
				return;
			}
			
			String sqlIn = "";
			if (!arGarmentSalesHistories.isEmpty()){
				// The helper builds a condition on EH.GARMENTSALESHISTORY_ID with one placeholder
				// per history, which the loop below binds in list order.
				sqlIn = sqlIn+" AND "+prepareConditionsForSqlInSplitted("EH.GARMENTSALESHISTORY_ID",arGarmentSalesHistories.size());
			}
			
			String sqlStatement = "UPDATE EMBLEMHISTORY EH \n" +
								  "                      SET EH.INVOICEHEADER_ID = ?,\n" +
								  "                          EH.SYSTEMUSER_ID = ?," +
								  "                           EH.TIMESTAMP = ? " + 
								  " WHERE EH.INVOICEHEADER_ID IS NULL \n" + sqlIn;
		  
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, invoiceHeader.getID());
			stmt.setLong(index++, getSysUserID());
			stmt.setTimestamp(index++, timestamp);
			
			// History IDs take indexes from 4 onward, after header, user and timestamp. For
			// example, three histories use placeholders 4, 5 and 6.
			for (int i = 0; i < arGarmentSalesHistories.size(); i++){
				stmt.setLong(index++, arGarmentSalesHistories.get(i).getID());
			}
			
			stmt.executeUpdate();
		} catch (Exception e){
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * returns true if "Budget Protection" module is available
	 * @return  boolean true if "Budget Protection" module is available, false otherwise
	 */
	private boolean hasBudgetProtection(){     
    	   return AppServer.getInstance().hasModule(ABSModules.BUDGETPROTECTION); 
	}

	/**
	 * Works like getCollection, but the final SQL comes from
	 * persistenceDelegateHelper.prepareDynamicSql, which gets the FROM and WHERE text, the fixed
	 * select list and the key column. With a count selection, it returns a one-element list
	 * holding the count as a Long.
	 */
	@Override
	public List dynamicGetCollection(SelectionCriteria sc)
			throws ServerArchipelException {

		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList result = null;
		try {
			String sqlStatement = " from emblemhistory eh   "
					+ "    left outer join           "
					+ "     (uniqueitem_link uil   "
					+ "                             left outer join uniqueitem ui on uil.uniqueitem_id = ui.uniqueitem_id   "
					+ "                             left outer join raggeditem ri on uil.raggeditem_id = ri.raggeditem_id )   "
					+ "             on eh.uniqueitem_link_id = uil.uniqueitem_link_id   "
					+ "     left outer join invoiceheader on eh.invoiceheader_id = invoiceheader.invoiceheader_id    "
					+ "     left outer join weareremployment_link wearer on eh.weareremployment_link_id = wearer.weareremployment_link_id "
					+ "    left outer join businessunit bu on eh.invoicebusinessunit_id = bu.businessunit_id"
					+ "    left outer join emblemtemplateline etl on eh.emblemtemplateline_id = etl.emblemtemplateline_id "
					+ "  , customer_link cust, product_link prod" + "			, reasoncode rc"
					+ "  where eh.product_link_id = prod.product_link_id and "
					+ "    eh.customer_link_id = cust.customer_link_id "
					+ " 		and eh.reasoncode_id=rc.reasoncode_id ";

			// Uses the same columns and order as getCollection's select list, with aliases such as
			// ehprimaryid and riprimaryid giving the two primaryid columns distinct names. The
			// position reads below depend on these columns coming first and in this order in the
			// executed statement.
			String fixedColumns = " eh.emblemhistory_id , eh.issuehistory_id , eh.businessunit_id , eh.uniqueitem_link_id, eh.issuedate , eh.emblemproduct_id , eh.emblemtype , eh.EmblemTemplateLine_id, eh.quantity , eh.year , eh.week , eh.day , eh.customer_link_id , eh.status, eh.weareremployment_link_id , eh.distributionpoint_link_id , eh.invoiceheader_id, eh.product_link_id , eh.workstationcode , eh.reasoncode_id , eh.emblemcharge, eh.currency_id , eh.systemuser_id , eh.timestamp ,ui.poolitem, ui.uniqueitem_id, eh.primaryid ehprimaryid"
					+ ", ri.raggeditem_id, ri.primaryid riprimaryid"
					+ ",cust.customer_id, cust.customernumber, cust.name "
					+ ", wearer.weareremployment_id, wearer.wearernumber, wearer.wearername"
					+ ", prod.code prodcode, prod.product_id,  "
					+ getCFsDescriptionSubSelect("EH.REASONCODE_ID", "REASONCODE",
							String.valueOf(getSession().getCurrentLanguage().getID()))
					+ " rcdesc, eh.invoicebusinessunit_id, "
					+ getCFsDescriptionSubSelect("PROD.PRODUCT_LINK_ID", "PRODUCT_LINK",
							String.valueOf(getSession().getCurrentLanguage().getID()))
					+ " proddesc, bu.code,bu.description budescr, etl.description etldesc, (select prde.code from product prde where prde.product_id = eh.emblemproduct_id) emblcode,  "
					+ getCFsDescriptionSubSelect("EH.EMBLEMPRODUCT_ID", "PRODUCT",
							String.valueOf(getSession().getCurrentLanguage().getID()))
					+ " , wearer.distributionpoint_link_id we_distr_id, rc.code rccode";

			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}

			// The criteria text was appended above, so it is already inside the statement text
			// handed to the helper along with the key column and this delegate.
			String sqlToExecute = persistenceDelegateHelper.prepareDynamicSql(sc, sqlStatement, fixedColumns,
					"eh.emblemhistory_id" , this);

			stmt = con.prepareStatement(sqlToExecute);

			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			doBindRowLoadVariables(stmt, sc);

			rs = stmt.executeQuery();
			result = new ArrayList(rs.getFetchSize());
			// For a count selection only the first column of the first row is returned. If that
			// query yields no row, the loop below finds none either and the list comes back empty.
			if (isCountSelect(sc)){
				if (rs.next()) {
					result.add(rs.getLong(1));
					return result;
				}
			}
			Customer cust = null;
			WearerEmployment wel;
			long value;
			int pool;
			while (rs.next()) {

				long id = rs.getLong(1);
				EmblemHistory emblemhistory = new EmblemHistory(id);
				long issueHistoryId = rs.getLong(2);
				if (rs.wasNull()) {
					emblemhistory.setIssueHistory(null);
				} else {
					emblemhistory.setIssueHistory(new IssueHistory(issueHistoryId));
				}
				long businessUnitId = rs.getLong(3);
				if (rs.wasNull()) {
					emblemhistory.setBusinessUnit(null);
				} else {
					emblemhistory.setBusinessUnit(new BusinessUnit(businessUnitId));
				}
				emblemhistory.setIssueDate(rs.getDate(5));
				long emblemProductId = rs.getLong(6);
				if (rs.wasNull()) {
					emblemhistory.setEmblemProduct(null);
				} else {
					emblemhistory.setEmblemProduct(new EmblemProduct(emblemProductId));
				}
				emblemhistory.setEmblemType(rs.getInt(7));
				long emblemTemplateLineId = rs.getLong(8);
				if (rs.wasNull()) {
					emblemhistory.setEmblemTemplateLine(null);
				} else {
					emblemhistory.setEmblemTemplateLine(new EmblemTemplateLine(emblemTemplateLineId));
				}
				emblemhistory.setQuantity(rs.getLong(9));
				emblemhistory.setYear(rs.getInt(10));
				emblemhistory.setWeek(rs.getInt(11));
				emblemhistory.setDay(rs.getInt(12));
				emblemhistory.setStatus(rs.getInt(14));

				long distributionPointId = rs.getLong(16);
				if (rs.wasNull()) {
					emblemhistory.setDistributionPoint(null);
				} else {
					emblemhistory.setDistributionPoint(new DistributionPoint(distributionPointId));
				}

				long invoiceHeaderId = rs.getLong(17);
				if (rs.wasNull()) {
					invoiceHeaderId = 0;
				}
				emblemhistory.setInvoiceHeaderID(invoiceHeaderId);
				emblemhistory.setWorkstationCode(rs.getString(19));
				long reasonCodeId = rs.getLong(20);
				if (rs.wasNull()) {
					emblemhistory.setReasonCode(null);
				} else {
					emblemhistory.setReasonCode(new ReasonCode(reasonCodeId));

				}
				// As in getCollection, the inner join on reasoncode guarantees a reason code
				// object here; column 38 holds its description.
				emblemhistory.getReasonCode().setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(38));

				emblemhistory.setEmblemCharge(rs.getDouble(21));
				if (rs.wasNull()) {
					emblemhistory.setEmblemCharge(-999);
				}
				long currencyId = rs.getLong(22);
				if (rs.wasNull()) {
					emblemhistory.setCurrency(null);
				} else {
					emblemhistory.setCurrency(new Currency(currencyId));
				}
				emblemhistory.setSystemUserID(rs.getLong(23));
				emblemhistory.setTimestamp(rs.getTimestamp(24));

				value = rs.getLong(30);
				if (!rs.wasNull()) {
					cust = new Customer(value);
					cust.setNumber(rs.getLong(31));
					cust.setName(rs.getString(32));
					emblemhistory.setCustomer(cust);
				} else {
					emblemhistory.setCustomer(null);
				}
				value = rs.getLong(33);
				if (!rs.wasNull()) {
					wel = new WearerEmployment(value);
					wel.setWearer(new Wearer());
					wel.getWearer().setFullName(rs.getString(35));
					wel.getWearer().setWearerNumber(rs.getLong(34));
					emblemhistory.setWearerEmployment(wel);
				} else {
					emblemhistory.setWearerEmployment(null);
				}
				// Pool flag 1 gives a pool item; the ragged item read next at 28 then overrides
				// it, the same rule as in getCollection.
				value = rs.getLong(26);
				if (!rs.wasNull()) {
					pool = rs.getInt(25);
					if (pool == 1) {
						emblemhistory.setUniqueItem(new UniqueItemPool(value));
					} else {
						emblemhistory.setUniqueItem(new UniqueItemNonPool(value));
					}

				}
				emblemhistory.setPrimaryID(rs.getString(27));
				value = rs.getLong(28);
				if (!rs.wasNull()) {
					emblemhistory.setUniqueItem(new UniqueItemNonPool(value));
				}
				value = rs.getLong(37);
				if (!rs.wasNull()) {
					Product prod = new Product(value);
					prod.setCode(rs.getString(36));
					String prodDesc = rs.getString(40);

					if (!rs.wasNull()) {
						prod.setAllDescriptions(getSession().getCurrentLanguage(), prodDesc);
					}
					emblemhistory.setProduct(prod);
				} else {
					emblemhistory.setProduct(null);
				}
				value = rs.getLong(39);
				if (rs.wasNull()) {
					emblemhistory.setInvoicedBusinessUnit(null);
				} else {
					emblemhistory.setInvoicedBusinessUnit(new BusinessUnit(value));
					emblemhistory.getInvoicedBusinessUnit().setCode(rs.getString(41));
					emblemhistory.getInvoicedBusinessUnit().setDescription(rs.getString(42));
				}

				if (emblemhistory.getEmblemTemplateLine() != null) {
					emblemhistory.getEmblemTemplateLine().setDescription(rs.getString(43));
				}
				if (emblemhistory.getEmblemProduct() != null) {
					emblemhistory.setEmblemProductCode(rs.getString(44));
					emblemhistory.setEmblemProductDescription(rs.getString(45));
				}
				// Same cost center key fallback as getCollection: the wearer's point, then the
				// line's point, then -1.
				long distPointLinkID = rs.getLong(46);
				if (rs.wasNull()) {
					if (emblemhistory.getDistributionPoint() == null)
						distPointLinkID = -1;
					else
						distPointLinkID = emblemhistory.getDistributionPoint().getID();
				}

				// One lookup per row, keyed by that point and the customer link ID from column 13;
				// index 0 is the code and index 1 the description.
				ArrayList costCenters = pdCostCenter.getHistoryCostCenter(distPointLinkID, rs.getLong(13));
				if (!costCenters.isEmpty()) {
					emblemhistory.setCostCenterCode((String) costCenters.get(0));
					emblemhistory.setCostCenterDesc((String) costCenters.get(1));
				}
				if (emblemhistory.getReasonCode() == null) {
					emblemhistory.setReasonCode(new ReasonCode(-1));
				}
				// The reason code from column 47 is set after the -1 fallback, so every returned
				// line has a code object.
				emblemhistory.getReasonCode().setCode(rs.getString(47));
				result.add(emblemhistory);

			}
		} catch (Exception e) {

			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return result;
	}
}
