package com.valvito.canshowing.uilib.utils

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.appcompat.app.AlertDialog
import com.valvito.canshowing.uilib.R
import java.io.Serializable

class ActivityUtils {

    companion object {

        /**
         * Go to the other activity.
         * @param context the activity should be executed.
         * @param packageName the package which the run target activity.
         * @param activityName the name of the run target activity.
         */
        fun goTarget(context: Context, packageName: String, activityName: String) {
            goTarget(context, packageName, activityName, null)
        }

        /**
         * Go to the other activity.
         * @param context the activity should be executed.
         * @param packageName the package which the run target activity.
         * @param activityName the name of the run target activity.
         * @param data the data send to the next activity.
         */
        private fun goTarget(
            context: Context,
            packageName: String,
            activityName: String,
            data: Serializable?
        ) {
            val intent = Intent()
            intent.component = ComponentName(packageName, activityName)
            intent.putExtra("data", data)
            context.startActivity(intent)
        }

        /**
         * Only one loading dialog is tracked at a time; opening a new one dismisses and drops the
         * previous one first.
         */
        var curDialog: AlertDialog? = null

        /**
         * Open the loading dialog
         * @param context current activity context.
         */
        fun showLoadingDialog(context: Context) {
            (context as Activity).runOnUiThread {
                try {
                    if (curDialog != null) {
                        if (curDialog!!.isShowing)
                            curDialog!!.dismiss()
                        curDialog = null
                    }
                    // Built without dim or background and non-cancelable, so the user cannot
                    // dismiss it while a request runs.
                    curDialog = AlertDialog.Builder(context, R.style.Translucent_NoTitle).create()
                    curDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    curDialog!!.window?.setDimAmount(0f)
                    curDialog!!.setCancelable(false)
                    curDialog!!.setContentView(R.layout.ui_loading_view)
                    curDialog!!.setCanceledOnTouchOutside(false)
                    curDialog!!.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Close the loading dialog.
         * @param context current activity context.
         */
        fun closeLoadingDialog(context: Context) {
            (context as Activity).runOnUiThread {
                try {
                    if (curDialog != null) {
                        if (curDialog!!.isShowing)
                            curDialog!!.dismiss()
                        curDialog = null
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


}
