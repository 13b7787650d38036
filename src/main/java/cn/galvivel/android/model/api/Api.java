/*
 * Lazily creates and caches two process-wide singletons with double-checked locking on volatile
 * fields: an ApiService generated from BaseApi's Retrofit instance, and one shared ApiModel.
 */
package cn.galvivel.android.model.api;

public class Api {

    private static volatile ApiService apiService;
    private static volatile ApiModel baseModel;

    public static ApiService getApiService() {
        if (apiService == null) {
            synchronized (Api.class) {
                if (apiService == null) {
                    // The private constructor fills apiService as a side effect, and the new Api
                    // object itself is discarded.
                    new Api();
                }
            }
        }
        return apiService;
    }

    public static ApiModel getBaseModel() {
        if (baseModel == null) {
            synchronized (ApiModel.class) {
                if (baseModel == null) {
                    baseModel = new ApiModel<>();
                }
            }
        }
        return baseModel;
    }

    private Api() {
        apiService = BaseApi.INSTANCE.getRetrofit().create(ApiService.class);
    }
}
