/*
 * Request path templates; callers replace the {0} and {1} placeholders before use.
 */
package com.renratra.pnlshare.config;

/**
 * 全局应用程序常量
 */
public class AppConstant {

    public static final String article_path = AppConfig.BaseUrl + "user/temp-data?page={0}";

    public static final String detail_path = AppConfig.BaseUrl + "product-list?offset={0}&limit={1}";

}
