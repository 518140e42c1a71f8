/*
 * Replacement (stand-in) for the platform SDK's logical entity: a wrapper around another entity.
 */
package com.android.business.entity;

public class LogicalInfo extends DataInfo {
    private DataInfo dataInfo;

    public LogicalInfo(DataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

    public DataInfo getDataInfo() {
        return dataInfo;
    }
}
