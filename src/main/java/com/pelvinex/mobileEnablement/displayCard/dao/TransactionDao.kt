package com.pelvinex.mobileEnablement.displayCard.dao

import com.pelvinex.mobileEnablement.displayCard.entity.EventEntity

/** The event rows of an analytics database, as the storage calls them and CardDaoImpl3 implements them. */
interface TransactionDao {
    suspend fun insertAll(vararg events: EventEntity)

    suspend fun updateAll(vararg events: EventEntity)

    suspend fun deleteByName(id: Long, name: String)

    suspend fun deleteById(id: Long): Int

    suspend fun deleteByKey(key: Long): Int

    suspend fun findPage(name: String, limit: Int): List<EventEntity>

    suspend fun countAll(): Int

    suspend fun findByKey(key: Long): List<EventEntity>
}
