package rs.welveza.malina

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

/**
 * Holds composable lambdas as single shared instances.
 */
public object ComposableSingletons {
    // Navigation destination content; only reads the documentId argument.
    public val documentIdDestination: @Composable ((AnimatedContentScope.(NavBackStackEntry) -> Unit)) =
        @Composable { backStackEntry ->
            backStackEntry.arguments?.getString("documentId")
        }
}
