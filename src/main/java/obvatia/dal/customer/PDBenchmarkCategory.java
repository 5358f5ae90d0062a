/*
 * Maps BenchmarkCategory objects to the BENCHMARKCATEGORY table. The constructor fills the
 * inherited CREATE, LOAD, STORE and REMOVE strings. create, loadInfo and store bind or read by
 * index against statements whose placeholders follow those strings, so the column order in each
 * string and the bind indexes must stay in step. getCollection builds its own select with an
 * optional criteria clause, and the property-to-column mapping lets criteria refer to the code and
 * description columns.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.BenchmarkCategory;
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
public class PDBenchmarkCategory extends PersistenceDelegate<BenchmarkCategory> implements IPDBenchmarkCategory {

    public PDBenchmarkCategory() {

        // The numbered comments give the placeholder positions that create binds by index, and an
        // insert always writes all five columns, including the audit user and time.
        CREATE =
        "INSERT INTO BENCHMARKCATEGORY (" +
        "BENCHMARKCATEGORY_ID, " +                //1
        "CODE, " +                //2
        "DESCRIPTION, " +                //3
        "SYSTEMUSER_ID, "+                  //4
        "TIMESTAMP" +                       //5
        ") values (" + 
        getParams(5) + 		
        ")";

        LOAD =
        "SELECT " +
        "BENCHMARKCATEGORY_ID, " +        //1
        "CODE, " +                    //2
        "DESCRIPTION, " +                 //3
        "SYSTEMUSER_ID, " +                 //4
        "TIMESTAMP " +                      //5
        "FROM BENCHMARKCATEGORY " +
        "WHERE BENCHMARKCATEGORY_ID = ? " ;

        // Unlike CREATE, the key comes last here, at position 5, so store binds the ID after the
        // four updated columns.
        STORE =
        "UPDATE BENCHMARKCATEGORY SET " +
        " CODE = ?, " +           //1
        "DESCRIPTION = ?, " +                //2
        "SYSTEMUSER_ID = ?, "+                //3
        "TIMESTAMP = ? " +                   //4
        " WHERE BENCHMARKCATEGORY_ID = ? " ; //5	

        REMOVE =
        "DELETE FROM BENCHMARKCATEGORY " +
        "WHERE BENCHMARKCATEGORY_ID = ? " ;

    }
    protected void actionsBeforeCreatePO(BenchmarkCategory obj)
        throws ServerArchipelException {
    }
    protected void actionsBeforeStorePO(BenchmarkCategory obj)
        throws ServerArchipelException {
    }

    /**
     * Expects a statement prepared from STORE and binds in its order. The row is stamped with the
     * current server time rather than the object's timestamp, and an update of zero rows raises an
     * SQLException with empty reason and state and NO_DATA_FOUND as vendor code.
     */
    public void store(PreparedStatement stmt, BenchmarkCategory benchmark, long sysUserID)
        throws Exception {

        int index = 1;
        stmt.setString(index++, benchmark.getCode());
        stmt.setString(index++, benchmark.getDescription());
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        stmt.setLong(index++, benchmark.getID());
        int rows = stmt.executeUpdate();
        if (rows == 0)
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }


    /**
     * Returns every row when the criteria produce no WHERE text; otherwise the clause is appended
     * and the criteria values are bound, so binding is skipped exactly when there are no criteria
     * placeholders.
     */
    public ArrayList getCollection(SelectionCriteria sc)  throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        BenchmarkCategory benchmark = null;

        try {

            String sqlStatement = "SELECT BENCHMARKCATEGORY_ID, " +      //1
            "CODE, " +                //2
            "DESCRIPTION ," +           //3
            "SYSTEMUSER_ID, " +             //4
            "TIMESTAMP " +                  //5
            "  " +
            "FROM BENCHMARKCATEGORY ";

            String sqlWhere = this.getSQLWhere(sc);
            if (sqlWhere != null)
                sqlStatement = sqlStatement.concat("WHERE " + sqlWhere);
            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null)
                doBindVariables(stmt, sc);

            rs = stmt.executeQuery();
            // The fetch size only sets the list's starting capacity, so a fetch size of zero still
            // gives a list that grows as rows are added.
            al = new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                benchmark = new BenchmarkCategory(rs.getLong(1));
                benchmark.setCode(rs.getString(2));
                benchmark.setDescription(rs.getString(3));
                benchmark.setSystemUserID(rs.getLong(4));
                benchmark.setTimestamp(rs.getTimestamp(5));
                al.add(benchmark);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // Result set and statement are closed here, but the connection comes from Transaction
            // and is left open.
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Fills the given object in place. Only its ID must be set beforehand, and a missing row
     * raises the same NO_DATA_FOUND SQLException as store.
     */
    public void loadInfo(PreparedStatement stmt, BenchmarkCategory obj)
        throws Exception {

        BenchmarkCategory benchmark = null;
        ResultSet rs = null;
        try {

            benchmark = obj;
            stmt.setLong(1, benchmark.getID());
            rs = stmt.executeQuery();
            if (!rs.next())
                throw new SQLException("", "",
                                       ExceptionHandlerServer.NO_DATA_FOUND);
            benchmark.setCode(rs.getString(2));
            benchmark.setDescription(rs.getString(3));
            benchmark.setSystemUserID(rs.getLong(4));
            benchmark.setTimestamp(rs.getTimestamp(5));

        } finally {
            DbUtils.close(rs);
        }
    }

    public void loadDetails(BenchmarkCategory obj)  throws ServerArchipelException {

    }

    public long create(PreparedStatement stmt, BenchmarkCategory benchmark, long sysUserID)
        throws Exception {

        long id = 0;
        // The ID comes from getTableNextID and is written to the object before the insert runs, so
        // the object holds the new ID even if the insert then fails.
        id = getTableNextID(Transaction.getConnection(), "BENCHMARKCATEGORY");
        stmt.setLong(1, id);
        benchmark.setID(id);

        stmt.setString(2, benchmark.getCode());
        stmt.setString(3, benchmark.getDescription());
        stmt.setLong(4, sysUserID);
        stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));

        stmt.execute();
        return id;
    }

	/**
	 * Only code and description are accepted; any other name, including null, throws
	 * IllegalArgumentException.
	 */
	public static String getDBColumnByPropertyName(String propertyName){
	    
		if ("code".equals(propertyName) ) return "BENCHMARKCATEGORY.CODE";
		
		else if ("description".equals(propertyName) ) return "BENCHMARKCATEGORY.DESCRIPTION";
	    
		else throw new IllegalArgumentException("Wrong property : "+ propertyName); 		
	}
	
	public String getDBColumnByProperty(String propertyName){
		return getDBColumnByPropertyName(propertyName);
	}
}
