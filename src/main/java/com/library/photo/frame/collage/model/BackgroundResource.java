package com.library.photo.frame.collage.model;

import android.content.Context;

/** A background or sticker resource: a name, and where its icon and image come from. */
public class BackgroundResource {

    /** Where a resource's file lives: the app's assets or a cache folder. */
    public enum Source { ASSERT, CACHE }

    private Context context;
    private String name;
    private String iconName;
    private Source iconSource;
    private String imageName;
    private Source imageSource;

    public Context getContext() { return context; }
    public void setContext(Context context) { this.context = context; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getIconName() { return iconName; }
    public void setIconName(String iconName) { this.iconName = iconName; }
    public Source getIconSource() { return iconSource; }
    public void setIconSource(Source iconSource) { this.iconSource = iconSource; }
    public String getImageName() { return imageName; }
    public void setImageName(String imageName) { this.imageName = imageName; }
    public Source getImageSource() { return imageSource; }
    public void setImageSource(Source imageSource) { this.imageSource = imageSource; }

    /** The resource's identity: its name. */
    public String getId() { return name; }

    /** Where Glide loads the image from: the asset URL, or the cached file's path. */
    public String getUrl() {
        return imageSource == Source.ASSERT ? "file:///android_asset/" + imageName : imageName;
    }
}
