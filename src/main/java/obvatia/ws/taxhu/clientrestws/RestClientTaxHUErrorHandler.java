package obvatia.ws.taxhu.clientrestws;

import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseErrorHandler;

/**
 * Treats no HTTP status as an error, so that RestClientTaxHU gets every answer of the tax
 * authority (including its error answers, which carry a result part) as a ResponseEntity.
 */
public class RestClientTaxHUErrorHandler implements ResponseErrorHandler {

	@Override
	public boolean hasError(ClientHttpResponse response) {
		return false;
	}

	@Override
	public void handleError(ClientHttpResponse response) {
	}
}
