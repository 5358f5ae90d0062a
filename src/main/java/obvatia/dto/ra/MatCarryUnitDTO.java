/*
 * Describes one container by numeric container and container type ids, a usage and a status as
 * ints, a primary and a secondary text id code, a route id, and a list of contents. Every member
 * is a plain accessor with no checks.
 */
package obvatia.dto.ra;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Data of a MatCarryUnitDTO.
 */
public class MatCarryUnitDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long containerID;
	private long containerTypeID;
	/**
	 * Usage and status are plain ints with no allowed values fixed here; unset, they read 0.
	 */
	private int usage;
	private String idCode;
	private String secondaryIdCode;
	private int status;
	private long routeID;
	/**
	 * Typed as Object, so any element type is accepted. The getter returns the stored list itself,
	 * not a copy, so a caller's changes show in this object. Serializing needs every element to be
	 * serializable, or writing fails with NotSerializableException.
	 */
	private ArrayList<Object> matCarryUnitContentList;

	public long getContainerID() {
		return containerID;
	}

	public void setContainerID(long containerID) {
		this.containerID = containerID;
	}

	public long getContainerTypeID() {
		return containerTypeID;
	}

	public void setContainerTypeID(long containerTypeID) {
		this.containerTypeID = containerTypeID;
	}

	public int getUsage() {
		return usage;
	}

	public void setUsage(int usage) {
		this.usage = usage;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public String getSecondaryIdCode() {
		return secondaryIdCode;
	}

	public void setSecondaryIdCode(String secondaryIdCode) {
		this.secondaryIdCode = secondaryIdCode;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getRouteID() {
		return routeID;
	}

	public void setRouteID(long routeID) {
		this.routeID = routeID;
	}

	public ArrayList<Object> getMatCarryUnitContentList() {
		return matCarryUnitContentList;
	}

	public void setMatCarryUnitContentList(ArrayList<Object> matCarryUnitContentList) {
		this.matCarryUnitContentList = matCarryUnitContentList;
	}

}
