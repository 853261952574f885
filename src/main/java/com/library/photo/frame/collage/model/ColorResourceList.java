package com.library.photo.frame.collage.model;

import android.content.Context;
import android.content.res.TypedArray;

import com.obvador.familyphoto.R;

import java.util.ArrayList;
import java.util.List;

/** The colour backgrounds, one EmptyImageSource per colour of R.array.colors_array, named name + index. */
public class ColorResourceList {
    private final List<BackgroundResource> items = new ArrayList<>();

    public ColorResourceList(Context context, String name) {
        TypedArray colors = context.getResources().obtainTypedArray(R.array.colors_array);
        for (int i = 0; i < colors.length(); i++) {
            EmptyImageSource item = new EmptyImageSource();
            item.setContext(context);
            item.setName(name + i);
            item.setColor(colors.getColor(i, 0));
            item.setIndex(i);
            items.add(item);
        }
        colors.recycle();
    }

    public List<BackgroundResource> getItems() { return items; }
}
