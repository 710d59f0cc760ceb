package com.lantador.airride.activity;

import com.lantador.airride.R;

/**
 * A row of the More tab: the terms page's title and text under a top bar with back.
 */
public class TermsActivity extends InfoPageActivity {

    @Override
    protected int titleId() {
        return R.string.terms_title;
    }

    @Override
    protected int textId() {
        return R.string.terms_text;
    }
}
