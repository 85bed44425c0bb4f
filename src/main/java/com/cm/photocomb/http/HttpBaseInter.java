/*
 * Callbacks for reply code 1 (success), any other code (finished), and failures.
 */
package com.cm.photocomb.http;

import org.json.JSONException;

public interface HttpBaseInter extends FailureInter {

    void onHttpBaseSuccess(int StateCode, String info, String response) throws JSONException;

    void onHttpBaseFinished(int StateCode, String info, String response);

}
