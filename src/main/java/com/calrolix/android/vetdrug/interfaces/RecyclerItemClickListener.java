/*
 * Callback reporting the clicked view and its list position.
 */
package com.calrolix.android.vetdrug.interfaces;

import android.view.View;

public interface RecyclerItemClickListener {
    void onClick(View view, int position);
}
