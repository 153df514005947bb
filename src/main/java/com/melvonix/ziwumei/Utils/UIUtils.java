/*
 * Shows and hides one shared, non-cancelable spinner dialog and shows long toasts. Each call is
 * posted to the given activity's UI thread, so callers may be on any thread. Only HideWaitDialog
 * closes the static dialog that show and hide share.
 */
package com.melvonix.ziwumei.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

public class UIUtils {
    /**
     * At most one dialog exists at a time, and a repeated show for the same activity reuses it.
     */
    public static ProgressDialog m_pDialog;
    public static void ShowWaitDialog(final Activity act)
    {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dialog built for another activity, perhaps destroyed by now, is not reused.
                if(m_pDialog==null || m_pDialog.getOwnerActivity()!=act)
                {
                    m_pDialog=new ProgressDialog(act);
                    m_pDialog.setOwnerActivity(act);
                    m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    m_pDialog.setMessage("请稍等。。。");
                    m_pDialog.setIndeterminate(false);
                    m_pDialog.setCancelable(false);
                }
                m_pDialog.show();
            }
        });
    }
    public static void HideWaitDialog(final Activity act)
    {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The one shared dialog is closed whichever activity is passed, and a hide with no
                // dialog does nothing.
                if(null!=m_pDialog)
                {
                    // Dismissed and dropped, so it holds the activity no longer.
                    m_pDialog.dismiss();
                    m_pDialog=null;
                }
            }
        });
    }
    public static void ShowToast(final Activity act,final String msg)
    {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(act, msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
