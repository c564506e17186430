package com.youth.banner;

/**
 * Stand-in for youth banner's Transformer: the page-turn animations Banner.setBannerAnimation takes.
 * Accordion unfolds the next image from the left edge.
 */
public final class Transformer {
    public static final int Default = 0;
    public static final int Accordion = 1;

    private Transformer() {
    }
}
