package com.pelvinex.mobileEnablement.dms.security

import com.pelvinex.mobileEnablement.displayCard.crypto2.CardDataStore
import com.pelvinex.mobileEnablement.displayCard.crypto2.StringDecryptor
import com.pelvinex.mobileEnablement.dms.model.BaseEncDataModel
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileFoundation.dataProvider.Content
import com.pelvinex.mobileFoundation.dataProvider.Headers
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult

// The message-security steps of a service call, through the store that device enrolment registered
// under the environment's crypto client id: the signed authorisation header, the encrypted body and
// the decrypted answer.

private val BaseService.store: CardDataStore
    get() = StringDecryptor.find(getEnvironmentConfig().cryptoClientId)

/** Authorisation header value: an authenticated message over [method], [path] and [body], signed with the session keys. */
fun BaseService.createAuthHeader(method: String, path: String, body: String? = null): String =
    store.createRequestKey(method, path, "", body, null)

/** The service's default headers with the authorisation header added. */
fun BaseService.defaultWithAuthHeaders(method: String, path: String, body: String? = null): Headers =
    getDefaultHeaders().newBuilder()
        .add(BaseService.KEY_AUTHORIZATION_HEADER, createAuthHeader(method, path, body))
        .build()

/** [body] as JSON, encrypted for the server and wrapped in its encrypted-data model. */
fun BaseService.encryptBody(body: Any): Content = store.loadContent(body)

/** The server's encrypted answer, decrypted and read as [type]. */
fun <T> BaseService.decode(result: NetworkResult<BaseEncDataModel>, type: Class<T>): NetworkResult<T> =
    result.decodeWith(store, type)

fun <T> NetworkResult<BaseEncDataModel>.decode(type: Class<T>): NetworkResult<T> =
    decodeWith(StringDecryptor.find(), type)

private fun <T> NetworkResult<BaseEncDataModel>.decodeWith(store: CardDataStore, type: Class<T>): NetworkResult<T> =
    map { store.fromJson<T>(it.getEncryptedData(), type) }
