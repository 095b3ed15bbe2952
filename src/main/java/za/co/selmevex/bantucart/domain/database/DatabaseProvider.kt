/*
 * Builds and caches one encrypted AppDatabase per process. getInstance uses double-checked locking
 * over a volatile field. buildDatabase gets the passphrase, wraps it in an SQLCipher open-helper
 * factory, and registers the migrations and a creation callback.
 */
package za.co.selmevex.bantucart.domain.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.sqlcipher.database.SupportFactory
import za.co.selmevex.bantucart.domain.database.migrations.DatabaseMigrations
import za.co.selmevex.bantucart.domain.utils.DatabaseKeyManager

object DatabaseProvider {

    /**
     * Volatile so that a write made inside the lock is visible to threads that read it without
     * locking.
     */
    @Volatile
    private var INSTANCE: AppDatabase? = null

    fun getInstance(context: Context): AppDatabase {
        return INSTANCE ?: synchronized(this) {
            // Checked again under the lock because another thread may have built the database
            // while this one waited. Using applicationContext avoids holding on to an Activity.
            INSTANCE ?: buildDatabase(context.applicationContext).also {
                INSTANCE = it
            }
        }
    }

    private fun buildDatabase(context: Context): AppDatabase {
        // The same passphrase must be returned on every launch, or SQLCipher cannot open the
        // existing file.
        val passPhrase = DatabaseKeyManager.getDatabasePassphrase(context)
        val factory = SupportFactory(passPhrase)
        
        return Room.databaseBuilder(
            context,
            AppDatabase::class.java,
            "bantucart_db"
        )
            .openHelperFactory(factory)
            .addMigrations(*DatabaseMigrations.MIGRATIONS)
            .addCallback(SeedCallback())
            .build()
    }

    /**
     * Runs on first creation of the database; launches an empty seeding coroutine
     */
    private class SeedCallback : RoomDatabase.Callback() {
        override fun onCreate(db: SupportSQLiteDatabase) {
            super.onCreate(db)
            CoroutineScope(Dispatchers.IO).launch {
            }
        }
    }
}
