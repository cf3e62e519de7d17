package coldfusion.microsoft.graph;

import com.microsoft.kiota.RequestInformation;
import com.microsoft.kiota.authentication.AuthenticationProvider;

import java.util.Map;

/**
 * Holds one fixed token. Every request it authenticates carries that same token, and nothing here
 * refreshes it.
 */
public class TokenAuthenticationProvider implements AuthenticationProvider {

    private final String accessToken;

    public TokenAuthenticationProvider(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * This method adds the Authorization header to the request with the given access token.
     *
     * @param request Request information to be authenticated
     * @param additionalAuthenticationContext Additional authentication context
     */
    @Override
    public void authenticateRequest(RequestInformation request, Map<String, Object> additionalAuthenticationContext) {
        // Uses the Bearer scheme with the token sent unchanged.
        request.headers.tryAdd("Authorization", "Bearer " + accessToken);
    }
}
