/*
 * Replacement (stand-in) for the platform SDK's logged-in user: the attributes the platform
 * returned at login ("groupId" among them).
 */
package com.android.business.entity;

import java.util.HashMap;
import java.util.Map;

public class UserInfo extends DataInfo {
    private final Map<String, Object> extandAttributes = new HashMap<>();

    public Object getExtandAttributeValue(String key) {
        return extandAttributes.get(key);
    }

    public void setExtandAttributeValue(String key, Object value) {
        extandAttributes.put(key, value);
    }
}
