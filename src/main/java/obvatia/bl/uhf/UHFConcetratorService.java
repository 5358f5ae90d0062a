/*
 * Answers a concentrator's configuration request. It looks up the concentrator record by the
 * request's code and copies its ID, code, description, plant ID and console address into a
 * response. It then adds the full tag filter list. As a prototype-scoped Spring service, each
 * lookup from the container yields a new instance whose only state is its two data-access fields.
 */
package obvatia.bl.uhf;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.dal.uhf.IPDUHFConcentrator;
import obvatia.dal.uhf.IPDUHFTagFilter;
import obvatia.dto.uhfconcentrator.ConcentratorRequestDTO;
import obvatia.dto.uhfconcentrator.TagFilterListDTO;
import obvatia.dto.uhfconcentrator.UhfConcentratorConfigurationResponseDTO;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;

/**
 * Builds the configuration that a UHF concentrator fetches at its start (UHFConcentratorMgr).
 */
@Service
@Scope("prototype")
public class UHFConcetratorService extends GenericService {

	/**
	 * Both data-access fields must be set before getUhfConcentratorConfiguration runs, or the
	 * first dereference throws NullPointerException.
	 */
	private IPDUHFConcentrator pdUhfConcentrator;
	private IPDUHFTagFilter pdUhfTagFilter;

	/**
	 * The configuration of the concentrator with the request's code: its record and the tag filters.
	 * An unknown code raises NoDataFoundException.
	 */
	public UhfConcentratorConfigurationResponseDTO getUhfConcentratorConfiguration(ConcentratorRequestDTO request)
			throws ServerArchipelException {
		// The request must not be null, because its code is read here directly.
		UHFConcentrator concentrator = pdUhfConcentrator.getUHFConcentratorByCode(request.getCode());
		// The check comes before the response is built, so an unknown code never produces a partly
		// filled response.
		if (concentrator == null) {
			throw new NoDataFoundException("Unknown UHF concentrator " + request.getCode());
		}
		UhfConcentratorConfigurationResponseDTO response = new UhfConcentratorConfigurationResponseDTO();
		response.setConcentratorID(concentrator.getID());
		response.setCode(concentrator.getCode());
		response.setDescription(concentrator.getDescription());
		// A concentrator with no plant is sent plant ID -1 instead of failing on the null plant.
		response.setPlantID(concentrator.getPlant() == null ? -1L : concentrator.getPlant().getID());
		response.setConsoleAddress(concentrator.getConsoleAddress());
		// The filter query gets no value from this concentrator, so every concentrator receives
		// the same tag filter list.
		response.setTagFilterList(new TagFilterListDTO(
				TagFilterListDTO.convertTagFilterListToTagFilterDTOList(pdUhfTagFilter.getCollection(null))));
		return response;
	}
}
