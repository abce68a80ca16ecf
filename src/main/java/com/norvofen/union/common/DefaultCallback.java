package com.norvofen.union.common;

/**
 * Result of one SDK step: a code (10/20 for success, 11/21 for failure and so on), a message and
 * an optional object such as the login reply.
 */
public interface DefaultCallback {

	/**
	 * Tell success from failure by code, not by msg.
	 */
	void onCallback(int code, String msg, Object obj);
}
