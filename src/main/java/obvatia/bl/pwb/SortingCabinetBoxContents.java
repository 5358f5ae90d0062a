/*
 * Links one residential item to the sorting cabinet box it lies in, as a child record of that box.
 */
package obvatia.bl.pwb;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Data of a SortingCabinetBoxContents.
 */
public class SortingCabinetBoxContents extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Set independently of the box's content list, so keeping both sides in step is left to the
	 * caller.
	 */
	private SortingCabinetBox sortingCabinetBox;
	private UniqueResidentialItem uri;

	public SortingCabinetBoxContents() {
	}

	public SortingCabinetBoxContents(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public SortingCabinetBox getSortingCabinetBox() {
		return sortingCabinetBox;
	}

	public void setSortingCabinetBox(SortingCabinetBox sortingCabinetBox) {
		this.sortingCabinetBox = sortingCabinetBox;
	}

	public UniqueResidentialItem getUri() {
		return uri;
	}

	public void setUri(UniqueResidentialItem uri) {
		this.uri = uri;
	}

}
