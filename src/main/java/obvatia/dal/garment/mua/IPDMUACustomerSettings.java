/*
 * Declares the persistence of per-customer MUA settings. On top of the generic delegate
 * operations, it offers lookups by customer and setting id, by customer and setting name, by
 * wearer and tile, and the system user profile tied to a customer.
 */
package obvatia.dal.garment.mua;
import org.springframework.stereotype.Repository;
import java.util.List;
import java.util.ArrayList;
import java.time.LocalDateTime;
import java.sql.Timestamp;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.Connection;
import obvatia.util.SelectionCriteria;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dal.Transaction;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.DbUtils;
import obvatia.bl.garment.mua.MUASettings;
import obvatia.bl.applicationaccess.SysUserProfile;

import obvatia.bl.garment.mua.MUACustomerSettings;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDMUACustomerSettings extends IPersistenceDelegate<MUACustomerSettings> {

	boolean existsMUACustomerSettingsForCustomer(long muaSettingsID, long customerID) throws ServerArchipelException;

	boolean isMUASettingEnabled(long wearerID, String tile) throws ServerArchipelException;

	List<MUASettings> getMUASettingsForCustomer(long customerID) throws ServerArchipelException;

	/**
	 * Returns the setting itself, while the next method returns only the id of the customer's
	 * setting row.
	 */
	MUASettings getMUACustomerSetting(long customerID, long muaSettingID) throws ServerArchipelException;

	long getMUACustomerSettingID(long customerID, long muaSettingID) throws ServerArchipelException;

	SysUserProfile getSystemUserForMUACustomer(long customerID) throws ServerArchipelException;

	String getMuaCustomerSettingByName(long customerID, String settingName) throws ServerArchipelException;
}
