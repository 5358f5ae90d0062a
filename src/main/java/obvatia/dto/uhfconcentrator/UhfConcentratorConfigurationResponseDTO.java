/*
 * Serializable reply bean whose scalar fields and one nested TagFilterListDTO are each set
 * separately before it is sent; no field is required or checked here.
 */
package obvatia.dto.uhfconcentrator;


/**
 * The configuration sent to a UHF concentrator that asks for it: its record (ID, code, description, plant, console address) and the tag filters to apply.
 */
public class UhfConcentratorConfigurationResponseDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private long concentratorID;
	private String code;
	private String description;
	/**
	 * The plant and concentrator IDs read 0 until set.
	 */
	private long plantID;
	private String consoleAddress;
	/**
	 * Null until set; TagFilterListDTO's no-argument constructor gives an empty, non-null filter
	 * list, and its static converter turns a null source into an empty list too.
	 */
	private TagFilterListDTO tagFilterList;

	public long getConcentratorID() {
		return concentratorID;
	}

	public void setConcentratorID(long concentratorID) {
		this.concentratorID = concentratorID;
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

	public long getPlantID() {
		return plantID;
	}

	public void setPlantID(long plantID) {
		this.plantID = plantID;
	}

	public String getConsoleAddress() {
		return consoleAddress;
	}

	public void setConsoleAddress(String consoleAddress) {
		this.consoleAddress = consoleAddress;
	}

	public TagFilterListDTO getTagFilterList() {
		return tagFilterList;
	}

	public void setTagFilterList(TagFilterListDTO tagFilterList) {
		this.tagFilterList = tagFilterList;
	}

}
