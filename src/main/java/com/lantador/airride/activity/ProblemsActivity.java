package com.lantador.airride.activity;

import com.lantador.airride.R;

/**
 * A row of the More tab: the problems page's title and text under a top bar with back.
 */
public class ProblemsActivity extends InfoPageActivity {

    @Override
    protected int titleId() {
        return R.string.problems_title;
    }

    @Override
    protected int textId() {
        return R.string.problems_text;
    }
}
