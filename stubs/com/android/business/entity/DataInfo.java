/*
 * Replacement (stand-in) for the platform SDK's base entity: every entity the SDK hands out.
 */
package com.android.business.entity;

import java.io.Serializable;

public class DataInfo implements Serializable {
}
