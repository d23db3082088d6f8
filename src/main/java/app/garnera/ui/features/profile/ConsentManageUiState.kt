package app.garnera.ui.features.profile

/**
 * Ids are significant: the view model syncs id 5 with the local analytics opt-in, keeps the other
 * choices in prefs by id, and maps ids 2, 4 and 5 to their own backend labels, while others share
 * one.
 */
data class ConsentManageUiState(
    val consents: List<ConsentManageItem> = listOf(
        ConsentManageItem(1, "CGU",                       "Conditions generales d'utilisation"),
        ConsentManageItem(2, "Donnees sensibles Art. 9",  "Traitement des donnees sensibles kink",  isSensitive = true),
        ConsentManageItem(3, "Politique de confidentialite","Politique de confidentialite"),
        ConsentManageItem(4, "Notifications",             "Notifications et rappels"),
        ConsentManageItem(5, "Statistiques anonymisees",  "Amelioration du service", enabled = false),
    ),
    /**
     * Id du consent en cours de persistance (RGPD/consentements) pour afficher un indicateur de
     * chargement sur le toggle — null si rien n'est en cours d'enregistrement.
     */
    val savingId: Int? = null,
    /** Message d'erreur affiché si la synchronisation avec le backend échoue. */
    val error: String? = null
)
