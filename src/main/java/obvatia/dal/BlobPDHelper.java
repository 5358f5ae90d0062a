package obvatia.dal;

import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Reads and writes one BLOB column of a PD class's table with the statements the PD gives: the
 * load statement selects the BLOB of the row whose key is bound first; the store statement binds
 * the BLOB first and the key second; the create statement binds key, BLOB, user and timestamp.
 */
public class BlobPDHelper {

	private final String loadStatement;
	private final String createStatement;
	private final String storeStatement;

	public BlobPDHelper(String loadStatement, String storeStatement) {
		// A helper built this way has no create statement, so use only loadInfo and storeBlob with
		// it.
		this(loadStatement, null, storeStatement);
	}

	public BlobPDHelper(String loadStatement, String createStatement, String storeStatement) {
		this.loadStatement = loadStatement;
		this.createStatement = createStatement;
		this.storeStatement = storeStatement;
	}

	/**
	 * The BLOB of row id; null when the row or its BLOB is missing.
	 */
	public byte[] loadInfo(long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(loadStatement);
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			// Only the first row is read, and a SQL NULL in the BLOB column also gives null.
			return rs.next() ? rs.getBytes(1) : null;
		} catch (SQLException e) {
			// SQL errors go to the central handler; the null return is reached only if handle
			// returns.
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	public void storeBlob(long id, byte[] data) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(storeStatement);
			// The BLOB takes marker 1 and the key marker 2, so the store statement must list them
			// in that order.
			bind(stmt, 1, data);
			stmt.setLong(2, id);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Stores the content of the file named fileName (nothing for no name).
	 */
	public void storeBlob(long id, String fileName) throws ServerArchipelException {
		if (fileName == null || fileName.isEmpty()) {
			return;
		}
		try {
			// The whole file is read into memory before it is bound.
			storeBlob(id, Files.readAllBytes(new File(fileName).toPath()));
		} catch (IOException e) {
			ExceptionHandlerServer.handle(e, fileName);
		}
	}

	public void createBlob(long id, byte[] data, long sysUserID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(createStatement);
			stmt.setLong(1, id);
			bind(stmt, 2, data);
			stmt.setLong(3, sysUserID);
			// The row's timestamp comes from the server's clock at creation, not from the
			// database.
			stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	private static void bind(PreparedStatement stmt, int index, byte[] data) throws SQLException {
		// A null array is bound as a typed SQL NULL, not as an empty BLOB.
		if (data == null) {
			stmt.setNull(index, Types.BLOB);
		} else {
			stmt.setBytes(index, data);
		}
	}
}
