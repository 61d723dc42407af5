/*
 * Lets a view redraw itself from a newly received SpeedStatusBean.
 */
package com.jalvora.histor.interfaces;

import com.jalvora.histor.bean.SpeedStatusBean;

public interface IBdSpeedState {
    void refreshSpeedView(SpeedStatusBean speedStatusBean);
}
