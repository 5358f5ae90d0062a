package obvatia.bl.session;

import obvatia.api.ManifestApiDummy;
import obvatia.bl.HelperMgr;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.Version;
import obvatia.bl.VersionDto;
import obvatia.bl.VersionEnum;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.common.ManifestCommonDummy;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDSystemSetting;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.InvalidVersionException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.util.ABSResourceBundle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentMap;

public class AppServer extends ABSUnicastRemoteObject implements IAppServer, IAppServerCommon,
        IRemoteBridge, IAppServerMgr
{

    private static final org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger( AppServer.class );
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle( "ServerMessages_Res" );
    private transient List<Session> allSessions = Collections.synchronizedList( new ArrayList<>() );
    private static transient Session serverSession = null;//Session of the server itself
    private int appConnTimeoutMin;
    private VersionDto dbVersion;
    private VersionDto serverApiVersion;
    private VersionDto patchServerApiVersion;
    private VersionDto serverCommonVersion;
    private VersionDto patchServerCommonVersion;
    private VersionDto serverImplVersion;
    private VersionDto patchServerImplVersion;
    private VersionDto resourcesVersion;
    private ArrayList<VersionDto> snmpVersion;
    private VersionDto oracleVersion;
    private transient ConcurrentMap<Long, String> sysUsersInfo;
    private final transient Object flagSynchronizedSystemSettingsHT = new Object();
    private String databaseSettingsABSHomePage = "www.absll.com";
    private transient IPDSystemSetting pdSystemSetting;

    public void showSessionsToUI()
    {
        // This iterates without holding the list's lock, so a concurrent add or remove can throw
        // ConcurrentModificationException.
        Iterator<Session> it = allSessions.iterator();

        while (it.hasNext())
        {
            Session session = it.next();
            // The server's own session is skipped so that only client sessions reach the UI.
            if (session.getObjectID() == serverSession.getObjectID())
            {
                continue;//not display server's session on ui
            }

            SysUserProfile sup = session.getSysUserProfile();
            ServerMgr.getInstance().addUser(sup.getName(), session.getObjectID(), session.getSessionUUID(), sup.isSingleTaskSysUser(), session.getWorkstationCode());
        }
    }

    public synchronized void cleanUpSessions()
    {
        //if appConnTimeoutMin==0 then dont cleanUp sessions
        if (appConnTimeoutMin == 0)
        {
            return;
        }
        try
        {
            // The list is synchronized only per call, so this iteration holds no lock on
            // allSessions. The method's own lock on this object does not guard other threads that
            // change the list.
            Iterator<Session> it = allSessions.iterator();

            while (it.hasNext())
            {
                Session session = it.next();
                if (session.getObjectID() == serverSession.getObjectID())
                {
                    continue;//don't remove server's session
                }

                long inactiveTimeMillis = System.currentTimeMillis()
                        - session.getLastUseTimeMillis();
                // The 1000L literal makes the product a long. For example, 30 minutes gives 30 *
                // 60 * 1000 = 1,800,000 ms.
                long appConnTimeoutMinMilles = appConnTimeoutMin * 60 * 1000L;

                // A session is dropped only when its idle time is strictly greater than the limit.
                // With a 30 minute timeout, a session idle for exactly 1,800,000 ms is kept.
                if (inactiveTimeMillis > appConnTimeoutMinMilles)
                {
                    String userName = session.getSysUserProfile().getName();
                    log.info("Clean up sessions " + session.toString());

                    if (session.getType() == SessionType.TRANSPARENT)
                    {
                        logoutTransparentUser(session.getSessionUUID());
                    }
                    else
                    {
                        logout(session, true);
                    }
                    // This removes the session through the iterator, which is the only way to
                    // change the list here without a ConcurrentModificationException. It runs
                    // after logout, so if logout throws, the session stays in the list.
                    it.remove();

                    ExceptionHandlerServer.addToLog("Disconnected by server: session " + session.getObjectID()
                            + " user name " + userName);
                }
            }
        }
        catch (Exception ex)
        {
            //just add to log without showing to UI
            ExceptionHandlerServer.addToLog("Exception in cleanup sessions: " + ex.toString());
        }
    }

    public long getActiveConnectionsCount()
    {
        doCheck();

        //refresh user sessions
        try
        {
            // The refresh runs inside a nested session as the server. endNestedSession in finally
            // always closes it, even when the refresh fails.
            startNestedSession(serverSession);
            ServerMgr.getInstance().refresh();
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
        finally
        {
            endNestedSession();
        }

        // The refresh failure is only logged, so the counts are still returned.
        return getConnectionsSingleCount() + getConnectionsFullCount();
    }

    public long getConnectionsSingleCount()
    {
        long nSingleConnections = 0;

        // Indexed access on a synchronizedList is only consistent while its own monitor is held,
        // so the whole loop runs under that lock.
        synchronized (allSessions)
        {
            for (int i = 0; i < allSessions.size(); i++)
            {
                Session session = allSessions.get(i);
                // Sessions that are logged out or preparing for logout are not counted as active.
                if ( session.getType() == SessionType.SINGLE_TASK && !session.isLogout() && !session.isPreparingForLogout() )
                {
                    nSingleConnections++;
                }
            }
        }

        return nSingleConnections;
    }

    public long getConnectionsFullCount()
    {
        // Starts at -1, not 0, so one FULL_TASK session is left out of the count, the server's own
        // session per the comment below. This only holds if the server session is FULL_TASK and is
        // still in allSessions.
        long fullTaskConnection = -1;

        synchronized (allSessions)
        {
            for (int i = 0; i < allSessions.size(); i++)
            {
                Session session = allSessions.get(i);//do not count server's session 

                if (session.getType() == SessionType.FULL_TASK && !session.isLogout() && !session.isPreparingForLogout() )
                {
                    fullTaskConnection++;
                }
            }

            // With no FULL_TASK session at all the counter stays at -1, so it is clamped here and
            // the method never returns a negative count.
            if (fullTaskConnection < 0)
            {
                fullTaskConnection = 0;
            }
        }

        return fullTaskConnection;
    }

    public String getABSHomePage()
    {
        return databaseSettingsABSHomePage;
    }

    @Override
    public ConcurrentMap<Long, String> getAllSysUsersInfo() throws ServerArchipelException
    {
        doCheck();

        return sysUsersInfo;
    }

    public String getSysUserName(long sysUserID)
    {
        if (sysUsersInfo == null)
        {
            return null;
        }
        else
        {
            return sysUsersInfo.get(sysUserID);
        }
    }

    public SysUserProfile getServerSysUserInfo()
    {
        return getServerSession().getSysUserProfile();
    }

    public Session getServerSession()
    {
        return serverSession;
    }

    public long generateSessionID()
    {
        // This works on a snapshot, so sessions added while the scan runs are not seen. Two
        // concurrent callers can get the same ID.
        List<Session> clientAndMobileSessions = new ArrayList<>( allSessions );
        long candidateSessionID = 0;

        // The result is the smallest positive ID not in use. With sessions 1, 2 and 4 the result
        // is 3. The cost grows with the square of the session count.
        while (true)
        {
            candidateSessionID++;
            boolean found = false;

            for (Iterator<Session> it = clientAndMobileSessions.iterator(); !found && it.hasNext(); )
            {
                Session session = it.next();
                if (session.getObjectID() == candidateSessionID)
                {
                    found = true;
                    log.info("GenerateSessionID - Sesion found=" + found + ". " + session.toString());
                }
            }

            if (!found)
            {
                break;
            }
        }

        return candidateSessionID;
    }

    public String getCandidateWorkstationIdentifier()
    {
        doCheck();
        ApplicationAccessMgr applicationAccessMgr = Main.getBean( ApplicationAccessMgr.class );

        try
        {
            startNestedSession(serverSession);
            return applicationAccessMgr.getCandidateWorkstationIdentifier();
        }
        finally
        {
            endNestedSession();
        }
    }

    public void setServerVersion(VersionDto serverVers)
    {
        this.serverImplVersion = serverVers;
    }

    public void retrieveDBVersions() throws ServerArchipelException
    {
        dbVersion = fillDatabaseVersion();
        oracleVersion = fillOracleVersion();
    }

    public void retrieveVersions() throws ServerArchipelException
    {
        VersionDto verImpl;
        ArrayList<VersionDto> verArray;

        // When a version is given manually, only the impl version is set. The API, common and
        // patch versions stay null, and checkVersion would then fail on them.
        if (Version.getInstance().getVersionManualArgument() == null)
        {
            verArray = Version.getInstance().fillServerVersion(ExceptionHandlerServer.getErrorLog(), VersionEnum.SERVER_IMPL);
            // These objects are created and thrown away right away. Nothing shown uses them.
            new ManifestApiDummy();
            new ManifestCommonDummy();
            // Index 0 is the base version and the optional index 1 is the patch version. An empty
            // list throws IndexOutOfBoundsException.
            verImpl = (VersionDto) verArray.get(0);
            setServerVersion(verImpl);
            if (verArray.size() > 1)
            {
                patchServerImplVersion = (VersionDto) verArray.get(1);
            }

            verArray = Version.getInstance().fillServerVersion(ExceptionHandlerServer.getErrorLog(), VersionEnum.SERVER_API);
            serverApiVersion = (VersionDto) verArray.get(0);
            if (verArray.size() > 1)
            {
                patchServerApiVersion = (VersionDto) verArray.get(1);
            }
            verArray = Version.getInstance().fillServerVersion(ExceptionHandlerServer.getErrorLog(), VersionEnum.SERVER_COMMON);
            serverCommonVersion = (VersionDto) verArray.get(0);
            if (verArray.size() > 1)
            {
                patchServerCommonVersion = (VersionDto) verArray.get(1);
            }
        }
        else
        {
            setServerVersion(Version.getInstance().getVersionManualArgument());
        }

        resourcesVersion = Version.getInstance().fillResourcesVersion(ExceptionHandlerServer.getErrorLog());
        // 13 is passed to fillVersion as given.
        snmpVersion = Version.getInstance().fillVersion(ExceptionHandlerServer.getErrorLog(), 13);
    }

    /**
     * The checks run in a fixed order: database, resources, API and common against the impl
     * version, then each patch against its base and against the other patches, then the SNMP
     * agent. The first mismatch throws.
     */
    public void checkVersion(boolean noRevision) throws InvalidVersionException
    {
        //check dbVersion,serverVersion & resouseVer
        if (!serverImplVersion.isVersionCompatibleTo(dbVersion))
        {
            throw new InvalidVersionException(res.getString("msgDatabase_version") + " " //NOI18N
                    + dbVersion.toString() + "\n " + res.getString("msgServer_version") + " " //NOI18N
                    + serverImplVersion.toString());
        }

        // The hash is compared only when noRevision is false and the resources version has a hash.
        // A null hash on the resources side skips this comparison.
        if (!resourcesVersion.isVersionCompatibleTo(serverImplVersion) || (!noRevision && resourcesVersion.getHash() != null && !resourcesVersion.getHash().equals(serverImplVersion.getHash())))
        {
            throw new InvalidVersionException(res.getString("msgInvalid_Resources_version_") + "\n" //NOI18N  
                    + res.getString("msgCheckVersion_3") + " " + resourcesVersion.toString() + "\n" + res.getString("msgCheckVersion_1") + " " //NOI18N 
                    + serverImplVersion.toString());
        }

        //check absapi/common with server jar
        if (!serverImplVersion.isVersionCompatibleTo(serverApiVersion))
        {
            throw new InvalidVersionException(res.getString("msgInvalid_Resources_version_") + "\n" //NOI18N   
                    + res.getString("msgCheckVersion_3") + " " + serverImplVersion.toString() + "\n" + res.getString("msgCheckVersion_1") + " " //NOI18N 
                    + serverApiVersion.toString());
        }

        if (!serverImplVersion.isVersionCompatibleTo(serverCommonVersion))
        {
            throw new InvalidVersionException(res.getString("msgInvalid_Resources_version_") + "\n" //NOI18N        
                    + res.getString("msgCheckVersion_3") + " " + serverImplVersion.toString() + "\n" + res.getString("msgCheckVersion_1") + " " //NOI18N 
                    + serverCommonVersion.toString());
        }

        // Come patch checking
        if (patchServerApiVersion != null)
        {
            //check patch server api with base server api
            if (!patchServerApiVersion.isVersionCompatibleTo(serverApiVersion))
            {
                throw new InvalidVersionException(res.getString("msgInvalid_Patch_version_") + "\n" + res.getString("msgCheckVersion_1") + " " + serverImplVersion.toString() + "\n" + res.getString("msgCheckVersion_2") + " " + patchServerApiVersion.toString());  //NOI18N
            }

            //check server api patch with server common patch
            checkBetweenPatchVersions(noRevision, patchServerApiVersion, patchServerCommonVersion);

            //check server api patch with server impl patch
            checkBetweenPatchVersions(noRevision, patchServerApiVersion, patchServerImplVersion);
        }

        if (patchServerCommonVersion != null)
        {
            //check patch server commom with base server common
            if (!patchServerCommonVersion.isVersionCompatibleTo(serverCommonVersion))
            {
                throw new InvalidVersionException(res.getString("msgInvalid_Patch_version_") + "\n" + res.getString("msgCheckVersion_1") + " " + serverImplVersion.toString() + "\n" + res.getString("msgCheckVersion_2") + " " + patchServerCommonVersion.toString());  //NOI18N
            }

            //check server common patch with server api patch
            checkBetweenPatchVersions(noRevision, patchServerCommonVersion, patchServerApiVersion);

            //check server common patch with server Impl patch
            checkBetweenPatchVersions(noRevision, patchServerCommonVersion, patchServerImplVersion);
        }

        if (patchServerImplVersion != null)
        {
            //check patch server impl with base server impl
            if (!patchServerImplVersion.isVersionCompatibleTo(serverImplVersion))
            {
                throw new InvalidVersionException(res.getString("msgInvalid_Patch_version_") + "\n" + res.getString("msgCheckVersion_1") + " " + serverImplVersion.toString() + "\n" + res.getString("msgCheckVersion_2") + " " + patchServerImplVersion.toString());  //NOI18N
            }

            //check server impl patch with server api patch
            checkBetweenPatchVersions(noRevision, patchServerImplVersion, patchServerApiVersion);

            //check server impl patch with server common patch
            checkBetweenPatchVersions(noRevision, patchServerImplVersion, patchServerCommonVersion);
        }

        //check ABSSnmpAgent with Server Version
        ArrayList<VersionDto> verArray = new ArrayList<>( 2 );
        verArray.add( serverImplVersion );
        if (patchServerImplVersion != null)
        {
            verArray.add( patchServerImplVersion );
        }

        boolean displayPatchInfo = false;
        // With no SNMP version the agent check is skipped entirely.
        if (snmpVersion != null)
        {
            // This reads snmpVersion.get(1) when it fails, so it assumes the comparison fails only
            // when a patch entry exists.
            if (!Version.compareBaseAndPatchVersions( snmpVersion ))
            {
                //Invalid patch beetween base and patch version of the SNMP agent
                throw new InvalidVersionException(res.getString("msgInvalid_ABSSnmpAgent_version_") + "\n" //NOI18N 
                        + res.getString("msgCheckVersion_4") + " " + snmpVersion.get( 0 ).toString() //NOI18N
                        + "\n" + res.getString("msgCheckVersion_13") + " " + snmpVersion.get( 1 ).toString());  //NOI18N
            }

            if (!Version.compareVersions( verArray, snmpVersion, noRevision ))
            {
                //Invalid version between the current version and the SNMP version
                displayPatchInfo = (verArray.size() == 2 && snmpVersion.size() == 2);
                throw new InvalidVersionException(res.getString("msgInvalid_ABSSnmpAgent_version_") + "\n" //NOI18N 
                        + res.getString("msgCheckVersion_4") + " " + snmpVersion.get( 0 ).toString() //NOI18N
                        + (displayPatchInfo ? "\n" + res.getString("msgCheckVersion_13") + " " + snmpVersion.get( 1 ).toString() : "") //NOI18N
                        + "\n" + res.getString("msgCheckVersion_1") + " " + serverImplVersion.toString() //NOI18N
                        + (displayPatchInfo ? "\n" + res.getString("msgCheckVersion_2") + " " + patchServerImplVersion.toString() : "")); //NOI18N
            }
        }

        log.info("Check Versions of Jars completed");
    }

    /**
     * version1 must not be null. A null version2 means a missing patch and is always an error.
     */
    private void checkBetweenPatchVersions(boolean noRevision, VersionDto version1, VersionDto version2) throws InvalidVersionException
    {
        if (version2 != null)
        {
            // The hash is checked only when noRevision is false and version2 has a hash.
            if (!version1.isVersionCompatibleTo(version2) || (!noRevision && version2.getHash() != null && !version2.getHash().equals(version1.getHash())))
            {
                throw new InvalidVersionException(res.getString("msgInvalid_Patch_version_") + "\n" + res.getString("msgCheckVersion_1") + " " + version1.toString() + "\n" + res.getString("msgCheckVersion_2") + " " + version2.toString());  //NOI18N
            }
        }
        else
        {
            throw new InvalidVersionException( res.getString( "msgAllPatchesNeedsToBeAdded" ) );
        }
    }

    public String getDatabaseVersion()
    {
        return dbVersion.toString();
    }

    public String getServerVersion(boolean checkPatch, boolean addHash)
    {
        return getServerVersion( checkPatch, addHash, false );
    }

    public String getServerVersion(boolean checkPatch, boolean addHash, boolean shortHash)
    {
        // The patch version takes precedence only when checkPatch is true and a patch exists.
        if (patchServerImplVersion != null && checkPatch)
        {
            return patchServerImplVersion.toString( true, addHash, shortHash );
        }
        else
        {
            return serverImplVersion.toString( true, addHash, shortHash );
        }
    }

    public String getServerVersion()
    {
        return getServerVersion( true, true );
    }

    public String getResourcesVersion()
    {
        return resourcesVersion.toString();
    }

    public VersionDto getDatabaseVer()
    {
        return this.dbVersion;
    }

    public VersionDto getServerVer()
    {
        return this.serverImplVersion;
    }

    public VersionDto getPatchServerVer()
    {
        return this.patchServerImplVersion;
    }

    public VersionDto getResourcesVer()
    {
        return this.resourcesVersion;
    }

    public VersionDto getOracleVer()
    {
        return this.oracleVersion;
    }

    public String getOracleVersion()
    {
        return oracleVersion.toString();
    }

    private VersionDto fillDatabaseVersion() throws ServerArchipelException
    {
        ApplicationAccessMgr applicationAccessMgr = Main.getBean( ApplicationAccessMgr.class );

        try
        {
            startNestedSession(serverSession);
            return applicationAccessMgr.fillDatabaseVersion();
        }
        finally
        {
            endNestedSession();
        }
    }

    private VersionDto fillOracleVersion() throws ServerArchipelException
    {
        ApplicationAccessMgr applicationAccessMgr = Main.getBean( ApplicationAccessMgr.class );

        try
        {
            startNestedSession(serverSession);
            return applicationAccessMgr.fillOracleVersion();
        }
        finally
        {
            endNestedSession();
        }
    }

    /**
     * Synchronized, so read, increment, store and commit run as one step per AppServer. Two
     * callers on the same instance never get the same value.
     */
    public synchronized long getSSNextVal(Plant plant, String settingName, Locale locale)
            throws ServerArchipelException
    {
        try
        {
            SystemSetting ss = new SystemSetting();
            ss.setPlant( plant );
            ss.setName( settingName );
            pdSystemSetting.loadInfo( ss );

            // The stored value must parse as a long. Otherwise NumberFormatException falls into
            // the generic catch, which returns -1.
            long val = Long.parseLong( ss.getValue() );

            val++;
            // The limit is inclusive. With a max of 99, a stored 98 gives 99, while a stored 99
            // gives 100 and throws.
            if (val > ss.getMaxValue())
            {
                ABSResourceBundle resServerMessages = ABSResourceBundle.getBundle( "ServerMessages_Res", locale );
                throw new ServerArchipelException(settingName + ": "
                        + resServerMessages.getString("msgMaxValueReached"),
                        settingName + ": "
                        + resServerMessages.getString("msgMaxValueReached"));
            }

            ss.setValue( "" + val );
            pdSystemSetting.store( ss );

            // The commit happens only after the store succeeds. On overflow nothing is written.
            Transaction.commit();

            return val;
        }
        catch (NoDataFoundException ndfe)
        {// rethrow with the message in the caller's locale
            ABSResourceBundle res1 = ABSResourceBundle.getBundle( "ServerMessages_Res", locale);
            throw new NoDataFoundException(settingName + " " + res1.getString("msgNotFound"),
                    settingName + " " + res1.getString("msgNotFound"));
        }
        catch (Exception ex)
        {
            ExceptionHandlerServer.handle(ex, "SSNextVAL " + settingName);
            return -1;
        }
    }

    public boolean isSettingUsedAsDefault(long plantID, String settingName) throws ServerArchipelException
    {
        doCheck();

        // A Plant is built from the ID alone, so only the ID is set for the lookup.
        Plant plant = new Plant( plantID );
        SystemSettingMin ss = getSystemSetting( plant, settingName );
        if (ss != null)
        {
            return ss.isUsedAsDefault();
        }
        else
        {
            return false;
        }
    }

    public boolean getBooleanSettingValue(Plant plant, String settingName) throws ServerArchipelException
    {
        // The typed getters below turn a null setting into a fixed fallback: false, ' ', -1 or
        // null. A value of the wrong type is passed to the handler instead of going up as a
        // ClassCastException.
        Object obj = getSettingValue(plant, settingName);
        if (obj == null)
        {
            return false;
        }
        else
        {
            boolean b = false;
            try
            {
                // A cast failure leaves b false, unless handle throws.
                b = (Boolean) obj;
            }
            catch (Exception ex)
            {
                ExceptionHandlerServer.handle(ex, settingName + " is not boolean");
            }
            return b;
        }
    }

    public char getCharSettingValue(Plant plant, String settingName) throws ServerArchipelException
    {
        Object obj = getSettingValue(plant, settingName);
        if (obj == null)
        {
            return ' ';
        }
        else
        {
            try
            {
                return (Character) obj;
            }
            catch (Exception ex)
            {
                ExceptionHandlerServer.handle(ex, settingName + " is not char");
                return ' ';
            }
        }
    }

    public int getIntSettingValue(Plant plant, String settingName) throws ServerArchipelException
    {
        Object obj = getSettingValue(plant, settingName);
        if (obj == null)
        {
            return -1;
        }
        else
        {
            try
            {
                return (Integer) obj;
            }
            catch (Exception ex)
            {
                ExceptionHandlerServer.handle(ex, settingName + " is not integer");
                return -1;
            }
        }
    }

    public String getStringSettingValue(Plant plant, String settingName) throws ServerArchipelException
    {
        Object obj = getSettingValue(plant, settingName);
        if (obj == null)
        {
            return null;
        }
        else
        {
            String s = null;
            try
            {
                // String concatenation turns any non-null value into a string, so this catch is
                // not reached for such values.
                s = "" + obj;
            }
            catch (Exception ex)
            {
                ExceptionHandlerServer.handle(ex, settingName + " is not string");
            }
            return s;
        }
    }

    public Float getFloatSettingValue(Plant plant, String settingName) throws ServerArchipelException
    {
        Object obj = getSettingValue(plant, settingName);
        if (obj == null)
        {
            return null;
        }
        else
        {
            Float f = null;
            try
            {
                f = (Float) obj;
            }
            catch (Exception ex)
            {
                ExceptionHandlerServer.handle(ex, settingName + " is not float");
            }
            return f;
        }
    }

    public boolean isSettlementActive(Session session) throws ServerArchipelException
    {
        if (session.isConversion())
        {
            return false;
        }
        // get setting for current business unit
        try
        {
            // The setting comes from the plant of the current business unit. A missing unit or
            // plant causes an exception here, which is logged and gives false.
            return getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "SETTLEMENTACTIVE");
        }
        catch (Exception ex)
        {
            ExceptionHandlerServer.handleWithLogOnly(ex, "System setting SETTLEMENTACTIVE not found! ");
            return false;
        }
    }

    /**
     * Gets the Tax Definition from system settings as a String and looks if this
     * value is US
     *
     * @param session
     * @return true if the Tax Definition is US
     */
    public boolean isTaxDefinitionUS(Session session)
    {
        if (session.isConversion())
        {
            return false;
        }
        // The null checks mean a session without a unit or plant is treated as not US instead of
        // throwing.
        if (session.getCurrentBusinessUnit() != null && session.getCurrentBusinessUnit().getPlant() != null)
        {
            try
            {
                return "US".equals(getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "TAXDEFINITION"));
            }
            catch (Exception ex)
            {
                ExceptionHandlerServer.handleWithLogOnly(ex, "System setting TAXDEFINITION not found! ");
                return false;
            }
        }
        return false;
    }

    public long getDefaultForTable(String table, Locale locale) throws ServerArchipelException
    {
        doCheck();
        return Main.getBean( HelperMgr.class ).getDefaultForTable(table, locale);
    }

    /**
     * This serializes lookups on its own lock object, which is separate from the instance lock
     * used by the synchronized methods.
     */
    public boolean isSettingUsedAsDefault(Plant plant, String settingName) throws ServerArchipelException
    {
        synchronized (flagSynchronizedSystemSettingsHT)
        {
            try
            {
                SystemSettingMin ssMin = getSystemSetting(plant, settingName);
                return ssMin != null && ssMin.isUsedAsDefault();
            }
            catch (Exception e)
            {
                // The plant code is added to the message only when plant is not null.
                ExceptionHandlerServer.handle(e, res.getString("msgError_getting_system") + " " + settingName + " " + res.getString("msgfor_plant") + (plant != null ? plant.getCode() : ""));
                return false;
            }
        }
    }

    public String getServerLanguageCode()
    {
        // This needs serverSession to be set. It is static and starts out null.
        return serverSession.getCurrentLanguage().getCode();
    }

    public Language getServerLanguage()
    {
        return serverSession.getCurrentLanguage();
    }
}
