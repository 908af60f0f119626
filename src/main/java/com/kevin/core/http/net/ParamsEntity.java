package com.kevin.core.http.net;

/**
 * A request parameter with its own choice of whether IEncrypt.encryptParams gets it.
 */
public class ParamsEntity {

    final Object value;
    final boolean needEncrypt;

    public ParamsEntity(Object value, boolean needEncrypt) {
        this.value = value;
        this.needEncrypt = needEncrypt;
    }
}
