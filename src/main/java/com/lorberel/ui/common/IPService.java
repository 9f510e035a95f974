/*
 * Retrofit call that fetches the caller's address as JSON into IPAddress.
 */
package com.lorberel.ui.common;

import retrofit2.Call;
import retrofit2.http.GET;

public interface IPService {

    @GET("/?format=json")
    Call<IPAddress> getMyIp();

}
