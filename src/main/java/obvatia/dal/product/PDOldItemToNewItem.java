/*
 * Persists OLDITEMTONEWITEM rows, each of which pairs an old product, size definition and
 * finishing method with new ones, and runs the database side of converting data from the old keys
 * to the new keys. Single rows go through the CREATE, STORE, LOAD and REMOVE strings set in the
 * constructor, with createOrStore and loadInfo binding and reading them by position, while
 * getCollection and getOldItems read lists. The conversion methods add the product-group,
 * customer-activity and business-unit rows that the new products need, report rows whose new key
 * already exists, and rewrite key columns table by table. convertForSelectedTable depends on state
 * that other calls leave behind: for four tables it only touches lines that fillAuxiliaryStatus
 * flagged with auxiliarystatus 1, and for six tables its duplicate filter is bound from the
 * SelectionCriteria that doExtraCheckForSelectedTable fills, so both need to run first.
 */
package obvatia.dal.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.OldItemToNewItem;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeType;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.product.DTOOldNewProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The statements assigned to CREATE, STORE, LOAD and REMOVE in the constructor are fields not
 * declared in this class; create, store and loadInfo receive statements that are already prepared
 * and only bind and read them.
 */
@Repository
public final class PDOldItemToNewItem extends PersistenceDelegate<OldItemToNewItem> implements IPDOldItemToNewItem {
	
	/**
	 * The table type decides which key columns prepareUpdateTable rewrites and how many values
	 * convertForSelectedTable binds: types 1 and 3 move product, size and finishing method (8
	 * binds), types 2 and 4 move product and size (6), and types 5 and 6 move product alone (4).
	 * Types 3, 4 and 6 use the product_link_id and sizedefinition_link_id columns instead of
	 * product_id and sizedefinition_id.
	 */
	private static final int TYPE_PRODUCT_SIZE_FINISHINGMETHOD = 1;
	private static final int TYPE_PRODUCT_SIZE = 2;
	private static final int TYPE_PRODUCTLINK_SIZELINK_FINISHINGMETHOD = 3;
	private static final int TYPE_PRODUCTLINK_SIZELINK = 4;
	private static final int TYPE_PRODUCT = 5;
	private static final int TYPE_PRODUCTLINK = 6;
	
	/**
	 * Constructor
	 */
	public PDOldItemToNewItem() {
		// This column order fixes the bind order in createOrStore: the new id comes first, then
		// the six key ids, conversiondate, status, the markedasinactive flag, the user and the
		// timestamp, twelve parameters in all.
		CREATE = "insert into OLDITEMTONEWITEM (olditemtonewitem_id, oldproduct_id, oldsizedefinition_id, oldfinishingmethod_id, newproduct_id, newsizedefinition_id " +
				 "	, newfinishingmethod_id, conversiondate, status, markedasinactive, systemuser_id, timestamp) " + 
				 "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// The columns are those of CREATE without the id, which moves into the where clause as the
		// twelfth parameter, so createOrStore binds it last on an update.
		STORE = "update OLDITEMTONEWITEM set oldproduct_id = ?, oldsizedefinition_id = ?, oldfinishingmethod_id = ?, newproduct_id = ?,  " +
				 "	newsizedefinition_id = ?, newfinishingmethod_id = ?, conversiondate = ?, status = ?, markedasinactive = ?, systemuser_id = ?, timestamp = ?  " +
				 " where olditemtonewitem_id = ?";
		// Old product b and old size c are inner-joined, so a row is found only when both exist;
		// the finishing methods and every new reference are outer-joined and can come back null.
		// The six description sub-selects take the current language at positions 1 to 6, so the
		// item id is parameter 7, which is how loadInfo binds it. loadInfo reads columns by
		// position: 2-6 old product, 7-9 old size, 10-12 old finishing method, 13-17 new product,
		// 18-20 new size, 21-23 new finishing method, 24-25 size types, 26-32 the remaining
		// fields.
		LOAD = "select a.olditemtonewitem_id, a.oldproduct_id, b.code, " + getCFsDescriptionSubSelect("A.OLDPRODUCT_ID", "PRODUCT") + ", b.model, b.active, " +
			   "a.oldsizedefinition_id, c.code, " + getCFsDescriptionSubSelect("A.OLDSIZEDEFINITION_ID", "SIZEDEFINITION") + ", a.oldfinishingmethod_id, d.code, " +
			   getCFsDescriptionSubSelect("A.OLDFINISHINGMETHOD_ID", "FINISHINGMETHOD") + ", a.newproduct_id, e.code, " + getCFsDescriptionSubSelect("A.NEWPRODUCT_ID", "PRODUCT") + ", e.model, e.active, " +
			   "a.newsizedefinition_id, f.code, " + getCFsDescriptionSubSelect("A.NEWSIZEDEFINITION_ID", "SIZEDEFINITION") + ", a.newfinishingmethod_id, g.code, " +
			   getCFsDescriptionSubSelect("A.NEWFINISHINGMETHOD_ID", "FINISHINGMETHOD") + ", b.sizetype_id, e.sizetype_id, CONVERSIONDATE, STATUS, a.SYSTEMUSER_ID, " +
			   "a.TIMESTAMP, b.typeofmerchandise, e.typeofmerchandise, a.markedasinactive " +
			   "from olditemtonewitem a left outer join finishingmethod d on a.oldfinishingmethod_id = d.finishingmethod_id " +
			   "left outer join product e on a.newproduct_id = e.product_id " +
			   "left outer join sizedefinition f on a.newsizedefinition_id = f.sizedefinition_id " +
			   "left outer join finishingmethod g on a.newfinishingmethod_id = g.finishingmethod_id, " +
			   " product b, sizedefinition c " +
			   " where a.oldproduct_id = b.product_id and " +
               "       a.oldsizedefinition_id = c.sizedefinition_id and " +
               "       a.olditemtonewitem_id = ? ";
		REMOVE = "delete from OLDITEMTONEWITEM where olditemtonewitem_id = ?";
	}

	/**
	 * Load a list of OldItemToNewItem objects
	 * 
	 */
	public ArrayList<OldItemToNewItem> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Builds the list query on the same joins as LOAD, appends the criteria from getSQLWhere
		// and maps each row to an OldItemToNewItem. The referenced objects carry only their id,
		// code and one description in the session language, and products also get the model,
		// active and merchandise-type fields.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<OldItemToNewItem> al = null;
		Language crtLanguage = getSession().getCurrentLanguage();

		try {
			// Column positions: 1-5 item fields, 6-9 old product, 10-12 old size, 13-15 old
			// finishing method, 16-19 new product, 20-22 new size, 23-25 new finishing method,
			// 26-30 flags and merchandise types. The reads in the loop below depend on this exact
			// order. Only items with a matching old product and old size survive the inner joins.
			String sqlStatement = "select a.olditemtonewitem_id, a.conversiondate, a.status, a.systemuser_id, a.timestamp, a.oldproduct_id, b.model, b.code, " + 
					 			  getCFsDescriptionSubSelect("A.OLDPRODUCT_ID", "PRODUCT") + ", a.oldsizedefinition_id, c.code, " +
					 			  getCFsDescriptionSubSelect("A.OLDSIZEDEFINITION_ID", "SIZEDEFINITION") + ", a.oldfinishingmethod_id, d.code, " +
					 			  getCFsDescriptionSubSelect("A.OLDFINISHINGMETHOD_ID", "FINISHINGMETHOD") +  ", a.newproduct_id, e.model, e.code, " + getCFsDescriptionSubSelect("A.NEWPRODUCT_ID", "PRODUCT") +
						 		  ", a.newsizedefinition_id, f.code, " + getCFsDescriptionSubSelect("A.NEWSIZEDEFINITION_ID", "SIZEDEFINITION") +
						 		  ", a.newfinishingmethod_id, g.code, " + getCFsDescriptionSubSelect("A.NEWFINISHINGMETHOD_ID", "FINISHINGMETHOD") +
						 		  ", b.active, b.typeofmerchandise, e.active, e.typeofmerchandise, a.markedasinactive " +
						 		  "from olditemtonewitem a left outer join finishingmethod d on a.oldfinishingmethod_id = d.finishingmethod_id " +
						 		  "left outer join product e on a.newproduct_id = e.product_id " +
						 		  "left outer join sizedefinition f on a.newsizedefinition_id = f.sizedefinition_id " +
						 		  "left outer join finishingmethod g on a.newfinishingmethod_id = g.finishingmethod_id, " +
						 		  " product b, sizedefinition c " +
						 		  " where a.oldproduct_id = b.product_id  and a.oldsizedefinition_id = c.sizedefinition_id  ";

			String sqlWhere = getSQLWhere(sc);
			// A null fragment from getSQLWhere means no criteria, and then the criteria binds
			// after the language ids are skipped as well.
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);

			sqlStatement = sqlStatement.concat("order by b.code ");
			stmt = con.prepareStatement(sqlStatement);
			// Each of the six description sub-selects takes the current language id, at positions
			// 1 to 6, so the variables bound from sc start at 7.
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			stmt.setLong(2, getSession().getCurrentLanguage().getID());
			stmt.setLong(3, getSession().getCurrentLanguage().getID());
			stmt.setLong(4, getSession().getCurrentLanguage().getID());
			stmt.setLong(5, getSession().getCurrentLanguage().getID());
			stmt.setLong(6, getSession().getCurrentLanguage().getID());

			if (sqlWhere != null)
				doBindVariables(7, stmt, sc);

			rs = stmt.executeQuery();
			// getFetchSize is only the driver's fetch hint and serves here as an initial capacity;
			// the list still grows to hold every row.
			al = new ArrayList<OldItemToNewItem>(rs.getFetchSize());

			// loop through the result set
			while (rs.next()) {
				// id is reused below for the three new-reference id columns, and each of those
				// reads is followed by a wasNull check.
				long id = rs.getLong(1);
				OldItemToNewItem olditemtonewitem = new OldItemToNewItem(id);
				olditemtonewitem.setConversionDate(rs.getTimestamp(2));
				olditemtonewitem.setStatus(rs.getInt(3));
				olditemtonewitem.setSystemUserID(rs.getLong(4));
				olditemtonewitem.setTimestamp(rs.getTimestamp(5));

				// old product
				Product oldProduct = new Product(rs.getLong(6));
				// Y/N flags are read the same way throughout: any value other than "Y", null
				// included, becomes false.
				oldProduct.setModel("Y".equals(rs.getString(7)));
				oldProduct.setCode(rs.getString(8));
				// Each referenced object gets a single description in crtLanguage, the language
				// read once before the loop, holding the text from its sub-select.
				oldProduct.addDescription(new DescriptionObject('X', crtLanguage, rs.getString(9)));
				olditemtonewitem.setOldProduct(oldProduct);		

				// old size definition
				SizeDefinition oldSizeDefinition = new SizeDefinition(rs.getLong(10));
				oldSizeDefinition.setCode(rs.getString(11));
				oldSizeDefinition.addDescription(new DescriptionObject('X', crtLanguage, rs.getString(12)));
				olditemtonewitem.setOldSizeDefinition(oldSizeDefinition);				

				// old finishing method
				FinishingMethod oldFinishingMethod = new FinishingMethod(rs.getLong(13));
				oldFinishingMethod.setCode(rs.getString(14));
				oldFinishingMethod.addDescription(new DescriptionObject('X', crtLanguage, rs.getString(15)));
				olditemtonewitem.setOldFinishingMethod(oldFinishingMethod);

				// new product
				id = rs.getLong(16);
				// wasNull reports on the getLong just made. A null new product id leaves the new
				// product null, and the model, code and description columns that follow are read
				// but not used.
				if (rs.wasNull()) {
					olditemtonewitem.setNewProduct(null);
					rs.getString(17);
					rs.getString(18);
					rs.getString(19);
				} 	
				else {
					Product newProduct = new Product(id);
					newProduct.setModel("Y".equals(rs.getString(17)));
					newProduct.setCode(rs.getString(18));
					newProduct.addDescription(new DescriptionObject('X', crtLanguage, rs.getString(19)));
					olditemtonewitem.setNewProduct(newProduct);		
				}

				// new size definition
				id  = rs.getLong(20);
				if (rs.wasNull()) {
					olditemtonewitem.setNewSizeDefinition(null);
					rs.getString(21);
					rs.getString(22);
				} 	
				else {
					SizeDefinition newSizeDefinition = new SizeDefinition(id);
					newSizeDefinition.setCode(rs.getString(21));
					newSizeDefinition.addDescription(new DescriptionObject('X', crtLanguage, rs.getString(22)));
					olditemtonewitem.setNewSizeDefinition(newSizeDefinition);				
				}

				// new finishing method
				id = rs.getLong(23);
				if (rs.wasNull()) {
					olditemtonewitem.setNewFinishingMethod(null);
					rs.getString(24);
					rs.getString(25);
				} 	
				else {
					FinishingMethod newFinishingMethod = new FinishingMethod(id);
					newFinishingMethod.setCode(rs.getString(24));
					newFinishingMethod.addDescription(new DescriptionObject('X', crtLanguage, rs.getString(25)));
					olditemtonewitem.setNewFinishingMethod(newFinishingMethod);	
				}				
				// These columns come after all the reference columns, so the old product gets its
				// active flag and merchandise type only now, and the new product gets them only
				// when it was built above.
				oldProduct.setActive("Y".equals(rs.getString(26)));
				oldProduct.setTypeOfMerchandise(rs.getInt(27));
				
				if (olditemtonewitem.getNewProduct() != null) {
					olditemtonewitem.getNewProduct().setActive("Y".equals(rs.getString(28)));
					olditemtonewitem.getNewProduct().setTypeOfMerchandise(rs.getInt(29));
				}
				olditemtonewitem.setMarkedAsInactive("Y".equals(rs.getString(30)));
				
				al.add(olditemtonewitem);
			}
		}
		catch (SQLException e) {
			// If handle returns instead of throwing, the method returns the list built so far, or
			// null when the failure happened before the query ran.
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Counts the items in status 1, the same status that getOldItems selects; updateStatus sets an
	 * item to 3, which removes it from this count. count(*) yields one row, so the no-row branch
	 * is only a guard, and the return after the catch is reached only when
	 * ExceptionHandlerServer.handle returns normally.
	 */
	public int getNrItemsWithStatusOne() throws ServerArchipelException { 
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select count(*) from olditemtonewitem x where status = 1";

			stmt = con.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();

			if (!rs.next()) 
				return 0;
			return rs.getInt(1);
		}
		catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	public ArrayList<ArrayList<Object>> getConvertProductTableList() throws ServerArchipelException {
		// Lists the tables that a conversion can touch, sorted by name. Each entry is a
		// three-element list holding the name in upper case, the table type and a Long that starts
		// at 0 and is never changed by this method.
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rsTable = null;
        ArrayList<ArrayList<Object>> tableList = new ArrayList<ArrayList<Object>>(); 
        
        try {
        	String sqlStatement = "select tablename, tabletype from convertproducttablelist order by tablename";
            stmt = con.prepareStatement(sqlStatement);

            rsTable = stmt.executeQuery();
            while (rsTable.next()) {
            	ArrayList<Object> elem = new ArrayList<Object>(3);
            	// Upper-casing lets the names match the upper-case literals compared in
            	// prepareSqlAdditional, doAdditionalBind, prepareAdditionalUpdate and
            	// doExtraCheckForSelectedTable; a null tablename would throw NullPointerException
            	// here.
            	elem.add(rsTable.getString(1).toUpperCase());
            	elem.add(rsTable.getInt(2));
            	elem.add(0L);
            	tableList.add(elem);
            }
        }
        catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rsTable, stmt);
        }
        return tableList;
	}

	public ArrayList<DTOOldNewProduct> getOldItems() throws ServerArchipelException {
		// Returns the pending items (status 1) as flat DTOs of ids and codes. All six references
		// are inner-joined here, so, unlike in getCollection, an item with any null or dangling
		// old or new id is left out of this list.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DTOOldNewProduct> listItems = new ArrayList<DTOOldNewProduct>();
		
		try {
			String sqlStatement = "select x.oldproduct_id, x.oldsizedefinition_id, x.oldfinishingmethod_id, " +
                                  "				x.newproduct_id, x.newsizedefinition_id, x.newfinishingmethod_id, " +
                                  "				op.code, os.code, ofm.code, np.code, ns.code, nfm.code,       " + 
                                  " x.olditemtonewitem_id, markedasinactive from olditemtonewitem x, product op, product np, " + 
                                  " 			sizedefinition os, sizedefinition ns, finishingmethod ofm, finishingmethod nfm where status = 1 and " + 
					              "			x.oldproduct_id = op.product_id and x.newproduct_id = np.product_id and " +
                                  "			x.oldsizedefinition_id = os.sizedefinition_id and x.newsizedefinition_id = ns.sizedefinition_id and " +
					              "			x.oldfinishingmethod_id = ofm.finishingmethod_id and x.newfinishingmethod_id = nfm.finishingmethod_id";
			stmt = con.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();

			while(rs.next()) {
				// idx walks the select list from left to right, so the setter order must match the
				// column order exactly: six ids, six codes, then the item id and the inactive
				// flag.
				int idx = 1;
				DTOOldNewProduct item = new DTOOldNewProduct();
				item.setOldProdId(rs.getLong(idx++));
				item.setOldSizeId(rs.getLong(idx++));
				item.setOldFmId(rs.getLong(idx++));
				item.setNewProdId(rs.getLong(idx++));
				item.setNewSizeId(rs.getLong(idx++));
				item.setNewFmId(rs.getLong(idx++));
				item.setOldProdCode(rs.getString(idx++));
				item.setOldSizeCode(rs.getString(idx++));
				item.setOldFmCode(rs.getString(idx++));
				item.setNewProdCode(rs.getString(idx++));
				item.setNewSizeCode(rs.getString(idx++));
				item.setNewFmCode(rs.getString(idx++));
				item.setID(rs.getLong(idx++));
				item.setMarkedAsInactive("Y".equals(rs.getString(idx++)));

				listItems.add(item);	
			}
		}
		catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return listItems;
	}

	public void createMissingBusinessUnitActivities() throws ServerArchipelException {
		// Adds the business-unit and activity links that the new products' activities need. The
		// statement covers every item, whatever its status, because neither branch filters on
		// status or product.
		Connection con = Transaction.getConnection();
		PreparedStatement stmtInsertBUA = null;
		ResultSet rs = null;
		try {
			// For each item whose old and new product groups belong to different activities, every
			// business unit that processes (first branch) or invoices (second branch) a customer
			// activity on the old activity, and already has a businessunitactivities row for it
			// through buas, gets a row for the new activity. That row copies
			// buas.invoicedbybusinessunit_id, and not exists skips any unit that already has the
			// new activity.
			String sqlStatement = "insert into businessunitactivities(businessunit_id, activity_id, invoicedbybusinessunit_id, systemuser_id, timestamp) " +
       		 	                  "select distinct cas.processbusinessunit_id, pgd.activity_id, buas.invoicedbybusinessunit_id, ?, ? "+
       		 	                  "	from olditemtonewitem a, product s, product d, productgroup pgs, productgroup pgd, " +
       		 	                  " 		 businessunitactivities buas, customeractivities cas " +
       		 	                  "	where a.oldproduct_id = s.product_id and " +
       		 	                  "			a.newproduct_id = d.product_id and " +
       		 	                  "			s.productgroup_id = pgs.productgroup_id and " + 
       		 	                  "			d.productgroup_id = pgd.productgroup_id and " +
       		 	                  "			pgs.activity_id = cas.activity_id and " +
       		 	                  "			pgs.activity_id = buas.activity_id and " +
       		 	                  "			buas.businessunit_id = cas.processbusinessunit_id and " +
       		 	                  "			pgs.activity_id != pgd.activity_id and " +
       		 	                  "			not exists (select buad.businessunit_id from businessunitactivities buad " +
       		 	                  "								where buad.activity_id = pgd.activity_id and  " +
       		 	                  " 									buad.businessunit_id = cas.processbusinessunit_id) " +
       		 	                  " union select distinct cas.invoicebusinessunit_id, pgd.activity_id, buas.invoicedbybusinessunit_id, ?, ? "+
                                  "	from olditemtonewitem a, product s, product d, productgroup pgs, productgroup pgd, " +
       		 	                  " 		 businessunitactivities buas, customeractivities cas " +
       		 	                  "	where a.oldproduct_id = s.product_id and " +
       		 	                  "			a.newproduct_id = d.product_id and " +
       		 	                  "			s.productgroup_id = pgs.productgroup_id and " + 
       		 	                  "			d.productgroup_id = pgd.productgroup_id and " +
       		 	                  "			pgs.activity_id = cas.activity_id and " +
       		 	                  "			pgs.activity_id = buas.activity_id and " +
       		 	                  "			buas.businessunit_id = cas.invoicebusinessunit_id and " +
       		 	                  "			pgs.activity_id != pgd.activity_id and " +
       		 	                  "			not exists (select buad.businessunit_id from businessunitactivities buad " +
       		 	                  "								where buad.activity_id = pgd.activity_id and " +
       		 	                  "										buad.businessunit_id = cas.invoicebusinessunit_id)";                                  
                                  
       		stmtInsertBUA = con.prepareStatement(sqlStatement);
			// Two parameters per branch, user then timestamp. Both branches get the same
			// timestamp, so the union can drop rows the two branches share.
			Timestamp now = new Timestamp(System.currentTimeMillis());
			stmtInsertBUA.setLong(1, getSysUserID());
			stmtInsertBUA.setTimestamp(2, now);
			stmtInsertBUA.setLong(3, getSysUserID());
			stmtInsertBUA.setTimestamp(4, now);
			stmtInsertBUA.executeUpdate();
		}
		catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmtInsertBUA);
		}		
	}

	public void inactivateProduct(long prodID) throws ServerArchipelException {
		// Marks one product inactive and stamps the current system user and time. An id that
		// matches no product updates nothing and raises no error.
		Connection con = Transaction.getConnection();
		PreparedStatement stmtUpdProduct = null;
		ResultSet rs = null;

		try {
			String sqlStatement = "update product set active = 'N', systemuser_id = ?, timestamp = ? where product_id = ?";	
			stmtUpdProduct = con.prepareStatement(sqlStatement);
			stmtUpdProduct.setLong(1, getSysUserID());
			stmtUpdProduct.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			stmtUpdProduct.setLong(3, prodID);
			
			stmtUpdProduct.executeUpdate();
		}
		catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmtUpdProduct);
		}		
	}

	public void insertProductGroup(long prodID) throws ServerArchipelException {
		// For the items whose old product is prodID and whose new product is in a different
		// product group, copies each customer's productgrouppercustomer row for the old group to
		// the new group. The copy keeps the invoice grouping code and takes the active flag of the
		// new group itself.
		Connection con = Transaction.getConnection();
		PreparedStatement stmtInsertPG = null;
		ResultSet rs = null;
		try {
			// distinct collapses repeats: if one old product maps through three items, for example
			// three sizes, to new products of the same group, each customer still gets one row.
			// not exists skips customers already linked to the new group, so a second call inserts
			// no duplicates.
			String sqlStatement = "insert into productgrouppercustomer " + 
				                  "   (productgroup_id, customer_id, invoicegroupingcode, active, systemuser_id, timestamp) " + 
				                  "select distinct d.productgroup_id, pgcs.customer_id, pgcs.invoicegroupingcode, pgd.active, ?, ? " +
		 	                      "	from olditemtonewitem a, product s, product d, productgrouppercustomer pgcs, productgroup pgd " +
		 	                      "	where a.oldproduct_id = ? and " + 
		 	                      "			a.oldproduct_id = s.product_id and " +
		 	                      "			a.newproduct_id = d.product_id and " +
		 	                      "			s.productgroup_id = pgcs.productgroup_id and " + 
		 	                      "			d.productgroup_id = pgd.productgroup_id and " +
		 	                      "			s.productgroup_id != d.productgroup_id and " +
		 	                      "			not exists (select pgcd.customer_id from productgrouppercustomer pgcd " + 
		 	                      "								where pgcd.productgroup_id = d.productgroup_id and " + 
		 	                      " 									  pgcd.customer_id = pgcs.customer_id)";
			stmtInsertPG = con.prepareStatement(sqlStatement);
			stmtInsertPG.setLong(1, getSysUserID());
			stmtInsertPG.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			stmtInsertPG.setLong(3, prodID);
			
			stmtInsertPG.executeUpdate();
		}
		catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmtInsertPG);
		}		
    }
        
	public void createCustomerActivities(long prodID) throws ServerArchipelException {
		// Follows the pattern of insertProductGroup for customer activities. For items whose old
		// product is prodID and whose old and new groups have different activities, each customer
		// holding the old activity gets the new one with the same process and invoice business
		// units and finalinvoicecreated 'N', unless that customer already has the new activity.
		Connection con = Transaction.getConnection();
		PreparedStatement stmtInsertCA = null;
		ResultSet rs = null;
		try {	  
			String sqlStatement = "insert into customeractivities (customer_id, activity_id, processbusinessunit_id, invoicebusinessunit_id, " + 
					                   "									finalinvoicecreated, systemuser_id, timestamp) " + 
                                       "select distinct cas.customer_id, pgd.activity_id, cas.processbusinessunit_id, cas.invoicebusinessunit_id, 'N', ?, ? " +
       		 	                       "	from olditemtonewitem a, product s, product d, productgroup pgs, productgroup pgd, customeractivities cas " +
       		 	                       "	where a.oldproduct_id = ? and " +
       		 	                       "			a.oldproduct_id = s.product_id and " +
       		 	                       "			a.newproduct_id = d.product_id and " +
       		 	                       "			s.productgroup_id = pgs.productgroup_id and " + 
       		 	                       "			d.productgroup_id = pgd.productgroup_id and " +
       		 	                       "			pgs.activity_id = cas.activity_id and " +
       		 	                       "			pgs.activity_id != pgd.activity_id and " +
       		 	                       "			not exists (select cad.customer_id from customeractivities cad " +
       		 	                       "								where cad.activity_id = pgd.activity_id and  " +
       		 	                       " 									cad.customer_id = cas.customer_id)";
			stmtInsertCA = con.prepareStatement(sqlStatement);
			stmtInsertCA.setLong(1, getSysUserID());
			stmtInsertCA.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			stmtInsertCA.setLong(3, prodID);
			stmtInsertCA.executeUpdate();
		}	
		catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmtInsertCA);
		}	
	}

	public void updateStatus(long id) throws ServerArchipelException {
		// Sets one item to status 3 and records the conversion date; after this the item no longer
		// counts in getNrItemsWithStatusOne or appears in getOldItems. conversiondate and
		// timestamp come from two separate clock reads, so they can differ by a millisecond.
		Connection con = Transaction.getConnection();
		PreparedStatement stmtUpd = null;
		ResultSet rs = null;
		
		try {		
			String sqlStatement = "update OLDITEMTONEWITEM set status = 3, conversiondate = ?, systemuser_id = ?, timestamp = ? where olditemtonewitem_id = ?"; 
			stmtUpd = con.prepareStatement(sqlStatement);
			stmtUpd.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
			stmtUpd.setLong(2, getSysUserID());
			stmtUpd.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmtUpd.setLong(4, id);
			stmtUpd.executeUpdate();
		}	
		catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmtUpd);
		}	
	}

	public void loadInfo(PreparedStatement stmt, OldItemToNewItem olditemtonewitem) throws Exception {
    	// stmt must be the prepared LOAD statement: the current language goes to its six
    	// description sub-selects at 1-6 and the item id goes at 7. A missing row surfaces as an
    	// SQLException that carries NO_DATA_FOUND as its error code. Every reference is replaced
    	// with a newly built object, so nothing set earlier on the old references carries over.
    	ResultSet rs = null;
        
        try {
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, getSession().getCurrentLanguage().getID());
            stmt.setLong(3, getSession().getCurrentLanguage().getID());
            stmt.setLong(4, getSession().getCurrentLanguage().getID());
            stmt.setLong(5, getSession().getCurrentLanguage().getID());
            stmt.setLong(6, getSession().getCurrentLanguage().getID());
            stmt.setLong(7, olditemtonewitem.getID());
            rs = stmt.executeQuery();

            if (!rs.next()) 
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            // Each reference is set to null when its id column is SQL NULL. wasNull reports only
            // on the last column read, so it has to follow its own getLong directly.
            long id2 = rs.getLong(2);
            if (rs.wasNull())
                olditemtonewitem.setOldProduct(null);
            else			
            	olditemtonewitem.setOldProduct(new Product(id2));

            // key's part 2
            long id3 = rs.getLong(7);
            if (rs.wasNull())
                olditemtonewitem.setOldSizeDefinition(null);
            else			
            	olditemtonewitem.setOldSizeDefinition(new SizeDefinition(id3)); 

            // key's part 3
            long id4 = rs.getLong(10);
            if (rs.wasNull())
                olditemtonewitem.setOldFinishingMethod(null);
            else
            	olditemtonewitem.setOldFinishingMethod(new FinishingMethod(id4));

            // key's part 4
            long id5 = rs.getLong(13);
            if (rs.wasNull())
                olditemtonewitem.setNewProduct(null);
            else			
            	olditemtonewitem.setNewProduct(new Product(id5));

            // key's part 5
            long id6 = rs.getLong(18);
            if (rs.wasNull()) 
                olditemtonewitem.setNewSizeDefinition(null);
            else
            	olditemtonewitem.setNewSizeDefinition(new SizeDefinition(id6));

            // key's part 6
            long id7 = rs.getLong(21);
            if (rs.wasNull()) 
                olditemtonewitem.setNewFinishingMethod(null);
            else
            	olditemtonewitem.setNewFinishingMethod(new FinishingMethod(id7));
                
            // other attributes
            olditemtonewitem.setConversionDate(rs.getTimestamp(26)); 
            olditemtonewitem.setStatus(rs.getInt(27));
            olditemtonewitem.setSystemUserID(rs.getLong(28)); 
            olditemtonewitem.setTimestamp(rs.getTimestamp(29));
            olditemtonewitem.setMarkedAsInactive("Y".equals(rs.getString(32)));
                
            // old product
            Product oldProduct = olditemtonewitem.getOldProduct();
            oldProduct.setCode(rs.getString(3));

            // setAllDescriptions receives a one-element list holding only the current-language
            // text from the sub-select.
            ArrayList<DescriptionObject> oldProductDesc = new ArrayList<DescriptionObject>(1);
            DescriptionObject dobOP = new DescriptionObject(); 
            dobOP.setLanguage(getSession().getCurrentLanguage());
            dobOP.setDescription(rs.getString(4));
            oldProductDesc.add(dobOP);
            oldProduct.setAllDescriptions(oldProductDesc);
            oldProduct.setModel("Y".equals(rs.getString(5)));
            oldProduct.setActive("Y".equals(rs.getString(6)));
            oldProduct.setTypeOfMerchandise(rs.getInt(30));
            
            // old size definition
            SizeDefinition oldSize = olditemtonewitem.getOldSizeDefinition();
            oldSize.setCode(rs.getString(8));
            ArrayList<DescriptionObject> oldSizeDesc = new ArrayList<DescriptionObject>(1);
            DescriptionObject dobOS = new DescriptionObject(); 
            dobOS.setLanguage(getSession().getCurrentLanguage());
            dobOS.setDescription(rs.getString(9));
            oldSizeDesc.add(dobOS);
            oldSize.setAllDescriptions(oldSizeDesc);    
                
            // old finishing method
            if (olditemtonewitem.getOldFinishingMethod() != null) {
            	FinishingMethod oldFinMeth = olditemtonewitem.getOldFinishingMethod(); 
            	oldFinMeth.setCode(rs.getString(11));
            	ArrayList<DescriptionObject> oldFinMethDesc = new ArrayList<DescriptionObject>(1);
            	DescriptionObject dobOF = new DescriptionObject(); 
				dobOF.setLanguage(getSession().getCurrentLanguage());
				dobOF.setDescription(rs.getString(12));
				oldFinMethDesc.add(dobOF);
				oldFinMeth.setAllDescriptions(oldFinMethDesc);
            }
            
            // size type of the old product
		    oldProduct.setSizeType(new SizeType());
		    SizeType oldSizeType = oldProduct.getSizeType();
		    oldSizeType.setID(rs.getLong(24));
                
            // new product
            Product newProduct = olditemtonewitem.getNewProduct(); 
            // The new references come from outer joins and are filled only when their id column
            // was not null.
            if (newProduct != null) {
	            newProduct.setCode(rs.getString(14));
	            ArrayList<DescriptionObject> newProductDesc = new ArrayList<DescriptionObject>(1);
	            DescriptionObject dobNP = new DescriptionObject(); 
	            dobNP.setLanguage(getSession().getCurrentLanguage());
	            dobNP.setDescription(rs.getString(15));
	            newProductDesc.add(dobNP);
	            newProduct.setAllDescriptions(newProductDesc);
	            newProduct.setModel("Y".equals(rs.getString(16)));
	            newProduct.setActive("Y".equals(rs.getString(17)));
	            newProduct.setTypeOfMerchandise(rs.getInt(31));
            }
                
            // new size definition
           	SizeDefinition newSize = olditemtonewitem.getNewSizeDefinition();
           	if (newSize != null) {
	            newSize.setCode(rs.getString(19));
	            ArrayList<DescriptionObject> newSizeDesc = new ArrayList<DescriptionObject>(1);
	            DescriptionObject dobNS = new DescriptionObject(); 
	            dobNS.setLanguage(getSession().getCurrentLanguage());
	            dobNS.setDescription(rs.getString(20));
	            newSizeDesc.add(dobNS);
	            newSize.setAllDescriptions(newSizeDesc);   
           	}
                
            // new finishing method
            FinishingMethod newFinMeth = olditemtonewitem.getNewFinishingMethod();
            if (newFinMeth != null) {
	            newFinMeth.setCode(rs.getString(22));
	            ArrayList<DescriptionObject> newFinMethDesc = new ArrayList<DescriptionObject>(1);
	            DescriptionObject dobNF = new DescriptionObject(); 
	            dobNF.setLanguage(getSession().getCurrentLanguage());
	            dobNF.setDescription(rs.getString(23));
	            newFinMethDesc.add(dobNF);
	            newFinMeth.setAllDescriptions(newFinMethDesc);
            }
            
            // size type of the new product
            if (newProduct != null) {
		        newProduct.setSizeType(new SizeType());
		        SizeType newSizeType = newProduct.getSizeType();
		        newSizeType.setID(rs.getLong(25));
            }
        }
		finally {
			DbUtils.close(rs);
		}
	}
	
    /**
     * Shared by create and store: binds the fields in the column order of CREATE (id first) or
     * STORE (id last) and runs the statement. Worked example: on an insert, index 1 takes the new
     * id, 2-7 the six key ids and 8-12 the other fields; on an update, the key ids take 1-6, the
     * fields 7-11 and the id 12.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        long id=0;		// id retrieved in case of the insert operation
        int index = 1;  // parameter position in the insert/update statement
        OldItemToNewItem olditemtonewitem = (OldItemToNewItem)po;
		
        if (createOperation) {
            // The id comes from getTableNextID on the transaction connection and is written to po
            // before the insert runs, so po carries the id even if the insert then fails.
            id = getTableNextID(Transaction.getConnection(), "OLDITEMTONEWITEM");
            stmt.setLong(index++, id);
            po.setID(id);
        }

        // A missing reference is bound as a NUMERIC null, so the column stores SQL NULL rather
        // than 0.
        if (olditemtonewitem.getOldProduct() == null) 
        	stmt.setNull(index++, Types.NUMERIC);
        else
        	stmt.setLong(index++, olditemtonewitem.getOldProduct().getID());
        
        if (olditemtonewitem.getOldSizeDefinition() == null)
        	stmt.setNull(index++, Types.NUMERIC);
        else
        	stmt.setLong(index++, olditemtonewitem.getOldSizeDefinition().getID());
        
        if (olditemtonewitem.getOldFinishingMethod() == null)
        	stmt.setNull(index++, Types.NUMERIC);
        else
        	stmt.setLong(index++, olditemtonewitem.getOldFinishingMethod().getID());
        
        if (olditemtonewitem.getNewProduct() == null) 
        	stmt.setNull(index++, Types.NUMERIC);
        else
        	stmt.setLong(index++, olditemtonewitem.getNewProduct().getID());
        
        if (olditemtonewitem.getNewSizeDefinition() == null)
        	stmt.setNull(index++, Types.NUMERIC);
        else
        	stmt.setLong(index++, olditemtonewitem.getNewSizeDefinition().getID());
        
        if (olditemtonewitem.getNewFinishingMethod() == null)
        	stmt.setNull(index++, Types.NUMERIC);
        else
        	stmt.setLong(index++, olditemtonewitem.getNewFinishingMethod().getID());
        
        stmt.setTimestamp(index++, olditemtonewitem.getConversionDate());
        stmt.setInt(index++, olditemtonewitem.getStatus());
        // Stored as "Y" or "N", the same encoding that the readers in this class test for.
        stmt.setString(index++, olditemtonewitem.isMarkedAsInactive() ? "Y" : "N");
        stmt.setLong(index++, sysUserID);
        // The row timestamp is always the current time, not the value the object returns from
        // getTimestamp.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        
        
        if (!createOperation)
            stmt.setLong(index++, po.getID());

        int rows = stmt.executeUpdate();
        // An update that hits no row, such as one for an item already removed, raises an
        // SQLException with NO_DATA_FOUND. An insert returns the new id and an update returns 0.
        if ((createOperation == false) && (rows == 0))
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		
        return id;
    }

    /**
     * Inserts through the CREATE statement and returns the id that createOrStore generates.
     */
    public long create(PreparedStatement stmt, OldItemToNewItem po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    /**
     * Updates through STORE; a missing row raises the NO_DATA_FOUND SQLException from
     * createOrStore.
     */
    public void store(PreparedStatement stmt, OldItemToNewItem po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }    

	public long convertForSelectedTable(ProxyCallbackProgressListener proxyPL, int tableType, String tableName, long sizeStarID, 
										Timestamp timestamp, long productOldID, long sizeOldID, long finMethOldID, 
										long productNewID, long sizeNewID, long finMethNewID, SelectionCriteria sc) throws ServerArchipelException {
		// Rewrites the old key to the new key in one table and returns the number of rows updated.
		// The update comes from prepareUpdateTable for the table type, narrowed by
		// prepareSqlAdditional for the table name. Its bind order is the new values, the user, the
		// timestamp, the old values, then any extra variables from doAdditionalBind. The timestamp
		// comes from the caller, so every row touched in one call carries the same value.
		Connection conn = Transaction.getConnection();
		long systemUserID = getSysUserID();

		long rowsUpdated = 0;
		PreparedStatement stmt = null;
		PreparedStatement stmtAditional = null;
		// STANDARDINVENTORY is converted only when the old size equals sizeStarID; for any other
		// size the method returns 0 without running an update.
		if("STANDARDINVENTORY".equals(tableName) && sizeOldID != sizeStarID)
			return 0;
		
		try {
			// The fragment is built first because prepareUpdateTable appends it to the update
			// text.
			String sqlAdditional = prepareSqlAdditional(tableName);
			stmt = prepareUpdateTable(conn, tableType, tableName, sqlAdditional);
			stmtAditional = prepareAdditionalUpdate(conn, tableName);
			// For STANDARDLOCATIONPERPRODUCT, the per-size rows under the old product's standard
			// locations move to the new size first, bound as new size, old size and old product. A
			// duplicate-key error from that update is swallowed so the main update still runs; any
			// other error is rethrown and reaches the outer catch.
			if(stmtAditional != null && "STANDARDLOCATIONPERPRODUCT".equals(tableName)) {
				stmtAditional.setLong(1, sizeNewID);
				stmtAditional.setLong(2, sizeOldID);
				stmtAditional.setLong(3, productOldID);
				try {
					stmtAditional.executeUpdate();
				}
				catch(Exception uce) {
					// duplicate entries are skipped
					if(!(uce instanceof SQLException) || 
							(((SQLException)uce).getErrorCode() != ExceptionHandlerServer.DUP_VAL_ON_INDEX))
						throw uce;
				}
			}
			// After the branch below, i is one past the last bound parameter, which is where
			// doAdditionalBind starts: 9 after types 1 and 3, 7 after types 2 and 4, and 5 after
			// types 5 and 6.
			int i = 1;
			
			if ((tableType == TYPE_PRODUCT_SIZE_FINISHINGMETHOD) || (tableType == TYPE_PRODUCTLINK_SIZELINK_FINISHINGMETHOD)) {
				stmt.setLong(i++, productNewID);
				stmt.setLong(i++, sizeNewID);
				stmt.setLong(i++, finMethNewID);
				stmt.setLong(i++, systemUserID);
				stmt.setTimestamp(i++, timestamp);
				stmt.setLong(i++, productOldID);
				stmt.setLong(i++, sizeOldID);
				stmt.setLong(i++, finMethOldID);
			}
			if ((tableType == TYPE_PRODUCT_SIZE) || (tableType == TYPE_PRODUCTLINK_SIZELINK)) {
				stmt.setLong(i++, productNewID);
				stmt.setLong(i++, sizeNewID);
				stmt.setLong(i++, systemUserID);
				stmt.setTimestamp(i++, timestamp);
				stmt.setLong(i++, productOldID);
				stmt.setLong(i++, sizeOldID);
			}
			if ((tableType == TYPE_PRODUCT) || (tableType == TYPE_PRODUCTLINK)) {
				stmt.setLong(i++, productNewID);
				stmt.setLong(i++, systemUserID);
				stmt.setTimestamp(i++, timestamp);
				stmt.setLong(i++, productOldID);
			}
			doAdditionalBind(tableName, stmt, i, sc);
			rowsUpdated = stmt.executeUpdate();
		}
		catch (Exception ex) {
			// Errors, including any rethrown from the additional update, go to
			// ExceptionHandlerServer.handle. If it returns, rowsUpdated keeps its last value, 0
			// when the main update did not run.
			ExceptionHandlerServer.handle(ex);
		}
		finally {
			DbUtils.close(stmt);
			DbUtils.close(stmtAditional);
		}
		return rowsUpdated;	
	}
	
	/**
	 * Returns an extra where-clause fragment, starting with " and ", for tables whose conversion
	 * must be limited; any other table gets an empty string and is updated wherever the old key
	 * appears. Every ? in a fragment must be filled by doAdditionalBind in the same order. The
	 * checks are not chained with else, but because the names differ, at most one branch applies.
	 */
	private String prepareSqlAdditional(String tableName) {
		String sqlAdditional = ""; 
		
		// In these four tables, only the lines that fillAuxiliaryStatus flagged with
		// auxiliarystatus = 1 are converted, so that method has to run before the conversion for
		// the flags to be current.
		if ("PACKINGNOTELINE".equals(tableName) || "PACKINGNOTELINECONTENT".equals(tableName)
				|| "INVOICELINEPRODUCT".equals(tableName) || "WORKORDERLINE".equals(tableName))
			sqlAdditional = " and auxiliarystatus = 1 " ;

		if ("DELIVERYVARIATIONS".equals(tableName)) 
			sqlAdditional = " and processed = 'N' ";

		// The ? takes ABSDateUtils.getABSMaxDate(), bound by doAdditionalBind; only lines whose
		// header countdate lies before that date are converted.
		if ("SOILTICKETLINE".equals(tableName)) 
			sqlAdditional = " and exists (select a.soilticket_id from soilticket a " +
				            "             where soilticketline.soilticket_id = a.soilticket_id " +
				            "             and countdate < ?)";

		if ("SOILCOUNTLINE".equals(tableName)) 
			sqlAdditional = " and exists (select a.soilcount_id from soilcount a " +
                            "             where soilcountline.soilcount_id = a.soilcount_id " +
                            "               and countdate < ?)";

		// nvl treats a null packingnote_id as 0, so only scans not yet tied to a packing note are
		// converted.
		if ("DELIVERYSCAN".equals(tableName))
    		sqlAdditional = " and nvl(packingnote_id, 0) = 0";

        if ("INTERNETORDERLINE".equals(tableName)) 
    		sqlAdditional = " and exists (select a.internetorder_id from internetorder a " +
                            "             where internetorderline.internetorder_id = a.internetorder_id " +
                            "               and status < 3)";

        // The ? takes the status id that doAdditionalBind looks up with the arguments "SR" and
        // "10".
        if ("STRAIGHTEVENRETURN".equals(tableName)) 
    		sqlAdditional = " and straightevenreturn.status_id = ?";

        // Skips each row b that has the old key when another row a of the same customer already
        // holds the new key and a's start or end date falls within b's active period. The six ?
        // are the new product, size and finishing method, then the old product, size and finishing
        // method, the same order in which doExtraCheckForSelectedTable adds them to sc.
        if ("PRODUCTLISTPERCUSTOMER".equals(tableName))
        	sqlAdditional = " and productlistpercustomer_id not in (select b.productlistpercustomer_id \n" +
        					" from productlistpercustomer a, \n" +
        					"      productlistpercustomer b \n" +
        					"where a.customer_id = b.customer_id \n" +
        					"  and a.productlistpercustomer_id != b.productlistpercustomer_id \n" +
        					"  and (a.dateactive between b.dateactive and b.dateinactive or \n" +
        					"      a.dateinactive between b.dateactive and b.dateinactive) \n" +
        					"  and a.product_id = ? \n" +
        					"  and a.sizedefinition_id = ? \n" +
        					"  and a.finishingmethod_id = ? \n" +
        					"  and b.product_id = ? \n" +
        					"  and b.sizedefinition_id = ? \n" +
        					"  and b.finishingmethod_id = ?)";

        // Same exclusion per wearer employment: an old-key row stays unchanged when the same
        // employment already has a row with the new product and size. Binds are new product, new
        // size, old product, old size.
        if ("WEARERINVENTORY".equals(tableName))
        	sqlAdditional = " and wearerinventory_id not in (select b.wearerinventory_id \n" +
							" from wearerinventory  a, \n" +
							"      wearerinventory  b \n" +
							"where a.weareremployment_id = b.weareremployment_id \n" +
							"  and a.wearerinventory_id != b.wearerinventory_id \n" +
							"  and a.product_id = ? \n" +
							"  and a.sizedefinition_id = ? \n" +
							"  and b.product_id = ? \n" +
							"  and b.sizedefinition_id = ?) \n";

        // Grouped per wearer function and keyed on product only: an old-product row stays
        // unchanged when the function already has the new product. Binds are new product, then old
        // product.
        if ("STANDARDINVENTORY".equals(tableName))
        	sqlAdditional = " and standardinventory_id not in (select b.standardinventory_id \n" +
							" from standardinventory a, \n" +
							"      standardinventory b \n" +
							"where a.wearerfunction_id = b.wearerfunction_id \n" +
							"  and a.standardinventory_id != b.standardinventory_id \n" +
							"  and a.product_id = ? \n" +
							"  and b.product_id = ?) \n";

        // Grouped per distribution point, with no date test. Binds are the new product, size and
        // finishing method, then the old three.
        if ("PRODUCTLISTPERDISTRIBPOINT".equals(tableName))
        	sqlAdditional = " and productlistperdistribpoint_id not in (select b.productlistperdistribpoint_id \n" +
							" from productlistperdistribpoint a, \n" +
							"      productlistperdistribpoint b \n" +
							"where a.distributionpoint_id = b.distributionpoint_id \n" +
							"  and a.productlistperdistribpoint_id != b.productlistperdistribpoint_id \n" +
							"  and a.product_id = ? \n" +
							"  and a.sizedefinition_id = ? \n" +
							"  and a.finishingmethod_id = ? \n" +
        					"  and b.product_id = ? \n" +
        					"  and b.sizedefinition_id = ? \n" +
        					"  and b.finishingmethod_id = ?)";

        // Two rows count as twins when stockroom, customerowned and customer all match, with nvl
        // making two null customers equal. Binds are new product, new size, old product, old size.
        if ("STOCKDEFINITIONPERITEM".equals(tableName))
        	sqlAdditional = " and stockdefinitionperitem_id not in (select b.stockdefinitionperitem_id \n" +
        					" from stockdefinitionperitem a, \n" +
        					"      stockdefinitionperitem b \n" +
        					"where a.stockroom_id = b.stockroom_id \n" +
        					"  and a.customerowned = b.customerowned \n" +
        					"  and nvl(a.customer_id, 0) = nvl(b.customer_id, 0) \n" +
        					"  and a.stockdefinitionperitem_id != b.stockdefinitionperitem_id \n" +
        					"  and a.product_id = ? \n" +
        					"  and a.sizedefinition_id = ? \n" +
        					"  and b.product_id = ? \n" +
        					"  and b.sizedefinition_id = ?)";
        
        // Grouped per stockroom location and keyed on product. Binds are new product, then old
        // product.
        if ("STANDARDLOCATIONPERPRODUCT".equals(tableName))
        	sqlAdditional = " and standardlocationperproduct_id not in (select b.standardlocationperproduct_id \n" +
        					" from standardlocationperproduct a, \n" +
        					"      standardlocationperproduct b \n" +
        					"where a.stockroomlocation_id = b.stockroomlocation_id \n" +
        					"  and a.standardlocationperproduct_id != b.standardlocationperproduct_id \n" +
        					"  and a.product_id = ? \n" +
        					"  and b.product_id = ?)";
		return sqlAdditional;
	}	
	
	/**
	 * Binds the values for the ? placeholders of prepareSqlAdditional, starting at i. The local
	 * increments are not returned, which works because a table name matches at most one of the
	 * three branches.
	 */
	private void doAdditionalBind(String tableName, PreparedStatement stmt, int i, SelectionCriteria sc) throws Exception {
        if ("SOILTICKETLINE".equals(tableName) || "SOILCOUNTLINE".equals(tableName))
        	stmt.setDate(i++, ABSDateUtils.getABSMaxDate());
        
        if ("STRAIGHTEVENRETURN".equals(tableName)) 
        	stmt.setLong(i++, AppServer.getInstance().getStatusID("SR", "10", getSession().getLocale()));
        
        // These six tables take their values from sc through doBindVariables, so sc must already
        // hold the equal conditions that doExtraCheckForSelectedTable adds for the same table, in
        // that order.
        if ("PRODUCTLISTPERCUSTOMER".equals(tableName) || "WEARERINVENTORY".equals(tableName) ||
        		"STANDARDINVENTORY".equals(tableName) || "PRODUCTLISTPERDISTRIBPOINT".equals(tableName) ||
                "STOCKDEFINITIONPERITEM".equals(tableName) || "STANDARDLOCATIONPERPRODUCT".equals(tableName))			         		
			doBindVariables(i, stmt, sc);
	}
	
	/**
	 * Builds the key update for the table type: the table name is put directly into the SQL and
	 * sqlAdditional is appended after the where clause. A type outside 1-6 leaves sql empty.
	 */
	private PreparedStatement prepareUpdateTable(Connection conn, int tableType, String tableName, String sqlAdditional) throws Exception {
		String sql = "";
		// Every set list ends with systemuser_id and timestamp, and every where clause repeats the
		// key columns being set, which is the bind order convertForSelectedTable follows.
		if (tableType == TYPE_PRODUCT_SIZE_FINISHINGMETHOD)
			sql = "update " + tableName + " set product_id = ?, sizedefinition_id = ?, finishingmethod_id = ?, " +
				   "      systemuser_id = ?, timestamp = ?  " +
				   "where product_id = ? and sizedefinition_id = ? and finishingmethod_id = ? " + sqlAdditional;
		
		if (tableType == TYPE_PRODUCTLINK_SIZELINK_FINISHINGMETHOD)
			sql = "update " + tableName + " set product_link_id = ?, sizedefinition_link_id = ?, finishingmethod_id = ?, " +
				   "      systemuser_id = ?, timestamp = ?  " +
				   "where product_link_id = ? and sizedefinition_link_id = ? and finishingmethod_id = ? " + sqlAdditional; 

		if (tableType == TYPE_PRODUCT_SIZE)
			sql = "update " + tableName + " set product_id = ?, sizedefinition_id = ?, " +
				  "      systemuser_id = ?, timestamp = ?  " +
				  "where product_id = ? and sizedefinition_id = ? " + sqlAdditional;

		if (tableType == TYPE_PRODUCTLINK_SIZELINK)
			sql = "update " + tableName + " set product_link_id = ?, sizedefinition_link_id = ?, " +
				  "      systemuser_id = ?, timestamp = ?  " +
				  "where product_link_id = ? and sizedefinition_link_id = ? " + sqlAdditional; 

		if (tableType == TYPE_PRODUCT)
			sql = "update " + tableName + " set product_id = ?, systemuser_id = ?, timestamp = ?  " +
				  "where product_id = ? " + sqlAdditional;

		if (tableType == TYPE_PRODUCTLINK)
			sql = "update " + tableName + " set product_link_id = ?, systemuser_id = ?, timestamp = ?  " +
				  "where product_link_id = ? " + sqlAdditional; 

			
		return conn.prepareStatement(sql);
	}

	/**
	 * Only STANDARDLOCATIONPERPRODUCT has a companion update, which moves the
	 * standardlocationpersize rows of the old product's standard locations from the old size to
	 * the new one. Every other name gets null, which convertForSelectedTable checks before
	 * binding.
	 */
	private PreparedStatement prepareAdditionalUpdate(Connection conn, String tableName) throws Exception {
		if("STANDARDLOCATIONPERPRODUCT".equals(tableName))
			return conn.prepareStatement("update standardlocationpersize set sizedefinition_id = ? where sizedefinition_id = ? and " +
					  	  "      exists (select standardlocationperproduct.standardlocationperproduct_id " +
					  	  "              from standardlocationperproduct " +
					  	  "              where standardlocationpersize.standardlocationperproduct_id = standardlocationperproduct.standardlocationperproduct_id and " +
					  	  "                    standardlocationperproduct.product_id = ?)");
		else
			return null;
	}

	/**
	 * Recomputes auxiliarystatus for four line tables. For each table it first clears every
	 * non-zero flag to 0, then sets 1 on the lines whose header has the looked-up statuses, so no
	 * flag from an earlier run survives. The status ids come from AppServer.getStatusID with the
	 * session locale, and proxyPL receives one message per table.
	 */
	public void fillAuxiliaryStatus(ProxyCallbackProgressListener proxyPL) throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
        
        try {
        	// invoice lines
        	proxyPL.setMessage("Fill status for INVOICELINEPRODUCT table...");
        	// The reset comes before the set, so a line whose invoice has changed status since an
        	// earlier run loses its old flag.
        	stmt = conn.prepareStatement("update INVOICELINEPRODUCT set auxiliarystatus = 0 where auxiliarystatus != 0");
        	stmt.executeUpdate();
        	stmt.close();
        	
        	stmt = conn.prepareStatement("update INVOICELINEPRODUCT set auxiliarystatus = 1 where exists (select a.invoiceline_id from invoiceline a, invoiceheader b " +
        								 "              where invoicelineproduct.invoiceline_id = a.invoiceline_id " +
        								 "                 and a.invoiceheader_id = b.invoiceheader_id " +
        								 "                 and b.status_id = ?)");
        	stmt.setLong(1, AppServer.getInstance().getStatusID("IN", "1", getSession().getLocale()));
        	stmt.executeUpdate();
        	stmt.close();
        	
        	// packing notes
        	proxyPL.setMessage("Fill status for PACKINGNOTELINE table...");
        	stmt = conn.prepareStatement("update PACKINGNOTELINE set auxiliarystatus = 0 where auxiliarystatus != 0");
        	stmt.executeUpdate();
        	stmt.close();
        	
        	// A packing note line is flagged when its note has either of the two looked-up
        	// statuses.
        	stmt = conn.prepareStatement("update PACKINGNOTELINE set auxiliarystatus = 1 where exists (select a.packingnote_id from packingnote a " +
					  				     "              where packingnoteline.packingnote_id = a.packingnote_id " +
					  				     "                 and a.status_id in (?, ?))");
        	stmt.setLong(1, AppServer.getInstance().getStatusID("PN", "10", getSession().getLocale()));
        	stmt.setLong(2, AppServer.getInstance().getStatusID("PN", "20", getSession().getLocale()));
        	stmt.executeUpdate();
        	stmt.close();
        	
        	// packing note line contents
        	proxyPL.setMessage("Fill status for PACKINGNOTELINECONTENT table...");
        	stmt = conn.prepareStatement("update PACKINGNOTELINECONTENT set auxiliarystatus = 0 where auxiliarystatus != 0");
        	stmt.executeUpdate();
        	stmt.close();
        	
        	// Contents are flagged through their packing note line, using the same two packing
        	// note statuses as the lines.
        	stmt = conn.prepareStatement("update PACKINGNOTELINECONTENT set auxiliarystatus = 1 where exists (select a.packingnote_id from packingnote a, packingnoteline c " +
					     				 "              where packingnotelinecontent.packingnoteline_id = c.packingnoteline_id " +
					     				 "                 and c.packingnote_id = a.packingnote_id " +
					     				 "                 and a.status_id in (?, ?))");
        	stmt.setLong(1, AppServer.getInstance().getStatusID("PN", "10", getSession().getLocale()));
        	stmt.setLong(2, AppServer.getInstance().getStatusID("PN", "20", getSession().getLocale()));
        	stmt.executeUpdate();
        	stmt.close();
        	
        	// work order lines 
        	proxyPL.setMessage("Fill status for WORKORDERLINE table...");
        	stmt = conn.prepareStatement("update WORKORDERLINE set auxiliarystatus = 0 where auxiliarystatus != 0");
        	stmt.executeUpdate();
        	stmt.close();
        	
        	// Work order lines use not in: every line whose order has neither of the two looked-up
        	// statuses is flagged.
        	stmt = conn.prepareStatement("update WORKORDERLINE set auxiliarystatus = 1 where exists (select a.workorder_id from workorder a " +
                    					 "              where workorderline.workorder_id = a.workorder_id " +
                    					 "                 and a.status_id not in (?, ?))");
        	stmt.setLong(1, AppServer.getInstance().getStatusID("WO", "30", getSession().getLocale()));
        	stmt.setLong(2, AppServer.getInstance().getStatusID("WO", "40", getSession().getLocale()));
        	stmt.executeUpdate();
        	stmt.close();        	
        }
        catch (SQLException ex) {
            ExceptionHandlerServer.handle(ex);
        }
        finally {
            DbUtils.close(stmt);
        }
	}

	public void doExtraCheckForSelectedTable(ProxyCallbackProgressListener proxyPL, String tableName, long productNewID, long sizeNewID, long finMethNewID,
											 long productOldID, long sizeOldID, long finMethOldID, SelectionCriteria sc) throws ServerArchipelException {
		// For the six tables with a duplicate filter, adds the new and old key values to sc as
		// equal conditions and reports through proxyPL every row that already holds the new key,
		// naming its customer, wearer, distribution point or stockroom. The conditions go into sc
		// in the placeholder order of prepareSqlAdditional, so the same sc can then feed
		// doAdditionalBind in convertForSelectedTable. If any row was reported, the method ends
		// with a ServerArchipelException after reporting all of them, and the conditions stay in
		// sc.
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String stmtStr = null;
		String logMsg = null;
		boolean exception = false;
		
		try {
			// A switch on a String throws NullPointerException for a null tableName; names with no
			// case run no query and raise nothing.
			switch(tableName) {
				case "PRODUCTLISTPERCUSTOMER":
						sc.addEqualCondition("productNewID", productNewID);
						sc.addEqualCondition("sizeNewID", sizeNewID);
						sc.addEqualCondition("finMethNewID", finMethNewID);
						sc.addEqualCondition("productOldID", productOldID);
						sc.addEqualCondition("sizeOldID", sizeOldID);
						sc.addEqualCondition("finMethOldID", finMethOldID);
						// a holds the new key and b the old one, as in the filter of
						// prepareSqlAdditional, so each customer listed here has a row that the
						// conversion will leave unchanged.
						stmtStr = "select c.customernumber \n" +
								  "  from productlistpercustomer a, \n" +
								  "       productlistpercustomer b, \n" +
							      "       customer               c \n" +
								  " where a.customer_id = b.customer_id \n" +
							      "   and a.customer_id = c.customer_id \n" +
								  "   and a.productlistpercustomer_id != b.productlistpercustomer_id \n" +
         					 	  "   and (a.dateactive between b.dateactive and b.dateinactive or \n" +
        						  "       a.dateinactive between b.dateactive and b.dateinactive) \n" +
						     	  "   and a.product_id = ? \n" +
       							  "   and a.sizedefinition_id = ? \n" +
       							  "   and a.finishingmethod_id = ? \n" +
       							  "   and b.product_id = ? \n" +
       							  "   and b.sizedefinition_id = ? \n" +
       							  "   and b.finishingmethod_id = ? \n";
						stmt = conn.prepareStatement(stmtStr);
						int idx = 1;
						stmt.setLong(idx++, productNewID);
						stmt.setLong(idx++, sizeNewID);
						stmt.setLong(idx++, finMethNewID);
						stmt.setLong(idx++, productOldID);
						stmt.setLong(idx++, sizeOldID);
						stmt.setLong(idx++, finMethOldID);
						rs = stmt.executeQuery();
						// Each matching row adds one message, and exception stays true, so the
						// method still fails once every row has been reported.
						while(rs.next()) {
							exception = true;
							logMsg = "New PLPC overlaps with an existing PLPC for customer " + rs.getString(1) + ". " +
							 		 "Old PLPC will not be replaced!";
							proxyPL.setMessage(logMsg);
						}
						break;
				case "WEARERINVENTORY":
					sc.addEqualCondition("productNewID", productNewID);
					sc.addEqualCondition("sizeNewID", sizeNewID);
					sc.addEqualCondition("productOldID", productOldID);
					sc.addEqualCondition("sizeOldID", sizeOldID);
					// The joins through weareremployment and wearer only supply the customer and
					// wearer numbers for the message; the duplicate test itself matches the
					// WEARERINVENTORY filter.
					stmtStr = "select c.customernumber, w.wearernumber, we.sequencenumber \n" +
   							  "  from wearerinventory  a, \n" +
							  "       weareremployment we, \n" +
   							  "       wearer           w, \n" +
   							  "       customer         c, \n" +
							  "       wearerinventory  b \n" +
							  " where a.weareremployment_id = we.weareremployment_id \n" +
   							  "   and we.wearer_id = w.wearer_id \n" +
   						  	  "   and w.customer_id = c.customer_id \n" +
   							  "   and a.weareremployment_id = b.weareremployment_id \n" +
							  "   and a.wearerinventory_id != b.wearerinventory_id \n" +
   						      "   and a.product_id = ? \n" +
   						      "   and a.sizedefinition_id = ? \n" +
   						      "   and b.product_id = ? \n" +
						      "   and b.sizedefinition_id = ? \n";
					stmt = conn.prepareStatement(stmtStr);
					idx = 1;
					stmt.setLong(idx++, productNewID);
					stmt.setLong(idx++, sizeNewID);
					stmt.setLong(idx++, productOldID);
					stmt.setLong(idx++, sizeOldID);
					rs = stmt.executeQuery();
					while(rs.next()) {
						exception = true;
						logMsg = "New Wearer Inventory already exists for customer " + rs.getString(1) + ", wearer number " + rs.getString(2) + ". " +
						 		 "Old Wearer Inventory  will not be replaced!";
						proxyPL.setMessage(logMsg);
					}
					break;
				case "STANDARDINVENTORY":
					sc.addEqualCondition("productNewID", productNewID);
					sc.addEqualCondition("productOldID", productOldID);
					// The customer is reached through the wearer function, since standardinventory
					// rows are grouped by function.
					stmtStr = "select c.customernumber, wf.code \n" +
							  "  from standardinventory a, \n" +
							  "       standardinventory b, \n" +
							  "       wearerfunction    wf, \n" +
                              "       customer c \n" +  
							  " where a.wearerfunction_id = b.wearerfunction_id \n" +
							  "   and a.wearerfunction_id = wf.wearerfunction_id \n" +
                              "   and wf.customer_id = c.customer_id \n" +
							  "   and a.standardinventory_id != b.standardinventory_id \n" +
							  "   and a.product_id = ? \n" +
							  "   and b.product_id = ? \n";
					stmt = conn.prepareStatement(stmtStr);
					idx = 1;
					stmt.setLong(idx++, productNewID);
					stmt.setLong(idx++, productOldID);
					rs = stmt.executeQuery();
					while(rs.next()) {
						exception = true;
						logMsg = "New Standard Inventory Line already exists for customer " + rs.getString(1) + ", wearer function " + rs.getString(2) + ". " +
						 		 "Old Standard Inventory Line  will not be replaced!";
						proxyPL.setMessage(logMsg);
					}
					break;
				case "PRODUCTLISTPERDISTRIBPOINT":
					sc.addEqualCondition("productNewID", productNewID);
					sc.addEqualCondition("sizeNewID", sizeNewID);
					sc.addEqualCondition("finMethNewID", finMethNewID);
					sc.addEqualCondition("productOldID", productOldID);
					sc.addEqualCondition("sizeOldID", sizeOldID);
					sc.addEqualCondition("finMethOldID", finMethOldID);
					stmtStr = "select c.customernumber, d.departmentnumber, dp.distributionpointnumber \n" +
							  "  from productlistperdistribpoint a, \n" +
							  "       distributionpoint          dp, \n" +
							  "       department                 d, \n" +
							  "       customer                   c, \n" +
							  "       productlistperdistribpoint b \n" +
							  " where a.distributionpoint_id = dp.distributionpoint_id \n" +
							  "   and dp.department_id = d.department_id \n" +
							  "   and d.customer_id = c.customer_id \n" +
							  "   and a.distributionpoint_id = b.distributionpoint_id \n" +
							  "   and a.productlistperdistribpoint_id != b.productlistperdistribpoint_id \n" +
							  "   and a.product_id = ? \n" +
							  "   and a.sizedefinition_id = ? \n" +
							  "   and a.finishingmethod_id = ? \n" +
							  "   and b.product_id = ? \n" +
							  "   and b.sizedefinition_id = ? \n" +
							  "   and b.finishingmethod_id = ?";
					stmt = conn.prepareStatement(stmtStr);
					idx = 1;
					stmt.setLong(idx++, productNewID);
					stmt.setLong(idx++, sizeNewID);
					stmt.setLong(idx++, finMethNewID);
					stmt.setLong(idx++, productOldID);
					stmt.setLong(idx++, sizeOldID);
					stmt.setLong(idx++, finMethOldID);
					rs = stmt.executeQuery();
					while(rs.next()) {
						exception = true;
						logMsg = "New PLPD already exists for customer " + rs.getString(1) + ", department " + rs.getString(2) + ", distribution point " + rs.getString(3) + ". " +
								 "Old PLPD  will not be replaced!";
						proxyPL.setMessage(logMsg);
					}
					break;
				case "STOCKDEFINITIONPERITEM":
					sc.addEqualCondition("productNewID", productNewID);
					sc.addEqualCondition("sizeNewID", sizeNewID);
					sc.addEqualCondition("productOldID", productOldID);
					sc.addEqualCondition("sizeOldID", sizeOldID);
					// The customer is outer-joined because a may have no customer_id; in that case
					// the message leaves out the customer part.
					stmtStr = "select sr.code, c.customernumber \n" + 
							  "  from stockdefinitionperitem a left outer join customer c on c.customer_id = a.customer_id, \n" + 
							  "       stockroom              sr, \n" +
							  "       stockdefinitionperitem b \n" +
							  " where a.stockroom_id = sr.stockroom_id \n" + 
							  "   and nvl(a.customer_id, 0) = nvl(b.customer_id, 0) \n" + 
							  "   and a.stockroom_id = b.stockroom_id \n" +
							  "   and a.customerowned = b.customerowned \n" + 
							  "   and a.stockdefinitionperitem_id != b.stockdefinitionperitem_id \n" +
							  "   and a.product_id = ? \n" +
							  "   and a.sizedefinition_id = ? \n" +
							  "   and b.product_id = ? \n" +
							  "   and b.sizedefinition_id = ?";
					stmt = conn.prepareStatement(stmtStr);
					idx = 1;
					stmt.setLong(idx++, productNewID);
					stmt.setLong(idx++, sizeNewID);
					stmt.setLong(idx++, productOldID);
					stmt.setLong(idx++, sizeOldID);
					rs = stmt.executeQuery();
					while(rs.next()) {
						exception = true;
						String customer = rs.getString(2);
						logMsg = "New Stock Definition Item already exists for stockroom " + rs.getString(1) + (customer == null ? "" : ", customer " + rs.getString(2)) + ". " +
								 "Old Stock Definition  will not be replaced!";
						proxyPL.setMessage(logMsg);
					}
					break;
				case "STANDARDLOCATIONPERPRODUCT":
					sc.addEqualCondition("productNewID", productNewID);
					sc.addEqualCondition("productOldID", productOldID);
					// trim strips padding from the row and location codes before they go into the
					// message.
					stmtStr = "select sr.code, trim(srl.rowcode), trim(srl.locationcode) \n" + 
							  "  from standardlocationperproduct a, \n" + 
							  "       stockroomlocation          srl, \n" +
							  "       stockroom                  sr, \n" +
							  "       standardlocationperproduct b \n" +
							  " where a.stockroomlocation_id = srl.stockroomlocation_id \n" +
							  "   and srl.stockroom_id = sr.stockroom_id \n" + 
							  "   and a.stockroomlocation_id = b.stockroomlocation_id \n" + 
							  "   and a.standardlocationperproduct_id != b.standardlocationperproduct_id \n" +
							  "   and a.product_id = ? \n" + 
							  "   and b.product_id = ?";
					stmt = conn.prepareStatement(stmtStr);
					idx = 1;
					stmt.setLong(idx++, productNewID);
					stmt.setLong(idx++, productOldID);
					rs = stmt.executeQuery();
					while(rs.next()) {
						exception = true;
						logMsg = "Standard Product Location already exists for the new product, in stockroom " + rs.getString(1) + ", row/location " + rs.getString(2) + "/" + rs.getString(3) + ". " +
								 "Old Standard Location Per Product  will not be replaced!";
						proxyPL.setMessage(logMsg);
					}
					break;
			}
			// The ServerArchipelException raised here is not an SQLException, so it passes the
			// catch below and reaches the caller, with the statement and result set closed in
			// finally.
			if (exception)
				throw new ServerArchipelException("");
		}
		catch (SQLException ex) {
            ExceptionHandlerServer.handle(ex);
        }
        finally {
            DbUtils.close(rs, stmt);
        }
	}
    
    //Get the DBColumn for the given property.
    public String getDBColumnByProperty(String property) {
		// Maps a criteria property to the column behind it in the getCollection and LOAD queries,
		// where b to g alias the old product, old size, old finishing method, new product, new
		// size and new finishing method. Filters on a reference therefore compare its code, not
		// its id. An unknown property throws IllegalArgumentException, and a null one throws
		// NullPointerException.
		if (property.equals("oldProduct"))
			return "B.CODE";
		else
		if (property.equals("oldSizeDefinition"))
	    	return "C.CODE";
		else
		if (property.equals("oldFinishingMethod"))
	        return "D.CODE";
		else
		if (property.equals("newProduct"))
			return "E.CODE";
		else
		if (property.equals("newSizeDefinition"))
	    	return "F.CODE";
		else
		if (property.equals("newFinishingMethod"))
	        return "G.CODE";
		else	
			if (property.equals("status"))
	        	return "A.STATUS";
		else	
			if (property.equals("conversionDate"))
	        	return "A.CONVERSIONDATE";
		else
			if (property.equals("markedAsInactive"))
				return "A.MARKEDASINACTIVE";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
    }
}
