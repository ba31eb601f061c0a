/*
 * Supplies device icon choices, one per name from DeviceIconType.getIconNameList(), and draws the
 * selected one differently. Each name is turned into a drawable by resource name at bind time: the
 * selected position uses the white variant on a focused background, the others the plain icon on a
 * normal background. updateSelection stores a new position and redraws every row, and getSelection
 * reads it back.
 */
package com.eltera.buzzi.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.eltera.buzzi.R;
import com.eltera.utils.DeviceIconType;

import java.util.List;

public class SettingIconAdapter extends BaseAdapter {
    private static final String TAG="SettingIconAdapter";
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Position of the highlighted icon; the constructor overwrites the default 0.
     */
    private int mSelection=0;

    List<String> mIconNames;


    public SettingIconAdapter(Context context,int selection) {
        mIconNames= DeviceIconType.getIconNameList();
            inflater = LayoutInflater.from(context);
            this.mContext=context;
            mSelection=selection;
    }

    @Override
    public int getCount() {

        return mIconNames.size();
    }

    public int getSelection(){
        return mSelection;
    }

    public void updateSelection(int position){

        // Redraws all rows so the old selection returns to normal and the new one is highlighted.
        mSelection=position;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }


    @Override
    public View getView(int pos, View inView, ViewGroup parent) {
        if (inView == null) {
            inView = inflater.inflate(R.layout.image_setting_icon_item, null);
        }

        ImageView imgIcon = (ImageView) inView.findViewById(R.id.ivIconImg);

        // With no name list there is no image to set, and the view is returned as it was.
        if(mIconNames!=null) {

            if (pos == mSelection) {

                // The drawable name is built at run time, the base icon name plus "_white", and
                // resolved through getIdentifier in this app's package.
                int resourceId = mContext.getResources().getIdentifier(DeviceIconType.getPicIcon(mIconNames.get(pos))+"_white", "drawable", mContext.getPackageName());
                imgIcon.setImageDrawable(mContext.getResources().getDrawable(resourceId));
                // Backgrounds alternate by position: even positions get the left style and odd
                // ones the middle style.
                if(pos%2==0){
                    imgIcon.setBackgroundResource(R.drawable.btn_device_icon_left_f);
                }else if(pos%2==1){
                    imgIcon.setBackgroundResource(R.drawable.btn_device_icon_middle_f);
                }else{
                    imgIcon.setBackgroundResource(R.drawable.btn_device_icon_right_f);
                }
            } else {
                // Unselected icons use the base name without the white suffix.
                int resourceId = mContext.getResources().getIdentifier(DeviceIconType.getPicIcon(mIconNames.get(pos)), "drawable", mContext.getPackageName());
                imgIcon.setImageDrawable(mContext.getResources().getDrawable(resourceId));
                if(pos%2==0){
                    imgIcon.setBackgroundResource(R.drawable.btn_device_icon_left_n);
                }else if(pos%2==1){
                    imgIcon.setBackgroundResource(R.drawable.btn_device_icon_middle_n);
                }else{
                    imgIcon.setBackgroundResource(R.drawable.btn_device_icon_right_n);
                }
            }

        }
        return inView;
    }
}
