/*
 * Builds a full-screen dialog that lists downloaded and downloadable learning languages in a
 * two-column grid, with a separator row spanning both columns. initLayout wires the list adapter
 * to three actions: switching the learning language and then finishing or restarting the host,
 * starting an asset download, and deleting a downloaded language after confirmation. After a
 * delete, refresh rebuilds the whole layout with a fresh adapter, so the lists match what is
 * stored on the device.
 */
package com.galtatra.ui.languagechooser;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtatra.GaltaTraActivity;
import com.galtatra.GaltaTraApplication;
import com.galtatra.R;
import com.galtatra.ui.BaseActivity;
import com.galtatra.utils.AlertUtil;
import com.galtatra.utils.FileUtil;
import com.galtatra.utils.Logger;
import com.galtatra.utils.NetworkUtil;

public class LanguageChooserDialog extends AppCompatDialog {

    private static final String TAG = "LanguageChooserDialog";
    /**
     * Kept so the click handlers and isInGaltatra can reach the context passed at construction or
     * at the latest refresh.
     */
    private Context context;

    public LanguageChooserDialog(@NonNull Context context) {
        super(context);
        initLayout(context);
    }

    public LanguageChooserDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initLayout(context);
    }

    protected LanguageChooserDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initLayout(context);
    }

    /**
     * Dismisses the dialog on any broadcast delivered to it; the intent's action is not checked.
     */
    private BroadcastReceiver screenLockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("screenLockReceiver", "screen locked");
            dismiss();
        }
    };

    private void initLayout(Context context) {
        this.context = context;

        setContentView(R.layout.dialog_language_chooser);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        findViewById(R.id.closeButton).setOnClickListener(v -> dismiss());

        RecyclerView recyclerView = findViewById(R.id.local_languages_rv);

        // Because of this cast, the context must be an Activity, or construction throws
        // ClassCastException.
        LanguageItemAdapter languageItemAdapter = new LanguageItemAdapter((Activity) context, new AdapterClickListener() {
            @Override
            public void changeLanguageClicked(Language language) {

                // Choosing the language already being learned does nothing, and the dialog stays
                // open.
                if (!GaltaTraApplication.localeManager.getLearningLanguage().equals(language)) {
                    Logger.log(TAG, "Change learning language to: " + language.getLangCode());
                    GaltaTraApplication.localeManager.setLearningLanguage(language);

                    // Dismissed first, so the dialog's window is closed before its activity is
                    // finished or restarted.
                    dismiss();
                    // Inside GaltaTraActivity the activity is finished instead of restarted.
                    // Elsewhere the owner activity is tried first, then the constructor context.
                    // If neither is a BaseActivity, the language is saved but nothing restarts.
                    if (isInGaltatra()) {
                        GaltaTraActivity.getActivity().finish();
                    } else {
                        Activity activity = getOwnerActivity();
                        if (activity instanceof BaseActivity) {
                            ((BaseActivity) activity).restart(false);
                        } else if (context instanceof BaseActivity) {
                            ((BaseActivity) context).restart(false);
                        }
                    }
                }
            }

            @Override
            public void downloadLanguageClicked(Language language) {
                // Without a network connection an error alert is shown and no download starts.
                // Otherwise the context, which must be a BaseActivity for the cast, starts the
                // download by asset code.
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    AlertUtil.showError(context.getString(R.string.nointernet_title),
                            context.getString(R.string.nointernet_assets), context);
                    return;
                }
                ((BaseActivity) context).startAssetDownload(language.getAssetCode());
            }

            @Override
            public void deleteLanguageClicked(Language language) {

                // Deletion waits for the positive answer, while the negative button only dismisses
                // the question.
                AlertUtil.showQuestion(context, context.getString(R.string.warning),
                        context.getString(R.string.delete_language_asset),
                        (dialog, which) -> {
                            FileUtil.deleteLanguage(context, language.getAssetCode());
                            // Rebuilds the layout and adapter, so the deleted language moves from
                            // the downloaded list to the downloadable one.
                            refresh(context);
                        },
                        ((dialog, which) -> dialog.dismiss()));
            }
        });
        recyclerView.setAdapter(languageItemAdapter);
        final GridLayoutManager layoutManager = new GridLayoutManager(context, 2);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The separator spans both columns and every language cell takes one. Example:
                // with three local languages, positions 0 and 1 fill the first row and 2 sits
                // alone. Separator position 3 needs both columns, so it starts a new row, and
                // remote languages begin on the row below.
                return position == languageItemAdapter.getSeparatorPosition() ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        setCancelable(true);
        // Widens the window to fill the screen after the content view is set, since the dialog
        // window otherwise wraps its content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    public void refresh(Context context) {
        // Repeats the whole setup: the content view, the listeners, and a new adapter that
        // re-reads which languages are downloaded.
        initLayout(context);
    }

    private boolean isInGaltatra() {
        // True only when the context given at construction or at the last refresh is a
        // GaltaTraActivity.
        return context instanceof GaltaTraActivity;
    }
}
