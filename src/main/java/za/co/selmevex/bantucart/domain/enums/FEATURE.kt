/*
 * Lists the feature areas as named constants, with a lookup from text.
 */
package za.co.selmevex.bantucart.domain.enums

enum class FEATURE {
    CORE,
    ACCOUNTS,
    CONTACT,
    LEAD,
    TEAM,
    PLANNER,
    CASE,
    TASK,
    OPPORTUNITY,
    INVOICE,
    PAYROLL,
    SALES,
    EVENT,
    LEARNING_PORTAL,
    MAIL,
    REPORT,
    PAYMENT,
    RESOURCES,
    EDUCATION,
    SETTINGS_MANAGER;
    companion object {
        fun fromString(value: String): FEATURE? {
            // Matches names regardless of case, so "sales" gives SALES; unmatched text gives null.
            return values().find { it.name.equals(value.uppercase(), ignoreCase = true) }
        }
    }
}
