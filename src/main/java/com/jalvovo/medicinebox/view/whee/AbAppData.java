package com.jalvovo.medicinebox.view.whee;

/**
 * 作用:存储一些需要初始化和更新的数据
 */
public class AbAppData {

    //是否是Debug状态
    public static boolean DEBUG = false;

    //应用启动的启动时间的毫秒数
    public static long startLogTimeInMillis = 0;
    
    //内存监听是否开启
    public static boolean mMonitorOpened = false;
    
  
}
