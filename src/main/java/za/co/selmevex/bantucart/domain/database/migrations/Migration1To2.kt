package za.co.selmevex.bantucart.domain.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Lets Room open a version 1 database as version 2 without failing for lack of a migration path.
 */
object Migration1To2 : Migration(1, 2) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // No schema changes between version 1 and 2
    }
}
