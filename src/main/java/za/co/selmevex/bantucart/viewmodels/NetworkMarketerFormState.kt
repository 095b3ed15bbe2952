package za.co.selmevex.bantucart.viewmodels

import za.co.selmevex.bantucart.data.local.entities.NetworkMarketer

/**
 * Form state for NetworkMarketer onboarding
 */
data class NetworkMarketerFormState(
    val idType: NetworkMarketer.IdType? = null,
    val idNumber: String = "",
    val idDocumentUri: String? = null,
    val proofResidenceUri: String? = null,
    val isSubmitting: Boolean = false,
    val errorMessage: String? = null,
    val successMessage: String? = null
)
