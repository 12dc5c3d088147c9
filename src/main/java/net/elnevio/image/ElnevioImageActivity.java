/*
 * Lists locally saved images and lets the user select some and delete them. onCreate restores the
 * image folder from saved state, wires the three buttons, then init shows a wait dialog and starts
 * a thread that reads every key from LocalImageMaintain and builds the adapter. Worker threads
 * report back by sending one of the static message codes to a Handler built on the main thread,
 * which updates the list and buttons and dismisses the wait dialog. The edit-mode flag decides
 * whether the confirm button enters edit mode or opens the delete confirmation, and cancle or the
 * back key leaves edit mode.
 */
package net.elnevio.image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.lorvolia.activities.R;

import java.util.List;

/**
 * Silences the lint warning raised by the anonymous Handler subclass created in init, which holds
 * a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class ElnevioImageActivity extends Activity {

    private ListView listView;
    private Button btnOperate;
    private Button btnSure;
    private Button btnBack;
    /**
     * Assigned on the loader thread in init, so it is null until that thread has run.
     */
    private LocalImageAdapter localImageAdapter;
    List<String> imageKeyList;
    Handler handler;
    /**
     * Values passed as Message.what and compared in handleMessage; the six codes are distinct, 0
     * to 5. readyToDelete and noneToDelete are never sent in this class, but the adapter is given
     * the same handler.
     */
    public static int loadSuccess = 0;
    public static int loadFailed = 1;
    public static int deleteSuccess = 2;
    public static int deleteFailed = 3;
    public static int readyToDelete = 4;
    public static int noneToDelete = 5;
    /**
     * False at start; the first tap on btnSure sets it, and cancle clears it.
     */
    private boolean isEditModel;
    /**
     * Shared by the initial load and by every delete; handleMessage dismisses it after any
     * message.
     */
    ProgressDialog waitDialog;

    public void onCreate(Bundle ts) {
        super.onCreate(ts);
        setContentView(getResources().getIdentifier("elnevio_saved_image_main_page", "layout",
                getPackageName()));

        // The folder must be restored before init(), because the loader thread passes
        // ElnevioImage.getFolder() to the adapter.
        if (ts != null) {
            if (ts.containsKey("folder")) {
                ElnevioImage.setFolder(ts.getString("folder"));
            }
        }
        // Views must be found before setViews, because the listeners are attached to these button
        // fields.
        findViews();
        setViews();
        init();
    }

    private void findViews() {
        // Resource ids are looked up by name at runtime; getIdentifier returns 0 when no resource
        // has that name.
        listView = (ListView) findViewById(getResources().getIdentifier("manageList", "id", getPackageName()));
        btnOperate = (Button) findViewById(getResources().getIdentifier("btnOperate", "id", getPackageName()));
        btnSure = (Button) findViewById(getResources().getIdentifier("btnSure", "id", getPackageName()));
        btnBack = (Button) findViewById(getResources().getIdentifier("btnBack", "id", getPackageName()));
    }

    private void setViews() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancle();
            }
        });
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the list has loaded (the wait can be cancelled) there is nothing to edit.
                if (localImageAdapter == null) {
                    return;
                }
                // Entering edit mode turns the button into a disabled Delete button, which stays
                // disabled until a readyToDelete message re-enables it. Clearing the delete set
                // keeps selections from an earlier session out of this one.
                if (!isEditModel) {
                    isEditModel = true;
                    btnSure.setText(R.string.str_elnevio_delete);
                    btnOperate.setVisibility(View.VISIBLE);
                    btnBack.setVisibility(View.INVISIBLE);
                    btnSure.setBackgroundResource(R.drawable.elnevio_saved_btn_delete_unaviliable);
                    btnSure.setTextColor(getResources().getColor(R.color.btn_disnable));
                    btnSure.setEnabled(false);
                    localImageAdapter.setEditModel(isEditModel);
                    localImageAdapter.clearDeleteFileSet();
                    localImageAdapter.notifyDataSetChanged();
                } else {
                    // On the second tap the confirm dialog is opened; onCreateDialog ignores the
                    // id it is given.
                    showDialog(getResources().getIdentifier("btnSure", "id", getPackageName()));
                }
            }
        });
    }

    /**
     * Undoes edit mode: restores the Edit label and enabled look, drops the selection and swaps
     * the cancel and back buttons back.
     */
    private void cancle() {
        isEditModel = false;
        btnSure.setText(R.string.str_elnevio_edit);
        btnSure.setEnabled(true);
        btnSure.setBackgroundResource(R.drawable.elnevio_saved_btn_delete);
        btnSure.setTextColor(getResources().getColor(R.color.bottom_cutify_text));
        localImageAdapter.setEditModel(isEditModel);
        localImageAdapter.clearDeleteFileSet();
        localImageAdapter.notifyDataSetChanged();
        btnOperate.setVisibility(View.INVISIBLE);
        btnBack.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In edit mode, back only leaves edit mode. super is not called, so the default back
        // handling that would close the activity does not run for this press.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && isEditModel) {
            cancle();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void init() {
        // Shown before the loader thread starts; the loadSuccess message dismisses it.
        waitDialog = new ProgressDialog(this);
        waitDialog.setTitle(this.getResources().getString(R.string.str_elnevio_dialog_title));
        waitDialog.setMessage(this.getResources().getString(R.string.str_elnevio_dialog_content));
        waitDialog.show();
        // Created on the main thread, so handleMessage runs on the UI thread, where the views may
        // be changed.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == loadSuccess) {
                    // The loader thread assigns localImageAdapter before sending loadSuccess, so
                    // the adapter is set by the time it is attached here.
                    listView.setAdapter(localImageAdapter);
                } else if (msg.what == loadFailed) {
                    // The int from getIdentifier is passed as a string resource id, and Toast
                    // resolves it to text.
                    Toast.makeText(
                            ElnevioImageActivity.this,
                            getResources().getIdentifier("str_elnevio_load_failed", "string",
                                    getPackageName()), Toast.LENGTH_SHORT).show();
                } else if (msg.what == readyToDelete) {
                    // Re-enables Delete when the adapter has at least one image selected.
                    btnSure.setClickable(true);
                    btnSure.setBackgroundResource(R.drawable.elnevio_saved_btn_delete);
                    btnSure.setTextColor(getResources().getColor(R.color.bottom_cutify_text));
                    btnSure.setEnabled(true);
                } else if (msg.what == noneToDelete) {
                    btnSure.setClickable(false);
                    btnSure.setBackgroundResource(R.drawable.elnevio_saved_btn_delete_unaviliable);
                    btnSure.setTextColor(getResources().getColor(R.color.btn_disnable));
                    btnSure.setEnabled(false);
                } else if (msg.what == deleteSuccess) {
                    localImageAdapter.notifyDataSetChanged();
                    Toast.makeText(
                            ElnevioImageActivity.this,
                            getResources().getIdentifier("str_elnevio_delete_success", "string",
                                    getPackageName()), Toast.LENGTH_SHORT).show();
                } else if (msg.what == deleteFailed) {
                    // The list is refreshed because the catch block reloaded the keys, which may
                    // already reflect deletions that completed before the exception.
                    localImageAdapter.notifyDataSetChanged();
                    btnSure.setVisibility(View.INVISIBLE);
                    btnOperate.setText(getResources().getIdentifier("str_elnevio_edit", "string",
                            getPackageName()));
                    Toast.makeText(
                            ElnevioImageActivity.this,
                            getResources().getIdentifier("str_elnevio_delete_failed", "string",
                                    getPackageName()), Toast.LENGTH_SHORT).show();
                }
                // Runs for every message, including selection changes; dismissing a dialog that is
                // not showing has no effect.
                waitDialog.dismiss();
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Keys are read off the UI thread so the wait dialog stays responsive while
                // storage is scanned.
                imageKeyList = LocalImageMaintain.getInstance().getAllKey();
                localImageAdapter = new LocalImageAdapter(ElnevioImageActivity.this, imageKeyList,
                        handler, ElnevioImage.getFolder());
                // Sent only after the adapter is assigned, so the handler never attaches a null
                // adapter.
                handler.sendEmptyMessage(loadSuccess);
            }
        }).start();
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Builds the same delete confirmation for any id; the negative button has no listener, so
        // it only closes the dialog.
        AlertDialog.Builder ab = new AlertDialog.Builder(ElnevioImageActivity.this);
        ab.setTitle(
                getResources().getIdentifier("str_elnevio_tip", "string", getPackageName()))
                .setMessage(
                        getResources().getIdentifier("str_elnevio_confirm_mes", "string",
                                getPackageName()))
                .setNegativeButton(
                        getResources().getIdentifier("str_elnevio_cancel", "string", getPackageName()),
                        null)
                .setPositiveButton(
                        getResources().getIdentifier("str_elnevio_sure", "string", getPackageName()),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reuses the wait dialog; the deleteSuccess or deleteFailed
                                // message dismisses it.
                                waitDialog.show();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Deletes each selected key, then re-reads all keys so
                                            // the list matches storage after removal.
                                            for (String key : localImageAdapter.getDeleteFileSet()) {
                                                LocalImageMaintain.getInstance().deleteImage(key);
                                            }
                                            imageKeyList = LocalImageMaintain.getInstance()
                                                    .getAllKey();
                                            localImageAdapter.setImageKeyList(imageKeyList);
                                            handler.sendEmptyMessage(deleteSuccess);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            imageKeyList = LocalImageMaintain.getInstance().getAllKey();
                                            localImageAdapter.setImageKeyList(imageKeyList);
                                            handler.sendEmptyMessage(deleteFailed);
                                        }
                                    }
                                }).start();
                            }
                        });
        return ab.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the key "folder" that onCreate reads back; a null folder is not stored, so
        // a restore then leaves ElnevioImage's folder unchanged.
        if (outState != null) {
            String folder = ElnevioImage.getFolder();
            if (folder != null) {
                outState.putString("folder", folder);
            }
        }
        super.onSaveInstanceState(outState);
    }
}
