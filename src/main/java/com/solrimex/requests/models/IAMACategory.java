package com.solrimex.requests.models;

import java.util.List;

/**
 * A category of AMAs: its title, the image name its drawables carry, and the link flair classes
 * that belong to it. A category with only NSFW flair classes is NSFW.
 */
public class IAMACategory {
    private String title;
    private String image;
    private List<String> flair_classes;
    private List<String> nsfw_flair_classes;
    private transient boolean nsfw;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public List<String> getFlairClasses() {
        return flair_classes;
    }

    public List<String> getNsfwFlairClasses() {
        return nsfw_flair_classes;
    }

    public boolean isNsfw() {
        return nsfw;
    }

    public void setNsfw(boolean nsfw) {
        this.nsfw = nsfw;
    }
}
