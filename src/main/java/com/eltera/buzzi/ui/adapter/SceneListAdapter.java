/*
 * Shows the scene list, where each row's GO button runs its scene. A tap sends an analytics event
 * through the context as a GAActivity, switches the button to its pressed look, starts a
 * three-second timer that restores the look and may show a toast, then sends one execute command
 * per device of the scene. The scene being run is kept in mExecutingScene under a lock on this
 * adapter. handleCallback takes and clears it on a success reply, flips its power flag and
 * refreshes the list on the UI thread through the context as an Activity.
 */
package com.eltera.buzzi.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltera.buzzi.R;
import com.eltera.buzzi.databean.Scene;
import com.eltera.cloud.Define;
import com.eltera.cloud.TLVCommand;
import com.eltera.utils.GAActivity;
import com.eltera.utils.ScreenName;

import java.util.ArrayList;

public class SceneListAdapter extends BaseAdapter implements TLVCommand.TLVCommandCallback {

    private final String TAG = getClass().getSimpleName();
    /**
     * Backing list passed in by the caller; rows are indexed into it by position.
     */
    private ArrayList<Scene> mSceneList;
    /**
     * Scene whose command was last sent, read and written only inside synchronized blocks; null
     * once a success reply has taken it.
     */
    private Scene mExecutingScene;
    LayoutInflater mLayoutInflater;
    private Context mContext;
    private TLVCommand mTLVCommand;
    /**
     * Time in milliseconds when the completion toast was last shown; 0 means never, which lets the
     * first one through.
     */
    private long mExecuteTime;
    private final int TOAST_TIME = 3500;

    public SceneListAdapter(Context context, ArrayList<Scene> sceneList) {
        super();
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mSceneList = sceneList;
        // Registers this adapter as the callback of the instance returned by
        // TLVCommand.getInstance().
        mTLVCommand = TLVCommand.getInstance();
        mTLVCommand.setCallback(this);
    }

    @Override
    public int getCount() {
        return mSceneList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSceneList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The click listener is attached only here, once per inflated row, so it must read its
            // position at click time rather than capture it.
            convertView = mLayoutInflater.inflate(R.layout.cell_scene_list, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.power = (ImageView) convertView.findViewById(R.id.power_icon);
            holder.powerBg = (RelativeLayout) convertView.findViewById(R.id.power_icon_bg);
            holder.autoActivate = (ImageView) convertView.findViewById(R.id.auto_activate);
            holder.infoLayout = (LinearLayout) convertView.findViewById(R.id.scene_info);

            // Final copy so the anonymous listener can reach this row's views.
            final ViewHolder capturedHolder = holder;
            holder.power.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // analytics event for the GO button
                    ((GAActivity) mContext).sendEvent(ScreenName.getName("FSceneActivity"), "GO");

                    // change UI
                    capturedHolder.powerBg.setBackgroundResource(R.drawable.btn_selector_turn_off);
                    capturedHolder.power.setImageResource(R.drawable.ico_go_turn_on_white);

                    // Runs before the command is sent, so the pressed look shows even if sending
                    // takes time.
                    startCountDown(capturedHolder.powerBg, capturedHolder.power);

                    // send command
                    executeSceneCommand((Integer) v.getTag());
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Refreshed on every bind so a recycled row's listener runs the scene now shown in it, not
        // the one it was first built for.
        holder.power.setTag(position);

        Scene scene = mSceneList.get(position);
        holder.name.setText(scene.getName());
        // Resets the button on every bind so a recycled row does not keep the pressed look of
        // another scene.
        holder.powerBg.setBackgroundResource(R.drawable.btn_selector_turn_on);
        holder.power.setImageResource(R.drawable.ico_go_turn_on_n);

        // Both branches set visibility and text size, so a recycled row never keeps the other
        // layout; auto-activate scenes show the info area and a smaller name.
        if (scene.getAutoActivate()) {
            holder.infoLayout.setVisibility(View.VISIBLE);
            holder.name
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources()
                            .getDimension(R.dimen.small_text_size));
        } else {
            holder.infoLayout.setVisibility(View.GONE);
            holder.name
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources()
                            .getDimension(R.dimen.xlarge_text_size));
        }
        return convertView;
    }

    private void startCountDown(final RelativeLayout bg, final ImageView img) {
        // Runs 3000 ms in total, ticking every 1000 ms; the ticks do nothing, so only onFinish
        // matters.
        new CountDownTimer(3000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                bg.setBackgroundResource(R.drawable.btn_selector_turn_on);
                img.setImageResource(R.drawable.ico_go_turn_on_n);
                // Throttles the toast to one per TOAST_TIME: shown at t=10000, a finish at t=12000
                // is skipped because 13500 > 12000, and one at t=14000 shows again.
                if (mExecuteTime == 0 || (mExecuteTime + TOAST_TIME) <= System.currentTimeMillis()) {
                    mExecuteTime = System.currentTimeMillis();
                    Toast toast = new Toast(mContext);
                    toast.setDuration(Toast.LENGTH_LONG);
                    LayoutInflater inflater = (LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View v = inflater.inflate(R.layout.toast_layout, null);
                    toast.setView(v);
                    toast.show();
                }
            }
        }.start();
    }

    /**
     * The argument is the row position taken from the button's tag, used as an index into
     * mSceneList.
     */
    private void executeSceneCommand(Integer sceneId) {
        Scene scene = mSceneList.get(sceneId);
        synchronized (this) {
            mExecutingScene = scene;
        }
        ArrayList<String> deviceIdList = scene.getDeviceIdList();
        // Read once: the first reply clears mExecutingScene, possibly while this loop still runs.
        String sceneName = scene.getName();
        // A scene with no devices sends nothing, though mExecutingScene is still set.
        if (deviceIdList.size() > 0) {
            for (int i = 0; i < deviceIdList.size(); i++) {
                Log.d(TAG, "mExecutingScene.getName() = " + sceneName);
                // One command per device, each carrying the same scene name.
                mTLVCommand.execScene(deviceIdList.get(i), sceneName);
            }
        }
    }

    @Override
    public void handleCallback(int state, Object response) {
        // The state arrives as an int and is matched against the ordinals of Define.CallbackState.
        if (Define.CallbackState.EXEC_SCENE_SUCCESS.ordinal() == state) {
            Log.d("FSceneListActivity", "EXC_SCENE_SUCCESS");
            Scene executedScene;
            // Taking and clearing in one locked step means only the first success reply toggles
            // the scene: three devices giving three replies flip the flag once, and the later two
            // find null.
            synchronized (this) {
                executedScene = mExecutingScene;
                mExecutingScene = null;
            }
            if (executedScene != null) {
                executedScene.setIsPowerOn(!executedScene.getIsPowerOn());
                ((Activity) mContext).runOnUiThread(changeUIRunnable);
            }
        } else if (Define.CallbackState.EXEC_SCENE_FAILURE.ordinal() == state) {
            // A failure only logs and leaves mExecutingScene as it is.
            Log.d("FSceneListActivity", "EXC_SCENE_FAILURE");
        }
    }

    /**
     * Kept as a field so each success posts the same Runnable rather than a new one.
     */
    private Runnable changeUIRunnable = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };

    /**
     * Row views looked up once per inflation and stored in the row's tag.
     */
    private class ViewHolder {
        TextView name;
        ImageView power;
        RelativeLayout powerBg;
        ImageView autoActivate;
        LinearLayout infoLayout;
    }
}
