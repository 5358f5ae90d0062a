package obvatia.dal.product;

import obvatia.bl.product.MUAProductImage;
import obvatia.dal.BlobPDHelper;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.InternalImage;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * This is the Persistent Delegate for manage the MUA product images
 *
 */
@Repository
public class PDMUAProductImage extends PersistenceDelegate<MUAProductImage>
    implements IPDMUAProductImage {

  /**
   * The image is kept in the same row as the metadata, keyed by product id.
   */
  private static final String LOADBLOB =
      "select IMAGE from MUAPRODUCTIMAGE where PRODUCT_ID = ?";
  private static final String CREATEBLOB =
      "insert into MUAPRODUCTIMAGE (PRODUCT_ID, IMAGE, SYSTEMUSER_ID, TIMESTAMP) "
      + "values (?, ?, ?, ?)";
  private static final String STOREBLOB =
      "update MUAPRODUCTIMAGE set IMAGE = ? where PRODUCT_ID = ?";
  private static final String SQL_STORE =
      "update MUAPRODUCTIMAGE set SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCT_ID = ?";
  private static final String SQL_LOAD =
      "select PRODUCT_ID, SYSTEMUSER_ID, TIMESTAMP from MUAPRODUCTIMAGE where PRODUCT_ID = ?";
  /**
   * "where 0=0" lets a filter be appended with " AND " without checking whether a where clause
   * already exists.
   */
  private static final String SQL_LOADALL =
      "select PRODUCT_ID, SYSTEMUSER_ID, TIMESTAMP from MUAPRODUCTIMAGE where 0=0";

  protected final BlobPDHelper blobHelper;

  /**
   * No CREATE is set: create() does nothing and the row is written by store().
   */
  public PDMUAProductImage() {
    STORE = SQL_STORE;
    LOAD = SQL_LOAD;
    blobHelper = new BlobPDHelper(LOADBLOB, CREATEBLOB, STOREBLOB);
  }

  @Override
  public ArrayList<MUAProductImage> getCollection(SelectionCriteria sc)
      throws ServerArchipelException {

    // get the connection from the transaction
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<MUAProductImage> al = null;
    try {

      // Unlike PDFabric, this query has no ORDER BY, so the row order is not fixed.
      String stmtSql = SQL_LOADALL;

      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null) {
        stmtSql = stmtSql.concat(" AND " + sqlWhere);
      }

      // get the statement, bind variables if any
      stmt = con.prepareStatement(stmtSql);
      if (sqlWhere != null) {
        doBindVariables(stmt, sc);
      }
      // try to get the result
      rs = stmt.executeQuery();

      // we will set the size of the arraylist the one in the resultset
      al = new ArrayList<MUAProductImage>(rs.getFetchSize());

      int col;
      // loop through the record set and add it to the list
      while (rs.next()) {
        // Reset for every row; the image bytes are not read here and are loaded only through
        // loadDetails or getImage.
        col = 1;

        long oid = rs.getLong(col++);
        MUAProductImage o = new MUAProductImage(oid);

        o.setSystemUserID(rs.getLong(col++));
        o.setTimestamp(rs.getTimestamp(col++));

        al.add(o);
      } // end while
    } catch (Exception ex) {
      // On failure the list may be null or only partly filled when it is returned, unless handle()
      // throws.
      ExceptionHandlerServer.handle(ex);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return al;
  }  // collection

  @Override
  public void loadInfo(PreparedStatement stmtLoad, MUAProductImage o)
      throws SQLException {

    ResultSet rs = null;

    try {
      long key;
      int col;

      col = 1;
      key = o.getID();
      stmtLoad.setLong(col++, key);
      rs = stmtLoad.executeQuery();
      // col is 2 by now, after the id was bound, which lines up with SYSTEMUSER_ID in the result.
      if (rs.next()) {
        // column 1 is PRODUCT_ID, reading continues from column 2
        o.setSystemUserID(rs.getLong(col++));
        o.setTimestamp(rs.getTimestamp(col++));
      } else {
        // No record exists
        throw new SQLException("", "",
            ExceptionHandlerServer.NO_DATA_FOUND);
      }
    } finally {
      DbUtils.close(rs);
    }
  } // loadInfo

  /**
   * This method load the details of the MUA product image, like image
   *
   * @param o MUAProductImage
   * @throws ServerArchipelException
   */
  @Override
  public void loadDetails(MUAProductImage o)
      throws ServerArchipelException {
    byte[] buffer = blobHelper.loadInfo(o.getID());
    // A null buffer leaves any image already set on the object unchanged.
    if (buffer != null) {
      o.setImage(buffer);
    }
  }

  /**
   * This method does nothing; the record is created on store.
   *
   * @param stmtCreate
   * @param o
   * @return long always returns 0
   * @throws Exception
   */
  @Override
  public long create(PreparedStatement stmtCreate, MUAProductImage o,
      long sysUserID)
      throws Exception {
    // there is no thing to do
    return (long) 0;

  } // end MUAProductImage create

  /**
   * This method stores the values for MUAProductImage.
   *
   * Contract: All the constrains must be enforced
   *
   * @param stmtStore preparedStatement
   * @param o MUAProductImage
   * @throws Exception any exception
   */
  @Override
  public void store(PreparedStatement stmtStore, MUAProductImage o,
      long sysUserID)
      throws Exception {
    // Binds follow SQL_STORE: user, timestamp, then the product id.
    long objId = o.getID();
    int col = 1;
    stmtStore.setLong(col++, sysUserID);
    stmtStore.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
    // adding to restrict to the product
    stmtStore.setLong(col, objId);

    // now execute the update
    int updatedRows = stmtStore.executeUpdate();
    // No row updated means no row exists for the product, so the store becomes an insert (upsert).
    // The blob insert also writes the user and timestamp.
    if (updatedRows == 0) {
      // we need to create the record
      blobHelper.createBlob(o.getID(), o.getData(), sysUserID);
    } else {
      // we need to update the record
      blobHelper.storeBlob(o.getID(), o.getData());
    }
  } // store

  @Override
  public InternalImage getImage(long objID)
      throws ServerArchipelException {
    InternalImage image = null;

    byte[] buffer = blobHelper.loadInfo(objID);
    // Returns null, not an empty image, when no image is stored for the id.
    if (buffer != null) {
      image = new InternalImage();
      image.setImage(buffer);
    }
    // return the data
    return image;
  } // get Image
} // PDMUAProductImage
