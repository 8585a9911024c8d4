package com.galtatra.ui.cardlist;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtatra.R;
import com.galtatra.utils.BitmapCache;
import com.galtatra.utils.LSFontUtil;

import java.net.URL;

/**
 * One carousel row: list_item (title, text, image, lock overlay), list_item_try_out (title and
 * image only) or list_item_padding (no views). Views a layout lacks are null and their setters do
 * nothing.
 */
public class CardViewHolder extends RecyclerView.ViewHolder {

    /**
     * Shared by all rows, so a remote card image is downloaded once and reused while scrolling.
     */
    private static final BitmapCache bitmapCache = new BitmapCache();

    private final TextView titleTextView;
    private final TextView descriptionTextView;
    private final ImageView contentImageView;
    private final View lockOverlay;

    public CardViewHolder(View itemView) {
        super(itemView);
        titleTextView = itemView.findViewById(R.id.item_text);
        descriptionTextView = itemView.findViewById(R.id.description_text);
        contentImageView = itemView.findViewById(R.id.tile_content);
        lockOverlay = itemView.findViewById(R.id.tile_overlay);
    }

    public void setTitle(String title) {
        if (titleTextView != null) titleTextView.setText(title);
    }

    public void setText(String text) {
        if (descriptionTextView != null) descriptionTextView.setText(text);
    }

    /**
     * The lock overlay shows unless the row is purchased (or free).
     */
    public void setPurchased(boolean purchased) {
        if (lockOverlay != null) lockOverlay.setVisibility(purchased ? View.GONE : View.VISIBLE);
    }

    /**
     * Loads the image in the background through the shared cache; the row keeps its current image
     * until the download ends.
     */
    public void setImageURL(URL url) {
        if (contentImageView != null) bitmapCache.loadBitmap(url.toString(), contentImageView);
    }

    public void setImageResource(int resId) {
        if (contentImageView != null) contentImageView.setImageResource(resId);
    }

    /**
     * Sets the app's menu font on the row's texts.
     */
    public void updateTypefaces() {
        Typeface typeface = LSFontUtil.getFontFromRes(R.raw.comfortaa_bold);
        if (titleTextView != null) titleTextView.setTypeface(typeface);
        if (descriptionTextView != null) descriptionTextView.setTypeface(typeface);
    }
}
