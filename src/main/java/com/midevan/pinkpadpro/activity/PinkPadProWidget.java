/*
 * A Pro widget that keeps the base widget behaviour and reports its own class from getWidgetClass.
 */
package com.midevan.pinkpadpro.activity;

import com.midevan.pinkpad.activity.PinkPadWidget;

public class PinkPadProWidget extends PinkPadWidget {

    @Override
    protected Class getWidgetClass() {
        return PinkPadProWidget.class;
    }

}
