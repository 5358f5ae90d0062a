package obvatia.bl.session;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDPeakUsers;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.garment.IPDMobileDevice;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dto.AngularSessionInfoDTO;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.exceptions.ChangePasswordException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.LicenseException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.proxy.MobileAppCode;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("singleton")
public class SessionManagementService implements MethodObject {

	
	private IPDPeakUsers pdPeakUsers;
	
	private IPDPlant pdPlant;

	private IPDMobileDevice pdMobileDevice;

	private IPDBusinessUnit pdBusinessUnit;
	
	private IPDWorkstation pdWorkstation;
	

	/**
	 * Check if the user already has an existing session for the same workstation.
	 * @param userName
	 * @param ipAddress
	 * @param portClient
	 * @param isReconnect
	 * @param sysUserProfile
	 * @param ws
	 * @return
	 */
	public UserSession getExistingSession(String userName, String ipAddress, int portClient, boolean isReconnect, SysUserProfile sysUserProfile, Workstation ws) {
		
		// The shared session list is locked for the whole scan because a non-reconnect match is
		// removed through the iterator while other threads may add or drop sessions.
		List<Session> existingSessions = AppServer.getInstance().getAllSessions();
		synchronized (existingSessions) {
			Iterator<Session> it = existingSessions.iterator();
			while (it.hasNext()) {
				Session session = it.next();
				// A match needs the same user profile ID, workstation ID, IP address and client
				// port; sessions without a workstation, or a null ws, never match.
				if ((session.getWorkstation() != null) && (ws != null) && (session.getSysUserProfile().getID() == sysUserProfile.getID()) && (session.getWorkstation().getID() == ws.getID())
						&& (ipAddress.equals(session.getIPAddress())) && (session.getPortClient() == portClient)) {
					// A reconnect reuses the first matching session and returns at once, so any
					// further matches stay in the list.
					if (isReconnect) {
						// It is a reconnection. Set the reconnection flag on.
						session.setReused(true);
						// Clearing the logout flag and refreshing the timer keep the reused
						// session from being treated as logged out or idle.
						session.setLogout(false);
						session.updateTimer();

						if (AppServer.getInstance().getServerLogLevel() == 1) {
							ExceptionHandlerServer.displayTimeAndMemory(false, "USER REUSED--> ");
						}
						ServerMgr.getInstance().addUserMsgReused(userName, session.getObjectID());
						return session.toUserSession();
					} else {
						// Not a reconnection: log out and drop the existing session.
						AppServer.getInstance().logout(session, false);
						// Each dropped duplicate lowers the profile's logged-in count by one, so
						// the count falls by the number of matches removed.
						sysUserProfile.setLoggedIn(sysUserProfile.getLoggedIn() - 1);
						// Removal goes through the iterator; removing from the list directly
						// inside this loop would throw ConcurrentModificationException.
						it.remove();
					}
				}
			}
			// Null means no session was reused and the caller has to create one; any duplicates
			// found have already been logged out.
			return null;
		}
	}

	
	/**
	 * Check if the user has an existing mobile session.
	 * @param mobileDeviceInfo
	 * @param sysUserProfile
	 * @param mobileDevice
	 * @return
	 */
	public UserSession getExistingMobileSession(DTOMobileDeviceInfo mobileDeviceInfo,SysUserProfile sysUserProfile,MobileDevice mobileDevice){
		
		
		// RA sessions are matched by user profile and mobile device ID and must be TRANSPARENT;
		// the list is read here under the same lock used in getExistingSession.
		if (mobileDeviceInfo.getAppCode().equals(MobileAppCode.RA.getCode())) {
			List<Session> existingSessions = AppServer.getInstance().getAllSessions();
			synchronized (existingSessions) {
			Iterator<Session> it = existingSessions.iterator();
			while (it.hasNext()) {
				Session candidate = it.next();
				if (candidate instanceof MobileUserSession) {
					MobileUserSession mbSession = (MobileUserSession) candidate;
					if ((mbSession.getMobileDevice() != null) && (mobileDevice != null) && (mbSession.getSysUserProfile().getID() == sysUserProfile.getID()) ){
						
							if ((mbSession.getMobileDevice().getID() == mobileDevice.getID())&&(mbSession.getType() == SessionType.TRANSPARENT))
							{
								return mbSession.toUserSession();
								
							}
						}
						
					}
			}
			}
				
		}
		
		// BPA and TLA sessions are matched by device UUID, and PA codes are not checked by either
		// branch, so they always get null.
		if (mobileDeviceInfo.getAppCode().equals(MobileAppCode.BPA.getCode()) || mobileDeviceInfo.getAppCode().equals(MobileAppCode.TLA.getCode())) {
			List<Session> existingSessions = AppServer.getInstance().getAllSessions();
			synchronized (existingSessions) {
			Iterator<Session> it = existingSessions.iterator();
			while (it.hasNext()) {
				Session candidate = it.next();
				if (candidate instanceof MobileUserSession) {
					MobileUserSession mbSession = (MobileUserSession) candidate;
					if ((mbSession.getUuid() != null) && (mobileDeviceInfo.getUuid() != null)){
						
							if (mbSession.getUuid().equals(mobileDeviceInfo.getUuid()))
							{
								// The same UUID under another user logs out the old session and
								// returns null, so the device gets a new session for the new user.
								if (mbSession.getSysUserProfile().getID() == sysUserProfile.getID()){
								
								mbSession.updateTimer();
								return mbSession.toUserSession();
								}
								else{
									AppServer.getInstance().logout(mbSession.getSessionUUID());
									return null;
								}								
							}
						}
						
					}
				
			}
			}
		}
		
		
		return null;
	}

	
	

	/**
	 * Check if the user has an existing angular app session.
	 * @param angularSessionInfo
	 * @param sysUserProfile
	 * @return
	 */
	public UserSession getExistingAngularAppSession(AngularSessionInfoDTO angularSessionInfo, SysUserProfile sysUserProfile) {
				
				// Angular sessions follow the same UUID rule as BPA/TLA: same user reuses and
				// refreshes the timer, another user is logged out first.
				// A copy is read: logout (synchronized on AppServer) must not run under the list's lock.
				List<Session> existingSessions = new ArrayList<>(AppServer.getInstance().getAllSessions());
				Iterator<Session> it = existingSessions.iterator();
				while (it.hasNext()) {
					Session candidate = it.next();
					if (candidate instanceof AngularAppSession) {
						AngularAppSession angSession = (AngularAppSession) candidate;
						if ((angSession.getUuid() != null) && (angularSessionInfo.getUuid() != null)){
							
								if (angSession.getUuid().equals(angularSessionInfo.getUuid()))
								{
									if (angSession.getSysUserProfile().getID() == sysUserProfile.getID()){
									
										angSession.updateTimer();
									return angSession.toUserSession();
									}
									else{
										AppServer.getInstance().logout(angSession.getSessionUUID());
										return null;
									}
								}
							}
							
						}
					
				}
			
			return null;
	}

	
	/**
	 * ABSADM user is a system one and cannot have multiple connections
	 * @param sysUserProfile
	 * @throws ServerArchipelException
	 */
	public void chekifABSADMisAlreadyConnected(SysUserProfile sysUserProfile) throws ServerArchipelException {
				// This compares by profile name, not ID, against every open session of any type.
				List<Session> existingSessions = AppServer.getInstance().getAllSessions();
				synchronized (existingSessions) {
				Iterator<Session> it = existingSessions.iterator();
				while (it.hasNext()) {
					Session candidate = it.next();
					if (candidate.getSysUserProfile().getName().equals(sysUserProfile.getName())) {
						throw new ServerArchipelException("ABSADM user is already connected! You are not allowed to login.", "");
					}
				}
				}
	}

	
	/**
	 * Check if the login requires a password change since expired or changed first time etc..
	 * @param sysUserProfile
	 * @param firstPlant
	 * @throws ServerArchipelException
	 */
	public void doChecksForPasswordChange(SysUserProfile sysUserProfile, Plant firstPlant) throws ServerArchipelException {
		
		/* Check if we should force the user to change the password in next login */
		checkIfUserShouldBeForecedToChangeItsPassword(sysUserProfile);
		
		/* Check if we should reject the login because expired or not provide a warning of password expiration */
		if (sysUserProfile.getPasswordExpires() > 0) {
			
			/* Check if password has expired or will expire soon */
			Date passwordChangeDate = sysUserProfile.getPasswordChangeTimeStamp() == null ? ABSDateUtils.getABSMinDate() : new Date(sysUserProfile.getPasswordChangeTimeStamp().getTime());
			// Example: changed on day 0 with passwordExpires 90 gives expiration on day 90.
			Date expirationDate = ABSDateUtils.getDatePlusDays(passwordChangeDate, sysUserProfile.getPasswordExpires());
			Date currentDate = new Date(System.currentTimeMillis());
			// Expiry is checked before the warning, so an expired password gives code 8 and never
			// reaches the warning.
			checkIfPasswordExpired(expirationDate, currentDate);
			checkIfUserShouldBeProposedToChangePassword(firstPlant, expirationDate, currentDate);
		}
		
	}


	/**
	 * Check if we should reject the login because password has expired
	 * @param expirationDate
	 * @param currentDate
	 * @throws ChangePasswordException
	 */
	public void checkIfPasswordExpired(Date expirationDate, Date currentDate) throws ChangePasswordException {
		// Expiry applies from the expiration day itself, not the day after.
		if (ABSDateUtils.compareSQLDates(currentDate, expirationDate) >= 0) {
			throw new ChangePasswordException(8);
		}
	}
	

	public void checkIfUserShouldBeForecedToChangeItsPassword(SysUserProfile sysUserProfile) throws ChangePasswordException {
		if (sysUserProfile.isChangePasswordNexLogin()) {
			throw new ChangePasswordException(7);
		}
	}

	
	/**
	 * Check if we should notify the users that the password has to change since its expiration is near
	 * @param firstPlant
	 * @param expirationDate
	 * @param currentDate
	 * @throws ServerArchipelException
	 */
	public void checkIfUserShouldBeProposedToChangePassword(Plant firstPlant, Date expirationDate, Date currentDate) throws ServerArchipelException {
		int sysSettingPwdExpirDateWarning = AppServer.getInstance().getIntSettingValue(firstPlant, "WARNPERIODPASSWEXPIRATION");
		// Example: expiration on day 90 with a 7-day setting gives a warning from day 83.
		Date warningDate = ABSDateUtils.getDatePlusDays(expirationDate, (-1 * sysSettingPwdExpirDateWarning));
		if (ABSDateUtils.compareSQLDates(currentDate, warningDate) >= 0) {
			ChangePasswordException cpe = new ChangePasswordException(1);
			// The count includes the expiration day itself; example: current day 83 and expiration
			// day 90 give 8 days.
			int days = ABSDateUtils.getDaysBetween(currentDate, expirationDate) + 1;
			// A negative span is made positive so the count reported is never negative.
			if (days < 0) {
				days = -1 * days;
			}
			cpe.setNumberOfExpirationDays(days);
			throw cpe;
		}
	}

	
	/**
	 * Create session for per workstation user login
	 * @param ipAddress,
	 * @param portClient
	 * @param isConversion
	 * @param sysUserProfile
	 * @return
	 */
	public Session createSession(String ipAddress,
			int portClient, 
			boolean isConversion, 
			SysUserProfile sysUserProfile,
			Workstation ws,
			long sessionID) {
		// The session is added to the shared list only after its type and expiry flag are set.
		Session session = AppServer.getInstance().createSessionForLogin(sessionID, sysUserProfile, isConversion,  ws, ipAddress, portClient);
		session.setType(sysUserProfile.isSingleTaskSysUser() ? SessionType.SINGLE_TASK : SessionType.FULL_TASK);

		/* Check the expiration date. */
		Calendar expireDate = ABSCalendar.getInstance();
		// Clearing first leaves no time fields from the instance's creation in the calendar before
		// the expire date is set.
		expireDate.clear();
		expireDate.setTime(ServerMgr.getInstance().getExpireDate());
		// With the extra day, a license that ends today still allows login until the next day
		// begins.
		expireDate.add(Calendar.DAY_OF_YEAR, 1); /* Do not count the current day. */
		Calendar today = ABSCalendar.getInstance();
		session.setExpired(today.after(expireDate));
		// The list is changed here without the lock used in getExistingSession.
		AppServer.getInstance().getAllSessions().add(session);
		Logger.getLogger(AppServer.class).info("Session LOGIN. " + session.toString());
		
		return session;
	}
	
	
	/**
	 * 
	 * @param mobileDeviceInfo
	 * @param sysUserProfile
	 * @param mobileDevice
	 * @param sessionID
	 * @return
	 */
	public Session createMobileSession(DTOMobileDeviceInfo mobileDeviceInfo, SysUserProfile sysUserProfile, MobileDevice mobileDevice, long sessionID) {
		// An app code other than RA, PA, BPA or TLA leaves this null for the caller to handle.
		Session session = null;
		
		if (mobileDeviceInfo.getAppCode().equals(MobileAppCode.RA.getCode())) {
		session = new MobileUserSession(sessionID, sysUserProfile, mobileDevice);
		session.setType(SessionType.TRANSPARENT);			
		}else if (mobileDeviceInfo.getAppCode().equals(MobileAppCode.PA.getCode())) {
			session = new MobileUserSession(sessionID, sysUserProfile, mobileDeviceInfo.getUuid());
			// PA sessions get a placeholder workstation holding only the PA code, so later
			// workstation checks do not see null.
			Workstation dummyWorkstation = new Workstation();
			dummyWorkstation.setCode(MobileAppCode.PA.getCode());
			session.setWorkstation(dummyWorkstation);
			session.setType(SessionType.TRANSPARENT);
		}else if (mobileDeviceInfo.getAppCode().equals(MobileAppCode.BPA.getCode()) || mobileDeviceInfo.getAppCode().equals(MobileAppCode.TLA.getCode())) {
			session = new MobileUserSession(sessionID, sysUserProfile, mobileDeviceInfo.getUuid());
			// BPA/TLA take the task type from the user group, while createSession uses the
			// profile's isSingleTaskSysUser.
			session.setType(sysUserProfile.getUserGroup().isSingleTask() ? SessionType.SINGLE_TASK : SessionType.FULL_TASK);
		}
		

		return session;
	}

	
	/**
	 * 
	 * @param angularSessionInfo
	 * @param sysUserProfile
	 * @param sessionID
	 * @param restSession
	 * @return
	 * @throws ServerArchipelException 
	 */
	public Session createAngularAppSession(AngularSessionInfoDTO angularSessionInfo, SysUserProfile sysUserProfile, long sessionID, Session restSession) throws ServerArchipelException {
		Session session = new AngularAppSession(sessionID, sysUserProfile, angularSessionInfo.getUuid());
		session.setType(SessionType.SINGLE_TASK);
		setBusinessUnitAndWokstation(angularSessionInfo, restSession, session);
		return session;
	}

	
	/**
	 * Set business unit and workstation received in the session info on the sessions
	 * @param angularSessionInfo
	 * @param restSession
	 * @param userSession
	 * @throws ServerArchipelException 
	 */
	public void setBusinessUnitAndWokstation(AngularSessionInfoDTO angularSessionInfo, Session restSession, Session userSession) throws ServerArchipelException {
		BusinessUnit bu = new BusinessUnit(angularSessionInfo.getBusinessUnitID());
		Workstation ws = new Workstation(angularSessionInfo.getWorkstationID());
		
		pdBusinessUnit.loadInfo(bu);
		pdWorkstation.loadInfo(ws);
		
		
		// userSession may be null; only the rest session is then updated.
		if (userSession != null) {
			userSession.setBusinessUnit(bu);
			userSession.setWorkstation(ws);
		}
		
		/*
		 * The rest session always gets the business unit and workstation
		 */
		restSession.setBusinessUnit(bu);
		restSession.setWorkstation(ws);
	}

	
	/**
	 * Update workstation info with last used date and Plant timezone
	 * @param session
	 * @throws ServerArchipelException
	 */
	public void updateWorkstationTimezone(Session session) throws ServerArchipelException {
		if (session.getWorkstation() != null) {
			pdWorkstation.updateDateLastUsed(session.getWorkstation().getID());
			// The timezone is written from the plant only when the workstation has none, so an
			// existing value is kept.
			if ((session.getWorkstation().getTimezone() == null) ) {
				pdPlant.loadInfo(session.getWorkstation().getPlant());
				pdWorkstation.updateColumn("WORKSTATION", "TIMEZONE", session.getWorkstation().getID(), session.getWorkstation().getPlant().getTimezone());
			}
		}
	}


	/**
	 * Get appropriate station name for the session
	 * @param mobileDeviceInfo
	 * @param mobileDevice
	 * @param mobileSession
	 * @return
	 */
	public String getStationName(DTOMobileDeviceInfo mobileDeviceInfo, MobileDevice mobileDevice, Workstation ws, boolean mobileSession) {
		String stationName = "";
		
		if (mobileSession) {
			if ((mobileDevice != null) && (mobileDeviceInfo.getAppCode().equals(MobileAppCode.RA.getCode()))) {
				stationName = mobileDevice.getDescription();				
			}else if ((mobileDeviceInfo != null) && (mobileDeviceInfo.getAppCode().equals(MobileAppCode.PA.getCode()) || mobileDeviceInfo.getAppCode().equals(MobileAppCode.BPA.getCode())
					|| mobileDeviceInfo.getAppCode().equals(MobileAppCode.TLA.getCode()))) {
				stationName = mobileDeviceInfo.getUuid();
			}
		}else {
			if (ws != null) {
				stationName =  ws.getDescription();
			}
		}

		return stationName;
	}


	/**
	 * 
	 * @param res
	 * @param sysUserProfile
	 * @param mobileSession
	 * @throws Exception
	 */
	public void checkLogin(ABSResourceBundle res, SysUserProfile sysUserProfile, boolean mobileSession) throws Exception {
		if (ServerMgr.isLicenseCummulative()) {
			int loginResult = 0;
			
			try {
				// The call goes through self(this) so the REQUIRES_NEW transaction on
				// checkLogin(SysUserProfile) is applied.
				loginResult = self(this).checkLogin(sysUserProfile);
			} catch (NoDataFoundException ex) {
				// When no peak-user data exists yet, it is stored and the check runs once more; a
				// second NoDataFoundException reaches the caller.
				ServerMgr.getInstance().storePeakUsersLicenses();
				loginResult = self(this).checkLogin(sysUserProfile);
			}

			// Mobile clients get error codes and desktop clients get localized messages; 0 and
			// positive results allow the login.
			switch (loginResult) {
			case -3:
				if (mobileSession) {
					throw new LicenseException("ERR_LOGIN_015");
				} else {
					throw new LicenseException(res.getString("msgCannot_log_on_at_this2")); //$NON-NLS-1$
				}
			case -2:
				if (mobileSession) {
					throw new LicenseException("ERR_LOGIN_014");
				} else {
					throw new LicenseException(res.getString("msgCannot_log_on_at_this1")); //$NON-NLS-1$
				}
			case -1:
				if (mobileSession) {
					throw new LicenseException("ERR_LOGIN_013");
				} else {
					throw new LicenseException(res.getString("msgCannot_log_on_at_this")); //$NON-NLS-1$
				}
			default:
			}
		}
	}

	
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public int checkLogin(SysUserProfile sysUserProfile) throws ServerArchipelException {
		try {
			return pdPeakUsers.checkLogin(sysUserProfile.isSingleTaskSysUser());
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// Any failure is handled and returned as -1, which checkLogin refuses as a full-task
			// license limit.
			return -1;
		}
	}

	
	/**
	 * 
	 * @param res
	 * @param sysUserProfile
	 * @param mobileSession
	 * @throws ServerArchipelException
	 */
	public void updateTotalPeakUsers(ABSResourceBundle res, SysUserProfile sysUserProfile, boolean mobileSession) throws ServerArchipelException {
		// Stale sessions are removed first so the counts below include only live connections.
		AppServer.getInstance().cleanUpSessions();
		
		if (!ServerMgr.isLicenseCummulative()) {
			long activeConnections = AppServer.getInstance().getActiveConnectionsCount();
			long activeConnectionsFull = AppServer.getInstance().getConnectionsFullCount();
			checkFullTaskActiveConnections(res, sysUserProfile, mobileSession, activeConnectionsFull);
			checkAllUsersActiveConnections(res, mobileSession, activeConnections);
			pdPeakUsers.updateTotalPeakUsers();
		}
	}

	
	/**
	 * When using Full Tasking User profile check that we do not exceed the total number of licenses for full task user
	 * @param res
	 * @param sysUserProfile
	 * @param mobileSession
	 * @param activeConnectionsFull
	 * @throws LicenseException
	 */
	private void checkFullTaskActiveConnections(ABSResourceBundle res, SysUserProfile sysUserProfile, boolean mobileSession, long activeConnectionsFull) throws LicenseException {
		// This is an equality test, so counts already above the maximum are not refused here.
		if (!sysUserProfile.isSingleTaskSysUser() && (activeConnectionsFull == ServerMgr.getInstance().getMaxConnectionsFull())) {
			if (mobileSession) {
				throw new LicenseException("ERR_LOGIN_013");
			} else {
				throw new LicenseException(res.getString("msgCannot_log_on_at_this")); //$NON-NLS-1$
			}
		}
	}
	
	
	/**
	 * Check that we do not exceed the total number of licenses for any type of user
	 * @param res
	 * @param mobileSession
	 * @param activeConnections
	 * @throws LicenseException
	 */
	private void checkAllUsersActiveConnections(ABSResourceBundle res, boolean mobileSession, long activeConnections) throws LicenseException {
		if (activeConnections == ServerMgr.getInstance().getMaxActiveConnectionsCount()) {
			if (mobileSession) {
				throw new LicenseException("ERR_LOGIN_014");
			} else {
				throw new LicenseException(res.getString("msgCannot_log_on_at_this1")); //$NON-NLS-1$
			}
		}
	}


	/**
	 * 
	 * @param mobileDeviceInfo
	 * @return
	 * @throws ServerArchipelException
	 * @throws WebServicesException
	 */
	public long validatePlant(DTOMobileDeviceInfo mobileDeviceInfo) throws ServerArchipelException, WebServicesException {
		long plantId = -1;
		/* Check the Plant. */
		try {
			// An unknown plant code is reported as ERR_LOGIN_002.
			plantId = HelperService.getIDByCode("PLANT", "CODE", "PLANT_ID", mobileDeviceInfo.getPlantCode()); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (ExhaustedResultSetException exh) {
			throw new WebServicesException("ERR_LOGIN_002");
		}
		return plantId;
	}
	

	/**
	 * 
	 * @param mobileDeviceInfo
	 * @param plantId
	 * @return
	 * @throws ServerArchipelException
	 * @throws WebServicesException
	 */
	public MobileDevice validateMobileDevice(DTOMobileDeviceInfo mobileDeviceInfo, long plantId) throws ServerArchipelException, WebServicesException {
		
		long mobileDeviceID = -1;
		
		try {
			mobileDeviceID = HelperService.getIDByCode("MOBILEDEVICE", "MOBILEDEVICE_ID", "PLANT_ID", plantId, "CODE", mobileDeviceInfo.getMobileDeviceCode());//$NON-NLS-1$ //$NON-NLS-2$
		} catch (ExhaustedResultSetException exh) {
			throw new WebServicesException("ERR_LOGIN_003");
		}

		MobileDevice mobileDevice = new MobileDevice(mobileDeviceID);
		pdMobileDevice.loadInfo(mobileDevice);
		
		try {
			// This only checks that an employee is linked to the device in the plant; the ID found
			// is not used.
			HelperService.getIDByCode("EMPLOYEE", "EMPLOYEE_ID", "PLANT_ID", plantId, "MOBILEDEVICE_ID", mobileDeviceID);//$NON-NLS-1$ //$NON-NLS-2$
		} catch (ExhaustedResultSetException exh) {
			throw new WebServicesException("ERR_LOGIN_004");
		}

		return mobileDevice;
	}
	
	/**
	 * Set BU and plant to session
	 * @param mobileDeviceInfo
	 * @param session
	 * @param plantId
	 * @param mobileDevice
	 * @throws ServerArchipelException
	 */
	public void setBuAndPlantData(DTOMobileDeviceInfo mobileDeviceInfo, Session session, long plantId, MobileDevice mobileDevice) throws ServerArchipelException {
		
		// An existing business unit is kept; otherwise the device's unit is used, or the plant's
		// first one.
		if (session.toUserSession().getBusinessUnit() == null) {
			if ((mobileDevice != null) && (mobileDevice.getBusinessUnit() != null)) {
				pdBusinessUnit.loadInfo(mobileDevice.getBusinessUnit());
			}
			
			session.setBusinessUnit((mobileDevice != null) && (mobileDevice.getBusinessUnit() != null) ? mobileDevice.getBusinessUnit() : pdBusinessUnit.getFirstBusinessUnitOfPlant(plantId));
			// The plant code from the request is written onto the session's current business
			// unit's plant.
			session.getCurrentBusinessUnit().getPlant().setCode(mobileDeviceInfo.getPlantCode());
		}
		
	}

	/**
	 * Get appropriate station name for PA/BPA/TLA/RA session
	 * @param mobileDeviceInfo
	 * @param mobileDevice
	 * @return
	 */
	public String getStationName(DTOMobileDeviceInfo mobileDeviceInfo, MobileDevice mobileDevice) {
		String stationName = "";
		
			if ((mobileDevice != null) && (mobileDeviceInfo.getAppCode().equals(MobileAppCode.RA.getCode()))) {
				stationName = mobileDevice.getDescription();			
				  
			}else if (mobileDeviceInfo.getAppCode().equals(MobileAppCode.PA.getCode()) || mobileDeviceInfo.getAppCode().equals(MobileAppCode.BPA.getCode()) || mobileDeviceInfo.getAppCode().equals(MobileAppCode.TLA.getCode())) {
				stationName = mobileDeviceInfo.getUuid();
			}
		
		return stationName;
	}
}
