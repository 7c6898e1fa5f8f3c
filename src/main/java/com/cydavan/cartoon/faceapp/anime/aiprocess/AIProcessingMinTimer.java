/*
 * Runs a minimum-duration timer (task A) alongside the AI image process (task B) and delivers B's
 * outcome only after both have finished. The state fields use -1 for pending, 1 for a finished
 * timer or a successful process, and 2 for a failed process. Both the timer timeout and the
 * process callbacks call doActionWithControl. Whichever finishes second triggers the single
 * delivery to ProcessBListener, so a fast result is held back until the timer ends.
 */
package com.cydavan.cartoon.faceapp.anime.aiprocess;

import android.app.Activity;
import android.graphics.Bitmap;

import com.cydavan.cartoon.faceapp.anime.beans.AIEffectBean;

import org.cyvirix.aiimage.AIImageError;

public class AIProcessingMinTimer
{

    private ProcessingTimerNew mTimerProcess ;
    private AIProcess mAIProcess;

    private int mTaskAState = -1;
    private int mTaskBState = -1;

    private Bitmap mOutPutBmp;
    private AIImageError mAIImageError;
    private long mProcesseId;
    private boolean mIsCancel;

    private Activity mActivity;

    private AIEffectBean mAIEffectBean;

    public AIProcessingMinTimer(Activity activity, AIEffectBean effectBean) {
        mActivity = activity;
        mAIEffectBean = effectBean;
    }

    public void startAllTasks(ProcessAListener processAListener, ProcessBListener processBListener, AIProcess aiProcess, Bitmap srcBmp)
    {
        // A is started first, so timerStart fires before B's process begins.
        doTaskA(processAListener);

        doTaskB(srcBmp,processBListener);
    }


    public void doTaskA(ProcessAListener processAListener) {

        mProcessAListener = processAListener;

        mTaskAState = -1;
        mTimerProcess = new ProcessingTimerNew();

        mTimerProcess.setTimerStateListener(new ProcessingTimerNew.OnTimerStateListener() {
            @Override
            public void onTimerStart() {

                if(mProcessAListener != null)
                {
                    mProcessAListener.timerStart();
                }

            }

            @Override
            public void onTimeOut() {

                mTaskAState = 1;

                if(mProcessAListener != null)
                {
                    mProcessAListener.timerFinish();
                }

                // If B finished earlier, its stored bitmap, error, id and cancel flag are replayed
                // here. If B is still pending, nothing is delivered yet.
                doActionWithControl(mProcessBListener,mOutPutBmp,mAIImageError,mProcesseId,mIsCancel);
            }
        });

        // The default is 6 seconds, and the Remote Config key "AI_Processing_MinTime" can override
        // it.
        mTimerProcess.setupTimer(6,"AI_Processing_MinTime");

    }

    private ProcessBListener mProcessBListener;


    public void doTaskB(Bitmap srcBmp, ProcessBListener processBListener) {

        mProcessBListener = processBListener;

        mTaskBState = -1;

        mAIProcess = new AIProcess(mActivity, new AIProcess.EnhanceProcessListener() {

            @Override
            public void onImageProcessFailed(AIImageError aiError, long processId, boolean userCancel) {

                onProcessFail(aiError,processId,userCancel);
            }

            @Override
            public void onImageProcessed(Bitmap bmp, long processId, boolean userCancel) {

                onProcessSuc(bmp,processId,userCancel);

            }

        }, mAIEffectBean);

        mAIProcess.startProcess(srcBmp);

        if(processBListener != null)
        {
            // Called right after startProcess returns, whatever the outcome, with the error code
            // the process holds at that moment. The asynchronous result arrives later through
            // onSucess or onError.
            processBListener.onInstantError(mAIProcess.getEnhanceImageErrorCode());
        }

    }

    private void onProcessFail(AIImageError error, long processId, boolean isCancel) {

        mTaskBState = 2;

        mAIImageError = error;
        mProcesseId = processId;
        mIsCancel = isCancel;

        // The outcome is stored before the check, so that a timer ending later can deliver it.
        doActionWithControl(mProcessBListener,mOutPutBmp,error,processId,isCancel);

    }
    private void onProcessSuc(Bitmap output, long processId, boolean isCancel) {

        mTaskBState = 1;

        mOutPutBmp = output;
        mProcesseId = processId;
        mIsCancel = isCancel;

        doActionWithControl(mProcessBListener,output,mAIImageError,processId,isCancel);

    }

    public void doActionWithControl(ProcessBListener processBListener, Bitmap output, AIImageError error, long processId, boolean isCancel) {
        // Returns early while the timer is still running. After it ends, the state of B chooses
        // between onSucess and onError, and a pending B (-1) delivers nothing.
        if(mTaskAState != 1)
        {
            return;
        }

        if(mTaskBState == 1)
        {
            if(processBListener != null)
            {
                processBListener.onSucess(output,processId,isCancel);
            }
        }
        else if(mTaskBState == 2)
        {
            if(processBListener != null)
            {
                processBListener.onError(error,processId,isCancel);
            }
        }



    }


    /**
     * Needs doTaskA to have run first, since it dereferences mTimerProcess.
     */
    public void cancelTaskA(){

        mTimerProcess.removeTimer();
    }

    /**
     * Also removes the timer, so mTaskAState never reaches 1 and nothing is delivered afterwards.
     * Needs both doTaskA and doTaskB to have run first.
     */
    public void cancelTaskB(){

        mAIProcess.cancelEnhanceProcess();
        mTimerProcess.removeTimer();

    }

    public void cancelAllTask(){
        cancelTaskA();
        cancelTaskB();
    }

    private ProcessAListener mProcessAListener;


    public interface ProcessAListener
    {
         void timerStart();

         void timerFinish();

    }

    public interface ProcessBListener
    {

        void onSucess(Bitmap output, long processId, boolean isCancel);

        void onError(AIImageError aiError, long processId, boolean isCancel);

        void onInstantError(AIImageError.AIImageErrorCode aiImageErrorCode);


    }


}
