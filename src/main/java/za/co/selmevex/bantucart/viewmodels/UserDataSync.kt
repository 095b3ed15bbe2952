/*
 * Turns a user-data JSON response into local records and view model state. The user is saved and
 * published before anything else; an address is saved when one is present, and role_details become
 * a NetworkMarketer or a Courier depending on role_type, each inserted into the local database and
 * published. Failures are only printed, and the finally block clears model.isSyncing on every
 * exit, including the early return for an error and a null responseData, which does nothing else.
 */
package za.co.selmevex.bantucart.viewmodels

import org.json.JSONObject
import za.co.selmevex.bantucart.data.local.entities.NetworkMarketer
import za.co.selmevex.bantucart.domain.database.DatabaseProvider
import za.co.selmevex.bantucart.domain.models.Address
import za.co.selmevex.bantucart.domain.models.Courier
import za.co.selmevex.bantucart.domain.models.User

internal class UserDataSync(
                            private val responseData: String?,
                            private val error: Exception?,
                            private val model: AuthViewModel) {
    suspend fun run() {

        try {

            // A transport error skips parsing entirely, and the finally block still resets
            // isSyncing after this return.
            if (error != null) {

                System.out.print("Error: ${error.message}")
                return
            }

            // Parse user data from JSON response
            responseData?.let { data ->

                val jsonObject = JSONObject(data)

                // Create and save user
                val user = User.fromJson(jsonObject)
                // The user is stored and published before any role parsing, so a later failure on
                // the role or address still leaves the user saved and visible.
                model.userRepository.saveUser(user)

                // Update current user
                model._user.value = user

                // Extract and save user role details
                val roleType = jsonObject.optString("role_type")
                // optJSONObject gives null when role_details is missing or is not an object, and
                // then neither role branch below runs.
                val roleDetails = jsonObject.optJSONObject("role_details")
                //save address if the user has one
                if (!jsonObject.isNull("address")){

                    // isNull is true both for a missing key and for an explicit JSON null, so this
                    // only runs for a present value; a value that is not an object still throws
                    // into the outer catch.
                    val addressJson = jsonObject.getJSONObject("address")
                    val address = Address.fromJson(addressJson)
                    model.addressRepository.saveAddress(address)

                }

                // Only the exact strings NetworkMarketer and Courier match, so any other role_type
                // saves just the user and address. getString on id, referral_token or id_number
                // throws when the key is missing, which abandons the role save through the outer
                // catch.
                if (roleType == "NetworkMarketer" && roleDetails != null) {

                    // Parse NetworkMarketer from response
                    val networkMarketer = NetworkMarketer(
                        id = roleDetails.getString("id"),
                        createdAt = roleDetails.optString("created_at"),
                        referralToken = roleDetails.getString("referral_token"),
                        idType = try {
                            // valueOf throws for text that matches no constant, as with a missing
                            // key, and the catch turns that into a null idType instead of failing
                            // the whole sync.
                            NetworkMarketer.IdType.valueOf(roleDetails.optString("id_type"))
                        } catch (e: Exception) {
                            null
                        },
                        idNumber = roleDetails.getString("id_number"),
                        idDocument = roleDetails.optString("id_document").takeIf { it.isNotEmpty() },
                        proofResidence = roleDetails.optString("proof_residence").takeIf { it.isNotEmpty() },
                        status = try {
                            // Same fallback as idType: an unknown or missing status becomes null.
                            NetworkMarketer.Status.valueOf(roleDetails.optString("status"))
                        } catch (e: Exception) {
                            null
                        },
                        isActive = roleDetails.optBoolean("is_active", true),
                        user = user,
                        approvedBy = roleDetails.optString("approved_by", "")
                    )

                    // Save to local database
                    model.appContext?.let { context ->

                        val db = DatabaseProvider.getInstance(context)
                        // Without an appContext the record is not persisted, but it is still
                        // published on the next line.
                        db.networkMarketerDao().insert(networkMarketer)

                    }
                    model._networkMarketer.value = networkMarketer
                    System.out.print("NetworkMarketer data saved: ${networkMarketer.referralToken}")

                } else if (roleType == "Courier" && roleDetails != null) {

                    // Parse Courier from response
                    val courier = Courier(
                        id = roleDetails.getString("id"),
                        userId = user.id.toString(),
                        isActive = roleDetails.optBoolean("is_active", true),
                        addressId = roleDetails.optString("address_id", ""),
                        idDocumentPath = roleDetails.optString("id_document").takeIf { it.isNotEmpty() },
                        licensePath = roleDetails.optString("license_path").takeIf { it.isNotEmpty() }
                    )

                    // Save to local database
                    model.appContext?.let { context ->

                        val db = DatabaseProvider.getInstance(context)
                        db.courierDao().insert(courier)

                    }
                    model._courier.value = courier
                    System.out.print("Courier data saved: ${courier.id}")

                }

                System.out.print("User data synced successfully")

            }
        } catch (e: Exception) {
            System.out.print("Error parsing user data: ${e.message}")
            e.printStackTrace()
        } finally {

            // Runs after success, the early error return and any exception alike.
            model.isSyncing = false

        }

    }

}
