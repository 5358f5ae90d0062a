package obvatia.ws.taxhu.clientrestws;

import obvatia.bl.plant.PlantTaxExportSettings;
import obvatia.ws.taxhu.types.BasicHeaderType;
import obvatia.ws.taxhu.types.TokenExchangeRequest;
import obvatia.ws.taxhu.types.UserHeaderType;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Builds a tokenExchange request. Its request id is the settings' request id followed by the
 * request sequence number, which is then raised by one on the settings (the caller stores it).
 */
public class TokenExchangeRequestAdapter<T> implements ITaxHuAdapter {
	private final PlantTaxExportSettings settings;

	public TokenExchangeRequestAdapter(PlantTaxExportSettings settings) {
		this.settings = settings;
	}

	@Override
	public Object convert() throws Exception {
		Date timestamp = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
		String requestID = (settings.getRequestID() != null ? settings.getRequestID() : "") + settings.getRequestSequenceNR();
		settings.setRequestSequenceNR(settings.getRequestSequenceNR() + 1);
		TokenExchangeRequest request = new TokenExchangeRequest();
		request.setHeader((BasicHeaderType) new BasicHeaderRequestAdapter<BasicHeaderType>(requestID, timestamp).convert());
		request.setUser((UserHeaderType) new UserHeaderRequestAdapter<UserHeaderType>(settings, requestID, new StringBuffer(), timestamp).convert());
		return request;
	}
}
