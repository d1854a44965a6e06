/*
 * Retrofit description of the gallery API: searchExtensions posts a SearchRequest as JSON to
 * extensionquery with the versioned Accept header, and downloadImage fetches an absolute url that
 * replaces the base URL.
 */
package com.meltevex.apps.vscodeextensions;

import com.meltevex.apps.vscodeextensions.models.request.SearchRequest;
import com.meltevex.apps.vscodeextensions.models.response.QueryResult;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface IVSCodeEndpoint
{
   @Headers({
           "Accept:application/json;api-version=3.1-preview.1;excludeUrls=true",
           "Content-Type:application/json"
   })
   @POST("extensionquery")
   Call<QueryResult> searchExtensions(@Body SearchRequest data);

   @GET
   Call<ResponseBody> downloadImage(@Url String url);
}
