package com.brinotia.deercommon.bean.base;

import java.io.Serializable;

/**
 * The "data" of a reply that carries nothing the caller reads; replies that do carry data extend it.
 */
public class BaseResponse implements Serializable {
}
