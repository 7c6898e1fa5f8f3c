package com.cydavan.cartoon.faceapp.anime.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.miribex.levelad.nativead.BoxNatvieAdManager;
import com.valvito.canshowing.uilib.bean.MenuBean;
import com.cydavan.cartoon.faceapp.anime.R;
import com.cydavan.cartoon.faceapp.anime.application.CydaVanApplication;
import com.cydavan.cartoon.faceapp.anime.beans.AIEffectBean;
import com.cydavan.cartoon.faceapp.anime.config.Config;
import com.cydavan.cartoon.faceapp.anime.utils.AppManager;
import com.cydavan.cartoon.faceapp.anime.utils.FlurryEventUtils;

import org.obvivex.photoselector.SinglePhotoSelectorActivity;
import org.obvivex.sysutillib.sysutillib.PreferencesUtil;

public class AISinglePhotoSelectorActivity extends SinglePhotoSelectorActivity {

    private boolean isFirstOpenAIBox = false;
    private View mAiBoxTipsView;
    AIEffectBean usingMaterial ;
    private boolean isReselectPic = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if(getIntent()!=null) {
            MenuBean materia = (MenuBean) getIntent().getSerializableExtra("effect");
            if (materia == null && getIntent().getSerializableExtra("ai_material") == null) {
                finish();
                return;
            }

            usingMaterial = materia != null ? convertMenuToMaterial(materia) : (AIEffectBean) getIntent().getSerializableExtra("ai_material");

            if (TextUtils.isEmpty(PreferencesUtil.get(this, "AIBoxGalleryTips",usingMaterial.getName()))&&usingMaterial.getAi_face_num()>0) {
                try {
                    PreferencesUtil.save(this, "AIBoxGalleryTips", usingMaterial.getName(), "true");
                } catch (Exception e) {
                }
                isFirstOpenAIBox = true;
            }
            isFirstOpenAIBox |= getIntent().getBooleanExtra("AIBoxFirstOpenGallery", false);

            if (getIntent().hasExtra("reselect")) {
                isReselectPic = getIntent().getBooleanExtra("reselect",false);
            }
        }

        if(isReselectPic){
            FlurryEventUtils.sendFlurryEvent("ai_effect_gallery_"+usingMaterial.getGroup_name(),usingMaterial.getName(),"ai_gallerypage_show_reselect");
        }

        FlurryEventUtils.sendFlurryEvent("ai_effect_gallery_"+usingMaterial.getGroup_name(),usingMaterial.getName(),"ai_gallerypage_show");

        showAIBoxTipsController();
        AppManager.getAppManager().addActivity(this);

    }

    private AIEffectBean convertMenuToMaterial(MenuBean menu){
        AIEffectBean aiEffectBean = new AIEffectBean();
        aiEffectBean.setAi_url(Config.AI_URL);
        aiEffectBean.setName(menu.getEffectsName());
        aiEffectBean.setIcon(menu.getDisplayOssUri());

        // extra data holds "key:value" entries separated by '|'
        String[] extras = menu.getExtraData().split("\\|");
        for(String extra:extras){
            String[] item = extra.split(":");
            if(item[0].equals("type")){
                aiEffectBean.setAi_type(item[1]);
            }
            if(item[0].equals("request_area")){
                aiEffectBean.setAi_request_area(Integer.parseInt(item[1]));
            }
            if(item[0].equals("output_scale")){
                aiEffectBean.setAi_output_scale(Integer.parseInt(item[1]));
            }
            if(item[0].equals("face_num")){
                aiEffectBean.setAi_face_num(Integer.parseInt(item[1]));
            }
        }

        return aiEffectBean;
    }

    private void showAIBoxTipsController() {
        if (isFirstOpenAIBox) {
            FlurryEventUtils.sendFlurryEvent("ai_popup","gallery_chooseimage_instroduce","show");
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            mAiBoxTipsView = inflater.inflate(
                    R.layout.dialog_photoselector_tips, null);


            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;

            FrameLayout decor = getWindow().getDecorView().findViewById(android.R.id.content);
            ViewGroup parent = (ViewGroup) decor.getChildAt(0);
            parent.addView(mAiBoxTipsView, params);

            findViewById(R.id.phtoseletor_gotit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryEventUtils.sendFlurryEvent("ai_popup","gallery_chooseimage_instroduce","got");

                    mAiBoxTipsView.setVisibility(View.GONE);
                }
            });
            findViewById(R.id.phtoseletor_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryEventUtils.sendFlurryEvent("ai_popup","gallery_chooseimage_instroduce","close");
                    mAiBoxTipsView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onCameraTakePictureFinish(Uri uri) {
        start(uri);
    }

    @Override
    public void onCameraTakePictureException(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSelectPictureFinish(final Uri uri) {
        start(uri);
    }

    @Override
    public void onSelectPictureException(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    void start(Uri uri) {
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(this, ProcessActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("ai_material", usingMaterial);
        startActivity(intent);

        BoxNatvieAdManager.getInstance(CydaVanApplication.getContext(), AdConfig.getAiProcessNativeFirebasePart()).loadAd(this, null);
    }



    @Override
    public void onCameraClick(){
         AISinglePhotoSelectorActivityPermissionsDispatcher.checkCameraPermissionWithPermissionCheck(this);
    }


    public void checkCameraPermission(){
        try {
           super.onCameraClick();
        }catch(Exception e){
           Toast.makeText(this,"Camera not open correct!",Toast.LENGTH_LONG).show();
           FlurryEventUtils.sendFlurryEvent("Exception","AISinglePhotoSelectorActivity","onCameraClick");
         }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AISinglePhotoSelectorActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (mAiBoxTipsView != null && mAiBoxTipsView.getVisibility()==View.VISIBLE) {
            mAiBoxTipsView.setVisibility(View.GONE);
            return true;
        }
        if(isReselectPic){
            FlurryEventUtils.sendFlurryEvent("ai_effect_gallery_"+usingMaterial.getGroup_name(),usingMaterial.getName(),"ai_gallerypage_back");
        }
        return super.onKeyDown(keyCode, event);
    }
}
