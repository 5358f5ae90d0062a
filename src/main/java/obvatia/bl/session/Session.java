/*
 * Holds the server-side state of one client or server process: its identity (objectID plus a
 * random UUID made at construction), user, workstation, client address, and the business unit and
 * language it works in. checkLogin rejects calls once logout is set and otherwise refreshes
 * lastUseTimeMillis, which getLastUseTimeMillis exposes. lock and unlock keep a counter, and while
 * it is above zero setBusinessUnit and setCurrentLanguage throw SessionLockedException, so a
 * running job keeps its context. toUserSession copies the client-visible part into a UserSession,
 * and releaseUsedObjects clears the batch, report and import locks at once.
 */
package obvatia.bl.session;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.pwb.Batch;
import obvatia.bl.scan.BatchJob;
import obvatia.util.MessageQueueThread;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The server side of a logged-in client (or of the server itself and its processes): user,
 * workstation, current business unit and language, its UUID that RemoteBridge calls carry, and
 * the locks it holds on batches, reports and imports.
 */
public class Session implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long objectID;
	/**
	 * Made fresh in each constructor call, so two sessions built with the same objectID still
	 * carry different UUIDs.
	 */
	private final String sessionUUID;
	private SysUserProfile sysUserProfile;
	private boolean conversion;
	private Workstation workstation;
	private String ipAddress;
	private int portClient;
	/**
	 * Stays FULL_TASK until setType changes it.
	 */
	private SessionType type = SessionType.FULL_TASK;

	private BusinessUnit businessUnit;
	private Language currentLanguage;
	private Language currentLanguageForMenu;
	private long currentPlantDepartmentID;

	private boolean expired;
	private boolean logout;
	private boolean preparingForLogout;
	private boolean reused;
	/**
	 * Set at construction, so a new session counts as just used before its first checkLogin.
	 */
	private long lastUseTimeMillis = System.currentTimeMillis();

	/** Set while a job must keep business unit and language unchanged. */
	private transient int lockCount;

	private BatchJob currentBatchJob;
	private boolean lockedAddBatch;
	private Batch lockedBatch;
	private Batch addedBatch;
	private boolean lockedRptSoil;
	/**
	 * -1 means the session holds no import lock; releaseUsedObjects puts it back to -1.
	 */
	private long lockedImportBusinessUnitID = -1;

	/**
	 * Transient fields are not serialized, and a deserialized copy gets null here and in cache and
	 * 0 in lockCount, because field initializers do not run on deserialization.
	 */
	private transient MessageQueueThread labelPrinterLogFile;
	private String dtoLicenseInfoEvent;
	private transient Map<String, Object> cache = new HashMap<>();

	/** A session bound to nothing, for tests. */
	public Session() {
		// objectID -1, no user, workstation or address, and port 0.
		this(-1L, null, false, null, null, 0);
	}

	public Session(long objectID, SysUserProfile sysUserProfile, boolean conversion, Workstation workstation, String ipAddress,
			int portClient) {
		this.objectID = objectID;
		this.sessionUUID = UUID.randomUUID().toString();
		this.sysUserProfile = sysUserProfile;
		this.conversion = conversion;
		this.workstation = workstation;
		this.ipAddress = ipAddress;
		this.portClient = portClient;
	}

	/** The view of this session that goes back to the client. */
	public UserSession toUserSession() {
		// Only these fields reach the client view; address, port, type and the batch and report
		// locks stay on the server.
		UserSession userSession = new UserSession(sessionUUID, objectID);
		userSession.setSysUserProfile(sysUserProfile);
		userSession.setWorkstation(workstation);
		userSession.setBusinessUnit(businessUnit);
		userSession.setCurrentLanguage(currentLanguage);
		userSession.setCurrentLanguageForMenu(currentLanguageForMenu);
		userSession.setExpired(expired);
		userSession.setReused(reused);
		return userSession;
	}

	/**
	 * Checked on every RemoteBridge call of the session: a logged-out session answers no more
	 * calls. The call also counts as use of the session.
	 */
	public void checkLogin() {
		// Once logout is true, every later call throws here and the use time is no longer
		// refreshed.
		if (logout) {
			throw new UserDisconnectedException("Session " + sessionUUID + " is logged out");
		}
		updateTimer();
	}

	public void updateTimer() {
		lastUseTimeMillis = System.currentTimeMillis();
	}

	public long getLastUseTimeMillis() {
		return lastUseTimeMillis;
	}

	public synchronized void lock() {
		// Locks nest: two lock calls need two unlock calls before the business unit or language
		// can change again.
		lockCount++;
	}

	public synchronized void unlock() {
		// An unlock without a matching lock does nothing, so the counter never goes below zero.
		if (lockCount > 0) {
			lockCount--;
		}
	}

	private synchronized void checkNotLocked() throws SessionLockedException {
		if (lockCount > 0) {
			throw new SessionLockedException("Session " + objectID + " is locked by a running job");
		}
	}

	/** Drops the batch and report locks that the session holds. */
	public void releaseUsedObjects() {
		// Leaves lockCount untouched, so a job's lock on business unit and language outlives this
		// call.
		currentBatchJob = null;
		lockedAddBatch = false;
		lockedBatch = null;
		addedBatch = null;
		lockedRptSoil = false;
		lockedImportBusinessUnitID = -1;
	}

	public void emptyCache() {
		// cache is null on a deserialized session, which this check allows for.
		if (cache != null) {
			cache.clear();
		}
	}

	public long getObjectID() {
		return objectID;
	}

	public String getSessionUUID() {
		return sessionUUID;
	}

	public SysUserProfile getSysUserProfile() {
		return sysUserProfile;
	}

	public void setSysUserProfile(SysUserProfile sysUserProfile) {
		this.sysUserProfile = sysUserProfile;
	}

	public boolean isConversion() {
		return conversion;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public String getWorkstationCode() {
		// null when the session has no workstation, e.g. a server process session.
		return workstation == null ? null : workstation.getCode();
	}

	public long getWorkstationID() {
		// -1 stands for no workstation.
		return workstation == null ? -1 : workstation.getID();
	}

	public String getIPAddress() {
		return ipAddress;
	}

	public int getPortClient() {
		return portClient;
	}

	public SessionType getType() {
		return type;
	}

	public void setType(SessionType type) {
		this.type = type;
	}

	public BusinessUnit getCurrentBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) throws SessionLockedException {
		// The check comes before the assignment, so a locked session keeps its old business unit
		// when the exception is thrown.
		checkNotLocked();
		this.businessUnit = businessUnit;
	}

	public long getCurrentPlantID() {
		// -1 when there is no business unit or its plant is unset.
		return businessUnit == null || businessUnit.getPlant() == null ? -1 : businessUnit.getPlant().getID();
	}

	public Language getCurrentLanguage() {
		return currentLanguage;
	}

	public void setCurrentLanguage(Language currentLanguage) throws SessionLockedException {
		// Same lock rule as setBusinessUnit; the menu language below is not guarded by the lock.
		checkNotLocked();
		this.currentLanguage = currentLanguage;
	}

	public Language getCurrentLanguageForMenu() {
		return currentLanguageForMenu;
	}

	public void setCurrentLanguageForMenu(Language currentLanguageForMenu) {
		this.currentLanguageForMenu = currentLanguageForMenu;
	}

	/** Locale of the session's language; the default locale while it has none. */
	public Locale getLocale() {
		if (currentLanguage == null || currentLanguage.getCode() == null) {
			return Locale.getDefault();
		}
		// The language code is lower-cased and paired with the default locale's country; e.g. code
		// "EN" on a host whose default country is "US" gives en_US.
		return new Locale(currentLanguage.getCode().toLowerCase(), Locale.getDefault().getCountry());
	}

	public long getCurrentPlantDepartmentID() {
		return currentPlantDepartmentID;
	}

	public void setCurrentPlantDepartmentID(long currentPlantDepartmentID) {
		this.currentPlantDepartmentID = currentPlantDepartmentID;
	}

	/** The plant department of the session's workstation, or the one last chosen. */
	public PlantDepartment getDefaultPlantDepartmentForSession() {
		// The workstation's department takes precedence over the one stored in
		// currentPlantDepartmentID.
		if (workstation != null && workstation.getPlantDepartment() != null) {
			return workstation.getPlantDepartment();
		}
		// The returned department carries only its ID; an ID of 0 or less gives null.
		return currentPlantDepartmentID > 0 ? new PlantDepartment(currentPlantDepartmentID) : null;
	}

	public boolean isExpired() {
		return expired;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}

	public boolean isLogout() {
		return logout;
	}

	public void setLogout(boolean logout) {
		this.logout = logout;
	}

	public boolean isPreparingForLogout() {
		return preparingForLogout;
	}

	public void setPreparingForLogout(boolean preparingForLogout) {
		this.preparingForLogout = preparingForLogout;
	}

	public boolean isReused() {
		return reused;
	}

	public void setReused(boolean reused) {
		this.reused = reused;
	}

	public BatchJob getCurrentBatchJob() {
		return currentBatchJob;
	}

	public void setCurrentBatchJob(BatchJob currentBatchJob) {
		this.currentBatchJob = currentBatchJob;
	}

	public boolean isLockedAddBatch() {
		return lockedAddBatch;
	}

	public void setLockedAddBatch(Batch batch, boolean lock) {
		this.lockedAddBatch = lock;
		// Unlocking drops the locked batch whatever batch is passed, so setLockedAddBatch(null,
		// false) releases it.
		this.lockedBatch = lock ? batch : null;
	}

	public Batch getLockedBatch() {
		return lockedBatch;
	}

	public Batch getAddedBatch() {
		return addedBatch;
	}

	/** The batch that the session adds, under its bulk master batch (masterBatch). */
	public void setAddedBatch(Batch batch, Batch masterBatch) {
		this.addedBatch = batch;
		// A null batch only clears addedBatch; the master batch is set on the batch object itself,
		// not kept by the session.
		if (batch != null)
			batch.setBulkMasterBatch(masterBatch);
	}

	public boolean isLockedRptSoil() {
		return lockedRptSoil;
	}

	public void setLockedRptSoil(boolean lockedRptSoil) {
		this.lockedRptSoil = lockedRptSoil;
	}

	public long getLockedImportBusinessUnitID() {
		return lockedImportBusinessUnitID;
	}

	public void setLockedImportBusinessUnitID(long lockedImportBusinessUnitID) {
		this.lockedImportBusinessUnitID = lockedImportBusinessUnitID;
	}

	public MessageQueueThread getLabelPrinterLogFile() {
		return labelPrinterLogFile;
	}

	public void setLabelPrinterLogFile(MessageQueueThread labelPrinterLogFile) {
		this.labelPrinterLogFile = labelPrinterLogFile;
	}

	/** Key of the licence this session's login counted against (see ServerMgr.getLicInfo). */
	public String getDtoLicenseInfoEvent() {
		return dtoLicenseInfoEvent;
	}

	public void setDtoLicenseInfoEvent(String dtoLicenseInfoEvent) {
		this.dtoLicenseInfoEvent = dtoLicenseInfoEvent;
	}

	@Override
	public String toString() {
		// Shows "-" when there is no user, and "null" for the workstation code when there is no
		// workstation.
		return "[" + objectID + " " + sessionUUID + " user: " + (sysUserProfile == null ? "-" : sysUserProfile.getName())
				+ " ws: " + getWorkstationCode() + " " + ipAddress + ":" + portClient + " " + type + "]";
	}
}
