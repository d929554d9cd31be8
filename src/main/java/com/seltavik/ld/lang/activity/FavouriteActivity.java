package com.seltavik.ld.lang.activity;

import com.seltavik.ld.lang.utils.DailyWordHelper;

/**
 * The favourites: the words saved under the app's database name, oldest first, in the rows of the
 * word list; taking a word out of the favourites there drops its row.
 */
public class FavouriteActivity extends PotpurriActivity {

    @Override
    void showWords() {
        DailyWordHelper.init(this);
        showWords(getLabels().get("lblFavouriteIcon"), DailyWordHelper.getWords("pkg_iLP_ldprodlangpkg"), true);
    }
}
