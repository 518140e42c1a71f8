/*
 * Replacement for the player API's camera of a platform playback (recorded video). The player stand-in does not serve it.
 */
package com.mm.Api;

public class DPSPBCamera extends Camera {
}
