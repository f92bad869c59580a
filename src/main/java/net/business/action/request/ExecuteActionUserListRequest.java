package net.business.action.request;

import net.request.RequestArgs;

/**
 * Action run on behalf of a list of users. Only its arguments type is used, by the demo handler.
 */
public class ExecuteActionUserListRequest {

    public static class ExecuteActionUserListArgs extends RequestArgs {
    }
}
