// Stand-in for the SlidingMenu library's SlidingActivity (com.jeremyfeinstein.slidingmenu.lib.app), not served
// here. A FragmentActivity whose window holds a SlidingMenu: setContentView fills its content (above)
// view, setBehindContentView its menu (behind) view; Back closes an open menu.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;

    private SlidingMenu menu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
            super.setContentView(slidingMenu, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return slidingMenu;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(LayoutInflater.from(this).inflate(layoutResID, menu(), false));
    }

    @Override
    public void setContentView(View view) {
        menu().setContent(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        menu().setContent(view);
    }

    /**
     * Setting the menu is optional here, whereas the library throws in onPostCreate when either
     * the content or the behind view was never set.
     */
    public void setBehindContentView(int layoutResID) {
        menu().setMenu(LayoutInflater.from(this).inflate(layoutResID, menu(), false));
    }

    public SlidingMenu getSlidingMenu() {
        return menu();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu != null && slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
