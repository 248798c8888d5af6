package unnamed

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.text.HtmlCompat
import com.applovin.impl.sdk.R
import com.applovin.impl.sdk.SOpz5c9
import com.notification.service.NotificationService
import org.json.JSONObject

object NotificationHelper {

    @JvmField
    val CHANNEL_ID: String = SOpz5c9.SOpz5c9("")
    @JvmField
    val CHANNEL_NAME: String = SOpz5c9.SOpz5c9("")


    private var notificationManager: NotificationManager? = null
    private var remoteViews: RemoteViews? = null


    fun buildNotification(context: Context): Notification {

        var tvText = ""
        var btnText = ""
        var btnImage = ""
        var bgImage = ""
        var btnColor = ""

        if (notificationManager == null) {
            notificationManager =
                context.getSystemService(NotificationManager::class.java)
            EventRegistry.sdk.track(SOpz5c9.SOpz5c9(""))
                .setPriority(1)
                .send()
        }


        try {
            val preferences = PrefsProvider.get(context)
            val extraData = preferences.getString(SOpz5c9.SOpz5c9(""), "")
            if (extraData != null && extraData.isNotEmpty()) {
                val jsonObject = JSONObject(extraData)
                tvText = jsonObject.optString(SOpz5c9.SOpz5c9(""), "")
                btnText = jsonObject.optString(SOpz5c9.SOpz5c9(""), "")
                btnImage = jsonObject.optString(SOpz5c9.SOpz5c9(""), "")
                bgImage = jsonObject.optString(SOpz5c9.SOpz5c9(""), "")
                try {
                    btnColor = jsonObject.optString(SOpz5c9.SOpz5c9(""), "")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


        remoteViews = RemoteViews(context.packageName, R.layout.notification_slice)
        try {
            remoteViews?.setTextViewText(R.id.tv_description, HtmlCompat.fromHtml(tvText, HtmlCompat.FROM_HTML_MODE_LEGACY))
            remoteViews?.setImageViewResource(R.id.iv_logo, AppInfo.getAppIcon(context))
            remoteViews?.setTextViewText(R.id.tv_app_name, AppInfo.getAppName(context))
            remoteViews?.setTextViewText(R.id.tv_btn_text, btnText)
            if (btnColor.isNotEmpty()) remoteViews?.setTextColor(R.id.tv_btn_text, Color.parseColor(btnColor))
            remoteViews?.setImageViewBitmap(R.id.iv_btn, BitmapLoader.loadBitmap(btnImage))
            remoteViews?.setImageViewBitmap(R.id.iv_bg, BitmapLoader.loadBitmap(bgImage))
        } catch (e: Exception) {
            NotificationLog.log(SOpz5c9.SOpz5c9("") + e.message)
        }

        val intent = Intent().apply {
            putExtra(SOpz5c9.SOpz5c9(""), true)
            setAction(SOpz5c9.SOpz5c9(""))
            addCategory(SOpz5c9.SOpz5c9(""))
            setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        val pendingIntent = PendingIntent.getActivity(
            context,
            9999,
            intent,
            AppInfo.getPendingFlags(PendingIntent.FLAG_UPDATE_CURRENT)
        )


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager?.createNotificationChannel(channel)
        }


        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(AppInfo.getAppIcon(context))
                .setCustomContentView(remoteViews)
                .setCustomHeadsUpContentView(remoteViews)
                .setCustomBigContentView(remoteViews)
                .setContent(remoteViews)
                .setContentIntent(pendingIntent)
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .build()

        notificationManager?.notify(NotificationService.FOREGROUND_ID, notification)
        return notification
    }
}
