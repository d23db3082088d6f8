package app.garnera.shared.repository

/**
 * Repository du fil d'activité provider.
 */
class ActivityFeedRepository {

    suspend fun recent(limit: Int = 5): List<ActivityItem> =
        // Aucune source de données pour l'instant : la liste est toujours vide.
        emptyList()
}
