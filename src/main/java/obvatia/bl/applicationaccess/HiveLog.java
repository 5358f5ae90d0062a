/*
 * Records one logged event with an integer type, a date, the plant and the user who stored it. It
 * can also hold up to three related objects: the route, a second route already occupying a
 * location, and a shorted customer. The remaining fields are integer measures of locations and
 * counts, all defaulting to 0 and each set independently through its own setter.
 */
package obvatia.bl.applicationaccess;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.Plant;

public class HiveLog extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A Route reference separate from route below; the two may point to different routes, and
	 * either may stay null.
	 */
	private Route alreadyOccupiedByRoute;
	private int distanceOutOfPlace;
	private int fragmentationMeasure;
	/**
	 * Three location numbers are kept as plain ints, occupied, requested and returned; 0 is both
	 * the default and a value a caller may set, so an unset location cannot be told apart from
	 * location 0.
	 */
	private int locationOccupied;
	private int locationRequested;
	private int locationReturned;
	/**
	 * Stored as the java.sql.Date given to setLoggedDate; null until then.
	 */
	private Date loggedDate;
	private int optimisationMeasure;
	private Plant plant;
	private int reservationsDeleted;
	private Route route;
	private Customer shortedCustomer;
	/**
	 * SysUserProfile reference, null until setStoredByUser is called.
	 */
	private SysUserProfile storedByUser;
	/**
	 * Plain int with no named values declared in this class; it starts at 0.
	 */
	private int type;

	public HiveLog() {
	}

	public HiveLog(long id) {
		setID(id);
	}

	public Route getAlreadyOccupiedByRoute() {
		return alreadyOccupiedByRoute;
	}

	public void setAlreadyOccupiedByRoute(Route alreadyOccupiedByRoute) {
		this.alreadyOccupiedByRoute = alreadyOccupiedByRoute;
	}

	public int getDistanceOutOfPlace() {
		return distanceOutOfPlace;
	}

	public void setDistanceOutOfPlace(int distanceOutOfPlace) {
		this.distanceOutOfPlace = distanceOutOfPlace;
	}

	public int getFragmentationMeasure() {
		return fragmentationMeasure;
	}

	public void setFragmentationMeasure(int fragmentationMeasure) {
		this.fragmentationMeasure = fragmentationMeasure;
	}

	public int getLocationOccupied() {
		return locationOccupied;
	}

	public void setLocationOccupied(int locationOccupied) {
		this.locationOccupied = locationOccupied;
	}

	public int getLocationRequested() {
		return locationRequested;
	}

	public void setLocationRequested(int locationRequested) {
		this.locationRequested = locationRequested;
	}

	public int getLocationReturned() {
		return locationReturned;
	}

	public void setLocationReturned(int locationReturned) {
		this.locationReturned = locationReturned;
	}

	public Date getLoggedDate() {
		return loggedDate;
	}

	public void setLoggedDate(Date loggedDate) {
		this.loggedDate = loggedDate;
	}

	public int getOptimisationMeasure() {
		return optimisationMeasure;
	}

	public void setOptimisationMeasure(int optimisationMeasure) {
		this.optimisationMeasure = optimisationMeasure;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public int getReservationsDeleted() {
		return reservationsDeleted;
	}

	public void setReservationsDeleted(int reservationsDeleted) {
		this.reservationsDeleted = reservationsDeleted;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public Customer getShortedCustomer() {
		return shortedCustomer;
	}

	public void setShortedCustomer(Customer shortedCustomer) {
		this.shortedCustomer = shortedCustomer;
	}

	public SysUserProfile getStoredByUser() {
		return storedByUser;
	}

	public void setStoredByUser(SysUserProfile storedByUser) {
		this.storedByUser = storedByUser;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
