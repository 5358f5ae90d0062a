/*
 * Reads setting groups from the SETTINGGROUP table, keyed by group name in LOAD and loadInfo.
 * getSettingCollection lists groups with their passwords and filters on the absaccessonly column
 * depending on whether the session profile is named ABSADM. store and create write nothing.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.SettingGroup;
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
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDSettingGroup extends PersistenceDelegate<SettingGroup> implements IPDSettingGroup{

	/**
	 * The always-true 0=0 lets an extra condition be appended beginning with and.
	 */
	private static final String LOAD_ALL = "select groupname, password  from settinggroup where 0=0 ";

	public PDSettingGroup() {
		LOAD = "select groupname, absaccessonly, password from SETTINGGROUP where groupname = ? ";
	}
	
	@SuppressWarnings("resource")
	@Override
	public ArrayList getSettingCollection() throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean isAbsAdmUser;
		String sqlAdditional = " and absaccessonly = 'N' ";
		try{
			Connection con = Transaction.getConnection();
			// Each step of the null check guards the next call, so a missing profile or name
			// counts as not ABSADM.
			isAbsAdmUser = (getSession().getSysUserProfile() != null && getSession().getSysUserProfile().getName() != null && getSession().getSysUserProfile().getName().equals("ABSADM"));
																	
			// non-admin users only see groups that are not restricted to ABS access
			String sqlStatement = LOAD_ALL + (isAbsAdmUser?"" :  sqlAdditional) ;

			stmt = con.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();
			ArrayList dataArray = new ArrayList(rs.getFetchSize()); 
			SettingGroup sg; 
			while (rs.next()) {
				sg = new SettingGroup(rs.getString(1));
				sg.setPassword(rs.getString(2));
				// absaccessonly is not selected, so every group in this list is flagged false,
				// including groups shown only to ABSADM.
				sg.setABSAccesOnly(false);
				dataArray.add(sg);
			}
			return dataArray;
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
			return null;
		}finally{
			try{
				DbUtils.close(stmt);
				DbUtils.close(rs);
			}catch(Exception e){
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SettingGroup sg) throws Exception {

		stmt.setString(1, sg.getGroupName());	
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new SQLException("", "",
                        ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // Only an exact Y marks a group as restricted; N, null or any other value reads as
            // false.
            sg.setABSAccesOnly("Y".equals(rs.getString(2)));
            sg.setPassword(rs.getString(3));
            
        }finally{
        	DbUtils.close(rs);
        }
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) {
		return null;
	}

	@Override
	public void store(PreparedStatement stmt, SettingGroup obj, long sysUserID) throws Exception {
		return ;
	}

	@Override
	public long create(PreparedStatement stmt, SettingGroup obj, long sysUserID) throws Exception {
		// No row is inserted and -1 is returned, so groups cannot be added through this delegate.
		return -1L;
	}

}
