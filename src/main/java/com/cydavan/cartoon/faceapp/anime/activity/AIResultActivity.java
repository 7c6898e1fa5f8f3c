package com.cydavan.cartoon.faceapp.anime.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.miribex.levelad.rewardad.RewardAdManager;
import com.cydavan.cartoon.faceapp.anime.R;
import com.cydavan.cartoon.faceapp.anime.aiprocess.AIProcessSecondViewControllerTest;
import com.cydavan.cartoon.faceapp.anime.beans.AIEffectBean;
import com.cydavan.cartoon.faceapp.anime.interfaces.OnEnhanceFunctionListenerNew2;
import com.cydavan.cartoon.faceapp.anime.utils.AppManager;

import org.obvivex.sysutillib.bitmap.output.save.SaveDIR;
import org.obvivex.sysutillib.bitmap.output.save.SaveDoneListener;
import org.obvivex.sysutillib.bitmap.output.save.SaveToSD;

public class AIResultActivity extends AppCompatActivity {

    private AIProcessSecondViewControllerTest mResultController;
    /** The photo and its result, set by ProcessActivityNew2 before it starts this screen. */
    static Bitmap srcBmp, resultBmp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_ai_result);
        AppManager.getAppManager().addActivity(this);

        // The result page runs in the second controller, as ProcessActivity runs its page in the first.
        mResultController = new AIProcessSecondViewControllerTest(this, (AIEffectBean) getIntent().getSerializableExtra("ai_material"));
        mResultController.setUpReWardAdManager(RewardAdManager.getInstance("ai_reward"));
        mResultController.setupEnhanceView(this);
        mResultController.setEnhanceSrcBmp(srcBmp);
        mResultController.setEnhanceScaledResultBmp(resultBmp);
        mResultController.setOnEnhanceFunctionListener(new OnEnhanceFunctionListenerNew2() {
            @Override
            public void onEnhanceProcessCanced() {
            }

            @Override
            public void onEnhanceApplySuccess(Bitmap bmp) {
                // Saved as ProcessActivityNew2.saveAndShare saves; the share screen opens once the file is there.
                SaveToSD.saveImage(getApplicationContext(), bmp, SaveDIR.PICTURES, getString(R.string.app_name), Bitmap.CompressFormat.JPEG, new SaveDoneListener() {
                    @Override
                    public void onSavingException(Exception e) {
                        e.printStackTrace();
                        Toast.makeText(AIResultActivity.this, "picture save failed", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSaveDone(Uri uriPath) {
                        startActivity(new Intent(AIResultActivity.this, ShareActivity.class).putExtra("uri", uriPath.toString()).putExtra("isFromAIBox", true));
                        finish();
                    }
                });
            }

            @Override
            public void onEnhanceSuccess(Bitmap bmp) {
            }

            @Override
            public void onBackToAIList() {
                AppManager.getAppManager().finishActivityExclude(NewMainActivity.class);
            }

            @Override
            public void onReselectPic() {
            }
        });
        mResultController.showAISuccessPage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mResultController.onBackKeyPress()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
