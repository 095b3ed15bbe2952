/*
 * Carries a referral link and an optional QR code image URL.
 */
package za.co.selmevex.bantucart.viewmodels

data class ReferralDetails(val link: String, val qrCodeUrl: String? = null)
