package obvatia.bl.ors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;

/**
 * Service of the operating-room sets (ORS) part, injected into every manager (GenericManager.orsService).
 * The ORS work itself is done by the processing classes of this package; the generic
 * create/load/store/remove of its persistent objects comes from GenericService.
 */
@Service
@Scope("prototype")
public class OrsService extends GenericService {
}
