/*
 * Callback that receives the filtered list, typed to accept a list of any StockBean subtype.
 */
package com.calrolix.android.vetdrug.interfaces;

import com.calrolix.android.vetdrug.domain.StockBean;

import java.util.List;

/**
 * FUNC：筛选列表后的回调
 */

public interface FilterListInterface {
    void onFilterCallBack(List<? extends StockBean> entity);
}
