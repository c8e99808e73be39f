/*
 * Stand-in for the cloud video SDK's stream log record (no registry serves that SDK).
 */
package com.videogo.ezdclog.params;

public class EZLogStreamClientParams {
    /** Player id. */
    public String opId;
    /** Player type. */
    public int plTp;
    /** When the stream was asked for, in ms. */
    public long timebyLong;
    /** ms from the ask to the first result; 0 until then. */
    public int cost;
    /** How the stream was reached; -1 when unknown. */
    public int via;
    /** Error code of the result; 0 for success. */
    public int errCd;
}
