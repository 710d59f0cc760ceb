package com.lantador.airride.activity;

import com.lantador.airride.R;

/**
 * A row of the More tab: the user manual page's title and text under a top bar with back.
 */
public class UserManualActivity extends InfoPageActivity {

    @Override
    protected int titleId() {
        return R.string.user_manual_title;
    }

    @Override
    protected int textId() {
        return R.string.user_manual_text;
    }
}
