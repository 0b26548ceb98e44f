/*
 * Stand-in for AndroidExt, the maker's own menu and ad library, which can't be had here and is not
 * rebuilt: it shows a plain placeholder bar with a word where the real menu and ad bar would be.
 */
package com.syleno.tools.general.android.development;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AndroidExt
{
    private Activity m_activity;
    private TextView m_bar;

    public AndroidExt(Activity activity)
    {
        m_activity = activity;
    }

    public void addMenueAdLayoutBtn(int gravity)
    {
        m_bar = new TextView(m_activity);
        m_bar.setText("Menu");
        m_bar.setTextColor(Color.WHITE);
        m_bar.setBackgroundColor(Color.DKGRAY);
        m_activity.addContentView(m_bar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
    }

    public void destroyMenueAdLayoutBtn()
    {
        // setContentView drops the bar once a round starts; then there is nothing to remove.
        ViewGroup parent = (ViewGroup)m_bar.getParent();
        if (parent != null) {
            parent.removeView(m_bar);
        }
    }
}
