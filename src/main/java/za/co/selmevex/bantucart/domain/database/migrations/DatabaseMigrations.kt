/*
 * Gathers the Room schema migrations into one array, which holds only Migration1To2.
 */
package za.co.selmevex.bantucart.domain.database.migrations

import androidx.room.migration.Migration

object DatabaseMigrations {
    val MIGRATIONS = arrayOf<Migration>(
        Migration1To2
    )
}
