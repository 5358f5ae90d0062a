package obvatia.ws.taxhu.clientrestws;

import obvatia.bl.billing.HuTaxToken;
import obvatia.bl.plant.PlantTaxExportSettings;
import obvatia.ws.taxhu.types.TokenExchangeResponse;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Turns a successful tokenExchange answer into a HuTaxToken: the exchange token comes
 * AES-128 (ECB, PKCS5 padding) encrypted with the settings' exchange key and Base64-encoded, and is
 * decrypted here. The result part's code and message are copied as well.
 */
public class TokenExchangeResponseAdapter<T> implements ITaxHuAdapter {
	private final TokenExchangeResponse response;
	private final PlantTaxExportSettings settings;

	public TokenExchangeResponseAdapter(TokenExchangeResponse response, PlantTaxExportSettings settings) {
		this.response = response;
		this.settings = settings;
	}

	@Override
	public Object convert() throws Exception {
		HuTaxToken token = new HuTaxToken();
		if (response == null) {
			return token;
		}
		if (response.getResult() != null) {
			token.setErrorCode(response.getResult().getErrorCode());
			token.setMessage(response.getResult().getMessage());
		}
		if (response.getEncodedExchangeToken() != null) {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(settings.getExchangeKey().getBytes(StandardCharsets.UTF_8), "AES"));
			byte[] decoded = cipher.doFinal(Base64.getDecoder().decode(response.getEncodedExchangeToken()));
			token.setDecodedToken(new String(decoded, StandardCharsets.UTF_8));
		}
		return token;
	}
}
