package com.norvinex.anime4up.app_api;

import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AoApiBase {
    
    private static Retrofit ret;
    
    /**
     * Built once on first call and reused afterwards. Retrofit needs the base URL to end in a
     * slash so the relative endpoint paths resolve under it. The system property ao.api points the
     * app at another backend.
     */
    public static Retrofit getRetrofit() {
        new GsonBuilder().create();
        if (ret == null) {
            ret = new Retrofit.Builder().baseUrl(System.getProperty("ao.api", "https://backend.example/api/")).addConverterFactory(GsonConverterFactory.create()).build();
        }
        return ret;
    }
}
