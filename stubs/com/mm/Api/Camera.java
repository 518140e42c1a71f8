/*
 * Replacement for the player API's camera: what a play window plays. Subclasses carry the source.
 */
package com.mm.Api;

public abstract class Camera {
}
