/*
 * Small Compose components that give screens one look. Every colour comes from GarneraColors, and
 * the buttons, input and banner share one 12dp rounded shape, so corners line up across a form.
 * Disabled filled buttons fall back to the card colour with textDisabled text. Each component
 * chains its own sizing and styling after the caller's modifier, so outer spacing from the caller
 * applies first.
 */
package app.garnera.ui.designsystem

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage

/**
 * Shared by the buttons, the text field and the error banner's clip and border.
 */
private val ButtonShape = RoundedCornerShape(12.dp)

/** Primary action. While [isLoading] a spinner replaces the text and clicks are off. */
@Composable
fun GarneraButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isLoading: Boolean = false,
) {
    // While loading, the button takes its disabled look with the card background. The spinner
    // keeps textPrimary because its colour is set directly.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled && !isLoading,
        shape = ButtonShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = GarneraColors.primary,
            contentColor = GarneraColors.textPrimary,
            disabledContainerColor = GarneraColors.card,
            disabledContentColor = GarneraColors.textDisabled,
        ),
    ) {
        if (isLoading) {
            // Sized to 18dp so it fits in the content area in place of the text.
            CircularProgressIndicator(Modifier.size(18.dp), color = GarneraColors.textPrimary, strokeWidth = 2.dp)
        } else {
            Text(text, fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * Outlined variant: transparent fill with a 1dp inputBorder outline, and no loading state.
 */
@Composable
fun GarneraSecondaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = ButtonShape,
        border = BorderStroke(1.dp, GarneraColors.inputBorder),
        colors = ButtonDefaults.outlinedButtonColors(
            contentColor = GarneraColors.textPrimary,
            disabledContentColor = GarneraColors.textDisabled,
        ),
    ) { Text(text) }
}

/**
 * Same as the primary button but filled with the error colour; it has no loading state either.
 */
@Composable
fun GarneraDangerButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = ButtonShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = GarneraColors.error,
            contentColor = GarneraColors.textPrimary,
            disabledContainerColor = GarneraColors.card,
            disabledContentColor = GarneraColors.textDisabled,
        ),
    ) { Text(text, fontWeight = FontWeight.SemiBold) }
}

/** Text field; [error] is shown under the field, [hasError] colours it. */
@Composable
fun GarneraInput(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    placeholder: String? = null,
    error: String? = null,
    hasError: Boolean = error != null,
    supportingText: String? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    trailingIcon: (@Composable () -> Unit)? = null,
    singleLine: Boolean = true,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
) {
    // error wins the slot under the field over supportingText. With error="Email invalide" and
    // supportingText="Optionnel", only the error shows; with neither, no supporting slot is drawn.
    // hasError defaults to error != null, but it can be set true without text to colour the field
    // red with nothing below.
    val below = error ?: supportingText
    // fillMaxWidth is added after the caller's modifier, so the field always spans its parent.
    // Error state changes only the border, container and text colours listed below; the rest stay
    // at Material's defaults.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        label = label?.let { { Text(it) } },
        placeholder = placeholder?.let { { Text(it) } },
        supportingText = below?.let { { Text(it) } },
        isError = hasError,
        keyboardOptions = keyboardOptions,
        visualTransformation = visualTransformation,
        trailingIcon = trailingIcon,
        singleLine = singleLine,
        maxLines = maxLines,
        shape = ButtonShape,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = GarneraColors.textPrimary,
            unfocusedTextColor = GarneraColors.textPrimary,
            focusedContainerColor = GarneraColors.inputBg,
            unfocusedContainerColor = GarneraColors.inputBg,
            focusedBorderColor = GarneraColors.borderFocus,
            unfocusedBorderColor = GarneraColors.inputBorder,
            focusedLabelColor = GarneraColors.borderFocus,
            unfocusedLabelColor = GarneraColors.textSecondary,
            unfocusedPlaceholderColor = GarneraColors.textDisabled,
            focusedPlaceholderColor = GarneraColors.textDisabled,
            unfocusedSupportingTextColor = GarneraColors.textSecondary,
            focusedSupportingTextColor = GarneraColors.textSecondary,
            errorBorderColor = GarneraColors.error,
            errorContainerColor = GarneraColors.inputBg,
            errorTextColor = GarneraColors.textPrimary,
        ),
    )
}

/** Error message with optional "Reessayer" and close actions. */
@Composable
fun GarneraErrorBanner(
    message: String,
    onRetry: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    onDismiss: (() -> Unit)? = null,
) {
    // Tinted with the error colour at 15% alpha and a solid error border. clip comes before
    // background so the tint follows the rounded corners.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(ButtonShape)
            .background(GarneraColors.error.copy(alpha = 0.15f))
            .border(1.dp, GarneraColors.error, ButtonShape)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the message all the width the action buttons leave, so long text wraps
        // instead of pushing them off.
        Text(message, color = GarneraColors.error, fontSize = 14.sp, modifier = Modifier.weight(1f))
        // Each action appears only when its callback is given; with neither, the banner is text
        // only.
        if (onRetry != null) {
            TextButton(onClick = onRetry) { Text("Reessayer", color = GarneraColors.textPrimary) }
        }
        if (onDismiss != null) {
            IconButton(onClick = onDismiss) { Icon(Icons.Default.Close, "Fermer", tint = GarneraColors.textSecondary) }
        }
    }
}

@Composable
fun GarneraEmptyState(
    title: String,
    subtitle: String? = null,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
) {
    Column(
        modifier = modifier.fillMaxWidth().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The icon is decorative, with a null description, because the title carries the message.
        if (icon != null) Icon(icon, null, tint = GarneraColors.textDisabled, modifier = Modifier.size(48.dp))
        Text(title, color = GarneraColors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
        if (subtitle != null) Text(subtitle, color = GarneraColors.textSecondary, fontSize = 14.sp, textAlign = TextAlign.Center)
    }
}

/** Selectable chip. */
@Composable
fun GarneraTag(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The chip is a clickable Text. Clip comes before background and clickable, so both the fill
    // and the ripple stay inside the 20dp shape, and the padding added last lies inside the tap
    // area. Selected chips fill with primary and use it for the border too; unselected ones use
    // surface with inputBorder.
    Text(
        text = text,
        color = if (selected) GarneraColors.textPrimary else GarneraColors.textSecondary,
        fontSize = 13.sp,
        modifier = modifier
            .clip(RoundedCornerShape(20.dp))
            .background(if (selected) GarneraColors.primary else GarneraColors.surface)
            .border(1.dp, if (selected) GarneraColors.primary else GarneraColors.inputBorder, RoundedCornerShape(20.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
    )
}

/** Round avatar: the photo when [avatarUrl] is set, over the pseudo's initial. */
@Composable
fun GarneraAvatar(
    pseudo: String,
    avatarUrl: String? = null,
    size: Dp = 40.dp,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier.size(size).clip(CircleShape).background(GarneraColors.primary),
        contentAlignment = Alignment.Center,
    ) {
        // The initial comes from the pseudo with leading '@' removed: "@neo" gives "N", and "@" or
        // "" gives "?". Font size is 40% of the avatar size, so 40dp gives 16sp.
        Text(
            pseudo.trimStart('@').take(1).uppercase().ifEmpty { "?" },
            color = GarneraColors.textPrimary,
            fontSize = (size.value * 0.4f).sp,
            fontWeight = FontWeight.Bold,
        )
        // Drawn after the letter, so once loaded the cropped image covers it inside the circle.
        // The pseudo serves as its description.
        if (avatarUrl != null) {
            AsyncImage(
                model = avatarUrl,
                contentDescription = pseudo,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Crop,
            )
        }
    }
}

/** Loading placeholder; the width comes from [modifier]. */
@Composable
fun SkeletonBox(modifier: Modifier = Modifier, height: Dp = 16.dp) {
    // Filled with the card colour at 60% alpha, with 8dp corners.
    Box(modifier.height(height).clip(RoundedCornerShape(8.dp)).background(GarneraColors.card.copy(alpha = 0.6f)))
}

@Composable
fun SkeletonList(count: Int, modifier: Modifier = Modifier) {
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // One full-width 72dp box per count, 12dp apart. count=3 gives 3×72 + 2×12 = 240dp, and
        // count=0 draws an empty column.
        repeat(count) { SkeletonBox(Modifier.fillMaxWidth(), height = 72.dp) }
    }
}
