/*
 * Declares a serializable singleton with no properties, so one shared instance stands for a value
 * without fields.
 */
package app.garnera.shared.repository

import kotlinx.serialization.Serializable

@Serializable
data object EmptyBody
