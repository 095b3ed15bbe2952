/*
 * Stand-in for SQLCipher's SupportFactory (net.zetetic android-database-sqlcipher). The real
 * library's native code cannot load on this host, so this one hands every open to the framework's
 * plain SQLite helper: the passphrase is ignored and the database file is NOT encrypted.
 */
package net.sqlcipher.database

import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory

class SupportFactory(passphrase: ByteArray) : SupportSQLiteOpenHelper.Factory {
    override fun create(
        configuration: SupportSQLiteOpenHelper.Configuration
    ): SupportSQLiteOpenHelper = FrameworkSQLiteOpenHelperFactory().create(configuration)
}
