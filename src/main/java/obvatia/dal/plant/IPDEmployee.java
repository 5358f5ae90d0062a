package obvatia.dal.plant;

import obvatia.bl.customer.Language;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.plant.DTOEmployee;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Persistence operations for employees, by plant, route control, route, customer or system user.
 */
public interface IPDEmployee extends  IPersistenceDelegate<Employee>{

	public ArrayList getAllEmployeesForPlant(long plantID) throws ServerArchipelException;
	
	/**
	 * This method is responsible for loading all {@link Employee} for the plant in
	 * which the session is situated.
	 * 
	 * @param criteria
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList getAllEmployeesForPlant(SelectionCriteria criteria) throws ServerArchipelException;
	
	/**
	 * The flags choose which related data is loaded and whether the list is built for a webshop
	 * order.
	 */
	public ArrayList getCollection(SelectionCriteria criteria, boolean loadAddressAndPlant, boolean loadBillingInfo, boolean isForWebshopOrder) throws ServerArchipelException;
	
	/**
	 * Method is responsible for getting the filtered list of all {@link Employee} objects
	 * for a search field
	 * 
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList getCollectionForSearchField(SelectionCriteria criteria, String searchCode) throws ServerArchipelException;
	
	/**
	 * This function is responsible for getting all drivers for
	 * one {@link RouteControl}
	 * @param routeControlID
	 * @return List
	 * @throws ServerArchipelException
	 */
	public ArrayList getRCDrivers(long routeControlID) throws ServerArchipelException;
	
	/**
	 * This function is responsible for getting all active drivers for
	 * one {@link RouteControl}
	 * @param activeOnly 
	 * @param routeControlID
	 * @return List
	 * @throws ServerArchipelException
	 */
	public ArrayList getRCDrivers(long routeControlID, boolean activeOnly) throws ServerArchipelException;
	
	/**
	 * This function is responsible for getting the driver
	 * for the given routeControlID
	 * @param routeControlID
	 * @return Employee object
	 * @throws ServerArchipelException
	 */
	public Employee getRCDriver(long routeControlID) throws ServerArchipelException;
	
	/**
	 * Same lookup as getRCDriver(long), run on the connection the caller passes in.
	 */
	public Employee getRCDriver(Connection con, long routeControlID) throws ServerArchipelException;
	
	/**
	 * This function is responsible for getting {@link Plant} on which specific {@link Employee} works
	 * on a mentioned system {@link Workspot}. The result depends on fromDateValue and
	 * shiftNr.
	 * @param employeeID
	 * @param fromDateValue
	 * @param shiftNr
	 * @param workspotID
	 * @return {@link Plant} object
	 * @throws ServerArchipelException
	 */
	public Plant getPlantForEmployeeAndWorkspot(long employeeID, long fromDateValue, int shiftNr, long workspotID) throws ServerArchipelException;
	
	/**
	 * This method is used for the user to know if the employee number exists or not on his {@link Plant} 
	 */
	public boolean existsEmployeeForNumberAndPlant(long employeeNumber, long plantId) throws ServerArchipelException;
	
	/**
	 * activeOnly limits the check to active employees.
	 */
	public boolean existsEmployeeForNumberAndPlant(long employeeNumber, long plantId, boolean activeOnly) throws ServerArchipelException;
	
	/**
	 * loadAllDetails chooses between a full load of the employee and a lighter one.
	 */
	public Employee getEmployeeForNumberAndPlantOfBU(long employeeNumber, long plantId, boolean loadAllDetails) throws ServerArchipelException;
	
	/**
	 * Looks up an employee by employee number or id for the route control dialog.
	 * @param employeeNr 
	 * @param employeeId 
	 * @param routeControlDate 
	 * @param placeName 
	 */
	public long checkEmployeeDialog(String employeeNr, long employeeId, Date routeControlDate, String placeName) throws ServerArchipelException;
	
	/**
	 * This function is responsible for loading firstname, lastname, number, email and gsm info of the employee
	 * @param employeeID
	 * @return 
	 * @throws ServerArchipelException
	 */
	public Employee getEmployeeNameNumberDate(long employeeID) throws ServerArchipelException;
	
	/**
	 * This function is responsible for loading the language for the Employee
	 * NOTE: language object will be returned empty when the employee does not have language 
	 * @param employeeID
	 * @return 
	 * @throws ServerArchipelException
	 */
	public Language getEmployeeLanguage(long employeeID) throws ServerArchipelException;
	
	/**
	 * Looks up the email address by employee number within one plant.
	 */
	public String getEmployeeEmailAddressForEmpNumberAndPlant(long employeeNumber, long plantId) throws ServerArchipelException;

	/**
	 * Employees for the commission report of a plant, commission type and date range.
	 */
	public ArrayList<Employee> getAllEmployeeForCommissionReport(long plantId, String commissionType, Date startDate, Date endDate) throws ServerArchipelException;
	
	/**
	 * This function is responsible to get a list of the relief drivers of the plant
	 * @return
	 * @throws SQLException 
	 */
	public List<Employee> getAllReliefDriversForExportToPDA(Plant plant) throws SQLException;
	
	/**
	 * This method is responsible for getting the {@link Employee} object based on the given
	 * {@link SysUserProfile.id}
	 * 
	 * @param sysUsrProfileID
	 * @return
	 * @throws ServerArchipelException
	 */
	public Employee getEmployeeForSystemUser(long sysUsrProfileID) throws ServerArchipelException;
	
	/**
	 * Function will return the driver for the given route
	 * @param routeID
	 * @return
	 * @throws ServerArchipelException
	 */
	public Employee getDriverForRoute(long routeID) throws ServerArchipelException;
	
	/**
	 * Sets the employee inactive.
	 */
	public void updateEmployeeToInactive(long employeeID) throws ServerArchipelException;
	
	/**
	 * This method is responsible for getting the service {@link Employee} for the provided 
	 * {@param customerId}
	 * @param customerId
	 * @return {@link Employee}
	 * @throws ServerArchipelException
	 */
	public Employee getServiceEmployeeForCustomer(long customerId) throws ServerArchipelException;
	
	public ArrayList<DTOEmployee> getEmployeesByName(String name) throws ServerArchipelException;
	
	/**
	 * The where clause is passed in as text and is used together with the selection criteria.
	 */
	public ArrayList dynamicGetCollection(SelectionCriteria criteria, String whereClause) throws ServerArchipelException;

	public long getEmployeeIDFromRouteControl(long routecontrolId) throws ServerArchipelException;
	
}
