package com.lorvolia.aviary;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class AvairyStickerManager {
    private StickersPanel mCurrentEffect;
    private STATE mCurrentState;
    private Context mContext;

    enum STATE {
        OPENED
    }

    public AvairyStickerManager(final Context context){
        mContext = context;
    }
    public void activateEffect(final ViewGroup workspace) {
        // Only the first call builds a panel; later calls do nothing while one is held.
        if (mCurrentEffect == null) {
            final StickersPanel effectPanel = new StickersPanel(mContext);

            if (effectPanel != null) {
                // Assigned before prepareEffectPanel and setCurrentState, because both read
                // mCurrentEffect rather than the local panel.
                mCurrentEffect = effectPanel;
                prepareEffectPanel(workspace, effectPanel);
                setCurrentState(STATE.OPENED);
            }
        }
    }
    /**
     * This is the final method called to dispose the class.
     * <br />
     * Once this has been called, no more methods calls can be done
     * on the class
     */
    public void dispose() {
        if (mCurrentEffect != null) {
            mCurrentEffect = null;
        }
        mContext = null;
        System.gc();
    }

    /**
     * Return the current active effect panel
     */
    public StickersPanel getCurrentPanel() {
        return mCurrentEffect;
    }

    /**
     * Return if the class has an opened effect
     */
    public boolean isOpened() {
        return mCurrentState == STATE.OPENED;
    }

    private void prepareEffectPanel(final ViewGroup workspace,
                                    final StickersPanel panel) {
        View content = mCurrentEffect.generateContentView();

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        content.setLayoutParams(params);

        workspace.addView(content);

        // onCreate runs after the content view is in the workspace and before onActivate.
        panel.onCreate();

    }

    private void setCurrentState(final STATE newState) {
        // onActivate runs only on a change into OPENED, so repeating the same state never
        // activates the panel twice.
        if (newState != mCurrentState) {
            mCurrentState = newState;
            if (newState == STATE.OPENED) {
                mCurrentEffect.onActivate();
            }
        }
    }
}
