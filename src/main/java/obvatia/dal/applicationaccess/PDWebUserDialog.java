package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.WebMenuDialog;
import obvatia.bl.applicationaccess.WebMenuGroup;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * The web-portal menu: groups (WEBMENUGROUP) with their dialogs (WEBMENUDIALOG, DIALOGS), each in
 * sequence order. No table of the code grants dialogs to single web users, so a web user gets the
 * active groups with their active, licensed dialogs.
 */
@Repository
@Scope("prototype")
public class PDWebUserDialog extends PersistenceDelegate<WebMenuDialog> implements IPDWebUserDialog {

	/**
	 * menu reads these ten columns by position: group columns 1 to 5, menu dialog columns 6 and 7,
	 * and dialog columns 8 to 10.
	 */
	private static final String SELECT = "select G.WEBMENUGROUP_ID, G.SEQUENCENUMBER, G.FACTORYDESCRIPTION, G.ACTIVE, G.REMARK,"
			+ " WD.WEBMENUDIALOG_ID, WD.SEQUENCENUMBER, D.DIALOG_ID, D.CODE, D.DESCRIPTION from WEBMENUGROUP G ";

	@Override
	public ArrayList<WebMenuGroup> getWebMenuDialogs(long webUserID) throws ServerArchipelException {
		// The exists clause makes an unknown web user get an empty menu; any existing one gets the
		// same menu. Inner joins drop groups that have no active, licensed dialog.
		return menu(SELECT + "join WEBMENUDIALOG WD on WD.WEBMENUGROUP_ID = G.WEBMENUGROUP_ID join DIALOGS D on D.DIALOG_ID = WD.DIALOG_ID"
				+ " where G.ACTIVE = 'Y' and D.ACTIVE = 'Y' and D.LICENSED = 'Y' and exists (select 1 from WEBUSER W where W.WEBUSER_ID = ?)"
				+ " order by G.SEQUENCENUMBER, WD.SEQUENCENUMBER", webUserID);
	}

	@Override
	public List<WebMenuGroup> getAllWebDialogsForDevelopemnt() throws ServerArchipelException {
		// Left joins keep groups with no dialogs. No active or licence filter applies.
		return menu(SELECT + "left join WEBMENUDIALOG WD on WD.WEBMENUGROUP_ID = G.WEBMENUGROUP_ID left join DIALOGS D on D.DIALOG_ID = WD.DIALOG_ID"
				+ " order by G.SEQUENCENUMBER, WD.SEQUENCENUMBER");
	}

	/** The groups of the rows in order, each with its dialogs (a group row without dialog has none). */
	private static ArrayList<WebMenuGroup> menu(String sql, Object... params) throws ServerArchipelException {
		// Insertion order keeps the groups in the SQL's SEQUENCENUMBER order.
		Map<Long, WebMenuGroup> groups = new LinkedHashMap<>();
		rows(sql, rs -> {
			// Groups with equal SEQUENCENUMBER can interleave in the rows, so each group is looked
			// up by ID instead of being assumed contiguous.
			WebMenuGroup group = groups.get(rs.getLong(1));
			if (group == null) {
				group = new WebMenuGroup(rs.getLong(1));
				group.setSequenceNumber(rs.getShort(2));
				group.setFactoryDescription(rs.getString(3));
				group.setActive("Y".equals(rs.getString(4)));
				group.setRemark(rs.getString(5));
				groups.put(group.getID(), group);
			}
			long dialogMenuID = rs.getLong(6);
			// A group without dialogs comes from the left join with NULL in column 6, so it gets
			// no menu dialog.
			if (!rs.wasNull()) {
				WebMenuDialog wd = new WebMenuDialog(dialogMenuID);
				wd.setSequenceNumber(rs.getShort(7));
				wd.setWebMenuGroup(group);
				// Column 8 is not checked for NULL; getLong reads NULL as 0.
				Dialogs dialog = new Dialogs(rs.getLong(8));
				dialog.setCode(rs.getString(9));
				dialog.setDescription(rs.getString(10));
				wd.setDialog(dialog);
				group.getAllMenuDialogs().add(wd);
			}
			return group;
		}, params);
		return new ArrayList<>(groups.values());
	}
}
