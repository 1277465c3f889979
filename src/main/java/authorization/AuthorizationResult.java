package authorization;

/**
 * The outcome of a merchant authorization: the access token on success, else the error.
 */
public class AuthorizationResult {

    private final String mAccessToken;
    private final String mError;

    public AuthorizationResult(String accessToken, String error) {
        mAccessToken = accessToken;
        mError = error;
    }

    public boolean isSuccessful() {
        return mAccessToken != null;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getError() {
        return mError;
    }
}
