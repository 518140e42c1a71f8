/*
 * Replacement for the player API's camera of an RTSP stream. The player stand-in does not serve it.
 */
package com.mm.Api;

public class RTSPCamera extends Camera {
}
