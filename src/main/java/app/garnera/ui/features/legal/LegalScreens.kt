package app.garnera.ui.features.legal

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import app.garnera.ui.designsystem.GarneraColors
import app.garnera.ui.features.account.AccountScaffold

@Composable
fun MentionsLegalesScreen(onBack: () -> Unit) = LegalPage(
    "Mentions legales",
    onBack,
    "Garnera est une application en version alpha, diffusee sur invitation a un cercle familial restreint.",
    "Aucun paiement n'est demande ni encaisse pendant l'alpha.",
    "Les donnees sont traitees par le serveur de l'application configure lors de l'installation.",
    "Pour toute question, utilise les parametres de l'application (export ou suppression de tes donnees).",
)

@Composable
fun CguScreen(onBack: () -> Unit) = LegalPage(
    "Conditions generales d'utilisation",
    onBack,
    "L'application est reservee aux personnes majeures (18 ans et plus) ayant recu un code d'invitation.",
    "Chaque session repose sur un consentement explicite, ecrit et revocable a tout moment, y compris pendant la session.",
    "Tu t'engages a respecter les limites et le safe word convenus, et a ne publier aucun contenu illicite.",
    "Tout abus peut etre signale depuis l'application ; un compte peut etre suspendu en cas de manquement.",
    "Tu peux supprimer ton compte a tout moment depuis les parametres.",
)

@Composable
fun PrivacyPolicyScreen(onBack: () -> Unit) = LegalPage(
    "Politique de confidentialite",
    onBack,
    "Nous traitons les donnees necessaires au service : compte, profil, reservations, consentements, messages et alertes SOS.",
    "Certaines donnees revelent des pratiques intimes (donnees sensibles, art. 9 RGPD) : elles ne sont traitees qu'avec ton consentement explicite.",
    "La position et l'audio ne sont captes qu'au declenchement d'une alerte SOS. Les statistiques anonymisees sont desactivees par defaut.",
    "Tu peux consulter et retirer tes consentements, exporter tes donnees (art. 15) et supprimer ton compte depuis les parametres.",
)

/** Page de texte simple avec retour. */
@Composable
private fun LegalPage(title: String, onBack: () -> Unit, vararg paragraphs: String) = AccountScaffold(title, onBack) {
    paragraphs.forEach { Text(it, color = GarneraColors.textSecondary, fontSize = 14.sp) }
}
