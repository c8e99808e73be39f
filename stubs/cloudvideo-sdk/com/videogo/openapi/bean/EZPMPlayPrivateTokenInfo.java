/*
 * Stand-in for the cloud video SDK's private play token bean (no registry serves that SDK).
 */
package com.videogo.openapi.bean;

public class EZPMPlayPrivateTokenInfo {
}
