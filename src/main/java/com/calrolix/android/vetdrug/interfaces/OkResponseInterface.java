/*
 * Callback pair: one method for a completed response wrapped in HttpBean, one for a failure.
 */
package com.calrolix.android.vetdrug.interfaces;

import com.calrolix.android.vetdrug.domain.HttpBean;

/**
 * FUNC:请求完成后的回调
 */

public interface OkResponseInterface {
    void onSuccess(HttpBean result, int id);

    void onError(Exception ex);

}
