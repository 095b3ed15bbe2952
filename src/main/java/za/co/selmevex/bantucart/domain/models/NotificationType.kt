/*
 * Lists the kinds of notification the app distinguishes, covering orders, deliveries, payments,
 * approvals, commissions, payouts, promotions and general alerts.
 */
package za.co.selmevex.bantucart.domain.models

enum class NotificationType {
    ORDER_UPDATE,
    DELIVERY_UPDATE,
    PAYMENT_SUCCESS,
    PAYMENT_FAILED,
    SHOP_APPROVED,
    SHOP_REJECTED,
    COURIER_ASSIGNED,
    NETWORK_MARKETER_APPROVED,
    NETWORK_MARKETER_REJECTED,
    REFERRAL_COMMISSION,
    PAYOUT_COMPLETED,
    PROMOTIONAL,
    GENERAL,
    ALERT
}
