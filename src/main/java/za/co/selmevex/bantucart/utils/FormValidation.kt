/*
 * Stateless checks on form input strings, each returning true when the value passes. Several
 * checks strip every non-digit and then test only the digit count, so spaces, dashes or letters in
 * those fields never cause a failure on their own. The regex checks must match the whole string,
 * and each regex is compiled on every call. getValidationErrorMessage routes a lower-cased field
 * key to one check and returns its message on failure, or null when the value passes or the key is
 * unknown.
 */
package za.co.selmevex.bantucart.utils

object FormValidation {

    fun isValidEmail(email: String): Boolean {
        val emailRegex = "^[A-Za-z0-9+_.-]+@([A-Za-z0-9.-]+\\.[A-Za-z]{2,})\$".toRegex()
        return emailRegex.matches(email)
    }

    fun isValidPhoneNumber(phone: String): Boolean {
        // For example, "+27 82 123 4567" becomes "27821234567", which is 11 digits and passes.
        val cleanedNumber = phone.replace("[^0-9]".toRegex(), "")
        return cleanedNumber.length in 10..11
    }

    fun isValidPostalCode(postalCode: String): Boolean {
        // "12 34" reduces to "1234" and passes, while an empty string reduces to zero digits and
        // fails.
        val cleanedPostalCode = postalCode.replace("[^0-9]".toRegex(), "")
        return cleanedPostalCode.length == 4 // SA postal codes are 4 digits
    }

    fun isValidIdOrPassportNumber(value: String): Boolean {
        // Trimming first means surrounding spaces never cause a failure.
        val input = value.trim()

        // South African ID: exactly 13 digits
        val saIdRegex = "^\\d{13}$".toRegex()

        // Passport: 6–12 alphanumeric characters (must include at least one letter and one number)
        val passportRegex = "^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z0-9]{6,12}$".toRegex()

        // A 12-digit string fails both patterns, because the passport lookaheads require at least
        // one letter.
        return saIdRegex.matches(input) || passportRegex.matches(input)
    }

    fun isValidAccountNumber(accountNumber: String): Boolean {
        val cleanedNumber = accountNumber.replace("[^0-9]".toRegex(), "")
        // "1234-5678" keeps 8 digits and passes.
        return cleanedNumber.length in 8..20
    }

    fun isValidBranchCode(branchCode: String): Boolean {
        val cleanedCode = branchCode.replace("[^0-9]".toRegex(), "")
        return cleanedCode.length == 6 // SA branch codes are 6 digits
    }

    fun isValidTaxId(taxId: String): Boolean {
        val cleanedId = taxId.replace("[^0-9]".toRegex(), "")
        return cleanedId.length in 9..10
    }

    /**
     * Only the exact empty string skips the check; whitespace is not trimmed and fails the regex.
     */
    fun isValidUrl(url: String): Boolean {
        if (url.isEmpty()) return true // Optional field
        val urlRegex = "^https?://[\\w\\-]+(\\.[\\w\\-]+)+([\\w\\-\\.,@?^=%&:/~\\+#]*[\\w\\-\\@?^=%&/~\\+#])?$".toRegex()
        return url.matches(urlRegex)
    }

    fun isValidUsername(username: String): Boolean {
        // There is no trim, so a leading space fails.
        val usernameRegex = "^[a-zA-Z0-9_]{3,30}$".toRegex()
        return username.matches(usernameRegex)
    }

    fun isValidName(name: String): Boolean {
        val nameRegex = "^[a-zA-Z\\s]{2,50}$".toRegex()
        // The length is counted after trimming, and only ASCII letters pass, so accented names
        // fail.
        return name.trim().matches(nameRegex)
    }

    /**
     * isDigit and isLetter are Unicode-aware, so non-ASCII letters and digits also count.
     */
    fun isValidPassword(password: String): Boolean {
        // At least 8 characters, one letter and one number
        return password.length >= 8 &&
                password.any { it.isDigit() } &&
                password.any { it.isLetter() }
    }

    fun isValidBio(bio: String): Boolean {
        // An empty bio passes, and exactly 500 characters is accepted.
        return bio.length <= 500
    }

    fun isValidMarketingExperience(experience: String): Boolean {
        // Both bounds are inclusive and there is no trim, so whitespace counts toward the minimum.
        return experience.length in 10..1000
    }

    fun isValidTargetAudience(audience: String): Boolean {
        return audience.length in 10..500
    }

    fun isValidMarketingStrategy(strategy: String): Boolean {
        return strategy.length in 20..1000
    }

    fun getValidationErrorMessage(field: String, value: String): String? {
        // "postalCode" lower-cases to "postalcode" and matches, but "postal_code" does not and
        // yields null.
        return when (field.lowercase()) {
            "email" -> if (!isValidEmail(value)) "Please enter a valid email address" else null
            "phone" -> if (!isValidPhoneNumber(value)) "Please enter a valid phone number" else null
            "postalcode" -> if (!isValidPostalCode(value)) "Please enter a valid 4-digit postal code" else null
            "idnumber", "passport", "id_or_passport" -> if (!isValidIdOrPassportNumber(value)) "Please enter a valid South African ID (13 digits) or passport number" else null
            "accountnumber" -> if (!isValidAccountNumber(value)) "Please enter a valid account number" else null
            "branchcode" -> if (!isValidBranchCode(value)) "Please enter a valid 6-digit branch code" else null
            "taxid" -> if (!isValidTaxId(value)) "Please enter a valid tax ID" else null
            "url" -> if (!isValidUrl(value)) "Please enter a valid URL" else null
            "username" -> if (!isValidUsername(value)) "Username must be 3-30 characters and contain only letters, numbers, and underscores" else null
            "name" -> if (!isValidName(value)) "Name must be 2-50 characters and contain only letters and spaces" else null
            "password" -> if (!isValidPassword(value)) "Password must be at least 8 characters with letters and numbers" else null
            "bio" -> if (!isValidBio(value)) "Bio must be less than 500 characters" else null
            "marketingexperience" -> if (!isValidMarketingExperience(value)) "Please provide at least 10 characters of marketing experience" else null
            "targetaudience" -> if (!isValidTargetAudience(value)) "Please provide 10-500 characters describing your target audience" else null
            "marketingstrategy" -> if (!isValidMarketingStrategy(value)) "Please provide 20-1000 characters describing your marketing strategy" else null
            else -> null
        }
    }
}
