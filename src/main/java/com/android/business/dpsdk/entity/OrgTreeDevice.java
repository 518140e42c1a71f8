/*
 * XML mapping for a Device element of the organisation tree, with its id and sort read from
 * attributes.
 */
package com.android.business.dpsdk.entity;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("Device")
public class OrgTreeDevice {
    @XStreamAsAttribute
    public String id;
    @XStreamAsAttribute
    public int sort;
}
