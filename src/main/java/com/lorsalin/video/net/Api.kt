/*
 * Builds the Retrofit service for the app's own API and turns its calls into suspend functions.
 * api() keeps one service for each base URL and builds a new one when ApiConfig.server changes.
 * Each request carries the coin SDK's token, read when the request is sent. await resumes with the
 * body or null, awaitData also drops answers whose code is not 0, and toRequestBody turns a map
 * into the JSON body the POST endpoints take.
 */
package com.lorsalin.video.net

import coin.sdk.CoinSdk
import com.google.gson.Gson
import com.lorsalin.video.entity.AppReward
import com.lorsalin.video.entity.MaxAppReward
import core.ApiConfig
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The app's own API (JSON bodies, answers as [ApiResponse]). */
interface ApiService {
    /** Red-bag withdrawal: {code, channel}. */
    @POST("withdrawal")
    fun submit(@Body body: RequestBody): Call<ApiResponse<Any>>

    @POST("reward/claim")
    fun claimReward(@Body body: RequestBody): Call<ApiResponse<AppReward>>

    @GET("reward/query")
    fun queryReward(@Query("taskCode") taskCode: String, @Query("adId") adId: String, @Query("tid") tid: String): Call<ApiResponse<MaxAppReward>>

    /** {invitationCode}. */
    @POST("invite/bind")
    fun bindInvite(@Body body: RequestBody): Call<ApiResponse<Any>>
}

private val gson = Gson()
/**
 * Kept with the base URL it was built for, so api() can tell when the server setting has changed.
 */
private var service: Pair<String, ApiService>? = null

/** The service on `(ApiConfig.server ?: https://api.example)/api/app/`, sending the SDK's token as `at`. */
@Synchronized
fun api(): ApiService {
    val base = (ApiConfig.server ?: ApiConfig.BASE) + "/api/app/"
    // Same base as last time means the cached service is reused; otherwise a new client and
    // service replace it.
    service?.let { if (it.first == base) return it.second }
    val client = OkHttpClient.Builder().addInterceptor { chain ->
        val token = CoinSdk.getInstance().accessToken
        val req = chain.request().newBuilder()
        if (token.isNotEmpty()) req.header("at", token)
        chain.proceed(req.build())
    }.build()
    val s = Retrofit.Builder().baseUrl(base).client(client)
        .addConverterFactory(GsonConverterFactory.create(gson)).build().create(ApiService::class.java)
    service = base to s
    return s
}

/** The answer, or null when the request failed or the answer could not be read. */
suspend fun <T> Call<T>.await(): T? = suspendCancellableCoroutine { c ->
    c.invokeOnCancellation { cancel() }
    enqueue(object : Callback<T> {
        // Retrofit leaves the body null for a non-2xx answer, so that case also resumes with null.
        override fun onResponse(call: Call<T>, response: Response<T>) = c.resume(response.body())
        override fun onFailure(call: Call<T>, t: Throwable) = c.resume(null)
    })
}

/** The data of a successful answer, null otherwise. */
suspend fun <T> Call<ApiResponse<T>>.awaitData(): T? = await()?.takeIf { it.isSuccess }?.data

private val JSON = MediaType.get("application/json; charset=utf-8")

fun Map<String, *>.toRequestBody(): RequestBody = RequestBody.create(JSON, gson.toJson(this))
