/*
 * Failure callback receiving a StateException and a user-facing message.
 */
package com.cm.photocomb.http;

public interface FailureInter {

    void onFailure(StateException exception, String result);

}
