/*
 * Holds the base address that AppConstant builds its request paths on.
 */
package com.renratra.pnlshare.config;

/**
 * 接口地址
 */
public class AppConfig {

    public static final String BaseUrl = "http://api.portal.example/";
}
