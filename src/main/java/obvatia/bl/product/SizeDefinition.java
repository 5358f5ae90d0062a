/*
 * Size record with a description from PersistentObjectDesc, a code, a legacy size code, a
 * SizeType, length and width kept as strings, and flags for unfinished length and emblem use. It
 * can point to another SizeDefinition as its unfinished counterpart, and ProductSize extends it
 * with per-product figures.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;

/**
 * Data of a SizeDefinition.
 */
public class SizeDefinition extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	private String legacySizeCode;
	private SizeType sizeType;
	/**
	 * Reference to another SizeDefinition; the setter accepts any value, including null or this
	 * same object.
	 */
	private SizeDefinition unfinishedSizeDefinition;

	public SizeDefinition() {
	}

	public SizeDefinition(long id) {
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

	public String getLegacySizeCode() {
		return legacySizeCode;
	}

	public void setLegacySizeCode(String legacySizeCode) {
		this.legacySizeCode = legacySizeCode;
	}

	public SizeType getSizeType() {
		return sizeType;
	}

	public void setSizeType(SizeType sizeType) {
		this.sizeType = sizeType;
	}

	public SizeDefinition getUnfinishedSizeDefinition() {
		return unfinishedSizeDefinition;
	}

	public void setUnfinishedSizeDefinition(SizeDefinition unfinishedSizeDefinition) {
		this.unfinishedSizeDefinition = unfinishedSizeDefinition;
	}

	/**
	 * Kept as a String, as is width, so any arithmetic on it must parse it first; null until set.
	 */
	private String length;

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	private String width;

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	private boolean unfinishedLength;

	public boolean isUnfinishedLength() {
		return unfinishedLength;
	}

	public void setUnfinishedLength(boolean unfinishedLength) {
		this.unfinishedLength = unfinishedLength;
	}

	private boolean usedForEmblem;

	public boolean isUsedForEmblem() {
		return usedForEmblem;
	}

	public void setUsedForEmblem(boolean usedForEmblem) {
		this.usedForEmblem = usedForEmblem;
	}
}
