/*
 * Declares the backend's endpoints, and Retrofit generates the implementation from these
 * annotations. Every method is a form-encoded POST to a path relative to the base URL, sends p and
 * v, and returns a Call whose body Gson decodes into the named type. Nothing is sent until the
 * Call is executed or enqueued. Paged endpoints send the page number as a form field.
 */
package com.norvinex.anime4up.app_api;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AoApiLinks 
{
    
    /**
     * Fetches one anime's details, chosen by its slug, and the reply's data decodes as an
     * AoAnimeInfosItem.
     */
    @FormUrlEncoded
    @POST("anime")
    Call<AoAnimeAll> getAnimeData(@Field("slug") String slug,
                                  @Field("p") String p , 
                                  @Field("v") String v);
    
    /**
     * Sends only p and v. The reply carries the app status, message, button fields and ads.
     */
    @FormUrlEncoded
    @POST("status")
    Call<AoAppStatusAll> getServerStatus(@Field("p") String p,
                                         @Field("v") String v);
    
    
    /**
     * This and the five list_ endpoints after it share one shape: a page number plus p and v,
     * answered by AoListAnimesAll.
     */
    @FormUrlEncoded
    @POST("list_popular")
    Call<AoListAnimesAll> getPopular(@Field("page") int page,
                                     @Field("p") String p,
                                     @Field("v") String v);
    
    @FormUrlEncoded
    @POST("list_sub")
    Call<AoListAnimesAll> getSubAnimes(@Field("page") int page,
                                       @Field("p") String p,
                                       @Field("v") String v);
    
    @FormUrlEncoded
    @POST("list_dub")
    Call<AoListAnimesAll> getDubAnimes(@Field("page") int page,
                                       @Field("p") String p,
                                       @Field("v") String v);
    
    @FormUrlEncoded
    @POST("list_movies")
    Call<AoListAnimesAll> getListMovies(@Field("page") int page,
                                        @Field("p") String p,
                                        @Field("v") String v);
    
    @FormUrlEncoded
    @POST("list_completed")
    Call<AoListAnimesAll> getCompleted(@Field("page") int page,
                                       @Field("p") String p,
                                       @Field("v") String v);
    
    @FormUrlEncoded
    @POST("list_ongoing")
    Call<AoListAnimesAll> getOnGoing(@Field("page") int page,
                                     @Field("p") String p,
                                     @Field("v") String v);
    
    /**
     * Sends the search text as the keyword field. The reply reports current and total pages for
     * paging.
     */
    @FormUrlEncoded
    @POST("search")
    Call<AoSearchAll> getSearchData(@Field("keyword") String keyword,
                                    @Field("page") int page,
                                    @Field("p") String p,
                                    @Field("v") String v);
    
    /**
     * Fetches the hosts for one episode, chosen by its slug, decoded as AoEpisodesHostItem
     * entries.
     */
    @FormUrlEncoded
    @POST("episode")
    Call<AoEpisodeAll> getEpisodeData(@Field("slug") String slug,
                                      @Field("p") String p,
                                      @Field("v") String v);
    
    /**
     * Looks up bookmarks by the email field, and no page is sent.
     */
    @FormUrlEncoded
    @POST("bookmark_list")
    Call<AoListAnimesDBAll> getBookmarkedAnimes(@Field("p") String p,
                                                @Field("v") String v,
                                                @Field("email") String email);
    
    
    /**
     * Returns one page of recent episodes.
     */
    @FormUrlEncoded
    @POST("latest_episodes")
    Call<AoLatestEpisodesAll> getLatestEpisodes(@Field("page") int page,
                                                @Field("p") String p,
                                                @Field("v") String v);
    
    /**
     * The Java parameter anime_id is sent under the field name id.
     */
    @FormUrlEncoded
    @POST("episodes")
    Call<AoListEpisodesAll> getAnimeEpisodes(@Field("id") int anime_id,
                                             @Field("p") String p,
                                             @Field("v") String v);
    
    /**
     * The reply body is read as a single JSON boolean, with no wrapper object.
     */
    @FormUrlEncoded
    @POST("isBookmarked")
    Call<Boolean> isBookmarked(@Field("p") String p,
                               @Field("v") String v,
                               @Field("email") String email,
                               @Field("anime_id") int anime_id);
    
    
    /**
     * Sends the same fields as isBookmarked, but posts to bookmark.
     */
    @FormUrlEncoded
    @POST("bookmark")
    Call<Boolean> bookmark (@Field("p") String p,
                            @Field("v") String v ,
                            @Field("email") String email,
                            @Field("anime_id")int anime_id);
    
    @FormUrlEncoded
    @POST("animes_by_type")
    Call<AoListAnimesAll> getAnimesByType(@Field("type_id") int type_id,
                                          @Field("page") int page,
                                          @Field("p") String p,
                                          @Field("v") String v);
    
    
    @FormUrlEncoded
    @POST("animes_by_status")
    Call<AoListAnimesAll> getAnimesByStatus(@Field("status_id") int type_id,
                                            @Field("page") int page,
                                            @Field("p") String p,
                                            @Field("v") String v);
    
    
    @FormUrlEncoded
    @POST("animes_by_year")
    Call<AoListAnimesAll> getAnimesByYear(@Field("year") int year,
                                          @Field("page") int page,
                                          @Field("p") String p,
                                          @Field("v") String v);
    
    
    @FormUrlEncoded
    @POST("animes_by_genre")
    Call<AoListAnimesAll> getAnimesByGenre(@Field("genre_id") int id,
                                           @Field("page") int page,
                                           @Field("p") String p,
                                           @Field("v") String v);
    
    
    /**
     * Sends no page, only p and v.
     */
    @FormUrlEncoded
    @POST("list_genres")
    Call<AoGenreAll> getGenresData(@Field("p") String p,
                                   @Field("v") String v);
    
    
    /**
     * The reply is a bare JSON array decoded into a list, with no status wrapper, and day is sent
     * as given.
     */
    @FormUrlEncoded
    @POST("schedule")
    Call<List<AoScheduleItem>> getSchedule(@Field("day") String day,
                                           @Field("p") String p,
                                           @Field("v") String v);
    
    /**
     * Sends email and password as form fields in the POST body, alongside p and v.
     */
    @FormUrlEncoded
    @POST("login")
    Call<AoLoginAll> Login(@Field("p") String p,
                              @Field("v") String v,
                              @Field("email") String email,
                              @Field("password") String password);
    
    
}
