/*
 * Stand-in for the cloud video SDK's config loader (no registry serves that SDK).
 */
package com.videogo.openapi;

public class ConfigLoader {
    /** Play settings of a stream; the stand-in's streams take the defaults. */
    public static class PlayConfig {
    }
}
