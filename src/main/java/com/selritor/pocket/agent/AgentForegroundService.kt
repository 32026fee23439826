/*
 * Keeps the process in the foreground while an agent run works, with one ongoing notification on
 * its own channel that shows the latest step. startOrUpdate starts the service or, when it already
 * runs, replaces the notification text; stop ends it.
 */
package com.selritor.pocket.agent

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.selritor.pocket.R

class AgentForegroundService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val text = intent?.getStringExtra(EXTRA_TEXT) ?: "Agent running"
        getSystemService(NotificationManager::class.java)?.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Agent runs", NotificationManager.IMPORTANCE_LOW),
        )
        val notification = Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("Lemnisc agent")
            .setContentText(text)
            .setOngoing(true)
            .build()
        startForeground(NOTIFICATION_ID, notification)
        return START_NOT_STICKY
    }

    companion object {
        private const val CHANNEL_ID = "lemnisc_agent"
        private const val NOTIFICATION_ID = 7
        private const val EXTRA_TEXT = "text"

        fun startOrUpdate(context: Context, text: String) {
            context.startForegroundService(Intent(context, AgentForegroundService::class.java).putExtra(EXTRA_TEXT, text))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, AgentForegroundService::class.java))
        }
    }
}
