/*
 * Supplies common request parameters and encrypts the parameter map before a request is sent.
 */
package com.kevin.core.http.net;

import java.util.Map;

public interface IEncrypt {

    /**
     * 获得一些公共参数
     */
    Map<String, Object> getParams();

    /**
     * 对参数加密
     */
    Map<String, Object> encryptParams(Map<String, Object> params);

}
