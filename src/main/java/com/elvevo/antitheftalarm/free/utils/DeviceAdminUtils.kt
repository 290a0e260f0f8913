package com.elvevo.antitheftalarm.free.utils

import android.app.Activity
import android.app.admin.DeviceAdminReceiver
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent

/** The app's device admin, declared in the manifest with its policy in res/xml/device_admin.xml. */
class AdminReceiver : DeviceAdminReceiver()

object DeviceAdminUtils {
    private fun adminComponent(context: Context) = ComponentName(context, AdminReceiver::class.java)

    fun isDeviceAdminEnable(context: Context) =
            (context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager).isAdminActive(adminComponent(context))

    fun askDeviceAdminEnable(activity: Activity) {
        activity.startActivityForResult(Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                .putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent(activity)), 3)
    }
}
