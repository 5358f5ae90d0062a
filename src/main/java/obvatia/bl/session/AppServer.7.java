package obvatia.bl.session;
import obvatia.bl.Main;
import obvatia.bl.PlantInfo;
import obvatia.bl.ServerMgr;
import obvatia.bl.VersionDto;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.DialogUseLogKey;
import obvatia.bl.applicationaccess.DialogUseLogValue;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.SystemSettingDebugProcessing;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.applicationaccess.webX.SystemUserPreference;
import obvatia.bl.garment.MUAWearerProfile;
import obvatia.bl.ldap.LDAPSettings;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.AutomaticFlag;
import obvatia.bl.tls.SecurityCertificate;
import obvatia.diagnostics.ApplicationServerDiagnosticsConfiguration;
import obvatia.diagnostics.ServerDiagnostics;
import obvatia.dto.DTOCode;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.InactiveSysUserException;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.exceptions.InvalidWorkstationException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.license.LicInfo;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.util.ABSFolders;
import obvatia.util.ABSStringUtils;
import obvatia.util.InternalImage;
import obvatia.util.SelectionCriteria;

import com.healthmarketscience.rmiio.GZIPRemoteInputStream;
import com.healthmarketscience.rmiio.RemoteInputStream;
import com.healthmarketscience.rmiio.RemoteInputStreamServer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.apache.log4j.Logger;

public class AppServer extends ABSUnicastRemoteObject implements IAppServer, IAppServerCommon, IRemoteBridge, IAppServerMgr { // NOSONAR
    private static final org.apache.log4j.Logger log = Logger.getLogger(AppServer.class);
    private transient List<Session> allSessions = Collections.synchronizedList(new ArrayList<>());
    private static transient Session serverSession = null;
    private VersionDto oracleVersion;
    private Map<Plant, Map<String, SystemSettingMin>> systemSettingsHT;
    private Map<Long, List<AutomaticFlag>> automaticFlags = new HashMap<>();
    private final transient Object flagSynchronizedSystemSettingsHT = new Object();
    private Locale customerLocale;
    private transient Map<Long, Long> packingNoteLineProcessedBySession = new HashMap<>();
    private boolean isSystemClockDrifting;
    private transient Map<DialogUseLogKey, LinkedList<DialogUseLogValue>> dialogUse = Collections.synchronizedMap(new HashMap<>());

    public long verifyIfUserExists(String username, String inPassword, boolean touchScreen, boolean weightOvveride) throws Exception {
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            AppServer.startNestedSession(serverSession);
            return applicationAccessMgr.verifyIfUserExists(username, inPassword, touchScreen, weightOvveride);
        } finally {
            AppServer.endNestedSession();
        }
    }


    public Workstation getWorkstationByNumber(String number) throws ServerArchipelException {
        return callInServerSession(applicationAccessMgr -> _lambda$getWorkstationByNumber$45(number, applicationAccessMgr));
    }


    public Map<String, SystemSettingMin> getSystemSettingListForPlantWithoutSession(Plant plant) throws ServerArchipelException {
        return callInServerSession(applicationAccessMgr -> _lambda$getSystemSettingListForPlantWithoutSession$46(plant, applicationAccessMgr));
    }

    public boolean isNoCommitParameterSet() {
        return ServerMgr.getInstance().isNoCommitParameterSet();
    }

    public boolean isImportedSSForDebug() {
        return ServerMgr.getInstance().isImportSystemSettingsForDebug();
    }

    public boolean isOracleVersionGreaterOrEqualWith(int major, int minor) {
        if (oracleVersion == null) {
            return false;
        }
        int oracleMajor = Integer.parseInt(oracleVersion.getMajor());
        int oracleMinor = Integer.parseInt(oracleVersion.getMinor());
        if (oracleMajor <= major && (oracleMajor != major || oracleMinor < minor)) {
            return false;
        }
        return true;
    }

    public void startDiagnostics(String id, String user, long duration,
                                 ApplicationServerDiagnosticsConfiguration applicationServerDiagnosticsConfiguration) {
        ServerDiagnostics.getInstance().start(id, user, duration, applicationServerDiagnosticsConfiguration);
    }

    public void stopDiagnostics() {
        ServerDiagnostics.getInstance().stop();
    }

    public RemoteInputStream getFile(String fileName) throws Exception {
        RemoteInputStreamServer istream = null;
        RemoteInputStream result = null;
        try {
            istream = new GZIPRemoteInputStream(new BufferedInputStream(new FileInputStream(fileName)));
            result = istream.export();
            // ownership of the stream passed to the exported remote stream
            istream = null;
            return result;
        } finally {
            if (istream != null) {
                istream.close();
            }
        }
    }

    public boolean removeFile(String fileName) {
        File file = new File(fileName);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    public String getLogFolder() {
        return ABSFolders.getInstance().getLogFolder();
    }

    public DTOCode getBatchLockedInfo(Session excludeSession) {
        Iterator<Session> it = allSessions.iterator();
        while (it.hasNext()) {
            Session crtSession = it.next();
            if (crtSession.getObjectID() != excludeSession.getObjectID() && crtSession.isLockedAddBatch()) {
                return new DTOCode(-1L, crtSession.getSysUserProfile().getName(), crtSession.getWorkstationCode());
            }
        }
        return new DTOCode("");
    }

    public synchronized void registerPackingNoteLinePerSession(Session session, long packingNoteLineId) {
        packingNoteLineProcessedBySession.put(session.getObjectID(), packingNoteLineId);
    }

    public synchronized void unregisterPackingNoteLinePerSession(Session session) {
        try {
            packingNoteLineProcessedBySession.remove(session.getObjectID());
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
    }

    public synchronized boolean isPackingNoteLineProcessedByOtherSession(Session excludedSession, long packingNoteLined) {
        if (allSessions != null) {
            Iterator<Session> it = allSessions.iterator();
            while (it.hasNext()) {
                Session s = it.next();
                if (excludedSession != null && s.getObjectID() == excludedSession.getObjectID()) {
                    continue;
                }
                Long value = packingNoteLineProcessedBySession.get(s.getObjectID());
                if (value != null && value.longValue() == packingNoteLined) {
                    return true;
                }
            }
        }
        return false;
    }

    public UserSession getUserSession() {
        return null;
    }

    public static boolean getBooleanSettingValue(String settingCode) throws ServerArchipelException {
        return getInstance().getBooleanSettingValue(getCurrentSession().getCurrentBusinessUnit().getPlant(), settingCode);
    }

    public static int getIntSettingValue(String settingCode) throws ServerArchipelException {
        return getInstance().getIntSettingValue(getCurrentSession().getCurrentBusinessUnit().getPlant(), settingCode);
    }

    public static String getStringSettingValue(String settingCode) throws ServerArchipelException {
        return getInstance().getStringSettingValue(getCurrentSession().getCurrentBusinessUnit().getPlant(), settingCode);
    }

    public static Float getFloatSettingValue(String settingCode) throws ServerArchipelException {
        return getInstance().getFloatSettingValue(getCurrentSession().getCurrentBusinessUnit().getPlant(), settingCode);
    }

    public static char getCharSettingValue(String settingCode) throws ServerArchipelException {
        return getInstance().getCharSettingValue(getCurrentSession().getCurrentBusinessUnit().getPlant(), settingCode);
    }

    public Locale getCustomerLocale() {
        doCheck();
        if (customerLocale != null) {
            return customerLocale;
        }
        customerLocale = Locale.getDefault();
        return customerLocale;
    }


    public SysUserProfile checkUserPassCombination(String userName, String password)
            throws ServerArchipelException {
        return callInServerSession(applicationAccessMgr -> _lambda$checkUserPassCombination$47(userName, password, applicationAccessMgr));

    }

    public SysUserProfile checkUserPassSecured(String userName, String password, int maxRetries, boolean solvedCaptcha)
            throws ServerArchipelException {
        return callInServerSession(applicationAccessMgr ->
                _lambda$checkUserPassSecured$48(userName, password, maxRetries, solvedCaptcha, applicationAccessMgr));
    }

    public MUAWearerProfile getMUAWearerProfile(long wearerProfileId) throws ServerArchipelException {
        return callInServerSession(applicationAccessMgr -> _lambda$getMUAWearerProfile$49(wearerProfileId, applicationAccessMgr));
    }

    public SysUserProfile checkSysUser(String userName)
            throws ServerArchipelException {
        return callInServerSession(applicationAccessMgr -> _lambda$checkSysUser$50(userName, applicationAccessMgr));
    }

    public Map<String, SystemUserPreference> getSystemUserPreferences(long systemUserID)
            throws ServerArchipelException {
        return callInServerSession(applicationAccessMgr -> _lambda$getSystemUserPreferences$51(systemUserID, applicationAccessMgr));
    }

    public boolean checkIfCanLoginToAppServer(String userName, String password, String workstationNumber)
            throws ServerArchipelException, WebServicesException {

        String userNameFinal = userName;
        String passwordDecrypted = password;
        boolean valid = true;
        doCheck();

        SysUserProfile sysUser;
        try {
            callInServerSession(applicationAccessMgr -> _lambda$checkIfCanLoginToAppServer$52(userNameFinal, applicationAccessMgr));

            try {
                sysUser = callInServerSession(accessMgr -> _lambda$checkIfCanLoginToAppServer$53(userNameFinal, passwordDecrypted, accessMgr));
            } catch (InvalidSysUserException iue) {
                invalidLogin(null, userNameFinal);
                valid = false;
                throw iue;
            }

            Workstation ws;
            try {
                ws = callInServerSession(accessMgr -> _lambda$checkIfCanLoginToAppServer$54(workstationNumber, accessMgr));
            } catch (ExhaustedResultSetException ers) {
                valid = false;
                throw new InvalidWorkstationException();
            }

            runInServerSession(applicationAccessMgr -> _lambda$checkIfCanLoginToAppServer$55(ws, applicationAccessMgr));

        } catch (Exception ex) {
            valid = false;
            ExceptionHandlerServer.handle(ex, "Invalid login. Please check system user, password and workstation in configuration.");
            throw ex;
        }
        if (!sysUser.isActive()) {
            throw new InactiveSysUserException();
        }
        return valid;
    }

    public ArrayList<LDAPSettings> getLDAPSettings(SelectionCriteria sc) throws ServerArchipelException {
        return callInServerSession(applicationAccessMgr ->
                _lambda$getLDAPSettings$56(sc, applicationAccessMgr));
    }

    public SysUserProfile getUserCredentialsForDomainLoginOrSSO(String domainUserName)
            throws ServerArchipelException {
        return callInServerSession(applicationAccessMgr -> _lambda$getUserCredentialsForDomainLoginOrSSO$57(domainUserName, applicationAccessMgr));
    }

    public synchronized boolean isLogoutWebMobileUser(UserSession userSession) throws ServerArchipelException {
        if (userSession == null) {
            return true;
        }
        for (Session session : allSessions) {
            if (session instanceof MobileUserSession) {
                if (userSession.getSessionUUID().equals(session.getSessionUUID())) {
                    return false;
                }
            }
        }
        return true;
    }

    public InternalImage getImage(long plantID) throws ServerArchipelException {
        return callInServerSession(applicationAccessMgr -> _lambda$getImage$58(plantID, applicationAccessMgr));
    }

    public InternalImage getMUAProductImage(long productID) throws ServerArchipelException {
        return callInServerSession(applicationAccessMgr -> _lambda$getMUAProductImage$59(productID, applicationAccessMgr));
    }
    public void buildDebugSystemSettingsList() throws ServerArchipelException {
        log.info("buildDebugSystemSettingsList started");
        if (isImportedSSForDebug()) {
            try {
                // will only take one file from the scan folder
                File directoryForScans = new File(ServerMgr.getInstance().getPathForDebugSystemSettings());
                File[] listOfScanFiles = directoryForScans.listFiles();
                String fileToImportFrom = "";
                if (listOfScanFiles != null && listOfScanFiles.length != 0) {
                    for (File scanFile : listOfScanFiles) {
                        if (scanFile.isFile()) {
                            String scanFileName = scanFile.getName();
                            if (scanFileName.startsWith("DebugSystemSettings") && scanFileName.endsWith(".csv")) {
                                fileToImportFrom = scanFileName;
                                break;
                            }
                        }
                    }
                }
                if (!"".equals(fileToImportFrom)) {
                    SystemSettingDebugProcessing systemSettingDebugProcessing = Main.getBean(SystemSettingDebugProcessing.class);
                    Map<String, SystemSettingMin> debugSystemSettingHT = systemSettingDebugProcessing.importSystemSettingsPerPlantForDebug(fileToImportFrom);
                    if (systemSettingsHT != null) {
                        synchronized (flagSynchronizedSystemSettingsHT) {
                            HashMap<Plant, Map<String, SystemSettingMin>> tempSysSettingHT = new HashMap<>();
                            for (Map.Entry<Plant, Map<String, SystemSettingMin>> entryHT : systemSettingsHT.entrySet()) {
                                HashMap<String, SystemSettingMin> tempHT = new HashMap<>();
                                for (Map.Entry<String, SystemSettingMin> entry : debugSystemSettingHT.entrySet()) {
                                    tempHT.put(entry.getKey(), entry.getValue());
                                }
                                tempSysSettingHT.put(entryHT.getKey(), tempHT);
                            }
                            systemSettingsHT = tempSysSettingHT;
                        }
                    }
                }
            } catch (IOException e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        log.info("buildDebugSystemSettingsList completed");
    }

    public List<String> exportSystemSettings(String fileName) throws ServerArchipelException {
        return callInServerSession(applicationAccessMgr -> _lambda$exportSystemSettings$60(fileName, applicationAccessMgr));
    }

    private void runInServerSession(ArchipelConsumer<ApplicationAccessMgr> method) throws ServerArchipelException {
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            AppServer.startNestedSession(serverSession);
            method.accept(applicationAccessMgr);
        } finally {
            AppServer.endNestedSession();
        }
    }

    private <R> R callInServerSession(ArchipelFunction<ApplicationAccessMgr, R> method) throws ServerArchipelException {
        ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
        try {
            AppServer.startNestedSession(serverSession);
            return method.accept(applicationAccessMgr);
        } finally {
            AppServer.endNestedSession();
        }
    }

    public String getFileName(String pathOnServer) {
        return pathOnServer.substring(pathOnServer.lastIndexOf(File.separator) + 1);
    }

    public Session addSessionAndUserForWebMobile(String username, SysUserProfile sysUserProfile, Workstation ws) throws SessionLockedException {
        long sessionID = AppServer.getInstance().generateSessionID();
        Session session = new MobileUserSession(sessionID, sysUserProfile);
        session.setBusinessUnit(ws.getBusinessUnit());
        session.setWorkstation(ws);
        session.setType(SessionType.TRANSPARENT);
        AppServer.getInstance().getAllSessions().add(session);

        log.info("Session loginWebMobileUser. " + session.toString());

        if (AppServer.getInstance().getServerLogLevel() == 1) {
            ExceptionHandlerServer.displayTimeAndMemory(false, "USER LOGGED IN--> ");
        }
        ServerMgr.getInstance().addUser(username, sessionID, session.getSessionUUID(), sysUserProfile.isSingleTaskSysUser(),
                ws.getDescription());

        return session;

    }

    public Session addSessionAndUserForRestApi(SysUserProfile sysUserProfile, Workstation workstation, BusinessUnit bu,
                                               String ipAddress) throws SessionLockedException {
        long sessionID = AppServer.getInstance().generateSessionID();
        Session session = createSessionForLogin(sessionID, sysUserProfile, false, workstation, ipAddress, 0);
        session.setBusinessUnit(bu);
        session.setWorkstation(workstation);
        session.setCurrentLanguage(sysUserProfile.getLanguage());
        session.setType(SessionType.TRANSPARENT);
        allSessions.add(session);

        log.info("Session loginWebMobileUser. " + session.toString());

        if (AppServer.getInstance().getServerLogLevel() == 1) {
            ExceptionHandlerServer.displayTimeAndMemory(false, "USER LOGGED IN--> ");
        }

        return session;

    }


    public void handleExceptionForWebMobileUser(Session session) {
        if (session != null) {
            log.info("Session logoutWebMobileUser. " + session.toString());
            AppServer.getInstance().logout(session.getSessionUUID());
        }
    }


    public Session getExistingTransparentSession(long sysUserProfileId, long workstationId, String ipAddress) {
        Iterator<Session> it = allSessions.iterator();
        while (it.hasNext()) {
            Session session = it.next();
            if (session.getType() == SessionType.TRANSPARENT
                    && session.getSysUserProfile() != null
                    && session.getSysUserProfile().getID() == sysUserProfileId
                    && session.getWorkstation() != null
                    && session.getWorkstation().getID() == workstationId
                    && ABSStringUtils.compareStrings(ipAddress, session.getIPAddress()) == 0) {
                return session;
            }
        }
        return null;
    }

    public List<Session> getAllSessions() {
        return allSessions;
    }

    public boolean isFileLicenseMechanism() throws ServerArchipelException {
        return ServerMgr.getInstance().isFileLicenseMechanism();
    }

    public List<Long> getAllPlantIDsInLicense() {
        List<Long> plantIDsInLicense = new ArrayList<>();
        for (PlantInfo plantInLicense : ((LicInfo) ServerMgr.getInstance().getLicInfo().get(
                getCurrentSession().getDtoLicenseInfoEvent())).getPlants()) {
            plantIDsInLicense.add(plantInLicense.getID());
        }
        return plantIDsInLicense;
    }

    public Map<DialogUseLogKey, LinkedList<DialogUseLogValue>> getDialogUse() {
        return dialogUse;
    }

    public void setDialogUse(Map<DialogUseLogKey, LinkedList<DialogUseLogValue>> dialogUse) {
        this.dialogUse = dialogUse;
    }

    public ArrayList<SecurityCertificate> getCertificatesFromDB() throws ServerArchipelException {
        try {
            AppServer.startNestedSession(serverSession);
            return Main.getBean(ApplicationAccessMgr.class).genericGetAll(null, SecurityCertificate.class);
        } finally {
            AppServer.endNestedSession();
        }
    }

    public String displaySessionInformation(Session session) {
        if (session != null) {
            return "[ " + session.getSessionUUID() + "user: " + (session.getSysUserProfile() != null
                    ? session.getSysUserProfile().getID() + "/" + session.getSysUserProfile().getFullName() : "") +
                    ", workstation: " + (session.getWorkstation() != null
                    ? session.getWorkstation().getID() + "/" + session.getWorkstation().getCode() : "") + " ]";
        }
        return "";
    }

    public void logMessage(org.apache.log4j.Logger logger, String message) {
        if (logger.isDebugEnabled()) {
            logger.debug(displaySessionInformation(getCurrentSession()) + " " + message);
        }
    }

    public boolean isSystemClockDrifting() {
        return isSystemClockDrifting;
    }

    public void setSystemClockDrifting(boolean clockDrifted) {
        isSystemClockDrifting = clockDrifted;
    }

    public boolean isApplicationServerStarted() {
        return ServerMgr.getInstance().getServerState() == 0;
    }

    public AutomaticFlag getAutomaticFlagFromCache(int automaticFlagType, long plantID) {
        final String event = AutomaticFlag.getEvent(automaticFlagType);
        Optional<AutomaticFlag> optAutoFlagForPlantNull = findAutomaticFlagInList(-1, event);
        if (automaticFlags.containsKey(plantID)) {
            Optional<AutomaticFlag> optAutoFlag = findAutomaticFlagInList(plantID, event);
            if (optAutoFlag.isPresent()) {
                return optAutoFlag.get();
            }
            return optAutoFlagForPlantNull.isPresent() ? optAutoFlagForPlantNull.get() : null;
        } else {
            return optAutoFlagForPlantNull.isPresent() ? optAutoFlagForPlantNull.get() : null;
        }
    }

}
