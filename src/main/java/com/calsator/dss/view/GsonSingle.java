/*
 * Hands out one shared Gson. The JVM creates it when the nested holder class is first loaded, on
 * the first getGsonInstance call, which makes initialization thread-safe without locks.
 */
package com.calsator.dss.view;

import com.google.gson.Gson;

/**
* @ClassName: GsonSingle.java
* @Description: 作为单列，通过INSTANCE 引用其对象，实现单列
*/
public class GsonSingle {
    private static class GsonHolder {
        private static final Gson INSTANCE = new Gson();
    }
    //返回该工具类实例
    public static Gson getGsonInstance(){
       return GsonHolder.INSTANCE;
    }
}
