/*
 * Holds one process-wide table of HTTP client settings, filled through chained with-calls on a
 * lazily created singleton and read back by key. Both the table and the interceptor list are
 * static, so every caller shares them. Readers must wait until markReady has run, because
 * getConfiguration rejects every lookup while the ready flag is false.
 */
package com.kevin.core.http.net.config;

import android.content.Context;

import com.kevin.core.IRestProxy;
import com.kevin.core.http.net.IEncrypt;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Interceptor;

public class RestClientConfigurator {
    /**
     * Keys map to values of mixed types; getConfiguration leaves it to the caller to know which
     * type each key holds.
     */
    private final static HashMap<Object,Object>configMap = new HashMap<>();
    private final static ArrayList<Interceptor>interceptors = new ArrayList<>();

    private void checkConfig(){
       // The constructor always stores false for this key, so the unboxing cannot hit a null.
       final boolean ready = (boolean) configMap.get(ClientConfigKeys.CONFIG_READY);
       if (!ready){
           throw  new RuntimeException("Configuration is not read,call configure");
       }
    }
    /**
     * The nested Holder class creates the instance on first use, and class initialisation makes
     * that happen once.
     */
    public static RestClientConfigurator getInstance(){
        return Holder.instance;
    }

    public final void markReady(){
        configMap.put(ClientConfigKeys.CONFIG_READY,true);
    }

    private RestClientConfigurator(){
        configMap.put(ClientConfigKeys.CONFIG_READY,false);
        // The backend address is a setting; withApiHost replaces this default.
        configMap.put(ClientConfigKeys.API_HOST,System.getProperty("backend.url","http://127.0.0.1:18089/"));
    }

    public final RestClientConfigurator withContext(Context context){
        configMap.put(ClientConfigKeys.APPLICATION_CONTEXT,context);
        return this;
    }


    /**
     * Each call appends to the same shared list and stores that list again, so the key always
     * points at every interceptor added so far, in the order they were added.
     */
    public final RestClientConfigurator addInterceptor(Interceptor interceptor){
        interceptors.add(interceptor);
        configMap.put(ClientConfigKeys.INTERCEPTOR,interceptors);
        return this;
    }

    public final RestClientConfigurator withApiHost(String host){
        configMap.put(ClientConfigKeys.API_HOST,host);
        return this;
    }

    public final RestClientConfigurator withHttpLog(boolean httpLog){

        configMap.put(ClientConfigKeys.HTTP_LOG,httpLog);

        return this;
    }

    public final RestClientConfigurator withEncrypt(IEncrypt iEncrypt){

        configMap.put(ClientConfigKeys.ENCRYPT,iEncrypt);

        return this;
    }
    public final RestClientConfigurator withRestProxy(IRestProxy iRestProxy){

        configMap.put(ClientConfigKeys.BLOCK,iRestProxy);

        return this;
    }
    public final RestClientConfigurator withTrustHostnames(String[]trustHostnames){

        configMap.put(ClientConfigKeys.TRUST_HOSTNAME,trustHostnames);

        return this;
    }



    /**
     * T is inferred from the caller's assignment, so a wrong type fails with ClassCastException at
     * the call site. A key that was never put returns null.
     */
    @SuppressWarnings("unchecked")
    public final <T> T getConfiguration(Enum<ClientConfigKeys> key) {
        // Throws until markReady has run, even for keys that were already set.
        checkConfig();
        return (T) configMap.get(key);
    }

    private static final class Holder{
        public static final RestClientConfigurator instance = new RestClientConfigurator();
    }
}
