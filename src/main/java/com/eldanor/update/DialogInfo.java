/*
 * Holds the title, message and two button texts of the update dialog.
 */
package com.eldanor.update;

public class DialogInfo {

    public String title = "发现新版本";
    public String message;
    public String positiveText = "立即更新";
    public String negativeText = "以后再说";
}
