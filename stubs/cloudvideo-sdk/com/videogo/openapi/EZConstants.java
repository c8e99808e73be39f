/*
 * Stand-in for the cloud video SDK's constants (no registry serves that SDK): the enums the
 * module and the stand-in cloud use.
 */
package com.videogo.openapi;

/**
 * Each enum carries a number with each constant; EZVideoLevel.of scans the levels for that number
 * and gives null for any value outside 0 to 3.
 */
public class EZConstants {
    public enum EZVideoLevel {
        VIDEO_LEVEL_FLUNET(0, "流畅"),
        VIDEO_LEVEL_BALANCED(1, "均衡"),
        VIDEO_LEVEL_HD(2, "高清"),
        VIDEO_LEVEL_SUPERCLEAR(3, "超清");

        private final int videoLevel;
        private final String qualityName;

        EZVideoLevel(int videoLevel, String qualityName) {
            this.videoLevel = videoLevel;
            this.qualityName = qualityName;
        }

        public int getVideoLevel() {
            return videoLevel;
        }

        public String getQualityName() {
            return qualityName;
        }

        /** The level with that number, or null. */
        public static EZVideoLevel of(int videoLevel) {
            for (EZVideoLevel level : values()) {
                if (level.videoLevel == videoLevel) {
                    return level;
                }
            }
            return null;
        }
    }

    public enum EZPlaybackRate {
        EZ_PLAYBACK_RATE_1(1),
        EZ_PLAYBACK_RATE_2(2),
        EZ_PLAYBACK_RATE_4(4),
        EZ_PLAYBACK_RATE_8(8),
        EZ_PLAYBACK_RATE_16(16);

        public final int value;

        EZPlaybackRate(int value) {
            this.value = value;
        }
    }

    public enum EZTalkbackCapability {
        TALKBACK_NONE(0),
        TALKBACK_FULL_DUPLEX(1),
        TALKBACK_HALF_DUPLEX(3);

        private final int capability;

        EZTalkbackCapability(int capability) {
            this.capability = capability;
        }

        public int getCapability() {
            return capability;
        }
    }
}
