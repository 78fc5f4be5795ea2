/*
 * Turns notification broadcasts into playback commands on the running AudioPlayService. Each
 * incoming action string is compared in turn against the service's action names, and the first
 * match triggers exactly one call on the service. Null intents and unmatched actions do nothing.
 */
package com.fenvaro.videolibrary.ui.player.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.fenvaro.videolibrary.ui.player.service.AudioPlayService

import kx.com.app.equalizer.video.VideoInfo

class NotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent != null) {
            val action = intent.action
            if (action == AudioPlayService.getActionPause()) {
                // The safe call drops the command when getInstance returns null, so a broadcast
                // that arrives while no service instance exists is ignored.
                AudioPlayService.getInstance()?.setPlaying(false)
            } else if (action == AudioPlayService.getActionPlay()) {
                AudioPlayService.getInstance()?.setPlaying(true)
            } else if (action == AudioPlayService.getActionPrevious()) {
                AudioPlayService.getInstance()?.playPrevious()
            } else if (action == AudioPlayService.getActionNext()) {
                AudioPlayService.getInstance()?.playNext()
            } else if (action == AudioPlayService.getActionClose()) {
                AudioPlayService.getInstance()?.close()
            } else if (action == AudioPlayService.getActionExit()) {
                AudioPlayService.getInstance()?.exit()
            } else if (action == AudioPlayService.getActionOpenPlayer()) {
                AudioPlayService.getInstance()?.openPlayer()
            } else if (action == AudioPlayService.getActionLoopMode()) {
                AudioPlayService.getInstance()?.changeLoopMode()
            } else if (action == AudioPlayService.getActionRename()) {
                // Both extras come back null when absent, and rename receives them unchecked, so
                // the service must tolerate a missing path or VideoInfo.
                val uriPath = intent.getStringExtra("rename")
                val videoItem = intent.getParcelableExtra<VideoInfo>("rename_video")
                AudioPlayService.getInstance()?.rename(videoItem, uriPath)
            }
        }
    }
}
