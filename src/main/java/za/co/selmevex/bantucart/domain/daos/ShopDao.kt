/*
 * Room data access for two shop stores. Full Shop rows are built by joining shops with
 * shop_details, and a separate shop_reads table has listing, lookup, search and upserts. Deletes
 * and resets target shops and shop_details with separate statements, so removing a shop entirely
 * takes both deleteShop and deleteShopDetail.
 */
package za.co.selmevex.bantucart.domain.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import za.co.selmevex.bantucart.domain.models.Shop
import za.co.selmevex.bantucart.domain.models.ShopRead

@Dao
interface ShopDao {
    // ── Shop ──────────────────────────────────────────────────────────────────

    @Query("""
        SELECT 
            s.id, s.name, s.brand, s.description, s.address, s.latitude, s.longitude,
            s.is_open, s.opens_at, s.closes_at, s.image_url,
            s.monday, s.tuesday, s.wednesday, s.thursday, s.friday, s.saturday, s.sunday,
            s.type, s.user_id, s.seller_id,
            s.about, s.image, s.background, s.rank, s.approval_status,
            sd.status, sd.template, sd.phone_number
        FROM shops s
        LEFT JOIN shop_details sd ON s.id = sd.id
    """)
    /**
     * The LEFT JOIN keeps shops that have no shop_details row. For those shops, status, template
     * and phone_number come back as SQL NULL.
     */
    fun getAllShops(): Flow<List<Shop>>

    @Query("""
        SELECT 
            s.id, s.name, s.brand, s.description, s.address, s.latitude, s.longitude,
            s.is_open, s.opens_at, s.closes_at, s.image_url,
            s.monday, s.tuesday, s.wednesday, s.thursday, s.friday, s.saturday, s.sunday,
            s.type, s.user_id, s.seller_id,
            s.about, s.image, s.background, s.rank, s.approval_status,
            sd.status, sd.template, sd.phone_number
        FROM shops s
        LEFT JOIN shop_details sd ON s.id = sd.id
        WHERE s.id = :id
    """)
    /**
     * Same join, filtered to one shop id. Returns null when the shops row is missing, even if a
     * shop_details row with that id exists.
     */
    suspend fun getShopById(id: UUID): Shop?

    @Query("DELETE FROM shops WHERE id = :id")
    suspend fun deleteShop(id: UUID)

    @Query("DELETE FROM shop_details WHERE id = :id")
    suspend fun deleteShopDetail(id: UUID)

    // ── ShopRead Entities ─────────────────────────────────────────────────────

    @Query("SELECT * FROM shop_reads ORDER BY name ASC")
    fun getAllShopReads(): Flow<List<ShopRead>>

    @Query("SELECT * FROM shop_reads WHERE id = :id")
    suspend fun getShopReadById(id: UUID): ShopRead?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAllShopReads(shops: List<ShopRead>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertShopRead(shop: ShopRead)

    /**
     * Substring match on name or brand, case-insensitive for ASCII letters under SQLite's default
     * LIKE. An empty query becomes '%%' and so matches every row whose name or brand is not null.
     */
    @Query("SELECT * FROM shop_reads WHERE name LIKE '%' || :query || '%' OR brand LIKE '%' || :query || '%'")
    fun searchShopReads(query: String): Flow<List<ShopRead>>

    // ── Reset ──────────────────────────────────────────────────────────────────

    @Query("DELETE FROM shops")
    suspend fun clearAllShops()

    /**
     * Clears only the details table, so shops rows remain and later join reads give them null
     * detail columns.
     */
    @Query("DELETE FROM shop_details")
    suspend fun clearAllShopDetails()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertShop(shop: Shop)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAllShops(shops: List<Shop>)
}
