/*
 * Enumerates the card kinds the card list can show. Each carries a numeric value that
 * CardListAdapter uses as the row's view type, plus a string resource for its label. For a given
 * Language, typesForLanguage chooses which cards appear and in what order, getSetToOpen gives the
 * set number a card opens, and getLanguageImageResource picks its drawable. The two per-language
 * lookups are nested switches. Some language cases fall through into the next case to cover card
 * types they lack, and anything still unmatched ends at a shared fallback after the outer switch.
 */
package com.galtatra.ui.cardlist;

import com.galtatra.R;
import com.galtatra.ui.languagechooser.Language;

import java.util.Arrays;
import java.util.List;

public enum CardType {

    /**
     * Values start at 10, so card view types cannot equal the adapter's padding (1), item (2) or
     * third-party (3) types. Each value must stay distinct because the adapter compares view types
     * against them.
     */
    SHAPES_ITEM_TYPE(10, R.string.gamesetselector_shapes),
    CAPITAL_BLOCK_LETTERS_ITEM_TYPE(11, R.string.gamesetselector_capitalblockletters),
    NUMBERS_ITEM_TYPE(12, R.string.gamesetselector_numbers),
    SMALL_BLOCK_LETTERS_ITEM_TYPE(13, R.string.gamesetselector_smallblockletters),
    CAPITAL_CURSIVE_LETTERS_ITEM_TYPE(14, R.string.gamesetselector_capitalcursiveletters),
    SMALL_CURSIVE_LETTERS_ITEM_TYPE(15, R.string.gamesetselector_smallcursiveletters),
    /**
     * Appears only in the lists of languages that include it, which excludes English. The adapter
     * gives it its own layout and binds only a title.
     */
    TRY_OUT_ITEM_TYPE(16, R.string.gamesetselector_try_english),
    /**
     * Not returned by any typesForLanguage list; the adapter shows dynamic cards under its own
     * view type 3 rather than this constant.
     */
    THIRD_PARTY_GAME(100, R.string.app_name);

    /**
     * Doubles as the RecyclerView view type for this card.
     */
    private int value;
    /**
     * Label resource the adapter shows as the card text.
     */
    private int stringResource;
    public int getValue()
    {
        return value;
    }
    public int getStringResource() { return stringResource; }

    /**
     * Linear scan of values() that returns the first constant with the given value, or null when
     * none has it, so callers must check the result.
     */
    CardType typeForValue(int value) {
        for (CardType type : CardType.values()) {
            if (type.value == value)
                return type;
        }
        return null;
    }


    CardType(int value, int stringResource) {
        this.value = value;
        this.stringResource = stringResource;
    }


    /**
     * Returns the set number this card opens for the given language. A card not matched inside its
     * language's switch either falls through to the next case or breaks out to the fallback below,
     * where NUMBERS_ITEM_TYPE gets 2 and everything else 1. For example, Finnish SHAPES_ITEM_TYPE
     * is not in the Finnish switch, so it falls into the German and French switch and returns 6,
     * while Finnish TRY_OUT_ITEM_TYPE breaks out and returns 1.
     */
    public int getSetToOpen(Language language) {
        // Languages without a full mapping fall through to the next case for the remaining card types.
        switch (language) {
            case LANGUAGE_ENGLISH:
                switch (this) {
                    case SHAPES_ITEM_TYPE:
                        return 6;
                    case CAPITAL_BLOCK_LETTERS_ITEM_TYPE:
                        return 1;
                    case NUMBERS_ITEM_TYPE:
                        return 2;
                    case SMALL_BLOCK_LETTERS_ITEM_TYPE:
                        return 3;
                    case CAPITAL_CURSIVE_LETTERS_ITEM_TYPE:
                        return 4;
                    case SMALL_CURSIVE_LETTERS_ITEM_TYPE:
                        return 5;
                }
                // English TRY_OUT_ITEM_TYPE and THIRD_PARTY_GAME reach the fallback and get 1.
                break;

            case LANGUAGE_FINNISH:
                switch (this) {
                    case CAPITAL_BLOCK_LETTERS_ITEM_TYPE:
                        return 1;
                    case NUMBERS_ITEM_TYPE:
                        return 2;
                    case SMALL_BLOCK_LETTERS_ITEM_TYPE:
                        return 3;
                }
                // falls through

            case LANGUAGE_GERMAN:
            // Also serves the Finnish cards that missed the Finnish switch: shapes 6, capital
            // cursive 1, small cursive 2.
            case LANGUAGE_FRENCH:
                switch (this) {
                    case SHAPES_ITEM_TYPE:
                        return 6;
                    case CAPITAL_BLOCK_LETTERS_ITEM_TYPE:
                        return 5;
                    case CAPITAL_CURSIVE_LETTERS_ITEM_TYPE:
                        return 1;
                    case NUMBERS_ITEM_TYPE:
                        return 3;
                    case SMALL_BLOCK_LETTERS_ITEM_TYPE:
                        return 4;
                    case SMALL_CURSIVE_LETTERS_ITEM_TYPE:
                        return 2;
                }
                break;

            case LANGUAGE_SPANISH:
                switch (this) {
                    case SHAPES_ITEM_TYPE:
                        return 6;
                    case CAPITAL_BLOCK_LETTERS_ITEM_TYPE:
                        return 4;
                    case CAPITAL_CURSIVE_LETTERS_ITEM_TYPE:
                        return 1;
                    case NUMBERS_ITEM_TYPE:
                        return 3;
                    case SMALL_BLOCK_LETTERS_ITEM_TYPE:
                        return 5;
                    case SMALL_CURSIVE_LETTERS_ITEM_TYPE:
                        return 2;
                }
                break;

            // These four languages share the block-letter and number mappings. Their shapes and
            // cursive cards fall into the Portuguese switch, giving shapes 6, capital cursive 2
            // and small cursive 1.
            case LANGUAGE_NORVEGIAN:
            case LANGUAGE_DUTCH:
            case LANGUAGE_SWEDISH:
            case LANGUAGE_DANISH:
                switch (this) {
                    case CAPITAL_BLOCK_LETTERS_ITEM_TYPE:
                        return 1;
                    case NUMBERS_ITEM_TYPE:
                        return 2;
                    case SMALL_BLOCK_LETTERS_ITEM_TYPE:
                        return 3;
                }
                // falls through

            case LANGUAGE_PORTUGAL:
                switch (this) {
                    case SHAPES_ITEM_TYPE:
                        return 6;
                    case CAPITAL_BLOCK_LETTERS_ITEM_TYPE:
                        return 5;
                    case CAPITAL_CURSIVE_LETTERS_ITEM_TYPE:
                        return 2;
                    case NUMBERS_ITEM_TYPE:
                        return 3;
                    case SMALL_BLOCK_LETTERS_ITEM_TYPE:
                        return 4;
                    case SMALL_CURSIVE_LETTERS_ITEM_TYPE:
                        return 1;
                }
                break;

            // Japanese shapes and small cursive cards break out to the fallback and get 1.
            case LANGUAGE_JAPANISH:
                switch (this) {
                    case CAPITAL_BLOCK_LETTERS_ITEM_TYPE:
                        return 1;
                    case NUMBERS_ITEM_TYPE:
                        return 2;
                    case SMALL_BLOCK_LETTERS_ITEM_TYPE:
                        return 3;
                    case CAPITAL_CURSIVE_LETTERS_ITEM_TYPE:
                        return 4;
                }
                break;

            // Arabic matches nothing here, so every card goes to the fallback: NUMBERS_ITEM_TYPE
            // gets 2 and the rest get 1.
            case LANGUAGE_ARABIC:
                break;

            // An unlisted language returns 1 for every card, NUMBERS_ITEM_TYPE included, whereas
            // Arabic reaches the fallback and gets 2 for numbers.
            default:
                return 1;
        }

        // Fallback for cards that broke out of a language switch.
        if (this == NUMBERS_ITEM_TYPE) {
            return 2;
        }

        return 1;
    }

    /**
     * Returns a fixed-size list whose order becomes the on-screen order behind the adapter's top
     * padding row. English and any unlisted language get the six cards without a try-out card. The
     * other listed languages end with TRY_OUT_ITEM_TYPE. A null language throws
     * NullPointerException from the enum switch.
     */
    public static List<CardType> typesForLanguage(Language language) {
        switch (language) {
            case LANGUAGE_ENGLISH:
                return Arrays.asList(SHAPES_ITEM_TYPE, CAPITAL_BLOCK_LETTERS_ITEM_TYPE, NUMBERS_ITEM_TYPE, SMALL_BLOCK_LETTERS_ITEM_TYPE, CAPITAL_CURSIVE_LETTERS_ITEM_TYPE, SMALL_CURSIVE_LETTERS_ITEM_TYPE);

            case LANGUAGE_GERMAN:
            case LANGUAGE_SPANISH:
            case LANGUAGE_FRENCH:
            case LANGUAGE_PORTUGAL:
                return Arrays.asList(SHAPES_ITEM_TYPE, CAPITAL_BLOCK_LETTERS_ITEM_TYPE, NUMBERS_ITEM_TYPE, SMALL_BLOCK_LETTERS_ITEM_TYPE, CAPITAL_CURSIVE_LETTERS_ITEM_TYPE, SMALL_CURSIVE_LETTERS_ITEM_TYPE, TRY_OUT_ITEM_TYPE);

            case LANGUAGE_JAPANISH:
                // Japanese has no shapes or small cursive card.
                return Arrays.asList(CAPITAL_BLOCK_LETTERS_ITEM_TYPE, NUMBERS_ITEM_TYPE, SMALL_BLOCK_LETTERS_ITEM_TYPE, CAPITAL_CURSIVE_LETTERS_ITEM_TYPE, TRY_OUT_ITEM_TYPE);

            case LANGUAGE_ARABIC:
                // Arabic shows only numbers and small cursive letters, plus the try-out card.
                return Arrays.asList(NUMBERS_ITEM_TYPE, SMALL_CURSIVE_LETTERS_ITEM_TYPE, TRY_OUT_ITEM_TYPE);

            case LANGUAGE_DANISH:
            case LANGUAGE_SWEDISH:
            case LANGUAGE_DUTCH:
            case LANGUAGE_NORVEGIAN:
            case LANGUAGE_FINNISH:
                // These languages show only block letters and numbers, plus the try-out card.
                return Arrays.asList(CAPITAL_BLOCK_LETTERS_ITEM_TYPE, NUMBERS_ITEM_TYPE, SMALL_BLOCK_LETTERS_ITEM_TYPE, TRY_OUT_ITEM_TYPE);

            default:
                return Arrays.asList(SHAPES_ITEM_TYPE, CAPITAL_BLOCK_LETTERS_ITEM_TYPE, NUMBERS_ITEM_TYPE, SMALL_BLOCK_LETTERS_ITEM_TYPE, CAPITAL_CURSIVE_LETTERS_ITEM_TYPE, SMALL_CURSIVE_LETTERS_ITEM_TYPE);
        }
    }

    /**
     * Returns the drawable for this card in the given language, using the same nested-switch
     * pattern as getSetToOpen but with its own fall-through chain. Every path that finds no match
     * ends at art_try_english. That covers TRY_OUT_ITEM_TYPE and THIRD_PARTY_GAME for all
     * languages, and every card for a language with no case here, since the outer switch has no
     * default.
     */
    int getLanguageImageResource(Language language) {
        // Languages without a full set of images fall through to the next case for the remaining card types.
        switch (language) {
            case LANGUAGE_ENGLISH:
                switch (this) {
                    case SHAPES_ITEM_TYPE:
                        return R.drawable.art_shapes;
                    case CAPITAL_BLOCK_LETTERS_ITEM_TYPE:
                        return R.drawable.art_block_capital_us;
                    case CAPITAL_CURSIVE_LETTERS_ITEM_TYPE:
                        return R.drawable.art_cursive_capital_us;
                    case NUMBERS_ITEM_TYPE:
                        return R.drawable.art_numbers_us;
                    case SMALL_BLOCK_LETTERS_ITEM_TYPE:
                        return R.drawable.art_block_small_us;
                    case SMALL_CURSIVE_LETTERS_ITEM_TYPE:
                        return R.drawable.art_cursive_small_us;
                }
                break;

            case LANGUAGE_GERMAN:
                switch (this) {
                    case SHAPES_ITEM_TYPE:
                        return R.drawable.art_shapes;
                    case CAPITAL_BLOCK_LETTERS_ITEM_TYPE:
                        return R.drawable.art_block_capital_us;
                    case CAPITAL_CURSIVE_LETTERS_ITEM_TYPE:
                        return R.drawable.art_cursive_capital_de;
                    case NUMBERS_ITEM_TYPE:
                        return R.drawable.art_numbers_us;
                    case SMALL_BLOCK_LETTERS_ITEM_TYPE:
                        return R.drawable.art_block_small_us;
                    case SMALL_CURSIVE_LETTERS_ITEM_TYPE:
                        return R.drawable.art_cursive_small_de;
                }
                break;

            case LANGUAGE_SPANISH:
                switch (this) {
                    case SHAPES_ITEM_TYPE:
                        return R.drawable.art_shapes;
                    case CAPITAL_BLOCK_LETTERS_ITEM_TYPE:
                        return R.drawable.art_block_capital_us;
                    case CAPITAL_CURSIVE_LETTERS_ITEM_TYPE:
                        return R.drawable.art_cursive_capital_es;
                    case NUMBERS_ITEM_TYPE:
                        return R.drawable.art_numbers_us;
                    case SMALL_BLOCK_LETTERS_ITEM_TYPE:
                        return R.drawable.art_block_small_us;
                    case SMALL_CURSIVE_LETTERS_ITEM_TYPE:
                        return R.drawable.art_cursive_small_es;
                }
                break;

            // Finnish block letters and numbers use Finnish art; its other cards take the French
            // shapes and cursive images.
            case LANGUAGE_FINNISH:
                switch (this) {
                    case CAPITAL_BLOCK_LETTERS_ITEM_TYPE:
                        return R.drawable.art_block_capital_fi;
                    case NUMBERS_ITEM_TYPE:
                        return R.drawable.art_numbers_fi;
                    case SMALL_BLOCK_LETTERS_ITEM_TYPE:
                        return R.drawable.art_block_small_fi;
                }
                // falls through

            case LANGUAGE_FRENCH:
                switch (this) {
                    case SHAPES_ITEM_TYPE:
                        return R.drawable.art_shapes;
                    case CAPITAL_BLOCK_LETTERS_ITEM_TYPE:
                        return R.drawable.art_block_capital_us;
                    case CAPITAL_CURSIVE_LETTERS_ITEM_TYPE:
                        return R.drawable.art_cursive_capital_fr;
                    case NUMBERS_ITEM_TYPE:
                        return R.drawable.art_numbers_us;
                    case SMALL_BLOCK_LETTERS_ITEM_TYPE:
                        return R.drawable.art_block_small_us;
                    case SMALL_CURSIVE_LETTERS_ITEM_TYPE:
                        return R.drawable.art_cursive_small_fr;
                }
                break;

            // Norwegian misses pass through the Dutch switch, which matches the same three cards,
            // and then land in the Swedish switch. For example, Norwegian SHAPES_ITEM_TYPE returns
            // art_shapes from there.
            case LANGUAGE_NORVEGIAN:
                switch (this) {
                    case CAPITAL_BLOCK_LETTERS_ITEM_TYPE:
                        return R.drawable.art_block_capital_nv;
                    case NUMBERS_ITEM_TYPE:
                        return R.drawable.art_numbers_us;
                    case SMALL_BLOCK_LETTERS_ITEM_TYPE:
                        return R.drawable.art_block_small_nv;
                }
                // falls through

            case LANGUAGE_DUTCH:
                switch (this) {
                    case CAPITAL_BLOCK_LETTERS_ITEM_TYPE:
                        return R.drawable.art_block_capital_nl;
                    case NUMBERS_ITEM_TYPE:
                        return R.drawable.art_numbers_us;
                    case SMALL_BLOCK_LETTERS_ITEM_TYPE:
                        return R.drawable.art_block_small_nl;
                }
                // falls through

            case LANGUAGE_SWEDISH:
                switch (this) {
                    case SHAPES_ITEM_TYPE:
                        return R.drawable.art_shapes;
                    case CAPITAL_BLOCK_LETTERS_ITEM_TYPE:
                        return R.drawable.art_block_capital_se;
                    case CAPITAL_CURSIVE_LETTERS_ITEM_TYPE:
                        return R.drawable.art_cursive_capital_us;
                    case NUMBERS_ITEM_TYPE:
                        return R.drawable.art_numbers_us;
                    case SMALL_BLOCK_LETTERS_ITEM_TYPE:
                        return R.drawable.art_block_small_se;
                    case SMALL_CURSIVE_LETTERS_ITEM_TYPE:
                        return R.drawable.art_cursive_small_us;
                }
                break;

            // Danish shapes and cursive cards take the Portuguese images.
            case LANGUAGE_DANISH:
                switch (this) {
                    case CAPITAL_BLOCK_LETTERS_ITEM_TYPE:
                        return R.drawable.art_block_capital_da;
                    case NUMBERS_ITEM_TYPE:
                        return R.drawable.art_numbers_us;
                    case SMALL_BLOCK_LETTERS_ITEM_TYPE:
                        return R.drawable.art_block_small_da;
                }
                // falls through

            case LANGUAGE_PORTUGAL:
                switch (this) {
                    case SHAPES_ITEM_TYPE:
                        return R.drawable.art_shapes;
                    case CAPITAL_BLOCK_LETTERS_ITEM_TYPE:
                        return R.drawable.art_block_capital_us;
                    case CAPITAL_CURSIVE_LETTERS_ITEM_TYPE:
                        return R.drawable.art_cursive_capital_pt;
                    case NUMBERS_ITEM_TYPE:
                        return R.drawable.art_numbers_us;
                    case SMALL_BLOCK_LETTERS_ITEM_TYPE:
                        return R.drawable.art_block_small_us;
                    case SMALL_CURSIVE_LETTERS_ITEM_TYPE:
                        return R.drawable.art_cursive_small_pt;
                }
                break;

            // Japanese cards other than these four fall into the Arabic switch; a card missed
            // there too, such as SHAPES_ITEM_TYPE, reaches art_try_english.
            case LANGUAGE_JAPANISH:
                switch (this) {
                    case CAPITAL_BLOCK_LETTERS_ITEM_TYPE:
                        return R.drawable.art_block_capital_jp;
                    case CAPITAL_CURSIVE_LETTERS_ITEM_TYPE:
                        return R.drawable.art_cursive_capital_jp;
                    case NUMBERS_ITEM_TYPE:
                        return R.drawable.art_numbers_jp;
                    case SMALL_BLOCK_LETTERS_ITEM_TYPE:
                        return R.drawable.art_block_small_jp;
                }
                // falls through

            case LANGUAGE_ARABIC:
                switch (this) {
                    case NUMBERS_ITEM_TYPE:
                        return R.drawable.art_numbers_sa;
                    case SMALL_CURSIVE_LETTERS_ITEM_TYPE:
                        return R.drawable.art_cursive_small_sa;
                }
                break;

        }

        // Shared result for every unmatched card and language.
        return R.drawable.art_try_english;
    }

    /**
     * True for every language except English, judged by equals on the argument. It does not
     * consult typesForLanguage, and a null language throws NullPointerException.
     */
    public static boolean hasTryCard(Language language) {
        return !language.equals(Language.LANGUAGE_ENGLISH);
    }

}
