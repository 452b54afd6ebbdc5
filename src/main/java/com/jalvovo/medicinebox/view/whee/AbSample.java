package com.jalvovo.medicinebox.view.whee;

/**
 * 作用:抽象范例
 */
public class AbSample {
}
