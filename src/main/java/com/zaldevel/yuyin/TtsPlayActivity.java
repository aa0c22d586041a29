/*
 * Base screen that reads speech credentials from the app's manifest meta-data in onCreate and lets
 * subclasses set up an online speech synthesizer through initialTts. It also plays looping
 * background music chosen by the shared static musicId. Playback starts on every resume, pauses on
 * pause, and is stopped and released along with the synthesizer in onDestroy. When the music file
 * is not yet on local storage, it is downloaded first and then played from the download callback.
 */
package com.zaldevel.yuyin;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhelper.OssHelper;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

abstract public class TtsPlayActivity extends BaseActivity {

    /**
     * The three credentials are filled by initialEnv from manifest meta-data; if lookup fails they
     * stay null.
     */
    protected String appId;
    protected String appKey;
    protected String secretKey;
    /**
     * Shared by every screen built on this class; "0" disables background music, and any other
     * value names the file musicId + ".mp3".
     */
    public static String musicId="0";

    public SpeechSynthesizer mSpeechSynthesizer;

    /**
     * Each screen's own player; startMuisc releases the previous one before replacing it.
     */
    private MediaPlayer music;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before a subclass can call initialTts, so the credentials are already loaded
        // when the synthesizer needs them.
        initialEnv();
    }


    @Override
    protected void onDestroy() {
        // The synthesizer is stopped, released and then nulled, so a second onDestroy would skip
        // this block.
        if(mSpeechSynthesizer!=null){
            mSpeechSynthesizer.stop();
            mSpeechSynthesizer.release();
            mSpeechSynthesizer=null;
        }
        if(music!=null){
            music.stop();
            music.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(music!=null){
            // The player is only paused here, but onResume does not resume it: playMuisc builds a
            // new player, so the track starts again from the beginning.
            music.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        playMuisc();
    }


    private void playMuisc(){
        if(!musicId.equals("0")){
            // Local copy lives under the shared storage directory in a "Muisc" folder, e.g.
            // musicId "3" gives 3.mp3 there.
            final String muiscPath = BitmapUtil.getFilePath(BaseApplication.SDcardCommDir,"Muisc",musicId+".mp3");
            if(new File(muiscPath).exists()){
                startMuisc(muiscPath);
            }else{
                // 下载完成后开始播放
                @SuppressLint("HandlerLeak") Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            startMuisc(muiscPath);
                        } catch (Exception ex) {
                        }
                    }
                };
                // The remote path mirrors the local folder and file name. The handler ignores the
                // message content and tries to play the file whenever any message arrives.
                OssHelper.downloadFileOss(OssHelper.appRootDir + "/Muisc/" + musicId + ".mp3", muiscPath, handler);
            }
        }
    }
    private void startMuisc(String muiscPath){
        // Releasing the old player before replacing it keeps only one player per screen.
        if(music!=null){
            music.release();
        }
        music=new MediaPlayer();
        music.setVolume((float) 0.3,(float)0.3);
        try{
            music.setDataSource(muiscPath);
            // prepare() is synchronous, so the file is fully opened before looping is set and
            // playback starts; any failure leaves the new player created but silent.
            music.prepare();
            music.setLooping(true);
            music.start();
        }catch (Exception ex){}
    }

    /**
     * Call this only after onCreate, because it reads appId, appKey and secretKey, which
     * initialEnv loads there. Speaker, speed and volume are passed through as strings, and the
     * pitch is always "5".
     */
    public void initialTts(String speaker,String speed,String volume,SpeechSynthesizerListener listener) {
        this.mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        this.mSpeechSynthesizer.setContext(this);
        this.mSpeechSynthesizer.setSpeechSynthesizerListener(listener);
        // 设置appId，appKey，secretKey
        this.mSpeechSynthesizer.setAppId(this.appId);
        this.mSpeechSynthesizer.setApiKey(this.appKey, this.secretKey);
        // 设置发声人
        this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, speaker);
        // 发声音量
        this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, volume);
        // 设置语速
        this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED,speed);
        // 设置合成的音调
        this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH,"5");

        // 授权检测结果
        AuthInfo authInfo = this.mSpeechSynthesizer.auth(TtsMode.ONLINE);
        // The auth result is only logged; initTts runs whether or not authentication succeeded.
        if (authInfo.isSuccess()) {
            CommFunClass.ShowErrorInfo("auth success");
        } else {
            String errorMsg = authInfo.getTtsError().getDetailMessage();
            CommFunClass.ShowErrorInfo("auth failed errorMsg=" + errorMsg);
        }
        this.mSpeechSynthesizer.initTts(TtsMode.ONLINE);
    }

    private void initialEnv() {
        try {
            // Reads the three keys from the application's manifest meta-data, defaulting each to
            // an empty string when the key is absent.
            Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            this.appId = metaData.getString("com.baidu.speech.APP_ID","");
            this.appKey = metaData.getString("com.baidu.speech.API_KEY","");
            this.secretKey = metaData.getString("com.baidu.speech.SECRET_KEY","");
        } catch (Exception e) {
        }
    }

    /**
     * Copies an asset to dest; with isCover false, an existing dest file is left untouched, and
     * with isCover true it is overwritten.
     */
    private void copyFromAssetsToSdcard(boolean isCover, String source, String dest) {
        File file = new File(dest);
        if (isCover || (!isCover && !file.exists())) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = getResources().getAssets().open(source);
                fos = new FileOutputStream(dest);
                byte[] buffer = new byte[1024];
                int size = 0;
                // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
                while ((size = is.read(buffer, 0, 1024)) >= 0) {
                    fos.write(buffer, 0, size);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Both streams are closed in finally, each in its own try, so a failure closing
                // one does not prevent closing the other.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
