/*
 * Event object that wraps the SunForecastBean passed to its constructor in a public, reassignable
 * field.
 */
package com.eltera.buzzi.event;

import com.eltera.cloud.SunForecastBean;

public class GetSunForecastEvent {
    public SunForecastBean mSunForecastBean;

    public GetSunForecastEvent(SunForecastBean sunForecastBean) {
        mSunForecastBean = sunForecastBean;
    }
}
