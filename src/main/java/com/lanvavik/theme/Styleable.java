package com.lanvavik.theme;

import com.lanvavik.theme.i_cricket_0524e26e88.R;

/**
 * Attribute lists for reading the elements of apus_theme.xml.
 */
public class Styleable {
    public static class AttrList {
        /**
         * Attributes of the /theme element, ascending: 1 title, 3 priority, 8 lowest and 9 highest level.
         */
        public static final int[] attrsAll = R.styleable.theme;
        /**
         * Attributes of a /theme/preview/pic element: 0 the picture.
         */
        public static final int[] attrsPic = R.styleable.pic;
    }
}
