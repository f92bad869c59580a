package net.request;

import net.business.action.request.ExecuteActionUserListRequest;
import net.business.action.request.ExecuteActionUserRequest;
import net.business.coreservices.request.ExecuteOneActionRequest;

/**
 * Receives the actions that the request layer does not send to the box: every action in demo mode,
 * and an action the box refused for want of a password. The application sets its implementation
 * through {@link BaseRequest#setHandler(DemoActionDataHandler)}.
 */
public abstract class DemoActionDataHandler {

    protected abstract void ProcessDemoActionData(ExecuteOneActionRequest.ExecuteOneActionArgs args);

    protected abstract void ProcessDemoActionData(ExecuteActionUserListRequest.ExecuteActionUserListArgs args);

    protected abstract void ProcessDemoActionData(ExecuteActionUserRequest.ExecuteActionUserArgs args);

    protected abstract RequestResponse processDemoData(RequestArgs args);
}
