/*
 * Stand-in for the cloud video SDK's stream statistics (no registry serves that SDK).
 */
package com.ez.statistics;

public class RootStatistics {
    /** How the first frame was reached. */
    public int mFirstVIA_OK;
}
