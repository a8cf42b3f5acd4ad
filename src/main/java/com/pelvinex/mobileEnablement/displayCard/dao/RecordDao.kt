package com.pelvinex.mobileEnablement.displayCard.dao

import com.pelvinex.mobileEnablement.displayCard.entity.ClientEntity

/** The client rows of an analytics database, as the storage calls them and CardDaoImpl implements them. */
interface RecordDao {
    suspend fun insertAll(vararg records: ClientEntity): List<Long>

    suspend fun getAll(): List<ClientEntity>

    suspend fun deleteById(identifier: Long)

    suspend fun findById(identifier: Long): ClientEntity

    suspend fun findByIndex(index: Int): ClientEntity?
}
