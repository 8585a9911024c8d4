/*
 * Feeds the language chooser's grid from one flat range of positions: downloaded languages first,
 * then a single separator row, then languages not yet downloaded. The two lists are filled once in
 * the constructor from Language.getAvailableLanguages, by checking whether each asset code is
 * downloaded, and are not rebuilt afterwards. getItemViewType, onBindViewHolder and the click
 * listener all map positions with the same arithmetic. The click listener turns a tapped position
 * into a change, delete or download call on the AdapterClickListener.
 */
package com.galtatra.ui.languagechooser;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galtatra.GaltaTraActivity;
import com.galtatra.GaltaTraApplication;
import com.galtatra.R;
import com.galtatra.utils.LocaleManager;

import java.util.ArrayList;
import java.util.List;

public class LanguageItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_LOCAL = 0;
    private static final int VIEW_TYPE_REMOTE = 1;
    private static final int VIEW_TYPE_SEPARATOR = 2;
    private final Activity activity;
    /**
     * Occupies adapter positions 0 to size-1.
     */
    private final List<Language> availableLocal = new ArrayList<>();
    /**
     * Occupies positions from the local size plus one onward; the list index is the position minus
     * the local size minus one.
     */
    private final List<Language> availableRemote = new ArrayList<>();
    private final AdapterClickListener listener;

    LanguageItemAdapter(Activity activity, AdapterClickListener listener) {
        this.activity = activity;
        this.listener = listener;

        createLists();
    }

    private void createLists() {
        for (Language language :
                Language.getAvailableLanguages()) {
            if (LocaleManager.isLanguageDownloaded(activity, language.getAssetCode())) {
                availableLocal.add(language);
            } else {
                availableRemote.add(language);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // One listener shared by every holder. Position -1 (RecyclerView.NO_POSITION) is ignored,
        // and the separator position matches neither branch, so tapping it does nothing. Example:
        // with 3 local and 2 remote languages, position 5 downloads availableRemote.get(1); the
        // delete flag is ignored for remote rows.
        PositionClickedListener positionClickedListener = (position, delete) -> {
            if (position != -1) {
                if (position < availableLocal.size()) {
                    if (delete) {
                        listener.deleteLanguageClicked(availableLocal.get(position));
                    } else {
                        listener.changeLanguageClicked(availableLocal.get(position));
                    }
                } else if (position > availableLocal.size()) {
                    listener.downloadLanguageClicked(availableRemote.get(position - availableLocal.size() - 1));
                }
            }
        };

        if (viewType == VIEW_TYPE_LOCAL) {
            var inflater = LayoutInflater.from(parent.getContext());
            var view = inflater.inflate(R.layout.list_item_language_local, parent, false);
            return new LanguageViewHolder(view, positionClickedListener);
        } else if (viewType == VIEW_TYPE_REMOTE) {
            var inflater = LayoutInflater.from(parent.getContext());
            var view = inflater.inflate(R.layout.list_item_language_remote, parent, false);
            return new LanguageViewHolder(view, positionClickedListener);
        }
        // Any other view type gets the separator layout, whose root must be a TextView for this
        // cast.
        var inflater = LayoutInflater.from(parent.getContext());
        var view = inflater.inflate(R.layout.list_item_language_separator, parent, false);
        return new LanguageSeparatorViewHolder((TextView) view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == VIEW_TYPE_SEPARATOR) {
            LanguageSeparatorViewHolder separatorHolder = (LanguageSeparatorViewHolder) holder;
            // Hides the separator when nothing is left to download, so only local languages show;
            // the row still counts in getItemCount.
            if (availableRemote.size() == 0 && position == availableLocal.size()) {
                separatorHolder.itemView.setVisibility(View.GONE);
            } else {
                separatorHolder.itemView.setVisibility(View.VISIBLE);
            }
            return;
        }

        Language language;
        if (position < availableLocal.size()) {
            language = availableLocal.get(position);
        } else {
            // Example: with 4 local languages, position 5 maps to availableRemote index 0.
            language = availableRemote.get(position - availableLocal.size() - 1);
        }

        LanguageViewHolder languageHolder = (LanguageViewHolder) holder;

        int nameResource = language.getStringResource();
        String text = activity.getString(nameResource);
        languageHolder.button.setText(text);

        Drawable flag = language.getSmallFlagDrawable(activity);
        languageHolder.flagImageView.setImageDrawable(flag);

        if (getItemViewType(position) == VIEW_TYPE_LOCAL) {
            // At most one local row is marked selected, and none if the current learning language
            // is not downloaded.
            boolean selected = GaltaTraApplication.localeManager.getLearningLanguage().equals(language);

            if (selected) {
                languageHolder.button.setBackground(activity.getResources().getDrawable(R.drawable.settings_button_active));
            } else {
                languageHolder.button.setBackground(activity.getResources().getDrawable(R.drawable.settings_button));
            }
            // Delete is offered only for languages that are neither current nor English (compared
            // by name string). It is never offered inside GaltaTraActivity.
            if (!selected && nameResource != Language.LANGUAGE_ENGLISH.getStringResource()) {
                languageHolder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                languageHolder.deleteButton.setVisibility(View.GONE);
            }
            if (activity instanceof GaltaTraActivity) {
                languageHolder.deleteButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Adds one for the separator row, which is always present even when hidden; with no
        // languages at all the count is 1.
        return availableLocal.size() + availableRemote.size() + 1;
    }

    private String getStringResourceByName(String resourceName) {
        String packageName = activity.getPackageName();
        int resId = activity.getResources().getIdentifier(resourceName, "string", packageName);
        return activity.getString(resId);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 2 local and 3 remote languages, positions 0–1 are local, 2 is the
        // separator and 3–5 are remote.
        if (position < availableLocal.size()) {
            return VIEW_TYPE_LOCAL;
        } else if (position > availableLocal.size()) {
            return VIEW_TYPE_REMOTE;
        }
        return VIEW_TYPE_SEPARATOR;
    }

    int getSeparatorPosition() {
        // Equals the local count, so the separator sits right after the last downloaded language,
        // or at 0 when none is downloaded.
        return availableLocal.size();
    }

    interface PositionClickedListener {
        /**
         * Receives the adapter position and a flag that, for local rows, chooses delete over
         * changing the language.
         */
        void positionClicked(int position, boolean delete);
    }
}
