/*
 * Wraps the update dialog body in a white card with 12dp rounded corners and 8dp shadow elevation;
 * an instance is itself a composable lambda, so it can be passed wherever a @Composable () -> Unit
 * is expected.
 */
package com.pellero

import android.content.Context
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.pellero.viewmodel.AppConfig
import kotlinx.coroutines.Job

class UpdateSurfaceContent(
    private val appConfig: State<AppConfig>,
    private val context: Context,
    private val showToast: (String) -> Unit,
    private val downloadState: MutableState<String>,
    private val downloadProgress: MutableState<Float>,
    private val downloadSpeed: MutableState<String>,
    private val downloadJob: MutableState<Job?>,
    private val showUpdateDialog: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Surface(
            shape = RoundedCornerShape(12.dp),
            color = Color.White,
            shadowElevation = 8.dp
        ) {
            // Built anew on each recomposition and called at once by the trailing (); the same
            // MutableState references go in, so changes the inner content writes to them reach
            // whoever created this wrapper.
            UpdateDialogContent(
                appConfig = appConfig,
                context = context,
                showToast = showToast,
                downloadState = downloadState,
                downloadProgress = downloadProgress,
                downloadSpeed = downloadSpeed,
                downloadJob = downloadJob,
                showUpdateDialog = showUpdateDialog
            )()
        }
    }
}
