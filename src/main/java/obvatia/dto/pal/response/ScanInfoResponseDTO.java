/*
 * Response that holds many optional fields side by side: a usedBy int, current carry unit and
 * position ids, a position string, a carry unit code and a content list. It also holds a unique
 * item id and quality, last scanned product code, description and size strings, beside the
 * inherited errorCode. This class does not fix which of them get filled. Each unset long or int
 * reads 0, and each unset String or List reads null.
 */
package obvatia.dto.pal.response;

import java.util.List;
import obvatia.dto.ra.MatCarryUnitContentDTO;


/**
 * Data of a ScanInfoResponseDTO.
 */
public class ScanInfoResponseDTO extends PALBasicResponseDTO {

	private static final long serialVersionUID = 1L;

	/**
	 * An int code with the same name and type as usedBy in ScanMatCarryUnitResponseDTO and
	 * ScanPositionResponseDTO.
	 */
	private int usedBy;
	/**
	 * These two have the same names and types as the current ids in ScanInfoRequestDTO, so a
	 * client can feed them back into its next request.
	 */
	private long currentMatCarryUnitID;
	private long currentPositionID;
	/**
	 * A String, unlike the long currentPositionID above; the two are set separately, and nothing
	 * here keeps them in step.
	 */
	private String position;
	private String matCarryUnitCode;
	/**
	 * The same List reference goes in and out; null until set.
	 */
	private List<MatCarryUnitContentDTO> matCarryUnitContents;
	private long uniqueItemID;
	private String quality;



	public int getUsedBy() {
		return usedBy;
	}

	public void setUsedBy(int usedBy) {
		this.usedBy = usedBy;
	}

	public long getCurrentMatCarryUnitID() {
		return currentMatCarryUnitID;
	}

	public void setCurrentMatCarryUnitID(long currentMatCarryUnitID) {
		this.currentMatCarryUnitID = currentMatCarryUnitID;
	}

	public long getCurrentPositionID() {
		return currentPositionID;
	}

	public void setCurrentPositionID(long currentPositionID) {
		this.currentPositionID = currentPositionID;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getMatCarryUnitCode() {
		return matCarryUnitCode;
	}

	public void setMatCarryUnitCode(String matCarryUnitCode) {
		this.matCarryUnitCode = matCarryUnitCode;
	}

	public List<MatCarryUnitContentDTO> getMatCarryUnitContents() {
		return matCarryUnitContents;
	}

	public void setMatCarryUnitContents(List<MatCarryUnitContentDTO> matCarryUnitContents) {
		this.matCarryUnitContents = matCarryUnitContents;
	}

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

	public String getQuality() {
		return quality;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	/**
	 * Fields declared below the accessors still belong to every instance and are serialized like
	 * the ones above. Java matches serialized fields by name, not by declaration order.
	 */
	private String lastScannedMatProductCode;
	public String getLastScannedMatProductCode() {
		return lastScannedMatProductCode;
	}

	public void setLastScannedMatProductCode(String lastScannedMatProductCode) {
		this.lastScannedMatProductCode = lastScannedMatProductCode;
	}

	private String description;
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	private String size;
	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

}
