/*
 * Holds the inputs and context for processing a standard delivery. These include the standard
 * delivery with its route, route stop, stop and route control, the processing business unit, three
 * dates or times, week-position flags, two packing department codes, a bulk packing note and
 * several switches and remarks. Nearly every member is a plain accessor that stores or returns the
 * reference as given. The three date and time fields are transient, so custom writeObject and
 * readObject carry them as longs through ABSDateUtils, after the default fields and in a fixed
 * order.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.plant.BusinessUnit;
import obvatia.util.ABSDateUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;

public class DTOProcessStandardDelivery extends PersistentObject {
	private StandardDelivery stdDelivery;
	private RouteControl routeControl;
	private Route route;
	private RouteStop routeStop;
	private Stop stop;
	
	private BusinessUnit processBU;
	/**
	 * Transient, so default serialization skips it; writeObject and readObject carry it as a long
	 * instead.
	 */
	private transient Date deliveryDate;
	/**
	 * Held as a java.sql.Time, and converted with fromTimeToLong rather than fromDateToLong.
	 */
	private transient Time packDeadlineDate;
	
	private transient Date productionDate;
	
	private boolean stdDelOnly;
	
	/**
	 * The element type is the nested HelperDay of PackingNoteGenerator; the list is not copied, so
	 * caller and holder share it.
	 */
	private ArrayList<PackingNoteGenerator.HelperDay> helperDates;
	
	private boolean firstDeliveryOfWeek;
	private boolean lastDeliveryOfWeek;
	
	private String minPackingDepartmentCode;
	private String maxPackingDepartmentCode;
	
	private PackingNote bulkPackingNote;
	
	private boolean includeHolidayUsageFactor;
	
	private int ssRestrictGeneratePN; 
	
	private boolean fromExchangeCart;
	
	/**
	 * The field carries the "is" prefix, but its accessors are isSplitByReference and
	 * setSplitByReference.
	 */
	private boolean isSplitByReference;
	
	private ProductListPerCustomer plpc;
	
	/**
	 * The field carries the "is" prefix, but its accessors are isCalledFromPDA and
	 * setCalledFromPDA.
	 */
	private boolean isCalledFromPDA;
	
	private int deliveriesType;
	
	private String reference;
	private String pnRemark;
	private String dnRemark;
	
	private boolean filterForInternalBU;
	
	public StandardDelivery getStdDelivery() {
		return stdDelivery;
	}
	public void setStdDelivery(StandardDelivery stdDelivery) {
		this.stdDelivery = stdDelivery;
	}
	
	public RouteControl getRouteControl() {
		return routeControl;
	}
	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}
	public Route getRoute() {
		return route;
	}
	public void setRoute(Route route) {
		this.route = route;
	}
	
	public RouteStop getRouteStop() {
		return routeStop;
	}
	public void setRouteStop(RouteStop routeStop) {
		this.routeStop = routeStop;
	}
	
	public Stop getStop() {
		return stop;
	}
	public void setStop(Stop stop) {
		this.stop = stop;
	}
	
	public BusinessUnit getProcessBU() {
		return processBU;
	}
	public void setProcessBU(BusinessUnit processBU) {
		this.processBU = processBU;
	}
	public Date getDeliveryDate() {
		return deliveryDate;
	}
	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}
	public Time getPackDeadlineDate() {
		return packDeadlineDate;
	}
	public void setPackDeadlineDate(Time packDeadlineDate) {
		this.packDeadlineDate = packDeadlineDate;
	}
	
	public Date getProductionDate() {
		return productionDate;
	}
	public void setProductionDate(Date productionDate) {
		this.productionDate = productionDate;
	}
	
	/**
	 * @return the stdDelOnly
	 */
	public boolean isStdDelOnly() {
		return stdDelOnly;
	}
	/**
	 * @param stdDelOnly the stdDelOnly to set
	 */
	public void setStdDelOnly(boolean stdDelOnly) {
		this.stdDelOnly = stdDelOnly;
	}
	/**
	 * @return the helperDates
	 */
	public ArrayList<PackingNoteGenerator.HelperDay> getHelperDates() {
		return helperDates;
	}
	/**
	 * @param helperDates the helperDates to set
	 */
	public void setHelperDates(ArrayList<PackingNoteGenerator.HelperDay> helperDates) {
		this.helperDates = helperDates;
	}
	/**
	 * @return the firstDeliveryOfWeek
	 */
	public boolean isFirstDeliveryOfWeek() {
		return firstDeliveryOfWeek;
	}
	/**
	 * @param firstDeliveryOfWeek the firstDeliveryOfWeek to set
	 */
	public void setFirstDeliveryOfWeek(boolean firstDeliveryOfWeek) {
		this.firstDeliveryOfWeek = firstDeliveryOfWeek;
	}
	/**
	 * @return the lastDeliveryOfWeek
	 */
	public boolean isLastDeliveryOfWeek() {
		return lastDeliveryOfWeek;
	}
	/**
	 * @param lastDeliveryOfWeek the lastDeliveryOfWeek to set
	 */
	public void setLastDeliveryOfWeek(boolean lastDeliveryOfWeek) {
		this.lastDeliveryOfWeek = lastDeliveryOfWeek;
	}
	
	/**
	 * @return the minPackingDepartmentCode
	 */
	public String getMinPackingDepartmentCode() {
		return minPackingDepartmentCode;
	}
	/**
	 * @param minPackingDepartmentCode the minPackingDepartmentCode to set
	 */
	public void setMinPackingDepartmentCode(String minPackingDepartmentCode) {
		this.minPackingDepartmentCode = minPackingDepartmentCode;
	}
	/**
	 * @return the maxPackingDepartmentCode
	 */
	public String getMaxPackingDepartmentCode() {
		return maxPackingDepartmentCode;
	}
	/**
	 * @param maxPackingDepartmentCode the maxPackingDepartmentCode to set
	 */
	public void setMaxPackingDepartmentCode(String maxPackingDepartmentCode) {
		this.maxPackingDepartmentCode = maxPackingDepartmentCode;
	}
	
	/**
	 * @return the bulkPackingNote
	 */
	public PackingNote getBulkPackingNote() {
		return bulkPackingNote;
	}
	/**
	 * @param bulkPackingNote the bulkPackingNote to set
	 */
	public void setBulkPackingNote(PackingNote bulkPackingNote) {
		this.bulkPackingNote = bulkPackingNote;
	}
	
	/**
	 * @return the includeHolidayUsageFactor
	 */
	public boolean isIncludeHolidayUsageFactor() {
		return includeHolidayUsageFactor;
	}
	/**
	 * @param includeHolidayUsageFactor the includeHolidayUsageFactor to set
	 */
	public void setIncludeHolidayUsageFactor(boolean includeHolidayUsageFactor) {
		this.includeHolidayUsageFactor = includeHolidayUsageFactor;
	}
	
	public int getSsRestrictGeneratePN() {
		return ssRestrictGeneratePN;
	}
	public void setSsRestrictGeneratePN(int ssRestrictGeneratePN) {
		this.ssRestrictGeneratePN = ssRestrictGeneratePN;
	}
	
	public boolean isFromExchangeCart() {
		return fromExchangeCart;
	}
	public void setFromExchangeCart(boolean fromExchangeCart) {
		this.fromExchangeCart = fromExchangeCart;
	}
	public boolean isSplitByReference() {
		return isSplitByReference;
	}
	public void setSplitByReference(boolean isSplitByReference) {
		this.isSplitByReference = isSplitByReference;
	}
	
	public ProductListPerCustomer getPlpc() {
		return plpc;
	}
	public void setPlpc(ProductListPerCustomer plpc) {
		this.plpc = plpc;
	}
	
	public boolean isCalledFromPDA() {
		return isCalledFromPDA;
	}
	public void setCalledFromPDA(boolean isCalledFromPDA) {
		this.isCalledFromPDA = isCalledFromPDA;
	}
	
	public int getDeliveriesType() {
		return deliveriesType;
	}
	public void setDeliveriesType(int deliveriesType) {
		this.deliveriesType = deliveriesType;
	}
	
	public String getReference() {
		return reference;
	}
	public void setReference(String reference) {
		this.reference = reference;
	}
	
	public String getPnRemark() {
		return pnRemark;
	}
	public void setPnRemark(String pnRemark) {
		this.pnRemark = pnRemark;
	}
	
	public String getDnRemark() {
		return dnRemark;
	}
	public void setDnRemark(String dnRemark) {
		this.dnRemark = dnRemark;
	}
	
	public boolean isFilterForInternalBU() {
		return filterForInternalBU;
	}
	public void setFilterForInternalBU(boolean filterForInternalBU) {
		this.filterForInternalBU = filterForInternalBU;
	}
	
	/**
	 * Empty, so every field keeps its Java default (null, false or 0) until a setter is called.
	 */
	@Override
	public void fillDefaultValues() {
	}
	/**
	 * Writes the default fields first, then three longs in the order delivery date, pack deadline,
	 * production date. readObject depends on this exact order; reordering either method would put
	 * values in the wrong fields.
	 */
	private void writeObject(ObjectOutputStream s) throws IOException {
		s.defaultWriteObject();
		s.writeLong(ABSDateUtils.fromDateToLong(deliveryDate));
		s.writeLong(ABSDateUtils.fromTimeToLong(packDeadlineDate));
		s.writeLong(ABSDateUtils.fromDateToLong(productionDate));
	}

	/**
	 * Mirrors writeObject: restores the default fields, then converts the three longs back in the
	 * same order, using the date or time converter that matches each field.
	 */
	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		s.defaultReadObject();
		deliveryDate = ABSDateUtils.fromLongToDate(s.readLong());
		packDeadlineDate = ABSDateUtils.fromLongToTime(s.readLong());
		productionDate = ABSDateUtils.fromLongToDate(s.readLong());
	}

}
