/*
 * Names the client's HTTP methods; POST is the only constant.
 */
package com.kevin.core.http.net;

public enum KLHttpMethod {
    POST
}
