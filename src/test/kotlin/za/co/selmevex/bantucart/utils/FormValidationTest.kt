/*
 * Tests FormValidation's ID-or-passport rule and the error message it gives for each field name.
 */
package za.co.selmevex.bantucart.utils

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The ID rule that the network marketer registration form and view model rest on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FormValidationTest {

    /**
     * A 13-digit number passes even with spaces around it, and a mix of letters and digits passes
     * as a passport. Twelve digits, letters alone or a space inside the value all fail.
     */
    @Test
    fun idOrPassportAcceptsThirteenDigitIdsAndMixedPassportsOnly() {
        assertTrue(FormValidation.isValidIdOrPassportNumber(" 9001015009087 "))
        assertTrue(FormValidation.isValidIdOrPassportNumber("A1234567"))
        assertFalse(FormValidation.isValidIdOrPassportNumber("123456789012"))
        assertFalse(FormValidation.isValidIdOrPassportNumber("ABCDEFGH"))
        assertFalse(FormValidation.isValidIdOrPassportNumber("A123 4567"))
    }

    /**
     * The field name matches whatever its case, and both a valid value and an unknown field give a
     * null message.
     */
    @Test
    fun errorMessageIsGivenForTheIdFieldAndNoneForAValidValue() {
        assertEquals(
            "Please enter a valid South African ID (13 digits) or passport number",
            FormValidation.getValidationErrorMessage("ID_OR_PASSPORT", "12"),
        )
        assertNull(FormValidation.getValidationErrorMessage("id_or_passport", "9001015009087"))
        assertNull(FormValidation.getValidationErrorMessage("unknown", ""))
    }
}
