/*
 * Background check that decides whether streaming runs in low-latency mode. It first polls every
 * 100 ms until the activity's banner view reports ready, if there is one. When the native layer
 * reports hardware decoding, it saves true under "streaming_hwdecode_key" and enables low latency.
 * Otherwise a previously saved true still enables it. Activity state is read from the first
 * activity, and preferences are reached through hostActivity's application context.
 */
package jp.ralrerio.browser;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import jp.co.ralretro.base.nativeInterface.GCGamePad;

public class HwDecoderTestThread extends Thread{
    final GCBrowserActivity activity;
    GCBrowserActivity hostActivity;
    @Override
    public void run(){
        if(activity.bannerView != null){
            // An interrupt is only printed and the loop keeps waiting, so the thread never ends
            // early.
            while(!activity.bannerView.isReady()){
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        if(GCGamePad.isHwDecoderSupported() == true){
            Log.d("Browser","****************use hw decoder*******************");
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(hostActivity.getApplicationContext());
            if(pref!=null){
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("streaming_hwdecode_key",true);
                editor.commit();
            }
            activity.lowLatencyMode = true;
        }
        else{
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(hostActivity.getApplicationContext());
            // Nothing here writes false, so a true saved on an earlier run keeps forcing low
            // latency on devices that now report no support.
            boolean usehwdecoder = pref.getBoolean("streaming_hwdecode_key",false);
            if(usehwdecoder==false){
                Log.d("Browser","****************use sw decoder*******************");
            }
            else{
                Log.d("Browser","****************use hw decoder force*******************");
                activity.lowLatencyMode = true;
            }
        }
    }

    public HwDecoderTestThread(GCBrowserActivity activity, GCBrowserActivity activity2){
        super();
        this.activity = activity;
        setName("HWDecoderTestThread");
        hostActivity = activity2;
    }
}
