package com.calrolix.android.vetdrug.domain;

import java.io.Serializable;

/**
 * Stock-in parameters an Intent may carry to the stock-in screen.
 */
public class VetDrugFormat implements Serializable {
}
