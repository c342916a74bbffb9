package com.calrolix.android.vetdrug.domain;

/**
 * A stock-out submission that failed.
 */
public class VetDrugCommitFail {
}
