/*
 * Builds a fresh Retrofit on every call, backed by an OkHttp client that adds signed headers and
 * logs traffic, with Gson parsing and RxJava2 call adapters. The base URL is read from UserDao at
 * build time, so a changed UserDao.baseUrl only affects Retrofit instances built afterwards.
 */
package cn.galvivel.android.model.api

import cn.galvivel.android.model.interceptor.HeaderInterceptor
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.utils.LogUtil
import com.google.gson.Gson
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * 获取Retrofit
 */
object BaseApi {

    /**
     * HeaderInterceptor is added before the logging interceptor, so the logged request already
     * carries the headers it adds. setLenient lets Gson accept slightly malformed JSON.
     */
    fun getRetrofit() : Retrofit {
        val logging = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger {
            LogUtil.e("HttpResponse", it)
        })
        // At BODY level, the full headers and body of every request and response are passed to
        // LogUtil.e.
        logging.level = HttpLoggingInterceptor.Level.BODY
        //配置OKHttpClient
        val okHttpClient = OkHttpClient.Builder()
            .connectionPool(ConnectionPool(8, 15, TimeUnit.SECONDS))
            .readTimeout(READ_TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(READ_TIME_OUT, TimeUnit.SECONDS)
            .connectTimeout(CONNECT_TIME_OUT, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)//出现连接失败重试
            .addInterceptor(HeaderInterceptor())//请求头文件拦截器
            .addInterceptor(logging)
            .build()
        //配置Retrofit
        return Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(UserDao.baseUrl.takeUnless { it.isNullOrEmpty() } ?: BASE_URL)
            .addConverterFactory(GsonConverterFactory.create(Gson().newBuilder().
                setLenient()
                .create()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    /**
     * Both constants are in seconds: 6 for connecting, and 6 for each read and write.
     */
    private const val CONNECT_TIME_OUT = 6L
    private const val READ_TIME_OUT = 6L

    /**
     * Retrofit requires the trailing slash so that relative paths resolve under it. UserDao.baseUrl,
     * when set, takes its place.
     */
    private const val BASE_URL = "https://api.sample-app.example/api/app/"


}
