/*
 * Persists Cluster objects in CUSTOMERCLUSTER and reads them back together with their invoice
 * frequency. The constructor receives a description helper and fills the inherited CREATE, LOAD,
 * STORE and REMOVE strings, and after injection initialize passes INVOICEFREQUENCY_DESC to that
 * helper so getCollection can load frequency descriptions. create, store and loadInfo bind against
 * statements following those strings, while getCollection and getClustersForPlant run their own
 * joins with a different column order. Boolean flags are kept as Y or N text, and
 * getClusterFinancialYearStart looks up one value per customer and frequency with a default of 1.
 */
package obvatia.dal.customer;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.Cluster;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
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

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class PDCluster extends PersistenceDelegate<Cluster> implements IPDCluster{
	private final DescriptionObjectPDHelper pdDescriptionObject;

    @Autowired
    public PDCluster(DescriptionObjectPDHelper pdDescriptionObject) {
        this.pdDescriptionObject = pdDescriptionObject;
        CREATE = "insert into CUSTOMERCLUSTER (" +
		  		"cluster_id, " +
		  		"code, " +
	            "description, " +
	            "invoicefrequency_id, "+
	            "active, " +
	            "financialcluster, " +
	            "financialyearstart, " +
	            "systemuser_id, " +
	            "timestamp" +
	            ") values (" +
	            getParams(9) +        	  
	            ") ";    
        // LOAD puts financialcluster and financialyearstart at positions 6 and 7, before
        // systemuser_id and timestamp, which is the order loadInfo reads; the list queries place
        // them at the end instead.
        LOAD = "select cluster_id, " +
	            "code, " +
	            "description, " +
	            "invoicefrequency_id, "+
	            "active, " +
	            "financialcluster, " +
	            "financialyearstart, " +
	            "systemuser_id, " +
	            "timestamp " +
	            "from CUSTOMERCLUSTER where cluster_id = ? ";
        
        STORE = "update CUSTOMERCLUSTER " +
	    		"set code = ?, " +
	    		"description = ?, " +
	    		"invoicefrequency_id = ?, " +
	    		"active = ?, " +
                "financialcluster = ?, " +
                "financialyearstart = ?, " +
                "systemuser_id = ?, " +
	            "timestamp = ? "+
	            "where cluster_id = ?" ;
    
        REMOVE = "delete from CUSTOMERCLUSTER where cluster_id = ?";
        
    }

    /**
     * Runs once after construction, so the helper's initialize has run before any getCollection
     * call uses loadDescriptions.
     */
    @PostConstruct
    public void initialize(){
   		pdDescriptionObject.initialize("INVOICEFREQUENCY_DESC");
    }	    
	
	/**
	 * Expects a statement prepared from STORE, with the cluster ID as the ninth and last
	 * parameter. The cluster must have an invoice frequency, and a zero-row update raises the
	 * NO_DATA_FOUND SQLException.
	 */
	public void store(PreparedStatement stmt, Cluster cluster, long sysUserID)
	    throws Exception {
	
	
		int index = 1;
		stmt.setString(index++, cluster.getCode());
		stmt.setString(index++, cluster.getDescription());
		stmt.setLong(index++, cluster.getInvoiceFrequency().getID());
		// Flags are written as Y or N; readers treat anything but Y, including null, as false.
		stmt.setString(index++, cluster.isActive()? "Y" : "N");
        stmt.setString(index++, cluster.isFinancialCluster()? "Y" : "N");
        stmt.setInt(index++, cluster.getFinancialYearStart());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(index++, cluster.getID());    
	    int rows = stmt.executeUpdate();
	    
	    if (rows == 0)
	        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}
	
	public ArrayList getCollection(SelectionCriteria sc)  throws ServerArchipelException {

	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    ArrayList al = null;
	    Cluster cluster = null;
	
	    try {
	        // The join already supplies a WHERE, so criteria are appended with AND. Column 8 is
	        // the description subselect, columns 9 and 10 come from invoicefrequency, and 11 and
	        // 12 are the financial fields.
	        String sqlStatement = " select "+
	              "CUSTOMERCLUSTER.CLUSTER_ID, " +
	              "CUSTOMERCLUSTER.CODE, " +
	              "CUSTOMERCLUSTER.DESCRIPTION, " +
	              "CUSTOMERCLUSTER.INVOICEFREQUENCY_ID, " +
	              "CUSTOMERCLUSTER.ACTIVE, " +
	              "CUSTOMERCLUSTER.SYSTEMUSER_ID, " +
	              "CUSTOMERCLUSTER.TIMESTAMP, " +
	              PersistenceDelegate.getCFsDescriptionSubSelect("CUSTOMERCLUSTER.INVOICEFREQUENCY_ID","invoicefrequency") +
	              ",  invoicefrequency.invoicefrequencynumber, invoicefrequency.FACTORYDESCRIPTION, " +
	              " CUSTOMERCLUSTER.financialcluster, CUSTOMERCLUSTER.financialyearstart from CUSTOMERCLUSTER , invoicefrequency WHERE CUSTOMERCLUSTER.INVOICEFREQUENCY_ID= invoicefrequency.INVOICEFREQUENCY_ID "; 
	          
	
	        String sqlWhere = getSQLWhere(sc);
	        if (sqlWhere != null)
	            sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
	
	        stmt = con.prepareStatement(sqlStatement); 
	        // The language ID takes the first placeholder, which can only lie in the description
	        // subselect, so criteria binding starts at index 2.
	        stmt.setLong(1, this.getSession().getCurrentLanguage().getID());	        
	        if (sqlWhere != null)
	            doBindVariables(2, stmt, sc);
	        rs = stmt.executeQuery();
	        al = new ArrayList(rs.getFetchSize());
			long invoiceFrequency_ID;
			while (rs.next()) {
			   cluster = new Cluster(rs.getLong(1));
			   cluster.setCode(rs.getString(2));
			   cluster.setDescription(rs.getString(3));
			   invoiceFrequency_ID = rs.getLong(4);
			   cluster.setInvoiceFrequency(new InvoiceFrequency(invoiceFrequency_ID));
			   cluster.setActive("Y".equals(rs.getString(5)));
			   cluster.setSystemUserID(rs.getLong(6));
			   cluster.setTimestamp(rs.getTimestamp(7));
			   cluster.getInvoiceFrequency().setInvoiceFrequencyNumber(rs.getInt(9));
			   cluster.getInvoiceFrequency().setFactoryDescription(rs.getString(10));
			   // Column 8 is only checked for null; when a description exists, all descriptions
			   // for the frequency are fetched through the helper by frequency ID.
			   if (rs.getString(8)!=null) cluster.getInvoiceFrequency().setAllDescriptions(pdDescriptionObject.loadDescriptions(invoiceFrequency_ID));
			   cluster.setFinancialCluster("Y".equals(rs.getString(11)));
			   cluster.setFinancialYearStart(rs.getInt(12));
			   al.add(cluster);                     
			}
	    } catch (Exception e) {
	        ExceptionHandlerServer.handle(e);
	    } finally {
	        DbUtils.close(rs, stmt);
	    }
	    return al;
	}
	
	/**
	 * Fills the cluster in place from a LOAD statement and loads the invoice frequency through
	 * genericLoad before attaching it; a missing row raises NO_DATA_FOUND.
	 */
	public void loadInfo(PreparedStatement stmt, Cluster obj)
	    throws Exception {
	
	    Cluster cluster = null;
	    InvoiceFrequency invoiceFreq = null;
	    ResultSet rs = null;
	    try {
	
	        cluster = obj;
	        stmt.setLong(1, cluster.getID());
	        rs = stmt.executeQuery();
	        if (!rs.next())
	            throw new SQLException("", "",
	                                   ExceptionHandlerServer.NO_DATA_FOUND);
	        cluster.setCode(rs.getString(2));
	        cluster.setDescription(rs.getString(3));
	        invoiceFreq = new InvoiceFrequency(rs.getLong(4));
	        genericLoad(invoiceFreq);
	        cluster.setInvoiceFrequency(invoiceFreq);
	        cluster.setActive("Y".equals(rs.getString(5)));
            cluster.setFinancialCluster("Y".equals(rs.getString(6)));
            cluster.setFinancialYearStart(rs.getInt(7));
	        
	        cluster.setSystemUserID(rs.getLong(8));
	        cluster.setTimestamp(rs.getTimestamp(9));
	    } finally {
	        DbUtils.close(rs);
	    }
	}
	
	public void loadDetails(Cluster cluster)  throws ServerArchipelException {
	}
	
	/**
	 * Takes the next CUSTOMERCLUSTER ID, sets it on the cluster before the insert, and binds the
	 * nine CREATE columns in order; the returned value equals the ID now on the object.
	 */
	public long create(PreparedStatement stmt, Cluster cluster, long sysUserID)
	    throws Exception {
	
	    long id = 0;
	    id = getTableNextID(Transaction.getConnection(), "CUSTOMERCLUSTER");
	    stmt.setLong(1, id);
	    cluster.setID(id);
	    stmt.setString(2, cluster.getCode());
		stmt.setString(3, cluster.getDescription());
		stmt.setLong(4, cluster.getInvoiceFrequency().getID());
		stmt.setString(5, cluster.isActive() ? "Y" : "N");
        stmt.setString(6, cluster.isFinancialCluster()? "Y" : "N");
        stmt.setInt(7, cluster.getFinancialYearStart());
		stmt.setLong(8, sysUserID);
        stmt.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
	            
	            
	    stmt.execute();
	    return id;
	}
	
	/**
	 * Accepts only invoiceFrequency and active; other names throw IllegalArgumentException, while
	 * a null name fails with NullPointerException because equals is called on it.
	 */
	public String getDBColumnByProperty(String propertyName){

		if (propertyName.equals("invoiceFrequency"))return "CUSTOMERCLUSTER.INVOICEFREQUENCY_ID";
		else if (propertyName.equals("active"))return "CUSTOMERCLUSTER.ACTIVE";
		else throw new IllegalArgumentException("Wrong property : "+ propertyName); 
	}

	/**
	 * Lists active clusters whose invoice frequency is linked to the plant in
	 * plantinvoicefrequency with documenttype 1; distinct collapses repeated rows when several
	 * link rows match the same cluster.
	 */
	public ArrayList getClustersForPlant(long plantID)
		throws ServerArchipelException{

			Connection con = Transaction.getConnection();
			PreparedStatement stmt = null;
			ResultSet rs = null;
			ArrayList al = null;
			Cluster cluster = null;
			
			try {
				String sqlStatement = " select distinct C.CLUSTER_ID, "+
					  "C.CODE, "+
					  "C.DESCRIPTION, "+
					  "C.INVOICEFREQUENCY_ID, "+
					  "C.ACTIVE, "+
					  "C.SYSTEMUSER_ID, "+
					  "C.TIMESTAMP, "+
					  PersistenceDelegate.getCFsDescriptionSubSelect("C.INVOICEFREQUENCY_ID","invoicefrequency") +
					  ", i.invoicefrequencynumber, c.financialcluster, c.financialyearstart "+        
					  " , i.pricefrequencynumber "+
					  "from CUSTOMERCLUSTER C, "+
					  "invoicefrequency i, "+
					  "plantinvoicefrequency p "+
					  "WHERE C.INVOICEFREQUENCY_ID= i.INVOICEFREQUENCY_ID ";
					  
				sqlStatement += "and c.invoicefrequency_id = p.invoicefrequency_id and p.documenttype = 1 "+
					  "and p.plant_id = ? "+
					  "and c.active = 'Y'";
					  
			
				stmt = con.prepareStatement(sqlStatement); 
				// Placeholders are bound in text order: the language ID for the subselect first,
				// then the plant ID from the appended condition.
				stmt.setLong(1, this.getSession().getCurrentLanguage().getID());	        
				stmt.setLong(2, plantID);
				rs = stmt.executeQuery();
				
				al = new ArrayList(rs.getFetchSize());
				while (rs.next()) {
				   cluster = new Cluster(rs.getLong(1));
				   cluster.setCode(rs.getString(2));
				   cluster.setDescription(rs.getString(3));
				   
				   cluster.setInvoiceFrequency(new InvoiceFrequency(rs.getLong(4)));
				   cluster.setActive("Y".equals(rs.getString(5)));
				   cluster.setSystemUserID(rs.getLong(6));
				   cluster.setTimestamp(rs.getTimestamp(7));
				   cluster.getInvoiceFrequency().setInvoiceFrequencyNumber(rs.getInt(9));
				   // Here the subselect text is passed with the current language, instead of
				   // loading every description through the helper as getCollection does.
				   if (rs.getString(8)!=null) cluster.getInvoiceFrequency().setAllDescriptions(this.getSession().getCurrentLanguage(),rs.getString(8));
				   cluster.setFinancialCluster("Y".equals(rs.getString(10)));
				   cluster.setFinancialYearStart(rs.getInt(11));
				   // Column 12, the price frequency number, is read only by this query.
				   cluster.getInvoiceFrequency().setPriceFrequencyNumber(rs.getInt(12));
				   al.add(cluster);                     
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			} finally {
				DbUtils.close(rs, stmt);
			}
			return al;
		}	
	
        /**
         * Returns financialyearstart of the first matching cluster that holds the customer and
         * uses the frequency, or 1 when none matches. For example, customer 42 in a cluster with
         * frequency 3 and year start 4 yields 4. With several matches, the missing ORDER BY leaves
         * the chosen row to the database.
         */
        public int getClusterFinancialYearStart(long custID, long freqID)
            throws ServerArchipelException{

            Connection con = Transaction.getConnection();
            PreparedStatement stmt = null;
            ResultSet rs = null;

                try {
                        String sqlStatement = "select cc.financialyearstart \n" +
                                              "from customercluster cc, customerspercluster cuc \n" +
                                              "where cc.invoicefrequency_id = ? \n" +
                                              "and cuc.customer_id = ? \n" +
                                              "and cuc.cluster_id = cc.cluster_id ";
                        stmt = con.prepareStatement(sqlStatement); 
                        stmt.setLong(1, freqID);
                        stmt.setLong(2, custID);
                        rs = stmt.executeQuery();

                        if(!rs.next()) return 1;
                        return rs.getInt(1);
                } catch (Exception e) {
                        ExceptionHandlerServer.handle(e);
                } finally {
                        DbUtils.close(rs, stmt);
                }
                // Reached only when the query failed and the exception handler returned instead of
                // throwing, giving the same default of 1.
                return 1;
            }	
}
