/*
 * Maps Wi-Fi signal levels 0 to 4 to five drawable ids through a lazily created singleton.
 */
package com.eltera.buzzi.addbuzzi;

import com.eltera.buzzi.R;

import java.util.HashMap;
import java.util.Map;

public class WifiSignalIcon
{
    private final String TAG = this.getClass().getSimpleName();
    private Map<Integer, Integer> mWifiSignalMap;

    /**
     * volatile together with the double check in getInstance lets threads skip the lock once the
     * instance exists while still seeing a fully built map.
     */
    private volatile static WifiSignalIcon mWifiSignalIcon;
    private WifiSignalIcon()
    {
        mWifiSignalMap = new HashMap<Integer, Integer>();

        mWifiSignalMap.put(0, R.drawable.ico_wifi01);
        mWifiSignalMap.put(1, R.drawable.ico_wifi02);
        mWifiSignalMap.put(2, R.drawable.ico_wifi03);
        mWifiSignalMap.put(3, R.drawable.ico_wifi04);
        mWifiSignalMap.put(4, R.drawable.ico_wifi05);
    }

    public static WifiSignalIcon getInstance()
    {
        if(mWifiSignalIcon == null)
        {
            synchronized (WifiSignalIcon.class)
            {
                if(mWifiSignalIcon == null)
                {
                    mWifiSignalIcon = new WifiSignalIcon();
                }
            }
        }

        return mWifiSignalIcon;
    }

    public int getWifiSignalIcon(int level)
    {
        // Example: level 2 gives ico_wifi03; a level outside 0 to 4 gets null from the map, and
        // unboxing it to int throws NullPointerException.
        return mWifiSignalMap.get(level);
    }
}
