/*
 * Stores product images in IMAGE as a code, a file name and the raw bytes, reads them back as
 * Image objects, and finds the image code attached to a product. The constructor sets the SQL the
 * base class runs. bindFields and read keep one column order for writing and reading, and
 * getCollection builds each listed Image through row. The bytes travel in the same row as the
 * other fields, so every load and list reads them.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.Image;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Product images: the code and file name of each image with its bytes.
 */
@Repository
@Scope("prototype")
public class PDImage extends PersistenceDelegate<Image> implements IPDImage {

	/**
	 * This order drives read and the CREATE values; bindFields follows it from CODE on.
	 */
	static final String TABLE_FIELDS_IMAGE = "IMAGE_ID, CODE, IMAGENAME, IMAGE, SYSTEMUSER_ID, TIMESTAMP";

	public PDImage() {
		ID_TABLE = "IMAGE";
		TABLE_FIELDS = TABLE_FIELDS_IMAGE;
		// Six placeholders, one per listed column; the count must follow the field list.
		CREATE = "insert into IMAGE (" + TABLE_FIELDS_IMAGE + ") values (" + getParams(6) + ")";
		LOAD = "select " + TABLE_FIELDS_IMAGE + " from IMAGE where IMAGE_ID = ?";
		STORE = "update IMAGE set CODE = ?, IMAGENAME = ?, IMAGE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where IMAGE_ID = ?";
		REMOVE = "delete from IMAGE where IMAGE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from IMAGE where IMAGE_ID = ? for update";
	}

	/**
	 * Binds CODE, IMAGENAME, the bytes, the user and the time; from col 1 it returns 6, the place
	 * of IMAGE_ID in STORE.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, Image po, long sysUserID, int col) throws SQLException {
		stmt.setString(col++, po.getCode());
		stmt.setString(col++, po.getImageName());
		stmt.setBytes(col++, po.getImage());
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, Image po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	/**
	 * From col 1 this reads columns 1 to 6 and returns 7.
	 */
	static int read(ResultSet rs, Image po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		po.setCode(rs.getString(col++));
		po.setImageName(rs.getString(col++));
		po.setImage(rs.getBytes(col++));
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	static Image row(ResultSet rs) throws SQLException {
		Image po = new Image();
		read(rs, po, 1);
		return po;
	}

	@Override
	public ArrayList<Image> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// Without a where clause from the criteria the query is unfiltered; rows come ordered by
		// IMAGE_ID.
		return rows("select " + TABLE_FIELDS_IMAGE + " from IMAGE" + (where != null ? " where " + where : "") + " order by IMAGE_ID", sc, PDImage::row);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// The four mapped names are case-sensitive; anything else throws IllegalArgumentException.
		switch (property) {
		case "ID":
			return "IMAGE_ID";
		case "code":
			return "CODE";
		case "imageName":
			return "IMAGENAME";
		case "image":
			return "IMAGE";
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/** The code of the image of the product with the code, or null when it has none. */
	@Override
	public String getImageCodeForProduct(String productCode) throws ServerArchipelException {
		// Joins PRODUCT to IMAGE on IMAGE_ID and keeps the product with the given code; only the
		// CODE column of the first row is read.
		return firstRow("select I.CODE from IMAGE I, PRODUCT P where P.IMAGE_ID = I.IMAGE_ID and P.CODE = ?", rs -> rs.getString(1), productCode);
	}
}
