// Stand-in for the image selector library's ImageConfig: the loader, request code and title colours of ImageSelectorActivity.
package com.yancy.imageselector;

import java.util.List;

public final class ImageConfig {
    final ImageLoader imageLoader;
    final int requestCode;
    final int steepToolBarColor;
    final int titleBgColor;
    final int titleTextColor;

    private ImageConfig(Builder builder) {
        imageLoader = builder.imageLoader;
        requestCode = builder.requestCode;
        steepToolBarColor = builder.steepToolBarColor;
        titleBgColor = builder.titleBgColor;
        titleTextColor = builder.titleTextColor;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * This stand-in always picks one image by a tap: singleSelect, crop, mutiSelectMaxSize, pathList,
     * filePath, showCamera and titleSubmitTextColor are taken and have no effect.
     */
    public static final class Builder {
        private final ImageLoader imageLoader;
        private int requestCode;
        private int steepToolBarColor = 0xFF3F51B5;
        private int titleBgColor = 0xFF3F51B5;
        private int titleTextColor = 0xFFFFFFFF;

        public Builder(ImageLoader imageLoader) {
            this.imageLoader = imageLoader;
        }

        public Builder steepToolBarColor(int color) {
            steepToolBarColor = color;
            return this;
        }

        public Builder titleBgColor(int color) {
            titleBgColor = color;
            return this;
        }

        public Builder titleSubmitTextColor(int color) {
            return this;
        }

        public Builder titleTextColor(int color) {
            titleTextColor = color;
            return this;
        }

        public Builder singleSelect() {
            return this;
        }

        public Builder crop() {
            return this;
        }

        public Builder mutiSelectMaxSize(int maxSize) {
            return this;
        }

        public Builder pathList(List<String> pathList) {
            return this;
        }

        public Builder filePath(String filePath) {
            return this;
        }

        public Builder showCamera() {
            return this;
        }

        public Builder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public ImageConfig build() {
            return new ImageConfig(this);
        }
    }
}
