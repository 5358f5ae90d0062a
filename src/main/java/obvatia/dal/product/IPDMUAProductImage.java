/*
 * Extends the IPersistenceDelegate contract for MUAProductImage with a read of the image that
 * belongs to an object id.
 */
package obvatia.dal.product;
import org.springframework.stereotype.Repository;
import java.util.ArrayList;
import java.sql.Timestamp;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.Connection;
import obvatia.util.SelectionCriteria;
import obvatia.util.InternalImage;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dal.Transaction;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.DbUtils;
import obvatia.dal.BlobPDHelper;

import obvatia.bl.product.MUAProductImage;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDMUAProductImage extends IPersistenceDelegate<MUAProductImage> {

	/**
	 * Returns the image as an InternalImage; the only checked failure declared is
	 * ServerArchipelException.
	 */
	InternalImage getImage(long objID) throws ServerArchipelException;
}
