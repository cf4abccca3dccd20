package com.norvinex.anime4up.app_api;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AoApiBase {
    
    private static Retrofit retrofit;
    
    /**
     * Built once on first call and reused afterwards. Retrofit needs the base URL to end in a
     * slash so the relative endpoint paths resolve under it. The system property ao.api points the
     * app at another backend.
     */
    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder().baseUrl(System.getProperty("ao.api", "https://backend.example/api/")).addConverterFactory(GsonConverterFactory.create()).build();
        }
        return retrofit;
    }
}
