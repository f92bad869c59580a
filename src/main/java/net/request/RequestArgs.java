package net.request;

/**
 * Base type of the arguments a request is sent with. The callback of an asynchronous request gets
 * the same object back, so the caller can tell which request answered.
 */
public abstract class RequestArgs {
}
