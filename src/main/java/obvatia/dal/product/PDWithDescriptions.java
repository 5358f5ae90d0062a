package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.annotation.PostConstruct;

import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Base of the product delegates whose rows have a description per language (in the table
 * descriptionTable, TABLE_DESC): the descriptions are the details of a row and are written after it.
 */
public abstract class PDWithDescriptions<T extends PersistentObjectDesc> extends PersistenceDelegate<T> {

	/**
	 * Loads and stores the description rows of descriptionTable, keyed by the ID of the owning
	 * row.
	 */
	protected final DescriptionObjectPDHelper pdDescr;
	private final String descriptionTable;

	protected PDWithDescriptions(DescriptionObjectPDHelper pdDescriptionObject, String descriptionTable) {
		pdDescr = pdDescriptionObject;
		this.descriptionTable = descriptionTable;
	}

	@PostConstruct
	public void initialize() {
		// Runs after construction and injection, binding the helper to this delegate's description
		// table before any load or store.
		pdDescr.initialize(descriptionTable);
	}

	/** The descriptions of the row, one per language. */
	@Override
	public void loadDetails(T po) throws ServerArchipelException {
		try {
			// On an SQLException the descriptions stay as they were, and the exception goes to
			// ExceptionHandlerServer.
			po.setAllDescriptions(pdDescr.loadDescriptions(po.getID()));
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		}
	}

	/** Creates or stores the row, then its descriptions. */
	@Override
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		// The row is written first. On create, the descriptions are stored under po.getID(), so
		// that ID must be set by the time super returns.
		long id = super.createOrStore(stmt, po, sysUserID, createOperation);
		pdDescr.storeDescriptions(po.getID(), sysUserID, ((PersistentObjectDesc) po).getAllDescriptions());
		return id;
	}
}
