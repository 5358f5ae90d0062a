/*
 * Persistent row that ties a username and a system user profile to a set of organisational scopes:
 * account manager, business unit, customer, depot, district, division, plant, region, route and
 * sales area. Each scope is a plain object reference with its own getter and setter. The class
 * does no checks and sets no defaults, so after the no-argument constructor every field is null
 * until it is set.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.SalesArea;
import obvatia.bl.delivery.District;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.Division;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.Region;

public class BIUserAccess extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Every reference field below can be null. Code that reads them must not assume any scope is
	 * filled in, because nothing here requires one.
	 */
	private Employee accountManager;
	private SysUserProfile biSystemUser;
	private BusinessUnit businessUnit;
	private Customer customer;
	private Depot depot;
	private District district;
	private Division division;
	private Plant plant;
	private Region region;
	private Route route;
	private SalesArea salesArea;
	/**
	 * The username is held as its own string next to biSystemUser, and this class never syncs the
	 * two, so callers must set both.
	 */
	private String userName;

	public BIUserAccess() {
	}

	/**
	 * Only the inherited ID is set. All the scope references stay null until their setters are
	 * called.
	 */
	public BIUserAccess(long id) {
		setID(id);
	}

	public Employee getAccountManager() {
		return accountManager;
	}

	public void setAccountManager(Employee accountManager) {
		this.accountManager = accountManager;
	}

	public SysUserProfile getBiSystemUser() {
		return biSystemUser;
	}

	public void setBiSystemUser(SysUserProfile biSystemUser) {
		this.biSystemUser = biSystemUser;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Depot getDepot() {
		return depot;
	}

	public void setDepot(Depot depot) {
		this.depot = depot;
	}

	public District getDistrict() {
		return district;
	}

	public void setDistrict(District district) {
		this.district = district;
	}

	public Division getDivision() {
		return division;
	}

	public void setDivision(Division division) {
		this.division = division;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public Region getRegion() {
		return region;
	}

	public void setRegion(Region region) {
		this.region = region;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public SalesArea getSalesArea() {
		return salesArea;
	}

	public void setSalesArea(SalesArea salesArea) {
		this.salesArea = salesArea;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
