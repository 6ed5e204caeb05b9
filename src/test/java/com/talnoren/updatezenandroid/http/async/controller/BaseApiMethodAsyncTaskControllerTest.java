/*
 * Checks how the controller sorts completed responses between its two callbacks. Responses are fed
 * straight into onComplete, and the anonymous subclass records each callback's argument in its own
 * list. The test then reads those lists to see which responses reached which callback, in what
 * order and how often.
 */
package com.talnoren.updatezenandroid.http.async.controller;

import com.talnoren.updatezenandroid.http.response.BaseResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class BaseApiMethodAsyncTaskControllerTest {

    private final List<BaseResponse> _successes = new ArrayList<BaseResponse>();
    private final List<BaseResponse> _failures = new ArrayList<BaseResponse>();

    /**
     * Each callback only appends its argument, so the list index gives the order of arrival, for
     * example _failures.get(1) is the second failure.
     */
    private final BaseApiMethodAsyncTaskController<BaseResponse> _controller = new BaseApiMethodAsyncTaskController<BaseResponse>(null, false, false, false) {
        @Override
        protected void onSuccess(BaseResponse response) {
            _successes.add(response);
        }

        @Override
        protected void onFailure(BaseResponse response) {
            _failures.add(response);
        }
    };

    @Test
    public void eachResponseReachesOneCallback() {
        // A null response still has to reach onFailure, as a response whose errorCode is 699.
        _controller.onComplete(null);
        assertEquals(699, _failures.get(0).errorCode);

        BaseResponse failed = new BaseResponse(609, false, "stale", null);
        // An unsuccessful response must reach onFailure as the same instance, not a copy.
        _controller.onComplete(failed);
        assertSame(failed, _failures.get(1));

        BaseResponse succeeded = new BaseResponse(0, true, null, null);
        _controller.onComplete(succeeded);
        assertSame(succeeded, _successes.get(0));
        // Three calls gave one success and two failures, so no response reached both callbacks and
        // none was dropped.
        assertEquals(1, _successes.size());
        assertEquals(2, _failures.size());
    }
}
