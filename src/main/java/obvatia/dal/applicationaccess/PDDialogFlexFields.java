/*
 * Declares the persistence delegate for a dialog's flex-field rows as a child delegate (PDPOChild)
 * and as a Spring prototype repository, so each injection gets its own instance. Its public
 * loaders select by parent row, by user and dialog mnemonic, by a batch of parents grouped into a
 * map, by user, work order and object, and for a list of route stops. The removal call and the
 * create, store, parent-ID and error-message hooks that PDPOChild declares are also overridden
 * here. Every method in the class throws UnsupportedOperationException when called, so callers get
 * an unchecked exception, not a ServerArchipelException.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.delivery.RouteStop;
import obvatia.dal.PDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * The flex fields of a dialog's objects, per user and dialog. The flex-field web service
 * (InterfaceBOSGenericFlexField) holds this delegate; none of its calls reads or writes the rows yet.
 */
@Repository
@Scope("prototype")
public class PDDialogFlexFields extends PDPOChild<DialogFlexFields> implements IPDDialogFlexFields {

	public PDDialogFlexFields() {
		super(null, null, null);
	}

	@Override
	public ArrayList<DialogFlexFields> loadAll(long parentID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDialogFlexFields.loadAll is not written yet");
	}

	@Override
	public ArrayList<DialogFlexFields> loadAll(long sysUserID, String mnemonic) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDialogFlexFields.loadAll is not written yet");
	}

	@Override
	public Map<Long, List<DialogFlexFields>> loadAllForMultipleParents(List<Long> parentIDs, String dialogCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDialogFlexFields.loadAllForMultipleParents is not written yet");
	}

	@Override
	public void removeAllDialogFlexFields(long sysUserID, long objectID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDialogFlexFields.removeAllDialogFlexFields is not written yet");
	}

	@Override
	public DialogFlexFields loadDialogFlexField(long sysUserID, long woID, long objectID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDialogFlexFields.loadDialogFlexField is not written yet");
	}

	@Override
	public void loadFlexFieldsForRouteStops(List<RouteStop> routeStops) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDialogFlexFields.loadFlexFieldsForRouteStops is not written yet");
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, DialogFlexFields po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDDialogFlexFields.create is not written yet");
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, DialogFlexFields po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDDialogFlexFields.store is not written yet");
	}

	@Override
	protected long getParentID(PersistentObject po) {
		throw new UnsupportedOperationException("PDDialogFlexFields.getParentID is not written yet");
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		throw new UnsupportedOperationException("PDDialogFlexFields.getErrorMessage is not written yet");
	}
}
