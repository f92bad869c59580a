package net.business.action.request;

import net.request.RequestArgs;

/**
 * Action run on behalf of a user. Only its arguments type is used, by the demo handler.
 */
public class ExecuteActionUserRequest {

    public static class ExecuteActionUserArgs extends RequestArgs {
    }
}
