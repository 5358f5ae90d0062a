package obvatia.bl.webservice.process;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Picks the web-service process of a function code (the Function element of ABSServiceHeader).
 * Unknown functions give null.
 */
public final class ProcessFactory {

	private static final ProcessFactory INSTANCE = new ProcessFactory();
	private final Map<String, Supplier<WebServiceProcess>> processes = new HashMap<>();

	private ProcessFactory() {
		processes.put("CUSTOMER", ProcessCustomer::new);
		processes.put("ADDWEARER", ProcessAddWearer::new);
		processes.put("MODIFYWEARER", ProcessModifyWearer::new);
		processes.put("DISTRICT", ProcessDistrict::new);
		processes.put("EMPLOYEE", ProcessEmployee::new);
		processes.put("EMPLOYEEFUNCTIONLIST", ProcessEmployeeFunctionList::new);
		processes.put("CHECKUSER", ProcessCheckUser::new);
		processes.put("PRODUCTSSOILCOUNT", ProcessProductsSoilCount::new);
		processes.put("TRANSFERSOIL", ProcessTransferSoil::new);
	}

	public static ProcessFactory getInstance() {
		return INSTANCE;
	}

	public WebServiceProcess createProcess(String function) {
		if (function == null) {
			return null;
		}
		Supplier<WebServiceProcess> s = processes.get(function.trim().toUpperCase());
		return s == null ? null : s.get();
	}
}
