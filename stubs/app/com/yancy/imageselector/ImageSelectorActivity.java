// Stand-in for the image selector library's ImageSelectorActivity: lists the images in the Pictures folder (views built in code); a tap returns that path.
package com.yancy.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ImageSelectorActivity extends Activity {
    public static final String EXTRA_RESULT = "select_result";
    /** Id of the list of rows, for tests; each row is tagged with its image's path. */
    public static final int ID_LIST = 1;

    /** Set by ImageSelector.open. */
    static ImageConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(config.steepToolBarColor);
        }
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.setBackgroundColor(0xFFFFFFFF);

        TextView title = new TextView(this);
        title.setText("Images");
        title.setTextSize(18);
        title.setTextColor(config.titleTextColor);
        title.setBackgroundColor(config.titleBgColor);
        title.setPadding(padding, padding, padding, padding);
        screen.addView(title);

        LinearLayout list = new LinearLayout(this);
        list.setId(ID_LIST);
        list.setOrientation(LinearLayout.VERTICAL);
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        for (final String path : imagePaths(folder)) {
            LinearLayout row = new LinearLayout(this);
            row.setTag(path);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding / 2, padding, padding / 2);
            ImageView image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(image, new LinearLayout.LayoutParams((int) (72 * density), (int) (72 * density)));
            config.imageLoader.displayImage(this, path, image);
            TextView name = new TextView(this);
            name.setText(new File(path).getName());
            name.setTextColor(0xFF000000);
            name.setPadding(padding, 0, 0, 0);
            row.addView(name);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> result = new ArrayList<>();
                    result.add(path);
                    setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, result));
                    finish();
                }
            });
            list.addView(row);
        }
        if (list.getChildCount() == 0) {
            TextView empty = new TextView(this);
            empty.setText("No images in " + folder);
            empty.setTextColor(0xFF000000);
            empty.setPadding(padding, padding, padding, padding);
            list.addView(empty);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        screen.addView(scroll);
        setContentView(screen);
    }

    /** The image files directly in the folder, by name. */
    private static ArrayList<String> imagePaths(File folder) {
        ArrayList<String> paths = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files == null) {
            return paths;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".webp") || name.endsWith(".bmp"))) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }
}
