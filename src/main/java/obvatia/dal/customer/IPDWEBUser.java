/*
 * Declares the persistence operations for web users on top of the generic IPersistenceDelegate
 * typed to WEBUser. It covers looking users up by login name or id, and resolving which customers,
 * departments, distribution points and plant a user reaches. It also records sessions and login
 * state, and changes password, email address and phone id. Separate login lookups return either a
 * WEBUser or the LA and GA transfer objects, each with its own department list method. Every
 * method except checkCredentialsForAuthentication declares ServerArchipelException.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.plant.Plant;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ga.GAWebUserDTO;
import obvatia.dto.ga.GAWebUserDepartmentDTO;
import obvatia.dto.la.LAWebUserDTO;
import obvatia.dto.la.LAWebUserDepartmentDTO;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

public interface IPDWEBUser extends IPersistenceDelegate<WEBUser> {

    WEBUser getWEBUserForABSWEBTEST() throws ServerArchipelException;

    public ArrayList<Customer> getAllCustomersForWEBPortalUser(long webUserID, boolean onlyActives) throws ServerArchipelException;

    /**
     * Keyed by a system user id, whereas existsDepartmentsForWEBUserAndCustomer below takes a web
     * user id, so callers must pass the id kind each method names.
     */
    public ArrayList<Department> getAllDepartmentsForWEBUserAndCustomer(long systemUserID, long customerID) throws ServerArchipelException;

    public void cleanUpWEBSessions(boolean webUsersOnly) throws ServerArchipelException;

    public void cleanUpWEBSession(String sessionID, boolean webUsersOnly) throws ServerArchipelException;

    public void updateWebUserForLogInLogOff(long webUserID, boolean loggedIn) throws ServerArchipelException;

    public void webUserCustomerSelected(long webUserID, long systemUserID) throws ServerArchipelException;

    public void insertOrUpdateWEBSession(String sessionID, long webUserID) throws ServerArchipelException;

    public void changePassword(long webUserID, String password) throws ServerArchipelException;

    public void changeEmailAddress(long webUserID, String emailAddress) throws ServerArchipelException;

    public WEBUser getWEBUserByLoginName(String loginName) throws ServerArchipelException;

    public boolean checkOldPassword(long webUserID, String password) throws ServerArchipelException;

    public List<WEBUser> getWebUsersPerCustomer(long customerID) throws ServerArchipelException;

    /**
     * Takes the web user id as a String although the other methods take it as a long, and returns
     * a long.
     */
    public long getSystemUserByWebUser(String webUserID) throws ServerArchipelException;

    public long getWEBUserPlantID(long customerID) throws ServerArchipelException;

    public boolean existsDepartmentsForWEBUserAndCustomer(long webUserID, long customerID) throws ServerArchipelException;

    /**
     * The extra departmentID narrows the check from any department of that customer to one
     * department.
     */
    public boolean existsDepartmentsForWEBUserAndCustomer(long webUserID, long customerID, long departmentID) throws ServerArchipelException;

    public void updatePasswordForConvertedWebUser(long webUserId, String password) throws ServerArchipelException;

    /**
     * Returns nothing, so its outcome reaches the caller only as a thrown exception or a side
     * effect.
     */
    public void checkForConvertedPassword(String username, String password) throws ServerArchipelException;

    public LAWebUserDTO getWebUserLALogin(String username) throws ServerArchipelException;

    public void updatePhoneId(long utilityId, String phoneId, boolean isEncrypted, boolean reset) throws ServerArchipelException;

    public ArrayList<LAWebUserDepartmentDTO> getWebUserDepartments(long webUserID) throws ServerArchipelException;

    public GAWebUserDTO getWebUserGALogin(String username) throws ServerArchipelException;

    public ArrayList<GAWebUserDepartmentDTO> getWebUserDepartmentsGA(long webUserID) throws ServerArchipelException;

    public WEBUser getWebUserCustomerLinked(long portalUserId, long customerId) throws ServerArchipelException;

    /**
     * Returns nothing, so whatever it loads can reach the caller only through the passed WEBUser
     * or other side effects.
     */
    public void loadLanguagePerWebUser(WEBUser user) throws ServerArchipelException;

    /**
     * Returns a raw ArrayList, so the element type is not declared and callers must cast each
     * element.
     */
    public ArrayList getAllDepartmentsForWEBUserAndCustomerBudgetRelevant(long systemUserID, long customerID) throws ServerArchipelException;

    public WEBUser getWebUserSILogin(String loginName) throws ServerArchipelException;

    public List<WEBUser> getWebUsersThatUseItemDispense(long plantId) throws ServerArchipelException;

    public WEBUser getWebUserItemDispLogin(String loginName) throws ServerArchipelException;

    /**
     * The only method here without a throws clause, so failures cannot be reported to callers as a
     * declared ServerArchipelException.
     */
    public boolean checkCredentialsForAuthentication(String loginName, String password);

    public List<DistributionPoint> getAllDistributionPointsForWebUser(List<Long> customerIdList, List<Long> plantIdList) throws ServerArchipelException;

    public void updatePassword(long id, String string) throws ServerArchipelException;

    public Language getLanguage(long languageid) throws ServerArchipelException;

    public Plant getWEBUserPlant(long webUserID) throws ServerArchipelException;
}
