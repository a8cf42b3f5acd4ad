package com.pelvinex.mobileEnablement.mepAnalytics.database

import com.pelvinex.mobileEnablement.displayCard.dao.RecordDao
import com.pelvinex.mobileEnablement.displayCard.dao.TransactionDao

/** What the analytics storage reads of either Room database: its event rows and its client rows. */
interface AnalyticsDatabase {
    fun getEventDao(): TransactionDao

    fun transactionDao(): TransactionDao = getEventDao()

    fun recordDao(): RecordDao
}
