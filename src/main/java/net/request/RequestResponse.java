package net.request;

import com.belritix.smartlib.xmlparser.ServerResponseParser;

/**
 * What the box answered to a request: whether the request was carried out, and the error code the
 * box sent, if any.
 */
public class RequestResponse {

    public boolean isSuccessful;

    private final String errorCode;

    public RequestResponse(boolean isSuccessful, String errorCode) {
        this.isSuccessful = isSuccessful;
        this.errorCode = errorCode;
    }

    /**
     * True when the box refused the action because it needs the user's password: the caller may ask
     * for it and send the action again with it.
     */
    public boolean isAuthorizationByPass() {
        return ServerResponseParser.AUTHORIZATION_BY_PASS.equals(errorCode);
    }
}
