/*
 * Replacement for the player API's camera of a cloud record. The player stand-in does not serve it.
 */
package com.mm.Api;

public class CloudCamera extends Camera {
}
