/*
 * Replacement for the player API's camera of an HLS stream. The player stand-in does not serve it.
 */
package com.mm.Api;

public class DHHlsCamera extends Camera {
}
