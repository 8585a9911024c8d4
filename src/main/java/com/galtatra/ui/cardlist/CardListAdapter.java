/*
 * Feeds a RecyclerView a list with one padding row at the top and one at the bottom. Between them
 * sit the fixed card types for the learning language, followed by the DynamicCard entries in
 * reverse order. getItemViewType maps each position to padding (1), dynamic card (3) or the
 * CardType value. onCreateViewHolder picks a layout from that type, and onBindViewHolder fills in
 * the title, text, image and purchased flag. The learning language is read once at construction,
 * and CardType supplies the card list, labels and drawables for it.
 */
package com.galtatra.ui.cardlist;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galtatra.GaltaTraApplication;
import com.galtatra.R;
import com.galtatra.domain.model.DynamicCard;
import com.galtatra.ui.languagechooser.Language;
import com.galtatra.utils.LocaleManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class CardListAdapter extends RecyclerView.Adapter<CardViewHolder> {

    private static final int VIEW_TYPE_PADDING = 1;
    private static final int VIEW_TYPE_ITEM = 2;
    private static final int VIEW_TYPE_THIRD_PARTY = 3;

    private final Activity activity;
    private final List<CardType> cardTypes;
    /**
     * Read once in the constructor, so a later change of learning language needs a new adapter.
     */
    private final Language learningLanguage;
    /**
     * Only ever replaced as a whole by replaceDynamicCards, not edited in place.
     */
    private List<DynamicCard> dynamicCardList;

    public CardListAdapter(Activity activity, List<DynamicCard> dynamicCards) {
        this.activity = activity;
        learningLanguage = GaltaTraApplication.localeManager.getLearningLanguage();
        // Copied into an ArrayList because typesForLanguage returns fixed-size lists. The list
        // order sets positions: card i sits at adapter position i + 1, behind the top padding row.
        this.cardTypes = new ArrayList<>(CardType.typesForLanguage(learningLanguage));
        this.dynamicCardList = new ArrayList<>(dynamicCards);
    }

    /**
     * Copies the given list and rebinds every row, so later edits to the caller's list cannot
     * change the item count between notifications.
     */
    public void replaceDynamicCards(List<DynamicCard> dynamicCardList) {
        this.dynamicCardList = new ArrayList<>(dynamicCardList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The two extra rows are the padding at both ends; with 6 card types and 3 dynamic cards
        // the count is 11.
        return cardTypes.size() + dynamicCardList.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 || position == getItemCount() - 1) return VIEW_TYPE_PADDING;
        // With 6 card types, positions 1 to 6 are card types and positions 7 to 9 are dynamic
        // cards, before the bottom padding at 10.
        if (position > cardTypes.size()) return VIEW_TYPE_THIRD_PARTY;
        // Card rows return their CardType value (10 to 16), which stays clear of the padding and
        // dynamic-card types.
        return cardTypes.get(position - 1).getValue();
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        // Try-out cards get their own layout; other card types and dynamic cards share list_item.
        if (viewType == VIEW_TYPE_PADDING)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_padding, parent, false);
        else if (viewType == CardType.TRY_OUT_ITEM_TYPE.getValue())
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_try_out, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        return new CardViewHolder(view);
    }


    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        // Read on every bind, so rows rebound after a purchase show the new state.
        boolean fullVersion = GaltaTraApplication.getInappHelper().isFullversion();

        // Try-out rows get only a localized title and return before any text, image or purchased
        // flag is set.
        if (getItemViewType(position) == CardType.TRY_OUT_ITEM_TYPE.getValue()) {
            holder.setTitle(LocaleManager.getString(activity, learningLanguage, R.string.gamesetselector_try_english));
            holder.updateTypefaces();
            return;
        }

        // Matches type 1 (padding) or 3 (dynamic card). Card-type values are 10 or more and go on
        // to the fixed-card binding below, and padding rows bind nothing.
        if (getItemViewType(position) < VIEW_TYPE_ITEM || getItemViewType(position) == VIEW_TYPE_THIRD_PARTY) {

            if (getItemViewType(position) >= VIEW_TYPE_THIRD_PARTY) {
                // dynamic cards are listed in reverse order
                int dynamicIndex = getItemCount() - 2 - position;
                // With 11 items, position 7 maps to index 2 and position 9 to index 0.
                DynamicCard dynamicCard = dynamicCardList.get(dynamicIndex);
                holder.setTitle(dynamicCard.getTitle());
                holder.setText(dynamicCard.getSubtitle());
                holder.setPurchased(fullVersion || dynamicCard.getCardFree());

                String imgUrl = dynamicCard.getImg();
                // A string that new URL rejects is only logged, as is any other throwable from the
                // image loader, so a bad image does not abort binding.
                try {
                    holder.setImageURL(new URL(imgUrl));
                } catch (MalformedURLException e) {
                    Log.e("CardAdapter", "Invalid image URL: " + imgUrl, e);
                } catch (Throwable t) {
                    Log.e("CardAdapter", "image loader exception.", t);
                }
            }
            return;
        }

        // Only card rows at or past half the item count get the purchased flag here. With 8 items
        // (6 cards, no dynamic cards) that is positions 4 to 6, while positions 1 to 3 are not
        // given one.
        if (position >= getItemCount() / 2) {
            holder.setPurchased(fullVersion);
        }


        // Position minus one skips the top padding row.
        CardType cardType = cardTypes.get(position - 1);

        holder.setText(LocaleManager.getString(activity, learningLanguage, cardType.getStringResource()));
        // Every fixed card shares this title; the card-specific name goes into the text.
        holder.setTitle(LocaleManager.getString(activity, learningLanguage, R.string.gamesetselector_learntowrite));
        holder.setImageResource(cardType.getLanguageImageResource(learningLanguage));
    }

    /**
     * Takes an index into the card-type list, not an adapter position; for a card at adapter
     * position p pass p - 1.
     */
    public CardType getCardType(int cardTypeIndex) {
        return cardTypes.get(cardTypeIndex);
    }
}
