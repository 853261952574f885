/*
 * Lays a font list out as ViewPager pages of six buttons, each showing sample text in one font
 * loaded from the assets "fonts/" folder. Each button's tag holds its absolute index into
 * AdCounter.fonts, so a click can report the font without knowing the page. selectedButton is
 * shared by updateSelection (while pages are built) and onClick (on taps), and it keeps one button
 * highlighted at a time. Call setSelectedIndex before pages are instantiated, or the preselected
 * font's button is not highlighted when its page is built.
 */
package com.obvador.familyphoto.ui.screen.font;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.obvador.familyphoto.AdCounter;
import com.obvador.familyphoto.R;

public class FontPagerAdapter extends PagerAdapter implements View.OnClickListener {
    private Context context;
    private Button selectedButton;
    /**
     * -1 selects nothing, because tags are never negative and so no button's tag can match it.
     */
    private int selectedFontIndex = -1;
    private OnFontClickListener listener;

    public interface OnFontClickListener {
        void onFontClick(int fontIndex, Button button);
    }

    public FontPagerAdapter(Context context, OnFontClickListener listener) {
        this.context = context;
        this.listener = listener;
    }


    /**
     * Needs the button's tag already set to an Integer index; instantiateItem sets it just before
     * calling. This only marks a match and remembers it, and it does not clear a button selected
     * earlier.
     */
    public void updateSelection(int selectedFontIndex, Button button) {
        if ((int) button.getTag() == selectedFontIndex) {
            button.setSelected(true);
            selectedButton = button;
        }
    }

    /**
     * Affects only pages built after this call; pages already instantiated keep their current
     * highlight.
     */
    public void setSelectedIndex(int selectedIndex) {
        selectedFontIndex = selectedIndex;
    }

    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    public int getCount() {
        // Ceiling of length / 6: 14 fonts give 14/6 = 2 plus 1 for the remainder of 2, so 3 pages;
        // 12 fonts give exactly 2.
        return (AdCounter.fonts.length / 6) + (AdCounter.fonts.length % 6 == 0 ? 0 : 1);
    }

    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated with a null root so the page is not attached twice; container.addView below
        // attaches it.
        View layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.item_font_one_page, null, false);

        Button button_0 = layout.findViewById(R.id.button_font_0);
        Button button_1 = layout.findViewById(R.id.button_font_1);
        Button button_2 = layout.findViewById(R.id.button_font_2);
        Button button_3 = layout.findViewById(R.id.button_font_3);
        Button button_4 = layout.findViewById(R.id.button_font_4);
        Button button_5 = layout.findViewById(R.id.button_font_5);

        button_0.setTextSize(15f);
        button_1.setTextSize(15f);
        button_2.setTextSize(15f);
        button_3.setTextSize(15f);
        button_4.setTextSize(15f);
        button_5.setTextSize(15f);

        // The first font on this page, e.g. page 2 covers fonts 12 to 17.
        int fontIndex = position * 6;
        // button_0 needs no else branch, because any position below getCount has position * 6 <
        // length.
        if (fontIndex < AdCounter.fonts.length) {
            button_0.setTag(fontIndex);
            button_0.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + AdCounter.fonts[fontIndex]));
            button_0.setText("PhotoCollage"); // Set text or any desired content for button
            button_0.setOnClickListener(this);
            updateSelection(selectedFontIndex, button_0);
        }

        if (fontIndex + 1 < AdCounter.fonts.length) {
            button_1.setTag(fontIndex + 1);
            button_1.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + AdCounter.fonts[fontIndex + 1]));
            button_1.setText("PhotoCollage"); // Set text or any desired content for button
            button_1.setOnClickListener(this);
            updateSelection(selectedFontIndex, button_1);
        } else {
            // With 14 fonts, page 2 keeps only buttons 0 and 1 (fonts 12 and 13), and buttons 2 to
            // 5 are hidden by these else branches.
            button_1.setVisibility(View.GONE);
        }

        if (fontIndex + 2 < AdCounter.fonts.length) {
            button_2.setTag(fontIndex + 2);
            button_2.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + AdCounter.fonts[fontIndex + 2]));
            button_2.setText("PhotoCollage"); // Set text or any desired content for button
            button_2.setOnClickListener(this);
            updateSelection(selectedFontIndex, button_2);
        } else {
            button_2.setVisibility(View.GONE);
        }

        if (fontIndex + 3 < AdCounter.fonts.length) {
            button_3.setTag(fontIndex + 3);
            button_3.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + AdCounter.fonts[fontIndex + 3]));
            button_3.setText("PhotoCollage"); // Set text or any desired content for button
            button_3.setOnClickListener(this);
            updateSelection(selectedFontIndex, button_3);
        } else {
            button_3.setVisibility(View.GONE);
        }

        if (fontIndex + 4 < AdCounter.fonts.length) {
            button_4.setTag(fontIndex + 4);
            button_4.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + AdCounter.fonts[fontIndex + 4]));
            button_4.setText("PhotoCollage"); // Set text or any desired content for button
            button_4.setOnClickListener(this);
            updateSelection(selectedFontIndex, button_4);
        } else {
            button_4.setVisibility(View.GONE);
        }

        if (fontIndex + 5 < AdCounter.fonts.length) {
            button_5.setTag(fontIndex + 5);
            button_5.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + AdCounter.fonts[fontIndex + 5]));
            button_5.setText("PhotoCollage"); // Set text or any desired content for button
            button_5.setOnClickListener(this);
            updateSelection(selectedFontIndex, button_5);
        } else {
            button_5.setVisibility(View.GONE);
        }

        // The inflated view itself is returned as the page key, which isViewFromObject compares by
        // identity.
        container.addView(layout);
        return layout;
    }

    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void onClick(View view) {
        // Clears the previous highlight, which may sit on another page, so that only one button
        // shows as selected.
        if (selectedButton != null) {
            selectedButton.setSelected(false);
        }
        selectedButton = (Button) view;
        selectedButton.setSelected(true);

        // The tag is the absolute font index set in instantiateItem, not the button's slot on the
        // page.
        int fontIndex = (int) view.getTag();
        listener.onFontClick(fontIndex, selectedButton);
    }
}
