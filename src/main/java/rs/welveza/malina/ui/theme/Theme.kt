/*
 * Wraps content in MaterialTheme with its default colors, typography and shapes.
 */
package rs.welveza.malina.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun MalinaTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
