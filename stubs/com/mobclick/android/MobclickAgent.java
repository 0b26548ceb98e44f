/*
 * Stand-in for MobclickAgent, an analytics service that no registry serves: it is told when the
 * activity resumes and pauses, and sends nothing.
 */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent
{
    public static void onResume(Context context)
    {
    }

    public static void onPause(Context context)
    {
    }
}
