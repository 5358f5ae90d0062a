package obvatia.dto.uhfconcentrator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.uhf.UHFTagFilter;

/**
 * The tag filter list sent to a UHF concentrator.
 */
public class TagFilterListDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<TagFilterDTO> tagFilters;

	/**
	 * Starts with an empty ArrayList, so getTagFilters is not null unless setTagFilters is given
	 * null.
	 */
	public TagFilterListDTO() {
		this(new ArrayList<>());
	}

	/**
	 * Keeps the given list itself, not a copy, so later changes by the caller show here.
	 */
	public TagFilterListDTO(List<TagFilterDTO> tagFilters) {
		this.tagFilters = tagFilters;
	}

	public List<TagFilterDTO> getTagFilters() {
		return tagFilters;
	}

	public void setTagFilters(List<TagFilterDTO> tagFilters) {
		this.tagFilters = tagFilters;
	}

	/** The DTOs of the given tag filters, in the same order (an empty list for null). */
	public static List<TagFilterDTO> convertTagFilterListToTagFilterDTOList(List<UHFTagFilter> filters) {
		List<TagFilterDTO> result = new ArrayList<>();
		// Null input gives an empty list rather than null, so callers can iterate the result
		// directly.
		if (filters == null) {
			return result;
		}
		for (UHFTagFilter f : filters) {
			TagFilterDTO dto = new TagFilterDTO();
			dto.setScanPrefixFilter(f.getScanPrefixFilter());
			dto.setReplacePrefix(f.getReplacePrefix());
			dto.setReplaceWith(f.getReplaceWith());
			dto.setRssiOffset(f.getRSSIOffset());
			dto.setContainerTag(f.isContainerTag());
			result.add(dto);
		}
		return result;
	}
}
