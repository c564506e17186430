package com.garrovia.hanfangbio.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 会员服务接口地址
 * The base address comes from the system property "hanfangbio.member.baseUrl" (must end with "/"),
 * by default http://127.0.0.1:8080/.
 */
public class NetConstants {

    public static final String BASE_URL_PROPERTY = "hanfangbio.member.baseUrl";

    private static final String BASE_URL = System.getProperty(BASE_URL_PROPERTY, "http://127.0.0.1:8080/");

    private static final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * 会员服务列表（GET），返回 Result
     */
    public static String getMemeberList() {
        return BASE_URL + "member/service/list?current=1&size=10";
    }

    /**
     * 开通会员下单（POST json），返回 OrderInfo
     */
    public static String open() {
        return BASE_URL + "member/open";
    }

    public static OkHttpClient getHttpClient() {
        return okHttpClient;
    }
}
