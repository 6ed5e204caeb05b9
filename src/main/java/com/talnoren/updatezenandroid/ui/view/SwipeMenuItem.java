package com.talnoren.updatezenandroid.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: its title, title colour and size (sp), background and width
 * (px). The title is also what the screens' click listeners compare against.
 */
public final class SwipeMenuItem {

    private Drawable _background;
    private int _width;
    private String _title;
    private int _titleColor = Color.WHITE;
    private int _titleSize = 18;

    /**
     * The context is the screen that builds the menu; the item itself keeps only its settings.
     */
    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        _background = background;
    }

    public void setWidth(int width) {
        _width = width;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitleColor(int titleColor) {
        _titleColor = titleColor;
    }

    public void setTitleSize(int titleSize) {
        _titleSize = titleSize;
    }

    Drawable getBackground() {
        return _background;
    }

    int getWidth() {
        return _width;
    }

    int getTitleColor() {
        return _titleColor;
    }

    int getTitleSize() {
        return _titleSize;
    }
}
