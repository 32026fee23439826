/*
 * Builds the app's whole Compose interface: a root that collects the view model's UI state, a top
 * bar of tab labels, a banner that can be dismissed, and the screen for the active tab. State
 * flows one way. The root reads `uiState` and passes it down, and every user action goes back up
 * as a view model method reference or lambda. A document picker hands its chosen URI to the
 * model's import, and a notification permission request runs when the root first composes.
 * Selecting a tab only changes the model's active tab, and the next emitted state swaps in the
 * matching screen.
 */
package com.selritor.pocket

import android.Manifest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selritor.pocket.ui.AgentScreen
import com.selritor.pocket.ui.ChatScreen
import com.selritor.pocket.ui.ModelsScreen
import com.selritor.pocket.ui.PocketTab
import com.selritor.pocket.ui.PocketUiState
import com.selritor.pocket.ui.PocketViewModel
import com.selritor.pocket.ui.SettingsScreen
import com.selritor.pocket.ui.theme.AllureFonts
import com.selritor.pocket.ui.theme.AllurePalette
import com.selritor.pocket.ui.theme.LemniscAllureTheme

/** The launcher activity: it hosts the Compose root inside the Allure theme. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { LemniscAllureTheme { LemniscPocketRoot() } }
    }
}

@Composable
private fun LemniscPocketRoot(model: PocketViewModel = viewModel()) {
    // `collectAsState` recomposes the whole tree below on every new state emission, so each screen
    // always draws from one consistent snapshot.
    val state by model.uiState.collectAsState()
    // If the picker is cancelled, the URI is null and nothing is imported.
    val importLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument(),
    ) { uri: Uri? ->
        uri?.let { model.importLocalUri(it) }
    }
    // The result is ignored, so a refused permission changes nothing in this UI.
    val notificationLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { }
    // Ask for the notification permission once, on Android 13 and later.
    LaunchedEffect(Unit) {
        // The key is a constant, so the request fires again only if the root leaves composition
        // and comes back. The version check matters because `POST_NOTIFICATIONS` is a runtime
        // permission only from API 33.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AllurePalette.Obsidian)
            .safeDrawingPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        AllureTopBar(state.activeTab, model::selectTab)
        HorizontalDivider(thickness = 1.dp, color = AllurePalette.Rule)
        // Placed above the tab content, the banner stays visible on every tab and takes no space
        // when it has nothing to show.
        BannerStrip(state = state, onDismiss = model::dismissBanner)
        when (state.activeTab) {
            // In `onQuickLoadFirstInstalled`, an empty installed list makes `firstOrNull` return null, so the
            // elvis branch sends the user to the models tab instead of loading anything.
            PocketTab.CHAT -> ChatScreen(
                state = state,
                onSend = model::sendUserMessage,
                onStop = model::stopGeneration,
                onClear = model::clearChat,
                onGoModels = { model.selectTab(PocketTab.MODELS) },
                onGoAgent = { model.selectTab(PocketTab.AGENT) },
                onQuickLoadFirstInstalled = {
                    state.installedModels.firstOrNull()?.let(model::loadModel)
                        ?: model.selectTab(PocketTab.MODELS)
                },
                modifier = Modifier.weight(1f),
            )

            // Start and resume both go through `startAgentRun`, and only the boolean flag tells
            // them apart.
            PocketTab.AGENT -> AgentScreen(
                state = state,
                onUpdateGoal = model::updateAgentGoal,
                onUpdateWorkspaceSlug = model::updateWorkspaceSlug,
                onSelectStepBudget = model::selectAgentStepBudget,
                onStartAgent = { model.startAgentRun(false) },
                onPauseAgent = model::pauseAgentRun,
                onResumeAgent = { model.startAgentRun(true) },
                onClearWorkspace = model::clearAgentWorkspace,
                onInspectFile = model::inspectWorkspaceFile,
                onCloseFileInspector = model::closeWorkspaceInspector,
                onShareFile = model::shareWorkspaceFile,
                onGoModels = { model.selectTab(PocketTab.MODELS) },
                modifier = Modifier.weight(1f),
            )

            PocketTab.MODELS -> ModelsScreen(
                state = state,
                onDownload = model::startDownload,
                onCancelDownload = model::cancelDownload,
                onLoad = model::loadModel,
                onUnload = model::unloadModel,
                onDelete = model::deleteModel,
                onImportLocal = { importLauncher.launch(arrayOf("*/*")) },
                modifier = Modifier.weight(1f),
            )

            // Each screen's `weight(1f)` gives it all the column height left below the bar,
            // divider and banner.
            PocketTab.SETTINGS -> SettingsScreen(
                state = state,
                onConfigChange = model::updateConfig,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * The wordmark also returns to chat. The SETTINGS tab is shown under the label RUNTIME.
 */
@Composable
private fun AllureTopBar(
    tab: PocketTab,
    onTabSelected: (PocketTab) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            "LEMNISC",
            color = AllurePalette.SilkIvory,
            fontFamily = AllureFonts.PlayfairDisplay,
            fontSize = 21.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 2.8.sp,
            modifier = Modifier.clickable { onTabSelected(PocketTab.CHAT) },
        )
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
            NavItem("CHAT", tab == PocketTab.CHAT) { onTabSelected(PocketTab.CHAT) }
            NavItem("AGENT", tab == PocketTab.AGENT) { onTabSelected(PocketTab.AGENT) }
            NavItem("MODELS", tab == PocketTab.MODELS) { onTabSelected(PocketTab.MODELS) }
            NavItem("RUNTIME", tab == PocketTab.SETTINGS) { onTabSelected(PocketTab.SETTINGS) }
        }
    }
}

/**
 * The active tab is drawn in crimson and the others in ash silver. Because the padding comes after
 * `clickable`, it falls inside the tap area and enlarges the touch target.
 */
@Composable
private fun NavItem(
    label: String,
    active: Boolean,
    onClick: () -> Unit,
) {
    Text(
        label,
        style = MaterialTheme.typography.labelMedium,
        color = if (active) AllurePalette.Crimson else AllurePalette.AshSilver,
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(vertical = 4.dp),
    )
}

@Composable
private fun BannerStrip(
    state: PocketUiState,
    onDismiss: () -> Unit,
) {
    // An error wins over a status note, and when both are null the function returns before
    // emitting anything. For example, with `errorText = "x"` and `statusText = "y"`, it shows
    // "x" on crimson.
    val message = state.errorText ?: state.statusText ?: return
    val isError = state.errorText != null
    Column(modifier = Modifier.fillMaxWidth()) {
        // The whole row is clickable, so tapping anywhere on it, not just the DISMISS label, calls
        // `onDismiss`.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(if (isError) AllurePalette.Crimson else AllurePalette.SmokedPlum)
                .clickable(onClick = onDismiss)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Giving the message `weight(1f)` lets long text wrap while the DISMISS label stays
            // pinned to the right edge.
            Text(
                message,
                style = MaterialTheme.typography.labelSmall,
                color = if (isError) AllurePalette.OnCrimson else AllurePalette.Champagne,
                modifier = Modifier.weight(1f),
            )
            // Padding of 4 dp on every side makes this spacer 8 dp wide between the message and
            // the label.
            Spacer(Modifier.padding(4.dp))
            Text(
                "DISMISS",
                style = MaterialTheme.typography.labelSmall,
                color = if (isError) AllurePalette.OnCrimson else AllurePalette.Porcelain,
            )
        }
        // This rule separates the banner from the screen below, and it disappears together with
        // the banner.
        HorizontalDivider(thickness = 1.dp, color = AllurePalette.Rule)
    }
}
