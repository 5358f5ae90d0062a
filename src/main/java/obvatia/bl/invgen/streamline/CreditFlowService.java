package obvatia.bl.invgen.streamline;

import obvatia.bl.GenericService;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Service of the streamlined credit flow of invoicing, available to every manager
 * (GenericManager.creditFlowService). No operation of it is called in this code yet.
 */
@Service
@Scope("prototype")
public class CreditFlowService extends GenericService {
}
