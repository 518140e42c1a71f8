/*
 * XML mapping for a Channel element of the organisation tree, with its id and sort read from
 * attributes.
 */
package com.android.business.dpsdk.entity;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("Channel")
public class OrgTreeChannel {
    @XStreamAsAttribute
    public String id;
    @XStreamAsAttribute
    public int sort;
}
