/*
 * A sorting method with a code, a description and an int sort type. It lists the devices it uses
 * through LTXSortingMethodDevice links and points to one LTXSortingScheme.
 */
package obvatia.bl.pwb;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

/**
 * Data of a LTXSortingMethod.
 */
public class LTXSortingMethod extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	/**
	 * The int is stored as given; its values are not checked here.
	 */
	private int sortType;
	/**
	 * Each entry wraps one LTXSortingDevice; the list is null until set, and the setter keeps the
	 * caller's list, not a copy.
	 */
	private ArrayList<LTXSortingMethodDevice> allLTXSortingMethodDevice;
	private LTXSortingScheme ltxSortingScheme;

	public LTXSortingMethod() {
	}

	public LTXSortingMethod(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getSortType() {
		return sortType;
	}

	public void setSortType(int sortType) {
		this.sortType = sortType;
	}

	public ArrayList<LTXSortingMethodDevice> getAllLTXSortingMethodDevice() {
		return allLTXSortingMethodDevice;
	}

	public void setAllLTXSortingMethodDevice(ArrayList<LTXSortingMethodDevice> allLTXSortingMethodDevice) {
		this.allLTXSortingMethodDevice = allLTXSortingMethodDevice;
	}

	public LTXSortingScheme getLtxSortingScheme() {
		return ltxSortingScheme;
	}

	public void setLtxSortingScheme(LTXSortingScheme ltxSortingScheme) {
		this.ltxSortingScheme = ltxSortingScheme;
	}

}
