package com.lantador.airride.activity;

import com.lantador.airride.R;

/**
 * A row of the More tab: the introduction page's title and text under a top bar with back.
 */
public class IntroductionActivity extends InfoPageActivity {

    @Override
    protected int titleId() {
        return R.string.introduction_title;
    }

    @Override
    protected int textId() {
        return R.string.introduction_text;
    }
}
