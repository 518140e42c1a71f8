package com.calsator.dss.permission.callback;

import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * @Desc 权限授权回调, 所有用户的权限申请回调
 */
public interface IPermissionCallback extends Serializable {
    /**
     * 权限申请回调
     * @param requestCode 请求
     * @param permissions 权限
     * @param grantResults 授权结果
     */
    void onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
}
