package com.kevin.core.http.net;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The one call RestSyncClient makes: the params as a JSON body, the raw body back as text.
 */
public interface RestService {

    @POST
    @Headers("Content-Type: application/json; charset=UTF-8")
    Call<String> post(@Url String url, @Body String body);
}
