// Stand-in for the Facebook SDK's FacebookActivity: a sign-in screen (name, email, OK, Back) built in code; OK returns what was typed.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FacebookActivity extends Activity {
    /** Ids of the screen's views, for tests. */
    public static final int ID_NAME = 1;
    public static final int ID_EMAIL = 2;
    public static final int ID_OK = 3;
    public static final int ID_BACK = 4;
    /** Extras of the RESULT_OK intent. */
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_EMAIL = "email";

    private EditText name;
    private EditText email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(0xFFFFFFFF);

        TextView title = new TextView(this);
        title.setText("Log in with Facebook");
        title.setTextColor(0xFF3B5998);
        title.setTextSize(20);
        layout.addView(title);

        name = field(ID_NAME, "Name", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        layout.addView(name);
        email = field(ID_EMAIL, "Email", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(email);

        Button ok = button(ID_OK, "OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK returns the typed name and email as extras, unlike the Facebook SDK's
                // activity, which runs Facebook's own login and returns its login result.
                setResult(RESULT_OK, new Intent()
                        .putExtra(EXTRA_NAME, name.getText().toString())
                        .putExtra(EXTRA_EMAIL, email.getText().toString()));
                finish();
            }
        });
        layout.addView(ok);
        Button back = button(ID_BACK, "Back");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        layout.addView(back);
        setContentView(layout);
    }

    private EditText field(int id, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setId(id);
        field.setHint(hint);
        field.setInputType(inputType);
        field.setTextColor(0xFF000000);
        return field;
    }

    private Button button(int id, String text) {
        Button button = new Button(this);
        button.setId(id);
        button.setText(text);
        return button;
    }
}
