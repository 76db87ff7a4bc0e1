/*
 * Runs the header lookup as a Single over a GetHeaderRequest made from one builder held by the
 * repository. Subscribing configures, builds and starts the request. Its listener completes the
 * Single with the response or with an error, and disposing the subscription stops the request.
 */
package com.wellero.android.cprm.model.repository.executor

import android.content.Context

import com.rokejits.android.tool.utils.JSONObjectBuilder
import com.wellero.android.cprm.AccountType
import com.wellero.android.cprm.api.GetHeaderRequest
import com.wellero.android.cprm.shared.model.GetHeaderRepository

import io.reactivex.Single

import org.json.JSONObject

class GetHeaderRepositoryImpl(
    pContext: Context
) :
    GetHeaderRepository {

    private val mGetHeaderRequestBuilder = GetHeaderRequest.Builder(pContext)

    override fun getHeader(pToken: String, pAccountType: AccountType): Single<JSONObjectBuilder> {
        // Each subscription sets this call's token and account type, then builds and starts its
        // own request.
        return Single.create { emitter ->
            val request = mGetHeaderRequestBuilder.token(pToken).accountType(pAccountType).setOnApiResponseListener { response ->
                if(response.isSuccess) {
                    // The raw response body is wrapped with JSONObjectBuilder.create.
                    emitter.onSuccess(JSONObjectBuilder.create(response.dataReader.response))
                } else {
                    // The response's error becomes the RuntimeException's message.
                    emitter.onError(RuntimeException(response.error))
                }
            }.build()
            // Registered before request() starts, so disposing at any point after subscribing
            // stops the request.
            emitter.setCancellable {
                request.stopRequest()
            }
            request.request()
        }
    }
}
