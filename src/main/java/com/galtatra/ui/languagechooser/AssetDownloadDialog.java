/*
 * Shows a full-screen, non-cancelable dialog with a progress bar and a percentage label for an
 * asset download. Progress comes in through setDownloadProgress, which may be called before or
 * after the views exist. The latest value is kept in a field and drawn by updateProgress once
 * onViewCreated has bound the views, and again on each later update through a post to the label's
 * view.
 */
package com.galtatra.ui.languagechooser;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.galtatra.R;
import com.galtatra.utils.filedownloader.DownloadProgress;

import java.util.Locale;

public class AssetDownloadDialog extends DialogFragment {

    private DownloadProgress downloadProgress;
    private ProgressBar currentProgressBar;
    private TextView currentProgressHolder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
        setCancelable(false);

        // Adds keep-screen-on to the host activity's window, so the screen stays lit while the
        // dialog is showing.
        requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_asset_download, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        currentProgressHolder = view.findViewById(R.id.current_progress_holder);
        currentProgressBar = view.findViewById(R.id.progress);
        int color = ContextCompat.getColor(view.getContext(), R.color.download_progesss_color);
        // SRC_IN tints the progress drawable with the color while keeping its own shape.
        currentProgressBar.getProgressDrawable().setColorFilter(
                color, PorterDuff.Mode.SRC_IN);

        // Draws any progress set before the view existed, or 0 if none was set.
        updateProgress();
    }

    private void updateProgress() {
        // Handles calls that arrive before onViewCreated has bound both views.
        if (currentProgressHolder == null || currentProgressBar == null) {
            return;
        }
        int progress = 0;
        if (downloadProgress != null) {
            progress = downloadProgress.getProgress();
        }
        // Example: a progress of 42 gives "42 %"; the doubled percent sign prints a literal
        // percent.
        currentProgressHolder.setText(String.format(Locale.getDefault(), "%d %%", progress));
        currentProgressBar.setProgress(progress);
    }

    public void setDownloadProgress(DownloadProgress downloadProgress) {
        this.downloadProgress = downloadProgress;
        if (currentProgressHolder == null) {
            return;
        }
        // Posting runs the redraw on the thread that owns the view, so callers on other threads
        // never touch the views directly.
        currentProgressHolder.post(this::updateProgress);
    }
}
