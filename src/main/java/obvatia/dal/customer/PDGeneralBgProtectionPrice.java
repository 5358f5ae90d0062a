/*
 * Reads and writes general budget-protection price rows in GENERALBGPROTECTIONPRICE, using the
 * connection held by Transaction, and maps each row onto a GeneralBgProtectionPrice. The
 * constructor passes the insert, update and delete statements to the PDPOChild base and sets LOAD
 * to the single-row select that load binds. create and store both bind the same nine columns
 * through createOrStore. Each reader adds the criteria-derived where clause to a fixed statement,
 * binds any fixed placeholders before the criteria values, and reads columns with a running index.
 * getCollectionExtended and getInfoCollection also join product, size and price-list data and fill
 * descriptions for the session's current language, while the two contract lookups read prices
 * through the contract's price lists.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralBgProtectionPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDProduct;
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
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Spring-managed repository whose write statements are held by the PDPOChild base. The column
 * order in the insert and update strings below must match the bind order in createOrStore.
 */
@Repository
public final 
class PDGeneralBgProtectionPrice 
	  extends PDPOChild<GeneralBgProtectionPrice> implements IPDGeneralBgProtectionPrice 

{
	
	/*
	 * Reference to Product Data Access Part,
	 * used when loading item details.
	 */
	IPDProduct pdProduct;	

	/*
	 * Reference to SizeDefinition Data Access Part,
	 * used to look up the size star ID.
	 */
	IPDSizeDefinition pdSizeDefinition;

	IPDGeneralPriceList pdGeneralPriceList;

    
	/**
	 * Each SQL string is built once here; LOAD has one placeholder, the row ID, which load binds.
	 */
	public PDGeneralBgProtectionPrice() {
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
		LOAD                  = getSQLSelectOneRecord();		
	}

	/**
	 * Returns every row matching the criteria. When the criteria give no where clause, nothing is
	 * bound and all rows come back. Only the ID is set on the linked price list, product and size,
	 * and no details are loaded.
	 */
	public ArrayList<GeneralBgProtectionPrice> getCollection(SelectionCriteria sc)  throws ServerArchipelException {
	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;	    
	    ArrayList<GeneralBgProtectionPrice> al = null;

	    try {
	    	String sqlStatement = getSQLSelectAll();
	        String sqlWhere = getSQLWhere(sc);
	        if(sqlWhere != null){
	        	sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
	        }
	        stmt = con.prepareStatement(sqlStatement);
	        if(sqlWhere != null){
	        	doBindVariables(stmt, sc);
	        }
	        rs = stmt.executeQuery();
	        
	        // getFetchSize only sets the initial capacity; the list grows as rows are added and
	        // stays empty when no row matches.
	        al = new ArrayList<GeneralBgProtectionPrice>(rs.getFetchSize());
	        while (rs.next()) {	
	        	long id = rs.getLong(1);
	        	// The ID was already read from column 1, so the index moves to 2 before the
	        	// remaining eight columns are read in select order: price list, product, size,
	        	// component, start date, price, user, timestamp.
	        	int index = 1;
	        	index++;
	        	GeneralBgProtectionPrice generalbgprotectionprice = new GeneralBgProtectionPrice(id);	        	
				generalbgprotectionprice.setGeneralPriceList(new GeneralPriceList(rs.getLong(index++)));
				generalbgprotectionprice.setProduct(new Product(rs.getLong(index++)));
				generalbgprotectionprice.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
				generalbgprotectionprice.setPriceComponent(rs.getInt(index++));
				generalbgprotectionprice.setStartDate(rs.getDate(index++));
				generalbgprotectionprice.setPrice(rs.getDouble(index++));
				generalbgprotectionprice.setSystemUserID(rs.getLong(index++));
				generalbgprotectionprice.setTimestamp(rs.getTimestamp(index++));
				al.add(generalbgprotectionprice);
	        }	        
	    } catch(Exception e){
	        ExceptionHandlerServer.handle(e);
	    } finally {
	    	DbUtils.close(rs, stmt);
	    }
        return al;
    }		
	
	/**
	 * Fills the given object in place from the row with its ID, then loads details. One index
	 * serves both the single bind and the reads: after binding parameter 1 it is 2, which skips
	 * the ID in column 1 and starts at GENERALPRICELIST_ID.
	 */
	public void load(GeneralBgProtectionPrice generalbgprotectionprice) throws ServerArchipelException   {
		int index = 1;
		ResultSet rs = null;
		Connection conn = null;
		PreparedStatement stmt = null;
	    try {
	    	conn = Transaction.getConnection();
	        stmt = conn.prepareStatement(LOAD);
	        stmt.setLong(index++ , generalbgprotectionprice.getID());
	        rs = stmt.executeQuery(); 
	        // A missing row is raised as an SQLException carrying NO_DATA_FOUND, so it goes
	        // through the same handler as database errors and loadDetails is not reached.
	        if (!rs.next()) {
	            throw new SQLException("","", ExceptionHandlerServer.NO_DATA_FOUND);
	        }
	        
        	generalbgprotectionprice.setGeneralPriceList(new GeneralPriceList(rs.getLong(index++)));
        	generalbgprotectionprice.setProduct(new Product(rs.getLong(index++)));
        	generalbgprotectionprice.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
        	generalbgprotectionprice.setPriceComponent(rs.getInt(index++));
        	generalbgprotectionprice.setStartDate(rs.getDate(index++));
        	generalbgprotectionprice.setPrice(rs.getDouble(index++));
        	generalbgprotectionprice.setSystemUserID(rs.getLong(index++));
        	generalbgprotectionprice.setTimestamp(rs.getTimestamp(index++));

        	loadDetails(generalbgprotectionprice);
	    } catch (Exception ex) {
	    	ExceptionHandlerServer.handle(ex);
	    } finally {
	    	DbUtils.close(rs, stmt);
	    }
    }
		
	/**
	 * Expects product, size definition and price list to be set with their IDs, as every reader in
	 * this class leaves them. The product object is replaced by the minimal-info version from
	 * pdProduct, while the size definition and price list objects already on the price are passed
	 * to genericLoadInfo.
	 */
	public void loadDetails(GeneralBgProtectionPrice generalbgprotectionprice) throws ServerArchipelException
	{
		generalbgprotectionprice.setProduct(pdProduct.getProductMinimalInfo(generalbgprotectionprice.getProduct().getID()));
		genericLoadInfo(generalbgprotectionprice.getSizeDefinition());
		genericLoadInfo(generalbgprotectionprice.getGeneralPriceList());	
	}
	
	/**
	 * Binds one row onto a prepared insert or update and runs it. For an insert, parameters 1 to 9
	 * are ID, price list, product, size, component, start date, price, user and timestamp. For an
	 * update the ID is dropped from the front and bound last as the where parameter, so the eight
	 * set columns are 1 to 8 and the ID is 9. Returns the new ID on insert and 0 on update.
	 */
	public long createOrStore(PreparedStatement stmt, long parentID, GeneralBgProtectionPrice generalbgprotectionprice, long sysUserID, boolean createOperation) throws Exception   {
		long id = 0;
		int index = 1;
		if(createOperation){	// for insert operation
			try {
	        	// The next ID for this table comes from the base class. Any failure there is
	        	// reported as an SQLException with the localized msgFail_to_get_nextID text,
	        	// before anything has been bound.
	        	id = getTableNextID("GENERALBGPROTECTIONPRICE");
	        }catch(Exception ex){
	            throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
	        }
	        generalbgprotectionprice.setID(id);
	       	stmt.setLong(index++, generalbgprotectionprice.getID());			
		}
    	// A positive parentID overrides the object's own price list. The public create and store
    	// pass -1, so they always use the object's price list, while the protected overloads pass
    	// the parent's ID through. For example, parentID 15 binds 15 even if the object points to
    	// list 7.
    	stmt.setLong(index++,parentID > 0 ? parentID : generalbgprotectionprice.getGeneralPriceList().getID());
    	stmt.setLong(index++,generalbgprotectionprice.getProduct().getID());
    	stmt.setLong(index++,generalbgprotectionprice.getSizeDefinition().getID());
    	stmt.setInt(index++,generalbgprotectionprice.getPriceComponent());
    	stmt.setDate(index++,generalbgprotectionprice.getStartDate());
    	stmt.setDouble(index++,generalbgprotectionprice.getPrice());
    	stmt.setLong(index++,sysUserID);
    	// The stored timestamp is always the current server time, not the one held on the object.
    	// The user is likewise the sysUserID argument, not the object's systemUserID.
    	stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        if (!createOperation) {	// for update operation
        	stmt.setLong(index++,generalbgprotectionprice.getID());
        } 
        int rows = stmt.executeUpdate(); 	        
        // Only updates are checked: an update that touches no row because the ID does not exist is
        // raised as NO_DATA_FOUND. An insert's row count is not examined.
        if (!createOperation && rows == 0) {
            throw new SQLException("","", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

	public long create(PreparedStatement stmt, GeneralBgProtectionPrice generalbgprotectionprice, long sysUserID) throws Exception   {
    	return createOrStore(stmt, -1,  generalbgprotectionprice, sysUserID, true);
    }

	public void store(PreparedStatement stmt, GeneralBgProtectionPrice generalbgprotectionprice, long sysUserID) throws Exception   {
    	createOrStore(stmt, -1,  generalbgprotectionprice, sysUserID, false);
    }
   	
	/*
	 * SQL statements to read, insert, update, delete data
     * for child persistent objects.
	 * 
	 */
	
	private static String getSQLSelectAll(){
		// The always-true "where 0=0" lets getCollection append " AND " plus the criteria clause
		// without checking whether a where clause already exists.
		return	" select " +
				"GENERALBGPROTECTIONPRICE_ID, " + 
				"GENERALPRICELIST_ID, " + 
				"PRODUCT_ID, " + 
				"SIZEDEFINITION_ID, " + 
				"PRICECOMPONENT, " + 
				"STARTDATE, " + 
				"PRICE, " + 
				"SYSTEMUSER_ID, " + 
				"TIMESTAMP " + 
				" from GENERALBGPROTECTIONPRICE " +
				" where 0=0"; 
	}
	
	/**
	 * Same nine columns in the same order as the select-all, so load maps them with the same index
	 * sequence as getCollection.
	 */
	private static String getSQLSelectOneRecord(){
		return " select GENERALBGPROTECTIONPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICECOMPONENT, STARTDATE, PRICE, SYSTEMUSER_ID, TIMESTAMP " + 
				" from GENERALBGPROTECTIONPRICE " +
				" where GENERALBGPROTECTIONPRICE_ID = ? ";
	}
	
	private static String getSQLInsert() {
        // The nine columns here must stay in the order in which createOrStore binds them in create
        // mode.
        return " insert into GENERALBGPROTECTIONPRICE  (GENERALBGPROTECTIONPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICECOMPONENT, STARTDATE, PRICE, SYSTEMUSER_ID, TIMESTAMP ) " + 
	" values ( " + getParams(9) + " )";
    }
    	
	private static String getSQLUpdate() {
		// The ID is the last placeholder, and createOrStore binds it after the eight set columns
		// when updating.
		return " update GENERALBGPROTECTIONPRICE  set " + 
				" GENERALPRICELIST_ID = ?, " +
				"PRODUCT_ID = ?, " + 
				"SIZEDEFINITION_ID = ?, " +
				"PRICECOMPONENT = ?, " + 
				"STARTDATE = ?, " +
				"PRICE = ?, " +
				"SYSTEMUSER_ID = ?, " + 
				"TIMESTAMP = ? " + 
				" where GENERALBGPROTECTIONPRICE_ID = ? ";
    }
	
    private static String getSQLDelete() {
    	return " delete from GENERALBGPROTECTIONPRICE where GENERALBGPROTECTIONPRICE_ID = ? ";
    }

    private static String getLockAndGetUpdateInfo() {
    	return " select SYSTEMUSER_ID, TIMESTAMP from GENERALBGPROTECTIONPRICE where GENERALBGPROTECTIONPRICE_ID = ? for update ";
    }
    
@Override
    public String getDBColumnByProperty(String property) {
	
	// Overrides the property-to-column mapping and accepts only these three names. The start date
	// is matched by its property name, while the two IDs are matched by their column names. Any
	// other name throws IllegalArgumentException, and a null property throws NullPointerException
	// from equals.
	if(property.equals("GENERALBGPROTECTIONPRICE_ID"))
	    return "GENERALBGPROTECTIONPRICE_ID";
	else if(property.equals("GENERALPRICELIST_ID"))
	    return "GENERALPRICELIST_ID";
	else if(property.equals("startDate"))
	    return "STARTDATE";
	else
	    throw new IllegalArgumentException("Wrong property : " + property);	
    }    


    /**
     * Retrieve General budget protection collection for current
     * language and current date. Special condition may be provided
     * in the selection criteria:
     * - condition for field 'showOnlyProducts' 
     * 		controls which products will be shown (all products, only products 
     * 		defined in product list (field SIZEDEFINITION_ID used for filtering) or
     * 		all products with exclusion of those found in given product list (field SIZEDEFINITION_ID used for filtering))
     * - another condition field is 'showOnlyProductsOwnedByContract'
     * 		this field is applied only when variable 'showOnlyProducts' has value 3
     * 		this field is boolean; if true, only price lists with usage 1 are shown
     * - The next condition field is 'CUSTOMER_ID'
     * 		used to show price list which was used by the customer
     * 
     * ID field will have the negative value
     * 
     * Returned collection consists of GeneralBgProtectionPrice objects 
     */
	public ArrayList<GeneralBgProtectionPrice> getCollectionExtended(
														   SelectionCriteria sc
														   ) throws ServerArchipelException {
	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    ArrayList<GeneralBgProtectionPrice> al = null;
	    // Language and date are fixed once per call. The same date bounds both the customer
	    // price-list period and the product-list period, and a period counts as active when it
	    // starts on or before today and ends after it.
	    long languageID = getSession().getCurrentLanguage().getID();
	    Date currentDate = Date.valueOf(LocalDate.now());

	    try {
	    	//Extract special conditions if they exists
	    	SelectionCriteria.ConditionObject co = null;
	    	//1 - show all defined price items
	    	//2 - show only tariff defined price items
	    	//3 - show all defined price items except the ones in tariff
	    	int productSelectionType = 1;
	    	//Used only if productSelectionType = 3
	    	boolean checkContractOnly = false;
	    	// Stays at this value when no CUSTOMER_ID condition is given, and is still bound as
	    	// the customer parameter.
	    	long customerID = -999;
	    	
	    	// Each special condition is removed from sc once read, so getSQLWhere below never sees
	    	// it; this changes the caller's criteria object. The casts throw ClassCastException if
	    	// a condition holds another type, and NullPointerException on unboxing a null value.
	    	co = sc.getConditionForField("showOnlyProducts");
	    	if(co != null) {
	    		productSelectionType = (Integer) co.value;
	    		sc.removeCondition(co);
	    	}
	    	co = sc.getConditionForField("showOnlyProductsOwnedByContract");
	    	if(co != null) {
	    		checkContractOnly = (Boolean) co.value;
	    		sc.removeCondition(co);
	    	}
	    	co = sc.getConditionForField("CUSTOMER_ID");
	    	if(co != null) {
	    		customerID = (Long) co.value;
	    		sc.removeCondition(co);
	    	}
	    	
	    	long sizeStarID = -1;
	    	// The size star ID is used only by the product-list sub-queries of types 2 and 3. Any
	    	// value other than 1 fetches it, but only 2 and 3 add a filter, so other values behave
	    	// like 1 apart from this lookup.
	    	if(productSelectionType != 1) {
		    	sizeStarID = pdSizeDefinition.getSizeStarID();	    		
	    	}

	    	// The binds below assume each description sub-select holds one language placeholder
	    	// and that both come before the two price-list dates and the customer. This is why
	    	// binding starts with the language ID twice.
	    	String sqlStatement =  "select A.GENERALBGPROTECTIONPRICE_ID,\n" + 
	    			"       A.PRODUCT_ID,\n" + 
	    			"       A.SIZEDEFINITION_ID,\n" + 
	    			"       A.PRICECOMPONENT,\n" + 
	    			"       A.STARTDATE,\n" + 
	    			"       A.PRICE,\n" + 
	    			"       A.SYSTEMUSER_ID,\n" + 
	    			"       A.TIMESTAMP,\n" +
					"       P.CODE,\n"+
	    			PDPOChild.getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT") + ",\n" +
	    			"       SZ.CODE,\n" +
	    			PDPOChild.getCFsDescriptionSubSelect("SZ.SIZEDEFINITION_ID", "SIZEDEFINITION") + " ,\n" +
		    		"       GPL.GENERALPRICELIST_ID,\n" +
		    		"       GPL.CODE,\n" +
		    		"       GPL.DESCRIPTION,\n" +
		    		"       PC.PRIORITY\n" +
					"  from GENERALBGPROTECTIONPRICE A,\n" + 
	    			"       GENERALPRICELIST         GPL,\n" + 
	    			"       PRICELISTPERCUSTOMER     PC,\n" + 
					"       PRODUCT                  P,\n" + 
					"       SIZEDEFINITION           SZ\n" + 
					" where PC.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID\n" + 
					"   and A.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID\n" + 
					"   and A.PRODUCT_ID = P.PRODUCT_ID\n" + 
					"   and A.SIZEDEFINITION_ID = SZ.SIZEDEFINITION_ID\n" + 
					"   and PC.DATEACTIVE <= ?\n" + 
					"   and PC.DATEINACTIVE > ?\n" + 
					"   and PC.CUSTOMER_ID = ?\n" +
	    			"";	    	

	    	// A product-list row matches either on the exact size or on the size star ID, so an
	    	// entry with the size star ID covers the product in every size. Type 2 keeps only such
	    	// listed items and adds three placeholders: size star ID and two dates.
	    	if(productSelectionType == 2) {
	    		sqlStatement += "   and exists (select 1\n" + 
	    		    			"          from PRODUCTLISTPERCUSTOMER PLPC\n" + 
	    		    			"         where PLPC.CUSTOMER_ID = PC.CUSTOMER_ID\n" + 
	    		    			"           and PLPC.PRODUCT_ID = P.PRODUCT_ID\n" + 
	    		    			"           and (PLPC.SIZEDEFINITION_ID = ? or\n" + 
	    		    			"               PLPC.SIZEDEFINITION_ID = SZ.SIZEDEFINITION_ID)\n" + 
	    		    			"           and PLPC.DATEACTIVE <= ?\n" + 
	    		    			"           and PLPC.DATEINACTIVE > ?)\n" + 
	    		    			"";
	    	}
	    	// Type 3 keeps exactly the items type 2 would drop and uses the same three
	    	// placeholders. The optional usage filter is a literal, so it adds no bind.
	    	if(productSelectionType == 3) {
	    		sqlStatement += "   and not exists (select 1\n" + 
	    		    			"          from PRODUCTLISTPERCUSTOMER PLPC\n" + 
	    		    			"         where PLPC.CUSTOMER_ID = PC.CUSTOMER_ID\n" + 
	    		    			"           and PLPC.PRODUCT_ID = P.PRODUCT_ID\n" + 
	    		    			"           and (PLPC.SIZEDEFINITION_ID = ? or\n" + 
	    		    			"               PLPC.SIZEDEFINITION_ID = SZ.SIZEDEFINITION_ID)\n" + 
	    		    			"           and PLPC.DATEACTIVE <= ?\n" + 
	    		    			"           and PLPC.DATEINACTIVE > ?)\n" + 
	    		    			"";
	    		if(checkContractOnly) {
	    			sqlStatement += " and GPL.USAGE = 1 \n";
	    		}
	    	}
	        
	        // The generic where clause is appended after every fixed placeholder, so its
	        // variables are bound last, from the criteria left in sc after the three special
	        // fields are removed.
	        String sqlWhere = getSQLWhere(sc);
	        if(sqlWhere != null){
	        	sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
	        }
	        stmt = con.prepareStatement(sqlStatement);
	        // Worked order for type 2 with a criteria clause: 1 and 2 language, 3 and 4 date, 5
	        // customer, 6 size star ID, 7 and 8 date, then the criteria values from 9. With type 1
	        // the criteria values start at 6.
	        int idx = 1;
			stmt.setLong(idx++, languageID);
			stmt.setLong(idx++, languageID);
			stmt.setDate(idx++, currentDate);
			stmt.setDate(idx++, currentDate);
			stmt.setLong(idx++, customerID);
	    	if(productSelectionType == 2) {
				stmt.setLong(idx++, sizeStarID);
				stmt.setDate(idx++, currentDate);
				stmt.setDate(idx++, currentDate);
	    	}
	    	if(productSelectionType == 3) {
				stmt.setLong(idx++, sizeStarID);
				stmt.setDate(idx++, currentDate);
				stmt.setDate(idx++, currentDate);
	    	}
	        if(sqlWhere != null){
	        	doBindVariables(idx, stmt, sc);
	        }
	        
	        rs = stmt.executeQuery();
	        
	        al = new ArrayList<>(rs.getFetchSize());
	        while (rs.next()) {	
	        	int index = 1;
	        	// Column order differs from getCollection. There is no price-list column at 2: the
	        	// price list ID, code and description are read from columns 13 to 15, and priority
	        	// from 16. Row ID 42 becomes object ID -42.
	        	GeneralBgProtectionPrice generalbgprotectionprice = new GeneralBgProtectionPrice(-rs.getLong(index++));	        	
	        	generalbgprotectionprice.setProduct(new Product(rs.getLong(index++)));
	        	generalbgprotectionprice.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
	        	generalbgprotectionprice.setPriceComponent(rs.getInt(index++));
	        	generalbgprotectionprice.setStartDate(rs.getDate(index++));
	        	generalbgprotectionprice.setPrice(rs.getDouble(index++));
	        	generalbgprotectionprice.setSystemUserID(rs.getLong(index++));
	        	generalbgprotectionprice.setTimestamp(rs.getTimestamp(index++));
	        	generalbgprotectionprice.getProduct().setCode(rs.getString(index++));
				String prodDesription = rs.getString(index++);
				// wasNull refers to the column just read, so a null description leaves the product
				// without the one-entry description list instead of storing a null text.
				if(!rs.wasNull()) {
					ArrayList<DescriptionObject> descrProd =  getProductDescription(languageID, prodDesription);
					generalbgprotectionprice.getProduct().setAllDescriptions(descrProd);
				}				
	        	generalbgprotectionprice.getSizeDefinition().setCode(rs.getString(index++));
				String sizeDescription = rs.getString(index++);
				// Same null rule as for the product description, applied to the size description.
				if(!rs.wasNull()) {
					ArrayList<DescriptionObject> descrSize = getSizeDescription( languageID, sizeDescription);
					generalbgprotectionprice.getSizeDefinition().setAllDescriptions(descrSize);				
				}
	        	generalbgprotectionprice.setGeneralPriceList(new GeneralPriceList(rs.getLong(index++)));
	        	generalbgprotectionprice.getGeneralPriceList().setCode(rs.getString(index++));
	        	generalbgprotectionprice.getGeneralPriceList().setDescription(rs.getString(index++));
	        	// Priority comes from the PRICELISTPERCUSTOMER row through which the price list
	        	// was joined.
	        	generalbgprotectionprice.setPriority(rs.getInt(index++));
	        	al.add(generalbgprotectionprice);
	        }
	        
	    } catch(Exception e){
	        ExceptionHandlerServer.handle(e);
	    } finally {
	    	DbUtils.close(rs, stmt);	        
	    }	    
		return al;
	}


	/**
	 * Wraps one description text into a one-entry list tagged with the given language; the text is
	 * stored as given.
	 */
	protected ArrayList<DescriptionObject> getSizeDescription(long languageID, String sizeDescription) {
		ArrayList<DescriptionObject> descrSize =  new ArrayList<DescriptionObject>(1);
		DescriptionObject dobSize = new DescriptionObject();
		dobSize.setLanguage(new Language(languageID));
		dobSize.setDescription(sizeDescription);
		descrSize.add(dobSize);
		return descrSize;
	}

	/**
	 * Builds the same one-entry structure as for sizes by delegating to getSizeDescription.
	 */
	protected ArrayList<DescriptionObject> getProductDescription(long languageID, String prodDesription) {
		ArrayList<DescriptionObject> descrProd =  getSizeDescription(languageID, prodDesription);
		return descrProd;
	}

    
	/* 
	 * Not supported for this child object; general budget
	 * protection items are read through getCollectionExtended
	 * and getInfoCollection. Always returns null.
	 */
	public ArrayList<GeneralBgProtectionPrice> loadAll(long parentID) throws ServerArchipelException {
		return null;
	}

	/**
	 * Base-class hook: unlike the public create, this passes parentID through, so a positive
	 * parent ID replaces the object's own price list ID.
	 */
	protected long create(PreparedStatement stmt, long parentID, GeneralBgProtectionPrice po, long sysUserID) throws Exception {
    	return createOrStore(stmt,parentID, po, sysUserID, true);
	}

	/**
	 * Update counterpart of the hook above. The same parentID rule applies, and the row ID is
	 * still taken from the object.
	 */
	protected void store(PreparedStatement stmt, long parentID, GeneralBgProtectionPrice po, long sysUserID) throws Exception {
    	createOrStore(stmt,parentID, po, sysUserID, false);
	}

	/**
	 * The parent of each price is its general price list; a price without a price list throws
	 * NullPointerException here.
	 */
	protected long getParentID(PersistentObject po) {
		GeneralBgProtectionPrice gBGp = (GeneralBgProtectionPrice) po;
		return gBGp.getGeneralPriceList().getID();
	}

	/**
	 * Fills the msgGeneralBgProtectionPrice pattern with product code, size code, price component,
	 * start date and price as arguments 0 to 4. Product and size must be set.
	 */
	protected String getErrorMessage(PersistentObject po) {
		GeneralBgProtectionPrice gBGp = (GeneralBgProtectionPrice) po;
		return MessageFormat.format( getResourceBundle().getString("msgGeneralBgProtectionPrice"),
						gBGp.getProduct().getCode(), 
						gBGp.getSizeDefinition().getCode(),
						gBGp.getPriceComponent(),
						gBGp.getStartDate(),
						gBGp.getPrice());
	}
	

	/**
	 * Retrieves budget protection items for combinations of
	 * product+size+component. Last active defined 
	 * budget protection item will be marked (set UI flag lastActiveDefinedPrice).
	 */
	public List<GeneralBgProtectionPrice> getInfoCollection(SelectionCriteria sc, long generalPriceListID)  throws ServerArchipelException {
	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;	    
	    ArrayList<GeneralBgProtectionPrice> al = null;

	    try {
	    	// Columns 1 to 9 come from the price row, 10 is the product description, 11 the size
	    	// description and 12 the last-active flag. The flag is 1 for every row whose start
	    	// date equals the latest start date not after the database sysdate among rows sharing
	    	// price list, product, size and component. Example: with start dates 30 and 10 days
	    	// ago and one 5 days ahead, only the 10-days-ago row gets 1.
	    	String sqlStatement =   " select A.GENERALBGPROTECTIONPRICE_ID,\n" + 
			    			"       A.GENERALPRICELIST_ID,\n" + 
		    				"       A.PRODUCT_ID,\n" + 
		    				"       A.SIZEDEFINITION_ID,\n" + 
		    				"       A.PRICECOMPONENT,\n" + 
		    				"       A.STARTDATE,\n" + 
		    				"       A.PRICE,\n" + 
		    				"       A.SYSTEMUSER_ID,\n" + 
		    				"       A.TIMESTAMP,\n" + 
		    				PDPOChild.getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT") + ", " +
		    				PDPOChild.getCFsDescriptionSubSelect("SIZEDEFINITION.SIZEDEFINITION_ID", "SIZEDEFINITION") + 
		    				",        case A.STARTDATE\n" + 
		    				"         when (select max(GB.STARTDATE)\n" + 
		    				"             from GENERALBGPROTECTIONPRICE GB\n" + 
		    				"            where GB.GENERALPRICELIST_ID = A.GENERALPRICELIST_ID\n" + 
		    				"              and GB.PRODUCT_ID = A.PRODUCT_ID\n" + 
		    				"              and GB.SIZEDEFINITION_ID = A.SIZEDEFINITION_ID\n" + 
		    				"              and GB.PRICECOMPONENT = A.PRICECOMPONENT\n" + 
		    				"              and GB.STARTDATE <= sysdate) then\n" + 
		    				"          1\n" + 
		    				"         else\n" + 
		    				"          0\n" + 
		    				"       end\n" + 
		    				"  from GENERALBGPROTECTIONPRICE A, PRODUCT, SIZEDEFINITION\n" + 
		    				" where A.PRODUCT_ID = PRODUCT.PRODUCT_ID\n" + 
		    				"   and A.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID " +
		    				"";

	        
	        String sqlWhere = getSQLWhere(sc);
	        if(sqlWhere != null){
	        	sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
	        }
	        stmt = con.prepareStatement(sqlStatement);
	        // The language ID fills the two description sub-selects at 1 and 2, so the criteria
	        // values start at 3.
	        stmt.setLong(1,  getSession().getCurrentLanguage().getID());
	        stmt.setLong(2,  getSession().getCurrentLanguage().getID());
	        if(sqlWhere != null){
	        	doBindVariables(3, stmt, sc);
	        }
	        rs = stmt.executeQuery();
	        al = new ArrayList<GeneralBgProtectionPrice>(rs.getFetchSize());
	        while (rs.next()) {	
	        	long id = rs.getLong(1);
	        	// Starting the index at 2 skips the ID already read from column 1.
	        	int index = 1;
	        	index++;
	        	GeneralBgProtectionPrice generalbgprotectionprice = new GeneralBgProtectionPrice(id);	
	        	generalbgprotectionprice.setGeneralPriceList(new GeneralPriceList(rs.getLong(index++)));
	        	// Each row calls genericLoadInfo for its price list here and again through
	        	// loadDetails below, plus a product lookup, so the number of calls grows with the
	        	// row count.
	        	genericLoadInfo(generalbgprotectionprice.getGeneralPriceList());
	        	generalbgprotectionprice.setProduct(new Product(rs.getLong(index++)));
	        	generalbgprotectionprice.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
	        	generalbgprotectionprice.setPriceComponent(rs.getInt(index++));
	        	generalbgprotectionprice.setStartDate(rs.getDate(index++));
	        	generalbgprotectionprice.setPrice(rs.getDouble(index++));
	        	generalbgprotectionprice.setSystemUserID(rs.getLong(index++));
	        	generalbgprotectionprice.setTimestamp(rs.getTimestamp(index++));
	        	// Descriptions are wrapped as one-entry lists for the session language. A null
	        	// text is stored as is, whereas getCollectionExtended skips null descriptions.
	        	DescriptionObject dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(index++));
	        	ArrayList<DescriptionObject> descr = new ArrayList<>();
	        	descr.add(dob);
	        	generalbgprotectionprice.getProduct().setAllDescriptions(descr);
	        	dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(index++));
	        	descr = new ArrayList<>();
	        	descr.add(dob);
	        	generalbgprotectionprice.getSizeDefinition().setAllDescriptions(descr);
	        	// Only the value 1 sets the flag; the case expression yields 0 otherwise.
	        	generalbgprotectionprice.setLastActiveDefinedPrice(rs.getInt(index++) == 1);
	        	loadDetails(generalbgprotectionprice);	        	
	        	al.add(generalbgprotectionprice);
	        }	        
	    } catch(SQLException e){
	        // Only SQLException is caught and handled in this method; any other exception type
	        // propagates to the caller.
	        ExceptionHandlerServer.handle(e);
	    } finally {
	    	DbUtils.close(rs, stmt);	        
	    }	    
		return al;
	}


	/**
	 * Lists every price of the given product, size and component in any price list linked to the
	 * contract, regardless of start date. distinct collapses repeats when several contract
	 * price-list rows point to the same price list. Product, size and component are copied from
	 * the arguments rather than read, and the price list is not set on the results. No match
	 * yields an empty list.
	 */
	@Override
	public ArrayList<GenericPrice> getAllGeneralBgProtectionPricesForContractProduct(
			long contractID, 
			ProductListPerCustomer plpc, 
			int priceComponent) throws ServerArchipelException {
	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    ArrayList<GenericPrice> generalBGPriceList = null;
	    
	    try {
	    	String sqlStatement =   "select distinct GBPP.GENERALBGPROTECTIONPRICE_ID, " + 
							"       GBPP.PRICE, " +
							"       GBPP.STARTDATE, " +  
							"       GBPP.SYSTEMUSER_ID, " +
							"       GBPP.TIMESTAMP " + 
							"  from GENERALBGPROTECTIONPRICE GBPP, CONTRACTPRICELIST CPL " +  
							" where GBPP.GENERALPRICELIST_ID = CPL.GENERALPRICELIST_ID " +     
							"    and CPL.CONTRACT_ID = ?" +   
							"    and GBPP.PRODUCT_ID = ?" +   
							"    and GBPP.SIZEDEFINITION_ID = ?"+   
							"    and GBPP.PRICECOMPONENT = ?";
	    	

	    	stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractID);
			stmt.setLong(2, plpc.getProduct().getID());
			stmt.setLong(3, plpc.getSizeDefinition().getID());
			stmt.setInt(4, priceComponent);
	        rs = stmt.executeQuery();
	        generalBGPriceList = new ArrayList<>();
	        while (rs.next()) {	
	        	int index = 1;
				GeneralBgProtectionPrice generalBgProtectionPrice = new GeneralBgProtectionPrice(rs.getLong(index++));
				generalBgProtectionPrice.setPrice(rs.getDouble(index++));
				generalBgProtectionPrice.setStartDate(rs.getDate(index++));
				generalBgProtectionPrice.setSystemUserID(rs.getLong(index++));
				generalBgProtectionPrice.setTimestamp(rs.getTimestamp(index++));
				generalBgProtectionPrice.setProduct(plpc.getProduct());
				generalBgProtectionPrice.setSizeDefinition(plpc.getSizeDefinition());
				generalBgProtectionPrice.setPriceComponent(priceComponent);
				generalBGPriceList.add(generalBgProtectionPrice);
	        } 
	    } catch(Exception e){
	        ExceptionHandlerServer.handle(e);
	    } finally {
	    	DbUtils.close(rs, stmt);	        
	    }	    
        return generalBGPriceList;
	}


	/**
	 * Returns the price in force on the given date: the row with the latest start date on or
	 * before it across the contract's price lists, together with its price list ID. Example: with
	 * start dates 40 and 5 days before the date and one after it, the 5-days row is returned. If
	 * two rows share that latest date, the query does not fix which comes first.
	 */
	@Override
	public GenericPrice findContractGeneralBudgetProtectionPrice(
			long contractID, 
			ProductListPerCustomer plpc, 
			int priceComponent,
			Date date) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			Connection con = Transaction.getConnection();
			String sqlStatement = " select GBPP.GENERALBGPROTECTIONPRICE_ID, GBPP.PRICE, GBPP.GENERALPRICELIST_ID \n" +
								  "  from GENERALBGPROTECTIONPRICE GBPP, CONTRACTPRICELIST CPL \n" +
								  " where    CPL.GENERALPRICELIST_ID = GBPP.GENERALPRICELIST_ID " + 
								  "  and CPL.CONTRACT_ID = ? " + 
								  "  and GBPP.PRODUCT_ID = ? " + 
								  "  and GBPP.SIZEDEFINITION_ID = ? " + 
								  "  and GBPP.PRICECOMPONENT = ? " + 
								  "  and GBPP.STARTDATE <= ? " + 
								  "order by GBPP.STARTDATE desc" ;
	    	stmt = con.prepareStatement(sqlStatement);
	    	int index = 1;
			stmt.setLong(index++, contractID);
			stmt.setLong(index++, plpc.getProduct().getID());
			stmt.setLong(index++, plpc.getSizeDefinition().getID());
			// The int component is widened to long for setLong, so the bound value is the same.
			stmt.setLong(index++, priceComponent);
			stmt.setDate(index++, date);
	        rs = stmt.executeQuery();
	        // No matching row returns null, and null is also returned after a handled exception.
	        if(!rs.next()) {
	        	return null;
	        }
			GenericPrice budgetProtection = new GenericPrice(rs.getLong(1));
			budgetProtection.setPrice(rs.getDouble(2));
			budgetProtection.setGeneralPriceList(new GeneralPriceList(rs.getLong(3)));
			return budgetProtection;
		} catch (Exception e){
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	
}
